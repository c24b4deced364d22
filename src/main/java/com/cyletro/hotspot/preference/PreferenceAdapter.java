/*
 * Shows a fixed list of eight rows that displays and edits one shared HotspotPreference: a name,
 * an on/off switch, a gender switch, an age range and a marital/parent status. Each list position
 * maps to one Type constant, and that constant picks the layout, view type and binding in getView.
 * Edits to the name and the switches go straight into the shared preference object from their
 * listeners, so whoever holds that object sees them at once. GetStatusString turns the status bit
 * flags into a readable phrase, and both adapters in the package use the null-guarded SetText
 * helpers.
 */
package com.cyletro.hotspot.preference;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.cyletro.hotspot.R;

public class PreferenceAdapter extends BaseAdapter {
    /**
     * Declaration order is the on-screen row order, because getView and getItemViewType use the
     * position directly as an index into values; the cached array avoids the new copy that
     * Type.values() returns on every call.
     */
    public enum Type {
        NameHeader, Name, PreferenceHeader, Preference, StatusHeader, Age, Gender, Status;
        public static final Type[] values = Type.values();
    }
    /**
     * Bit flags combined with OR into one int such as _Pref.iFlags: the base flags use bits 1, 2
     * and 4, and each NA flag is its base shifted left four bits (1 to 16, 2 to 32, 4 to 64).
     */
    public static final int kiStatusMarried = 1;
    public static final int kiStatusMarriedNA = 16;
    public static final int kiStatusDivorced = 2;
    public static final int kiStatusDivorcedNA = 32;
    public static final int kiStatusParent = 4;
    public static final int kiStatusParentNA = 64;
    /**
     * Shared with the caller and written in place by the row listeners, so no separate save step
     * exists in this adapter.
     */
    protected HotspotPreference _Pref;
    /**
     * One row per Type constant, which is eight rows.
     */
    protected final int kiRows = Type.values.length;
    /**
     * Must match the distinct values from getItemViewType, which are 0 to 4.
     */
    protected final int kiRowTypes = 5;
    protected LayoutInflater _Inflater;

