/*
 * An activity that hosts a MapView and forwards each lifecycle callback to it. When the map first
 * becomes available, it centres the camera on a fixed coordinate at zoom 13 and adds a tile
 * overlay backed by MapCallback. initMap runs in onCreate and again in onResume because getMap can
 * return null until the map is ready. Once googleMap is set, the null check stops the camera move
 * and the overlay from being repeated. readStream is a separate static helper that buffers an
 * input stream into a byte array.
 */
package com.veltalix.raltatia.library;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.veltalix.raltatia.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MapTest extends FragmentActivity{
    
    private GoogleMap googleMap;
    private MapView mapView;  
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);                
        setContentView(R.layout.maptest);
        mapView =  (MapView) findViewById(R.id.map);
        // MapView needs its lifecycle calls forwarded from the host, starting with the saved state
        // bundle here.
        mapView.onCreate(savedInstanceState);             
        initMap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        initMap();
    }
    
    private void initMap(){
        // Guards against adding a second overlay on later resumes; the body does nothing until
        // getMap returns a map.
        if (googleMap == null) {
            googleMap =  ( (MapView) findViewById( R.id.map ) ).getMap();   
            if(googleMap!=null){
                LatLng latLng = new LatLng(-33.88, 151.21);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,13));                
                TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
                tileOverlayOptions.tileProvider(new MapCallback());
                googleMap.addTileOverlay(tileOverlayOptions);
            }
        }     
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {        
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
    
    /**
     * Reads up to 1024 bytes at a time until read returns -1 and appends only the count actually
     * read. An empty stream gives an empty array, and closing the stream is left to the caller.
     */
    public static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while(true) {
            int count = in.read(buf);
            if(count == -1) break;
            byteArrayOutputStream.write(buf, 0, count);
        }
        return byteArrayOutputStream.toByteArray();
    }   
    

}
