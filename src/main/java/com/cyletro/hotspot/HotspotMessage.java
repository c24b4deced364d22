/*
 * Wraps one JSON-over-HTTP POST exchange. The constructor turns the request map into a JSONObject
 * and configures the connection, Send writes that object as the body, IsOK checks for status 200,
 * and Receive reads the reply and replaces _Data with its "d" object. As a result _Data holds the
 * request before Receive and the response after it. Every failure is caught rather than thrown:
 * its message goes to _StrError, which is cleared at the start of each call, and is printed to
 * standard output. The expected order of calls is construct, Send, then IsOK or Receive, then
 * Disconnect.
 */
package com.cyletro.hotspot;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class HotspotMessage
{
    /**
     * Names the kinds of request and reply; ordinals follow declaration order, and the values
     * array caches values() for index lookups.
     */
    public enum Type
    {
        Error,

        // User

        GetSystem,
        CreateGuest,
        CreateUser,
        CreateUserInfo,
        SetUserEmail,
        SetUserDevice,
        SetUserLocation,
        SetUserCode,
        GetGuest,
        SetUser,
        GetUser,
        GetGuests,
        GetUsers,
        GetGuestsNearby,
        GetGuestsNearbyByPreference,
        GetGuestsNearbyCountByPreference,
        CreateUserPreference,
        DeleteUserPreference,
        SetUserPreference,
        SetUserPreferencePriority,
        GetUserPreference,
        GetUserPreferences,
        CreateUserLocale,
        DeleteUserLocale,
        SetUserLocale,
        SetUserLocalePriority,
        GetUserLocales,

        // Locales

        CreateLocale,
        GetLocaleByRef,
        GetLocalesByCity,
        GetLocalesByType,
        GetLocalesNearby,
        FindLocale,
        FindLocales,
        FindingLocale,
        QueryLocales,
        GetLocaleImage,
        CreateLocaleReview,
        SetLocaleReview,
        GetLocaleReview,
        GetLocaleReviews,
        SetLocaleReviewConfirm,
        SetLocaleReviewConfirmExtra,
        SetLocaleReviewLiked,
        GetlocaleReviewLiked,
        GetLocaleReviewLikedCount,
        SetLocaleReviewShared,

        // Messages

        SetMessage;

        public static final Type[] values = values();
    }

    // Members

    protected HttpURLConnection _Connection;
    /**
     * Request body until Receive succeeds, then the response's "d" object; null when there is no
     * body or a step failed.
     */
    protected JSONObject _Data;
    private String _StrError;

    public static final String StrValueTrue = "true";
    public static final String StrValueFalse = "false";

    public String GetError() { return _StrError; }

    // Methods

    public HotspotMessage(Map<String,Object> msgData, URL msgUrl, int iTimeout)
    {
        try
        {
            _StrError = "";

            // A null URL leaves both the connection and the data null.
            if (msgUrl == null)
            {
                _Connection = null;
                _Data = null;
            }
            else
            {
                // A null map means Send writes no body and still returns true.
                if (msgData == null) _Data = null;
                else _Data = new JSONObject(msgData);

                // openConnection only prepares the connection; the request goes out when the
                // output or response is first accessed. Both timeouts take the same iTimeout, in
                // milliseconds.
                _Connection = (HttpURLConnection) msgUrl.openConnection();

                _Connection.setDoOutput(true);
                _Connection.setRequestMethod("POST");
                _Connection.setUseCaches(false);
                _Connection.setConnectTimeout(iTimeout);
                _Connection.setReadTimeout(iTimeout);
                _Connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            }
        }
        catch (Exception ex)
        {
            // getMessage may be null, so printing substitutes an empty string; GetError can still
            // return null.
            _StrError = ex.getMessage();
            System.out.println ((_StrError == null ? "" : _StrError));
        }
    }

    public void Disconnect()
    {
        if (_Connection != null) _Connection.disconnect();
    }

    public boolean IsOK()
    {
        boolean bOK = true;

        try
        {
            _StrError = "";
            // Only status 200 counts as success; a 201 or 204 also returns false but leaves
            // _StrError empty.
            bOK = (_Connection.getResponseCode() == HttpURLConnection.HTTP_OK);
        }
        catch (Exception ex)
        {
            _StrError = ex.getMessage();
            System.out.println ((_StrError == null ? "" : _StrError));
            bOK = false;
        }

        return bOK;
    }

    public JSONObject GetData()
    {
        return _Data;
    }

    public boolean Send()
    {
        boolean bOK = true;

        try
        {
            _StrError = "";

            if (_Data != null)
            {
                // Opening the output stream starts the request, so Send must run before IsOK or
                // Receive.
                OutputStreamWriter out = new OutputStreamWriter(_Connection.getOutputStream(), "UTF-8");

                out.write(_Data.toString());
                out.close();
            }
        }
        catch (IOException ex)
        {
            // Clearing _Data on failure makes GetData return null, not the unsent request.
            _Data = null;
            _StrError = ex.getMessage();
            bOK = false;
            System.out.println ((_StrError == null ? "" : _StrError));
        }

        return bOK;
    }

    public boolean Receive()
    {
        try
        {
            _StrError = "";
            InputStream in = _Connection.getInputStream();
            BufferedReader StrReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder StrBuilder = new StringBuilder();

            String Str;

            while ((Str = StrReader.readLine()) != null) StrBuilder.append(Str);

            in.close();

            // The reply must be an object with an object member "d": for example {"d":{"Id":5}}
            // leaves _Data as {"Id":5}. A missing or non-object "d" throws, which the final catch
            // turns into false.
            _Data = new JSONObject(StrBuilder.toString()).getJSONObject("d");

            return true;
        }
        catch (SocketTimeoutException ex)
        {
            _Data = null;
            _StrError = ex.getMessage();
            System.out.println ((_StrError == null ? "" : _StrError));
        }
        catch (IOException ex)
        {
            _Data = null;
            _StrError = ex.getMessage();
            System.out.println ((_StrError == null ? "" : _StrError));
        }
        catch (Exception ex)
        {
            _Data = null;
            _StrError = ex.getMessage();
            System.out.println ((_StrError == null ? "" : _StrError));
        }

        return false;
    }
}
