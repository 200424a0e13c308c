/*
 * Shows a tiled map in an Activity, follows the device location and shows GPS and signal status in
 * an info bar. A layers dialog switches between two tile sources and a radar mode, and a
 * background task loads antenna data for a box around the current location. Most state is static
 * and shared with other classes: location, mapView, mapController and the flags in MapData, Main,
 * AppFlags and LocationState. onCreate must run first, because it binds the views and decodes the
 * bitmaps that the static helpers use. It also publishes locListener through
 * Tab_Mapview_Reflect.locationListener. onStart then picks a starting fix, builds layersDialog and
 * starts the antenna fetch. onResume subscribes the listener, and onPause and onDestroy
 * unsubscribe it.
 */
package com.veltalix.raltatia.viewcontrollers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.library.AntennaLoader;
import com.veltalix.raltatia.library.AppFlags;
import com.veltalix.raltatia.library.LocationState;
import com.veltalix.raltatia.library.Main;
import com.veltalix.raltatia.library.MapData;
import com.veltalix.raltatia.library.Map_menu;
import com.veltalix.raltatia.library.MenuHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;

import org.osmdroid.c.a.e;
import org.osmdroid.d.a_2;
import org.osmdroid.d.b_2;
import org.osmdroid.util.GeoPoint;
import org.xml.sax.SAXException;

public class Tab_Mapview_Openstreet extends Activity {

	/**
	 * Taken from mapView.getController_2() in onCreate and null until then; centerOnUser, onStart
	 * and onResume all call it.
	 */
	private static a_2 mapController = null;
	/**
	 * Holds only the first task of the chain that onStart starts; the timer in onStart cancels
	 * this object and not its follow-up.
	 */
	static GetAntsTask antsTask = null;

	/**
	 * Rebuilt on each onStart, replacing the previous dialog; the radar button and the info menu
	 * item both show it.
	 */
	static AlertDialog layersDialog;

	/**
	 * Leaves radar mode first by clearing MapData.radarMode and calling setRadarMode(false), so
	 * the radar background is hidden without the fade-out animation. It then picks e.b when
	 * satelliteMode is set and e.j otherwise. Any exception is swallowed, so radar mode stays off
	 * even if setting the tile source fails.
	 */
	static void setTileSourceFromLayer(Tab_Mapview_Openstreet me) {
		MapData.radarMode = false;
		me.setRadarMode(false);
		try {
			if (MapData.satelliteMode)
				mapView.setTileSource(e.b);
			else
				mapView.setTileSource(e.j);

			// Only the satellite choice shows a toast; the plain map choice switches silently.
			if (MapData.satelliteMode) {
				Toast.makeText(me,
						Main.resources.getString(R.string.turn_on_sat),
						Toast.LENGTH_SHORT).show();
			}
		} catch (final Exception ex) {
		}
	}

	/**
	 * Loads antenna data for a box around the static location on a background thread. A run with
	 * once false starts a single follow-up with the opposite narrow flag and once true, so each
	 * chain runs at most twice.
	 */
	class GetAntsTask extends AsyncTask<Void, Void, Void> {
		boolean once = false;
		boolean narrow;

		public GetAntsTask(boolean narrow0, boolean once0) {
			narrow = narrow0;
			once = once0;
		}

		protected Void doInBackground(Void... urls) {
			return fetchAnts();
		}

		protected void onPostExecute(Void feed) {
			// Example: GetAntsTask(false, false) loads the wide box, then starts GetAntsTask(true,
			// true) for the narrow box, which ends the chain.
			if (!once)
				new GetAntsTask(narrow ? false : true, true)
						.execute();
		}

