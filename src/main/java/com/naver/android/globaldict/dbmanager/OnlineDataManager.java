/*
 * Lazily creates one shared OnlineDataManager and passes online meaning searches to a searcher
 * chosen by the dict mode.
 */
package com.naver.android.globaldict.dbmanager;

import com.naver.android.globaldict.util.CommonUtil;

import org.json.JSONArray;

public class OnlineDataManager {

    private static OnlineDataManager singleInstance = null;

    private OnlineDataSearcher onlineDataSearcher;

    public static OnlineDataManager getSingleInstance() {
        if(singleInstance == null) {
            singleInstance = new OnlineDataManager();
        }

        return singleInstance;
    }

    /**
     * The mode is read only once: "enid" gets the ENID searcher, any other mode gets ENTH, and a
     * later mode change keeps the first choice.
     */
    private OnlineDataManager() {
        if(CommonUtil.getCurrentDictTypeByFastMode().equals("enid")) {
            onlineDataSearcher = new OnlineDataSearcherENID();
        } else {
            onlineDataSearcher = new OnlineDataSearcherENTH();
        }
    }

    public JSONArray searchOnlineMeanList(String keyWord, int arrowDirection) throws Exception {
        return onlineDataSearcher.searchSimpleMeanList(keyWord, arrowDirection);
    }
}
