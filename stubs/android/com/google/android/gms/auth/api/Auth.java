// Stand-in for Google Play services' Auth entry point: the Google sign-in API. The sign-in screen is
// an Intent (GoogleSignInAccount.ACTION_SIGN_IN) whose result the host gives back; a result carrying
// GoogleSignInAccount.EXTRA_EMAIL signs that account in, anything else (cancel, no data) fails.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {

    public static final Api GOOGLE_SIGN_IN_API = new Api("Auth.GOOGLE_SIGN_IN_API");

    public static final SignInApi GoogleSignInApi = new SignInApi();

    private Auth() {
    }

    public static final class SignInApi {

        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(GoogleSignInAccount.ACTION_SIGN_IN);
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String email = data == null ? null : data.getStringExtra(GoogleSignInAccount.EXTRA_EMAIL);
            if (email == null || email.isEmpty()) {
                return new GoogleSignInResult(null);
            }
            return new GoogleSignInResult(new GoogleSignInAccount(email));
        }
    }
}