		/**
		 * Builds a box of lat ± latsize by lon ± lonsize and calls AntennaLoader.load twice on it,
		 * with the flag true and then false. Parser and IO exceptions are ignored, so a failed
		 * load reports nothing, and the second load is skipped if the first one throws.
		 */
		private Void fetchAnts() {
			final double lat = location.getLatitude();
			final double lon = location.getLongitude();
			double latsize = 0.006737403715026695;
			double lonsize = 0.01347480743005339;
			// Narrow mode shrinks the half-height to 7 percent: 0.006737 × 0.07 ≈ 0.000472
			// degrees.
			latsize = latsize * (narrow ? 0.07 : 1);
			// Wide mode with a cosine of 1 gives 0.5 * 0.013475 = 0.006737. Math.cos receives lat
			// converted to radians. abs keeps the half-width positive when the cosine is negative.
			lonsize = Math.abs((narrow ? 0.07 : 1) * 0.5 * lonsize
					/ Math.cos(Math.toRadians(lat)));
			// lat1/lon1 is the corner with the larger latitude and longitude, and lat2/lon2 is the
			// opposite corner.
			final double lat1 = lat + latsize;
			final double lon1 = lon + lonsize;
			final double lat2 = lat - latsize;
			final double lon2 = lon - lonsize;
			try {
				AntennaLoader.load(true, lat1, lon1, lat2, lon2);
				// Passes the same bounds, recomputed inline; only the first argument differs from
				// the call above.
				AntennaLoader.load(false, lat + latsize, lon + lonsize, lat - latsize, lon
						- lonsize);
			} catch (final ParserConfigurationException ex5) {
			} catch (final SAXException ex6) {
			} catch (final IOException ex7) {
			}
			return null;
		}
	}

	/**
	 * Set in onCreate; setTileSourceFromLayer and setRadarMode reach the map through this static
	 * field.
	 */
	public static b_2 mapView;

	/**
	 * Assigned in onStart; onResume, onPause, onDestroy and the listener's network lookup all
	 * depend on it being set.
	 */
	public static LocationManager locationManager;

	/**
	 * On each fix it stores the location in three shared places, refreshes the network fix and the
	 * fix time, recenters the map, then updates the status text and indicators.
	 */
	LocationListener locListener = new LocationListener() {

		@Override
		public void onLocationChanged(final Location location1) {
			location = location1;
			LocationState.currentLocation = location1;
			Tab_Overview.phoneState.location = location1;

			try {
				final Location l2 = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				// Only a non-null network fix replaces LocationState.networkLocation, so an
				// earlier value is never cleared here.
				if (l2 != null)
					LocationState.networkLocation = l2;
			} catch (final Exception ex) {
			}
			final long now = System.currentTimeMillis();

			try {
				// Stores the wall-clock time of this fix; a failure here is ignored and does not
				// stop the recentering below.
				Tab_Overview.phoneState.setLocationTime(now);
			} catch (final Exception ex) {
			}
			Main.locationUpdated = true;
			centerOnUser();
			// Rounds the accuracy to whole metres, e.g. 12.6 becomes 13 and shows as the accuracy
			// text plus "13m". A value of 249 still shows the accuracy; 250 or more shows the
			// imprecise text.
			int ac = Math.round(Math.round(location.getAccuracy()));
			if (ac < 250)
				gpsStatus.setText(Main.resources
						.getString(R.string.location_accuracy) + ac + "m");
			else
				gpsStatus
						.setText(Main.resources.getString(R.string.location_imprecise));
			// updateIndicators reads this flag to show the alert icon in place of the scanning
			// spinner.
			imprecise = ac >= 250;
			noGpsFix = false;
			updateIndicators();
		}

		@Override
		public void onProviderDisabled(final String provider) {
			gpsStatus.setText(Main.resources.getString(R.string.gps_provider_lost));
			noGpsFix = true;
			updateIndicators();
		}

		@Override
		public void onProviderEnabled(final String provider) {
			gpsStatus.setText(Main.resources.getString(R.string.gps_provider_found));
			noGpsFix = false;
			updateIndicators();
		}

		@Override
		public void onStatusChanged(final String provider, final int status,
				final Bundle extras) {

			// AVAILABLE clears noGpsFix. OUT_OF_SERVICE and TEMPORARILY_UNAVAILABLE both show the
			// listening text and set it. Any other status changes nothing.
			switch (status) {
			case LocationProvider.AVAILABLE:
				gpsStatus.setText(Main.resources
						.getString(R.string.location_online));
				noGpsFix = false;
				updateIndicators();
				break;
			case LocationProvider.OUT_OF_SERVICE:
				gpsStatus.setText(Main.resources
						.getString(R.string.listening_for_location));
				noGpsFix = true;
				updateIndicators();
				break;
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				gpsStatus.setText(Main.resources
						.getString(R.string.listening_for_location));
				noGpsFix = true;
				updateIndicators();
				break;
			}
		}
	};
	/**
	 * Null until onStart finds a last known fix or the listener receives one; fetchAnts and
	 * centerOnUser read it.
	 */
	public static Location location;
	/**
	 * These are positions in the layers dialog's item array; the radar item sits at INDEX_ANT_HIDE
	 * + 2, which is 2.
	 */
	private static final int INDEX_MAP_SOURCE = 0;
	private static final int INDEX_SATELLITE = 1;
	private static final int INDEX_ANT_HIDE = 0;

