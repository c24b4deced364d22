/*
 * Shows the user's saved places as a list on the Favorites tab. The adapter keeps no copy of the
 * data: on every draw it reads the count and each place from MainActivity._CurrentUser._Concierge.
 * When there are no places it shows a single "add" placeholder row, and tapping that row switches
 * to the map tab. Otherwise, tapping a row opens LocaleActivity for that index. The Edit and Done
 * menu items toggle an editing mode that shows a delete button on each row. The owning activity
 * calls OnVisible when the tab is shown; it refreshes the list and opens the newest place if the
 * map fragment reports a change.
 */
package com.cyletro.hotspot.locale;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyletro.hotspot.HotspotApp;
import com.cyletro.hotspot.HotspotFragmentPager;
import com.cyletro.hotspot.MainActivity;
import com.cyletro.hotspot.R;
import com.cyletro.hotspot.map.HotspotMapFragment;

public class HotspotLocaleFragment extends ListFragment {
	
	/**
	 * Title returned by GetTitle.
	 */
	protected static final String kStrTitle = "Favorites";
	
	/**
	 * Kept so OnEdit can swap which item is visible; these stay null until onCreateOptionsMenu has
	 * run.
	 */
	protected MenuItem _MenuEdit;
	protected MenuItem _MenuDone;
	
	public HotspotLocaleFragment() {
	}
	
