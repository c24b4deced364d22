/*
 * Holds app-wide state for the process: the current user, server-supplied system settings, the
 * timestamps that rate-limit repeated checks, and the single wait indicator. onCreate builds this
 * state, starts push registration in the background, prepares the location service intent and
 * forces a settings request. OnSystem copies a settings object into _System and may then show a
 * sign-in error, a forced-update dialog or an optional-update dialog. OnLocationChanged filters
 * incoming fixes using those settings before handing accepted ones to the user object. Email,
 * profile values and the notification id are kept in default shared preferences under keys taken
 * from string resources.
 */
package com.cyletro.hotspot;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * This class represents the customized application handler.
 * It runs forever while the application is running.
 *
 */
public class HotspotApp extends Application
{
    public final int kiErrorTimeout = 10;				// Error message timeout in seconds.
    /**
     * GetSystem compares the seconds since its last request against this value, so without a
     * forced update the settings are requested at most once every 3600 seconds.
     */
    public final int kiSystemTimeout = 3600;			// System timeout in seconds.

    public final static int kiListItemMargin = 20;		// ListView item padding.

    /**
     * Sent as Id and PlatformId in the settings request built by GetSystem.
     */
    protected final int kiSystemId = 1;					// System id.
    protected final int kiPlatformId = 2;				// Android platform id.

    public final static String kStrLinkGooglePlay = "market://details?id=com.cyletro.hotspot";
    public final static String kStrLinkTerms = "http://app-site.example/terms.aspx";

    /**
     * Passed as the sender when registering with the cloud messaging service.
     */
    protected final String kStrProjectNumber = "YOUR_GCM_SENDER_ID";		// Push notification project number.

    public HotspotUser _CurrentUser;
    public HotspotSystem _System;							// System information for application details.

    public Date _SystemTimestamp;							// Timeout to check for system details.
    public Date _VersionTimestamp;							// Timeout to check for updated version of app.
    public Date _ErrorTimestamp;							// Timeout to check for error message when overloading.
    protected Date _LocationTimestamp;						// Timeout to check for user location.
    protected Date _LocationBackgroundTimestamp;			// Timeout to check for background service.

    protected Intent _LocationIntent;						// Intent object for location service.
    /**
     * Set once the location service has been stopped for the background timeout, so
     * OnLocationChanged stops it only one time.
     */
    protected boolean _bLocationBackground;					// Flag for services shutdown.

    protected HotspotFragmentPager.Type _Tab;				// Current tab position.

    /**
     * At most one wait indicator exists at a time; StartMsg stops the old one before replacing it.
     */
    private ProgressMsg _Wait;							// Progress message object to indicate a wait.
    private boolean _bMessaged;
    public Map<String, Object> _MapResources;				// Resource list for inflating ListView items.

    public HotspotFragmentPager.Type GetTab() { return _Tab ; }
    public void SetTab(HotspotFragmentPager.Type Tab) { _Tab = Tab; }

    /**
     * This method is called when the app starts.
     * @return Nothing.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        // Each object is created only when its field is still null.
        if (_CurrentUser == null)
            _CurrentUser = new HotspotUser();

        if (_System == null)
        {
            _System = new HotspotSystem();
            // The installed version name is stored here. GetSystem reports it, and
            // IsVersionUpdated and IsVersionObsolete compare server versions against it.
            _System.StrVersion = GetVersion();
        }

        // Starting at the epoch makes the first elapsed time very large, so the first system,
        // version, error and location checks are not held back by their timeouts.
        if (_SystemTimestamp == null)
            _SystemTimestamp = new Date(0);

        if (_VersionTimestamp == null)
            _VersionTimestamp = new Date(0);

        if (_ErrorTimestamp == null)
            _ErrorTimestamp = new Date(0);

        if (_LocationTimestamp == null)
            _LocationTimestamp = new Date(0);

        // Unlike the other timestamps this one starts at now, so the background timeout in
        // OnLocationChanged counts from app start.
        if (_LocationBackgroundTimestamp == null)
            _LocationBackgroundTimestamp = new Date();

        if (_MapResources == null)
            _MapResources = new HashMap<String, Object> ();

        _bLocationBackground = false;
        _Wait = null;
        _Tab = HotspotFragmentPager.Type.Locale;
        _bMessaged = false;

        StartNotificationService();

        // The intent must exist before StartLocationService or StopLocationService use it.
        CreateLocationService();

        // Relies on _CurrentUser and _System created above; true forces the request past the
        // hourly limit.
        GetSystem(true);
    }

    //-----------------------------------
    // Wait methods.
    //-----------------------------------

    /**
     * This method indicates an asynchronous operation is pending.
     * This method should be called when starting this operation.
     * @return Nothing.
     */
    public void StartMsg(Context Context, String Str)
    {
        // Stopping the previous indicator first keeps an old one from staying on screen with no
        // reference left to stop it.
        if (_Wait != null)
            _Wait.Stop();

        _Wait = new ProgressMsg(Context);
        _Wait.Start(Str);
    }

