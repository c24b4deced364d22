/*
 * Hosts the app's main screen, where three action bar tabs drive a ViewPager whose own swiping is
 * blocked, so the tabs are the only way to change page. Each page change is reported to the
 * application object and to the pager. On every resume it sends a signed-out user to the login
 * activity, restarts location tracking when needed, and may show a chain of two configurable
 * messages. Push payloads arrive as intent extras and are parsed into a JSON object that other
 * code reads through GetNotification. The current user is shared statically with the application
 * object, and the user is given this activity so that later callbacks can reach it.
 */
package com.cyletro.hotspot;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyletro.hotspot.locale.HotspotLocaleFragment;
import com.cyletro.hotspot.map.HotspotMapFragment;
import com.cyletro.hotspot.preference.HotspotPreferenceFragment;

import java.io.InputStream;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements ActionBar.TabListener
{
	// Static Data
	public static boolean _bWakingUp = false;
	/**
	 * Copied from the application object in onCreate, and then read by onResume, the sign-out
	 * dialog and OnMessage.
	 */
	public static HotspotUser _CurrentUser = null;

	// Local Types
	public enum Type
	{
		Msg1, Msg2;
		/**
		 * Cached copy of values(), so a message type can be rebuilt from its ordinal, as the
		 * dialog listeners in SetMessage do.
		 */
		public static final Type[] values = values();
	}

	// Local Data
	protected HotspotFragmentPager _FragmentPager;
	protected ViewPager _ViewPager;
	/**
	 * Set to null when an intent has no extras, but left unchanged when the extras lack a message
	 * key or hold invalid JSON.
	 */
	protected JSONObject _Notification;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		_bWakingUp = true;

		// Initialize User
		HotspotApp MyApp = (HotspotApp)this.getApplication();
		_CurrentUser = MyApp._CurrentUser;
		// Registers this activity with the user, so OnMessage can fetch it back through
		// GetActivity.
		_CurrentUser.SetActivity(this);

		// Create Tabs
		CreateTabs();

		// Check notification
		Intent I = getIntent();
		SetNotification(I.getExtras());
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// Check notification
		SetNotification(intent.getExtras());
		// The pager or its map fragment may not exist yet, so the intent is forwarded only when
		// both are set.
		if (_FragmentPager != null && _FragmentPager._FragmentMap != null)
		{
			_FragmentPager._FragmentMap.OnIntent(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean bResult = true;

		// Handle action bar item clicks here.
		int id = item.getItemId();
		switch (id)
		{
			// Settings
			case R.id.menuSettings:
				Intent I = new Intent(this, SettingsActivity.class);
				startActivity(I);
				break;

			// Signout
			case R.id.menuSignOut:
				// Confirm with user
				AlertMsg alert = new AlertMsg(this);
				// Logout runs only on Yes; No just closes the dialog.
				alert.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						// Dismiss this dialog and perform the logout
						dialogInterface.dismiss();
						_CurrentUser.Logout();
					}
				});
				alert.setNegativeButton("No", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						// Dismiss this dialog
						dialogInterface.dismiss();
					}
				});

				// Show the dialog
				alert.Show(getString(R.string.StrStatusLogout));
				break;

			// Unknown
			default:
				// Any other item falls back to the platform handling and returns its result.
				bResult = super.onOptionsItemSelected(item);
				break;
		}

		return bResult;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public void finish()
	{
		super.finish();

		// Runs after super.finish and records when the app left the foreground; a background
		// timeout of zero stops the location service right away.
		HotspotApp MyApp = (HotspotApp)getApplication();

		// Start a timer in the background
		MyApp._LocationBackgroundTimestamp = new Date();
		if (MyApp._System.iLocationBackgroundTimeout == 0)
			MyApp.StopLocationService();

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Becomes false when the activity finishes instead of logging in, which skips all the
		// resume steps below.
		boolean bResuming = true;

		_bWakingUp = true;

		// Login first
		if (_CurrentUser.IsSignedOut())
		{
			// Perform a sign on check
			if (LoginActivity._Context == null)
				Login();
			else
			{
				bResuming = false;
				finish();
			}
		}

		// Are we resuming?
		if (bResuming)
		{
			// Bring location tracking back to the foreground
			HotspotApp MyApp = (HotspotApp)getApplication();
			MyApp._LocationBackgroundTimestamp = new Date();
			// The service restarts when the timeout is zero or the app flagged tracking as
			// backgrounded; the flag is cleared first, so a later resume won't restart it again
			// for that reason.
			if (MyApp._System.iLocationBackgroundTimeout == 0 || MyApp._bLocationBackground)
			{
				MyApp._bLocationBackground = false;
				if (!_CurrentUser.IsSignedOut())
					MyApp.StartLocationService();
			}

			MyApp.GetSystem(false);

			// Message 1 opens the message chain; OnMessage may follow it with message 2.
			if (!_CurrentUser.IsSignedOut() && !MyApp.IsMessaged())
			{
				// Present message #1
				SetMessage(MyApp.CreateMsg(this, MyApp._System.StrMsg1, MyApp._System.iMsg1Flags), Type.Msg1, MyApp._System.iMsg1Flags);
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onContentChanged()
	{
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Which activity?
		LoginActivity.Type type = (requestCode < LoginActivity.Type.Unknown.ordinal() ? LoginActivity.Type.values[requestCode] : LoginActivity.Type.Unknown);
		// Request codes below Unknown's ordinal index Type.values and all others become Unknown;
		// for example, the SignIn ordinal sent by Login maps back to SignIn.
		switch (type)
		{
			// Sign on
			case SignIn:
				// A cancelled result closes the app; any other result opens the Locale tab.
				if (resultCode == RESULT_CANCELED)
				{
					// Close the activity
					finish();
				}
				else
				{
					SetTab(HotspotFragmentPager.Type.Locale.ordinal());
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onSearchRequested()
	{
		// Disable search
		return false;
	}

	public void Login()
	{
		// Start the login activity
		LoginActivity.Type type = LoginActivity.Type.SignIn;
		Intent I = new Intent(this, LoginActivity.class);
		// The enum ordinal is the request code, which onActivityResult turns back into a type.
		startActivityForResult(I, type.ordinal());
	}


	public void SetNotification(Bundle extras)
	{
		try
		{
			if (extras != null)
			{
				// A missing message key keeps the previous notification.
				if (extras.getString("message") != null)
					_Notification = new JSONObject(extras.getString("message"));
			}
			else
				_Notification = null;
		}
		catch (JSONException j)
		{
			String Str = j.getMessage();
			System.out.println(Str);
		}
	}

	public JSONObject GetNotification()
	{
		return _Notification;
	}


	public HotspotFragmentPager.Type GetSelectedTab()
	{
		ActionBar actionBar = getActionBar();
		ActionBar.Tab tab = actionBar.getSelectedTab();
		// The tab position indexes the pager's Type values, so the order in which CreateTabs adds
		// tabs must match that enum's order.
		return HotspotFragmentPager.Type.values[tab.getPosition()];
	}

	public Fragment GetTab(int iIndex)
	{
		// Check our tab
		Fragment Fragment = null;
		// A type not named in the switch leaves the result null.
		HotspotFragmentPager.Type Tab = HotspotFragmentPager.Type.values[iIndex];
		switch (Tab)
		{
			case Map: Fragment = _FragmentPager._FragmentMap; break;
			case Locale: Fragment = _FragmentPager._FragmentLocales; break;
			case Preference: Fragment = _FragmentPager._FragmentPreferences; break;
		}

		return Fragment;
	}

	public void SetTab(int iIndex)
	{
		ActionBar actionBar = getActionBar();
		// Selecting a tab triggers onTabSelected, which moves the pager to the same position.
		actionBar.selectTab(actionBar.getTabAt(iIndex));
	}

	protected void CreateTabs()
	{
		final HotspotApp MyApp = (HotspotApp)this.getApplication();

		// Create the tabs
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Initialize the view pager
		FragmentManager fragmentManager = getFragmentManager();
		_FragmentPager = new HotspotFragmentPager(fragmentManager);
		_ViewPager = (ViewPager)findViewById(R.id.Pager);
		_ViewPager.setAdapter(_FragmentPager);

		// Create touch listener
		_ViewPager.setOnTouchListener(new View.OnTouchListener()
		{
			// Consuming every touch stops the pager from swiping, so only tab selection changes
			// pages.
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Disable swiping between pages
				return true;
			}
		});

		// Create page change listener
		_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
			@Override
			public void onPageSelected(int page)
			{
				// Set the current tab
				MyApp.SetTab(HotspotFragmentPager.Type.values[page]);

				// Set selected page
				_FragmentPager.OnItem(page);
			}
			@Override
			public void onPageScrollStateChanged(int state) { }
		});


		// Create the tabs
		ActionBar.Tab TabLocales = actionBar.newTab();
		TabLocales.setText(HotspotLocaleFragment.GetTitle());
		TabLocales.setTabListener(this);
		actionBar.addTab(TabLocales);

		ActionBar.Tab TabMap = actionBar.newTab();
		TabMap.setText(HotspotMapFragment.GetTitle());
		TabMap.setTabListener(this);
		actionBar.addTab(TabMap);

		ActionBar.Tab TabPrefs = actionBar.newTab();
		TabPrefs.setText(HotspotPreferenceFragment.GetTitle());
		TabPrefs.setTabListener(this);
		actionBar.addTab(TabPrefs);
		// Restores the tab the app remembered; the selection goes through onTabSelected to the
		// pager.
		SetTab(MyApp.GetTab().ordinal());
	}

	protected void SetMessage(AlertMsg alert, final Type Msg, int iFlags)
	{
		if (alert != null)
		{
			// The ordinal and text view are captured as finals so the click listeners can use them
			// after this method returns.
			final int iMsg = Msg.ordinal();
			final TextView Text = alert._Text;

			String StrPositive = getString(R.string.StrOK);
			String StrNegative = null;
			// OKCancel is tested before YesNo, so OK/Cancel wins if both flags are set; with
			// neither flag, only a lone OK button is shown.
			if ((iFlags & HotspotSystem.kiMsgFlagOKCancel) != 0)
			{
				StrPositive = getString(R.string.StrOK);
				StrNegative = getString(R.string.StrCancel);
			}
			else if ((iFlags & HotspotSystem.kiMsgFlagYesNo) != 0)
			{
				StrPositive = getString(R.string.StrYes);
				StrNegative = getString(R.string.StrNo);
			}

			// The positive button only counts as a result when there is a choice
			final boolean bResult = (StrNegative != null);

			// Add the buttons
			if (StrPositive != null && StrPositive.length() > 0)
			{
				// With a lone OK button, the result passed on is false, because bResult is true
				// only when a negative button exists.
				alert.setPositiveButton(StrPositive, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						// Dismiss parent dialog
						dialogInterface.dismiss();

						// Perform action
						OnMessage(Type.values[iMsg], (Text == null ? null : Text.getText().toString()), bResult);
					}
				});
			}
			if (StrNegative != null && StrNegative.length() > 0)
			{
				// Cancel or No always reports false, along with whatever text was entered.
				alert.setNegativeButton(StrNegative, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						// Dismiss parent dialog
						dialogInterface.dismiss();

						// Perform action
						OnMessage(Type.values[iMsg], (Text == null ? null : Text.getText().toString()), false);
					}
				});
			}

			// Show the alert
			alert.Show();
		}
	}

	public void OnMessage(Type Msg, String StrText, boolean bResult)
	{
		// Get the current activity
		MainActivity Activity = _CurrentUser.GetActivity();
		// Reaches the application through the activity stored on the user, not through this
		// instance.
		HotspotApp MyApp = (HotspotApp)Activity.getApplication();

		// Process message
		switch (Msg)
		{
			// Message 1
			case Msg1:
				MyApp.SetMsg(1, bResult, StrText);
				// Message 2 is shown only after a positive answer to a message 1 that offered a
				// choice.
				if (bResult && ((MyApp._System.iMsg1Flags & HotspotSystem.kiMsgFlagYesNo) != 0 || (MyApp._System.iMsg1Flags & HotspotSystem.kiMsgFlagOKCancel) != 0))
				{
					// Present message #2
					SetMessage(MyApp.CreateMsg(this, MyApp._System.StrMsg2, MyApp._System.iMsg2Flags), Type.Msg2, MyApp._System.iMsg2Flags);
				}
				break;

			// Message 2
			case Msg2:
				// Records the answer to the second message; nothing follows it.
				MyApp.SetMsg(2, bResult, StrText);


				break;

			default:
				break;
		}
	}


	/**
	 * Tab positions match pager item indexes one to one.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
	{
		// Switch to the selected tab
		_ViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
	{
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
	{
	}


	/**
	 * The stream is not closed here, so the caller must close it.
	 */
	public InputStream GetPublicKeyFile()
	{
		// Load our public key
		InputStream stream = this.getResources().openRawResource(R.raw.hotspotpublic);
		return stream;
	}

}
