package io.refiner;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;

/**
 * What SignInResultCallback reports to: the context and key its account is stored under, and the
 * receiver of the result.
 */
public abstract class SignInHost {
    public Context clientContext;
    public String accountKey;

    public abstract void deliverResult(GoogleSignInResult result);
}
