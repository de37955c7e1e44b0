/*
 * Pages through entries from the native NcikuDictJni index and returns them as JSON objects, each
 * tagged with its dict type under DICT_TYPE_FULL. A first call with nStartPos 0 collects exact
 * keyword matches through the tooltip lookup, then runs the full lookup and records its match
 * count. Later calls continue from where the previous page stopped. The page position, match count
 * and index type live in static fields shared by all callers, so pages of different searches must
 * not interleave. For cnen and double translation, lookups step through index types until one
 * finds matches.
 */
package com.naver.android.globaldict.dbmanager;

import com.naver.android.globaldict.dbmanager.DataMappingContract.JsonDataKeyAbb;
import com.naver.android.globaldict.util.NcikuDictInfo;
import com.naver.android.globaldict.util.NcikuDictJni;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JNICNENDataManager {


    /**
     * Match count from the last first-page lookup; it caps the end of every later page.
     */
    private static long size = 0;
    private static int startNum = 0;
    /**
     * Index type in which the current search found matches. searchExactMatching also raises it, so
     * searchSimpleMeanList resets it after that call.
     */
    private static int indexType = 0;
    public static JSONArray searchSimpleMeanList(String keyWord, String dicType, String transType, int nStartPos, int nEndPos) {
        JSONArray jsonAry = new JSONArray();

        boolean bDoubleTrans = false;
        String dicTypeOnTable = "enzh";
        boolean ret = true;

        // cnen searches the zhen table, everything else the enzh table
        if(!dicType.equals("cnen"))
            dicTypeOnTable = "enzh";
        else
        {
            dicTypeOnTable = "zhen";
        }

        if(transType.equals("doubleTrans"))
            bDoubleTrans = true;

        // Page size from inclusive positions: positions 0 to 19 give 20.
        int limitCnt = nEndPos - nStartPos + 1;
        if( nStartPos == 0 ) {
            indexType = 0;
            jsonAry = searchExactMatching(keyWord, dicTypeOnTable, bDoubleTrans);
            startNum = 0;
            indexType = 0;
            ret = NcikuDictJni.getInstance().lookup(indexType, keyWord);
            size = NcikuDictJni.getInstance().getMatchNum();

            if (bDoubleTrans || !dicTypeOnTable.equals("enzh")) {
                // Raises indexType until a lookup returns matches. The bound is checked before the
                // increment, so the last lookup tried uses index type 4.
                while(size == 0 && indexType <= 3) {
                    indexType++;
                    ret = NcikuDictJni.getInstance().lookup(indexType, keyWord);
                    size = NcikuDictJni.getInstance().getMatchNum();
                }
            }

        }
        // End of this page, clipped to the match count: startNum 40, limitCnt 20 and size 50 give
        // 50.
        int nCurPos = (int)(size > startNum + limitCnt ?  startNum + limitCnt : size);

        // On later pages ret keeps its initial true, so only a failed first-page lookup stops
        // paging.
        if (ret) {

            for(int i = startNum; i < nCurPos; i++) {
                NcikuDictInfo dicInfo = new NcikuDictInfo();
                NcikuDictJni.getInstance().getItemIntroInfo(indexType, i, dicInfo);

                // The keyword's own entry is already in the exact-match results, so it is skipped.
                // The page end then moves one further, up to size, to keep the page full.
                if(dicInfo.entrySearch.equals(keyWord) == true) {
                    if(nCurPos < size) nCurPos++;
                    continue;
                }

                if(bDoubleTrans == false && dicInfo.getDicType().equals(dicTypeOnTable) == false) {
                    if(nCurPos < size) nCurPos++;
                    continue;
                }
                try {
                    jsonAry.put(new JSONObject(dicInfo.getEntryContent()).put(JsonDataKeyAbb.DICT_TYPE_FULL, dicInfo.getDicType()));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The next page resumes after the last index examined, including skipped ones.
            startNum = nCurPos;
        }

        return jsonAry;

    }

    public static JSONArray searchExactMatching(String keyWord, String dicTypeOnTable, boolean bDoubleTrans ) {

        JSONArray jsonAry = new JSONArray();
        // Only the first 50 tooltip candidates are examined.
        final int MATCH_LIMIT = 50;
        NcikuDictJni.getInstance().toolTipLookup(indexType, keyWord);
        long uMatchNum = NcikuDictJni.getInstance().getToolTipMatchNum();

        if (bDoubleTrans || !dicTypeOnTable.equals("enzh")) {
            while (uMatchNum == 0 && indexType <= 3) {
                indexType++;
                NcikuDictJni.getInstance().toolTipLookup(indexType, keyWord);
                uMatchNum = NcikuDictJni.getInstance().getToolTipMatchNum();
            }
        }

        if(uMatchNum>0) {
            for( int i = 0; i < (uMatchNum > MATCH_LIMIT ? MATCH_LIMIT : uMatchNum); i++ ) {
                NcikuDictInfo dicInfo =new NcikuDictInfo();
                NcikuDictJni.getInstance().getToolTipItemIntroInfo( indexType, i, dicInfo);

                if(dicInfo.getEntrySearch().equals(keyWord) == false)
                    continue;
                try {
                    if( bDoubleTrans || dicInfo.getDicType().equals(dicTypeOnTable) ) {
                       jsonAry.put(new JSONObject(dicInfo.getEntryContent()).put(JsonDataKeyAbb.DICT_TYPE_FULL, dicInfo.getDicType()));

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return jsonAry;
    }

    /**
     * Looks up each non-empty key at index type 1 and keeps, from the first 10 candidates, those
     * whose search form equals the key, whatever their dict type. Unlike the other methods, it
     * neither reads nor changes the static paging state.
     */
    public static JSONArray searchExactMatchingContentsWithKeyWords(JSONArray arrDisplayKeys) {
		
		 JSONArray jsonAry = new JSONArray();

         for(int i = 0; i < arrDisplayKeys.length(); i++) {
        	    String key = arrDisplayKeys.optString(i);
        	    if(key == null || key.length() <= 0) {
        	    	 continue;
        	    }

        	    NcikuDictJni.getInstance().toolTipLookup(1, key);
        	    long uMatchNum = NcikuDictJni.getInstance().getToolTipMatchNum();

	            if(uMatchNum>0) {
	                for( int j = 0; j < (uMatchNum > 10 ? 10 : uMatchNum); j++ ) {
	                    NcikuDictInfo dicInfo =new NcikuDictInfo();
	                    NcikuDictJni.getInstance().getToolTipItemIntroInfo(1L, j, dicInfo);
	
	                    if(dicInfo.getEntrySearch().equals(key) == false)
	                        continue;
	
	                    try {
	                    		  jsonAry.put(new JSONObject(dicInfo.getEntryContent()).put(JsonDataKeyAbb.DICT_TYPE_FULL, dicInfo.getDicType()));
	
	                    } catch (JSONException e) {
	                        e.printStackTrace();
	                    }
	                }
	            }
        }
        
        return jsonAry;
    }

}
