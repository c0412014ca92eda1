/*
 * Gives the Unity game calls to register for GCM and to schedule or cancel local notifications.
 * Registration passes the token back to Unity through UnitySendMessage. Local pushes are
 * AlarmManager alarms that deliver a "msg" extra to GcmBroadcastReceiver, whose onReceive handles
 * it like a server push. Each alarm is cancelled with the same id it was scheduled with.
 */
package com.tornetor.androidpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

public class PushManager
{
    private String TAG = "PushManager";

    private String Sender_ID = "YOUR_GCM_SENDER_ID";

	public PushManager() 
	{
		
	}
    /**
     * An empty senderID falls back to Sender_ID. gcm.register blocks on the network, and any
     * failure is only logged, so Unity then receives no token.
     */
    public void RegisterGCM(String senderID)
    {
        try
        {
            if (senderID.equals(""))
                senderID = Sender_ID;

            Log.d("push", senderID);

            Log.i("push", "RegisterGCM()->");
            GoogleCloudMessaging  gcm = GoogleCloudMessaging.getInstance(UnityPlayer.currentActivity);

            String token = gcm.register(senderID);
            Log.d("push", token);
            
            // The token goes to the Unity object named MainFramework, method _OnReceivePushToken.
            UnityPlayer.UnitySendMessage("MainFramework", "_OnReceivePushToken", token);
        }
        catch(Exception ex)
        {
            Log.i("push", ex.toString());
        }
    }

    public void SendLocalPush(int id, long time_ms, String message)
    {
        Intent actIntent = new Intent(UnityPlayer.currentActivity, GcmBroadcastReceiver.class);
        actIntent.putExtra("msg", message);

        // id is the request code that CancelLocalPush must repeat to match this alarm. Intent
        // extras are not part of that match, so a pending alarm's message is replaced.
        PendingIntent sender = PendingIntent.getBroadcast(
                UnityPlayer.currentActivity,
                id,
                actIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
        );

        Log.i("push", "SendLocalPush()-> " + message);

        // Get the AlarmManager service
        AlarmManager am = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires at wall-clock time time_ms from now and wakes the device; for example,
        // 60000 fires one minute later.
        am.set( AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + time_ms,
                sender
        );
    }

    public void CancelLocalPush(int id)
    {
        Intent actIntent = new Intent(UnityPlayer.currentActivity, GcmBroadcastReceiver.class);
        // Uses the same component and request code as SendLocalPush, so the alarm matches even
        // though the "msg" extra is absent.
        PendingIntent sender = PendingIntent.getBroadcast(
                UnityPlayer.currentActivity,
                id,
                actIntent,
                PendingIntent.FLAG_ONE_SHOT
        );

        AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        sender.cancel();
    }

}
