package com.callalin.s2.korgoogle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
	static List<String> unityMessages()
	{
		return ShadowLog.getLogsForTag(UnityPlayer.TAG).stream().map(log -> log.msg).collect(Collectors.toList());
	}

	static s2UnityActivity launch()
	{
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.callalin.s2.korgoogle");
		return Robolectric.buildActivity(s2UnityActivity.class, launcher).setup().get();
	}

	@Test
	public void gameStartsOnUnityAndReportsBatteryChanges()
	{
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		s2UnityActivity activity = launch();

		assertEquals(activity, UnityPlayer.currentActivity);
		assertEquals("a1b2c3", s2UnityActivity.getAndID());
		Intent registration = shadowOf(activity).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());

		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
				.putExtra(BatteryManager.EXTRA_SCALE, 200)
				.putExtra(BatteryManager.EXTRA_LEVEL, 150));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of(
				"MainFramework.BatteryReceiver(_strPlug: USB _strStatus: charging scale: 200 level: 150 ratio: 75)",
				"MainFramework.BatteryPlug(USB)",
				"MainFramework.BatteryLevel(75)"), unityMessages());
	}
}
