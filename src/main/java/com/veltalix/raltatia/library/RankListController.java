package com.veltalix.raltatia.library;

import android.widget.ListView;
import android.widget.Spinner;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.customwidgets.NetworkRankAdapter;

import java.util.List;

/**
 * The network rank screen's lists: loads the ranking of an area (as the Rank tab's NetworkRanker
 * does) and shows it in the simple list (name, rank bar, star) and the advanced one (name, bars,
 * ping, download, upload, reliability), then tells the callback.
 */
final class RankListController extends NetworkRanker {

	private static RankLoadedCallback callback;
	private LoadTask task;

	RankListController(final ListView simpleList, final ListView advancedList, Spinner netgenSpinner,
			Spinner networkSpinner, final Tab_MapviewNetworkRank activity) {
		super(simpleList, advancedList, activity);
		listeners.add(new Listener() {
			@Override
			public void onRankingLoaded(List networks, int dataCount) {
				simpleList.setAdapter(new NetworkRankAdapter(activity, R.layout.single_network_rank, networks,
						new String[] { "netname", "progress", "star" },
						new int[] { R.id.netname, R.id.progress, R.id.star }));
				advancedList.setAdapter(new NetworkRankAdapter(activity, R.layout.single_advanced_network_rank,
						networks, new String[] { "netname", "bars", "pi", "dl_r", "ul_r", "reliability" },
						new int[] { R.id.netname, R.id.bars, R.id.ping_r, R.id.dl_r, R.id.ul_r, R.id.reliability }));
				if (callback != null)
					callback.onRankLoaded(networks, dataCount);
			}
		});
	}

	static void setCallback(RankLoadedCallback rankLoadedCallback) {
		callback = rankLoadedCallback;
	}

	/** Loads the box north/east/south/west at zoom; a load still running is dropped. */
	void load(double north, double east, double south, double west, int zoom, String typeQuery, String network,
			String netgen) {
		if (task != null)
			task.cancel();
		task = new Task(north, east, south, west, zoom, typeQuery, network, netgen).execute();
	}
}
