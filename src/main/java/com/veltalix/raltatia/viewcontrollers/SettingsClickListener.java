/*
 * Opens the Settings activity when clicked, launching it from the fragment of the factoid that
 * owns the refresh task and using that fragment's context for the intent.
 */
package com.veltalix.raltatia.viewcontrollers;

import android.content.Intent;
import android.view.View;

import com.veltalix.raltatia.library.Settings;

class SettingsClickListener implements View.OnClickListener {
    final Tab_Stats_alpha.DataContributedFactoid.refreshGraphicsTask task;

    SettingsClickListener(Tab_Stats_alpha.DataContributedFactoid.refreshGraphicsTask refreshgraphicstask) {
        this.task = refreshgraphicstask;
    }

    @Override
    public void onClick(View view) {
        this.task.factoid.fragment.startActivity(new Intent(this.task.factoid.fragment.context, Settings.class));
    }
}
