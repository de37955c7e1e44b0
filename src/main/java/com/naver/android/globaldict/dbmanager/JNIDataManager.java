/*
 * Pages through entries from the native NcikuDictJni index at index type 0 and returns them as
 * JSON objects tagged with their dict type. A first call with nStartPos 0 gathers exact matches
 * through the tooltip lookup, then resets the static page position and match count that later
 * pages depend on. In the enid, enth and e2id modes, the requested dict type is translated through
 * Global.DICT_TYPE_MAP before filtering. Exact matches always get a MARK_STATUS of "1" or "0",
 * depending on whether the word card database holds their assembled id; paged entries get it only
 * in enth mode.
 */
package com.naver.android.globaldict.dbmanager;

import com.naver.android.globaldict.Global;
import com.naver.android.globaldict.dbmanager.DataMappingContract.JsonDataKeyAbb;
import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.NcikuDictInfo;
import com.naver.android.globaldict.util.NcikuDictJni;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JNIDataManager {


    private static long size = 0;
    private static int startNum = 0;

    public static JSONArray searchSimpleMeanList(String keyWord, String dicType, String transType, int nStartPos, int nEndPos) {
        JSONArray jsonAry = new JSONArray();

        String currentDictType = CommonUtil.getCurrentDictTypeByFastMode();

        boolean bDoubleTrans = false;
        String dicTypeOnTable = dicType;

        boolean ret = false;

        // jump dict: enid, enth
        if(currentDictType.equals("enid") || currentDictType.equals("enth") || currentDictType.equals("e2id")) {
            // In these modes, entries are filtered by the mapped dict type instead of the
            // requested one.
            dicTypeOnTable = Global.DICT_TYPE_MAP.get(dicType);
        }

        if(transType.equals("doubleTrans"))
            bDoubleTrans = true;
        int limitCnt = nEndPos - nStartPos + 1;
        if( nStartPos == 0 ) {
            jsonAry = searchExactMatching(keyWord, dicTypeOnTable, bDoubleTrans);
            startNum = 0;

            ret = NcikuDictJni.getInstance().lookup(0, keyWord);
            size = NcikuDictJni.getInstance().getMatchNum();
        } else {
            // Later pages skip the lookup and reuse size from the first page.
            ret = true;
        }
        // Page end clipped to the match count: startNum 0, limitCnt 20 and size 7 give 7.
        int nCurPos = (int)(size > startNum + limitCnt ?  startNum + limitCnt : size);

        if (ret) {

            for(int i = startNum; i < nCurPos; i++) {
                NcikuDictInfo dicInfo = new NcikuDictInfo();
                NcikuDictJni.getInstance().getItemIntroInfo(0L, i, dicInfo);

                // Skips the keyword's own entry, which is already in the exact-match list, and
                // moves the page end one further while it is below size.
                if(dicInfo.entrySearch.equals(keyWord) == true) {
                    if(nCurPos < size) nCurPos++;
                    continue;
                }

                if(bDoubleTrans == false && dicInfo.getDicType().equals(dicTypeOnTable) == false) {   // dictype is not same
                    if(nCurPos < size) nCurPos++;
                    continue;
                }
                try {
                    JSONObject objItem = new JSONObject(dicInfo.getEntryContent());
                    // Only in enth mode do paged entries get the word-card check; in other modes
                    // they are returned without MARK_STATUS.
                    if(currentDictType.equals("enth")) {
                        String assembledId = CommonUtil.generateAssembledId(objItem);
                        JSONObject wordCardItemObj = LineDictWordCardDBManager.getInstence().searchWordCardEntryByAssembledId(assembledId);
                        if(wordCardItemObj !=null) {
                            objItem.put(JsonDataKeyAbb.MARK_STATUS, "1");
                        } else {
                            objItem.put(JsonDataKeyAbb.MARK_STATUS, "0");
                        }
                    }
                    jsonAry.put(objItem.put(JsonDataKeyAbb.DICT_TYPE_FULL, dicInfo.getDicType()));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            startNum = nCurPos;
        }
        
        return jsonAry;

    }

    public static JSONArray searchExactMatching(String keyWord, String dicTypeOnTable, boolean bDoubleTrans ) {

        JSONArray jsonAry = new JSONArray();
        // At most 10 tooltip candidates, all from index type 0, are examined.
        final int MATCH_LIMIT = 10;
        NcikuDictJni.getInstance().toolTipLookup(0, keyWord);
        long uMatchNum = NcikuDictJni.getInstance().getToolTipMatchNum();

        if(uMatchNum>0) {
            for( int i = 0; i < (uMatchNum > MATCH_LIMIT ? MATCH_LIMIT : uMatchNum); i++ ) {
                NcikuDictInfo dicInfo =new NcikuDictInfo();
                NcikuDictJni.getInstance().getToolTipItemIntroInfo(0L, i, dicInfo);

                if(dicInfo.getEntrySearch().equals(keyWord) == false)
                    continue;

                try {
                    if( bDoubleTrans || dicInfo.getDicType().equals(dicTypeOnTable) ) {
                        JSONObject objItem = new JSONObject(dicInfo.getEntryContent());
                        // Exact matches are marked in every mode, unlike paged entries.
                        String assembledId = CommonUtil.generateAssembledId(objItem);
                        JSONObject wordCardItemObj = LineDictWordCardDBManager.getInstence().searchWordCardEntryByAssembledId(assembledId);

                        if(wordCardItemObj !=null) {
                            objItem.put(JsonDataKeyAbb.MARK_STATUS, "1");
                        } else {
                            objItem.put(JsonDataKeyAbb.MARK_STATUS, "0");
                        }
                        jsonAry.put(objItem.put(JsonDataKeyAbb.DICT_TYPE_FULL, dicInfo.getDicType()));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return jsonAry;
    }


}
