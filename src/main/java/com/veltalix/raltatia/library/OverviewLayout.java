/*
 * A centred RelativeLayout that inflates the overview layout into itself; its AttributeSet
 * constructor lets it be declared directly in XML.
 */
package com.veltalix.raltatia.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.veltalix.raltatia.R;

public class OverviewLayout extends RelativeLayout {
	
	public OverviewLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
		setGravity(Gravity.CENTER);
		setGravity(Gravity.CENTER);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.overview, this, true);					
	}

}
