/*
 * Adds nothing to AutoCompleteBaseAdapter and only passes the context and data to its constructor.
 */
package com.naver.android.globaldict.adapter;

import android.content.Context;

import org.json.JSONArray;

public class AutoCompleteENIDAdapter extends AutoCompleteBaseAdapter
{

    // 构造函数
    public AutoCompleteENIDAdapter(Context context, JSONArray autoData)
    {
        super(context,autoData);
    }

}
