/*
 * Backs a four-row settings list that asks three yes/no/N/A questions about a person (married,
 * parent, divorced) and ends with a footer explaining "N/A". Each row's position indexes the Type
 * enum, so the enum order fixes the row order. Question rows read and write their own pair of bits
 * in the shared HotspotPreference.iFlags field, and no other state is kept. When a row is
 * displayed, its radio group is set from the flags first and only then given a listener, and that
 * listener writes the user's choice back into the same bits.
 */
package com.cyletro.hotspot.preference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyletro.hotspot.R;

public class PreferenceStatusAdapter extends BaseAdapter
{
    /**
     * Declaration order is row order: position 0 is Married, 1 Parent, 2 Divorced, 3 Footer.
     */
    public static enum Type { Married, Parent, Divorced, Footer;
        /**
         * Cached once so getItemViewType and getView can index by position without copying the
         * enum array on every call.
         */
        public static final Type[] values = Type.values();
    }

    /**
     * Must equal the number of Type constants, because positions 0..kiRows-1 index Type.values; a
     * larger value would throw ArrayIndexOutOfBoundsException there.
     */
    protected final int kiRows = 4;
    /**
     * One type for the three radio rows, which share a layout, and one for the footer; every value
     * from getItemViewType must stay below this.
     */
    protected final int kiRowTypes = 2;

    protected LayoutInflater _Inflater;
    protected HotspotPreference _Pref;

    /**
     * Keeps a reference to Pref rather than a copy, so changes made through the radio rows are
     * seen by whoever owns that object.
     */
    public PreferenceStatusAdapter(Context context, HotspotPreference Pref)
    {
        _Inflater = LayoutInflater.from(context);
        _Pref = Pref;
    }

    @Override
    public int getCount()
    {
        return kiRows;
    }

    @Override
    public Object getItem(int position)
    {
        // The position itself serves as the item, since row content comes from the enum and the
        // flags rather than from a data list.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        return kiRowTypes;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Question rows all report 0, so the list only ever hands getView a recycled
        // row_textviewradios view for them and a row_footer view for position 3.
        int iType = 0;
        Type type = Type.values[position];
        switch (type)
        {
            case Footer:
                iType = 1;
                break;
        }
        return iType;
    }

