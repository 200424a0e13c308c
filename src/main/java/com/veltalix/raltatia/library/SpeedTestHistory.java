/*
 * Hosts the speed test history screen. onCreate may request a fixed orientation, fills the window
 * with a SpeedTestHistoryLayout and titles the support action bar. The options menu is inflated
 * from the shared overview menu, then trimmed in onPrepareOptionsMenu, where the rate item is
 * relabeled and given a save icon. Any item selection starts a HistorySaver, and onStart/onStop
 * open and close a Tracker session.
 */
package com.veltalix.raltatia.library;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import com.veltalix.raltatia.R;

public class SpeedTestHistory extends AppCompatActivity {
	private SpeedTestHistoryLayout speedTestView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The orientation request is made before super.onCreate, so it is in place before the
		// window is built; it is skipped when DeviceFlags allows rotation.
		if (!DeviceFlags.allowRotation)
			setRequestedOrientation(1);
		super.onCreate(savedInstanceState);

		LinearLayout.LayoutParams lP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		speedTestView = new SpeedTestHistoryLayout(SpeedTestHistory.this, null);
		speedTestView.setVisibility(View.VISIBLE);

		this.setContentView(speedTestView, lP);

		// Requires the theme to supply an action bar; a null bar here throws on the next line.
		ActionBar bar = this.getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);	
		bar.setTitle(Main.getAppResources(this).getString(R.string.speed));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		android.view.MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.tab_overview_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Requires tab_overview_menu to contain the rate item; that item is reused as the save
		// entry instead of adding a new one.
		MenuItem save = menu.findItem(R.id.rate);
		save.setTitle("Save to SDcard");
		save.setIcon(R.drawable.ic_menu_save);

		menu.removeItem(R.id.help);
		menu.removeItem(R.id.contact);
		menu.removeItem(R.id.sharing);
		menu.removeItem(R.id.info);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// the only remaining menu item saves the history
		new HistorySaver(this, SpeedTestHistory.this);
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		Tracker.startSession("SpeedTestHistory", true, this);

	}

	@Override
	public void onStop() {
		super.onStop();
		Tracker.stopSession(this);
	}

}
