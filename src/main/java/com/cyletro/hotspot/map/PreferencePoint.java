/*
 * Builds a placeholder marker: a filled circle on a transparent square, placed at the given
 * coordinates with waiting text as title and snippet. A PreferencePoint wraps the added marker
 * together with sex, age and flag values. It starts with no locale, which SetLocale can attach
 * later, and Update replaces the marker's text. Its location is read from the marker's current
 * position rather than from a locale.
 */
package com.cyletro.hotspot.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cyletro.hotspot.HotspotCoordinates;
import com.cyletro.hotspot.locale.HotspotLocale;

/**
 * A class used to manage complex points
 */

public class PreferencePoint extends HotspotMapPoint
{
	/**
	 * Alpha 0x55 (85 of 255) makes this red circle partly see-through.
	 */
	public static final int  Color		= 0x55FF0000;
	public static final int Radius		= 10;
	protected static final int Transparent	= 0;
	
	public static MarkerOptions Create(HotspotCoordinates Coord, int iColor)
	{
		// With the default radius of 10, the bitmap is 40 by 40, with the circle centred at
		// (20,20).
		return PreferencePoint.Create(Coord, Radius, iColor);
	}
	
	// Creates the marker options for a preference point
	public static MarkerOptions Create(HotspotCoordinates Coord, int iRadius, int iColor)
	{
		// Create the pin
		Bitmap Point = Bitmap.createBitmap(iRadius*4, iRadius*4, Bitmap.Config.ARGB_8888);
		Canvas Canvas1= new Canvas(Point);
		Paint Paint1 = new Paint();
		Paint1.setAntiAlias(true);
		
		Paint1.setColor(Transparent);
		Canvas1.drawRect(0, 0, iRadius*4,iRadius*4, Paint1);
		Paint1.setColor(iColor);
		// Centring the circle in the 4 by iRadius square leaves iRadius px of transparent margin
		// on every side.
		Canvas1.drawCircle(iRadius*2, iRadius*2, iRadius, Paint1);
		
	    return new MarkerOptions()
				.position(new LatLng(Coord.fLatitude, Coord.fLongitude))
				.title("Please wait...")
				.snippet("Finding Hotspotters...")
				.icon(BitmapDescriptorFactory.fromBitmap(Point));
	}
	public PreferencePoint(boolean bFemale, int iAge, int iFlags, Marker Marker)
	{ 
		_bFemale	= bFemale;
		_iAge		= iAge;
		_iFlags		= iFlags;
		_Marker		= Marker;
		// With no locale set, the inherited GetId returns 0 until SetLocale is called.
		_Locale		= null;
	}
	
	/*
	 * Gets the location of this point's marker
	 */
	@Override
	public HotspotCoordinates GetLocation()
	{
		// The result follows the marker wherever it currently is, with the double coordinates
		// narrowed to float.
		LatLng LatLng = _Marker.getPosition();
		return new HotspotCoordinates((float)LatLng.latitude, (float)LatLng.longitude);
	}
	
	/*
	 * Assigns the given locale to this point
	 */
	public void SetLocale(HotspotLocale Locale)
	{ _Locale = Locale; }

	/*
	 * Updates the title/snippet with provided text
	 */
	public void Update(String StrTitle, String StrSnippet)
	{
		_Marker.setTitle(StrTitle);
		_Marker.setSnippet(StrSnippet);
	}
	
	public boolean IsFemale()
	{ return _bFemale; }

	public int GetAge()
	{ return _iAge; }
	
	public int GetFlags()
	{ return _iFlags; }
	
	protected boolean _bFemale;
	protected int _iAge;
	protected int _iFlags;
}
