package com.nhn.android.neoid.data;

/**
 * What NeoIdSdkManager.getState() finds: init not done yet, no stored token, or a stored token.
 */
public enum NeoIdTokenState {
	NEED_INIT,
	NEED_LOGIN,
	OK
}
