/*
 * Serves two actions called from the hybrid web view: dictionary autocomplete and exact matching
 * by keywords. Each action answers through callbackContext.success with a JSONArray. Autocomplete
 * builds a dictionary code and a translation mode from the arguments, then queries one of two
 * native data managers, chosen by the current dictionary type.
 */
package com.naver.android.globaldict.jsplugin;

import com.naver.android.globaldict.dbmanager.JNICNENDataManager;
import com.naver.android.globaldict.dbmanager.JNIDataManager;
import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.LogUtil;
import com.naver.android.hybrid.HybridArgs;
import com.naver.android.hybrid.pluginapi.CallbackContext;
import com.naver.android.hybrid.pluginapi.HybridPlugin;

import org.json.JSONArray;
import org.json.JSONException;

public class AutoCompletePlugin extends HybridPlugin {
    @Override
	public boolean execute(String action, HybridArgs args, CallbackContext callbackContext) throws JSONException {
		LogUtil.d(action);
		if (action.equals("getAutoComplete")) {
			LogUtil.d(args.getString(0) + "," +
					args.getString(1) + "," +
					args.getString(2) + "," +
					args.getString(3) + "," +
					args.getString(4) + "," +
					args.getString(5));

			String dicTypeWithDirection = "";
			// Argument 3 sets the order of the two codes: with 1="en" and 2="ko", "right" gives
			// "enko", and any other value, "both" included, gives "koen".
			if(args.getString(3).equals("right")) {
				dicTypeWithDirection = args.getString(1) + args.getString(2);
			}else{
				dicTypeWithDirection = args.getString(2) + args.getString(1);
			}

			String transType = "oneTrans";
			if(args.getString(3).equals("both"))
				transType = "doubleTrans";

			JSONArray arr;

			// A null or blank query skips the search and returns an empty array.
			if(args.getString(0)==null || args.getString(0).trim().length() <=0){
                arr = new JSONArray();
            } else if(CommonUtil.getCurrentDictTypeAndSyc().equals("cnen")) {
                arr = JNICNENDataManager.searchSimpleMeanList(args.getString(0), dicTypeWithDirection, transType, args.getInt(4), args.getInt(5));
			}else{
                arr = JNIDataManager.searchSimpleMeanList(args.getString(0), dicTypeWithDirection, transType, args.getInt(4), args.getInt(5));
			}

			LogUtil.d(arr.toString());
			callbackContext.success(arr);

		} else if (action.equals("searchExactMatchingContentsWithKeyWords")) {
			String keyWords = args.optString(0);
			LogUtil.d(keyWords);
			JSONArray arr = new JSONArray();
			
			if(keyWords.length() > 0){
				// Argument 0 must hold JSON array text. Malformed text makes this constructor
				// throw JSONException out of execute, while empty text leaves arr empty.
				JSONArray keyWordsArr = new JSONArray(keyWords);
				arr = JNICNENDataManager.searchExactMatchingContentsWithKeyWords(keyWordsArr);
			}

			LogUtil.d(arr.toString());
			callbackContext.success(arr);

		}
		
		// Any other action name also returns true, without calling back.
		return true;
	}

}
