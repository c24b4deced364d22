/*
 * Edits an age range as a centre age plus a half-width. It shows a summary line, a stepper for the
 * age and a slider for the width. The row views are kept in fields once bound, and their displayed
 * text is the working value. SetAgeDescription reads that text and rewrites iAgeLow and iAgeHigh
 * in the shared HotspotPreference, then refreshes the summary. Both the stepper buttons and the
 * slider call it after each change.
 */
package com.cyletro.hotspot.preference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyletro.hotspot.R;

public class PreferenceAgeAdapter extends BaseAdapter {
    public enum Type {
        Summary, AgeHeader, Age, RangeHeader, Range;
        public static final Type[] values = Type.values();
    }
    /**
     * The stepper keeps the centre age within these bounds, and SetAgeDescription clamps the
     * range to them.
     */
    protected final int kiAgeMin = 18;
    protected final int kiAgeMax = 100;
    protected HotspotPreference _Pref;
    protected final int kiRows = Type.values.length;
    /**
     * Summary is 0, the two headers share 1, Age is 2 and Range is 3.
     */
    protected final int kiRowTypes = 4;
    protected LayoutInflater _Inflater;
    /**
     * Each field holds the most recently bound view for its row and stays null until that row has
     * been shown; SetAgeDescription falls back to the stored bounds while a field is null.
     */
    protected TextView _TextAgeDescription, _TextAge, _TextAgeRange;

    public PreferenceAgeAdapter(Context context, HotspotPreference Pref) {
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
        int iType = 0;
        Type ItemType = Type.values[position];
        switch (ItemType) {
            case AgeHeader: case RangeHeader:
                iType = 1;
                break;
            case Age:
                iType = 2;
                break;
            case Range:
                iType = 3;
                break;
        }
        return iType;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        Type ItemType = Type.values[position];
        switch (ItemType) {
            case AgeHeader:
                if (rowView == null) {
                    rowView = _Inflater.inflate(R.layout.row_header, parent, false);
                }
                if (rowView != null) {
                    PreferenceAdapter.SetText((TextView) rowView.findViewById(R.id.textHeader), "Select an age");
                }
                break;
            case RangeHeader:
                if (rowView == null) {
                    rowView = _Inflater.inflate(R.layout.row_header, parent, false);
                }
                if (rowView != null) {
                    PreferenceAdapter.SetText((TextView) rowView.findViewById(R.id.textHeader), "Select a range for this age");
                }
                break;
            case Summary:
                if (rowView == null) {
                    rowView = _Inflater.inflate(R.layout.row_textview, parent, false);
                }
                if (rowView != null) {
                    _TextAgeDescription =(TextView) rowView.findViewById(R.id.textView);
                    // Summary is position 0, so on first display the stepper and slider fields are
                    // usually still null and the summary comes from the stored bounds.
                    SetAgeDescription();
                }
                break;
            case Age:
                if (rowView == null) {
                    rowView = _Inflater.inflate(R.layout.row_textviewstepper, parent, false);
                }
                if (rowView != null) {
                    _TextAge =(TextView) rowView.findViewById(R.id.textView);
                    // The centre is the integer midpoint, for example 25 and 35 give 30.
                    PreferenceAdapter.SetText(_TextAge, String.format("%d", (_Pref.iAgeLow + _Pref.iAgeHigh) / 2));
                    Button btnPlus = (Button) rowView.findViewById(R.id.btnPlus);
                    btnPlus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the displayed value rather than _Pref, so repeated taps add
                            // up; 100 plus one stays 100.
                            int iAge = Integer.parseInt((String) _TextAge.getText());
                            iAge++;
                            iAge = Math.min(iAge, kiAgeMax);
                            _TextAge.setText(String.format("%d", iAge));
                            SetAgeDescription();
                        }
                    });
                    Button btnMinus = (Button) rowView.findViewById(R.id.btnMinus);
                    btnMinus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int iAge = Integer.parseInt((String) _TextAge.getText());
                            iAge--;
                            // The minus button stops at kiAgeMin, so 18 minus one stays 18.
                            iAge = Math.max(iAge, kiAgeMin);
                            _TextAge.setText(String.format("%d", iAge));
                            SetAgeDescription();
                        }
                    });
                }
                break;
            case Range:
                if (rowView == null) {
                    rowView = _Inflater.inflate(R.layout.row_textviewslider, parent, false);
                }
                if (rowView != null) {
                    _TextAgeRange =(TextView) rowView.findViewById(R.id.textView);
                    // The half-width is the bounds' difference halved with integer division, for
                    // example 25 and 35 give 5; an odd span such as 25 to 36 also gives 5, and is
                    // kept until the user changes the age or the width.
                    PreferenceAdapter.SetText(_TextAgeRange, String.format("%d", (_Pref.iAgeHigh - _Pref.iAgeLow) / 2));
                    SeekBar SliderAge = (SeekBar) rowView.findViewById(R.id.sliderValue);
                    SliderAge.setProgress((_Pref.iAgeHigh - _Pref.iAgeLow) / 2);
                    SliderAge.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Only user drags count, so setting the progress while binding or on a
                            // recycled row never rewrites the preference.
                            if (fromUser) {
                                _TextAgeRange.setText(String.format("%d", progress));
                                SetAgeDescription();
                            }
                        }
                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                }
                break;
        }
        return rowView;
    }
    /**
     * Rebuilds the range as centre minus and plus half-width, then clamps both ends. For example
     * age 20 and width 5 give 15 to 25, which is saved as 18 to 25 and shown as "You prefer age
     * 18-25".
     */
    protected void SetAgeDescription() {
        int iAge;
        int iAgeRange;

        // Determine age range
        if (_TextAge == null) {
            iAge = (_Pref.iAgeLow + _Pref.iAgeHigh) / 2;
        } else {
            iAge = Integer.parseInt((String) _TextAge.getText());
        }
        if (_TextAgeRange == null) {
            iAgeRange = (_Pref.iAgeHigh - _Pref.iAgeLow) / 2;
        } else {
            iAgeRange = Integer.parseInt((String) _TextAgeRange.getText());
        }

        // Make sure the actual age range is set; an age and width that are still those of the
        // stored bounds keep them, so an odd span such as 25 to 36 is not cut to 25 to 35.
        if (iAge != (_Pref.iAgeLow + _Pref.iAgeHigh) / 2 || iAgeRange != (_Pref.iAgeHigh - _Pref.iAgeLow) / 2) {
            _Pref.iAgeLow = iAge - iAgeRange;
            _Pref.iAgeHigh = iAge + iAgeRange;
            // Both ends are clamped, so the range stays within kiAgeMin and kiAgeMax.
            _Pref.iAgeLow = Math.max(_Pref.iAgeLow, kiAgeMin);
            _Pref.iAgeHigh = Math.min(_Pref.iAgeHigh, kiAgeMax);
        }

        // Set the age description
        if (_Pref.iAgeHigh - _Pref.iAgeLow == 0) {
            PreferenceAdapter.SetText(_TextAgeDescription, String.format("You prefer age %d", _Pref.iAgeLow));
        } else {
            PreferenceAdapter.SetText(_TextAgeDescription, String.format("You prefer age %d-%d", _Pref.iAgeLow, _Pref.iAgeHigh));
        }
    }
}
