// Stand-in for the old GCM client library's GCMRegistrar, playing the GCM service's part: it
// answers a registration with a REGISTRATION intent to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar
{
	static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	public static void register(Context context, String... senderIds)
	{
		String key = context.getPackageName() + ":" + String.join(",", senderIds);
		Intent registration = new Intent(INTENT_REGISTRATION);
		registration.setClassName(context, context.getPackageName() + ".GCMIntentService");
		registration.putExtra("registration_id", UUID.nameUUIDFromBytes(key.getBytes()).toString());
		context.startService(registration);
	}
}
