/*
 * Handles a Google sign-in result. A non-null account is saved under the host's account key in the
 * store for its client context. The host then receives a GoogleSignInResult that wraps the account
 * and status.
 */
package io.refiner;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

public final class SignInResultCallback extends SignInCallbackBase {
    public final SignInHost owner;

    public SignInResultCallback(SignInHost owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(GoogleSignInAccount account, Status status) {
        // A null account skips storage, but the result is still delivered with its status.
        if (account != null) {
            SignInStorage.getStore(this.owner.clientContext).save(this.owner.accountKey, account);
        }
        this.owner.deliverResult(new GoogleSignInResult(account, status));
    }
}
