package com.veltalix.raltatia.library;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/**
 * A row of the speed-test history: opens that test's detail screen (SpeedTestHistoryDetailLayout,
 * extra row_id).
 */
final class SpeedTestItemClickListener implements AdapterView.OnItemClickListener {

	private final Context context;

	SpeedTestItemClickListener(SpeedTestHistoryLayout layout, Context context) {
		this.context = context;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent detail = new Intent(context, SpeedTestHistoryDetailLayout.class);
		detail.putExtra("row_id", (String) ((Map) SpeedTestHistoryLayout.historyRows.get(position)).get("id"));
		context.startActivity(detail);
	}
}
