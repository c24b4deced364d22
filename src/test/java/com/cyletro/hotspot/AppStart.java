/*
 * Starts a HotspotServer, points the app at it through the hotspot.service property, and runs the
 * nested Run test with JUnitCore, exiting 1 if it failed. Run builds MainActivity the way a
 * launcher would and builds the LoginActivity from the intent MainActivity starts. It gives server
 * replies about a second to arrive, then prints the screen's class name and the visible texts of
 * its view tree.
 */
package com.cyletro.hotspot;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hotspotserver.HotspotServer;

/**
 * The app's start in its host, Robolectric: starts the stand-in web service, creates HotspotApp
 * and the launcher MainActivity as the system would, follows it to the LoginActivity it opens and
 * prints what that screen shows.
 */
public class AppStart
{
	public static void main(String[] args) throws Exception
	{
		HotspotServer Server = new HotspotServer(0);
		Server.start();
		// The property is set before JUnitCore runs the Robolectric test, so the app created there
		// can read it.
		System.setProperty("hotspot.service", Server.GetRoot());
		Result result = JUnitCore.runClasses(Run.class);
		// runClasses reports nothing by itself, so failure traces are printed here.
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		Server.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run
	{
		@Test
		public void Start() throws Exception
		{
			MainActivity Main = Robolectric.buildActivity(MainActivity.class).setup().get();
			Intent I = shadowOf(Main).getNextStartedActivity();
			LoginActivity Login = Robolectric.buildActivity(LoginActivity.class, I).setup().get();
			// Fifty rounds of idling plus a 20 ms sleep give about one second for replies from
			// other threads to reach the main looper.
			for (int i = 0; i < 50; i++)
			{
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			System.out.println("Screen: " + I.getComponent().getShortClassName());
			Print(Login.getWindow().getDecorView());
		}

		/**
		 * Walks the tree depth first and skips any view that isn't VISIBLE, along with its
		 * children. An empty edit field prints its hint in brackets; other texts print only when
		 * non-empty.
		 */
		static void Print(View view)
		{
			if (view.getVisibility() != View.VISIBLE)
				return;
			if (view instanceof TextView)
			{
				TextView Text = (TextView) view;
				String Str = Text.getText().toString();
				if (view instanceof EditText)
					System.out.println("[" + (Str.isEmpty() ? Text.getHint() : Str) + "]");
				else if (Str.length() > 0)
					System.out.println(Str);
			}
			else if (view instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
					Print(((ViewGroup) view).getChildAt(i));
		}
	}
}
