package io.refiner;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Base64 text of a string (the login token sent as the HTTP auth user name). */
public final class Base64Utils {
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
