/*
 * Counts results one at a time and shows the running total in the legend of the current factoid,
 * but only while that factoid is a DataContributedFactoid. The count itself lives in the owning
 * Tab_Stats_alpha.
 */
package com.veltalix.raltatia.viewcontrollers;

import android.widget.TextView;

import com.raltatia.datacollection.core.results.Result;
import com.raltatia.datacollection.core.results.ResultListener;
import com.veltalix.raltatia.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

class CountListener implements ResultListener {
	final Tab_Stats_alpha owner;

	CountListener(Tab_Stats_alpha tab_Stats_alpha) {
		this.owner = tab_Stats_alpha;
	}

	@Override
	public final void onResult(Result result) {
		if (Tab_Stats_alpha.currentFactoid instanceof Tab_Stats_alpha.DataContributedFactoid) {
			TextView textView = (TextView) Tab_Stats_alpha.currentFactoid.view.findViewById(R.id.bgtests_made_legend_text);
			NumberFormat numberInstance = NumberFormat.getNumberInstance();
			DecimalFormat decimalFormat = new DecimalFormat("#");
			// The count only grows inside this branch, so results that arrive while another
			// factoid is showing are not counted.
			this.owner.backgroundTestCount++;
			textView.setText(numberInstance.format(this.owner.backgroundTestCount));
		}
	}

	@Override
	public final void onResults(List list) {
	}
}
