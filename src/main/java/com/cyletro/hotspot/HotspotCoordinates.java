/*
 * Holds a latitude and longitude as floats and makes them parcelable, so a position can be written
 * to a Parcel and restored from it. writeToParcel and readFromParcel handle the same two floats in
 * the same order, and CREATOR rebuilds an object through the Parcel constructor.
 */
package com.cyletro.hotspot;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * This class represents the latitude and longitude of the associated location object.
 *
 */
public class HotspotCoordinates implements android.os.Parcelable
{
    public float fLatitude;
    public float fLongitude;

    /**
     * This public constructor initializes the object.
     */
    public HotspotCoordinates()
    {
        fLatitude = 0.0f;
        fLongitude = 0.0f;
    }

    public HotspotCoordinates(Parcel in)
    {
        readFromParcel(in);
    }

    public HotspotCoordinates(LatLng point)
    {
        // Narrowing the map library's doubles to float keeps about seven significant digits.
        fLatitude = (float)point.latitude;
        fLongitude = (float)point.longitude;
    }

    public HotspotCoordinates(float lat, float lng)
    {
        fLatitude =lat;
        fLongitude = lng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int iFlags) {
        // The order here must match readFromParcel: latitude first, then longitude. Changing only
        // one side would swap the coordinates on restore.
        out.writeFloat(fLatitude);
        out.writeFloat(fLongitude);
    }

    protected void readFromParcel(Parcel in)
    {
        fLatitude = in.readFloat();
        fLongitude = in.readFloat();
    }

    public static final Parcelable.Creator<HotspotCoordinates> CREATOR = new Parcelable.Creator<HotspotCoordinates>()
    {
        @Override
        public HotspotCoordinates createFromParcel(Parcel in)
        {
            return new HotspotCoordinates(in);
        }

        @Override
        public HotspotCoordinates[] newArray(int size) {
            return new HotspotCoordinates[size];
        }
    };
}
