package com.veltalix.raltatia.statsviews;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.veltalix.raltatia.R;
import com.veltalix.raltatia.library.Main;
import com.veltalix.raltatia.library.PlanHistoryFragment;
import com.veltalix.raltatia.library.Tracker;

@TargetApi(4)
public class FragmentTabsPagerPhonePlan extends SherlockFragmentActivity {

	private String planType;

	@Override
	@TargetApi(4)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		planType = intent.getStringExtra("type");
		// Without a "type" extra the screen shows data usage.
		if (planType == null) planType = "data";

		Bundle args = new Bundle();
		args.putString("type", planType);
		setContentView(R.layout.plan_history);
		FragmentTransaction ft = getSupportFragmentManager().a();
		PlanHistoryFragment planHistory = new PlanHistoryFragment(this);
		planHistory.setArguments(args);
		ft.a(R.id.root, planHistory, "HELLO");
		ft.b();
		final ActionBar b = getSupportActionBar();
		b.setDisplayHomeAsUpEnabled(true);
		String subtitle = "";
		// The shared Main.resources is refreshed from this activity before the title strings are
		// read from it.
		Main.resources = this.getResources();
		// A type other than data, minutes or SMS (case ignored) leaves the subtitle empty, so the
		// title ends with the divider.
		if (planType.equalsIgnoreCase("data")) subtitle = Main.resources.getString(R.string.data);
		else if (planType.equalsIgnoreCase("minutes")) subtitle = Main.resources.getString(R.string.minutes);
		else if (planType.equalsIgnoreCase("SMS")) subtitle = Main.resources.getString(R.string.sms); 
		b.setTitle(Main.resources.getString(R.string.my_plan)+Main.resources.getString(R.string.div)+subtitle);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void onStart() {
		super.onStart();
		// For example "StatsDetail-minutes".
		Tracker.activityStart("StatsDetail-" + planType, true, this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Tracker.activityStop(this);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rtrn = false;
		int itemId = item.getItemId();
		// Home returns to Main and clears the activities above it. Other items get the default
		// handling.
		if (itemId == android.R.id.home) {
			// go home
			Intent myIntent = new Intent(this, Main.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
			rtrn = true;
		} else {
			rtrn = super.onOptionsItemSelected(item);
		}
		return rtrn;
	}

}
