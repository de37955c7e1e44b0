/*
 * Turns JSON autocomplete items into styled text for the list rows, overriding the build and check
 * hooks of AutoCompleteAdapter. A headword comes from the first object of array "a": its "b"
 * string, plus an optional superscript taken from "d". Meanings come from array "n" (text in "o")
 * when it is non-empty, and otherwise from array "f" (text in "g"). Each meaning is HTML, so sub
 * and sup tags keep their meaning when rendered. Two more hooks decide whether the sound icon
 * applies and whether an item counts as an exact match for the typed keyword.
 */
package com.naver.android.globaldict.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;

import com.naver.android.globaldict.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoCompleteE2IDAdapter extends AutoCompleteAdapter
{

    // 构造函数
    public AutoCompleteE2IDAdapter(Context context, JSONArray autoData)
    {
        super(context,autoData);
    }

    /**
     * Only the first member of "a" is read. If "a" or its first object is absent, the result is an
     * empty builder.
     */
    @Override
    protected SpannableStringBuilder buildExactMatchingEntryName(JSONObject objItem)
    {
        SpannableStringBuilder entryNameStr = new SpannableStringBuilder();
        JSONArray entryMemberList = objItem.optJSONArray("a");
        if (entryMemberList != null)
        {
            JSONObject entryMemberItem = entryMemberList.optJSONObject(0);
            if (entryMemberItem != null)
            {
                entryNameStr.append(entryMemberItem.optString("b", ""));
                
                // 添加上角标
                String sup = entryMemberItem.optString("d", "");
                // A superscript of "" or "0" means none. Both spans cover just the final
                // character, so "bank" plus "2" styles index 4 to 5.
                if(sup.length() > 0 && !sup.equals("0")){
                	entryNameStr.append(sup);
                    entryNameStr.setSpan(new SuperscriptSpan(), entryNameStr.length()-1, entryNameStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The second argument true makes 12 a dip size rather than a pixel size.
                    entryNameStr.setSpan(new AbsoluteSizeSpan(12, true), entryNameStr.length()-1, entryNameStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        
        return entryNameStr;
    }
    
    /**
     * Meanings from "n" win whenever that array has at least one element. The "f" array is
     * consulted only when "n" is missing or empty.
     */
    @Override
    protected SpannableStringBuilder buildExactMatchingEntryMean(JSONObject objItem)
    {
        SpannableStringBuilder itemStr = new SpannableStringBuilder();
        JSONObject meanItem;
        JSONArray prnpMeansArray = objItem.optJSONArray("n");
        if (prnpMeansArray != null && prnpMeansArray.length() > 0)
        {
        	int prnpMeansLength = prnpMeansArray.length();
        	// With two or more meanings, each one is numbered on its own line, as "1. first" then
        	// a newline and "2. second". A lone meaning gets no number.
        	if (prnpMeansLength > 1)
        	{
            	for (int i = 0; i < prnpMeansLength; i++)
            	{
            		itemStr.append(Integer.toString(i+1)).append(".");
            		// The colour span covers the last two characters, which for numbers 1 to 9 are
            		// the digit and the dot. The italic span covers only the digit.
            		itemStr.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), itemStr.length()-2, itemStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    itemStr.setSpan(new StyleSpan(Typeface.ITALIC), itemStr.length()-2, itemStr.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    itemStr.append(" ");
                    
            		// An element that is not an object still gets its number and space, but no
            		// text and no newline, so the next number follows on the same line.
            		meanItem = prnpMeansArray.optJSONObject(i);
            		if(meanItem != null)
            		{
            			// 使用 html 对 sub sup 等标签做语义上的特殊处理
            			itemStr.append(Html.fromHtml(meanItem.optString("o")));
            			// The newline goes only between meanings, so the text never ends with a
            			// line break.
            			if (i < prnpMeansLength - 1) 
            				itemStr.append("\n");           				
            		}
            	}
        	}
        	else
        	{
        		meanItem = prnpMeansArray.optJSONObject(0);
        		if(meanItem != null)
        		{
        			itemStr.append(Html.fromHtml(meanItem.optString("o")));
        		}
        	}
        }
        else
        {
            // This is the same layout as the "n" branch, reading "g" instead of "o".
            JSONArray itemMeansArray = objItem.optJSONArray("f");
            if (itemMeansArray != null)
            {
                int itemAryLength = itemMeansArray.length();
                if (itemAryLength > 0)
                {
                	if (itemAryLength > 1)
                	{
                		for (int i = 0; i < itemAryLength; i++)
                		{
                    		itemStr.append(Integer.toString(i+1)).append(".");
                    		itemStr.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), itemStr.length()-2, itemStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            itemStr.setSpan(new StyleSpan(Typeface.ITALIC), itemStr.length()-2, itemStr.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            itemStr.append(" ");
                            
                    		meanItem = itemMeansArray.optJSONObject(i);
                    		if(meanItem != null)
                    		{
                    			itemStr.append(Html.fromHtml(meanItem.optString("g")));
                    			if (i < itemAryLength - 1) 
                    				itemStr.append("\n");           				
                    		}
                		}
                	}
                	else
                	{
                		meanItem = itemMeansArray.optJSONObject(0);
                		if(meanItem != null)
                		{
                			itemStr.append(Html.fromHtml(meanItem.optString("g")));
                		}
                	}
                }                  
            }
        }
        
        return itemStr;
    }
    
    /**
     * Joins every meaning on one line with ", ", as ["a","b"] giving "a, b". The separator is
     * added even for a non-object element, which leaves an empty slot between commas.
     */
    @Override
    protected SpannableStringBuilder buildWordCardEntryMean(JSONObject objItem)
    {
        SpannableStringBuilder itemStr = new SpannableStringBuilder();
        JSONObject meanItem;
        JSONArray prnpMeansArray = objItem.optJSONArray("n");
        if (prnpMeansArray != null && prnpMeansArray.length() > 0)
        {
        	int prnpMeansLength = prnpMeansArray.length();
        	for (int i = 0; i < prnpMeansLength; i++)
        	{
        		meanItem = prnpMeansArray.optJSONObject(i);
        		if(meanItem != null)
        		{
        			itemStr.append(Html.fromHtml(meanItem.optString("o")));       				
        		}
        		if(i+1 < prnpMeansLength)
					itemStr.append(", ");  
        	}
        }
        else
        {
            JSONArray itemMeansArray = objItem.optJSONArray("f");
            if (itemMeansArray != null)
            {
                int itemAryLength = itemMeansArray.length();
                for (int i = 0; i < itemAryLength; i++)
                {
                	meanItem = itemMeansArray.optJSONObject(i);
                	if(meanItem != null)
                	{
                		itemStr.append(Html.fromHtml(meanItem.optString("g")));      				
                	}
                	if(i+1 < itemAryLength)
						itemStr.append(", "); 
                }                  
            }
        }	
        
        return itemStr;
    }
    
    /**
     * Builds a single row: the headword at 22dip, with the typed prefix in green and the rest in
     * black, then a space and the comma-joined meanings.
     */
    @Override
    protected SpannableStringBuilder buildEntryNameAndMean(JSONObject objItem, String currentKeyWord)
    {
        SpannableStringBuilder autoDataSpanBuilder = new SpannableStringBuilder();
        
        JSONArray entryMemberList = objItem.optJSONArray("a");
        if (entryMemberList != null)
        {
            JSONObject entryMemberItem = entryMemberList.optJSONObject(0);
            if (entryMemberItem != null)
            {
            	autoDataSpanBuilder.append(entryMemberItem.optString("b", ""));
                autoDataSpanBuilder.setSpan(new AbsoluteSizeSpan(22, true), 0, autoDataSpanBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                
                // 添加上角标
                String sup = entryMemberItem.optString("d", "");
                if(sup.length() > 0 && !sup.equals("0")){
                	autoDataSpanBuilder.append(sup);
                    autoDataSpanBuilder.setSpan(new SuperscriptSpan(), autoDataSpanBuilder.length()-1, autoDataSpanBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    autoDataSpanBuilder.setSpan(new AbsoluteSizeSpan(12, true), autoDataSpanBuilder.length()-1, autoDataSpanBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }   
         
        // currentKeyWord must not be null. Highlighting is skipped when the headword, superscript
        // included, is shorter than the keyword.
        int keyWordLength = currentKeyWord.length();
        if(autoDataSpanBuilder.length() >= keyWordLength){
        	// 高亮范围要跳过关键词范围内的空格
        	int count = 0;
        	int fromIndex = 0;
        	fromIndex = autoDataSpanBuilder.toString().indexOf(" ");
            while (fromIndex != -1 && (fromIndex < keyWordLength+count)) {  
            	count++;
            	fromIndex ++;
            	fromIndex = autoDataSpanBuilder.toString().indexOf(" ", fromIndex);
            }
            // Counting spaces can push the end past the text, so the span is set only when it
            // still fits.
            if((keyWordLength+count) <= autoDataSpanBuilder.length()){
            	autoDataSpanBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#2AC426")), 0, keyWordLength+count, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);    
                // The black span is added only when characters remain after the highlight, since a
                // zero-length span would add nothing.
                if((keyWordLength+count) < autoDataSpanBuilder.length()){
                	autoDataSpanBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), keyWordLength+count, autoDataSpanBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // Appended after the spans are set, and the EXCLUSIVE_EXCLUSIVE spans do not grow over it
        // or over the meanings.
        autoDataSpanBuilder.append(" ");
        
        JSONObject meanItem;
        JSONArray prnpMeansArray = objItem.optJSONArray("n");
        if (prnpMeansArray != null && prnpMeansArray.length() > 0)
        {
        	int prnpMeansLength = prnpMeansArray.length();
        	for (int i = 0; i < prnpMeansLength; i++)
        	{
        		meanItem = prnpMeansArray.optJSONObject(i);
        		if(meanItem != null)
        		{
        			autoDataSpanBuilder.append(Html.fromHtml(meanItem.optString("o")));       				
        		}
        		if(i+1 < prnpMeansLength)
					autoDataSpanBuilder.append(", ");  
        	}
        }
        else
        {
            JSONArray itemMeansArray = objItem.optJSONArray("f");
            if (itemMeansArray != null)
            {
                int itemAryLength = itemMeansArray.length();
                for (int i = 0; i < itemAryLength; i++)
                {
                	meanItem = itemMeansArray.optJSONObject(i);
                	if(meanItem != null)
                	{
                		autoDataSpanBuilder.append(Html.fromHtml(meanItem.optString("g")));      				
                	}
                	if(i+1 < itemAryLength)
						autoDataSpanBuilder.append(", "); 
                }                  
            }
        }       
        return autoDataSpanBuilder;
    }
    
	/**
	 * Returns true unless the fast-mode online pronunciation status is on. In that case it returns
	 * true only when the first entry of the first member's "p" has "q" equal to "1"; every missing
	 * level yields false.
	 */
	@Override
	protected boolean isMp3Exsit(JSONObject objItem)
	{
		boolean isSoundExist = true;
		if(CommonUtil.getE2idUsingOnlinePronStatusByFastMode()){
			isSoundExist = false;
			JSONArray entryMemberList = objItem.optJSONArray("a");
	        if (entryMemberList != null)
	        {
	            JSONObject entryMemberItem = entryMemberList.optJSONObject(0);
	            if (entryMemberItem != null)
	            {
                    JSONArray pronlist = entryMemberItem.optJSONArray("p");
                    if (pronlist != null && pronlist.length() > 0)
                    {
                        JSONObject pronObj = pronlist.optJSONObject(0);
                        if(pronObj != null){
                        	// 1 有音标 ， 0 无音标,不显示音标和小喇叭
                        	String isExist = pronObj.optString("q");
                        	if(isExist.equals("1"))
                        		isSoundExist = true;
                        }
                    }
	            }
	        }
		}		
		return isSoundExist;
	}

	/**
	 * A null item or a missing headword leaves entry as "", which matches only an empty keyword.
	 */
	@Override
	protected boolean isCurrentItemExatMatching(JSONObject objItem, String currentKeyWord)
	{
		boolean isExatMacthing = false;
		String entry = "";
    	if(objItem != null){
			JSONArray entryMemberList = objItem.optJSONArray("a");
			if (entryMemberList != null)
			{
				JSONObject entryMemberItem = entryMemberList.optJSONObject(0);
				if (entryMemberItem != null)
				{
					entry = entryMemberItem.optString("b", "");
				}
			}    		
    	}
    	// Only lengths are compared, not characters: "ice cream" has 8 non-space characters and
    	// matches any 8-character keyword, such as "icecream".
    	if((entry.replace(" ", "").length()) == currentKeyWord.length()){
    		isExatMacthing = true;
    	}
    	
    	return isExatMacthing;
	}
    
}
