package com.nhn.android.neoid.connection;

/**
 * Raw result of one HTTP request: the URL asked for, the body, the HTTP status code and how the
 * request ended. mStat is never null.
 */
public class ResponseData {

    public enum ResponseDataStat {
        SUCCESS,
        /** The server answered with a status other than 200. */
        FAIL,
        CONNECTION_TIMEOUT,
        CONNECTION_FAIL,
        NO_PEER_CERTIFICATE
    }

    public String mUrl;
    public String mContent;
    public int mStatusCode;
    public ResponseDataStat mStat = ResponseDataStat.FAIL;
}
