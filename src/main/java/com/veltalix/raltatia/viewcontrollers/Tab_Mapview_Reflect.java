/*
 * Holds static, process-wide map state (an overlay widget, status and refresh-count values, a
 * location listener and an application context) and a private raw list in which
 * OnCellWifiChangedListener instances are registered and unregistered.
 */
package com.veltalix.raltatia.viewcontrollers;

import android.content.Context;
import android.location.LocationListener;

import com.veltalix.raltatia.customwidgets.MapOverlayWidget;

import java.util.ArrayList;
import java.util.List;

public class Tab_Mapview_Reflect {
	
	 public interface OnCellWifiChangedListener {
		 
	 }

	 public static MapOverlayWidget mapView;
	public static int mapStatus;
	public static int mapRefreshCount = 0;
	public static LocationListener locationListener;
	public static Context appContext;
	private static List listeners = new ArrayList();
	
    public static void addListener(OnCellWifiChangedListener toAdd) {
       listeners.add(toAdd);
    }
    
    public static void removeListener(OnCellWifiChangedListener toRemove) {
       // List.remove(Object) drops only the first equal entry, so a listener added twice needs two
       // removals.
       listeners.remove(toRemove);
    }
   
}
