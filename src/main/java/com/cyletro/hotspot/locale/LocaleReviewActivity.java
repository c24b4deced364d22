/*
 * Shows one place's review as a list and lets the user save a new review or like and share an
 * existing one. onCreate reads the place and review from the launching intent and registers the
 * activity with the current user's concierge, which may later call back into SetLiked,
 * SetLikedCount or OnUpgrade; finish drops that registration. A review whose iLocaleId is non-zero
 * is treated as existing: its menu shows Like and Share, otherwise only Save. Photos come back
 * through onActivityResult and are handed to the LocaleReviewAdapter, and SaveReview posts the
 * review fields with the base64 image split into 16384-character pieces.
 */
package com.cyletro.hotspot.locale;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.cyletro.hotspot.AlertMsg;
import com.cyletro.hotspot.HotspotApp;
import com.cyletro.hotspot.HotspotSystem;
import com.cyletro.hotspot.MainActivity;
import com.cyletro.hotspot.R;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class LocaleReviewActivity extends ListActivity
{
	/**
	 * values caches values() once so dialog callbacks can map a stored ordinal back to a Type
	 * without copying the array each time.
	 */
	public enum Type { Share, ShareEmail, Upgrade;	public static final Type values[] = values(); };

	protected final int kiCompression = 95;	// jpeg quality

	protected MenuItem _MenuLike;
	protected HotspotLocale _Locale;
	protected HotspotLocaleReview _LocaleReview;
	/**
	 * _Image is never assigned in this class; the adapter holds the working photo.
	 */
	protected Uri _Image;
	/**
	 * _iLikes is the count shown in the Like menu title.
	 */
	protected int _iLikes;

@Override protected void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);

	ActionBar actionBar = getActionBar();
	actionBar.setDisplayHomeAsUpEnabled(true);

	_iLikes = 0;

	Intent I = getIntent();

	_Locale = I.getExtras().getParcelable("Locale");
	_LocaleReview = I.getExtras().getParcelable("Review");

	// Passing null means the adapter gets no review for a new one, which is what the iLocaleId ==
	// 0 check marks.
	LocaleReviewAdapter adapter = new LocaleReviewAdapter(this, _Locale, _LocaleReview.iLocaleId == 0 ? null : _LocaleReview);
	ListView ListReview = getListView();

	ListReview.setBackgroundColor(Color.WHITE);
	ListReview.setPadding(HotspotApp.kiListItemMargin, 0, HotspotApp.kiListItemMargin, 0);

	if (_LocaleReview != null && _LocaleReview.iLocaleId != 0)
		ListReview.setDrawSelectorOnTop(false);
	else
		ListReview.setDrawSelectorOnTop(true);

	ListReview.setCacheColorHint(0);
	ListReview.setDivider(null);
	ListReview.setDividerHeight(0);
	ListReview.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);

	setListAdapter(adapter);

	// Registers this screen so the concierge's replies can reach it.
	MainActivity._CurrentUser._Concierge.SetLocaleReview(this);
}

@Override public boolean onCreateOptionsMenu(Menu menu)
{
	MenuInflater inflater = getMenuInflater();

	inflater.inflate(R.menu.menu_review, menu);

	// Only an existing review hides Save and shows Share and Like; _MenuLike is set only on this
	// path.
	if (_LocaleReview != null && _LocaleReview.iLocaleId != 0)
	{
		MenuItem MenuSave = menu.findItem(R.id.menuSaveReview);

		MenuSave.setVisible(false);

		MenuItem MenuShare = menu.findItem(R.id.menuShareReview);

		MenuShare.setVisible(true);

		_MenuLike = menu.findItem(R.id.menuLikeReview);
		_MenuLike.setVisible(true);
	}

	return super.onCreateOptionsMenu(menu);
}

@Override public boolean onOptionsItemSelected(MenuItem item)
{
	switch (item.getItemId())
	{
		case android.R.id.home:
			finish();
			break;
		case R.id.menuSaveReview:
			OnSaveReview();
			break;
		case R.id.menuLikeReview:
			SetLike();
			break;
		case R.id.menuShareReview:
			SetShare();
			break;
		default:
			break;
	}

	return super.onOptionsItemSelected(item);
}

