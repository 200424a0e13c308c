package v4

import android.view.View

/** A binding that holds only its layout's root view; kind tells which layout it is. */
class SimpleViewBinding(val kind: Int, val root: View)
