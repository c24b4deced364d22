/*
 * Builds map marker options for a locale. The marker sits at the locale's latitude and longitude,
 * with the name as title and "address, city" as snippet. Its icon is a bitmap drawn by
 * CreatePoint, always in the stand form. A LocalePoint instance only pairs a locale with its
 * marker, filling the fields that the base class getters read.
 */
package com.cyletro.hotspot.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cyletro.hotspot.locale.HotspotLocale;

public class LocalePoint extends HotspotMapPoint
{
	public static final int  ColorSpot		= 0xFFFFFFFF;
	
	public static final int  ColorLine		= 0xFFC0C0C0;
	protected static final int Transparent	= 0;
	
	public static final int Radius			=15;
	public static final int RadiusSpot		= 3;
	
	// Creates the marker options for a locale pin
	public static MarkerOptions Create(HotspotLocale Locale, int iColor)
	{
		// Create the marker options
	    return new MarkerOptions()
				.position(new LatLng(Locale.fLatitude, Locale.fLongitude))
				.title(Locale.StrName)
				.snippet(String.format("%s, %s", Locale.StrAddress, Locale.StrCity))
				.icon(BitmapDescriptorFactory.fromBitmap(CreatePoint(iColor, true)));
	}

	
	// Draws a colored circle with a highlight spot, on a stand line when bStand is set
	public static Bitmap CreatePoint(int iColor, boolean bStand)
	{
		// With Radius 15, the stand pin is 30 px wide and 90 px tall, and the flat pin is a 60 by
		// 60 square.
		final int iHeight		= Radius*2*3;
		final int iFlatWidth	= Radius*2*2;
		final int iFlatHeight	= Radius*2*2;
		
		final int iWidth		= Radius*2;
		final int iWidthCenter	= iWidth/2;
		
		Bitmap Pin	= Bitmap.createBitmap(bStand ? iWidth : iFlatWidth, bStand ? iHeight : iFlatHeight, Bitmap.Config.ARGB_8888);
		Canvas Canvas1		= new Canvas(Pin);
		Paint Paint1 		= new Paint();
		Paint1.setAntiAlias(true);
		
		// Five one-pixel vertical lines at x = 13 to 17 form a 5 px wide stand over the full
		// height. The circle drawn afterwards covers the stand's top part.
		if (bStand)
		{
			Paint1.setColor(ColorLine);
			Canvas1.drawLine(iWidthCenter-2, 0, iWidthCenter-2, iHeight, Paint1);
			Canvas1.drawLine(iWidthCenter-1, 0, iWidthCenter-1, iHeight, Paint1);
			Canvas1.drawLine(iWidthCenter,   0, iWidthCenter,   iHeight, Paint1);
			Canvas1.drawLine(iWidthCenter+1, 0, iWidthCenter+1, iHeight, Paint1);
			Canvas1.drawLine(iWidthCenter+2, 0, iWidthCenter+2, iHeight, Paint1);
		}
		else
		{
			Paint1.setColor(Transparent);
			Canvas1.drawRect(0, 0, iFlatWidth,iFlatHeight, Paint1);
		}

		Paint1.setColor(iColor);
		// On the stand pin, the circle is centred at (15,15) and fills the top 30 px. On the flat
		// pin, it is centred at (30,30), the middle of the square.
		Canvas1.drawCircle(bStand ? Radius : Radius*2, bStand ? Radius : Radius*2, Radius, Paint1);
		// Highlight spot, offset up and left from the circle center
		Paint1.setColor(ColorSpot);
		// The highlight spot has radius 3 and is centred at (10,10) on the stand pin or (25,25) on
		// the flat pin.
		Canvas1.drawCircle(bStand ? Radius-5 : Radius*2-5, bStand ? Radius-5 : Radius*2-5, RadiusSpot, Paint1);

		return Pin;
	}

	/**
	 * These are opaque gray and opaque red ARGB values.
	 */
	public static final int ColorLocale	= 0xFF808080;
	public static final int ColorHotspot= 0xFFFF0000;
	
	/**
	 * The inherited GetId reads the locale stored here and returns 0 if it is null.
	 */
	public LocalePoint(HotspotLocale Locale, Marker Marker)
	{
		_Marker		= Marker;
		_Locale		= Locale;		
	}
}
