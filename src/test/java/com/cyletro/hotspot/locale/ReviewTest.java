/*
 * Robolectric tests of a place's reviews: the list, writing a review near the place, photos taken
 * or picked and uploaded, email confirmation, likes, sharing, a guest signing up and saving a
 * photo to media. Helpers follow the app's path: Favourite saves the place, Reviews opens it
 * through the place screen's Reviews row, FirstVisit also clears the two one-time alerts, and Add
 * or Open start a review screen that Write fills, saves and hands back to the list. _Server data
 * is read and changed under its lock since the server answers the app's requests meanwhile.
 * MediaProvider keeps inserted media rows and bytes in memory for the photo tests to check.
 */
package com.cyletro.hotspot.locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyletro.hotspot.AppTest;
import com.cyletro.hotspot.HotspotCoordinates;
import com.cyletro.hotspot.MainActivity;
import com.cyletro.hotspot.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;

public class ReviewTest extends AppTest
{
	/**
	 * Must match how the app words the server's ReviewTimeout in the first-visit alert and the add
	 * row.
	 */
	static final String kStrTimeout = "2 hours 1 minute";
	static final int OK = AlertDialog.BUTTON_POSITIVE;
	/**
	 * Static, so ids from PutReview keep rising across tests, the first being 900001.
	 */
	static int _iReview = 900000;
	/**
	 * Kept so Write can deliver the review screen's result against the intent that started it.
	 */
	protected Intent _ReviewIntent;

	/** The media provider's part: rows and their bytes in memory, streamed through the resolver's registry (this JVM can't hand file descriptors). */
	public static class MediaProvider extends ContentProvider
	{
		/**
		 * Row N sits at index N - 1 and its Uri ends in N, so insert and query agree on the
		 * 1-based id.
		 */
		final List<ContentValues> _Rows = new ArrayList<>();
		final Map<Uri, ByteArrayOutputStream> _Files = new HashMap<>();

		@Override public boolean onCreate() { return true; }
		@Override public Uri insert(Uri uri, ContentValues Values)
		{
			// The values are copied so later changes by the caller leave the stored row alone.
			_Rows.add(new ContentValues(Values));
			Uri File = ContentUris.withAppendedId(uri, _Rows.size());
			ShadowContentResolver Resolver = shadowOf(getContext().getContentResolver());
			// Each open for writing replaces the row's buffer, so the last write wins; each read
			// gets the buffer's bytes at that moment.
			Resolver.registerOutputStreamSupplier(File, () -> { _Files.put(File, new ByteArrayOutputStream()); return _Files.get(File); });
			Resolver.registerInputStreamSupplier(File, () -> new ByteArrayInputStream(_Files.get(File).toByteArray()));
			return File;
		}
		@Override public Cursor query(Uri uri, String[] Columns, String s, String[] Args, String Order)
		{
			// Returns one row with the requested columns; a column the row lacks reads as null,
			// and selection and order are ignored.
			MatrixCursor Rows = new MatrixCursor(Columns);
			ContentValues Row = _Rows.get((int) ContentUris.parseId(uri) - 1);
			Object[] Values = new Object[Columns.length];
			for (int i = 0; i < Columns.length; i++)
				Values[i] = Row.get(Columns[i]);
			Rows.addRow(Values);
			return Rows;
		}
		@Override public int delete(Uri uri, String s, String[] Args) { return 0; }
		@Override public int update(Uri uri, ContentValues Values, String s, String[] Args) { return 0; }
		@Override public String getType(Uri uri) { return "image/jpeg"; }
	}

	static HotspotConcierge Concierge() { return MainActivity._CurrentUser._Concierge; }

	static HotspotLocaleReview First() { return Concierge()._ArrayLocaleReviews.get(0); }

	/** Makes the place a favourite of the signed-in user through the concierge; gives its locale id. */
	protected int Favourite(String StrRef)
	{
		HotspotLocale Place = new HotspotLocale();
		Place.StrRef = StrRef;
		Concierge().CreateLocale(Place, true);
		// Waits for exactly one saved place with a server id, so it expects a user with no
		// favourites yet, as after Register or Guest.
		Await(() -> Concierge().GetUserLocaleCount() == 1 && Concierge().GetUserLocale(0).iId > 0);
		return Concierge().GetUserLocale(0).iLocaleId;
	}

