/*
 * Holds one matching preference: server and user ids, a name, an age range, a gender, flags and an
 * enabled switch.
 */
package com.cyletro.hotspot.preference;

public class HotspotPreference
{
    public int      iId         = 0;
    public int      iUserId     = 0;
    public String   StrName     = "";
    public int      iAgeLow     = 0;
    public int      iAgeHigh    = 0;
    public boolean  bGender     = false;
    public int      iFlags      = 0;
    public boolean  bEnable     = false;
}
