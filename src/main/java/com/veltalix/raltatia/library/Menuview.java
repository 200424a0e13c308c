/*
 * Inflates the menu layout into a horizontal, centred bar. It attaches a click listener to the
 * menu_items container and to each of its four buttons: how to use, rate, contact and sharing.
 * Each listener receives this bar but not the context, and the bar keeps no state in fields.
 */
package com.veltalix.raltatia.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.veltalix.raltatia.R;

public class Menuview extends LinearLayout {

	public Menuview(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		setWeightSum(1);
		LayoutInflater li = LayoutInflater.from(context);
		li.inflate(R.layout.menu, this, true);
		LinearLayout menuItems = (LinearLayout) this
				.findViewById(R.id.menu_items);
		menuItems.setOnClickListener(new MenuItemsClickListener(this));
		Button howToUse = (Button) this.findViewById(R.id.how_to_use);
		howToUse.setOnClickListener(new HowToUseClickListener(this));
		Button rate = (Button) this.findViewById(R.id.rate);
		rate.setOnClickListener(new RateClickListener(this));
		Button contact = (Button) this.findViewById(R.id.contact);
		contact.setOnClickListener(new ContactClickListener(this));
		Button sharing = (Button) this.findViewById(R.id.sharing);
		sharing.setOnClickListener(new MenuSharingClickListener(this));
	}
}
