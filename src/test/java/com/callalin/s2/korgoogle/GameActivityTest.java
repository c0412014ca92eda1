/*
 * Drives s2UnityActivity under Robolectric and checks what it does for the game's scripts: the
 * messages it sends to Unity, the Android services it reads or drives, the activities it starts
 * and the values it saves. Each test starts from launch(), which runs the activity through its
 * full setup. Unity messages are read back through unityMessages(), which collects the log lines
 * that the UnityPlayer used here writes under its tag. MediaAndWebTest and PushTest reuse both
 * helpers.
 */
package com.callalin.s2.korgoogle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.webkit.CookieManager;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import tw.com.mycard.paymentsdk.unity.PSDKActivity;
import versioncheck.VersionCheckServer;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
	/**
	 * Robolectric clears ShadowLog between tests, so the list holds only the current test's
	 * messages, in the order they were sent, each in the form object.method(argument).
	 */
	static List<String> unityMessages()
	{
		return ShadowLog.getLogsForTag(UnityPlayer.TAG).stream().map(log -> log.msg).collect(Collectors.toList());
	}

	/**
	 * Uses the manifest's launcher intent rather than a bare one, so the activity gets the intent
	 * it would get from the home screen; setup() takes it through create, start and resume before
	 * returning it.
	 */
	static s2UnityActivity launch()
	{
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.callalin.s2.korgoogle");
		return Robolectric.buildActivity(s2UnityActivity.class, launcher).setup().get();
	}

	@Test
	public void gameStartsOnUnityAndReportsBatteryChanges()
	{
		// The id is set before launch, and getAndID is then expected to return it.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		s2UnityActivity activity = launch();

		// Launching makes the activity UnityPlayer.currentActivity, which the static calls in the
		// other tests act on, and starts the GCM registration service.
		assertEquals(activity, UnityPlayer.currentActivity);
		assertEquals("a1b2c3", s2UnityActivity.getAndID());
		Intent registration = shadowOf(activity).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());

		// Worked example: level 150 of scale 200 gives ratio 150 * 100 / 200 = 75, the value sent
		// as BatteryLevel; the USB plug type is sent by name.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
				.putExtra(BatteryManager.EXTRA_SCALE, 200)
				.putExtra(BatteryManager.EXTRA_LEVEL, 150));
		// The battery receiver runs on the main looper, so the looper must be idled before the
		// messages are read.
		shadowOf(Looper.getMainLooper()).idle();

		// One battery change yields three messages in this order: a summary line, the plug type,
		// then the level as a percentage.
		assertEquals(List.of(
				"MainFramework.BatteryReceiver(_strPlug: USB _strStatus: charging scale: 200 level: 150 ratio: 75)",
				"MainFramework.BatteryPlug(USB)",
				"MainFramework.BatteryLevel(75)"), unityMessages());
	}

	@Test
	public void permissionAnswerRejectsOnlyANamedDeniedPermissionOfTheCheck()
	{
		s2UnityActivity activity = launch();
		String phone = "android.permission.READ_PHONE_STATE";
		int granted = PackageManager.PERMISSION_GRANTED, denied = PackageManager.PERMISSION_DENIED;

		// Only this answer rejects: request code 100 with a named permission denied, even though
		// the same permission is also granted earlier in the arrays.
		activity.onRequestPermissionsResult(100, new String[]{phone, phone}, new int[]{granted, denied});
		activity.onRequestPermissionsResult(100, new String[]{phone}, new int[]{granted});
		// A denial with an empty permission name is still answered AGREE, and so is a denial under
		// any other request code, here 101.
		activity.onRequestPermissionsResult(100, new String[]{""}, new int[]{denied});
		activity.onRequestPermissionsResult(101, new String[]{phone}, new int[]{denied});

		assertEquals(List.of(
				"PermissionCheckManager.onRequestPermissionsResult(REJECT)",
				"PermissionCheckManager.onRequestPermissionsResult(AGREE)",
				"PermissionCheckManager.onRequestPermissionsResult(AGREE)",
				"PermissionCheckManager.onRequestPermissionsResult(AGREE)"), unityMessages());
	}

	@Test
	public void deviceFactsAreReadFromAndroid() throws Exception
	{
		s2UnityActivity activity = launch();
		byte[] certificate = {1, 2, 3, 4};
		// Gives the package one signing certificate of four bytes; GetAppSignature is expected to
		// return the Base64 of its SHA-1 digest followed by a line break.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
				new Signature[]{new Signature(certificate)};
		PackageInfo market = new PackageInfo();
		market.packageName = "com.android.vending";
		market.versionName = "38.4.22";
		shadowOf(activity.getPackageManager()).installPackage(market);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 768 MiB of available memory, which GetFreeMemInfo reports back as 768 megabytes.
		memory.availMem = 768L * 1048576;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		File sdcard = Environment.getExternalStorageDirectory();
		// Registers 10000 blocks, 5000 free and 2560 available; the capacity check uses the
		// available count, so 2560 blocks times the shadow block size, divided by 1048576, gives
		// the expected megabytes.
		ShadowStatFs.registerStats(sdcard, 10000, 5000, 2560);
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is what makes IsWifiConnect true.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Vibrate ringer mode counts as muted; the switch to normal mode further down checks the
		// false case.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// The line number and the operator name are both expected back from the telephony service
		// unchanged.
		shadowOf(telephony).setLine1Number("01012345678");
		shadowOf(telephony).setNetworkOperatorName("KT");

		byte[] sha1 = MessageDigest.getInstance("SHA1").digest(certificate);
		assertEquals(Base64.getEncoder().encodeToString(sha1) + "\n", s2UnityActivity.GetAppSignature(activity));
		assertEquals(android.os.Build.VERSION.RELEASE, s2UnityActivity.GetOSVersion());
		assertEquals("com.callalin.s2.korgoogle", s2UnityActivity.GetPackageName(activity));
		// The files directory is the app's external files directory, and the root directory is the
		// external storage directory.
		assertEquals(activity.getExternalFilesDir(null).getPath(), s2UnityActivity.GetFileDir(activity));
		assertEquals(sdcard.getPath(), s2UnityActivity.GetRootDir(activity));
		assertEquals(768f, s2UnityActivity.GetFreeMemInfo(), 0.001f);
		assertEquals(2560L * ShadowStatFs.BLOCK_SIZE / 1048576, s2UnityActivity.GetSDCardCapacity());
		assertEquals("38.4.22", s2UnityActivity.GetGoogleMarketVersion(activity));
		assertTrue(s2UnityActivity.IsWifiConnect(activity));
		assertTrue(s2UnityActivity.VolumeMute(activity));
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		assertFalse(s2UnityActivity.VolumeMute(activity));
		assertEquals("01012345678", s2UnityActivity.GetPhonyNumber(activity));
		assertEquals("KT", s2UnityActivity.GetPhonyAgencyName(activity));
	}

	@Test
	public void vibratorRunsForTheGivenTime()
	{
		s2UnityActivity activity = launch();
		// Vibrator takes no context; it is expected to run the current activity's vibrator service
		// for the given 300 ms.
		s2UnityActivity.Vibrator(300);

		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void savedValuesComeBackAndUnsavedOnesAreEmpty()
	{
		s2UnityActivity activity = launch();
		// Before any save, an int preference reads as 0 and the OAuth token as an empty string.
		assertEquals(0, s2UnityActivity.GetSharedPreferences(activity, "stage"));
		assertEquals("", s2UnityActivity.GetOauthToken(activity));

		s2UnityActivity.SaveSharedPreferences(activity, "stage", 12);
		s2UnityActivity.SaveOauthToken(activity, "oauth-token");

		assertEquals(12, s2UnityActivity.GetSharedPreferences(activity, "stage"));
		assertEquals("oauth-token", s2UnityActivity.GetOauthToken(activity));
	}

	@Test
	public void otherAppsAreOpenedAndTheSmsIsSent()
	{
		s2UnityActivity activity = launch();
		ShadowActivity shadow = shadowOf(activity);

		// Each of these opens another app through an intent: a URL gives ACTION_VIEW with that URL
		// as its data, and a phone number gives ACTION_DIAL with a tel: URI.
		s2UnityActivity.WebURL(activity, "http://game.example/notice");
		Intent view = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://game.example/notice", view.getDataString());

		s2UnityActivity.CallTelephone(activity, "15880000");
		Intent dial = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:15880000", dial.getDataString());

		// ConnectGooglePlay ends the process after opening the market; the exit is stopped here.
		System.setSecurityManager(new SecurityManager()
		{
			// Allows every other check, so only exit is refused; otherwise the default policy
			// could refuse the reset in the finally block and other actions of the test.
			@Override
			public void checkPermission(java.security.Permission permission)
			{
			}

			@Override
			public void checkExit(int status)
			{
				// Turns System.exit into an exception carrying the status, so the test keeps
				// running and can check that the status was 0.
				throw new SecurityException("exit " + status);
			}
		});
		try
		{
			s2UnityActivity.ConnectGooglePlay(activity, "market://details?id=com.callalin.s2.korgoogle");
			fail("the process was not ended");
		}
		catch (SecurityException exit)
		{
			assertEquals("exit 0", exit.getMessage());
		}
		finally
		{
			// Removed in finally so that later tests run without it even when an assertion fails.
			System.setSecurityManager(null);
		}
		// The market intent was started before the exit, so it is still recorded.
		assertEquals("market://details?id=com.callalin.s2.korgoogle", shadow.getNextStartedActivity().getDataString());

		// SendSMS takes no context and sends through the default SmsManager, whose last sent
		// message the shadow records.
		s2UnityActivity.SendSMS("01012345678", "hello");
		assertEquals("01012345678", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("hello", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void removeCookieRemovesEveryCookie()
	{
		s2UnityActivity activity = launch();
		CookieManager.getInstance().setCookie("http://game.example", "session=1");

		s2UnityActivity.RemoveCookie(activity);

		// After RemoveCookie no cookie is left for the domain, so getCookie returns null.
		assertNull(CookieManager.getInstance().getCookie("http://game.example"));
	}

	@Test
	public void progressDialogComesAndGoesAndToastShowsAtTheTop() throws Exception
	{
		s2UnityActivity activity = launch();

		// The progress dialog is expected to be a ProgressDialog that shows the given message;
		// DismissProgreesDlg hides that same dialog.
		s2UnityActivity.ShowProgreesDlg(activity, "Loading");
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		assertEquals("Loading", shadowOf((ProgressDialog) progress).getMessage());
		s2UnityActivity.DismissProgreesDlg();
		assertFalse(progress.isShowing());
		// These calls come from a thread other than the main one, as a game script may make them;
		// the test waits for the thread and then idles the main looper, so anything they posted
		// there has run before the check.
		Thread script = new Thread(() -> {
			s2UnityActivity.ShowProgreesDlg(activity, "Saving");
			s2UnityActivity.DismissProgreesDlg();
		});
		script.start();
		script.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Toasts are placed at the top of the screen.
		s2UnityActivity.Toast(activity, "Saved");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertEquals(Gravity.TOP, ShadowToast.getLatestToast().getGravity());
	}

	@Test
	public void screenDimsAndWakesBackToTheSavedBrightness()
	{
		s2UnityActivity activity = launch();
		// The saved system brightness is 80 on the 0 to 255 scale.
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 80);

		s2UnityActivity.ScreenSleep(activity);
		// Sleeping dims the window to 0.1; waking restores the saved value as a fraction, 80 /
		// 255, about 0.314.
		assertEquals(0.1f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);
		s2UnityActivity.ScreenWakeUp(activity);
		assertEquals(80 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);
	}

	@Test
	public void versionCheckIsTrueOnlyWhenTheServerAnswersTrue() throws Exception
	{
		// The server started here answers the version check; with version 12 it answers true for
		// 12 and false for 11.
		HttpServer server = VersionCheckServer.start(80, 12);
		try
		{
			assertTrue(s2UnityActivity.CheckApkVer("com.callalin.s2.korgoogle", 12));
			assertFalse(s2UnityActivity.CheckApkVer("com.callalin.s2.korgoogle", 11));
		}
		finally
		{
			server.stop(0);
		}
		// Once the server is stopped, the check cannot connect and returns false, even for the
		// matching version.
		assertFalse(s2UnityActivity.CheckApkVer("com.callalin.s2.korgoogle", 12));
	}

	@Test
	public void myCardPaymentStartsThePaymentActivityAndReportsItsResult()
	{
		s2UnityActivity activity = launch();
		ShadowActivity shadow = shadowOf(activity);

		// A null auth code starts nothing.
		s2UnityActivity.runPayment(null, "true");
		assertNull(shadow.getNextStartedActivity());

		// The upper-case TRUE still sets the isTest flag.
		s2UnityActivity.runPayment("auth-1", "TRUE");
		ShadowActivity.IntentForResult payment = shadow.getNextStartedActivityForResult();
		// The payment activity is started for a result under request code 99431, with the auth
		// code, the test flag and fixed extras: Other set to NULL and a count of one parameter,
		// Param0 = yes.
		assertEquals(99431, payment.requestCode);
		assertEquals(PSDKActivity.class.getName(), payment.intent.getComponent().getClassName());
		assertEquals("auth-1", payment.intent.getStringExtra("AuthCode"));
		assertTrue(payment.intent.getBooleanExtra("isTest", false));
		assertEquals("NULL", payment.intent.getStringExtra("Other"));
		assertEquals(1, payment.intent.getIntExtra("Count", 0));
		assertEquals("yes", payment.intent.getStringExtra("Param0"));

		// Given this intent, the payment activity finishes at once; the result it leaves, passed
		// back below, is expected to be reported as a cancel.
		Activity sdk = Robolectric.buildActivity(PSDKActivity.class, payment.intent).setup().get();
		assertTrue(sdk.isFinishing());
		shadow.receiveResult(payment.intent, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
		// A RESULT_OK answer forwards the PaySdkResult extra to Unity unchanged, as PayCompleted.
		shadow.receiveResult(payment.intent, Activity.RESULT_OK, new Intent().putExtra("PaySdkResult", "{\"ReturnCode\":\"1\"}"));

		assertEquals(List.of(
				"MyCard_BillingObject.PayCancel(Pay Cancel)",
				"MyCard_BillingObject.PayCompleted({\"ReturnCode\":\"1\"})"), unityMessages());
	}
}
