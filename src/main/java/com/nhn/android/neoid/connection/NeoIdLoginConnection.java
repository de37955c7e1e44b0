/*
 * Sends NeoId login-related HTTP requests and turns each reply into a NeoIdApiResponse that
 * carries either parsed content or an error code. The four token and profile methods ask the SDK
 * manager's query generator for a URL and a header map built from the same apiId and request data.
 * They then pass both, with their API type, to the private request method. That method calls
 * CommonConnection and branches on the raw ResponseData: success goes to the content parser, and
 * each failure kind maps to its own NeoIdErrorCode. callFinishUrl skips URL generation, and
 * requestWithOAuthHeader returns the raw ResponseData with no parsing or mapping.
 */
package com.nhn.android.neoid.connection;

import android.content.Context;
import android.util.Log;

import com.nhn.android.neoid.NeoIdSdkManager;
import com.nhn.android.neoid.data.NeoIdApiRequestData;
import com.nhn.android.neoid.data.NeoIdApiResponse;
import com.nhn.android.neoid.data.NeoIdApiType;
import com.nhn.android.neoid.data.NeoIdDefine;
import com.nhn.android.neoid.data.NeoIdErrorCode;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class NeoIdLoginConnection extends CommonConnection {

    private static final String TAG = "NeoIdSDK|NeoIdLoginConnection";

    /**
     * The caller's URL is sent as given with no extra headers, and the reply is parsed as a
     * CALL_FINISH_URL response.
     */
    public static NeoIdApiResponse callFinishUrl(Context context, final String callFinishUrl) {
        return request(context, NeoIdApiType.CALL_FINISH_URL, callFinishUrl, null);
    }
    
    /**
     * 
     * tokenLogin<br>
     * 토큰로그인 요청을 수행한다.
     *
     * @param context
     * @param requestDataList(요청 데이터 리스트)
     * @return
     */
    public static NeoIdApiResponse tokenLogin(Context context, String apiId, List<NeoIdApiRequestData> requestDataList) {
        // The URL and the header map are generated from the same apiId and request list, so both
        // halves of one request describe the same call.
        String requestUrl = NeoIdSdkManager.getQueryGenerator().generateTokenLoginUrl(context, apiId, requestDataList);
        Map<String, String> requestHeaderMap = NeoIdSdkManager.getQueryGenerator().generateTokenLoginRequestHeader(context, apiId, requestDataList);
        return request(context, NeoIdApiType.TOKEN_LOGIN, requestUrl, requestHeaderMap);
    }
    
    /**
     * 
     * checkToken<br>
     * 토큰체크 요청을 수행한다.
     *
     * @param context
     * @param apiId
     * @param requestDataList
     * @return
     */
    public static NeoIdApiResponse checkToken(Context context, String apiId, List<NeoIdApiRequestData> requestDataList) {
        String requestUrl = NeoIdSdkManager.getQueryGenerator().generateCheckTokenUrl(context, apiId, requestDataList);
        Map<String, String> requestHeaderMap = NeoIdSdkManager.getQueryGenerator().generateCheckTokenRequestHeader(context, apiId, requestDataList);
        return request(context, NeoIdApiType.CHECK_TOKEN, requestUrl, requestHeaderMap);
    }
    
    /**
     * 
     * revokeToken<br>
     * 토큰 해제 요청을 수행한다.
     *
     * @param context
     * @param apiId
     * @param requestDataList
     * @return
     */
    public static NeoIdApiResponse revokeToken(Context context, String apiId, List<NeoIdApiRequestData> requestDataList) {
        String requestUrl = NeoIdSdkManager.getQueryGenerator().generateRevokeTokenUrl(context, apiId, requestDataList);
        Map<String, String> requestHeaderMap = NeoIdSdkManager.getQueryGenerator().generateRevokeTokenRequestHeader(context, apiId, requestDataList);
        return request(context, NeoIdApiType.REVOKE_TOKEN, requestUrl, requestHeaderMap);
    }

    /***
     * 
     * getProfile<br>
     * 네아로 프로필 조회를 요청한다.
     *
     * @param context
     * @param apiId
     * @param requestDataList
     * @return
     */
    public static NeoIdApiResponse getProfile(Context context, String apiId, List<NeoIdApiRequestData> requestDataList) {
        String requestUrl = NeoIdSdkManager.getQueryGenerator().generateGetProfileUrl(context, apiId, requestDataList);
        Map<String, String> requestHeaderMap = NeoIdSdkManager.getQueryGenerator().generateGetProfileRequestHeader(context, apiId, requestDataList);
        return request(context, NeoIdApiType.GET_PROFILE, requestUrl, requestHeaderMap);
    }

    /**
     * 
     * request<br>
     *
     * @param context
     * @param neoIdApiType
     * @param requestUrl
     * @param requestHeaderMap
     * @return
     */
    private static NeoIdApiResponse request(Context context, NeoIdApiType neoIdApiType, String requestUrl,
            Map<String, String> requestHeaderMap) {
        NeoIdApiResponse responseData = null;

        // A null user agent goes to the four-argument CommonConnection overload; only
        // requestWithOAuthHeader supplies its own.
        ResponseData tempResponseData = CommonConnection.request(context, requestUrl, null, requestHeaderMap);

        // tempResponseData is dereferenced here without a check, so CommonConnection.request is
        // relied on to return an object on every path.
        if (tempResponseData.mStat.equals(ResponseData.ResponseDataStat.SUCCESS)) {
            // 성공
            try {
                // The parser picks the response format from neoIdApiType, so each public method's
                // type must match the URL it built.
                responseData = NeoIdSdkManager.getContentParser().parseContent(neoIdApiType, tempResponseData);
            } catch (JSONException e) {
                if (NeoIdDefine.DEVELOPER_VERSION) {
                    if (tempResponseData != null) {
                        Log.d(TAG, "content:" + tempResponseData.mContent);
                    }
                }
                e.printStackTrace();
                // A JSON failure is reported as a parsing error but still keeps the raw URL and
                // content, so callers can inspect what the server sent.
                responseData = new NeoIdApiResponse(tempResponseData.mUrl, tempResponseData.mContent, NeoIdErrorCode.CLIENT_ERROR_PARSING_FAIL);
            }
        } else {
            // 실패
            if (tempResponseData.mStatusCode == 503) {
                // 503
                responseData = new NeoIdApiResponse(tempResponseData.mUrl, tempResponseData.mContent,
                        NeoIdErrorCode.SERVER_ERROR_TEMPORARILY_UNAVAILABLE);
            } else if (tempResponseData.mStatusCode == 500) {
                // 500
                responseData = new NeoIdApiResponse(tempResponseData.mUrl, tempResponseData.mContent, NeoIdErrorCode.SERVER_ERROR_SERVER_ERROR);
            } else if (tempResponseData.mStat.equals(ResponseData.ResponseDataStat.CONNECTION_TIMEOUT)
                    || tempResponseData.mStat.equals(ResponseData.ResponseDataStat.CONNECTION_FAIL)) {
                // Reached only when the status code is neither 503 nor 500, so an HTTP 503 or 500
                // is reported as a server error even if the stat also records a connection
                // problem.
                responseData = new NeoIdApiResponse(tempResponseData.mUrl, tempResponseData.mContent,
                        NeoIdErrorCode.CLIENT_ERROR_CONNECTION_ERROR);
            } else if (tempResponseData.mStat.equals(ResponseData.ResponseDataStat.NO_PEER_CERTIFICATE)) {
                // A missing peer certificate gets its own certification error code, separate from
                // plain connection failures.
                responseData = new NeoIdApiResponse(tempResponseData.mUrl, tempResponseData.mContent,
                        NeoIdErrorCode.CLIENT_ERROR_CERTIFICATION_ERROR);
            } else {
                // Any other failed stat or status code, for example a 404, falls through to the
                // uncategorized error.
                responseData = new NeoIdApiResponse(tempResponseData.mUrl, tempResponseData.mContent, NeoIdErrorCode.ERROR_NO_CATAGORIZED);
            }
        }

        // Every branch above assigns responseData, so this method never returns the initial null.
        return responseData;
    }

    public static ResponseData requestWithOAuthHeader(Context context, final String requestUrl, String userAgent,
            Map<String, String> requestHeaderMap) {
        // The caller's user agent and headers are sent through the five-argument overload with
        // false, and the unmapped ResponseData goes straight back to the caller.
        return CommonConnection.request(context, requestUrl, userAgent, requestHeaderMap, false);
    }
}
