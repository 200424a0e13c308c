package statusbar

import android.app.Activity
import android.support.v4.content.ContextCompat

object StatusBarHelper {
    fun setStatusBarColor(activity: Activity, colorRes: Int) {
        activity.window.statusBarColor = ContextCompat.getColor(activity, colorRes)
    }
}
