/*
 * Drives the Contacts tab's preference list and its editors, checking each change against the
 * preference rows held by _Server. Start and Return play the platform's part between activities:
 * an opener is paused while the child it started for a result runs, then receives that result and
 * resumes. The two maps _Intents and _Openers carry that link from Start to Return. Row lays a
 * ListView out at a fixed size so its child views exist, and Names, Text, Checked and Child read
 * rows through it. Add, Save and Type build on these, and Prefs reads back what _Server holds for
 * the signed-in user.
 */
package com.cyletro.hotspot.preference;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.cyletro.hotspot.AppTest;
import com.cyletro.hotspot.HotspotFragmentPager;
import com.cyletro.hotspot.LocationService;
import com.cyletro.hotspot.MainActivity;
import com.cyletro.hotspot.R;
import com.cyletro.hotspot.map.HotspotMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The Contacts tab's jobs, run through its screens against the stand-in server. */
public class ContactsTest extends AppTest
{
	/**
	 * Pager position 2 is the Contacts tab. Idling the main looper runs pending work, so the
	 * fragment and its list exist before it is returned.
	 */
	protected HotspotPreferenceFragment Contacts()
	{
		_Main.SetTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		return (HotspotPreferenceFragment) _Main.GetTab(2);
	}

	protected static View Row(ListView List, int i)
	{
		// Measuring and laying the list out at 480×4000 pixels makes it create child views. Only
		// rows that fit in that height exist as children.
		List.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		List.layout(0, 0, 480, 4000);
		// Children are indexed from the first visible row, so adapter position i maps to child i
		// minus that offset.
		return List.getChildAt(i - List.getFirstVisiblePosition());
	}

	protected static List<String> Names(HotspotPreferenceFragment Fragment)
	{
		List<String> Names = new ArrayList<>();
		ListView List = Fragment.getListView();
		// Reads the textPreference text of every adapter row; with no preferences, the one row is
		// the add row.
		for (int i = 0; i < List.getCount(); i++)
			Names.add(((TextView) Row(List, i).findViewById(R.id.textPreference)).getText().toString());
		return Names;
	}

	protected static String Text(Activity A, int iRow, int iId)
	{
		return ((TextView) Child(A, iRow, iId)).getText().toString();
	}

	protected static boolean Checked(Activity A, int iRow)
	{
		return ((Switch) Child(A, iRow, R.id.switchValue)).isChecked();
	}

	/** Taps a row of the Contacts list and opens the editor it starts. */
	protected PreferenceActivity Open(HotspotPreferenceFragment Fragment, int i)
	{
		ListView List = Fragment.getListView();
		// Taps the row as the platform would, with its view, position and an id equal to the
		// position. The next started activity must be a PreferenceActivity.
		List.performItemClick(Row(List, i), i, i);
		return Start(_Main, PreferenceActivity.class);
	}

	/**
	 * Keyed by child activity: the intent it was started with, later handed back to the opener
	 * with the result.
	 */
	protected Map<Activity, Intent> _Intents = new HashMap<>();
	/**
	 * Keyed by child activity: the activity that started it for a result.
	 */
	protected Map<Activity, Activity> _Openers = new HashMap<>();

	/** The system pauses the opener and starts the activity it asked for. */
	protected <T extends Activity> T Start(Activity Opener, Class<T> Cls)
	{
		// Takes the opener's next start-for-result intent and fails unless it names Cls.
		Intent I = shadowOf(Opener).getNextStartedActivityForResult().intent;
		assertEquals(Cls.getName(), I.getComponent().getClassName());
		// The opener is paused before the child is built and set up with the same intent, in the
		// order the platform uses.
		Pause(Opener);
		T Child = Robolectric.buildActivity(Cls, I).setup().get();
		_Intents.put(Child, I);
		_Openers.put(Child, Opener);
		return Child;
	}

