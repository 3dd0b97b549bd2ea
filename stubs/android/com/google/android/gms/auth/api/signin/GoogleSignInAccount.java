// Stand-in for Google Play services' GoogleSignInAccount: the signed-in account (its email).
// Also documents the sign-in Intent: ACTION_SIGN_IN is what Auth.GoogleSignInApi.getSignInIntent
// starts; the host answers it with RESULT_OK and the account's email under EXTRA_EMAIL.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.EXTRA_EMAIL";

    private final String email;

    public GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
