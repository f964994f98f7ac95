/* Stand-in for the Facebook SDK 4.x (com.facebook.login.LoginResult): the outcome of a
 * successful sign-in of the test account. */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
