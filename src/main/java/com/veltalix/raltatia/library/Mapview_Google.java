/*
 * Shows cell towers, Wi-Fi access points or stored speed-test results as markers on a Google map,
 * with a sliding list and an optional radar overlay. The field showing ("c", "w" or "s") picks the
 * layer, and mode decides whether the list opens at start. Location arrives through the fused
 * location client, or through the platform LocationManager when that client cannot connect. Each
 * fix goes through showLocation, which recenters the map, redraws the accuracy circle and calls
 * refreshMapOverlays to rebuild the chosen layer. Most state is held in static fields shared with
 * other screens, so setupMap has to assign map before any overlay method runs. The lifecycle
 * methods register and remove the scan routine, listeners and location updates in matching pairs.
 */
package com.veltalix.raltatia.library;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.raltatia.datacollection.conditions.EventCondition;
import com.raltatia.datacollection.info.CellSnapshot;
import com.raltatia.datacollection.measurements.base.CellMeasurement;
import com.raltatia.datacollection.measurements.base.CellScanMeasurement;
import com.raltatia.datacollection.measurements.base.LocationMeasurement;
import com.raltatia.datacollection.measurements.interfaces.RoutineCompleteListener;
import com.raltatia.datacollection.routines.Routine;
import com.raltatia.datacollection.routines.RoutineManager;
import com.raltatia.datacollection.schedules.EventManager;
import com.raltatia.datacollection.schedules.EventSchedule;
import com.raltatia.datacollection.utils.NetworkTypeUtils;
import com.veltalix.raltatia.R;
import com.veltalix.raltatia.customwidgets.CustSwitchView;
import com.veltalix.raltatia.customwidgets.CustomToast;
import com.veltalix.raltatia.customwidgets.MapOverlayWidget;
import com.veltalix.raltatia.customwidgets.recyclerListAdapter;
import com.veltalix.raltatia.library.cells.CellData;
import com.veltalix.raltatia.library.cells.NeighbourCell;
import com.veltalix.raltatia.library.cells.RadarPoint;
import com.veltalix.raltatia.library.cells.ServingCell;
import com.veltalix.raltatia.library.cells.IdLabelTable;
import com.veltalix.raltatia.library.cells.SignalCalculator;
import com.veltalix.raltatia.viewcontrollers.Tab_Mapview_Reflect;
import com.veltalix.raltatia.viewcontrollers.Tab_Overview;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Implements the Play services connection callbacks, so the client built in buildApiClient reports
 * its connection result to onConnected or onConnectionFailed.
 */
