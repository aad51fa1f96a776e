// Stands in for the Baidu LocationClient: takes fixes from Android's LocationManager and hands the latest to its listeners every scanSpan ms (once when scanSpan < 1000).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private Location last;

    private final LocationListener fixes = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            last = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            // With no fix yet, the listeners get nothing this round; the real Baidu client still
            // calls them, with a BDLocation whose locType marks the failure.
            if (last != null) {
                BDLocation location = new BDLocation(last.getLatitude(), last.getLongitude());
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        String provider = option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            last = locationManager.getLastKnownLocation(provider);
            locationManager.requestLocationUpdates(provider, option.scanSpan, 0, fixes, Looper.getMainLooper());
        } catch (SecurityException e) {
            return; // no location permission: no fixes, as the real client reports none
        }
        handler.postDelayed(deliver, option.scanSpan);
    }

    public void stop() {
        locationManager.removeUpdates(fixes);
        handler.removeCallbacks(deliver);
    }
}
