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
     * Returns at most nMaxableListNum items for keyWord.
     */
    public abstract JSONArray searchSimpleMeanList(String keyWord, int nMaxableListNum) throws Exception;
}
