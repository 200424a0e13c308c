package com.veltalix.raltatia.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.veltalix.raltatia.viewcontrollers.Tab_Overview;

/**
 * Notes what a new test runs on: the active connection type, which the end of the test compares
 * with the one it then finds, and the signal level.
 */
final class TestPreparationTask extends AsyncTask<Void, Void, Void> {

	private final Tab_SpeedTest test;

	TestPreparationTask(Tab_SpeedTest test) {
		this.test = test;
	}

	@Override
	protected Void doInBackground(Void... none) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) test.getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			Tab_SpeedTest.networkType = connectivity.getActiveNetworkInfo().getType();
		} catch (Exception e) {
			// no active connection, or the tab is gone
			Tab_SpeedTest.networkType = 0;
		}
		UpdateDefaults.activeNetworkType = Tab_SpeedTest.networkType;
		Tab_SpeedTest.signalLevel = Tab_Overview.signalData.getAsu();
		Tab_SpeedTest.networkChanged = 0;
		return null;
	}
}
