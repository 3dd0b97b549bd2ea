// Stand-in for Google Play services' GoogleSignInOptions: what the sign-in asks for.
package com.google.android.gms.auth.api.signin;

/**
 * Tracks only whether the email is requested; other sign-in options are not kept here.
 */
public final class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    private final boolean email;

    private GoogleSignInOptions(boolean email) {
        this.email = email;
    }

    public boolean isEmailRequested() {
        return email;
    }

    public static final class Builder {
        private boolean email;

        public Builder(GoogleSignInOptions base) {
            email = base.email;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email);
        }
    }
}