	/** The child closes; the system hands its result to the opener and resumes it. */
	protected void Return(Activity Child)
	{
		Await(() -> Child.isFinishing());
		Activity Opener = _Openers.get(Child);
		// The result goes back together with the original start intent, then the opener resumes.
		// Return must follow a Start of the same child, because both maps are read here.
		shadowOf(Opener).receiveResult(_Intents.get(Child), shadowOf(Child).getResultCode(), shadowOf(Child).getResultIntent());
		Resume(Opener);
	}

	protected static void Pause(Activity A)
	{
		// Runs Activity's internal pause step by reflection.
		ReflectionHelpers.callInstanceMethod(Activity.class, A, "performPause");
	}

	protected static void Resume(Activity A)
	{
		// Runs Activity's internal resume step with the arguments false and "test", then idles the
		// looper so the work that resuming posts is done.
		ReflectionHelpers.callInstanceMethod(Activity.class, A, "performResume", ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "test"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The map's statics start as a new process has them. */
	@Before
	public void NewMap()
	{
		// Static fields are set by name through reflection. The six flags are cleared here, and
		// the loop below clears the timestamps, center and arrays.
		for (String Str : new String[] { "_bUserLocated", "_bSearch", "_bSearchMessage", "_bLocaleMessage", "_bLocaleUpdated", "_bRefreshLocales" })
			ReflectionHelpers.setStaticField(HotspotMapFragment.class, Str, false);
		for (String Str : new String[] { "_UserTimestamp", "_RefreshTimestamp", "_HotspotterTimestamp", "_MapLocationCenter", "_ArrayLocales", "_ArrayHotspotters" })
			ReflectionHelpers.setStaticField(HotspotMapFragment.class, Str, null);
		// The zoom returns to the value of the fragment's kfMapZoomDefault constant.
		ReflectionHelpers.setStaticField(HotspotMapFragment.class, "_fMapZoom", ReflectionHelpers.getStaticField(HotspotMapFragment.class, "kfMapZoomDefault"));
		ReflectionHelpers.setStaticField(HotspotMapFragment.class, "_fMapZoomPrevious", 0.0f);
	}

	/** Signs out through the menu and back in on the login screen it opens. */
	protected void SignOutAndIn()
	{
		SignOut();
		// _Main is paused while the login screen is in front and resumed once sign-in finishes.
		Pause(_Main);
		Type(_Login, R.id.editPwd, "secret");
		Click(_Login, R.id.btnSignIn);
		FinishLogin();
		Resume(_Main);
	}

	/** The system starts the location service the app asked for and reports a fix. */
	protected static void Locate(double fLat, double fLng)
	{
		// Builds the LocationService from the last service start the app recorded and runs it with
		// start id 1.
		Robolectric.buildService(LocationService.class, shadowOf(App()).getNextStartedService()).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		Fix(fLat, fLng);
		// Waits until the server record's Lat equals fLat exactly, which confirms that the fix
		// reached _Server.
		Await(() -> _Server._Users.get(MainActivity._CurrentUser.GetId()).optDouble("Lat") == fLat);
	}

	protected static JSONObject Nearby(double fLat, double fLng, boolean bGender) throws Exception
	{
		// A nearby hotspotter aged 30 of the given gender, placed straight on _Server.
		return _Server.NewUser(NewEmail(), "secret").put("Age", 30).put("Gender", bGender).put("Lat", fLat).put("Lng", fLng);
	}

	protected static String Spot(double fLat, double fLng)
	{
		// Both coordinates are narrowed to float, then rounded to four decimals, so 45.001, 10.001
		// gives "45.0010,10.0010".
		return String.format("%.4f,%.4f", (float) fLat, (float) fLng);
	}

	/** Where the map shows markers (one spot may hold several). */
	protected static Set<String> Spots(GoogleMap Google)
	{
		// A set, so markers at the same spot count once and order does not matter.
		Set<String> Spots = new HashSet<>();
		for (Marker M : Google.getMarkers())
			Spots.add(Spot(M.getPosition().latitude, M.getPosition().longitude));
		return Spots;
	}

	protected static View Child(Activity A, int iRow, int iId)
	{
		return Row(((ListActivity) A).getListView(), iRow).findViewById(iId);
	}

	protected void Save(PreferenceActivity Editor)
	{
		// Selects the editor's save item as a menu tap would, then idles for the work it posts.
		Editor.onOptionsItemSelected(new RoboMenuItem(R.id.menuSavePreference));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Adds a preference by name through the editor and waits for the server to hold it. */
	protected void Add(HotspotPreferenceFragment Fragment, String StrName)
	{
		// The count is taken first, so the wait below can tell when exactly one preference has
		// been added.
		int iCount = Prefs().size();
		Fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menuAddPreferences));
		PreferenceActivity Editor = Start(_Main, PreferenceActivity.class);
		Type(Editor, StrName);
		Save(Editor);
		Return(Editor);
		// The wait needs the server to hold one more preference and the user's preference at index
		// iCount to have a positive id. The new preference must therefore land last in the user's
		// local list.
		Await(() -> Prefs().size() == iCount + 1 && MainActivity._CurrentUser.GetPreference(iCount).iId > 0);
	}

	/**
	 * Writes into the editText of the row at the Name type's ordinal.
	 */
	protected static void Type(PreferenceActivity Editor, String StrName)
	{
		((TextView) Row(Editor.getListView(), PreferenceAdapter.Type.Name.ordinal()).findViewById(R.id.editText)).setText(StrName);
	}

	/** The server's preferences of the signed-in user. */
	protected static List<JSONObject> Prefs()
	{
		List<JSONObject> Prefs = new ArrayList<>();
		// Keeps only rows whose UserId is the signed-in user's id; the list is empty when they
		// have none.
		for (JSONObject Pref : new ArrayList<>(_Server._Preferences.values()))
			if (Pref.optInt("UserId") == MainActivity._CurrentUser.GetId())
				Prefs.add(Pref);
		return Prefs;
	}

	@Test
	public void ListShowsPreferencesByNameOrTheAddRow()
	{
		Register();
		HotspotPreferenceFragment Fragment = Contacts();
		// A new account has no preferences, so the list holds only the add-preference row.
		assertEquals(List.of(_Main.getString(R.string.StrStatusAddPreference)), Names(Fragment));

		PreferenceActivity Editor = Open(Fragment, 0);
		int iName = PreferenceAdapter.Type.Name.ordinal(), iAge = PreferenceAdapter.Type.Age.ordinal();
		// Opening that row shows the editor's defaults: "My Hotspotters", ages 25-35, and both
		// switches on.
		assertEquals("My Hotspotters", Text(Editor, iName, R.id.editText));
		assertEquals("25-35", Text(Editor, iAge, R.id.textValue));
		assertTrue(Checked(Editor, PreferenceAdapter.Type.Gender.ordinal()));
		assertTrue(Checked(Editor, PreferenceAdapter.Type.Preference.ordinal()));
		// Leaving through home without saving must add nothing on the server.
		Editor.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		Return(Editor);
		assertTrue(Prefs().isEmpty());

		Add(Fragment, "Beach");
		Add(Fragment, "Park");
		// Two adds appear by name in the order they were added.
		assertEquals(List.of("Beach", "Park"), Names(Fragment));
	}

	@Test
	public void AddOpensANewEditorUntilAGuestsLimit() throws Exception
	{
		int iMax = _Server._Settings.getInt("GuestMaxPreference");
		// The guest limit is set to 1 and restored in the finally block, because _Server's
		// settings are shared.
		_Server._Settings.put("GuestMaxPreference", 1);
		try
		{
			Guest();
			HotspotPreferenceFragment Fragment = Contacts();
			Add(Fragment, "Beach");
			assertEquals(List.of("Beach"), Names(Fragment));

			while (shadowOf(_Main).getNextStartedActivityForResult() != null);
			// The loop above drained every start-for-result already recorded. The assertNull below
			// therefore fails only if this refused add starts an editor.
			Fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menuAddPreferences));
			assertEquals(String.format(_Main.getString(R.string.StrErrorGuestMaxPreference), 1), AlertText());
			assertNull(shadowOf(_Main).getNextStartedActivityForResult());
			// The refusal leaves the server at one preference.
			assertEquals(1, Prefs().size());
		}
		finally
		{
			_Server._Settings.put("GuestMaxPreference", iMax);
		}
	}

	@Test
	public void EditAgeStatusAndSwitchesSaveAndComeBackAfterSignIn() throws Exception
	{
		Register();
		HotspotPreferenceFragment Fragment = Contacts();
		int iAge = PreferenceAdapter.Type.Age.ordinal(), iStatus = PreferenceAdapter.Type.Status.ordinal();
		int iOn = PreferenceAdapter.Type.Preference.ordinal(), iGender = PreferenceAdapter.Type.Gender.ordinal();
		PreferenceActivity Editor = Open(Fragment, 0);
		Type(Editor, "Beach");
		// Both switches start on, so these clicks turn the preference off and set gender to false.
		Child(Editor, iOn, R.id.switchValue).performClick();
		Child(Editor, iGender, R.id.switchValue).performClick();

		Editor.getListView().performItemClick(Row(Editor.getListView(), iAge), iAge, iAge);
		PreferenceAgeActivity Age = Start(Editor, PreferenceAgeActivity.class);
		assertEquals("You prefer age 25-35", Text(Age, 0, R.id.textView));
		// Two plus taps on row 2 and two right-arrow steps on the slider in row 4 together move
		// the range from 25-35 to 25-39.
		Child(Age, 2, R.id.btnPlus).performClick();
		Child(Age, 2, R.id.btnPlus).performClick();
		SeekBar Slider = (SeekBar) Child(Age, 4, R.id.sliderValue);
		Slider.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		Slider.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals("You prefer age 25-39", Text(Age, 0, R.id.textView));
		Age.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		Return(Age);
		assertEquals("25-39", Text(Editor, iAge, R.id.textValue));

		Editor.getListView().performItemClick(Row(Editor.getListView(), iStatus), iStatus, iStatus);
		PreferenceStatusActivity Status = Start(Editor, PreferenceStatusActivity.class);
		assertEquals("Is he married?", Text(Status, 0, R.id.textView));
		// Yes to the marriage question and NA on row 1 read back in the editor as "Married without
		// children".
		Child(Status, 0, R.id.radioYes).performClick();
		Child(Status, 1, R.id.radioNA).performClick();
		Status.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		Return(Status);
		assertEquals("Married without children", Text(Editor, iStatus, R.id.textValue));

		Save(Editor);
		Return(Editor);
		Await(() -> Prefs().size() == 1);
		JSONObject Pref = Prefs().get(0);
		assertEquals("Beach", Pref.getString("Name"));
		assertFalse(Pref.getBoolean("Enable"));
		assertFalse(Pref.getBoolean("Gender"));
		assertEquals(25, Pref.getInt("AgeLow"));
		assertEquals(39, Pref.getInt("AgeHigh"));
		// The saved Flags value must equal 1 | 0x40.
		assertEquals(1 | 0x40, Pref.getInt("Flags"));
		assertEquals(List.of("Beach"), Names(Fragment));

		// Signing out and back in reloads the preferences, so the checks below show what came back
		// from the server.
		SignOutAndIn();
		Fragment = Contacts();
		assertEquals(List.of("Beach"), Names(Fragment));
		Editor = Open(Fragment, 0);
		assertEquals("Beach", Text(Editor, PreferenceAdapter.Type.Name.ordinal(), R.id.editText));
		assertEquals("25-39", Text(Editor, iAge, R.id.textValue));
		assertEquals("Married without children", Text(Editor, iStatus, R.id.textValue));
		assertFalse(Checked(Editor, iOn));
		assertFalse(Checked(Editor, iGender));
		Type(Editor, "Dunes");
		Save(Editor);
		Return(Editor);
		// The wait is on the same server object read before, so the rename must change that record
		// rather than add a new one.
		Await(() -> Pref.optString("Name").equals("Dunes"));
		assertEquals(List.of("Dunes"), Names(Fragment));
	}

	@Test
	public void ADuplicateNameAsksToReplaceIt() throws Exception
	{
		Register();
		HotspotPreferenceFragment Fragment = Contacts();
		Add(Fragment, "Beach");
		Add(Fragment, "Park");
		JSONObject Beach = Prefs().get(0);
		PreferenceActivity Editor = Open(Fragment, 1);
		// "beach" differs from the existing "Beach" only in case, and it still raises the replace
		// question.
		Type(Editor, "beach");
		Child(Editor, PreferenceAdapter.Type.Gender.ordinal(), R.id.switchValue).performClick();
		String StrAsk = String.format(_Main.getString(R.string.StrStatusPreferenceExists), "beach");

		Save(Editor);
		// Declining keeps the editor open and leaves Beach's Gender true.
		Press(AwaitAlert(StrAsk), AlertDialog.BUTTON_NEGATIVE);
		Settle();
		assertFalse(Editor.isFinishing());
		assertTrue(Beach.getBoolean("Gender"));

		Save(Editor);
		// Accepting writes the edit into the Beach record. Its Gender turns false and its name
		// becomes "beach", the server still holds two preferences, and the list shows "beach" and
		// "Park".
		Press(AwaitAlert(StrAsk), AlertDialog.BUTTON_POSITIVE);
		Return(Editor);
		Await(() -> !Beach.optBoolean("Gender"));
		assertEquals("beach", Beach.getString("Name"));
		assertEquals(2, Prefs().size());
		assertEquals(List.of("beach", "Park"), Names(Fragment));
	}

	@Test
	public void EditShowsDeleteButtonsThatDeleteHereAndOnTheServer()
	{
		Register();
		HotspotPreferenceFragment Fragment = Contacts();
		Add(Fragment, "Beach");
		Add(Fragment, "Park");
		// The edit menu item shows a delete button on every row.
		Fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menuEditPreferences));
		ListView Rows = Fragment.getListView();
		assertEquals(View.VISIBLE, Row(Rows, 1).findViewById(R.id.btnDelete).getVisibility());

		Row(Rows, 0).findViewById(R.id.btnDelete).performClick();
		// Deleting row 0 removes Beach both on the server and in the list.
		Await(() -> Prefs().size() == 1);
		assertEquals("Park", Prefs().get(0).optString("Name"));
		assertEquals(List.of("Park"), Names(Fragment));

		Row(Rows, 0).findViewById(R.id.btnDelete).performClick();
		Await(() -> Prefs().isEmpty());
		assertEquals(List.of(_Main.getString(R.string.StrStatusAddPreference)), Names(Fragment));
		// Once the last preference is gone, the list falls back to the add row with no delete
		// button, and the menu shows Edit again instead of Done.
		assertEquals(View.GONE, Row(Rows, 0).findViewById(R.id.btnDelete).getVisibility());
		assertTrue(Fragment._MenuEdit.isVisible());
		assertFalse(Fragment._MenuDone.isVisible());
	}

	@Test
	public void SearchSavesThePreferenceAndShowsMatchingHotspotters() throws Exception
	{
		Register();
		// The user is placed at 45.0, 10.0. A and B are nearby with gender true, one nearby
		// hotspotter has gender false, and one at 45.05 is farther away.
		Locate(45.0, 10.0);
		JSONObject A = Nearby(45.001, 10.001, true), B = Nearby(44.999, 10.002, true);
		Nearby(45.001, 9.999, false);
		Nearby(45.05, 10.0, true);

		_Main.SetTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Opening the Map tab with no preference asks to search now. Accepting opens the editor
		// with an explanatory alert and a save item titled "Search".
		Press(AwaitAlert(_Main.getString(R.string.StrStatusMapSearchPreferenceNow)), AlertDialog.BUTTON_POSITIVE);
		PreferenceActivity Editor = Start(_Main, PreferenceActivity.class);
		assertEquals(_Main.getString(R.string.StrStatusMapSearchPreference), AlertText());
		assertEquals("Search", shadowOf(Editor).getOptionsMenu().findItem(R.id.menuSavePreference).getTitle().toString());
		Save(Editor);
		Return(Editor);
		Await(() -> Prefs().size() == 1);
		assertEquals(HotspotFragmentPager.Type.Map, _Main.GetSelectedTab());
		HotspotMapFragment Map = (HotspotMapFragment) _Main.GetTab(1);
		GoogleMap Google = ReflectionHelpers.getField(Map, "_HotspotMap");
		Set<String> Found = Set.of(Spot(A.getDouble("Lat"), A.getDouble("Lng")), Spot(B.getDouble("Lat"), B.getDouble("Lng")));
		// After saving with the defaults, the map switches to the Map tab and shows markers only
		// at A's and B's spots.
		Await(() -> Spots(Google).equals(Found));

		// Moving A and B to latitude 46.0 leaves nothing to find for the second search.
		A.put("Lat", 46.0);
		B.put("Lat", 46.0);
		Map.onOptionsItemSelected(new RoboMenuItem(R.id.menuSearchPreference));
		shadowOf(Looper.getMainLooper()).idle();
		Editor = Start(_Main, PreferenceActivity.class);
		Type(Editor, "Again");
		Save(Editor);
		Return(Editor);
		// A search that finds no one shows the not-found alert and empties the map, while its
		// preference is still saved, for two in all.
		AwaitAlert(_Main.getString(R.string.StrStatusMapSearchPreferenceNotFound));
		assertEquals(HotspotFragmentPager.Type.Map, _Main.GetSelectedTab());
		assertTrue(Spots(Google).isEmpty());
		assertEquals(2, Prefs().size());
	}

	@Test
	public void TwoAddedBeforeTheServerConfirmsKeepBoth()
	{
		Register();
		HotspotPreferenceFragment Fragment = Contacts();
		// Both adds run while this test holds _Server's monitor. Any server code that locks the
		// same object cannot answer until both editors have saved.
		synchronized (_Server)
		{
			for (String StrName : List.of("Beach", "Park"))
			{
				Fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menuAddPreferences));
				PreferenceActivity Editor = Start(_Main, PreferenceActivity.class);
				Type(Editor, StrName);
				Save(Editor);
				Return(Editor);
			}
		}
		// Each of the two local preferences must receive a positive id, and both must keep their
		// order in the list.
		Await(() -> MainActivity._CurrentUser.GetPreference(0).iId > 0 && MainActivity._CurrentUser.GetPreference(1).iId > 0);
		assertEquals(List.of("Beach", "Park"), Names(Fragment));
	}

	@Test
	public void BackFromTheAgeEditorKeepsTheRange()
	{
		Register();
		PreferenceActivity Editor = Open(Contacts(), 0);
		int iAge = PreferenceAdapter.Type.Age.ordinal();
		Editor.getListView().performItemClick(Row(Editor.getListView(), iAge), iAge, iAge);
		PreferenceAgeActivity Age = Start(Editor, PreferenceAgeActivity.class);
		// Backing out of the age editor returns to the editor with the range unchanged at 25-35.
		Age.onBackPressed();
		Return(Age);
		assertEquals("25-35", Text(Editor, iAge, R.id.textValue));
	}
}