	/** Opens the first favourite as its list row does, then its Reviews row. */
	protected LocaleReviewsActivity Reviews()
	{
		LocaleActivity Locale = Robolectric.buildActivity(LocaleActivity.class, new Intent(_Main, LocaleActivity.class).putExtra("Index", 0)).setup().get();
		// An alert already up is taken to be the place-updated notice and dismissed first.
		if (Alert() != null)
			Press(AwaitAlert(Locale.getString(R.string.StrStatusUserLocaleUpdated, Concierge().GetUserLocale(0).StrName)), OK);
		// The Reviews row sits at the position of its LocaleAdapter.Type constant, so reordering
		// that enum moves it.
		int iRow = LocaleAdapter.Type.Reviews.ordinal();
		ListView List = Locale.getListView();
		List.performItemClick(List.getAdapter().getView(iRow, null, List), iRow, iRow);
		Intent I = shadowOf(Locale).getNextStartedActivity();
		assertEquals(LocaleReviewsActivity.class.getName(), I.getComponent().getClassName());
		// The reviews screen is built only once the concierge holds a review list.
		Await(() -> Concierge()._ArrayLocaleReviews != null);
		return Robolectric.buildActivity(LocaleReviewsActivity.class, I).setup().get();
	}

	/** Opens the place's reviews for the first time and reads the timeout and instruction messages. */
	protected LocaleReviewsActivity FirstVisit(String StrRef)
	{
		Favourite(StrRef);
		return FirstVisit();
	}

	protected LocaleReviewsActivity FirstVisit()
	{
		LocaleReviewsActivity Reviews = Reviews();
		// The first visit brings two alerts in order, the timeout notice then the server's
		// instruction text, and nothing after them.
		Press(AwaitAlert(Reviews.getString(R.string.StrStatusLocaleReview, kStrTimeout)), OK);
		Press(AwaitAlert(_Server._Settings.optString("ReviewInstruction")), OK);
		assertNull(Alert());
		return Reviews;
	}

	protected static void Near(HotspotLocale Place, float fLatitude)
	{
		// Moves the user fLatitude degrees north and as many west;
		// ReviewIsWrittenNearTheLocaleOrAnywhereWithoutTimeout is refused at 0.01 and allowed at
		// 0.0004, so the app's distance limit lies between.
		MainActivity._CurrentUser.SetUserLocation(new HotspotCoordinates(Place.fLatitude + fLatitude, Place.fLongitude - fLatitude));
	}

	/** The review screen the add menu item opens. */
	protected LocaleReviewActivity Add(LocaleReviewsActivity Reviews)
	{
		shadowOf(Reviews).clickMenuItem(R.id.menuAddReview);
		return Started(Reviews);
	}

	protected LocaleReviewActivity Started(Activity activity)
	{
		_ReviewIntent = shadowOf(activity).getNextStartedActivity();
		assertEquals(LocaleReviewActivity.class.getName(), _ReviewIntent.getComponent().getClassName());
		return Robolectric.buildActivity(LocaleReviewActivity.class, _ReviewIntent).setup().get();
	}

	/** Taps the newest review; its screen is up before the server answers the like count it asks for. */
	protected LocaleReviewActivity Open(LocaleReviewsActivity Reviews)
	{
		// The lock is held from the tap until the screen is built, so the server cannot answer the
		// like-count request before then.
		synchronized (_Server)
		{
			Reviews.getListView().performItemClick(Row(Reviews.getListView(), 0), 0, 0);
			return Started(Reviews);
		}
	}

	/** The row's view on screen, scrolled to. */
	protected static View Child(ListView List, int iRow)
	{
		// Scrolling and settling make the row a live child, so clicks and typed text reach the
		// screen; Row builds a detached view fit only for reading.
		List.setSelection(iRow);
		Settle();
		return List.getChildAt(iRow - List.getFirstVisiblePosition());
	}

