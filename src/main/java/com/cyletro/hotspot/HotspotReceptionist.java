/*
 * Runs a chain of dialogs that registers an email and password for the current user from one of
 * two review screens. Each Upgrade overload records its activity as the host and clears the other
 * field, so callbacks always reach exactly one host. The login dialog checks the email and a
 * non-empty password, then ConfirmPassword asks for the password again until it matches or the
 * user cancels. A match goes to MainActivity._CurrentUser.SetUserEmail. OnUpgraded(String,
 * boolean) takes the outcome, shows an error on failure, and reports the result to the host's
 * OnUpgrade.
 */
package com.cyletro.hotspot;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.cyletro.hotspot.locale.LocaleReviewActivity;
import com.cyletro.hotspot.locale.LocaleReviewsActivity;

@SuppressWarnings({"SameParameterValue", "RedundantStringToString"})
public class HotspotReceptionist
{
    // Members

    String _StrEmail;
    String _StrPwd;

    // After an Upgrade overload at most one of these is non-null and picks the callback target;
    // _Activity is that same host, used to build dialogs and read strings.
    LocaleReviewActivity _ActivityReview = null;
    LocaleReviewsActivity _ActivityReviews = null;
    Activity _Activity = null;

    // Methods

    public void Upgrade(LocaleReviewActivity Activity, String StrMessage)
    {
        _ActivityReview = Activity;
        _Activity = Activity;
        _ActivityReviews = null;

        Upgrade(StrMessage);
    }

    public void Upgrade(LocaleReviewsActivity Activity, String StrMessage)
    {
        _ActivityReviews = Activity;
        _Activity = Activity;
        _ActivityReview = null;

        Upgrade(StrMessage);
    }

    // Needs _Activity set by one of the overloads, since every dialog and string lookup goes
    // through it.
    public void Upgrade(String StrMessage)
    {
        AlertMsg alert = new AlertMsg(_Activity);
        View LoginView = LayoutInflater.from(_Activity).inflate(R.layout.alert_login, null);
        final EditText TextEmail = (EditText)LoginView.findViewById(R.id.editEmail);
        final EditText TextPwd = (EditText)LoginView.findViewById(R.id.editPwd);

        alert.setView(LoginView);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();

                // Validation is left to the current user's IsEmail; a failure shows an error, and
                // after OK the host receives OnMessage with Type.Upgrade, null and false.
                if (!MainActivity._CurrentUser.IsEmail (TextEmail.getText().toString()))
                {
                    AlertMsg alert = new AlertMsg(_Activity);

                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            dialog.dismiss();

                            if (_ActivityReview != null) _ActivityReview.OnMessage (LocaleReviewActivity.Type.Upgrade, null, false);
                            else if (_ActivityReviews != null) _ActivityReviews.OnMessage (LocaleReviewsActivity.Type.Upgrade, null, false);
                        }
                    });
                    alert.Show(_Activity.getString(R.string.StrErrorEmailValid));
                }
                else
                {
                    _StrEmail = TextEmail.getText().toString();

                    // Only length is checked, so a password made of spaces passes here.
                    if (TextPwd.getText().toString().length() == 0)
                    {
                        AlertMsg alert = new AlertMsg(_Activity);

                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                dialog.dismiss();
                                if (_ActivityReview != null) _ActivityReview.OnMessage (LocaleReviewActivity.Type.Upgrade, null, false);
                                else if (_ActivityReviews != null) _ActivityReviews.OnMessage (LocaleReviewsActivity.Type.Upgrade, null, false);
                            }
                        });
                        alert.Show(_Activity.getString(R.string.StrErrorPwd));
                    }
                    else
                    {
                        _StrPwd = TextPwd.getText().toString();

                        ConfirmPassword();
                    }
                }
            }
        });

        // Cancel closes the dialog without calling back to the host, so the host is never told the
        // flow ended.
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
            }
        });
        alert.Show(StrMessage);
    }

    // On failure, a non-empty email picks StrErrorRegister and an empty one picks
    // StrErrorUserInfo; the host hears false only after the user presses OK. StrEmail must not be
    // null, because length() is called on it.
    public void OnUpgraded (String StrEmail, boolean bUpgraded)
    {
        if (!bUpgraded)
        {
            AlertMsg alert = new AlertMsg(_Activity);

            alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    dialog.dismiss();
                    OnUpgraded(false);
                }
            });
            if (StrEmail.length() > 0) alert.Show(_Activity.getString(R.string.StrErrorRegister));
            else alert.Show(_Activity.getString(R.string.StrErrorUserInfo));
        }
        else OnUpgraded(true);
    }

    // Does nothing when neither host field is set.
    protected void OnUpgraded (boolean bUpgraded)
    {
        if (_ActivityReview != null) _ActivityReview.OnUpgrade(bUpgraded);
        else if (_ActivityReviews != null) _ActivityReviews.OnUpgrade(bUpgraded);
    }

    protected void ConfirmPassword ()
    {
        // The application is taken from the current user's activity rather than from _Activity.
        HotspotApp MyApp = (HotspotApp)MainActivity._CurrentUser.GetActivity().getApplication();
        // Flags combine to 1|4|48 = 53: show the message, offer OK and Cancel, and use a secure
        // text field, which sets the text bit 16 as well.
        AlertMsg alert = MyApp.CreateMsg(_Activity, _Activity.getString(R.string.StrStatusPwdConfirm),
                HotspotSystem.kiMsgFlagShow | HotspotSystem.kiMsgFlagOKCancel | HotspotSystem.kiMsgFlagTextSecure);
        final EditText TextPwdConfirm = alert._Text;

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();

                // On a mismatch an error is shown, and OK reopens this same dialog; the first
                // password is kept, so the loop repeats until the two match or the user cancels.
                if (!_StrPwd.equals(TextPwdConfirm.getText().toString()))
                {
                    AlertMsg alert = new AlertMsg(_Activity);

                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            dialog.dismiss();
                            ConfirmPassword();
                        }
                    });
                    alert.Show(_Activity.getString(R.string.StrErrorPwdConfirm));
                }
                else MainActivity._CurrentUser.SetUserEmail(_StrEmail, _StrPwd, true);
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
            }
        });

        // No text is passed because the message was given to CreateMsg.
        alert.Show();
    }
}
