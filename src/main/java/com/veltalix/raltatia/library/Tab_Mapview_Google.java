/*
 * Shows a coverage map tab. The first creation inflates a layout, embeds the shared map view from
 * Main, builds the network-generation filter list and wires the spinners, rank panel and list
 * switch; later creations reattach the cached layout. refreshMap takes the map from the shared
 * view, registers listeners, stores the visible corners in topLeft and bottomRight, and starts an
 * AntennaeFetchTask with the current zoom and filters, cancelling the previous task. Most state is
 * static, so it outlives one fragment instance. Tiles are decoded, saved through MapTileHelper
 * keyed by the current filters, and returned as PNG bytes.
 */
package com.veltalix.raltatia.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.veltalix.raltatia.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Tab_Mapview_Google extends SherlockFragment {
	
	private static ShareRequest shareRequest;
	
	private static Runnable firstUseRunnable;
	private static Handler firstUseHandler;
	
	/**
	 * Passed to MapTileHelper.saveTile as part of each tile's key; initViews sets it to the
	 * selected network.
	 */
	static String networkFilter = "all";
	public static List<HashMap<String, String>> networkNames;

	
	/**
	 * Repeated netwkType[] query parameters; the default covers all three generations, the same
	 * code as the first entry of filterOptions.
	 */
	static String networkTypeCode = "netwkType[]=2G&netwkType[]=3G&netwkType[]=4G";
	private static int retryCount = 0;
	private static boolean initialized = true;
	/**
	 * Consumed once by onResume, which then opens the rank panel if its content is not already
	 * visible.
	 */
	public static boolean pendingPanelOpen = false;
	

	
	static boolean mapStarted = false;
	
	public static List<HashMap<String, String>> filterOptions;
	
	/**
	 * Holds at most one live fetch, because every new fetch first cancels the one stored here.
	 */
	public static BackgroundTask antennaeTask;
	
	static Context appContext;
	static Activity activity;

	/**
	 * Cached across fragment instances; when it is non-null, onCreateView takes the reattach path
	 * instead of inflating again.
	 */
	private static RelativeLayout rootLayout;

	static com.google.android.gms.maps.c googleMap;
	static com.google.android.gms.maps.b.z mapEventRegistration;
	
	
	static ListView detailListView,simpleListView;
	
	static CustSwitchView advancedSwitch; 
	
	static boolean detailedMode;
	
	private static TextView filterTitleText,filterText;
	
	private static LinearLayout keyBanner;
	
	/**
	 * Set to 9 on the first inflate; clampZoom keeps later values within 4..13.
	 */
	static int zoomLevel;

	
	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		// Requires a non-null container, or this line throws before anything is set up.
		appContext = container.getContext();
		MapTileHelper.init(appContext);
		
		setHasOptionsMenu(true);
		new StartupTask(appContext).execute();
		
		Tracker.trackView("tab_Coverage",true,appContext);

		if (rootLayout == null) {
			rootLayout = (RelativeLayout) inflater.inflate(R.layout.network_rank_native, null, false);
			zoomLevel = 9;
			
			((RelativeLayout) rootLayout.findViewById(R.id.map)).addView(Main.mapView);
			
			initViews(rootLayout);
			
			// Each entry pairs a display "name", shown through the SimpleAdapter, with its query
			// "code". Positions run all, 2G, 3G, 4G.
			filterOptions = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> map = new HashMap<String, String>();
			
			
			map.put("name", Main.resources.getString(R.string.allcaps));
			map.put("code", "netwkType[]=2G&netwkType[]=3G&netwkType[]=4G");
			filterOptions.add(map);
			
			map = new HashMap<String, String>();
			map.put("name", Main.resources.getString(R.string.two_g));
			map.put("code", "netwkType[]=2G");
			filterOptions.add(map);
			
			map = new HashMap<String, String>();
			map.put("name", Main.resources.getString(R.string.three_g));
			map.put("code", "netwkType[]=3G");
			filterOptions.add(map);
			
			map = new HashMap<String, String>();
			map.put("name", Main.resources.getString(R.string.four_g));
			map.put("code", "netwkType[]=4G");
			filterOptions.add(map);
			
			
			SimpleAdapter popupSpinnerAdapter = new SimpleAdapter(appContext, filterOptions, R.layout.simple_spinner_item, new String[] { "name" }, new int[] { R.id.main });
			netGenSpinner.setAdapter(popupSpinnerAdapter);
			netGenSpinner.setOnItemSelectedListener(new FilterSpinnerListener(this));
	
			
			ArrayAdapter<String> networkNameAdapter = new ArrayAdapter<String>(appContext, R.layout.simple_spinner_item);
			networkNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			networkSpinner.setOnItemSelectedListener(new NetworkSpinnerListener(this));
			
			// initViews has just replaced networkNames with a new empty list, so this loop adds no
			// names at this point.
			for(HashMap<String, String> each : networkNames){
				networkNameAdapter.add(each.get("netname"));			
			}
			networkSpinner.setAdapter(networkNameAdapter);
			
			rankPanel = (LinearLayout) rootLayout.findViewById(R.id.netranker);
			rankPanelContent = (RelativeLayout) rootLayout.findViewById(R.id.netranker2);
			// One listener is shared by the panel and its title, so touching either runs the same
			// handling.
			RankPanelTouchListener touchListener = new RankPanelTouchListener(this);
			rankPanel.setOnTouchListener(touchListener);			
			((LinearLayout)rankPanelContent.findViewById(R.id.net_rank_title)).setOnTouchListener(touchListener);
						
			return rootLayout;
		}

		// A view can have only one parent, so the cached layout is detached from an old parent
		// before it is returned for this container.
		ViewGroup parent = (ViewGroup) rootLayout.getParent();
		if (parent != null && parent != container) {
			parent.removeView(rootLayout);
		}
		// onStop nulls googleMap, so after a stop the shared map view is added again to the map
		// container.
		if (googleMap == null) {
			((RelativeLayout) rootLayout.findViewById(R.id.map)).removeAllViews();
			((RelativeLayout) rootLayout.findViewById(R.id.map)).addView(Main.mapView);					
		}
		
		initViews(rootLayout);
		refreshMap();
				
		return rootLayout;
	}
	
	
	
	/**
	 * A hidden panel is opened by PanelToggleRunnable after 200 ms. Otherwise the panel hides, its
	 * content shows, the bounds are refreshed and a new fetch replaces the old one. panelVisible
	 * is read before any change, so it picks the animation: slide_up_from_bottom when the panel
	 * was showing.
	 */
	final void toggleRankPanel(){
		boolean panelVisible = rankPanel.getVisibility() == View.VISIBLE;
		if(!panelVisible){
			new Handler().postDelayed(new PanelToggleRunnable(this), 200);
			
		}else{
			rankPanel.setVisibility(View.INVISIBLE);
			rankPanelContent.setVisibility(View.VISIBLE);
			updateBounds();
			if(antennaeTask != null){
				antennaeTask.cancel();
			}
			// Needs updateBounds to have filled both corners; unlike refreshMap there is no try
			// here, so null corners throw to the caller.
			antennaeTask = new AntennaeFetchTask(topLeft.b,bottomRight.c,bottomRight.b,topLeft.c,zoomLevel,networkTypeCode,selectedNetGen,selectedNetwork).execute();
		
		}
		
		Animation anim = AnimationUtils.loadAnimation(appContext, panelVisible ? R.anim.slide_up_from_bottom : R.anim.slide_down_from_top);
		
		rankPanelContent.startAnimation(anim);
				
	}
	

	/**
	 * Exactly one of the two lists is visible; the key banner goes with the detail list and the
	 * meta stats text with the simple list.
	 */
	static void updateListVisibility(){
		detailListView.setVisibility(detailedMode ? View.VISIBLE : View.INVISIBLE);
		simpleListView.setVisibility(detailedMode ? View.INVISIBLE : View.VISIBLE);
		keyBanner.setVisibility(detailedMode ? View.VISIBLE : View.INVISIBLE);
		metaStatsText.setVisibility(!detailedMode ? View.VISIBLE : View.INVISIBLE);
	}
	
	String selectedNetGen = "all";
	String selectedNetwork = "all";
	int clampedZoom;
	com.google.android.gms.maps.b.j topLeft;
	com.google.android.gms.maps.b.j bottomRight;
	/**
	 * The filter text hides only for the all-generations code, compared without case, but its text
	 * is always set. For example, ("netwkType[]=2G", "2G") shows "2G   X".
	 */
	static void updateFilterText(String netgenCode, String netgenName){
		if(netgenCode.equalsIgnoreCase("netwkType[]=2G&netwkType[]=3G&netwkType[]=4G")){
			filterText.setVisibility(View.INVISIBLE);
		}else{
			filterText.setVisibility(View.VISIBLE);
		}
		filterText.setText(netgenName+"   X");
	}
	
	private RankListController rankListController;

	Spinner netGenSpinner,networkSpinner;
	long lastUpdateTime = 0;

	LinearLayout rankPanel;
	RelativeLayout rankPanelContent;
	
	Thread fetchThread = null;
	
	/**
	 * Does nothing without Main.mapView. Each call with a map creates a new RankListController and
	 * registers the listeners again.
	 */
	private void refreshMap() {
		if (Main.mapView == null)
			return;

		googleMap = Main.mapView.a();

		try {
			com.google.android.gms.maps.o.a(appContext);
		} catch (com.google.android.gms.a.a_2 e) {

		}

		if (googleMap != null) {
			// Any exception while placing the camera from Tab_Overview.signalData is swallowed, so
			// the rest of setup still runs.
			try {
				double latitude = Tab_Overview.signalData.w().getLatitude();
				double longitude = Tab_Overview.signalData.w().getLongitude();

				com.google.android.gms.maps.b.j latlng = new com.google.android.gms.maps.b.j(latitude,longitude);
				googleMap.a(com.google.android.gms.maps.b_2.a(latlng, 9.0F));
			} catch (Exception e) {
			}

			googleMap.a(true);
			googleMap.c();
			mapEventRegistration = googleMap.a(new com.google.android.gms.maps.b.aa().a(new MapEventHandler(this)));
			
			rankListController = new RankListController(simpleListView, detailListView, netGenSpinner, networkSpinner, appContext);

			rankListController.setSelectionListener(new RankSelectionListener(this));
			
			updateBounds();
			
			googleMap.a(new MapIdleListener(this));
	
		}
		// Runs even when googleMap is null; missing corners then throw inside this try and no
		// fetch is started.
		try{
			if(antennaeTask != null){
				antennaeTask.cancel();
			}
			antennaeTask = new AntennaeFetchTask(topLeft.b,bottomRight.c,bottomRight.b,topLeft.c,zoomLevel,networkTypeCode,selectedNetGen,selectedNetwork).execute();
		}catch(Exception e){
			
		}

	}
	


	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		setUserVisibleHint(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		setUserVisibleHint(false);
	}
	
	// Limits the zoom level to 4..13; returns true if it had to be clamped.
	static boolean clampZoom(Tab_Mapview_Google fragment, int zoom) {
		// With zoom 15, clampedZoom and zoomLevel become 13 and true is returned. With zoom 9,
		// zoomLevel becomes 9, clampedZoom keeps its old value, and false is returned.
		boolean clamped = true;
		if (zoom < 4) {
			fragment.clampedZoom = 4;
			zoomLevel = fragment.clampedZoom;
		} else if (zoom > 13) {
			fragment.clampedZoom = 13;
			zoomLevel = fragment.clampedZoom;
		} else {
			zoomLevel = zoom;
			clamped = false;
		}
		return clamped;
	}
	
	@SuppressLint("NewApi")
	public static byte[] decodeTile(InputStream is, int x, int y, int z) {
				
		byte[] toreturn;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPurgeable = true;
		
		// Only API levels above 10 get a mutable bitmap, which matches compressBitmap: it calls
		// setPixel only on 11 and up.
		if (AppSettings.sdkVersion > 10) {
			options.inMutable = true;
		}
		options.inTempStorage = new byte[32 * 1024];

		Rect rect = new Rect();
		Log.e("MapDebug", " Rect padding = new Rect()");
		// A failed decode gives null, which compressBitmap turns into a null result on API 11+ and
		// into an exception below that.
		Bitmap tile = BitmapFactory.decodeStream(is, rect, options);
		
		MapTileHelper.saveTile(x,y,z,networkFilter,networkTypeCode,tile);
			
		toreturn = 	compressBitmap(tile);

		return toreturn;
	}



	/**
	 * On API 11+ every pixel of the top-left 256x256 square gets its alpha halved by integer
	 * division: 255 becomes 127 and 1 becomes 0. A smaller bitmap throws there, and null is
	 * returned. The quality argument is ignored for lossless PNG. The bitmap is recycled in both
	 * branches, so callers must not use it afterwards.
	 */
	static byte[] compressBitmap(Bitmap bitmap) {
		byte[] toreturn;
		if (AppSettings.sdkVersion >= 11) {
			try {
				for (int i = 0; i < 256; i++) {
					for (int j = 0; j < 256; j++) {
						int pixel = bitmap.getPixel(i, j);
						int newAlpha = Color.alpha(pixel) / 2;
						pixel = Color.argb(newAlpha, Color.red(pixel), Color.green(pixel), Color.blue(pixel));
						bitmap.setPixel(i, j, pixel);
					}
				}

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
				toreturn = baos.toByteArray();
				bitmap.recycle();
			} catch (Exception e) {
				Log.e("maptest", "couldn't decode bitmap");
				e.printStackTrace();

				toreturn = null;
			}

			return toreturn;
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
			toreturn = baos.toByteArray();
			bitmap.recycle();
			return toreturn;
		}
	}

	
	/**
	 * On any exception, such as googleMap being null after onStop, the previous corner values are
	 * kept.
	 */
	final void updateBounds(){
		try{
			topLeft  = googleMap.d().a().d;
			Log.e("GetAntennae","TL lat "+topLeft.b);
			bottomRight = googleMap.d().a().c;
		}catch(Exception e){
			Log.e("GetAntennae","exception in refreshCameraBounds");
		}
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.tab_overview_menu, menu);
		// Help entries for the other tabs are removed. On small screens, share and help move to
		// the overflow menu.
		int[] itemsToRemove = {R.id.help_mysig,R.id.help_map,R.id.help_speed};
		for(int each : itemsToRemove){
			menu.removeItem(each);
		}
		
		if(Main.getAppResources().getBoolean(R.bool.small_screen)){
			for(int i=0, l = menu.size(); i<l; i++){
				MenuItem item = menu.getItem(i);
				if(item.getItemId() == R.id.share || item.getItemId() == R.id.help){
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if(item.getItemId() == R.id.share){
			// The Twitter and Facebook texts differ only in their string resource prefix; both
			// carry the same URL with the current zoomLevel.
			String twitter_body = Main.resources.getString(R.string.coverage_share_twitter)+"http://coveragemap.example/index.php?lat="+Tab_Overview.signalData.i()+"&lng="+Tab_Overview.signalData.j()+"&initZoom="+zoomLevel+"&isHeatMap=1";
			String fb_body     = Main.resources.getString(R.string.coverage_share_fb)+"http://coveragemap.example/index.php?lat="+Tab_Overview.signalData.i()+"&lng="+Tab_Overview.signalData.j()+"&initZoom="+zoomLevel+"&isHeatMap=1";
			String image_name = Main.resources.getString(R.string.coverage_share_img);
			String subject = Main.resources.getString(R.string.coverage_share_subject);
			
			shareRequest = new ShareRequest(twitter_body, fb_body,image_name,subject,appContext,null,"opensignaltab3");	
			shareRequest.share();
		}else{
			MenuActionHandler.handleMenuAction(appContext, item.getItemId(), activity,"coverage");
		}
		// Always returns false, whichever branch handled the item.
		return false;
	}
	@Override
	public void onStart(){
		super.onStart();

		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshMap();
		if(pendingPanelOpen){
			pendingPanelOpen = false;
			try{
				if(rankPanelContent.getVisibility() != View.VISIBLE){
					toggleRankPanel();
				}
			}catch(Exception e){
			}
		}

	}
	
	@Override
	public void onStop(){
		super.onStop();
		// Forces the next onCreateView to add the shared map view again.
		googleMap = null;
		
	}

	public static void removeMapCallbacks() {

		// Cancels the first-use runnable if startMap scheduled it; the map call is wrapped because
		// googleMap may be null.
		if (firstUseHandler != null){
			firstUseHandler.removeCallbacks(firstUseRunnable);
		}
		try {
			googleMap.a(false);
		} catch (Exception e) {
		}
	}

	public static void startMap() {
		mapStarted = true;
		try {
			if (com.google.android.gms.a.b_2.a(appContext) != 0) {

				com.google.android.gms.a.b_2.a(com.google.android.gms.a.b_2.a(appContext), activity).show();

			}
			googleMap.a(true);

			SharedPreferences prefs = appContext.getSharedPreferences("maptest", 0);
			// The first-use runnable is posted 3000 ms later, and "first_use" is cleared, only
			// when the same check returns 0; any other result leaves the flag set for a later
			// call.
			if (prefs.getBoolean("first_use", true)) {

				firstUseRunnable = new FirstUseRunnable();
				firstUseHandler = new Handler();
				int googleAvailable = com.google.android.gms.a.b_2.a(appContext);
				if (googleAvailable == 0) {

					firstUseHandler.postDelayed(firstUseRunnable, 3000);
					prefs.edit().putBoolean("first_use", false).commit();

				}

			}
		} catch (Exception e) {
		}
	}
	
	
	static TextView metaStatsText;
	private void initViews(View root) {
		netGenSpinner = (Spinner) root.findViewById(R.id.netgen_spinner);
		
		// Replaced on every call, so the name list never carries entries from a previous view.
		networkNames = new ArrayList<HashMap<String, String>>();
		
		keyBanner = (LinearLayout) root.findViewById(R.id.key_banner);
		
		detailListView = (ListView) root.findViewById(R.id.list);
		
		simpleListView = (ListView) root.findViewById(R.id.list_simple);
		
		advancedSwitch = (CustSwitchView) root.findViewById(R.id.advanced_switch);
		
		netGenSpinner = (Spinner) root.findViewById(R.id.netgen_spinner);
		networkSpinner = (Spinner) root.findViewById(R.id.network_spinner);
		filterText = (TextView) root.findViewById(R.id.filter);
		filterTitleText = (TextView) root.findViewById(R.id.filter_ttl);
		metaStatsText = (TextView) root.findViewById(R.id.meta_stats);
		
		//setup to the main map
		refreshMap();
		
		// networkFilter mirrors the selected network so saved tiles are keyed by it.
		selectedNetwork = Tab_Overview.signalData.e(); 
		networkFilter = selectedNetwork;
		filterText.setOnClickListener(new FilterClickListener(this));
		// Passing the all-generations code hides the filter text until another generation is
		// chosen.
		updateFilterText("netwkType[]=2G&netwkType[]=3G&netwkType[]=4G","");
		selectedNetGen = Main.resources.getString(R.string.allcaps);
		
		// detailedMode is the inverse of the switch state.
		detailedMode = !advancedSwitch.isOn();
		updateListVisibility();
		advancedSwitch.setClickListener(new SwitchChangeListener(this));

	}
}
