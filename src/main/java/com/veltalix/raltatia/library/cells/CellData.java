package com.veltalix.raltatia.library.cells;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The cells around as the map screen shows them: the serving cell and the neighbours of the last
 * cell scan.
 */
public class CellData {

	public static final ServingCell serving = new ServingCell();
	public static final List<NeighbourCell> neighbours = new CopyOnWriteArrayList<>();
}
