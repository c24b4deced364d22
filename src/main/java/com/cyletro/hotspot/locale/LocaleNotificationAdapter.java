/*
 * Builds the nine-row settings list that decides when the user is notified about one locale, and
 * it reads and writes fields of the shared HotspotLocale directly as the user interacts. Each list
 * position maps one-to-one onto a Type constant. getView inflates the matching layout, fills it
 * from the locale and attaches its listeners. The rows after the enable switch depend on bNotify:
 * they hide themselves when it is off, and toggling the switch walks the cached row views to show
 * or hide them. The four distance rows act as one radio group, linked through view tags that are
 * looked up in the parent list.
 */
package com.cyletro.hotspot.locale;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.cyletro.hotspot.MainActivity;
import com.cyletro.hotspot.R;
import com.cyletro.hotspot.preference.HotspotPreference;

public class LocaleNotificationAdapter extends BaseAdapter
{
	/**
	 * Distance ordinals are what get stored in HotspotLocale.iNotifyDistance, so the declaration
	 * order fixes what each stored integer means; reordering changes which choice a stored value
	 * selects.
	 */
	public static enum Distance
	{
		BlocksAway,
		Near,
		Far,
		Farther;
		
		/**
		 * A cached copy of values(), so ordinal-to-constant lookups in SetDistance don't allocate
		 * a new array each time.
		 */
		public static final Distance values[] = values();
	}
	
	/**
	 * One constant per list row, in display order. getView and getItemViewType index Type.values
	 * by position, so the number of constants must equal kiRows.
	 */
	public static enum Type
	{
		EnableHeader,
		Enable,
		Preference,
		NotifyMin,
		NotifyDistanceHeader,
		NotifyDistanceBlocksAway,
		NotifyDistanceNear,
		NotifyDistanceFar,
		NotifyDistanceFarther;
		
		public static final Type values[] = values();
	}
	
	/**
	 * Label shown when no preference is selected (preference id 0). The preference picker also
	 * uses it as its first entry.
	 */
	public static final String kStrNoPreference = "Any";
	
	/**
	 * Bounds of the notify-minimum stepper. kiNotifyMin is also the step size, so the value moves
	 * through 10, 20, … up to 100.
	 */
	protected final int			kiNotifyMin = 10;
	protected final int			kiNotifyMax = 100;
	
	/**
	 * kiRows must match the number of Type constants, and kiRowTypes the number of distinct values
	 * getItemViewType returns (0 to 4).
	 */
	protected final int			kiRows = 9;
	protected final int			kiRowTypes = 5;
	protected final int			kiRowsCollapse = 7;
	
	/**
	 * Kept so the stepper click listeners can read and rewrite the displayed minimum.
	 */
	protected TextView			_TextNotifyMin;
	protected TextView			_TextPreferenceName;
	
	protected Context 			_Context;
	protected HotspotLocale		_UserLocale;
	
	/**
	 * The latest view handed out for each position, indexed like Type. The enable switch listener
	 * uses it to toggle positions 2 to 8 together.
	 */
	protected View				_RowViews[];
	
	public LocaleNotificationAdapter(Context Ctx, HotspotLocale UserLocale)
	{
		_Context = Ctx;
		_UserLocale = UserLocale;
		
		_RowViews = new View[kiRows];
	}
	
	@Override
	public int getCount() { return kiRows; }

	@Override
	public Object getItem(int position) { return position; }

	@Override
	public long getItemId(int position) { return position; }
	
	@Override
	public int getViewTypeCount() { return kiRowTypes; }
	
	@Override
	public int getItemViewType(int position) 
	{
		// Both header rows fall through to type 0, so they share recycled row_header views. Every
		// other group gets its own type, so a recycled view always has the matching layout.
		int iType = 0; 
		Type type = LocaleNotificationAdapter.Type.values[position];
		
		switch(type)
		{
			case Enable:
				iType = 1;
				break;
			
			case NotifyMin:
				iType = 2;
				break;				
				
			case Preference:
				iType = 4;
				break;
				
			case NotifyDistanceBlocksAway:
			case NotifyDistanceNear:
			case NotifyDistanceFar:
			case NotifyDistanceFarther:
				iType = 3;
				break;
		}
		
		return iType;
	}

