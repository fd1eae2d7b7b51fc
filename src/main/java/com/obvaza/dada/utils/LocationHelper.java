package com.obvaza.dada.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.obvaza.dada.DadaApplication;

import java.util.List;

/**
 * Gets one location fix from the platform LocationManager and saves it with
 * DataHelper.setLatitude/setLongitude. The newest last known location of an enabled provider is
 * used when there is one; otherwise updates are requested until the first fix or a timeout. The
 * listener is always called once on the main thread. Without a fix the saved latitude and
 * longitude are emptied, so a stale fix is never used.
 */
public class LocationHelper {

    /** How long to wait for a fresh fix when no provider knows a last location. */
    private static final long TIMEOUT = 15 * 1000;

    public interface FetchLocationListener {
        void onFetchLocation();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LocationManager mLocationManager;
    private FetchLocationListener mListener;
    private boolean mUpdatesRequested;

    private final LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            finish(location);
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

    private final Runnable mTimeout = new Runnable() {

        @Override
        public void run() {
            finish(null);
        }
    };

    public void init(FetchLocationListener listener) {
        mListener = listener;
        mLocationManager = (LocationManager) DadaApplication.getInstance()
                .getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = null;
        Location last = null;
        try {
            providers = mLocationManager.getProviders(true);
            if (providers != null) {
                for (String provider : providers) {
                    Location location = mLocationManager.getLastKnownLocation(provider);
                    if (location != null && (last == null || location.getTime() > last.getTime())) {
                        last = location;
                    }
                }
            }
            if (last == null && providers != null && !providers.isEmpty()) {
                for (String provider : providers) {
                    mLocationManager.requestLocationUpdates(provider, 0, 0, mLocationListener,
                            Looper.getMainLooper());
                }
                mUpdatesRequested = true;
                mHandler.postDelayed(mTimeout, TIMEOUT);
                return;
            }
        } catch (SecurityException e) {
            // No location permission: handled as no fix.
            LogInfo.log("LocationHelper", "no location permission: " + e);
        }
        // Delivered through the handler so the listener never runs inside init().
        final Location result = last;
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                finish(result);
            }
        });
    }

    /**
     * Cancels the location updates and any pending callback; the listener is not called after
     * this.
     */
    public void stop() {
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
        removeUpdates();
    }

    private void removeUpdates() {
        if (mUpdatesRequested && mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
        mUpdatesRequested = false;
    }

    private void finish(Location location) {
        FetchLocationListener listener = mListener;
        stop();
        if (listener == null) {
            return;
        }
        if (location != null) {
            DataHelper.setLatitude(String.valueOf(location.getLatitude()));
            DataHelper.setLongitude(String.valueOf(location.getLongitude()));
        } else {
            DataHelper.setLatitude("");
            DataHelper.setLongitude("");
        }
        listener.onFetchLocation();
    }
}