	/**
	 * Set to this activity in onStart; onOptionsItemSelected passes it to MenuHandler.handle.
	 */
	public static Context context;
	/**
	 * Both tower sizes come from towerActive1 alone, in onCreate.
	 */
	private static int towerHeight;
	private static int towerHalfWidth;

	private static Paint whitePaint;
	private static Paint whiteOutlinePaint;
	private static Paint smallWhiteTextPaint;
	private static Paint greyPaint;
	private static Paint redPaint;
	private static Paint shadowPaint;
	public static long timestamp = 0;

	private static Paint bluePaint;
	static TextView gpsStatus;

	private static RelativeLayout radarPoints;

	private static ImageView radarButton;
	private static ImageView radarBg;
	private static List points = new ArrayList();

	private static TextView towerStatus;
	private static TextView connectedStatus;

	private static ProgressBar scanning;

	/**
	 * Starts true and is cleared by a fix, an enabled provider or an AVAILABLE status.
	 */
	static boolean noGpsFix = true;
	/**
	 * Recomputed on every updateIndicators call and drives the scanning spinner.
	 */
	private static boolean noSignal = false;

	private static Bitmap towerActive1;
	private static Bitmap towerActive2;
	private static Bitmap towerActive3;
	private static Bitmap towerActive4;
	private static Bitmap towerInactive1;
	private static Bitmap towerInactive2;
	private static Bitmap towerInactive3;
	private static Bitmap towerInactive4;
	private static Bitmap userIcon;
	private static int wifiHeight;
	private static int wifiHalfWidth;
	private static Bitmap wifiActive1;
	private static Bitmap wifiActive2;
	private static Bitmap wifiActive3;
	private static Bitmap wifiActive4;
	private static Bitmap wifiActive0;
	private static Bitmap wifiInactive0;
	private static Bitmap wifiInactive1;
	private static Bitmap wifiInactive2;
	private static Bitmap wifiInactive3;
	private static Bitmap wifiInactive4;

	private static Bitmap wifiActiveL0;
	private static Bitmap wifiActiveL1;
	private static Bitmap wifiActiveL2;
	private static Bitmap wifiActiveL3;
	private static Bitmap wifiActiveL4;
	private static Bitmap wifiInactiveL0;
	private static Bitmap wifiInactiveL1;
	private static Bitmap wifiInactiveL2;
	private static Bitmap wifiInactiveL3;
	private static Bitmap wifiInactiveL4;
	static boolean imprecise = false; // location accuracy worse than 250m?

	/**
	 * The Main.showingTowers value seen on the last onResume; a change triggers re-zoom and
	 * overlay clearing there.
	 */
	private static boolean lastMainFlag = false;
	private static boolean initialised = true;
	private static ImageView alertIcon;
	private static Bitmap towerActiveFull;
	private static Bitmap towerInactiveFull;

