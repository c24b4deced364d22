/*
 * Supplies the rows of the locale screen, one per Type constant in declaration order. Each row's
 * text comes from the shared HotspotLocale, and the Preference row also reads from the current
 * user's Hostess. Callers index Type.values by list position, so reordering the enum reorders the
 * screen and changes which sub-screen each position opens. getItemViewType folds the nine rows
 * into six view types so that recycled views go back only to rows of the same type. getView then
 * fills either a freshly inflated or a recycled view. SetPreference is public and static, so the
 * same name, count and bar widgets can be filled elsewhere.
 */
package com.cyletro.hotspot.locale;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyletro.hotspot.HotspotApp;
import com.cyletro.hotspot.MainActivity;
import com.cyletro.hotspot.R;

public class LocaleAdapter extends BaseAdapter {
	
	public enum Type {
		Name,
		Address,
		Reviews,
		Notification,
		PreferenceHeader,
		Preference,
		ContactHeader,
		Phone,
		Website;
		
		/**
		 * Cached once because values() builds a new array on every call, and this array is indexed
		 * on every row lookup.
		 */
		public static final Type[] values = values();
	}
	
	/**
	 * View holder stored as the Preference row's tag, so recycled rows skip findViewById. Value
	 * and Progress stay null when the row was inflated with the no-preference layout.
	 */
	protected class RowPreference {
		protected TextView Text;
		protected TextView Value;
		protected ProgressBar Progress;
	}
	
	protected final String kStrAddPreference = "Add Hotspotters.";
	protected final String kStrLoadingPreference = "Loading, please wait...";
	/**
	 * One row per Type constant, nine in all.
	 */
	protected final int kiRows = Type.values.length;
	/**
	 * Must equal the number of distinct values getItemViewType returns, 0 through 5.
	 */
	protected final int kiRowTypes = 6;
	
	protected LayoutInflater _Inflater;
	/**
	 * The same object the activity edits, so notifyDataSetChanged shows its latest field values.
	 */
	protected HotspotLocale _UserLocale;
	
	public LocaleAdapter(Context context, HotspotLocale UserLocale) {
		//Cache calls to the inflater since we will use it often.
		_Inflater = LayoutInflater.from(context);
		
		_UserLocale = UserLocale;
	}

	@Override
	public int getCount() {
		return kiRows;
	}

