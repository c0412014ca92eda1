/*
 * Turns push broadcasts carrying a "msg" extra into system notifications, but only while the app
 * is not in the foreground. onReceive checks the foreground state first. If the app is in front,
 * it only resets the stored count and message history. Otherwise it splits the payload into type,
 * title and message and calls sendNotification. For image pushes it first downloads a picture on a
 * background task, whose completion then calls sendNotification. sendNotification builds the
 * notification, a custom toast and an inbox of earlier messages kept in the "Noti" preferences,
 * and always posts under id 1.
 */
package com.tornetor.androidpush;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class GcmBroadcastReceiver extends BroadcastReceiver {

    /**
     * mTitle, mMessage, pushImg and mcontext carry state from onReceive into the GetBitmapFromUrl
     * task, which reads them back when it calls sendNotification.
     */
    String mTitle;
    String mMessage;
    Bitmap pushImg;
    Context mcontext;
    /**
     * Static, so the channel object is built once per process and shared by every receiver
     * instance.
     */
    private static NotificationChannel mChannel;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("GCM", "onReceive()->" + intent.getStringExtra("msg"));

        if( isApp(context)) {
            Log.i("GCM", "App is Running! >> " + context.getPackageName());

            // Having the app in front counts as reading the pushes: the badge number restarts at
            // 1, the inbox history is emptied and no notification is shown.
            SharedPreferences pref = context.getSharedPreferences("Noti", Activity.MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = pref.edit();
            prefEditor.putInt("Count", 1);
            prefEditor.putString("Message", "");
            prefEditor.commit();

        } else {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

             String messageType = gcm.getMessageType(intent);
            Log.i("GCM", "onReceive()->messageType::" + messageType);


            // Server error and deletion notices are shown as plain short notifications, with the
            // raw extras as their text.
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification(context, "Send error", intent.getExtras().toString(), "단문");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification(context, "Deleted messages on server ", intent.getExtras().toString(), "단문");
            } else {
                String MsgResult [] = null;

                // The payload is split on "--" into type, title, message and, for images, a URL. A
                // payload of fewer than three parts is shown whole under the app name.
                if(intent.getExtras().getString("msg") != null)
                    MsgResult = strSplit(intent.getExtras().getString("msg"));
                // With no "msg" extra there is nothing to show, and returning here also skips
                // setting the result code.
                if(MsgResult == null)
                    return;

                String Msgtype;
                // For example "hello" yields one part, so the title is the app_name string and the
                // text is "hello"; "장문--News--Body" yields type 장문, title News and message Body.
                if(MsgResult.length < 3) {
                    Msgtype = "구형";
                    mTitle = _GetString(context, "app_name");
                    mMessage = intent.getExtras().getString("msg");
                } else {
                    Msgtype = MsgResult[0];
                    mTitle = MsgResult[1];
                    mMessage = MsgResult[2];
                }

                // matches takes a regex, but these literals hold no special characters, so it acts
                // as an exact comparison. An 이미지 payload must have a fourth part, the picture URL,
                // read as MsgResult[3].
                if(!Msgtype.matches("이미지")) {
                    sendNotification(context, mTitle, mMessage, Msgtype);
                }else {
                    // The task reads its context from this field, so the field must be set before
                    // execute is called.
                    mcontext = context;
                    new GetBitmapFromUrl().execute(MsgResult[3]);
                }
            }
            setResultCode(Activity.RESULT_OK);
        }
    }

    /**
     * Downloads the picture off the main thread, then shows the notification from onPostExecute,
     * which runs on the main thread.
     */
    public class GetBitmapFromUrl extends AsyncTask<String, Void, Bitmap>{

        @Override
        protected Bitmap doInBackground(String... params) {
            return getBitmapFromURL(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // The result argument is not used; sendNotification takes the picture from pushImg,
            // which the download stored.
            sendNotification(mcontext, mTitle, mMessage, "이미지");
        }
        /**
         * Opens the URL, decodes the whole response body as a bitmap, and both stores it in
         * pushImg and returns it. On an I/O error it returns null and leaves pushImg unchanged.
         */
        public Bitmap getBitmapFromURL(String BitmapUrl) {
            try {
                URL url = new URL(BitmapUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                pushImg = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                return pushImg;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        }
    }

    /**
     * Resources are looked up by name at run time with getIdentifier. The host app must therefore
     * provide the notification_icon and push_icon drawables, the popup layout, and the popupimg
     * and popuptext ids.
     */
    private void sendNotification(Context context, String Title, String Message, String MsgType) {

        Log.i("GCM", "sendNotification()->" + Message);
        long when = System.currentTimeMillis();
        int PushIconID = context.getResources().getIdentifier("notification_icon", "drawable", context.getPackageName());

        Notification.Builder builder;
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 every notification needs a channel; creating a channel that already
        // exists leaves its settings as they are.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {

            if(mChannel == null) {
                mChannel = new NotificationChannel("Sam2Push", "Sam2Push", NotificationManager.IMPORTANCE_DEFAULT);
            }
            notificationManager.createNotificationChannel(mChannel);

            builder = new Notification.Builder(context, mChannel.getId());
        }
        else {
            builder = new Notification.Builder(context);
        }


        // Title and Message may contain HTML; the ticker joins their plain text with a newline.
        builder.setAutoCancel(true)
               .setSmallIcon(PushIconID)
                .setTicker(Html.fromHtml(Title).toString() + "\n" + Html.fromHtml(Message).toString())
                .setContentTitle(Html.fromHtml(Title))
                .setContentText(Html.fromHtml(Message))
                .setWhen(when);

        // 장문 gets expandable big text, and 이미지 shows the downloaded pushImg as a big picture.
        if(MsgType.matches("장문")) {
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
            bigTextStyle.setBigContentTitle(Html.fromHtml(Title));
            bigTextStyle.bigText(Html.fromHtml(Message));
            builder.setStyle(bigTextStyle);
        } else if(MsgType.matches("이미지")){

            Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
            bigPictureStyle.setBigContentTitle(Html.fromHtml(Title));
            bigPictureStyle.setSummaryText(Html.fromHtml(Message));
            bigPictureStyle.bigPicture(pushImg);

            builder.setStyle(bigPictureStyle);
        }


        // Tapping the notification launches the app's launcher activity, bringing an existing
        // instance to the front instead of stacking a new one.
        Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int popup_id = context.getResources().getIdentifier("popup", "layout", context.getPackageName());
        final View popupView = inflater.inflate(popup_id, null);

        int popupimg_id = context.getResources().getIdentifier("popupimg", "id", context.getPackageName());
        int pushicon_id = context.getResources().getIdentifier("push_icon", "drawable", context.getPackageName());
        Bitmap img = BitmapFactory.decodeResource(context.getResources(), pushicon_id);
        // The icon is scaled to 70 by 70 pixels to fit the toast.
        Bitmap img_resize = Bitmap.createScaledBitmap(img, 70, 70 ,true);

        ImageView popupimg = popupView.findViewById(popupimg_id);
        popupimg.setImageBitmap(img_resize);


        int popuptext_id = context.getResources().getIdentifier("popuptext", "id", context.getPackageName());
        TextView popuptext = popupView.findViewById(popuptext_id);
        // String concatenation turns the parsed title back into plain text, and the message is
        // shown unparsed.
        popuptext.setText(Html.fromHtml(Title) + "\r\n" + Message);
        popuptext.setGravity(Gravity.CENTER_VERTICAL);

        Toast popupMessage = new Toast(context);
        popupMessage.setGravity(Gravity.CENTER, 0, 0);
        popupMessage.setDuration(Toast.LENGTH_SHORT);
        popupMessage.setView(popupView);

        // Checked again because the image path reaches here only after the download, when the app
        // may already be in front.
        if(!isApp(context)) {
            popupMessage.show();
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every push and only
        // updates its intent.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(intent);

        builder.setDefaults(Notification.DEFAULT_VIBRATE);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        SharedPreferences pref = context.getSharedPreferences("Noti", Activity.MODE_PRIVATE);
        // Count starts at 1 and grows by one per push until onReceive next sees the app in front.
        // For example, the third push since then shows number 3 and stores 4.
        int Noti_Count = pref.getInt("Count", 1);
        builder.setNumber(Noti_Count);

        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putInt("Count", ++Noti_Count);

        String Noti_Message = pref.getString("Message", "");

        Notification.InboxStyle inbox = new Notification.InboxStyle();
        if(!Noti_Message.equalsIgnoreCase("")) {
            // The history stores each message followed by ":_:". Split drops the trailing empty
            // piece, so "a:_:b:_:" gives two lines.
            String [] StoredMessages = Noti_Message.split(":_:");

            // At most the five oldest stored messages become lines.
            for (int i = 0; i < ((StoredMessages.length > 5) ? 5 : StoredMessages.length); i++) {
                inbox.addLine(StoredMessages[i]);
            }

            // With 7 stored, remain is 3 and the summary reads "+ 3 More". With 3 or 4 stored,
            // remain is at most 0, so the new message is added as a line instead. With 5 stored,
            // remain is 1 and the new message is not added.
            int remain = StoredMessages.length - 5 + 1;
            if (remain > 0) {
                inbox.setSummaryText("+ " + remain + " More");
            } else {
                inbox.addLine(Message);
            }
        }else {
            inbox.addLine(Message);
        }
        // Long and picture messages keep their own style; the inbox would replace it.
        if(!MsgType.matches("장문") && !MsgType.matches("이미지"))
            builder.setStyle(inbox);

        // The new message is appended after the inbox is built, so it shows up in the history from
        // the next push on.
        prefEditor.putString("Message", Noti_Message + Message + ":_:");
        prefEditor.commit();

        // Keeps the CPU awake while the notification is posted. The Handler uses the calling
        // thread's looper and releases the lock 8 seconds later.
        PushWakeLock.acquireCpuWakeLock(context);

        // The fixed id 1 makes each push replace the previous notification instead of adding
        // another.
        notificationManager.notify(1, builder.build());

        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PushWakeLock.releaseCpuLock();
            }
        }, 8000);

    }

    /**
     * Resolves a string resource by its name, the same run-time lookup used for the drawables and
     * the layout.
     */
    private String _GetString(Context context, String key) {
        return context.getString(context.getResources().getIdentifier(key, "string", context.getPackageName()));
    }

    /**
     * Returns null only for null input; a text without "--" comes back as a one-element array.
     */
    public String[] strSplit(String Msg) {

        if(Msg == null)
            return null;

        return Msg.split("--");
    }

    /**
     * True only when a process named exactly like the package, ignoring case, has foreground
     * importance. A process named with a suffix such as package:remote does not match.
     */
    public boolean isApp(Context context) {
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks lists only the app's own tasks from Android 5, in front or not, so the
        // app's process importance tells instead.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && context.getPackageName().equalsIgnoreCase(process.processName))
                return true;
        }
        return false;
    }

    /**
     * Decodes a drawable by resource id and scales it to half size with filtering. For example,
     * 200 by 120 becomes 100 by 60, and the int cast rounds odd sizes down.
     */
    public Bitmap Resize(Context context, int img){

        Bitmap image = BitmapFactory.decodeResource(context.getResources(), img);

        double widthMultiplier = 0.5;
        double heightMultiplier =  0.5;

        int width =(int) (image.getWidth() * widthMultiplier);
        int height = (int)(image.getHeight() * heightMultiplier);

        return Bitmap.createScaledBitmap(image, width, height, true);
    }


}