	@Override
	public View getView(int nPosition, View convertView, ViewGroup parent) 
	{
		View rowView = convertView;
		LayoutInflater Inflater = null;
		
		// An inflater is only needed when no recycled view was supplied, and every case below
		// inflates only in that situation.
		if (rowView == null) 
		{
			Inflater = LayoutInflater.from(_Context);
		}
		
		Type type = Type.values[nPosition];
		switch (type)
		{
			case EnableHeader:
			{
				if (rowView == null)
				{
					rowView = Inflater.inflate(R.layout.row_header, parent, false);
				}
				
				if (rowView != null)
				{
					_RowViews[nPosition] = rowView;
					
					TextView textName = (TextView)rowView.findViewById(R.id.textHeader);
					// The header text embeds the locale's name through a format string.
					LocaleAdapter.SetText(textName, String.format("Receive a Notification When %s Becomes a Hotspot", _UserLocale.StrName));
				}
				
				break;
			}
			
			case Enable:
			{
				if (rowView == null)
				{
					rowView = Inflater.inflate(R.layout.row_textviewswitch, parent, false);
				}
				
				if (rowView != null)
				{
					_RowViews[nPosition] = rowView;
					TextView textNotify = (TextView)rowView.findViewById(R.id.textView);
					LocaleAdapter.SetText(textNotify, "Notification");
					
					Switch switchEnable = (Switch)rowView.findViewById(R.id.switchValue);
					switchEnable.setTextOn("On");
					switchEnable.setTextOff("Off");
					// Shows the stored flag; the listener below writes every change straight back
					// into the locale.
					switchEnable.setChecked(_UserLocale.bNotify);
					switchEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
					{
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
						{
							_UserLocale.bNotify = isChecked;
							
							// Position 2 onward is every row after the switch, from Preference
							// through the distance options. Turning notification off collapses all
							// of them with GONE rather than INVISIBLE, so they take no space. A row
							// the list has not built yet hides itself when it is built.
							for(int x = 2; x < kiRows; x++)
							{
								if (_RowViews[x] != null) _RowViews[x].setVisibility(_UserLocale.bNotify ? View.VISIBLE : View.GONE);
							}
						}
					});
				}
				
				break;
			}
			
			case Preference:
			{
				if (rowView == null)
				{
					rowView = Inflater.inflate(R.layout.row_textviewtextview, parent, false);
				}
				
				if (rowView != null)
				{
					_RowViews[nPosition] = rowView;
					
					TextView textNotify = (TextView)rowView.findViewById(R.id.textView);
					LocaleAdapter.SetText(textNotify, "Notify When");
					
					// Id 0 means no preference and is shown as "Any". Otherwise the user's
					// preferences are scanned for the entry whose iId matches, and its name is
					// shown. If none matches, the value text is left unchanged.
					if (_UserLocale.iPreferenceId == 0)
					{
						TextView textPreferenceName = (TextView)rowView.findViewById(R.id.textValue);
						LocaleAdapter.SetText(textPreferenceName, kStrNoPreference);
					}
					else
					{
						int iPreferences = MainActivity._CurrentUser.GetPreferenceCount();
						for(int x = 0; x < iPreferences; x++)
						{
							HotspotPreference Pref = MainActivity._CurrentUser._Hostess.GetPreference(x);
							if (_UserLocale.iPreferenceId == Pref.iId)
							{
								TextView textPreferenceName = (TextView)rowView.findViewById(R.id.textValue);
								LocaleAdapter.SetText(textPreferenceName, Pref.StrName);
							}
						}			
					}
					
					// When notification is off, rows below the switch hide themselves as they are
					// built.
					if(!_UserLocale.bNotify)
					{
						rowView.setVisibility(View.GONE);
					}
				}
				
				break;
			}
			
			case NotifyMin:
			{
				if (rowView == null)
				{
					rowView = Inflater.inflate(R.layout.row_textviewtextviewstepper, parent, false);
				}
				
				if (rowView != null)
				{
					_RowViews[nPosition] = rowView;
					
					TextView textTheyDo = (TextView)rowView.findViewById(R.id.textView);
					LocaleAdapter.SetText(textTheyDo, "Exceeds ");
					
					_TextNotifyMin = (TextView)rowView.findViewById(R.id.textValue);					
					// The displayed minimum is raised to at least 10. For example, a stored 0
					// shows as 10, while the locale field stays 0 until a button is pressed.
					LocaleAdapter.SetText(_TextNotifyMin, String.format("%d", Math.max(_UserLocale.iNotifyMin, kiNotifyMin)));
					
					Button btnPlus = (Button)rowView.findViewById(R.id.btnPlus);
					btnPlus.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							// Each step starts from the displayed text, not the locale field.
							// Example: showing 90, plus gives min(100, 100) = 100, and a further
							// plus stays at 100.
							int iNotifyMin = Integer.parseInt((String)_TextNotifyMin.getText());
							iNotifyMin = Math.min(iNotifyMin + kiNotifyMin, kiNotifyMax);
							_UserLocale.iNotifyMin = iNotifyMin;

							_TextNotifyMin.setText(String.format("%d", iNotifyMin));
						}
					});
					