@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
{
	if (resultCode == RESULT_OK)
	{
		LocaleReviewAdapter adapter = (LocaleReviewAdapter) getListAdapter();

		switch (requestCode)
		{
			// kiPhoto returns from LocaleReviewImageActivity, whose dialog sets "Image" to
			// kiTakenPhoto for Take Photo or kiChosenPhoto for Choose Photo.
			case LocaleReviewAdapter.kiPhoto:
			{
				switch (data.getIntExtra("Image", 0))
				{
					case LocaleReviewAdapter.kiTakenPhoto:
						adapter.TakePhoto(this);
						break;
					case LocaleReviewAdapter.kiChosenPhoto:
						adapter.ChoosePhoto(this);
						break;
				}
				break;
			}
			case LocaleReviewAdapter.kiTakePhoto:
			{
				// When the result carries no Uri, the adapter's own image Uri is used instead.
				adapter.SetImage(adapter.PrepareImage(data == null || data.getData() == null ? adapter.GetImageUri() : data.getData()));

				adapter.notifyDataSetChanged();
				break;
			}
			case LocaleReviewAdapter.kiChoosePhoto:
			{
				// kiChoosePhoto is handled the same way as kiTakePhoto.
				adapter.SetImage(adapter.PrepareImage(data == null || data.getData() == null ? adapter.GetImageUri() : data.getData()));

				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
}

@Override public void finish()
{
	// Unregisters before closing so the concierge stops calling back into a finished screen.
	MainActivity._CurrentUser._Concierge.SetLocaleReview(null);

	super.finish();
}

@Override public boolean onSearchRequested()
{
	return false;
}

/**
 * Builds buttons on an already created AlertMsg from iFlags. Bit 4 gives OK and Cancel and takes
 * priority over bit 2, which gives Yes and No; with neither, only OK appears. The positive button
 * reports true only when a negative button also exists, so a lone OK always reports false.
 */
protected void SetMessage(AlertMsg alert, final Type Msg, int iFlags)
{
	if (alert != null)
	{
		// Only the ordinal and the text view are captured for the listeners, which read the text
		// when the button is pressed.
		final int iMsg = Msg.ordinal();
		final TextView Text = alert._Text;
		final boolean bResult;
		String StrPositive = getString(R.string.StrOK), StrNegative = null;

		if ((iFlags & HotspotSystem.kiMsgFlagOKCancel) != 0)
		{
			StrPositive = getString(R.string.StrOK);
			StrNegative = getString(R.string.StrCancel);
		}
		else if ((iFlags & HotspotSystem.kiMsgFlagYesNo) != 0)
		{
			StrPositive = getString(R.string.StrYes);
			StrNegative = getString(R.string.StrNo);
		}

		bResult = (StrNegative != null);

		if (StrPositive != null && StrPositive.length() > 0)
		{
			alert.setPositiveButton(StrPositive, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();

					OnMessage(Type.values[iMsg], (Text == null ? null : Text.getText().toString()), bResult);
				}
			});
		}

		if (StrNegative != null && StrNegative.length() > 0)
		{
			alert.setNegativeButton(StrNegative, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();

					OnMessage(Type.values[iMsg], (Text == null ? null : Text.getText().toString()), false);
				}
			});
		}

		alert.Show();
	}
}

/**
 * For Share with a true result, an invalid address shows an error with flag 1 (OK only); pressing
 * OK arrives here as ShareEmail and reopens the share prompt.
 */
public void OnMessage(Type Msg, String StrText, boolean bResult)
{
	final HotspotApp MyApp = (HotspotApp) getApplication();

	switch (Msg)
	{
		case Share:
			if (bResult)
			{
				if (!MainActivity._CurrentUser.IsEmail(StrText))
				{
					SetMessage(MyApp.CreateMsg(this, getString(R.string.StrErrorEmailValid), HotspotSystem.kiMsgFlagShow), Type.ShareEmail, HotspotSystem.kiMsgFlagShow);
				}
				else
					MainActivity._CurrentUser._Concierge.SetLocaleReviewShared(_LocaleReview.iId, StrText);
			}
			break;

		case ShareEmail:
			SetShare();
			break;

		default:
			SetShare();
			break;
	}
}

public void OnUpgrade(boolean bUpgraded)
{
	SetShare();
}

/**
 * Increments locally and sets the title, so a count of 1 reads "1 Like" and 3 reads "3 Likes".
 */
public void SetLiked()
{
	_iLikes++;

	_MenuLike.setTitle(_iLikes == 1 ? "1 Like" : String.format("%d Likes", _iLikes));
}

public void SetLikedCount(int iLikes)
{
	_iLikes = iLikes;

	_MenuLike.setTitle(_iLikes == 1 ? "1 Like" : String.format("%d Likes", _iLikes));
}

protected void SetLike()
{
	MainActivity._CurrentUser._Concierge.SetLocaleReviewLiked(_LocaleReview.iId);
}

/**
 * Guests are sent to the upgrade flow, whose OnUpgrade callback calls this method again.
 */
