package com.nhn.android.neoid.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.nhn.android.neoid.NeoIdSdkManager;

/**
 * Keeps the access token and its type in the SDK's own shared preferences. A null context (before
 * init) falls back to the context given to NeoIdSdkManager.init.
 */
public class NeoIdPreferenceManager {
	private static final String PREF_NAME = "NeoIdSdkPreference";
	private static final String KEY_ACCESS_TOKEN = "NEOID_ACCESS_TOKEN";
	private static final String KEY_TOKEN_TYPE = "NEOID_TOKEN_TYPE";

	private SharedPreferences mPref;

	public NeoIdPreferenceManager(Context context) {
		if (context == null) {
			context = NeoIdSdkManager.getContext();
		}
		mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns "" when no token is stored.
	 */
	public String getNeoIdAccessToken() {
		return mPref.getString(KEY_ACCESS_TOKEN, "");
	}

	public void setNeoIdAccessToken(String token) {
		mPref.edit().putString(KEY_ACCESS_TOKEN, token).commit();
	}

	public void setTokenType(String tokenType) {
		mPref.edit().putString(KEY_TOKEN_TYPE, tokenType).commit();
	}
}
