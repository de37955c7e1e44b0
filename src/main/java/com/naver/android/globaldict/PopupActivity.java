/*
 * Shows a web page whose URL arrives in the POPUP_URL intent extra, in a WebView with JavaScript
 * enabled. Every navigation passes through processUrlWithBaseScheme. Intent:, line:, market: and
 * store web URLs are handed to other apps, which also closes the popup once the launch succeeds,
 * while all other URLs load in the WebView. Analytics tracking starts and stops with the
 * activity's visible lifetime.
 */
package com.naver.android.globaldict;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.analytics.tracking.android.EasyTracker;
import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.hybrid.HybridWebView;

import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;

/**
 * 弹出窗口 Activity.
 * 
 */
@SuppressLint("Registered")
public class PopupActivity extends BaseActivity
{
    public static final String POPUP_WEBVIEW_URL_INTENT_TAG = "POPUP_URL";
    
    private static final String MARKET_HTTP_SEARCH_STARTS_WITH = "http://market.android.com/search?";
    private static final String MARKET_HTTP_DEATILS_STARTS_WITH = "http://market.android.com/details?";

    private enum IntentQueryResult
    {
        NO_MATCHING_ACTIVITY
        ,
        OTHER_ACTIVITY
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_webview);

        String popupWebviewUrl = getIntent().getStringExtra(POPUP_WEBVIEW_URL_INTENT_TAG);

        // Without a URL there is nothing to show: the stack trace is logged, the activity
        // finishes, and the return skips all web view setup.
        if(popupWebviewUrl == null)
        {
            try
            {
                throw new Exception("you need put url into intent!") ;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                finish();
            }
            return;
        }

        WebView mPopupWebview = (WebView) findViewById(R.id.popup_webview_wv) ;

        WebSettings settings = mPopupWebview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Returning true cancels the WebView's own load; returning false lets it load the URL.
        mPopupWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                return processUrlWithBaseScheme(url);
            }
        });
        
        // The flag comes from preferences read at application startup; in compatibility mode,
        // loading goes through CommonUtil instead of loadUrl.
        if(!Global.IS_COMPATIBLE_MODE)
        {
            mPopupWebview.loadUrl(popupWebviewUrl);
        }
        else
        {
            CommonUtil.loadUrlUsingWebviewByCompatibleMode(mPopupWebview, popupWebviewUrl, this);
        }
    }

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics start and stop are paired with onStart and onStop, so the screen is tracked
		// only while it is visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

    public void onCloseBtnClick(View v)
    {
        finish();
    }

    private boolean processUrlWithBaseScheme(String l_sUrl)
    {
        boolean loadToWebview = false;
               // 统一小写比较
        String sUrl = l_sUrl.toLowerCase(Locale.US);

        if(sUrl.startsWith("intent:"))
        {
            Intent intent;
            try
            {
                // "intent:" is seven characters long, so this swaps the prefix for a lowercase
                // one; "INTENT:#Intent;package=com.example;end" is parsed as
                // "intent:#Intent;package=com.example;end".
                intent = Intent.parseUri("intent:" + l_sUrl.substring(7), Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and selector leaves resolution to the intent's action,
                // data and package, and BROWSABLE limits it to activities that accept links from a
                // browser.
                intent.setComponent(null);
                intent.setSelector(null);
                String marketPkg = intent.getPackage();
                // Without a non-empty package the URL is not intercepted, and the WebView tries to
                // load it.
                if(marketPkg == null)
                {
                    return loadToWebview;
                }
                if(marketPkg.length() == 0)
                {
                    return loadToWebview;
                }
            }
            catch (URISyntaxException e1)
            {
                e1.printStackTrace();
                return loadToWebview;
            }

            // An installed handler is launched; otherwise the store page for the intent's package
            // opens, and in both cases this popup closes (without a store app it stays open).
            IntentQueryResult result = queryIntentActivity(intent);
            // queryIntentActivity always returns one of the two values, so exactly one branch
            // runs.
            switch (result)
            {
                case NO_MATCHING_ACTIVITY:
                    goMarket(intent.getPackage());
                break;
                case OTHER_ACTIVITY:
                    launchingOtherAppsAndClose(intent);
                break;
            }

            // The URL always counts as handled here, so the WebView never loads an intent: URL
            // itself.
            return true;
        }
        else if(sUrl.startsWith("line:") || sUrl.startsWith("market:"))
        {
            try 
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndNormalize(Uri.parse(l_sUrl));
                launchingOtherAppsAndClose(intent);
            }
            catch (ActivityNotFoundException ex) 
            {
            	ex.printStackTrace();
            }
            return true;
        }
        else if(isMarketWeb(sUrl))
        {
            // The store web URL is opened by whichever app handles it, and the popup closes.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(l_sUrl));
            launchingOtherAppsAndClose(intent);
            return true;
        }
        
        return loadToWebview;
    }
    
    private void goMarket(String pkgName)
    {
        String specificDetailUrl = "market://details?id=" + pkgName;
        Intent intentMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(specificDetailUrl));
        // Without a store app the exception is logged and the popup stays open.
        try
        {
            launchingOtherAppsAndClose(intentMarket);
        }
        catch (ActivityNotFoundException ex)
        {
            ex.printStackTrace();
        }
    }
    
    private boolean isMarketWeb(String sUrl)
    {
        // Receives the lowercased URL, so the match ignores case.
        return sUrl.startsWith(MARKET_HTTP_DEATILS_STARTS_WITH)
                || sUrl.startsWith(MARKET_HTTP_SEARCH_STARTS_WITH);
    }
    
    
    private IntentQueryResult queryIntentActivity(Intent intent)
    {
    	IntentQueryResult result = null;
        // MATCH_DEFAULT_ONLY counts only activities that declare CATEGORY_DEFAULT, which are the
        // ones an implicit startActivity can reach; a null or empty list means there is no
        // handler.
        List<ResolveInfo> queryIntentActivities = GlobalDictApplication.getCurrentApplicationContext()
        		.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if(queryIntentActivities != null && !queryIntentActivities.isEmpty())
        {
            result = IntentQueryResult.OTHER_ACTIVITY;
        }
        else
        {
            result = IntentQueryResult.NO_MATCHING_ACTIVITY;
        }
        
        return result;
    }


     private void launchingOtherAppsAndClose(Intent intent)
     {
         // If startActivity throws ActivityNotFoundException, finish is skipped and the popup
         // stays open; the callers that catch the exception rely on this.
         startActivity(intent);
         
         PopupActivity.this.finish();
     }

	@Override
	protected HybridWebView getCurrentWebview()
	{
		// The popup's WebView is not handed to BaseActivity; this returns null.
		return null;
	}


}
