package com.veltalix.raltatia.library;

import android.content.Context;
import android.widget.RadioGroup;
import com.raltatia.datacollection.sending.SendingSettings;
import com.veltalix.raltatia.R;

/**
 * The upload panel's networks: Wi-Fi only, Wi-Fi and mobile, or intelligent (mobile for what is
 * urgent). Stored under upload_pref, as Main reads it, and handed to the SDK's sending mode.
 */
final class WifiGroupListener implements RadioGroup.OnCheckedChangeListener {

	WifiGroupListener(DataSharingSettingsLayout view) {
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		SendingSettings.SendingMode mode;
		if (checkedId == R.id.wifi_only) {
			Main.uploadPreference = Main.UploadPreference.WIFI_ONLY;
			mode = SendingSettings.SendingMode.WIFI_ONLY;
		} else if (checkedId == R.id.wifi_3g) {
			Main.uploadPreference = Main.UploadPreference.THREE_G;
			mode = SendingSettings.SendingMode.ALWAYS_ALLOW_3G;
		} else if (checkedId == R.id.intelligent) {
			Main.uploadPreference = Main.UploadPreference.INTELLIGENT;
			mode = SendingSettings.SendingMode.WIFI_PRIORITIZED;
		} else {
			return;
		}
		SendingSettings.SendingController.setMode(mode);
		DataSharingSettingsLayout.context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
				.putInt("upload_pref", Main.uploadPreference.value).commit();
	}
}
