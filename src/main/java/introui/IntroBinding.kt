package introui

import android.view.View
import android.widget.TextView

import com.veltalix.raltatia.R

/** The views of the intro include. */
class IntroBinding(val root: View, val introText: TextView) {
    companion object {
        fun bind(view: View) = IntroBinding(view, view.findViewById(R.id.introText))
    }
}
