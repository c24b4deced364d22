/*
 * Lists the guests nearby the locale for each of the current user's preferences.
 */
package com.cyletro.hotspot.locale;

import android.app.ActionBar;
import android.app.ListActivity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * A list screen whose rows come from a LocalePreferenceAdapter built with this activity, shown on
 * a white background; the action bar's home arrow is enabled and closes the screen.
 */
public class LocalePreferenceActivity extends ListActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		setListAdapter(new LocalePreferenceAdapter(this));
		getListView().setBackgroundColor(Color.WHITE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem Item)
	{
		switch (Item.getItemId())
		{
			case android.R.id.home:
				// The home arrow only finishes this activity; there is no navigation to a parent
				// screen, and the item still goes on to the superclass below.
				finish();
				break;
		}

		return super.onOptionsItemSelected(Item);
	}
}
