/*
 * Robolectric tests that start s2UnityActivity through GameActivityTest.launch and check, through
 * unityMessages, the exact strings that UnityPlayer.UnitySendMessage is given. They cover the
 * ringer-mode broadcast receiver, touch gestures on the focused game view, and Google sign-in run
 * against the Play services stubs. Broadcasts and main-thread posts run only when the test idles
 * the main looper, so the tests idle it before they assert on anything delivered that way.
 * Expected lists are compared whole and in order, so an extra or reordered message fails the test.
 */
package com.callalin.s2.korgoogle;

import static com.callalin.s2.korgoogle.GameActivityTest.launch;
import static com.callalin.s2.korgoogle.GameActivityTest.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.tornetor.deviceInfo.GestureManager;
import com.tornetor.yui.GooglePlusManager;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReceiverGestureSignInTest
{
	@Test
	public void ringerModeChangesTellTheGameWhetherToPlayAudio()
	{
		Context app = RuntimeEnvironment.getApplication();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// With no current activity, the first ringer change must send no message at all.
		UnityPlayer.currentActivity = null;
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(unityMessages().isEmpty());

		launch();
		// Silent and vibrate must each give AudioPlay(1), and normal must give AudioPlay(0). Each
		// broadcast must send exactly one message, in this order.
		for (int mode : new int[]{AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_NORMAL})
		{
			audio.setRingerMode(mode);
			app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(List.of("MainFramework.AudioPlay(1)", "MainFramework.AudioPlay(1)", "MainFramework.AudioPlay(0)"), unityMessages());
	}

	@Test
	public void touchesOnTheGameViewAreSentAsGestures()
	{
		s2UnityActivity activity = launch();
		// GestureManager is built on the test's own main thread here, so no looper idle is needed
		// before the touches, unlike the threaded case in the next test.
		new GestureManager();
		View game = activity.getWindow().getCurrentFocus();
		long start = SystemClock.uptimeMillis();

		game.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 100, 200, 0));
		// The move sends nothing; only the down and the fling from the up reach the game.
		game.dispatchTouchEvent(MotionEvent.obtain(start, start + 10, MotionEvent.ACTION_MOVE, 200, 200, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_UP, 300, 200, 0));

		List<String> gestures = unityMessages();
		assertEquals("@Gesture.OnDown([x]100.0[/][y]200.0[/])", gestures.get(0));
		assertEquals(2, gestures.size());
		String fling = gestures.get(1);
		// All three points share y=200, so the fling's y velocity must print as 0.0 or -0.0, while
		// any plain decimal x velocity passes.
		assertTrue(fling, fling.matches("@Gesture\\.OnFling\\(\\[x\\]\\d+\\.\\d+\\[/\\]\\[y\\]-?0\\.0\\[/\\]\\)"));
	}

	@Test
	public void gesturesWaitForTheirDetectorAndNeedAFocusedView() throws Exception
	{
		s2UnityActivity activity = launch();
		View game = activity.getWindow().getCurrentFocus();
		// Built on another thread, GestureManager's setup only reaches the main looper as a post.
		// The first ACTION_DOWN is sent before the idle, so it must produce no message.
		Thread script = new Thread(GestureManager::new);
		script.start();
		script.join();
		long start = SystemClock.uptimeMillis();
		game.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 100, 200, 0));
		shadowOf(Looper.getMainLooper()).idle();
		game.dispatchTouchEvent(MotionEvent.obtain(start, start + 30, MotionEvent.ACTION_DOWN, 100, 200, 0));
		assertEquals(List.of("@Gesture.OnDown([x]100.0[/][y]200.0[/])"), unityMessages());

		// With no focused view, the test only requires that building another GestureManager does
		// not throw.
		game.setFocusable(false);
		assertNull(activity.getWindow().getCurrentFocus());
		new GestureManager();
	}

	@Test
	public void googleSignInOpensTheSignInScreenThenSignsInSilentlyUntilLogout()
	{
		s2UnityActivity activity = launch();
		ShadowActivity shadow = shadowOf(activity);
		// Logout first clears any account the GoogleSignInApi stub holds, so silentSignIn fails
		// and Login must open the sign-in screen.
		GooglePlusManager.Logout();
		GooglePlusManager.Login();
		ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
		assertEquals(GooglePlusManager.RC_GET_AUTH_CODE, signIn.requestCode);
		// The result carries the account in the stub's EXTRA_ID and EXTRA_EMAIL extras, which the
		// stub then keeps as the signed-in account.
		shadow.receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
				.putExtra(GoogleSignInApi.EXTRA_ID, "1170001").putExtra(GoogleSignInApi.EXTRA_EMAIL, "player@example.com"));
		GooglePlusManager.Login();
		// With that account kept, the second Login signs in silently and starts no activity, yet
		// it sends the ID and email again.
		assertNull(shadow.getNextStartedActivityForResult());
		assertEquals(List.of(
				"YUI.OnAuthResult(manager - Logout)",
				"YUI.OnAuthResult(manager - Login)", "YUI.OnAuthResult(signIn)",
				"YUI.OnAuthResult(manager - onActivityResult_Bridge)", "YUI.OnAuthResult(onActivityResult)",
				"YUI._OnReceiveGooglePlusID(1170001)", "YUI._OnReceiveGooglePlusEmail(player@example.com)",
				"YUI.OnAuthResult(manager - Login)",
				"YUI._OnReceiveGooglePlusID(1170001)", "YUI._OnReceiveGooglePlusEmail(player@example.com)"), unityMessages());

		// Clearing the log drops the first round from unityMessages, so the next list begins at
		// the new Logout.
		ShadowLog.clear();
		GooglePlusManager.Logout();
		GooglePlusManager.Login();
		signIn = shadow.getNextStartedActivityForResult();
		// An empty intent lacks EXTRA_ID, so the stub reports status 12501 SIGN_IN_CANCELLED. Null
		// data makes the stub return no result. Across the two results, the list expects
		// OnAuthError and then _OnUserCancel.
		shadow.receiveResult(signIn.intent, Activity.RESULT_CANCELED, new Intent());
		shadow.receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
		assertEquals(List.of(
				"YUI.OnAuthResult(manager - Logout)",
				"YUI.OnAuthResult(manager - Login)", "YUI.OnAuthResult(signIn)",
				"YUI.OnAuthResult(manager - onActivityResult_Bridge)", "YUI.OnAuthResult(onActivityResult)",
				"YUI.OnAuthError(bad_sign_in : (12501) SIGN_IN_CANCELLED)",
				"YUI._OnUserCancel(use canceled)"), unityMessages());
	}
}
