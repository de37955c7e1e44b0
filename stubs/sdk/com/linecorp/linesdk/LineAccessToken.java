/*
 * Sign-in stand-in for the LINE login SDK (com.linecorp.linesdk): the access token of a login.
 * The stand-in's tokens are made from the name typed on its screen; no real key.
 */
package com.linecorp.linesdk;

public class LineAccessToken {
    private final String accessToken;

    public LineAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
