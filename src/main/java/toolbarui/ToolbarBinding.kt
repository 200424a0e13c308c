package toolbarui

import android.support.v7.widget.Toolbar
import android.view.View

/** The toolbar include, whose root is the Toolbar. */
class ToolbarBinding(val toolbar: Toolbar) {
    companion object {
        fun bind(view: View) = ToolbarBinding(view as Toolbar)
    }
}
