/*
 * Shows a map tab in which a shared Google map view carries a heat-map tile overlay fetched over
 * HTTP, with a slide-up network ranking panel and a slide-down network selector on top of it.
 * Views and the current selection (networkId, networkName, networkTypeQuery) live in static
 * fields, so the static helpers, the tile provider and later instances all read the same state.
 * onCreateView builds or reuses one root layout. initViews binds the views and calls setUpMap,
 * which attaches the overlay, builds the list adapters and the ranking listener, and starts a
 * ranking load. Camera moves clamp the zoom, refresh the bounds and reload the ranking. A new
 * network or type selection clears the tile cache, so tiles are fetched again with the new query
 * values.
 */
package com.veltalix.raltatia.viewcontrollers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import app.core.main.data.helpers.ContextHelper;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.NativeResources;
import com.veltalix.raltatia.devicemode.DeviceModeUtil;
import com.veltalix.raltatia.customwidgets.NetworkRankAdapter;
import com.veltalix.raltatia.customwidgets.Switchable;
import com.veltalix.raltatia.library.AndroidVersion;
import com.veltalix.raltatia.library.AnalyticsTracker;
import com.veltalix.raltatia.library.AppState;
import com.veltalix.raltatia.library.BaseTabFragment;
import com.veltalix.raltatia.library.LoadTask;
import com.veltalix.raltatia.library.LocationHelper;
import com.veltalix.raltatia.library.Main;
import com.veltalix.raltatia.library.MyApplication;
import com.veltalix.raltatia.library.NetworkRanker;
import com.veltalix.raltatia.library.ShareHelper;
import com.veltalix.raltatia.library.Tour;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The network and type entries are raw HashMaps keyed by strings such as "netid", "netname",
 * "name" and "code", so raw-type warnings are silenced for the whole class.
 */
@SuppressWarnings({"rawtypes"})
public class Tab_Mapview_Google extends BaseTabFragment {

	// Holds the most recent sorted ranking list. The network radio buttons use their tag as an
	// index into it. initViews resets it to an empty list, which the camera listener reads as
	// "nothing loaded yet".
	public static List networkList;

	// Four name/code maps built in initViews. A type radio button's tag is its index here.
	public static List networkTypes;

	// The ranking load in flight. Each restart path cancels it before starting a new one.
	public static LoadTask rankTask;

	// Set in onCreateView from the activity, or from the container when there is no activity. The
	// static helpers use it for resources, preferences and starting activities.
	static Context context;

	// these control the content of the current boxes display
	static String networkId = "all";
	// A query-string fragment appended to every tile URL and passed to every ranking task. This
	// three-type value means no type filter, and updateFilterLabel compares against it.
	static String networkTypeQuery = "netwkType[]=2G&netwkType[]=3G&netwkType[]=4G";
	// Stays null until onCreate fills in the all-caps "all" string.
	static String networkName = null;

	static String networkTypeName;

	// Kept static so that onCreateView can hand back the same root layout when the view is
	// recreated.
	private static RelativeLayout rankRoot;

	/**
	 * Note that this may be null if the Google Play services APK is not
	 * available.
	 */
	static GoogleMap googleMap;
	// The overlay returned by addTileOverlay. Selection changes clear its cache so tiles reload
	// with the new networkId or type query.
	static TileOverlay tileOverlay;

	static RadioGroup networksGroup, networkTypesGroup;

	static TextView metaStats;

	static Activity activity;

	static NetworkRankAdapter simpleAdapter;

	// True when the advanced switch reports false (see initViews). It chooses which list and which
	// header views are visible.
	static boolean advancedMode;

	private static LinearLayout keyBanner;
	private static ListView networkListView;
	private static ListView simpleListView;
	static Switchable advancedSwitch;
	private static TextView filterText;

	NetworkRanker ranker;

	public static boolean showRankOnResume = false;
	static View fader;
	static RelativeLayout networkSelector;
	static TextView networkSelectorButton;

	RelativeLayout netRanker;

	static int zoomLevel;
	static ImageView networkRankDownArrow;

	static String filterName = "All";
	LinearLayout mainLayout;

	private static View closeNetSelector;

	// rankedNetworks is the latest full ranking. displayedNetworks is a copy of it without the
	// all-networks entry, rebuilt by removeAllEntry.
	static List rankedNetworks = new ArrayList();
	static List displayedNetworks = new ArrayList();

	// Keeps the zoom in the range 4 to MAX_DETAIL_ZOOM. For example, 2 sets pendingZoom and
	// zoomLevel to 4 and returns true, 17 gives 15 and true, and 12 sets zoomLevel to 12 and
	// returns false without touching pendingZoom. The caller moves the camera only when this
	// returns true.
	private boolean clampZoom(int currentZoom) {
		boolean clamped = false;

		if (currentZoom < 4) {
			pendingZoom = 4;
			zoomLevel = pendingZoom;
			clamped = true;
		} else if (currentZoom > MAX_DETAIL_ZOOM) {
			pendingZoom = MAX_DETAIL_ZOOM;
			zoomLevel = pendingZoom;

			clamped = true;
		} else {
			zoomLevel = currentZoom;

		}

		return clamped;
	}

	public Tab_Mapview_Google() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (networkName == null)
			networkName = Main.appResources.getString(R.string.allcaps);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Marks the fragment as visible to the user each time its state is saved.
		setUserVisibleHint(true);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if ((activity = getActivity()) == null)
			context = container.getContext();
		else
			context = activity;
		this.setHasOptionsMenu(true);

