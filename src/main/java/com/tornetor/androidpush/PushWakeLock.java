/*
 * Holds at most one partial wake lock at a time in a static field: acquire creates and takes it,
 * and release lets it go and clears the field.
 */
package com.tornetor.androidpush;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake while GcmBroadcastReceiver posts a notification.
 */
public class PushWakeLock
{
	private static PowerManager.WakeLock sCpuWakeLock;

	public static void acquireCpuWakeLock(Context context)
	{
		// A second acquire before a release is ignored, so the lock is never taken twice.
		if (sCpuWakeLock != null)
			return;
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PushWakeLock:cpu");
		sCpuWakeLock.acquire();
	}

	public static void releaseCpuLock()
	{
		if (sCpuWakeLock != null)
		{
			sCpuWakeLock.release();
			sCpuWakeLock = null;
		}
	}
}
