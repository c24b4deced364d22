package com.cyletro.hotspot;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs on the IntentService worker thread and posts one notification per incoming message.
 */
public class NotificationService extends IntentService
{
	// Static Data
	public static final String kStrKeyMessage = "message";
	public static final String kStrKeyAlert = "alert";
	public static final String kStrKeyId = "Id";
	public static final String kStrKeyLocales = "Locales";
	public static final String kStrKeyMsg = "Msg";

	// Local Data
	protected static final int kiNotificationId = 1;

	public NotificationService()
	{
		super(NotificationService.class.getName());
	}

	/**
	 * Creates an IntentService.
	 *
	 * @param StrName Used to name the worker thread, important only for debugging.
	 */
	public NotificationService(String StrName)
	{
		super(StrName);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String StrType = gcm.getMessageType(intent);

		// An empty bundle is skipped, but the wake lock is still released below.
		if (!extras.isEmpty())  // has effect of unparcelling Bundle
		{  
			/**
			 * Filter messages based on message type. Only regular messages produce
			 * a notification; errors, deletions and unknown types are ignored.
			 **/
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(StrType))
			{
				// Ignore send errors
			}
			else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(StrType))
			{
				// Ignore deleted messages
			}
			else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(StrType))
			{
				try
				{
					// Get the app
					HotspotApp MyApp = (HotspotApp)this.getApplication();

					// Create a notification
					JSONObject Notification = new JSONObject(extras.getString(kStrKeyMessage));
					// A payload without "alert" throws JSONException, so no notification is
					// posted.
					String StrAlert = Notification.getString(kStrKeyAlert);

					// Create the intent
					Intent I = new Intent(this, MainActivity.class);
					// SINGLE_TOP sends a tap to a running MainActivity through onNewIntent instead
					// of creating a new instance.
					I.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// The whole bundle is copied so MainActivity can read the same "message"
					// extra.
					I.putExtras(extras);

					// Create the notification
					NotificationManager NotificationMgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
					NotificationCompat.Builder NotificationBuilder = new NotificationCompat.Builder(this);
					NotificationBuilder.setSmallIcon(R.drawable.ic_launcher);
					NotificationBuilder.setContentTitle("Hotspot");
					NotificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(StrAlert));
					NotificationBuilder.setContentText(StrAlert);
					NotificationBuilder.setAutoCancel(true);
					// FLAG_UPDATE_CURRENT replaces the extras of the earlier pending intent with
					// those of the newest message.
					NotificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, I, PendingIntent.FLAG_UPDATE_CURRENT));
					// A fixed id means every new message replaces the notification on display.
					NotificationMgr.notify(kiNotificationId, NotificationBuilder.build());
				}
				catch (JSONException j)
				{
					String Str = j.getMessage();
					System.out.println(Str);
				}
			}
		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		NotificationReceiver.completeWakefulIntent(intent);
	}
}
