package com.veltalix.raltatia.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltalix.raltatia.R;

/**
 * Month grid of the days 1 to 31 (rows of seven) for picking the plan's billing day. The picked
 * day is highlighted; a tap on another day picks it and tells the change listener.
 */
public class CustCalendarLayout extends LinearLayout implements View.OnClickListener {

	public interface ChangeListener {
		void onDayChanged(int day);
	}

	private final TextView[] days = new TextView[31];
	private int billingDate = 1;
	private ChangeListener listener;

	public CustCalendarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout row = null;
		for (int i = 0; i < days.length; i++) {
			if (i % 7 == 0) {
				row = new LinearLayout(context);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			TextView day = new TextView(context);
			day.setText(String.valueOf(i + 1));
			day.setGravity(Gravity.CENTER);
			day.setPadding(0, 12, 0, 12);
			day.setTag(i + 1);
			day.setOnClickListener(this);
			row.addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
			days[i] = day;
		}
		// The last row keeps the width of a full week.
		for (int i = days.length % 7; i < 7; i++)
			row.addView(new View(context), new LayoutParams(0, 1, 1f));
		setBillingDate(billingDate);
	}

	public final void setBillingDate(int day) {
		billingDate = Math.max(1, Math.min(31, day));
		for (int i = 0; i < days.length; i++) {
			boolean picked = i + 1 == billingDate;
			days[i].setBackgroundColor(picked ? getResources().getColor(R.color.osm_darkerblue) : Color.TRANSPARENT);
			days[i].setTextColor(picked ? Color.WHITE : Color.BLACK);
		}
	}

	public final void setChangeListener(ChangeListener listener) {
		this.listener = listener;
	}

	public void onClick(View v) {
		setBillingDate((Integer) v.getTag());
		if (listener != null)
			listener.onDayChanged(billingDate);
	}
}
