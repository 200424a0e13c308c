/*
 * Fragment for a manual problem report: the user taps a category (calls, data, SMS, device), then
 * one of four problems listed for it, can add detail text and, in advanced mode, a quality rating
 * in a popup, can confirm a draggable map marker as the location, and then submits. Submitting
 * builds a ManualReport from the fields and runs it through MeasurementRunner with a "manual"
 * config. Most state lives in static fields, so it is shared across instances. The inflated
 * rootLayout is cached and reused on later onCreateView calls, and the shared Main.mapViewTwo is
 * moved into its map container. Problem tables are flat arrays indexed typeIndex*4 + slot.
 */
package com.veltalix.raltatia.viewcontrollers;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.raltatia.datacollection.core.MeasurementConfig;
import com.raltatia.datacollection.core.MeasurementRunner;
import com.raltatia.datacollection.core.MeasurementSettings;
import com.raltatia.datacollection.core.report.ManualReport;
import com.veltalix.raltatia.R;
import com.veltalix.raltatia.customwidgets.AlertPopup;
import com.veltalix.raltatia.devicemode.DeviceModeUtil;
import com.veltalix.raltatia.library.AndroidVersion;
import com.veltalix.raltatia.library.AnalyticsTracker;
import com.veltalix.raltatia.library.AppState;
import com.veltalix.raltatia.library.BaseTabFragment;
import com.veltalix.raltatia.library.LocationHelper;
import com.veltalix.raltatia.library.Main;

public class Tab_Report extends BaseTabFragment {

	private RelativeLayout rootLayout;
	static Context activityContext;
	static Button[] typeButtons;
	static Button[] problemButtons;
	static Button addMoButton;
	static TextView titleView;
	static double latitude;
	static double longitude;

	private final String tag = "tab_Report";

	private static RelativeLayout problemsLayout;
	private static RelativeLayout typesLayout;
	private static GoogleMap googleMap;

	private static Integer[] typeIconsSelected = {R.drawable.tab_phone, R.drawable.tab_data, R.drawable.tab_sms, R.drawable.tab_device};
	private static Integer[] typeIconsUnselected = {R.drawable.tab_phone_unsel, R.drawable.tab_data_unsel, R.drawable.tab_sms_unsel, R.drawable.tab_device_unsel};
	/**
	 * Four labels per category, in the same order as typeButtons; a R.string.blank entry hides
	 * that slot, e.g. the fourth data slot at index 7.
	 */
	Integer[] problemLabels = new Integer[]{
			R.string.drop,R.string.block,R.string.missed,R.string.poor,
			R.string.prob_no_data,R.string.prob_slow,R.string.prob_intermit,R.string.blank,
			R.string.not_sent,R.string.not_arrived,R.string.slow_to_send,R.string.slow_to_recieve,
			R.string.uses_batt,R.string.hot,R.string.slow,R.string.crashes};
	static Integer[] typeLabels = {R.string.calls, R.string.data, R.string.sms, R.string.device};
	/**
	 * Parallel to problemLabels, so problemIndex selects both; entry 7 only keeps the indexes
	 * aligned with the hidden blank slot.
	 */
	private static String[] problemCodes = {"dropped", "blocked", "missed_call", "call_quality", "no_data",
		"slow_data", "intermittent_data", "intermittent_data", "not_sent", "not_arrive", "slow_send", "slow_arrive",
		"batt", "hot", "slow", "crashed"};
	String[] typeNames = new String[] {"phone", "data", "sms", "device"};

	/**
	 * Set only when the marker's info window is clicked, and sent as the report's location-chosen
	 * flag.
	 */
	static boolean problemWasChosen = false;
	static boolean moreInfoShown = false;
	static boolean moreInfoSubmitted = false;
	AlertPopup moreInfoDialog;
	String selectedType = "";
	String selectedProblem = "";
	/**
	 * Default rating; the dialog spinner shows position qualityIndex + 1, so 3 opens at position
	 * 4.
	 */
	int qualityIndex = 3;
	String qualityText = "";
	String detailText = "";
	int typeIndex = 0;
	/**
	 * -1 means no problem selected for the current category.
	 */
	int problemIndex = -1;

