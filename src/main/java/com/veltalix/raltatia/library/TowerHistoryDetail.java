/*
 * Activity that shows the detail layout for one history row. The row id comes from the launching
 * intent and is stored in a static field before the layout is built. A Tracker session runs from
 * onStart to onStop.
 */
package com.veltalix.raltatia.library;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

public class TowerHistoryDetail extends AppCompatActivity {
	public static String rowId;
	private static TowerHistoryDetailLayout historyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		Bundle fromMain = getIntent().getExtras();
		// The intent must carry a "row_id" extra. It is read through toString, so any extra type
		// is accepted as long as it is present.
		rowId = fromMain.get("row_id").toString();
		ActionBar ab = getSupportActionBar();
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		historyView = new TowerHistoryDetailLayout(this, null);
		historyView.setVisibility(View.VISIBLE);
		setContentView(historyView);
	}

	@Override
	public void onStart() {
		super.onStart();
		Tracker.startSession("SpeedTestHistory", true, this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Ends the session that onStart began, so each visible period is tracked as its own
		// session.
		Tracker.stopSession(this);
	}

}