    // Flag bits in iFlags: married 1 / N/A 0x10, divorced 2 / N/A 0x20, parent 4 / N/A 0x40
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        // Positions are assumed to be 0..3, the range getCount produces.
        final Type type = Type.values[position];
        switch (type)
        {
            case Married:
                if (view == null)
                {
                    view = _Inflater.inflate(R.layout.row_textviewradios, parent, false);
                }
                if (view != null)
                {
                    // The pronoun comes from bGender: true gives "she", false gives "he".
                    PreferenceAdapter.SetText((TextView) view.findViewById(R.id.textView),
                            String.format("Is %s married?",  _Pref.bGender ? "she" : "he"));
                    RadioGroup group = (RadioGroup) view.findViewById(R.id.radioStatus);
                    // Detaching first matters because check() fires the listener; a recycled view
                    // may still carry a listener bound to a different question's bits and would
                    // otherwise overwrite them.
                    group.setOnCheckedChangeListener(null);
                    // Yes is tested before N/A, so if both bits were ever set the row would show
                    // Yes; neither bit set means No.
                    if ((_Pref.iFlags & PreferenceAdapter.kiStatusMarried) == PreferenceAdapter.kiStatusMarried)
                    {
                        group.check(R.id.radioYes);
                    }
                    else if ((_Pref.iFlags & PreferenceAdapter.kiStatusMarriedNA) == PreferenceAdapter.kiStatusMarriedNA)
                    {
                        group.check(R.id.radioNA);
                    }
                    else
                    {
                        group.check(R.id.radioNo);
                    }
                    // Attached only after the group reflects the stored flags, so from here on
                    // only user taps reach it.
                    group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId)
                        {
                            // Stays 0 when the No button is chosen, so No is stored as both of
                            // this question's bits cleared.
                            int iMarried = 0;
                            // XOR toggles a bit, so each guard turns it into a plain clear;
                            // afterwards neither the Yes nor the N/A bit for this question is set,
                            // and other questions' bits are left untouched.
                            if ((_Pref.iFlags & PreferenceAdapter.kiStatusMarried) == PreferenceAdapter.kiStatusMarried)
                            {
                                _Pref.iFlags ^= PreferenceAdapter.kiStatusMarried;
                            }
                            if ((_Pref.iFlags & PreferenceAdapter.kiStatusMarriedNA) == PreferenceAdapter.kiStatusMarriedNA)
                            {
                                _Pref.iFlags ^= PreferenceAdapter.kiStatusMarriedNA;
                            }
                            // For example, with the N/A bit set and the user picking Yes, the step
                            // above clears N/A and this switch selects the married bit to OR in.
                            switch (checkedId)
                            {
                                case R.id.radioYes:
                                    iMarried = PreferenceAdapter.kiStatusMarried;
                                    break;
                                case R.id.radioNA:
                                    iMarried = PreferenceAdapter.kiStatusMarriedNA;
                                    break;
                            }
                            // OR-ing 0 for No leaves both bits cleared.
                            _Pref.iFlags |= iMarried;
                        }
                    });
                }
                break;
            case Parent:
                if (view == null)
                {
                    view = _Inflater.inflate(R.layout.row_textviewradios, parent, false);
                }
                if (view != null)
                {
                    PreferenceAdapter.SetText((TextView) view.findViewById(R.id.textView),
                            String.format("Is %s a parent?",  _Pref.bGender ? "she" : "he"));
                    RadioGroup group = (RadioGroup) view.findViewById(R.id.radioStatus);
                    // Same pattern as the Married row, but using the parent bits.
                    group.setOnCheckedChangeListener(null);
                    if ((_Pref.iFlags & PreferenceAdapter.kiStatusParent) == PreferenceAdapter.kiStatusParent)
                    {
                        group.check(R.id.radioYes);
                    }
                    else if ((_Pref.iFlags & PreferenceAdapter.kiStatusParentNA) == PreferenceAdapter.kiStatusParentNA)
                    {
                        group.check(R.id.radioNA);
                    }
                    else
                    {
                        group.check(R.id.radioNo);
                    }
                    group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId)
                        {
                            int iParent = 0;
                            // Clears both parent bits the same way as the Married row does, before
                            // the selected one is set again.
                            if ((_Pref.iFlags & PreferenceAdapter.kiStatusParent) == PreferenceAdapter.kiStatusParent)
                            {
                                _Pref.iFlags ^= PreferenceAdapter.kiStatusParent;
                            }
                            if ((_Pref.iFlags & PreferenceAdapter.kiStatusParentNA) == PreferenceAdapter.kiStatusParentNA)
                            {
                                _Pref.iFlags ^= PreferenceAdapter.kiStatusParentNA;
                            }
                            switch (checkedId)
                            {
                                case R.id.radioYes:
                                    iParent = PreferenceAdapter.kiStatusParent;
                                    break;
                                case R.id.radioNA:
                                    iParent = PreferenceAdapter.kiStatusParentNA;
                                    break;
                            }
                            _Pref.iFlags |= iParent;
                        }
                    });
                }
                break;
            case Divorced:
                if (view == null)
                {
                    view = _Inflater.inflate(R.layout.row_textviewradios, parent, false);
                }
                if (view != null)
                {
                    PreferenceAdapter.SetText((TextView) view.findViewById(R.id.textView),
                            String.format("Was %s divorced?",  _Pref.bGender ? "she" : "he"));
                    RadioGroup group = (RadioGroup) view.findViewById(R.id.radioStatus);
                    // Same pattern as the other question rows, using the divorced bits.
                    group.setOnCheckedChangeListener(null);
                    if ((_Pref.iFlags & PreferenceAdapter.kiStatusDivorced) == PreferenceAdapter.kiStatusDivorced)
                    {
                        group.check(R.id.radioYes);
                    }
                    else if ((_Pref.iFlags & PreferenceAdapter.kiStatusDivorcedNA) == PreferenceAdapter.kiStatusDivorcedNA)
                    {
                        group.check(R.id.radioNA);
                    }
                    else
                    {
                        group.check(R.id.radioNo);
                    }
                    group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId)
                        {
                            int iDivorced = 0;
                            // The divorced Yes and N/A bits are cleared here; choosing No leaves
                            // both of them off.
                            if ((_Pref.iFlags & PreferenceAdapter.kiStatusDivorced) == PreferenceAdapter.kiStatusDivorced)
                            {
                                _Pref.iFlags ^= PreferenceAdapter.kiStatusDivorced;
                            }
                            if ((_Pref.iFlags & PreferenceAdapter.kiStatusDivorcedNA) == PreferenceAdapter.kiStatusDivorcedNA)
                            {
                                _Pref.iFlags ^= PreferenceAdapter.kiStatusDivorcedNA;
                            }
                            switch (checkedId)
                            {
                                case R.id.radioYes:
                                    iDivorced = PreferenceAdapter.kiStatusDivorced;
                                    break;
                                case R.id.radioNA:
                                    iDivorced = PreferenceAdapter.kiStatusDivorcedNA;
                                    break;
                            }
                            _Pref.iFlags |= iDivorced;
                        }
                    });
                }
                break;
            case Footer:
                // Inflated from its own layout, which lines up with view type 1, so it never
                // receives a radio-row view to reuse.
                if (view == null)
                {
                    view = _Inflater.inflate(R.layout.row_footer, parent, false);
                }
                if (view != null)
                {
                    // Static text only; the footer reads no flags and attaches no listener.
                    PreferenceAdapter.SetText((TextView) view.findViewById(R.id.textHeader), "N/A = Not Applicable or Doesn't Matter");
                }
                break;
        }

        return view;
    }
}
