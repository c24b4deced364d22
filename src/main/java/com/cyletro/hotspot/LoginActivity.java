/*
 * Runs the sign-in screen. On creation it binds its views, fills in the last email from the
 * application object, and tries an automatic login unless a reset is pending. SetView switches
 * between the register, sign-in and forgot-password forms by changing which layouts are visible
 * and what the buttons say. The click handlers read that visibility, together with _bRegistering,
 * to decide whether the sign-in button submits a registration, a password reset or a normal login.
 * finish reports RESULT_OK or RESULT_CANCELED depending on whether the current user is signed out.
 */
package com.cyletro.hotspot;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoginActivity extends Activity {

	/**
	 * Static handle to this activity. onContentChanged sets it and finish clears it, so it is null
	 * before the layout is set and after the activity finishes.
	 */
	public static Context _Context = null;

	/**
	 * Opaque ARGB colour; the FF alpha byte makes it fully opaque.
	 */
	public static final int ColorHotspotRed = 0xFFA1021E;

	protected CheckBox _CheckRememberMe;
	protected EditText _TextEmail;
	protected EditText _TextPwd;
	protected EditText _TextPwdConfirm;
	protected EditText _TextCode;
	protected TextView _TextCodeInstructions;
	protected EditText _TextPwdNew;
	protected EditText _TextPwdNewConfirm;
	protected TextView _TextForgotPwd;
	protected TextView _TextRegistered;
	protected TextView _TextTerms;
	protected Button _BtnSignIn ;
	protected Button _BtnGuest;
	protected LinearLayout _LayoutRegistration;
	protected LinearLayout _LayoutSignIn;
	protected LinearLayout _LayoutForgotPwd;
	protected LinearLayout _LayoutConfirmPwd;
	protected LinearLayout _LayoutResetPwd;
	/**
	 * True while the registration form is the active mode. OnLogin uses it to require the
	 * confirm-password match and to create an account instead of signing in.
	 */
	protected boolean _bRegistering;
	/**
	 * values is cached as a static array. Unknown falls through to the default case in SetView and
	 * changes nothing.
	 */
	protected enum Type { Register, SignIn, ForgotPwd, Unknown; public static final Type[]values=values();};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		_TextEmail = (EditText) findViewById(R.id.editEmail);
		_TextPwd = (EditText) findViewById(R.id.editPwd);
		_TextPwdConfirm = (EditText) findViewById(R.id.editConfirmPwd);
		_TextCode = (EditText) findViewById(R.id.editCode);
		_TextCodeInstructions = (TextView) findViewById(R.id.textCodeInstructions);
		_TextPwdNew = (EditText) findViewById(R.id.editPwdNew);
		_TextPwdNewConfirm = (EditText) findViewById(R.id.editConfirmPwdNew);
		_TextForgotPwd = (TextView) findViewById(R.id.textForgotPwd);
		_TextRegistered = (TextView) findViewById(R.id.textRegistered);
		_TextTerms = (TextView) findViewById(R.id.textTerms);
		_BtnSignIn = (Button) findViewById(R.id.btnSignIn);
		_BtnGuest = (Button) findViewById(R.id.btnGuest);
		_LayoutRegistration = (LinearLayout)findViewById(R.id.layoutRegistration);
		_LayoutSignIn = (LinearLayout) findViewById(R.id.layoutSignIn);
		_LayoutForgotPwd = (LinearLayout) findViewById(R.id.layoutForgotPwd);
		_LayoutConfirmPwd = (LinearLayout) findViewById(R.id.layoutConfirmPwd);
		_LayoutResetPwd = (LinearLayout) findViewById(R.id.layoutResetPwd);
		_CheckRememberMe  = (CheckBox) findViewById(R.id.checkRememberMe);
		_bRegistering = false;

		// Fill in last email used.
		final HotspotApp MyApp = (HotspotApp)getApplication();
		final String StrEmail = MyApp.GetEmail();
		// A remembered email switches the form to sign-in mode before the automatic login runs.
		if (StrEmail != null  && StrEmail.length() > 0) {
			_TextEmail.setText(StrEmail);
			SetView(Type.SignIn);
		}

		// Only attempt login if no reset is pending.
		if (!IsReset ()) {
			// Login runs after the email is filled in because it passes whether the email field is
			// empty to the user's Login call.
			Login();
		}

		// Forgot password.
		_TextForgotPwd.setOnClickListener(new View.OnClickListener() { @Override
		public void onClick(View view) {
			final String StrEmail = _TextEmail.getText().toString();
			AlertMsg alert = new AlertMsg(view.getContext());
			// With an invalid email, only an error is shown and the view stays as it is.
			if (!MainActivity._CurrentUser.IsEmail(StrEmail)) {
				alert.Show(view.getContext().getString(R.string.StrErrorEmailValid));
			} else {
				alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						SetView(Type.ForgotPwd);
					}
				});
				alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						// Both choices open the reset form, but only "No" calls SetUserCode for
						// the entered email first.
						MainActivity._CurrentUser.SetUserCode(StrEmail, true);
						SetView(Type.ForgotPwd);
					}});
				// The instructions are set before the dialog appears, so the reset form names the
				// email whichever button is chosen.
				_TextCodeInstructions.setText(String.format(view.getContext().getString(R.string.StrErrorPwdForgotNote), StrEmail));
				alert.Show(String.format(view.getContext().getString(R.string.StrStatusPwdForgot), StrEmail));
			}
		}
		});

		_TextRegistered.setOnClickListener(new View.OnClickListener() { @Override
		public void onClick(View view) {
			// The label switches mode. If it reads the register string, the click opens
			// registration; otherwise it returns to sign-in. SetView rewrites the label, so each
			// click flips between the two.
			String StrRegistered = (String) _TextRegistered.getText();
			if (StrRegistered.equals(view.getContext().getString(R.string.StrRegister))) {
				_bRegistering = true;
				SetView (Type.Register);
			}
			else {
				_bRegistering = false;
				SetView (Type.SignIn);
			}
		} } );

		// Respond to Sign In button.
		_BtnSignIn.setOnClickListener(new View.OnClickListener() { @Override
		public void onClick(View view) {
			// The checks go in order: the registration layout first, then the reset layout, and
			// ordinary login otherwise.
			if (_LayoutRegistration.getVisibility() == View.VISIBLE) {
				SetView(Type.Register);
			}
			else if (_LayoutResetPwd.getVisibility() == View.VISIBLE) {
				OnResetPwd (view);
			}
			else {
				OnLogin ();
			}
		}
		});

		// Respond to Guest button.
		_BtnGuest.setOnClickListener(new View.OnClickListener() { @Override
		public void onClick(View view) {
			// In reset mode this button is labelled Cancel by SetView. It clears the code and
			// new-password fields and goes back to sign-in instead of starting a guest session.
			if (_LayoutResetPwd.getVisibility() == View.VISIBLE) {
				_TextCode.setText("");
				_TextPwdNew.setText("");
				_TextPwdNewConfirm.setText("");
				SetView(Type.SignIn);
			} else {
				OnGuest ();
			}
		}
		}) ;

		// Respond to Terms and Conditions click.
		_TextTerms.setOnClickListener(new View.OnClickListener() { @Override
			public void onClick(View view) {
				AlertMsg alert = new AlertMsg(view.getContext());
				alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						// The external terms page opens through ACTION_VIEW only after the user
						// confirms.
						startActivity(new Intent(Intent.ACTION_VIEW,
						 Uri.parse("http://app-vendor.example/terms.aspx")));
					}
				});
				alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}});
				alert.Show(getString(R.string.StrStatusTerms));
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean bHandled = false;
		switch (item.getItemId()) {
		// The settings item starts SettingsActivity; any other item goes to the default handling.
		case R.id.menuSettings:
			Intent I = new Intent (this, SettingsActivity.class);
			startActivity(I);
			bHandled = true;
			break;
		default:
			bHandled = super.onOptionsItemSelected(item);
			break;
		}
		return bHandled;
	}

	@Override
	public void finish() {
		// Result is canceled if the user is signed out, OK otherwise.
		setResult( MainActivity._CurrentUser.IsSignedOut() ? RESULT_CANCELED : RESULT_OK);
		// Cleared before super.finish so the static handle no longer points at a finishing
		// activity.
		_Context = null;
		super.finish();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onContentChanged () {
		_Context = this;
	}

	@Override
	public boolean onSearchRequested() {
		return false;   // Search is disabled.
	}

	/**
	 * Checks the reset inputs in order: code present, new password present, confirmation matches.
	 * The first failure shows its alert and stops. For example, code "123", new "abc", confirm
	 * "abd" fails only the third check.
	 */
	public void OnResetPwd (View view) {
		final String StrEmail = _TextEmail.getText().toString();
		final String StrCode = _TextCode.getText().toString();
		final String StrPwdNew = _TextPwdNew.getText().toString();
		final String StrPwdNewConfirm = _TextPwdNewConfirm.getText().toString();

		AlertMsg alert = new AlertMsg(view.getContext());
		if (StrCode.length() == 0) {
			alert.Show (String.format(view.getContext().getString(R.string.StrErrorPwdForgotCode), StrEmail ));
		}
		else if (StrPwdNew.length() == 0) {
			alert.Show(view.getContext().getString(R.string.StrErrorPwd));
		}
		else if (!StrPwdNew.equals(StrPwdNewConfirm)) {
			alert.Show(view.getContext().getString(R.string.StrErrorPwdConfirm));
		}
		else {
			// OnLogin runs while the reset layout is still visible, so it sends the new password
			// and code. The fields are cleared and the view switched only afterwards; reversing
			// the order would send empty values.
			OnLogin ();
			// Clear things out for next time.
			_TextCode.setText("");
			_TextPwdNew.setText("");
			_TextPwdNewConfirm.setText("");
			SetView (Type.SignIn);
		}

	}

	/**
	 * Returns false when validation fails. It returns true once a sign-in or account creation has
	 * been passed to the current user. When registering with an existing user id, it returns that
	 * user's OnLogin(false) result instead.
	 */
	public boolean OnLogin () {
		boolean bResult = false;

		final HotspotApp MyApp = (HotspotApp)getApplication();
		final String StrEmail = _TextEmail.getText().toString();
		final String StrPwd = _TextPwd.getText().toString();
		final String StrPwdConfirm = _TextPwdConfirm.getText().toString();
		final String StrCode = _TextCode.getText().toString();
		final String StrPwdNew = _TextPwdNew.getText().toString();
		AlertMsg alert = new AlertMsg(this);

		if (!MyApp._CurrentUser.IsEmail(StrEmail)) {
			alert.Show(getString(R.string.StrErrorEmailValid));
		} else if (_LayoutResetPwd.getVisibility() == View.GONE && StrPwd.isEmpty()) {
			if (!_bRegistering) {
				alert.Show(getString(R.string.StrErrorEmailPwd));
			}
			else if (_bRegistering && _TextPwdConfirm.length() > 0) {
				alert.Show(getString(R.string.StrErrorPwdConfirm));
			}
			else {
				alert.Show(getString(R.string.StrErrorPwd));
			}
		} else if (_bRegistering && !StrPwd.equals(StrPwdConfirm)) {
			alert.Show(getString(R.string.StrErrorPwdConfirm));
		} else {
			bResult = true;
			MyApp.StartMsg(this, getString(R.string.StrSigningIn));
			MyApp._CurrentUser.SetRemembered(_CheckRememberMe.isChecked());
			if (!_bRegistering) {
				// The account is cleared before SetUser. A normal login passes a null code, while
				// a reset passes the new password and the code.
				MyApp._CurrentUser.ClearAccount();
				if (_LayoutResetPwd.getVisibility() == View.GONE) {
					MyApp._CurrentUser.SetUser(StrEmail, StrPwd, null, true);
				}
				else {
					MyApp._CurrentUser.SetUser(StrEmail, StrPwdNew, StrCode, true);
				}
			} else {
				// Id 0 means no account exists yet, so one is created; otherwise the existing user
				// logs in again.
				if (MyApp._CurrentUser.GetId() == 0) {
					MyApp._CurrentUser.CreateUser(StrEmail, StrPwd, true);
				} else {
					bResult = MyApp._CurrentUser.OnLogin(false);
				}
			}
		}
		return bResult;
	}

	public void OnGuest () {
		final HotspotApp MyApp = (HotspotApp)getApplication();
		// Guest access is gated by the system flag on the application object.
		if (!MyApp._System.bGuestSignIn) {
			AlertMsg alert = new AlertMsg(this);
			alert.Show(getString(R.string.StrErrorGuestSignIn));
		}
		else {
			MyApp.StartMsg(this, getString(R.string.StrPleaseWait));
			MyApp._CurrentUser.SetRemembered(_CheckRememberMe.isChecked());
			// Switching from a non-guest user clears that user and blanks the email and password
			// fields before the guest flow starts.
			if (!MyApp._CurrentUser.IsGuest()) {
				MyApp._CurrentUser.Clear();
				_TextEmail.setText("");
				_TextPwd.setText("");
			}
			if (MyApp._CurrentUser.GetId() == 0) {
				MyApp._CurrentUser.CreateGuest();
			} else {
				MyApp._CurrentUser.OnLogin(false);
			}
		}
	}

	/**
	 * Shows a wait message, then attempts an automatic login. The second argument is true when the
	 * email field is empty.
	 */
	public void Login () {
		final HotspotApp MyApp = (HotspotApp)getApplication();
		MyApp.StartMsg(this, getString(R.string.StrPleaseWait));

		final String StrEmail = _TextEmail.getText().toString();
		if (MyApp._CurrentUser.Login(true, StrEmail == null || StrEmail.length() == 0)) { // Attempt auto log in first
			_bRegistering = false;

			// On success the message changes to "signing in" rather than stopping.
			MyApp.StartMsg(this, getString(R.string.StrSigningIn));
		}
		else {
			// On failure, the remember-me box is restored from the user, the message is stopped,
			// and the form is chosen by whether the user is registered.
			_CheckRememberMe.setChecked(MainActivity._CurrentUser.IsRemembered());
			MyApp.StopMsg();	// Fail, so stop msg.

			if (!MyApp._CurrentUser.IsRegistered()) {
				_bRegistering = true;
				SetView(Type.Register);
			}
			else {
				_bRegistering = false;
				SetView(Type.SignIn);
			}
		}
	}

	// Ask the user how to handle a pending reset; returns true if one is pending.
	protected boolean IsReset () {
		// The dialog is asynchronous, so the return value only reports that a reset is pending,
		// not which button is chosen. "Yes" clears the user and the fields, while "No" clears the
		// pending reset. onCreate skips Login whenever this returns true.
		final HotspotApp MyApp = (HotspotApp)getApplication();
		boolean bResult = MyApp.IsReset();
		if (bResult) {
			AlertMsg alert = new AlertMsg(this);
			alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					MyApp._CurrentUser.Clear();
					_TextEmail.setText("");
					_TextPwd.setText("");
				}
			});
			alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					MyApp.ClearReset();
				}});
			alert.Show(getString(R.string.StrStatusReset));
		}
		return bResult;
	}

	/**
	 * GONE frees the layout's space, while INVISIBLE keeps it. Register shows the confirm-password
	 * row and hides forgot-password in place; SignIn does the reverse. ForgotPwd hides the sign-in
	 * and registration layouts and leaves the confirm and forgot layouts as they were. Each switch
	 * blanks the password fields it owns.
	 */
	protected void SetView (Type type) {
		switch (type) {
		case Register:
			_LayoutResetPwd.setVisibility(View.GONE);
			_LayoutRegistration.setVisibility(View.GONE);
			_LayoutForgotPwd.setVisibility(View.INVISIBLE);
			_LayoutSignIn.setVisibility(View.VISIBLE);
			_LayoutConfirmPwd.setVisibility(View.VISIBLE);
			_TextRegistered.setText(getString(R.string.StrRegistered));
			_BtnSignIn.setText(getString(R.string.StrSignUp));
			_BtnGuest.setText(getString(R.string.StrGuest));
			_TextPwd.setText("");
			_TextPwdConfirm.setText("");
			break;
		case SignIn:
			_LayoutResetPwd.setVisibility(View.GONE);
			_LayoutRegistration.setVisibility(View.GONE);
			_LayoutConfirmPwd.setVisibility(View.INVISIBLE);
			_LayoutSignIn.setVisibility(View.VISIBLE);
			_LayoutForgotPwd.setVisibility(View.VISIBLE);
			_TextRegistered.setText(getString(R.string.StrRegister));
			_BtnSignIn.setText(getString(R.string.StrSignIn));
			_BtnGuest.setText(getString(R.string.StrGuest));
			_TextPwd.setText("");
			break;
		case ForgotPwd:
			_LayoutRegistration.setVisibility(View.GONE);
			_LayoutSignIn.setVisibility(View.GONE);
			_LayoutResetPwd.setVisibility(View.VISIBLE);
			_BtnSignIn.setText(getString(R.string.StrSignIn));
			_BtnGuest.setText(getString(R.string.StrCancel));
			_TextCode.setText("");
			_TextPwdNew.setText("");
			_TextPwdNewConfirm.setText("");
			break;
		default:
			break;
		}
	}
}
