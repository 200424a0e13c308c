/*
 * Shows network rankings on a map next to a ranked list. onCreate binds the map, lists, spinners
 * and switch into mostly static fields, centers the map on Tab_Overview.signalData's location, and
 * builds a RankListController along with map and load callbacks. The generation spinner gets four
 * filter options that pair a label with a netwkType query string, and the network spinner is
 * filled from networkRows. The advanced switch sets listMode, which updateVisibility uses to swap
 * the detailed and simple lists, the key banner and the meta stats. onCreate ends by asking the
 * map view to load the ranking for the current query, generation, network and center.
 */
package com.veltalix.raltatia.library;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.Projection;
import com.veltalix.raltatia.R;
import com.veltalix.raltatia.customwidgets.CustSwitchView;
import com.veltalix.raltatia.viewcontrollers.Tab_Overview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Tab_MapviewNetworkRank extends MapActivity {

	public static NetworkMapView mapView;
	private static MapController mapController;
	private MapChangeListener mapListener = new RankMapListener(this);
	GeoPoint topLeftPoint;
	GeoPoint bottomRightPoint;
	long pollTime = 0;
	private RankListController rankController;
	public static long queryTime = 0;
	static ListView rankList;
	static ListView simpleRankList;
	public static List networkRows;
	static CustSwitchView advancedSwitch;
	static boolean listMode;
	private static TextView filterTitleText;
	private static TextView filterText;
	static TextView metaStatsText;
	private static LinearLayout keyBanner;
	public static List filterOptions; // constructed every time inside onCreate
	Spinner netgenSpinner;
	Spinner networkSpinner;
	public static BackgroundTask rankOverlay;
	String selectedNetgen = "all";
	private String selectedNetwork = "all";
	static int defaultZoom;
	Thread loaderThread = null;
	/**
	 * This is the all-generations query; updateFilterText hides the filter label exactly when the
	 * query matches it.
	 */
	static String networkQuery = "netwkType[]=2G&netwkType[]=3G&netwkType[]=4G";
	static String networkScope = "all";
	private static int selectedIndex = 0;
	private static boolean mapReady = true;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.network_rank_mapview);

		mapView = (NetworkMapView) findViewById(R.id.map);
		mapController = mapView.getController();
		mapController.setZoom(12);
		networkRows = new ArrayList();
		keyBanner = (LinearLayout) findViewById(R.id.key_banner);
		rankList = (ListView) findViewById(R.id.list);
		simpleRankList = (ListView) findViewById(R.id.list_simple);
		advancedSwitch = (CustSwitchView) findViewById(R.id.advanced_switch);
		netgenSpinner = (Spinner) findViewById(R.id.netgen_spinner);
		networkSpinner = (Spinner) findViewById(R.id.network_spinner);
		filterText = (TextView) findViewById(R.id.filter);
		filterTitleText = (TextView) findViewById(R.id.filter_ttl);
		metaStatsText = (TextView) findViewById(R.id.meta_stats);
		// Any exception while converting or applying the location is ignored, and the map then
		// keeps its default center.
		try {
			// sets to current location
			mapController.setCenter(Mapview_Google.toGeoPoint(Tab_Overview.signalData.getLocation()));
		} catch (Exception e) {

		}

		mapController.stopAnimation(true);
		// Both the selected network and networkScope start as the name of the network the phone
		// currently uses.
		selectedNetwork = Tab_Overview.signalData.getNetworkName();
		networkScope = selectedNetwork;

		filterText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				networkQuery = "netwkType[]=2G&netwkType[]=3G&netwkType[]=4G";
				// 8 is View.GONE, so the label also gives up its space; the tap then resets to all
				// generations, zoom 12 and the current location.
				filterText.setVisibility(8);
				mapController.stopAnimation(true);
				mapController.setZoom(12);
				mapController.setCenter(Mapview_Google.toGeoPoint(Tab_Overview.signalData.getLocation()));

			}

		});
		updateFilterText("netwkType[]=2G&netwkType[]=3G&netwkType[]=4G", "");

		// The literal "all" set on the field is replaced here by a localized label.
		selectedNetgen = Main.appResources.getString(R.string.allcaps);
		// listMode is always the inverse of the switch state, here and in the touch listener
		// below.
		listMode = !advancedSwitch.getState();

		updateVisibility();
		defaultZoom = 11;
		advancedSwitch.setTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (advancedSwitch.getState()) {
					listMode = false;
					// invisible key banner
					updateVisibility();

					// hide filter and load all towers
					filterText.setVisibility(8);
					networkQuery = "netwkType[]=2G&netwkType[]=3G&netwkType[]=4G";
					mapController.stopAnimation(true);
					mapController.setZoom(12);
					mapController.setCenter(Mapview_Google.toGeoPoint(Tab_Overview.signalData.getLocation()));

				} else {
					listMode = true;
					updateVisibility();
				}

				return true;
			}

		});
		// init rank list
		rankController = new RankListController(simpleRankList, rankList, netgenSpinner, networkSpinner, this);

		// The projection turns screen pixels into map coordinates. The corners are padded 50 px
		// beyond the top-left and out to 120% of the screen size, so on a 1080x1920 screen the
		// bottom-right pixel is (1296, 2304).
		Projection proj = mapView.getProjection(); // create a projection
													// object
		topLeftPoint = proj.fromPixels(-50, -50); // get the location
		bottomRightPoint = proj.fromPixels((int) (Main.screenWidth * 1.2), (int) (Main.screenHeight * 1.2));

		// listen for map view changes
		mapView.setMapListener(mapListener);
		RankListController.setCallback(new RankLoadedCallback(this));

		filterOptions = new ArrayList();

		HashMap item = new HashMap();
		item.put("name", Main.appResources.getString(R.string.all));
		item.put("code", "netwkType[]=2G&netwkType[]=3G&netwkType[]=4G");
		filterOptions.add(item);

		item = new HashMap();
		item.put("name", Main.appResources.getString(R.string.two_g));
		item.put("code", "netwkType[]=2G");
		filterOptions.add(item);

		item = new HashMap();
		item.put("name", Main.appResources.getString(R.string.three_g));
		item.put("code", "netwkType[]=3G");
		filterOptions.add(item);

		item = new HashMap();
		item.put("name", Main.appResources.getString(R.string.four_g));
		item.put("code", "netwkType[]=4G");
		filterOptions.add(item);

		// adapter for the network generation spinner
		SimpleAdapter adapter = new SimpleAdapter(this, filterOptions, R.layout.simple_spinner_item, new String[] { "name" }, new int[] { R.id.main });
		netgenSpinner.setAdapter(adapter);
		netgenSpinner.setOnItemSelectedListener(new NetgenSelectedListener(this));

		ArrayAdapter networkAdapter = new ArrayAdapter(this, R.layout.simple_spinner_item);
		networkAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		networkSpinner.setOnItemSelectedListener(new NetworkSelectedListener(this));

		for (Object obj : networkRows) {

			HashMap item2 = (HashMap) obj;
			String name = (String) item2.get("netname");
			networkAdapter.add(name);
		}

		networkSpinner.setAdapter(networkAdapter);

		LinearLayout netRanker = (LinearLayout) findViewById(R.id.netranker);
		final RelativeLayout netRanker2 = (RelativeLayout) findViewById(R.id.netranker2);
		OnClickListener rankToggle = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips both panels; because they start in opposite states, only one of
				// them is shown at a time.
				netRanker.setVisibility((netRanker.getVisibility() == View.INVISIBLE) ? View.VISIBLE : View.INVISIBLE);
				netRanker2.setVisibility((netRanker2.getVisibility() == View.INVISIBLE) ? View.VISIBLE : View.INVISIBLE);
			}

		};

		netRanker.setOnClickListener(rankToggle);
		LinearLayout rankLabel = (LinearLayout) (netRanker2.findViewById(R.id.net_rank_title));
		rankLabel.setOnClickListener(rankToggle);

		GeoPoint center = null;
		try {
			center = Mapview_Google.toGeoPoint(Tab_Overview.signalData.getLocation());
		} catch (Exception e) {

		}
		// center stays null when the location could not be converted, and loadRanking receives it
		// as null.
		mapView.loadRanking(this, rankController, networkQuery, selectedNetgen, selectedNetwork, center);

	}

	/**
	 * listMode true shows the detailed list and the key banner; false shows the simple list and
	 * the meta stats instead.
	 */
	static void updateVisibility() {
		rankList.setVisibility(listMode ? View.VISIBLE : View.INVISIBLE);
		simpleRankList.setVisibility(listMode ? View.INVISIBLE : View.VISIBLE);
		keyBanner.setVisibility(listMode ? View.VISIBLE : View.INVISIBLE);
		metaStatsText.setVisibility(listMode ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	static void updateFilterText(String networkQuery, String networkName) {

		// A case-insensitive match on the all-generations query hides the label (8 is GONE); any
		// other query makes it visible (0).
		if (networkQuery.equalsIgnoreCase("netwkType[]=2G&netwkType[]=3G&netwkType[]=4G"))
			filterText.setVisibility(8);
		else
			filterText.setVisibility(0);

		// The trailing X goes with the label's click listener, which clears the filter back to all
		// generations.
		filterText.setText(networkName + "   X");
	}

}
