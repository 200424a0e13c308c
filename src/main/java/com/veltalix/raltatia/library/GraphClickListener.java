package com.veltalix.raltatia.library;

import android.content.Intent;
import android.view.View;

/** A tap on the small line graph opens the live graph. */
final class GraphClickListener implements View.OnClickListener {

	private final Tab_Stats stats;

	GraphClickListener(Tab_Stats stats) {
		this.stats = stats;
	}

	public void onClick(View v) {
		stats.context.startActivity(new Intent(stats.context, Tab_Graph.class));
	}
}
