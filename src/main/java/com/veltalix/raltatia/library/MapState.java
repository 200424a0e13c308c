package com.veltalix.raltatia.library;

import com.veltalix.raltatia.library.cells.SignalCalculator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the map screen shows, kept while the app runs: the radar and satellite modes, the located
 * towers of the last look-up (cells; lock it to go through it) and every tower looked up so far
 * (allCells, by key).
 */
public class MapState {

	public static Boolean radarOn = false;
	public static Boolean satelliteOn = false;
	public static final List<SignalCalculator> cells = new ArrayList<>();
	public static final Map<String, SignalCalculator> allCells = new LinkedHashMap<>();
}
