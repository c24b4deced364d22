package com.cyletro.hotspot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import hotspotserver.HotspotServer;

/**
 * Runs the app against the stand-in web service, started once for every test; the test plays the
 * system's part: it builds the activities the app starts, delivers results and idles the main
 * looper until replies have been handled.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
	protected static HotspotServer _Server;

	@BeforeClass
	public static void StartServer()
	{
		if (_Server != null)
			return;
		try
		{
			// The build reserves the port and points the app at it before any app is created.
			_Server = new HotspotServer(Integer.parseInt(System.getProperty("hotspot.port")));
			_Server.start();
			assertEquals(_Server.GetRoot(), System.getProperty("hotspot.service"));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	protected static int _iUser = 0;

	protected MainActivity _Main;
	protected LoginActivity _Login;
	protected Intent _LoginIntent;

	/** Each test is a new run of the app: its statics start as a new process has them. */
	@Before
	public void NewProcess()
	{
		MainActivity._CurrentUser = null;
		MainActivity._bWakingUp = false;
		LoginActivity._Context = null;
		InterviewActivity._Context = null;
	}

	protected static HotspotApp App()
	{
		return (HotspotApp) RuntimeEnvironment.getApplication();
	}

	protected static String NewEmail()
	{
		return "user" + (++_iUser) + "." + System.nanoTime() + "@example.com";
	}

	/** Idles the main looper until the condition holds, as replies arrive on real threads. */
	protected static void Await(BooleanSupplier Condition)
	{
		long lEnd = System.currentTimeMillis() + 15000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (Condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < lEnd);
			try { Thread.sleep(10); } catch (InterruptedException e) { }
		}
	}

	/** Idles for a while, for replies that should change nothing. */
	protected static void Settle()
	{
		long lEnd = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < lEnd)
		{
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(10); } catch (InterruptedException e) { }
		}
	}

	/** The newest alert on screen (not a wait indicator), or null. */
	protected static AlertDialog Alert()
	{
		List<Dialog> Dialogs = ShadowDialog.getShownDialogs();
		for (int i = Dialogs.size() - 1; i >= 0; i--)
		{
			Dialog dialog = Dialogs.get(i);
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing())
				return (AlertDialog) dialog;
		}
		return null;
	}

	protected static String AlertText()
	{
		AlertDialog dialog = Alert();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/** Waits for an alert whose text holds Str. */
	protected static AlertDialog AwaitAlert(String Str)
	{
		Await(() -> AlertText() != null && AlertText().contains(Str));
		return Alert();
	}

	protected static void Press(AlertDialog dialog, int iButton)
	{
		dialog.getButton(iButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void Type(Activity activity, int iId, String Str)
	{
		((EditText) activity.findViewById(iId)).setText(Str);
	}

	protected static void Click(Activity activity, int iId)
	{
		activity.findViewById(iId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void SetLocationOn(boolean bOn)
	{
		LocationManager LocationMgr = (LocationManager) App().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(LocationMgr).setProviderEnabled(LocationManager.GPS_PROVIDER, bOn);
		shadowOf(LocationMgr).setProviderEnabled(LocationManager.NETWORK_PROVIDER, bOn);
	}

	/** The device reports a location fix. */
	protected static void Fix(double fLat, double fLng)
	{
		Location Fix = new Location(LocationManager.GPS_PROVIDER);
		Fix.setLatitude(fLat);
		Fix.setLongitude(fLng);
		Fix.setTime(System.currentTimeMillis());
		Fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) App().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(Fix);
	}

	/** Menu Sign Out, Yes; the login screen MainActivity opens again. */
	protected void SignOut()
	{
		assertTrue(shadowOf(_Main).clickMenuItem(R.id.menuSignOut));
		Press(AwaitAlert(App().getString(R.string.StrStatusLogout)), AlertDialog.BUTTON_POSITIVE);
		_LoginIntent = shadowOf(_Main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), _LoginIntent.getComponent().getClassName());
		_Login = Robolectric.buildActivity(LoginActivity.class, _LoginIntent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The launcher's start: MainActivity, then the LoginActivity it opens. */
	protected LoginActivity StartApp()
	{
		_Main = Robolectric.buildActivity(MainActivity.class).setup().get();
		_LoginIntent = shadowOf(_Main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), _LoginIntent.getComponent().getClassName());
		_Login = Robolectric.buildActivity(LoginActivity.class, _LoginIntent).setup().get();
		Await(() -> App()._System.StrReviewInstruction.length() > 0);
		return _Login;
	}

	/** Follows the login screen to the interview it opens and answers it with its defaults. */
	protected InterviewActivity Interview()
	{
		Await(() -> InterviewActivity._Context == null && shadowOf(_Login).peekNextStartedActivity() != null);
		Intent I = shadowOf(_Login).getNextStartedActivity();
		assertEquals(InterviewActivity.class.getName(), I.getComponent().getClassName());
		return Robolectric.buildActivity(InterviewActivity.class, I).setup().get();
	}

	/** Ends a login: the login screen closes with its result, which MainActivity receives. */
	protected void FinishLogin()
	{
		Await(() -> _Login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(_Login).getResultCode());
		shadowOf(_Main).receiveResult(_LoginIntent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Registers a new user through the login screen and the interview, and signs in. */
	protected String Register()
	{
		String StrEmail = NewEmail();
		SetLocationOn(true);
		StartApp();
		Type(_Login, R.id.editEmail, StrEmail);
		Type(_Login, R.id.editPwd, "secret");
		Type(_Login, R.id.editConfirmPwd, "secret");
		Click(_Login, R.id.btnSignIn);
		Interviewed();
		return StrEmail;
	}

	/** Answers the interview the login screen opens with its defaults, and finishes the login. */
	protected void Interviewed()
	{
		InterviewActivity Interview = Interview();
		for (int i = 0; i < 5; i++)
			Click(Interview, R.id.btnNext);
		FinishLogin();
	}

	/** A guest signs in through the login screen's Guest button and the interview. */
	protected void Guest()
	{
		SetLocationOn(true);
		StartApp();
		Click(_Login, R.id.btnGuest);
		Interviewed();
	}
}
