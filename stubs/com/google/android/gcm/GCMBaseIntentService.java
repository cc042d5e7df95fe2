// Stand-in for GCMBaseIntentService of the old GCM client (com.google.android.gcm), which no
// registry serves. Push delivery is a host service that is not rebuilt: GCMRegistrar on this
// machine sends the intents this service hands on. Written from the app's GCMIntentService.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each intent GCMRegistrar sends to the matching callback, with the application context:
 * registration, unregistration, a push message (its data in the extras) or an error.
 */
public abstract class GCMBaseIntentService extends IntentService {
    /**
     * These action names are the stub's own, while the GCM client receives the c2dm REGISTRATION
     * and RECEIVE intents.
     */
    public static final String ACTION_REGISTERED = "com.google.android.gcm.intent.REGISTERED";
    public static final String ACTION_UNREGISTERED = "com.google.android.gcm.intent.UNREGISTERED";
    public static final String ACTION_MESSAGE = "com.google.android.gcm.intent.MESSAGE";
    public static final String ACTION_ERROR = "com.google.android.gcm.intent.ERROR";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_ERROR = "error";

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    /** Public so that a test can hand an intent straight in, off the service's worker thread. */
    @Override
    public void onHandleIntent(Intent intent) {
        // Unlike the GCM client, no wake lock is held or released here, and a deleted-messages
        // notice is not split off from ordinary messages.
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (ACTION_REGISTERED.equals(action)) {
            onRegistered(context, intent.getStringExtra(EXTRA_REGISTRATION_ID));
        } else if (ACTION_UNREGISTERED.equals(action)) {
            onUnregistered(context, intent.getStringExtra(EXTRA_REGISTRATION_ID));
        } else if (ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent);
        } else if (ACTION_ERROR.equals(action)) {
            onError(context, intent.getStringExtra(EXTRA_ERROR));
        }
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);
}
