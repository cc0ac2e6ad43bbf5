/*
 * Stand-in for the GCM client library's GCMBaseIntentService (Google's push service, not rebuilt):
 * an IntentService that hands a registration intent to onRegistered, onUnregistered or onError,
 * and a message intent to onMessage.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + senderIds[0]);
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	/** Public, so that a host that only records started services can hand it their intents. */
	@Override
	public final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (GCMRegistrar.ACTION_MESSAGE.equals(intent.getAction())) {
			onMessage(context, intent);
		} else if (intent.getStringExtra("registration_id") != null) {
			String registrationId = intent.getStringExtra("registration_id");
			GCMRegistrar.setRegistrationId(context, registrationId);
			onRegistered(context, registrationId);
		} else if (intent.getStringExtra("unregistered") != null) {
			String registrationId = GCMRegistrar.getRegistrationId(context);
			GCMRegistrar.setRegistrationId(context, "");
			onUnregistered(context, registrationId);
		} else {
			onError(context, intent.getStringExtra("error"));
		}
	}
}
