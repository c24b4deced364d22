/*
 * Shows the current user's preferences as a list, one row per preference, and a single placeholder
 * row when there are none. The adapter holds no copy of the data: each refresh reads the count and
 * the entries live from MainActivity._CurrentUser, so notifyDataSetChanged is enough to show
 * changes. Tapping a row or the Add item opens PreferenceActivity with that row's index, or with
 * the current count for a new entry. The Edit and Done items switch the adapter into a mode that
 * shows a delete button on each row. When the editor returns while the hostess is searching,
 * searching is cleared and the Map tab is shown with search turned on.
 */
package com.cyletro.hotspot.preference;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyletro.hotspot.AlertMsg;
import com.cyletro.hotspot.HotspotApp;
import com.cyletro.hotspot.HotspotFragmentPager;
import com.cyletro.hotspot.HotspotUser;
import com.cyletro.hotspot.MainActivity;
import com.cyletro.hotspot.R;
import com.cyletro.hotspot.map.HotspotMapFragment;

public class HotspotPreferenceFragment extends ListFragment {

	public static String			GetTitle()               { return kStrTitle; }
	protected static final String	kStrTitle   = "Contacts";    
	
	/**
	 * Set in onCreateOptionsMenu and dereferenced by OnEdit, so edit mode can only be toggled
	 * after the menu has been inflated.
	 */
	protected MenuItem				_MenuEdit;
	protected MenuItem				_MenuDone;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  // Without this call onCreateOptionsMenu is never invoked, and the Edit, Done and Add
		  // items would never appear.
		  setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();

		HotspotPreferenceAdapter	adapter;
		
