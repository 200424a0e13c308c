package com.veltalix.raltatia.library;

import com.raltatia.datacollection.measurements.base.CellMeasurement;
import com.raltatia.datacollection.measurements.base.SingleCellScanMeasurementResult;
import com.raltatia.datacollection.measurements.interfaces.RoutineCompleteListener;
import com.raltatia.sdk.current.common.network.NetworkTypeUtils$CellInfoType;
import com.veltalix.raltatia.library.cells.CellData;
import com.veltalix.raltatia.library.cells.NeighbourCell;
import com.veltalix.raltatia.library.cells.SignalCalculator;
import com.veltalix.raltatia.viewcontrollers.Tab_Mapview_Reflect;

import java.util.ArrayList;
import java.util.List;

import sdk.collection.core.common.device.measurement.result.MeasurementResult;

/**
 * Takes each scan of the map screen's cell_scan_ui routine: the registered cell becomes the
 * serving cell (with a new snapshot of the serving network), the others the neighbours; the
 * towers already looked up give them their positions. Then the map is drawn again.
 */
final class CellScanListener implements RoutineCompleteListener {

	private final Mapview_Google google;

	CellScanListener(Mapview_Google google) {
		this.google = google;
	}

	@Override
	public void onRoutineComplete(String name, List<? extends MeasurementResult> results) {
		List<NeighbourCell> neighbours = new ArrayList<>();
		for (MeasurementResult result : results) {
			if (!(result instanceof SingleCellScanMeasurementResult))
				continue;
			SingleCellScanMeasurementResult cell = (SingleCellScanMeasurementResult) result;
			NetworkTypeUtils$CellInfoType type = cell.lteParsed ? NetworkTypeUtils$CellInfoType.LTE
					: cell.wcdmaParsed ? NetworkTypeUtils$CellInfoType.WCDMA
					: cell.gsmParsed ? NetworkTypeUtils$CellInfoType.GSM
					: cell.cdmaParsed ? NetworkTypeUtils$CellInfoType.CDMA : NetworkTypeUtils$CellInfoType.UNKNOWN;
			int cid = cell.lteParsed ? cell.lteCi : cell.wcdmaParsed ? cell.wcdmaCid : cell.gsmParsed ? cell.gsmCid : cell.cdmaBasestationId;
			int area = cell.lteParsed ? cell.lteTac : cell.wcdmaParsed ? cell.wcdmaLac : cell.gsmParsed ? cell.gsmLac : cell.cdmaNetworkId;
			if (cell.registered) {
				CellData.serving.cellId = cid;
				CellData.serving.areaCode = area;
			} else {
				NeighbourCell neighbour = new NeighbourCell(type, cid, area);
				SignalCalculator tower = MapState.allCells.get(neighbour.getKey());
				if (tower != null) {
					neighbour.latitude = tower.getLocation().latE6 / 1E6;
					neighbour.longitude = tower.getLocation().lonE6 / 1E6;
				}
				neighbours.add(neighbour);
			}
		}
		CellData.neighbours.clear();
		CellData.neighbours.addAll(neighbours);
		CellData.serving.snapshot = new CellMeasurement().take(google, name).get(0);
		SignalCalculator servingTower = MapState.allCells.get(CellData.serving.getKey());
		if (servingTower != null) {
			CellData.serving.latitude = servingTower.getLocation().latE6 / 1E6;
			CellData.serving.longitude = servingTower.getLocation().lonE6 / 1E6;
		}
		synchronized (MapState.cells) {
			for (SignalCalculator tower : MapState.allCells.values())
				tower.connected = tower.getKey().equals(CellData.serving.getKey());
		}
		Tab_Mapview_Reflect.mapStatus = neighbours.size();
		if (!google.isFinishing())
			google.refreshMapOverlays();
	}
}
