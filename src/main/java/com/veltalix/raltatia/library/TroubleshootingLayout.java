/*
 * Inflates the troubleshooting layout into this vertical, centred LinearLayout. It then paints the
 * root view black, either fully opaque or partly see-through according to
 * AndroidVersion.translucentBackground, and attaches click listeners to the compass and location
 * trouble buttons, each built from this layout and the context.
 */
package com.veltalix.raltatia.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.veltalix.raltatia.R;

public class TroubleshootingLayout extends LinearLayout {

	private Button compassTroubleButton;

	public TroubleshootingLayout(final Context context, AttributeSet attrs) {
		super(context, attrs);

		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		setWeightSum(1);

		LayoutInflater.from(context).inflate(R.layout.troubleshooting, this, true);

		// In ARGB, alpha 0xCC is 204 of 255, about 80% opaque, and is used when
		// translucentBackground is set; otherwise alpha 0xFF gives fully opaque black.
		if(!AndroidVersion.translucentBackground)
		{
			((LinearLayout) findViewById(R.id.root)).setBackgroundColor(0xFF000000);
		}
		else
		{
			((LinearLayout) findViewById(R.id.root)).setBackgroundColor(0xCC000000);
		}

		compassTroubleButton = (Button) findViewById(R.id.compass_trouble);

		compassTroubleButton.setOnClickListener(new CompassTroubleClickListener(this, context));

		Button locationTroubleButton = (Button) findViewById(R.id.location_trouble);
		locationTroubleButton.setOnClickListener(new LocationTroubleClickListener(this, context));
	}

}
