/*
 * Drives the Map tab against the test server object _Server and checks what the map shows and
 * sends back. The static helpers seed _Server's tables with users, preferences, places and hotspot
 * links, all keyed by ids taken from NewId. SignIn or Register brings the app up, ShowMap reports
 * a location and waits for the camera, and FindMap binds _Map and _GoogleMap. The marker helpers
 * then read the map by title, by position text from At, or by icon width. NewMap runs before each
 * test and resets the fragment's static fields, because those outlive the activity and would
 * otherwise carry one test's map state into the next.
 */
package com.cyletro.hotspot.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cyletro.hotspot.AppTest;
import com.cyletro.hotspot.HotspotFragmentPager;
import com.cyletro.hotspot.MainActivity;
import com.cyletro.hotspot.NotificationService;
import com.cyletro.hotspot.R;
import com.cyletro.hotspot.locale.HotspotLocale;
import com.cyletro.hotspot.locale.LocaleReviewsActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MapTest extends AppTest
{
	/**
	 * Set only by FindMap; it must be called again whenever _Main is replaced, or this keeps
	 * pointing into the old activity.
	 */
	HotspotMapFragment _Map;
	/**
	 * The map inside the MapFragment with id R.id.map, read through FindMap like _Map.
	 */
	GoogleMap _GoogleMap;

	/** The map's statics start as in a new process. */
	@Before
	public void NewMap()
	{
		HotspotMapFragment._bUserLocated = false;
		HotspotMapFragment._MapLocationCenter = null;
		// The chained assignment clears all three timestamps in one statement.
		HotspotMapFragment._UserTimestamp = HotspotMapFragment._RefreshTimestamp = HotspotMapFragment._HotspotterTimestamp = null;
		HotspotMapFragment._ArrayLocales = null;
		HotspotMapFragment._ArrayHotspotters = null;
		// Zoom goes back to the fragment's own default constant, while the previous zoom is
		// zeroed.
		HotspotMapFragment._fMapZoom = HotspotMapFragment.kfMapZoomDefault;
		HotspotMapFragment._fMapZoomPrevious = 0.0f;
		HotspotMapFragment._bSearch = HotspotMapFragment._bSearchMessage = HotspotMapFragment._bLocaleMessage = false;
		HotspotMapFragment._bLocaleUpdated = HotspotMapFragment._bRefreshLocales = false;
	}

	/**
	 * Draws an id from _Server by creating a throwaway user and removing it again, so only the
	 * number is used. Places, preferences and hotspot links then get ids from the same source as
	 * users.
	 */
	static int NewId() throws Exception
	{
		int iId = _Server.NewUser("", "").getInt("Id");
		_Server._Users.remove(iId);
		return iId;
	}

	static JSONObject Place(String StrName) throws Exception
	{
		// Linear search over the server's place array by exact, case-sensitive name; the first
		// match wins, and an unknown name yields null.
		for (int x = 0; x < _Server._Places.length(); x++)
			if (_Server._Places.getJSONObject(x).getString("Name").equals(StrName))
				return _Server._Places.getJSONObject(x);
		return null;
	}

	static JSONObject NewUser() throws Exception
	{
		// Every user made here shares the password "secret", which SignIn types, and starts at age
		// 30.
		return _Server.NewUser(NewEmail(), "secret").put("Age", 30);
	}

	/** A hotspotter the server knows. */
	static void Guest(boolean bGender, int iAge, double fLat, double fLng) throws Exception
	{
		// The extra fields put after creation alter the record that _Server already holds, so the
		// server sees this user as a hotspotter of that gender and age at that spot.
		NewUser().put("Gender", bGender).put("Age", iAge).put("Lat", fLat).put("Lng", fLng);
	}

	/**
	 * Writes a preference row straight into _Server. The preference's own id doubles as its
	 * Priority, and Flags is fixed at 0x70 for every row made here.
	 */
	static void Pref(JSONObject User, String StrName, boolean bGender, int iLow, int iHigh, boolean bEnable) throws Exception
	{
		int iId = NewId();
		_Server._Preferences.put(iId, new JSONObject().put("Id", iId).put("UserId", User.getInt("Id")).put("Name", StrName).put("Gender", bGender)
			.put("AgeLow", iLow).put("AgeHigh", iHigh).put("Flags", 0x70).put("Enable", bEnable).put("Priority", iId));
	}

	/** Makes the place a hotspot of the user on the server; returns its locale id. */
	static int Hotspot(JSONObject User, String StrName) throws Exception
	{
		// The name must exist in _Server._Places, because a null here fails on the next line.
		JSONObject Place = Place(StrName);
		// optInt gives 0 when the place has no Id yet, so a place first gets one here and keeps it
		// on later calls.
		if (Place.optInt("Id") == 0)
			Place.put("Id", NewId());
		int iId = NewId();
		// The link row ties the user to the place's id, with PreferenceId 0 and every notify field
		// off or zero.
		_Server._UserLocales.put(iId, new JSONObject().put("Id", iId).put("UserId", User.getInt("Id")).put("LocaleId", Place.getInt("Id")).put("PreferenceId", 0)
			.put("Notify", false).put("NotifyDistance", 0).put("NotifyMin", 0).put("NotifyMax", 0).put("Priority", 0));
		// Callers put this id into the "Locales" array of a push message.
		return Place.getInt("Id");
	}

	/** Signs the server's user in through the login screen. */
	void SignIn(JSONObject User) throws Exception
	{
		// Location is switched on before the app starts, so the map can later be centered on the
		// user.
		SetLocationOn(true);
		StartApp();
		// Moves the login screen to its registered-user form before the email and password are
		// typed.
		Click(_Login, R.id.textRegistered);
		Type(_Login, R.id.editEmail, User.getString("Email"));
		Type(_Login, R.id.editPwd, "secret");
		Click(_Login, R.id.btnSignIn);
		// Helper from AppTest that completes sign-in once the button has been pressed.
		FinishLogin();
	}

	/** The locale ids of the user's hotspots on the server. */
	static List<Integer> Hotspots()
	{
		List<Integer> Ids = new ArrayList<>();
		// Compares each link's UserId with the signed-in user's id; optInt gives 0 for a missing
		// field. Ids come out in the map's iteration order.
		for (JSONObject Item : _Server._UserLocales.values())
			if (Item.optInt("UserId") == MainActivity._CurrentUser.GetId())
				Ids.add(Item.optInt("LocaleId"));
		return Ids;
	}

	void FindMap()
	{
		// The Map tab is looked up by its position in the pager's Type enum.
		_Map = (HotspotMapFragment) _Main.GetTab(HotspotFragmentPager.Type.Map.ordinal());
		_GoogleMap = ((MapFragment) _Main.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** The user, located there, shows the Search tab and it centers on them. */
	void ShowMap(double fLat, double fLng)
	{
		// Passes the location to Fix first, so the camera has a target to move to once the tab
		// shows.
		Fix(fLat, fLng);
		_Main.SetTab(HotspotFragmentPager.Type.Map.ordinal());
		FindMap();
		// Compares positions as four-decimal text, which avoids exact floating-point equality. For
		// example, 40.0012 and -75.0021 must both read back as "40.0012,-75.0021".
		Await(() -> At(_GoogleMap.getCameraPosition().target).equals(At(new LatLng(fLat, fLng))));
	}

	static String At(LatLng Point)
	{
		// Rounds to four decimals, so LatLng(40.0, -75.0) becomes "40.0000,-75.0000"; every
		// position assertion in this class is written in this form.
		return String.format("%.4f,%.4f", Point.latitude, Point.longitude);
	}

	/** The hotspotter markers, all or those at StrAt. */
	List<Marker> Hotspotters(String StrAt)
	{
		List<Marker> Points = new ArrayList<>();
		// Hotspotter markers are told apart from place markers only by an icon bitmap exactly 4 *
		// PreferencePoint.Radius wide. A null StrAt keeps all of them.
		for (Marker Point : _GoogleMap.getMarkers())
			if (Point.getIcon().bitmap.getWidth() == 4 * PreferencePoint.Radius && (StrAt == null || StrAt.equals(At(Point.getPosition()))))
				Points.add(Point);
		return Points;
	}

	/** The topmost marker with this title, or null. */
	Marker Marker(String StrName)
	{
		Marker Found = null;
		// Every match overwrites the previous one, so the last marker in getMarkers() with this
		// title is returned, or null when none has it.
		for (Marker Point : _GoogleMap.getMarkers())
			if (StrName.equals(Point.getTitle()))
				Found = Point;
		return Found;
	}

	/** The marker whose info window shows. */
	String Selected()
	{
		// Returns the first marker with an open info window, or null when none is open.
		for (Marker Point : _GoogleMap.getMarkers())
			if (Point.isInfoWindowShown())
				return Point.getTitle();
		return null;
	}

	/**
	 * Submits the query through the fragment's SearchView; passing true for submit triggers the
	 * same search as the keyboard's search key.
	 */
	void Search(String StrName)
	{
		((SearchView) _Map.getView().findViewById(R.id.searchLocale)).setQuery(StrName, true);
	}

	/** Taps the marker's info window and the alert's button. */
	void Choose(Marker Point, int iButton)
	{
		// The marker is tapped before its info window, which opens the window first.
		_GoogleMap.clickMarker(Point);
		_GoogleMap.clickInfoWindow(Point);
		// The expected alert text is the StrStatusMapAddLocale string formatted with the marker's
		// title. In these tests, BUTTON_POSITIVE adds the place as a hotspot and BUTTON_NEUTRAL
		// opens its reviews.
		Press(AwaitAlert(String.format(App().getString(R.string.StrStatusMapAddLocale), Point.getTitle())), iButton);
	}

	@Test
	public void DeviceLocationCentersTheMapAndReachesTheServer() throws Exception
	{
		Register();
		ShowMap(40.0012, -75.0021);
		JSONObject User = _Server._Users.get(MainActivity._CurrentUser.GetId());
		// optDouble returns NaN while the record has no Lat, and NaN > 40.001 is false, so the
		// wait lasts until the device location is stored.
		Await(() -> User.optDouble("Lat") > 40.001);
		assertEquals(40.0012, User.getDouble("Lat"), 1e-5);
		assertEquals(-75.0021, User.getDouble("Lng"), 1e-5);
	}

	@Test
	public void HotspottersOfEnabledPreferencesShow() throws Exception
	{
		JSONObject User = NewUser();
		// Only Women (true, 81-82) and Men (false, 83-84) are enabled; Others is switched off.
		Pref(User, "Women", true, 81, 82, true);
		Pref(User, "Men", false, 83, 84, true);
		Pref(User, "Others", false, 85, 86, false);
		// Traced against the preferences: (true, 81) fits Women and (false, 84) fits Men. (false,
		// 85) fits only the disabled Others, and (true, 83) is outside Women's ages and of the
		// wrong gender for Men.
		Guest(true, 81, 40.0011, -75.0011);
		Guest(false, 84, 39.9991, -75.0);
		Guest(false, 85, 40.0, -74.9991);
		Guest(true, 83, 40.0, -75.0021);
		SignIn(User);
		ShowMap(40.0, -75.0);
		// The wait needs at least two markers. Settle then lets any third marker arrive before the
		// exact list is compared.
		Await(() -> Hotspotters(null).size() >= 2);
		Settle();
		List<String> Points = new ArrayList<>();
		for (Marker Point : Hotspotters(null))
			Points.add(At(Point.getPosition()));
		// Sorted as strings, "39.9991…" comes before "40.0011…", which fixes the order that the
		// assertion expects.
		Collections.sort(Points);
		assertEquals(Arrays.asList("39.9991,-75.0000", "40.0011,-75.0011"), Points);
	}

	@Test
	public void RefreshShowsNearbyPlacesAndClearsThem() throws Exception
	{
		JSONObject User = NewUser();
		// The user's own hotspot is linked before sign-in; the second refresh must also remove its
		// marker.
		Hotspot(User, "The Copper Tap");
		SignIn(User);
		ShowMap(40.0, -75.0);
		// The first refresh adds markers for Corner Cafe and West End Tavern but not for Eastfield
		// Mall.
		shadowOf(_Main).clickMenuItem(R.id.menuRefreshLocales);
		Await(() -> Marker("Corner Cafe") != null);
		assertNotNull(Marker("West End Tavern"));
		assertNull(Marker("Eastfield Mall"));
		// A second tap on the same menu item clears the markers: none are checked to remain,
		// including the user's hotspot.
		shadowOf(_Main).clickMenuItem(R.id.menuRefreshLocales);
		assertNull(Marker("Corner Cafe"));
		assertNull(Marker("The Copper Tap"));
	}

	@Test
	public void SearchPlacesTheFoundPlaceAndItsNeighbours() throws Exception
	{
		Register();
		ShowMap(40.0, -75.0);
		Search("tidewater");
		// A search for "tidewater" places both Tidewater Bar and Harbor Grill. The found place is
		// the one whose info window opens, and the camera target is checked at four decimals.
		Await(() -> Marker("Tidewater Bar") != null && Marker("Harbor Grill") != null);
		assertEquals("Tidewater Bar", Selected());
		assertEquals("39.9962,-74.9929", At(_GoogleMap.getCameraPosition().target));
	}

	@Test
	public void NotificationReachesTheSearchTabAfterTheScreenTurns() throws Exception
	{
		JSONObject User = NewUser();
		// The locale id returned by Hotspot becomes the single {Id} entry of the message's
		// "Locales" array.
		JSONArray Locales = new JSONArray().put(new JSONObject().put("Id", Hotspot(User, "Velvet Room")));
		SignIn(User);
		// The screen turns: the activity is rebuilt from its saved state.
		Bundle State = new Bundle();
		// Pause, save state, stop and destroy, in that order, as the platform does on a
		// configuration change; the new activity is then built from State.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(_Main);
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(_Main, State);
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(_Main);
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(_Main);
		// _Main now refers to the rebuilt activity, so FindMap must run after the intent to bind
		// the new map.
		_Main = Robolectric.buildActivity(MainActivity.class).setup(State).get();
		// The tap carries the push payload as a JSON string in the "message" extra, with an
		// "alert" text and the "Locales" array.
		Intent Tap = new Intent(App(), MainActivity.class).putExtra("message", new JSONObject().put("alert", "At Velvet Room").put("Locales", Locales).toString());
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(_Main, Tap);
		FindMap();
		Await(() -> Marker("Velvet Room") != null);
		// Delivering the intent must also switch the pager to the Map tab.
		assertEquals(HotspotFragmentPager.Type.Map, _Main.GetSelectedTab());
	}

	@Test
	public void SuggestionsListPlacesAndAChosenOneIsPlaced() throws Exception
	{
		Register();
		ShowMap(40.0, -75.0);
		// Queries the search suggestion provider with selection " ?" and the single argument
		// "cafe"; the limit travels as a query parameter of the URI.
		Cursor Rows = App().getContentResolver().query(Uri.parse("content://com.cyletro.hotspot.map.SearchProvider/search_suggest_query?limit=50"), null, " ?", new String[] {"cafe"}, null);
		List<String> Names = new ArrayList<>();
		// Column 1 is read as the place name and column 2 as its address; the five rows must come
		// back in exactly the asserted order.
		while (Rows.moveToNext())
			Names.add(Rows.getString(1) + ": " + Rows.getString(2));
		assertEquals(Arrays.asList("Corner Cafe: 12 Market St, Lindenport", "Cafe Lumen: 31 Market St, Lindenport", "Station Square Cafe: 2 Station Sq, Lindenport",
			"Northgate Cafe: 40 North Ave, Lindenport", "Blue Heron Cafe: 8 Heron St, Lindenport"), Names);
		// Index 4 is the fifth suggestion, Blue Heron Cafe, in the list just asserted.
		int iRow = 4;
		SearchView Search = (SearchView) _Map.getView().findViewById(R.id.searchLocale);
		// The SearchView's text field has no public id, so its platform id "search_src_text" is
		// resolved by name at run time.
		AutoCompleteTextView Text = (AutoCompleteTextView) Search.findViewById(App().getResources().getIdentifier("search_src_text", "id", "android"));
		// Calls the field's item click listener directly with position and id 4, as if that
		// suggestion had been tapped.
		Text.getOnItemClickListener().onItemClick(null, null, iRow, iRow);
		Await(() -> Marker("Blue Heron Cafe") != null);
		assertEquals("Blue Heron Cafe", Selected());
		// The camera target is checked after the wait, which lets the move finish.
		Await(() -> At(_GoogleMap.getCameraPosition().target).equals("39.9900,-75.0200"));
	}

	@Test
	public void AddHotspotCreatesAndLinksThePlace() throws Exception
	{
		// _Server's settings are shared by every test, so the limit is saved here and restored in
		// the finally block.
		int iMax = _Server._Settings.getInt("GuestMaxLocale");
		try
		{
			_Server._Settings.put("GuestMaxLocale", 2);
			Guest();
			ShowMap(40.0, -75.0);
			Search("saffron");
			// A guest with limit 2 adds Saffron House. The app switches to the Locale tab, links
			// the place's server id to the user, and removes the tapped marker.
			Await(() -> Marker("Saffron House") != null);
			Marker Tapped = Marker("Saffron House");
			Choose(Tapped, AlertDialog.BUTTON_POSITIVE);
			Await(() -> _Main.GetSelectedTab() == HotspotFragmentPager.Type.Locale);
			int iLocaleId = Place("Saffron House").getInt("Id");
			assertTrue(iLocaleId > 0);
			assertEquals(Arrays.asList(iLocaleId), Hotspots());
			assertFalse(_GoogleMap.getMarkers().contains(Tapped));
			ListFragment Favorites = (ListFragment) _Main.GetTab(HotspotFragmentPager.Type.Locale.ordinal());
			// Builds the first row of the favorites list directly from its adapter to read the
			// shown name.
			View Row = Favorites.getListAdapter().getView(0, null, Favorites.getListView());
			assertEquals("Saffron House", ((TextView) Row.findViewById(R.id.textLocale)).getText().toString());

			_Main.SetTab(HotspotFragmentPager.Type.Map.ordinal());
			// The place has a new marker after the switch back, and choosing it again is refused
			// with the "already a Hotspot" alert.
			Choose(Marker("Saffron House"), AlertDialog.BUTTON_POSITIVE);
			AwaitAlert("Saffron House is already a Hotspot.");

			_Server._Settings.put("GuestMaxLocale", 1);
			// GetSystem(true) fetches the settings again. The wait confirms that the app now sees
			// a limit of 1, which the user's single hotspot already reaches.
			App().GetSystem(true);
			Await(() -> App()._System.iGuestMaxLocale == 1);
			Choose(Marker("Prism Gallery"), AlertDialog.BUTTON_POSITIVE);
			AwaitAlert(String.format(App().getString(R.string.StrErrorGuestMaxLocale), 1));
			Settle();
			// After the limit alert, the user still has only the one hotspot.
			assertEquals(Arrays.asList(iLocaleId), Hotspots());
		}
		finally
		{
			_Server._Settings.put("GuestMaxLocale", iMax);
		}
	}

	@Test
	public void ReviewFromTheMapOpensTheReviewsOfTheNewLocale() throws Exception
	{
		Register();
		ShowMap(40.0, -75.0);
		Search("bramble");
		Await(() -> Marker("Bramble Kitchen") != null);
		// The neutral button opens reviews rather than adding the place.
		Choose(Marker("Bramble Kitchen"), AlertDialog.BUTTON_NEUTRAL);
		Await(() -> shadowOf(_Main).peekNextStartedActivity() != null);
		Intent I = shadowOf(_Main).getNextStartedActivity();
		assertEquals(LocaleReviewsActivity.class.getName(), I.getComponent().getClassName());
		HotspotLocale Locale = I.getParcelableExtra("Locale");
		assertEquals("Bramble Kitchen", Locale.StrName);
		// The Locale passed in the intent must carry the id that the place now has on _Server, and
		// that id must be positive, so the place exists on the server before its reviews open.
		assertEquals(Place("Bramble Kitchen").getInt("Id"), Locale.iLocaleId);
		assertTrue(Locale.iLocaleId > 0);
	}

	@Test
	public void TappedHotspotterShowsThePlaceNearThemOrNone() throws Exception
	{
		JSONObject User = NewUser();
		// Seniors (false, 71-72) matches all three guests. Two of them stand at the same spot and
		// one stands about half a kilometre away.
		Pref(User, "Seniors", false, 71, 72, true);
		Guest(false, 71, 40.0002, -74.9999);
		Guest(false, 72, 40.0002, -74.9999);
		Guest(false, 72, 40.005, -75.005);
		SignIn(User);
		ShowMap(40.0, -75.0);
		Await(() -> Hotspotters(null).size() == 3);
		// Either of the two markers at the shared spot may be taken as Near.
		Marker Near = Hotspotters("40.0002,-74.9999").get(0), Lonely = Hotspotters("40.0050,-75.0050").get(0);
		_GoogleMap.clickMarker(Near);
		// Tapping a hotspotter replaces its title and snippet with the nearby place and the count
		// of matching hotspotters there, here 2 at Corner Cafe.
		Await(() -> Near.getSnippet().startsWith("There"));
		assertEquals("Corner Cafe", Near.getTitle());
		assertEquals("There are 2 Seniors here!", Near.getSnippet());
		assertTrue(Near.isInfoWindowShown());
		_GoogleMap.clickMarker(Lonely);
		// The hotspotter with no place nearby gets the StrStatusMapSearchPreferenceLocale alert
		// instead of an info window.
		AwaitAlert(App().getString(R.string.StrStatusMapSearchPreferenceLocale));
	}

	@Test
	public void PushNotificationOpensTheSearchTabOnItsLocales() throws Exception
	{
		JSONObject User = NewUser();
		JSONArray Locales = new JSONArray().put(new JSONObject().put("Id", Hotspot(User, "Velvet Room"))).put(new JSONObject().put("Id", Hotspot(User, "Lantern Bistro")));
		SignIn(User);
		// The action, category and package address the broadcast to the app's push receiver.
		Intent Push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.cyletro.hotspot").setPackage("com.cyletro.hotspot")
			.putExtra("message", new JSONObject().put("alert", "Friends at Lantern Bistro").put("Locales", Locales).toString());
		// Starts recorded earlier are cleared, so the next started service is the one this
		// broadcast caused.
		shadowOf(App()).clearStartedServices();
		App().sendOrderedBroadcast(Push, null);
		Settle();
		Intent Started = shadowOf(App()).getNextStartedService();
		assertEquals(NotificationService.class.getName(), Started.getComponent().getClassName());
		// The service is built from the captured intent and run with start id 1. The notification
		// it posts must show the message's "alert" text.
		Robolectric.buildIntentService(NotificationService.class, Started).create().startCommand(0, 1);
		NotificationManager Manager = (NotificationManager) App().getSystemService(Context.NOTIFICATION_SERVICE);
		Await(() -> shadowOf(Manager).size() > 0);
		Notification Posted = shadowOf(Manager).getAllNotifications().get(0);
		assertEquals("Friends at Lantern Bistro", Posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification is played by delivering its content intent's saved Intent to
		// the running activity.
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(_Main, shadowOf(Posted.contentIntent).getSavedIntent());
		FindMap();
		Await(() -> Marker("Lantern Bistro") != null && Marker("Velvet Room") != null);
		assertEquals(HotspotFragmentPager.Type.Map, _Main.GetSelectedTab());
		assertEquals("Lantern Bistro", Selected());
		// Both locales get markers, Lantern Bistro is selected, and the camera target is checked
		// at four decimals.
		assertEquals("39.9997,-74.9996", At(_GoogleMap.getCameraPosition().target));
	}
}
