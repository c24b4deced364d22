package com.cyletro.hotspot.map;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.cyletro.hotspot.HotspotCoordinates;
import com.cyletro.hotspot.HotspotFragmentPager;
import com.cyletro.hotspot.MainActivity;
import com.cyletro.hotspot.locale.HotspotLocale;

import java.util.ArrayList;

/*
 * Content provider supplying search suggestions for locales.
 */
public class SearchProvider extends ContentProvider
{
	@Override
	public boolean onCreate()
	{
		// Radius 0 and default coordinates are used until a map update arrives through update().
		_iRadius	= 0;
		_Coord		= new HotspotCoordinates();
		
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		try
		{
			// Columns are list <_id, suggest_text_1, suggest_text_2>
			String StrColumns[] = {"_id", SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2};
			// Throws when selectionArgs is null or empty; the catch below then returns null.
			String StrSearch	= selectionArgs[0];
			
			if (StrSearch != null && StrSearch.length() > 0)
			{
				switch (_UriMatcher.match(uri))
				{
				case kiSuggest:
					// We've searched before! Return last lookup. Otherwise, search.
					if (_StrSearch == null || !_StrSearch.equalsIgnoreCase(StrSearch))
					{
						 _StrSearch = StrSearch;

						// Create the cursor, find based on the given coordinate
						MatrixCursor Matrix	= new MatrixCursor(StrColumns);
						// The concierge fills the cursor using the last map center and radius
						// stored by update().
						MainActivity._CurrentUser._Concierge.FindLocales(_StrSearch, _Coord, _iRadius, Matrix);
						return Matrix;
						
					}
					else
					{
						// Search up to last search and return that
						if (_StrSearch.equalsIgnoreCase(StrSearch))
							return GetLastSearch(StrColumns);
					}
					break;
				}
			}
		}
		catch(Exception ex)
		{
			// Any failure is printed and the query returns null, which means no suggestions. The
			// search text is forgotten, so the same text searches again next time.
			_StrSearch = null;
			String Str =ex.getMessage();
			System.out.println(Str);
		}
		// An empty search text or a URI other than the suggestion path also returns null.
		return null;
	}
	
	@Override
	public String getType(Uri uri)
	{ return null; }

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{ return null; }
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{ return 0; }
	
	/**
	 * Callers must call this before query(); it only stores state in this provider and always
	 * reports 0 rows changed.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		// Each source uses this update call to assign relevant information
		//  before calling query() to return desired results
		switch (_UriMatcher.match(uri))
		{
		case kiSearch:
			// We've searched...
			_StrSearch	= values.getAsString("Name");			
			break;
			
		case kiSuggest:
			break;
			
		case kiMap:
			// We've pinched the map...
			_iRadius		= values.getAsInteger("Radius");
			_Coord.fLatitude	= values.getAsFloat("Lat");
			_Coord.fLongitude	= values.getAsFloat("Lng");
			break;
		}

		return 0;
	}
	
	// Returns the last search results...
	protected MatrixCursor GetLastSearch(String StrColumns[])
	{
		// Get the search results of the current user instance
		MainActivity Activity		= MainActivity._CurrentUser.GetActivity();
		// Assumes the map tab holds a HotspotMapFragment; any other fragment makes the cast throw.
		HotspotMapFragment Map		= (HotspotMapFragment)Activity.GetTab(HotspotFragmentPager.Type.Map.ordinal());
		ArrayList<HotspotLocale> aLocales	= Map.GetSearchResults();
		
		// Create and populate the results?
		int iCount = aLocales.size();
		
		// An empty result list returns null rather than an empty cursor.
		if (iCount > 0)
		{
			MatrixCursor Matrix	= new MatrixCursor(StrColumns);
			
			for (int x = 0; x < iCount; x++)
			{
				HotspotLocale Locale = aLocales.get(x);
				String StrAddress = String.format("%s, %s", Locale.StrAddress, Locale.StrCity);
				
				// The row index doubles as the suggestion _id, so it only matches positions in the
				// current result list.
				Matrix.addRow(new String[] {Integer.toString(x), Locale.StrName, StrAddress});
			}
			
			return Matrix;
		}
		return null;
	}
	
	public static final int kiSearch	= 1;
	public static final int kiSuggest	= 2;
	public static final int kiMap		= 3;

	private HotspotCoordinates _Coord;
	private String _StrSearch;
	private int _iRadius;

	protected static final String kStrAuthority = "com.cyletro.hotspot.map.SearchProvider";
	
	// The main URI to query against (our search documents).
	protected static final Uri kSearchURI = Uri.parse("content://" + kStrAuthority + "/search");
	
	// The main URI to query against (our surrounding area).
	protected static final Uri kMapURI = Uri.parse("content://" + kStrAuthority + "/map");
	
	public static final UriMatcher _UriMatcher = buildUriMatcher();
	private static UriMatcher buildUriMatcher()
	{
		final UriMatcher Matcher = new UriMatcher(UriMatcher.NO_MATCH);
		
		// main Search dialog
		Matcher.addURI(kStrAuthority, "search", kiSearch);

		// Search suggestions
		Matcher.addURI(kStrAuthority, SearchManager.SUGGEST_URI_PATH_QUERY, kiSuggest);

		// Map area updates
		Matcher.addURI(kStrAuthority, "map", kiMap);
		
		return Matcher;
	}
}
