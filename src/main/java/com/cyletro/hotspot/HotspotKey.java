/*
 * Holds the string names used as keys, each spelled exactly like its constant. Many pair by name
 * with settings fields in HotspotSystem, such as GuestMaxLocale with iGuestMaxLocale.
 */
package com.cyletro.hotspot;

public class HotspotKey
{
    /**
     * Each value is identical to its constant's name, so the constant names and the key text are
     * the same set; changing one value would break that match for code that builds keys from
     * either.
     */
    public static final String Value = "Value";
    public static final String Code = "Code";
    public static final String Enable = "Enable";
    public static final String Ref = "Ref";
    public static final String UserId = "UserId";
    public static final String GuestMaxLocale = "GuestMaxLocale";
    public static final String GuestMaxPreference = "GuestMaxPreference";
    public static final String GuestSignIn = "GuestSignIn";
    public static final String CreateDate = "CreateDate";
    public static final String DeviceToken = "DeviceToken";
    /**
     * These names pair with the version, timeout and throttle fields of HotspotSystem:
     * iVersionTimeout, iSystemTimeout, iLocationTimeout, iLocationBackgroundTimeout and
     * bLocationThrottle.
     */
    public static final String Version = "Version";
    public static final String VersionMin = "VersionMin";
    public static final String VersionTimeout = "VersionTimeout";
    public static final String SystemTimeout = "SystemTimeout";
    public static final String LocationTimeout = "LocationTimeout";
    public static final String LocationBackgroundTimeout = "LocationBackgroundTimeout";
    public static final String LocationThrottle = "LocationThrottle";
    public static final String AppVersion = "AppVersion";
    public static final String PlatformId = "PlatformId";
    public static final String PlatformVersion = "PlatformVersion";
    /**
     * User profile keys; Pwd holds the password text, the same value HotspotReceptionist gathers
     * and confirms before registering an email.
     */
    public static final String Email = "Email";
    public static final String Pwd = "Pwd";
    public static final String FirstName = "FirstName";
    public static final String LastName = "LastName";
    public static final String Address = "Address";
    public static final String Phone = "Phone";
    public static final String City = "City";
    public static final String State = "State";
    public static final String Zip = "Zip";
    public static final String Country = "Country";
    public static final String Gender = "Gender";
    public static final String BirthDate = "BirthDate";
    public static final String Description = "Description";
    public static final String Website = "Website";
    public static final String Image = "Image";
    /**
     * LatOffset and LngOffset pair with HotspotSystem's fLatOffset and fLngOffset, both defaulting
     * to kfLocationOffset; Lat, Lng and Radius name a position and a distance.
     */
    public static final String LatOffset = "LatOffset";
    public static final String LngOffset = "LngOffset";
    public static final String Lat = "Lat";
    public static final String Lng = "Lng";
    public static final String Radius = "Radius";
    public static final String LocaleId = "LocaleId";
    public static final String PreferenceId = "PreferenceId";
    /**
     * Each review text key has a matching Flags key, just as HotspotSystem keeps every review
     * string next to an int flags field.
     */
    public static final String Review = "Review";
    public static final String ReviewConfirmation = "ReviewConfirmation";
    public static final String ReviewConfirmationFlags = "ReviewConfirmationFlags";
    public static final String ReviewConfirmationExtra = "ReviewConfirmationExtra";
    public static final String ReviewConfirmationExtraFlags = "ReviewConfirmationExtraFlags";
    public static final String ReviewInstruction = "ReviewInstruction";
    public static final String ReviewInstructionFlags = "ReviewInstructionFlags";
    public static final String ReviewNotice = "ReviewNotice";
    public static final String ReviewNoticeFlags = "ReviewNoticeFlags";
    public static final String ReviewImageQuality = "ReviewImageQuality";
    public static final String ReviewTimeout = "ReviewTimeout";
    /**
     * ShowGuestPct, Msg1, Msg2 and their Flags keys pair with bShowGuestPct, StrMsg1, iMsg1Flags,
     * StrMsg2 and iMsg2Flags in HotspotSystem.
     */
    public static final String ShowGuestPct = "ShowGuestPct";
    public static final String Msg1 = "Msg1";
    public static final String Msg1Flags = "Msg1Flags";
    public static final String Msg2 = "Msg2";
    public static final String Msg2Flags = "Msg2Flags";
    public static final String Priority = "Priority";
    /**
     * Plural names such as Preferences, Locales, Reviews, Users and Guests sit beside singular
     * ones such as Locale; the two forms are separate keys and are not interchangeable.
     */
    public static final String Preferences = "Preferences";
    public static final String Locales = "Locales";
    public static final String Reviews = "Reviews";
    public static final String Total = "Total";
    public static final String Notify = "Notify";
    /**
     * Paired bounds: NotifyMin with NotifyMax and AgeLow with AgeHigh, each pair alongside its own
     * Notify or Age key.
     */
    public static final String NotifyMin = "NotifyMin";
    public static final String NotifyMax = "NotifyMax";
    public static final String Age = "Age";
    public static final String AgeLow = "AgeLow";
    public static final String AgeHigh = "AgeHigh";
    public static final String Index = "Index";
    public static final String Id = "Id";
    public static final String Name = "Name";
    public static final String Users = "Users";
    public static final String UserLocales = "UserLocales";
    public static final String Guests = "Guests";
    public static final String NotifyDistance = "NotifyDistance";
    public static final String UserName = "UserName";
    public static final String Borough = "Borough";
    public static final String Rating = "Rating";
    public static final String Locale = "Locale";
    public static final String Flags = "Flags";
    public static final String Msg = "Msg";
    public static final String SignIn = "SignIn";
}