	protected static View Row(ListView List, int iRow)
	{
		return List.getAdapter().getView(iRow, null, List);
	}

	protected static String Text(View Row, int iId)
	{
		return ((TextView) Row.findViewById(iId)).getText().toString();
	}

	/** Rates, titles and comments the new review, saves it, and hands its result to the list. */
	protected JSONObject Write(LocaleReviewsActivity Reviews, LocaleReviewActivity Review, String StrTitle) throws Exception
	{
		// Child 3 of the rating layout gives the Rating of 3 asserted below; rows 3 and 5 hold the
		// title and comment fields.
		ListView List = Review.getListView();
		((RelativeLayout) Child(List, 1).findViewById(R.id.layoutRating)).getChildAt(3).performClick();
		((EditText) Child(List, 3).findViewById(R.id.editText)).setText(StrTitle);
		((EditText) Child(List, 5).findViewById(R.id.editText)).setText(StrTitle + " comment");
		shadowOf(Review).clickMenuItem(R.id.menuSaveReview);
		// Yes closes the screen and its result reaches the list at once, as the system delivers it.
		AwaitAlert(Review.getString(R.string.StrStatusLocaleReviewSave, Reviews._Locale.StrName)).getButton(OK).performClick();
		// Yes finishes the screen through posted tasks, so main-looper tasks run one at a time
		// until it has.
		while (!Review.isFinishing())
			shadowOf(Looper.getMainLooper()).runOneTask();
		shadowOf(Reviews).receiveResult(_ReviewIntent, shadowOf(Review).getResultCode(), shadowOf(Review).getResultIntent());
		JSONObject[] Saved = new JSONObject[1];
		// Waits until the server has a review with this title and the concierge's first review
		// carries its id; the array lets the lambda keep what it found.
		Await(() -> (Saved[0] = FindReview(StrTitle)) != null && First().iId == Saved[0].optInt("Id"));
		assertEquals(StrTitle + " comment", Saved[0].getString("Description"));
		assertEquals(3, Saved[0].getInt("Rating"));
		assertEquals(MainActivity._CurrentUser.GetId(), Saved[0].getInt("UserId"));
		assertEquals(Reviews._Locale.iLocaleId, Saved[0].getInt("LocaleId"));
		assertEquals(StrTitle, Text(Row(Reviews.getListView(), 0), R.id.textReview));
		return Saved[0];
	}

	static JSONObject FindReview(String StrName)
	{
		// Returns the first review with that name, so the titles Write uses differ between tests.
		synchronized (_Server)
		{
			for (JSONObject Review : _Server._Reviews.values())
				if (Review.optString("Name").equals(StrName))
					return Review;
		}
		return null;
	}

