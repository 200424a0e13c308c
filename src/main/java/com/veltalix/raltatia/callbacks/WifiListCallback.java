package com.veltalix.raltatia.callbacks;

import com.veltalix.raltatia.model.WifiHotspot;

import java.util.List;

/** Told the hotspots of a download, on the main thread; null when the download failed. */
public interface WifiListCallback {
	void onResult(List<WifiHotspot> list);
}
