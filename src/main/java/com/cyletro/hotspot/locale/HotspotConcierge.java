/*
 * Keeps the current user's locales, the map tab's locale markers and the review screens in step
 * with a server. Each outgoing request is a map of named values handed to the user's _Operator.
 * Each On method takes a JSON reply, checks its Msg ordinal against HotspotMessage.Type, and then
 * updates the user's locale list, the map fragment or the review list. Images are cached in the
 * application's _MapResources, keyed by their URL string, and the inner GetLocaleImage task
 * fetches them off the UI thread. During login, OnUserLocales sets a target count and each handled
 * locale image advances a counter until OnLogin runs. The review handlers assume the newest review
 * sits at index 0 of _ArrayLocaleReviews.
 */
package com.cyletro.hotspot.locale;

import android.app.Activity;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import com.cyletro.hotspot.AlertMsg;
import com.cyletro.hotspot.HotspotApp;
import com.cyletro.hotspot.HotspotCoordinates;
import com.cyletro.hotspot.HotspotFragmentPager;
import com.cyletro.hotspot.HotspotMessage;
import com.cyletro.hotspot.MainActivity;
import com.cyletro.hotspot.R;
import com.cyletro.hotspot.RSAEncryption;
import com.cyletro.hotspot.map.HotspotMapFragment;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotspotConcierge
{
	// Constants
	protected final static int kiLocaleBar        = 1 << 0;
	protected final static int kiLocaleRestaurant = 1 << 1;
	protected final static int kiLocaleCafe       = 1 << 2;
	protected final static int kiLocaleClub       = 1 << 3;
	protected final static int kiLocaleGallery    = 1 << 4;
	protected final static int kiLocaleMuseum     = 1 << 5;
	protected final static int kiLocaleCasino     = 1 << 6;
	protected final static int kiLocaleStadium    = 1 << 7;
	protected final static int kiLocaleMall       = 1 << 8;
	protected final static int kiLocaleOther      = 1 << 9;
	/**
	 * Each category owns one bit, from 1 through 512. OR-ing all ten gives 1023, the value
	 * CreateSearchMap always sends as the Flags filter.
	 */
	protected final static int kiLocaleAll        = kiLocaleBar |
		                                            kiLocaleRestaurant |
		                                            kiLocaleCafe |
		                                            kiLocaleClub |
		                                            kiLocaleGallery |
		                                            kiLocaleMuseum |
		                                            kiLocaleCasino |
		                                            kiLocaleStadium |
		                                            kiLocaleMall |
		                                            kiLocaleOther;

	// Members
	protected ArrayList<HotspotLocaleReview> _ArrayLocaleReviews = null;
	/**
	 * Raised when the user's locale list or one of its images changes, and cleared by the first
	 * IsLocalesUpdated call that sees it.
	 */
	protected boolean _bUpdatedLocales                           = false;
	/**
	 * Set by CreateLocale before its request and read by OnCreateLocale to choose between two
	 * paths: the reply joins the user's list, or it is only shown for review on the map.
	 */
	protected boolean _bAddLocale                                = false;
	/**
	 * Once IsReviewed sets this, it stays true for the rest of this object's life.
	 */
	protected boolean _bReviewMessage                            = false;
	/**
	 * _iLocales is the number of entries in the last user-locale reply, and _iLocaleImages counts
	 * how many of their images have been handled so far; see OnLocaleImage().
	 */
	protected int _iLocales                                      = 0;
	protected int _iLocaleImages                                 = 0;
	/**
	 * Encoded image for the review being created. OnCreateLocaleReview splits it into chunks once
	 * the server returns the review id, and then drops it.
	 */
	protected String _StrLastReviewImage                         = null;
	/**
	 * Review screens registered by SetLocaleReview and SetLocaleReviews; each is null until its
	 * setter is called.
	 */
	protected LocaleReviewActivity _ActivityReview               = null;
	protected LocaleReviewsActivity _ActivityReviews             = null;

	// Methods
	public HotspotConcierge()
	{
	}

	// Get the updated locales status.
	public boolean IsLocalesUpdated()
	{
		boolean bResult = false;

		// A read-and-clear flag: true is returned once per raise, so a second call with no new
		// change gives false.
		if (_bUpdatedLocales)
		{
			_bUpdatedLocales = false;
			bResult          = true;
		}

		return bResult;
	}

	// Get the user reviewed status.
	public boolean IsReviewed()
	{
		boolean bResult = true;

		// Only the first call returns false. It also sets the flag, so every later call returns
		// true.
		if (!_bReviewMessage)
		{
			_bReviewMessage = true;
			bResult         = false;
		}

		return bResult;
	}

	// Get the locale.
	public HotspotLocale GetLocale(int iIndex)
	{
		// Any index outside 0 to count-1, including a negative one, gives null instead of reaching
		// the user's list.
		return ((iIndex >= 0) && (iIndex < GetUserLocaleCount())
			    ? MainActivity._CurrentUser.GetLocale(iIndex)
				: null);
	}

	// Get the user locale.
	public HotspotLocale GetUserLocale(int iIndex)
	{
		return GetLocale(iIndex);
	}

	// Create or update the user locale.
	public void SetUserLocale(HotspotLocale UserLocale, int iIndex)
	{
		// A negative index does nothing. Otherwise the local list is updated first, and the server
		// request then carries the index as Priority.
		if (iIndex >= 0)
		{
			MainActivity._CurrentUser.SetLocale(UserLocale, iIndex);

			Map<String, Object> userLocale = new HashMap<String, Object>();
			userLocale.put("UserId", UserLocale.iUserId);
			userLocale.put("LocaleId", UserLocale.iLocaleId);
			userLocale.put("PreferenceId", UserLocale.iPreferenceId);
			userLocale.put("Priority", iIndex);
			userLocale.put("Notify", UserLocale.bNotify);
			userLocale.put("NotifyDistance", UserLocale.iNotifyDistance);
			userLocale.put("NotifyMin", UserLocale.iNotifyMin);
			userLocale.put("NotifyMax", UserLocale.iNotifyMax);
			// An iId of 0 marks a locale the server has not yet confirmed, so a create is sent.
			// Any other iId updates that row, and Id is added to the map only in this case.
			if (UserLocale.iId == 0) MainActivity._CurrentUser._Operator.CreateUserLocale(userLocale);
			else
			{
				userLocale.put("Id", UserLocale.iId);
				MainActivity._CurrentUser._Operator.SetUserLocale(userLocale);
			}
		}
	}

	// Return the locale created by this user.
	public boolean OnCreateLocale(JSONObject locale)
	{
		boolean bResult = false;

		if (locale != null)
		{
			try
			{
				// The reply's Msg ordinal indexes the enum values. An ordinal out of range throws,
				// the catch below swallows it, and the result stays false.
				HotspotMessage.Type Msg = HotspotMessage.Type.values[locale.getInt("Msg")];
				if (Msg == HotspotMessage.Type.CreateLocale)
				{
					// The flag holds the choice made by the latest CreateLocale call.
					if (_bAddLocale)
					{
						HotspotLocale Locale = new HotspotLocale();
						// The new entry starts with iId 0, as an unconfirmed locale owned by the
						// current user. OnLocale fills this same object and returns it.
						Locale.iId           = 0;
						Locale.iUserId       = MainActivity._CurrentUser.GetId();
						Locale               = OnLocale(locale, Locale);
						MainActivity._CurrentUser.AddLocale(Locale);
					}
					else
					{
						// On this path the locale is only handed to the map tab's review view and
						// is not stored in the user's list.
						MainActivity       Activity    = MainActivity._CurrentUser.GetActivity();
						HotspotMapFragment MapFragment = (HotspotMapFragment)Activity.GetTab(HotspotFragmentPager.Type.Map.ordinal());
						MapFragment.OnReview(OnLocale(locale, new HotspotLocale()));
					}

					bResult = true;
				}
			} catch (JSONException j)
			  {
				String Str = j.getMessage();
				System.out.println((Str != null) ? Str : "");
			  }
			  catch (Exception e)
			  {
				String Str = e.getMessage();
				System.out.println((Str != null) ? Str : "");
			  }
		}

		return bResult;
	}

	// Create the locale.
	public void CreateLocale(HotspotLocale Locale, boolean bAddLocale)
	{
		// Nothing is sent without a non-empty Ref or while no user id above 0 is set. The routing
		// flag changes only when the request actually goes out.
		if ((Locale != null) && (Locale.StrRef != null) && (Locale.StrRef.length() > 0) && (MainActivity._CurrentUser.GetId() > 0))
		{
			_bAddLocale = bAddLocale;

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("UserId", MainActivity._CurrentUser.GetId());
			map.put("Ref", Locale.StrRef);
			MainActivity._CurrentUser._Operator.CreateLocale(map);
		}
	}

	// Return the user locale created by this user.
	public boolean OnCreateUserLocale(JSONObject userLocale)
	{
		boolean bResult = false;

		if (userLocale != null)
		{
			try
			{
				HotspotMessage.Type Msg = HotspotMessage.Type.values[userLocale.getInt("Msg")];
				if (Msg == HotspotMessage.Type.CreateUserLocale)
				{
					// Both the user id and the locale id must be positive. The row id then decides
					// between confirming the local entry and rolling it back.
					int iId      = userLocale.getInt("Id");
					int iUserId  = userLocale.getInt("UserId");
					int iLocaleId = userLocale.getJSONObject("Locale").getInt("Id");
					if ((iUserId > 0) && (iLocaleId > 0))
					{
						if (iId > 0) // Keep the user created locale.
						{
							HotspotLocale UserLocale = MainActivity._CurrentUser.FindLocale(iLocaleId);
							// Only an entry that is still unconfirmed (iId 0) and belongs to the
							// same user and locale is confirmed. A repeated reply for an already
							// confirmed locale therefore changes nothing and returns false.
							if ((UserLocale != null) && (UserLocale.iId == 0) && (UserLocale.iUserId == iUserId) && (UserLocale.iLocaleId == iLocaleId))
							{
								UserLocale.iId = iId;
								// The confirmed locale is written back at its own index, since
								// other locales may have been added after it.
								MainActivity._CurrentUser.SetLocale(UserLocale, MainActivity._CurrentUser.GetLocaleIndex(iLocaleId));

								MainActivity       Activity    = MainActivity._CurrentUser.GetActivity();
								HotspotMapFragment MapFragment = (HotspotMapFragment)Activity.GetTab(HotspotFragmentPager.Type.Map.ordinal());
								MapFragment.UpdateLocale(UserLocale);
								bResult = true;
							}
						}
						else // Remove the user created locale.
						{
							// A failed creation removes only the last entry of the user's list,
							// and only if its locale id matches; a matching entry elsewhere in the
							// list stays. The result stays false on this path.
							int iIndex               = GetUserLocaleCount() - 1;
							HotspotLocale UserLocale = GetLocale(iIndex);
							if ((UserLocale != null) && (UserLocale.iLocaleId == iLocaleId))
								MainActivity._CurrentUser.RemoveLocale(iIndex);
						}
					}
				}
			}
			catch (JSONException j)
			{
				String Str = j.getMessage();
				System.out.println((Str != null) ? Str : "");
			} catch (Exception e)
			  {
				String Str = e.getMessage();
				System.out.println((Str != null) ? Str : "");
			  }
		}

		return bResult;
	}

	// Create user locale.
	public boolean CreateUserLocale(JSONObject locale, int iLocaleId, boolean bCreating)
	{
		HotspotLocale Locale = new HotspotLocale();

		// OnLocale fills and returns the same object, so the parsed locale is what the other
		// overload stores when the locale is new.
		Locale = OnLocale(locale, Locale);

		return CreateUserLocale(Locale, iLocaleId, bCreating);
	}

	// Create user locale.
	public boolean CreateUserLocale(HotspotLocale Locale, int iLocaleId, boolean bCreating)
	{
		boolean bResult          = true;
		// There are four cases. Not stored and not creating: the locale is added locally with iId
		// 0, its image is started, and the request is sent. Stored and creating: the request is
		// sent for the stored entry. Stored and not creating, or not stored and creating: false is
		// returned and nothing is sent.
		HotspotLocale UserLocale = MainActivity._CurrentUser.FindLocale(iLocaleId);
		if ((UserLocale == null) && !bCreating)
		{
			UserLocale            = Locale;
			UserLocale.iId        = 0;
			UserLocale.iUserId    = MainActivity._CurrentUser.GetId();
			UserLocale.iLocaleId  = iLocaleId;
			// From here on the method uses the value AddLocale returns, not the passed object.
			UserLocale            = MainActivity._CurrentUser.AddLocale(UserLocale);
			SetLocaleImage(HotspotMessage.Type.CreateUserLocale, UserLocale.iLocaleId, UserLocale.StrImage); // Get or download the image.
			// Turning bCreating on lets the send block below run for the entry just added.
			bCreating             = true;
		}

		if ((UserLocale != null) && bCreating)
		{
			Map<String, Object> userLocale = new HashMap<String, Object>();
			userLocale.put("LocaleId", UserLocale.iLocaleId);
			userLocale.put("UserId", UserLocale.iUserId);
			userLocale.put("PreferenceId", UserLocale.iPreferenceId);
			userLocale.put("Notify", UserLocale.bNotify);
			userLocale.put("NotifyDistance", UserLocale.iNotifyDistance);
			userLocale.put("NotifyMin", UserLocale.iNotifyMin);
			userLocale.put("NotifyMax", UserLocale.iNotifyMax);
			// Priority is the list count at this point, taken after any local add above.
			userLocale.put("Priority", GetUserLocaleCount());
			MainActivity._CurrentUser._Operator.CreateUserLocale(userLocale);
			// Raises the flag that IsLocalesUpdated reports once.
			_bUpdatedLocales = true;
		}
		else bResult = false;

		return bResult;
	}

	// Return the user locales created by this user.
	public boolean OnUserLocales(JSONArray userLocales)
	{
		boolean bResult = false;

		if (userLocales != null)
		{
			try
			{
				// Both login counters are reset before any image is handled. _iLocales counts
				// every array entry, including entries whose Msg is not GetUserLocales.
				_iLocaleImages = 0;
				_iLocales = userLocales.length();
				for (int x = 0; x < userLocales.length(); x++)
				{
					JSONObject userLocale = userLocales.getJSONObject(x);
					if (userLocale != null)
					{
						HotspotMessage.Type Msg = HotspotMessage.Type.values[userLocale.getInt("Msg")];
						if (Msg == HotspotMessage.Type.GetUserLocales)
						{
							HotspotLocale UserLocale = new HotspotLocale();
							// The row fields (ids and notify settings) come from the outer object
							// and the place fields from its nested Locale object; both are written
							// into one HotspotLocale.
							UserLocale               = OnUserLocale(userLocale, UserLocale);
							UserLocale               = OnLocale(userLocale.getJSONObject("Locale"), UserLocale);
							if (UserLocale != null)
							{
								MainActivity._CurrentUser.AddLocale(UserLocale);
								// Each added locale feeds the image counter through
								// SetLocaleImage, so the login completes once all of their images
								// are handled.
								SetLocaleImage(HotspotMessage.Type.GetUserLocales, UserLocale.iLocaleId, UserLocale.StrImage); // Get or download the image.
								bResult = true;
							}
						}
					}
				}
			}
			catch (JSONException j)
			{
				String Str = j.getMessage();
				System.out.println((Str != null) ? Str : "");
			}
			catch (Exception e)
			{
				String Str = e.getMessage();
				System.out.println((Str != null) ? Str : "");
			}
		}

		return bResult;
	}

	// Set the user locale from the JSON.
	protected HotspotLocale OnUserLocale(JSONObject userLocale, HotspotLocale UserLocale)
	{
		if ((userLocale != null) && (UserLocale != null))
		{
			try
			{
				// A missing key stops parsing at that field. Earlier fields keep their new values,
				// later ones keep their old values, and the object is still returned.
				UserLocale.iId             = userLocale.getInt("Id");
				UserLocale.iUserId         = userLocale.getInt("UserId");
				UserLocale.iPreferenceId   = userLocale.getInt("PreferenceId");
				UserLocale.bNotify         = userLocale.getBoolean("Notify");
				UserLocale.iNotifyDistance = userLocale.getInt("NotifyDistance");
				UserLocale.iNotifyMin      = userLocale.getInt("NotifyMin");
				UserLocale.iNotifyMax      = userLocale.getInt("NotifyMax");
			}
			catch (JSONException j)
			{
				String Str = j.getMessage();
				System.out.println((Str != null) ? Str : "");
			}
			catch (Exception e)
			{
				String Str = e.getMessage();
				System.out.println((Str != null) ? Str : "");
			}
		}

		return UserLocale;
	}

	// Set the locale from the JSON.
	protected HotspotLocale OnLocale(JSONObject locale, HotspotLocale Locale)
	{
		if ((locale != null) && (Locale != null))
		{
			try
			{
				// The partial-fill rule of OnUserLocale applies here too: fields before a missing
				// key are set, and the object is returned either way. Lat and Lng arrive as
				// doubles and are narrowed to float.
				Locale.iLocaleId = locale.getInt("Id");
				Locale.StrName   = locale.getString("Name");
				Locale.StrAddress = locale.getString("Address");
				Locale.StrBorough = locale.getString("Borough");
				Locale.StrCity   = locale.getString("City");
				Locale.StrState  = locale.getString("State");
				Locale.StrZip    = locale.getString("Zip");
				Locale.iFlags    = locale.getInt("Flags");
				Locale.iRating   = locale.getInt("Rating");
				Locale.StrPhone  = locale.getString("Phone");
				Locale.StrWebsite = locale.getString("Website");
				Locale.StrImage  = locale.getString("Image");
				Locale.StrRef    = locale.getString("Ref");
				Locale.fLatitude  = (float)locale.getDouble("Lat");
				Locale.fLongitude = (float)locale.getDouble("Lng");
			}
			catch (JSONException j)
			{
				String Str = j.getMessage();
				System.out.println((Str != null) ? Str : "");
			}
			catch (Exception e)
			{
				String Str = e.getMessage();
				System.out.println((Str != null) ? Str : "");
			}
		}

		return Locale;
	}

	// Return the locale found by this reference.
	public boolean OnLocaleByRef(JSONObject locale)
	{
		boolean bResult = true;

		try
		{
			// A null argument or a missing Id ends in a catch and returns false. Otherwise the
			// parsed locale is added to the map tab, together with whether the user already stores
			// it.
			int iLocaleId = locale.getInt("Id");

			HotspotLocale           Locale    = new HotspotLocale();
			Locale    = OnLocale(locale, Locale);

			MainActivity Activity          = MainActivity._CurrentUser.GetActivity();
			HotspotMapFragment MapFragment = (HotspotMapFragment)Activity.GetTab(HotspotFragmentPager.Type.Map.ordinal());
			MapFragment.AddLocale(Locale, true, IsUserLocaleExist(iLocaleId), false);
		}
		catch (JSONException j)
		{
			String Str = j.getMessage();
			System.out.println((Str != null) ? Str : "");
			bResult = false;
		}
		catch (Exception e)
		{
			String Str = e.getMessage();
			System.out.println((Str != null) ? Str : "");
			bResult = false;
		}

		return bResult;
	}

	// Request the locale found by this reference.
	public void GetLocaleByRef(String StrRef)
	{
		// Requires a non-empty reference and a current user id above 0.
		if ((StrRef != null) && (StrRef.length() > 0) && (MainActivity._CurrentUser.GetId() > 0))
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("UserId", MainActivity._CurrentUser.GetId());
			map.put("Ref", StrRef);
			MainActivity._CurrentUser._Operator.GetLocaleByRef(map);
		}
	}

	// Return the locales nearby.
	public boolean OnLocalesNearby(JSONArray locales)
	{
		boolean bResult = false;

		MainActivity       Activity    = MainActivity._CurrentUser.GetActivity();
		HotspotMapFragment MapFragment = (HotspotMapFragment)Activity.GetTab(HotspotFragmentPager.Type.Map.ordinal());
		try
		{
			// The reply is ignored unless the map asked for a refresh or is searching for a
			// preference locale.
			if ((MapFragment.IsRefreshLocales() || MapFragment.IsSearchPreferenceLocale()) && (locales != null))
			{
				if (!MapFragment.IsSearchPreferenceLocale()) MapFragment.Clear(true, false); // Keep the locales while searching for a preference locale.
				for (int x = 0; x < locales.length(); x++)
				{
					JSONObject locale = locales.getJSONObject(x);
					if (locale != null)
					{
						HotspotMessage.Type Msg = HotspotMessage.Type.values[locale.getInt("Msg")];
						if (Msg == HotspotMessage.Type.GetLocalesNearby)
						{
							int iLocaleId = locale.getInt("Id");

							HotspotLocale Locale = new HotspotLocale();
							Locale               = OnLocale(locale, Locale);

							// In a preference search, the first matching entry is handed to the
							// map and the method returns at once, which skips the wider search at
							// the end.
							if (MapFragment.IsSearchPreferenceLocale())
							{
								MapFragment.SetPreferenceLocale(Locale);
								return true;
							}
							MapFragment.AddLocale(Locale, false, IsUserLocaleExist(iLocaleId), false);
							bResult = true;
						}
					}
				}
		  }
		}
		catch (JSONException j)
		{
			String Str = j.getMessage();
			System.out.println((Str != null) ? Str : "");
		}
		catch (Exception e)
		{
			String Str = e.getMessage();
			System.out.println((Str != null) ? Str : "");
		}

		// Reached with false when a preference search found no matching entry, including after an
		// exception, so the map searches again with radius 100.
		if (MapFragment.IsSearchPreferenceLocale() && !bResult) MapFragment.GetPreferenceLocale(100); // Search again with a wider radius.
		return bResult;
	}

	// Request the locales found by this location.
	public void GetLocalesNearby(HotspotCoordinates Coord, int iRadius)
	{
		// CreateSearchMap gives null without a user id above 0, and then no request is sent.
		Map<String, Object> map = CreateSearchMap(null, Coord, iRadius);
		if (map != null) MainActivity._CurrentUser._Operator.GetLocalesNearby(map);
	}

	// Return the locales found.
	public MatrixCursor OnFindLocales(JSONArray locales, boolean bFound, MatrixCursor CursorLocales)
	{
		if (locales != null)
		{
			try
			{
				MainActivity       Activity    = MainActivity._CurrentUser.GetActivity();
				HotspotMapFragment MapFragment = (HotspotMapFragment)Activity.GetTab(HotspotFragmentPager.Type.Map.ordinal());
				// When bFound is false, the rows become search suggestions. Each one goes to the
				// map's search results and into the cursor as its array position, its name and
				// "address, city"; for example, row 2 with "12 Elm St, Oakdale".
				if (!bFound) MapFragment.Clear(false, true); // Clear only the search results.
				for (int x = 0; x < locales.length(); x++)
				{
					JSONObject locale = locales.getJSONObject(x);
					if (locale != null)
					{
						HotspotMessage.Type Msg = HotspotMessage.Type.values[locale.getInt("Msg")];
						if ((Msg == HotspotMessage.Type.FindLocales) || (Msg == HotspotMessage.Type.FindLocale))
						{
							// Found locales go straight onto the map, together with whether the
							// user already stores them.
							if (bFound)
							{
								int iLocaleId = locale.getInt("Id");

								HotspotLocale Locale = new HotspotLocale();
								Locale               = OnLocale(locale, Locale);
								MapFragment.AddLocale(Locale, true, IsUserLocaleExist(iLocaleId), false);
							}
							else
							{
								HotspotLocale Locale = new HotspotLocale();
								Locale = OnLocale(locale, Locale);
								MapFragment.AddSearchResult(Locale);
								String StrAddress = String.format("%s, %s", Locale.StrAddress, Locale.StrCity);
								CursorLocales.addRow(new String[] { Integer.toString(x), Locale.StrName, StrAddress });
							}
						}
					}
				}
				// The caller's cursor comes back even after a failure, holding any rows added
				// before it.
				return CursorLocales;
			}
			catch (JSONException j)
			{
				String Str = j.getMessage();
				System.out.println((Str != null) ? Str : "");
			}
			catch (Exception e)
			{
				String Str = e.getMessage();
				System.out.println((Str != null) ? Str : "");
			}
		}

		return CursorLocales;
	}

	// Find the locale.
	public void FindLocale(String StrName, HotspotCoordinates Coords, int iRadius)
	{
		Map<String, Object> map = CreateSearchMap(StrName, Coords, iRadius);
		if (map != null) MainActivity._CurrentUser._Operator.FindLocale(map);
	}

	// Return the locales found.
	public MatrixCursor FindLocales(String StrName, HotspotCoordinates Coords, int iRadius, MatrixCursor CursorLocales)
	{
		try
		{
			// Returns null when the name is empty, no user id is set, or the request or its
			// parsing fails. This operator call hands back the reply as a return value, and it is
			// parsed here at once.
			if ((StrName != null) && (StrName.length() > 0))
			{
				Map<String, Object> map = CreateSearchMap(StrName, Coords, iRadius);
				if (map != null)
				{
					JSONObject jsonObject = MainActivity._CurrentUser._Operator.FindLocales(map);
					JSONArray locales     = jsonObject.getJSONArray("Locales");
					if (locales != null) return OnFindLocales(locales, false, CursorLocales);
				}
			}
		}
		catch (JSONException j)
		{
			String Str = j.getMessage();
			System.out.println((Str != null) ? Str : "");
		}
		catch (Exception e)
		{
			String Str = e.getMessage();
			System.out.println((Str != null) ? Str : "");
		}

		return null;
	}

	// Get the locale image and update the locale.
	public boolean OnLocaleImage(JSONObject image)
	{
		if (image != null)
		{
			try
			{
				// Only a GetLocaleImage reply for a locale the user stores is handled. True is
				// returned for such a locale even when the server sends an empty image value.
				HotspotMessage.Type Msg = HotspotMessage.Type.values[image.getInt("Msg")];
				if (Msg == HotspotMessage.Type.GetLocaleImage)
				{
					int iLocaleId = image.getInt("Id");
					if (iLocaleId > 0)
					{
						HotspotLocale Locale = MainActivity._CurrentUser.FindLocale(iLocaleId);
						if (Locale != null)
						{
							String StrImage = image.getString("Value");

							// A non-empty URL replaces the stored one and starts a fetch. An empty
							// one counts the locale at once, so the login count can still finish.
							if ((StrImage != null) && (StrImage.length() > 0))
							{
								Locale.StrImage = StrImage;
								MainActivity._CurrentUser.SetLocale(Locale, MainActivity._CurrentUser.GetLocaleIndex(iLocaleId));
								SetLocaleImage(HotspotMessage.Type.GetLocaleImage, iLocaleId, null); // Get or download the image, which counts the locale.
							}
							else OnLocaleImage();

							return true;
						}
					}
				}
			}
			catch (JSONException j)
			{
				String Str = j.getMessage();
				System.out.println((Str != null) ? Str : "");
			}
			catch (Exception e)
			{
				String Str = e.getMessage();
				System.out.println((Str != null) ? Str : "");
			}
		}

		return false;
	}

	// Complete the login once all locale images are handled.
	protected void OnLocaleImage()
	{
		// The pre-increment with an equality test means OnLogin runs only on the call that brings
		// the counter to _iLocales. For 3 locales that is the third call; a fourth call reaches 4,
		// misses the target and does nothing. A false result from OnLogin is reported as a login
		// error.
		if ((++_iLocaleImages == _iLocales) && !MainActivity._CurrentUser.OnLogin(false)) MainActivity._CurrentUser._Operator.OnError(null, R.string.StrErrorLogin);
	}

	// Set the locale image.
	protected void SetLocaleImage(HotspotMessage.Type Msg, int iLocaleId, String StrImage)
	{
		// Locale ids of 0 or less are ignored and not counted.
		if (iLocaleId > 0)
		{
			try
			{
				MainActivity Activity = MainActivity._CurrentUser.GetActivity();
				HotspotApp MyApp      = (HotspotApp)Activity.getApplication();

				switch (Msg)
				{
					case CreateUserLocale:
					case GetUserLocales:
						// For a newly added or loaded user locale there are three outcomes. A
						// non-empty URL already in the cache counts the locale now. An uncached
						// URL starts a download whose task does the counting. An empty URL asks
						// the server for an image instead.
						if ((StrImage != null) && (StrImage.length() > 0))
						{
							if (MyApp._MapResources.get(StrImage) == null)
								new GetLocaleImage(null).execute(Msg.ordinal(), iLocaleId, 0);
							else
								OnLocaleImage();
						}
						else GetLocaleImage(iLocaleId, null); // Get the image from the server.
						break;

					case GetLocaleImage:
						// The task looks up the stored locale by id and downloads the URL saved on
						// it.
						if (MyApp._MapResources.get(StrImage) == null)
							new GetLocaleImage(null).execute(Msg.ordinal(), iLocaleId, 0);
						else
							OnLocaleImage();
						break;

					default:
						break;
				}
			}
			catch (Exception e)
			{
				String Str = e.getMessage();
				System.out.println((Str != null) ? Str : "");
			}
		}
	}

	// Get the image from the server.
	protected void GetLocaleImage(int iLocaleId, String StrRef)
	{
		// A null reference is sent as an empty Ref.
		if (iLocaleId > 0)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("UserId", MainActivity._CurrentUser.GetId());
			map.put("LocaleId", iLocaleId);
			map.put("Ref", StrRef != null ? StrRef : "");
			MainActivity._CurrentUser._Operator.GetLocaleImage(map);
		}
	}

	// Set the locale last review image.
	public void SetLocaleLastReviewImage(String StrImage)
	{
		_StrLastReviewImage = StrImage;
	}

	// Create the locale review.
	public void OnCreateLocaleReview(JSONObject localeReview)
	{
		try
		{
			int iId = localeReview.getInt("Id");
			if (iId > 0)
			{
				// The review id from the reply is written onto index 0, the newest local review.
				int iLength                  = (_StrLastReviewImage == null) ? 0 : _StrLastReviewImage.length();
				_ArrayLocaleReviews.get(0).iId = iId;
				if (iLength > 0)
				{
					// fImages is the length divided by the limit, plus 1, rounded up into iImages.
					// With a limit of 1000 and 2500 characters, 3.5 becomes 4: the loop runs x =
					// 1..3, sends characters 0-1000, 1000-2000 and 2000-2500 with Index 2, 3 and
					// 4, and Total is 4. With exactly 2000 characters, 3.0 stays 3 and two chunks
					// go out.
					float fImages = ((float)iLength / HotspotLocaleReview.kiMaxEncodedImage) + 1.0f;
					int iImages   = (int)fImages;
					if (fImages > (float)iImages) iImages++;

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("UserId", MainActivity._CurrentUser.GetId());
					map.put("LocaleId", localeReview.getInt("LocaleId"));
					map.put("Name", localeReview.getString("Name"));
					map.put("Description", localeReview.getString("Description"));
					map.put("Rating", localeReview.getDouble("Rating"));
					map.put("Total", iImages);
					// Flags carries the new review's id.
					map.put("Flags", iId);
					// Every chunk request reuses this one map, with Image and Index replaced
					// before each send.
					for (int x = 1; x < iImages; x++)
					{
						int iStart = (x - 1) * HotspotLocaleReview.kiMaxEncodedImage;
						map.put("Image", _StrLastReviewImage.substring(iStart, iStart + Math.min(iLength, HotspotLocaleReview.kiMaxEncodedImage)));
						if (iLength > HotspotLocaleReview.kiMaxEncodedImage) iLength -= HotspotLocaleReview.kiMaxEncodedImage;
						map.put("Index", x + 1);
						CreateLocaleReview(map);
					}

					// The pending image is dropped once its chunks are sent, so a later review
					// without an image takes the else path.
					_StrLastReviewImage = null;
				}
				else if (localeReview.getInt("Flags") == 0) SetLocaleReview(HotspotMessage.Type.CreateLocaleReview, OnLocaleReview(localeReview)); // No image to send.
			}
		}
		catch (JSONException j)
		{
			String Str = j.getMessage();
			System.out.println((Str != null) ? Str : "");
		}
		catch (Exception e)
		{
			String Str = e.getMessage();
			System.out.println((Str != null) ? Str : "");
		}
	}

	// Create the locale review.
	public boolean CreateLocaleReview(Map<String, Object> map)
	{
		// Always returns true, whatever the operator call does.
		MainActivity._CurrentUser._Operator.CreateLocaleReview(map);
		return true;
	}

	// Clear the locale reviews.
	public void ClearLocaleReviews()
	{
		if (_ArrayLocaleReviews != null)
		{
			// Setting the list to null, not just empty, makes the next GetLocaleReviews call ask
			// the server again.
			_ArrayLocaleReviews.clear();
			_ArrayLocaleReviews = null;
		}
	}

	// Return the locale reviews.
	public boolean OnLocaleReviews(JSONArray localeReviews)
	{
		boolean bResult = false;

		if (localeReviews != null)
		{
			try
			{
				// Each reply replaces the list. Inserting every review at index 0 leaves the list
				// in reverse of the server order, so the last array entry ends up first.
				_ArrayLocaleReviews = new ArrayList<HotspotLocaleReview>();
				for (int x = 0; x < localeReviews.length(); x++)
				{
					JSONObject localeReview = localeReviews.getJSONObject(x);
					if (localeReview != null)
					{
						HotspotMessage.Type Msg = HotspotMessage.Type.values[localeReview.getInt("Msg")];
						if (Msg == HotspotMessage.Type.GetLocaleReviews)
						{
							HotspotLocaleReview LocaleReview = OnLocaleReview(localeReview);
							if (LocaleReview != null)
							{
								_ArrayLocaleReviews.add(0, LocaleReview);
								// SetLocaleReview then sets the image of that same index-0 entry
								// and may start its download.
								if (SetLocaleReview(HotspotMessage.Type.GetLocaleReviews, LocaleReview)) bResult = true;
							}
						}
					}
				}

				// The list screen redraws once after the loop, and only if at least one review was
				// accepted.
				if (bResult && (_ActivityReviews != null))
				{
					LocaleReviewsAdapter adapter = (LocaleReviewsAdapter)_ActivityReviews.getListAdapter();
					adapter.notifyDataSetChanged();
				}
			}
			catch (JSONException j)
			{
				String Str = j.getMessage();
				System.out.println((Str != null) ? Str : "");
			}
			catch (Exception e)
			{
				String Str = e.getMessage();
				System.out.println((Str != null) ? Str : "");
			}
		}

		return bResult;
	}

	// Return the locale reviews.
	public ArrayList<HotspotLocaleReview> GetLocaleReviews(int iLocaleId)
	{
		if (iLocaleId > 0)
		{
			// A cached list, even an empty one, is returned without a request. Otherwise the
			// request is sent and null is returned.
			if (_ArrayLocaleReviews != null) return _ArrayLocaleReviews; // Use the existing locale reviews.

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("UserId", MainActivity._CurrentUser.GetId());
			map.put("LocaleId", iLocaleId);
			MainActivity._CurrentUser._Operator.GetLocaleReviews(map);
		}

		return null;
	}

	// Return the number of locale reviews.
	public int GetLocaleReviewCount()
	{
		return ((_ArrayLocaleReviews == null) ? 0 : _ArrayLocaleReviews.size());
	}

	// Confirm the review by the user.
	public void OnLocaleReviewConfirm(JSONObject confirm)
	{
		try
		{
			// The reply applies to index 0, the newest review. An Id of 0 sets its iFlags to 1 and
			// passes the review's own name to the screen; any other Id passes the server's Value
			// text instead. A non-empty Name is then shown as an alert.
			HotspotLocaleReview LocaleReview = _ArrayLocaleReviews.get(0);
			String StrMessage                = confirm.getString("Name");
			if (confirm.getInt("Id") == 0)
			{
				LocaleReview.iFlags = 1;
				_ActivityReviews.OnReviewConfirmed(LocaleReview.StrName, true); // Its OK to show the review.
			}
			else _ActivityReviews.OnReviewConfirmed(confirm.getString("Value"), false); // Hide the review.


			if ((StrMessage != null) && (StrMessage.length() > 0))
			{
				AlertMsg alert = new AlertMsg(_ActivityReviews);
				alert.Show(StrMessage);
			}
		}
		catch (JSONException j)
		{
			String Str = j.getMessage();
			System.out.println((Str != null) ? Str : "");
		}
		catch (Exception e)
		{
			String Str = e.getMessage();
			System.out.println((Str != null) ? Str : "");
		}
	}

	// Create the locale review confirmation by the user.
	public void SetLocaleReviewConfirm(int iLocaleReviewId, int iLocaleId, String StrConfirm, boolean bSecure)
	{
		if (iLocaleReviewId > 0)
		{
			MainActivity Activity  = MainActivity._CurrentUser.GetActivity();
			// With bSecure, the user id and the confirmation text are RSA-encrypted with the
			// activity's public key file and Base64-encoded. Without it, the id is sent as its
			// decimal text, so UserId is a string in both modes. A null or empty confirmation
			// sends an empty Value.
			RSAEncryption RSA      = (bSecure ? new RSAEncryption(Activity.GetPublicKeyFile(), "RSA") : null);
			Map<String, Object> map = new HashMap<String, Object>();
			String StrId = (bSecure ? Base64.encodeToString(RSA.EncryptInt(MainActivity._CurrentUser.GetId()), Base64.DEFAULT) :
				                      String.format("%d", MainActivity._CurrentUser.GetId()));
			map.put("Id", iLocaleReviewId);
			map.put("UserId", StrId);
			map.put("LocaleId", iLocaleId);
			if ((StrConfirm != null) && (StrConfirm.length() > 0))
			{
				String StrValue = bSecure ? Base64.encodeToString(RSA.EncryptString(StrConfirm), Base64.DEFAULT) : StrConfirm;
				map.put("Value", StrValue);
			}
			else
				map.put("Value", "");
			MainActivity._CurrentUser._Operator.SetLocaleReviewConfirm(map);
		}
	}

	// Confirm the extra review by the user.
	public void OnLocaleReviewConfirmExtra(JSONObject confirmExtra)
	{
		try
		{
			// Same rules as OnLocaleReviewConfirm, applied to the extra review content.
			HotspotLocaleReview LocaleReview = _ArrayLocaleReviews.get(0);
			String StrMessage                = confirmExtra.getString("Name");
			if (confirmExtra.getInt("Id") == 0)
			{
				LocaleReview.iFlags = 1;
				_ActivityReviews.OnReviewConfirmedExtra(LocaleReview.StrName, true); // Its OK to show the extra review content.
			}
			else _ActivityReviews.OnReviewConfirmedExtra(confirmExtra.getString("Value"), false); // Hide the extra review content.

			if ((StrMessage != null) && (StrMessage.length() > 0))
			{
				AlertMsg alert = new AlertMsg(_ActivityReviews);
				alert.Show(StrMessage);
			}
		}
		catch (JSONException j)
		{
			String Str = j.getMessage();
			System.out.println((Str != null) ? Str : "");
		}
		catch (Exception e)
		{
			String Str = e.getMessage();
			System.out.println((Str != null) ? Str : "");
		}
	}

	// Create the extra locale review confirmation by the user.
	public void SetLocaleReviewConfirmExtra(int iLocaleReviewId, int iLocaleId, String StrConfirmExtra, boolean bSecure)
	{
		if (iLocaleReviewId > 0)
		{
			MainActivity Activity  = MainActivity._CurrentUser.GetActivity();
			// Builds the same map as SetLocaleReviewConfirm, encrypting the extra text when
			// bSecure is set.
			RSAEncryption RSA      = (bSecure ? new RSAEncryption(Activity.GetPublicKeyFile(), "RSA") : null);
			Map<String, Object> map = new HashMap<String, Object>();
			String StrId = (bSecure ? Base64.encodeToString(RSA.EncryptInt(MainActivity._CurrentUser.GetId()), Base64.DEFAULT) :
				String.format("%d", MainActivity._CurrentUser.GetId()));
			map.put("Id", iLocaleReviewId);
			map.put("UserId", StrId);
			map.put("LocaleId", iLocaleId);
			if ((StrConfirmExtra != null) && (StrConfirmExtra.length() > 0))
			{
				String StrValue = bSecure ? Base64.encodeToString(RSA.EncryptString(StrConfirmExtra), Base64.DEFAULT) : StrConfirmExtra;
				map.put("Value", StrValue);
			}
			else
				map.put("Value", "");
			MainActivity._CurrentUser._Operator.SetLocaleReviewConfirmExtra(map);
		}
	}

	// Return the results for the locale review like.
	public void OnLocaleReviewLiked(JSONObject localeReview)
	{
		try
		{
			// A positive Value marks the review as liked on the single-review screen. Zero or less
			// shows the status message on the single-review screen when it is set, and otherwise
			// on the list screen.
			if (localeReview.getInt("Value") > 0) _ActivityReview.SetLiked();
			else
			{
				AlertMsg alert = new AlertMsg((_ActivityReview == null) ? _ActivityReviews : _ActivityReview);
				alert.Show(MainActivity._CurrentUser.GetActivity().getString(R.string.StrStatusLocaleReviewLiked));
			}
		}
		catch (JSONException j)
		{
			String Str = j.getMessage();
			System.out.println((Str != null) ? Str : "");
		}
		catch (Exception e)
		{
			String Str = e.getMessage();
			System.out.println((Str != null) ? Str : "");
		}
	}

	// Create the locale review like.
	public void SetLocaleReviewLiked(int iLocaleReviewId)
	{
		if (iLocaleReviewId > 0)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Id", iLocaleReviewId);
			map.put("UserId", MainActivity._CurrentUser.GetId());
			MainActivity._CurrentUser._Operator.SetLocaleReviewLiked(map);
		}
	}

	// Return the likes for the locale review.
	public void OnLocaleReviewLikedCount(JSONObject localeReview)
	{
		try
		{
			int iLikes = localeReview.getInt("Value");
			// A count of 0 or less leaves the screen unchanged.
			if (iLikes > 0) _ActivityReview.SetLikedCount(iLikes);
		}
		catch (JSONException j)
		{
			String Str = j.getMessage();
			System.out.println((Str != null) ? Str : "");
		}
		catch (Exception e)
		{
			String Str = e.getMessage();
			System.out.println((Str != null) ? Str : "");
		}
	}

	// Get the number of likes for this locale review.
	public void GetLocaleReviewLikedCount(int iLocaleReviewId)
	{
		if (iLocaleReviewId > 0)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Id", iLocaleReviewId);
			map.put("UserId", MainActivity._CurrentUser.GetId());
			MainActivity._CurrentUser._Operator.GetLocaleReviewLikedCount(map);
		}
	}

	// Return the locale review shared result.
	public void OnLocaleReviewShared(JSONObject localeReview)
	{
		try
		{
			String StrMessage;
			String StrEmail = localeReview.getString("Value");
			// An empty Value means the share failed. Otherwise the address fills the format slot
			// of the status string.
			if (StrEmail.length() == 0)
				StrMessage = MainActivity._CurrentUser.GetActivity().getString(R.string.StrErrorLocaleReviewShared);
			else
				StrMessage = String.format(MainActivity._CurrentUser.GetActivity().getString(R.string.StrStatusLocaleReviewShared), StrEmail);

			AlertMsg alert = new AlertMsg((_ActivityReview == null) ? _ActivityReviews : _ActivityReview);
			alert.Show(StrMessage);
		}
		catch (JSONException j)
		{
			String Str = j.getMessage();
			System.out.println((Str != null) ? Str : "");
		}
		catch (Exception e)
		{
			String Str = e.getMessage();
			System.out.println((Str != null) ? Str : "");
		}
	}

	// Share the locale review.
	public void SetLocaleReviewShared(int iLocaleReviewId, String StrEmail)
	{
		if (iLocaleReviewId > 0)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Id", iLocaleReviewId);
			map.put("UserId", MainActivity._CurrentUser.GetId());
			map.put("Email", StrEmail);
			MainActivity._CurrentUser._Operator.SetLocaleReviewShared(map);
		}
	}

	// Return the locale review.
	public HotspotLocaleReview OnLocaleReview(JSONObject localeReview)
	{
		try
		{
			HotspotLocaleReview review = new HotspotLocaleReview();
			// All nine fields are required; any missing key makes the method return null.
			review.iId             = localeReview.getInt("Id");
			review.StrCreateDate   = localeReview.getString("CreateDate");
			review.iUserId         = localeReview.getInt("UserId");
			review.iLocaleId       = localeReview.getInt("LocaleId");
			review.StrName         = localeReview.getString("Name");
			review.StrDescription  = localeReview.getString("Description");
			review.fRating         = (float)localeReview.getDouble("Rating");
			review.StrImage        = localeReview.getString("Image");
			review.iFlags          = localeReview.getInt("Flags");
			return review;
		}
		catch (JSONException j)
		{
			String Str = j.getMessage();
			System.out.println((Str != null) ? Str : "");
		}
		catch (Exception e)
		{
			String Str = e.getMessage();
			System.out.println((Str != null) ? Str : "");
		}

		return null;
	}

	// Set the locale review activity.
	public void SetLocaleReview(LocaleReviewActivity Activity)
	{
		_ActivityReview = Activity;
	}

	// Set the locale reviews activity.
	public void SetLocaleReviews(LocaleReviewsActivity Activity)
	{
		_ActivityReviews = Activity;
	}

	// Set the locale review.
	public boolean SetLocaleReview(HotspotMessage.Type Msg, HotspotLocaleReview LocaleReview)
	{
		if (LocaleReview != null)
		{
			// An id of 0 marks a review kept only locally. A negative id, or a locale id of 0 or
			// less, is rejected with false.
			boolean bLocal = (LocaleReview.iId == 0);
			if ((bLocal || (LocaleReview.iId > 0)) && (LocaleReview.iLocaleId > 0))
			{
				MainActivity Activity = MainActivity._CurrentUser.GetActivity();
				HotspotApp MyApp      = (HotspotApp)Activity.getApplication();
				String StrImage       = LocaleReview.StrImage;

				if (_ArrayLocaleReviews == null) _ArrayLocaleReviews = new ArrayList<HotspotLocaleReview>();
				// A local review is inserted here. For a server review, the callers in this class
				// leave the matching review at index 0. The bitmap under the default key is moved
				// under the review's URL, and the default key is removed even when no bitmap was
				// found.
				if (bLocal) _ArrayLocaleReviews.add(0, LocaleReview); // Insert the local locale review.
				else
				{
					Bitmap Image = (Bitmap)MyApp._MapResources.get(HotspotLocaleReview.kStrValueImageDefault);
					if (Image != null) MyApp._MapResources.put(StrImage, Image); // Use this image for this locale review.
					MyApp._MapResources.remove(HotspotLocaleReview.kStrValueImageDefault);
				}

				// Index 0 is taken to be this review, so its image URL comes from LocaleReview.
				_ArrayLocaleReviews.get(0).StrImage = StrImage;

				if ((StrImage != null) && (StrImage.length() > 0))
				{
					Bitmap Image = (Bitmap)MyApp._MapResources.get(StrImage);
					// An uncached URL starts a download given the message type, the locale id and
					// the review id; the task finds the review through FindLocaleReview.
					if (Image == null) new GetLocaleImage(null).execute(Msg.ordinal(), LocaleReview.iLocaleId, LocaleReview.iId);
				}

				return true;
			}
		}

		return false;
	}

	// Find the locale review by the ID.
	protected HotspotLocaleReview FindLocaleReview(int iLocaleReviewId)
	{
		if (_ArrayLocaleReviews != null)
		{
			// A linear scan that returns the first review with that id. It returns null when none
			// matches or no list is loaded.
			for (int x = 0; x < _ArrayLocaleReviews.size(); x++)
				if (_ArrayLocaleReviews.get(x).iId == iLocaleReviewId) return _ArrayLocaleReviews.get(x);
		}

		return null;
	}

	// Show the notified user locales in the map.
	public boolean OnLocaleNotification(JSONArray userLocales)
	{
		boolean bResult = false;

		if (userLocales != null)
		{
			try
			{
				MainActivity       Activity    = MainActivity._CurrentUser.GetActivity();
				HotspotMapFragment MapFragment = (HotspotMapFragment)Activity.GetTab(HotspotFragmentPager.Type.Map.ordinal());
				// The map tab is shown and cleared before markers are added, so it ends up showing
				// only the notified locales the user stores. Ids not in the user's list are
				// skipped.
				Activity.SetTab(HotspotFragmentPager.Type.Map.ordinal());
				MapFragment.Clear(true, false);
				for (int x = 0; x < userLocales.length(); x++)
				{
					JSONObject userLocale = userLocales.getJSONObject(x);
					if (userLocale != null)
					{
						int iLocaleId = userLocale.getInt("Id");
						if (iLocaleId > 0)
						{
							HotspotLocale Locale = MainActivity._CurrentUser.FindLocale(iLocaleId);
							if (Locale != null)
							{
								MapFragment.AddLocale(Locale, false, true, true);
								bResult = true;
							}
						}
					}
				}
			}
			catch (JSONException j)
			{
				String Str = j.getMessage();
				System.out.println((Str != null) ? Str : "");
			}
			catch (Exception e)
			{
				String Str = e.getMessage();
				System.out.println((Str != null) ? Str : "");
			}
		}

		return bResult;
	}

	// Delete the user locale.
	public void DeleteUserLocale(int iIndex)
	{
		// A negative index passes this test, but GetLocale returns null for it, so nothing
		// happens. The request map is built from the entry before it is removed locally, and then
		// sent.
		if (iIndex < GetUserLocaleCount())
		{
			HotspotLocale UserLocale = GetLocale(iIndex);
			if (UserLocale != null)
			{
				Map<String, Object> userLocale = new HashMap<String, Object>();
				userLocale.put("Id", UserLocale.iId);
				userLocale.put("UserId", UserLocale.iUserId);
				userLocale.put("LocaleId", UserLocale.iLocaleId);
				MainActivity._CurrentUser.RemoveLocale(iIndex);
				MainActivity._CurrentUser._Operator.DeleteUserLocale(userLocale);
			}
		}
	}

	// Get the user locale count.
	public int GetUserLocaleCount()
	{
		return MainActivity._CurrentUser.GetLocaleCount();
	}

	// Is the user locale created?
	protected boolean IsUserLocaleCreated(String StrName)
	{
		boolean bResult = false;

		// An empty name gives false. Otherwise the name lookup must return an entry whose name
		// matches, ignoring case.
		if (StrName.length() > 0)
		{
			HotspotLocale Locale = MainActivity._CurrentUser.FindLocale(StrName);
			if (Locale != null) bResult = StrName.equalsIgnoreCase(Locale.StrName);
		}

		return bResult;
	}

	// Is the user locale exist?
	public boolean IsUserLocaleExist(int iLocaleId)
	{
		boolean bResult = false;

		if (iLocaleId > 0)
		{
			// Only positive ids are looked up, and the returned entry's id is checked again
			// against the requested one.
			HotspotLocale Locale = MainActivity._CurrentUser.FindLocale(iLocaleId);
			if ((Locale != null) && (Locale.iLocaleId == iLocaleId)) bResult = true;
		}

		return bResult;
	}

	// Create search map.
	protected Map<String, Object> CreateSearchMap(String StrName, HotspotCoordinates Coords, int iRadius)
	{
		Map<String, Object> map = new HashMap<String, Object>();

		// Without a user id above 0 the method returns null. Otherwise Coords must not be null,
		// the category filter is always kiLocaleAll, and Name is included only when non-empty.
		if (MainActivity._CurrentUser.GetId() > 0)
		{
			int iLocaleTypes = kiLocaleAll;

			map.put("UserId", MainActivity._CurrentUser.GetId());
			if ((StrName != null) && (StrName.length() > 0)) map.put("Name", StrName);
			map.put("Flags", iLocaleTypes);
			map.put("Lat", Coords.fLatitude);
			map.put("Lng", Coords.fLongitude);
			map.put("Radius", iRadius);
		}
		else map = null;

		return map;
	}

	// Internal class
	protected class GetLocaleImage extends AsyncTask<Integer, Void, Bitmap>
	{
		// Members
		protected Activity _Activity;
		/**
		 * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the
		 * UI thread.
		 */
		protected HotspotMessage.Type _Msg;
		protected HotspotLocale _Locale;
		protected HotspotLocaleReview _LocaleReview;
		protected boolean _bReview;

		// Methods
		protected GetLocaleImage(Activity Activity)
		{
			// Every task in this class is built with a null activity, so no wait message is shown.
			// With a non-null activity, onPreExecute would show one.
			_Activity = Activity;
		}

		@Override
		protected void onPreExecute()
		{
			try
			{
				super.onPreExecute();

				if (_Activity != null)
				{
					HotspotApp MyApp = (HotspotApp)_Activity.getApplication();
					MyApp.StartMsg(_Activity, _Activity.getString(R.string.StrPleaseWait));
				}
			}
			catch (Exception e)
			{
				String Str = e.getMessage();
				System.out.println((Str != null) ? Str : "");
			}
		}

		@Override
		protected Bitmap doInBackground(Integer... msgs)
		{
			try
			{
				_bReview       = false;
				// The parameters are the message ordinal, the locale id, and a review id or 0. A
				// matching stored review with a positive id takes precedence over the locale, and
				// _bReview records whose URL is downloaded.
				_Msg           = HotspotMessage.Type.values[msgs[0]];
				_Locale        = MainActivity._CurrentUser.FindLocale(msgs[1]);
				_LocaleReview  = ((msgs[2] > 0) ? (FindLocaleReview(msgs[2])) : (null));
				String StrImage = null;

				if ((_LocaleReview != null) && (_LocaleReview.iId > 0))
				{
					_bReview = true;
					StrImage = _LocaleReview.StrImage;
				}
				else if ((_Locale != null) && (_Locale.iLocaleId > 0))
				{
					_bReview = false;
					StrImage = _Locale.StrImage;
				}

				if ((StrImage != null) && (StrImage.length() > 0))
				{
					URL url = new URL(StrImage);
					// The URL's content is read as a stream, closed by try-with-resources and
					// decoded. Any failure gives a null bitmap.
					try (InputStream Stream = (InputStream)url.getContent()) { return BitmapFactory.decodeStream(Stream); }
				}
			}
			catch (Exception e)
			{
				String Str = e.getMessage();
				System.out.println((Str != null) ? Str : "");
			}

			return null;
		}

		// This is in the UI thread, so we can mess with the UI
		@Override
		protected void onPostExecute(Bitmap Image)
		{
			// bServer decides the finally step. Unless a server request was made, OnLocaleImage
			// runs for every message type, so review downloads also advance the login counter.
			boolean bServer = false;

			try
			{
				super.onPostExecute(Image);

				MainActivity Activity = MainActivity._CurrentUser.GetActivity();
				HotspotApp MyApp      = (HotspotApp)Activity.getApplication();

				switch (_Msg)
				{
					case CreateUserLocale:
					case GetUserLocales:
					case GetLocaleImage:
					case CreateLocaleReview:
					case GetLocaleReviews:
						if (Image != null)
						{
							// The bitmap is cached under the URL it came from, which is the key
							// SetLocaleImage and SetLocaleReview look up.
							MyApp._MapResources.put(_bReview ? _LocaleReview.StrImage : _Locale.StrImage, Image); // Store the image.
							// A review image refreshes the reviews list. A locale image raises the
							// updated flag and refreshes the locale tab when that tab exists.
							if (_bReview)
							{
								if (_ActivityReviews != null)
								{
									LocaleReviewsAdapter adapter = (LocaleReviewsAdapter)_ActivityReviews.getListAdapter();
									adapter.notifyDataSetChanged();
								}
							}
							else
							{
								HotspotLocaleFragment LocaleFragment = (HotspotLocaleFragment)Activity.GetTab(HotspotFragmentPager.Type.Locale.ordinal());
								if (LocaleFragment != null)
								{
									_bUpdatedLocales = true;
									LocaleFragment.OnVisible(); // Update the locale list.
								}
							}
						}
						else
						{
							// When the download yields nothing for a stored user locale, fall back
							// to asking the server for a new image URL. The server's reply then
							// counts the locale, so it is not counted here.
							if ((_Locale != null) && (_Locale.iLocaleId > 0) && ((_Msg == HotspotMessage.Type.CreateUserLocale) || (_Msg == HotspotMessage.Type.GetUserLocales)))
							{
								GetLocaleImage(_Locale.iLocaleId, null); // Get the image from the server.
								// Marks that the server request, not this task, handles the count.
								bServer = true;
							}
						}
						break;

					default:
						break;
				}
			}
			catch (Exception e)
			{
				String Str = e.getMessage();
				System.out.println((Str != null) ? Str : "");
			}
			finally { if (!bServer) OnLocaleImage(); }
		}
	}
}
