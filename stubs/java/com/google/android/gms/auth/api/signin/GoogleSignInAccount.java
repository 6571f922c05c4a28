// Stand-in for Google Play services' GoogleSignInAccount (play-services-auth, not served by Maven
// Central): only the type that io.refiner.SignInResultCallback names, which nothing calls.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
