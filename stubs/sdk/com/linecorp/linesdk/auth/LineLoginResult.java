/*
 * Sign-in stand-in for the LINE login SDK (com.linecorp.linesdk.auth): the result of a login, as
 * answered by the stand-in screen LineLoginActivity. Only the members the app calls.
 */
package com.linecorp.linesdk.auth;

import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;

public class LineLoginResult {
    static final String EXTRA_RESPONSE_CODE = "com.linecorp.linesdk.auth.RESPONSE_CODE";
    static final String EXTRA_ACCESS_TOKEN = "com.linecorp.linesdk.auth.ACCESS_TOKEN";

    private final LineApiResponseCode responseCode;
    private final LineCredential lineCredential;

    LineLoginResult(LineApiResponseCode responseCode, LineCredential lineCredential) {
        this.responseCode = responseCode;
        this.lineCredential = lineCredential;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    /** Null unless the login succeeded. */
    public LineCredential getLineCredential() {
        return lineCredential;
    }

    /** The result intent the stand-in screen answers with. */
    static Intent toIntent(LineApiResponseCode responseCode, String accessToken) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESPONSE_CODE, responseCode.name());
        intent.putExtra(EXTRA_ACCESS_TOKEN, accessToken);
        return intent;
    }

    static LineLoginResult fromIntent(Intent intent) {
        if (intent == null || intent.getStringExtra(EXTRA_RESPONSE_CODE) == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null);
        }
        LineApiResponseCode responseCode = LineApiResponseCode.valueOf(intent.getStringExtra(EXTRA_RESPONSE_CODE));
        LineCredential credential = null;
        if (responseCode == LineApiResponseCode.SUCCESS) {
            credential = new LineCredential(new LineAccessToken(intent.getStringExtra(EXTRA_ACCESS_TOKEN)));
        }
        return new LineLoginResult(responseCode, credential);
    }
}
