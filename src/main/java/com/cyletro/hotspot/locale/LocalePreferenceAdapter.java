/*
 * Lists one row per preference of the current user, showing how many nearby guests match it as a
 * name, a value and a progress bar, set against a total across preferences. getView reuses rows by
 * keeping their three child views in a RowPreference tag, so findViewById runs only when a layout
 * is inflated.
 */
package com.cyletro.hotspot.locale;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyletro.hotspot.MainActivity;
import com.cyletro.hotspot.R;
import com.cyletro.hotspot.preference.HotspotHostess;

public class LocalePreferenceAdapter extends BaseAdapter 
{
	protected LayoutInflater	_Inflater;

	public LocalePreferenceAdapter(Context ctx)
	{
		_Inflater = LayoutInflater.from(ctx);
	}
	
	@Override
	public int getCount() { return MainActivity._CurrentUser.GetPreferenceCount();}

	@Override
	public Object getItem(int position) { return position; }

	@Override
	public long getItemId(int position) { return position; }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		RowPreference rowPreference;
		View rowView = convertView;
		if (rowView == null) 
		{
			rowView = _Inflater.inflate(R.layout.row_textviewprogress, parent, false);
			
			rowPreference = new RowPreference();
			rowPreference.Text = (TextView)rowView.findViewById(R.id.textView);
			rowPreference.Value = (TextView)rowView.findViewById(R.id.textValue);
			rowPreference.Progress = (ProgressBar)rowView.findViewById(R.id.progressValue);
			
			rowView.setTag(rowPreference);
		}
		else
		{
			rowPreference = (RowPreference)rowView.getTag();
		}
		
		if (rowView != null)
		{
			HotspotHostess.GuestsNearby Guests = MainActivity._CurrentUser._Hostess.GetGuestsNearbyPreference(position);
			// The total is fetched for every row and passed, with the row's own name and count and
			// its three views, to LocaleAdapter.SetPreference.
			int iTotal = MainActivity._CurrentUser._Hostess.GetGuestsNearbyPreferenceTotalCount();
			
			LocaleAdapter.SetPreference(rowPreference.Text, rowPreference.Value, rowPreference.Progress, Guests.StrName, Guests.iCount, iTotal);
		}	
		
		return rowView;
	}	
	
	/**
	 * A holder kept in each row's tag, so recycled rows skip the view lookups.
	 */
	protected class RowPreference
	{
		protected TextView		Text;
		protected TextView		Value;
		protected ProgressBar 	Progress;
	}
}
