/*
 * Runs the same kind of online search for the en/th pair, using four-character direction codes and
 * two field layouts. searchSimpleMeanList fetches the endpoint synchronously and takes the first
 * non-empty result group. Each entry's first field chooses its layout: "en" entries carry
 * pronunciation fields and put o at index 11, while other entries skip indexes 4 and 5 and place
 * i, h and o at 6, 7 and 8. Every entry is checked against the word-card database and given a
 * mark, and errors propagate as exceptions.
 */
package com.naver.android.globaldict.dbmanager;

import com.naver.android.globaldict.util.AppConfigUtil;
import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.LogUtil;
import com.squareup.okhttp.OkHttpClient;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineDataSearcherENTH extends OnlineDataSearcher{
    private static final String ONLINE_SEARCH_URL_SUFFIXS = "/linedictappenth/ac?q=%s&st=%s&r_lt=0000&q_enc=UTF-8&r_format=json&r_enc=UTF-8";
    
    /**
     * "en" maps to dicType "5" and "th" to "6"; any other tag gives "".
     */
    public OnlineDataSearcherENTH() {
        dicTypesMap.put("en", "5");
        dicTypesMap.put("th", "6");
    }
    
    @Override
    public JSONArray searchSimpleMeanList(String keyword, int arrowDirection) throws Exception {
        JSONArray jsonAry = new JSONArray();
        // Direction code: 2 yields "0100", 1 yields "1011", and anything else keeps "1111"; e.g.
        // arrowDirection 2 sends st=0100.
        String stCode = "1111";
        if(arrowDirection == 2){
            stCode = "0100";
        }
        
        if(arrowDirection == 1){
            stCode = "1011";
        }
        String ONLINE_SEARCH_URL = AppConfigUtil.getInstance().getOnlineSearchUrlPrefix() + ONLINE_SEARCH_URL_SUFFIXS;
        // The keyword is URL-encoded as UTF-8 before it goes into q.
        String currentOnlineSearchUrl = String.format(ONLINE_SEARCH_URL, URLEncoder.encode(keyword, "UTF-8"), stCode);//在线关键字搜索url

        LogUtil.d(currentOnlineSearchUrl);

        OkHttpClient okHttpClient = new OkHttpClient();
        HttpURLConnection urlConnection = okHttpClient.open(new URL(currentOnlineSearchUrl));
        urlConnection.setConnectTimeout(5 * 1000);
        // Connect and read timeouts are 5000 ms each, and a timeout throws to the caller.
        urlConnection.setReadTimeout(5 * 1000);
        String resultStr = CommonUtil.inputStream2String(urlConnection.getInputStream());

        LogUtil.d(resultStr);
        JSONObject resultObj = new JSONObject(resultStr);
        // A missing items key throws; if every group is empty, an empty array is returned.
        JSONArray itemsAry = resultObj.getJSONArray("items");
        JSONArray resultItemsJsonAry = new JSONArray();
        for(int i=0; i<itemsAry.length(); i++){
            JSONArray tempAry = itemsAry.getJSONArray(i);
            if(tempAry.length() > 0){
                resultItemsJsonAry = tempAry;
                break;
            }
        }
        for(int i=0; i<resultItemsJsonAry.length(); i++){
            JSONArray itemAry = resultItemsJsonAry.getJSONArray(i);
            // An empty entry ends processing of the whole group, dropping any entries after it.
            if(itemAry.length()<1){
                break;
            }
            JSONObject itemObj = new JSONObject();
            JSONArray pronAry = new JSONArray();
            itemObj.put("f", pronAry);
            // Index 0 exists because the entry was just checked to be non-empty, and its first
            // value picks which layout below is used.
            String dictType = (itemAry.getJSONArray(0)).optString(0);
            if(dictType.equals("en")){
                for(int j=0; j<itemAry.length(); j++){
                    String itemStr = itemAry.getJSONArray(j).optString(0);
                    switch (j) {
                        case 0:
                            dictType = itemStr;
                            String mappedDicType = dicTypesMap.get(dictType);
                            if(mappedDicType == null){
                                mappedDicType = "";
                            }
                            itemObj.put("dicType", mappedDicType);
                            break;
                        case 1:
                            itemObj.put("a", itemStr);
                            break;
                        case 2:
                            itemObj.put("b", itemStr);
                            break;
                        case 3:
                            itemObj.put("g", itemStr);
                            break;
                        // Index 4 creates f[0] and index 5 fills it; in this branch dictType is
                        // "en", so c is "1".
                        case 4:
                            JSONObject usPronObj = new JSONObject();
                            usPronObj.put("d", itemStr);
                            (itemObj.getJSONArray("f"))
                                    .put(usPronObj);
                            break;
                        case 5:
                            JSONObject usPronExsitObj = (itemObj.getJSONArray("f"))
                                    .getJSONObject(0);
                            if(dictType.equals("en")){
                                usPronExsitObj.put("c", "1");
                            }else{
                                usPronExsitObj.put("c", "0");
                            }
                            usPronExsitObj.put("e", itemStr);
                            break;
                        case 6:
                            JSONObject ukPronObj = new JSONObject();
                            ukPronObj.put("d", itemStr);
                            (itemObj.getJSONArray("f"))
                                    .put(ukPronObj);
                            break;
                        // Index 7 adds c "2" and the value as e to f[1], which index 6 created
                        // just before.
                        case 7:
                            JSONObject ukExsitObj = (itemObj.getJSONArray("f"))
                                    .getJSONObject(1);
                            if(dictType.equals("en")){
                                ukExsitObj.put("c", "2");
                                ukExsitObj.put("e", itemStr);
                            }
                            break;
                        case 8:
                            itemObj.put("i", itemStr);
                            break;
                        case 9:
                            itemObj.put("h", itemStr);
                            break;
                        // In this layout index 10 is ignored and o comes from index 11.
                        case 11:
                            itemObj.put("o", itemStr);
                            break;
    
                        default:
                            break;
                    }
                }
            }else{
                // Entries that are not "en" have no pronunciation handling, so f stays an empty
                // array. For example, a "th" entry of nine fields yields dicType "6" plus a, b, g,
                // i, h and o, and its indexes 4 and 5 are ignored.
                for(int j=0; j<itemAry.length(); j++){
                    String itemStr = itemAry.getJSONArray(j).optString(0);
                    switch (j) {
                        case 0:
                            dictType = itemStr;
                            String mappedDicType = dicTypesMap.get(dictType);
                            if(mappedDicType == null){
                                mappedDicType = "";
                            }
                            itemObj.put("dicType", mappedDicType);
                            break;
                        case 1:
                            itemObj.put("a", itemStr);
                            break;
                        case 2:
                            itemObj.put("b", itemStr);
                            break;
                        case 3:
                            itemObj.put("g", itemStr);
                            break;
                        case 6:
                            itemObj.put("i", itemStr);
                            break;
                        case 7:
                            itemObj.put("h", itemStr);
                            break;
                        case 8:
                            itemObj.put("o", itemStr);
                            break;

                        default:
                            break;
                    }
                }
            }
            // Unlike the en/id searcher, there is no exact-match test here. Each entry is looked
            // up by its assembled ID and marked "1" if the word card table has it, or "0" if not.
            String assembledId = CommonUtil.generateAssembledId(itemObj);
            if(LineDictWordCardDBManager.getInstence().searchWordCardEntryByAssembledId(assembledId) != null){
                itemObj.put("mark", "1");
            }else{
                itemObj.put("mark", "0");
            }
            itemObj.put("online", "1");
            jsonAry.put(itemObj);
        }
        return jsonAry;
    }
}
