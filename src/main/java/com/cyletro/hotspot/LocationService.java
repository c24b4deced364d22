/*
 * Runs as a started and bound service that wraps a Play services LocationClient and forwards every
 * location fix to HotspotApp. onCreate builds the client and request, onStartCommand connects, and
 * onConnected sets the request intervals from the app's HotspotSystem settings and subscribes.
 * Fixes arrive in onLocationChanged. onDestroy unsubscribes and disconnects. Binding returns a
 * LocationBinder through which callers in the same process get the service object.
 */
package com.cyletro.hotspot;

import android.app.Service;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

public class LocationService extends Service
        implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener
{
    /**
     * Request code passed when starting a connection-failure resolution, so the result can be
     * recognised.
     */
    protected final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    protected LocationClient _LocationClient;
    protected LocationRequest _LocationRequest;
    private final IBinder _Binder = new LocationBinder();

    /**
     * Hands the running service instance to clients that bind in the same process.
     */
    public class LocationBinder extends Binder
    {
        public LocationService GetService()
        {
            return(LocationService.this);
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return(_Binder);
    }

    @Override
    public void onCreate()
    {
        Create();
    }

    @Override
    public void onDestroy()
    {
        Stop();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Start();
        // START_STICKY asks the system to recreate the service if it is killed, which calls Start
        // again.
        return(START_STICKY);
    }

    // interface ConnectionCallbacks
    @Override
    public void onConnected(Bundle dataBundle)
    {
        HotspotApp MyApp = (HotspotApp)getApplication();
        // Throttled mode sets the update interval to at least kiLocationTimeoutMin seconds;
        // otherwise the interval is at most that value. With a timeout of 300 and a minimum of 60,
        // throttled gives 300000 ms and unthrottled gives 60000 ms.
        _LocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        if(MyApp._System.bLocationThrottle == true)
            _LocationRequest.setInterval(Math.max(MyApp._System.iLocationTimeout, HotspotSystem.kiLocationTimeoutMin) * 1000);
        else
            _LocationRequest.setInterval(Math.min(MyApp._System.iLocationTimeout, HotspotSystem.kiLocationTimeoutMin) * 1000);

        // The fastest accepted rate is always the smaller of the two values, in milliseconds.
        _LocationRequest.setFastestInterval(Math.min(MyApp._System.iLocationTimeout, HotspotSystem.kiLocationTimeoutMin) * 1000);
        _LocationClient.requestLocationUpdates(_LocationRequest, this);
    }

    // interface ConnectionCallbacks
    @Override
    public void onDisconnected()
    {
    }

    // interface OnConnectionFailedListener
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        try
        {
            // Resolution needs an Activity to show its UI, so the current user's activity is used.
            if(connectionResult.hasResolution() == true)
                connectionResult.startResolutionForResult(((HotspotApp)getApplication())._CurrentUser.GetActivity(), CONNECTION_FAILURE_RESOLUTION_REQUEST);
        }
        catch(IntentSender.SendIntentException e)
        {
            String Str = e.getMessage();
            System.out.println(Str);
        }
    }

    protected void Create()
    {
        // The null check ensures each service instance creates a single client and request.
        if(_LocationClient == null)
        {
            _LocationClient = new LocationClient(this, this, this);
            _LocationRequest = LocationRequest.create();
        }
    }

    protected boolean Start()
    {
        // Connection completes asynchronously; updates begin only in onConnected.
        _LocationClient.connect();
        return(true);
    }

    protected void Stop()
    {
        // Updates can be removed only while connected, so the removal is skipped otherwise.
        if(_LocationClient.isConnected() == true)
            _LocationClient.removeLocationUpdates(this);

        _LocationClient.disconnect();
    }

    // interface LocationListener
    @Override
    public void onLocationChanged(Location location)
    {
        HotspotApp MyApp = (HotspotApp)getApplication();
        MyApp.OnLocationChanged(location);
    }
}
