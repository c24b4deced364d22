/*
 * Supplies the three pages of a tabbed pager, one page per Type constant, with position used
 * directly as the constant's ordinal. getItem creates each fragment only on first request and
 * keeps it in a public field, so later calls return the same instance. getPageTitle asks each
 * fragment class for its static title. instantiateItem also keeps a page that the fragment manager
 * restored after the activity was recreated. OnItem forwards a visibility call to a page's fragment,
 * but only once the page has been created or restored.
 */
package com.cyletro.hotspot;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.cyletro.hotspot.locale.HotspotLocaleFragment;
import com.cyletro.hotspot.map.HotspotMapFragment;
import com.cyletro.hotspot.preference.HotspotPreferenceFragment;

@SuppressWarnings("deprecation")
public class HotspotFragmentPager extends FragmentPagerAdapter
{
    /**
     * Constant order fixes page order: position 0 is Locale, 1 is Map and 2 is Preference, so
     * reordering constants reorders the tabs.
     */
    public enum Type
    {
        Locale,
        Map,
        Preference;

        /**
         * Cached once so each position lookup indexes a shared array instead of allocating a fresh
         * copy from values(); a position outside 0 to 2 throws ArrayIndexOutOfBoundsException.
         */
        public static final Type[] values = values();
    }

    /**
     * Must equal the number of Type constants, or the adapter will ask for a position the lookup
     * array cannot index.
     */
    protected final int kiCountPages = 3;
    /**
     * Stays null until getItem or instantiateItem first hands out this page; OnItem checks for
     * null before using it.
     */
    public HotspotLocaleFragment _FragmentLocales = null;
    public HotspotMapFragment _FragmentMap = null;
    public HotspotPreferenceFragment _FragmentPreferences = null;

    public HotspotFragmentPager(FragmentManager fm)
    {
        super(fm);
    }

    @Override
    public Fragment getItem(int position)
    {
        Fragment Fragment = null;
        Bundle FragmentArgs = new Bundle();
        // For example position 1 selects Map, which returns the cached map fragment.
        Type Tab = Type.values[position];

        switch (Tab)
        {
            case Locale:

                if (_FragmentLocales == null) _FragmentLocales = new HotspotLocaleFragment();
                Fragment = _FragmentLocales;

                break;

            case Map:

                if (_FragmentMap == null) _FragmentMap = new HotspotMapFragment();
                Fragment = _FragmentMap;

                break;

            case Preference:

                if (_FragmentPreferences == null) _FragmentPreferences = new HotspotPreferenceFragment();
                Fragment = _FragmentPreferences;

                break;
        }

        // A new, empty Bundle is attached on every call, including calls that return an already
        // cached fragment.
        if (Fragment != null) Fragment.setArguments(FragmentArgs);

        return Fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // A recreated activity gets its pages back from the fragment manager by tag, without
        // getItem, so they are kept here too.
        Object Item = super.instantiateItem(container, position);

        switch (Type.values[position])
        {
            case Locale: _FragmentLocales = (HotspotLocaleFragment)Item; break;

            case Map: _FragmentMap = (HotspotMapFragment)Item; break;

            case Preference: _FragmentPreferences = (HotspotPreferenceFragment)Item; break;
        }

        return Item;
    }

    @Override
    public int getCount()
    {
        return kiCountPages;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        String StrTitle = null;
        Type Tab = Type.values[position];

        switch (Tab)
        {
            case Locale: StrTitle = HotspotLocaleFragment.GetTitle(); break;

            case Map: StrTitle = HotspotMapFragment.GetTitle(); break;

            case Preference: StrTitle = HotspotPreferenceFragment.GetTitle(); break;
        }

        return StrTitle;
    }

    /**
     * Does nothing for a page whose fragment has not been built yet; the map fragment is the only
     * one that is passed an argument, always true.
     */
    public void OnItem(int position)
    {
        Type Tab = Type.values[position];

        switch (Tab)
        {
            case Locale: if (_FragmentLocales != null ) _FragmentLocales.OnVisible(); break;

            case Map: if (_FragmentMap != null ) _FragmentMap.OnVisible(true); break;

            case Preference: if (_FragmentPreferences != null ) _FragmentPreferences.OnVisible(); break;
        }
    }

}
