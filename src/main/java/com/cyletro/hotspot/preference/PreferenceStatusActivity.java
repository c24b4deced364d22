/*
 * Lets the user edit the status flags in a list screen built on PreferenceStatusAdapter. It reads
 * gender and flags from the launching Intent into a fresh HotspotPreference, which is handed to
 * the adapter. finish returns the flags as they stand then.
 */
package com.cyletro.hotspot.preference;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

public class PreferenceStatusActivity extends ListActivity {
    protected HotspotPreference _Pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getActionBar().setDisplayHomeAsUpEnabled(true);

        // Load the preferences
        Intent I = getIntent();
        _Pref = new HotspotPreference();
        // Both extras default when missing: gender to false and flags to 0, which GetStatusString
        // shows as never hitched with no children.
        _Pref.bGender = I.getBooleanExtra("Gender", false);
        _Pref.iFlags = I.getIntExtra("Flags", 0);

        // Populate the list view
        PreferenceStatusAdapter adapter = new PreferenceStatusAdapter(this, _Pref);
        ListView ListStatus = getListView();
        ListStatus.setBackgroundColor(Color.WHITE);
        ListStatus.setPadding(20, 0, 20, 0);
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
        // Only the flags are returned; gender is read in but not sent back.
        Results.putInt("Flags", _Pref.iFlags);
        Intent I = new Intent();
        I.putExtras(Results);
        // The code is always RESULT_CANCELED, so the caller must read the flags without checking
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
