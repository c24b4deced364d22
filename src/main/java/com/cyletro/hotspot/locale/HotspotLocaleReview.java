/*
 * Holds one review of a place: its author and place ids, creation date, name, description, float
 * rating, image name and flags. It can be passed between Android components as a Parcelable.
 * writeToParcel and readFromParcel must handle the fields in the same order and with the same
 * types, because the parcel stores values only by position.
 */
package com.cyletro.hotspot.locale;

import android.os.Parcel;
import android.os.Parcelable;

public class HotspotLocaleReview implements Parcelable {
	
	public static final int kiMaxEncodedImage = 16384;
	public static final String kStrValueImageDefault = "0.jpg";
	
	public int iId;
	public String StrCreateDate;
	public int iUserId;
	public int iLocaleId;
	public String StrName;
	public String StrDescription;
	public float fRating;
	public String StrImage;
	public int iFlags;
	
	public static final Parcelable.Creator<HotspotLocaleReview> CREATOR = new Parcelable.Creator<HotspotLocaleReview>() {
        public HotspotLocaleReview createFromParcel(Parcel in) {
    		return new HotspotLocaleReview(in);
        }
      
        public HotspotLocaleReview[] newArray(int size) {
        	return new HotspotLocaleReview[size];
        }
	};
	
	/**
	 * Defaults are zero and empty strings, so no String field starts out null.
	 */
	public HotspotLocaleReview() {
		
		iId = 0;
		StrCreateDate = "";
		iUserId = 0;
		iLocaleId = 0;
		StrName = "";
		StrDescription = "";
		fRating = 0.0f;
		StrImage = "";
		iFlags = 0;
	}
		
	public HotspotLocaleReview(Parcel in) {
		readFromParcel(in);
	}
		
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int iFlags) {
		// The order here must mirror readFromParcel; the rating is written as a float, so it must
		// be read back with readFloat.
		out.writeInt(iId);
		out.writeString(StrCreateDate);
		out.writeInt(iUserId);
		out.writeInt(iLocaleId);
		out.writeString(StrName);
		out.writeString(StrDescription);
		out.writeFloat(fRating);
		out.writeString(StrImage);
		out.writeInt(iFlags);
	}
		
	/**
	 * Reads the fields in the same positional order they were written; a null string written
	 * earlier reads back as null.
	 */
	protected void readFromParcel(Parcel in) {
		iId = in.readInt();
		StrCreateDate = in.readString();
		iUserId = in.readInt();
		iLocaleId = in.readInt();
		StrName = in.readString();
		StrDescription = in.readString();
		fRating = in.readFloat();
		StrImage = in.readString();
		iFlags = in.readInt();
	}
}
