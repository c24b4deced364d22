/*
 * Runs a five-screen interview (welcome, birthday, gender, family status, summary) in which one
 * layout is visible at a time and _iQuestion indexes Question.values for the screen on show. The
 * Next and Previous handlers read that index, hide the current layout, show the adjacent one and
 * step the index. Leaving the Status screen packs the three yes/no answers into the _iStatus bit
 * mask and writes the summary text. Confirming on the summary passes the birthday, gender and
 * status to MainActivity._CurrentUser.CreateUserInfo. Save copies the same answers into
 * HotspotApp. While the activity is open, the static _Context refers to it.
 */
package com.cyletro.hotspot;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.cyletro.hotspot.preference.PreferenceAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class InterviewActivity extends Activity {

    protected Button _BtnPrevious;
    protected Button _BtnNext;
    protected LinearLayout _LayoutWelcome;
    protected LinearLayout _LayoutBirthday;
    protected LinearLayout _LayoutGender;
    protected LinearLayout _LayoutStatus;
    protected LinearLayout _LayoutSummary;
    protected DatePicker _DateBirthday;
    protected RadioGroup _RadioMarried;
    protected RadioGroup _RadioParent;
    protected RadioGroup _RadioDivorced;
    protected Switch _SwitchGender;
    /**
     * Index into Question.values of the visible screen, from 0 (Welcome) to 4 (Summary).
     */
    protected int _iQuestion;
    /**
     * Bit mask of family status, built from the radio groups each time the Status screen is left.
     */
    protected int _iStatus;
    /**
     * Set once the content view is attached and cleared in finish, so other code can reach the
     * open interview.
     */
    public static Context _Context = null;
    protected final int kiMinAge = 18, kiMaxAge = 100;

    /**
     * Declaration order must match the screen order, because the button handlers step through the
     * screens by ordinal.
     */
    public enum Question
    {
        Welcome,
        Birthday,
        Gender,
        Status,
        Summary;
        /**
         * Cached copy of values(), so each button press avoids allocating a new array.
         */
        public static final Question[] values = Question.values();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interview);
        _LayoutWelcome = (LinearLayout)findViewById(R.id.layoutWelcome);
        _LayoutBirthday = (LinearLayout)findViewById(R.id.layoutBirthday);
        _LayoutGender = (LinearLayout)findViewById(R.id.layoutGender);
        _LayoutStatus = (LinearLayout)findViewById(R.id.layoutStatus);
        _LayoutSummary = (LinearLayout)findViewById(R.id.layoutSummary);
        _DateBirthday = (DatePicker)findViewById(R.id.dateBirthday);
        // Whole days since the epoch, truncated, so the picker limits fall on day boundaries.
        long lDays = TimeUnit.MILLISECONDS.toDays(new Date().getTime());
        // Years are counted as 365 days, so the 18-year limit of 6570 days falls a few leap days
        // short of 18 calendar years.
        _DateBirthday.setMinDate(TimeUnit.DAYS.toMillis(lDays - (kiMaxAge * 365)));
        _DateBirthday.setMaxDate(TimeUnit.DAYS.toMillis(lDays - (kiMinAge * 365)));
        _DateBirthday.setCalendarViewShown(false);
        // DatePicker months start at 0, so this preselects January 1.
        _DateBirthday.updateDate(1980, 0, 1);
        _SwitchGender = (Switch)findViewById(R.id.switchGender);
        _SwitchGender.setTextOn("Female");
        _SwitchGender.setTextOff("Male");
        // Checked means female, matching GetGenderString and the flag passed to CreateUserInfo.
        _SwitchGender.setChecked(true);
        _RadioMarried = (RadioGroup)findViewById(R.id.radioMarried);
        _RadioMarried.check(R.id.radioYes);
        _RadioParent = (RadioGroup)findViewById(R.id.radioParent);
        _RadioParent.check(R.id.radioYes);
        _RadioDivorced = (RadioGroup)findViewById(R.id.radioDivorced);
        _RadioDivorced.check(R.id.radioYes);
        _BtnPrevious = (Button)findViewById(R.id.btnPrevious);
        _BtnNext = (Button)findViewById(R.id.btnNext);
        _iQuestion = 0;
        _iStatus = 0;

        _BtnPrevious.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Post-decrement: the switch acts on the screen being left, and the index
                // afterwards names the screen now shown.
                Question question = Question.values[_iQuestion--];

                switch(question)
                {
                    case Welcome:
                        // Back from the first screen abandons the interview, so the current user
                        // is told before the activity closes.
                        MainActivity._CurrentUser.CancelInterview();
                        finish();
                        break;
                    case Birthday:
                        _LayoutBirthday.setVisibility(View.GONE);
                        _LayoutWelcome.setVisibility(View.VISIBLE);
                        // On Welcome the back button closes the activity, so its label changes to
                        // match.
                        _BtnPrevious.setText(getString(R.string.StrClose));
                        break;
                    case Gender:
                        _LayoutGender.setVisibility(View.GONE);
                        _LayoutBirthday.setVisibility(View.VISIBLE);
                        break;
                    case Status:
                        _LayoutStatus.setVisibility(View.GONE);
                        _LayoutGender.setVisibility(View.VISIBLE);
                        break;
                    case Summary:
                        _LayoutSummary.setVisibility(View.GONE);
                        _LayoutStatus.setVisibility(View.VISIBLE);
                        // Restores the label that leaving Status changed to Confirm.
                        _BtnNext.setText(getString(R.string.StrNext));
                        break;
                }
            }
        });

        _BtnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Post-increment: the switch acts on the screen being left, so leaving Status
                // builds the summary shown next. Confirm on Summary keeps the step there.
                Question question = Question.values[_iQuestion++];

                switch(question)
                {
                    case Welcome:
                        _LayoutWelcome.setVisibility(View.GONE);
                        _LayoutBirthday.setVisibility(View.VISIBLE);
                        _BtnPrevious.setText(getString(R.string.StrPrevious));
                        break;
                    case Birthday:
                        _LayoutBirthday.setVisibility(View.GONE);
                        _LayoutGender.setVisibility(View.VISIBLE);
                        break;
                    case Gender:
                        _LayoutGender.setVisibility(View.GONE);
                        _LayoutStatus.setVisibility(View.VISIBLE);
                        break;
                    case Status:
                        _LayoutStatus.setVisibility(View.GONE);
                        _LayoutSummary.setVisibility(View.VISIBLE);
                        _BtnNext.setText(getString(R.string.StrConfirm));
                        // Cleared before the bits are set, so answers changed after going back are
                        // not merged with earlier ones.
                        _iStatus = 0;

                        // status bits: 1 = married, 2 = divorced, 4 = parent
                        if (_RadioMarried.getCheckedRadioButtonId() == R.id.radioYes) {
                            _iStatus |= PreferenceAdapter.kiStatusMarried;
                        }

                        if (_RadioParent.getCheckedRadioButtonId() == R.id.radioYes) {
                            _iStatus |= PreferenceAdapter.kiStatusParent;
                        }

                        if (_RadioDivorced.getCheckedRadioButtonId() == R.id.radioYes) {
                            _iStatus |= PreferenceAdapter.kiStatusDivorced;
                        }

                        TextView TextSummary = (TextView)findViewById(R.id.textSummary);
                        // Produces, for example, "You are a 30 year old female, " followed by
                        // PreferenceAdapter's text for the mask.
                        TextSummary.setText(String.format("You are a %d year old %s, %s", GetAge(), GetGenderString(), PreferenceAdapter.GetStatusString(_iStatus)));
                        break;
                    case Summary:
                        _iQuestion--;
                        HotspotApp MyApp = (HotspotApp)getApplication();
                        // Shows a wait message before the user record is created from the answers.
                        MyApp.StartMsg(v.getContext(), getString(R.string.StrPleaseWait));

                        // Month/day/year with the zero-based month shifted up by one, so January
                        // 1, 1980 becomes "1/1/1980".
                        String StrDate = String.format("%d/%d/%d",
                                _DateBirthday.getMonth() + 1,
                                _DateBirthday.getDayOfMonth(),
                                _DateBirthday.getYear());

                        MainActivity._CurrentUser.CreateUserInfo(StrDate, _SwitchGender.isChecked(), _iStatus);
                        break;
                }
            }
        });
    }

    @Override
    public void onContentChanged()
    {
        // setContentView calls onContentChanged, so _Context is set as soon as the layout is in
        // place.
        _Context = this;
    }

    @Override
    public void finish()
    {
        _Context = null;
        super.finish();
    }

    @Override
    public boolean onSearchRequested()
    {
        // Returning false stops the search UI from opening over the interview.
        return(false);
    }

    /**
     * Stores the answers in HotspotApp; the status string reflects _iStatus as last built, which
     * is 0 until the Status screen has been left.
     */
    public void Save()
    {
        HotspotApp MyApp = (HotspotApp)getApplication();
        MyApp.SetAge(GetAge());
        MyApp.SetGender(_SwitchGender.isChecked());
        MyApp.SetStatus(PreferenceAdapter.GetStatusString(_iStatus));
    }

    protected int GetAge()
    {
        Calendar Birthday = Calendar.getInstance();
        // Calendar.getInstance() keeps the current time of day, so the birthday carries today's
        // clock time and on the birthday itself is not after today.
        Birthday.set(_DateBirthday.getYear(), _DateBirthday.getMonth(), _DateBirthday.getDayOfMonth());
        Calendar Today = Calendar.getInstance();
        // For a birthday later in the year than today, the year difference counts one year too
        // many; adding it to the birthday gives a date after today, so the next step subtracts
        // one.
        int iAge = Today.get(Calendar.YEAR) - Birthday.get(Calendar.YEAR);
        // Whole calendar years: one less while this year's birthday is still ahead.
        Birthday.add(Calendar.YEAR, iAge);
        return Birthday.after(Today) ? iAge - 1 : iAge;
    }

    protected String GetGenderString()
    {
        // An unchecked switch means male, matching the Off text set in onCreate.
        if(_SwitchGender.isChecked() == false)
            return("male");

        return("female");
    }
}