	@Override
	public Object getItem(int position) {
		// The position itself serves as both item and id, since the rows are fixed slots rather
		// than data items.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	//This has to be overridden since we have rows of different types.
	//Otherwise, some rows won't show or will show with the wrong content.
	@Override
	public int getViewTypeCount() {
		return kiRowTypes;
	}
	
	@Override
	public int getItemViewType(int position) {
		//Return the row type based on the row being asked for.
		int iType = 0;
		// For example, position 5 is Preference and gets type 4; Phone and Website both map to 5,
		// so they can reuse each other's view, as Address and Reviews share the plain text layout
		// of type 1.
		Type type = Type.values[position];
		
		switch (type) {
			case Name:
				iType = 0;
				break;
				
			case Address:
			case Reviews:
				iType = 1;
				break;
				
			case Notification:
				iType = 2;
				break;
				
			case PreferenceHeader:
			case ContactHeader:
				iType = 3;
				break;
			
			case Preference:
				iType = 4;
				break;
				
			case Phone:
			case Website:
				iType = 5;
				break;
				
			default:
				break;
		}
		return iType;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The list passes a non-null convertView only from a row of the same view type; otherwise
		// the row's layout is inflated below.
		View rowView = convertView;
		
		Type type = Type.values[position];
		switch (type) {
			//Locale name row...
			case Name:
				if (null == rowView) {
					rowView = _Inflater.inflate(R.layout.row_edittext, parent, false);
				}
				if (null != rowView) {
					// SetText also ignores a null child, so a layout lacking the id leaves the
					// field empty.
					SetText((EditText) rowView.findViewById(R.id.editText), _UserLocale.StrName);
				}
				break;
				
			//Locale address row...
			case Address:
				if (null == rowView) {
					rowView = _Inflater.inflate(R.layout.row_textview, parent, false);
				}
				if (null != rowView) {
					SetText((TextView) rowView.findViewById(R.id.textView),
				            String.format("%s, %s", _UserLocale.StrAddress, _UserLocale.StrCity));
				}
				break;
				
			//Reviews row.
			case Reviews:
				if (null == rowView) {
					rowView = _Inflater.inflate(R.layout.row_textview, parent, false);
				}
				if (null != rowView) {
					SetText((TextView) rowView.findViewById(R.id.textView), "Reviews");
				}
				break;
	
				
			//Locale notification...
			case Notification:
				if (null == rowView) {
					rowView = _Inflater.inflate(R.layout.row_textviewtextview, parent, false);
				}
				if (null != rowView) {
					SetText((TextView) rowView.findViewById(R.id.textView), "Notification");
					SetText((TextView) rowView.findViewById(R.id.textValue), _UserLocale.bNotify ? "On" : "Off");
				}
				break;
				
			//Locale preference header...
			case PreferenceHeader:
				if (null == rowView) {
					rowView = _Inflater.inflate(R.layout.row_header, parent, false);
				}
				if (null != rowView) {
					SetText((TextView) rowView.findViewById(R.id.textHeader), "Hotspotters");
				}
				break;
			
			//Locale preference row.
			case Preference:
				RowPreference rowPreference;
				// The layout depends on the preference count: plain text when it is zero, and text
				// plus a value and a progress bar otherwise. A recycled row whose layout no longer
				// matches the count is inflated again.
				if ((null == rowView) || ((null == ((RowPreference) rowView.getTag()).Progress) != (0 == MainActivity._CurrentUser.GetPreferenceCount()))) {
					//Check to see if guests nearby are possible and
					//initialize the matching row layout.
					if (0 == MainActivity._CurrentUser.GetPreferenceCount()) {
						rowView = _Inflater.inflate(R.layout.row_textview, parent, false);
						//Cache the objects we'll need to reference later.
						rowPreference = new RowPreference();
						rowPreference.Text = (TextView) rowView.findViewById(R.id.textView);
					} else {
						rowView = _Inflater.inflate(R.layout.row_textviewprogress, parent, false);
						//Cache the objects we'll need to reference later.
						rowPreference = new RowPreference();
						rowPreference.Text = (TextView) rowView.findViewById(R.id.textView);
						rowPreference.Value = (TextView) rowView.findViewById(R.id.textValue);
						rowPreference.Progress = (ProgressBar) rowView.findViewById(R.id.progressValue);
					}
					rowView.setTag(rowPreference);
				} else {
					rowPreference = (RowPreference) rowView.getTag();
				}
				
				if (null != rowView) {
					//Locate the preference with the highest number of nearby guests.
					String StrPreference = MainActivity._CurrentUser._Hostess.GetGuestsNearbyPreferenceMaxName();
					
					//Set the row to indicate if users can add a preference or if the
					//guest count is still being loaded from the server.
					if (0 == MainActivity._CurrentUser.GetPreferenceCount()) {
						SetText(rowPreference.Text, kStrAddPreference);
					} else if (0 == StrPreference.length()) {
						SetPreference(rowPreference.Text, rowPreference.Value, rowPreference.Progress, 
								kStrLoadingPreference, 0, 0);
					} else {
						int iValue = MainActivity._CurrentUser._Hostess.GetGuestsNearbyPreferenceMaxCount();
						int iTotal = MainActivity._CurrentUser._Hostess.GetGuestsNearbyPreferenceTotalCount();
						SetPreference(rowPreference.Text, rowPreference.Value, rowPreference.Progress, 
								StrPreference, iValue, iTotal);
					}
				}
				break;
	
			//Locale contact header...
			case ContactHeader:
				if (null == rowView) {
					rowView = _Inflater.inflate(R.layout.row_header, parent, false);
				}
				if (null != rowView) {
					SetText((TextView) rowView.findViewById(R.id.textHeader), "");
				}
				break;
				
			//Locale phone row...
			case Phone:
				if (null == rowView) {
					rowView = _Inflater.inflate(R.layout.row_textviewtextview, parent, false);
				}
				if (null != rowView) {
					SetText((TextView) rowView.findViewById(R.id.textView), "Phone");
					SetText((TextView) rowView.findViewById(R.id.textValue), _UserLocale.StrPhone);
				}
				break;
				
			//Locale website row...
			case Website:
				if (null == rowView) {
					rowView = _Inflater.inflate(R.layout.row_textviewtextview, parent, false);
				}
				if (null != rowView) {
					SetText((TextView) rowView.findViewById(R.id.textView), "Website");
					SetText((TextView) rowView.findViewById(R.id.textValue), _UserLocale.StrWebsite);
				}
				break;
				
			default:
				break;
		}
		
		return rowView;
	}
	
	/**
	 * Both overloads skip a null view instead of throwing.
	 */
	protected static void SetText(EditText editText, String StrText) {
		if (null != editText) {
			editText.setText(StrText);
		}
	}
	
	protected static void SetText(TextView textView, String StrText) {
		if (null != textView) {
			textView.setText(StrText);
		}
	}
	
	/**
	 * Fills a name, value and progress row from iValue out of iTotal. The value shows either a
	 * percentage or the raw count, depending on the app's bShowGuestPct setting.
	 */
	public static void SetPreference(TextView Text, TextView Value, ProgressBar Progress, String StrName, 
			int iValue, int iTotal) {
		
		MainActivity Activity = MainActivity._CurrentUser.GetActivity();
		HotspotApp MyApp = (HotspotApp) Activity.getApplication();
		
		float fValue = 0.0f;
		// Guards against division by zero, since with iTotal 0 the fraction stays 0. For example,
		// 3 of 12 gives 0.25, shown as "25%" or "3", with bar progress 25.
		if (iTotal > 0) {
			fValue = (float) iValue / (float) iTotal;
		}
		
		//Set the column text based on the hotspotter selected, its 
		//hotspotter count, and its hotspotter percentage.
		SetText(Text, StrName);
		SetText(Value, MyApp._System.bShowGuestPct ? String.format("%d%%", (int) (fValue * 100.0f)) :
									                 String.format("%d", iValue));
		// The bar is tinted red by multiplying its drawable's colours before the progress is set.
		Progress.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
		// 100 times the fraction, truncated to an int.
		Progress.setProgress((int) (100 * fValue));
	}
}
