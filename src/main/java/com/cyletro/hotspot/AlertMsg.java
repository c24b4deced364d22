/*
 * Wraps AlertDialog.Builder for the app's message boxes. The single-argument constructor gives a
 * fixed box that can't be cancelled, with the app title and an OK button, and it first stops any
 * running wait indicator. The other constructor only attaches an optional single-line text field,
 * leaving the title, message and buttons to the caller. Show builds and displays the dialog from
 * whatever has been set on the builder.
 */
package com.cyletro.hotspot;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

/**
 * This class holds a pop up dialog to handle messaging.
 *
 */
public class AlertMsg extends AlertDialog.Builder
{
    /**
     * Stays null unless the second constructor received a field.
     */
    public EditText _Text;

    /**
     * Public constructor to initialize the object.
     */
    public AlertMsg(Context context)
    {
        super(context);
        _Text = null;
        Create(context);
    }

    /**
     * Does not call Create, so it sets no title, no OK button and no cancel rule, and it leaves a
     * running wait indicator alone.
     */
    public AlertMsg(Context context, EditText Text, boolean bSecure)
    {
        super(context);
        _Text = null;

        if (Text != null)
        {
            _Text = Text;
            _Text.setSingleLine(true);
            _Text.setBackgroundResource(android.R.drawable.editbox_background);

            // A secure field masks each character and asks the keyboard for password input.
            if (bSecure)
            {
                _Text.setTransformationMethod(PasswordTransformationMethod.getInstance());
                _Text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }

            setView(_Text);
        }
    }

    /**
     * Protected method to create the message box dialog.
     * @return Nothing.
     */
    protected void Create(Context context)
    {
        // Requires the application object to be HotspotApp; any other application class fails this
        // cast.
        HotspotApp MyApp = (HotspotApp) context.getApplicationContext();

        // Stop any pending work.
        MyApp.StopMsg();

        setTitle(context.getString(R.string.StrAppShortName));
        // With cancelling turned off, the box closes only through a button.
        setCancelable(false);
        setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
    }

    /**
     * This method optionally sets the title.
     * @param StrTitle	The title string.
     * @return Nothing.
     */
    public void SetTitle(String StrTitle)
    {
        setTitle(StrTitle);
    }

    /**
     * This method optionally sets the message.
     * @param StrMsg	The message string.
     * @return Nothing.
     */
    public void SetMessage(String StrMsg)
    {
        setMessage(StrMsg);
    }

    /**
     * Call this method to show the message and handle events.
     * @param StrMsg	The message string.
     * @return Nothing.
     */
    public void Show(String StrMsg)
    {
        // show() builds a dialog from the current builder settings, so the message has to be set
        // before it.
        create();
        setMessage(StrMsg);
        show();
    }

    /**
     * Call this method to show the message and handle events.
     * @return Nothing.
     */
    public void Show()
    {
        create();
        show();
    }
}
