/*
 * Shows a settings screen whose entries display the stored account email, profile age, gender and
 * status, plus the installed app version, as their summaries. The activity puts a single fragment
 * in its content area. That fragment loads the preference XML and fills each summary from the
 * default shared preferences. It listens for preference changes only between onResume and onPause.
 * The reset handler asks for confirmation through AlertMsg and unchecks the reset box if the user
 * declines.
 */
package com.cyletro.hotspot;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

public class SettingsActivity extends Activity {
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
     		// Replaces android.R.id.content so the fragment fills the whole window without a
     		// layout of its own.
     		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
		}
		
		@Override
		public boolean onSearchRequested() {
			// Returning false keeps the search UI from opening on this screen.
			return (false);
		}

		public static class SettingsFragment extends PreferenceFragment 
			implements SharedPreferences.OnSharedPreferenceChangeListener {

			@Override
			public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				
            	try {
	 				addPreferencesFromResource(R.xml.preferences);

	    			// Summaries come from the default shared preferences, the same store the
	    			// preference screen writes to unless the XML says otherwise.
	    			SharedPreferences Settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
	    			
	    			Preference PrefEmail = findPreference(getActivity().getString(R.string.StrSettingAccountEmail));
	    			// A missing email gives an empty summary rather than null.
	    			PrefEmail.setSummary(Settings.getString(getActivity().getString(R.string.StrSettingAccountEmail), ""));
	    			
	    			Preference PrefAge = findPreference(getActivity().getString(R.string.StrSettingProfileAge));
	    			// Age is stored as an int, so it is formatted as text; a missing value shows
	    			// as "0".
	    			PrefAge.setSummary(String.format("%d", Settings.getInt(getActivity().getString(R.string.StrSettingProfileAge), 0)));
	    			
	    			Preference PrefGender = findPreference(getActivity().getString(R.string.StrSettingProfileGender));
	    			PrefGender.setSummary(Settings.getString(getActivity().getString(R.string.StrSettingProfileGender), ""));
	    			
	    			Preference PrefStatus = findPreference(getActivity().getString(R.string.StrSettingProfileStatus));
	    			PrefStatus.setSummary(Settings.getString(getActivity().getString(R.string.StrSettingProfileStatus), ""));

	    			Preference PrefVersion = findPreference(getActivity().getString(R.string.StrSettingAppVersion));
	    			PackageManager PackageMgr = getActivity().getPackageManager();
	    			// Flags 0 asks only for basic package info. If the package is not found,
	    			// control jumps to the catch, so the version summary stays unset while the
	    			// summaries above are already filled in.
	    			PackageInfo packageInfo = PackageMgr.getPackageInfo(getActivity().getPackageName(), 0);
	    			PrefVersion.setSummary(packageInfo.versionName);
            	}
            	catch (PackageManager.NameNotFoundException e) {
            		// The failure is only printed, and the screen still opens.
            		String Str = e.getMessage();
            		System.out.println(Str);
            	}
			}

			@Override
			public void onResume() {
				super.onResume();
				// Registering here and unregistering in onPause means change callbacks arrive only
				// while the fragment is resumed.
				getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
			}

			@Override
			public void onPause() {
				super.onPause();
				getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
			}

			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				if (key.equals(getString(R.string.StrSettingAccountReset))) OnReset();
			}
			
			protected void OnReset() {
    			final CheckBoxPreference PrefReset = (CheckBoxPreference) findPreference(getActivity().getString(R.string.StrSettingAccountReset));
    			final HotspotApp MyApp = (HotspotApp) getActivity().getApplication();
				// The confirmation dialog appears only when the reset box is checked.
				if (PrefReset.isChecked() == true) {
    	            AlertMsg alert = new AlertMsg(getActivity());
    	            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    	               public void onClick(DialogInterface dialog, int which) {
                             dialog.dismiss();
       		                 // On "Yes", a second alert shows the sign-out reset message, but only
       		                 // while the current user is still signed in.
       		                 if (MyApp._CurrentUser.IsSignedOut() == false) {
            	                 AlertMsg alert1 = new AlertMsg(getActivity());
            	                 alert1.Show(getString(R.string.StrStatusResetSignOut));
       		                 }
    	               }
    	           });
    	           
    	           alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
    	               public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // On "No", the box is unchecked so the stored reset flag goes back to
                            // false.
                            PrefReset.setChecked(false);
    	               }
    	           });
    	           
    	           alert.Show(getString(R.string.StrStatusReset));
				}
			}
		}
}
