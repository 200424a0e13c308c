package com.veltalix.raltatia.library;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/**
 * A row of the speed-test history: opens that test's detail screen (SpeedTestHistoryDetailLayout,
 * extra row_id). It is started by name: the detail screen belongs to the map screen's part of the
 * app, and a row does nothing while that is not installed.
 */
final class SpeedTestItemClickListener implements AdapterView.OnItemClickListener {

	private final Context context;

	SpeedTestItemClickListener(SpeedTestHistoryLayout layout, Context context) {
		this.context = context;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent detail = new Intent().setClassName(context, "com.veltalix.raltatia.library.SpeedTestHistoryDetailLayout");
		detail.putExtra("row_id", (String) ((Map) SpeedTestHistoryLayout.historyRows.get(position)).get("id"));
		if (detail.resolveActivity(context.getPackageManager()) != null)
			context.startActivity(detail);
	}
}
