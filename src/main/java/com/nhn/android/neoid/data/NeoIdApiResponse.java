/*
 * Holds the outcome of one API call: its URL, raw content, error code, description and the data
 * map parsed from the reply. The full constructor, which the parser uses, also updates the stored
 * access token through NeoIdPreferenceManager, first clearing it and then saving a new one as the
 * call type and code dictate. The two shorter constructors set no API type, keep the initial data
 * map and touch no preferences.
 */
package com.nhn.android.neoid.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nhn.android.neoid.NeoIdSdkManager;

import java.util.HashMap;
import java.util.Map;

public class NeoIdApiResponse {
	private static final String TAG = "NeoIdSDK|NeoIdApiResponse";

	private NeoIdErrorCode mErrorCode;

	private String mErrorDescription;
	private String mContent;
	private String mUrl;
	private NeoIdApiType mApiType;
	private Map<String, String> mRtnDataMap = new HashMap<String, String>();

	public NeoIdApiResponse(NeoIdApiType apiType, String url, String content,
			String rtnMsg, String rtnCd, Map<String, String> rtnDataMap ) {
		mApiType = apiType;
		mUrl = url;
		mContent = content;

		// fromString maps a null or empty rtnCd to NONE and an unmatched one to
		// ERROR_NO_CATAGORIZED, so mErrorCode is never null here.
		mErrorCode = NeoIdErrorCode.fromString(rtnCd);
		mErrorDescription = rtnMsg;
		mRtnDataMap = rtnDataMap;
		if (NeoIdDefine.DEVELOPER_VERSION) {
			Log.d(TAG, "errorCode:"
					+ mErrorCode);
			Log.d(TAG, "mErrorDescription:"
					+ rtnMsg);
		}



		// Clearing runs before saving. For a login type answered with the unauthorized code, the
		// token is first set to empty and then overwritten with whatever the data map holds.
		saveReponseCodeToPreference(apiType);
		saveReponseDataToPreference(apiType, mRtnDataMap);
	}

	/**
	 * mApiType stays null and mRtnDataMap keeps its initial empty map, so getResponse returns an
	 * empty map, not null.
	 */
	public NeoIdApiResponse(String url, String content, NeoIdErrorCode errCode) {
		mUrl = url;
		mContent = content;
		mErrorCode = errCode;
		mErrorDescription = errCode.getDesc();
	}
	public NeoIdApiResponse(String url, String content, NeoIdErrorCode errCode, String errDesc) {
		mUrl = url;
		mContent = content;
		mErrorCode = errCode;
		mErrorDescription = errDesc ;
	}

	@Override
	public String toString() {
		return "content:"+mContent;
	}

	private void saveReponseCodeToPreference(NeoIdApiType apiType) {
		Context context = NeoIdSdkManager.getContext();
		NeoIdPreferenceManager pref = new NeoIdPreferenceManager(context);
		// clear the stored access token after a revoke or an unauthorized response
		if (NeoIdApiType.REVOKE_TOKEN.equals(apiType)
				|| NeoIdErrorCode.SERVER_ERROR_UNAUTHORIZED.equals(mErrorCode)) {
			pref.setNeoIdAccessToken("");
			if (NeoIdDefine.DEVELOPER_VERSION) {
				Log.d(TAG, "token deleted" + NeoIdSdkManager.getState());
			}
		}else {

			if (NeoIdDefine.DEVELOPER_VERSION) {
				Log.d(TAG, "authorized ok...");
			}
		}
	}
	private void saveReponseDataToPreference(NeoIdApiType apiType,
			Map<String, String> retValueMap) {
		// apiType must be non-null here, since equals is called on it.
		if (apiType.equals(NeoIdApiType.TOKEN_LOGIN)
				|| apiType.equals(NeoIdApiType.CALL_FINISH_URL)
				|| apiType.equals(NeoIdApiType.ID_LOGIN) ) {
			// Falls back to the token key when access_token is absent or empty. token_type is
			// stored as found, which may be null.
			String access_token = retValueMap.get("access_token");
			if ( TextUtils.isEmpty( access_token ) ) {
				access_token = retValueMap.get("token");
			}
			String token_type = retValueMap.get("token_type");

			NeoIdPreferenceManager pref = new NeoIdPreferenceManager(
					NeoIdSdkManager.getContext());
			pref.setNeoIdAccessToken(access_token);
			pref.setTokenType(token_type);
		}

	}

	/**
	 * get Error Code
	 * 
	 * 
	 * @return the error code of this response
	 */
	public NeoIdErrorCode getErrorCode() {
		return mErrorCode;
	}

	/**
	 * get Error Description string.
	 * 
	 * @return the error description of this response
	 */
	public String getErrorDesc() {
		return mErrorDescription;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getContent()
	{
		return mContent;
	}

	public Map<String, String> getResponse(){
		return mRtnDataMap;
	}
}
