// Stand-in for Google Play services' LocationClient: connects on the main looper and forwards the fixes of Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();
    private final Runnable onConnect;
    private boolean connected;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                          GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        // The failure listener is ignored: connecting never fails here, while Play services
        // reports failures to it.
        this.context = context;
        onConnect = () -> {
            connected = true;
            callbacks.onConnected(null);
        };
    }

    public void connect() {
        if (!connected && !handler.hasCallbacks(onConnect)) {
            handler.post(onConnect);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        handler.removeCallbacks(onConnect);
        for (LocationListener listener : listeners.keySet().toArray(new LocationListener[0])) {
            removeLocationUpdates(listener);
        }
        connected = false;
    }

    public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
        // Play services throws IllegalStateException when the client is not connected; this stub
        // registers anyway.
        removeLocationUpdates(listener);
        android.location.LocationListener platform = listener::onLocationChanged;
        listeners.put(listener, platform);
        android.location.LocationRequest platformRequest = new android.location.LocationRequest.Builder(request.interval)
                .setQuality(request.priority).setMinUpdateIntervalMillis(request.fastestInterval).build();
        LocationManager manager = manager();
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, platformRequest, context.getMainExecutor(), platform);
            }
        }
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener platform = listeners.remove(listener);
        if (platform != null) {
            manager().removeUpdates(platform);
        }
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
