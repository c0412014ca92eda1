/*
 * Exercises the push path: GCMIntentService handling registration answers and messages,
 * GcmBroadcastReceiver turning broadcasts into one notification with a history, a popup and a wake
 * lock, MyAlert opened from a notification, and PushManager's token and local push calls.
 * appInFront sets what the task and process lists report. push sends a broadcast straight to the
 * receiver and returns the notification posted under id 1, while messages handled by the service
 * post under id 0. Static state such as the CommonUtilities values and the wake lock lasts from
 * one test to the next, hence the @After step.
 */
package com.callalin.s2.korgoogle;

import static com.callalin.s2.korgoogle.GameActivityTest.launch;
import static com.callalin.s2.korgoogle.GameActivityTest.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tornetor.androidpush.GcmBroadcastReceiver;
import com.tornetor.androidpush.PushManager;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void letTheWakeLockGo()
	{
		// Eight seconds of main-looper time is enough for the lock taken on a push to be released,
		// as the wake-lock check below shows; without this the static lock would stay set and the
		// next test's acquire would do nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
	}

	private static void handle(Intent intent)
	{
		// Runs the service's work synchronously on the test thread.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	private void appInFront(boolean front)
	{
		// As on Android 5 and later, the app sees only its own task, whether or not it is in front.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, s2UnityActivity.class);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		// The only task is always the game's own, so only the process importance tells front from
		// back: foreground or cached.
		process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
	}

	private Notification push(Intent extras)
	{
		// An explicit broadcast to the receiver class, then idling, so that the receiver's work on
		// the main looper finishes before the notification is read.
		app.sendBroadcast(new Intent(app, GcmBroadcastReceiver.class).putExtras(extras));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	private Notification push(String msg)
	{
		return push(new Intent().putExtra("msg", msg));
	}

	private static String text(Notification notification, String key)
	{
		// String.valueOf turns a missing extra into the text null instead of throwing.
		return String.valueOf(notification.extras.getCharSequence(key));
	}

	private static List<String> inbox(Notification notification)
	{
		CharSequence[] lines = notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
		List<String> texts = new ArrayList<>();
		for (CharSequence line : lines)
			texts.add(line.toString());
		return texts;
	}

	@Test
	public void gcmRegistrationErrorsAndMessagesReachTheGame()
	{
		s2UnityActivity activity = launch();
		Intent registration = shadowOf(activity).getNextStartedService();
		// Handling the registration intent the activity started stores a non-empty token equal to
		// that intent's registration_id extra.
		handle(registration);
		assertFalse(s2UnityActivity.GetDeviceToken().isEmpty());
		assertEquals(registration.getStringExtra("registration_id"), s2UnityActivity.GetDeviceToken());

		Intent registrationAnswer = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		// ACCOUNT_MISSING is stored as the error and starts no retry; SERVICE_NOT_AVAILABLE is
		// stored and starts the registration service again.
		handle(new Intent(registrationAnswer).putExtra("error", "ACCOUNT_MISSING"));
		assertEquals("ACCOUNT_MISSING", s2UnityActivity.GetTokenError());
		assertNull(shadowOf(activity).getNextStartedService());
		handle(new Intent(registrationAnswer).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		assertEquals("SERVICE_NOT_AVAILABLE", s2UnityActivity.GetTokenError());
		assertEquals(registration.getComponent(), shadowOf(activity).getNextStartedService().getComponent());

		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "Event starts");
		// A numeric cid is stored; a missing cid or a non-numeric one such as x1 resets it to 0.
		handle(new Intent(message).putExtra("cid", "4242"));
		assertEquals(4242, s2UnityActivity.GetCid());
		// The service's notification uses id 0, shows the message as its ticker and opens MyAlert
		// when tapped.
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("Event starts", String.valueOf(shown.tickerText));
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(MyAlert.class.getName(), tap.getComponent().getClassName());
		handle(message);
		assertEquals(0, s2UnityActivity.GetCid());
		handle(new Intent(message).putExtra("cid", "x1"));
		assertEquals(0, s2UnityActivity.GetCid());
	}

	@Test
	public void pushAlertShowsTheLastMessageAndCanLaunchTheGame() throws Exception
	{
		ComponentName game = new ComponentName("com.tornetor.newsamqa", "com.tornetor.newsamqa.Main");
		handle(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "Event starts"));
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		CommonUtilities.NOTICE_MESSAGE = null; // the process was killed before the tap

		// The game's package is not installed yet, so confirming starts nothing and the alert just
		// finishes.
		MyAlert notInstalled = Robolectric.buildActivity(MyAlert.class, tap).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(notInstalled).getNextStartedActivity());
		assertTrue(notInstalled.isFinishing());

		// Giving that package a launcher activity is what lets confirming start it.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
		MyAlert alert = Robolectric.buildActivity(MyAlert.class, tap).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog still shows the message, even though NOTICE_MESSAGE was set to null above.
		assertEquals("Event starts", String.valueOf(shadowOf(dialog).getMessage()));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(game, shadowOf(alert).getNextStartedActivity().getComponent());
		assertTrue(alert.isFinishing());

		MyAlert closed = Robolectric.buildActivity(MyAlert.class, tap).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(closed).getNextStartedActivity());
		assertTrue(closed.isFinishing());
	}

	@Test
	public void pushTokenIsSentToTheGameAndAnEmptySenderUsesTheDefault()
	{
		launch();
		// An empty sender id falls back to SENDER_ID, so the first two calls send the same token
		// message and the third, with another sender, sends a different one.
		new PushManager().RegisterGCM("");
		new PushManager().RegisterGCM(CommonUtilities.SENDER_ID);
		new PushManager().RegisterGCM("1234567890");

		List<String> tokens = unityMessages();
		assertEquals(3, tokens.size());
		assertTrue(tokens.get(0).startsWith("MainFramework._OnReceivePushToken("));
		assertEquals(tokens.get(0), tokens.get(1));
		assertNotEquals(tokens.get(0), tokens.get(2));
	}

	@Test
	public void localPushIsAnAlarmThatBroadcastsTheMessageUntilCancelled()
	{
		launch();
		appInFront(false);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		long before = System.currentTimeMillis();
		// Id 7 is scheduled twice and the second call replaces the first, so the earliest alarm is
		// at 60000 ms rather than 30000; the trigger time lies between the time before the calls
		// plus 60000 and the time after them plus 60000.
		new PushManager().SendLocalPush(7, 30000, "단문--Energy--Half full");
		new PushManager().SendLocalPush(7, 60000, "단문--Energy--Your energy is full");
		new PushManager().SendLocalPush(8, 90000, "Come back");

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
		// Firing the alarm delivers its message, which is split into the title Energy and its text
		// because the app is not in front.
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("Energy", text(shown, Notification.EXTRA_TITLE));
		assertEquals("Your energy is full", text(shown, Notification.EXTRA_TEXT));

		new PushManager().CancelLocalPush(8);
		new PushManager().CancelLocalPush(7);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void pushesPostOneNotificationWithPopupWakeLockAndInbox()
	{
		appInFront(false);
		Notification first = push("Hello");
		// A plain message takes the title s2, counts 1, starts the inbox and shows a popup toast
		// with the title and the text joined by a CR LF.
		assertEquals("s2", text(first, Notification.EXTRA_TITLE));
		assertEquals("Hello", text(first, Notification.EXTRA_TEXT));
		assertEquals(1, first.number);
		assertEquals(List.of("Hello"), inbox(first));
		assertEquals(R.drawable.notification_icon, first.getSmallIcon().getResId());
		View popup = ShadowToast.getLatestToast().getView();
		assertEquals("s2\r\nHello", ((TextView) popup.findViewById(R.id.popuptext)).getText().toString());
		assertNotNull(((ImageView) popup.findViewById(R.id.popupimg)).getDrawable());
		// The wake lock is held after the push and released once 8 seconds have passed.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		// A three-part message with this first part sets its own title; the count and the inbox
		// grow with each push.
		Notification second = push("단문--Event--Starts now");
		assertEquals("Event", text(second, Notification.EXTRA_TITLE));
		assertEquals(2, second.number);
		assertEquals(List.of("Hello", "Starts now"), inbox(second));
		for (String msg : Arrays.asList("m3", "m4", "m5"))
			push(msg);
		// Worked example: after six pushes the count is 6, the inbox keeps the first five lines
		// and the summary reports the one left out as + 1 More.
		Notification sixth = push("m6");
		assertEquals(6, sixth.number);
		assertEquals(List.of("Hello", "Starts now", "m3", "m4", "m5"), inbox(sixth));
		assertEquals("+ 1 More", text(sixth, Notification.EXTRA_SUMMARY_TEXT));

		// With only two parts the message is not split, so all of it is the text under the title
		// s2.
		Notification twoParts = push("Event--Starts now");
		assertEquals("s2", text(twoParts, Notification.EXTRA_TITLE));
		assertEquals("Event--Starts now", text(twoParts, Notification.EXTRA_TEXT));
	}

	@Test
	public void longAndPictureMessagesShowTheirStyle() throws Exception
	{
		appInFront(false);
		// With this first part, the third part becomes the big text.
		Notification big = push("장문--Notice--A long notice about the update");
		assertEquals("A long notice about the update", text(big, Notification.EXTRA_BIG_TEXT));

		// The path is relative to the working directory, so the test must run from the project
		// root.
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/push_icon.png"));
		List<String> asked = new ArrayList<>();
		// Port 0 takes any free port; the handler records each requested path and answers with the
		// PNG.
		HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		images.createContext("/", exchange -> {
			asked.add(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(200, png.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(png);
			}
		});
		images.start();
		// Runs AsyncTask work on the calling thread, so the image download finishes inside push.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try
		{
			String url = "http://127.0.0.1:" + images.getAddress().getPort() + "/event.png";
			Notification picture = push("이미지--Event--Open now--" + url);
			assertEquals(List.of("/event.png"), asked);
			assertEquals("Event", text(picture, Notification.EXTRA_TITLE));
			assertNotNull(picture.extras.getParcelable(Notification.EXTRA_PICTURE));
			// The count is 2 because the big-text push above came first in the same history.
			assertEquals(2, picture.number);
		}
		finally
		{
			images.stop(0);
		}
	}

	@Test
	public void appInFrontShowsNothingAndStartsTheHistoryAgain()
	{
		appInFront(false);
		push("first");
		push("second");
		appInFront(true);
		// While the game is in front, a push changes nothing: the notification still shows second.
		Notification unchanged = push("while playing");
		assertEquals("second", text(unchanged, Notification.EXTRA_TEXT));

		appInFront(false);
		// Going back to the background restarts the history: a count of 1 and an inbox holding
		// only the new line.
		Notification next = push("after playing");
		assertEquals(1, next.number);
		assertEquals(List.of("after playing"), inbox(next));
	}

	@Test
	public void sendErrorAndDeletedMessagesPostTheirNotices()
	{
		appInFront(false);
		// A send_error message posts a Send error notice that names the error.
		Notification error = push(new Intent().putExtra("message_type", "send_error").putExtra("error", "TooManyMessages"));
		assertEquals("Send error", text(error, Notification.EXTRA_TITLE));
		assertTrue(text(error, Notification.EXTRA_TEXT).contains("TooManyMessages"));

		Notification deleted = push(new Intent().putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
		// The deleted_messages title ends with a space, which the comparison keeps.
		assertEquals("Deleted messages on server ", text(deleted, Notification.EXTRA_TITLE));
	}
}