	static int PutReview(int iLocaleId, String StrName, double fRating, int iMinutes) throws Exception
	{
		// The time is iMinutes before now, with 60000L keeping the product in long arithmetic: 75
		// minutes is 4,500,000 ms back.
		long lTime = System.currentTimeMillis() - iMinutes * 60000L;
		SimpleDateFormat Format = new SimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.US);
		Format.setTimeZone(TimeZone.getTimeZone("UTC"));
		int iId = ++_iReview;
		synchronized (_Server)
		{
			// CreateDate is in US month/day form with AM or PM, in UTC; UserId 0 and an empty
			// Image go with it.
			_Server._Reviews.put(iId, new JSONObject().put("Id", iId).put("CreateDate", Format.format(new Date(lTime))).put("Time", lTime).put("UserId", 0)
				.put("LocaleId", iLocaleId).put("Name", StrName).put("Description", StrName + " text").put("Rating", fRating).put("Image", "").put("Flags", 1));
		}
		return iId;
	}

	/** Types into the dialog's text field and presses OK. */
	protected static void Answer(AlertDialog Dialog, String StrText)
	{
		((EditText) shadowOf(Dialog).getView()).setText(StrText);
		Press(Dialog, OK);
	}

	protected static Bitmap Shown(ImageView Image)
	{
		return ((BitmapDrawable) Image.getDrawable()).getBitmap();
	}

	/** A noisy picture, so its JPEG takes several pieces. */
	protected static byte[] Jpeg(int iWidth, int iHeight)
	{
		Bitmap Image = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
		// Seeded with the width, so one size always gives the same picture; random opaque pixels
		// compress poorly, which keeps the JPEG large.
		Random Noise = new Random(iWidth);
		for (int x = 0; x < iWidth; x++)
			for (int y = 0; y < iHeight; y++)
				Image.setPixel(x, y, Noise.nextInt() | 0xff000000);
		ByteArrayOutputStream Stream = new ByteArrayOutputStream();
		Image.compress(Bitmap.CompressFormat.JPEG, 95, Stream);
		return Stream.toByteArray();
	}

	protected static void Store(Uri uri, byte[] Bytes) throws Exception
	{
		try (OutputStream Stream = App().getContentResolver().openOutputStream(uri)) { Stream.write(Bytes); }
	}

	/** Taps the photo of a new review, takes one, and the camera writes it where the app asked. */
	protected static ImageView TakePhoto(LocaleReviewActivity Review, int iWidth, int iHeight) throws Exception
	{
		ImageView Image = (ImageView) Child(Review.getListView(), 0).findViewById(R.id.imageReview);
		Image.performClick();
		// OK in the add-photo alert starts the camera.
		Press(AwaitAlert(Review.getString(R.string.StrStatusPhotoAdd)), OK);
		IntentForResult Camera = shadowOf(Review).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, Camera.intent.getAction());
		// The picture goes to the Uri the app put in EXTRA_OUTPUT and the result carries no data,
		// so the app must read it from that Uri.
		Store(Camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), Jpeg(iWidth, iHeight));
		shadowOf(Review).receiveResult(Camera.intent, Activity.RESULT_OK, null);
		Image = (ImageView) Child(Review.getListView(), 0).findViewById(R.id.imageReview);
		assertEquals(iWidth, Shown(Image).getWidth());
		assertEquals(1.0f, Image.getAlpha(), 0);
		return Image;
	}

	@Test
	public void ListShowsTheReviewsOrTheAddRowAndTheFirstVisitMessages() throws Exception
	{
		Register();
		LocaleReviewsActivity Reviews = FirstVisit("LP0023");
		ListView List = Reviews.getListView();
		// With no reviews the list is one row inviting a review, with the timeout in its text.
		assertEquals(1, List.getAdapter().getCount());
		assertEquals(Reviews.getString(R.string.StrStatusLocaleReviewAdd, kStrTimeout), Text(Row(List, 0), R.id.textReview));

		int iLocaleId = Reviews._Locale.iLocaleId;
		// This review's CreateDate is in another form than PutReview writes, and at 80 minutes old
		// it still shows, in the last row.
		synchronized (_Server) { _Server._Reviews.get(PutReview(iLocaleId, "Undated", 4, 80)).put("CreateDate", "2024-05-01T10:00:00Z"); }
		PutReview(iLocaleId, "Older", 3, 75);
		PutReview(iLocaleId, "Fresh", 5, 2);
		// Closing and reopening the screen reloads the list, and the second visit brings no
		// alerts.
		Reviews.finish();
		List = Reviews().getListView();
		Settle();
		assertNull(Alert());
		assertEquals(3, List.getAdapter().getCount());
		assertEquals("Undated", Text(Row(List, 2), R.id.textReview));
		View Row = Row(List, 0);
		assertEquals("Fresh", Text(Row, R.id.textReview));
		RelativeLayout Layout = (RelativeLayout) Row.findViewById(R.id.layoutReview);
		// The 2-minute-old review reads "New! " instead of its age, while the 75-minute one reads
		// "1 hour 15 minutes ago "; both end with a space.
		assertEquals("New! ", ((TextView) Layout.getChildAt(6)).getText().toString());
		assertEquals(1.0f, Layout.getChildAt(5).getAlpha(), 0);
		Row = Row(List, 1);
		Layout = (RelativeLayout) Row.findViewById(R.id.layoutReview);
		assertEquals("Older", Text(Row, R.id.textReview));
		assertEquals("1 hour 15 minutes ago ", ((TextView) Layout.getChildAt(6)).getText().toString());
		// With a rating of 3, child 3 of the layout is at full alpha and child 4 is dimmed to
		// 0.25.
		assertEquals(1.0f, Layout.getChildAt(3).getAlpha(), 0);
		assertEquals(0.25f, Layout.getChildAt(4).getAlpha(), 0);
	}

	@Test
	public void ReviewIsWrittenNearTheLocaleOrAnywhereWithoutTimeout() throws Exception
	{
		Register();
		LocaleReviewsActivity Reviews = FirstVisit("LP0024");
		HotspotLocale Place = Reviews._Locale;
		String StrDenied = Reviews.getString(R.string.StrErrorLocaleReviewDenied, Place.StrName);
		// At 0.01 degrees away both the add item and the add row give the denial and start
		// nothing.
		Near(Place, 0.01f);
		shadowOf(Reviews).clickMenuItem(R.id.menuAddReview);
		Press(AwaitAlert(StrDenied), OK);
		Reviews.getListView().performItemClick(Row(Reviews.getListView(), 0), 0, 0);
		Press(AwaitAlert(StrDenied), OK);
		assertNull(shadowOf(Reviews).getNextStartedActivity());

		int iTimeout = _Server._Settings.getInt("ReviewTimeout");
		// With a server timeout of 0 the add item opens the review screen even this far away;
		// finally restores and reloads the setting so later steps and tests have the usual
		// timeout.
		_Server._Settings.put("ReviewTimeout", 0);
		try
		{
			App().GetSystem(true);
			Await(() -> App()._System.iReviewTimeout == 0);
			Add(Reviews);
		}
		finally
		{
			_Server._Settings.put("ReviewTimeout", iTimeout);
			App().GetSystem(true);
			Await(() -> App()._System.iReviewTimeout == iTimeout);
		}

		Near(Place, 0.0004f);
		Write(Reviews, Add(Reviews), "Lovely spot");
		// The review replaces the add row, leaving one; the confirmation prompt comes up
		// afterwards and stays open.
		assertEquals(1, Reviews.getListView().getAdapter().getCount());
		AwaitAlert(_Server._Settings.getString("ReviewConfirmation"));
	}

	@Test
	public void PhotoIsTakenOrChosenAndSentInPieces() throws Exception
	{
		Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
		Register();
		LocaleReviewsActivity Reviews = FirstVisit("LP0025");
		Near(Reviews._Locale, 0);
		LocaleReviewActivity Review = Add(Reviews);
		ImageView Image = TakePhoto(Review, 160, 120);

		// Tapping the photo of a review being written opens the photo screen with its photo item;
		// the neutral button of the add-photo alert closes that screen and makes the review screen
		// start a gallery pick.
		Image.performClick();
		IntentForResult Screen = shadowOf(Review).getNextStartedActivityForResult();
		LocaleReviewImageActivity PhotoScreen = Robolectric.buildActivity(LocaleReviewImageActivity.class, Screen.intent).setup().get();
		assertTrue(shadowOf(PhotoScreen).getOptionsMenu().findItem(R.id.menuPhoto).isVisible());
		shadowOf(PhotoScreen).clickMenuItem(R.id.menuPhoto);
		Press(AwaitAlert(Review.getString(R.string.StrStatusPhotoAdd)), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(PhotoScreen.isFinishing());
		shadowOf(Review).receiveResult(Screen.intent, shadowOf(PhotoScreen).getResultCode(), shadowOf(PhotoScreen).getResultIntent());
		IntentForResult Pick = shadowOf(Review).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, Pick.intent.getAction());
		// The chosen picture is a row inserted into MediaProvider, filled with a 200×150 JPEG and
		// returned as the pick's data.
		Uri Chosen = App().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		Store(Chosen, Jpeg(200, 150));
		shadowOf(Review).receiveResult(Pick.intent, Activity.RESULT_OK, new Intent().setData(Chosen));
		Image = (ImageView) Child(Review.getListView(), 0).findViewById(R.id.imageReview);
		assertEquals(200, Shown(Image).getWidth());

		JSONObject Saved = Write(Reviews, Review, "Pictured");
		// An http link in the app's copy means the upload is done and the server has given the
		// photo an address.
		Await(() -> First().StrImage.startsWith("http"));
		String StrImage;
		synchronized (_Server) { StrImage = Saved.getString("Image"); }
		assertEquals(StrImage, First().StrImage);
		byte[] Bytes;
		try (InputStream Stream = new URL(StrImage).openStream()) { Bytes = Stream.readAllBytes(); }
		// The bytes the link serves are the chosen photo: 200 wide, not the camera's 160, and over
		// 2 * 16384 characters once Base64 encoded.
		assertTrue(Base64.encodeToString(Bytes, Base64.DEFAULT).length() > 2 * 16384);
		assertEquals(200, BitmapFactory.decodeByteArray(Bytes, 0, Bytes.length).getWidth());
		assertEquals(200, Shown((ImageView) Row(Reviews.getListView(), 0).findViewById(R.id.imageReview)).getWidth());

		Press(AwaitAlert(_Server._Settings.getString("ReviewConfirmation")), AlertDialog.BUTTON_NEGATIVE);
		// A fresh start has no copy: the list loads it from the review's link.
		App()._MapResources.remove(StrImage);
		Reviews.finish();
		ListView List = Reviews().getListView();
		// Waits until the app has loaded the image into _MapResources again.
		Await(() -> App()._MapResources.get(StrImage) != null);
		Image = (ImageView) Row(List, 0).findViewById(R.id.imageReview);
		assertEquals(200, Shown(Image).getWidth());
		assertEquals(1.0f, Image.getAlpha(), 0);
	}

	@Test
	public void ConfirmationIsSentAndReaskedWhenRefused() throws Exception
	{
		Register();
		LocaleReviewsActivity Reviews = FirstVisit("LP0026");
		Near(Reviews._Locale, 0);
		JSONObject Saved = Write(Reviews, Add(Reviews), "First visit");
		String StrPrompt = _Server._Settings.getString("ReviewConfirmation");
		// An address without a valid form gets the email error and the same prompt again.
		Answer(AwaitAlert(StrPrompt), "nobody");
		Press(AwaitAlert(Reviews.getString(R.string.StrErrorEmailValid)), OK);
		String StrEmail = NewEmail();
		// Refused by the server while the review is away, it is asked for again with the reason.
		synchronized (_Server) { _Server._Reviews.remove(Saved.getInt("Id")); }
		Answer(AwaitAlert(StrPrompt), StrEmail);
		// With the review gone the server refuses, and the alert giving the reason takes the
		// address; the review is put back before answering it.
		AlertDialog Refused = AwaitAlert("Only its author");
		synchronized (_Server) { _Server._Reviews.put(Saved.getInt("Id"), Saved); }
		Answer(Refused, StrEmail);
		Press(AwaitAlert(_Server._Settings.getString("ReviewConfirmed")), OK);
		// Once confirmed, the server's review and the app's first review both carry Flags 1.
		synchronized (_Server) { assertEquals(1, Saved.getInt("Flags")); }
		assertEquals(1, First().iFlags);
		String StrCode = null;
		// The mail list is read under its own lock; the code is every digit of the last mail to
		// the address, six of them.
		synchronized (_Server._Mail)
		{
			for (JSONObject Mail : _Server._Mail)
				if (Mail.getString("To").equals(StrEmail))
					StrCode = Mail.getString("Text").replaceAll("\\D", "");
		}
		assertEquals(6, StrCode.length());

		// The next review asks for the mailed code.
		Saved = Write(Reviews, Add(Reviews), "Second visit");
		StrPrompt = _Server._Settings.getString("ReviewConfirmationExtra");
		// A wrong code that cannot equal the mailed one: 000000, or 111111 when the mail held
		// 000000.
		Answer(AwaitAlert(StrPrompt), StrCode.equals("000000") ? "111111" : "000000");
		AlertDialog Again = AwaitAlert("not the one we mailed you");
		assertNotNull(shadowOf(Again).getView());
		Answer(Again, StrCode);
		Press(AwaitAlert(_Server._Settings.getString("ReviewConfirmed")), OK);
		synchronized (_Server) { assertEquals(1, Saved.getInt("Flags")); }
	}

	@Test
	public void LikeAddsOneOnce() throws Exception
	{
		Register();
		int iId = PutReview(Favourite("LP0027"), "Liked", 4, 30);
		synchronized (_Server)
		{
			// Likes are kept as review id and user id joined by a slash; two made-up users give
			// the review 2 likes first.
			_Server._Likes.add(iId + "/-1");
			_Server._Likes.add(iId + "/-2");
		}
		LocaleReviewActivity Review = Open(FirstVisit());
		assertEquals("Liked", Text(Child(Review.getListView(), 3), R.id.textView));
		android.view.MenuItem Like = shadowOf(Review).getOptionsMenu().findItem(R.id.menuLikeReview);
		Await(() -> Like.getTitle().toString().equals("2 Likes"));
		// Liking adds one and records the current user's pair on the server; a second like is
		// refused with an alert and the count stays 3.
		shadowOf(Review).clickMenuItem(R.id.menuLikeReview);
		Await(() -> Like.getTitle().toString().equals("3 Likes"));
		synchronized (_Server) { assertTrue(_Server._Likes.contains(iId + "/" + MainActivity._CurrentUser.GetId())); }
		shadowOf(Review).clickMenuItem(R.id.menuLikeReview);
		Press(AwaitAlert(Review.getString(R.string.StrStatusLocaleReviewLiked)), OK);
		assertEquals("3 Likes", Like.getTitle().toString());
	}

	/** Opens a review someone wrote at the place, and shares it after an invalid email. */
	protected LocaleReviewActivity Share(String StrRef) throws Exception
	{
		PutReview(Favourite(StrRef), "Shared", 4, 30);
		LocaleReviewActivity Review = Open(FirstVisit());
		shadowOf(Review).clickMenuItem(R.id.menuShareReview);
		return Review;
	}

	protected static void Shared(LocaleReviewActivity Review) throws Exception
	{
		String StrPrompt = Review.getString(R.string.StrStatusLocaleReviewShare);
		// An invalid address gets the email error and the prompt again; a valid one is mailed, as
		// the last mail shows.
		Answer(AwaitAlert(StrPrompt), "a friend");
		Press(AwaitAlert(Review.getString(R.string.StrErrorEmailValid)), OK);
		String StrFriend = NewEmail();
		Answer(AwaitAlert(StrPrompt), StrFriend);
		Press(AwaitAlert(Review.getString(R.string.StrStatusLocaleReviewShared, StrFriend)), OK);
		synchronized (_Server._Mail) { assertEquals(StrFriend, _Server._Mail.get(_Server._Mail.size() - 1).getString("To")); }
	}

	@Test
	public void ShareSendsTheReviewToAnEmail() throws Exception
	{
		Register();
		Shared(Share("LP0028"));
	}

	protected static void SignUp(AlertDialog Dialog, String StrEmail)
	{
		View Login = shadowOf(Dialog).getView();
		((EditText) Login.findViewById(R.id.editEmail)).setText(StrEmail);
		((EditText) Login.findViewById(R.id.editPwd)).setText("secret");
		Press(Dialog, OK);
	}

	@Test
	public void GuestRegistersToShare() throws Exception
	{
		Guest();
		assertTrue(MainActivity._CurrentUser.IsGuest());
		String StrTaken = NewEmail();
		// A user already holding this email, for the first sign-up to collide with.
		synchronized (_Server) { _Server.NewUser(StrTaken, "taken"); }
		LocaleReviewActivity Review = Share("LP0029");
		String StrSignUp = Review.getString(R.string.StrErrorLocaleReviewSharedDenied);
		String StrConfirm = Review.getString(R.string.StrStatusPwdConfirm);
		// The taken email passes password confirmation but fails registration, and the sign-up
		// dialog comes back.
		SignUp(AwaitAlert(StrSignUp), StrTaken);
		Answer(AwaitAlert(StrConfirm), "secret");
		Press(AwaitAlert(Review.getString(R.string.StrErrorRegister)), OK);

		String StrEmail = NewEmail();
		SignUp(AwaitAlert(StrSignUp), StrEmail);
		// A confirmation that differs from "secret" brings an error and asks for the confirmation
		// again.
		Answer(AwaitAlert(StrConfirm), "secrets");
		Press(AwaitAlert(Review.getString(R.string.StrErrorPwdConfirm)), OK);
		Answer(AwaitAlert(StrConfirm), "secret");
		// After registering the share goes ahead, and the server's record has the new email and is
		// no longer a guest.
		Shared(Review);
		assertFalse(MainActivity._CurrentUser.IsGuest());
		synchronized (_Server)
		{
			JSONObject User = _Server._Users.get(MainActivity._CurrentUser.GetId());
			assertEquals(StrEmail, User.getString("Email"));
			assertFalse(User.getBoolean("Guest"));
		}
	}

	@Test
	public void PhotoScreenShowsTheReviewsPhotoAndSavesIt() throws Exception
	{
		MediaProvider Media = Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY).get();
		Register();
		LocaleReviewsActivity Reviews = FirstVisit("LP0030");
		Near(Reviews._Locale, 0);
		LocaleReviewActivity Review = Add(Reviews);
		TakePhoto(Review, 160, 120);
		Write(Reviews, Review, "Photo spot");
		Await(() -> First().StrImage.startsWith("http"));

		// The newest review is the one just written with its uploaded photo; tapping the photo
		// opens the photo screen.
		Review = Open(Reviews);
		Child(Review.getListView(), 0).findViewById(R.id.imageReview).performClick();
		Intent I = shadowOf(Review).getNextStartedActivity();
		assertEquals(LocaleReviewImageActivity.class.getName(), I.getComponent().getClassName());
		LocaleReviewImageActivity Screen = Robolectric.buildActivity(LocaleReviewImageActivity.class, I).setup().get();
		// A WebView takes a '#' in the page as the start of a fragment.
		String StrData = shadowOf((WebView) Screen.findViewById(R.id.webView)).getLastLoadData().data.split("#")[0];
		// The Base64 text is what lies between "base64," and "' />", with (?s) letting the dot
		// cross line breaks; it decodes to the 160-wide camera photo.
		byte[] Bytes = Base64.decode(StrData.replaceAll("(?s).*base64,|' />.*", ""), Base64.DEFAULT);
		assertEquals(160, BitmapFactory.decodeByteArray(Bytes, 0, Bytes.length).getWidth());
		// For a saved review the photo screen offers saving instead of changing the photo.
		assertFalse(shadowOf(Screen).getOptionsMenu().findItem(R.id.menuPhoto).isVisible());
		assertTrue(shadowOf(Screen).getOptionsMenu().findItem(R.id.menuSavePhoto).isVisible());
		shadowOf(Screen).clickMenuItem(R.id.menuSavePhoto);
		Press(AwaitAlert(Screen.getString(R.string.StrStatusPhotoSave)), OK);

		// The save inserts the last row, titled with the review's name as a JPEG, and its bytes
		// sit at the Uri ending in the row count, as insert numbers them.
		ContentValues Row = Media._Rows.get(Media._Rows.size() - 1);
		assertEquals("Photo spot", Row.getAsString(MediaStore.Images.Media.TITLE));
		assertEquals("image/jpeg", Row.getAsString(MediaStore.Images.Media.MIME_TYPE));
		Bytes = Media._Files.get(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Media._Rows.size())).toByteArray();
		Bitmap Saved = BitmapFactory.decodeByteArray(Bytes, 0, Bytes.length);
		assertEquals(160, Saved.getWidth());
	}
}
