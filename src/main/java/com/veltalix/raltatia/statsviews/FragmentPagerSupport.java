/*
 * Shows a swipeable pager of detail pages, one per item, that opens at the position and item count
 * passed in the launching intent's extras. The adapter is sized from that count. The page-change
 * listener and the previous/next button listeners are each given this activity. Analytics tracking
 * starts and stops with the activity's visible lifetime.
 */
package com.veltalix.raltatia.statsviews;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.library.Tracker;

public class FragmentPagerSupport extends FragmentActivity {

	HourPagerAdapter pagerAdapter;
	ViewPager pager;
	/**
	 * Static, so position and hourDay12Mode set in onCreate are shared by every instance of this
	 * class until the next launch overwrites them.
	 */
	static int position;
	int numItems = 24;
	static int hourDay12Mode = 1;



	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);

		setContentView(R.layout.fragment_pager);
		
		// The intent must carry extras, or getExtras() returns null and this line throws. A
		// missing numItems key reads as 0, which replaces the default of 24.
		position = getIntent().getExtras().getInt("position");
		numItems = getIntent().getExtras().getInt("numItems");
		hourDay12Mode = getIntent().getExtras().getInt("hourDay12");

		pagerAdapter = new HourPagerAdapter(getSupportFragmentManager(),
				numItems);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new PageChangeListener(this));
		pager.setCurrentItem(position);
				
		Button gotoPrevious = (Button) findViewById(R.id.goto_previous);
		gotoPrevious.setOnClickListener(new FragmentPagerPrevClick(this));

		Button gotoNext = (Button) findViewById(R.id.goto_next);
		gotoNext.setOnClickListener(new FragmentPagerNextClick(this));
		
	}

	@Override
	public void onStart() {
		super.onStart();
		Tracker.activityStart("Stats-SingleDayOrHour", true, this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Tracker.activityStop(this);
	}
	
}
