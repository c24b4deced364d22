/*
 * Drives the account flows through the real activities and the HotspotServer shared by all tests:
 * sign-up, the interview, sign-in, remembered sign-in, password reset, sign-out, settings,
 * location, push registration and server messages. The tests type into and click the login
 * screen's views, and wait with AwaitAlert or Await for replies that arrive off the main thread.
 * They then check both the screens and the server's own records, read through User or through its
 * web methods with Post. Code that reads the server's user map holds the server's monitor.
 * Relaunch resets the app's statics and HotspotApp state over the same files, so the next run
 * starts like a new process.
 */
package com.cyletro.hotspot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.common.ConnectionResult;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountTest extends AppTest
{
	/**
	 * Button ids passed to Press: positive confirms an alert, negative declines it.
	 */
	static final int OK = AlertDialog.BUTTON_POSITIVE, NO = AlertDialog.BUTTON_NEGATIVE;

	/**
	 * Formats an app string resource with arguments, so an expected alert text is built from the
	 * same resource the app uses, e.g. StrStatusPwdForgot filled with the email.
	 */
	static String Str(int iId, Object... Args)
	{
		return String.format(App().getString(iId), Args);
	}

	/**
	 * Reads the current text of any TextView on the activity, which includes buttons and edit
	 * fields.
	 */
	static String Text(Activity activity, int iId)
	{
		return ((TextView) activity.findViewById(iId)).getText().toString();
	}

	/**
	 * Scans every user record on the server for a matching Email. It returns null when none
	 * matches, so a caller's getString then throws and fails the test.
	 */
	static JSONObject User(String StrEmail)
	{
		synchronized (_Server)
		{
			for (JSONObject User : _Server._Users.values())
				if (StrEmail.equals(User.optString("Email"))) return User;
		}
		return null;
	}

	/** Data made earlier elsewhere: a request to the stand-in service, as any client sends it. */
	static JSONObject Post(String StrService, String StrName, JSONObject Data) throws Exception
	{
		// The URL is root + service + "Service.asmx/" + method, e.g. User and CreateUserPreference
		// give UserService.asmx/CreateUserPreference under the root.
		HttpURLConnection Connection = (HttpURLConnection) new URL(_Server.GetRoot() + StrService + "Service.asmx/" + StrName).openConnection();
		// With output enabled the request goes out as a POST, and the JSON body is written in
		// UTF-8.
		Connection.setDoOutput(true);
		Connection.getOutputStream().write(Data.toString().getBytes(StandardCharsets.UTF_8));
		// The reply's payload sits under its "d" key. An error status makes getInputStream throw,
		// which fails the calling test.
		return new JSONObject(new String(Connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("d");
	}

	/**
	 * Submits the sign-up view; its validation errors, or the server's refusal, come back as
	 * alerts, while success opens the interview.
	 */
	void SignUp(String StrEmail, String StrPwd, String StrConfirm)
	{
		Type(_Login, R.id.editEmail, StrEmail);
		Type(_Login, R.id.editPwd, StrPwd);
		Type(_Login, R.id.editConfirmPwd, StrConfirm);
		Click(_Login, R.id.btnSignIn);
	}

	/**
	 * Only the password is typed, because the sign-in view keeps the last email filled in, as
	 * AssertSignInView checks.
	 */
	void SignIn(String StrPwd)
	{
		Type(_Login, R.id.editPwd, StrPwd);
		Click(_Login, R.id.btnSignIn);
	}

	/**
	 * The reset view sends the mailed code and the new password twice through the same button as
	 * sign-in.
	 */
	void Reset(String StrCode, String StrPwd)
	{
		Type(_Login, R.id.editCode, StrCode);
		Type(_Login, R.id.editPwdNew, StrPwd);
		Type(_Login, R.id.editConfirmPwdNew, StrPwd);
		Click(_Login, R.id.btnSignIn);
	}

	/** A new run of the app over the same files and preferences. */
	void Relaunch()
	{
		// NewProcess clears the activity statics. The lines below drop HotspotApp's cached user,
		// system settings, timestamps and map resources, so onCreate runs as on a fresh start
		// while files and preferences stay.
		NewProcess();
		HotspotApp MyApp = App();
		MyApp._CurrentUser = null;
		MyApp._System = null;
		MyApp._SystemTimestamp = MyApp._VersionTimestamp = MyApp._ErrorTimestamp = MyApp._LocationTimestamp = MyApp._LocationBackgroundTimestamp = null;
		MyApp._MapResources = null;
		// onCreate is called by hand because the same application object serves the whole test.
		MyApp.onCreate();
		// MainActivity is built anew; with a remembered user the login can finish without input.
		StartApp();
	}

	/**
	 * The sign-in view, as opposed to sign-up: forgot-password is shown, and the confirm field is
	 * invisible but keeps its space. The button reads Sign In and the email is kept.
	 */
	void AssertSignInView(String StrEmail)
	{
		assertEquals(View.VISIBLE, _Login.findViewById(R.id.layoutForgotPwd).getVisibility());
		assertEquals(View.INVISIBLE, _Login.findViewById(R.id.layoutConfirmPwd).getVisibility());
		assertEquals("Sign In", Text(_Login, R.id.btnSignIn));
		assertEquals(StrEmail, Text(_Login, R.id.editEmail));
	}

	/**
	 * Asks the adapter for the row view at a position with no recycled view and reads one TextView
	 * from it, so the list needs no layout pass.
	 */
	static String Row(ListFragment Fragment, int iPosition, int iId)
	{
		ListAdapter Adapter = Fragment.getListAdapter();
		return ((TextView) Adapter.getView(iPosition, null, Fragment.getListView()).findViewById(iId)).getText().toString();
	}

	/**
	 * The menu only starts SettingsActivity by intent, so the test builds it from that intent.
	 * Idling lets the preference fragment attach under android.R.id.content before it is looked
	 * up.
	 */
	PreferenceFragment OpenSettings()
	{
		assertTrue(shadowOf(_Main).clickMenuItem(R.id.menuSettings));
		Intent I = shadowOf(_Main).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), I.getComponent().getClassName());
		SettingsActivity Settings = Robolectric.buildActivity(SettingsActivity.class, I).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return (PreferenceFragment) Settings.getFragmentManager().findFragmentById(android.R.id.content);
	}

	/**
	 * String.valueOf turns a missing summary into the text "null" instead of throwing.
	 */
	static String Summary(PreferenceFragment Fragment, int iKey)
	{
		return String.valueOf(Fragment.findPreference(App().getString(iKey)).getSummary());
	}

	/**
	 * Preferences have no view of their own to click. This finds the list row whose adapter item
	 * is the same Preference object and clicks that position, then idles so any alert it opens is
	 * shown.
	 */
	static void ClickPreference(PreferenceFragment Fragment, int iKey)
	{
		Preference Pref = Fragment.findPreference(App().getString(iKey));
		ListView List = (ListView) Fragment.getView().findViewById(android.R.id.list);
		for (int i = 0; i < List.getAdapter().getCount(); i++)
			if (List.getAdapter().getItem(i) == Pref)
				List.performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void SignUpCreatesTheAccountAndOpensTheInterview() throws Exception
	{
		// Location providers are on, since with them off sign-in ends in location alerts, as the
		// location test shows.
		SetLocationOn(true);
		StartApp();
		assertEquals(View.VISIBLE, _Login.findViewById(R.id.layoutConfirmPwd).getVisibility());
		assertEquals("Sign Up", Text(_Login, R.id.btnSignIn));

		// A bad email, a mismatched confirmation and an email already taken each end in their own
		// alert, and none of them creates the account.
		SignUp("no.at.sign", "secret", "secret");
		Press(AwaitAlert(Str(R.string.StrErrorEmailValid)), OK);
		String StrEmail = NewEmail(), StrTaken = NewEmail();
		SignUp(StrEmail, "secret", "secret2");
		Press(AwaitAlert(Str(R.string.StrErrorPwdConfirm)), OK);
		// The taken email is created on the server directly, under its monitor, with a different
		// password.
		synchronized (_Server) { _Server.NewUser(StrTaken, "other"); }
		SignUp(StrTaken, "secret", "secret");
		Press(AwaitAlert(Str(R.string.StrErrorRegister)), OK);
		// The refused sign-up leaves the existing account's password as it was.
		assertEquals("other", User(StrTaken).getString("Pwd"));

		// A valid sign-up opens the interview on its welcome page, and the server stores the
		// password.
		SignUp(StrEmail, "secret", "secret");
		InterviewActivity Interview = Interview();
		assertEquals(View.VISIBLE, Interview.findViewById(R.id.layoutWelcome).getVisibility());
		assertEquals("secret", User(StrEmail).getString("Pwd"));
	}

	@Test
	public void InterviewSavesTheProfileAndFinishesTheLogin() throws Exception
	{
		SetLocationOn(true);
		StartApp();
		String StrEmail = NewEmail();
		SignUp(StrEmail, "secret", "secret");
		InterviewActivity Interview = Interview();
		// Four Next presses reach the summary: the birthday is set on page two and the divorced
		// answer on page four. The pages left untouched keep their defaults, which the summary
		// reports as female and married parent.
		Click(Interview, R.id.btnNext);
		// Subtracting 35 years from today makes the computed age exactly 35 on any date.
		LocalDate Birth = LocalDate.now().minusYears(35);
		((DatePicker) Interview.findViewById(R.id.dateBirthday)).updateDate(Birth.getYear(), Birth.getMonthValue() - 1, Birth.getDayOfMonth());
		Click(Interview, R.id.btnNext);
		Click(Interview, R.id.btnNext);
		((RadioGroup) Interview.findViewById(R.id.radioDivorced)).check(R.id.radioNo);
		Click(Interview, R.id.btnNext);
		// With Divorced set to No, the summary has no divorce clause; Register's defaults give
		// "Married parent and was divorced" in the settings test.
		assertEquals("You are a 35 year old female, Married parent", Text(Interview, R.id.textSummary));
		assertEquals("Confirm", Text(Interview, R.id.btnNext));

		// After Confirm, Previous still shows the page holding layoutStatus, and the login then
		// finishes by itself.
		Click(Interview, R.id.btnNext);
		Click(Interview, R.id.btnPrevious);
		assertEquals(View.VISIBLE, Interview.findViewById(R.id.layoutStatus).getVisibility());
		FinishLogin();
		assertTrue(Interview.isFinishing());
		assertEquals("Favorites", _Main.getActionBar().getSelectedTab().getText());
		JSONObject User = User(StrEmail);
		// The server record holds the age, Gender true to match the Female summary, and Flags 5
		// from these answers.
		assertEquals(35, User.getInt("Age"));
		assertTrue(User.getBoolean("Gender"));
		assertEquals(5, User.getInt("Flags"));

		// The same profile appears in Settings for the signed-in user.
		PreferenceFragment Settings = OpenSettings();
		assertEquals("35", Summary(Settings, R.string.StrSettingProfileAge));
		assertEquals("Female", Summary(Settings, R.string.StrSettingProfileGender));
		assertEquals("Married parent", Summary(Settings, R.string.StrSettingProfileStatus));
	}

	@Test
	public void SignInLoadsTheUsersContactsAndFavorites() throws Exception
	{
		// Seeds the server through its web methods: a preference named Tennis partner, a locale
		// created from a reference, and a link from the user to that locale under that preference.
		String StrEmail = Register();
		int iId = User(StrEmail).getInt("Id");
		JSONObject Pref = Post("User", "CreateUserPreference", new JSONObject().put("UserId", iId).put("Name", "Tennis partner")
			.put("AgeLow", 25).put("AgeHigh", 40).put("Gender", true).put("Flags", 0).put("Enable", true));
		JSONObject Locale = Post("Locale", "CreateLocale", new JSONObject().put("Ref", "LP0024"));
		Post("User", "CreateUserLocale", new JSONObject().put("UserId", iId).put("LocaleId", Locale.getInt("Id")).put("PreferenceId", Pref.getInt("Id"))
			.put("Notify", false).put("NotifyDistance", 0).put("NotifyMin", 0).put("NotifyMax", 0));
		// Signing out and in again makes the app load these records from the server.
		SignOut();
		AssertSignInView(StrEmail);

		// A wrong password gets an alert, and the login stays open for the retry.
		SignIn("wrong");
		Press(AwaitAlert(Str(R.string.StrErrorEmailPwd)), OK);
		SignIn("secret");
		FinishLogin();
		assertEquals(iId, MainActivity._CurrentUser.GetId());
		// Favorites holds only the linked locale, under the name the server gives it.
		assertEquals("Summit Lounge", Row(_Main._FragmentPager._FragmentLocales, 0, R.id.textLocale));
		assertEquals(1, _Main._FragmentPager._FragmentLocales.getListAdapter().getCount());
		// Tab 2 is Contacts, where preferences are listed; the pager switches only after the
		// looper idles.
		_Main.getActionBar().getTabAt(2).select();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Contacts", _Main.getActionBar().getSelectedTab().getText());
		assertEquals("Tennis partner", Row(_Main._FragmentPager._FragmentPreferences, 0, R.id.textPreference));
	}

	@Test
	public void GuestSignsInAfterTheInterviewWhenTheServerAllowsIt() throws Exception
	{
		SetLocationOn(true);
		StartApp();
		// With guests refused, a forced refetch by GetSystem(true) raises the refusal alert, and
		// the Guest button raises it again.
		_Server._Settings.put("GuestSignIn", false);
		try
		{
			App().GetSystem(true);
			Press(AwaitAlert(Str(R.string.StrErrorGuestSignIn)), OK);
			Click(_Login, R.id.btnGuest);
			Press(AwaitAlert(Str(R.string.StrErrorGuestSignIn)), OK);
		}
		finally
		{
			// Restored in finally because the server and its settings outlive this test.
			_Server._Settings.put("GuestSignIn", true);
		}
		App().GetSystem(true);
		// The retry waits until the app holds the refetched setting.
		Await(() -> App()._System.bGuestSignIn);

		Click(_Login, R.id.btnGuest);
		// The guest answers the same interview, and the server record is marked Guest with Flags
		// 7.
		Interviewed();
		assertTrue(MainActivity._CurrentUser.IsGuest());
		JSONObject User;
		synchronized (_Server) { User = _Server._Users.get(MainActivity._CurrentUser.GetId()); }
		assertTrue(User.getBoolean("Guest"));
		assertEquals(7, User.getInt("Flags"));
		assertEquals("Favorites", _Main.getActionBar().getSelectedTab().getText());
	}

	@Test
	public void RememberedUserIsSignedInByTheNextRun() throws Exception
	{
		String StrEmail = Register();
		SignOut();
		((CheckBox) _Login.findViewById(R.id.checkRememberMe)).setChecked(false);
		// This sign-in is made without Remember me, so the next run stops at the sign-in view.
		// Settle idles half a second to show that no login finishes by itself.
		SignIn("secret");
		FinishLogin();

		Relaunch();
		AssertSignInView(StrEmail);
		Settle();
		assertFalse(_Login.isFinishing());

		((CheckBox) _Login.findViewById(R.id.checkRememberMe)).setChecked(true);
		// This sign-in is made with Remember me, so after the next run FinishLogin alone completes
		// the login.
		SignIn("secret");
		FinishLogin();

		Relaunch();
		FinishLogin();
		assertEquals(User(StrEmail).getInt("Id"), MainActivity._CurrentUser.GetId());
		assertFalse(MainActivity._CurrentUser.IsSignedOut());
	}

	@Test
	public void ForgottenPasswordIsResetWithTheMailedCode() throws Exception
	{
		String StrEmail = Register();
		SignOut();
		// Answering No to the first prompt leads to a second one, and its OK shows the reset view.
		Click(_Login, R.id.textForgotPwd);
		Press(AwaitAlert(Str(R.string.StrStatusPwdForgot, StrEmail)), NO);
		Press(AwaitAlert(Str(R.string.StrStatusPwdForgotSet, StrEmail)), OK);
		assertEquals(View.VISIBLE, _Login.findViewById(R.id.layoutResetPwd).getVisibility());
		String StrCode = null;
		// The code is taken from the server's outgoing mail to this address, keeping only its
		// digits; the last matching mail wins.
		synchronized (_Server._Mail)
		{
			for (JSONObject Mail : _Server._Mail)
				if (Mail.getString("To").equals(StrEmail)) StrCode = Mail.getString("Text").replaceAll("\\D", "");
		}
		assertEquals(6, StrCode.length());

		// An empty code is refused, and so is a code known to differ from the mailed one; the
		// password stays unchanged.
		Reset("", "newsecret");
		Press(AwaitAlert(Str(R.string.StrErrorPwdForgotCode, StrEmail)), OK);
		// Whichever of 000000 and 111111 is not the mailed code is typed here, so this code is
		// always wrong.
		Reset(StrCode.equals("000000") ? "111111" : "000000", "newsecret");
		Press(AwaitAlert(Str(R.string.StrErrorEmailPwd)), OK);
		assertEquals("secret", User(StrEmail).getString("Pwd"));

		App()._ErrorTimestamp = new Date(0);	// errors show at most every 10 s: time passes
		Click(_Login, R.id.textForgotPwd);
		// This time OK on the first prompt leads straight to the reset view. The mailed code then
		// changes the password on the server, and the new password signs in.
		Press(AwaitAlert(Str(R.string.StrStatusPwdForgot, StrEmail)), OK);
		Reset(StrCode, "newsecret");
		Press(AwaitAlert(Str(R.string.StrErrorPwdForgot)), OK);
		assertEquals("newsecret", User(StrEmail).getString("Pwd"));
		SignIn("newsecret");
		FinishLogin();
		assertEquals(User(StrEmail).getInt("Id"), MainActivity._CurrentUser.GetId());
	}

	@Test
	public void SignOutShowsTheLoginAndStopsTheLocationService() throws Exception
	{
		String StrEmail = Register();
		// Hotspot.data starts with an int, which holds the signed-in user's id after registration
		// and 0 after sign-out.
		File Data = new File(App().getFilesDir(), "Hotspot.data");
		try (DataInputStream In = new DataInputStream(new FileInputStream(Data))) { assertEquals(User(StrEmail).getInt("Id"), In.readInt()); }

		SignOut();
		AssertSignInView(StrEmail);
		try (DataInputStream In = new DataInputStream(new FileInputStream(Data))) { assertEquals(0, In.readInt()); }
		// Sign-out also stops LocationService, seen as the next stopped service.
		assertEquals(LocationService.class.getName(), shadowOf(App()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void SettingsShowTheAccountAndAskBeforeAReset() throws Exception
	{
		String StrEmail = Register();
		PreferenceFragment Settings = OpenSettings();
		assertEquals(StrEmail, Summary(Settings, R.string.StrSettingAccountEmail));
		// The age is whatever Register's default birthday gave, read back from the server.
		assertEquals(String.valueOf(User(StrEmail).getInt("Age")), Summary(Settings, R.string.StrSettingProfileAge));
		assertEquals("Female", Summary(Settings, R.string.StrSettingProfileGender));
		// Register keeps every interview default, including the divorced answer.
		assertEquals("Married parent and was divorced", Summary(Settings, R.string.StrSettingProfileStatus));
		assertEquals("1.0", Summary(Settings, R.string.StrSettingAppVersion));

		// The reset preference asks first. No leaves the box unchecked and the app not reset; OK
		// leads to a second alert and marks the app reset.
		ClickPreference(Settings, R.string.StrSettingAccountReset);
		Press(AwaitAlert(Str(R.string.StrStatusReset)), NO);
		assertFalse(((CheckBoxPreference) Settings.findPreference(App().getString(R.string.StrSettingAccountReset))).isChecked());
		assertFalse(App().IsReset());
		ClickPreference(Settings, R.string.StrSettingAccountReset);
		Press(AwaitAlert(Str(R.string.StrStatusReset)), OK);
		Press(AwaitAlert(Str(R.string.StrStatusResetSignOut)), OK);
		assertTrue(App().IsReset());

		// While the reset is pending, its alert comes up again after sign-out.
		SignOut();
		AwaitAlert(Str(R.string.StrStatusReset));
	}

	@Test
	public void LocationReachesTheServerAndIsAskedForWhenOff() throws Exception
	{
		String StrEmail = Register();
		// Registering started LocationService. The test builds the service from that intent and
		// runs its start command.
		Intent I = shadowOf(App()).getNextStartedService();
		assertEquals(LocationService.class.getName(), I.getComponent().getClassName());
		LocationService Service = Robolectric.buildService(LocationService.class, I).create().startCommand(0, 1).get();
		shadowOf(Looper.getMainLooper()).idle();
		Fix(40.0021, -74.9991);
		// The fix has to reach the user's server record within Await's time limit, matched to
		// within 1e-4 degrees.
		Await(() -> Math.abs(User(StrEmail).optDouble("Lat") - 40.0021) < 1e-4 && Math.abs(User(StrEmail).optDouble("Lng") + 74.9991) < 1e-4);
		// Play services can't connect, but can resolve it: the resolution opens over the app.
		Service.onConnectionFailed(new ConnectionResult(PendingIntent.getActivity(App(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE)));
		// The resolution is started for a result from the main activity with request code 9000.
		assertEquals(9000, shadowOf(_Main).getLastIntentSenderRequest().requestCode);

		SignOut();
		// With both providers off, sign-in ends in a login alert followed by a location alert. No
		// on the second keeps the login screen open.
		SetLocationOn(false);
		SignIn("secret");
		Press(AwaitAlert(Str(R.string.StrErrorLogin)), OK);
		assertEquals(Str(R.string.StrErrorLocation), AlertText());
		Press(Alert(), NO);
		assertFalse(_Login.isFinishing());
	}

	@Test
	public void PushRegistrationIdReachesTheServerAtSignIn() throws Exception
	{
		String StrEmail = Register();
		// The app's push id must be non-empty and must reach the server as the user's DeviceToken.
		String StrId = App().GetNotificationId();
		assertFalse(StrId.isEmpty());
		Await(() -> StrId.equals(User(StrEmail).optString("DeviceToken")));
	}

	@Test
	public void ServerMessagesAreShownAndAnswered() throws Exception
	{
		// Sets two server messages with flag sets 1|2|16, which is 19, and 1. The test waits until
		// the app's copy of the settings shows 19.
		_Server._Settings.put("Msg1", "How did you hear of Hotspot?").put("Msg1Flags", 1 | 2 | 16).put("Msg2", "Tell your friends!").put("Msg2Flags", 1);
		try
		{
			String StrEmail = Register();
			Await(() -> App()._System.iMsg1Flags == 19);
			// Pausing and resuming the main activity brings up the pending messages.
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(_Main);
			InstrumentationRegistry.getInstrumentation().callActivityOnResume(_Main);
			shadowOf(Looper.getMainLooper()).idle();

			AlertDialog Msg1 = Alert();
			assertEquals("How did you hear of Hotspot?", shadowOf(Msg1).getMessage().toString());
			// Message 1 takes a typed answer in its edit view and is confirmed with Yes. A
			// thank-you alert follows, then message 2 with OK.
			assertEquals("Yes", Msg1.getButton(OK).getText().toString());
			((EditText) shadowOf(Msg1).getView()).setText("A friend");
			Press(Msg1, OK);
			Press(AwaitAlert("Thank you for your answer."), OK);
			assertEquals("Tell your friends!", AlertText());
			Press(Alert(), OK);
			// Once message 2 is recorded on the server, message 1's record holds Enable true and
			// the typed Value.
			Await(() -> User(StrEmail).has("Msg2"));
			JSONObject Answer = User(StrEmail).getJSONObject("Msg1");
			assertTrue(Answer.getBoolean("Enable"));
			assertEquals("A friend", Answer.getString("Value"));
		}
		finally
		{
			// Restores the message settings in finally because the server outlives this test.
			_Server._Settings.put("Msg1", "").put("Msg1Flags", 0).put("Msg2", "").put("Msg2Flags", 0);
		}
	}
}