    /**
     * This method indicates an asynchronous operation is done.
     * This method should be called when ending this operation.
     * @return Nothing.
     */
    public void StopMsg()
    {
        // Does nothing when no indicator is running; clearing the reference lets the next StartMsg
        // start fresh.
        if (_Wait != null)
        {
            _Wait.Stop();
            _Wait = null;
        }
    }

    /**
     * One-shot latch: the first call returns false and sets the flag, and every later call returns
     * true. Within this class only onCreate clears the flag.
     */
    public boolean IsMessaged()
    {
        boolean bWasMessaged = true;
        if (!_bMessaged)
        {
            _bMessaged = true;
            bWasMessaged = false;
        }
        return bWasMessaged;
    }

    public void SetMsg(int iMsg, boolean bResult, String StrResult)
    {
        _CurrentUser.SetMessage(kiSystemId, iMsg, bResult, StrResult);
    }
    //-----------------------------------
    // Message methods.
    //-----------------------------------

    /**
     * This message creates an alert dialog box based on the message flags.
     * @return The dialog builder, or null if no dialog is requested.
     */
    public AlertMsg CreateMsg(Context context, String StrMessage, int iFlags)
    {
        // Flags: 0x01 dialog, 0x10 text input, 0x30 secure text input.
        AlertMsg MyMsg = null;
        // Bit 0x01 must be set and the message must be non-empty, otherwise null is returned.
        // Example: 0x31 gives a dialog with a masked text field, 0x11 a plain field, and 0x01 text
        // only; 0x21 gets no field because bit 0x10 is clear.
        if ((iFlags & HotspotSystem.kiMsgFlagShow) != 0)
        {
            if (StrMessage != null && StrMessage.length() > 0)
            {
                if ((iFlags & HotspotSystem.kiMsgFlagText) != 0)
                {
                    // Both 0x10 and 0x20 must be set for masking; 0x10 alone yields visible text.
                    boolean bSecure = ((iFlags & HotspotSystem.kiMsgFlagTextSecure) == HotspotSystem.kiMsgFlagTextSecure);
                    MyMsg = new AlertMsg(context, new EditText(context), bSecure);
                }
                else
                    MyMsg = new AlertMsg(context, null, false);

                // Both branches use the two-argument AlertMsg, which skips Create, so the title is
                // set here and callers add their own buttons.
                MyMsg.SetTitle(context.getString(R.string.StrAppShortName));
                MyMsg.SetMessage(StrMessage);
            }
        }
        return MyMsg;
    }

    //-----------------------------------
    // Version methods.
    //-----------------------------------
    public String GetVersion()
    {
        // Returned unchanged when the package lookup throws.
        String StrVersion = "0.0.0";
        try
        {
            PackageManager PackageMgr = getPackageManager();
            PackageInfo packageInfo = PackageMgr.getPackageInfo(getPackageName(), 0);
            StrVersion = packageInfo.versionName;
        }
        catch(final PackageManager.NameNotFoundException e)
        {
            final String Str = e.getMessage();
            System.out.println(Str);
        }
        return StrVersion;
    }

