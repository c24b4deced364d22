/*
 * Checks the first start of a new install and how the app reacts to the server's version settings.
 * Tests begin with StartApp or Guest from AppTest. Versions rewrites the shared server's Version
 * and VersionMin, makes the app refetch them with GetSystem(true), and returns the alert that
 * follows. It restores the old values in finally, even when no alert comes.
 */
package com.cyletro.hotspot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest
{
	@Test
	public void NewInstallGoesToRegisterViewWithTheServersSettings()
	{
		StartApp();
		ActionBar Bar = _Main.getActionBar();
		assertEquals(3, Bar.getTabCount());
		assertEquals("Favorites", Bar.getTabAt(0).getText());
		assertEquals("Search", Bar.getTabAt(1).getText());
		assertEquals("Contacts", Bar.getTabAt(2).getText());
		assertEquals(View.VISIBLE, _Login.findViewById(R.id.layoutConfirmPwd).getVisibility());
		assertEquals("Sign Up", ((Button) _Login.findViewById(R.id.btnSignIn)).getText().toString());

		// The settings fetched at start match the server's own, and a new install shows no alert.
		assertEquals(_Server._Settings.optString("ReviewInstruction"), App()._System.StrReviewInstruction);
		assertEquals(_Server._Settings.optInt("GuestMaxLocale"), App()._System.iGuestMaxLocale);
		assertNull(Alert());
	}

	@Test
	public void SearchFromOutsideStartsTheApp()
	{
		// A search intent from outside the app still leads to the login screen first.
		_Main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "cafe")).setup().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(_Main).getNextStartedActivity().getComponent().getClassName());
	}

	/** The server offers these versions; returns the alert that shows StrAlert. */
	static AlertDialog Versions(String StrVersion, String StrMin, String StrAlert) throws Exception
	{
		String StrOld = _Server._Settings.getString("Version");
		String StrOldMin = _Server._Settings.getString("VersionMin");
		_Server._Settings.put("Version", StrVersion).put("VersionMin", StrMin);
		try
		{
			App().GetSystem(true);
			return AwaitAlert(StrAlert);
		}
		finally
		{
			_Server._Settings.put("Version", StrOld).put("VersionMin", StrOldMin);
		}
	}

	@Test
	public void VersionBelowTheMinimumForcesAnUpdate() throws Exception
	{
		StartApp();
		// A minimum of 9.0 is above the app's 1.0, so the alert says 1.0 is no longer supported
		// and offers Update Now.
		AlertDialog Dialog = Versions("9.0", "9.0", "version 9.0 of Hotspot is now available.  Your current version 1.0 is no longer supported");
		assertEquals("Update Now", Dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void NewerVersionAboveAnOlderMinimumIsOffered() throws Exception
	{
		Guest();
		// Version 2 with a minimum of 0.5, below 1.0, only offers the update, with a Later button.
		AlertDialog Dialog = Versions("2", "0.5", "An updated version 2 of Hotspot is now available.  Please update.");
		assertEquals("Later", Dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}
}
