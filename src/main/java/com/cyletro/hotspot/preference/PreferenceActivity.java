/*
 * Edits one preference, chosen by the "Index" extra. An index inside the list edits that entry;
 * any other index builds a new preference with default values. The Age and Status rows open
 * sub-editors, and their results are written back into _Pref. Save stores the preference through
 * the hostess, and asks for confirmation first when a rename collides with an existing name. In
 * search mode Save is relabelled Search, and saving starts a map search instead of closing. finish
 * reports to the caller whether anything was saved.
 */
package com.cyletro.hotspot.preference;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.cyletro.hotspot.AlertMsg;
import com.cyletro.hotspot.HotspotApp;
import com.cyletro.hotspot.HotspotFragmentPager;
import com.cyletro.hotspot.MainActivity;
import com.cyletro.hotspot.R;
import com.cyletro.hotspot.map.HotspotMapFragment;

public class PreferenceActivity extends ListActivity {
	
	/**
	 * Position in the hostess's list. It equals the count when a new preference is being created.
	 */
	protected int					_iIndex;
	protected HotspotPreference		_Pref;
	/**
	 * The name when the editor opened. It is empty for a new entry, so any name counts as changed
	 * and is checked for duplicates on save.
	 */
	protected String				_StrName;
	protected boolean				_bSaved;
	
	protected String				kStrPreference = "My Hotspotters";
	protected int 					kiAgeLow       = 25;
	protected int 					kiAgeHigh      = 35;                                 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PreferenceAdapter			adapter;
		ListView    	         	ListPreference;
		ActionBar					actionBar;
		
		actionBar = this.getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// A missing extra yields 0.
		_iIndex   = getIntent().getIntExtra("Index", 0);
		_bSaved   = false;

		// For example, with 3 preferences, index 2 edits the third entry, while index 3 creates a
		// new one.
		if (_iIndex < MainActivity._CurrentUser.GetPreferenceCount()) {
			_Pref     = MainActivity._CurrentUser._Hostess.GetPreference(_iIndex);
			_StrName  = _Pref.StrName;			
		} else {
			_Pref     = new HotspotPreference();
			_StrName  = "";
			_Pref.StrName   = kStrPreference;
			_Pref.bEnable   = true;             
			_Pref.bGender   = true;             
			_Pref.iAgeLow   = kiAgeLow;        
			_Pref.iAgeHigh  = kiAgeHigh;                              
		}
		
