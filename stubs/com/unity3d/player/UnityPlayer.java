// Stand-in for the Unity engine's UnityPlayer, which is not rebuilt here: it keeps the game's
// activity and writes each message sent to a game object to the Android log under TAG.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	public static final String TAG = "UnitySendMessage";

	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		Log.i(TAG, gameObject + "." + method + "(" + message + ")");
	}
}
