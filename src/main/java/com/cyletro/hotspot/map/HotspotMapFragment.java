/*
 * Runs the map tab. It gets a GoogleMap from a nested MapFragment and draws two kinds of markers
 * on it: locale markers and hotspotter markers. Camera moves, location fixes, marker taps and
 * search input become requests on the current user's _Concierge and _Hostess objects. Results come
 * back through public methods such as AddLocale, UpdateLocale, AddHotspotter, SetPreferenceLocale
 * and AddSearchResult, which place markers or store search hits. Most state is static, so it
 * outlives one fragment instance and its view; onCreateView rebuilds the map and RestoreMap
 * redraws the stored markers. Timestamps throttle refreshes: hotspotters are re-fetched about once
 * a minute unless forced, and camera-driven refreshes happen only when zoomed in.
 */
package com.cyletro.hotspot.map;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.cyletro.hotspot.AlertMsg;
import com.cyletro.hotspot.HotspotApp;
import com.cyletro.hotspot.HotspotCoordinates;
import com.cyletro.hotspot.HotspotFragmentPager;
import com.cyletro.hotspot.HotspotUser;
import com.cyletro.hotspot.MainActivity;
import com.cyletro.hotspot.R;
import com.cyletro.hotspot.locale.HotspotLocale;
import com.cyletro.hotspot.locale.LocaleReviewsActivity;
import com.cyletro.hotspot.preference.HotspotPreference;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotspotMapFragment extends Fragment {
    protected MenuItem _MenuRefresh;
    /**
     * Null until CreateMap finds the nested map fragment. onDestroyView sets it back to null, and
     * GetMapRadius, GetMapCenter, AddLocale and AddHotspotter check for null before using it.
     */
    protected GoogleMap _HotspotMap = null;
    protected static final String kStrSavedHotspotters = "Hotspotters";
    protected static final String kStrSavedLocales = "Hotspots";
    protected static final String kStrSavedMapCenter = "MapCenter";
    protected static final String kStrSavedMapZoom = "MapZoom";
    protected static final float kfMapZoom = 1.0f;
    /**
     * Update only refreshes when the zoom is above this value, so the default zoom of 13.0
     * qualifies and a zoom of 12.0 or lower never triggers a refresh.
     */
    protected static final float kfMapZoomMax = 12.0f;
    protected static final float kfMapZoomDefault = 13.0f;
    /**
     * Zoom of the last camera change. Every animateCamera call reuses it, so recentering keeps the
     * user's chosen zoom.
     */
    protected static float _fMapZoom = kfMapZoomDefault;
    /**
     * Zoom at the last Refresh. The 0.0 starting value makes the first camera change differ by
     * more than 1 and count as a zoom. Refresh treats a previous value above the current one
     * (zooming out) as a reason to re-fetch hotspotters.
     */
    protected static float _fMapZoomPrevious = 0.0f;
    /**
     * Stays false until the first location fix. Until then OnMapChange ignores camera changes, and
     * UpdateUser recenters on every call.
     */
    protected static boolean _bUserLocated = false;
    /**
     * Seconds that must pass after the first fix before a location update recenters the map again.
     */
    protected static final int kiUserTimeout = 30 * 60; //30 mins
    protected static Date _UserTimestamp;
    /**
     * Minimum whole seconds between camera-driven refreshes in Update; the comparison is strictly
     * greater than this value.
     */
    protected static final int kiRefreshTimeout = 2; //2 sec
    protected static Date _RefreshTimestamp;
    /**
     * The selected or searched locale marker. Clear never removes it, and OnMapMarkerInfo acts on
     * it before _HotspotterPoint.
     */
    protected LocalePoint _HotspotPoint = null;
    /**
     * The tapped hotspotter whose nearby locale is being looked up. It is filled in later by
     * SetPreferenceLocale.
     */
    protected PreferencePoint _HotspotterPoint = null;
    /**
     * Base radius for a hotspotter's nearby-locale lookup, and the divisor for the offset
     * multiplier in GetLocalePreference.
     */
    public static final int kiPreferenceLocaleRadius = 25;
    /**
     * Map center as of the last camera change. OnSearch, IsMapMoved and UpdateSearch compare
     * against it or send it.
     */
    protected static HotspotCoordinates _MapLocationCenter = null;
    protected static ArrayList <LocalePoint> _ArrayLocales = null;
    protected static final int kiHotspotterTimeout = 60; //60 sec
    protected static Date _HotspotterTimestamp;
    protected static ArrayList <PreferencePoint> _ArrayHotspotters = null;
    protected static final String kStrTitle = "Search";
    /**
     * Once true, SetSearch shows no more prompts. Notifications, the prompts themselves and Reset
     * change it.
     */
    protected static boolean _bSearch = false;
    protected static boolean _bSearchMessage = false;
    protected static boolean _bLocaleMessage = false;
    protected static boolean _bLocaleUpdated = false;
    protected static boolean _bRefreshLocales = false;
    /**
     * Per-instance list filled by AddSearchResult. OnSelectSearchResult uses the clicked
     * suggestion position directly as an index into it.
     */
    protected ArrayList<HotspotLocale> _ArraySearchResults;
    /**
     * Set by AddLocale when it places a searched or notified locale, and consumed once by the
     * no-argument OnMapMarker.
     */
    protected boolean _bSearchLocale;
    /**
     * True while a nearby-locale lookup for a tapped hotspotter is pending. SetPreferenceLocale or
     * a refused lookup clears it.
     */
    protected boolean _bSearchPreferenceLocale;
    /**
     * Radius of the current hotspotter lookup. GetPreferenceLocale only allows a new request while
     * this is at most kiPreferenceLocaleRadius.
     */
    protected int _iSearchPreferenceRadius;
    /**
     * True when onCreateView redrew stored state. The next onResume then skips OnVisible once and
     * clears the flag.
     */
    protected boolean _bRestored;

    public boolean IsSearchMessage() {
        return(_bSearchMessage);
    }

    public void SetSearchMessage(boolean bSearchMessage) {
        _bSearchMessage = bSearchMessage;
    }

    public boolean IsLocaleMessage() {
        return(_bLocaleMessage);
    }

    public void SetLocaleMessage(boolean bLocaleMessage) {
        _bLocaleMessage = bLocaleMessage;
    }

    public boolean IsLocaleUpdated() {
        return(_bLocaleUpdated);
    }

    public void SetLocaleUpdated(boolean bLocaleUpdated) {
        _bLocaleUpdated = bLocaleUpdated;
    }

    public boolean IsSearchPreferenceLocale() {
        return(_bSearchPreferenceLocale);
    }

    /**
     * The static lists are created only by the first instance, so later instances reuse markers
     * already recorded; search results belong to each instance.
     */
    public HotspotMapFragment() {
        if(_ArrayLocales == null) {
            _ArrayLocales = new ArrayList<LocalePoint>();
        }
        if(_ArrayHotspotters == null) {
            _ArrayHotspotters = new ArrayList<PreferencePoint>();
        }
        if(_ArraySearchResults == null) {
            _ArraySearchResults = new ArrayList<HotspotLocale>();
        }

        _bSearchLocale = false;
        _bSearchPreferenceLocale = false;
        _iSearchPreferenceRadius = kiPreferenceLocaleRadius;
    }

    public void Reset() {
        // Clear removes every locale marker except the selected one, and ClearHotspotters removes
        // all hotspotter markers. The list clears below then drop whatever entries Clear kept.
        Clear(true, true);
        ClearHotspotters();

        if (_ArrayLocales != null && _ArrayLocales.size() > 0) {
            _ArrayLocales.clear();
        }
        if (_ArrayHotspotters != null && _ArrayHotspotters.size() > 0) {
            _ArrayHotspotters.clear();
        }

        _UserTimestamp = new Date();
        // Setting these to epoch zero makes the elapsed interval huge, so the next Update and
        // Refresh pass their time checks immediately.
        _RefreshTimestamp = new Date(0);
        _HotspotterTimestamp = new Date(0);
        _fMapZoom = kfMapZoomDefault;
        _fMapZoomPrevious = 0.0f;
        _MapLocationCenter = new HotspotCoordinates();
        _bUserLocated = false;
        _bSearch = false;
        _bSearchMessage = false;
        _bLocaleMessage = false;
        _bLocaleUpdated = false;
        _bRefreshLocales = false;
    }

    public static String GetTitle() {
        return(kStrTitle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        View view = null;

        try {
            view = inflater.inflate(R.layout.fragment_map, container, false);

            SearchView searchView = (SearchView)view.findViewById(R.id.searchLocale);
            SetSearchView(searchView);

            // These are static, so they are only initialised when no earlier view or Reset has set
            // them.
            if(_UserTimestamp == null) {
                _UserTimestamp = new Date();
            }
            if(_RefreshTimestamp == null) {
                _RefreshTimestamp = new Date(0);
            }
            if(_HotspotterTimestamp == null) {
                _HotspotterTimestamp = new Date(0);
            }

            // CreateMap must run before RestoreMap, because RestoreMap does nothing while
            // _HotspotMap is null.
            CreateMap();
            // A null center means no earlier view has stored state. Otherwise the static lists and
            // center are redrawn; the bundle is passed along but the restore methods do not read
            // it.
            if(_MapLocationCenter == null) {
                _bRestored = false;
                _MapLocationCenter = new HotspotCoordinates();
            } else {
                _bRestored = RestoreMap(savedInstanceState);
            }
        } catch (Exception e) {
            String Str = e.getMessage();
            System.out.println(Str);
            // Any failure while building the view yields a null view instead of a crash.
            view = null;
        }

        return(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity Activity = (MainActivity)getActivity();
        // After a restore the first resume is skipped. Otherwise OnVisible(false) runs only when
        // the map tab is the selected tab, without recentering on the user.
        if(!_bRestored) {
            if(Activity.GetSelectedTab() == HotspotFragmentPager.Type.Map) {
                OnVisible(false);
            }
        } else {
            _bRestored = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_map, menu);

        _MenuRefresh = menu.findItem(R.id.menuRefreshLocales);
        // A true flag means fetched locales are on screen, so the button shows the close icon and
        // the next tap clears them.
        if (_bRefreshLocales) {
            _MenuRefresh.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuSearchPreference:
                // Marks the hostess as searching before SetSearchPreference switches to the
                // preference tab.
                HotspotUser CurrentUser = MainActivity._CurrentUser;
                CurrentUser._Hostess.SetSearching(true);
                SetSearchPreference();
                break;
            case R.id.menuRefreshLocales:
                OnRefreshLocales();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(
            Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because it reads the pending notification from the hosting activity.
        OnNotification();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removing the nested MapFragment lets the next onCreateView inflate the layout with its
        // map again. commitAllowingStateLoss does not throw if the activity state is already
        // saved. Nulling _HotspotMap makes CreateMap fetch the new map.
        try {
            if (_HotspotMap != null) {
                FragmentTransaction transactionFragment = getActivity().getFragmentManager().beginTransaction();

                if (transactionFragment != null) {
                    MapFragment mapFragment = (MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map);
                    if (mapFragment != null) {
                        transactionFragment.remove(mapFragment);
                        transactionFragment.commitAllowingStateLoss();
                    }
                }

                _HotspotMap = null;
            }
        } catch (Exception e) {
            String Str = e.getMessage();
            System.out.println(Str);
        }
    }

    /**
     * Recenters on the user only when asked, then refreshes hotspotters and may show the search
     * prompt.
     */
    public void OnVisible(boolean bUpdateUser) {
        if (bUpdateUser) {
            //Update user position & map...
            UpdateUser(MainActivity._CurrentUser.GetLocation(), true);
        }

        //Update hotspotters
        UpdateHotspotters();

        //Refresh search?
        SetSearch(true, false);

        // Cleared after UpdateHotspotters has read IsEdited, so an edit forces only one hotspotter
        // refresh.
        MainActivity._CurrentUser._Hostess.SetEdited(false);
    }

    public void OnIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            intent.getStringExtra(SearchManager.QUERY);
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            intent.getStringExtra(SearchManager.QUERY);
        } else {
            // Intents other than search or view are treated as possible notification launches.
            OnNotification();
        }
    }

    /**
     * Consumes a pending notification once. It clears the notification on the activity before
     * handing its locales to the concierge, and sets _bSearch so SetSearch shows no prompt. A
     * missing "Locales" key throws JSONException, which is only printed.
     */
    public void OnNotification() {
        try {
            MainActivity Activity = MainActivity._CurrentUser.GetActivity();
            JSONObject Notification = Activity.GetNotification();
            if (Notification != null) {
                _bSearch = true; //has to search!
                Activity.SetNotification(null);

                JSONArray aLocales = Notification.getJSONArray("Locales");
                MainActivity._CurrentUser._Concierge.OnLocaleNotification(aLocales);
            }
        } catch (JSONException j) {
            String Str = j.getMessage();
            System.out.println(Str);
        }
    }

    public void AddSearchResult(HotspotLocale Locale) {
        _ArraySearchResults.add(Locale);
    }

    public ArrayList<HotspotLocale> GetSearchResults() {
        return(_ArraySearchResults);
    }

    /**
     * Text typed while the search field has focus; it is put back into the field when focus
     * returns.
     */
    protected String _StrSearchBar;
    /**
     * Last submitted query. Submitting the same text again, ignoring case, only recenters on the
     * current result.
     */
    protected String _StrSearchLast;

    protected void SetSearchView(SearchView searchView) {
        if(searchView != null) {
            final SearchView SearchLocale = searchView;

            // Get the SearchView and set the searchable configuration
            SearchManager SearchMgr = (SearchManager)getActivity().getSystemService(Context.SEARCH_SERVICE);
            SearchLocale.setSearchableInfo(SearchMgr.getSearchableInfo(getActivity().getComponentName()));

            SearchLocale.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Losing focus collapses the field. Gaining focus restores the saved text, and
                    // the false argument keeps setQuery from submitting it.
                    if(!hasFocus) {
                        SearchLocale.setIconified(true);
                        SearchLocale.setIconified(true);
                    } else  {
                        if (_StrSearchBar != null && _StrSearchBar.length() > 0) {
                            SearchLocale.setQuery(_StrSearchBar, false);
                        }
                    }
                }
            });

            SearchLocale.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    OnSearch(query);
                    SearchLocale.setIconified(true);
                    SearchLocale.setIconified(true);

                    return(true);
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Only changes made while focused are saved, so changes that happen while
                    // unfocused leave _StrSearchBar alone.
                    if(SearchLocale.hasFocus()) {
                        _StrSearchBar = newText;
                    }

                    return(true);
                }
            });

            SearchLocale.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                @Override
                public boolean onSuggestionSelect(int position) {
                    return true;
                }

                @Override
                public boolean onSuggestionClick(int position) {
                    // Selects the result at the clicked position, then shows its name (now in
                    // _StrSearchBar) and collapses the field.
                    OnSelectSearchResult(position);
                    SearchLocale.setQuery(_StrSearchBar, false);
                    SearchLocale.setIconified(true);
                    SearchLocale.setIconified(true);

                    return true;
                }
            });
        }
    }

    /**
     * Prompt logic. bStatic means the call comes from OnVisible. With no preferences, the OK
     * button resets _bSearch and opens the preference search; when bSearched is false, _bSearch
     * stays false, so the prompt appears on every visit until acted on. With preferences,
     * searching is marked done and the locale hint appears only if no search has happened yet. The
     * non-static path offers a choice between a locale hint and a preference search.
     */
    public void SetSearch(boolean bStatic, boolean bSearched) {
        if(!_bSearch) {
            AlertMsg alert = new AlertMsg(getActivity());

            if (bStatic) {
                if (MainActivity._CurrentUser.GetPreferenceCount() == 0) {
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            _bSearch = false;

                            MainActivity._CurrentUser._Hostess.SetSearching(true);
                            SetSearchPreference();
                        }
                    });

                    if (bSearched) {
                        _bSearch = true;
                        alert.Show(getString(R.string.StrStatusMapSearchPreferenceAgain));
                    } else {
                        alert.Show(getString(R.string.StrStatusMapSearchPreferenceNow));
                    }
                } else {
                    _bSearch = true;

                    if(!bSearched) {
                        alert.Show(getString(R.string.StrStatusMapSearchLocale));
                    }
                }
            } else {
                _bSearch = true;

                alert.setPositiveButton("Hotspots", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        AlertMsg alert = new AlertMsg(getActivity());
                        alert.Show(getString(R.string.StrStatusMapSearchLocale));
                    }
                });

                alert.setNegativeButton("Hotspotters", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();

                        MainActivity._CurrentUser._Hostess.SetSearching(true);
                        SetSearchPreference();
                    }
                });

                alert.Show(getString(R.string.StrStatusMapSearch));
            }
        }
    }

    /**
     * Adding is refused for a guest already at the system's locale limit. For example, with
     * iGuestMaxLocale 3 and three stored locales, the error shows 3. Otherwise a locale with id 0
     * is created through the concierge; a known locale is either added to the user's hotspots,
     * with a message if it already is one, or opened for reviews.
     */
    public void SetSearchLocale(HotspotLocale Locale, boolean bAddLocale) {
        final HotspotUser CurrentUser = MainActivity._CurrentUser;
        MainActivity Activity = CurrentUser.GetActivity();
        HotspotApp MyApp = (HotspotApp)Activity.getApplication();

        int iCount = CurrentUser._Concierge.GetUserLocaleCount();
        if(bAddLocale && CurrentUser.IsGuest() && (iCount >= MyApp._System.iGuestMaxLocale)) {
            AlertMsg alert = new AlertMsg(Activity);
            alert.Show(String.format(getString(R.string.StrErrorGuestMaxLocale), iCount));
        } else {
            if (Locale != null) {
                if(Locale.iLocaleId == 0) {
                    CurrentUser._Concierge.CreateLocale(Locale, bAddLocale);
                } else {
                    if (bAddLocale) {
                        if(!CurrentUser._Concierge.CreateUserLocale(Locale, Locale.iLocaleId, false)) {
                            AlertMsg alert = new AlertMsg(getActivity());
                            alert.Show(String.format("%s is already a Hotspot.", Locale.StrName));
                        }
                    } else {
                        OnReview(Locale);
                    }
                }
            }
        }
    }

    /**
     * Whatever the message flag and guest checks find, this always ends by switching to the
     * preference tab.
     */
    public void SetSearchPreference() {
        if(!_bSearchMessage) {
            HotspotUser CurrentUser = MainActivity._CurrentUser;
            MainActivity Activity = CurrentUser.GetActivity();
            HotspotApp MyApp = (HotspotApp)Activity.getApplication();

            if (!CurrentUser.IsGuest() || CurrentUser.GetPreferenceCount() >= MyApp._System.iGuestMaxPreference) {
                CurrentUser.IsGuest();
            }
        }

        MainActivity Activity = MainActivity._CurrentUser.GetActivity();
        Activity.SetTab(HotspotFragmentPager.Type.Preference.ordinal());
    }

    /**
     * Null or empty queries are ignored. A repeated query only recenters on the current result. A
     * new query drops the old result marker, remembers the text and asks the concierge to search
     * around the stored center within the visible radius, cut to whole meters. In both cases, the
     * other locale markers are then removed.
     */
    public void OnSearch(String StrSearch) {
        if(StrSearch != null && StrSearch.length() > 0) {
            if(_StrSearchLast != null && _StrSearchLast.equalsIgnoreCase(StrSearch)) {
                if(_HotspotPoint != null) {
                    HotspotLocale Locale = _HotspotPoint.GetLocale();
                    LatLng latLng = new LatLng(Locale.fLatitude, Locale.fLongitude);
                    _HotspotMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, _fMapZoom));
                }
            } else {
                if(_HotspotPoint != null) {
                    Marker Point = _HotspotPoint.GetMarker();
                    if (Point != null) {
                        Point.remove();
                    }
                    _HotspotPoint = null;
                }

                _StrSearchLast = StrSearch;

                MainActivity._CurrentUser._Concierge.FindLocale(_StrSearchLast, _MapLocationCenter, (int)GetMapRadius());
            }

            Clear(true,false); //clear map but should keep search results!
        }
    }

    public void OnSelectSearchResult(int iIndex) {
        // Indexes at or beyond the list size are ignored.
        if(iIndex < _ArraySearchResults.size()) {
            if(_HotspotPoint != null) {
                Marker Point = _HotspotPoint.GetMarker();
                if (Point != null) {
                    Point.remove();
                }
                _HotspotPoint = null;
            }

            HotspotLocale Locale = _ArraySearchResults.get(iIndex);

            _StrSearchBar = Locale.StrName;
            _StrSearchLast = _StrSearchBar;
            // Pushes the chosen name or map area to the search provider, depending on which code
            // the URI matches in UpdateSearch.
            UpdateSearch(SearchProvider.kSearchURI);
            Clear(true, false); //don't clear search results, still need them!
            // A result with both coordinates non-zero is placed directly. If either coordinate is
            // exactly 0, it is fetched by StrRef first. Because the selection was nulled and Clear
            // emptied the locale list, AddLocale sees no locales and treats the result as the new
            // selection.
            if((Math.abs(Locale.fLatitude) > 0.0f) && (Math.abs(Locale.fLongitude) > 0.0f)) {
                AddLocale(Locale, true, MainActivity._CurrentUser._Concierge.IsUserLocaleExist(Locale.iLocaleId), false);
            } else {
                MainActivity._CurrentUser._Concierge.GetLocaleByRef(Locale.StrRef);
            }
        }
    }

    /**
     * Returns true only when a new map was obtained and its listeners attached. It returns false
     * when a map already exists, the map fragment is missing, getMap yields null or an exception
     * occurs.
     */
    protected boolean CreateMap() {
        boolean bResult = false;

        try {
            if (_HotspotMap == null) {
                if ((getActivity() != null) && (getActivity().getFragmentManager() != null)) {
                    MapFragment mapFragment = (MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map);
                    if (mapFragment != null) {
                        _HotspotMap = mapFragment.getMap();
                        if (_HotspotMap != null) {
                            bResult = true;
                            _HotspotMap.setMyLocationEnabled(true);

                            _HotspotMap.setOnMyLocationChangeListener(
                                    new GoogleMap.OnMyLocationChangeListener() {
                                        @Override
                                        public void onMyLocationChange(Location location) {
                                            OnUserChange(location);
                                        }
                                    }
                            );

                            _HotspotMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                                @Override
                                public void onCameraChange(CameraPosition position) {
                                    OnMapChange(position);
                                }
                            });

                            _HotspotMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                                @Override
                                public boolean onMarkerClick(Marker marker) {
                                    // Returning true consumes the tap, so the map skips its
                                    // default handling. Unmatched markers return false and get the
                                    // default behaviour.
                                    return (OnMapMarker(marker));
                                }
                            });

                            _HotspotMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                                @Override
                                public void onInfoWindowClick(Marker marker) {
                                    OnMapMarkerInfo(marker);
                                }
                            });
                        }
                    }
                }
            }
        } catch(Exception e) {
            String Str = e.getMessage();
            System.out.println(Str);
        }

        return(bResult);
    }

    /**
     * Resetting the previous zoom makes the next camera change count as a zoom. The stored markers
     * are redrawn on the new map, which recenters on the stored center only when a zoom and a
     * non-zero center exist; otherwise the zoom falls back to the default.
     */
    protected boolean RestoreMap(Bundle savedInstanceState) {
        boolean bResult;

        if(_HotspotMap != null) {
            _fMapZoomPrevious = 0.0f;

            //Restore state
            RestoreLocales(savedInstanceState);
            RestoreHotspotters(savedInstanceState);

            if(_fMapZoom != 0.0f && (_MapLocationCenter.fLatitude != 0.0f || _MapLocationCenter.fLongitude != 0.0f)) {
                LatLng latLng = new LatLng(_MapLocationCenter.fLatitude, _MapLocationCenter.fLongitude);
                _HotspotMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, _fMapZoom));
            } else {
                _fMapZoom = kfMapZoomDefault;
            }
            bResult = true;
        } else {
            bResult = false;
        }

        return (bResult);
    }

    /**
     * Half the distance in meters between the top-left and top-right visible corners. For example,
     * a top edge 3000 m wide gives 1500. Returns 0 with no map; callers cast the result to int,
     * dropping the fraction.
     */
    public float GetMapRadius() {
        float fRadius;

        if (_HotspotMap != null) {
            Projection projection = _HotspotMap.getProjection();
            VisibleRegion Region = projection.getVisibleRegion();

            Location LocationLeft = new Location("Left");
            LocationLeft.setLatitude(Region.farLeft.latitude);
            LocationLeft.setLongitude(Region.farLeft.longitude);
            Location LocationRight = new Location("Right");
            LocationRight.setLatitude(Region.farRight.latitude);
            LocationRight.setLongitude(Region.farRight.longitude);
            fRadius = LocationLeft.distanceTo(LocationRight) / 2;
        } else {
            fRadius = 0.0f;
        }

        return(fRadius);
    }

    /**
     * Center of the visible bounds, or null when there is no map.
     */
    public HotspotCoordinates GetMapCenter() {
        HotspotCoordinates coordinates;

        if (_HotspotMap != null) {
            Projection projection = _HotspotMap.getProjection();
            VisibleRegion Region = projection.getVisibleRegion();

            LatLng Center = Region.latLngBounds.getCenter();
            coordinates = new HotspotCoordinates(Center);
        } else {
            coordinates = null;
        }

        return(coordinates);
    }

    /**
     * True when the center moved more than half the visible width. For example, with a 2000 m wide
     * view the radius is 1000, so a move of 1200 m counts as moved and one of 800 m does not.
     */
    protected boolean IsMapMoved(HotspotCoordinates OldCoord, HotspotCoordinates NewCoord) {
        Location LocationOld = new Location("Old");
        LocationOld.setLatitude(OldCoord.fLatitude);
        LocationOld.setLongitude(OldCoord.fLongitude);
        Location LocationNew = new Location("New");
        LocationNew.setLatitude(NewCoord.fLatitude);
        LocationNew.setLongitude(NewCoord.fLongitude);

        float fMapMoved = LocationOld.distanceTo(LocationNew);
        //moved further than the visible map radius?
        return (fMapMoved > GetMapRadius());
    }

    protected void OnUserChange(Location location) {
        // UpdateUser runs before the flag is set, so the first fix always recenters and stores the
        // user location.
        UpdateUser(new HotspotCoordinates((float)location.getLatitude(), (float)location.getLongitude()), false);
        _bUserLocated = true;
    }

    /**
     * Camera changes are ignored until the user is located. A zoom change above 1 counts as
     * zoomed: from 13 to 14.5 differs by 1.5. The center is stored after Update, so Update
     * compares the new center with the previous one.
     */
    protected void OnMapChange(CameraPosition position) {
        if(_bUserLocated) {
            _fMapZoom = position.zoom;

            HotspotCoordinates MapCenter = GetMapCenter();
            Update(MapCenter, (int)GetMapRadius(), (Math.abs(_fMapZoom - _fMapZoomPrevious) > kfMapZoom));
            _MapLocationCenter = GetMapCenter();
            UpdateSearch(SearchProvider.kMapURI);
        }
    }

    /**
     * Treats a freshly placed search or notification marker like a tap, once per placement.
     * Listing it lets OnLocale find later taps on it. The center moves to it only if it lies
     * beyond the visible radius. Refresh then fetches nearby locales, and SetRefreshLocales(false)
     * marks fetched locales as shown.
     */
    protected void OnMapMarker() {
        if(_bSearchLocale && (_HotspotPoint != null)) {
            _bSearchLocale = false;
            _ArrayLocales.add(_HotspotPoint);

            boolean bMoved = IsMapMoved(_MapLocationCenter, _HotspotPoint.GetLocation());
            if(bMoved) {
                _MapLocationCenter = _HotspotPoint.GetLocation();
            }

            _HotspotPoint.GetMarker().showInfoWindow();

            Refresh(_HotspotPoint.GetLocation(), (int)GetMapRadius(), true, bMoved);
            SetRefreshLocales(false);
        }
    }

    /**
     * Clears both selections first, so only the list that owns the tapped marker sets one. Locales
     * are checked before hotspotters.
     */
    protected boolean OnMapMarker(Marker Point) {
        boolean bResult;

        _HotspotPoint = null;
        _HotspotterPoint = null;

        //Locale?
        bResult = OnLocale(Point);

        if(!bResult) {
            //Hotspotter?
            bResult = OnHotspotter(Point);
        }

        return(bResult);
    }

    protected boolean OnLocale(Marker Point) {
        boolean bResult;
        int iCount = _ArrayLocales.size();

        for (int x = 0; x < iCount; x++) {
            LocalePoint Hotspot = _ArrayLocales.get(x);
            Marker marker = Hotspot.GetMarker();
            // Markers are matched by id, and the first match wins.
            if (marker.getId().equalsIgnoreCase(Point.getId())) {
                ShowInfoWindow(Hotspot);

                _HotspotPoint = Hotspot;

                bResult = true;
                return(bResult); //found it!
            }
        }

        bResult = false;
        return(bResult);
    }

    protected boolean OnHotspotter(Marker Point) {
        boolean bResult = false;
        int iCount = _ArrayHotspotters.size();

        for (int x = 0; x < iCount; x++) {
            PreferencePoint Hotspotter = _ArrayHotspotters.get(x);
            Marker marker = Hotspotter.GetMarker();
            if (marker.getId().equalsIgnoreCase(Point.getId())) {
                _HotspotterPoint = Hotspotter;
                // Each tap restarts at the base radius. A lookup is sent only when this hotspotter
                // has no locale attached yet.
                _iSearchPreferenceRadius = HotspotMapFragment.kiPreferenceLocaleRadius;

                if(_HotspotterPoint.GetLocale() == null) {
                    //new search so refresh locale!
                    GetPreferenceLocale(_iSearchPreferenceRadius);
                }

                ShowInfoWindow(Hotspotter, false);

                bResult = true;
                break;
            }
        }

        return(bResult);
    }

    /**
     * Clears the old review list before requesting this locale's reviews, then opens the reviews
     * screen with the locale as an extra.
     */
    public void OnReview(HotspotLocale Locale) {
        //Clear review list and get locale reviews
        MainActivity._CurrentUser._Concierge.ClearLocaleReviews();
        MainActivity._CurrentUser._Concierge.GetLocaleReviews(Locale.iLocaleId);

        Intent intent = new Intent(getActivity(), LocaleReviewsActivity.class);
        intent.putExtra("Locale", Locale);
        getActivity().startActivity(intent);
    }

    protected void ShowInfoWindow(LocalePoint Point) {
        Marker marker = Point.GetMarker();
        marker.showInfoWindow();
    }

    protected void ShowInfoWindow(PreferencePoint Point, boolean bRefresh) {
        Marker marker = Point.GetMarker();
        // Hiding first makes showInfoWindow redraw the window with the text just set by Update.
        if(bRefresh) {
            marker.hideInfoWindow();
        }
        marker.showInfoWindow();

    }

    /**
     * Both action buttons act on the selected locale if there is one, otherwise on the tapped
     * hotspotter's locale, and do nothing when neither is set.
     */
    protected boolean OnMapMarkerInfo(Marker Point) {
        AlertMsg alert = new AlertMsg(getActivity());
        alert.setPositiveButton("Add Hotspot", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                if(_HotspotPoint != null) {
                    SetSearchLocale(_HotspotPoint.GetLocale(), true);
                } else if(_HotspotterPoint != null) {
                    SetSearchLocale(_HotspotterPoint.GetLocale(), true);
                }
            }
        });
        alert.setNeutralButton("Read/Write Review", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                if(_HotspotPoint != null) {
                    SetSearchLocale(_HotspotPoint.GetLocale(), false);
                } else if(_HotspotterPoint != null) {
                    SetSearchLocale(_HotspotterPoint.GetLocale(), false);
                }
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });

        alert.Show(String.format(getString(R.string.StrStatusMapAddLocale), Point.getTitle()));
        return (true);
    }

    protected void UpdateUser(HotspotCoordinates Coord, boolean bTimestamp) {
        Date CurrentDate = new Date();
        // The interval uses the old timestamp, so a call with bTimestamp can still recenter once.
        // For example, a last update 40 minutes ago gives 2400 s, which exceeds 1800 and
        // recenters; within 30 minutes nothing moves once the user is located.
        long lUserInterval = CurrentDate.getTime() - _UserTimestamp.getTime();
        if(bTimestamp) {
            _UserTimestamp = new Date();
        }

        if(!_bUserLocated || (TimeUnit.MILLISECONDS.toSeconds(lUserInterval) > kiUserTimeout)) {
            _UserTimestamp = new Date();

            MainActivity._CurrentUser.SetUserLocation(Coord);

            LatLng latLng = new LatLng(Coord.fLatitude, Coord.fLongitude);
            _HotspotMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, _fMapZoom));
        }
    }

    /**
     * Counts hotspotters inside a box around the locale. The system offsets are multiplied by
     * radius divided by the base radius, using integer division and never less than 1: 25 gives 1,
     * 60 gives 2. The name is the first preference's when the user has at most one preference. A
     * count above one uses the plural sentence with the number.
     */
    protected String GetLocalePreference(HotspotLocale Locale) {
        HotspotApp MyApp = (HotspotApp)getActivity().getApplication();

        int iHotspotters = 0;
        int iCount = _ArrayHotspotters.size();
        float fLatOffset = MyApp._System.fLatOffset * Math.max(1, (_iSearchPreferenceRadius/kiPreferenceLocaleRadius));
        float fLngOffset = MyApp._System.fLngOffset * Math.max(1, (_iSearchPreferenceRadius/kiPreferenceLocaleRadius));
        for(int x = 0; x < iCount; x++)
        {
            HotspotCoordinates Point = _ArrayHotspotters.get(x).GetLocation();

            if(((Locale.fLatitude >= (Point.fLatitude - fLatOffset)) && (Locale.fLatitude <= (Point.fLatitude + fLatOffset))) &&
               ((Locale.fLongitude >= (Point.fLongitude - fLngOffset)) && (Locale.fLongitude <= (Point.fLongitude + fLngOffset)))) {
                iHotspotters++;
            }
        }

        HotspotPreference Pref = MyApp._CurrentUser._Hostess.GetPreference(0);
        String StrName = MyApp._CurrentUser.GetPreferenceCount() > 1 ? "Hotspotter(s)" : Pref.StrName;

        return(iHotspotters <= 1 ? String.format("There is 1 %s here!", StrName) :  String.format("There are %d %s here!", iHotspotters, StrName));
    }

    /**
     * The stored radius is checked before the new one replaces it. OnHotspotter's call with 25
     * passes; a call with 50 passes once and stores 50, so the next call is refused with a status
     * message.
     */
    public void GetPreferenceLocale(int iRadius) {
        if(_iSearchPreferenceRadius <= kiPreferenceLocaleRadius) {
            _bSearchPreferenceLocale = true;
            _iSearchPreferenceRadius = iRadius;
            MainActivity._CurrentUser._Concierge.GetLocalesNearby(_HotspotterPoint.GetLocation(), iRadius);
        } else {
            _bSearchPreferenceLocale = false;

            AlertMsg alert = new AlertMsg(getActivity());
            alert.Show(getString(R.string.StrStatusMapSearchPreferenceLocale));
        }
    }

    /**
     * Completes a pending hotspotter lookup: attaches the locale, updates the marker text with the
     * nearby count and redraws the open info window.
     */
    public void SetPreferenceLocale(HotspotLocale Locale) {
        _bSearchPreferenceLocale = false;

        if(_HotspotterPoint != null) {
            _HotspotterPoint.SetLocale(Locale);
            _HotspotterPoint.Update(Locale.StrName, GetLocalePreference(Locale));

            ShowInfoWindow(_HotspotterPoint, true);
        }
    }

    /**
     * Locales the user already holds are drawn red. A search result placed when no other locale
     * markers exist, or any notification locale, becomes the selection; the camera moves to it and
     * it is handled like a tap. Every other locale is just appended. Nothing happens without a map
     * or a locale.
     */
    public void AddLocale(HotspotLocale Locale, boolean bSearchResult, boolean bHotspot, boolean bNotification) {
        if((Locale != null) && (_HotspotMap != null)) {
            LatLng latLng = new LatLng(Locale.fLatitude, Locale.fLongitude);
            MarkerOptions Options = LocalePoint.Create(Locale, bHotspot ? Color.RED : LocalePoint.ColorLocale);

            if(bSearchResult && !IsLocalesExist()) {
                _bSearchLocale = true;
                _HotspotPoint = new LocalePoint(Locale, _HotspotMap.addMarker(Options));
                _HotspotMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, _fMapZoom));
                OnMapMarker(); //treat like single tap
            } else if(bNotification) {
                _bSearchLocale = true;
                _HotspotPoint = new LocalePoint(Locale, _HotspotMap.addMarker(Options));
                _HotspotMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, _fMapZoom));
                OnMapMarker(); //treat like single tap
            } else {
                _ArrayLocales.add(new LocalePoint(Locale, _HotspotMap.addMarker(Options)));
            }
        }
    }

    /**
     * The selected marker is replaced by a red one, which takes its place in the list. Only the
     * first update after the message flag is cleared switches to the locale tab.
     */
    public void UpdateLocale(HotspotLocale Locale) {
        if(_HotspotPoint != null) {
            Marker Point = _HotspotPoint.GetMarker();
            if (Point != null) {
                Point.remove();
            }
            _ArrayLocales.remove(_HotspotPoint);

            MarkerOptions Options = LocalePoint.Create(Locale, Color.RED);
            _HotspotPoint = new LocalePoint(Locale, _HotspotMap.addMarker(Options));
            _ArrayLocales.add(_HotspotPoint);
        }

        if(!_bLocaleMessage) {
            _bLocaleMessage = true;
            _bLocaleUpdated = true;

            MainActivity Activity = MainActivity._CurrentUser.GetActivity();
            Activity.SetTab(HotspotFragmentPager.Type.Locale.ordinal());
        }
    }

    protected boolean RestoreLocales(Bundle savedInstanceState) {
        // AddLocale appends to _ArrayLocales, so the list is copied and emptied before the loop.
        // Each locale is redrawn on the current map, and its color is recomputed from the
        // concierge.
        boolean bResult = (_ArrayLocales != null) & (_ArrayLocales.size() > 0);
        if (bResult) {
            ArrayList<LocalePoint> ArrayLocales = new ArrayList<LocalePoint>();
            for (int x = 0; x < _ArrayLocales.size(); x++) {
                ArrayLocales.add(_ArrayLocales.get(x));
            }
            _ArrayLocales.clear();

            for (int x = 0; x < ArrayLocales.size(); x++) {
                LocalePoint Point = ArrayLocales.get(x);
                AddLocale(Point.GetLocale(), false, MainActivity._CurrentUser._Concierge.IsUserLocaleExist(Point.GetId()), false);
            }
        }

        return(bResult);
    }

    /**
     * Ignored without a map or coordinates; the marker style comes from PreferencePoint.Create.
     */
    public void AddHotspotter(boolean bFemale, int iAge, int iFlags, HotspotCoordinates Coord) {
        if((Coord != null) && (_HotspotMap != null)) {
            _ArrayHotspotters.add(new PreferencePoint(bFemale, iAge, iFlags, _HotspotMap.addMarker(PreferencePoint.Create(Coord, PreferencePoint.Color))));
        }
    }

    public void ClearHotspotters() {
        int iCount = _ArrayHotspotters.size();
        for (int x = 0; x < iCount; x++) {
            PreferencePoint Hotspotter = _ArrayHotspotters.get(x);
            Marker Point = Hotspotter.GetMarker();
            if (Point != null) {
                Point.remove();
            }
        }
        _ArrayHotspotters.clear();
    }

    protected void UpdateHotspotters() {
        // Forces a hotspotter fetch when the hostess has searched or edited preferences; no
        // locales are fetched here.
        boolean bHotspotters = MainActivity._CurrentUser._Hostess.IsSearched() || MainActivity._CurrentUser._Hostess.IsEdited();
        Refresh(GetMapCenter(), (int)GetMapRadius(), false, bHotspotters);
    }

    /**
     * Same copy-then-re-add pattern as RestoreLocales. Positions are read from the old marker
     * objects.
     */
    protected boolean RestoreHotspotters(Bundle savedInstanceState) {
        boolean bResult;

        if(_ArrayHotspotters != null && _ArrayHotspotters.size() > 0) {
                ArrayList<PreferencePoint> ArrayHotspotters = new ArrayList<PreferencePoint>();
                for (int x = 0; x < _ArrayHotspotters.size(); x++) {
                    ArrayHotspotters.add(_ArrayHotspotters.get(x));
                }
                _ArrayHotspotters.clear();

                for (int x = 0; x < ArrayHotspotters.size(); x++) {
                    PreferencePoint Point = ArrayHotspotters.get(x);
                    HotspotCoordinates Coord = new HotspotCoordinates(Point.GetMarker().getPosition());
                    AddHotspotter(Point.IsFemale(), Point.GetAge(), Point.GetFlags(), Coord);
                }
            bResult = true;
        } else {
            bResult = false;
        }

        return(bResult);
    }

    /**
     * Iterates backwards, so removing an entry never skips the next one, and the selected marker
     * is kept. For example, three points with the selection at index 1: indices 2 and 0 are
     * removed and only the selection remains.
     */
    public void Clear(boolean bClearMap, boolean bClearSearchResults) {
        if(bClearMap) {
            int iCount = _ArrayLocales.size();
            if (iCount > 0) {
                for (int x = iCount - 1; x >= 0; x--) {
                    LocalePoint Point = _ArrayLocales.get(x);
                    if(_HotspotPoint == null || (!Point.GetMarker().getId().equalsIgnoreCase(_HotspotPoint.GetMarker().getId()))) {
                        Marker marker = Point.GetMarker();
                        if(marker != null) {
                            marker.remove();
                        }
                        _ArrayLocales.remove(Point);
                    }
                }
            }
        }

        if(bClearSearchResults) {
            _ArraySearchResults.clear();
        }
    }

    protected boolean IsLocalesExist() {
        return(_ArrayLocales.size() > 0);
    }

    /**
     * Only hotspotters are refreshed from here, because bLocales is false. The timestamp is reset
     * on every qualifying attempt, including refused ones. Because toSeconds truncates, 2.9 s
     * counts as 2 and fails, so at least 3 s are needed. Camera changes at 0 s, 1.5 s and 3 s all
     * fail, since each gap is only 1.5 s.
     */
    protected boolean Update(HotspotCoordinates NewCoord, int iRadius, boolean bZoomed) {
        boolean bResult;

        if (_fMapZoom > kfMapZoomMax) {
            boolean bMoved = IsMapMoved(_MapLocationCenter, NewCoord);
            if (bMoved || bZoomed || !_bUserLocated) {
                Date CurrentDate = new Date();
                long lRefreshInterval = CurrentDate.getTime() - _RefreshTimestamp.getTime();
                _RefreshTimestamp = new Date();

                if (TimeUnit.MILLISECONDS.toSeconds(lRefreshInterval) > kiRefreshTimeout) {
                    Refresh(NewCoord, iRadius, false, bMoved);
                    bResult = true;
                } else {
                    bResult = false;
                }
            } else {
                bResult = false;
            }
        } else {
            bResult = false;
        }

        return(bResult);
    }

    protected void Refresh(HotspotCoordinates Coord, int iRadius, boolean bLocales, boolean bHotspotters) {
        Date CurrentDate = new Date();
        long lHotspotterInterval = CurrentDate.getTime() - _HotspotterTimestamp.getTime();

        if(bLocales) {
            // With no map the radius is 0, so 1500 in the same unit is used instead.
            int iLocaleRadius = iRadius == 0 ? 1500 : iRadius;
            MainActivity._CurrentUser._Concierge.GetLocalesNearby(Coord, iLocaleRadius);
        }
        // Hotspotters are re-fetched when the map zoomed out since the last refresh, when more
        // than 60 whole seconds have passed (60.9 s truncates to 60 and fails), or when forced. If
        // the hostess request returns false, the shown hotspotter markers are removed.
        if (((_fMapZoomPrevious > _fMapZoom) || (TimeUnit.MILLISECONDS.toSeconds(lHotspotterInterval) > kiHotspotterTimeout)) || bHotspotters) {
            _HotspotterTimestamp = new Date();

            if (!MainActivity._CurrentUser._Hostess.GetGuestsNearbyPreference(Coord, false)) {
                ClearHotspotters();
            }
        }

        // Always recorded, so the next zoom-out comparison and OnMapChange's zoom check start from
        // this refresh.
        _fMapZoomPrevious = _fMapZoom;
    }

    public boolean IsRefreshLocales() {
        return(_bRefreshLocales);
    }

    /**
     * The argument is inverted: false marks locales as shown and sets the close icon; true marks
     * them cleared and sets the refresh icon. Passing the current flag therefore toggles it.
     */
    protected void SetRefreshLocales(boolean bRefreshLocales) {
        if(!bRefreshLocales) {
            if (_MenuRefresh != null) {
                _MenuRefresh.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
            }
            _bRefreshLocales = true;
        } else {
            if(_MenuRefresh != null) {
                _MenuRefresh.setIcon(android.R.drawable.ic_menu_rotate);
            }
            _bRefreshLocales = false;
        }
    }

    protected void OnRefreshLocales() {
        // Drops the selection first, so a following Clear removes every locale marker.
        if(_HotspotPoint != null) {
            Marker Point = _HotspotPoint.GetMarker();
            if (Point != null) {
                Point.remove();
            }
            _HotspotPoint = null;
        }

        // When the flag is false, nearby locales are fetched and the flag becomes true; when true,
        // the markers are cleared and the flag becomes false.
        if(!_bRefreshLocales) {
            Refresh(GetMapCenter(), (int)GetMapRadius(), true, false);
        } else {
            Clear(true, false);
        }

        SetRefreshLocales(_bRefreshLocales);
    }

    protected void UpdateSearch(Uri uri) {
        ContentValues Values = new ContentValues();
        // kiSearch sends the search bar text, and kiMap sends the visible radius and the stored
        // center. Any other URI sends empty values to the content resolver.
        switch (SearchProvider._UriMatcher.match(uri))
        {
            case SearchProvider.kiSearch:
                Values.put("Name", _StrSearchBar);
                break;
            case SearchProvider.kiMap:
                Values.put("Radius", (int)GetMapRadius());
                Values.put("Lat", _MapLocationCenter.fLatitude);
                Values.put("Lng", _MapLocationCenter.fLongitude);
                break;
            default:
                break;
        }
        getActivity().getContentResolver().update(uri, Values, null, null);
    }
}
