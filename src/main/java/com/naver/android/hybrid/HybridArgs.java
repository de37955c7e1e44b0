package com.naver.android.hybrid;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The arguments a page passes with an action: the JSON array of the exec call, read by index.
 */
public class HybridArgs {
    private final JSONArray baseArgs;

    public HybridArgs(JSONArray args) {
        this.baseArgs = args;
    }

    public String getString(int index) throws JSONException {
        return baseArgs.getString(index);
    }

    public int getInt(int index) throws JSONException {
        return baseArgs.getInt(index);
    }

    public String optString(int index) {
        return baseArgs.optString(index);
    }

    public int optInt(int index) {
        return baseArgs.optInt(index);
    }

    public boolean optBoolean(int index) {
        return baseArgs.optBoolean(index);
    }

    public JSONObject optJSONObject(int index) {
        return baseArgs.optJSONObject(index);
    }

    /**
     * True for a missing index as well as for a JSON null.
     */
    public boolean isNull(int index) {
        return baseArgs.isNull(index);
    }
}
