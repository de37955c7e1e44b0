/*
 * Builds the headline text for an exact-match item. It is the headword "b", followed by an
 * optional superscript from "i" and a grey, bracketed pronunciation chosen from array "f". All
 * other row building is inherited from AutoCompleteBaseAdapter.
 */
package com.naver.android.globaldict.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.SuperscriptSpan;

import com.naver.android.globaldict.Global;
import com.naver.android.globaldict.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoCompleteENTHAdapter extends AutoCompleteBaseAdapter
{

    // 构造函数
    public AutoCompleteENTHAdapter(Context context, JSONArray autoData)
    {
        super(context, autoData);
    }
    
    @Override
    protected SpannableStringBuilder buildExactMatchingEntryName(JSONObject objItem)
    {
    	SpannableStringBuilder entryNameStr = new SpannableStringBuilder();
    	
    	entryNameStr.append(objItem.optString("b", ""));
        // 添加上角标
        String sup = objItem.optString("i", "");
        // As in the other adapters, "" or "0" means no superscript, and only the last character
        // gets the 12dip superscript styling.
        if(sup.length() > 0 && !sup.equals("0")){
        	entryNameStr.append(sup);
            entryNameStr.setSpan(new SuperscriptSpan(), entryNameStr.length()-1, entryNameStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            entryNameStr.setSpan(new AbsoluteSizeSpan(12, true), entryNameStr.length()-1, entryNameStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
        // 初始化音标
        String pronStr = "";
        JSONArray pronList = objItem.optJSONArray("f");
        if (pronList != null && pronList.length() > 0)
        {
        	for (int i = 0; i < pronList.length(); i++)
        	{
        		JSONObject pronItem = pronList.optJSONObject(i);
            	if(pronItem != null)
            	{
            		// 判断发音优先级
            		String pronType = pronItem.optString("c", "");
            		// An entry qualifies when its type "c" maps through Global.PRON_TYPE_MAP to
            		// the user's default pronunciation, or when the type is "0". Later qualifying
            		// entries overwrite earlier ones, so the last non-empty match is used.
            		if(pronType.length()>0 && (CommonUtil.getDefaultPronByFastMode().equals(Global.PRON_TYPE_MAP.get(pronType))||pronType.equals("0") ) )
            		{
            			String pron = pronItem.optString("d", "");
            			if(pron.length()>0)
            				pronStr = pron;
            		}
            	}
        	}
        }
        if (pronStr.length() > 0)
        {
        	// The pipe entity inside sub and sup becomes the secondary and primary stress marks
        	// before HTML decoding. String concatenation then flattens the decoded Spanned into
        	// plain text inside " [ ... ]".
        	pronStr = " [" + Html.fromHtml(pronStr.replace("<sub>&#124;</sub>", "ˌ").replace("<sup>&#124;</sup>", "ˈ")) + "]";
        	
        	entryNameStr.append(pronStr);
        	// 添加音标规则后，设置style
        	entryNameStr.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), entryNameStr.length()-pronStr.length()+1, entryNameStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	entryNameStr.setSpan(new AbsoluteSizeSpan(15, true), entryNameStr.length()-pronStr.length()+1, entryNameStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
        return entryNameStr;
    }
}
