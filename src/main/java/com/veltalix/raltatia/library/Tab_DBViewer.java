/*
 * Keeps one inflated layout and its three text views in static fields, so later onCreateView calls
 * return that same view tree instead of inflating again. Both paths start a DbStatsTask with this
 * fragment and open a Tracker session. Only the first path captures the container's context, and
 * later calls reuse it for the Tracker.
 */
package com.veltalix.raltatia.library;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.veltalix.raltatia.R;

import java.util.List;

/*
 * Tab that shows the cell and wifi database counts and the last upload.
 */
public class Tab_DBViewer extends Fragment {

	/**
	 * Static, so the view outlives any one fragment instance and is shared by all of them.
	 */
	static LinearLayout rootView;
	static Context context;
	static ListView listView;
	static TextView  lastUploadText;
	static TextView  wifiDbText;
	static TextView  cellsDbText;
	private static TextView placeholderText;
	static List cellList;
	private static MeasurementDatabase.DatabaseHelper dbHelper = null;
	int pendingCount =0;
	int retryCount = 0;
	int lastCount = 0;
	int attemptCount = 0;

	@Override
	public void onSaveInstanceState(Bundle save){
		super.onSaveInstanceState(save);
		this.setUserVisibleHint(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if ( rootView != null){
			// reuse the existing view, detaching it from its old parent
			ViewGroup parent = (ViewGroup) rootView.getParent();
			// A view can have only one parent, so it is detached from its old parent before being
			// handed back for the new container.
			if (parent != null && parent != container) {
				parent.removeView(rootView);
			}

			new DbStatsTask(this, false).start(new Void[0]);
			Tracker.startSession("DBViewer", true, context);
			return rootView;
		}
		else{
			rootView = (LinearLayout) inflater.inflate(R.layout.tab_db_viewer, null, false);
			cellsDbText = (TextView) rootView.findViewById(R.id.cells_db);
			wifiDbText = (TextView) rootView.findViewById(R.id.wifi_db);
			lastUploadText = (TextView) rootView.findViewById(R.id.last_upload);
			// container is dereferenced here, so the first creation needs a non-null container;
			// the context stays in a static field for the reuse path.
			context = container.getContext();
			placeholderText = new TextView(context);

			new DbStatsTask(this, false).start(new Void[0]);
			Tracker.startSession("DBViewer", true, context);

			return rootView;
		}
	}
}
