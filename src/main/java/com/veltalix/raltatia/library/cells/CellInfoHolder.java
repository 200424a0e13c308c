package com.veltalix.raltatia.library.cells;

import com.raltatia.datacollection.network.NetworkState;
import com.raltatia.datacollection.signal.SignalQuality;

/**
 * The serving network the SDK's UI measurement last reported (UiUpdaterService hands each one
 * on); the widget draws it.
 */
public class CellInfoHolder {

	public static CellInfoHolder current;

	public final NetworkState networkState;

	CellInfoHolder(NetworkState networkState) {
		this.networkState = networkState;
	}

	public static void update(SignalQuality quality) {
		current = new CellInfoHolder(quality.networkState);
	}
}
