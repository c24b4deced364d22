package com.cyletro.hotspot.map;

import com.google.android.gms.maps.model.Marker;
import com.cyletro.hotspot.HotspotCoordinates;
import com.cyletro.hotspot.locale.HotspotLocale;

/**
 * Base class for points shown on the map
 */

public class HotspotMapPoint
{
	protected HotspotLocale _Locale;
	protected Marker _Marker;
	
	/*
	 * Gets the marker associated with the point instance
	 */
	public Marker GetMarker()
	{ return _Marker; }

	/*
	 * Gets the metadata associated with the locale instance
	*/
	public HotspotLocale GetLocale()
	{ return _Locale; }
	
	/**
	 * Gets the ID of the hotspot/locale (or 0 when no locale is set)
	 */
	public int GetId()
	{ return _Locale == null ? 0 : _Locale.iLocaleId; }
	
	/**
	 * Reads the locale directly, so this throws when no locale is set; subclasses without a locale
	 * must override it.
	 */
	public HotspotCoordinates GetLocation()
	{ return new HotspotCoordinates(_Locale.fLatitude, _Locale.fLongitude); }
}
