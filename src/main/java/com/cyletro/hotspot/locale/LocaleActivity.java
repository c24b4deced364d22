/*
 * Shows one saved locale as a fixed list of rows and lets the user open sub-screens for its
 * notification, preference and reviews. onCreate loads the locale at the intent's "Index" from the
 * Concierge, registers itself with the Hostess, starts the guests-nearby and reviews requests, and
 * binds a LocaleAdapter over that same locale object. Each sub-screen is started with its row
 * position as the request code, so onActivityResult can map the code back to the row type and copy
 * returned values into _UserLocale. The locale is written back only from the save menu item, and
 * finish reports that through the result code.
 */
package com.cyletro.hotspot.locale;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.cyletro.hotspot.AlertMsg;
import com.cyletro.hotspot.HotspotApp;
import com.cyletro.hotspot.HotspotCoordinates;
import com.cyletro.hotspot.HotspotFragmentPager;
import com.cyletro.hotspot.MainActivity;
import com.cyletro.hotspot.R;
import com.cyletro.hotspot.map.HotspotMapFragment;

public class LocaleActivity extends ListActivity {
	
	/**
	 * Position of the locale in the Concierge's list; it is used both to load the locale and to
	 * store it back on save.
	 */
	protected int _iIndex;
	protected HotspotLocale _UserLocale;
	/**
	 * Set only by the save menu item; finish turns it into result code 1, otherwise 0.
	 */
	protected boolean _bSaved;

	/**
	 * Redraws every row, so the Preference row re-reads the guest counts that the Hostess
	 * currently holds.
	 */
	public void UpdateGuestsNearbyPreference() {
		LocaleAdapter adapter = (LocaleAdapter) getListAdapter();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
		
		//Get the intent passed in.
		Intent I = getIntent();
		_iIndex = I.getIntExtra("Index", 0);
		_bSaved = false;
		
		_UserLocale = MainActivity._CurrentUser._Concierge.GetUserLocale(_iIndex);
		//Make a request for the selected locale's guest nearby information.
		MainActivity._CurrentUser._Hostess.SetLocaleActivity(this);
		MainActivity._CurrentUser._Hostess.GetGuestsNearbyPreference(new HotspotCoordinates(_UserLocale.fLatitude, _UserLocale.fLongitude), true);
		// Cleared before the new request so the reviews list does not keep entries from another
		// locale.
		MainActivity._CurrentUser._Concierge.ClearLocaleReviews();
		
		//Request the reviews of the selected locale.
		MainActivity._CurrentUser._Concierge.GetLocaleReviews(_UserLocale.iLocaleId);
		
		//Build the adapter that will be used to display the locale content.
		LocaleAdapter adapter = new LocaleAdapter(this, _UserLocale);
		
		ListView ListLocale = getListView();
		ListLocale.setBackgroundColor(Color.WHITE);
		ListLocale.setPadding(HotspotApp.kiListItemMargin, 0, HotspotApp.kiListItemMargin, 0);
		
		setListAdapter(adapter);
		
		//Show a message to the user if the locale has been updated since
		//he/she last was on the Map screen.
		MainActivity Activity = MainActivity._CurrentUser.GetActivity();
		// The map tab is looked up by the pager's Map ordinal and may be null, in which case no
		// message is shown.
		HotspotMapFragment MapFragment = (HotspotMapFragment) Activity.GetTab(HotspotFragmentPager.Type.Map.ordinal());
		if (MapFragment != null) {
			if (MapFragment.IsLocaleUpdated()) {
				// The flag is cleared first so the notice is shown once per update.
				MapFragment.SetLocaleUpdated(false);
				
				//Show the message using an alert message dialog box.
		        AlertMsg alert = new AlertMsg(this);
		        alert.Show(String.format(getString(R.string.StrStatusUserLocaleUpdated), _UserLocale.StrName));
			}
		}
	}
	
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// The position indexes the Type enum directly, which holds because the adapter's rows
		// follow the enum order; for example, position 3 is Notification.
		LocaleAdapter.Type type = LocaleAdapter.Type.values[position];
		
		//Determine what launch options have been selected.
		Intent I=null;
		switch (type) {
			case Notification:
				// Sends the current notification fields; the child edits them and returns them as
				// extras, which onActivityResult reads back.
				I = new Intent(this, LocaleNotificationActivity.class);
				I.putExtra("Name", _UserLocale.StrName);
				I.putExtra("Notify", _UserLocale.bNotify);
				I.putExtra("NotifyMin", _UserLocale.iNotifyMin);
				I.putExtra("NotifyDistance", _UserLocale.iNotifyDistance);
				I.putExtra("PreferenceId", _UserLocale.iPreferenceId);
				break;
	
			case Preference:
				if (0 == MainActivity._CurrentUser.GetPreferenceCount()) {
					//No preferences yet: leave and switch to the Preference tab.
					finish();
					MainActivity Activity = MainActivity._CurrentUser.GetActivity();
					Activity.SetTab(HotspotFragmentPager.Type.Preference.ordinal());
				} else {
					I = new Intent(this, LocalePreferenceActivity.class);
				}
				break;
				
			case Reviews:
				I = new Intent(this, LocaleReviewsActivity.class);
				I.putExtra("Locale", _UserLocale);
				
				break;
				
			default:
				break;
		}
		if (null != I) {
			// The position doubles as the request code so onActivityResult can recover the row
			// type.
			startActivityForResult(I, position);
		}
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	getMenuInflater().inflate(R.menu.menu_locale, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
	            break;
	            
	        //Handle the menu option selection.
		    case R.id.menuSaveLocale:
		    	//Save the locale since the user has made changes.
		    	MainActivity._CurrentUser._Concierge.SetUserLocale(_UserLocale, _iIndex);
		    	
		    	// Must be set before finish, which reads it to choose the result code.
		    	_bSaved = true;
		    	finish();
		        break;
		    	
			default:
			    break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is the row position given to startActivityForResult. Only Notification
		// copies data back, but every result refreshes the list.
		LocaleAdapter.Type type = LocaleAdapter.Type.values[requestCode];
		LocaleAdapter adapter = (LocaleAdapter) getListAdapter();
		
		switch (type) {
			case Notification:
				// The defaults apply when an extra is absent.
				_UserLocale.bNotify = data.getBooleanExtra("Notify", false);
				_UserLocale.iNotifyMin = data.getIntExtra("NotifyMin", 0);
				_UserLocale.iNotifyDistance = data.getIntExtra("NotifyDistance", 0);
				_UserLocale.iPreferenceId = data.getIntExtra("PreferenceId", 0);
				break;
				
			default:
				break;
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void finish() {
		// Unregisters from the Hostess and sets the result, 1 if saved and 0 otherwise, before the
		// base finish runs.
		MainActivity._CurrentUser._Hostess.SetLocaleActivity(null);
		setResult(_bSaved ? 1 : 0);
		
		super.finish();
	}
	
	@Override
	public boolean onSearchRequested() {
		// Returning false keeps the search request from starting.
		return false;
	}
}
