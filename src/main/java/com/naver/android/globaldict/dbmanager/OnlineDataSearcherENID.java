/*
 * Looks a keyword up through an online autocomplete endpoint for the en/id pair and turns the JSON
 * reply into a flat array of entry objects. searchSimpleMeanList builds the URL from the
 * configured prefix and a direction code, then fetches it synchronously. It takes the first
 * non-empty result group, maps each positional field of an entry to a short key, and marks exact
 * matches against the word-card database. Network and JSON errors propagate to the caller as
 * exceptions.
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

public class OnlineDataSearcherENID extends OnlineDataSearcher{
    /**
     * The two %s slots take, in order, the URL-encoded keyword and the direction code.
     */
    private static final String ONLINE_SEARCH_URL_SUFFIXS = "/linedictappenid/ac?q=%s&st=%s&r_lt=00&q_enc=UTF-8&r_format=json&r_enc=UTF-8";
    
    /**
     * Fills the inherited dicTypesMap so that a reply's language tag becomes the dicType value:
     * "en" gives "1", "id" gives "2", and any other tag gives "".
     */
    public OnlineDataSearcherENID() {
        dicTypesMap.put("en", "1");
        dicTypesMap.put("id", "2");
    }
    
    @Override
    public JSONArray searchSimpleMeanList(String keyword, int arrowDirection) throws Exception {
        JSONArray jsonAry = new JSONArray();
        // Direction code: 2 yields "01", 1 yields "10", and any other value keeps "11"; e.g.
        // arrowDirection 1 sends st=10.
        String stCode = "11";
        if(arrowDirection == 2){
            stCode = "01";
        }
        
        if(arrowDirection == 1){
            stCode = "10";
        }
        String ONLINE_SEARCH_URL = AppConfigUtil.getInstance().getOnlineSearchUrlPrefix() + ONLINE_SEARCH_URL_SUFFIXS;
        // URLEncoder encodes a space as "+", so "ice cream" is sent as q=ice+cream.
        String currentOnlineSearchUrl = String.format(ONLINE_SEARCH_URL, URLEncoder.encode(keyword, "UTF-8"), stCode);//在线关键字搜索url

        LogUtil.d(currentOnlineSearchUrl);

        OkHttpClient okHttpClient = new OkHttpClient();
        HttpURLConnection urlConnection = okHttpClient.open(new URL(currentOnlineSearchUrl));
        // Both timeouts are 5000 ms, and going past either one throws out of this method.
        urlConnection.setConnectTimeout(5 * 1000);
        urlConnection.setReadTimeout(5 * 1000);
        String resultStr = CommonUtil.inputStream2String(urlConnection.getInputStream());

        LogUtil.d(resultStr);
        JSONObject resultObj = new JSONObject(resultStr);
        // items is an array of groups, and only the first group holding at least one entry is
        // used. If every group is empty, no entries are read and an empty array is returned.
        // getJSONArray throws if items is absent.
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
            // An empty entry ends the whole loop, so any entries after it in the group are
            // dropped.
            if(itemAry.length()<1){
                break;
            }
            JSONObject itemObj = new JSONObject();
            JSONArray pronAry = new JSONArray();
            itemObj.put("f", pronAry);
            String dictType = "";
            for(int j=0; j<itemAry.length(); j++){
                // Each field is itself an array whose first element is the value; optString
                // returns "" when that element is missing.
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
                    // Index 4 adds the first f element and index 5 relies on it; this holds
                    // because j runs in order.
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
                    // Index 7 annotates the second f element only for "en" entries; other entries
                    // keep just its d value.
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
                    case 10:
                        itemObj.put("o", itemStr);
                        break;

                    default:
                        break;
                }
            }
            String entry = itemObj.optString("b", "");
            boolean isExactmatching = false;;
            // An entry counts as exact when b, with its spaces removed, has as many characters as
            // the keyword: keyword "icecream" (8) and b "ice cream" give 8 = 8. Only exact entries
            // get a mark key, set to "1" when the word card table holds the entry's assembled ID.
            if(entry.replace(" ", "").length()  == keyword.length()){
                isExactmatching = true;
            }
            if(isExactmatching){
                String assembledId = CommonUtil.generateAssembledId(itemObj);
                if(LineDictWordCardDBManager.getInstence().searchWordCardEntryByAssembledId(assembledId) != null){
                    itemObj.put("mark", "1");
                }else{
                    itemObj.put("mark", "0");
                }
            }
            itemObj.put("online", "1");
            jsonAry.put(itemObj);
        }
        
        return jsonAry;
    }
}