    public boolean IsVersionUpdated(String StrVersion)
    {
        boolean bUpdated = false;
        // A null or empty version on either side means no update. Otherwise the components are
        // compared in order, a missing one counting as 0, and the first that differs decides: true
        // only if the server's is greater. Example: installed 1.2.3 against 1.2.4 gives true;
        // installed 1.3.0 against 1.2.9 returns false at index 1.
        if (StrVersion != null && StrVersion.length() > 0 && _System.StrVersion != null && _System.StrVersion.length() > 0)
        {
            String [] StrNewVersions = StrVersion.split("\\.");
            String [] StrAppVersions = _System.StrVersion.split("\\.");
            int iVersions = Math.max(StrAppVersions.length, StrNewVersions.length);
            // The loop runs over the longer of the two versions.
            for (int x = 0; x < iVersions; x++)
            {
                int iApp = (x < StrAppVersions.length) ? Integer.parseInt(StrAppVersions[x]) : 0;
                int iNew = (x < StrNewVersions.length) ? Integer.parseInt(StrNewVersions[x]) : 0;
                if (iApp != iNew)
                    return (iApp < iNew);
            }
        }
        return bUpdated;
    }

    public boolean IsVersionObsolete(String StrVersion)
    {
        // Obsolete means the installed version is below the minimum: the same comparison as an
        // update, component by component. Example: installed 1.1.5 against minimum 1.2.0 gives
        // true; installed 2.0 against 1.5, or 1.2.0 against 1.2.0, gives false.
        return IsVersionUpdated(StrVersion);
    }

    public void GetSystem(boolean bUpdate)
    {
        // Milliseconds since the last request, converted to seconds before the comparison with
        // kiSystemTimeout.
        long lSystemInterval = new Date().getTime() - _SystemTimestamp.getTime();
        if (TimeUnit.MILLISECONDS.toSeconds(lSystemInterval) > kiSystemTimeout || bUpdate)
        {
            // Stamped before sending, so calls made within the next hour are skipped even while
            // this request is still pending.
            _SystemTimestamp = new Date();

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("Id", kiSystemId);
            map.put("UserId", _CurrentUser.GetId());
            map.put("PlatformId", kiPlatformId);
            map.put("PlatformVersion", android.os.Build.VERSION.RELEASE);
            map.put("AppVersion", _System.StrVersion);
            // The request goes through the user object's operator, with this map as its argument.
            _CurrentUser._Operator.GetSystem(map);
        }
    }

