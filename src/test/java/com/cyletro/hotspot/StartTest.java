package com.cyletro.hotspot;

import static org.junit.Assert.*;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import org.junit.Test;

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

		assertEquals(_Server._Settings.optString("ReviewInstruction"), App()._System.StrReviewInstruction);
		assertEquals(_Server._Settings.optInt("GuestMaxLocale"), App()._System.iGuestMaxLocale);
		assertNull(Alert());
	}

	@Test
	public void VersionBelowTheMinimumForcesAnUpdate() throws Exception
	{
		StartApp();
		String StrVersion = _Server._Settings.getString("Version");
		String StrMin = _Server._Settings.getString("VersionMin");
		_Server._Settings.put("Version", "9.0");
		_Server._Settings.put("VersionMin", "9.0");
		try
		{
			App().GetSystem(true);
			AlertDialog Dialog = AwaitAlert("version 9.0 of Hotspot is now available.  Your current version 1.0 is no longer supported");
			assertEquals("Update Now", Dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		}
		finally
		{
			_Server._Settings.put("Version", StrVersion);
			_Server._Settings.put("VersionMin", StrMin);
		}
	}
}