    public PreferenceAdapter(Context context, HotspotPreference Pref) {
        _Inflater = LayoutInflater.from(context);
        _Pref = Pref;
    }
    @Override
    public int getCount() {
        return kiRows;
    }
    @Override
    public Object getItem(int i) {
        return i;
    }
    @Override
    public long getItemId(int i) {
        return i;
    }
    @Override
    public int getViewTypeCount() {
        return kiRowTypes;
    }
    @Override
    public int getItemViewType(int position) {
        // Rows are grouped by layout so a recycled convertView always has the right views: the
        // three headers fall to 0 (row_header), and Age and Status share 3 (row_textviewtextview);
        // Preference and Gender use the same switch layout but keep separate types.
        int iType = 0;
        Type ItemType = Type.values[position];
        switch (ItemType) {
            case Name:
                iType = 1;
                break;
            case Preference:
                iType = 2;
                break;
            case Age: case Status:
                iType = 3;
                break;
            case Gender:
                iType = 4;
                break;
        }
        return iType;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list only passes back a convertView of the same view type, so inflating when it is
        // null is enough; the later non-null checks only guard the findViewById calls.
        View rowView = convertView;
        Type ItemType = Type.values[position];
        switch (ItemType) {
            case NameHeader:
                if (rowView == null) {
                    rowView = _Inflater.inflate(R.layout.row_header, parent, false);
                }
                if (rowView != null) {
                    SetText((TextView) rowView.findViewById(R.id.textHeader), "Name");
                }
                break;
            case Name:
                if (rowView == null) {
                    rowView = _Inflater.inflate(R.layout.row_edittext, parent, false);
                }
                if (rowView != null) {
                    EditText TextName = (EditText) rowView.findViewById(R.id.editText);
                    // With an EditText argument this picks the EditText overload of SetText; the
                    // watcher, added once when the row is inflated, then copies every change into
                    // StrName as it is typed.
                    SetText(TextName, _Pref.StrName);
                    if (convertView == null)
                        TextName.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                _Pref.StrName = s.toString();
                            }
                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        });
                }
                break;
            case PreferenceHeader:
                if (rowView == null) {
                    rowView = _Inflater.inflate(R.layout.row_header, parent, false);
                }
                if (rowView != null) {
                    SetText((TextView) rowView.findViewById(R.id.textHeader), "Turn on/off this preference");
                }
                break;
            case Preference:
                if (rowView == null) {
                    rowView = _Inflater.inflate(R.layout.row_textviewswitch, parent, false);
                }
                if (rowView != null) {
                    SetText((TextView) rowView.findViewById(R.id.textView), "Find these Hotspotters");
                    Switch enable = (Switch) rowView.findViewById(R.id.switchValue);
                    enable.setTextOn("On");
                    enable.setTextOff("Off");
                    // The switch starts from bEnable, and toggling it writes the new state
                    // straight back into the shared preference.
                    enable.setChecked(_Pref.bEnable);
                    enable.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            _Pref.bEnable = isChecked;
                        }
                    });
                }
                break;
            case StatusHeader:
                if (rowView == null) {
                    rowView = _Inflater.inflate(R.layout.row_header, parent, false);
                }
                if (rowView != null) {
                    SetText((TextView) rowView.findViewById(R.id.textHeader), "");
                }
                break;
            case Age:
                if (rowView == null) {
                    rowView = _Inflater.inflate(R.layout.row_textviewtextview, parent, false);
                }
                if (rowView != null) {
                    SetText((TextView) rowView.findViewById(R.id.textView), "Age");
                    // The stored bounds are shown as one range, for example iAgeLow 25 and
                    // iAgeHigh 35 give "25-35".
                    SetText((TextView) rowView.findViewById(R.id.textValue), String.format("%d-%d", _Pref.iAgeLow, _Pref.iAgeHigh));
                }
                break;
            case Gender:
                if (rowView == null) {
                    rowView = _Inflater.inflate(R.layout.row_textviewswitch, parent, false);
                }
                if (rowView != null) {
                    SetText((TextView) rowView.findViewById(R.id.textView), "Gender");
                    Switch gender = (Switch) rowView.findViewById(R.id.switchValue);
                    // The checked (on) side reads Female, so bGender is true when the switch shows
                    // Female.
                    gender.setTextOn("Female");
                    gender.setTextOff("Male");
                    gender.setChecked(_Pref.bGender);
                    gender.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            _Pref.bGender = isChecked;
                        }
                    });
                }
                break;
            case Status:
                if (rowView == null) {
                    rowView = _Inflater.inflate(R.layout.row_textviewtextview, parent, false);
                }
                if (rowView != null) {
                    SetText((TextView) rowView.findViewById(R.id.textView), "Status");
                    // The raw flag int is shown only through its decoded phrase.
                    SetText((TextView) rowView.findViewById(R.id.textValue), GetStatusString(_Pref.iFlags));
                }
                break;
        }
        return rowView;
    }
    /**
     * Matches the exact flag value, not single bits: each phrase accepts its set bits, optionally
     * OR-ed with the NA flags of the categories it does not have. For example 1|32 = 33 gives
     * "Married without children", and 1|2|64 = 67 gives "Married and was divorced".
     */
    public static String GetStatusString(int iStatus) {
        String StrStatus;
        switch (iStatus) {
            case kiStatusMarried: case kiStatusMarried | kiStatusDivorcedNA: case kiStatusMarried | kiStatusParentNA: case kiStatusMarried | kiStatusDivorcedNA | kiStatusParentNA:
                StrStatus = "Married without children";
                break;
            case kiStatusDivorced: case kiStatusDivorced | kiStatusMarriedNA: case kiStatusDivorced | kiStatusParentNA: case kiStatusDivorced | kiStatusMarriedNA | kiStatusParentNA:
                StrStatus = "Divorced without children";
                break;
            case kiStatusParent: case kiStatusParent | kiStatusMarriedNA: case kiStatusParent | kiStatusDivorcedNA: case kiStatusParent | kiStatusMarriedNA | kiStatusDivorcedNA:
                StrStatus = "Single parent";
                break;
            case kiStatusMarried | kiStatusDivorced: case kiStatusMarried | kiStatusDivorced | kiStatusParentNA:
                StrStatus = "Married and was divorced";
                break;
            case kiStatusMarried | kiStatusParent: case kiStatusMarried | kiStatusParent | kiStatusDivorcedNA:
                StrStatus = "Married parent";
                break;
            case kiStatusDivorced | kiStatusParent: case kiStatusDivorced | kiStatusParent | kiStatusMarriedNA:
                StrStatus = "Divorced parent";
                break;
            case kiStatusMarried | kiStatusDivorced | kiStatusParent:
                StrStatus = "Married parent and was divorced";
                break;
            // Catches 0 and any value not listed, including a base flag with its own NA flag, such
            // as 1|16 = 17, and all three base flags with any NA bit.
            default:
                StrStatus = "Never hitched and no children";
                break;
        }
        return StrStatus;
    }
    /**
     * Both overloads quietly do nothing when the view is null, so a layout without the looked-up
     * id leaves the row unchanged instead of throwing.
     */
    protected static void SetText(EditText editText, String StrText) {
        if (editText != null) {
            editText.setText(StrText);
        }
    }
    protected static void SetText(TextView textView, String StrText) {
        if (textView != null) {
            textView.setText(StrText);
        }
    }
}
