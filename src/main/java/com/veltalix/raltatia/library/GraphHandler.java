package com.veltalix.raltatia.library;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The live graph's UI thread side: REDRAW after each sample; START (12345, sent by the start
 * button while no sampler runs) starts a new sampler.
 */
final class GraphHandler extends Handler {

	static final int REDRAW = 1;
	static final int START = 12345;

	private final Tab_Graph graph;

	GraphHandler(Tab_Graph graph) {
		super(Looper.getMainLooper());
		this.graph = graph;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == START) {
			Tab_Graph.gThread = new Thread(new GraphWorker(graph));
			Tab_Graph.gThread.start();
			graph.restartThread = true;
		} else if (msg.what == REDRAW) {
			if (Tab_Graph.mainChart != null)
				Tab_Graph.mainChart.invalidate();
			if (Tab_Graph.keyChart != null) {
				// A new network type adds a line to the key.
				Tab_Graph.keyChart.requestLayout();
				Tab_Graph.keyChart.invalidate();
			}
			Tab_Graph.updateEndLabel();
		}
	}
}
