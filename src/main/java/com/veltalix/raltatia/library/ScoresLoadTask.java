package com.veltalix.raltatia.library;

import android.os.AsyncTask;

/** Loads the scores off the main thread and shows them; when they can't be had, nothing changes. */
final class ScoresLoadTask extends AsyncTask<Object, Object, Boolean> {

	private final Tab_Account account;

	ScoresLoadTask(Tab_Account account, byte unused) {
		this.account = account;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		try {
			Tab_Account.loadScores();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean loaded) {
		if (loaded)
			Tab_Account.showScores(account);
	}
}