	public Tab_Report() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// In advanced mode the spinner starts at position 0, which the dialog maps back to "na".
		if(DeviceModeUtil.isAdvancedMode()) {
			qualityIndex = -1;
		}

		activityContext = getActivity();
		// Falls back to the container's context when the fragment is not attached to an activity
		// yet.
		if (activityContext == null)
			activityContext = container.getContext();

		// The map is left out on small screens and on a Nexus 6 running Lollipop.
		final boolean showMap = !getResources().getBoolean(R.bool.small_screen) && !(AndroidVersion.sdkVersion == Build.VERSION_CODES.LOLLIPOP && AndroidVersion.getDeviceModel().equalsIgnoreCase("Nexus 6"));

		// A view can have only one parent, so the cached layout is detached from any other parent
		// before it is returned again.
		if(rootLayout != null) { // get from memory without inflating
			final View parent = (View) rootLayout.getParent();
			if (parent != container && parent != null) {
				final ViewGroup grandparent = (ViewGroup) parent;
				grandparent.removeView(rootLayout);
			}
			// googleMap is null after onStop, which is taken as the cue to put the shared map view
			// back into this layout.
			if(showMap && googleMap == null) {
				((RelativeLayout)rootLayout.findViewById(R.id.map)).removeAllViews();
				((RelativeLayout)rootLayout.findViewById(R.id.map)).addView(Main.mapViewTwo);
			}
			if(!showMap) {
				((RelativeLayout)rootLayout.findViewById(R.id.map)).removeAllViews();
			}
		} else {
			// Inflated without a parent; the fragment framework attaches the returned view.
			rootLayout = (RelativeLayout) inflater.inflate(R.layout.tab_report, null, true);

			rootLayout.setFocusableInTouchMode(true);
			rootLayout.requestFocus();
			rootLayout.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Back is consumed only while the problems panel shows and, on portrait
					// phones, only when tab 4 is current; both key-down and key-up return true,
					// but only key-down hides the panel.
					if( keyCode == KeyEvent.KEYCODE_BACK && problemsVisible && (!Main.portraitPhone || Main.tabHost.getCurrentTab() == 4)) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							hideProblems();
						}
						return true;
					}
					return false;
				}
			});

			if(showMap) {
				((RelativeLayout)rootLayout.findViewById(R.id.map)).removeAllViews(); // remove views to be added later

				// The shared map view may still sit in another layout; the exception from a
				// missing parent is ignored so adding proceeds.
				try {
					((ViewGroup) Main.mapViewTwo.getParent()).removeView(Main.mapViewTwo);
				} catch(Exception ex) {
				}

				((RelativeLayout)rootLayout.findViewById(R.id.map)).addView(Main.mapViewTwo);
			} else {
				rootLayout.findViewById(R.id.move_text).setVisibility(View.INVISIBLE);
			}
		}

		if(showMap) {
			refreshMap();
		}

		final Button submitButton = (Button) rootLayout.findViewById(R.id.submit);
		Button callButton = (Button) rootLayout.findViewById(R.id.call);
		Button dataButton = (Button) rootLayout.findViewById(R.id.data);
		Button smsButton = (Button) rootLayout.findViewById(R.id.sms);
		Button deviceButton = (Button) rootLayout.findViewById(R.id.device);
		typesLayout = ((RelativeLayout) rootLayout.findViewById(R.id.types_layout));
		problemsLayout = ((RelativeLayout) rootLayout.findViewById(R.id.problems_layout));

		Button prob1Button = (Button) rootLayout.findViewById(R.id.prob1);
		Button prob2Button = (Button) rootLayout.findViewById(R.id.prob2);
		Button prob3Button = (Button) rootLayout.findViewById(R.id.prob3);
		Button prob4Button = (Button) rootLayout.findViewById(R.id.prob4);
		Button backButton = (Button) rootLayout.findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideProblems();
			}
		});
		titleView = (TextView) rootLayout.findViewById(R.id.title);

		// This order matches typeLabels, typeNames and the rows of the problem tables.
		typeButtons = new Button[] {callButton, dataButton, smsButton, deviceButton};
		problemButtons = new Button[] {prob1Button, prob2Button, prob3Button, prob4Button};

		final Context context = rootLayout.getContext();
		addMoButton = (Button)rootLayout.findViewById(R.id.add_mo);
		addMoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Spinner spinner;
				// The advanced layout variant has the quality spinner that is read back on submit.
				final RelativeLayout layout = (RelativeLayout)((Activity) context).getLayoutInflater().inflate(DeviceModeUtil.isAdvancedMode() ? R.layout.report_detail_dialog_alpha : R.layout.report_detail_dialog, null);
				EditText detailEdit;

				detailEdit = (EditText)layout.findViewById(R.id.detail_text);
				detailEdit.setTextColor(getResources().getColor(R.color.black));
				// Reopening the dialog shows the text kept from the last close.
				if(!detailText.equalsIgnoreCase(""))
					detailEdit.setText(detailText);

				if(DeviceModeUtil.isAdvancedMode()) {
					spinner = (Spinner)layout.findViewById(R.id.quality_scale_spinner);
					ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(context, R.array.quality_scale, android.R.layout.simple_spinner_item);
					spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner.setAdapter(spinnerAdapter);
					for(int i=0; i<spinner.getChildCount(); i++)
						((TextView) spinner.getChildAt(i)).setTextColor(getResources().getColor(R.color.black));
					// E.g. qualityIndex -1 selects position 0 and qualityIndex 2 selects position
					// 3.
					spinner.setSelection(qualityIndex + 1);
				}

				moreInfoShown = true;
				moreInfoDialog = new AlertPopup(context);
				View.OnClickListener onClickListener = new View.OnClickListener() {
					public void onClick(View view) {
						moreInfoDialog.dismiss();
						if(DeviceModeUtil.isAdvancedMode()) {
							moreInfoSubmitted = true;
							Spinner spinner = (Spinner)layout.findViewById(R.id.quality_scale_spinner);
							// Inverse of the +1 offset used when the dialog opened; the text is the label at the
							// position chosen.
							qualityIndex = spinner.getSelectedItemPosition() - 1;
							if(qualityIndex!=-1)
								qualityText = Main.getDefaultResources().getStringArray(R.array.quality_scale)[qualityIndex + 1];
							else
								qualityText = "na";
						}
						detailText = ((EditText)layout.findViewById(R.id.detail_text)).getText().toString();
					}
				};

				// Cancelling keeps the typed text but leaves the rating and moreInfoSubmitted
				// unchanged.
				DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						moreInfoDialog.dismiss();
						detailText = ((EditText)layout.findViewById(R.id.detail_text)).getText().toString();
					}
				};
				moreInfoDialog.configure(true, 0, R.string.mo_det, true, onCancelListener, layout, R.string.positive_button, onClickListener, 0, null, 0, null);
				moreInfoDialog.show();
				// After the first opening the button reads as an update.
				addMoButton.setText(R.string.update_mo);
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Analytics or toast failures are ignored so the report is still built and run.
				try {
					AnalyticsTracker.trackEvent("tab_report", "button_press", "submit_report", 0);
					if(activityContext != null)
						Toast.makeText(activityContext, R.string.will_upl, Toast.LENGTH_LONG).show();
				} catch (Exception ex) {
				}

				try {
					// Latitude and longitude are the static values last recorded from the marker,
					// or 0 if the marker was never confirmed.
					ManualReport OData = new ManualReport();
					OData.setDetailText(detailText);
					OData.setProblem(selectedProblem);
					OData.setProblemIndex(problemIndex);
					OData.setType(selectedType);
					OData.setTypeIndex(typeIndex);
					OData.setLatitude(latitude);
					OData.setLongitude(longitude);
					OData.setQualityText(qualityText);
					OData.setQualityIndex(qualityIndex);
					OData.setMoreInfoShown(moreInfoShown);
					OData.setMoreInfoSubmitted(moreInfoSubmitted);
					OData.setLocationChosen(problemWasChosen);

					// Any failure while building or running the report is swallowed, and the reset
					// below happens either way.
					new MeasurementRunner(OData).perform(new MeasurementConfig("manual", MeasurementSettings.Mode.EMPTY,
							null, true));
				} catch (Exception ex) {
				}

				// Detail and rating state return to their defaults after every submit; the rating
				// default here is always 3.
				moreInfoShown = false;
				detailText = "";
				qualityText = "";
				qualityIndex = 3;
				moreInfoSubmitted = false;
				addMoButton.setText(R.string.add_more_info);

				hideProblems();
			}
		});
		// No button equals null, so every problem button gets the unselected background and no
		// selection fields change.
		selectProblem(null); // turn off selected outline for problems

		// sets which is selected
		for (final Button typeButton: typeButtons) {
			typeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Every type button is made unclickable until hideProblems; for the tapped one
					// the problem selection is cleared and the four problem buttons are filled
					// from row i.
					int i = -1;
					int j;
					for(Button b: typeButtons) {
						i++;
						b.setClickable(false);
						if(typeButton == b) {
							problemIndex = -1;
							selectedProblem = "";
							titleView.setText(typeLabels[i]);
							selectedType = typeNames[i];
							typeIndex = i;
							j=0;
							for(Button c: problemButtons) {
								// E.g. SMS (i = 2) reads labels 8 to 11.
								int label = problemLabels[j++ + i*4];
								if(label == R.string.blank)
									c.setVisibility(View.INVISIBLE);
								else {
									c.setText(label);
									c.setVisibility(View.VISIBLE);
								}
							}
						}
					}
					// Cross-fades the problems panel in over the categories.
					setProblemsVisible(true);
				}
			});
		}

		//  selects the problem
		for (final Button problemButton: problemButtons) {
			problemButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectProblem(problemButton);
				}
			});
		}

		return rootLayout;
	}

	private void refreshMap() {
		if(Main.mapViewTwo==null)
			return;
	    // getMap is only attempted above SDK 8; if it throws, googleMap keeps its earlier value.
	    if(AndroidVersion.sdkVersion > 8) {
		    try {
			    googleMap = Main.mapViewTwo.getMap();
			    MapsInitializer.initialize(activityContext);
		    } catch(Exception ex) {
		    }
	    }
		if(googleMap == null)
			return;

		// Clearing first keeps a single marker per refresh.
		googleMap.clear();

		LatLng latLng = null;
		// A latitude of exactly 0 counts as no fix and falls through to
		// LocationHelper.lastLocation; if both fail, latLng stays null.
		try {
			latLng = new LatLng(Tab_Overview.locationSource.location.getLatitude(), Tab_Overview.locationSource.location.getLongitude());
			if(Tab_Overview.locationSource.location.getLatitude()==0)
				throw new Exception();
		} catch (Exception ex) {
			try {
				latLng = new LatLng(LocationHelper.lastLocation.getLatitude(), LocationHelper.lastLocation.getLongitude());
			} catch (Exception ex2) {
			}
		}

		try {
			// The camera moves to zoom 18 only when a position was found.
			if (latLng != null)
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));

			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(latLng);
			markerOptions.title(Main.getDefaultResources().getString(R.string.happened));
			markerOptions.draggable(true);
			googleMap.addMarker(markerOptions);

			// Records the marker's position when its info window is clicked, including any
			// position the marker was dragged to.
			GoogleMap.OnInfoWindowClickListener markerListener = new GoogleMap.OnInfoWindowClickListener(){
				@Override
				public final void onInfoWindowClick(Marker marker) {
					problemWasChosen = true;
					latitude = marker.getPosition().latitude;
					longitude = marker.getPosition().longitude;
				}
			};
			googleMap.setOnInfoWindowClickListener(markerListener);
		} catch (Exception ex) {
		}

		googleMap.setMyLocationEnabled(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume recentres the map and replaces the marker.
		refreshMap();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Lets the next onCreateView re-add the shared map view.
		googleMap = null;
	}

	/**
	 * Highlights only button b and records its code and flat index, e.g. data (typeIndex 1), slot
	 * 1 gives index 5, "slow_data".
	 */
	private void selectProblem(Button b) {
		int i=-1;
		for (Button button: problemButtons) {
			i++;
			button.setBackgroundResource(b==button ? R.drawable.button_bg_dark_alpha : R.drawable.button_rep_alpha);
			// Padding is set again after each background change, since a new background can
			// replace it.
			button.setPadding((int)(12 * Main.density2), 0, (int)(12 * Main.density2), 0);
			if(b == button) {
				selectedProblem = problemCodes[typeIndex*4 + i];
				problemIndex = typeIndex*4 + i;
			}
		}
	}

	/**
	 * Fades the problems panel out and makes every type button tappable again.
	 */
	static void hideProblems() {
		setProblemsVisible(false);
		for (Button typeButton: typeButtons) {
			typeButton.setClickable(true);
		}
	}

	/**
	 * Read by the back-key handler to decide whether to consume the key.
	 */
	static boolean problemsVisible = false;

	/**
	 * Only alpha is animated, so both panels stay laid out; the layout being faded in also has its
	 * buttons reset to the unselected background.
	 */
	private static void setProblemsVisible(boolean makeVisible) {
		problemsVisible = makeVisible;
		if(makeVisible) {
			for (Button button: problemButtons) {
				button.setBackgroundResource(R.drawable.button_rep_alpha);
			}
		} else {
			for (Button button: typeButtons) {
				button.setBackgroundResource(R.drawable.button_rep_alpha);
			}
		}
		AnimatorSet as = new AnimatorSet();
		as.playTogether(ObjectAnimator.ofFloat(problemsLayout, "alpha", new float[]{makeVisible ? 0f : 1f, makeVisible ? 1f : 0f}),
				ObjectAnimator.ofFloat(typesLayout, "alpha", new float[]{makeVisible ? 1f : 0f, !makeVisible ? 1f : 0f})
		);
		as.start();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		setUserVisibleHint(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers for onCreateOptionsMenu and onOptionsItemSelected.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		// Items removed from the inflated overview menu; advanced mode removes a longer set.
		int[] disabledIds = { R.id.help, R.id.help_map, R.id.help_mysig };
		if (Main.portraitPhone) {
			menuInflater.inflate(R.menu.tab_overview_menu, menu);
			if ( DeviceModeUtil.isAdvancedMode() )
				disabledIds = new int[] {R.id.help_mysig, R.id.help_map, R.id.help_speed, R.id.weathersignal, R.id.info, R.id.help, R.id.share, R.id.advanced_mode};
			//remove disabled menu items
			for (int i : disabledIds)
				menu.removeItem(i);

			// On small screens share and help are moved to the overflow menu (show-as-action 0) if
			// they are still present.
			if(Main.getDefaultResources().getBoolean(R.bool.small_screen)) {
				int numItems = menu.size();
				for (int i = 0; i < numItems; i++) {
					MenuItem menuItem = menu.getItem(i);
					if(menuItem.getItemId()==R.id.share || menuItem.getItemId()==R.id.help) {
						MenuItemCompat.setShowAsAction(menu.getItem(i), 0);
					}
				}
			}

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu actions are handled only on portrait phones, and false is always returned so other
		// handlers still see the item.
		if (Main.portraitPhone) {
			activityContext = Tab_Overview.getCurrentContext();
			AppState.handleMenuAction(activityContext, item.getItemId(), getActivity(), "report");
		}
		return false;
	}

}
