/*
 * Shows a Google map for choosing a location. The map opens centred at zoom 17 on the latitude and
 * longitude in Tab_Overview.signalData and draws one user marker at LocationHelper.lastLocation.
 * The map view and location listener are static, so the static helpers centerOnUserLocation and
 * showLocation act on the screen created last. Both use mapView, so an onCreate must have run
 * first. centerOnUserLocation recentres on the last fix and registers a location listener that
 * onStop unregisters.
 */
package com.veltalix.raltatia.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.veltalix.raltatia.R;
import com.veltalix.raltatia.viewcontrollers.Tab_Overview;

public class AlvManuallySelectLocation extends MapActivity
{
	/**
	 * Overwritten by each onCreate, so the static helpers always work on the most recently created
	 * screen.
	 */
	static MapView mapView;
	static Context context;
	private static ImageView locationButton;
	private static Button reportButton;
	int mapRight = 0;
	int mapLeft = 0;
	private static Mapview_Google mapHelper = new Mapview_Google();
	
	GeoPoint centerPoint = null;

	@Override
	protected void onCreate(Bundle savedInstanceState){
	   super.onCreate(savedInstanceState);
	   setContentView(R.layout.maually_select_location);
	   locationButton = (ImageView) findViewById(R.id.my_location);
	   mapView = (MapView) findViewById(R.id.map);
	   locationButton.setOnClickListener(new Alv_LocateClickListener(this));
	   context = this;
	   reportButton = (Button) findViewById(R.id.report);
	   reportButton.setOnClickListener(new Alv_ReportClickListener(this));
	   Log.i("ManuallySelectLoc", "map right " + mapRight);
	   // The map opens on the Tab_Overview.signalData point, while the marker drawn by
	   // refreshUserOverlay sits at LocationHelper.lastLocation, so the two can differ.
	   centerPoint = Mapview_Google.toGeoPoint(Tab_Overview.signalData.getLatitude(), Tab_Overview.signalData.getLongitude());
	   mapView.getController().setCenter(centerPoint);
	   mapView.getController().setZoom(17);
	   mapView.setBuiltInZoomControls(true);
	   Drawable drawable = getResources().getDrawable(R.drawable.user);
	   drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	   refreshUserOverlay();
	}

	/** Centers the map on the last known location and starts listening for a more accurate fix. */
	static void centerOnUserLocation(AlvManuallySelectLocation activity){
	   // The overlay is refreshed before recentring, so the marker and the centre both come from
	   // the same lastLocation.
	   activity.refreshUserOverlay();
	   // Degrees are scaled to integer microdegrees, truncating toward zero: 52.5200129 becomes
	   // 52520012.
	   mapView.getController().setCenter(new GeoPoint(
	                    ((int) (LocationHelper.lastLocation.getLatitude() * 1E6)),
	                    ((int) (LocationHelper.lastLocation.getLongitude() * 1E6))));
	   Toast.makeText(activity, "Looking for more accurate location", Toast.LENGTH_LONG).show();
	   locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	   // Any listener from an earlier call is removed first, so repeated calls leave only one
	   // listener registered through this method.
	   if (locationListener != null) {
	      locationManager.removeUpdates(locationListener);
	   }
	   locationListener = new Alv_LocationListener();
	   // Updates come from the provider held in LocationHelper, at most every 5000 ms and with no
	   // minimum distance.
	   locationManager.requestLocationUpdates(LocationHelper.provider, 5000L, 0.0F, locationListener);
	}


	static LocationManager locationManager;
	static LocationListener locationListener;


	@Override
	public void onResume() {
	      super.onResume();
	}


	@Override
	public void onPause() {
	      super.onPause();
	}

	    @Override
	public void onStop() {
	      super.onStop();
	      try{
	    	  // If centerOnUserLocation never ran, locationManager is still null; the resulting
	    	  // exception is caught and ignored.
	    	  locationManager.removeUpdates(locationListener);
	      }
	      catch(Exception e){}
	}


	@Override
	protected boolean isRouteDisplayed() {
	   return false;
	}

	   @Override
	   public boolean onKeyDown(int keyCode, KeyEvent event) {
	         // S toggles satellite imagery and Z shows the zoom controls. Both consume the event;
	         // other keys get the default handling.
	         if (keyCode == KeyEvent.KEYCODE_S) {
	               mapView.setSatellite(!mapView.isSatellite());
	               return true;
	         }else if (keyCode == KeyEvent.KEYCODE_Z) {
	               mapView.displayZoomControls(true);
	               return true;
	         }
	         return super.onKeyDown(keyCode, event);
	   }

	       /**
	        * Replaces every overlay with a single marker at LocationHelper.lastLocation. Any exception is
	        * ignored.
	        */
	       final void refreshUserOverlay(){
	           try{
	           //clear old overlays before adding the new one
	           mapView.getOverlays().clear();

	           Drawable nextDrawable = Main.appResources.getDrawable(R.drawable.user);

	           UserLocationOverlay UserLocOverlays = new UserLocationOverlay(this, nextDrawable, new GeoPoint(
	                            ((int) (LocationHelper.lastLocation.getLatitude() * 1E6)),
	                            ((int) (LocationHelper.lastLocation.getLongitude() * 1E6))));

	           mapView.getOverlays().add(UserLocOverlays);
	           mapView.invalidate();}
	           catch(Exception e){}
	   }

	    /**
	     * Works like refreshUserOverlay but places the marker at the given fix. It uses the static
	     * mapView, so an onCreate must have run. Any exception, including one from a null loc, is
	     * swallowed.
	     */
	    public static void showLocation(Location loc){
		    try{
		           //clear old overlays before adding the new one
		           mapView.getOverlays().clear();

		           Drawable nextDrawable = Main.appResources.getDrawable(R.drawable.user);

		           UserLocationOverlay UserLocOverlays = new UserLocationOverlay(new AlvManuallySelectLocation(), nextDrawable, new GeoPoint(
		                            ((int) (loc.getLatitude() * 1E6)),
		                            ((int) (loc.getLongitude() * 1E6))));

		           mapView.getOverlays().add(UserLocOverlays);
		           mapView.invalidate();}
		           catch(Exception e){}
	    }
}
