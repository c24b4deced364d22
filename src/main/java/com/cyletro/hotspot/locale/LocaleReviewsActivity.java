/*
 * Shows the reviews of one locale passed in the launching intent and drives the chain of dialogs
 * around writing one. Taps and the add-review menu item check that the user is near the locale,
 * then open LocaleReviewActivity; its result is handed to the concierge, and OnReviewCreated
 * starts a confirmation sequence. Each dialog is tagged with a Type, and the click callbacks in
 * SetMessage send that Type back to OnMessage, which picks the next dialog. Review data lives in
 * MainActivity._CurrentUser._Concierge, which the adapter reads too. This activity is registered
 * there in onCreate and cleared in finish.
 */
package com.cyletro.hotspot.locale;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyletro.hotspot.AlertMsg;
import com.cyletro.hotspot.HotspotApp;
import com.cyletro.hotspot.HotspotCoordinates;
import com.cyletro.hotspot.HotspotMessage;
import com.cyletro.hotspot.HotspotSystem;
import com.cyletro.hotspot.MainActivity;
import com.cyletro.hotspot.R;

import java.util.ArrayList;

public class LocaleReviewsActivity extends ListActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		Intent I = getIntent();
		// The intent must carry a "Locale" parcelable; _Locale is used by the adapter, the nearby
		// check and every review lookup.
		_Locale = I.getExtras().getParcelable("Locale");
		LocaleReviewsAdapter adapter = new LocaleReviewsAdapter(this, _Locale);
		ListView ListReviews = getListView();
		ListReviews.setBackgroundColor(Color.WHITE);
		ListReviews.setDrawSelectorOnTop(true);
		ListReviews.setCacheColorHint(0);
		setListAdapter(adapter);
		// Registers this activity with the concierge; finish sets it back to null, so the two
		// calls stay paired.
		MainActivity._CurrentUser._Concierge.SetLocaleReviews(this);
		if (!MainActivity._CurrentUser._Concierge.IsReviewed())
		{
			HotspotApp MyApp = (HotspotApp)getApplication();
			// A positive review timeout first shows the timeout message with flags 1, which gives
			// only an OK button; dismissing it reaches OnMessage as Review, which then shows the
			// instruction. With no timeout the instruction is shown directly.
			if (MyApp._System.iReviewTimeout > 0)
				SetMessage(MyApp.CreateMsg(this, adapter.GetTimeout(getString(R.string.StrStatusLocaleReview), MyApp._System.iReviewTimeout), HotspotSystem.kiMsgFlagShow), Type.Review, HotspotSystem.kiMsgFlagShow);
			else
				SetMessage(MyApp.CreateMsg(this, MyApp._System.StrReviewInstruction, MyApp._System.iReviewInstructionFlags), Type.Instruction, MyApp._System.iReviewInstructionFlags);
		}
	}
	
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id)
	{
		// With no reviews the list still holds one placeholder row at position 0, which needs the
		// nearby check; OnLocaleReview(0) then opens a blank review because 0 is not below a count
		// of 0.
		int iReviews = MainActivity._CurrentUser._Concierge.GetLocaleReviewCount();
		if ((iReviews > 0) || (AddReview()))
			OnLocaleReview(position);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_reviews, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    switch (item.getItemId())
	    {
	    case R.id.menuAddReview:
			// Passing the current count as the index is never below the count, so this always
			// opens a blank review.
			if (AddReview())
				OnLocaleReview(MainActivity._CurrentUser._Concierge.GetLocaleReviewCount());
	        break;
	    	
	    case android.R.id.home:
	        finish();
	        break;
	    }
	    return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onSearchRequested()
	{
		// Returning false leaves the search request unhandled on this screen.
		return(false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The request code is a Type ordinal, Review (0) as set in OnLocaleReview, so Type.values
		// maps it back.
		Type type = Type.values[requestCode];
		LocaleReviewsAdapter adapter = (LocaleReviewsAdapter)getListAdapter();
		switch (type)
		{
		case Review:
			// Android delivers null data when the review screen finishes without setting a result,
			// so nothing is saved then.
			if (data != null)
			{
				HotspotLocaleReview LocaleReview = data.getExtras().getParcelable("Review");
				// SetLocaleReview's boolean result decides whether OnReviewCreated refreshes the
				// list or shows an error.
				OnReviewCreated(LocaleReview.StrName, MainActivity._CurrentUser._Concierge.SetLocaleReview(HotspotMessage.Type.CreateLocaleReview, LocaleReview));
			}
			break;
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
	    super.onStop();
	}
	
	@Override
	public void finish()
	{
		MainActivity._CurrentUser._Concierge.SetLocaleReviews(null);
		super.finish();
	}
	
	// The user is nearby when inside the configured lat/lng box around the locale, or when no review timeout is set
	protected boolean IsLocaleNearby()
	{
		HotspotApp MyApp = (HotspotApp)getApplication();
		HotspotCoordinates UserLocation = MainActivity._CurrentUser.GetLocation();
		// Each offset is a half-width: with locale latitude 40.0 and fLatOffset 0.01, latitudes
		// 39.99 to 40.01 pass, and longitude must pass the same way.
		return(((UserLocation.fLatitude >= (_Locale.fLatitude - MyApp._System.fLatOffset)) && (UserLocation.fLatitude <= (_Locale.fLatitude + MyApp._System.fLatOffset)) &&
				(UserLocation.fLongitude >= (_Locale.fLongitude - MyApp._System.fLngOffset)) && (UserLocation.fLongitude <= (_Locale.fLongitude + MyApp._System.fLngOffset))) || (MyApp._System.iReviewTimeout == 0));
	}
	
	/**
	 * Returns true when the user may write a review; otherwise shows the denied message with the
	 * locale name and returns false.
	 */
	protected boolean AddReview()
	{
		boolean bResult = false;
		if (IsLocaleNearby()) bResult = true;
		else
		{
			AlertMsg alert = new AlertMsg(this);
			alert.Show(String.format(getString(R.string.StrErrorLocaleReviewDenied), _Locale.StrName));
		}
		return(bResult);
	}
	
	protected void OnLocaleReview(int iIndex)
	{
		Intent I = new Intent(this, LocaleReviewActivity.class);
		I.putExtra("Locale", _Locale);
		// An index below the count opens that existing review and also requests its liked count;
		// any other index opens a new empty HotspotLocaleReview.
		if (iIndex < MainActivity._CurrentUser._Concierge.GetLocaleReviewCount())
		{
			ArrayList<HotspotLocaleReview> ArrayLocaleReviews = MainActivity._CurrentUser._Concierge.GetLocaleReviews(_Locale.iLocaleId);
			HotspotLocaleReview LocaleReview = ArrayLocaleReviews.get(iIndex);
			I.putExtra("Review", LocaleReview);
			MainActivity._CurrentUser._Concierge.GetLocaleReviewLikedCount(LocaleReview.iId);
		}
		else I.putExtra("Review", new HotspotLocaleReview());
		// The Review ordinal comes back as requestCode in onActivityResult.
		startActivityForResult(I, Type.Review.ordinal());
	}
	
	/**
	 * Ordinals double as activity request codes and are captured in dialog callbacks, so the order
	 * of constants must match every place that converts between them.
	 */
	public enum Type
	{
		Review,
		Instruction,
		Notice,
		Confirmation,
		ConfirmationExtra,
		ConfirmationEmail,
		ConfirmationExtraEmail,
		Upgrade;
		/**
		 * Cached copy of values(), so index lookups in the callbacks do not build a new array each
		 * time.
		 */
		public static final Type values[] = values();
	}
	
	/**
	 * Sets up the buttons of an alert built by CreateMsg and shows it; a null alert shows nothing.
	 * Flag bit 4 gives OK/Cancel, bit 2 gives Yes/No, and otherwise there is only OK.
	 */
	protected void SetMessage(AlertMsg alert, final Type Msg, int iFlags)
	{
		if (alert != null)
		{
			final int iMsg = Msg.ordinal();
			// The alert's text view is read when a button is pressed, so text typed into the
			// dialog, such as an email address, reaches OnMessage.
			final TextView Text = alert._Text;
	        String StrPositive = getString(R.string.StrOK);
	        String StrNegative = null;
	        if ((iFlags & HotspotSystem.kiMsgFlagOKCancel) != 0)
	        { StrPositive = getString(R.string.StrOK); StrNegative = getString(R.string.StrCancel); }
	        else if ((iFlags & HotspotSystem.kiMsgFlagYesNo) != 0)
	        { StrPositive = getString(R.string.StrYes); StrNegative = getString(R.string.StrNo); }
	        // The positive button reports true only when there is a negative button; with flags 1
	        // a lone OK reports false, so cases that need bResult take no action.
	        final boolean bResult = (StrNegative != null);
	        if ((StrPositive != null) && (StrPositive.length() > 0))
	        	alert.setPositiveButton(StrPositive, new DialogInterface.OnClickListener()
	        	{
	        		public void onClick(DialogInterface dialog, int which)
	        		{
	        			dialog.dismiss();
	        			OnMessage(Type.values[iMsg], ((Text == null) ? null : Text.getText().toString()), bResult);
	        		}
	        	});
	        if ((StrNegative != null) && (StrNegative.length() > 0))
	        	alert.setNegativeButton(StrNegative, new DialogInterface.OnClickListener()
	        	{
	        		public void onClick(DialogInterface dialog, int which)
	        		{
	        			dialog.dismiss();
	        			OnMessage(Type.values[iMsg], ((Text == null) ? null : Text.getText().toString()), false);
	        		}
	        	});
	        alert.Show();
		}
	}

	/**
	 * Decides the next step after a dialog closes, using the Type it was tagged with, the dialog's
	 * text and whether the positive choice was taken on a two-button dialog.
	 */
	public void OnMessage(Type Msg, String StrText, boolean bResult)
	{
		HotspotApp MyApp = (HotspotApp)getApplication();
		switch (Msg)
		{
		case Instruction:
			break;
			
		case Review:
			SetMessage(MyApp.CreateMsg(this, MyApp._System.StrReviewInstruction, MyApp._System.iReviewInstructionFlags), Type.Instruction, MyApp._System.iReviewInstructionFlags);
			break;
			
		case Notice:
			if (bResult)
			{
				// Bit 8 of the notice flags marks a notice that offers registration; accepting it
				// starts the upgrade.
				if ((MyApp._System.iReviewNoticeFlags & 8) != 0)
					MainActivity._CurrentUser._Receptionist.Upgrade(this, getString(R.string.StrRegisterUser));
			}
			break;
			
		case Confirmation:
			if (bResult)
				if (!OnReviewConfirm(StrText, MyApp._System.iReviewConfirmationFlags, false))
					SetMessage(MyApp.CreateMsg(this, getString(R.string.StrErrorEmailValid), HotspotSystem.kiMsgFlagShow), Type.ConfirmationEmail, HotspotSystem.kiMsgFlagShow);
			break;
				
		case ConfirmationExtra:
			if (bResult)
				if (!OnReviewConfirm(StrText, MyApp._System.iReviewConfirmationExtraFlags, true))
					SetMessage(MyApp.CreateMsg(this, getString(R.string.StrErrorEmailValid), HotspotSystem.kiMsgFlagShow), Type.ConfirmationExtraEmail, HotspotSystem.kiMsgFlagShow);
			break;
		
		case ConfirmationEmail:
			ConfirmReview();
			break;
			
		case ConfirmationExtraEmail:
			SetMessage(MyApp.CreateMsg(this, MyApp._System.StrReviewConfirmationExtra, MyApp._System.iReviewConfirmationExtraFlags), Type.ConfirmationExtra, MyApp._System.iReviewConfirmationExtraFlags);
			break;

		default:
			// Upgrade, the only Type without its own case, starts registration.
			MainActivity._CurrentUser._Receptionist.Upgrade(this, getString(R.string.StrRegisterUser));
			break;
		}
	}
	
	/**
	 * The parameter is not read; the confirmation sequence restarts whether or not the upgrade
	 * succeeded.
	 */
	public void OnUpgrade(boolean bUpgraded)
	{
		ConfirmReview();
	}
	
	/**
	 * Called with the concierge's result after a review is saved. On success it refreshes the list
	 * and looks for a review by the current user with iFlags above 0; none found starts
	 * ConfirmReview, a match asks for the extra confirmation.
	 */
	public void OnReviewCreated(String StrName, boolean bCreated)
	{
		if (bCreated)
		{
			LocaleReviewsAdapter adapter = (LocaleReviewsAdapter)getListAdapter();
			adapter.notifyDataSetChanged();
			int iReviews = MainActivity._CurrentUser._Concierge.GetLocaleReviewCount();
			if (iReviews > 0)
			{
				HotspotApp MyApp = (HotspotApp)getApplication();
				boolean bConfirmed = false;
				ArrayList<HotspotLocaleReview> ArrayLocaleReviews = MainActivity._CurrentUser._Concierge.GetLocaleReviews(_Locale.iLocaleId);
				for (int x = 0; x < iReviews; x++)
				{
					HotspotLocaleReview LocaleReview = ArrayLocaleReviews.get(x);
					if ((LocaleReview.iFlags > 0) && (LocaleReview.iUserId == MainActivity._CurrentUser.GetId()))
					{
						bConfirmed = true;
						break;
					}
				}
				if (!bConfirmed)
					ConfirmReview();
				else SetMessage(MyApp.CreateMsg(this, MyApp._System.StrReviewConfirmationExtra, MyApp._System.iReviewConfirmationExtraFlags), Type.ConfirmationExtra, MyApp._System.iReviewConfirmationExtraFlags);
			}
		}
		else
		{
			AlertMsg alert = new AlertMsg(this);
			alert.Show(getString(R.string.StrErrorLocaleReview));
		}
	}
	
	/**
	 * A guest shown a notice with bit 8 is offered registration first; everyone else is asked for
	 * the confirmation straight away.
	 */
	protected void ConfirmReview()
	{
		HotspotApp MyApp = (HotspotApp)getApplication();
		boolean bNotice = (((MyApp._System.iReviewNoticeFlags & 8) != 0) && (MainActivity._CurrentUser.IsGuest()));
		if (bNotice)
			SetMessage(MyApp.CreateMsg(this, MyApp._System.StrReviewNotice, MyApp._System.iReviewNoticeFlags), Type.Notice, MyApp._System.iReviewNoticeFlags);
		else SetMessage(MyApp.CreateMsg(this, MyApp._System.StrReviewConfirmation, MyApp._System.iReviewConfirmationFlags), Type.Confirmation, MyApp._System.iReviewConfirmationFlags);
	}
	
	/**
	 * Confirms the first review in the locale's list. Bit 0x10 alone requires StrText to be a
	 * valid email; 0x30 (both bits) accepts any text, as does having neither bit. For example,
	 * flags 0x10 with "abc" return false and send no confirm call.
	 */
	protected boolean OnReviewConfirm(String StrText, int iFlags, boolean bExtra)
	{
		boolean bResult = false;
		ArrayList<HotspotLocaleReview> ArrayLocaleReviews = MainActivity._CurrentUser._Concierge.GetLocaleReviews(_Locale.iLocaleId);
		HotspotLocaleReview LocaleReview = ArrayLocaleReviews.get(0);
		if (LocaleReview != null)
		{
			boolean bEmail = ((iFlags & HotspotSystem.kiMsgFlagText) == HotspotSystem.kiMsgFlagText);
			boolean bCode = ((iFlags & HotspotSystem.kiMsgFlagTextSecure) == HotspotSystem.kiMsgFlagTextSecure);
			if ((!bEmail && !bCode) || bCode || (bEmail && MainActivity._CurrentUser.IsEmail(StrText)))
			{
				bResult = true;
				if (bExtra) MainActivity._CurrentUser._Concierge.SetLocaleReviewConfirmExtra(LocaleReview.iId, LocaleReview.iLocaleId, StrText, true);
				else MainActivity._CurrentUser._Concierge.SetLocaleReviewConfirm(LocaleReview.iId, LocaleReview.iLocaleId, StrText, true);
			}
		}
		return(bResult);
	}
	
	/**
	 * Reached with a confirmation outcome; a failure asks for the standard confirmation again,
	 * using the given message when it is non-empty and the standard confirmation text otherwise.
	 */
	public void OnReviewConfirmed(String StrMessage, boolean bConfirmed)
	{
		HotspotApp MyApp = (HotspotApp)getApplication();
        if (!bConfirmed)
        {
        	if ((StrMessage != null) && (StrMessage.length() > 0))
        		SetMessage(MyApp.CreateMsg(this, StrMessage, MyApp._System.iReviewConfirmationFlags), Type.Confirmation, MyApp._System.iReviewConfirmationFlags);
        	else SetMessage(MyApp.CreateMsg(this, MyApp._System.StrReviewConfirmation, MyApp._System.iReviewConfirmationFlags), Type.Confirmation, MyApp._System.iReviewConfirmationFlags);
        }
	}
	
	/**
	 * Like OnReviewConfirmed for the extra step; both failure branches re-show a ConfirmationExtra
	 * dialog and differ only in the text.
	 */
	public void OnReviewConfirmedExtra(String StrMessage, boolean bConfirmed)
	{
		HotspotApp MyApp = (HotspotApp)getApplication();
        if (!bConfirmed)
        {
    		if ((StrMessage != null) && (StrMessage.length() > 0))
    			SetMessage(MyApp.CreateMsg(this, StrMessage, MyApp._System.iReviewConfirmationExtraFlags), Type.ConfirmationExtra, MyApp._System.iReviewConfirmationExtraFlags);
    		else SetMessage(MyApp.CreateMsg(this, MyApp._System.StrReviewConfirmationExtra, MyApp._System.iReviewConfirmationExtraFlags), Type.ConfirmationExtra, MyApp._System.iReviewConfirmationExtraFlags);
        }
	}

	protected HotspotLocale _Locale;
}
