// Stand-in for the old GCM client library's GCMBaseIntentService: it hands the GCM intents it is
// started with to the subclass's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService
{
	private final String[] mSenderIds;

	protected GCMBaseIntentService(String... senderIds)
	{
		super("GCMIntentService-" + String.join(",", senderIds));
		mSenderIds = senderIds;
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total)
	{
	}

	/** Returning true registers again for this service's senders. */
	protected boolean onRecoverableError(Context context, String errorId)
	{
		return true;
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (GCMRegistrar.INTENT_REGISTRATION.equals(intent.getAction()))
		{
			String error = intent.getStringExtra("error");
			// On SERVICE_NOT_AVAILABLE this stub registers again at once if onRecoverableError
			// allows, unlike the GCM library, which schedules the retry with a backoff alarm.
			if (intent.hasExtra("registration_id"))
				onRegistered(this, intent.getStringExtra("registration_id"));
			else if (intent.hasExtra("unregistered"))
				onUnregistered(this, intent.getStringExtra("unregistered"));
			else if (!"SERVICE_NOT_AVAILABLE".equals(error))
				onError(this, error);
			else if (onRecoverableError(this, error))
				GCMRegistrar.register(this, mSenderIds);
		}
		else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()))
		{
			if ("deleted_messages".equals(intent.getStringExtra("message_type")))
				onDeletedMessages(this, Integer.parseInt(intent.getStringExtra("total_deleted")));
			else
				onMessage(this, intent);
		}
	}
}
