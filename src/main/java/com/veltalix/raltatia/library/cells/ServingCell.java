package com.veltalix.raltatia.library.cells;

import com.raltatia.datacollection.info.CellSnapshot;

/**
 * The cell the phone is registered with: the SDK's last snapshot of the serving network, its id
 * from the last cell scan, and where its tower is once the towers around are known.
 */
public class ServingCell {

	public CellSnapshot snapshot;
	/** Cell id and area code (LAC or TAC) from the last scan, -1 until a scan names them. */
	public int cellId = -1, areaCode = -1;
	/** The tower's position, 0/0 while unknown. */
	public double latitude, longitude;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getKey() {
		return cellId + "/" + areaCode;
	}
}
