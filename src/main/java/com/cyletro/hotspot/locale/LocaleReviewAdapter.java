/*
 * Backs a fixed six-row list for writing a new review of a locale or showing an existing one:
 * photo, rating, title header, title, comment header and comment, one row per Type constant in
 * position order. The mode depends on whether the constructor gets a review: with null, the rows
 * are editable and their listeners copy input into _fRating, _StrTitle, _StrComment and _Image,
 * which GetLocaleReview later packs into a new record; otherwise the same rows show the stored
 * review read-only. Photo handling runs through the hosting activity: GetPhoto, TakePhoto and
 * ChoosePhoto start camera or gallery activities with the ki request codes, and the result is
 * loaded with PrepareImage and cropped to the photo view with SetImage. Both image methods read
 * the size of _ImageView, so they need the photo row to have been built and laid out first.
 */
package com.cyletro.hotspot.locale;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyletro.hotspot.AlertMsg;
import com.cyletro.hotspot.HotspotApp;
import com.cyletro.hotspot.MainActivity;
import com.cyletro.hotspot.R;
import com.cyletro.hotspot.map.LocalePoint;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class LocaleReviewAdapter extends BaseAdapter {
	protected Activity _Activity;
	protected LayoutInflater _Inflater;
	protected Bitmap _Image;		// Image for review...used in conjunction with 
	protected ImageView _ImageView;	// _LocaleReview record...if image changes, update this Bitmap
	/**
	 * Holds the media-store entry that TakePhoto created for the camera to write into; ChoosePhoto
	 * clears it because the picked image's URI is not known here.
	 */
	protected Uri _UriImage;

	protected HotspotLocale _Locale;
	protected HotspotLocaleReview _LocaleReview;

	/**
	 * Working copy of the rating, title and comment; in edit mode the row listeners keep these
	 * current and GetLocaleReview reads them.
	 */
	protected float _fRating;
	protected String _StrTitle;
	protected String _StrComment;

	public Bitmap GetImage() { return _Image; }
	public Uri GetImageUri() { return _UriImage; }

	/**
	 * Request codes passed to startActivityForResult, counting up from 1: kiPhoto=1,
	 * kiTakePhoto=2, kiChoosePhoto=3, kiTakenPhoto=4, kiChosenPhoto=5.
	 */
	public final static int kiPhoto = 1;
	public final static int kiTakePhoto = kiPhoto + 1;
	public final static int kiChoosePhoto = kiTakePhoto + 1;
	public final static int kiTakenPhoto = kiChoosePhoto + 1;
	public final static int kiChosenPhoto = kiTakenPhoto + 1;
	/**
	 * The row order: getView and getItemViewType index values by list position, so position 0 is
	 * Photo and position 5 is Comment, and kiRows must equal the number of constants.
	 */
	public enum Type {
		Photo,
		Rating,
		TitleHeader,
		Title,
		CommentHeader,
		Comment;
		/**
		 * Cached once because values() builds a new array on each call, and getView calls this for
		 * every row bind.
		 */
		public static final Type values[] = values();
	}

	protected final float kfMaxRating = 5f;
	protected final int kiMaxTitle = 32;
	protected final int kiMaxComment = 140;
	/**
	 * kiRows matches the six Type rows; kiRowTypes is 5 because both header rows share one
	 * recycled layout.
	 */
	protected final int kiRows = 6;
	protected final int kiRowTypes = 5;

	public LocaleReviewAdapter(Context context, HotspotLocale Locale, HotspotLocaleReview LocaleReview) {
		super();

		_Activity = (Activity) context;
		_Inflater = LayoutInflater.from(context);

		_Locale = Locale;
		_LocaleReview = LocaleReview;

		_Image = null;
		_ImageView = null;
		// A null review means edit mode: rating starts at the full 5 points and the title is
		// preset to the locale name followed by " Review".
		if (_LocaleReview == null) {
			_Image = null;
			_fRating = kfMaxRating;
			_StrTitle = String.format("%s Review", _Locale.StrName);
			_StrComment = "";
		} else {
			HotspotApp MyApp = ((HotspotApp)_Activity.getApplication());
			// An existing review's bitmap is looked up in the app-wide resource map by its
			// StrImage key; the result stays null if nothing is stored under that key.
			_Image = (Bitmap) MyApp._MapResources.get(_LocaleReview.StrImage);
			_fRating = _LocaleReview.fRating;
			_StrTitle = _LocaleReview.StrName;
			_StrComment = _LocaleReview.StrDescription;
		}
	}

	/**
	 * Builds a fresh record from the edited fields, stamped with the current local time and user,
	 * with id 0, no image name and no flags; nothing in the adapter's state changes.
	 */
	public HotspotLocaleReview GetLocaleReview() {
		HotspotLocaleReview LocaleReview = new HotspotLocaleReview();

		SimpleDateFormat DateFormat = new SimpleDateFormat(LocaleReviewsAdapter.kStrDateFormat);
		DateFormat.setTimeZone(TimeZone.getDefault());

		LocaleReview.StrCreateDate = DateFormat.format(new Date());
		LocaleReview.iId = 0;
		LocaleReview.iUserId = MainActivity._CurrentUser.GetId();
		LocaleReview.iLocaleId = _Locale.iLocaleId;
		LocaleReview.StrName = _StrTitle;
		LocaleReview.StrDescription = _StrComment;
		LocaleReview.fRating = _fRating;
		LocaleReview.StrImage = "";
		LocaleReview.iFlags = 0;

		return LocaleReview;
	}

	@Override public int getCount() { return kiRows; }

	@Override public Object getItem(int position) { return position; }

	@Override public long getItemId(int position) { return position; }

	@Override public int getViewTypeCount() { return kiRowTypes; }

	/**
	 * Maps each row to its recycling bucket; TitleHeader and CommentHeader both return 2 so a
	 * header view can be reused for either row, and every result stays below getViewTypeCount's 5.
	 */
	@Override public int getItemViewType(int position) {
		int iViewType=0;
		switch (Type.values[position]) {
		case Photo: iViewType=0; break;
		case Rating: iViewType=1; break;
		case TitleHeader: iViewType=2; break;
		case Title: iViewType=3; break;
		case CommentHeader: iViewType=2; break;
		case Comment: iViewType=4; break;
		}
		return iViewType;
	}

	@Override public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		switch (Type.values[position]) {
		case Photo:
		{
			// Views are built and given click listeners only on first inflation; later binds reuse
			// convertView and only refresh the image or placeholder.
			if (rowView == null) {
				rowView = _Inflater.inflate(R.layout.row_review, parent, false);
				// Sizes the photo from the row's natural height: with a measured height of 100,
				// iHeight is 200, iWidth is 200*4/3 = 266 (integer division), and the image view
				// is set to 532 by 400.
				rowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				int iHeight = rowView.getMeasuredHeight() * 2;
				int iWidth = iHeight * 4 / 3;

				// Kept in a field because PrepareImage and SetImage(Bitmap) size their output from
				// this view's current width and height.
				_ImageView = (ImageView) rowView.findViewById(R.id.imageReview);
				_ImageView.setLayoutParams( new LinearLayout.LayoutParams(iWidth*2, iHeight*2));
			    RelativeLayout Layout = (RelativeLayout) rowView.findViewById(R.id.layoutReview);
				Layout.setPadding(32, 32, 0, 0);

			    OnPhoto(_ImageView);
				OnPhoto((TextView) rowView.findViewById(R.id.textReview));
			}

			if (rowView != null) {
				// A new review with no image yet shows the faded placeholder and the add-photo
				// prompt; any other case shows _Image, or the placeholder if it is null.
				if (_LocaleReview == null) {
					if (_Image == null) { SetEmptyReview(_ImageView, (TextView) rowView.findViewById(R.id.textReview)); }
					else { SetImage(_ImageView, (TextView) rowView.findViewById(R.id.textReview)); }
				} else { SetImage(_ImageView, (TextView) rowView.findViewById(R.id.textReview)); }
			}
		} break;

		case Rating:
		{
			RelativeLayout Layout;
			TextView TextRating;
			if (rowView == null) {
				rowView = _Inflater.inflate(R.layout.row_rating, parent, false);
				int x=0;
				int y=8;
			    Layout = (RelativeLayout) rowView.findViewById(R.id.layoutRating);
				Layout.setPadding(32, 0, 32, 16);

			    // The rating text is added before the points so it becomes child 0, which puts the
			    // five points at children 1 to 5 where SetRating looks for them by Review ordinal.
			    TextRating = new TextView(rowView.getContext());
			    RelativeLayout.LayoutParams LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			    LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				TextRating.setLayoutParams(LayoutParams);
			    TextRating.setTextAppearance(rowView.getContext(), android.R.style.TextAppearance_Medium);
			    if (_LocaleReview == null) {
			    	TextRating.setTextColor(0xff00a2e8);
			    }
			    Layout.addView(TextRating);

				// Only a new review gets clickable points; an existing review's points are
				// display-only.
				if (_LocaleReview == null) {
					OnRatings(LocaleReviewAdapter.CreateRating(Layout, x, y), Layout, TextRating);
				} else {
					CreateRating(Layout, x, y);
				}
			} else {
			    Layout = (RelativeLayout) rowView.findViewById(R.id.layoutRating);
			    // The rating text is the first child, added before the rating points
			    TextRating = (TextView) Layout.getChildAt(0);
			}

			// The rating's integer part is drawn on every bind, so a recycled row shows the
			// current _fRating, e.g. 4.0 lights four points and reads "Rating is 4 ".
			if (rowView != null) {
				SetRating(Layout, _fRating);
				LocaleAdapter.SetText(TextRating, String.format("Rating is %d ", (int)_fRating));
			}
		} break;

		case TitleHeader:
		{
			if (rowView == null) {
				rowView = _Inflater.inflate(R.layout.row_header, parent, false);
			}
		    if (rowView != null) { LocaleAdapter.SetText((TextView) rowView.findViewById(R.id.textHeader), "Title"); }
		} break;

		case Title:
		{
			if (rowView == null) {
				// Edit mode gets an EditText capped at kiMaxTitle (32) characters and seeded with
				// the current title; otherwise a plain read-only text row.
				if (_LocaleReview == null) {
					rowView = _Inflater.inflate(R.layout.row_edittext, parent, false);
					final EditText TextTitle = (EditText) rowView.findViewById(R.id.editText);
					TextTitle.setFilters(new InputFilter[] { new InputFilter.LengthFilter(kiMaxTitle) });
				    LocaleAdapter.SetText(TextTitle, _StrTitle);
				}
				else { rowView = _Inflater.inflate(R.layout.row_textview, parent, false); }
			}

	    	if (rowView != null) {
			    if (_LocaleReview == null) {
			    	final EditText TextTitle = (EditText) rowView.findViewById(R.id.editText);
			    	// The watcher copies the text into _StrTitle after each edit so
			    	// GetLocaleReview sees it even if the row is later scrolled away.
			    	TextTitle.addTextChangedListener(new TextWatcher() {
					    @Override public void beforeTextChanged(CharSequence s, int start,
					        int count, int after) {
					    }

					    @Override public void onTextChanged(CharSequence s, int start, int before,
				            int count) {
				    }

					    @Override public void afterTextChanged(Editable s) {
					    	// Save this field
					    	_StrTitle = TextTitle.getText().toString();					
					    }
				});
				} else { LocaleAdapter.SetText((TextView) rowView.findViewById(R.id.textView), _StrTitle); }
			}
		} break;

		case CommentHeader:
		{
			if (rowView == null) {
				rowView = _Inflater.inflate(R.layout.row_header, parent, false);
			}
			if (rowView != null) { LocaleAdapter.SetText((TextView) rowView.findViewById(R.id.textHeader), "Comment"); }
		} break;

		case Comment:
		{
			if (rowView == null) {
				// As with the title, edit mode gets a multi-line EditText capped at kiMaxComment
				// (140) characters and seeded with the current comment.
				if (_LocaleReview == null) {
					rowView = _Inflater.inflate(R.layout.row_edittext, parent, false);
					final EditText TextComment = (EditText) rowView.findViewById(R.id.editText);
					TextComment.setHint("Enter your comments...");
					TextComment.setSingleLine(false);
					TextComment.setFilters(new InputFilter[] { new InputFilter.LengthFilter(kiMaxComment) });
				    LocaleAdapter.SetText(TextComment, _StrComment);
	    		} else {
					rowView = _Inflater.inflate(R.layout.row_textview, parent, false);
					final TextView TextComment = (TextView) rowView.findViewById(R.id.textView);
					TextComment.setSingleLine(false);
				}
			}

			if (rowView != null) {
			    if (_LocaleReview == null) {
			    	final EditText TextComment = (EditText) rowView.findViewById(R.id.editText);
			    	// Keeps _StrComment in step with each edit, in the same way the title watcher
			    	// keeps _StrTitle.
			    	TextComment.addTextChangedListener(new TextWatcher() {

					    @Override
					    public void beforeTextChanged(CharSequence s, int start,
					        int count, int after) {
					    }

					    @Override
					    public void onTextChanged(CharSequence s, int start, int before,
				            int count) {
					    }

					    @Override
					    public void afterTextChanged(Editable s) {
					    	// Save this field
					    	_StrComment = TextComment.getText().toString();
					    }
				});
				} else { LocaleAdapter.SetText((TextView) rowView.findViewById(R.id.textView), _StrComment); }
			}
		} break;
		}

		return rowView;
	}

	/**
	 * Decodes in two passes: the first reads only the bounds so a power-of-two sample size can be
	 * chosen for the photo view, the second decodes at that size. The stream is opened twice
	 * because the first decode consumes it, and each is closed after its decode. It returns null
	 * for a null URI or when opening or reading fails.
	 */
	public Bitmap PrepareImage(Uri UriImage) { 
		if (UriImage != null) {
			try {
				BitmapFactory.Options Options = new BitmapFactory.Options();
				Options.inJustDecodeBounds = true;
				try (InputStream Stream = _Activity.getContentResolver().openInputStream(UriImage)) { BitmapFactory.decodeStream(Stream, null, Options); }
				Options.inSampleSize = GetImageSampleSize(Options.outWidth, Options.outHeight, _ImageView.getWidth(),_ImageView.getHeight());
				Options.inJustDecodeBounds = false;
				Bitmap bmImage;
				try (InputStream Stream = _Activity.getContentResolver().openInputStream(UriImage)) { bmImage = BitmapFactory.decodeStream(Stream, null, Options); }

				// A positive media-store orientation, in degrees, rotates the bitmap upright, e.g.
				// 90 turns a 1000x750 decode into 750x1000.
				int iOrientation = GetImageOrientation(UriImage);
					
				if (iOrientation > 0) {
					Matrix Matrix = new Matrix();
					Matrix.postRotate(iOrientation);
	
					if (Matrix != null) {
						bmImage = Bitmap.createBitmap(bmImage, 0, 0, bmImage.getWidth(), bmImage.getHeight(), Matrix, true);
					}
				}

				return bmImage;
			} catch (FileNotFoundException f) {
				String Str = f.getMessage(); System.out.println(Str != null ? Str : "");
			} catch (IOException e) {
				String Str = e.getMessage(); System.out.println(Str != null ? Str : "");
			}
		}

		return null;
	}

	/**
	 * Crops the bitmap to roughly the photo view's aspect ratio and keeps the result in _Image.
	 * The crop covers about 90% of the source side that limits it. It returns false and leaves
	 * _Image unchanged for a null input or when cropping throws or runs out of memory.
	 */
	public boolean SetImage(Bitmap Image) {
		boolean bResult=false;
		if (Image != null) {
			try {
				HotspotApp MyApp = ((HotspotApp)_Activity.getApplication());
				int iWidth = _ImageView.getWidth();
				int iHeight = _ImageView.getHeight();
				// Scales the target size before it is compared with the source; the value comes
				// from the app's system settings.
				float fImageQuality = MyApp._System.fReviewImageQuality;

				Rect Source = new Rect(0, 0, Image.getWidth(), Image.getHeight());
				// Target image size
				Rect Dest = new Rect(0, 0, Math.min(Source.width(), iWidth), Math.min(Source.height(), iHeight));	
				// Ratio between source and destination image
				float fRatioX = Math.min(Math.max(Source.width() * 0.9f, Dest.width() * fImageQuality), Source.width()) / Math.min(Math.min(Dest.width() * fImageQuality, Source.width() * 0.9f), Source.width());
				// Example with a quality of 1.0, a 1000x750 source and a 532x400 view: fRatioX =
				// 900/532 ≈ 1.692, fRatioY = 675/400 = 1.6875, and the smaller 1.6875 is used.
				float fRatioY = Math.min(Math.max(Source.height() * 0.9f, Dest.height() * fImageQuality), Source.height()) / Math.min(Math.min(Dest.height() * fImageQuality, Source.height() * 0.9f), Source.height());
				float fRatio = Math.min(fRatioX, fRatioY);
				// Resulting crop image size
				Rect Crop = new Rect(0, 0, (int)Math.min(Source.width(), Math.min(Source.width(), Dest.width() * fImageQuality) * fRatio), (int)Math.min(Source.height(), Math.min(Source.height(), Dest.height() * fImageQuality) * fRatio));

				// Crop centered horizontally, towards the top vertically
				int x = Math.abs(Source.width() - Crop.width()) / 2;
				int y = Math.abs(Source.height() - Crop.height()) / 4;
				// Continuing that example, the crop is 897x675 at x = (1000-897)/2 = 51, y =
				// (750-675)/4 = 18, giving the view's 4:3 shape.
				Rect RectCrop = new Rect(x, y, Crop.width() + x, Crop.height() + y);
				Bitmap ImageCrop = Bitmap.createBitmap(Image, RectCrop.left, RectCrop.top, RectCrop.width(), RectCrop.height());
				_Image = ImageCrop;

				bResult = (_Image != null);
			} catch (Exception e) { String Str = e.getMessage(); System.out.println(Str != null ? Str : ""); } catch (OutOfMemoryError m) { String Str = m.getMessage(); System.out.println(Str != null ? Str : ""); }
		}

		return bResult;
	}

	/**
	 * Shows _Image at full opacity, or the nophoto drawable at 25% when there is none, and clears
	 * the overlay prompt.
	 */
	protected void SetImage(ImageView Image, TextView Text) {
		Image.setAlpha(_Image == null ? 0.25f : 1.0f);
		Image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Image.setImageBitmap(_Image == null ? BitmapFactory.decodeResource(Image.getContext().getResources(), R.drawable.nophoto) : _Image);
		LocaleAdapter.SetText(Text, "");
	}

	/**
	 * Doubles the sample size while both halved dimensions still exceed the target: a 4000x3000
	 * source for a 532x400 view goes 1, 2, 4 and stops because 1500/4 = 375 is not above 400, so
	 * it decodes at 1000x750.
	 */
	protected int GetImageSampleSize(int iWidthSource, int iHeightSource, int iWidthDest, int iHeightDest) {
		int inSampleSize = 1;
		if (iHeightSource > iHeightDest || iWidthSource > iWidthDest) {
			final int iHalfHeight = iHeightSource / 2;
			final int iHalfWidth = iWidthSource / 2;
			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((iHalfHeight / inSampleSize) > iHeightDest 	&& (iHalfWidth / inSampleSize) > iWidthDest) { inSampleSize *= 2; }
		}
		return inSampleSize;
	}

	/**
	 * Resolves the URI to a file path through the media store's DATA column and decodes the whole
	 * file at full size; returns null when the query finds no row.
	 */
	protected Bitmap GetImage(Uri UriImage) {
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor Cursor = _Activity.getContentResolver().query(UriImage, projection, null, null, null);
		
		if (Cursor != null && Cursor.moveToFirst()) {
			String filePath = Cursor.getString(Cursor.getColumnIndex(projection[0]));
			Cursor.close();
			return BitmapFactory.decodeFile(filePath);
		}
		if (Cursor != null) { Cursor.close(); }
		
		return null;
	}

	/**
	 * Reads the rotation recorded in the media store for this image; the default of 0 stays when
	 * the query returns no row, which means no rotation in PrepareImage.
	 */
	protected int GetImageOrientation(Uri UriImage) {
		int iOrientation = 0;
		String[] projection = {MediaStore.Images.Media.ORIENTATION};
		Cursor Cursor = _Activity.getContentResolver().query(UriImage, projection, null, null, null);
		
		if (Cursor != null && Cursor.moveToFirst()) {
			iOrientation = Cursor.getInt(Cursor.getColumnIndex(projection[0]));
		}
		if (Cursor != null) { Cursor.close(); }
		
		return iOrientation;
	}

	/**
	 * Placeholder state for a new review without a photo: faded nophoto image plus the add-photo
	 * prompt, which is skipped when the text view is absent.
	 */
	protected void SetEmptyReview(ImageView Image, TextView Text) {
		if (Text != null) { LocaleAdapter.SetText(Text, Text.getContext().getString(R.string.StrStatusPhotoAdd)); }
		Image.setAlpha(0.25f);
		Image.setImageBitmap(BitmapFactory.decodeResource(Image.getContext().getResources(), R.drawable.nophoto));
	}

	protected void OnPhoto(TextView Text) {
		Text.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	OnPhoto();
		    }
		});
	}

	protected void OnPhoto(ImageView Image) {
		Image.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	OnPhoto();
		    }
		});
	}

	/**
	 * A new review with no image asks for one. Otherwise the image activity opens with request
	 * code kiPhoto. It gets the stored review, or for a new review a blank
	 * record. When an image has been taken or chosen, that record is linked to the image through
	 * the "0.jpg" resource-map key.
	 */
	protected void OnPhoto() {
    	if (_LocaleReview == null && _Image == null) { GetPhoto(); }
    	else {
    		Intent I = new Intent(_Activity, LocaleReviewImageActivity.class);
			if (_LocaleReview == null) {
		    	HotspotLocaleReview LocaleReview = new HotspotLocaleReview();
				I.putExtra("Review", LocaleReview);

				if (_Image != null ) {
					// Hand the new image to the image activity through MyApp._MapResources
					HotspotApp MyApp = (HotspotApp) _Activity.getApplication();
					LocaleReview.StrImage = HotspotLocaleReview.kStrValueImageDefault;
					MyApp._MapResources.put(LocaleReview.StrImage, _Image);
				}
			}
    		else { I.putExtra("Review", _LocaleReview); }
    		_Activity.startActivityForResult(I, kiPhoto);
    	}
	}

    /**
     * Offers camera, gallery or cancel; each button dismisses the dialog before acting, and cancel
     * does nothing else.
     */
    public void GetPhoto() {
		AlertMsg alert = new AlertMsg(_Activity);
		alert.setPositiveButton("Take Photo", new DialogInterface.OnClickListener() {
		   	@Override
		   	public void onClick(DialogInterface dialogInterface, int which) {
		   		dialogInterface.dismiss();
				TakePhoto(_Activity);
		    }});
		alert.setNeutralButton("Choose Photo", new DialogInterface.OnClickListener() {
		   	@Override
		   	public void onClick(DialogInterface dialogInterface, int which) {
		   		dialogInterface.dismiss();
		   		ChoosePhoto(_Activity);
		    }});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialogInterface, int which) {
		    	dialogInterface.dismiss();
		    }});
		alert.Show(_Activity.getString(R.string.StrStatusPhotoAdd));
    }

    public void TakePhoto(Activity Activity) {
		Intent I = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// An empty media-store row is inserted first so the camera has a URI to write the
		// full-size photo to; the URI is kept in _UriImage for the result handler.
		Uri UriImage = _Activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		
		I.putExtra(MediaStore.EXTRA_OUTPUT, UriImage);
		Activity.startActivityForResult(I, kiTakePhoto);

		_UriImage = UriImage;
    }

    public void ChoosePhoto(Activity Activity) {
		// Gallery picks return under kiChoosePhoto; the chosen URI is not known yet, so any
		// earlier camera URI is cleared.
		Intent I = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		
		Activity.startActivityForResult(I, kiChoosePhoto);

		_UriImage = null;
    }

	/**
	 * Each point's view id is set to its index, so a click gives rating id+1: tapping the third
	 * point (id 2) sets 3, redraws the points and updates the text.
	 */
	protected void OnRatings(ArrayList<ImageView> Ratings, RelativeLayout Layout, TextView Text) {
		final RelativeLayout LayoutRating = Layout;
		final TextView TextRating = Text;

		for (int i=0;i < 5;i++) {
			ImageView Rating = Ratings.get(i);
			Rating.setId(i);
			Rating.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			   		_fRating = 1 + v.getId();
			   		SetRating(LayoutRating, _fRating);
			   		LocaleAdapter.SetText(TextRating, String.format("Rating is %d ", (int)_fRating));
			    }
			});
		}
	}

	/**
	 * Adds five fully transparent points spaced 60 pixels apart, starting at x, so they stay
	 * hidden until SetRating sets their alpha.
	 */
	public static ArrayList<ImageView> CreateRating(RelativeLayout Layout, int x, int y) {
		ArrayList<ImageView> Points = new ArrayList<ImageView>();
		for (int i=0;i < 5;i++) {
			ImageView Point = new ImageView(Layout.getContext());
			Point.setAlpha(0.0f);
			Point.setImageBitmap(LocalePoint.CreatePoint(LocalePoint.ColorHotspot, false));
			RelativeLayout.LayoutParams LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			LayoutParams.leftMargin = x + (i * LocalePoint.Radius * 4);
			LayoutParams.topMargin = y;
			Point.setLayoutParams(LayoutParams);
			Layout.addView(Point);
			Points.add(Point);
		}
		return Points;
	}

	/**
	 * Uses only the integer part of the rating, so 3.7 lights three points; a value outside 1 to 5
	 * leaves every point as it was. Layout must hold the rating points at children 1 to 5.
	 */
	public static void SetRating(RelativeLayout Layout, float fRating) {
		switch ((int)fRating) {
		case 1:
		{ 
			ImageView Point;
			Point = (ImageView) Layout.getChildAt(Review.Rating1.ordinal()); Point.setAlpha(1.0f);
			Point = (ImageView) Layout.getChildAt(Review.Rating2.ordinal()); Point.setAlpha(0.25f);
			Point = (ImageView) Layout.getChildAt(Review.Rating3.ordinal()); Point.setAlpha(0.25f);
			Point = (ImageView) Layout.getChildAt(Review.Rating4.ordinal()); Point.setAlpha(0.25f);
			Point = (ImageView) Layout.getChildAt(Review.Rating5.ordinal()); Point.setAlpha(0.25f);
		} break;
	
		case 2:
		{
			ImageView Point;
			Point = (ImageView) Layout.getChildAt(Review.Rating1.ordinal()); Point.setAlpha(1.0f);
			Point = (ImageView) Layout.getChildAt(Review.Rating2.ordinal()); Point.setAlpha(1.0f);
			Point = (ImageView) Layout.getChildAt(Review.Rating3.ordinal()); Point.setAlpha(0.25f);
			Point = (ImageView) Layout.getChildAt(Review.Rating4.ordinal()); Point.setAlpha(0.25f);
			Point = (ImageView) Layout.getChildAt(Review.Rating5.ordinal()); Point.setAlpha(0.25f);
		} break;
	
		case 3:
		{ 
			ImageView Point;
			Point = (ImageView) Layout.getChildAt(Review.Rating1.ordinal()); Point.setAlpha(1.0f);
			Point = (ImageView) Layout.getChildAt(Review.Rating2.ordinal()); Point.setAlpha(1.0f);
			Point = (ImageView) Layout.getChildAt(Review.Rating3.ordinal()); Point.setAlpha(1.0f);
			Point = (ImageView) Layout.getChildAt(Review.Rating4.ordinal()); Point.setAlpha(0.25f);
			Point = (ImageView) Layout.getChildAt(Review.Rating5.ordinal()); Point.setAlpha(0.25f);
		} break;
	
		case 4:
		{ 
			ImageView Point;
			Point = (ImageView) Layout.getChildAt(Review.Rating1.ordinal()); Point.setAlpha(1.0f);
			Point = (ImageView) Layout.getChildAt(Review.Rating2.ordinal()); Point.setAlpha(1.0f);
			Point = (ImageView) Layout.getChildAt(Review.Rating3.ordinal()); Point.setAlpha(1.0f);
			Point = (ImageView) Layout.getChildAt(Review.Rating4.ordinal()); Point.setAlpha(1.0f);
			Point = (ImageView) Layout.getChildAt(Review.Rating5.ordinal()); Point.setAlpha(0.25f);
		} break;
	
		case 5:
		{ 
			ImageView Point;
			Point = (ImageView) Layout.getChildAt(Review.Rating1.ordinal()); Point.setAlpha(1.0f);
			Point = (ImageView) Layout.getChildAt(Review.Rating2.ordinal()); Point.setAlpha(1.0f);
			Point = (ImageView) Layout.getChildAt(Review.Rating3.ordinal()); Point.setAlpha(1.0f);
			Point = (ImageView) Layout.getChildAt(Review.Rating4.ordinal()); Point.setAlpha(1.0f);
			Point = (ImageView) Layout.getChildAt(Review.Rating5.ordinal()); Point.setAlpha(1.0f);
		} break;
		}
	}

	/**
	 * The ordinals serve as child indices in the rating layout: Layout is 0, the slot taken by the
	 * rating text, and Rating1 to Rating5 are 1 to 5, the points added by CreateRating.
	 */
	protected enum Review {
		Layout,
		Rating1,
		Rating2,
		Rating3,
		Rating4,
		Rating5,
		Time;
		protected static final Review values[] = values();
	}
}
