/*
 * Tracks the device's most recent location through a singleton that holds the first Context it is
 * given. The constructor picks a location provider, startUpdates seeds the last known fix and
 * subscribes the listener, and stopUpdates unsubscribes it. The listener and the seed step both
 * store into lastLocation, which the longitude and latitude getters turn into text. Failures from
 * the location service are caught and ignored, leaving the tracker without a fix.
 */
package com.ixriza.ctk.report;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.ixriza.ctk.util.Logger;

import java.util.List;

public class LocationTracker {

    private static final String TAG = Logger.PREFIX + LocationTracker.class.getSimpleName();

    // 单例模式
    private static volatile LocationTracker instance;

    private Context context;
    private LocationManager locationManager;
    private String provider;
    private Location lastLocation;

    // 位置变化监听
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Logger.debug(TAG, "地理位置信息更新：" + location);
            final float accuracy = location.getAccuracy();
            LocationTracker.this.lastLocation = location;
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

    /**
     * The network provider is preferred over GPS among enabled providers. If neither is enabled,
     * or the service call throws, provider stays null and startUpdates returns early.
     */
    private LocationTracker (Context context) {
        this.context = context;
        try {
            locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = locationManager.getProviders(true);
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Without either location permission this returns before touching the manager.
     */
    public void stopUpdates() {
        Logger.debug(TAG, "取消监听地理位置变化");
        if (!hasLocationPermission()) {
            return;
        }
        try {
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Fine or coarse permission is enough; an exception from the check counts as no permission.
     */
    public boolean hasLocationPermission () {
        try {
            return ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception ex) {
            Logger.debug("OneMTCTK", "no permission location");
            return false;
        }
    }

    /**
     * Yields "0" until a fix arrives, so callers always get a parsable number.
     */
    public String getLongitudeText () {
        return lastLocation != null ? String.valueOf(lastLocation.getLongitude()) : "0";
    }

    public String getLatitudeText () {
        return lastLocation != null ? String.valueOf(lastLocation.getLatitude()) : "0";
    }

    /**
     * Only the first call's context is used; later contexts are ignored once the instance exists.
     */
    public static LocationTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationTracker.class) {
                if (instance == null) {
                    instance = new LocationTracker(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns early when no provider was chosen or no permission is granted. Otherwise it seeds
     * lastLocation from the last known fix, so the getters have a value before the first update,
     * then asks for updates at most every 600000 ms (10 minutes) and 1000 m.
     */
    public void startUpdates() {
        Logger.debug(TAG, "开始启动监听地理位置变化");
        if (provider == null) {
            return;
        }
        if (!hasLocationPermission() || TextUtils.isEmpty(provider)) {
            Logger.debug(TAG, "无地理位置权限或取不到LocationManager的PROVIDER，启动失败");
            return;
        }

        try {
            final Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                lastLocation = location;
            }
            locationManager.requestLocationUpdates(provider, 600000, 1000, locationListener);
        } catch (Throwable t) {
        }
    }

}
