/*
 * Hosts one plan-history fragment for a plan type taken from the type extra, which defaults to
 * data. The fragment receives the type as its "type" argument and is added to the root container
 * under the tag HELLO. The action bar title is the plan label plus a subtitle for data, minutes or
 * SMS. Analytics start and stop with the visible lifetime, and the up button returns to Main.
 */
package com.veltalix.raltatia.statsviews;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import com.veltalix.raltatia.R;
import com.veltalix.raltatia.library.AnalyticsTracker;
import com.veltalix.raltatia.library.Main;
import com.veltalix.raltatia.library.PlanHistoryFragment;

@TargetApi(4)
public class FragmentTabsPagerPhonePlan extends AppCompatActivity {

	private String planType;

	@Override
	@TargetApi(4)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		planType = intent.getStringExtra("type");
		if (planType == null) planType = "data";

		Bundle args = new Bundle();
		args.putString("type", planType);
		setContentView(R.layout.plan_history);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		PlanHistoryFragment planHistory = new PlanHistoryFragment(this);
		planHistory.setArguments(args);
		ft.add(R.id.root, planHistory, "HELLO");
		ft.commit();
		final ActionBar b = getSupportActionBar();
		b.setDisplayHomeAsUpEnabled(true);
		// For a type other than data, minutes or SMS (compared ignoring case), the subtitle stays
		// empty, so the title ends with the divider string.
		String subtitle = "";
		// The shared Main.appResources is refreshed from this activity before the title strings are
		// read from it.
		Main.appResources = this.getResources();
		if (planType.equalsIgnoreCase("data")) subtitle = Main.appResources.getString(R.string.data);
		else if (planType.equalsIgnoreCase("minutes")) subtitle = Main.appResources.getString(R.string.minutes);
		else if (planType.equalsIgnoreCase("SMS")) subtitle = Main.appResources.getString(R.string.sms); 
		b.setTitle(Main.appResources.getString(R.string.my_plan)+Main.appResources.getString(R.string.div)+subtitle);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsTracker.start(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		AnalyticsTracker.stop();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rtrn = false;
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			// go home
			Intent myIntent = new Intent(this, Main.class);
			// CLEAR_TOP finishes the activities above an existing Main in the task instead of
			// stacking a new Main on top of them.
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
			rtrn = true;
		} else {
			// Items other than home are left to the default handling.
			rtrn = super.onOptionsItemSelected(item);
		}
		return rtrn;
	}

}
