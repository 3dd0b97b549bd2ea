// Stand-in for the VK SDK's VKAccessToken: the session a login gives (user id, email, token).
// The current one is kept for this process until logout.
package com.vk.sdk;

public class VKAccessToken {

    private static VKAccessToken current;

    public final String userId;
    public final String email;
    public final String accessToken;

    VKAccessToken(String userId, String email, String accessToken) {
        this.userId = userId;
        this.email = email;
        this.accessToken = accessToken;
    }

    public static synchronized VKAccessToken currentToken() {
        return current;
    }

    static void replaceCurrent(VKAccessToken token) {
        VKAccessToken old;
        synchronized (VKAccessToken.class) {
            old = current;
            current = token;
        }
        if (old != token) {
            VKAccessTokenTracker.notifyChanged(old, token);
        }
    }
}