    public void OnSystem(JSONObject data)
    {
        try
        {
            // Every key is read with a throwing getter, so one missing or mistyped key jumps to
            // the catch and leaves the remaining fields with their earlier values.
            if (data != null)
            {
                // Read the system settings.
                _System.iVersionTimeout = data.getInt("VersionTimeout");
                _System.iSystemTimeout = data.getInt("SystemTimeout");
                _System.iLocationTimeout = data.getInt("LocationTimeout");
                _System.iLocationBackgroundTimeout = data.getInt("LocationBackgroundTimeout");
                _System.bLocationThrottle = data.getBoolean("LocationThrottle");
                _System.fLatOffset = (float)data.getDouble("LatOffset");
                _System.fLngOffset = (float)data.getDouble("LngOffset");
                _System.bGuestSignIn = data.getBoolean("GuestSignIn");
                _System.iGuestMaxLocale = data.getInt("GuestMaxLocale");
                _System.iGuestMaxPreference = data.getInt("GuestMaxPreference");
                _System.bShowGuestPct = data.getBoolean("ShowGuestPct");
                _System.fReviewImageQuality = (float) data.getDouble("ReviewImageQuality");
                _System.iReviewTimeout = data.getInt("ReviewTimeout");
                _System.StrReviewInstruction = data.getString("ReviewInstruction");
                _System.iReviewInstructionFlags = data.getInt("ReviewInstructionFlags");
                _System.StrReviewNotice = data.getString("ReviewNotice");
                _System.iReviewNoticeFlags = data.getInt("ReviewNoticeFlags");
                _System.StrReviewConfirmation = data.getString("ReviewConfirmation");
                _System.iReviewConfirmationFlags = data.getInt("ReviewConfirmationFlags");
                _System.StrReviewConfirmationExtra = data.getString("ReviewConfirmationExtra");
                _System.iReviewConfirmationExtraFlags = data.getInt("ReviewConfirmationExtraFlags");
                _System.StrMsg1 = data.getString("Msg1");
                _System.iMsg1Flags = data.getInt("Msg1Flags");
                _System.StrMsg2 = data.getString("Msg2");
                _System.iMsg2Flags = data.getInt("Msg2Flags");
            }

            // Special check for guest.
            if (_CurrentUser.IsGuest() && _System.bGuestSignIn == false)
            {
                // Uses the login screen's context when it is set, otherwise the user's current
                // activity. The one-argument AlertMsg gives the fixed OK box and clears any wait
                // indicator.
                AlertMsg MyMsg = new AlertMsg(LoginActivity._Context == null ? _CurrentUser. GetActivity() : LoginActivity._Context);
                MyMsg.Show(getString(R.string.StrErrorGuestSignIn));
            }
            else
            {
                // A version below VersionMin takes priority over a merely newer version, so at
                // most one of the two update dialogs appears per reply.
                String StrVersion = data.getString("Version");
                boolean bVersionNew = IsVersionUpdated(StrVersion);

                String StrVersionMin = data.getString("VersionMin");
                boolean bVersionMin = IsVersionObsolete(StrVersionMin);

                if (bVersionMin)
                {
                    // A signed-out user gets the login screen's context. Both buttons log a
                    // signed-in user out, so the session ends whichever button is pressed.
                    final Activity Activity = _CurrentUser.IsSignedOut() ? (Activity)LoginActivity._Context : _CurrentUser. GetActivity();
                    AlertMsg MyMsg = new AlertMsg(Activity);
                    // Setting the positive button again replaces the OK button added by Create.
                    MyMsg
                        .setPositiveButton("Update Now", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                StartGooglePlay(Activity);
                                if (!_CurrentUser.IsSignedOut())
                                    _CurrentUser.Logout();
                            }
                        })
                        .setNegativeButton("Close", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                if (!_CurrentUser.IsSignedOut())
                                    _CurrentUser.Logout();
                            }
                        });
                    MyMsg.Show(String.format("An updated version %s of Hotspot is now available.  Your current version %s is no longer supported.", StrVersion, _System.StrVersion));
                }
                else if (bVersionNew)
                {
                    long lVersionInterval = new Date().getTime() - _VersionTimestamp.getTime();
                    // Shown only to a signed-in user and at most once per VersionTimeout seconds.
                    // The timestamp is reset before showing, so later replies within that span
                    // stay silent.
                    if (TimeUnit.MILLISECONDS.toSeconds(lVersionInterval) > _System.iVersionTimeout && !_CurrentUser.IsSignedOut())
                    {
                        _VersionTimestamp = new Date();
                        AlertMsg MyMsg = new AlertMsg(_CurrentUser. GetActivity());
                        MyMsg
                            .setPositiveButton("Update Now", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                    StartGooglePlay(_CurrentUser.GetActivity());
                                }
                            })
                            .setNegativeButton("Later", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            });
                        MyMsg.Show(String.format("An updated version %s of Hotspot is now available.  Please update.", StrVersion));
                    }
                }
            }
        }
        catch(final Exception e)
        {
            final String Str = e.getMessage();
            System.out.println(Str);
        }
    }

    //-----------------------------------
    // Location service methods.
    //-----------------------------------
    protected void CreateLocationService()
    {
        // Built once and reused, so stopService targets the same service that startService
        // started.
        _LocationIntent = new Intent(getApplicationContext(), LocationService.class);
    }

    public boolean StartLocationService()
    {
        LocationManager LocationMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        boolean bResult = false;
        // Starts only with a GPS or network provider enabled and Play services reporting SUCCESS;
        // otherwise nothing starts and false is returned.
        if ((LocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                LocationMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) &&
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS)
        {
            startService(_LocationIntent);
            bResult = true;
        }
        return bResult;
    }

    public void StopLocationService()
    {
        stopService(_LocationIntent);
    }

    public void OnLocationChanged(Location location)
    {
        if (location != null)
        {
            // Both intervals are measured against the current time: the first since the last
            // accepted location, the second since the background timestamp.
            long lLocationInterval = new Date().getTime() - _LocationTimestamp.getTime();
            long lLocationBackgroundInterval = new Date().getTime() - _LocationBackgroundTimestamp.getTime();

            // A timeout of zero or less turns the background stop off. When the timeout is on and
            // exceeded, the service is stopped once, and this fix is still processed below.
            if (_System.iLocationBackgroundTimeout > 0 &&
                    TimeUnit.MILLISECONDS.toSeconds(lLocationBackgroundInterval) > _System.iLocationBackgroundTimeout && !_bLocationBackground)
            {
                _bLocationBackground = true;	// Stop the service only once.
                StopLocationService();
            }

            // With throttling on, fixes arriving within 30 seconds of the last accepted one are
            // dropped; with throttling off, every fix goes on to the user object.
            if (!_System.bLocationThrottle || (TimeUnit.MILLISECONDS.toSeconds(lLocationInterval) > HotspotSystem.kiLocationTimeoutMin))
            {
                HotspotCoordinates OldLocation = _CurrentUser.GetLocation();
                HotspotCoordinates NewLocation = new HotspotCoordinates((float) location.getLatitude(), (float) location.getLongitude());
                // A throttled fix is accepted when it leaves the box of plus or minus the offsets
                // around the old position, when LocationTimeout seconds have passed, or when the
                // main screen flags a wake-up. Example: an old latitude of 40.000 with a LatOffset
                // of 0.010 and a new latitude of 40.005 stays inside the box, so that fix is
                // dropped unless a timeout or wake-up applies.
                if (!_System.bLocationThrottle || NewLocation.fLatitude < OldLocation.fLatitude - _System.fLatOffset || NewLocation.fLatitude > OldLocation.fLatitude + _System.fLatOffset ||
                    NewLocation.fLongitude < OldLocation.fLongitude - _System.fLngOffset || NewLocation.fLongitude > OldLocation.fLongitude + _System.fLngOffset ||
                    TimeUnit.MILLISECONDS.toSeconds(lLocationInterval) > _System.iLocationTimeout || MainActivity._bWakingUp)
                {
                    // The wake-up flag is consumed here, so only one fix bypasses the throttle for
                    // each wake-up.
                    MainActivity._bWakingUp = false;

                    // Only accepted fixes reset the timestamp, so dropped fixes do not extend the
                    // wait.
                    _LocationTimestamp = new Date();
                    _CurrentUser.SetUserLocation(NewLocation);
                }
            }
        }
    }

    //-----------------------------------
    // Push notification methods.
    //-----------------------------------
    public boolean StartNotificationService()
    {
        boolean bResult = false;

        try
        {
            // True means registration was started, not that it succeeded; the result arrives later
            // through the background task.
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult. SUCCESS)
            {
                PackageManager PackageMgr = getPackageManager();
                PackageInfo packageInfo = PackageMgr.getPackageInfo(getPackageName(), 0);
                // The installed version code is kept in preferences, where GetNotificationVersion
                // reads it.
                SetNotificationVersion(packageInfo.versionCode);
                RegisterNotification();
                bResult = true;
            }
        }
        catch(final PackageManager.NameNotFoundException e)
        {
            final String Str = e.getMessage();
            System.out.println(Str);
        }
        return bResult;
    }

    protected void RegisterNotification()
    {
        // Runs registration off the main thread. The application context is passed, so the task
        // holds no activity.
        new RegisterNotification().execute(getApplicationContext());
    }

    protected class RegisterNotification extends AsyncTask<Context, Void, String>
    {
        //FOREGROUND THREAD
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        //BACKGROUND THREAD
        @Override
        protected String doInBackground(Context... params)
        {
            // Stays null if registration throws, and OnRegisterNotification ignores a null id.
            String StrNotificationId = null;
            Context context = params[0];

            try
            {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                // A blocking network call, which is why it runs on the background thread.
                StrNotificationId = gcm.register(kStrProjectNumber);
            }
            catch(final Exception e)
            {
                final String Str = e.getMessage();
                System.out.println(Str);
            }
            return StrNotificationId;
        }

        //FOREGROUND THREAD
        @Override
        protected void onPostExecute(String StrNotificationId)
        {
            super.onPostExecute(StrNotificationId);

            try
            {
                // Runs on the main thread with the id from doInBackground; any exception is
                // printed rather than thrown.
                OnRegisterNotification(StrNotificationId);
            }
            catch(final Exception e)
            {
                final String Str = e.getMessage();
                System.out.println(Str);
            }
        }
    }

    protected void OnRegisterNotification(String StrNotificationId)
    {
        // A null or empty id leaves both the stored id and the user's device unchanged.
        if (StrNotificationId != null && StrNotificationId.length() > 0)
        {
            // Saved to preferences first, then handed to the user object.
            SetNotificationId(StrNotificationId);
            _CurrentUser.SetDevice(StrNotificationId);
        }
    }

    //-----------------------------------
    // Other methods.
    //-----------------------------------
    protected void StartGooglePlay(Activity activity)
    {
        try
        {
            // Any exception, for example when no app can open the store link, is printed and
            // ignored.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(kStrLinkGooglePlay)));
        }
        catch(final Exception e)
        {
            final String Str = e.getMessage();
            System.out.println(Str);
        }
    }

    //-----------------------------------
    // Settings methods.
    //-----------------------------------
    public String GetEmail()
    {
        SharedPreferences Settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Returns an empty string when no email has been stored.
        return Settings.getString(getString(R.string.StrSettingAccountEmail), "");
    }

    public void SetEmail(String StrEmail)
    {
        SharedPreferences Settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor Edit = Settings.edit();
        Edit.putString(getString(R.string.StrSettingAccountEmail), StrEmail);
        // commit writes synchronously, and its success result is ignored.
        Edit.commit();
    }

    public void ClearReset()
    {
        SharedPreferences Settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor Edit = Settings.edit();
        // Clears the flag that IsReset reads; an absent flag also reads as false.
        Edit.putBoolean(getString(R.string.StrSettingAccountReset), false);
        Edit.commit();
    }

    public boolean IsReset()
    {
        SharedPreferences Settings = PreferenceManager.getDefaultSharedPreferences(this);
        return Settings.getBoolean(getString(R.string.StrSettingAccountReset), false);
    }

    public void SetAge(int iAge)
    {
        SharedPreferences Settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor Edit = Settings.edit();
        Edit.putInt(getString(R.string.StrSettingProfileAge), iAge);
        Edit.commit();
    }

    public void SetGender(boolean bGender)
    {
        SharedPreferences Settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor Edit = Settings.edit();
        // Stored as text: true becomes Female and false becomes Male.
        if (bGender)
            Edit.putString(getString(R.string.StrSettingProfileGender), "Female");
        else
            Edit.putString(getString(R.string.StrSettingProfileGender), "Male");
        Edit.commit();
    }

    public void SetStatus(String StrStatus)
    {
        SharedPreferences Settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor Edit = Settings.edit();
        Edit.putString(getString(R.string.StrSettingProfileStatus), StrStatus);
        Edit.commit();
    }

    //-----------------------------------
    // Notification settings methods.
    //-----------------------------------
    protected String GetNotificationId()
    {
        SharedPreferences Settings = PreferenceManager.getDefaultSharedPreferences(this);
        return Settings.getString(getString(R.string.StrSettingAppNotificationId), "");
    }

    protected void SetNotificationId(String StrId)
    {
        SharedPreferences Settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor Edit = Settings.edit();
        Edit.putString(getString(R.string.StrSettingAppNotificationId), StrId);
        Edit.commit();
    }

    public int GetNotificationVersion()
    {
        SharedPreferences Settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Zero when no version has been stored yet.
        return Settings.getInt(getString(R.string.StrSettingAppNotificationVersion), 0);
    }

    public void SetNotificationVersion(int iVersion)
    {
        SharedPreferences Settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor Edit = Settings.edit();
        Edit.putInt(getString(R.string.StrSettingAppNotificationVersion), iVersion);
        Edit.commit();
    }
}