	/**
	 * With radar on, it centers on the user, shows the radar background with a fade-in, disables
	 * the map and its zoom controls, shows a toast and calls Main.enableRadar. With radar off, it
	 * fades out only if the caller passed true, then hides the background, removes all radar point
	 * views and redraws the map.
	 */
	final void setRadarMode(boolean isRadarJustNowTurnedOn) {
		if (MapData.radarMode) {
			Main.mapActive = true;

			centerOnUser();
			if (MapData.radarMode) {
				AppFlags.radarActive = true;
			} else {
				AppFlags.radarActive = false;
			}
			radarBg.setVisibility(View.VISIBLE);
			radarBg.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.fadein));
		} else {
			// The layers dialog and the back key pass true; setTileSourceFromLayer passes false,
			// so switching tiles hides the radar without the animation.
			if (isRadarJustNowTurnedOn)
				radarBg.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.mainfadeout));
			Main.mapActive = true;
			radarBg.setVisibility(View.INVISIBLE);
			radarPoints.removeAllViews();
			mapView.invalidate();
		}
		// Map touch and zoom controls are available only outside radar mode.
		mapView.setEnabled(!MapData.radarMode);
		mapView.setBuiltInZoomControls(MapData.radarMode ? false : true);
		if (MapData.radarMode) {
			Toast.makeText(this,
					Main.resources.getString(R.string.turn_on_radar),
					Toast.LENGTH_SHORT).show();
			Main.enableRadar(this);
		}
	}

	/**
	 * There is signal when any cell point exists, or when wifi points exist and the phone's signal
	 * level is nonzero. The spinner shows only with no signal, but imprecise overrides it and
	 * shows the alert icon instead. Example: 0 cell points, 3 wifi points, level 0 gives noSignal
	 * true and a visible spinner unless imprecise is set. The method needs the views bound in
	 * onCreate.
	 */
	static void updateIndicators() {
		if (MapData.cellPoints.size() > 0 || (MapData.wifiPoints.size() > 0 && Tab_Overview.phoneState.getSignalLevel() != 0))
			noSignal = false;
		else
			noSignal = true;
		if (!noSignal)
			scanning.setVisibility(View.INVISIBLE);
		else
			scanning.setVisibility(View.VISIBLE);
		if (imprecise) {
			scanning.setVisibility(View.INVISIBLE);
			alertIcon.setVisibility(View.VISIBLE);
		} else
			alertIcon.setVisibility(View.INVISIBLE);
	}

	/**
	 * Does nothing unless Main.followUser is set. If location is null, the GeoPoint construction
	 * throws, and the catch passes GeoPoint(0, 0) instead.
	 */
	static void centerOnUser() {
		if (Main.followUser)
			try {
				mapController.a(new GeoPoint(location.getLatitude(), location
						.getLongitude()));
			} catch (final Exception ex) {
				mapController.a(new GeoPoint(0, 0));
			}
	}

	/**
	 * Binds the views, decodes every icon into static fields, builds the paints, may show a
	 * one-time data warning and resets the map modes. It ends by publishing locListener for
	 * onResume to register.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mapview_openstreet);

		Main.mapActive = true;
		mapView = (b_2) findViewById(R.id.map);
		mapController = mapView.getController_2();
		mapView.setBuiltInZoomControls(true);
		mapView.setTileSource(e.j);
		mapView.setMultiTouchControls(true);
		mapView.getController_2().a(16);
		mapView.getController_2().a(
				new GeoPoint(30266000, -97739000));

		towerStatus = (TextView) findViewById(R.id.tower_status);
		gpsStatus = (TextView) findViewById(R.id.gps_status);
		connectedStatus = (TextView) findViewById(R.id.connected_status);
		scanning = (ProgressBar) findViewById(R.id.scanning);
		alertIcon = (ImageView) findViewById(R.id.alert);

		final LinearLayout infoBar = (LinearLayout) findViewById(R.id.info_bar);
		// The tap sets Tab_Overview.openingMenu before opening Map_menu; onStart and onResume set
		// it back to false.
		infoBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Tab_Overview.openingMenu = true;
				startActivity(new Intent(getApplicationContext(),
						Map_menu.class));
			}
		});

		// Every bitmap is decoded again on each onCreate and replaces the previous static value.
		userIcon = BitmapFactory
				.decodeResource(Main.resources, R.drawable.user);

		towerActive1 = BitmapFactory.decodeResource(Main.resources,
				R.drawable.tower_active_1);
		towerActive2 = BitmapFactory.decodeResource(Main.resources,
				R.drawable.tower_active_2);
		towerActive3 = BitmapFactory.decodeResource(Main.resources,
				R.drawable.tower_active_3);
		towerActive4 = BitmapFactory.decodeResource(Main.resources,
				R.drawable.tower_active_4);
		towerActiveFull = BitmapFactory.decodeResource(Main.resources,
				R.drawable.tower_active_full);

		towerInactive1 = BitmapFactory.decodeResource(Main.resources,
				R.drawable.tower_inactive_1);
		towerInactive2 = BitmapFactory.decodeResource(Main.resources,
				R.drawable.tower_inactive_2);
		towerInactive3 = BitmapFactory.decodeResource(Main.resources,
				R.drawable.tower_inactive_3);
		towerInactive4 = BitmapFactory.decodeResource(Main.resources,
				R.drawable.tower_inactive_4);
		towerInactiveFull = BitmapFactory.decodeResource(Main.resources,
				R.drawable.tower_inactive_full);

		towerHeight = towerActive1.getHeight();
		// Integer division rounds down, so a 41-pixel-wide icon gives a half-width of 20.
		towerHalfWidth = towerActive1.getWidth() / 2;

		wifiActive0 = BitmapFactory.decodeResource(Main.resources,
				R.drawable.wifi_active_0);
		wifiActive1 = BitmapFactory.decodeResource(Main.resources,
				R.drawable.wifi_active_1);
		wifiActive2 = BitmapFactory.decodeResource(Main.resources,
				R.drawable.wifi_active_2);
		wifiActive3 = BitmapFactory.decodeResource(Main.resources,
				R.drawable.wifi_active_3);
		wifiActive4 = BitmapFactory.decodeResource(Main.resources,
				R.drawable.wifi_active_4);

		wifiInactive0 = BitmapFactory.decodeResource(Main.resources,
				R.drawable.wifi_inactive_0);
		wifiInactive1 = BitmapFactory.decodeResource(Main.resources,
				R.drawable.wifi_inactive_1);
		wifiInactive2 = BitmapFactory.decodeResource(Main.resources,
				R.drawable.wifi_inactive_2);
		wifiInactive3 = BitmapFactory.decodeResource(Main.resources,
				R.drawable.wifi_inactive_3);
		wifiInactive4 = BitmapFactory.decodeResource(Main.resources,
				R.drawable.wifi_inactive_4);

		wifiActiveL0 = BitmapFactory.decodeResource(Main.resources,
				R.drawable.wifi_active_l0);
		wifiActiveL1 = BitmapFactory.decodeResource(Main.resources,
				R.drawable.wifi_active_l1);
		wifiActiveL2 = BitmapFactory.decodeResource(Main.resources,
				R.drawable.wifi_active_l2);
		wifiActiveL3 = BitmapFactory.decodeResource(Main.resources,
				R.drawable.wifi_active_l3);
		wifiActiveL4 = BitmapFactory.decodeResource(Main.resources,
				R.drawable.wifi_active_l4);

		wifiInactiveL0 = BitmapFactory.decodeResource(Main.resources,
				R.drawable.wifi_inactive_l0);
		wifiInactiveL1 = BitmapFactory.decodeResource(Main.resources,
				R.drawable.wifi_inactive_l1);
		wifiInactiveL2 = BitmapFactory.decodeResource(Main.resources,
				R.drawable.wifi_inactive_l2);
		wifiInactiveL3 = BitmapFactory.decodeResource(Main.resources,
				R.drawable.wifi_inactive_l3);
		wifiInactiveL4 = BitmapFactory.decodeResource(Main.resources,
				R.drawable.wifi_inactive_l4);

		// The wifi sizes come from wifiActiveL0 alone.
		wifiHeight = wifiActiveL0.getHeight();
		wifiHalfWidth = wifiActiveL0.getWidth() / 2;

		whitePaint = new Paint();
		whitePaint.setARGB(255, 255, 255, 255);
		whitePaint.setTextSize(11);
		whitePaint.setFakeBoldText(true);

		shadowPaint = new Paint();
		shadowPaint.setARGB(100, 0, 0, 0);
		shadowPaint.setTextSize(11);
		shadowPaint.setStrokeWidth(1.5f);
		shadowPaint.setStyle(android.graphics.Paint.Style.STROKE);
		shadowPaint.setFakeBoldText(true);

		whiteOutlinePaint = new Paint();
		whiteOutlinePaint.setARGB(100, 255, 255, 255);
		whiteOutlinePaint.setTextSize(11);
		whiteOutlinePaint.setStrokeWidth(1.5f);
		whiteOutlinePaint.setStyle(android.graphics.Paint.Style.STROKE);
		whiteOutlinePaint.setFakeBoldText(true);

		smallWhiteTextPaint = new Paint();
		smallWhiteTextPaint.setARGB(255, 255, 255, 255);
		smallWhiteTextPaint.setFakeBoldText(true);
		smallWhiteTextPaint.setTextSize(8);

		greyPaint = new Paint();
		greyPaint.setARGB(150, 170, 170, 170);

		bluePaint = new Paint();
		bluePaint.setARGB(140, 10, 10, 200);
		bluePaint.setStrokeWidth(1.5f);
		bluePaint.setAntiAlias(true);

		redPaint = new Paint();
		redPaint.setARGB(140, 200, 10, 10);
		redPaint.setAntiAlias(true);
		redPaint.setStrokeWidth(1.5f);

		final Paint bluep = new Paint();
		bluep.setARGB(30, 10, 10, 230);
		bluep.setAntiAlias(true);
		bluep.setFakeBoldText(true);

		radarBg = (ImageView) findViewById(R.id.radar_bg);
		radarBg.setBackgroundDrawable(Main.resources
				.getDrawable(R.drawable.radar_bg_xml));

		radarPoints = (RelativeLayout) findViewById(R.id.radar_points);

		// The warning is considered only when the network type is none of EDGE, GPRS or "unknown
		// type" (ignoring case), offline mode and the suppress flag are both off, and towers are
		// shown.
		if (!Tab_Overview.phoneState.networkType.equalsIgnoreCase("EDGE")
				&& !Tab_Overview.phoneState.networkType.equalsIgnoreCase("GPRS")
				&& !Tab_Overview.phoneState.networkType
						.equalsIgnoreCase("unknown type") && !AppFlags.offlineMode
				&& !AppFlags.suppressDataWarning && Main.showingTowers) {
			boolean showit = true;
			// If reading the preference fails, showit stays true and the dialog is shown.
			try {
				final SharedPreferences settings = getSharedPreferences(
						"First_use", Context.MODE_PRIVATE);
				showit = settings.getBoolean("not_shown", true);
			} catch (final Exception ex) {
			}
			if (showit) {
				final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						this);
				alertDialog
						.setTitle(Main.resources
								.getString(R.string.three_G_warning_header));
				alertDialog.setMessage(Main.resources
						.getString(R.string.three_G_warning));
				alertDialog.setPositiveButton(
						Main.resources.getString(R.string.positive_button), null);
				alertDialog
						.setNegativeButton(
								Main.resources.getString(R.string.three_G_warning_button),
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int which) {
										startActivity(new Intent(
												getApplicationContext(),
												Map_menu.class));
									}
								});
				alertDialog.show();
				// The flag is written right after show(), whichever button is pressed, so later
				// onCreate calls skip the dialog.
				final SharedPreferences settings = getSharedPreferences(
						"First_use", Context.MODE_PRIVATE);
				final SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("not_shown", false);
				editor.commit();
			}
		}

		// A new MapData is stored in the phone state only if there is none. The second init call
		// runs every time, and both mode flags are reset, so each new activity starts on e.j with
		// radar off.
		if (Tab_Overview.phoneState.getMapData() == null)
			Tab_Overview.phoneState.setMapData(MapData
					.init());
		MapData.init();
		MapData.satelliteMode = false;
		MapData.radarMode = false;

		radarButton = (ImageView) findViewById(R.id.radar);
		// The radar button opens the layers dialog rather than toggling radar directly.
		radarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				layersDialog.show();

			}
		});

		updateIndicators();
		// onResume, onPause and onDestroy all use this static field, so it must be set before
		// onResume runs.
		Tab_Mapview_Reflect.locationListener = locListener;
	}

	Thread thread = null;

	/**
	 * Picks a starting fix from the last known network and provider fixes, builds the layers
	 * dialog, and starts the antenna fetch when fewer than 30 cell points are loaded.
	 */
	@Override
	public void onStart() {
		super.onStart();

		Tab_Overview.openingMenu = false;
		Main.mapActive = true;

		context = this;
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location gps_loc = null, net_loc = null, finalLoc = null;
		try {
			net_loc = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			LocationState.networkLocation = net_loc;
		} catch (final Exception ex) {
		} // fails if no permission
		try {
			// The GPS candidate comes from LocationState.provider, which is not necessarily the
			// GPS provider.
			gps_loc = locationManager.getLastKnownLocation(LocationState.provider);
		} catch (final Exception ex) {
		}
		// Prefers the network provider whenever the device lists it.
		List<String> allm = locationManager.getAllProviders();
		if (allm.contains(LocationManager.NETWORK_PROVIDER))
			LocationState.availableProvider = LocationManager.NETWORK_PROVIDER;
		else
			LocationState.availableProvider = LocationManager.GPS_PROVIDER;
		long gps_locage = 0, net_locage = 0;
		long now = (new Date()).getTime();
		// Ages are in milliseconds. A null gps_loc throws on the first line and leaves both ages
		// at 0. A null net_loc leaves only the network age at 0.
		try {
			gps_locage = now - gps_loc.getTime();
			net_locage = now - net_loc.getTime();
		} catch (final Exception ex) {

		}
		// With both fixes present, the younger one wins if either is older than 5 minutes (300000
		// ms); otherwise the GPS fix wins. Example: GPS 10 minutes old and network 1 minute old
		// picks the network fix, while 2 and 4 minutes picks GPS. With one fix, that one is used;
		// with none, location is null.
		if (gps_loc != null && net_loc != null) {
			if (gps_locage > 1000 * 60 * 5 || net_locage > 1000 * 60 * 5)
				finalLoc = gps_locage < net_locage ? gps_loc : net_loc;
			else
				finalLoc = gps_loc;
		} else
			finalLoc = gps_loc != null ? gps_loc : net_loc;
		location = finalLoc; // starting location

		if (location != null)
			LocationState.currentLocation = location;

		// Status text is set here only when the chosen fix is not the GPS candidate; otherwise
		// gpsStatus keeps its current text.
		if (gps_loc != finalLoc)
			if (location != null) {
				// A fix without accuracy counts as 333 m, so it is marked imprecise.
				final int ac = location.hasAccuracy() ? Math.round(Math
						.round(location.getAccuracy())) : 333;
				if (ac < 250)
					gpsStatus.setText(Main.resources
							.getString(R.string.location_accuracy) + ac + "m");
				else
					gpsStatus.setText(Main.resources
							.getString(R.string.location_imprecise));
				imprecise = ac >= 250;
				noGpsFix = false;
				updateIndicators();
			} else {
				final String msg = Main.resources.getString(R.string.listening_for_location);
				gpsStatus.setText(msg);
			}

		// The item order must match INDEX_MAP_SOURCE, INDEX_SATELLITE and INDEX_ANT_HIDE + 2.
		final CharSequence[] items = {
				Main.resources.getString(R.string.map),
				Main.resources.getString(R.string.satellite),
				Main.resources.getString(R.string.radar) };
		final AlertDialog.Builder dialogb = new AlertDialog.Builder(this);
		int check = 0;
		// Preselects 0, or 1 in satellite mode; radar mode overrides both and gives 2.
		check = MapData.satelliteMode ? INDEX_SATELLITE : check;
		check = MapData.radarMode ? INDEX_ANT_HIDE + 2 : check;

		dialogb.setTitle(R.string.layers_cap);
		dialogb.setSingleChoiceItems(items, check, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int item) {
				if (item == INDEX_MAP_SOURCE) {
					MapData.satelliteMode = false;
					setTileSourceFromLayer(Tab_Mapview_Openstreet.this);
				}
				if (item == INDEX_SATELLITE) {
					MapData.satelliteMode = true;
					setTileSourceFromLayer(Tab_Mapview_Openstreet.this);
				}
				// radarMode is forced false, the map is centered, then the flag is flipped to
				// true, so picking this item always turns radar on.
				if (item == INDEX_ANT_HIDE + 2) {
					MapData.radarMode = false;

					if (!MapData.radarMode)
						centerOnUser();
					MapData.radarMode = !MapData.radarMode;
					setRadarMode(true);
				}
				layersDialog.dismiss();
			}
		});

		layersDialog = dialogb.create();
		Main.lastRefresh = 0;
		// Passes 15 when towers are shown and 18 otherwise; onResume repeats this when the flag
		// changes.
		mapController.a(Main.showingTowers ? 15 : 18);
		try {
			// With a null location, getLatitude throws and the catch below skips both the
			// centering and the fetch.
			if (MapData.cellPoints.size() < 30) {

				location.getLatitude();
				location.getLongitude();
				centerOnUser();

				if (!AppFlags.offlineMode) {
					// The first run is narrow exactly when towers are hidden; its follow-up uses
					// the other width.
					antsTask = new GetAntsTask(Main.showingTowers ? false : true, false);
					antsTask.execute();
					// Fires once, 2000 ms after scheduling, and then cancels itself. If the first
					// task is still running, it is cancelled, gets onCancelled instead of
					// onPostExecute and starts no follow-up. A follow-up already started is a
					// separate object and keeps running.
					final Timer t = new Timer();
					t.schedule(new TimerTask() {
						public void run() {
							antsTask.cancel(true);
							cancel();
						}
					}, 2000, 1000);

				}
			}
		} catch (final Exception ex5) {
		}
		// Overlays are cleared at the end of every onStart.
		mapView.getOverlays().clear();

	}

	/**
	 * Orientation is left to the user unless the view is embedded. Updates are requested every
	 * 5000 ms with no minimum distance, and a failed request is ignored.
	 */
	@Override
	public void onResume() {
		if (!AppFlags.embeddedView)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		try {
			locationManager.requestLocationUpdates(LocationState.provider, 5000, 0,
					Tab_Mapview_Reflect.locationListener);

		} catch (final Exception ex) {
		}
		// lastMainFlag starts false, so the first resume with towers shown also re-zooms and
		// clears the overlays.
		if (lastMainFlag != Main.showingTowers) {
			mapController.a(Main.showingTowers ? 15 : 18);
			mapView.getOverlays().clear();
			mapView.invalidate();
		}
		lastMainFlag = Main.showingTowers;
		Tab_Overview.openingMenu = false;
		Main.mapActive = true;

		super.onResume();
		Main.lastRefresh = 0;
		centerOnUser();

	}

	/**
	 * Updates stop on pause unless Main.keepLocationUpdates asks to keep them.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Main.mapActive = false;
		if (!Main.keepLocationUpdates)
			locationManager.removeUpdates(Tab_Mapview_Reflect.locationListener);

		System.gc();
	}

	@Override
	public void onStop() {
		super.onStop();

		Main.mapActive = false;
	}

	/**
	 * Always unsubscribes the listener. Only radarPoints, radarButton and
	 * Tab_Mapview_Reflect.currentMap are cleared; the other static fields keep their references.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		Main.mapActive = false;
		locationManager.removeUpdates(Tab_Mapview_Reflect.locationListener);
		radarPoints = null;
		Tab_Mapview_Reflect.currentMap = null;
		radarButton = null;

		System.gc();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tab_overview_menu, menu);
		return true;
	}

	/**
	 * Reuses the overview menu: the info item becomes the layers entry, and the rate item names
	 * and shows the icon of the view it would switch to.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		final MenuItem map_menu = menu.findItem(R.id.info);
		map_menu.setTitle(R.string.layers);
		map_menu.setIcon(R.drawable.overlays);
		final MenuItem hex_rate = menu.findItem(R.id.rate);
		hex_rate.setTitle(Main.showingHexView ? R.string.icon_v : R.string.hex_v);
		hex_rate.setIcon(Main.showingHexView ? R.drawable.tower_inactive_1
				: R.drawable.hex2);
		return true;
	}

	/**
	 * The info item opens the layers dialog. The rate item flips showingHexView and saves it under
	 * "showing_hex_view" in the "default" preferences. Other items go to MenuHandler.handle, and
	 * super runs only when that returns false.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean toDo = true;
		if (item.getItemId() == R.id.info) {
			layersDialog.show();
			toDo = true;
		} else if (item.getItemId() == R.id.rate) {
			Main.showingHexView = !Main.showingHexView;
			final SharedPreferences settings = getSharedPreferences(
					"default", MODE_PRIVATE);
			final SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("showing_hex_view", Main.showingHexView);
			editor.commit();
			toDo = true;
		} else {
			if (!MenuHandler.handle(context,
					item.getItemId(), this))
				toDo = super.onOptionsItemSelected(item);
		}
		return toDo;
	}

	/**
	 * In an embedded view, keys are neither handled nor passed to super. Back in radar mode leaves
	 * radar with the fade-out and consumes the key. Other keys call super, but its result is
	 * discarded, so this returns true only when it left radar mode.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean toDo = false;
		if (!AppFlags.embeddedView)
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (MapData.radarMode) {
					MapData.radarMode = false;
					setRadarMode(true);
					toDo = true;
				} else
					super.onKeyDown(keyCode, event);
			} else
				super.onKeyDown(keyCode, event);

		return toDo;
	}
}
