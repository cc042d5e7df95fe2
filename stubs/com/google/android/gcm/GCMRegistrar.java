// Stand-in for GCMRegistrar of the old GCM client (com.google.android.gcm), which no registry
// serves. Push delivery is a host service that is not rebuilt: registration ids are made locally
// and every outcome goes as an intent to the app's <package>.GCMIntentService on this device.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

/**
 * Registers this device for pushes, keeping the id in the app's preferences.
 */
public final class GCMRegistrar {
    private static final String PREFS = "gcm_registrar";
    private static final String KEY_ID = "registration_id";

    private GCMRegistrar() {
    }

    /** Throws UnsupportedOperationException when the app declares no service to deliver to. */
    public static void checkDevice(Context context) {
        // Only the service declaration is checked, while GCMRegistrar checks the Android version
        // and that Google Services Framework is installed.
        if (context.getPackageManager().resolveService(toService(context, new Intent()), 0) == null) {
            throw new UnsupportedOperationException("No " + context.getPackageName() + ".GCMIntentService declared");
        }
    }

    /**
     * Sends onRegistered with the stored id (a new one the first time), or onError without a
     * sender id.
     */
    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            deliver(context, new Intent(GCMBaseIntentService.ACTION_ERROR)
                    .putExtra(GCMBaseIntentService.EXTRA_ERROR, "SENDER_ID_MISSING"));
            return;
        }
        String id = getRegistrationId(context);
        if (id.length() == 0) {
            id = UUID.randomUUID().toString();
            prefs(context).edit().putString(KEY_ID, id).commit();
        }
        deliver(context, new Intent(GCMBaseIntentService.ACTION_REGISTERED)
                .putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, id));
    }

    /** Forgets the id and sends onUnregistered with it ("" when there was none). */
    public static void unregister(Context context) {
        String id = getRegistrationId(context);
        prefs(context).edit().remove(KEY_ID).commit();
        deliver(context, new Intent(GCMBaseIntentService.ACTION_UNREGISTERED)
                .putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, id));
    }

    /** The stored id, "" when not registered. */
    public static String getRegistrationId(Context context) {
        // No app-version check is made, while GCMRegistrar returns "" once the app's version
        // differs from the one stored with the id.
        return prefs(context).getString(KEY_ID, "");
    }

    /** The push host's side: sends a message carrying data to the app's service. */
    public static void deliverMessage(Context context, Bundle data) {
        deliver(context, new Intent(GCMBaseIntentService.ACTION_MESSAGE).putExtras(data));
    }

    private static void deliver(Context context, Intent intent) {
        context.startService(toService(context, intent));
    }

    private static Intent toService(Context context, Intent intent) {
        return intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
