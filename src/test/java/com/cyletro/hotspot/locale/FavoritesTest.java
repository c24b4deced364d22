/*
 * Robolectric tests of the favourites tab, the place screen opened from it, its
 * hotspotters-per-preference list and its notification settings, run against the test server held
 * in the inherited _Server. Save stores places and preferences for the signed-in user and then
 * signs out and in again, so later checks see what the app reloads from the server. Row scrolls a
 * list until a position is laid out before reading its child, Tap builds whatever activity a row
 * tap started, and Back hands a child's result to its opener. Every test calls Register first,
 * because Save and ServerLocale read MainActivity._CurrentUser.
 */
package com.cyletro.hotspot.locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyletro.hotspot.AppTest;
import com.cyletro.hotspot.MainActivity;
import com.cyletro.hotspot.R;
import com.cyletro.hotspot.preference.HotspotPreference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FavoritesTest extends AppTest
{
	/** The signed-in user saves the places of Refs and makes the preferences, then signs in again, which loads them. */
	protected void Save(String[] Refs, HotspotPreference... Prefs)
	{
		for (String StrRef : Refs)
		{
			// Places go through the concierge one at a time: the next is created only once this
			// one is in the user's list with a server id above zero.
			HotspotLocale Locale = new HotspotLocale();
			Locale.StrRef = StrRef;
			// The count is read before the create, so it is the index the new place takes: with
			// one place saved, the wait checks GetLocale(1).
			int iCount = MainActivity._CurrentUser.GetLocaleCount();
			MainActivity._CurrentUser._Concierge.CreateLocale(Locale, true);
			Await(() -> MainActivity._CurrentUser.GetLocaleCount() > iCount && MainActivity._CurrentUser.GetLocale(iCount).iId > 0);
		}
		for (HotspotPreference Pref : Prefs)
		{
			int iCount = MainActivity._CurrentUser.GetPreferenceCount();
			// The preference goes in at the next free index, and a nonzero id there means the
			// server has stored it.
			MainActivity._CurrentUser._Hostess.SetPreference(Pref, iCount);
			Await(() -> MainActivity._CurrentUser.GetPreference(iCount).iId > 0);
		}
		// The email is read while _CurrentUser is still this user; signing in again with it and
		// "secret" expects the account to have that password.
		String StrEmail = _Server._Users.get(MainActivity._CurrentUser.GetId()).optString("Email");
		SignOut();
		Type(_Login, R.id.editEmail, StrEmail);
		Type(_Login, R.id.editPwd, "secret");
		Click(_Login, R.id.btnSignIn);
		FinishLogin();
	}

	/** A preference for women of the ages, any status; and iGuests such women near the first places. */
	protected static HotspotPreference Pref(String StrName, int iAge, int iGuests) throws Exception
	{
		HotspotPreference Pref = new HotspotPreference();
		Pref.StrName = StrName;
		Pref.iAgeLow = iAge;
		Pref.iAgeHigh = iAge;
		Pref.iFlags = 0x70;
		Pref.bEnable = true;
		// Makes iGuests + 1 server users of age iAge with Gender false, the first iGuests at
		// latitude 40.0 and the last at 40.1: Pref("Nonagenarians", 91, 2) adds two at 40.0 and
		// one at 40.1.
		for (int i = 0; i < iGuests + 1; i++)
			_Server.NewUser("", "").put("Age", iAge).put("Gender", false).put("Flags", 0).put("Lat", i < iGuests ? 40.0 : 40.1).put("Lng", -75.0);
		return Pref;
	}

	protected static ListView List(Activity activity)
	{
		// The main screen keeps this list in its first tab's fragment; every other screen here is
		// a ListActivity, and any other activity type fails the cast.
		return activity instanceof MainActivity ? ((HotspotLocaleFragment) ((MainActivity) activity).GetTab(0)).getListView() : ((android.app.ListActivity) activity).getListView();
	}

	protected static View Row(Activity activity, int i)
	{
		ListView List = List(activity);
		// getChildAt only reaches rows on screen, so an off-screen row is scrolled to and the
		// looper idled to lay it out; the child index counts from the first visible row, so
		// position 7 with row 4 at the top is child 3.
		if (i < List.getFirstVisiblePosition() || i > List.getLastVisiblePosition())
			List.setSelection(i);
		shadowOf(Looper.getMainLooper()).idle();
		return List.getChildAt(i - List.getFirstVisiblePosition());
	}

	protected static String Text(View Row, int iId)
	{
		return ((TextView) Row.findViewById(iId)).getText().toString();
	}

	protected static String Text(Activity activity, int i, int iId)
	{
		return Text(Row(activity, i), iId);
	}

	/** Taps a row and builds the activity it starts, if any. */
	protected static <T extends Activity> T Tap(Activity activity, int i, Class<T> Started)
	{
		List(activity).performItemClick(Row(activity, i), i, i);
		shadowOf(Looper.getMainLooper()).idle();
		// With no class given the started intent is not read; with one, a tap that started nothing
		// also returns null, which HotspottersPerPreference asserts.
		Intent I = Started == null ? null : shadowOf(activity).getNextStartedActivity();
		return I == null ? null : Robolectric.buildActivity(Started, I).setup().get();
	}

	/** The user goes back (the action bar's Up) from Child; its result reaches the activity that opened it. */
	protected static void Back(Activity Opener, Activity Child)
	{
		shadowOf(Child).clickMenuItem(android.R.id.home);
		assertTrue(Child.isFinishing());
		// The child's starting intent tells receiveResult which request the result answers; idling
		// then runs the opener's handling before the caller checks it.
		shadowOf(Opener).receiveResult(Child.getIntent(), shadowOf(Child).getResultCode(), shadowOf(Child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user's saved place on the server, by the place's Ref (the server handles requests under its lock). */
	protected static JSONObject ServerLocale(String StrRef)
	{
		// A Ref no server place carries leaves the id at 0, and if several carry it the last one
		// wins; a null result means the user has no such saved place, which the delete checks wait
		// for.
		int iLocaleId = 0;
		for (int x = 0; x < _Server._Places.length(); x++)
			if (_Server._Places.optJSONObject(x).optString("Ref").equals(StrRef))
				iLocaleId = _Server._Places.optJSONObject(x).optInt("Id");
		// _UserLocales is read under the server's lock because the server changes it while
		// handling requests.
		synchronized (_Server)
		{
			for (JSONObject UserLocale : _Server._UserLocales.values())
				if (UserLocale.optInt("UserId") == MainActivity._CurrentUser.GetId() && UserLocale.optInt("LocaleId") == iLocaleId)
					return UserLocale;
		}
		return null;
	}

	protected static int Pixel(View Image)
	{
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) Image).getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void ListShowsLocalesWithImagesOrPlaceholder() throws Exception
	{
		Register();
		// With no favourites the list is one prompt row with its icon dimmed to 0.25, and tapping
		// it switches to the tab at position 1.
		assertEquals(1, List(_Main).getCount());
		assertEquals("Tap here to find Hotspots on the map.", Text(_Main, 0, R.id.textLocale));
		assertEquals(0.25f, Row(_Main, 0).findViewById(R.id.imageLocale).getAlpha(), 0);
		Tap(_Main, 0, null);
		assertEquals(1, _Main.getActionBar().getSelectedTab().getPosition());

		// The server's places are shared with other tests, so the finally block undoes both image
		// changes whatever happens.
		JSONObject Place = _Server._Places.getJSONObject(29), Broken = _Server._Places.getJSONObject(3);
		Place.put("Image", "");
		// A link that gives no image: the login counts its place once, after asking the server again.
		Broken.put("Image", _Server.GetHost() + "Images/Locales/0.png");
		try
		{
			Save(new String[] { "LP0001", Place.getString("Ref"), Broken.getString("Ref") });
			// Settle lets the image loads of all three places end before the count is read; the 3
			// includes the empty and the broken image.
			Settle();
			assertEquals(3, MainActivity._CurrentUser._Concierge._iLocaleImages);
		}
		finally
		{
			Place.remove("Image");
			Broken.remove("Image");
		}
		assertEquals(0, _Main.getActionBar().getSelectedTab().getPosition());
		assertEquals(3, List(_Main).getCount());
		assertEquals("Corner Cafe", Text(_Main, 0, R.id.textLocale));
		View Image = Row(_Main, 0).findViewById(R.id.imageLocale);
		assertEquals(1f, Image.getAlpha(), 0);
		assertEquals(BitmapFactory.decodeFile("stubs/hotspotserver/locale.png").getPixel(24, 24), Pixel(Image));
		assertEquals(Place.getString("Name"), Text(_Main, 1, R.id.textLocale));
		// A place with an empty image gets the dimmed placeholder, a bitmap unlike the loaded stub
		// image.
		assertEquals(0.25f, Row(_Main, 1).findViewById(R.id.imageLocale).getAlpha(), 0);
		assertNotEquals(Pixel(Image), Pixel(Row(_Main, 1).findViewById(R.id.imageLocale)));
	}

	@Test
	public void EditDeletesLocales() throws Exception
	{
		Register();
		Save(new String[] { "LP0002", "LP0003" });
		HotspotLocaleFragment Fragment = (HotspotLocaleFragment) _Main.GetTab(0);
		// The name's width is taken before edit mode changes the row.
		int iWidth = Row(_Main, 0).findViewById(R.id.textLocale).getWidth();
		// Edit mode swaps Edit for Done in the menu and shows a delete button in every row.
		shadowOf(_Main).clickMenuItem(R.id.menuEditLocales);
		assertTrue(Fragment._MenuDone.isVisible());
		assertFalse(Fragment._MenuEdit.isVisible());
		assertEquals(View.VISIBLE, Row(_Main, 0).findViewById(R.id.btnDelete).getVisibility());
		assertEquals(View.VISIBLE, Row(_Main, 1).findViewById(R.id.btnDelete).getVisibility());

		// The row leaves the list at once, but the server's copy goes later, so its removal is
		// awaited while the other place stays saved.
		Row(_Main, 0).findViewById(R.id.btnDelete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, List(_Main).getCount());
		assertEquals("Lantern Bistro", Text(_Main, 0, R.id.textLocale));
		assertEquals(View.VISIBLE, Row(_Main, 0).findViewById(R.id.btnDelete).getVisibility());
		Await(() -> ServerLocale("LP0002") == null);
		assertNotNull(ServerLocale("LP0003"));
		// Done gives the name back the width it had before editing.
		shadowOf(_Main).clickMenuItem(R.id.menuDoneLocales);
		assertEquals(iWidth, ((TextView) Row(_Main, 0).findViewById(R.id.textLocale)).getMaxWidth());
		shadowOf(_Main).clickMenuItem(R.id.menuEditLocales);

		Row(_Main, 0).findViewById(R.id.btnDelete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Await(() -> ServerLocale("LP0003") == null);
		// Deleting the last place brings back the prompt row without a delete button and ends edit
		// mode by itself.
		assertEquals("Tap here to find Hotspots on the map.", Text(_Main, 0, R.id.textLocale));
		assertNotEquals(View.VISIBLE, Row(_Main, 0).findViewById(R.id.btnDelete).getVisibility());
		assertTrue(Fragment._MenuEdit.isVisible());
		assertFalse(Fragment._MenuDone.isVisible());
		// With none, Edit does nothing.
		shadowOf(_Main).clickMenuItem(R.id.menuEditLocales);
		assertTrue(Fragment._MenuEdit.isVisible());
		assertNotEquals(View.VISIBLE, Row(_Main, 0).findViewById(R.id.btnDelete).getVisibility());
	}

	/** Opens the first favorite and waits for its hotspotter counts. */
	protected LocaleActivity OpenLocale()
	{
		// Row 5 is the first preference, reading "Loading" until its counts arrive; with no
		// preferences it reads "Add Hotspotters." at once, so there is nothing to wait for.
		LocaleActivity Locale = Tap(_Main, 0, LocaleActivity.class);
		if (MainActivity._CurrentUser.GetPreferenceCount() > 0)
			Await(() -> !Text(Locale, 5, R.id.textView).startsWith("Loading"));
		return Locale;
	}

	@Test
	public void LocaleScreenShowsTheLocale() throws Exception
	{
		Register();
		// The ages differ from every other test's, keeping out users that other tests add to the
		// shared _Server.
		Save(new String[] { "LP0001" }, Pref("Nonagenarians", 91, 2), Pref("Centenarians", 101, 1));
		LocaleActivity Locale = OpenLocale();
		assertEquals("Corner Cafe", Text(Locale, 0, R.id.editText));
		assertEquals("12 Market St, Lindenport", Text(Locale, 1, R.id.textView));
		assertEquals("Reviews", Text(Locale, 2, R.id.textView));
		assertEquals("Off", Text(Locale, 3, R.id.textValue));
		assertEquals("Hotspotters", Text(Locale, 4, R.id.textHeader));
		assertEquals("Nonagenarians", Text(Locale, 5, R.id.textView));
		// 2 of the 3 users at latitude 40.0 from both preferences are Nonagenarians: 66.7% shows
		// as 66, cut down rather than rounded.
		assertEquals("66%", Text(Locale, 5, R.id.textValue));
		assertEquals(66, ((ProgressBar) Row(Locale, 5).findViewById(R.id.progressValue)).getProgress());
		assertEquals("(555) 010-0100", Text(Locale, 7, R.id.textValue));
		assertEquals("http://cornercafe.example", Text(Locale, 8, R.id.textValue));

		// Counts instead of shares when the server says so.
		_Server._Settings.put("ShowGuestPct", false);
		try
		{
			// GetSystem(true) fetches the settings again, and the wait holds until the app has the
			// new flag.
			App().GetSystem(true);
			Await(() -> !App()._System.bShowGuestPct);
			// Closing and reopening the place screen draws it with the new setting, where the
			// Nonagenarians row shows its count of 2.
			Back(_Main, Locale);
			assertEquals("2", Text(OpenLocale(), 5, R.id.textValue));
		}
		finally
		{
			_Server._Settings.put("ShowGuestPct", true);
		}
	}

	@Test
	public void HotspottersPerPreference() throws Exception
	{
		Register();
		Save(new String[] { "LP0001" });
		LocaleActivity Locale = OpenLocale();
		// Without preferences, tapping the row opens no preference list; it closes the place
		// screen and switches the main screen to the tab at position 2.
		assertEquals("Add Hotspotters.", Text(Locale, 5, R.id.textView));
		assertNull(Tap(Locale, 5, LocalePreferenceActivity.class));
		assertTrue(Locale.isFinishing());
		assertEquals(2, _Main.getActionBar().getSelectedTab().getPosition());

		// An empty place list only adds the preferences and signs in again; 3 and 1 matching users
		// give 75% and 25%.
		Save(new String[0], Pref("Nonagenarians", 92, 3), Pref("Centenarians", 102, 1));
		LocalePreferenceActivity Prefs = Tap(OpenLocale(), 5, LocalePreferenceActivity.class);
		assertEquals(2, List(Prefs).getCount());
		assertEquals("Nonagenarians", Text(Prefs, 0, R.id.textView));
		assertEquals("75%", Text(Prefs, 0, R.id.textValue));
		assertEquals(75, ((ProgressBar) Row(Prefs, 0).findViewById(R.id.progressValue)).getProgress());
		assertEquals("Centenarians", Text(Prefs, 1, R.id.textView));
		assertEquals("25%", Text(Prefs, 1, R.id.textValue));
		assertEquals(25, ((ProgressBar) Row(Prefs, 1).findViewById(R.id.progressValue)).getProgress());
	}

	protected static boolean Checked(Activity activity, int i)
	{
		return ((Checkable) Row(activity, i).findViewById(R.id.radioYes)).isChecked();
	}

	@Test
	public void NotificationSettingsAreSavedAndReloaded() throws Exception
	{
		Register();
		Save(new String[] { "LP0001" }, Pref("Nonagenarians", 94, 0), Pref("Centenarians", 104, 0));
		// The second preference's id is kept to compare with the PreferenceId the server saves.
		int iPreferenceId = MainActivity._CurrentUser.GetPreference(1).iId;
		LocaleActivity Locale = OpenLocale();
		LocaleNotificationActivity Notify = Tap(Locale, 3, LocaleNotificationActivity.class);
		assertEquals("Receive a Notification When Corner Cafe Becomes a Hotspot", Text(Notify, 0, R.id.textHeader));
		// The threshold row stays hidden until the switch in row 1 turns notifications on.
		assertEquals(View.GONE, Row(Notify, 3).getVisibility());
		Row(Notify, 1).findViewById(R.id.switchValue).performClick();
		assertEquals(View.VISIBLE, Row(Notify, 3).getVisibility());
		assertEquals("Exceeds ", Text(Notify, 3, R.id.textView));
		assertEquals("10", Text(Notify, 3, R.id.textValue));
		// The threshold steps by 10 between 10 and 100: minus at 10 stays 10, ten pluses from 10
		// stop at 100 instead of 110, and one minus then gives 90.
		Row(Notify, 3).findViewById(R.id.btnMinus).performClick();
		assertEquals("10", Text(Notify, 3, R.id.textValue));
		for (int i = 0; i < 10; i++)
			Row(Notify, 3).findViewById(R.id.btnPlus).performClick();
		assertEquals("100", Text(Notify, 3, R.id.textValue));
		Row(Notify, 3).findViewById(R.id.btnMinus).performClick();
		assertEquals("90", Text(Notify, 3, R.id.textValue));
		// Rows 5 to 8 act as one radio group: row 5 starts selected and selecting row 7 clears it;
		// row 7 is saved as NotifyDistance 2.
		assertTrue(Checked(Notify, 5));
		assertEquals("10 Miles", Text(Notify, 7, R.id.textView));
		Row(Notify, 7).performClick();
		assertTrue(Checked(Notify, 7));
		assertFalse(Checked(Notify, 5));

		assertEquals("Any", Text(Notify, 2, R.id.textValue));
		// The picker lists Any and then the two preferences, with Any checked; choosing
		// Centenarians and going back shows it in row 2.
		LocaleNotificationPreferenceActivity Picker = Tap(Notify, 2, LocaleNotificationPreferenceActivity.class);
		assertEquals(3, List(Picker).getCount());
		assertEquals("Any", Text(Picker, 0, android.R.id.text1));
		assertEquals("Centenarians", Text(Picker, 2, android.R.id.text1));
		assertTrue(List(Picker).isItemChecked(0));
		Tap(Picker, 2, null);
		Back(Notify, Picker);
		assertEquals("Centenarians", Text(Notify, 2, R.id.textValue));

		// Going back shows On, but nothing reaches the server before the place screen's save item,
		// so Notify is still false after Settle.
		Back(Locale, Notify);
		assertEquals("On", Text(Locale, 3, R.id.textValue));
		Settle();
		assertFalse(ServerLocale("LP0001").optBoolean("Notify"));
		// Save finishes the place screen with result code 1 and sends the settings, after which
		// the server holds 90, distance 2 and the Centenarians id.
		shadowOf(Locale).clickMenuItem(R.id.menuSaveLocale);
		assertTrue(Locale.isFinishing());
		assertEquals(1, shadowOf(Locale).getResultCode());
		Await(() -> ServerLocale("LP0001").optBoolean("Notify"));
		assertEquals(90, ServerLocale("LP0001").optInt("NotifyMin"));
		assertEquals(2, ServerLocale("LP0001").optInt("NotifyDistance"));
		assertEquals(iPreferenceId, ServerLocale("LP0001").optInt("PreferenceId"));
		shadowOf(_Main).receiveResult(Locale.getIntent(), 1, null);

		// Signing in again reloads the place from the server, so the reopened screens show the
		// saved settings.
		Save(new String[0]);
		Locale = OpenLocale();
		assertEquals("On", Text(Locale, 3, R.id.textValue));
		Notify = Tap(Locale, 3, LocaleNotificationActivity.class);
		assertEquals("90", Text(Notify, 3, R.id.textValue));
		assertTrue(Checked(Notify, 7));
		assertFalse(Checked(Notify, 5));
		assertEquals("Centenarians", Text(Notify, 2, R.id.textValue));
	}

	@Test
	public void NotificationRowsOnASmallScreen() throws Exception
	{
		Register();
		Save(new String[] { "LP0001" });
		// Notify is set on the server's record under its lock, and the sign-in that follows loads
		// it into the app.
		synchronized (_Server) { ServerLocale("LP0001").put("Notify", true); }
		Save(new String[0]);
		RuntimeEnvironment.setQualifiers("+land");
		LocaleActivity Locale = OpenLocale();
		// Scrolled down, the rows coming into view reuse the views of rows that scrolled away.
		LocaleNotificationActivity Notify = Tap(Locale, 3, LocaleNotificationActivity.class);
		List(Notify).scrollListBy(List(Notify).getHeight());
		// Of the four choices only row 8, the one tapped, is selected.
		Row(Notify, 8).performClick();
		for (int i = 5; i < 9; i++)
			assertEquals(i == 8, Checked(Notify, i));
		// Turned off before the list has built its lower rows.
		Back(Locale, Notify);
		Notify = Tap(Locale, 3, LocaleNotificationActivity.class);
		Row(Notify, 1).findViewById(R.id.switchValue).performClick();
		assertEquals(View.GONE, Row(Notify, 8).getVisibility());
	}
}
