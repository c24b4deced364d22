/*
 * Holds one saved place for a user: its notification settings, name and address parts, contact
 * details, image key and coordinates. It can cross Android component boundaries as a Parcelable.
 * Parcel data carries no field names, so writeToParcel and readFromParcel must write and read the
 * same fields in the same order and with the same types. CREATOR rebuilds an instance through the
 * Parcel constructor.
 */
package com.cyletro.hotspot.locale;

import android.os.Parcel;
import android.os.Parcelable;

public class HotspotLocale implements Parcelable {
	
	public int iId;
	public int iUserId;
	public int iPreferenceId;
	public boolean bNotify;
	public int iNotifyDistance;
	public int iNotifyMin;
	public int iNotifyMax;
	public int iLocaleId;
	public String StrName;
	public String StrAddress;
	public String StrBorough;
	public String StrCity;
	public String StrState;
	public String StrZip;
	public int iFlags;
	public int iRating;
	public String StrPhone;
	public String StrWebsite;
	public String StrImage;
	public String StrRef;
	public float fLatitude;
	public float fLongitude;
	
	/**
	 * Android looks up this static CREATOR to unmarshal the class, for example from Intent extras.
	 */
	public static final Parcelable.Creator<HotspotLocale> CREATOR = new Parcelable.Creator<HotspotLocale>() {
        public HotspotLocale createFromParcel(Parcel in) {
    		return new HotspotLocale(in);
        }
      
        public HotspotLocale[] newArray(int size) {
        	return new HotspotLocale[size];
        }
	};
	
	/**
	 * Defaults are zero, false and empty strings, so no String field starts out null.
	 */
	public HotspotLocale() {
		
		iId = 0;
		iUserId = 0;
		iPreferenceId = 0;
		bNotify = false;
		iNotifyDistance = 0;
		iNotifyMin = 0;
		iNotifyMax = 0;
		iLocaleId = 0;
		StrName = "";
		StrAddress = "";
		StrBorough = "";
		StrCity = "";
		StrState = "";
		StrZip = "";
		iFlags = 0;
		iRating = 0;
		StrPhone = "";
		StrWebsite = "";
		StrImage = "";
		StrRef = "";
		fLatitude = 0;
		fLongitude = 0;
	}
		
	/**
	 * Fills every field straight from the parcel. A string that was written as null reads back as
	 * null.
	 */
	public HotspotLocale(Parcel in) {
		readFromParcel(in);
	}
		
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int iFlags) {
		// This sequence must match readFromParcel exactly, so adding a field means adding it in
		// the same position in both methods.
		out.writeInt(iId);
		out.writeInt(iUserId);
		out.writeInt(iPreferenceId);
		// Parcel has no boolean write here, so the flag is stored as 1 or 0.
		out.writeInt(bNotify ? 1 : 0);
		out.writeInt(iNotifyDistance);
		out.writeInt(iNotifyMin);
		out.writeInt(iNotifyMax);
		out.writeInt(iLocaleId);
		out.writeString(StrName);
		out.writeString(StrAddress);
		out.writeString(StrBorough);
		out.writeString(StrCity);
		out.writeString(StrState);
		out.writeString(StrZip);
		out.writeInt(iFlags);
		out.writeInt(iRating);
		out.writeString(StrPhone);
		out.writeString(StrWebsite);
		out.writeString(StrImage);
		out.writeString(StrRef);
		out.writeFloat(fLatitude);
		out.writeFloat(fLongitude);
	}
		
	protected void readFromParcel(Parcel in) {
		iId = in.readInt();
		iUserId = in.readInt();
		iPreferenceId = in.readInt();
		// Any stored value other than 1 reads back as false.
		bNotify = in.readInt() == 1 ? true : false;
		iNotifyDistance = in.readInt();
		iNotifyMin = in.readInt();
		iNotifyMax = in.readInt();
		iLocaleId = in.readInt();
		StrName = in.readString();
		StrAddress = in.readString();
		StrBorough = in.readString();
		StrCity = in.readString();
		StrState = in.readString();
		StrZip = in.readString();
		iFlags = in.readInt();
		iRating = in.readInt();
		StrPhone = in.readString();
		StrWebsite = in.readString();
		StrImage = in.readString();
		StrRef = in.readString();
		fLatitude = in.readFloat();
		fLongitude = in.readFloat();
	}
}
