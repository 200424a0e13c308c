package com.veltalix.raltatia.customwidgets;

import android.view.View;

/**
 * An on/off switch view: its state, and a listener told of each touch on it.
 */
public interface Switchable {

    void setTouchListener(View.OnTouchListener listener);

    boolean getState();
}