					Button btnMinus = (Button)rowView.findViewById(R.id.btnMinus);
					btnMinus.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							int iNotifyMin = Integer.parseInt((String)_TextNotifyMin.getText());
							// Minus steps down by 10 but never below 10: 20 gives 10, and 10 stays
							// 10.
							iNotifyMin = Math.max(iNotifyMin - kiNotifyMin, kiNotifyMin);
							_UserLocale.iNotifyMin = iNotifyMin;

							_TextNotifyMin.setText(String.format("%d", iNotifyMin));
						}
					});		
					
					if (!_UserLocale.bNotify)
					{
						rowView.setVisibility(View.GONE);
					}
				}

				break;
			}
			
			case NotifyDistanceHeader:
			{
				if (rowView == null)
				{
					rowView = Inflater.inflate(R.layout.row_header, parent, false);
				}
				
				if (rowView != null)
				{
					_RowViews[nPosition] = rowView;
					
					TextView textName = (TextView)rowView.findViewById(R.id.textHeader);
					LocaleAdapter.SetText(textName, "Recieve a notification when you are away");
					
					if (!_UserLocale.bNotify)
					{
						rowView.setVisibility(View.GONE);
					}
				}
				
				break;
			}
			
			case NotifyDistanceBlocksAway:
			case NotifyDistanceNear:
			case NotifyDistanceFar:
			case NotifyDistanceFarther:
			{
				if (rowView == null)
				{
					rowView = Inflater.inflate(R.layout.row_textviewradio, parent, false);
				}
				
				if (rowView != null)
				{
					_RowViews[nPosition] = rowView;
					// The Type tag lets ClearDistance find this row among the parent's views when
					// another distance is chosen; a recycled row takes the tag of its new position.
					rowView.setTag(type);
					
					// Final copies so the click listener can reach this row and the list.
					final View rowDistance = rowView;
					final ViewGroup rowParent = parent;
					
					switch (type)
					{
						case NotifyDistanceBlocksAway:
						{
							TextView text = (TextView)rowDistance.findViewById(R.id.textView);
							LocaleAdapter.SetText(text, "Blocks Away");
							break;
						}
						case NotifyDistanceNear:
						{
							TextView text = (TextView)rowDistance.findViewById(R.id.textView);
							LocaleAdapter.SetText(text, "1 Mile");
							break;
						}
						case NotifyDistanceFar:
						{
							TextView text = (TextView)rowDistance.findViewById(R.id.textView);
							LocaleAdapter.SetText(text, "10 Miles");
							break;
						}
						case NotifyDistanceFarther:
						{
							TextView text = (TextView)rowDistance.findViewById(R.id.textView);
							LocaleAdapter.SetText(text, "25 Miles");
							break;
						}
						
						default:
							break;
					}
					
					// The radio is cleared first, since a recycled row may carry another distance's
					// check. The initial pass (bClicked false) then checks this row's radio only if
					// it is the stored distance. A click passes true, which makes this row the
					// selection.
					((RadioButton)rowDistance.findViewById(R.id.radioYes)).setChecked(false);
					SetDistance(type, rowDistance, rowParent, false);
					rowView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							SetDistance(type, rowDistance, rowParent, true);
						}
					});

					if (!_UserLocale.bNotify)
					{
						rowView.setVisibility(View.GONE);
					}
				}
				
				break;
			}
		}
		
		return rowView;
	}
	
	/**
	 * Selects or restores one distance row. With bClicked true, it first unchecks the radio of the
	 * previously stored distance, then checks this row's radio and stores its ordinal. With false,
	 * it checks the radio only when the stored ordinal already matches and stores the same value
	 * again. Example: stored Near (1) and the user taps the 10 Miles row: ClearDistance(Near)
	 * unchecks the Near row, the Far radio is checked, and iNotifyDistance becomes 2.
	 */
	protected void SetDistance(Type type, View convertView, ViewGroup parent, boolean bClicked)
	{
		View rowView = convertView;
		if (rowView != null)
		{
			if (bClicked)
			{
				// iNotifyDistance must be an ordinal from 0 to 3 here, because it indexes
				// Distance.values directly.
				Distance distance = Distance.values[_UserLocale.iNotifyDistance];
				ClearDistance(distance, parent);
			}
			
			switch (type)
			{
				case NotifyDistanceBlocksAway:
					if (bClicked || _UserLocale.iNotifyDistance == Distance.BlocksAway.ordinal())
					{
						RadioButton Radio = (RadioButton)rowView.findViewById(R.id.radioYes);
						Radio.setChecked(true);
						
						_UserLocale.iNotifyDistance = Distance.BlocksAway.ordinal();
					}
					break;
					
				case NotifyDistanceNear:
					if (bClicked || _UserLocale.iNotifyDistance == Distance.Near.ordinal())
					{
						RadioButton Radio = (RadioButton)rowView.findViewById(R.id.radioYes);
						Radio.setChecked(true);
						
						_UserLocale.iNotifyDistance = Distance.Near.ordinal();
					}
					break;
					
				case NotifyDistanceFar:
					if (bClicked || _UserLocale.iNotifyDistance == Distance.Far.ordinal())
					{
						RadioButton Radio = (RadioButton)rowView.findViewById(R.id.radioYes);
						Radio.setChecked(true);
						
						_UserLocale.iNotifyDistance = Distance.Far.ordinal();
					}
					break;
										
				case NotifyDistanceFarther:
					if (bClicked || _UserLocale.iNotifyDistance == Distance.Farther.ordinal())
					{
						RadioButton Radio = (RadioButton)rowView.findViewById(R.id.radioYes);
						Radio.setChecked(true);
						
						_UserLocale.iNotifyDistance = Distance.Farther.ordinal();
					}
					break;
					
				default:
					break;
			}
		}
	}
	
	/**
	 * Unchecks the radio in the row tagged with the Type that corresponds to the given distance,
	 * found by searching the parent's view tree. If no attached view carries that tag, the lookup
	 * yields null and nothing changes.
	 */
	protected void ClearDistance(Distance distance, ViewGroup parent)
	{
		View rowView = null;
		
		switch (distance)
		{
			case BlocksAway:
				rowView = parent.findViewWithTag(Type.NotifyDistanceBlocksAway);
				break;
				
			case Near:
				rowView = parent.findViewWithTag(Type.NotifyDistanceNear);
				break;

			case Far:
				rowView = parent.findViewWithTag(Type.NotifyDistanceFar);
				break;

			case Farther:
				rowView = parent.findViewWithTag(Type.NotifyDistanceFarther);
				break;
				
			default:
				break;
		}
		
		if (rowView != null)
		{
			RadioButton Radio = (RadioButton)rowView.findViewById(R.id.radioYes);
			Radio.setChecked(false);
		}
	}
}
