/*
 * Shows the photo of a review full screen and offers either picking a new photo or saving the
 * shown one to the device gallery. The bitmap is looked up in the application's shared resource
 * map by the review's StrImage and shown in a WebView as an inline base64 JPEG, which gives pinch
 * zoom. For a review without an id the menu offers a new photo; the user's choice goes back to the
 * caller as an "Image" result of 4 or 5, and the caller starts the camera or picker. For an
 * existing review the menu offers saving to the MediaStore.
 */
package com.cyletro.hotspot.locale;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;

import com.cyletro.hotspot.AlertMsg;
import com.cyletro.hotspot.HotspotApp;
import com.cyletro.hotspot.R;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class LocaleReviewImageActivity extends Activity
{
	protected Bitmap _Image;
	protected HotspotLocaleReview _LocaleReview;

@Override protected void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_localereviewimage);

	ActionBar actionBar = getActionBar();
	actionBar.setDisplayHomeAsUpEnabled(true);

	final HotspotApp MyApp = (HotspotApp) getApplication();

	_LocaleReview = getIntent().getParcelableExtra("Review");
	_Image = (Bitmap) MyApp._MapResources.get(_LocaleReview.StrImage);

	try
	{
		ByteArrayOutputStream Stream = new ByteArrayOutputStream();

		try
		{
			// Quality 100 keeps the displayed copy as close to the bitmap as JPEG allows.
			_Image.compress(Bitmap.CompressFormat.JPEG, 100, Stream);

			String StrImage = String.format("data:image/jpg;base64,%s", Base64.encodeToString(Stream.toByteArray(), Base64.DEFAULT));
			// The absolute position with zero offsets and auto margins centres the image on a
			// black page. loadData takes the page as a URL, so the colour's '#' is escaped as %23;
			// a bare '#' would start a fragment and cut the page off.
			String StrHTML = String.format("<html><style>img{position:absolute;margin:auto;top:0;left:0;right:0;bottom:0;}</style>" + "<body bgcolor='%%23000000'><img src='%s' /></body></html>", StrImage);

			WebView ImageView = (WebView) findViewById(R.id.webView);

			ImageView.getSettings().setBuiltInZoomControls(true);
			ImageView.loadData(StrHTML, "text/html", "utf-8");
		}
		finally
		{
			// Closing in finally runs even if encoding or loading throws; any exception is printed
			// and the screen stays blank.
			Stream.close();
		}
	}
	catch (Exception e)
	{
		System.out.println(e.getMessage() == null ? "" : e.getMessage());
	}
}

@Override public boolean onCreateOptionsMenu(Menu menu)
{
	MenuInflater inflater = getMenuInflater();

	inflater.inflate(R.menu.menu_localereviewimage, menu);

	// An existing review (iId non-zero) can only be saved to the gallery, not replaced.
	if (_LocaleReview != null && _LocaleReview.iId != 0)
	{
		MenuItem MenuPhoto = menu.findItem(R.id.menuPhoto);

		MenuPhoto.setVisible(false);

		MenuItem MenuSave = menu.findItem(R.id.menuSavePhoto);

		MenuSave.setVisible(true);
	}

	return super.onCreateOptionsMenu(menu);
}

@Override public boolean onOptionsItemSelected(MenuItem item)
{
	switch (item.getItemId())
	{
		case android.R.id.home:
			// Going up reports RESULT_CANCELED, so the caller skips its photo handling.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.menuPhoto:
			GetPhoto();
			break;
		case R.id.menuSavePhoto:
			SetPhoto();
			break;
		default:
			break;
	}

	return super.onOptionsItemSelected(item);
}

@Override public boolean onSearchRequested()
{
	return false;
}

protected void GetPhoto()
{
	AlertMsg alert = new AlertMsg(this);

	alert.setPositiveButton("Take Photo", new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();

			Intent I = new Intent();
			// kiTakenPhoto tells the caller to take a photo.
			I.putExtra("Image", LocaleReviewAdapter.kiTakenPhoto);
			
			setResult(RESULT_OK, I);

			finish();
		}
	});

	alert.setNeutralButton("Choose Photo", new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();

			Intent I = new Intent();
			// kiChosenPhoto tells the caller to choose a photo.
			I.putExtra("Image", LocaleReviewAdapter.kiChosenPhoto);
			
			setResult(RESULT_OK, I);

			finish();
		}
	});

	alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
		}
	});

	alert.Show(getString(R.string.StrStatusPhotoAdd));
}

protected void SetPhoto()
{
	AlertMsg alert = new AlertMsg(this);

	alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();

			// The review's name and description become the gallery entry's title and description.
			SavePhoto(_Image, _LocaleReview.StrName, _LocaleReview.StrDescription);
		}
	});

	alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
		}
	});

	alert.Show(getString(R.string.StrStatusPhotoSave));
}

protected void SavePhoto(Bitmap Image, String StrTitle, String StrDescription)
{
	ContentValues Values = new ContentValues();
	ContentResolver Resolver = getContentResolver();
	Uri URL = null;

	try
	{
		Values.put(MediaStore.Images.Media.TITLE, StrTitle);
		Values.put(MediaStore.Images.Media.DESCRIPTION, StrDescription);
		Values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
		// Both timestamps use the same save time, in milliseconds for the date taken and in
		// seconds for the date added.
		Values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
		Values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);

		// The MediaStore row is created first and the JPEG bytes are written to its Uri
		// afterwards.
		URL = Resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Values);

		OutputStream Stream = Resolver.openOutputStream(URL);

		try
		{
			Image.compress(Bitmap.CompressFormat.JPEG, 100, Stream);
		}
		finally
		{
			Stream.close();
		}
	}
	catch (Exception e)
	{
		System.out.println(e.getMessage() == null ? "" : e.getMessage());

		// If writing fails after the row was created, the row is deleted so no empty gallery entry
		// is left, and the user is told that the photo was not saved.
		if (URL != null)
			Resolver.delete(URL, null, null);
		new AlertMsg(this).Show(getString(R.string.StrErrorUnhandled));
	}
}

}
