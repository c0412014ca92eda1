import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.callalin.s2.korgoogle.GCMIntentService;
import com.callalin.s2.korgoogle.s2UnityActivity;
import com.tornetor.androidpush.PushManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, not a test: plays the Unity engine's part under Robolectric, which plays Android's.
 * It launches the game's activity, completes the GCM registration the activity asks for, makes
 * calls the game's scripts make and prints each result and every message sent back to Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityEngine
{
	private int printed = 0;

	private void print(String call, Object result)
	{
		System.out.println(call + (result == null ? "" : " = " + result));
		var messages = ShadowLog.getLogsForTag(UnityPlayer.TAG);
		for (; printed < messages.size(); printed++)
			System.out.println("  -> " + messages.get(printed).msg);
	}

	@Test
	public void play()
	{
		Application android = RuntimeEnvironment.getApplication();
		Intent launcher = android.getPackageManager().getLaunchIntentForPackage(android.getPackageName());
		s2UnityActivity game = Robolectric.buildActivity(s2UnityActivity.class, launcher).setup().get();
		print("launched " + launcher.getComponent().getClassName(), null);

		Intent registration = shadowOf(android).getNextStartedService();
		Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
		print("GetDeviceToken()", s2UnityActivity.GetDeviceToken());
		print("GetOSVersion()", s2UnityActivity.GetOSVersion());
		print("GetPackageName()", s2UnityActivity.GetPackageName(game));

		s2UnityActivity.SaveSharedPreferences(game, "stage", 3);
		print("GetSharedPreferences(stage)", s2UnityActivity.GetSharedPreferences(game, "stage"));

		new PushManager().RegisterGCM("");
		print("new PushManager().RegisterGCM(\"\")", null);

		game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", 1).putExtra("level", 80));
		shadowOf(game.getMainLooper()).idle();
		print("battery changed", null);
	}
}
