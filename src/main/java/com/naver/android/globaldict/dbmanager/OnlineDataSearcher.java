package com.naver.android.globaldict.dbmanager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public abstract class OnlineDataSearcher {
    /**
     * Empty here. Each instance has its own map.
     */
    protected Map<String, String> dicTypesMap = new HashMap<String, String>();

    /**
     * arrowDirection, 1 or 2, picks the st code the request sends; any other value keeps the
     * default code.
     */
    public abstract JSONArray searchSimpleMeanList(String keyWord, int arrowDirection) throws Exception;
}
