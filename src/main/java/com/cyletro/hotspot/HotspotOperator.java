/*
 * Sends requests to JSON web services split into system, user and locale endpoints, and dispatches
 * their replies to the app's current user and its helpers. Each public request method builds an
 * endpoint URL from a configurable root and hands it, with its parameter map, to PostJSON.
 * PostJSON wraps them in a HotspotMessage and runs the exchange on a fresh AsyncTask, while
 * FindLocales instead calls SendJSON and blocks for the reply. Replies from the async path return
 * on the main thread to OnData, which picks a handler by the reply's "Msg" index and updates
 * MainActivity._CurrentUser or its _Hostess and _Concierge helpers, sometimes sending a follow-up
 * request, so a user fetch chains into GetUserPreferences and then GetUserLocales. Failures
 * surface through OnError, which stops the app's progress message and shows an alert only when
 * more than kiErrorTimeout seconds have passed since the previous error.
 */
package com.cyletro.hotspot;

import android.app.Activity;
import android.os.AsyncTask;

import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotspotOperator
{
  /**
   * Passed unchanged to every HotspotMessage built by SendJSON and PostJSON, so a change here
   * affects all endpoints at once.
   */
  protected final int kiTimeout = 30000; // 30 seconds request timeout

  /**
   * Read once per instance when the fields initialise: setting the hotspot.service system property
   * before creating a HotspotOperator redirects every endpoint, and later changes to the property
   * do not affect an existing instance. The root must end with a slash because service paths are
   * appended directly.
   */
  protected final String kStrServiceRoot   = System.getProperty("hotspot.service", "https://service-host.example/Services/1.0/");
  /**
   * Each service URL is the root plus an .asmx path ending in a slash, and each request method
   * appends its operation name, e.g. kStrUserService + "GetUser" gives the root followed by
   * "UserService.asmx/GetUser".
   */
  protected final String kStrSystemService = kStrServiceRoot + "SystemService.asmx/";
  protected final String kStrUserService   = kStrServiceRoot + "UserService.asmx/";
  protected final String kStrLocaleService = kStrServiceRoot + "LocaleService.asmx/";

  public HotspotOperator() {
    // Sets a process-wide system property, so HTTP keep-alive is turned off for the whole process,
    // not only for this object; every construction sets it again.
    System.setProperty("http.keepAlive", "false");
  }

  /////////////////////////////////////////////////////////
  // SystemService
  public void GetSystem(Map<String, Object> params) {
    // JSON Services
    try {
      // Every request method follows this shape: build the full endpoint URL, queue it through
      // PostJSON and return at once. The reply is handled later by OnData on the main thread, not
      // by this method. A MalformedURLException from a bad service root is caught here and only
      // printed, so the caller gets no sign the request never started.
      StringBuilder strFilespec = new StringBuilder(kStrSystemService + "GetSystem");
      URL url = new URL(strFilespec.toString());
      PostJSON(params, url);
    }
    catch(Exception e) {
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return;
  }

  public void SetMessage(Map<String, Object> params) {
    // JSON Services
    try {
      StringBuilder strFilespec = new StringBuilder(kStrSystemService + "SetMessage");
      URL url = new URL(strFilespec.toString());
      // The reply is routed to CurrentUser.OnMessage by the SetMessage case in OnData.
      PostJSON(params, url);
    }
    catch(Exception e) {
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return;
  }

  /////////////////////////////////////////////////////////
  // UserService
  public void CreateGuest() {
    // JSON Services
    try {
      StringBuilder strFilespec = new StringBuilder(kStrUserService + "CreateGuest");
      URL url = new URL(strFilespec.toString());
      // No parameters are sent: a null map goes to HotspotMessage. For OnData to log the guest in,
      // the reply must carry a positive "Id".
      PostJSON(null, url);
    }
    catch(Exception e) {
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return;
  }

  public void CreateUser(Map<String, Object> params) {
    // JSON Services
    try {
      StringBuilder strFilespec = new StringBuilder(kStrUserService + "CreateUser");
      URL url = new URL(strFilespec.toString());
      // OnData reports a non-positive "Id" in this reply as a registration error rather than a
      // login error.
      PostJSON(params, url);
    }
    catch(Exception e) {
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return;
  }

  public void CreateUserInfo(Map<String, Object> params) {
    // JSON Services
    try {
      StringBuilder strFilespec = new StringBuilder(kStrUserService + "CreateUserInfo");
      URL url = new URL(strFilespec.toString());
      // OnData accepts the reply only when its "Id" equals the current user's id, and then logs in
      // with OnLogin(true).
      PostJSON(params, url);
    }
    catch(Exception e) {
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return;
  }

  public void GetUser(Map<String, Object> params) {
    // JSON Services
    try {
      StringBuilder strFilespec = new StringBuilder(kStrUserService + "GetUser");
      URL url = new URL(strFilespec.toString());
      // A successful reply starts a chain in OnData: GetUserPreferences, then GetUserLocales, each
      // sent only after the previous reply arrives.
      PostJSON(params, url);
    }
    catch(Exception e) {
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return;
  }

  public void SetUser(Map<String, Object> params) {
    // JSON Services
    try {
      StringBuilder strFilespec = new StringBuilder(kStrUserService + "SetUser");
      URL url = new URL(strFilespec.toString());
      // Both outcomes of this call are shown to the user through OnError dialogs, so they share
      // its throttling.
      PostJSON(params, url);
    }
    catch(Exception e) {
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return;
  }

  public void SetUserEmail(Map<String, Object> params) {
    // JSON Services
    try {
      StringBuilder strFilespec = new StringBuilder(kStrUserService + "SetUserEmail");
      URL url = new URL(strFilespec.toString());
      PostJSON(params, url);
    }
    catch(Exception e) {
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return;
  }

  public void SetUserDevice(Map<String, Object> params) {
    // JSON Services
    try {
      StringBuilder strFilespec = new StringBuilder(kStrUserService + "SetUserDevice");
      URL url = new URL(strFilespec.toString());
      // OnData takes no action on this reply, so a success is silent and a failure shows nothing
      // specific to this call.
      PostJSON(params, url);
    }
    catch(Exception e) {
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return;
  }

  public void SetUserCode(Map<String, Object> params) {
    // JSON Services
    try {
      StringBuilder strFilespec = new StringBuilder(kStrUserService + "SetUserCode");
      URL url = new URL(strFilespec.toString());
      PostJSON(params, url);
    }
    catch(Exception e) {
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return;
  }

  public void SetUserLocation(Map<String, Object> params) {
    // JSON Services
    try {
      StringBuilder strFilespec = new StringBuilder(kStrUserService + "SetUserLocation");
      URL url = new URL(strFilespec.toString());
      PostJSON(params, url);
    }
    catch(Exception e) {
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return;
  }

  // Guest Messaging
  public void GetGuestsNearbyByPreference(Map<String, Object> params) {
    // JSON Services
    try {
      StringBuilder strFilespec = new StringBuilder(kStrUserService + "GetGuestsNearbyByPreference");
      URL url = new URL(strFilespec.toString());
      // The reply goes to CurrentUser._Hostess, as do the replies to the other guest and
      // preference operations.
      PostJSON(params, url);
    }
    catch(Exception e) {
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return;
  }

  public void GetGuestsNearbyCountByPreference(Map<String, Object> params) {
    // JSON Services
    try {
      StringBuilder strFilespec = new StringBuilder(kStrUserService + "GetGuestsNearbyCountByPreference");
      URL url = new URL(strFilespec.toString());
      PostJSON(params, url);
    }
    catch(Exception e) {
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return;
  }

  // User Preferences
  public void CreateUserPreference(Map<String, Object> params) {
    // JSON Services
    try {
      StringBuilder strFilespec = new StringBuilder(kStrUserService + "CreateUserPreference");
      URL url = new URL(strFilespec.toString());
      PostJSON(params, url);
    }
    catch(Exception e) {
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return;
  }

  public void DeleteUserPreference(Map<String, Object> params) {
    // JSON Services
    try {
      StringBuilder strFilespec = new StringBuilder(kStrUserService + "DeleteUserPreference");
      URL url = new URL(strFilespec.toString());
      // OnData ignores the reply to a preference deletion.
      PostJSON(params, url);
    }
    catch(Exception e) {
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return;
  }

  public void SetUserPreference(Map<String, Object> params) {
    // JSON Services
    try {
      StringBuilder strFilespec = new StringBuilder(kStrUserService + "SetUserPreference");
      URL url = new URL(strFilespec.toString());
      PostJSON(params, url);
    }
    catch(Exception e) {
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return;
  }

  public void GetUserPreferences(int iId) {
    // JSON Services
    try {
      StringBuilder strFilespec = new StringBuilder(kStrUserService + "GetUserPreferences");
      URL url = new URL(strFilespec.toString());
      // Builds its own one-entry map so callers pass only the id; the int is boxed to an Integer
      // under "UserId".
      Map<String, Object> params = new HashMap<>();
      params.put("UserId", iId);
      // Besides direct calls, OnData calls this after a GetUser or GetGuest reply, and the reply
      // to this request in turn makes OnData call GetUserLocales.
      PostJSON(params, url);
    }
    catch(Exception e) {
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return;
  }

  // User Locales
  public void GetUserLocales(int iId) {
    // JSON Services
    try {
      StringBuilder strFilespec = new StringBuilder(kStrUserService + "GetUserLocales");
      URL url = new URL(strFilespec.toString());
      Map<String, Object> params = new HashMap<>();
      params.put("UserId", iId);
      // Called from OnData once the preferences reply arrives; a reply holding a "UserLocales"
      // array is handed to _Concierge.OnUserLocales.
      PostJSON(params, url);
    }
    catch(Exception e) {
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return;
  }

  public void CreateLocale(Map<String, Object> params) {
    // JSON Services
    try {
      // Locale creation goes to the locale service, while linking a user to a locale goes to the
      // user service. After a reply that OnCreateLocale accepts, OnData links the new locale to
      // the user as a favourite.
      StringBuilder strFilespec = new StringBuilder(kStrLocaleService + "CreateLocale");
      URL url = new URL(strFilespec.toString());
      PostJSON(params, url);
    }
    catch(Exception e) {
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return;
  }

  public void CreateUserLocale(Map<String, Object> params) {
    // JSON Services
    try {
      // Uses the user service even though OnData passes its reply to _Concierge.
      StringBuilder strFilespec = new StringBuilder(kStrUserService + "CreateUserLocale");
      URL url = new URL(strFilespec.toString());
      PostJSON(params, url);
    }
    catch(Exception e) {
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return;
  }

  public void DeleteUserLocale(Map<String, Object> params) {
    // JSON Services
    try {
      StringBuilder strFilespec = new StringBuilder(kStrUserService + "DeleteUserLocale");
      URL url = new URL(strFilespec.toString());
      PostJSON(params, url);
    }
    catch(Exception e) {
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return;
  }

  public void SetUserLocale(Map<String, Object> params) {
    // JSON Services
    try {
      StringBuilder strFilespec = new StringBuilder(kStrUserService + "SetUserLocale");
      URL url = new URL(strFilespec.toString());
      PostJSON(params, url);
    }
    catch(Exception e) {
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return;
  }

  // Locale Search
  public void FindLocale(Map<String, Object> params) {
    // JSON Services
    try {
      StringBuilder strFilespec = new StringBuilder(kStrLocaleService + "FindLocale");
      URL url = new URL(strFilespec.toString());
      // OnData handles this reply the same way as FindLocales, but passes true as the second
      // argument of OnFindLocales.
      PostJSON(params, url);
    }
    catch(Exception e) {
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return;
  }

  public JSONObject FindLocales(Map<String, Object> params) {
    // Stays null when the URL cannot be built or when SendJSON fails, so callers must handle a
    // null return.
    JSONObject dataJson = null;
    // JSON Services
    try {
      StringBuilder strFilespec = new StringBuilder(kStrLocaleService + "FindLocales");
      URL url = new URL(strFilespec.toString());
      // Unlike the other request methods, this runs the whole exchange on the calling thread and
      // returns the reply directly. It does not pass through OnData, so no handler, progress stop
      // or error dialog follows.
      dataJson = SendJSON(params, url);
    }
    catch(Exception e) {
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return(dataJson);
  }

  public void GetLocaleByRef(Map<String, Object> params) {
    // JSON Services
    try {
      StringBuilder strFilespec = new StringBuilder(kStrLocaleService + "GetLocaleByRef");
      URL url = new URL(strFilespec.toString());
      PostJSON(params, url);
    }
    catch(Exception e) {
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return;
  }

  public void GetLocalesNearby(Map<String, Object> params) {
    // JSON Services
    try {
      StringBuilder strFilespec = new StringBuilder(kStrLocaleService + "GetLocalesNearby");
      URL url = new URL(strFilespec.toString());
      PostJSON(params, url);
    }
    catch(Exception e) {
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return;
  }

  public void GetLocaleImage(Map<String, Object> params) {
    // JSON Services
    try {
      StringBuilder strFilespec = new StringBuilder(kStrLocaleService + "GetLocaleImage");
      URL url = new URL(strFilespec.toString());
      PostJSON(params, url);
    }
    catch(Exception e) {
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return;
  }

  // Locale Reviews
  public void CreateLocaleReview(Map<String, Object> params) {
    // JSON Services
    try {
      StringBuilder strFilespec = new StringBuilder(kStrLocaleService + "CreateLocaleReview");
      URL url = new URL(strFilespec.toString());
      // All locale review replies go to _Concierge handlers in OnData; only GetLocaleReviews first
      // extracts a "Reviews" array.
      PostJSON(params, url);
    }
    catch(Exception e) {
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return;
  }

  public void GetLocaleReviews(Map<String, Object> params) {
    // JSON Services
    try {
      StringBuilder strFilespec = new StringBuilder(kStrLocaleService + "GetLocaleReviews");
      URL url = new URL(strFilespec.toString());
      PostJSON(params, url);
    }
    catch(Exception e) {
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return;
  }

  public void SetLocaleReviewConfirm(Map<String, Object> params) {
    // JSON Services
    try {
      StringBuilder strFilespec = new StringBuilder(kStrLocaleService + "SetLocaleReviewConfirm");
      URL url = new URL(strFilespec.toString());
      PostJSON(params, url);
    }
    catch(Exception e) {
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return;
  }

  public void SetLocaleReviewConfirmExtra(Map<String, Object> params) {
    // JSON Services
    try {
      StringBuilder strFilespec = new StringBuilder(kStrLocaleService + "SetLocaleReviewConfirmExtra");
      URL url = new URL(strFilespec.toString());
      PostJSON(params, url);
    }
    catch(Exception e) {
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return;
  }

  public void SetLocaleReviewLiked(Map<String, Object> params) {
    // JSON Services
    try {
      StringBuilder strFilespec = new StringBuilder(kStrLocaleService + "SetLocaleReviewLiked");
      URL url = new URL(strFilespec.toString());
      PostJSON(params, url);
    }
    catch(Exception e) {
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return;
  }

  public void GetLocaleReviewLikedCount(Map<String, Object> params) {
    // JSON Services
    try {
      StringBuilder strFilespec = new StringBuilder(kStrLocaleService + "GetLocaleReviewLikedCount");
      URL url = new URL(strFilespec.toString());
      PostJSON(params, url);
    }
    catch(Exception e) {
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return;
  }

  public void SetLocaleReviewShared(Map<String, Object> params) {
    // JSON Services
    try {
      StringBuilder strFilespec = new StringBuilder(kStrLocaleService + "SetLocaleReviewShared");
      URL url = new URL(strFilespec.toString());
      PostJSON(params, url);
    }
    catch(Exception e) {
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return;
  }

  protected JSONObject SendJSON(Map<String, Object> params, URL url) {
    HotspotMessage message;
    JSONObject dataJson = null;
    try {
      message = new HotspotMessage(params, url, kiTimeout);
      // Receive runs only when Send succeeds and the message reports IsOK, so a failed or non-OK
      // exchange skips reading the body.
      if(message.Send()) {
        if(message.IsOK()) {
          message.Receive();
        }
      }
      // Disconnect runs whether or not Receive did, so the connection is closed before the data is
      // read. An exception in an earlier step skips both and leaves dataJson null.
      message.Disconnect();
      dataJson = message.GetData();
    }
    catch(Exception e) {
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return(dataJson);
  }

  protected boolean PostJSON(Map<String, Object> params, URL url) {
    // True means only that the task was queued, not that the server answered. It becomes false
    // only when building the message or starting the task throws.
    boolean bOK = true;
    HotspotMessage mMessage;
    try {
      mMessage = new HotspotMessage(params, url, kiTimeout);
      // A new task instance is needed for each request because an AsyncTask can execute only once.
      // Here, new PostJSON() names the inner task class, not this method. AsyncTask.execute must
      // be called from the main thread, and the reply arrives in onPostExecute there.
      new PostJSON().execute(mMessage); // AsyncTask
    }
    catch(Exception e) {
      bOK = false;
      // TODO: Show error message
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
    }
    return(bOK);
  }

  public void OnError(String error, int iError) {
    // The activity and application are taken from the shared current user, so this needs
    // MainActivity._CurrentUser to be set.
    MainActivity CurrentActivity = MainActivity._CurrentUser.GetActivity();
    HotspotApp MyApp = (HotspotApp)CurrentActivity.getApplication();
    // The progress message is stopped on every call, including calls with a null error and an
    // iError of zero or less, which do nothing else.
    MyApp.StopMsg();
    // A non-null error, even an empty one, or a positive iError counts as an error: it may show a
    // dialog and always restarts the throttle timer.
    if(error != null || iError > 0) {

      Date dateTimeNow = new Date();
      // Whole seconds since the previous reported error; toSeconds truncates, so 5999 ms counts as
      // 5.
      long lngDiffInSeconds = TimeUnit.MILLISECONDS.toSeconds(dateTimeNow.getTime() - MyApp._ErrorTimestamp.getTime());
      // A dialog shows only when strictly more than kiErrorTimeout seconds have passed. The
      // timestamp is reset on every error, shown or not, so a steady stream of errors keeps
      // dialogs suppressed: with a timeout of 5 and a dialog at second 0, errors at seconds 3 and
      // 6 are both hidden because each gap is 3.
      if(lngDiffInSeconds > MyApp.kiErrorTimeout) {
        Activity Owner = CurrentActivity;
        // Owner precedence is InterviewActivity's context, then LoginActivity's, then the current
        // activity. The text is always resolved from the current activity's resources.
        if(InterviewActivity._Context != null) {
          Owner = (Activity)InterviewActivity._Context;
        }
        else {
          if(LoginActivity._Context != null) {
            Owner = (Activity)LoginActivity._Context;
          }
        }
        AlertMsg alertDialog = new AlertMsg(Owner);
        // With no text, iError is used as a string resource id, as in every call from OnData.
        if(error == null) {
          alertDialog.Show(CurrentActivity.getResources().getString(iError));
        }
        else {
          // Empty text shows nothing. Otherwise a positive iError is appended, e.g. "Timeout" with
          // 7 gives "Timeout (7)".
          if(error.length() > 0) {
            if(iError == 0) {
              alertDialog.Show(error);
            }
            else {
              alertDialog.Show(String.format("%s (%d)", error, iError));
            }
          }
        }
      }
      MyApp._ErrorTimestamp = new Date();

    }

  }

  /**
   * Dispatches a reply by its "Msg" index into HotspotMessage.Type.values. A null reply maps to
   * the Error case, which shows the offline message. A reply that throws, such as
   * one with a missing key or an index outside the table, stops the progress message and shows the
   * unhandled-message error. Nothing happens when there is no current user.
   */
  protected void OnData(JSONObject dataJSON) {

    try {

      // The whole dispatch is skipped when the shared current user is null, so any reply that
      // arrives then is dropped silently.
      HotspotUser CurrentUser = MainActivity._CurrentUser;
      if(CurrentUser != null) {
        // dataArray is shared by several cases and is assigned by each before use; reviewsArray
        // serves only GetLocaleReviews.
        JSONArray dataArray = null, reviewsArray;
  
        HotspotMessage.Type Msg;
        if(dataJSON == null) {
          Msg = HotspotMessage.Type.Error;
        }
        else {
          Msg = HotspotMessage.Type.values[dataJSON.getInt("Msg")];
        }
        switch(Msg) {
          // Server Error
          case Error:
            OnError(null, R.string.StrErrorOffline);
            break;
          // SystemService
          case GetSystem: {
            MainActivity Activity = CurrentUser.GetActivity();
            HotspotApp MyApp = (HotspotApp)Activity.getApplication();
            MyApp.OnSystem(dataJSON);
          }
            break;
          // UserService
          case CreateGuest:
            // Guest creation needs a positive "Id", a successful OnCreateGuest and a successful
            // OnLogin(false); any failing step shows the same login error.
            if(dataJSON.getInt("Id") > 0) {
              if(CurrentUser.OnCreateGuest(dataJSON)) {
                if(!CurrentUser.OnLogin(false)) { // OnLogin(false)
                  OnError(null, R.string.StrErrorLogin);
                }
              }
              else {
                OnError(null, R.string.StrErrorLogin);
              }
            }
            else {
              OnError(null, R.string.StrErrorLogin);
            }
            break;
          case CreateUser:
            // Same steps as CreateGuest, except that a non-positive "Id" is reported as a
            // registration error.
            if(dataJSON.getInt("Id") > 0) {
              if(CurrentUser.OnCreateUser(dataJSON)) {
                if(!CurrentUser.OnLogin(false)) { // OnLogin(false)
                  OnError(null, R.string.StrErrorLogin);
                }
              }
              else {
                OnError(null, R.string.StrErrorLogin);
              }
            }
            else {
              OnError(null, R.string.StrErrorRegister);
            }
            break;
          case CreateUserInfo:
            // The reply must echo the current user's own id, and OnLogin(true) is used here
            // instead of OnLogin(false).
            if(dataJSON.getInt("Id") == CurrentUser.GetId()) {
              if(!CurrentUser.OnLogin(true)) { // OnLogin(true)
                OnError(null, R.string.StrErrorLogin);
              }
            }
            else {
              OnError(null, R.string.StrErrorUserInfo);
            }
            break;
          case GetGuest:
          case GetUser:
            // The second argument is true only for a GetGuest reply, so one handler serves both.
            // If OnUser succeeds but leaves an id of zero or less, that still counts as a login
            // failure.
            if(CurrentUser.OnUser(dataJSON, Msg == HotspotMessage.Type.GetGuest)) {
              if(CurrentUser.GetId() > 0) {
                // GetUserPreferences
                GetUserPreferences(CurrentUser.GetId());
              }
              else {
                OnError(null, R.string.StrErrorLogin);
              }
            }
            else {
              OnError(null, R.string.StrErrorLogin);
            }
            break;
          case SetUser:
            // Both branches go through OnError: a positive "Id" shows StrErrorPwdForgot, and any
            // other value shows StrErrorEmailPwd.
            if(dataJSON.getInt("Id") > 0) {
              OnError(null, R.string.StrErrorPwdForgot);
            }
            else {
              OnError(null, R.string.StrErrorEmailPwd);
            }
            break;
          case SetUserEmail:
            CurrentUser.OnUserEmail(dataJSON);
            break;
          case SetUserDevice:
            // OK, nothing more to do
            break;
          case SetUserCode:
            CurrentUser.OnSetUserCode(dataJSON);
            break;
          case SetUserLocation:
            // OK, nothing more to do
            break;
          // Guest Messaging
          case GetGuestsNearbyByPreference:
            CurrentUser._Hostess.OnGuestsNearbyByPreference(dataJSON);
            break;
          case GetGuestsNearbyCountByPreference:
            CurrentUser._Hostess.OnGuestsNearbyCountByPreference(dataJSON);
            break;
          // User Preferences
          case CreateUserPreference:
            CurrentUser._Hostess.OnCreateUserPreference(dataJSON);
            break;
          case DeleteUserPreference:
            // OK, nothing more to do
            break;
          case SetUserPreference:
            CurrentUser._Hostess.OnSetUserPreference();
            break;
          case GetUserPreferences:
            // Locales are requested before the preferences are parsed, so the chain continues even
            // when "Preferences" is missing or malformed; in that case OnUserPreferences is
            // skipped.
            GetUserLocales(CurrentUser.GetId());
            try {
              dataArray = dataJSON.getJSONArray("Preferences");
            }
            catch(JSONException j) {
              dataArray = null;
            }
            finally {
              if(dataArray != null) {
                CurrentUser._Hostess.OnUserPreferences(dataArray);
              }
            }
            break;
          // User Locales
          case CreateUserLocale:
            CurrentUser._Concierge.OnCreateUserLocale(dataJSON);
            break;
          case DeleteUserLocale:
            // OK, nothing more to do
            break;
          case SetUserLocale:
            // OK, nothing more to do
            break;
          case GetUserLocales:
            try {
              // This reuses dataArray for the locales list. A missing "UserLocales" key
              // falls back to a plain login via OnLogin(false).
              dataArray = dataJSON.getJSONArray("UserLocales");
            }
            catch(JSONException j) {
              dataArray = null;
            }
            finally {
              if(dataArray != null) {
                CurrentUser._Concierge.OnUserLocales(dataArray);
              }
              else {
                if(!CurrentUser.OnLogin(false)) { // OnLogin(false)
                  OnError(null, R.string.StrErrorLogin);
                }
              }
            }
            break;
          // Locale Update/Creation
          case CreateLocale:
            // Only a locale accepted by OnCreateLocale is linked to the user, using the reply's
            // "Id"; a missing "Id" throws to the outer catch.
            if(CurrentUser._Concierge.OnCreateLocale(dataJSON)) {
              boolean bFavourite = true; // Default to favourite
              CurrentUser._Concierge.CreateUserLocale(dataJSON, dataJSON.getInt("Id"), bFavourite);
            }
            break;
          // Locale Search
          case FindLocale:
          case FindLocales:
            // getJSONArray throws on a missing or non-array "Locales" value, so such a reply lands
            // in the outer catch and shows the unhandled error instead of reaching OnFindLocales.
            dataArray = dataJSON.getJSONArray("Locales");
            if(dataArray != null) { // Must have found some locales?
              // The flag is true only for FindLocale; FindLocales in this class returns its reply
              // directly through SendJSON rather than through OnData.
              CurrentUser._Concierge.OnFindLocales(dataArray, Msg == HotspotMessage.Type.FindLocale, null);
            }
            break;
          case GetLocaleByRef:
            CurrentUser._Concierge.OnLocaleByRef(dataJSON);
            break;
          case GetLocalesNearby:
            dataArray = dataJSON.getJSONArray("Locales");
            if(dataArray != null) { // Must have found some locales?
              CurrentUser._Concierge.OnLocalesNearby(dataArray);
            }
            break;
          case GetLocaleImage:
            CurrentUser._Concierge.OnLocaleImage(dataJSON);
            break;
          // Locale Reviews
          case CreateLocaleReview:
            CurrentUser._Concierge.OnCreateLocaleReview(dataJSON);
            break;
          case GetLocaleReviews:
            // Like "Locales", a missing "Reviews" key throws to the outer catch.
            reviewsArray = dataJSON.getJSONArray("Reviews");
            if(reviewsArray != null) { // Must have found some locale reviews?
              CurrentUser._Concierge.OnLocaleReviews(reviewsArray);
            }
            break;
          case SetLocaleReviewConfirm:
            CurrentUser._Concierge.OnLocaleReviewConfirm(dataJSON);
            break;
          case SetLocaleReviewConfirmExtra:
            CurrentUser._Concierge.OnLocaleReviewConfirmExtra(dataJSON);
            break;
          case SetLocaleReviewLiked:
            CurrentUser._Concierge.OnLocaleReviewLiked(dataJSON);
            break;
          case GetLocaleReviewLikedCount:
            CurrentUser._Concierge.OnLocaleReviewLikedCount(dataJSON);
            break;
          case SetLocaleReviewShared:
            CurrentUser._Concierge.OnLocaleReviewShared(dataJSON);
            break;
          // Miscellaneous
          case SetMessage:
            CurrentUser.OnMessage(dataJSON);
            break;
          // Any table entry without a case here ends in the unhandled error.
          default:
            OnError(null, R.string.StrErrorUnhandled);
            break;
        }
      }

    }
    catch(Exception e) {
      // Also catches exceptions thrown inside the user, _Hostess and _Concierge handlers, so a
      // failure in any of them shows the same unhandled error, and OnError stops the progress
      // message.
      System.out.println(e.getMessage() != null ? e.getMessage() : "");
      OnError(null, R.string.StrErrorUnhandled);
    }

  }

  /**
   * Runs one HotspotMessage exchange off the main thread and delivers the result to the enclosing
   * HotspotOperator's OnData on the main thread.
   */
  protected class PostJSON extends AsyncTask<HotspotMessage, Void, HotspotMessage> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected HotspotMessage doInBackground(HotspotMessage... message) {
      // Only the first message is used; the PostJSON method passes exactly one.
      HotspotMessage mMessage = message[0];
      // Same Send, IsOK, Receive and Disconnect sequence as SendJSON, run here on the background
      // thread.
      if(mMessage.Send()) {
        if(mMessage.IsOK()) {
          mMessage.Receive();
        }
      }
      mMessage.Disconnect();
      // The message itself is handed to onPostExecute, so its data is read on the main thread.
      return(mMessage);
    }

    @Override
    protected void onPostExecute(HotspotMessage message) {
      super.onPostExecute(message);
      try {
        JSONObject dataJSON = null;
        if(message != null) {
          // A null message or null data both reach OnData as null, which OnData treats as Error
          // and answers with the offline message.
          dataJSON = message.GetData();
        }
        // OnData has its own catch. This one also covers GetData and any exception raised by
        // OnError inside OnData's catch.
        OnData(dataJSON);
      }
      catch(Exception e) {
        // TODO: Show error message
        System.out.println(e.getMessage() != null ? e.getMessage() : "");
      }
    }
  }
  
}
