/*
 * Builds the rows of the locale reviews list from the concierge's review list, showing a
 * placeholder row when there are none. Each row shows an image, name, star rating and an age
 * label. Rows are inflated once, sized from their own measured height and cached in a RowReview
 * tag for reuse. GetTimeout formats a minute count into a message and is also used by
 * LocaleReviewsActivity for its timeout dialog.
 */
package com.cyletro.hotspot.locale;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyletro.hotspot.HotspotApp;
import com.cyletro.hotspot.MainActivity;
import com.cyletro.hotspot.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class LocaleReviewsAdapter extends BaseAdapter
{
	public LocaleReviewsAdapter(Context context, HotspotLocale Locale)
	{
		_Inflater = LayoutInflater.from(context);
		_Locale = Locale;
	}
	
	@Override
	public int getCount()
	{
		// A count of 0 or less still yields one row, so the list can show the "add a review"
		// placeholder.
		int iRows = MainActivity._CurrentUser._Concierge.GetLocaleReviewCount();
		if (iRows <= 0) iRows = 1;
		return(iRows);
	}

	@Override
	public Object getItem(int position)
	{
		return(position);
	}

	@Override
	public long getItemId(int position)
	{
		return(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		RowReview rowReview;
		if (convertView == null)
		{
			convertView = _Inflater.inflate(R.layout.row_review, parent, false);
			rowReview = new RowReview();
			// Measuring with UNSPECIFIED gives the layout's natural height before any parent
			// limits it. With a measured height of 50, iHeight is 100 and iWidth 133, so the image
			// is 266 by 200 and the rating goes at x 266, y 140.
			convertView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			int iHeight = convertView.getMeasuredHeight() * 2;
			int iWidth = (iHeight * 4) / 3;
			rowReview.Image = (ImageView)convertView.findViewById(R.id.imageReview);
			rowReview.Image.setLayoutParams(new LinearLayout.LayoutParams(iWidth * 2, iHeight * 2));
			rowReview.Text = (TextView)convertView.findViewById(R.id.textReview);
			int x = iWidth * 2;
			int y = (iHeight * 2) - 60;
			rowReview.Layout = (RelativeLayout)(convertView.findViewById(R.id.layoutReview));
			LocaleReviewAdapter.CreateRating(rowReview.Layout, x, y);
			// The age label is created in code and pinned to the right edge of the review layout.
			rowReview.Time = new TextView(convertView.getContext());
			RelativeLayout.LayoutParams LayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rowReview.Time.setLayoutParams(LayoutParams);
			rowReview.Time.setTextAppearance(convertView.getContext(), android.R.style.TextAppearance_Small);
			rowReview.Layout.addView(rowReview.Time);
			// The tag stores the looked-up views so recycled rows skip findViewById.
			convertView.setTag(rowReview);
		}
		else rowReview = (RowReview)convertView.getTag();
		if (convertView != null)
		{
			HotspotApp MyApp = (HotspotApp)MainActivity._CurrentUser.GetActivity().getApplication();
			// Alpha and scale are reset on every bind because a recycled row may still have the
			// 0.25 alpha of a placeholder image.
			rowReview.Image.setAlpha(1.0f);
			rowReview.Image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The placeholder row shows the add-review prompt with the review timeout and a faded
			// default image.
			if (MainActivity._CurrentUser._Concierge.GetLocaleReviewCount() == 0)
			{
				LocaleAdapter.SetText(rowReview.Text, GetTimeout(convertView.getContext().getString(R.string.StrStatusLocaleReviewAdd), MyApp._System.iReviewTimeout));
				Bitmap Image = BitmapFactory.decodeResource(convertView.getContext().getResources(), R.drawable.nophoto);
				rowReview.Image.setAlpha(0.25f);
				rowReview.Image.setImageBitmap(Image);
			}
			else
			{
				ArrayList<HotspotLocaleReview> ArrayLocaleReviews = MainActivity._CurrentUser._Concierge.GetLocaleReviews(_Locale.iLocaleId);
				HotspotLocaleReview LocaleReview = ArrayLocaleReviews.get(position);
				// The name, rating and image are set before the date is read, so a review whose
				// date does not parse still shows its own; its age is left blank.
				LocaleAdapter.SetText(rowReview.Text, LocaleReview.StrName);
				LocaleReviewAdapter.SetRating(rowReview.Layout, LocaleReview.fRating);
				// Images come from the app's _MapResources map keyed by StrImage; a missing
				// one falls back to the faded default image.
				Bitmap Image = (Bitmap)MyApp._MapResources.get(LocaleReview.StrImage);
				if (Image == null)
				{
					Image = BitmapFactory.decodeResource(convertView.getContext().getResources(), R.drawable.nophoto);
					rowReview.Image.setAlpha(0.25f);
				}
				rowReview.Image.setImageBitmap(Image);
				try
				{
					// Creation date is stored in UTC; convert to local time before computing the age
					SimpleDateFormat DateFormat = new SimpleDateFormat(kStrDateFormat);
					DateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
					Date DateUTC = DateFormat.parse(LocaleReview.StrCreateDate);
					DateFormat.setTimeZone(TimeZone.getDefault());
					Date DateReview = DateFormat.parse(DateFormat.format(DateUTC));
					// The age is the time since creation truncated to whole minutes; 125 minutes
					// shows "2 hours 5 minutes ago ".
					long lReviewTimeInterval = (new Date()).getTime() - DateReview.getTime();
					int iMinutes = (int)TimeUnit.MILLISECONDS.toMinutes(lReviewTimeInterval);
					SetTime(rowReview.Time, iMinutes);
				}
			    catch(ParseException e)
				{ rowReview.Time.setText(""); String Str = e.getMessage(); System.out.println((Str != null) ? Str : ""); }
			}
		}
		return(convertView);
	}
	
	/**
	 * Below kiMinNewReviewMinutes the label reads "New! " in red; otherwise it is grey, e.g. 75
	 * gives "1 hour 15 minutes ago " and 60 gives "1 hour ago ".
	 */
	protected void SetTime(TextView Text, int iMinutesTotal)
	{
		if (iMinutesTotal < kiMinNewReviewMinutes)
		{
			Text.setTextColor(Color.RED);
			Text.setText("New! ");
		}
		else
		{
			Text.setTextColor(Color.GRAY);
			int iMinutes = iMinutesTotal % 60;
			String StrMinutes = "";
			if (iMinutes > 0)
			{
				if (iMinutes == 1) StrMinutes = "1 minute";
				else StrMinutes = String.format("%d minutes", iMinutes);
			}
			int iHours = iMinutesTotal / 60;
			String StrHours = "";
			if (iHours > 0)
			{
				if (iHours == 1) StrHours = "1 hour";
				else StrHours = String.format( "%d hours", iHours);
			}
			if (StrHours.length() > 0)
			{
				if (StrMinutes.length() > 0)
					Text.setText(String.format("%s %s ago ", StrHours, StrMinutes));
				else Text.setText(String.format("%s ago ", StrHours));
			}
			else
			{
				Text.setText(String.format("%s ago ", StrMinutes));
			}
		}
	}
	
	// Below two hours the timeout is given in minutes only, from two hours on as hours and minutes
	public String GetTimeout(String StrMessage, int iMinutesTotal)
	{
		// StrMessage must contain one %s for the formatted span. Hours show only from 2 upward: 90
		// gives "90 minutes", 150 gives "2 hours 30 minutes" and 120 gives "2 hours".
		int iMinutes = (iMinutesTotal < 120) ? (iMinutesTotal % 120) : (iMinutesTotal % 60);
		String StrMinutes = "";
		if (iMinutes > 0)
		{
			if (iMinutes == 1) StrMinutes = "1 minute";
			else StrMinutes = String.format("%d minutes", iMinutes);
		}
		int iHours = iMinutesTotal / 60;
		String StrHours = "";
		if (iHours > 1)
			StrHours = String.format( "%d hours", iHours);
		String StrTimeout;
		if (StrHours.length() > 0)
		{
			if (StrMinutes.length() > 0) StrTimeout = String.format("%s %s", StrHours, StrMinutes);
			else StrTimeout = String.format("%s", StrHours);
		}
		else StrTimeout = String.format("%s", StrMinutes);
		return(String.format(StrMessage, StrTimeout));
	}
	
	/**
	 * Views of one row, kept in its tag.
	 */
	protected class RowReview
	{
		protected ImageView Image;
		protected TextView Text;
		protected TextView Time;
		protected RelativeLayout Layout;
	}
	
	protected LayoutInflater _Inflater;
	protected HotspotLocale _Locale;
	/**
	 * Reviews younger than this many minutes are labelled "New! ".
	 */
	protected final int kiMinNewReviewMinutes = 10;
	/**
	 * Pattern of StrCreateDate: month/day/year with a 12-hour clock, seconds and AM/PM marker.
	 */
	public final static String kStrDateFormat = "M/d/yyyy h:mm:ss a";
}
