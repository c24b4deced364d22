package com.cyletro.hotspot.preference;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.cyletro.hotspot.AppTest;
import com.cyletro.hotspot.MainActivity;
import com.cyletro.hotspot.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class ContactsTest extends AppTest
{
	protected HotspotPreferenceFragment Contacts()
	{
		_Main.SetTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		return (HotspotPreferenceFragment) _Main.GetTab(2);
	}

	protected static View Row(ListView List, int i)
	{
		List.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		List.layout(0, 0, 480, 4000);
		return List.getChildAt(i - List.getFirstVisiblePosition());
	}

	protected static List<String> Names(HotspotPreferenceFragment Fragment)
	{
		List<String> Names = new ArrayList<>();
		ListView List = Fragment.getListView();
		for (int i = 0; i < List.getCount(); i++)
			Names.add(((TextView) Row(List, i).findViewById(R.id.textPreference)).getText().toString());
		return Names;
	}

	protected static String Text(Activity activity, int iRow, int iId)
	{
		return ((TextView) Row(((android.app.ListActivity) activity).getListView(), iRow).findViewById(iId)).getText().toString();
	}

	protected static boolean Checked(Activity activity, int iRow)
	{
		return ((Switch) Row(((android.app.ListActivity) activity).getListView(), iRow).findViewById(R.id.switchValue)).isChecked();
	}

	/** Taps a row of the Contacts list and opens the editor it starts. */
	protected PreferenceActivity Open(HotspotPreferenceFragment Fragment, int i)
	{
		ListView List = Fragment.getListView();
		List.performItemClick(Row(List, i), i, i);
		return Start(_Main, PreferenceActivity.class);
	}

	protected Map<Activity, Intent> _Intents = new HashMap<>();
	protected Map<Activity, Activity> _Openers = new HashMap<>();

	/** The system pauses the opener and starts the activity it asked for. */
	protected <T extends Activity> T Start(Activity Opener, Class<T> Cls)
	{
		Intent I = shadowOf(Opener).getNextStartedActivityForResult().intent;
		assertEquals(Cls.getName(), I.getComponent().getClassName());
		ReflectionHelpers.callInstanceMethod(Activity.class, Opener, "performPause");
		T Child = Robolectric.buildActivity(Cls, I).setup().get();
		_Intents.put(Child, I);
		_Openers.put(Child, Opener);
		return Child;
	}

	/** The child closes; the system hands its result to the opener and resumes it. */
	protected void Return(Activity Child)
	{
		Await(() -> Child.isFinishing());
		Activity Opener = _Openers.get(Child);
		shadowOf(Opener).receiveResult(_Intents.get(Child), shadowOf(Child).getResultCode(), shadowOf(Child).getResultIntent());
		ReflectionHelpers.callInstanceMethod(Activity.class, Opener, "performResume", ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "test"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void Save(PreferenceActivity Editor)
	{
		Editor.onOptionsItemSelected(new RoboMenuItem(R.id.menuSavePreference));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Adds a preference by name through the editor and waits for the server to hold it. */
	protected void Add(HotspotPreferenceFragment Fragment, String StrName)
	{
		int iCount = Prefs().size();
		Fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menuAddPreferences));
		PreferenceActivity Editor = Start(_Main, PreferenceActivity.class);
		Type(Editor, StrName);
		Save(Editor);
		Return(Editor);
		Await(() -> Prefs().size() == iCount + 1 && MainActivity._CurrentUser.GetPreference(iCount).iId > 0);
	}

	protected static void Type(PreferenceActivity Editor, String StrName)
	{
		((TextView) Row(Editor.getListView(), PreferenceAdapter.Type.Name.ordinal()).findViewById(R.id.editText)).setText(StrName);
	}

	/** The server's preferences of the signed-in user. */
	protected static List<JSONObject> Prefs()
	{
		List<JSONObject> Prefs = new ArrayList<>();
		for (JSONObject Pref : new ArrayList<>(_Server._Preferences.values()))
			if (Pref.optInt("UserId") == MainActivity._CurrentUser.GetId())
				Prefs.add(Pref);
		return Prefs;
	}

	@Test
	public void ListShowsPreferencesByNameOrTheAddRow()
	{
		Register();
		HotspotPreferenceFragment Fragment = Contacts();
		assertEquals(List.of(_Main.getString(R.string.StrStatusAddPreference)), Names(Fragment));

		PreferenceActivity Editor = Open(Fragment, 0);
		int iName = PreferenceAdapter.Type.Name.ordinal(), iAge = PreferenceAdapter.Type.Age.ordinal();
		assertEquals("My Hotspotters", Text(Editor, iName, R.id.editText));
		assertEquals("25-35", Text(Editor, iAge, R.id.textValue));
		assertTrue(Checked(Editor, PreferenceAdapter.Type.Gender.ordinal()));
		assertTrue(Checked(Editor, PreferenceAdapter.Type.Preference.ordinal()));
		Editor.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		Return(Editor);
		assertTrue(Prefs().isEmpty());

		Add(Fragment, "Beach");
		Add(Fragment, "Park");
		assertEquals(List.of("Beach", "Park"), Names(Fragment));
	}
}
