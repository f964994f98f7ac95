/* Stand-in for the Facebook SDK 4.x (com.facebook.AccessToken): the token of the signed-in test
 * account (the `facebook.token` system property, see LoginManager). */
package com.facebook;

public final class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
