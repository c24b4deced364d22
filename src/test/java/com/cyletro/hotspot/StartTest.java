package com.cyletro.hotspot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void NewInstallGoesToRegisterView()
	{
		MainActivity Main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ActionBar Bar = Main.getActionBar();
		assertEquals(3, Bar.getTabCount());
		assertEquals("Favorites", Bar.getTabAt(0).getText());
		assertEquals("Search", Bar.getTabAt(1).getText());
		assertEquals("Contacts", Bar.getTabAt(2).getText());

		Intent I = shadowOf(Main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), I.getComponent().getClassName());
		LoginActivity Login = Robolectric.buildActivity(LoginActivity.class, I).setup().get();
		assertEquals(View.VISIBLE, Login.findViewById(R.id.layoutConfirmPwd).getVisibility());
		assertEquals("Sign Up", ((Button) Login.findViewById(R.id.btnSignIn)).getText().toString());
	}
}
