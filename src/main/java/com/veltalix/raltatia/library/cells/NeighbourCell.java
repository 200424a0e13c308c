package com.veltalix.raltatia.library.cells;

import com.raltatia.sdk.current.common.network.NetworkTypeUtils$CellInfoType;

/**
 * A cell of the last scan that the phone is not registered with.
 */
public class NeighbourCell {

	/** The cell's radio technology. */
	public static final class Info {
		final NetworkTypeUtils$CellInfoType type;

		Info(NetworkTypeUtils$CellInfoType type) {
			this.type = type;
		}

		public NetworkTypeUtils$CellInfoType getType() {
			return type;
		}
	}

	public final Info info;
	final int cellId, areaCode;
	/** The tower's position, 0/0 while unknown. */
	public double latitude, longitude;

	public NeighbourCell(NetworkTypeUtils$CellInfoType type, int cellId, int areaCode) {
		info = new Info(type);
		this.cellId = cellId;
		this.areaCode = areaCode;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getIdText() {
		return cellId + " / " + areaCode;
	}

	public String getKey() {
		return cellId + "/" + areaCode;
	}
}
