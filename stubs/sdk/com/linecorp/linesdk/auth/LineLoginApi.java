/*
 * Sign-in stand-in for the LINE login SDK (com.linecorp.linesdk.auth): opens the stand-in login
 * screen and reads the result it answered. No real LINE service or key is used.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

public class LineLoginApi {

    private LineLoginApi() {}

    /** The intent to start for a result; the channel id is not checked by the stand-in. */
    public static Intent getLoginIntent(Context context, String channelId) {
        return new Intent(context, LineLoginActivity.class);
    }

    /** The result the stand-in screen answered; a null or foreign intent gives INTERNAL_ERROR. */
    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        return LineLoginResult.fromIntent(intent);
    }
}
