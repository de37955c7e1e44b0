/*
 * Turns a JSON reply body into a NeoIdApiResponse. The top-level object is flattened into a string
 * map and its rtn_msg, rtn_cd and rtn_data entries are read. The text of rtn_data is then parsed
 * again as a JSON object to fill the data map handed to the response.
 */
package com.nhn.android.neoid.data;

import android.text.TextUtils;
import android.util.Log;

import com.nhn.android.neoid.connection.ResponseData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NeoIdContentParser {
	private static final String TAG = "NeoIdSDK|NeoIdContentParser";

	public NeoIdApiResponse parseContent(NeoIdApiType apiType,
			ResponseData data) throws JSONException {
		// Malformed JSON in the body or in rtn_data throws JSONException out to the caller.
		JSONObject jsonObj = new JSONObject(data.mContent);

		if (NeoIdDefine.DEVELOPER_VERSION) {
			Log.d(TAG, "len :"
					+ jsonObj.length());
			Log.d(TAG, "str :" + jsonObj.toString());
		}

		@SuppressWarnings("unchecked")
		Iterator<String> iter = jsonObj.keys();
		String key, value;
		Map<String, String> ret = new HashMap<String, String>();
		while (iter.hasNext()) {
			key = iter.next();
			value = jsonObj.getString(key);

			ret.put(key, value);
			if (NeoIdDefine.DEVELOPER_VERSION) {
				Log.d(TAG, "key:" + key + ",value:" + value);
			}
		}
		
		String rtnMsg = "";
		String rtnCd = "";
		String rtnValue = "";
		Map<String, String> rtnDataMap = new HashMap<String, String>();
		
		try {
			rtnMsg = ret.get("rtn_msg");
			// Absent keys give null. A missing rtn_cd becomes NONE in the response, and a missing
			// or empty rtn_data leaves the data map empty.
			rtnCd = ret.get("rtn_cd");
			rtnValue = ret.get("rtn_data");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(!TextUtils.isEmpty(rtnValue)){
			jsonObj = new JSONObject(rtnValue);
			if (NeoIdDefine.DEVELOPER_VERSION) {
				Log.d(TAG, "len :" + jsonObj.length());
				Log.d(TAG, "str :" + jsonObj.toString());
			}
			iter = jsonObj.keys();
			
			while (iter.hasNext()) {
				key = iter.next();
				value = jsonObj.getString(key);
				rtnDataMap.put(key, value);
				if (NeoIdDefine.DEVELOPER_VERSION) {
					Log.d(TAG, "key:" + key + ",value:" + value);
				}
			}
		}
		return new NeoIdApiResponse(apiType, data.mUrl, data.mContent ,rtnMsg,rtnCd,rtnDataMap);
	}

}
