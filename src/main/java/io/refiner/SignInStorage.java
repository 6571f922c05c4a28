package io.refiner;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Where the sign-in result is saved for the process; nothing reads an account back, so none is kept.
 */
public final class SignInStorage {
    private static SignInStorage store;

    public static synchronized SignInStorage getStore(Context context) {
        if (store == null) {
            store = new SignInStorage();
        }
        return store;
    }

    public synchronized void save(String key, GoogleSignInAccount account) {
    }
}
