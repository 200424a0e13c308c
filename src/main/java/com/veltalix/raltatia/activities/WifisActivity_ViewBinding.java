/*
 * Connects a WifisActivity to its views. The constructor looks up the toolbar and the download
 * button into the activity's fields. It wires the location button to centerOnMyLocation through a
 * debouncing click listener and keeps that button so unbind can detach it. unbind clears those
 * fields and the listener and works once; a second call throws.
 */
package com.veltalix.raltatia.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltalix.raltatia.R;

public class WifisActivity_ViewBinding<T extends WifisActivity> implements Unbinder {

    protected T target;
    private View locationButton;

    public WifisActivity_ViewBinding(T target, View source) {
        this.target = target;
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.btGetWifis = Utils.findRequiredViewAsType(source, R.id.btGetWifis, "field 'btGetWifis'", Button.class);
        // The description string names the bound method in the error raised when the view is
        // missing.
        locationButton = Utils.findRequiredView(source, R.id.fabLocation, "method 'centerOnMyLocation'");
        locationButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.centerOnMyLocation(v);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mToolbar = null;
        target.btGetWifis = null;
        locationButton.setOnClickListener(null);
        locationButton = null;
        this.target = null;
    }
}
