/*
 * Plain account record with public fields for identity, age, a gender flag, a counter, flags and a
 * position. The constructor sets every number to zero, the gender flag to false and every string
 * to empty, so no field starts out null.
 */
package com.cyletro.hotspot;

/**
 * This class contains the user account information.
 *
 */
public class HotspotAccount
{
    public int iId;
    public int iAge;
    public boolean bGender;
    public int iCounter;

    public String StrFirstName;
    public String StrLastName;
    public String StrUserName;
    public String StrEmail;

    public int iFlags;

    public float fLatitude;
    public float fLongitude;

    /**
     * Public constructor to initialize the object.
     */
    public HotspotAccount()
    {
        iId = 0;
        iAge = 0;
        bGender = false;
        iCounter = 0;

        StrFirstName = "";
        StrLastName = "";
        StrUserName = "";
        StrEmail = "";

        iFlags = 0;

        fLatitude = 0.0f;
        fLongitude = 0.0f;
    }
}
