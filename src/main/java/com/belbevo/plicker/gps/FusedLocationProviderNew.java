package com.belbevo.plicker.gps;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.belbevo.plicker.utils.AppUtil;

/**
 * Location updates from the platform LocationManager. Updates start when it is made, from the GPS
 * and network providers that are enabled and permitted, every updateInterval ms; each fix goes to
 * callback.onNotify(Location) on the main thread until stopUpdates.
 */
public class FusedLocationProviderNew implements LocationListener {

    public interface NotifyCallback {
        void onNotify(Object location);
    }

    /** Minimum time between updates in ms, read when a provider is made. */
    public static long updateInterval = 5000L;

    private final LocationManager locationManager;
    private final NotifyCallback callback;

    @SuppressLint("MissingPermission")
    public FusedLocationProviderNew(Activity activity, NotifyCallback callback) {
        this.callback = callback;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean fine = AppUtil.isGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean coarse = fine || AppUtil.isGranted(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (locationManager == null) {
            return;
        }
        if (fine && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, updateInterval, 0, this,
                    Looper.getMainLooper());
        }
        if (coarse && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, updateInterval, 0, this,
                    Looper.getMainLooper());
        }
    }

    public void stopUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        callback.onNotify(location);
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
}