		// The adapter is attached in onActivityCreated. Refreshing here picks up preferences that
		// PreferenceActivity added, renamed or saved while this fragment was paused.
		adapter = (HotspotPreferenceAdapter)getListAdapter();
		if (adapter != null)
			adapter.notifyDataSetChanged();			
	} 
	@Override
	public void onPause() {
	    super.onPause();
	}
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
	    inflater.inflate(R.menu.menu_preferences, menu);
	    
	    _MenuEdit = menu.findItem(R.id.menuEditPreferences);
	    _MenuDone = menu.findItem(R.id.menuDonePreferences);
	     
	    // Edit mode starts off, so only Edit shows. OnEdit swaps the two items from then on.
	    _MenuDone.setVisible(false); // default
	}	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
	    switch (item.getItemId()) {
	    case R.id.menuEditPreferences:
	    	// With no preferences the list shows only the placeholder row, which has nothing to
	    	// delete, so edit mode is not entered.
	    	if (MainActivity._CurrentUser.GetPreferenceCount() > 0)			    
	    		OnEdit(true);
            break;
	    case R.id.menuDonePreferences:
	    	OnEdit(false);
            break;
	    case R.id.menuAddPreferences:
	    	// The new entry's index is the current count. For example, with 3 preferences the
	    	// editor receives index 3, which it treats as past the end and so builds a new
	    	// preference.
	    	if (AddPreference())
	    		OnPreference(MainActivity._CurrentUser.GetPreferenceCount());
            break;
	    default:
	        break;
	    }
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);

	    HotspotPreferenceAdapter	adapter;
	    ListView					ListPreferences;
	    
	    adapter = new HotspotPreferenceAdapter(getActivity());
	    ListPreferences = getListView();
	    ListPreferences.setBackgroundColor(Color.WHITE);
	    ListPreferences.setDrawSelectorOnTop(true);
	    ListPreferences.setCacheColorHint(Color.TRANSPARENT);
	    setListAdapter(adapter);
	  }

	
	public void OnVisible() {		
		MainActivity._CurrentUser.GetActivity();
		
		if (MainActivity._CurrentUser._Hostess.IsSearching() && AddPreference())
			OnPreference(MainActivity._CurrentUser.GetPreferenceCount());
	}
	@Override
	 public void onListItemClick(ListView l, View v, int position, long id) {
		// The position is used directly as the preference index. With no preferences, the
		// placeholder row is position 0, which equals the count of 0, so the editor creates a new
		// entry.
		OnPreference(position); 
	}

	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		PreferenceAdapter.Type	type;
		
		// The request code indexes PreferenceAdapter.Type.values, and OnPreference always sends
		// Preference's ordinal. resultCode and data are not read, so this branch runs whether the
		// editor saved or was cancelled.
		type = PreferenceAdapter.Type.values[requestCode];
		
		switch (type) {
		case Preference:
			{
				MainActivity		Activity      = MainActivity._CurrentUser.GetActivity();
				
				if  (MainActivity._CurrentUser._Hostess.IsSearching() ) {
					MainActivity._CurrentUser._Hostess.SetSearching(false);

					HotspotMapFragment				MapFragment;
					
					// The cast assumes the Map tab holds a HotspotMapFragment; GetTab gives null
					// while the pager has not built it.
					MapFragment = (HotspotMapFragment)Activity.GetTab(HotspotFragmentPager.Type.Map.ordinal());
					if (MapFragment != null)
						MapFragment.SetSearch(true,true);
					Activity.SetTab(HotspotFragmentPager.Type.Map.ordinal());
				}
				
				break;
			}
		default:
			break;
		}		
	}
	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	}

	
	/**
	 * Swaps which of Edit and Done is visible and passes the mode to the adapter. getView reads
	 * the mode only when it rebinds rows, so the notify call is needed to show or hide the delete
	 * buttons.
	 */
	protected void OnEdit(boolean bEdit) {
		HotspotPreferenceAdapter	adapter;
		
		if (bEdit) {
			_MenuEdit.setVisible(false);			
			_MenuDone.setVisible(true);
		}
		else {
			_MenuDone.setVisible(false);			
			_MenuEdit.setVisible(true);			
		}
		adapter = (HotspotPreferenceAdapter)getListAdapter();
		adapter.SetEditing(bEdit);
		adapter.notifyDataSetChanged();		
	}
	
	protected void OnPreference(int iIndex) {
		Intent							intent;
		
		intent = new Intent(getActivity(), PreferenceActivity.class);
		intent.putExtra("Index",iIndex);    
		startActivityForResult(intent,PreferenceAdapter.Type.Preference.ordinal());
	}
	/**
	 * Returns true when another preference may be added. Only guests are limited. For example,
	 * with iGuestMaxPreference of 2 and 2 saved entries, an alert shows the count and the method
	 * returns false. Non-guests always get true.
	 */
	protected boolean AddPreference() {
		boolean 				bRet = false;
		HotspotUser				CurrentUser   = MainActivity._CurrentUser;
		MainActivity			Activity      = CurrentUser.GetActivity();
		HotspotApp				MyApp         = (HotspotApp)Activity.getApplication();
		AlertMsg				alert;
		int						iCount;

		iCount = CurrentUser.GetPreferenceCount();		
		if (CurrentUser.IsGuest() && iCount >= MyApp._System.iGuestMaxPreference) {
			
			alert = new AlertMsg(Activity);
			alert.Show(String.format(Activity.getString(R.string.StrErrorGuestMaxPreference), iCount));
		}
		else 
			bRet = true;
		return(bRet);
	}
	
	
	/**
	 * Each row index is also the preference index; getItem and getItemId simply return the
	 * position.
	 */
	public class HotspotPreferenceAdapter extends BaseAdapter {

		protected LayoutInflater	_Inflater;
	    protected boolean			_bEditing;
		
	    public HotspotPreferenceAdapter(Context context) {
			_Inflater = LayoutInflater.from(context);	
			_bEditing = false;
		}

		public void SetEditing(boolean bEditing) { _bEditing = bEditing; }
		
		@Override
	    public int getCount() {
			int					iRows;
						
			iRows = MainActivity._CurrentUser.GetPreferenceCount();			
			// Keeps at least one row, so the "add preference" prompt is shown when the list is
			// empty.
			if (iRows <= 0)
				iRows = 1; // Add Preference
			return(iRows); 
		}
	 
	    public Object getItem(int position) { return(position); }
	 
	    public long getItemId(int position) { return(position); }
	 
	    @Override
	    public int getViewTypeCount() {            
	        return 1;
	    }
	 
	    @Override
	    public int getItemViewType(int position) {            
	        return 0;
	    }
	 
	    public View getView(int position, View convertView, ViewGroup parent) {
			View		    			rowView;
			RowPreference		 		rowPreference;
			
			rowView = convertView;
			// A row is inflated only when there is no recycled view. Its text and button are
			// cached in a RowPreference tag so later rebinds skip findViewById.
			if (rowView == null) {
				rowView = _Inflater.inflate(R.layout.row_preference, parent, false);

				rowPreference = new RowPreference();
				rowPreference.Text    = (TextView)rowView.findViewById(R.id.textPreference);			 
				rowPreference.Button  = (Button)rowView.findViewById(R.id.btnDelete);			 

				rowView.setTag(rowPreference);
			}
			else {
				rowPreference = (RowPreference) rowView.getTag();
			}
			
			if (rowView != null) {
				// The click listener captures this final copy. Rebinding a recycled view installs
				// a new listener, so a delete always targets the position the row was last bound
				// to.
				final int				iIndex = position;
	
				
				SetEditing(rowView, rowPreference, _bEditing);

				
				if (MainActivity._CurrentUser.GetPreferenceCount() == 0)					
					PreferenceAdapter.SetText((TextView)rowView.findViewById(R.id.textPreference), rowView.getContext().getString(R.string.StrStatusAddPreference));
				else {
					HotspotPreference			Pref;

					Pref = MainActivity._CurrentUser._Hostess.GetPreference(iIndex);					
					
					PreferenceAdapter.SetText(rowPreference.Text, Pref.StrName);
					
					rowPreference.Button.setOnClickListener(new View.OnClickListener() {
						
                        @Override
                        public void onClick(View v) {												
                        	// Deleting the last entry leaves edit mode; OnEdit also refreshes the
                        	// list, which then shows the placeholder row. Otherwise a plain
                        	// refresh drops the deleted row.
                        	MainActivity._CurrentUser._Hostess.DeletePreference(iIndex); 
                        	if (MainActivity._CurrentUser.GetPreferenceCount() == 0)
                        		OnEdit(false);
                        	else
								notifyDataSetChanged();                        	
                        }
						
                    });
				}
			}
			return rowView;
	    }

	    /**
	     * In edit mode, text wider than two-thirds of the row is shrunk by a third to make room
	     * for the button, and its old width is saved. For example, a row of 900 px with text of
	     * 700 px (more than 600) saves 700 and sets 467, once per edit. Leaving edit mode restores
	     * the saved width. Widths read 0 before layout, so no shrinking happens then.
	     */
	    protected void SetEditing(View rowView, RowPreference rowPreference, boolean bEditing){
			rowPreference.Button.setVisibility(_bEditing ? View.VISIBLE : View.GONE);

			if (bEditing) {
				rowPreference.Button.setVisibility(View.VISIBLE);
				
				// A row redrawn in edit mode is already shrunk and keeps the width it saved.
				if (rowPreference.iTextWidth == 0 && rowPreference.Text.getWidth() > rowView.getWidth() - rowView.getWidth()/3) {

					rowPreference.iTextWidth = rowPreference.Text.getWidth();
					rowPreference.Text.setWidth(rowPreference.Text.getWidth() - rowPreference.Text.getWidth()/3);
				}
			}
			else if (rowPreference.iTextWidth > 0) {
				rowPreference.Button.setVisibility(View.GONE);
				rowPreference.Text.setWidth(rowPreference.iTextWidth);
				rowPreference.iTextWidth = 0;
			}			
	    }
		
	    protected class RowPreference {
			/**
			 * Zero means the text width was not changed and has nothing to restore.
			 */
			protected int	iTextWidth;
			
			protected TextView Text;
			protected Button   Button;			
		}
	}
}
