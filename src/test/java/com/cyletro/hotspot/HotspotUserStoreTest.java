/*
 * Checks HotspotUser as a local store without a server: the account gives the id, and preferences
 * and locales are kept in order and found by index, name or locale id until ClearAccount empties
 * them.
 */
package com.cyletro.hotspot;

import static org.junit.Assert.*;

import com.cyletro.hotspot.locale.HotspotLocale;
import com.cyletro.hotspot.preference.HotspotPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotspotUserStoreTest
{
	@Test
	public void StoreKeepsCopiesFindsByNameAndIdAndClears()
	{
		HotspotUser User = new HotspotUser();
		HotspotAccount Account = new HotspotAccount();
		Account.iId = 7;
		Account.StrEmail = "a@example.com";
		Account.fLatitude = 40.5f;
		assertTrue(User.SetAccount(Account));
		assertEquals(7, User.GetId());
		User.SetLocation(new HotspotCoordinates(40.25f, -75.5f));
		assertEquals(-75.5f, User.GetLocation().fLongitude, 0);

		HotspotPreference Preference = new HotspotPreference();
		Preference.StrName = "Beach";
		Preference.iAgeLow = 25;
		Preference.bGender = true;
		User.AddPreference(Preference);
		// Changing the preference after adding it leaves the stored one unchanged.
		Preference.StrName = "Changed";
		assertEquals("Beach", User.GetPreference(0).StrName);
		// Name lookups ignore case, so beach and BEACH both find Beach. A missing name gives -1 or
		// null, and an index past the end gives null.
		assertEquals(0, User.GetPreferenceIndex("beach"));
		assertEquals(25, User.FindPreference("BEACH").iAgeLow);
		assertTrue(User.FindPreference("beach").bGender);
		assertEquals(-1, User.GetPreferenceIndex("Park"));
		assertNull(User.FindPreference("Park"));
		assertNull(User.GetPreference(1));

		HotspotLocale First = new HotspotLocale();
		First.iId = 1;
		First.iLocaleId = 50;
		First.StrName = "Cafe";
		HotspotLocale Second = new HotspotLocale();
		Second.iId = 2;
		Second.iLocaleId = 60;
		Second.StrName = "Diner";
		Second.fLatitude = 40.125f;
		User.AddLocale(First);
		User.AddLocale(Second);
		// Locales are found by iLocaleId, not iId: 60 finds Diner at index 1, while 2, which is
		// Diner's iId, finds nothing.
		assertEquals(1, User.GetLocaleIndex(60));
		assertEquals("Diner", User.FindLocale(60).StrName);
		assertEquals(40.125f, User.FindLocale("Diner").fLatitude, 0);
		assertNull(User.FindLocale(2));
		// Removing index 0 shifts Diner down to index 0.
		User.RemoveLocale(0);
		assertEquals(1, User.GetLocaleCount());
		assertEquals("Diner", User.GetLocale(0).StrName);

		// ClearAccount sets the id back to 0 and empties both lists.
		User.ClearAccount();
		assertEquals(0, User.GetId());
		assertEquals(0, User.GetPreferenceCount());
		assertEquals(0, User.GetLocaleCount());
	}
}
