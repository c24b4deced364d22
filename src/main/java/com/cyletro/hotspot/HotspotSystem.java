/*
 * Holds the app-wide settings. The static k constants are built-in defaults, and each instance
 * field starts at its default value until something assigns it. The message flag constants are bit
 * values that are combined with |.
 */
package com.cyletro.hotspot;

public class HotspotSystem
{
    public static final float kfLocationDistanceMin = 10;
    public static final float kfReviewImageQuality = 4;
    public static final float kfLocationOffset = (float)0.0005;
    public static final int kiGuestMaxLocale = 5;
    public static final int kiGuestMaxPreference = 3;
    /**
     * The products are 604800, 3600, 600 and 1800; kiLocationTimeoutMin is the plain value 30.
     */
    public static final int kiVersionTimeout = 60 * 60 * 24 * 7;
    public static final int kiSystemTimeout = 60 * 60;
    public static final int kiLocationTimeoutMin = 30;
    public static final int kiLocationTimeout = 60 * 10;
    public static final int kiLocationBackgroundTimeout = 60 * 30;

    /**
     * Combine with bitwise OR, for example kiMsgFlagShow | kiMsgFlagOKCancel = 5.
     */
    public static final int kiMsgFlagShow = 1; // Show message.
    public static final int kiMsgFlagYesNo = 2; // Show Yes and No options.
    public static final int kiMsgFlagOKCancel = 4; // Show OK and Cancel options.
    public static final int kiMsgFlagNoGuest = 8; // Do not show for guest users.
    public static final int kiMsgFlagText = 16; // Show edit text.
    /**
     * 48 is 32 + 16, so it also contains the kiMsgFlagText bit; test (flags & 48) == 48 to tell
     * secure text apart from plain text.
     */
    public static final int kiMsgFlagTextSecure = 48; // Show password text.
    public static final int kiMsgFlagTag1 = 39320;
    public static final int kiMsgFlagTag2 = 39321;

    /**
     * Evaluates to 121.
     */
    public static final int kiReviewTimeout = 60 * 2 + 1;

    /**
     * A fresh instance has iId 0, StrVersion "0.0.0", empty message strings and zero flags, with
     * all numeric limits set from the constants above.
     */
    public int iId = 0;
    public String StrVersion = "0.0.0";
    public int iVersionTimeout = kiVersionTimeout;
    public int iSystemTimeout = kiSystemTimeout;
    public int iLocationTimeout = kiLocationTimeout;
    public int iLocationBackgroundTimeout = kiLocationBackgroundTimeout;
    public boolean bLocationThrottle = false;
    public float fLngOffset = kfLocationOffset;
    public float fLatOffset = kfLocationOffset;
    public boolean bGuestSignIn = true;
    public int iGuestMaxLocale = kiGuestMaxLocale;
    public int iGuestMaxPreference = kiGuestMaxPreference;
    public float fReviewImageQuality = kfReviewImageQuality;
    public int iReviewTimeout = kiReviewTimeout;
    public String StrReviewInstruction = "";
    public int iReviewInstructionFlags = 0;
    public String StrReviewNotice = "";
    public int iReviewNoticeFlags = 0;
    public String StrReviewConfirmation = "";
    public int iReviewConfirmationFlags = 0;
    public String StrReviewConfirmationExtra = "";
    public int iReviewConfirmationExtraFlags = 0;
    public boolean bShowGuestPct = true;
    public String StrMsg1 = "";
    public int iMsg1Flags = 0;
    public String StrMsg2 = "";
    public int iMsg2Flags = 0;
}
