/*
 * Wraps a progress dialog that can't be cancelled and shows a custom layout with a single text
 * line. The constructor builds the dialog and inflates the view once, Start shows the dialog and
 * puts the message into that view, and Stop cancels it.
 */
package com.cyletro.hotspot;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class ProgressMsg
{
	// Local Data
	protected ProgressDialog _Progress;
	protected View _View;
	protected TextView _TextProgress;

	public ProgressMsg(Context Context)
	{
		// Create the progress
		_Progress = new ProgressDialog(Context);
		// The back key can't close it, so Stop must be called.
		_Progress.setCancelable(false);

		// Initialize the view
		_View = LayoutInflater.from(Context).inflate(R.layout.alert_progress, null, false);
		_TextProgress = (TextView)_View.findViewById(R.id.textProgress);

		// Set the layout
		Window Wnd = _Progress.getWindow();
		Wnd.setGravity(Gravity.TOP | Gravity.RIGHT);
		WindowManager.LayoutParams Layout = Wnd.getAttributes();
		Layout.gravity = Gravity.FILL | Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
		Layout.x = 0;
		Layout.y = 0;
		Wnd.setAttributes(Layout);
	}

	public void Start(String StrMessage)
	{
		try
		{
			// Start the progress message
			_Progress.show();
			// The custom view is set after show, once the dialog window exists; any failure in
			// Start is only printed.
			_Progress.setContentView(_View);
			_TextProgress.setText(StrMessage);
		}
		catch (Exception e)
		{
			String Str = e.getMessage();
			System.out.println(Str);
		}
	}

	public void Stop()
	{
		// Stop the progress
		_Progress.cancel();
	}
}