		ContextHelper.init(context);

		// Reuse path: a view can have only one parent, so the kept root is detached from its old
		// parent before it is returned for the new container.
		if (rankRoot != null) {
			View parent = (View) rankRoot.getParent();
			if (parent != null && parent != container && parent != null) {
				((ViewGroup) parent).removeView(rankRoot);
			}

			// onStop nulls googleMap, so a null map means the content is rebuilt. The shared map
			// view is pinned to the bottom and the layout resolved by DeviceModeUtil is inflated
			// over it. Otherwise the existing children are kept and only rebound.
			if (googleMap == null) {
				rankRoot.removeAllViews();

				RelativeLayout.LayoutParams mapViewParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				mapViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
				rankRoot.addView(Main.mapViewOne, mapViewParams);

				inflater.inflate(DeviceModeUtil
						.resolveLayout("network_rank_native",
								NativeResources.Layout.class), rankRoot, true);
			}
			initViews(rankRoot);
		} else {
			// First creation starts at INITIAL_ZOOM and inflates the alpha layout over the shared
			// map view.
			rankRoot = new RelativeLayout(context);
			zoomLevel = INITIAL_ZOOM;
			RelativeLayout.LayoutParams mapViewParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			mapViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
			rankRoot.addView(Main.mapViewOne, mapViewParams);

			inflater.inflate(R.layout.network_rank_native_alpha, rankRoot,
					true);

			initViews(rankRoot);
		}

