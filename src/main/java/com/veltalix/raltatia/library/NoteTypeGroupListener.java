package com.veltalix.raltatia.library;

import android.app.Notification;
import android.content.Context;
import android.widget.RadioGroup;
import com.veltalix.raltatia.R;

/**
 * The panel's notification types: the Notification defaults the app's notifications use, stored
 * under note_type as the settings screen stores them.
 */
final class NoteTypeGroupListener implements RadioGroup.OnCheckedChangeListener {

	NoteTypeGroupListener(DataSharingLayout view) {
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.all)
			AndroidVersion.noteType = Notification.DEFAULT_ALL;
		else if (checkedId == R.id.sound)
			AndroidVersion.noteType = Notification.DEFAULT_SOUND;
		else if (checkedId == R.id.vibrate_only)
			AndroidVersion.noteType = Notification.DEFAULT_VIBRATE;
		else if (checkedId == R.id.icon_only)
			AndroidVersion.noteType = Notification.DEFAULT_LIGHTS;
		else
			return;
		DataSharingLayout.context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
				.putInt("note_type", AndroidVersion.noteType).commit();
	}
}
