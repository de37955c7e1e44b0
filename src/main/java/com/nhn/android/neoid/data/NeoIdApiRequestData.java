package com.nhn.android.neoid.data;

import java.io.Serializable;

/**
 * One request entry: a key and value sent either as a query parameter or as a request header.
 * Serializable so it can travel as an Intent extra.
 */
public class NeoIdApiRequestData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String mKey;
	private String mValue;
	private boolean mPlacedInHeader;

	public NeoIdApiRequestData(String key, String value, boolean placedInHeader) {
		mKey = key;
		mValue = value;
		mPlacedInHeader = placedInHeader;
	}

	public String getKey() {
		return mKey;
	}

	public String getValue() {
		return mValue;
	}

	public boolean isPlacedInHeader() {
		return mPlacedInHeader;
	}
}
