/*
 * Shows a tabbed, swipeable signal-detail screen whose tabs depend on the chart_type extra.
 * bar_chart gets hourly and daily tabs; any other value gets last-hour, today and all-time tabs.
 * Each tab is a TabFragment whose arguments carry its period type and the chart type. For bar
 * charts the options menu is trimmed to a unit-switch entry, and picking any non-home item toggles
 * units on the fragments at pager indices 0 and 1. The first bar-chart visit shows a one-time
 * explanatory popup, remembered in the activity's private preferences.
 */
package com.veltalix.raltatia.statsviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import com.veltalix.raltatia.R;
import com.veltalix.raltatia.customwidgets.AlertPopup;
import com.veltalix.raltatia.library.Main;
import com.veltalix.raltatia.library.TabIndicatorFactory;
import com.veltalix.raltatia.library.Tracker;

@TargetApi(4)
public class FragmentTabsPager extends AppCompatActivity {

	TabHost tabHost;
	Main.TabPagerAdapter tabsAdapter;
	private FragmentManager fragmentManager;
	private String chartType;

	/**
	 * Public and static, so it holds the pager of the most recently created instance until the
	 * next onCreate replaces it.
	 */
	public static ViewPager viewPager;

	@Override
	@TargetApi(4)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// chartType must be non-null. It is dereferenced with equalsIgnoreCase here and in both
		// menu callbacks, so launching without the extra throws.
		chartType = intent.getStringExtra("chart_type");
		fragmentManager = getSupportFragmentManager();

		setContentView(R.layout.tabs_nonhoneycomb_alpha);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setBackgroundResource(R.drawable.white_bg);
		tabHost.setup();

		viewPager = (ViewPager) findViewById(R.id.pager);

		// The adapter gets the host and pager before any tab exists; every tab below is attached
		// through it rather than through tabHost directly.
		tabsAdapter = new Main.TabPagerAdapter(this, tabHost, viewPager);
		final ActionBar b = getSupportActionBar();
		b.setTitle(Main.appResources.getString(R.string.my_signal)+Main.appResources.getString(R.string.div)+Main.appResources.getString(R.string.detail));
		b.setDisplayHomeAsUpEnabled(true);

		if (chartType.equalsIgnoreCase("bar_chart")) {
			Bundle arguments = new Bundle();
			arguments.putString("type", "hourly");
			arguments.putString("chart_type", chartType);

			Bundle argumentsDaily = new Bundle();
			argumentsDaily.putString("type", "daily");
			argumentsDaily.putString("chart_type", chartType);

			tabsAdapter.addTab(tabHost
					.newTabSpec(Main.appResources.getString(R.string.hourly))
					.setIndicator(
							TabIndicatorFactory
									.create(R.string.hourly,
											this)),
					TabFragment.class, arguments);

			tabsAdapter.addTab(tabHost
					.newTabSpec(Main.appResources.getString(R.string.daily))
					.setIndicator(TabIndicatorFactory.create(R.string.daily, this)),
					TabFragment.class, argumentsDaily);

			// getPreferences is scoped to this activity. The flag is committed before the popup is
			// shown, so the popup appears only on the first bar-chart visit unless app data is
			// cleared.
			SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
			Boolean firstRun = sp.getBoolean("first_use_tab_graph", true);
			if (firstRun) {
				SharedPreferences.Editor spe = sp.edit();
				spe.putBoolean("first_use_tab_graph", false);
				spe.commit();
				new AlertPopup(this).setupMessage(R.string.bar_chart_det, R.string.bar_chart_tit,
						true, R.string.close, null, 0, null, 0, null).show();
			}

		} else {
			Bundle arguments = new Bundle();
			arguments.putString("type", "last_hour");
			arguments.putString("chart_type", chartType);

			Bundle arguments2 = new Bundle();
			arguments2.putString("type", "today");
			arguments2.putString("chart_type", chartType);

			Bundle arguments3 = new Bundle();
			arguments3.putString("type", "all_time");
			arguments3.putString("chart_type", chartType);

			tabsAdapter.addTab(tabHost
					.newTabSpec(Main.appResources.getString(R.string.last_hour))
					.setIndicator(
							TabIndicatorFactory
									.create(R.string.last_hour,
											this)),
					TabFragment.class, arguments);

			tabsAdapter.addTab(tabHost.newTabSpec(Main.appResources.getString(R.string.today))
					.setIndicator(
							TabIndicatorFactory
									.create(R.string.today,
											this)),
					TabFragment.class, arguments2);

			tabsAdapter.addTab(tabHost
					.newTabSpec(Main.appResources.getString(R.string.all_time))
					.setIndicator(
							TabIndicatorFactory
									.create(R.string.all_time,
											this)),
					TabFragment.class, arguments3);
		}
		// Restores the selected tab by its tag from the "tab" key. A missing key gives a null tag.
		if (savedInstanceState != null) {
			tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}

	}

	/**
	 * Does not call super and puts nothing into outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only bar charts inflate a menu. Its three help entries are removed at once, so other
		// chart types show no overflow items at all.
		if (chartType.equalsIgnoreCase("bar_chart")) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.tab_overview_menu, menu);
			int[] items = { R.id.help_mysig, R.id.help_map, R.id.help_speed};
			for (int i : items) {
				menu.removeItem(i);
			}
		}

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item;

		// The share entry is repurposed as the dBm/% switch, because onOptionsItemSelected treats
		// any non-home item as that switch. findItem must find R.id.share, or setTitle throws.
		if (chartType.equalsIgnoreCase("bar_chart")) {
			item = menu.findItem(R.id.share);
			item.setTitle("Switch DBm & %");
			item.setIcon(R.drawable.ic_action_share);

			// remove non-used icons
			menu.removeItem(R.id.help);
			menu.removeItem(R.id.contact);
			menu.removeItem(R.id.sharing);
			menu.removeItem(R.id.info);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rtrn = false;

		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			// go home
			Intent myIntent = new Intent(this, Main.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
			rtrn = true;
		} else {
			// Looks up the first two pager fragments by the tag the pager adapter assigns them.
			// With a pager id of 42, index 0 gives "android:switcher:42:0". Both fragments must
			// already exist, or the lookup yields null and toggleUnits throws.
			TabFragment f1 = (TabFragment) fragmentManager
					.findFragmentByTag(getSwitcherTag(viewPager.getId(), 0));
			f1.toggleUnits();
			f1 = (TabFragment) fragmentManager.findFragmentByTag(getSwitcherTag(
					viewPager.getId(), 1));
			f1.toggleUnits();

		}
		// Stays false after a unit toggle, so only the home case reports the item as consumed.
		return rtrn;

	}

	// tag under which the pager adapter registers the fragment at the given index
	private static String getSwitcherTag(int viewId, int index) {
		return "android:switcher:" + viewId + ":" + index;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The screen name includes the chart type, e.g. "StatsDetail-bar_chart".
		Tracker.activityStart("StatsDetail-" + chartType, true, this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Tracker.activityStop(this);
	}
}
