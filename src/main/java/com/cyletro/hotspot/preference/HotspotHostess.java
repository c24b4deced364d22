/*
 * Keeps the current user's matching preferences in step with a remote operator and gathers
 * nearby-guest results for each preference. Edits go through SetPreference and DeletePreference,
 * which change the user's local list first and then send a key-value map to the operator. The
 * OnCreateUserPreference, OnSetUserPreference and OnUserPreferences callbacks take the replies,
 * fill in server ids and close any open search screen. GetGuestsNearbyPreference resets the
 * counters, copies each preference into _GuestsNearby and sends one request per enabled
 * preference. Each reply handler then increments _iGuestsNearby, and the reply that makes it equal
 * _iGuestsNearbyCount triggers the final map alert or the locale refresh.
 */
package com.cyletro.hotspot.preference;

import android.app.Activity;

import com.cyletro.hotspot.AlertMsg;
import com.cyletro.hotspot.HotspotApp;
import com.cyletro.hotspot.HotspotCoordinates;
import com.cyletro.hotspot.HotspotFragmentPager;
import com.cyletro.hotspot.HotspotMessage;
import com.cyletro.hotspot.MainActivity;
import com.cyletro.hotspot.R;
import com.cyletro.hotspot.locale.LocaleActivity;
import com.cyletro.hotspot.map.HotspotMapFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotspotHostess
{
    /**
     * Replies received since the last round started; compared with _iGuestsNearbyCount to spot the
     * last one, and still zero only while the first map reply is being handled.
     */
    protected int                       _iGuestsNearby;
    /**
     * Largest per-preference count seen this round; zero also means nothing recorded yet, so the
     * first reply always takes the max.
     */
    protected int                       _iGuestsMax     = 0;
    /**
     * Sum of the Value fields of all count replies this round.
     */
    protected int                       _iGuestsTotal   = 0;
    /**
     * Set by every local add, replace or delete; cleared only through SetEdited.
     */
    protected boolean                   _bEdited        = false;
    /**
     * True while a map search is waiting; cleared when a reply lists another user's id, and
     * otherwise checked after the last reply to choose the not-found alert.
     */
    protected boolean                   _bSearched      = false;
    protected boolean                   _bSearching     = false;
    /**
     * Screen that is finished when the operator confirms a create or update while _bSearching is
     * set.
     */
    protected Activity                  _SearchActivity = null;
    /**
     * Copy of the preferences taken each round, indexed like the user's list; slots for null
     * preferences stay null.
     */
    protected GuestsNearby[]            _GuestsNearby   = null;
    /**
     * Number of requests sent this round, one per enabled preference.
     */
    protected int                       _iGuestsNearbyCount = 0;
    protected String                    _StrNameGuestsMax = "";
    public LocaleActivity               _LocaleActivity;

    /**
     * Round-time copy of a preference plus the guest count the operator returned for it.
     */
    public class GuestsNearby extends HotspotPreference
    {
        /**
         * Stays 0 for disabled preferences and until a count reply naming this preference arrives.
         */
        public int  iCount = 0;
    }

    public HotspotHostess()
    {
        super();
        _iGuestsMax = 0;
        _iGuestsTotal = 0;
        _iGuestsNearby = 0;
        _LocaleActivity = null;
    }

    public void SetEdited( boolean bEdited )
    {
        _bEdited = bEdited;
    }

    public boolean IsEdited()
    {
        return _bEdited;
    }

    /**
     * Records which screen to close on confirmation; passing null, as the guest-reply handler
     * does, forgets it.
     */
    public void SetSearched( Activity Activity, boolean bSearched )
    {
        _SearchActivity = Activity;
        _bSearched = bSearched;
    }

    public boolean IsSearched()
    {
        return _bSearched;
    }

    public void SetSearching( boolean bSearching )
    {
        _bSearching = bSearching;
    }

    public boolean IsSearching()
    {
        return _bSearching;
    }

    /**
     * True only when the user has a preference found by this name and its stored name matches
     * ignoring case; null or empty names give false without a lookup.
     */
    public boolean IsPreferenceCreated( String StrName )
    {
        boolean         bResult = false;

        if ( StrName != null )
        {
            if ( StrName.length() > 0 )
            {
                HotspotPreference   Pref = MainActivity._CurrentUser.FindPreference( StrName );

                if ( Pref != null )
                {
                    bResult = StrName.equalsIgnoreCase( Pref.StrName );
                }
            }
        }

        return bResult;
    }

    /**
     * Returns null for a negative index or one at or past the count instead of passing it to the
     * user.
     */
    public HotspotPreference GetPreference( int iIndex )
    {
        HotspotPreference   Pref = null;

        if ( iIndex >= 0 )
        {
            if ( iIndex < MainActivity._CurrentUser.GetPreferenceCount() )
            {
                Pref = MainActivity._CurrentUser.GetPreference( iIndex );
            }
        }

        return Pref;
    }

    /**
     * Replaces the entry at iIndex, or appends when iIndex is at or past the count, and in both
     * cases sends the operator a map whose Priority is iIndex. A replace is sent as a create when
     * the preference returned by the user's SetPreference still has iId 0. A negative index does
     * nothing. Example: with 3 preferences, index 3 appends and creates with Priority 3.
     */
    public void SetPreference( HotspotPreference Pref, int iIndex )
    {
        if ( iIndex >= 0 )
        {
            // The map is built before the list changes, so it carries the fields of Pref as passed
            // in.
            Map<String,Object>  pref = OnUserPreference( Pref );

            pref.put( "Priority", iIndex );
            _bEdited = true;

            if ( iIndex < MainActivity._CurrentUser.GetPreferenceCount() )
            {
                if ( MainActivity._CurrentUser.SetPreference( Pref, iIndex ).iId == 0 )
                {
                    MainActivity._CurrentUser._Operator.CreateUserPreference( pref );
                }
                else
                {
                    MainActivity._CurrentUser._Operator.SetUserPreference( pref );
                }
            }
            else
            {
                // A new entry is stamped with the current user's id; the map's UserId is then
                // taken from what AddPreference returns.
                Pref.iUserId = MainActivity._CurrentUser.GetId();
                pref.put( "UserId", MainActivity._CurrentUser.AddPreference( Pref ).iUserId );
                MainActivity._CurrentUser._Operator.CreateUserPreference( pref );
            }
        }
    }

    /**
     * Returns 0 for a null or empty name without a lookup; otherwise whatever the user's
     * GetPreferenceIndex gives.
     */
    public int GetPreferenceIndex( String StrName )
    {
        int         iResult = 0;

        if ( StrName != null )
        {
            if ( StrName.length() > 0 )
            {
                iResult = MainActivity._CurrentUser.GetPreferenceIndex( StrName );
            }
        }

        return iResult;
    }

    /**
     * Handles the operator's reply to a create. When both ids are positive and the local
     * preference of that name still has iId 0 and the same user id, it stores the server id,
     * writes the entry back and closes an open search screen. Every path, including a null reply
     * or a parse error, ends with StopMsg, and the result is true only when the id was stored.
     */
    public boolean OnCreateUserPreference( JSONObject pref  )
    {
        boolean         bResult     = false;
        MainActivity    Activity    = MainActivity._CurrentUser.GetActivity();
        HotspotApp      MyApp       = (HotspotApp)Activity.getApplication();

        if ( pref != null )
        {
            try
            {
                int iId         = pref.getInt( "Id" );
                int iUserId     = pref.getInt( "UserId" );

                if ( iId > 0 && iUserId > 0 )
                {
                    String  StrName = pref.getString( "Name" );

                    HotspotPreference Pref = MainActivity._CurrentUser.FindPreference( StrName );

                    if ( Pref != null )
                    {
                        // Only an entry without an id takes one, so a repeated reply cannot
                        // overwrite an id already set.
                        if ( Pref.iId == 0 )
                        {
                            if ( Pref.iUserId == iUserId )
                            {
                                Pref.iId = iId;
                                // Writes back at the index of the entry found by name, which need
                                // not be the one most recently appended.
                                MainActivity._CurrentUser.SetPreference( Pref, MainActivity._CurrentUser.GetPreferenceIndex( StrName ) );

                                bResult = true;

                                if ( _bSearching && _SearchActivity != null )
                                {
                                    _SearchActivity.finish();
                                }
                            }
                        }
                    }
                }
            }
            catch ( JSONException j )
            {
                String Str = j.getMessage();

                Str = Str == null ? "" : Str;
                System.out.println( Str );
            }
            catch ( Exception e )
            {
                String Str = e.getMessage();

                Str = Str == null ? "" : Str;
                System.out.println( Str );
            }
        }

        MyApp.StopMsg();

        return bResult;
    }

    public void DeletePreference( int iIndex )
    {
        // A negative index passes this test, but GetPreference returns null for it, so nothing is
        // removed or sent.
        if ( iIndex < MainActivity._CurrentUser.GetPreferenceCount() )
        {
            HotspotPreference   Pref = GetPreference( iIndex );

            if ( Pref != null )
            {
                // Id and UserId are read before RemovePreference, while the entry is still in the
                // list.
                Map<String,Object>  pref = new HashMap<>();

                pref.put( "Id", Pref.iId );
                pref.put( "UserId", Pref.iUserId );
                MainActivity._CurrentUser.RemovePreference( iIndex );
                _bEdited = true;
                MainActivity._CurrentUser._Operator.DeleteUserPreference( pref );
            }
        }
    }

    /**
     * Reply to an update: closes the search screen when one is open, and stops the message in
     * every case.
     */
    public void OnSetUserPreference( )
    {
        MainActivity    Activity    = MainActivity._CurrentUser.GetActivity();
        HotspotApp      MyApp       = (HotspotApp)Activity.getApplication();

        if ( _bSearching && _SearchActivity != null )
        {
            _SearchActivity.finish();
        }

        MyApp.StopMsg();
    }

    /**
     * Appends one preference for each array entry whose Msg ordinal maps to GetUserPreferences,
     * skipping the others, and returns true once any was added. A failure reading an entry or its
     * Msg field ends the loop and leaves earlier additions in place; an out-of-range Msg ordinal
     * is caught by the general handler.
     */
    public boolean OnUserPreferences( JSONArray prefs )
    {
        boolean     bResult = false;

        if ( prefs != null )
        {
            try
            {
                for ( int x = 0; x < prefs.length(); x++ )
                {
                    JSONObject  pref = prefs.getJSONObject( x );

                    if ( pref != null )
                    {
                        HotspotMessage.Type    Msg = HotspotMessage.Type.values[pref.getInt( "Msg" )];

                        if ( Msg == HotspotMessage.Type.GetUserPreferences )
                        {
                            HotspotPreference   Pref = OnUserPreference( pref );

                            MainActivity._CurrentUser.AddPreference( Pref );
                            bResult = true;
                        }
                    }
                }
            }
            catch ( JSONException j )
            {
                String Str = j.getMessage();

                Str = Str == null ? "" : Str;
                System.out.println( Str );
            }
            catch ( Exception e )
            {
                String Str = e.getMessage();

                Str = Str == null ? "" : Str;
                System.out.println( Str );
            }
        }

        return bResult;
    }

    public void SetLocaleActivity( LocaleActivity LocaleActivity )
    {
        _LocaleActivity = LocaleActivity;
    }

    /**
     * Valid only after GetGuestsNearbyPreference has filled the array, for an index below the
     * preference count at that time; slots of preferences that were null hold null.
     */
    public GuestsNearby GetGuestsNearbyPreference( int iIndex )
    {
        return _GuestsNearby[iIndex];
    }

    public String GetGuestsNearbyPreferenceMaxName()
    {
        return _StrNameGuestsMax;
    }

    public int GetGuestsNearbyPreferenceMaxCount()
    {
        return _iGuestsMax;
    }

    public int GetGuestsNearbyPreferenceTotalCount()
    {
        return _iGuestsTotal;
    }

    /**
     * Handles one map reply per enabled preference. Each guest entry tagged
     * GetGuestsNearbyByPreference becomes a marker, including the current user's own. Any listed
     * guest whose Id differs from the current user's ends the search state, so the not-found alert
     * in finally shows only when the last reply arrives without another user seen.
     */
    public void OnGuestsNearbyByPreference( JSONObject guestsNearby )
    {
        MainActivity        Activity = null;

        try
        {
            Activity = MainActivity._CurrentUser.GetActivity();

            HotspotMapFragment  MapFragment = (HotspotMapFragment)Activity.GetTab( HotspotFragmentPager.Type.Map.ordinal() );

            if ( _iGuestsNearby == 0 )
            {
                // Only the first reply of a round finds the counter at 0, so the old markers are
                // cleared once per round.
                MapFragment.ClearHotspotters();
            }

            if ( guestsNearby != null )
            {
                JSONArray   guests = guestsNearby.getJSONArray( "Guests" );

                if ( guests != null )
                {
                    for ( int x = 0; x < guests.length(); x++ )
                    {
                        JSONObject  guest = guests.getJSONObject( x );

                        if ( guest != null )
                        {
                            HotspotMessage.Type    Msg = HotspotMessage.Type.values[guest.getInt( "Msg" )];

                            if ( Msg == HotspotMessage.Type.GetGuestsNearbyByPreference )
                            {
                                if ( MainActivity._CurrentUser.GetId() != guest.getInt( "Id" ) )
                                {
                                    SetSearched( null, false );
                                }

                                HotspotCoordinates  Coord = new HotspotCoordinates();

                                // Coordinates are narrowed from double to float for the marker.
                                Coord.fLatitude  = (float)guest.getDouble( "Lat" );
                                Coord.fLongitude = (float)guest.getDouble( "Lng" );
                                MapFragment.AddHotspotter( guest.getBoolean( "Gender" ), guest.getInt( "Age" ), guest.getInt( "Flags" ), Coord );
                            }
                        }
                    }
                }
            }
        }
        catch ( JSONException j )
        {
            String Str = j.getMessage();

            Str = Str == null ? "" : Str;
            System.out.println( Str );
        }
        catch ( Exception e )
        {
            String Str = e.getMessage();

            Str = Str == null ? "" : Str;
            System.out.println( Str );
        }
        finally
        {
            // Last answer arrived and the search is still open: nobody matched
            if ( ++_iGuestsNearby == _iGuestsNearbyCount && IsSearched() )
            {
                SetSearched( null, false );

                Activity = MainActivity._CurrentUser.GetActivity();

                AlertMsg Alert = new AlertMsg( Activity );

                Alert.Show( Activity.getString( R.string.StrStatusMapSearchPreferenceNotFound ) );
            }
        }
    }

    /**
     * Handles one count reply. It stores Value on every enabled copy whose name matches exactly
     * and case-sensitively, adds it to the total and tracks the name with the largest count.
     * Example: replies A=3, B=5, C=5 give a total of 13 and a max of 5 under B, since a tie keeps
     * the earlier name.
     */
    public void OnGuestsNearbyCountByPreference( JSONObject guestsNearby )
    {
        try
        {
            if ( guestsNearby != null )
            {
                String  StrName     = guestsNearby.getString( "Name" );
                int     iGuests     = guestsNearby.getInt( "Value" );

                // Uses the current preference count, which must not exceed the length of the array
                // built at the start of the round.
                int     iPreferences = MainActivity._CurrentUser.GetPreferenceCount();

                for ( int x = 0; x < iPreferences; x++ )
                {
                    if ( _GuestsNearby[x].bEnable && StrName.compareTo( _GuestsNearby[x].StrName ) == 0 )
                    {
                        _GuestsNearby[x].iCount = iGuests;
                    }
                }

                _iGuestsTotal += iGuests;

                // The zero test lets the first reply win even with a count of 0; a later reply of
                // 0 then replaces it as well, since the max is still 0.
                if ( iGuests > _iGuestsMax || _iGuestsMax == 0 )
                {
                    _StrNameGuestsMax = StrName;
                    _iGuestsMax = iGuests;
                }
            }
        }
        catch ( JSONException j )
        {
            String Str = j.getMessage();

            Str = Str == null ? "" : Str;
            System.out.println( Str );
        }
        catch ( Exception e )
        {
            String Str = e.getMessage();

            Str = Str == null ? "" : Str;
            System.out.println( Str );
        }
        finally
        {
            // The locale screen is refreshed once, after the last expected reply arrives, even a
            // reply that failed to parse.
            if ( ++_iGuestsNearby == _iGuestsNearbyCount )
            {
                if ( _LocaleActivity != null )
                {
                    _LocaleActivity.UpdateGuestsNearbyPreference();
                }
            }
        }
    }

    /**
     * Starts a round: resets the counters, copies each preference into _GuestsNearby and, for each
     * enabled one, sends its ids and the given location as a count request when bCount is true or
     * as a map request otherwise. Returns false when there are no preferences, in which case
     * nothing is reset, or when none is enabled, in which case no reply will arrive to finish the
     * round.
     */
    public boolean GetGuestsNearbyPreference( HotspotCoordinates Location, boolean bCount )
    {
        boolean     bResult     = false;
        int         iPreferences = MainActivity._CurrentUser.GetPreferenceCount();

        if ( iPreferences > 0 )
        {
            _GuestsNearby = new GuestsNearby[iPreferences];
            // Counters are reset before any request goes out, so replies are counted from zero.
            _iGuestsNearbyCount = 0;
            _StrNameGuestsMax = "";
            _iGuestsMax = 0;
            _iGuestsTotal = 0;
            _iGuestsNearby = 0;

            for ( int x = 0; x < iPreferences; x++ )
            {
                HotspotPreference   Pref = GetPreference( x );

                if ( Pref != null )
                {
                    _GuestsNearby[x] = new GuestsNearby();

                    _GuestsNearby[x].iId        = Pref.iId;
                    _GuestsNearby[x].StrName    = Pref.StrName;
                    _GuestsNearby[x].iUserId    = Pref.iUserId;
                    _GuestsNearby[x].bEnable    = Pref.bEnable;

                    if ( _GuestsNearby[x].bEnable )
                    {
                        // Counted before sending, so the total equals the number of requests sent.
                        _iGuestsNearbyCount++;

                        Map<String,Object>  pref = new HashMap<>();

                        pref.put( "Id", _GuestsNearby[x].iId );
                        pref.put( "UserId", _GuestsNearby[x].iUserId );
                        pref.put( "Lat", Location.fLatitude );
                        pref.put( "Lng", Location.fLongitude );

                        if ( bCount )
                        {
                            MainActivity._CurrentUser._Operator.GetGuestsNearbyCountByPreference( pref );
                        }
                        else
                        {
                            MainActivity._CurrentUser._Operator.GetGuestsNearbyByPreference( pref );
                        }

                        bResult = true;
                    }
                }
            }
        }

        return bResult;
    }

    /**
     * Builds the map the operator receives, using the same keys the JSONObject overload reads
     * back; a null preference gives null.
     */
    protected Map<String,Object> OnUserPreference( HotspotPreference Pref )
    {
        if ( Pref != null )
        {
            try
            {
                Map<String,Object>  pref = new HashMap<>();

                pref.put( "Id", Pref.iId );
                pref.put( "UserId", Pref.iUserId );
                pref.put( "Name", Pref.StrName );
                pref.put( "AgeLow", Pref.iAgeLow );
                pref.put( "AgeHigh", Pref.iAgeHigh );
                pref.put( "Gender", Pref.bGender );
                pref.put( "Flags", Pref.iFlags );
                pref.put( "Enable", Pref.bEnable );

                return pref;
            }
            catch ( Exception e )
            {
                String Str = e.getMessage();

                Str = Str == null ? "" : Str;
                System.out.println( Str );
            }
        }

        return null;
    }

    /**
     * Parses one preference record; any missing or mistyped key is caught here and gives null, so
     * callers get either a fully filled object or null.
     */
    protected HotspotPreference OnUserPreference( JSONObject pref )
    {
        if ( pref != null )
        {
            try
            {
                HotspotPreference   Pref = new HotspotPreference();

                Pref.iId = pref.getInt( "Id" );
                Pref.iUserId = pref.getInt( "UserId" );
                Pref.StrName = pref.getString( "Name" );
                Pref.iAgeLow = pref.getInt( "AgeLow" );
                Pref.iAgeHigh = pref.getInt( "AgeHigh" );
                Pref.bGender = pref.getBoolean( "Gender" );
                Pref.iFlags = pref.getInt( "Flags" );
                Pref.bEnable = pref.getBoolean( "Enable" );

                return Pref;
            }
            catch ( JSONException j )
            {
                String Str = j.getMessage();

                Str = Str == null ? "" : Str;
                System.out.println( Str );
            }
            catch ( Exception e )
            {
                String Str = e.getMessage();

                Str = Str == null ? "" : Str;
                System.out.println( Str );
            }
        }

        return null;
    }
}
