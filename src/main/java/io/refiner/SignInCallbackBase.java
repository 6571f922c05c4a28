package io.refiner;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

/**
 * The base of SignInResultCallback: receives the account and status of a sign-in.
 */
public abstract class SignInCallbackBase {
    public abstract void onResult(GoogleSignInAccount account, Status status);
}
