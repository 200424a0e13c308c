/*
 * Shows a popup about the last dropped call, with its time and street read from
 * DroppedCallDatabase and buttons to share a message about it. The shared text and this activity
 * are handed to a separate listener class for each button, and AlertPopup hosts the inflated
 * button layout.
 */
package com.veltalix.raltatia.library;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.customwidgets.AlertPopup;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DroppedCall extends Activity{
	Context context;
	private TextView neverButton;
	private Button twitterButton;
	private TextView extraText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		RelativeLayout tellAllLayout = (RelativeLayout)((Activity)context).getLayoutInflater().inflate(R.layout.share_layout_buttons, null);

		twitterButton = (Button) tellAllLayout.findViewById(R.id.twitter_button);
		Button faceBookButton = (Button) tellAllLayout.findViewById(R.id.fb_button);
		Button otherButton = (Button) tellAllLayout.findViewById(R.id.other_button);
		extraText = (TextView) tellAllLayout.findViewById(R.id.extra_text);
		neverButton = (TextView) tellAllLayout.findViewById(R.id.never_button);
		neverButton.setVisibility(View.VISIBLE);
		TextView closeButton = (TextView) tellAllLayout.findViewById(R.id.close_button);


		SimpleDateFormat sdf;
		Calendar cal = Calendar.getInstance();

		sdf = new SimpleDateFormat("HH:mm");
		
		DroppedCallDatabase myDb = new DroppedCallDatabase(this);
			
		String street;
		long crashDate;
		myDb.close();
		// Each query runs between its own open and close on the same database helper.
		myDb.open();
		crashDate = myDb.getLastDropTime();
		myDb.close();
		myDb.open();
		street = myDb.getLastDropLocation();
		myDb.close();

		// cal is set to crashDate before it is formatted, so this holds the time of the drop.
		cal.setTimeInMillis(crashDate);
		String formatted = sdf.format(cal.getTime());

		// A crash time of -1 leaves the explanation text as inflated; any other value replaces the
		// XXX placeholder, for example with 14:05 for a drop at five past two in the afternoon.
		if(crashDate != -1)
		{
			String textString =getResources().getString(R.string.dropped_call_explan_new);
			String toShow = textString.replace("XXX", formatted);
			extraText.setText(toShow);
		}
		closeButton.setOnClickListener(new DroppedCallCloseListener(this));
		neverButton.setOnClickListener(new DroppedCallNeverListener(this));
		String genericSharedStuff;

		// A null street from the database becomes the word null in this text, since string
		// concatenation writes null that way.
		genericSharedStuff = "I just dropped  a call"
				+ " on " + street + ". Find your best network using NetCompass.";


		final String finalShared = genericSharedStuff;
		final AlertPopup infoForUser=  new AlertPopup(context);

		// All three share buttons receive the same message; only their listener classes differ.
		faceBookButton.setOnClickListener(new DroppedCallFacebookListener(this, finalShared));
		twitterButton.setOnClickListener(new DroppedCallTwitterListener(this, finalShared));
		otherButton.setOnClickListener(new DroppedCallShareListener(this, finalShared));

		infoForUser.configure(false,0, R.string.tell_all, true,null, tellAllLayout,0,null,0,null,0,null).show();

	}

}
