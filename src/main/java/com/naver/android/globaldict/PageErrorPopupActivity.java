/*
 * Full-screen error notice. Its back and home buttons, and the hardware back key, finish it with
 * distinct result codes so the screen that started it can react.
 */
package com.naver.android.globaldict;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.naver.android.hybrid.HybridWebView;
import com.naver.android.hybrid.HybridWebViewClient;

@SuppressLint("Registered")
/**
 * 显示“页面出现错误，预计在一段时间后才能恢复正常，感谢您的理解，点返回按钮回上一个页面。”的页面.
 */
public class PageErrorPopupActivity extends BaseActivity
{
    /**
     * A request code for starting this popup, and two result codes that tell the caller whether
     * the user chose back or home.
     */
    public static final int PAGE_ERROR_POPUP_ACTIVITY_REQ_CODE = 2182;
    public static final int PAGE_ERROR_POPUP_ACTIVITY_RESULT_CODE_BACK = 2183;
    public static final int PAGE_ERROR_POPUP_ACTIVITY_RESULT_CODE_HOME = 2184;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_error_popup_activity);
    }
    
    public void onBackBtnClick(View v)
    {
        setResult(PAGE_ERROR_POPUP_ACTIVITY_RESULT_CODE_BACK);
        finish();
    }

    public void onHomeBtnClick(View v)
    {
        setResult(PAGE_ERROR_POPUP_ACTIVITY_RESULT_CODE_HOME);
        finish();
    }

    @Override
    public void finish()
    {
        // Every way out closes here, so the next page error in any screen shows the popup again.
        HybridWebViewClient.POPUP_ERROR_PAGE_SHOWING = false;
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result;
        
        // The back key is consumed and reported the same way as the back button; every other key
        // gets the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            setResult(PAGE_ERROR_POPUP_ACTIVITY_RESULT_CODE_BACK);
            finish();
            
            result = true;
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }
        
        return result;
    }

    @Override
    protected HybridWebView getCurrentWebview()
    {
        // This screen has no web view, so BaseActivity gets null.
        return null;
    }
}
