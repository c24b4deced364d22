/*
 * Lets the user edit an age range in a list screen built on PreferenceAgeAdapter. It reads the
 * starting bounds from the launching Intent into a fresh HotspotPreference, which the adapter
 * changes in place. finish sends the current bounds back.
 */
package com.cyletro.hotspot.preference;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

public class PreferenceAgeActivity extends ListActivity {
    protected HotspotPreference _Pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getActionBar().setDisplayHomeAsUpEnabled(true);

        // Load the preferences
        Intent I = getIntent();
        _Pref = new HotspotPreference();
        // A missing extra defaults to 0.
        _Pref.iAgeLow = I.getIntExtra("AgeLow", 0);
        _Pref.iAgeHigh = I.getIntExtra("AgeHigh", 0);

        // Populate the list view
        PreferenceAgeAdapter adapter = new PreferenceAgeAdapter(this, _Pref);
        ListView ListAge = getListView();
        ListAge.setBackgroundColor(Color.WHITE);
        ListAge.setPadding(20, 0, 20, 0);
        setListAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through the overridden finish, so it returns the same result as Back.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // Set the result
        Bundle Results = new Bundle();
        // The current bounds are returned even if the user changed nothing.
        Results.putInt("AgeLow", _Pref.iAgeLow);
        Results.putInt("AgeHigh", _Pref.iAgeHigh);
        Intent I = new Intent();
        I.putExtras(Results);
        // The code is always RESULT_CANCELED, so a caller must read the extras without checking
        // for RESULT_OK.
        setResult(Activity.RESULT_CANCELED, I);

        // Complete the finish action
        super.finish();
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false blocks the search UI on this screen.
        return false;
    }
}
