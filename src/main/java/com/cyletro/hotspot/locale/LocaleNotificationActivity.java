/*
 * Edits a locale's notification settings on a copy built from the caller's intent extras and shown
 * through LocaleNotificationAdapter. The Preference row opens a picker, and the chosen preference
 * id is copied back into that copy. finish always returns the four notification fields as extras
 * with result code 0, and LocaleActivity reads them into its own locale.
 */
package com.cyletro.hotspot.locale;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.cyletro.hotspot.HotspotApp;

public class LocaleNotificationActivity extends ListActivity {
	
	protected HotspotLocale _UserLocale;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
		
		Intent I = getIntent();
		// A fresh HotspotLocale that receives only the name and notification fields from the
		// extras.
		_UserLocale = new HotspotLocale();
		_UserLocale.StrName = I.getStringExtra("Name");
		_UserLocale.bNotify = I.getBooleanExtra("Notify", false);
		_UserLocale.iNotifyMin = I.getIntExtra("NotifyMin", 0);
		_UserLocale.iNotifyDistance = I.getIntExtra("NotifyDistance", 0);
		_UserLocale.iPreferenceId = I.getIntExtra("PreferenceId", 0);
		
		LocaleNotificationAdapter adapter = new LocaleNotificationAdapter(this, _UserLocale);
		
		//Configure the list view.
		ListView ListNotification = getListView();
		ListNotification.setBackgroundColor(Color.WHITE);
		ListNotification.setPadding(HotspotApp.kiListItemMargin, 0, HotspotApp.kiListItemMargin, 0);
		
		//Set the adapter for the list view.
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		LocaleNotificationAdapter.Type type = LocaleNotificationAdapter.Type.values[position];
		
		//Determine what launch options have been selected.
		Intent I=null;
		switch (type) {
			case Preference:
				// The row position is used as the request code so onActivityResult can map it back
				// to the row type.
				I = new Intent(this, LocaleNotificationPreferenceActivity.class);
				I.putExtra("PreferenceId", _UserLocale.iPreferenceId);
				break;
				
			default:
				break;
		}
		if (null != I) {
			startActivityForResult(I, position);
		}
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
	            break;
	            
			default:
			    break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LocaleNotificationAdapter.Type type = LocaleNotificationAdapter.Type.values[requestCode];
		LocaleNotificationAdapter adapter = (LocaleNotificationAdapter) getListAdapter();
		
		switch (type) {
			case Preference:
				// Falls back to 0 when the picker returns no id.
				_UserLocale.iPreferenceId = data.getIntExtra("PreferenceId", 0);
				break;
				
			default:
				break;
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void finish() {
		
		// Values are returned on every exit, including the home button, so the caller always
		// receives the current edits. They stay in LocaleActivity's locale object until the user
		// saves there.
		Bundle Results = new Bundle();
		Results.putBoolean("Notify", _UserLocale.bNotify);
		Results.putInt("NotifyMin", _UserLocale.iNotifyMin);
		Results.putInt("NotifyDistance", _UserLocale.iNotifyDistance);
		Results.putInt("PreferenceId", _UserLocale.iPreferenceId);
		
		Intent I = new Intent();
		I.putExtras(Results);
		// The result code is always 0; the caller ignores it and reads only the extras.
		setResult(0, I);
		
		super.finish();
	}
	
	@Override
	public boolean onSearchRequested() {
		// Returning false keeps the search request from starting.
		return false;
	}
}