protected void SetShare()
{
	if (MainActivity._CurrentUser.IsGuest())
	{
		MainActivity._CurrentUser._Receptionist.Upgrade(this, getString(R.string.StrErrorLocaleReviewSharedDenied));
	}
	else
	{
		final HotspotApp MyApp = (HotspotApp) getApplication();
		// kiMsgFlagOKCancel makes SetMessage show OK and Cancel.
		int iFlags = HotspotSystem.kiMsgFlagShow | HotspotSystem.kiMsgFlagOKCancel | HotspotSystem.kiMsgFlagText;

		SetMessage(MyApp.CreateMsg(this, getString(R.string.StrStatusLocaleReviewShare), iFlags), Type.Share, iFlags);
	}
}

protected void OnSaveReview()
{
	AlertMsg alert = new AlertMsg(this);

	// The Yes button saves, then closes the screen so the result set in SaveLocal goes back to the
	// caller.
	alert.setPositiveButton("Yes", new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();

			SaveReview();

			finish();
		}
	});

	alert.setNegativeButton("No", new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
		}
	});

	alert.Show(String.format(getString(R.string.StrStatusLocaleReviewSave), _Locale.StrName));
}

protected void SaveReview()
{
	LocaleReviewAdapter adapter = (LocaleReviewAdapter) getListAdapter();
	HotspotLocaleReview LocaleReview = adapter.GetLocaleReview();
	Map<String, Object> map = new HashMap<String, Object>();
	Bitmap Image = adapter.GetImage();
	String StrImage = "";
	int iLength, iPages;
	float fImages;

	if (Image != null)
	{
		ByteArrayOutputStream ByteStream = new ByteArrayOutputStream();

		Image.compress(Bitmap.CompressFormat.JPEG, kiCompression, ByteStream);

		StrImage = Base64.encodeToString(ByteStream.toByteArray(), Base64.DEFAULT);
	}

	// image is sent in chunks of 16384 characters
	iLength = StrImage.length();
	// fImages is the number of 16384-character chunks as a fraction. For 40000 characters it is
	// about 2.44, iPages becomes 2 and then 3 below; an empty image gives 0 and one page, and
	// exactly 16384 gives one page.
	fImages = (iLength == 0 ? 0.0f : (float) iLength / HotspotLocaleReview.kiMaxEncodedImage);
	iPages = (fImages < 1.0f ? 1 : (int) fImages);

	if (fImages > iPages)
		iPages++;

	map.put("UserId", LocaleReview.iUserId);
	map.put("LocaleId", LocaleReview.iLocaleId);
	map.put("Name", LocaleReview.StrName);
	map.put("Description", LocaleReview.StrDescription);
	map.put("Rating", LocaleReview.fRating);
	// Only the first chunk goes with the review itself.
	map.put("Image", StrImage.substring(0, Math.min(iLength, HotspotLocaleReview.kiMaxEncodedImage)));
	// Index is always 1 here because iPages is never less than 1.
	map.put("Index", Math.min(iPages, 1));
	map.put("Total", iPages);
	map.put("Flags", 0);

	MainActivity._CurrentUser._Concierge.CreateLocaleReview(map);

	// The characters after the first chunk are handed to the concierge separately.
	if (iLength > HotspotLocaleReview.kiMaxEncodedImage)
		MainActivity._CurrentUser._Concierge.SetLocaleLastReviewImage(StrImage.substring(HotspotLocaleReview.kiMaxEncodedImage, iLength));

	SaveLocal(LocaleReview, Image);
}

/**
 * Reparses the review's creation time as local time and rewrites it in UTC. A local 1:00:00 PM in
 * a zone five hours behind UTC becomes 6:00:00 PM. If parsing fails, no result is set and the
 * image is not stored.
 */
protected void SaveLocal(HotspotLocaleReview LocaleReview, Bitmap Image)
{
	try
	{
		SimpleDateFormat DateFormat = new SimpleDateFormat(LocaleReviewsAdapter.kStrDateFormat);

		DateFormat.setTimeZone(TimeZone.getDefault());

		Date DateReview = DateFormat.parse(LocaleReview.StrCreateDate);

		DateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		LocaleReview.StrCreateDate = DateFormat.format(DateReview);

		if (Image != null)
		{
			final HotspotApp MyApp = (HotspotApp) getApplication();

			// The image is kept in the app's shared resource map under "0.jpg", the key
			// LocaleReviewImageActivity reads back through StrImage.
			LocaleReview.StrImage = HotspotLocaleReview.kStrValueImageDefault;

			MyApp._MapResources.put(LocaleReview.StrImage, Image);
		}

		Bundle Results = new Bundle();

		Results.putParcelable("Review", LocaleReview);

		Intent I = new Intent();
		I.putExtras(Results);

		setResult(RESULT_OK, I);
	}
	catch (ParseException e)
	{
		System.out.println(e.getMessage() == null ? "" : e.getMessage());
	}
}

}