	public static String GetTitle() {
		return (kStrTitle);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called for the fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		MainActivity Activity = (MainActivity) getActivity();
		// Refreshes only when this tab is selected. Because the adapter reads live concierge data,
		// a notify is enough to redraw.
		if (Activity.GetSelectedTab() == HotspotFragmentPager.Type.Locale) {
			HotspotLocaleAdapter adapter = (HotspotLocaleAdapter) getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_locales, menu);
		_MenuEdit = menu.findItem(R.id.menuEditLocales);
		_MenuDone = menu.findItem(R.id.menuDoneLocales);
		// Done starts hidden; OnEdit keeps exactly one of Edit and Done visible.
		_MenuDone.setVisible(false);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menuEditLocales:
				// Editing mode is entered only when at least one place exists.
				if (MainActivity._CurrentUser.GetLocaleCount() > 0) {
					OnEdit(true);
				}
				break;
				
			case R.id.menuDoneLocales:
				OnEdit(false);
				break;
				
			default:
				break;
		}
		return (super.onOptionsItemSelected(item));
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		HotspotLocaleAdapter adapter = new HotspotLocaleAdapter(getActivity());
		ListView ListLocales = getListView();
		ListLocales.setBackgroundColor(Color.WHITE);
		ListLocales.setDrawSelectorOnTop(true);
		ListLocales.setCacheColorHint(0);
		setListAdapter(adapter);
	}
	
	public void OnVisible() {
		MainActivity Activity = MainActivity._CurrentUser.GetActivity();
		// The map fragment may be null if the pager has not created it yet, which is why the check
		// below is guarded.
		HotspotMapFragment MapFragment = (HotspotMapFragment) Activity.GetTab(HotspotFragmentPager.Type.Map.ordinal());
		
		if (MainActivity._CurrentUser._Concierge.IsLocalesUpdated() == true) {
			HotspotLocaleAdapter adapter = (HotspotLocaleAdapter) getListAdapter();
			adapter.notifyDataSetChanged();
		}
		
		if (MapFragment != null) {
			if (MapFragment.IsLocaleUpdated() == true) {
				// Opens the last place by index. For example, with 3 places this opens index 2.
				OnLocale(MainActivity._CurrentUser.GetLocaleCount() - 1);
			}
		}
		
		return;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// With no places, the only row is the placeholder, so a tap sends the user to the map tab
		// instead.
		if (MainActivity._CurrentUser._Concierge.GetUserLocaleCount() > 0) {
			OnLocale(position);
		}
		else {
			MainActivity Activity = MainActivity._CurrentUser.GetActivity();
			Activity.SetTab(HotspotFragmentPager.Type.Map.ordinal());
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is used as an index into LocaleAdapter.Type.values; OnLocale sends the
		// ordinal of Type.Preference.
		LocaleAdapter.Type type = LocaleAdapter.Type.values[requestCode];
		
		switch (type) {
			default:
				break;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	protected void OnEdit(boolean bEdit) {

		if (bEdit == true) {
			_MenuEdit.setVisible(false);
			_MenuDone.setVisible(true);
		}
		else {
			_MenuDone.setVisible(false);
			_MenuEdit.setVisible(true);
		}
		
		HotspotLocaleAdapter adapter = (HotspotLocaleAdapter) getListAdapter();
		// SetEditing only stores the flag. The notify re-runs getView, which applies the flag to
		// each visible row.
		adapter.SetEditing(bEdit);
		adapter.notifyDataSetChanged();
	}

	protected void OnLocale(int iIndex) {
		Intent I = new Intent(getActivity(), LocaleActivity.class);
		// The "Index" extra tells LocaleActivity which place to show, and the Preference ordinal
		// is the request code that comes back in onActivityResult.
		I.putExtra("Index", iIndex);
		LocaleAdapter.Type type = LocaleAdapter.Type.Preference;
		startActivityForResult(I, type.ordinal());    			
	}
	
	public class HotspotLocaleAdapter extends BaseAdapter {
		
		protected LayoutInflater _Inflater;
		protected boolean _bEditing;
		
		public HotspotLocaleAdapter(Context context) {
			
			_Inflater = LayoutInflater.from(context);
			_bEditing = false;
		}
		
		public void SetEditing(boolean bEditing) {
			_bEditing = bEditing;
		}

		@Override
		public int getCount() {
			// Reports at least one row so the placeholder can be drawn; for example, 0 places
			// gives 1 row.
			int iRows = MainActivity._CurrentUser._Concierge.GetUserLocaleCount();			
			if (iRows <= 0) {
				iRows = 1;
			}
			return (iRows);
		}

		@Override
		public Object getItem(int position) {
			// Item and id are just the position, because getView fetches the place by index
			// itself.
			return (position);
		}

		@Override
		public long getItemId(int position) {
			return (position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			RowLocale rowLocale;
			int iIndex;
			int iHeight;
			int iWidth;
			Bitmap Image;
			
		    if (rowView == null) {
		    	rowView = _Inflater.inflate(R.layout.row_locale, parent, false);

		    	rowLocale = new RowLocale();
		    	// Done only on first inflation. The row is measured with unspecified specs to get
		    	// its natural height h, and the image view is sized from it. For h = 40: iHeight =
		    	// 80, iWidth = 320/3 = 106, and the layout params become 212 × 160.
		    	rowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		    	iHeight = rowView.getMeasuredHeight() * 2;
    			iWidth = (iHeight * 4) / 3;
		    	rowLocale.Image = (ImageView) rowView.findViewById(R.id.imageLocale);
		    	rowLocale.Image.setLayoutParams(new LinearLayout.LayoutParams(iWidth * 2, iHeight * 2));
		    	rowLocale.Text = (TextView) rowView.findViewById(R.id.textLocale);
		    	rowLocale.Button = (Button) rowView.findViewById(R.id.btnDelete);
				// The holder is stored in the tag so recycled rows skip the findViewById calls.
				rowView.setTag(rowLocale);
		    }
		    else {
		    	rowLocale = (RowLocale) rowView.getTag();
		    }
		    
		    if (rowView != null) {
				HotspotApp MyApp = (HotspotApp) getActivity().getApplication();
							    		
				iIndex = position;
				// Edit-mode layout is applied before measuring, so the height below reflects the
				// current text wrapping.
				SetEditing(rowView, rowLocale, _bEditing);
								
				rowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				iHeight = rowView.getMeasuredHeight();
				// The crop target is 4:3 of the current row height; for example, a height of 60
				// gives a width of 80.
				iWidth = (iHeight * 4) / 3;
				
				// Resets alpha and scale because a recycled row may still carry the dimmed
				// placeholder state.
				rowLocale.Image.setAlpha(1.0f);
				rowLocale.Image.setScaleType(ImageView.ScaleType.CENTER_CROP);
								
				if (MainActivity._CurrentUser._Concierge.GetUserLocaleCount() == 0) {
					LocaleAdapter.SetText(rowLocale.Text, rowView.getContext().getString(R.string.StrStatusAddLocale));
					Image = BitmapFactory.decodeResource(rowView.getContext().getResources(), R.drawable.nophoto);
					rowLocale.Image.setAlpha(0.25f);
				}
				else {
					HotspotLocale Locale = MainActivity._CurrentUser._Concierge.GetLocale(iIndex);
					LocaleAdapter.SetText(rowLocale.Text, Locale.StrName);
					// Looks up the image in the app's _MapResources cache by the place's image
					// key. On a miss it falls back to the dimmed default picture.
					Image = (Bitmap)MyApp._MapResources.get(Locale.StrImage);
					if (Image == null) {
						Image = BitmapFactory.decodeResource(rowView.getContext().getResources(), R.drawable.nophoto);
						rowLocale.Image.setAlpha(0.25f);
					}
					
					// The listener is replaced on every bind, so it always deletes the index this
					// row currently shows. When the last place is removed, OnEdit(false) leaves
					// editing mode and also refreshes; otherwise only a refresh is needed.
					rowLocale.Button.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								MainActivity._CurrentUser._Concierge.DeleteUserLocale(iIndex);
								if (MainActivity._CurrentUser.GetLocaleCount() == 0) {
									OnEdit(false);
								}
								else {
									notifyDataSetChanged();
								}
							}
					});
					
				}
				
                // Crop the center of the image to the row size.
                Rect Source = new Rect(0, 0, Image.getWidth(), Image.getHeight());
                // The crop size is the target size capped by the source size, centered in the
                // source. For a 200×150 source and an 80×60 target: x = 100 − 40 = 60, y = 75 − 30
                // = 45, and the crop is (60,45)–(140,105). If the source is smaller than the
                // target, the offsets are 0 and the whole image is kept.
                Rect Dest = new Rect(0, 0, Math.min(Source.width(), iWidth), Math.min(Source.height(), iHeight));
                final int x = Math.abs((Source.width() / 2) - (Dest.width() / 2));
                final int y = Math.abs((Source.height() / 2) - (Dest.height() / 2));
                Rect RectCrop = new Rect(x, y, Dest.width() + x, Dest.height() + y);
                Image = Bitmap.createBitmap(Image, RectCrop.left, RectCrop.top, RectCrop.width(), RectCrop.height());
    
                // Set the image.
                rowLocale.Image.setImageBitmap(Image);
		    }
		    
		    return (rowView);
		}
		
		protected void SetEditing(View rowView, RowLocale rowLocale, boolean bEditing) {
			if (bEditing == true) {
				// Only a row entering editing mode saves its text width for restoring later; a row
				// redrawn in editing mode is already narrowed. A row not laid out yet has no width,
				// so its measured width is taken. The text is then narrowed to the larger of half
				// its width and a third of the row width, on one ellipsized line, to make room for
				// the delete button.
				if (rowLocale.Button.getVisibility() != View.VISIBLE) {
					rowLocale.iTextWidth = (rowLocale.Text.getWidth() > 0) ? rowLocale.Text.getWidth() : rowLocale.Text.getMeasuredWidth();
					rowLocale.Text.setWidth(Math.max(rowLocale.iTextWidth / 2, rowView.getWidth() / 3));
				}
				rowLocale.Button.setVisibility(View.VISIBLE);
				rowLocale.Text.setSingleLine(true);
				rowLocale.Text.setEllipsize(TextUtils.TruncateAt.END);
			}
			else if (rowLocale.Button.getVisibility() == View.VISIBLE) {
				rowLocale.Button.setVisibility(View.GONE);
				rowLocale.Text.setWidth(rowLocale.iTextWidth);
				rowLocale.Text.setSingleLine(false);
				rowLocale.Text.setEllipsize(null);
			}
		}
		
		/**
		 * View holder for one row; iTextWidth keeps the text width from before the edit-mode
		 * narrowing.
		 */
		protected class RowLocale {
			protected ImageView Image;
			protected TextView Text;
			protected Button Button;
			protected int iTextWidth;
		}
	}
}
