/*
 * Shows a single-choice list of "Any" followed by the current user's preference names, with the
 * entry for the incoming PreferenceId checked at start. When the activity finishes, it returns the
 * chosen preference's id. List index 0 stands for no preference (id 0), and index x maps to
 * preference x - 1.
 */
package com.cyletro.hotspot.locale;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyletro.hotspot.MainActivity;
import com.cyletro.hotspot.preference.HotspotPreference;

public class LocaleNotificationPreferenceActivity extends ListActivity
{			
	protected int					_iIndex;
	protected int 					_iPreferenceId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);			
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);		
		
		Intent I = getIntent();
		// Falls back to index 0 ("Any") when the passed id is 0, absent, or matches no preference.
		_iIndex = 0;
		
		_iPreferenceId = I.getIntExtra("PreferenceId", 0);
		
		int iPreferences = MainActivity._CurrentUser.GetPreferenceCount() + 1;
		String StrPreferences[] = new String[iPreferences];
		StrPreferences[0] = LocaleNotificationAdapter.kStrNoPreference;
		
		for(int x = 1; x < iPreferences; x++)
		{
			HotspotPreference Pref = MainActivity._CurrentUser._Hostess.GetPreference(x - 1);
			StrPreferences[x] = Pref.StrName;
			if (_iPreferenceId == Pref.iId)
			{
				_iIndex = x;
			}
		}
		
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, StrPreferences));
		
		ListView ListPreferences = getListView();
		ListPreferences.setBackgroundColor(Color.WHITE);
		ListPreferences.setDrawSelectorOnTop(true);
		ListPreferences.setCacheColorHint(Color.TRANSPARENT);
		ListPreferences.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		ListPreferences.setItemChecked(_iIndex, true);
	}
	
	@Override
	protected void onListItemClick(ListView ListPreferences, View rowView, int iIndex, long Id) 
	{
		// Only a checked row updates the choice; finish builds the result from _iIndex.
		if (ListPreferences.isItemChecked(iIndex))
		{
			_iIndex = iIndex;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem Item)
	{
		switch (Item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
		}

		return super.onOptionsItemSelected(Item);
	}
	
	@Override
	public void finish()
	{
		// Every call to finish, including from the home button, returns a result with code 0. It
		// carries id 0 for "Any", otherwise the iId of preference _iIndex - 1.
		Bundle Results = new Bundle();
		if (_iIndex == 0)
		{
			Results.putInt("PreferenceId", 0);
		}
		else
		{
			Results.putInt("PreferenceId", MainActivity._CurrentUser._Hostess.GetPreference(_iIndex - 1).iId);
		}
		
		Intent I = new Intent();
		I.putExtras(Results);
		
		setResult(0, I);
		
		super.finish();
	}
	
	@Override
    public boolean onSearchRequested()
	{
		// Returning false suppresses the search UI for this screen.
		return false;
	}	
}
