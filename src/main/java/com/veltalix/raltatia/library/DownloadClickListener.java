package com.veltalix.raltatia.library;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

/**
 * Tab_Cache's download button: downloads the cells database off the UI thread, on a thread with a
 * looper of its own, so the download's toast can show from it.
 */
final class DownloadClickListener implements View.OnClickListener {

	private static Handler downloads;

	DownloadClickListener(Tab_Cache screen) {
	}

	public void onClick(View v) {
		synchronized (DownloadClickListener.class) {
			if (downloads == null) {
				HandlerThread thread = new HandlerThread("cells download");
				thread.start();
				downloads = new Handler(thread.getLooper());
			}
		}
		downloads.post(new Runnable() {
			public void run() {
				Tab_Cache.downloadCellsMap();
			}
		});
	}
}
