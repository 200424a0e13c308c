package com.veltalix.raltatia.library;

import com.veltalix.raltatia.library.signal.SignalConverter;
import com.veltalix.raltatia.viewcontrollers.Tab_Overview;

/**
 * The live graph's sampler: every Tab_Graph.interval ms it records the live signal (dBm) under its
 * network type and asks the screen to redraw. After POINTS samples the window is full and the
 * graph goes on with twice the interval (restartWorker), so 30 s become 1 min, then 2 min, ...
 * A stop request ends it.
 */
final class GraphWorker implements Runnable {

	static final int POINTS = 240;

	private final Tab_Graph graph;

	GraphWorker(Tab_Graph graph) {
		this.graph = graph;
	}

	public void run() {
		Tab_Graph.stopFlag = false;
		while (!Tab_Graph.stopFlag) {
			try {
				Thread.sleep(Tab_Graph.interval);
			} catch (InterruptedException e) {
				break;
			}
			SignalConverter signal = Tab_Overview.signalData;
			if (signal.hasSignal())
				record(System.currentTimeMillis() - Tab_Graph.startTime, signal.getDbm(), signal.getNetworkType());
			graph.uiHandler.sendEmptyMessage(GraphHandler.REDRAW);
			if (++Tab_Graph.counter >= POINTS) {
				graph.restartWorker();
				return;
			}
		}
		if (Tab_Graph.gThread == Thread.currentThread())
			Tab_Graph.gThread = null;
	}

	/** One sample: its time and value, and the running count, sum, min and max of its series. */
	@SuppressWarnings("unchecked")
	static void record(long elapsed, float dbm, String key) {
		synchronized (Tab_Graph.timeList) {
			Tab_Graph.timeList.add(elapsed);
			Tab_Graph.valueList.add(dbm);
			Tab_Graph.signalList.add(key);
			if (!Tab_Graph.hashList.contains(key)) {
				Tab_Graph.hashList.add(key);
				Tab_Graph.countMap.put(key, 0);
				Tab_Graph.sumMap.put(key, 0f);
				Tab_Graph.minMap.put(key, dbm);
				Tab_Graph.maxMap.put(key, dbm);
			}
			Tab_Graph.valueMap.put(key, dbm);
			Tab_Graph.countMap.put(key, (Integer) Tab_Graph.countMap.get(key) + 1);
			Tab_Graph.sumMap.put(key, (Float) Tab_Graph.sumMap.get(key) + dbm);
			Tab_Graph.minMap.put(key, Math.min((Float) Tab_Graph.minMap.get(key), dbm));
			Tab_Graph.maxMap.put(key, Math.max((Float) Tab_Graph.maxMap.get(key), dbm));
		}
	}
}