		adapter = new PreferenceAdapter(this, _Pref);
	    ListPreference = getListView();
	    ListPreference.setBackgroundColor(Color.WHITE);
		ListPreference.setPadding(20, 0, 20, 0);
	    setListAdapter(adapter);	  
	}	

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id){
		PreferenceAdapter.Type					type;
		Intent									intent=null;

		// List positions follow the Type ordinals. The position is also used as the request code,
		// so onActivityResult can map the reply back to the row. Other rows start nothing.
		type = PreferenceAdapter.Type.values[position];		
		
		switch (type) {
		case Age:
			intent = new Intent(this,PreferenceAgeActivity.class);
			intent.putExtra("AgeLow", _Pref.iAgeLow);
			intent.putExtra("AgeHigh",_Pref.iAgeHigh);					
			break;
		case Status:
			intent = new Intent(this,PreferenceStatusActivity.class);
			intent.putExtra("Gender",_Pref.bGender);
			intent.putExtra("Flags",_Pref.iFlags);
			break;
		default:
			break;
		}

		if (intent != null)
			startActivityForResult(intent,position);		
	}

	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	    	
		HotspotMapFragment				MapFragment;
		
		getMenuInflater().inflate(R.menu.menu_preference, menu);

		// In search mode the save item becomes Search and loses its icon. The alert is shown once,
		// tracked by the map fragment's search-message flag.
		if (MainActivity._CurrentUser._Hostess.IsSearching()) {
			MenuItem							MenuSave;
			
			MenuSave = menu.findItem(R.id.menuSavePreference);
			MenuSave.setTitle(getString(R.string.StrSearch)); 
			MenuSave.setIcon(null);
			
			MainActivity		Activity;
			
			Activity = MainActivity._CurrentUser.GetActivity();
			MapFragment = (HotspotMapFragment)Activity.GetTab(HotspotFragmentPager.Type.Map.ordinal());
			if (MapFragment != null && ! MapFragment.IsSearchMessage()) {
				MapFragment.SetSearchMessage(true);
				AlertMsg				alert;
				
				alert = new AlertMsg(this);
				alert.Show(getString(R.string.StrStatusMapSearchPreference));					
			}
		}

		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
            finish();
	    	break;
	    case R.id.menuSavePreference:
	    	{
	    		boolean				bNameChanged;
	    			    		
	    		bNameChanged = false;
	    		// The comparison ignores case, so renaming "Beach" to "beach" is not a change and
	    		// skips the duplicate check.
	    		if (! _StrName.equalsIgnoreCase(_Pref.StrName)) {
	    			bNameChanged = true;
	    		}

	    		// On "Yes", _iIndex moves to the existing entry with that name and its ids are
	    		// copied into _Pref, so SetPreference replaces that entry. On "No", the editor
	    		// stays open unchanged.
	    		if (bNameChanged && MainActivity._CurrentUser._Hostess.IsPreferenceCreated(_Pref.StrName)) {
	    			AlertMsg			    alert;
	    					    			
	    			alert = new AlertMsg(this);
	    			alert.setPositiveButton("Yes",
    					 				    new DialogInterface.OnClickListener() {
			    								public void onClick(DialogInterface dialogInterface, int i) {		    										    	
			    									dialogInterface.dismiss();
													_iIndex = MainActivity._CurrentUser._Hostess.GetPreferenceIndex(_Pref.StrName);
												    HotspotPreference		Pref;	    				    
												    Pref = MainActivity._CurrentUser._Hostess.GetPreference(_iIndex);
												    _Pref.iId     = Pref.iId;
												    _Pref.iUserId = Pref.iUserId;
												    SavePreference();
			    								}
											});	    							
	    			alert.setNegativeButton("No",
											new DialogInterface.OnClickListener() {
		    									public void onClick(DialogInterface dialogInterface, int i) {
													dialogInterface.dismiss();			
		    									}
											});	    							

	    			alert.Show(String.format(getString(R.string.StrStatusPreferenceExists), _Pref.StrName));
	    		}
	    		else
	    			SavePreference(); 
	
				break;
	    	}
	    default:
	        break;
	    }
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PreferenceAdapter.Type			type;
		PreferenceAdapter				adapter;		
		
		// requestCode is the row position sent by onListItemClick. Any extra that is missing is
		// read as 0; a sub-editor closed without a result intent changes nothing.
		if (data == null)
			return;
		type = PreferenceAdapter.Type.values[requestCode];
		adapter		  = (PreferenceAdapter)getListAdapter();
		
		switch (type) {
		case Age:
			_Pref.iAgeLow   = data.getIntExtra("AgeLow",   0);
			_Pref.iAgeHigh  = data.getIntExtra("AgeHigh",  0); 
			break;
		case Status:
			_Pref.iFlags    = data.getIntExtra("Flags",0);
			break;
		default:
			break;
		}		
		// Rebuilds the rows so they show the updated age range or flags.
		adapter.notifyDataSetChanged();
	}
	@Override
    public void finish() { 
		// The caller receives RESULT_FIRST_USER after any save, and RESULT_CANCELED otherwise.
		setResult(_bSaved? RESULT_FIRST_USER:RESULT_CANCELED);
	    super.finish();          
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false keeps the system search from starting from this screen.
		return false;
	}

	
	protected void SavePreference() {
		HotspotApp						MyApp;
		
		// Set first, so a later finish reports the save.
		_bSaved  = true;

		MainActivity	MyActivity;
		
		MyActivity = MainActivity._CurrentUser.GetActivity();
		MainActivity._CurrentUser._Hostess.SetPreference(_Pref, _iIndex);
		// While searching, the editor stays open. The search is marked as done, the map fragment,
		// once the pager has built it, is switched to search, and a searching message is shown.
		// Outside search mode the editor simply closes.
		if (MainActivity._CurrentUser._Hostess.IsSearching()) {
			HotspotMapFragment				MapFragment;
			
			MainActivity._CurrentUser._Hostess.SetSearched(this, true);
			MapFragment = (HotspotMapFragment)MyActivity.GetTab(HotspotFragmentPager.Type.Map.ordinal());
			if (MapFragment != null)
				MapFragment.SetSearch(true, true);		
			

			MyApp  = (HotspotApp)getApplication();
			MyApp.StartMsg(this, getString(R.string.StrSearching));    		
		}
		else
			finish();
	}	
}