		return rankRoot;
	}

	private void animateFader(boolean on) {
		// Fade-in makes the view visible before animating it from 0 to 1. Fade-out hides it only
		// inside the listener's end callback.
		if (on) {
			fader.setVisibility(View.VISIBLE);
			ObjectAnimator.ofFloat(fader, "alpha", new float[] { 0f, 1f }).setDuration(300L)
					.start();
		} else {
			ObjectAnimator anim = ObjectAnimator.ofFloat(fader, "alpha", new float[] { 1f,
					0f });
			anim.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(final Animator animation) {
					fader.setVisibility(View.INVISIBLE);
				}
			});
			anim.setDuration(300L).start();
		}
	}

	// Direction comes from the current visibility: only INVISIBLE counts as hidden, so VISIBLE or
	// GONE takes the hide path. An open selector is closed first with animate false, which leaves
	// the fader animation to this call.
	void toggleNetworkRank(boolean animate) {
		if (networkSelector.getVisibility() == View.VISIBLE)
			toggleNetworkSelector(false);
		boolean on = netRanker.getVisibility() == View.INVISIBLE;
		if (animate)
			animateFader(on);
		if (on) {
			AnalyticsTracker.trackEvent("tab_networkrank", "button_press",
					"show_networkrank", 0L);
			reloadRank();
			netRanker.setVisibility(View.VISIBLE);
			// Consumes every touch on the shown panel so that touches do not fall through to the
			// map or layout beneath it.
			netRanker.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			// The panel slides up from its own height to 0 while mainLayout is pushed down by its
			// own height, both over 300 ms.
			ObjectAnimator.ofFloat(netRanker, "translationY",
					new float[] { netRanker.getHeight(), 0 }).setDuration(300L).start();
			ObjectAnimator.ofFloat(mainLayout, "translationY", new float[] { 0,
					mainLayout.getHeight() }).setDuration(300L).start();
		}

		else {

			ObjectAnimator anim = ObjectAnimator.ofFloat(netRanker,
					"translationY", new float[] { 0, netRanker.getHeight() });
			// On hide, mainLayout slides back only after the panel has finished sliding out and
			// been made invisible.
			anim.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(final Animator animation) {
					netRanker.setVisibility(View.INVISIBLE);
					ObjectAnimator.ofFloat(mainLayout, "translationY",
							new float[] { mainLayout.getHeight(), 0 }).setDuration(300L).start();

				}
			});
			anim.setDuration(300L).start();

		}
	}

	// Mirror of toggleNetworkRank for the selector, which drops in from above (minus its height to
	// 0) while the selector button and arrow move up by the button's height.
	void toggleNetworkSelector(boolean animate) {
		if (netRanker.getVisibility() == View.VISIBLE)
			toggleNetworkRank(false);
		boolean on = networkSelector.getVisibility() == View.INVISIBLE;
		if (animate)
			animateFader(on);
		if (on) {
			reloadRank();
			AnalyticsTracker.trackEvent("tab_networkrank", "button_press",
					"show_networkselector", 0L);

			closeNetSelector.setClickable(true);
			networkSelector.setClickable(true);

			networkSelector.setVisibility(View.VISIBLE);

			ObjectAnimator.ofFloat(networkSelector, "translationY",
					new float[] { networkSelector.getHeight() * -1, 0 }).setDuration(300L)
					.start();

			ObjectAnimator
					.ofFloat(networkSelectorButton, "translationY", new float[] { 0,
							networkSelectorButton.getHeight() * -1 })
					.setDuration(300L).start();

			ObjectAnimator.ofFloat(networkRankDownArrow, "translationY", new float[] { 0,
					networkSelectorButton.getHeight() * -1 }).setDuration(300L)
					.start();

		}

		else {

			// Clicks are disabled at once on close so that the sliding-out selector and its close
			// control ignore taps during the 300 ms animation.
			closeNetSelector.setClickable(false);
			networkSelector.setClickable(false);

			ObjectAnimator anim = ObjectAnimator.ofFloat(networkSelector,
					"translationY",
					new float[] { 0,
					networkSelector.getHeight()
							* -1 });
			anim.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(final Animator animation) {
					networkSelector.setVisibility(View.INVISIBLE);

					// The button and arrow return to their rest position only once the selector
					// has slid out.
					ObjectAnimator
							.ofFloat(networkSelectorButton, "translationY",
									new float[] { networkSelectorButton.getHeight() * -1, 0 })
							.setDuration(300L).start();
					ObjectAnimator
							.ofFloat(networkRankDownArrow, "translationY",
									new float[] { networkSelectorButton.getHeight() * -1, 0 })
							.setDuration(300L).start();
				}
			});
			anim.setDuration(300L).start();

		}
	}

	// Advanced mode shows the detailed list and its key banner. Simple mode shows the simple list
	// and the data-count line.
	static void updateListVisibility() {
		networkListView.setVisibility(advancedMode ? View.VISIBLE
				: View.INVISIBLE);
		simpleListView.setVisibility(advancedMode ? View.INVISIBLE
				: View.VISIBLE);
		keyBanner.setVisibility(advancedMode ? View.VISIBLE : View.INVISIBLE);
		metaStats.setVisibility(!advancedMode ? View.VISIBLE : View.INVISIBLE);
	}

	// The label is hidden only for the all-types query, but its text is set in both cases; the
	// trailing "X" marks it as the tap target that clears the filter.
	static void updateFilterLabel(String typeQry, String name) {
		if (typeQry
				.equalsIgnoreCase("netwkType[]=2G&netwkType[]=3G&netwkType[]=4G")) {
			filterText.setVisibility(View.INVISIBLE);
		} else {
			filterText.setVisibility(View.VISIBLE);
		}
		filterText.setText(name + "   X");

	}

	private static final int DEFAULT_ZOOM = 9;
	private static final int INITIAL_ZOOM = DEFAULT_ZOOM;
	private static final int MAX_DETAIL_ZOOM = 15;
	// Target zoom written by clampZoom when the camera leaves the allowed range, and read by the
	// camera listener.
	private int pendingZoom;
	private static TextView legendText;
	// The delayed tour launch, shared by checkFirstUse and cancelFirstUse.
	private static Runnable firstUseRunnable;
	private static Handler firstUseHandler;

	// Takes the far-left corner of the visible region as the top-left bound and the near-right
	// corner as the bottom-right bound. Any exception, such as a null map, returns false and keeps
	// the previous bounds.
	boolean updateBounds() {
		try {
			topLeft = googleMap.getProjection()
					.getVisibleRegion().farLeft;
			if (MyApplication.debug)
				new StringBuilder("TL lat ").append(topLeft.latitude);
			bottomRight = googleMap.getProjection()
					.getVisibleRegion().nearRight;
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {

		inflater.inflate(R.menu.tab_overview_menu, menu);
		// Later assignments replace earlier ones. Advanced device mode removes nine items whatever
		// the orientation, and non-portrait phones also lose share.
		int[] toRemove = new int[] { R.id.help_mysig, R.id.help_map,
				R.id.help_speed };

		if (!Main.portraitPhone)
			toRemove = new int[] { R.id.help_mysig, R.id.help_map,
					R.id.help_speed, R.id.share };

		if (DeviceModeUtil.isAdvancedMode()) {
			toRemove = new int[] { R.id.help_mysig, R.id.help_map,
					R.id.help_speed, R.id.weathersignal, R.id.info, R.id.help,
					R.id.rate, R.id.share, R.id.advanced_mode };
		}

		for (int i : toRemove) {
			menu.removeItem(i);
		}

		// On small screens, share and help (where still present) are forced into the overflow
		// menu.
		if (Main.getDefaultResources().getBoolean(R.bool.small_screen)) {
			final int nri = menu.size();
			for (int i = 0; i < nri; i++) {
				MenuItem item = menu.getItem(i);
				if (item.getItemId() == R.id.share || item.getItemId()== R.id.help)
					MenuItemCompat.setShowAsAction(menu.getItem(i),	MenuItem.SHOW_AS_ACTION_NEVER);
			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The share text embeds the overview position and the current zoomLevel. Returning false
		// lets normal menu processing continue.
		if (item.getItemId() == R.id.share) {
			new ShareHelper(
					Main.appResources.getString(R.string.coverage_share_twitter)
							+ "http://coverage-maps.example/index.php?lat="
							+ Tab_Overview.info.getLatitude() + "&lng="
							+ Tab_Overview.info.getLongitude() + "&initZoom="
							+ zoomLevel + "&isHeatMap=1",
					Main.appResources.getString(R.string.coverage_share_fb)
							+ "http://coverage-maps.example/index.php?lat="
							+ Tab_Overview.info.getLatitude() + "&lng="
							+ Tab_Overview.info.getLongitude() + "&initZoom="
							+ zoomLevel + "&isHeatMap=1",
					Main.appResources.getString(R.string.coverage_share_img),
					Main.appResources.getString(R.string.coverage_share_subject),
					context, null).share("tab_mapview", "share_map");
			return false;
		}

		// Every item other than share is passed to the shared menu handler with the "coverage"
		// source name.
		AppState.handleMenuAction(context, item.getItemId(), activity,
				"coverage");
		return false;

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The map is bound again on every resume, because onStop drops the map reference.
		setUpMap();

		// One-shot flag, cleared before use. A failure here, for example netRanker not bound yet,
		// is ignored.
		if (showRankOnResume) {
			showRankOnResume = false;
			try {
				if (netRanker.getVisibility() != View.VISIBLE)
					toggleNetworkRank(true);
			} catch (Exception e) {

			}
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// Turns off the my-location layer and drops the reference. setUpMap obtains the map again
		// on the next resume.
		if (googleMap != null) {
			googleMap.setMyLocationEnabled(false);
			googleMap = null;
		}
	}

	private NetworkRanker.Listener rankListener;

	// Turns off the my-location layer and removes any pending tour launch. Errors are swallowed.
	public static void cancelFirstUse() {
		try {
			if (googleMap != null)
				googleMap.setMyLocationEnabled(false);
			if (firstUseHandler != null)
				firstUseHandler.removeCallbacks(firstUseRunnable);
		} catch (Exception e) {

		}
	}

	// Runs only when sdkVersion is above 8. A Play services error dialog is shown but execution
	// continues. A null map throws there, and the catch skips the rest silently.
	public static void checkFirstUse() {
		try {

			if (AndroidVersion.sdkVersion>8) {
				int status = GooglePlayServicesUtil
						.isGooglePlayServicesAvailable(context);
				if (status != ConnectionResult.SUCCESS) {
					GooglePlayServicesUtil.getErrorDialog(status, activity, 0)
							.show();
				}
				googleMap.setMyLocationEnabled(true);
				SharedPreferences sp = context.getSharedPreferences(
						"maptest", Context.MODE_PRIVATE);
				// The tour is scheduled 3 seconds later and the "first_use" flag is cleared only
				// when Play services report SUCCESS, so an unavailable service leaves the flag set
				// for a later call.
				if (sp.getBoolean("first_use", true)) {

					firstUseRunnable = new Runnable() {

						@Override
						public void run() {
							Intent i = new Intent(context, Tour.class);
							i.putExtra("tour_page", "coverage");
							if (context != null) {
								context.startActivity(i);
								activity.overridePendingTransition(
										android.R.anim.fade_in, 0);
							}
						}
					};
					firstUseHandler = new Handler();

					if (GooglePlayServicesUtil
							.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
						firstUseHandler.postDelayed(firstUseRunnable, 3000);
						sp.edit().putBoolean("first_use", false).commit();
					}
				}

			}
		} catch (Exception e) {
		}

	}

	private void setUpMap() {
		if (Main.mapViewOne != null) {
			// Try to obtain the map from the shared map view.
			try {
				// getMap failures are ignored, leaving googleMap as it was (null after onStop).
				googleMap = Main.mapViewOne.getMap();
			} catch (Exception e) {
			}
			if (AndroidVersion.sdkVersion>8)
				try {
					MapsInitializer.initialize(context);
				} catch (Exception e) {
				}

			// Check if we were successful in obtaining the map.
			if (googleMap != null) {
				// Prefers the overview location. A latitude of exactly 0 is treated as unknown and
				// falls back to LocationHelper.lastLocation. With neither, the camera is not moved.
				LatLng centre = null;
				try {
					centre = new LatLng(Tab_Overview.info.location.getLatitude(),
							Tab_Overview.info.location.getLongitude());
					if (Tab_Overview.info.location.getLatitude() == 0) {
						throw new Exception();
					}
				} catch (Exception e) {
					try {
						if (LocationHelper.lastLocation != null)
							centre = new LatLng(
									LocationHelper.lastLocation.getLatitude(),
									LocationHelper.lastLocation.getLongitude());
						else
							throw new Exception("Location is null.");
					} catch (Exception e1) {
					}
				}
				// A known location always resets the camera to zoom 9, whatever zoomLevel held
				// before.
				if (centre != null) {
					googleMap
							.moveCamera(CameraUpdateFactory.newLatLngZoom(
									centre,
									9.0f));
				}
				googleMap.setMyLocationEnabled(true);
				// Clearing first drops any overlay from an earlier setUpMap call, so repeated
				// setups do not stack tile overlays.
				googleMap.clear();

				// attach the heat map tile provider directly to the options
				TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
				tileOverlayOptions.fadeIn(false);
				HmapProvider provider = new HmapProvider();
				tileOverlayOptions.tileProvider(provider);
				tileOverlay = googleMap.addTileOverlay(tileOverlayOptions);

				// A fresh ranker is made on every setup, and removeAllEntry rebuilds
				// displayedNetworks from the current ranking before the adapters are created on
				// it.
				ranker = new NetworkRanker(simpleListView, networkListView,
						context);
				removeAllEntry();

				// The simple row layout depends on the device mode. Both adapters are given the
				// same displayedNetworks list.
				simpleAdapter = new NetworkRankAdapter(context,
						DeviceModeUtil.isAdvancedMode() ? R.layout.single_network_rank_alpha
								: R.layout.single_network_rank,
						displayedNetworks,
						new String[] { "netname", "progress", "star" },
						new int[] { R.id.netname, R.id.progress, R.id.star });
				simpleListView.setAdapter(simpleAdapter);
				simpleListView.invalidate();
				final NetworkRankAdapter advancedAdapter = new NetworkRankAdapter(
						context, R.layout.single_advanced_network_rank,

						displayedNetworks,
						new String[] { "netname", "bars", "pi", "dl_r",
								"ul_r", "reliability" }, new int[] {
								R.id.netname, R.id.bars, R.id.ping_r,
								R.id.dl_r, R.id.ul_r, R.id.reliability });
				networkListView.setAdapter(advancedAdapter);

				// Called with each loaded ranking. It sets the data-count line, checks whether the
				// selected network is still present, refills the simple list and rebuilds the
				// network radio buttons.
				rankListener = new NetworkRanker.Listener() {

					@Override
					public void onRankingLoaded(final List networks, final int dataCount) {

						int positionToSelect = -1;

						// Defaults to the no-data text. A positive count replaces it with the
						// formatted count, for example 12345 shown as "12,345" in an English
						// locale.
						metaStats.setText(Main.appResources
								.getString(R.string.rank_nodata));

						if (dataCount > 0)
							try {
								String format = context.getResources().getString(R.string.rank_based);
								Object[] fmt = new Object[] {  NumberFormat
										.getNumberInstance().format(dataCount) };
								metaStats.setText(String.format(format, fmt));
							} catch (final Exception e) {

							}
						// Finds the selected netid case-insensitively. An entry with no netid
						// throws before the index is incremented and is skipped.
						synchronized (networks) {
							int networkIndex = 0;

							for (final Object o : networks) {
								@SuppressWarnings("unchecked")
								final HashMap net = (HashMap) o;
								try {
									if (((String) net.get("netid"))
											.equalsIgnoreCase(networkId))
										positionToSelect = networkIndex;

									networkIndex++;
								} catch (final Exception e) {
								}
							}
						}
						// Selected network not in the results: fall back to all networks
						if (positionToSelect < 0) {
							synchronized (networks) {

								networkName = Main.appResources
										.getString(R.string.allcaps);
								for (final Object o : networks) {
									@SuppressWarnings("unchecked")
									final HashMap net = (HashMap) o;
									try {

										ranker.updateSelection(networkName,
												networkId);

										if (((String) net.get("netid"))
												.equalsIgnoreCase(
														Main.appResources
																.getString(R.string.allcaps)))
											break;
									} catch (final Exception e) {

									}
								}
							}
						}

						// The new ranking replaces rankedNetworks, and removeAllEntry derives
						// displayedNetworks from it. Only the simple adapter is refilled here; the
						// advanced adapter is just cleared.
						rankedNetworks = networks;
						simpleAdapter.clear();
						advancedAdapter.clear();
						removeAllEntry();
						// ArrayAdapter.addAll exists only from API 11, so older systems add
						// entries one at a time.
						if (Build.VERSION.SDK_INT >= 11) {
							// use the api-11 add all Method
							simpleAdapter.addAll(displayedNetworks);

						} else {
							for (final Object o : displayedNetworks) {
								@SuppressWarnings("unchecked")
								final HashMap net = (HashMap) o;
								simpleAdapter.add(net);
							}
						}
						networksGroup.removeAllViews();
						Resources resources = context.getResources();
						int rbPaddingLeft = resources.getDimensionPixelSize(R.dimen.stats_radiobutton_paddingleft);
						int rbMarginTop = resources.getDimensionPixelSize(R.dimen.wifiCirclebarsMargin);
						// The earlier value is overwritten: with more than five networks the top
						// margin is zero, otherwise it is rbMarginTop.
						rbMarginTop = networks.size() > 5 ? 0 : resources.getDimensionPixelSize(R.dimen.rbMarginTop);

						RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(
								RadioGroup.LayoutParams.WRAP_CONTENT,
								RadioGroup.LayoutParams.WRAP_CONTENT);
						rprms.topMargin = rbMarginTop;

						// Maps the checked button's tag to an index in networkList. For a sorted
						// list [All, A, B], the buttons are All (tag 0), A (tag 1) and B (tag 2),
						// so tag 1 yields A. Only a changed id updates the selection and clears
						// the tile cache. The legend is refreshed either way.
						final View.OnClickListener rblistener = new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								int checkedId = networksGroup
										.getCheckedRadioButtonId();

								final View view = networksGroup
										.findViewById(checkedId);
								final int networkIndex = (Integer) view
										.getTag();
								try {
									final String id = (String) ((HashMap) networkList
											.get(networkIndex)).get("netid");
									if (!networkId.equalsIgnoreCase(id)) {
										networkId = id;
										networkName = (String) ((HashMap) networkList
												.get(networkIndex))
												.get("netname");
										ranker.updateSelection(networkName,
												networkId);
										tileOverlay.clearTileCache();
									}
								} catch (final Exception e) {

								}

								updateLegend();
							}
						};

						ranker.updateSelection(networkName, networkId);

						// The all button always has tag 0 and a fixed id. Each later button uses
						// that id plus its index, and a button is checked when its name matches
						// networkName.
						RadioButton netButton = new RadioButton(context);
						netButton.setId(1324093109);
						netButton.setTag(0);
						netButton.setText(R.string.allcaps);
						netButton.setPadding(rbPaddingLeft, 0, 0, 0);
						netButton.setChecked(networkName
								.equalsIgnoreCase(context
										.getString(R.string.allcaps)));
						netButton.setOnClickListener(rblistener);
						networksGroup.addView(netButton, rprms);

						final String all = resources.getString(R.string.all);

						synchronized (networks) {
							// Puts an entry named like the "all" resource first and sorts the rest
							// with case-sensitive compareTo, so "Zed" sorts before "alpha".
							Collections.sort(networks, new Comparator() {

								@Override
								public int compare(Object a, Object b) {

									HashMap na = (HashMap) a;
									HashMap nb = (HashMap) b;
									String ao = (String) na.get("netname");
									String bo = (String) nb.get("netname");

									if (ao.equalsIgnoreCase(all))
										return -1;
									if (bo.equalsIgnoreCase(all))
										return 1;
									return ao.compareTo(bo);
								}
							});
						}
						// Entries named like "all" are skipped, so the button indices run 1, 2, …
						// over the remaining entries in sorted order.
						synchronized (networks) {
							int networkIndex = 0;
							for (final Object o : networks) {
								@SuppressWarnings("unchecked")
								final HashMap net = (HashMap) o;
								try {
									final String no = (String) net
											.get("netname");
									if (no.equalsIgnoreCase(resources
											.getString(R.string.all))
											|| no.equalsIgnoreCase("All"))
										continue;

									ranker.updateSelection(networkName,
											networkId);
									netButton = new RadioButton(context);
									networkIndex++;
									netButton.setId(1324093109 + networkIndex);
									netButton.setTag(networkIndex);
									netButton.setText((String) net
											.get("netname"));
									netButton.setPadding(rbPaddingLeft, 0, 0, 0);
									netButton.setChecked(networkName
											.equalsIgnoreCase(no));
									netButton.setOnClickListener(rblistener);
									networksGroup.addView(netButton, rprms);
								} catch (final Exception e) {

								}
							}
						}
						// The sorted list is published so that the radio buttons' tags index into
						// the same order the buttons were created in.
						networkList = networks;

					}
				};
				// onDestroyView removes this listener again.
				ranker.listeners.add(rankListener);

				if (topLeft != null) {
					rankTask = ranker.new Task(topLeft.latitude, bottomRight.longitude,
							bottomRight.latitude, topLeft.longitude, zoomLevel,
							networkTypeQuery, networkName, filterName)
							.execute(new Void[0]);
				}

				// keep the zoom in range and refresh the ranking when the camera moves
				GoogleMap map = googleMap;
				// When the zoom is clamped, the camera is moved to pendingZoom, which raises
				// another change event whose zoom is in range. The ranking reloads only while the
				// panel is visible or nothing has loaded yet.
				GoogleMap.OnCameraChangeListener cameraListener = new GoogleMap.OnCameraChangeListener() {

					@Override
					public void onCameraChange(CameraPosition position) {
						if (clampZoom((int) position.zoom) && googleMap != null) {
							CameraPosition.Builder builder = CameraPosition.builder(position);
							builder.zoom(pendingZoom);
							googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
						}
						updateBounds();
						try {
							if (netRanker.getVisibility() == View.VISIBLE
									|| networkList.size() == 0)
								reloadRank();
						} catch (Exception e) {

						}
					}
				};
				map.setOnCameraChangeListener(cameraListener);
			}

			// Cancels any running load and starts one for the current bounds. If the bounds are
			// still null the exception is caught and no load starts.
			try {
				if (rankTask != null)
					rankTask.cancel();
				rankTask = ranker.new Task(topLeft.latitude, bottomRight.longitude,
						bottomRight.latitude, topLeft.longitude, zoomLevel,
						networkTypeQuery, networkName, filterName)
						.execute(new Void[0]);
			} catch (Exception e) {
			}

		}
	}

	// Bounds are passed as top latitude, right longitude, bottom latitude and left longitude.
	// Nothing starts until both a ranker and bounds exist.
	void reloadRank() {
		if (rankTask != null)
			rankTask.cancel();
		if (ranker != null && topLeft != null) {

			rankTask = ranker.new Task(topLeft.latitude, bottomRight.longitude,
					bottomRight.latitude, topLeft.longitude, zoomLevel,
					networkTypeQuery, networkName, filterName)
					.execute(new Void[0]);

		}
	}

	// Copies rankedNetworks and removes the first entry whose netname equals the all-caps string
	// exactly. For [A, ALL, B] the index stops at 1, giving [A, B]. With no match the index ends
	// at the size and nothing is removed.
	static void removeAllEntry() {

		displayedNetworks = new ArrayList(rankedNetworks);
		int index = 0;
		for (Object h : displayedNetworks) {

			if (((HashMap) h).get("netname").equals(
					Main.appResources.getString(R.string.allcaps)))
				break;
			index++;
		}

		if (displayedNetworks.size() > index)
			displayedNetworks.remove(index);

	}

	// Corners of the visible map region, null until updateBounds first succeeds.
	LatLng topLeft, bottomRight;

	@Override
	public void onDestroy() {
		super.onDestroy();
		setUserVisibleHint(false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		try {
			// A null ranker or listener list throws, and the exception is ignored.
			ranker.listeners.remove(rankListener);
		} catch (final Exception e) {

		}
	}

	// Tiles are redrawn through this paint at alpha 120 of 255, about 47 percent opacity. The
	// value is set in an instance initializer, so it takes effect once an instance has been
	// created.
	static final Paint alphaPaint = new Paint();
	{
		alphaPaint.setAlpha(120);
	}

	// Fetches each heat-map tile on demand. Any failure, including an undecodable image, yields
	// null instead of a tile. Successful downloads are returned as 256 by 256 tiles.
	private class HmapProvider implements TileProvider {
		@Override
		public final Tile getTile(int x, int y, int zoom) {
			Tile ti = null;
			byte[] image = null;
			try {
				String url;

				// networkId and networkTypeQuery are read when the tile is requested, which is why
				// clearing the tile cache after a selection change is enough to load the new data.
				url = Main.tileImageUrl + "?client=android&version_code=3.94"
						+ Main.clientCode + "&device_id="
						+ Main.getDeviceCode() + "&device_type="
						+ AndroidVersion.getDeviceType()
						+ "&api_level=" + AndroidVersion.sdkVersion 
						+ "&zoom=" + zoom + "&x=" + x + "&y=" + y + "&netwkID="
						+ networkId + "&" + networkTypeQuery;

				final Request request = new Request.Builder().url(
						url).build();
				final Response response = AnalyticsTracker.getHttpClient().newCall(request).execute();
				// The response body is closed in the finally block even when decoding throws.
				try {
					image = toPngBytes(response.body().byteStream());
				} finally {
					response.body().close();
				}
				if (image == null) {
					return ti;
				}

			} catch (Exception e) {
				return ti;
			}

			ti = new Tile(256, 256, image);
			return ti;
		}

	}

	// Decodes the downloaded image, draws it onto a transparent ARGB_8888 bitmap through
	// alphaPaint and encodes the result as PNG. PNG is lossless, so the quality argument of 0 has
	// no effect. A null decode result throws here, and getTile catches it.
	public static byte[] toPngBytes(InputStream is) {
		Bitmap imageBmp = BitmapFactory.decodeStream(new BufferedInputStream(
				is, 1024));
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		Bitmap alphaBmp = Bitmap.createBitmap(imageBmp.getWidth(),
				imageBmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(alphaBmp);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawBitmap(imageBmp, 0, 0,
				alphaPaint);
		alphaBmp.compress(Bitmap.CompressFormat.PNG, 0, stream);
		alphaBmp.setHasAlpha(true);
		imageBmp.recycle();
		return stream.toByteArray();
	}

    // The selector button shows the raw names. The legend uses a formatted HTML resource and
    // substitutes the "all networks" or "all network types" wording when a name matches the "all"
    // string case-insensitively. networkTypeName must be non-null before this runs.
    public static void updateLegend() {
         networkSelectorButton.setText(networkName + " - "
                 + networkTypeName);

		TextView legendText = Tab_Mapview_Google.legendText;

		String typeName = networkTypeName;
		String networkNameModified = networkName;
		if (networkTypeName.equalsIgnoreCase(context.getResources().getString(
				R.string.all)))
			typeName = context.getResources().getString(R.string.all_net_types);

		if (networkName.equalsIgnoreCase(context.getResources().getString(
				R.string.all)))
			networkNameModified = context.getResources().getString(
					R.string.all_nets);
		Spanned t = Html.fromHtml(String.format(
				context.getResources().getString(R.string.now_viewing_legend),
				networkNameModified, typeName));

        legendText.setText(t);

	}

	// Binds the static view fields, wires the touch, key and click handlers, builds the network
	// type list and calls setUpMap. setUpMap comes after the list views and metaStats are bound,
	// because it uses them.
	private void initViews(View v) {

        networksGroup = (RadioGroup) v.findViewById(R.id.networks_group);

        networkTypesGroup = (RadioGroup) v
                .findViewById(R.id.network_types_group);

        networkSelector = (RelativeLayout) v
                .findViewById(R.id.network_selector);

        fader = v.findViewById(R.id.viewfader);

        closeNetSelector = v.findViewById(R.id.close_net_selector);

        closeNetSelector.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleNetworkSelector(true);

            }
        });
        legendText = (TextView) v.findViewById(R.id.now_viewing_legend);

        networkSelectorButton = (TextView) v
                .findViewById(R.id.network_selector_button);

        networkRankDownArrow = (ImageView) v.findViewById(R.id.networkrank_down_arrow);

        // Gives networkTypeName a default before updateLegend dereferences it.
        if (Tab_Mapview_Google.networkTypeName == null)
            Tab_Mapview_Google.networkTypeName = getResources().getString(
                    R.string.allcaps);

        updateLegend();

        networkSelectorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                toggleNetworkSelector(true);
            }
        });

        int rbPaddingLeft = 0;
        int rbMarginTop = 0;

        mainLayout = (LinearLayout) v.findViewById(R.id.netranker);
        netRanker = (RelativeLayout) v.findViewById(R.id.netranker2);

        // The root must be focusable and focused for this key listener to receive the back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean back = false;

                try {

                    // Back is taken over only on tab index 3 while a panel is open. The ranking
                    // panel is closed before the selector on ACTION_DOWN, and both down and up
                    // events are consumed.
                    back = ((keyCode == KeyEvent.KEYCODE_BACK)
                            && ((netRanker.getVisibility() == View.VISIBLE ||

                            networkSelector.getVisibility() == View.VISIBLE) && Main.tabHost
                            .getCurrentTab() == 3));

                } catch (final Exception e) {
                    back = false;
                }
                if (back) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (netRanker.getVisibility() == View.VISIBLE)
                            toggleNetworkRank(true);
                        else if (networkSelector.getVisibility() == View.VISIBLE)
                            toggleNetworkSelector(true);

                    }
                    return true;
                }
                return false;
            }
        });
      // An empty list makes the camera listener reload the ranking until the first result arrives.
      networkList = new ArrayList();

		keyBanner = (LinearLayout) v.findViewById(R.id.key_banner);
        networkListView = (ListView) v.findViewById(R.id.list);
        simpleListView = (ListView) v.findViewById(R.id.list_simple);
        advancedSwitch = (Switchable) v.findViewById(R.id.advanced_switch);
        filterText = (TextView) v.findViewById(R.id.filter);
        v.findViewById(R.id.filter_ttl);
        metaStats = (TextView) v.findViewById(R.id.meta_stats);

        setUpMap();

        // The overview's network name is passed to every later ranking task as the filter.
        filterName = Tab_Overview.info.networkName;
        filterText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the filter hides the label and resets the type name. In advanced mode,
                // checking the first type button fires the checked-change listener, which restores
                // the all-types query.
                networkTypeName = getResources().getString(R.string.all);
                updateFilterLabel("netwkType[]=2G&netwkType[]=3G&netwkType[]=4G",
                        "");
                if (DeviceModeUtil.isAdvancedMode()) {
                    updateLegend();
                    ((RadioButton) networkTypesGroup.getChildAt(0))
                            .setChecked(true);
                }
            }
        });
        updateFilterLabel("netwkType[]=2G&netwkType[]=3G&netwkType[]=4G", "");
        // The touch listener below reads the switch state again on each touch and returns false,
        // so the switch still handles the event itself.
        advancedMode = !advancedSwitch.getState();

		updateListVisibility();
		advancedSwitch.setTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				advancedMode = !advancedSwitch.getState();
                updateListVisibility();

				return false;
			}
		});

		networkTypes = new ArrayList();

		// The list order sets each type button's tag: 0 for all types, then 2G, 3G and 4G.
		HashMap m = new HashMap();
		m.put("name", Main.appResources.getString(R.string.allcaps));
		m.put("code", "netwkType[]=2G&netwkType[]=3G&netwkType[]=4G");
		networkTypes.add(m);

		m = new HashMap();
		m.put("name", Main.appResources.getString(R.string.two_g));
		m.put("code", "netwkType[]=2G");
		networkTypes.add(m);

		m = new HashMap();
		m.put("name", Main.appResources.getString(R.string.three_g));
		m.put("code", "netwkType[]=3G");
		networkTypes.add(m);

		m = new HashMap();
		m.put("name", Main.appResources.getString(R.string.four_g));
		m.put("code", "netwkType[]=4G");
		networkTypes.add(m);

		// Type buttons exist only in advanced device mode. Their ids are offsets from a base
		// number, and the first one starts checked.
		if (DeviceModeUtil.isAdvancedMode()) {
            networkTypesGroup.removeAllViews();
            final Resources resources = context.getResources();

        rbPaddingLeft = resources.getDimensionPixelSize(R.dimen.stats_radiobutton_paddingleft);
			rbMarginTop = resources
					.getDimensionPixelSize(R.dimen.rbMarginTop);

			RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.WRAP_CONTENT,
					RadioGroup.LayoutParams.WRAP_CONTENT);
			rprms.topMargin = rbMarginTop;

			RadioButton netTypeButton = new RadioButton(context);

			int networkIndex = 0;
			for (Object o : networkTypes) {
				HashMap net = (HashMap) o;

				netTypeButton = new RadioButton(context);
				netTypeButton.setChecked(networkIndex == 0);
				netTypeButton.setId(572957489 + networkIndex);
				netTypeButton.setTag(networkIndex);
				netTypeButton.setText((String) net.get("name"));
				netTypeButton.setPadding(rbPaddingLeft, 0, 0, 0);
				networkTypesGroup.addView(netTypeButton, rprms);
				networkIndex++;
			}

			networkTypesGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override

				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// For example, tag 2 gives the 3G code. Only a changed code updates the query
					// and name, clears the tiles, restarts the ranking when bounds exist and
					// refreshes the legend.
					final int id = networkTypesGroup
							.getCheckedRadioButtonId();

					final View view = networkTypesGroup.findViewById(id);
					final int networkIndex = (Integer) view.getTag();
					String code = (String) ((HashMap) networkTypes
							.get(networkIndex)).get("code");
					if (!code.equalsIgnoreCase(networkTypeQuery)) {
						networkTypeQuery = code;
						networkTypeName = (String) ((HashMap) networkTypes
								.get(networkIndex)).get("name");
                        updateFilterLabel(networkTypeQuery, networkTypeName);

						if (tileOverlay != null)
							tileOverlay.clearTileCache();

						if (topLeft != null) {
							if (rankTask != null)
								rankTask.cancel();

							rankTask = ranker.new Task(topLeft.latitude,
									bottomRight.longitude,
									bottomRight.latitude, topLeft.longitude,
									zoomLevel, networkTypeQuery,
									networkName, filterName).execute(new Void[0]);
						}

						updateLegend();

					}
				}
			});

		}

		// Touching the main layout or the panel title toggles the ranking panel. Returning false
		// leaves the touch unconsumed.
		final View.OnTouchListener netTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				toggleNetworkRank(true);
				return false;
			}
		};
		mainLayout.setOnTouchListener(netTouchListener);
		netRanker.findViewById(R.id.net_rank_title).setOnTouchListener(
				netTouchListener);
	}

}
