// Stand-in for Google Play services' Status (play-services-basement, not served by Maven
// Central): only the type that io.refiner.SignInResultCallback names, which nothing calls.
package com.google.android.gms.common.api;

public final class Status {
}
