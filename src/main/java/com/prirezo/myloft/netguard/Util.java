/*
 * Logs every extra of an intent, one line each; ServiceSinkhole calls it for each start command.
 */
package com.prirezo.myloft.netguard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Util {
    private static final String TAG = "NetGuard.Util";

    // Logs each extra of the intent as key=value (type).
    public static void logExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            Log.i(TAG, "no extras: " + intent);
            return;
        }
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // For example, ProxyPort=8080 (Integer); a null value gets no type suffix.
            Log.i(TAG, key + "=" + value + (value == null ? "" : " (" + value.getClass().getSimpleName() + ")"));
        }
    }
}