public class Mapview_Google extends android.support.v7.app.AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener
 {
	
	/**
	 * The views are kept in static fields so that static helpers such as updateStatusVisibility
	 * and refreshMapOverlays can reach them; onCreate assigns them again each time the activity is
	 * created.
	 */
	private static View cellsTopBar;

	/**
	 * Replaced by a new adapter on every updateListAdapter call. Overlay rebuilds only notify it,
	 * so they refresh whichever list was bound last.
	 */
	private static recyclerListAdapter listAdapter;
	/**
	 * The user marker and the accuracy polygon drawn by drawAccuracyCircle; each call removes the
	 * old pair and adds a new one.
	 */
	private static Polygon accuracyCircle;
	private static Marker locationMarker;
	/**
	 * Assigned in setupMap from the map fragment. setupMap checks for null before it configures or
	 * clears the map.
	 */
	public static GoogleMap map;
	public static LocationManager locationManager;
	/**
	 * Latest fix used for the camera, connecting lines, the radar centre and the fetch box.
	 * showLocation, onStart, centerMap and refreshMapOverlays all write it.
	 */
	public static Location currentLocation;
	/**
	 * Set to this activity in onCreate; static helpers use it to start activities and to read
	 * resources.
	 */
	public static Context context;
	private static RelativeLayout radarLayout;
	private static ImageView radarImage, alertImage;
	private static TextView towerStatusText;
	static TextView gpsStatusText;
	private static TextView connectedStatusText;
	private static ProgressBar scanningProgress;
	private static MapDataLoader mapDataLoader;
	private static View speedTopBar;
	private static View wifiTopBar;
	public static long lastRefresh = 0;
	/**
	 * Rebuilt by updateRadarPoints, with the user point always first. refreshMapOverlays reads its
	 * size to decide whether to report that no data was found.
	 */
	private static List radarPoints = new ArrayList();
	static boolean firstRun = true;
	private static boolean noDataShown = false;
	/**
	 * Set in onStart when the fix accuracy is 250 m or worse. While it is set,
	 * updateStatusVisibility shows the alert icon in place of the progress spinner.
	 */
	static boolean alertShown = false;
	/**
	 * showing is one of modeKeys. In mode "l" the list opens on resume. The defaults "c" and "m"
	 * are used only when reading the intent extras throws.
	 */
	static String showing = null, mode = null;
	private static List spareList = new ArrayList();
	/**
	 * The order matches the spinner entries (cells, wifi, speeds) and the zoomLevels entries.
	 * Lookups that find no match end on the last index, 2.
	 */
	static final String[] modeKeys = {
			"c", "w", "s"
	};
	/**
	 * Per-layer zoom: 15 for cells, 18 for Wi-Fi and 18 for speeds. saveZoomLevel overwrites the
	 * current layer's entry on pause, and because the array is static the value lasts for the rest
	 * of the process.
	 */
	private static int[] zoomLevels = {
			15, 18, 18
	};
	private static SignalLevelComparator signalComparator = new SignalLevelComparator();
	/**
	 * wifiMarkers maps a marker to its WifiNetwork and feeds the radar. cellMarkers and
	 * speedMarkers map a marker to a RadarPoint. wifiBssidMarkers and cellKeyMarkers map a BSSID
	 * or cell key to a MarkerEntry so that an unchanged marker is kept.
	 */
	static HashMap cellMarkerMap = new HashMap(), wifiMarkers = new HashMap();
	static HashMap speedMarkers = new HashMap(), cellMarkers = new HashMap();
	static HashMap wifiBssidMarkers = new HashMap(), cellKeyMarkers = new HashMap();
	private static HashMap overlayKeys = new HashMap();
	/**
	 * Maps each speed marker to the database row id that opens its detail screen.
	 */
	static HashMap speedRowIds = new HashMap();
	/**
	 * Lines from the user to nearby cells or access points. Each overlay rebuild removes them from
	 * the map before it draws new ones.
	 */
	private static List polylines = new ArrayList();
	/**
	 * Rows for the list, stored as HashMaps whose keys match the from-arrays in updateListAdapter.
	 */
	List speedList, wifiList;
	CustSwitchView listSwitch;
	private ListView listView;
	/**
	 * Rows for the cell list. The cell branch of refreshMapOverlays clears it and fills it again
	 * on every pass.
	 */
	private List cellList = new ArrayList();
	/**
	 * Configured in onCreate and passed to the fused client in onConnected.
	 */
	private LocationRequest locationRequest;
	private GoogleApiClient apiClient;
	private Tab_Mapview_Reflect.OnCellWifiChangedListener cellWifiListener;
	/**
	 * Registered in onResume and removed in onPause, so Wi-Fi scan callbacks only arrive while the
	 * screen is in the foreground.
	 */
	private DataConnectionState.ScanListener wifiScanListener = new WifiScanListener(this);

	/** A point of the older map screens as a Maps v1 GeoPoint. */
	public static com.google.android.maps.GeoPoint toGeoPoint(MapPoint point)
	{
		// Copies the microdegree fields directly, with no scaling.
		return new com.google.android.maps.GeoPoint(point.latitudeE6, point.longitudeE6);
	}

	/**
	 * Static bridge into the private showLocation, for callers that hold only an instance
	 * reference.
	 */
	static void applyLocation(Mapview_Google google, Location location)
	{
		google.showLocation(location);
	}

	/**
	 * Takes a row map built by updateWifiOverlay and passes its values to WifiConnect as extras.
	 * After merging, the row's bssid is the one of the strongest access point sharing that SSID.
	 */
	static void openWifiDetails(Mapview_Google google, HashMap network)
	{
		Intent intent = new Intent(google, WifiConnect.class);
		intent.putExtra("bssid", (String) network.get("bssid"));
		intent.putExtra("ssid", (String) network.get("ssid"));
		intent.putExtra("rssi", (Integer) network.get("rssi"));
		intent.putExtra("capa", (String) network.get("capa"));
		intent.putExtra("curr", (Boolean) network.get("curr"));
		google.startActivity(intent);
	}

	/**
	 * Starts WifiConnect with the same extras as openWifiDetails, read straight from the network
	 * object and launched through the static context.
	 */
	static void openNetworkDetails(WifiNetwork network)
	{
		Intent intent = new Intent(context, WifiConnect.class);
		intent.putExtra("bssid", network.getBssid());
		intent.putExtra("ssid", network.ssid);
		intent.putExtra("rssi", network.getRssi());
		intent.putExtra("capa", network.capabilities);
		intent.putExtra("curr", network.connected);
		context.startActivity(intent);
	}

	/**
	 * rowId is column 0 of a wifi_speed_one row, as stored in speedRowIds.
	 */
	static void openSpeedTestDetails(String rowId)
	{
		Intent intent = new Intent(context, SpeedTestHistoryDetailLayout.class);
		intent.putExtra("row_id", rowId);
		context.startActivity(intent);
	}

	static void refreshTopBars(Mapview_Google google)
	{
		google.updateTopBars(false);
	}

	static void openList(Mapview_Google google)
	{
		google.showList(true);
	}

	/**
	 * Registers for fused updates using the request from onCreate, then shows the cached fix only
	 * if it is younger than 60000 ms. A fix 45 s old is shown at once; one 90 s old is ignored,
	 * and the map waits for the first fresh update.
	 */
	@Override
	public final void onConnected(Bundle bundle)
	{
		FusedLocationListener locationListener = new FusedLocationListener(this);
		LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, locationListener);
		Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
		if (location != null)
		{
			new StringBuilder("last age ").append(System.currentTimeMillis() - location.getTime());
			new StringBuilder("last lat, lng ").append(location.getLatitude()).append(",").append(location.getLongitude());
			if (location != null && System.currentTimeMillis() - location.getTime() < 60000)
			{
				showLocation(location);
			}
		}
	}

	/**
	 * Ignores a null fix. Otherwise it stores the fix in the overview and in currentLocation,
	 * recenters only when auto-centre is on, and sets the accuracy text. An accuracy of 120.4
	 * shows as 120 m. A fix without accuracy gets 333, which is at or above 250 and so shows the
	 * imprecise text. The layer is then redrawn.
	 */
	private void showLocation(Location location)
	{
		if (location != null)
		{
			Tab_Overview.instance.location = location;
			currentLocation = location;
			centerMap(true);
			int acc;
			if (location.hasAccuracy())
			{
				acc = Math.round(Math.round(currentLocation.getAccuracy()));
			}
			else
			{
				acc = 333;
			}
			gpsStatusText.setText(acc < 250 ? Main.appResources.getString(R.string.location_accuracy) + acc + "m"
					: Main.appResources.getString(R.string.location_imprecise));
			refreshMapOverlays();
		}
	}

	/**
	 * Fallback to the platform location service. It refreshes LocationHelper's manager and
	 * provider, removes the shared listener first so it is not registered twice, then asks for
	 * every update (0 ms and 0 m minimums). Failures in either step are ignored.
	 */
	private int startLocationUpdates()
	{
		LocationHelper.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		LocationHelper.updateProvider();
		try
		{
			LocationHelper.getLocationManager(this).removeUpdates(Tab_Mapview_Reflect.locationListener);
		}
		catch (Exception ignore)
		{
		}
		try
		{
			LocationHelper.locationManager.requestLocationUpdates(LocationHelper.provider, 0L, 0.0F, Tab_Mapview_Reflect.locationListener);
		}
		catch (Exception ignore)
		{
		}
		return 1;
	}

	@Override
	public final void onConnectionSuspended(int i)
	{
	}

	/**
	 * When Play services cannot connect, location falls back to the platform provider.
	 */
	@Override
	public final void onConnectionFailed(ConnectionResult connectionResult)
	{
		startLocationUpdates();
	}

	/**
	 * The client built here is connected in onResume and disconnected in onPause.
	 */
	private synchronized void buildApiClient()
	{
		apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
	}

	/**
	 * The extras have to be read before setupMap, because zoomMap inside it reads showing, and
	 * before the list switch is set, which reads mode.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DeviceFlags.apply(this);
		locationRequest = LocationRequest.create();
		// Priority 100 is the high-accuracy priority. Updates are wanted every 30 s but are
		// accepted as often as every 5 s.
		locationRequest.setPriority(100);
		locationRequest.setInterval(30000L);
		locationRequest.setFastestInterval(5000L);
		buildApiClient();
		// Status bar colour and flat action bar are applied only on API 21 and later.
		if (Build.VERSION.SDK_INT >= 21)
		{
			getWindow().setStatusBarColor(getResources().getColor(R.color.osm_blue_alpha));
			getSupportActionBar().setElevation(0.0F);
		}
		setRequestedOrientation(Main.portraitPhone ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		context = this;
		Bundle extras = getIntent().getExtras();
		// A missing extras bundle throws here and falls back to the defaults. A bundle without
		// these keys yields null values instead.
		try
		{
			showing = extras.getString("showing");
			mode = extras.getString("mode");
		}
		catch (Exception e)
		{
			showing = "c";
			mode = "m";
		}
		setContentView(R.layout.mapview_google);
		Main.boxedFlagA = true;
		Main.appResources = getResources();
		// Seeds the location before setupMap(true). setupMap then calls centerMap(false), which
		// always moves the camera, so the screen opens on the last known measurement.
		currentLocation = LocationMeasurement.getLastLocation();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setupMap(true);
		ImageView location = (ImageView) findViewById(R.id.myloc);
		location.setOnClickListener(new MyLocationClickListener(this));
		TextView cellHeader = (TextView) findViewById(R.id.cell_header);
		ServingCell cellInfo = CellData.serving;
		String headertext;
		// The header names the ID columns of the serving cell. With no snapshot it falls back to
		// the CID/LAC label.
		if (cellInfo.snapshot == null)
		{
			headertext = "CID / LAC";
		}
		else
		{
			int[] switchMap = IdLabelTable.byGeneration;
			CellSnapshot snapshot = cellInfo.snapshot;
			int generation;
			if (snapshot.values == null)
			{
				generation = NetworkTypeUtils.Generation.UNKNOWN;
			}
			else
			{
				generation = NetworkTypeUtils.toGeneration((Integer) snapshot.values.get(CellMeasurement.Field.NETWORK_TYPE_INT));
			}
			// The generation is made zero-based to index IdLabelTable.byGeneration. Cases 2 and 3
			// give the CDMA-style label, 6 the LTE-style label, 1, 4 and 5 the CID/LAC label, and
			// any other value an empty header.
			generation--;
			switch (switchMap[generation])
			{
				case 1:
					headertext = "CID / LAC";
					break;
				case 2:
					headertext = "BSID / NID / SID";
					break;
				case 3:
					headertext = "BSID / NID / SID";
					break;
				case 4:
					headertext = "CID / LAC";
					break;
				case 5:
					headertext = "CID / LAC";
					break;
				case 6:
					headertext = "CI / TAC / PCI";
					break;
				default:
					headertext = "";
					break;
			}
		}
		cellHeader.setText(headertext);
		listView = (ListView) findViewById(R.id.lister);
		wifiTopBar = findViewById(R.id.lister_top_bar_wifi);
		speedTopBar = findViewById(R.id.lister_top_bar_speed);
		cellsTopBar = findViewById(R.id.lister_top_bar_cells);
		listSwitch = (CustSwitchView) findViewById(R.id.map_list_switch);
		// The switch shows the list side except in modes "m", "s" and "r"; for mode "l" it is set
		// to true.
		listSwitch.setState(!(mode.equals("m") || mode.equals("s") || mode.equals("r")));
		speedList = new ArrayList();
		wifiList = new ArrayList();
		listView.setOnItemClickListener(new ListItemClickListener(this));
		Spinner spinner = (Spinner) findViewById(R.id.selectmap_spinner);
		ArrayAdapter adapter = new ArrayAdapter(this, R.layout.simple_spinner_item_whitetext);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add(Main.appResources.getString(R.string.cells));
		adapter.add(Main.appResources.getString(R.string.wifi));
		adapter.add(Main.appResources.getString(R.string.speeds));
		spinner.setAdapter(adapter);
		// The spinner entries are added in the same order as modeKeys, so the index of showing
		// selects the matching entry.
		spinner.setSelection(getModeIndex());
		spinner.setOnItemSelectedListener(new MapTypeSelectedListener(this));
		towerStatusText = (TextView) findViewById(R.id.tower_status);
		gpsStatusText = (TextView) findViewById(R.id.gps_status);
		connectedStatusText = (TextView) findViewById(R.id.connected_status);
		scanningProgress = (ProgressBar) findViewById(R.id.scanning);
		alertImage = (ImageView) findViewById(R.id.alert);
		Paint mPaint = new Paint();
		mPaint.setARGB(255, 255, 255, 255);
		mPaint.setTextSize(11);
		mPaint.setFakeBoldText(true);
		Paint textPaint_black = new Paint();
		textPaint_black.setARGB(100, 0, 0, 0);
		textPaint_black.setTextSize(11);
		textPaint_black.setStrokeWidth(1.5f);
		textPaint_black.setStyle(Paint.Style.STROKE);
		textPaint_black.setFakeBoldText(true);
		Paint textPaint_white = new Paint();
		textPaint_white.setARGB(100, 255, 255, 255);
		textPaint_white.setTextSize(11);
		textPaint_white.setStrokeWidth(1.5f);
		textPaint_white.setStyle(Paint.Style.STROKE);
		textPaint_white.setFakeBoldText(true);
		Paint textLargePaint = new Paint();
		textLargePaint.setARGB(255, 255, 255, 255);
		textLargePaint.setFakeBoldText(true);
		textLargePaint.setTextSize(8);
		Paint dottedLinePaint = new Paint();
		dottedLinePaint.setARGB(100, 170, 170, 170);
		Paint linePaint = new Paint();
		linePaint.setARGB(140, 10, 10, 200);
		linePaint.setStrokeWidth(1.5f);
		linePaint.setAntiAlias(true);
		Paint circlePaint_red = new Paint();
		circlePaint_red.setARGB(140, 200, 10, 10);
		circlePaint_red.setAntiAlias(true);
		circlePaint_red.setStrokeWidth(1.5f);
		Paint circlePaint_Blue = new Paint();
		circlePaint_Blue.setARGB(30, 10, 10, 230);
		circlePaint_Blue.setAntiAlias(true);
		circlePaint_Blue.setFakeBoldText(true);
		radarImage = (ImageView) findViewById(R.id.radar_bg);
		radarImage.setOnClickListener(new RadarClickListener(this));
		radarImage.setBackgroundDrawable(Main.appResources.getDrawable(R.drawable.radar_bg_xml));
		radarLayout = (RelativeLayout) findViewById(R.id.radar_points);
		// Each new screen starts with satellite and radar off. Map type 1 is the normal map and 2
		// the satellite map.
		MapState.satelliteOn = false;
		if (map != null)
		{
			map.setMapType(1);
		}
		MapState.radarOn = false;
		updateStatusVisibility();
		// This listener is shared through Tab_Mapview_Reflect. startLocationUpdates registers it
		// and onPause removes it.
		Tab_Mapview_Reflect.locationListener = new GpsLocationListener(this);
	}

	/**
	 * Clears the Wi-Fi and cell marker lookups along with the map, so the next overlay pass
	 * re-adds every marker instead of trusting ones that map.clear() removed. It then zooms to the
	 * current layer's level. On create the camera is always centered; on resume it is centered
	 * only when auto-centre is on.
	 */
	private void setupMap(boolean fromCreate)
	{
		map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		if (map != null)
		{
			UiSettings settings = map.getUiSettings();
			settings.setMapToolbarEnabled(false);
		}
		wifiMarkers.clear();
		wifiBssidMarkers.clear();
		cellMarkers.clear();
		cellKeyMarkers.clear();
		if (map != null)
		{
			map.clear();
			zoomMap();
			centerMap(!fromCreate);
		}
	}

	/**
	 * Returns the position of showing in modeKeys. A value that matches no key yields 2.
	 */
	private static int getModeIndex()
	{
		int _mi = -1;
		for (String modeKey : modeKeys)
		{
			_mi++;
			if (showing.equals(modeKey))
			{
				break;
			}
		}
		return _mi;
	}

	/**
	 * Dispatches on showing. The cell layer is rebuilt inline, while the Wi-Fi and speed layers
	 * have their own methods. If the list is open, its adapter is rebuilt afterwards for the
	 * current layer.
	 */
	final void refreshMapOverlays()
	{
		if (showing.equals("c"))
		{
			if (showing != null && showing.equalsIgnoreCase("c"))
			{
				// map.clear() also removes the user marker and the accuracy circle, so
				// drawAccuracyCircle runs right after it to restore them.
				cellList.clear();
				for (Iterator iterator = polylines.iterator(); iterator.hasNext();)
				{
					((Polyline) iterator.next()).remove();
				}
				map.clear();
				drawAccuracyCircle(map.getProjection());
				// Every neighbour is drawn with an active tower icon and titled by radio type. It
				// joins cellMarkers with a zero RadarPoint so the radar can show it.
				for (Iterator iterator = CellData.neighbours.iterator(); iterator.hasNext();)
				{
					NeighbourCell cell = (NeighbourCell) iterator.next();
					LatLng latLng = new LatLng(cell.getLatitude(), cell.getLongitude());
					MarkerOptions towerOptions = new MarkerOptions();
					towerOptions.icon(BitmapDescriptorFactory.fromResource(getTowerIcon(true, 100)));
					towerOptions.position(latLng);
					String cellLabel;
					if (cell.info == null)
					{
						cellLabel = "CID / LAC";
					}
					else
					{
						switch (cell.info.getType())
						{
							case WCDMA:
								cellLabel = "CID / LAC";
								break;
							case CDMA:
								cellLabel = "BSID / NID / SID";
								break;
							case GSM:
								cellLabel = "CID / LAC";
								break;
							case UNKNOWN:
								cellLabel = "CID / LAC";
								break;
							case LTE:
								cellLabel = "CI / TAC / PCI";
								break;
							default:
								cellLabel = "";
								break;
						}
					}
					towerOptions.title(cellLabel + " : " + cell.getIdText());
					Marker towerMarker = map.addMarker(towerOptions);
					cellMarkers.put(towerMarker, new RadarPoint((byte) 0));
					// The location is reloaded from the latest measurement for each neighbour. A
					// cell at latitude 0.0 counts as unlocated and gets no line.
					currentLocation = LocationMeasurement.getLastLocation();
					if (currentLocation != null && cell.getLatitude() != 0.0)
					{
						// A line is drawn only when the cell lies within 0.1 degree of the user in
						// both latitude and longitude, about 11 km north-south. Neighbour lines
						// are opaque blue and the serving-cell line is opaque red.
						if (Math.abs(cell.getLatitude() - currentLocation.getLatitude()) < 0.1 && Math.abs(cell.getLongitude() - currentLocation.getLongitude()) < 0.1)
						{
							PolylineOptions po = new PolylineOptions().add(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), latLng);
							po.width(3.0f);
							po.color(0xFF0000FF);
							Polyline poly = map.addPolyline(po);
							polylines.add(poly);
						}
					}
				}
				if (CellData.serving.getLatitude() != 0.0)
				{
					LatLng latLng = new LatLng(CellData.serving.getLatitude(), CellData.serving.getLongitude());
					MarkerOptions towerOptions = new MarkerOptions();
					towerOptions.icon(BitmapDescriptorFactory.fromResource(getTowerIcon(true, 100)));
					towerOptions.position(latLng);
					towerOptions.title("whatevs");
					Marker towerMarker = map.addMarker(towerOptions);
					cellMarkers.put(towerMarker, new RadarPoint(CellData.serving));
					if (currentLocation != null)
					{
						if (Math.abs(CellData.serving.getLatitude() - currentLocation.getLatitude()) < 0.1 && Math.abs(CellData.serving.getLongitude() - currentLocation.getLongitude()) < 0.1)
						{
							PolylineOptions po = new PolylineOptions().add(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), latLng);
							po.width(3.0f);
							po.color(0xFFFF0000);
							Polyline poly = map.addPolyline(po);
							polylines.add(poly);
						}
					}
				}
				// Iteration holds the list's monitor, so writers that lock the same object cannot
				// change it during the loop.
				synchronized (MapState.cells)
				{
					for (Iterator iterator = MapState.cells.iterator(); iterator.hasNext();)
					{
						SignalCalculator sc = (SignalCalculator) iterator.next();
						HashMap actTowerInfo = new HashMap();
						// On CDMA the row label joins three ids, otherwise cell id and area code.
						// "lev" drives the sort order and "open" holds the percentage text.
						actTowerInfo.put("ssid", AndroidVersion.isCdma ? sc.getCellId() + " / " + sc.getAreaCode() + " / " + sc.getExtraId() : sc.getCellId() + " / " + sc.getAreaCode());
						actTowerInfo.put("open", SignalCalculator.toPercent(sc.signal) + "%");
						actTowerInfo.put("lev", SignalCalculator.toLevel(sc.signal));
						actTowerInfo.put("iswifi", false);
						actTowerInfo.put("iscurr", sc.isCurrent());
						actTowerInfo.put("bars", SignalCalculator.toBars(sc.signal, sc.signalType));
						if (MyApplication.debug)
						{
							new StringBuilder("cell is connected ").append(sc.connected);
						}
						new StringBuilder("Cell loc overlay for: ").append(sc.getNetworkName()).append(" ").append(sc.getAreaCode());
						MarkerEntry e = (MarkerEntry) cellKeyMarkers.get(sc.getKey());
						// The marker is added when no entry is stored for the key, or when the
						// stored entry does not equal sc.
						boolean cellchanged = e != null ? (!e.equals(sc)) : true;
						// A cell with latE6 of 0 gets no marker. The current cell is left out of
						// cellList, since the connected-status line already shows it.
						if (cellchanged && sc.getLocation().latE6 != 0)
						{
							if (!sc.isCurrent())
							{
								cellList.add(actTowerInfo);
							}
							if (sc.getLocation() == null)
							{
								continue;
							}
							MarkerOptions towerOptions = new MarkerOptions();
							towerOptions.icon(BitmapDescriptorFactory.fromResource(getTowerIcon(sc.connected, sc.signal)));
							// Microdegrees are turned into degrees by dividing by 1E6; for example
							// 51500000 becomes 51.5.
							towerOptions.position(new LatLng(sc.getLocation().latE6 / 1E06F, sc.getLocation().lonE6 / 1E06F));
							towerOptions.title((AndroidVersion.isCdma ? "BSID / SID / NID : " : "CID / LAC : ") + sc.getIdText());
							Marker actTowerMarker = map.addMarker(towerOptions);
							cellKeyMarkers.put(sc.getKey(), new MarkerEntry(actTowerMarker, sc));
							cellMarkers.put(actTowerMarker, new RadarPoint());
						}
						// With no current location, the loop stops after its first cell.
						if (currentLocation == null)
						{
							break;
						}
					}
				}
				// The list is sorted and redrawn only once an adapter exists, and any failure here
				// leaves the list as it was.
				try
				{
					if (signalComparator != null)
					{
						if (listAdapter != null)
						{
							Collections.sort(cellList, signalComparator);
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				catch (Exception e)
				{
				}
				// The count uses the larger of the two cell lists. With 3 cells, 5 in allCells,
				// mapStatus 2 and an overview present, the text reads 5, then the towers label,
				// then 3, then the connected label.
				if (Tab_Mapview_Reflect.mapStatus > 0)
				{
					if (!MapState.allCells.isEmpty())
					{
						int totalCells = Math.max(MapState.cells.size(), MapState.allCells.size());
						towerStatusText.setText(totalCells + Main.appResources.getString(R.string.connected_towers) + (Tab_Mapview_Reflect.mapStatus + (Tab_Overview.instance == null ? 0 : 1)) + Main.appResources.getString(R.string.connected_tower));
						noDataShown = false;
						updateStatusVisibility();
					}
					else
					{
						towerStatusText.setText(Tab_Mapview_Reflect.mapStatus + Main.appResources.getString(R.string.unlocated_towers));
					}
				}
				else if (!AndroidVersion.isCdma)
				{
					towerStatusText.setText("");
					if (radarPoints.size() <= 0)
					{
						noDataShown = true;
					}
					updateStatusVisibility();
				}
				else
				{
					towerStatusText.setText("");
				}
				// Operator, network type, dBm and percentage of the serving cell, shown only when
				// a snapshot exists.
				CellSnapshot con = CellData.serving.snapshot;
				if (con != null)
				{
					connectedStatusText.setText(con.getOperatorName() + " " + con.getNetworkTypeName() + " " + con.getDbm() + "dBm " + con.getPercent() + "% ");
				}
			}
		}
		else if (showing.equals("w"))
		{
			updateWifiOverlay();
		}
		else if (showing.equals("s"))
		{
			updateSpeedOverlay();
		}
		if (listView.getVisibility() == View.VISIBLE)
		{
			updateListAdapter();
		}
	}

	/**
	 * Slides the list in only if it is hidden, then shows the top bar for the current layer and
	 * binds a fresh adapter.
	 */
	final void showList(boolean animate)
	{
		if (listView.getVisibility() != View.VISIBLE)
		{
			if (animate)
			{
				UiHelper.slide(listView, this, true);
			}
			else
			{
				listView.setVisibility(View.VISIBLE);
			}
		}
		updateTopBars(animate);
		updateListAdapter();
	}

	/**
	 * Exactly one bar becomes visible when showing is c, w or s, compared without case; any other
	 * value hides all three.
	 */
	final void updateTopBars(boolean animate)
	{
		cellsTopBar.setVisibility(showing.equalsIgnoreCase("c") ? View.VISIBLE : View.INVISIBLE);
		wifiTopBar.setVisibility(showing.equalsIgnoreCase("w") ? View.VISIBLE : View.INVISIBLE);
		speedTopBar.setVisibility(showing.equalsIgnoreCase("s") ? View.VISIBLE : View.INVISIBLE);
		if (animate)
		{
			if (showing.equalsIgnoreCase("c"))
			{
				UiHelper.slide(cellsTopBar, this, true);
			}
			else if (showing.equalsIgnoreCase("s"))
			{
				UiHelper.slide(speedTopBar, this, true);
			}
			else if (showing.equalsIgnoreCase("w"))
			{
				UiHelper.slide(wifiTopBar, this, true);
			}
		}
	}

	/**
	 * A new adapter is built on each call; the key array and the view-id array pair up by
	 * position. Any showing other than "s" or "w" gets the cell list.
	 */
	private void updateListAdapter()
	{
		if (showing.equals("s"))
		{
			listAdapter = new recyclerListAdapter(this, R.layout.single_speed, speedList, new String[]
				{
					"bars", "time", "pi", "dl_r", "ul_r"
				}, new int[]
				{
					R.id.bars, R.id.time, R.id.ping_r, R.id.dl_r, R.id.ul_r
				});
		}
		else if (showing.equals("w"))
		{
			listAdapter = new recyclerListAdapter(this, R.layout.single_wifi, wifiList, new String[]
				{
					"ssid", "bars", "lev"
				}, new int[]
				{
					R.id.ssid, R.id.bars, R.id.lev
				});
		}
		else
		{
			listAdapter = new recyclerListAdapter(this, R.layout.single_cell, cellList, new String[]
				{
					"ssid", "bars", "lev"
				}, new int[]
				{
					R.id.ssid, R.id.bars, R.id.lev
				});
		}
		listView.setAdapter(listAdapter);
		listView.setClickable(true);
	}

	/**
	 * Does nothing while the list is hidden, so the slide-out runs only once.
	 */
	final void hideList()
	{
		if (listView.getVisibility() == View.VISIBLE)
		{
			UiHelper.slide(listView, this, false);
			cellsTopBar.setVisibility(View.INVISIBLE);
			wifiTopBar.setVisibility(View.INVISIBLE);
			speedTopBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * From list mode this first switches to map mode. updateSatelliteMode forces the radar off, so
	 * the flip that follows always turns the radar on. The map is recentered before the radar is
	 * drawn, so the user point lands at the centre.
	 */
	private void toggleRadar(boolean animate)
	{
		if (mode.equals("l"))
		{
			mode = "m";
			updateSatelliteMode();
			listSwitch.setState(!(mode.equals("m") || mode.equals("s") || mode.equals("r")));
			hideList();
		}
		MapState.radarOn = !MapState.radarOn.booleanValue();
		if (MapState.radarOn)
		{
			centerMap(false);
		}
		updateRadar(animate);
	}

	/**
	 * Returns false unless the speed layer is shown. Old speed markers and lines are removed, and
	 * both marker lookups are cleared, before the rows are read again.
	 */
	private boolean updateSpeedOverlay()
	{
		if (showing.equalsIgnoreCase("s"))
		{
			speedList.clear();
			for (Iterator iterator = speedMarkers.keySet().iterator(); iterator.hasNext();)
			{
				((Marker) iterator.next()).remove();
			}
			speedMarkers.clear();
			speedRowIds.clear();
			for (Iterator iterator = polylines.iterator(); iterator.hasNext();)
			{
				((Polyline) iterator.next()).remove();
			}
			Projection proj = map.getProjection();
			// A newly fetched database instance is closed at once; every pass then opens it and
			// closes it again around the query, holding its lock the whole time.
			if (Tab_SpeedTest.speedTestDb == null)
			{
				Tab_SpeedTest.speedTestDb = SpeedTestDatabase.getInstance(Tab_Mapview_Reflect.appContext);
				Tab_SpeedTest.speedTestDb.close();
			}
			synchronized (Tab_SpeedTest.speedTestDb)
			{
				Tab_SpeedTest.speedTestDb.open();
				// Reads every row of wifi_speed_one with test_type 0, newest first.
				Cursor cursor = Tab_SpeedTest.speedTestDb.db.query("wifi_speed_one", null, "test_type=0", null, null, null, "_id desc");
				cursor.getCount();
				String _ms = " " + context.getResources().getString(R.string.ms);
				if (cursor.moveToFirst())
				{
					int lat_i = cursor.getColumnIndex("my_lat");
					int lon_i = cursor.getColumnIndex("my_lon");
					int ping_i = cursor.getColumnIndex("ping_time_icmp");
					int ping_i_sock = cursor.getColumnIndex("ping_time");
					int filesize_i = cursor.getColumnIndex("file_size");
					int uploadfilesize_i = cursor.getColumnIndex("upload_file_size");
					int dl_speed_i = cursor.getColumnIndex("dl_speed");
					int ul_speed_i = cursor.getColumnIndex("ul_speed");
					int netType_i = cursor.getColumnIndex("network_connection_type");
					int tstamp_i = cursor.getColumnIndex("timestamp");
					speedList.clear();
					do
					{
						int filesize = cursor.getInt(filesize_i);
						int uploadFilesize = cursor.getInt(uploadfilesize_i);
						HashMap current = new HashMap();
						// A negative ICMP ping falls back to the socket ping. The "pi" text
						// follows the same rule on the raw strings: ICMP "-1" with socket "42"
						// gives "42 ms", and two "-1" values give "-".
						long ping = Long.parseLong(cursor.getString(ping_i));
						if (ping < 0)
						{
							ping = Long.parseLong(cursor.getString(ping_i_sock));
						}

						current.put("ping_r", String.valueOf(ping));
						String dl = "-";
						int download_speed = cursor.getInt(dl_speed_i);
						// Download speed is shown only when the test file was over 30000, upload
						// only over 20000; otherwise, or when the formatter returns "-1", the cell
						// shows "-".
						if (filesize > 30000)
						{
							String[] speedParts = FormatUtil.formatSpeed(download_speed, true);
							dl = speedParts[0].equals("-1") ? "-" : speedParts[0] + " " + speedParts[1];
						}

						current.put("dl_r", dl);
						dl = "-";
						int upload_speed = cursor.getInt(ul_speed_i);
						if (uploadFilesize > 20000)
						{
							String[] speedParts = FormatUtil.formatSpeed(upload_speed, true);
							dl = speedParts[0].equals("-1") ? "-" : speedParts[0] + " " + speedParts[1];
						}

						current.put("ul_r", dl);
						dl = cursor.getString(ping_i);
						dl = dl.equalsIgnoreCase("-1") ? cursor.getString(ping_i_sock) : dl;
						current.put("pi", dl.equalsIgnoreCase("-1") ? "-" : dl + _ms);
						current.put("iswifi", cursor.getString(netType_i).equalsIgnoreCase("1"));
						current.put("iscurr", false);
						current.put("bars", 5);
						current.put("id", cursor.getString(0));
						current.put("time", TimeFormat.formatDateTime(Long.parseLong(cursor.getString(tstamp_i))));
						speedList.add(current);
						LatLng latLng = new LatLng(cursor.getFloat(lat_i), cursor.getFloat(lon_i));
						MarkerOptions speedOptions = new MarkerOptions();
						// Rows with connection type "1" count as Wi-Fi. These get
						// getWifiIcon(true, false, -1), which falls in the below-0 band,
						// wifi_active_4. Other rows get getTowerIcon(true, 32), which falls in the
						// 20 to 33 band, the full tower icon.
						speedOptions.icon(BitmapDescriptorFactory.fromResource(!cursor.getString(netType_i).equalsIgnoreCase("1") ? getTowerIcon(true, 32) : getWifiIcon(true, false, -1)));
						speedOptions.position(latLng);
						Marker towerMarker = map.addMarker(speedOptions);
						RadarPoint markerPoint = new RadarPoint();
						// This screen position is only provisional; updateRadarPoints recomputes
						// it from the marker when the radar draws.
						markerPoint.position = proj.toScreenLocation(latLng);
						markerPoint.strength = 31;
						markerPoint.isUser = false;
						speedMarkers.put(towerMarker, markerPoint);
						speedRowIds.put(towerMarker, cursor.getString(0));
						map.setOnMarkerClickListener(new SpeedMarkerClickListener(this));
					} while (cursor.moveToNext());
				}
				// The cursor and the database are closed inside the lock, before the adapter is
				// notified.
				cursor.close();
				Tab_SpeedTest.speedTestDb.close();
				try
				{
					listAdapter.notifyDataSetChanged();
				}
				catch (Exception ignore)
				{
				}
				return true;
			}
		}
		return false;
	}


	/**
	 * Needs both a location and a projection. Removing the old marker and circle may fail when
	 * none exist yet, and that failure is ignored. If adding the user marker fails, no circle is
	 * drawn.
	 */
	private static void drawAccuracyCircle(Projection proj)
	{
		if (!(currentLocation == null) && !(proj == null))
		{
			try
			{
				locationMarker.remove();
				Polygon circle = accuracyCircle;
				circle.remove();
			}
			catch (Exception unimportant)
			{
			}

			try
			{
				LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
				MarkerOptions mOptions = new MarkerOptions();
				mOptions.position(latLng);
				mOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.user));
				locationMarker = map.addMarker(mOptions);
			}
			catch (Exception e)
			{
				return;
			}

			// Approximates the accuracy radius on screen with a 12-sided polygon.
			double rad = currentLocation.getAccuracy() / 6376000.000000;
			double deg = 180.0 * Math.asin(rad) / 3.141592653589793;
			LatLng latLng = new LatLng(currentLocation.getLatitude() + deg, currentLocation.getLongitude());
			LatLng centralLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
			int rad_p = Math.abs(proj.toScreenLocation(latLng).y - proj.toScreenLocation(centralLatLng).y);
			LatLng locations[] = new LatLng[12];
			int x = proj.toScreenLocation(centralLatLng).x;
			int y = proj.toScreenLocation(centralLatLng).y;
			// Twelve vertices 30 degrees apart are mapped back to LatLng through the projection,
			// so the shape matches the zoom it was drawn at. centerMap redraws it each time.
			for (int count = 0; count < 12; count++)
			{
				double angle = 6.283185307179586 * count / 12.0;
				int dx = (int) Math.round(x - rad_p * Math.cos(angle));
				int dy = (int) Math.round(y - rad_p * Math.sin(angle));
				locations[12 - count - 1] = proj.fromScreenLocation(new Point(dx, dy));
			}
			try
			{
				PolygonOptions circleOptions = new PolygonOptions();
				circleOptions.addAll(Arrays.asList(locations));
				circleOptions.fillColor(1140850858);
				circleOptions.strokeColor(-2013265750);
				circleOptions.strokeWidth(1.5f);
				accuracyCircle = map.addPolygon(circleOptions);
			}
			catch (NullPointerException npe)
			{
			}
		}
	}

	/**
	 * Always returns true. It only acts when the Wi-Fi layer is shown, building one list row per
	 * SSID and one marker per BSSID from the latest scan.
	 */
	public final boolean updateWifiOverlay()
	{
		if (showing.equals("w"))
		{
			wifiList.clear();
			for (Iterator _iterator = polylines.iterator(); _iterator.hasNext();)
			{
				((Polyline) _iterator.next()).remove();
			}
			map.getProjection();
			int visibleAps = 0;
			// Records the first network seen for each SSID, so later ones with the same SSID merge
			// into that row.
			ConcurrentHashMap rememberedNetworks = new ConcurrentHashMap();
			synchronized (DataConnectionState.scanResults)
			{
				for (Iterator iterator = DataConnectionState.scanResults.values().iterator(); iterator.hasNext();)
				{
					WifiNetwork wifiNetwork = (WifiNetwork) iterator.next();
					// Networks with an empty SSID get neither a row nor a marker.
					if (!wifiNetwork.ssid.equals(""))
					{
						HashMap actRouterInfo = new HashMap();
						actRouterInfo.put("ssid", wifiNetwork.ssid);
						actRouterInfo.put("bssid", wifiNetwork.getBssid());
						actRouterInfo.put("sec", wifiNetwork.isSecured());
						actRouterInfo.put("iswifi", true);
						boolean is_curr_con = false;
						if (DataConnectionState.connectedNetwork != null)
						{
							is_curr_con = DataConnectionState.connectedNetwork.getBssid().equalsIgnoreCase(wifiNetwork.getBssid());
						}
						actRouterInfo.put("iscurr", is_curr_con);
						actRouterInfo.put("lev", wifiNetwork.level);
						actRouterInfo.put("rssi", wifiNetwork.getRssi());
						actRouterInfo.put("capa", wifiNetwork.capabilities);
						actRouterInfo.put("curr", wifiNetwork.connected);
						actRouterInfo.put("bars", wifiNetwork.getSignalBars());
						WifiNetwork existing = (WifiNetwork) rememberedNetworks.get(wifiNetwork.ssid);
						if (existing == null)
						{
							rememberedNetworks.put(wifiNetwork.ssid, wifiNetwork);
							wifiList.add(actRouterInfo);
						}
						else
						{
							// A later network with a stronger level takes over the row's level,
							// bars and BSSID. The curr and iscurr flags stay true once either
							// network set them.
							for (int index = 0; index < wifiList.size(); index++)
							{
								HashMap current = (HashMap) wifiList.get(index);
								if (current.get("ssid").equals(wifiNetwork.ssid))
								{
									Integer level = (Integer) current.get("lev");
									if (wifiNetwork.level > level.intValue())
									{
										current.put("lev", wifiNetwork.level);
										current.put("bars", wifiNetwork.getSignalBars());
										current.put("bssid", wifiNetwork.getBssid());
										if ((Boolean) current.get("curr"))
										{
											current.put("curr", true);
										}
										else
										{
											current.put("curr", wifiNetwork.connected);
										}
										if ((Boolean) current.get("iscurr"))
										{
											current.put("iscurr", true);
										}
										else
										{
											current.put("iscurr", is_curr_con);
										}
									}

								}
							}

						}
						// The marker is replaced only when the state key changes. For example, a
						// network whose bars go from 3 to 4 changes its key from "3truefalse" to
						// "4truefalse", and the old marker is removed.
						MarkerEntry e = (MarkerEntry) wifiBssidMarkers.get(wifiNetwork.getBssid());
						boolean addCurrentMarker = false;
						if (e != null)
						{
							addCurrentMarker = !(MarkerEntry.buildKey(wifiNetwork).equalsIgnoreCase(e.key));
							if (addCurrentMarker)
							{
								wifiBssidMarkers.remove(wifiNetwork.getBssid());
								wifiMarkers.remove(e.marker);
								e.marker.remove();
							}
						}
						else
						{
							addCurrentMarker = true;
						}
						if (addCurrentMarker)
						{
							// A network without a location is listed but not plotted.
							if (wifiNetwork.location != null)
							{
								MarkerOptions wifiOptions = new MarkerOptions();
								wifiOptions.position(new LatLng(wifiNetwork.location.latE6 / 1E06F, wifiNetwork.location.lonE6 / 1E06F));
								wifiOptions.icon(BitmapDescriptorFactory.fromResource(getWifiIcon(wifiNetwork.inRange, wifiNetwork.isSecured(), wifiNetwork.level)));
								Marker wifiMarker = map.addMarker(wifiOptions);
								wifiMarkers.put(wifiMarker, wifiNetwork);
								wifiBssidMarkers.put(wifiNetwork.getBssid(), new MarkerEntry(wifiMarker, wifiNetwork));
							}

						}
						try
						{
							// A missing current location throws inside this check and is ignored,
							// so no lines are drawn and visibleAps stays 0.
							if (wifiNetwork.location != null && wifiNetwork.inRange
									&& Math.abs(wifiNetwork.getLatitude() - currentLocation.getLatitude()) < 0.1
									&& Math.abs(wifiNetwork.getLongitude() - currentLocation.getLongitude()) < 0.1)
							{
								visibleAps++;
								try
								{
									PolylineOptions po = new PolylineOptions().add(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), new LatLng(wifiNetwork.location.latE6 / 1E06F, wifiNetwork.location.lonE6 / 1E06F));
									po.width(3.0f);
									// The line to the connected access point is red; lines to
									// others are blue.
									po.color(wifiNetwork.connected ? 0xFFFF0000 : 0xFF0000FF);
									polylines.add(map.addPolyline(po));
								}
								catch (Exception e3)
								{
								}
							}
						}
						catch (Exception e2)
						{
						}
					}
				}
			}
			map.setOnMarkerClickListener(new WifiMarkerClickListener(this));
			Collections.sort(wifiList, signalComparator);
			try
			{
				listAdapter.notifyDataSetChanged();
			}
			catch (Exception ignore)
			{
			}
			// With the radio on, the text counts every marker in wifiMarkers and the in-range
			// access points near the user.
			if (!DataConnectionState.wifiEnabled)
			{
				connectedStatusText.setText(Main.appResources.getString(R.string.wifi_radio_off));
				towerStatusText.setText("");
			}
			else
			{
				if (DataConnectionState.connectedNetwork != null)
				{
					WifiNetwork con = DataConnectionState.connectedNetwork;
					connectedStatusText.setText(con.ssid + " " + con.linkSpeed + " Mbps");
				}
				else
				{
					connectedStatusText.setText(Main.appResources.getString(R.string.wifi_not_connected));
				}
				towerStatusText.setText(wifiMarkers.size() + Main.appResources.getString(R.string.routers_plotted) + visibleAps + Main.appResources.getString(R.string.in_range));
			}
		}
		return true;
	}

	/**
	 * Turning on refreshes the overlays first so the markers exist, then places the radar points.
	 * Turning off hides the image and clears the point layout. The toast and the sensor listener
	 * are used only when the radar is on.
	 */
	private void updateRadar(boolean animate)
	{
		if (MapState.radarOn)
		{
			Main.boxedFlagA = true;
			refreshMapOverlays();
			AndroidVersion.radarEnabled = MapState.radarOn;
			if (animate)
			{
				UiHelper.show(radarImage, this);
			}
			else
			{
				radarImage.setVisibility(View.VISIBLE);
			}
			updateRadarPoints();
		}
		else
		{
			if (animate)
			{
				UiHelper.hide(radarImage, this);
			}
			Main.boxedFlagA = true;
			radarImage.setVisibility(View.INVISIBLE);
			try
			{
				radarLayout.removeAllViews();
			}
			catch (Exception e)
			{
			}
		}
		if (MapState.radarOn)
		{
			CustomToast.show(Main.appResources.getString(R.string.turn_on_radar), this, Toast.LENGTH_SHORT);
			Main.registerSensorListener(this);
		}
	}

	/**
	 * Radar and satellite do not run together: the radar is forced off before the map type is set.
	 */
	final void updateSatelliteMode()
	{
		MapState.radarOn = false;
		updateRadar(false);
		try
		{
			map.setMapType(MapState.satelliteOn.booleanValue() ? 2 : 1);
			if (MapState.satelliteOn.booleanValue())
			{
				CustomToast.show(Main.appResources.getString(R.string.turn_on_sat), this, Toast.LENGTH_SHORT);
			}
		}
		catch (Exception e)
		{
		}
	}

	/** A fix as a point of the older (Maps v1) map screens, in microdegrees. */
	public static com.google.android.maps.GeoPoint toGeoPoint(Location location)
	{
		return toGeoPoint(location.getLatitude(), location.getLongitude());
	}

	/**
	 * The int cast truncates toward zero, so -0.1234567 becomes -123456 and 51.5 becomes 51500000.
	 */
	public static com.google.android.maps.GeoPoint toGeoPoint(double latitude, double longitude)
	{
		return new com.google.android.maps.GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
	}

	/**
	 * Nothing is found when there are no cells and there is either no located cell or no overview
	 * latitude. In that case the spinner shows, unless the accuracy alert is up, which hides the
	 * spinner and shows the alert icon.
	 */
	static void updateStatusVisibility()
	{
		noDataShown = MapState.cells.size() <= 0 && (MapState.allCells.size() <= 0 || Tab_Overview.instance.getLatitude() == 0.0);
		if (!noDataShown)
		{
			scanningProgress.setVisibility(View.INVISIBLE);
		}
		else
		{
			scanningProgress.setVisibility(View.VISIBLE);
		}
		if (alertShown)
		{
			scanningProgress.setVisibility(View.INVISIBLE);
			alertImage.setVisibility(View.VISIBLE);
		}
		else
		{
			alertImage.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Always redraws the accuracy circle. It moves the camera only when forced or when auto-centre
	 * is on, and keeps the current zoom. With no fix at all, the camera stays where it is.
	 */
	static void centerMap(boolean onlyIfNotCentered)
	{
		drawAccuracyCircle(map.getProjection());
		if (Main.autoCentre || !onlyIfNotCentered)
		{
			LatLng latLng = null;
			if (currentLocation != null)
			{
				latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
			}
			else
			{
				currentLocation = LocationMeasurement.getLastLocation();
				if (currentLocation != null)
				{
					latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
				}

			}
			if (latLng != null)
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, map.getCameraPosition().zoom));
		}
	}

	/**
	 * Back closes the radar instead of leaving the screen while the radar is on.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (MapState.radarOn)
			{
				toggleRadar(false);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Positions are computed again from the current projection, so the points follow panning and
	 * zooming. Wi-Fi strength is (rssi + 113) / 2, so -73 dBm gives 20. Any failure, for example
	 * no current location, leaves the previous radar drawing in place.
	 */
	static void updateRadarPoints()
	{
		try
		{
			if (MapState.radarOn)
			{
				radarPoints.clear();
				Projection proj = map.getProjection();
				RadarPoint marker = new RadarPoint();
				marker.isUser = true;
				marker.position = proj.toScreenLocation(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
				radarPoints.add(marker);
				if (showing.equals("w"))
				{
					for (Marker m: (Set<Marker>) wifiMarkers.keySet())
					{
						RadarPoint point = new RadarPoint();
						WifiNetwork wifiNetwork = (WifiNetwork) wifiMarkers.get(m);
						point.position = proj.toScreenLocation(m.getPosition());
						point.connected = wifiNetwork.connected;
						point.strength = (wifiNetwork.getRssi() + 113) / 2;
						point.isUser = false;
						radarPoints.add(point);
					}

				}
				else if (showing.equals("c"))
				{
					// The stored cell RadarPoints are reused, and only their position is changed.
					for (Marker m: (Set<Marker>) cellMarkers.keySet())
					{
						RadarPoint point = (RadarPoint) cellMarkers.get(m);
						point.position = proj.toScreenLocation(m.getPosition());
						radarPoints.add(point);
					}

				}
				else
				{
					for (Marker m: (Set<Marker>) speedMarkers.keySet())
					{
						RadarPoint point = (RadarPoint) speedMarkers.get(m);
						point.position = proj.toScreenLocation(m.getPosition());
						point.isUser = false;
						radarPoints.add(point);
					}

				}
				radarLayout.removeAllViews();
				radarLayout.destroyDrawingCache();
				Tab_Mapview_Reflect.mapView = new MapOverlayWidget(Tab_Mapview_Reflect.appContext, radarPoints);
				radarLayout.addView(Tab_Mapview_Reflect.mapView);
			}
		}
		catch (Exception ignore)
		{
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Added to the cell scanner in onStart and removed in onStop.
	 */
	RoutineCompleteListener routineListener = new CellScanListener(this);

	/**
	 * Registers a scan routine that runs every 700 ms while the screen is on and stops when it
	 * goes off. onStop removes it by the name "cell_scan_ui", so the two names must match.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		CellScanMeasurement scanner = new CellScanMeasurement();
		Routine.Builder builder = Routine.builder();
		builder.name = "cell_scan_ui";
		builder.type = 1;
		Routine.Builder scanRoutine = builder.add(scanner, new EventSchedule(EventManager.EventType.SCREEN_ON, 700L, 700L))
				.stopWhen(EventCondition.on(EventManager.EventType.SCREEN_OFF));
		scanRoutine.enabled = false;
		RoutineManager.addRoutine(scanRoutine.build());
		RoutineManager.start();
		CellScanMeasurement.addListener(routineListener);
		UiHelper.register(this);
		ActivityCounter.count++;
		Tab_Overview.refreshPending = false;
		Main.boxedFlagA = true;
		Tab_Mapview_Reflect.appContext = this;
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location netLoc;
		try
		{
			netLoc = locationManager.getLastKnownLocation("network");
			LocationHelper.lastNetworkLocation = netLoc;
		}
		catch (Exception e)
		{
			netLoc = null;
		}

		Location gpsLoc = null;
		try
		{
			gpsLoc = locationManager.getLastKnownLocation(LocationHelper.gpsProvider);
		}
		catch (Exception e)
		{
		}

		// The network provider is preferred whenever the device has one.
		if (locationManager.getAllProviders().contains("network"))
		{
			LocationHelper.provider = "network";
		}
		else
		{
			LocationHelper.provider = "gps";
		}
		// If the GPS fix is missing, both ages stay 0. If only the network fix is missing, the GPS
		// age is reset to 0 when the second subtraction throws.
		long now = new Date().getTime();
		long netAge = 0;
		long gpsAge;
		try
		{
			gpsAge = now - gpsLoc.getTime();
			netAge = now - netLoc.getTime();
		}
		catch (Exception e)
		{
			gpsAge = 0;
		}

		// When either fix is older than 300000 ms, the younger one wins: GPS 10 minutes old
		// against network 1 minute gives the network fix. Otherwise GPS is preferred, for example
		// GPS 2 minutes against network 30 s. With one fix, that one is used; with none, the
		// overview's location is used.
		if (gpsLoc != null && netLoc != null)
		{
			if (gpsAge > 300000 || netAge > 300000)
			{
				currentLocation = gpsAge < netAge ? gpsLoc : netLoc;
			}
			else
			{
				currentLocation = gpsLoc;
			}
		}
		else
		{
			currentLocation = gpsLoc != null ? gpsLoc : netLoc;
		}

		if (currentLocation != null)
		{
			LocationHelper.lastLocation = currentLocation;
		}
		else
		{
			currentLocation = Tab_Overview.instance.location;
		}

		// For a fix that is not the GPS one, the accuracy text can switch to imprecise and the
		// alert is set. A chosen GPS fix always shows its accuracy in metres.
		if (!(gpsLoc == currentLocation))
		{
			if (currentLocation != null)
			{
				int acc = 333;
				if (currentLocation.hasAccuracy())
				{
					acc = (int) Math.round(currentLocation.getAccuracy());
					acc = Math.round(acc);
				}
				gpsStatusText.setText(acc < 250 ? Main.appResources.getString(R.string.location_accuracy) + acc + "m" : Main
					.appResources.getString(R.string.location_imprecise));
				// The alert is raised for accuracy of 250 m or more. That includes the 333 default
				// used when the fix has no accuracy.
				alertShown = acc >= 250;
				firstRun = false;
				updateStatusVisibility();
			}
			else
			{
				gpsStatusText.setText(Main.appResources.getString(R.string.listening_for_location));
			}

		}
		else if (currentLocation != null)
		{
			int acc = 333;
			if (currentLocation.hasAccuracy())
			{
				acc = (int) Math.round(currentLocation.getAccuracy());
				acc = Math.round(acc);
			}
			gpsStatusText.setText(Main.appResources.getString(R.string.location_accuracy) + acc + "m");
		}
		listSwitch.touchListener = new ListSwitchListener(this);
		Main.lastTimestamp = 0;
		try
		{
			centerMap(true);
			// The loader fetches the larger area when the Wi-Fi layer is shown. Because it is not
			// single-shot, it then starts one more pass with the other area size. Failures to
			// start it are ignored.
			mapDataLoader = new MapDataLoader(showing.equals("w"), false, false);
			mapDataLoader.execute();
		}
		catch (Exception e)
		{
		}

		refreshMapOverlays();
		// Registered here and removed in onStop.
		cellWifiListener = new CellWifiChangeHandler(this);
		Tab_Mapview_Reflect.addListener(cellWifiListener);
	}
	
	/**
	 * Zooms around the current camera target to the level saved for the current layer. A showing
	 * value that matches no key uses the speeds entry.
	 */
	static void zoomMap()
	{
		if (map != null)
		{
			int currentMapViewMode = -1;
			for (String modeKey : modeKeys)
			{
				currentMapViewMode++;
				if (showing.equals(modeKey))
				{
					break;
				}
			}
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, zoomLevels[currentMapViewMode]));
			Tab_Overview.refreshPending = false;
			Main.boxedFlagA = true;
		}
	}

	/**
	 * Stores the camera zoom truncated and capped at 50, so 16.7 is saved as 16. The next zoomMap
	 * for this layer restores it.
	 */
	static void saveZoomLevel()
	{
		int currentMapMode = -1;
		for (String modeKey : modeKeys)
		{
			currentMapMode++;
			if (showing.equals(modeKey))
			{
				break;
			}
		}
		if (map != null)
		{
			try
			{
				zoomLevels[currentMapMode] = Math.min(50, (int) map.getCameraPosition().zoom);
			}
			catch (Exception ignore)
			{
			}
		}
	}

	/**
	 * The connection result arrives later in onConnected or onConnectionFailed. setupMap(false)
	 * clears the map and recenters only if auto-centre is on, and the overlays are rebuilt right
	 * away. In mode "l" the list opens without animation.
	 */
	@Override
	public void onResume()
	{
		if (apiClient != null)
		{
			apiClient.connect();
		}
		setupMap(false);
		new StringBuilder("mapview-").append(showing).append("-").append(mode);
		DataConnectionState.addListener(wifiScanListener);
		setRequestedOrientation(Main.portraitPhone ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		refreshMapOverlays();
		if (mode.equalsIgnoreCase("l"))
		{
			showList(false);
			updateListAdapter();
			listView.setVisibility(View.VISIBLE);
		}
		super.onResume();
		Main.lastTimestamp = 0;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Disconnects when connected or still connecting, so no updates are registered after
		// the pause.
		if (apiClient != null)
		{
			if (apiClient.isConnected() || apiClient.isConnecting())
			{
				apiClient.disconnect();
			}
		}
		// Removes the platform listener that startLocationUpdates may have registered; the error
		// when it was never registered is ignored.
		try
		{
			locationManager.removeUpdates(Tab_Mapview_Reflect.locationListener);
		}
		catch (Exception ignore)
		{
		}
		DataConnectionState.removeListener(wifiScanListener);
		Main.boxedFlagA = false;
		// Saves the current zoom for this layer before leaving, so the next setupMap can restore
		// it.
		saveZoomLevel();
	}

	/**
	 * Undoes what onStart registered, then posts DelayedActivityClose to run after 1000 ms.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		RoutineManager.removeRoutine("cell_scan_ui");
		CellScanMeasurement.removeListener(routineListener);
		UiHelper.unregister();
		Tab_Mapview_Reflect.removeListener(cellWifiListener);
		Main.boxedFlagA = false;
		ActivityCounter.count--;
		DelayedActivityClose delayedClose = new DelayedActivityClose(this);
		new Handler().postDelayed(delayedClose, 1000);
	}

	/**
	 * Drops the static references to this screen's radar layout and overlay widget.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Main.boxedFlagA = false;
		radarLayout = null;
		Tab_Mapview_Reflect.mapView = null;
	}

	/**
	 * Does not call super, so no instance state is saved for this activity.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
	}


	/**
	 * Picks a tower icon by percentage band: below 3 gives level 1, below 6 level 2, below 13
	 * level 3, below 20 level 4. For example, 10 gives level 3 and 25 gives the full icon. active
	 * chooses between the active and inactive sets.
	 */
	private static int getTowerIcon(boolean active, int percent)
	{
		int resId;
		if (active)
		{
			resId = percent < 3 ? R.drawable.tower_active_1 :
				percent < 6 ? R.drawable.tower_active_2 :
					percent < 13 ? R.drawable.tower_active_3 :
						percent < 20 ? R.drawable.tower_active_4 :
							percent > 33 ? R.drawable.tower_active_1 : R.drawable.tower_active_full;
		}
		else
		{
			resId = percent < 3 ? R.drawable.tower_inactive_1 :
				percent < 6 ? R.drawable.tower_inactive_2 :
					percent < 13 ? R.drawable.tower_inactive_3 :
						percent < 20 ? R.drawable.tower_inactive_4 :
							percent > 33 ? R.drawable.tower_inactive_1 : R.drawable.tower_inactive_full;
		}

		return resId;
	}

	/**
	 * Picks a Wi-Fi icon by dBm band: below -95 gives 0, below -80 gives 1, below -65 gives 2,
	 * below -50 gives 3, below 0 gives 4, and 0 or above gives 0. For example, -70 gives 2.
	 * secured chooses the "l" variants and active the active set.
	 */
	private static int getWifiIcon(boolean active, boolean secured, int signal)
	{
		int resId = R.drawable.wifi_active_0;
		if (!secured)
		{
			resId = active ? signal < -95 ? R.drawable.wifi_active_0 :
				signal < -80 ? R.drawable.wifi_active_1 :
					signal < -65 ? R.drawable.wifi_active_2 :
						signal < -50 ? R.drawable.wifi_active_3 :
							signal < 0 ? R.drawable.wifi_active_4 : signal > 0 ? R.drawable.wifi_active_0 : R.drawable.wifi_active_0 : signal < -95 ? R.drawable.wifi_inactive_0 :
				signal < -80 ? R.drawable.wifi_inactive_1 :
					signal < -65 ? R.drawable.wifi_inactive_2 :
						signal < -50 ? R.drawable.wifi_inactive_3 :
							signal < 0 ? R.drawable.wifi_inactive_4 : signal > 0 ? R.drawable.wifi_inactive_0 : R.drawable.wifi_inactive_0;
		}
		else
		{
			resId = active ? signal < -95 ? R.drawable.wifi_active_l0 :
				signal < -80 ? R.drawable.wifi_active_l1 :
					signal < -65 ? R.drawable.wifi_active_l2 :
						signal < -50 ? R.drawable.wifi_active_l3 :
							signal < 0 ? R.drawable.wifi_active_l4 : signal > 0 ? R.drawable.wifi_active_l0 : R.drawable.wifi_active_l0 : signal < -95 ? R.drawable.wifi_inactive_l0 :
				signal < -80 ? R.drawable.wifi_inactive_l1 :
					signal < -65 ? R.drawable.wifi_inactive_l2 :
						signal < -50 ? R.drawable.wifi_inactive_l3 :
							signal < 0 ? R.drawable.wifi_inactive_l4 : signal > 0 ? R.drawable.wifi_inactive_l0 : R.drawable.wifi_inactive_l0;
		}
		return resId;
	}

	/**
	 * Reuses the overview menu and removes the items not used here. The report item becomes the
	 * speed-test export, and the contact and info items are retitled in onPrepareOptionsMenu as
	 * the radar and satellite toggles.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.tab_overview_menu, menu);
		int[] desiredAction = new int[]
			{
				R.id.help, R.id.help_map, R.id.help_speed, R.id.help_mysig, R.id.rate, R.id.share, R.id.weathersignal, R.id.advanced_mode
			};
		for (int y = 0; y < desiredAction.length; y++)
		{
			menu.removeItem(desiredAction[y]);
		}
		MenuItem item = menu.findItem(R.id.report);
		item.setTitle("Save speed tests to SDcard");
		item.setIcon(R.drawable.ic_menu_save);
		menu.findItem(R.id.contact).setIcon(null);
		item.setVisible(true);
		menu.findItem(R.id.contact).setVisible(true);
		menu.findItem(R.id.info).setIcon(null);
		return true;
	}

	/**
	 * Runs each time the menu is shown, so the check marks always match the MapState flags.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item = menu.findItem(R.id.contact);
		item.setTitle(R.string.radar);
		item.setCheckable(true);
		item.setChecked(MapState.radarOn);
		item = menu.findItem(R.id.info);
		item.setTitle(R.string.satellite);
		item.setCheckable(true);
		item.setChecked(MapState.satelliteOn);
		return true;
	}

	/**
	 * info toggles satellite, contact toggles radar, rate reloads data for the visible map area,
	 * report exports to CSV, and home returns to Main, clearing the activities above it. Only
	 * report and home return true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean returnVal = false;
		switch (item.getItemId())
		{
			case R.id.info:
				item.setChecked(MapState.satelliteOn);
				MapState.satelliteOn = !MapState.satelliteOn;
				updateSatelliteMode();
				break;
			case R.id.contact:
				item.setChecked(MapState.radarOn);
				toggleRadar(true);
				break;
			case R.id.rate:
				mapDataLoader = new MapDataLoader(showing.equals("w"), false, true);
				mapDataLoader.execute();
				break;
			case R.id.report:
				new SpeedTestExporter(this).execute();
				returnVal = true;
				break;
			case android.R.id.home:
				Intent i = new Intent(this, Main.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				returnVal = true;
				break;
			default:
				AppState.handleMenuAction(this, item.getItemId(), this, "coverage");
				break;
		}

		return returnVal;
	}

	/**
	 * Sorts rows by "lev" in descending order, with level 0 last. Levels -60, 0 and -80 sort as
	 * -60, -80, 0. A missing or non-Integer level makes the pair compare equal.
	 */
	private static final class SignalLevelComparator implements Comparator
	{
		private SignalLevelComparator()
		{
		}

		@Override
		public final int compare(Object lhs, Object rhs)
		{
			HashMap l = (HashMap) lhs;
			HashMap r = (HashMap) rhs;
			try
			{
				int lq = (Integer) l.get("lev");
				int rq = (Integer) r.get("lev");
				if (lq == rq && rq == 0) return 0;

				if (lq == 0) return +1;
				if (rq == 0) return -1;

				if (lq > rq) return -1;
				if (lq < rq) return +1;
			}
			catch (Exception ignore)
			{
			}
			return 0;
		}

	}

	/**
	 * Pairs a marker with a state key. A changed key means the marker must be redrawn.
	 */
	private static final class MarkerEntry
	{

		Marker marker;
		String key;

		MarkerEntry(Marker marker, WifiNetwork network)
		{
			this.marker = marker;
			key = buildKey(network);
		}

		MarkerEntry(Marker marker, SignalCalculator sc)
		{
			this.marker = marker;
			key = sc.getKey();
		}

		/**
		 * Joins bars, in-range and connected, for example "3truefalse".
		 */
		static String buildKey(WifiNetwork in)
		{
			return "" + in.getSignalBars() + in.inRange + in.connected;
		}

	}

	/**
	 * Runs the CSV export off the UI thread and shows a toast when it finishes. The constructor
	 * sets both flags to true.
	 */
	private final class SpeedTestExporter extends AsyncTask
	{
		Context appContext;
		boolean showToast, writeFile;

		public SpeedTestExporter(Context context)
		{
			appContext = context;
			showToast = true;
			writeFile = true;
		}

		@Override
		protected final void onPreExecute()
		{
		}

		@Override
		protected final Object doInBackground(Object[] params)
		{
			return exportCsv();
		}

		@Override
		protected final void onPostExecute(Object result)
		{
			if (showToast)
			{
				if (writeFile)
				{
					try
					{
						Toast.makeText(Mapview_Google.this, Main.appResources.getString(R.string.wrote_to_folder), Toast.LENGTH_LONG).show();
					}
					catch (Exception ignore)
					{
					}
				}
			}
		}

		/**
		 * Writes osm_speedtests_ followed by a timestamp and .csv. The database is opened,
		 * exported and closed while holding the lock on the instance returned by getInstance.
		 */
		private Void exportCsv()
		{
			if (writeFile)
			{
				String ts = TimeFormat.formatForFile(new Timestamp(System.currentTimeMillis()));
				synchronized (SpeedTestDatabase.getInstance(appContext))
				{
					SpeedTestDatabase.getInstance(appContext).open();
					CsvExporter fromDb = new CsvExporter(SpeedTestDatabase.getInstance(appContext).db,
							"osm_speedtests_" + ts + ".csv");

					fromDb.export();

					SpeedTestDatabase.getInstance(appContext).close();
				}
			}
			return null;
		}
	}

	/**
	 * onPreExecute reads the visible region on the UI thread; the fetch runs in the background.
	 * onPostExecute redraws the overlays and, unless singleShot is set, starts one single-shot
	 * pass with wideArea flipped, so each chain fetches twice.
	 */
	public final class MapDataLoader extends AsyncTask
	{
		/**
		 * The far-right and near-left corners of the visible region, used as the fetch box when
		 * asked for or when there is no fix.
		 */
		LatLng northEast, southWest;

		boolean wideArea, singleShot, useMapBounds;

		public MapDataLoader(boolean wideArea, boolean oneshot, boolean mapBounds)
		{
			singleShot = false;
			this.wideArea = wideArea;
			singleShot = oneshot;
			useMapBounds = mapBounds;
		}

		@Override
		protected final void onPreExecute()
		{
			northEast = map.getProjection().getVisibleRegion().farRight;
			southWest = map.getProjection().getVisibleRegion().nearLeft;
		}

		@Override
		protected final Object doInBackground(Object[] params)
		{
			return fetchArea();
		}

		@Override
		protected final void onPostExecute(Object result)
		{
			refreshMapOverlays();
			if (!singleShot)
			{
				new MapDataLoader(!wideArea, true, useMapBounds).execute();
			}
		}

		/**
		 * Around a fix, the half-size of 0.00675 degree is scaled by 0.7 when wideArea is set and
		 * by 1.3 otherwise. Longitude is widened by 1/cos(latitude). At latitude 60 without
		 * wideArea, the box spans 0.008775 degree north and south and 0.01755 degree east and
		 * west.
		 */
		private Void fetchArea()
		{
			double halfLatSize = 0.00675;
			double halfLongSize = 0.5 * 0.0135;
			double latA, longA, latB, longB;
			if (useMapBounds || currentLocation == null)
			{
				latA = northEast.latitude;
				longA = northEast.longitude;
				latB = southWest.latitude;
				longB = southWest.longitude;
			}
			else
			{
				latA = currentLocation.getLatitude();
				longA = currentLocation.getLongitude();
				halfLatSize *= wideArea ? 0.7 : 1.3;
				halfLongSize *= wideArea ? 0.7 : 1.3;
				halfLongSize = Math.abs(halfLongSize / Math.cos(Math.toRadians(latA)));
				latB = latA - halfLatSize;
				longB = longA - halfLongSize;
				latA += halfLatSize;
				longA += halfLongSize;
			}
			boolean appFlag = MyApplication.debug;
			try
			{
				boolean offline = false;
				if (offline)
				{
					throw (ParserConfigurationException) null;
				}
				if (offline)
				{
					throw (SAXException) null;
				}
				// Parser, XML and I/O failures from the fetch are caught and ignored, and the task
				// still returns null, so onPostExecute redraws with whatever data is present.
				CellDataFetcher.fetch(wideArea, latA, longA, latB, longB);
			}
			catch (ParserConfigurationException pce)
			{
				boolean appFlag2 = MyApplication.debug;
			}
			catch (SAXException se)
			{
				boolean appFlag2 = MyApplication.debug;
			}
			catch (IOException ce)
			{
				boolean appFlag2 = MyApplication.debug;
			}

			return null;
		}

	}

}
