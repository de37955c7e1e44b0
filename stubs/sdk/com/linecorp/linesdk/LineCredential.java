/*
 * Sign-in stand-in for the LINE login SDK (com.linecorp.linesdk): the credential a successful
 * login carries. Only the members the app calls.
 */
package com.linecorp.linesdk;

public class LineCredential {
    private final LineAccessToken accessToken;

    public LineCredential(LineAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public LineAccessToken getAccessToken() {
        return accessToken;
    }
}
