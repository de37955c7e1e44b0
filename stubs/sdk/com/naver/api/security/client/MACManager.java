/*
 * Stand-in for the URL signing library's MACManager (com.naver.api.security.client): a small
 * working replacement that signs a URL with the key it was given.
 *
 * Scheme: for a URL u (exactly as passed in, query included) and the current time t in epoch
 * milliseconds,
 *     md  = Base64(HmacSHA1(key, u + t))      (standard alphabet, padded, no line breaks)
 *     out = u + ("?" if u has no '?', else "&") + "msgpad=" + t + "&md=" + URLEncode(md, UTF-8)
 * A server holding the same key checks it by cutting "msgpad=..." and "md=..." off the end
 * (with the '?' or '&' before msgpad) and recomputing md over the rest plus msgpad.
 */
package com.naver.api.security.client;

import android.util.Base64;

import com.naver.api.util.Type;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MACManager {
    private static final String ALGORITHM = "HmacSHA1";

    private static String key;

    private MACManager() {
    }

    public static synchronized void initialize(Type type, String secret) {
        key = secret;
    }

    public static synchronized String getEncryptUrl(String url) throws GeneralSecurityException, UnsupportedEncodingException {
        String msgpad = Long.toString(System.currentTimeMillis());
        Mac mac = Mac.getInstance(ALGORITHM);
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM));
        byte[] digest = mac.doFinal((url + msgpad).getBytes("UTF-8"));
        String md = Base64.encodeToString(digest, Base64.NO_WRAP);
        return url + (url.indexOf('?') < 0 ? "?" : "&") + "msgpad=" + msgpad + "&md=" + URLEncoder.encode(md, "UTF-8");
    }
}
