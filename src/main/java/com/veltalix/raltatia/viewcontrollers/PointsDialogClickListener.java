/*
 * When clicked, builds and shows a popup about points: a title, an optional scrolling body with
 * tappable web links, and a full-width positive button, stacked in one vertical layout. Strings
 * and context come from the fragment of the factoid that owns the refresh task.
 */
package com.veltalix.raltatia.viewcontrollers;

import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.customwidgets.AlertPopup;
import com.veltalix.raltatia.customwidgets.PopupButtonHandler;
import com.veltalix.raltatia.library.Main;
import com.veltalix.raltatia.util.DeviceModeUtil;

class PointsDialogClickListener implements View.OnClickListener {
	final Tab_Stats_alpha.DataContributedFactoid.refreshGraphicsTask task;

	PointsDialogClickListener(Tab_Stats_alpha.DataContributedFactoid.refreshGraphicsTask refreshgraphicstask) {
		this.task = refreshgraphicstask;
	}

	@Override
	public void onClick(View view) {
		// The popup draws its context and strings from the fragment, so nothing is built unless
		// the fragment is attached.
		if (this.task.factoid.fragment.isAdded()) {
			AlertPopup alertPopup2 = new AlertPopup(
					this.task.factoid.fragment.context);
			// The body is the points_detail resource with 1000 filled into its format placeholder.
			String format = String.format(
					this.task.factoid.fragment.context.getResources().getString(
							R.string.points_detail), Integer.valueOf(1000));
			String string = this.task.factoid.fragment.context.getResources()
					.getString(R.string.points_ttl);
			PopupButtonHandler popupButtonHandler = new PopupButtonHandler(
					alertPopup2);
			alertPopup2.setCancelable(true);
			alertPopup2.setOnCancelListener(null);
			LinearLayout linearLayout = new LinearLayout(alertPopup2.context);
			linearLayout.setPadding(8, 8, 8, 12);
			linearLayout.setGravity(16);
			linearLayout.setOrientation(1);
			TextView textView = new TextView(alertPopup2.context);
			textView.setText(string);
			// Compact devices get a smaller bold title with tighter padding; others get a larger
			// title colored from resources.
			if (DeviceModeUtil.isCompact()) {
				textView.setPadding(12, 0, 0, 6);
				textView.setTextSize(23.0f);
				textView.setTextColor(-11645362);
				textView.setTypeface(null, 1);
			} else {
				textView.setPadding(18, 0, 0, 14);
				textView.setTextSize(30.0f);
				textView.setTextColor(Main.resourcesFor(alertPopup2.context).getColor(R.color.osm_darkerestblue));
			}
			linearLayout.addView(textView);
			// An empty body is left out, so the popup then holds only the title and button.
			if (!format.equals("")) {
				ScrollView scrollView = new ScrollView(alertPopup2.context);
				TextView textView2 = new TextView(alertPopup2.context);
				textView2.setPadding(12, 0, 0, 18);
				textView2.setTextSize(18.0f);
				SpannableString spannableString = new SpannableString(format);
				textView2.setMovementMethod(LinkMovementMethod.getInstance());
				// Mask 1 is Linkify.WEB_URLS, so only web addresses become links, which
				// LinkMovementMethod makes tappable.
				Linkify.addLinks(spannableString, 1);
				textView2.setText(spannableString);
				textView2.setClickable(false);
				textView2.setFocusable(false);
				textView2.setTextColor(-14540237);
				scrollView.addView(textView2);
				// Zero height with weight 1 sizes the scroll view from the space left in the
				// vertical layout rather than from its text.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, 0);
				layoutParams.weight = 1.0f;
				linearLayout.addView(scrollView, layoutParams);
			}
			// The button spans the full width at 40dp, converted to pixels with the popup's
			// display metrics.
			linearLayout.addView(
					alertPopup2.createButton(R.string.positive_button, popupButtonHandler,
							0, null, 0, null),
					new ViewGroup.LayoutParams(-1,
							(int) TypedValue.applyDimension(1, 40.0f,
									AlertPopup.displayMetrics)));
			alertPopup2.addContentView(
					linearLayout,
					new ViewGroup.LayoutParams((int) TypedValue.applyDimension(
							1, 300.0f, AlertPopup.displayMetrics),
							-2));
			alertPopup2.show();
		}
	}
}
