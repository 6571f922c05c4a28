package io.refiner;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps signed-in accounts by key for the process.
 */
public final class SignInStorage {
    private static SignInStorage store;
    private final Map<String, GoogleSignInAccount> accounts = new HashMap<>();

    public static synchronized SignInStorage getStore(Context context) {
        if (store == null) {
            store = new SignInStorage();
        }
        return store;
    }

    public synchronized void save(String key, GoogleSignInAccount account) {
        accounts.put(key, account);
    }
}
