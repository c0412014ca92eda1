/*
 * Receives push messages through the GCM base service and passes their data to the rest of the app
 * through static fields of CommonUtilities. Registration stores the registration ID, and errors
 * store their error ID. Each message stores its "cid" and "msg" extras, then generateNotification
 * posts a notification that opens MyAlert with the message text.
 */
package com.callalin.s2.korgoogle;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	@SuppressWarnings("hiding")
	private static final String TAG = "GCMIntentService";


	public GCMIntentService() {
		super(new String[]{CommonUtilities.SENDER_ID});
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		CommonUtilities.REGISTRATION_ID = registrationId;
	}
	
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		
		try
		{
			// A missing extras bundle, a missing "cid" or a non-numeric value all throw and land
			// in the catch, which sets the ID to 0.
			CommonUtilities.USER_CID = Long.parseLong(intent.getExtras().getString("cid"));
		}catch (Exception e)
		{
			Log.i("Log13", e.getMessage());
			CommonUtilities.USER_CID = 0;
		}
		
		// Stored in a shared static. MyAlert shows the intent extra instead.
		CommonUtilities.NOTICE_MESSAGE = intent.getExtras().getString("msg");
		
		generateNotification(context, CommonUtilities.NOTICE_MESSAGE);
		
		Log.i(TAG, "Received message : " + CommonUtilities.NOTICE_MESSAGE);
		
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		CommonUtilities.NOTICE_ERROR = errorId;
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		Log.i(TAG, "Received recoverable error: " + errorId);
		CommonUtilities.NOTICE_ERROR = errorId;
		// The base result decides whether the service retries after this error; this override only
		// records the ID first.
		return super.onRecoverableError(context, errorId);
	}

	
	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private static void generateNotification(Context context, String message) {
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		
		NotificationManager notificationManager =
			(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Notification notification = new Notification(icon, message, when);
		
		//여기서 intent를 이용해 ALERT창을 띄운다
		Intent notificationIntent = new Intent(context, MyAlert.class);
		
		notificationIntent.putExtra("Message",message);
		
		// NEW_TASK is needed to start an activity from a non-activity context such as this
		// service.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse one
		// PendingIntent, whose "Message" extra is replaced by the newest text.
		PendingIntent intent =
			PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification.setLatestEventInfo(context, "\ufffd\uc1e8?\ufffd\uf9de\ufffd\ufffd \ufffd\ub348??", message, intent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Vibrate if vibrate is enabled
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// The fixed ID 0 makes each new message replace the notification already shown, rather
		// than add another.
		notificationManager.notify(0, notification);
	}


}
