/*
 * Decides how the hybrid WebView handles navigation, page loads and load errors for the
 * HybridInterface it is built with. shouldOverrideUrlLoading first tries processUrlWithBaseScheme,
 * which hands intent:, line:, market: and market web URLs to outside activities. When the host is
 * MainActivity, it then opens FACEBOOK_TAG or TWITTER_TAG links in a popup page. On
 * GINGERBREAD_MR1, TWITTER_TAG pages also open in a popup when they start, and the WebView goes
 * back once they finish. Two error codes open a single PageErrorPopupActivity, guarded by the
 * static POPUP_ERROR_PAGE_SHOWING flag that every instance shares.
 */
package com.naver.android.hybrid;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.naver.android.globaldict.GlobalDictApplication;
import com.naver.android.globaldict.MainActivity;
import com.naver.android.globaldict.PageErrorPopupActivity;
import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.LogUtil;
import com.naver.android.globaldict.util.StatsUtil;
import com.naver.android.hybrid.pluginapi.HybridInterface;

import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;

public class HybridWebViewClient extends WebViewClient {

    private HybridInterface mHybridInterface;

    /**
     * Constructor.
     *
     */
    public HybridWebViewClient(HybridInterface hybridInterface) {
        mHybridInterface = hybridInterface;
    }
      
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    	// Only when the host is MainActivity; the URL also opens in a popup page while this
    	// WebView keeps loading it.
    	if (url.contains(TWITTER_TAG) && Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) {
    		if (mHybridInterface instanceof MainActivity) {
	    		MainActivity mainActivity = (MainActivity)mHybridInterface.getActivity();
	    		mainActivity.openPopupPageWithUrl(url);
    		}
    	}
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    	super.onPageFinished(view, url);
    	
    	if (url.contains(TWITTER_TAG) && Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) {
    		if (mHybridInterface instanceof MainActivity) {
	    		// Steps this WebView back off the page that onPageStarted sent to the popup.
	    		view.goBack();
    		}
    	}
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtil.d(url);
        // Returning true tells the WebView not to load the URL itself.
        boolean handled = processUrlWithBaseScheme(url);
        if (handled) {
            return true;
        } else {
            // 공유하기 버튼을 눌렀을 때 시스템창이 열리지 않고
            // 새로운 webview 창이 열리도록 한다.
            if (mHybridInterface instanceof MainActivity) {
                // A link containing either tag opens in a new popup page instead of replacing the
                // current page.
                if ((url.contains(FACEBOOK_TAG) || url.contains(TWITTER_TAG)) && mHybridInterface instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity)mHybridInterface.getActivity();
                    mainActivity.openPopupPageWithUrl(url);
                    return true;
                }
            }

            // Any other URL gets the default WebViewClient decision.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    
    @Override
    public void onReceivedError(WebView view, final int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        // Only codes -14 and -1 are treated as page errors here; every other code gets just the
        // default handling.
        if (errorCode == -14 || errorCode == -1) {
            // SDCard 에러인 경우 인터넷 오류와 구분하여야 하므로 테스트를 위해 별도 로그 남김.
            if (failingUrl.indexOf("file:///mnt/sdcard") == 0) {
                // The existence check is reported as the string "true" or "false" along with the
                // error code.
                String isWebSDCardResExsit = "true";
                if (!CommonUtil.checkWebResExsitInSDCard(failingUrl)) {
                    isWebSDCardResExsit = "false";
                }
                StatsUtil.sendPageNotFoundErrorLog(isWebSDCardResExsit, Integer.toString(errorCode));
            }

            // The static flag stops repeated errors, even from several WebViews, from stacking
            // popups; this class only sets it to true, and until it is set back to false no
            // further popup opens.
            if(!POPUP_ERROR_PAGE_SHOWING) {
                POPUP_ERROR_PAGE_SHOWING = true;

                Activity activity = mHybridInterface.getActivity();
                Intent intent = new Intent(activity, PageErrorPopupActivity.class);

                activity.startActivityForResult(intent, PageErrorPopupActivity.PAGE_ERROR_POPUP_ACTIVITY_REQ_CODE);
            }
        }
    }

    private boolean processUrlWithBaseScheme(String url) {

        boolean handled = false;

        // The lowercased copy is used only for the market web check, so an uppercase URL with the
        // MARKET_HTTP_SEARCH_STARTS_WITH prefix still matches; the scheme tests below use the
        // original URL and are case-sensitive.
        String compareUrl = url.toLowerCase(Locale.US);

        if (url.startsWith("intent:")) {
            Intent intent;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                e.printStackTrace();
                // A malformed intent: URL returns false, so the WebView falls back to its default
                // handling.
                return handled;
            }

            // Adding BROWSABLE and clearing the component and selector leave only action, data and
            // categories to resolve the intent, so the page cannot name a specific activity.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                intent.setSelector(null);
            }

            IntentQueryResult result = queryIntentActivity(intent);
            if (result == IntentQueryResult.NO_MATCHING_ACTIVITY) {
                // 처리할 앱이 없으면 마켓으로 이동한다.
                String pkg = intent.getPackage();
                // Without a package there is no store page to open, so the URL is left unhandled.
                if (pkg == null || pkg.length() == 0) {
                    return handled;
                }
                goMarket(pkg);
                handled = true;
                return handled;
            }

            // Only OTHER_ACTIVITY can reach here, so the intent is started; the URL counts as
            // handled either way.
            switch (result) {
                case OTHER_ACTIVITY:
                    mHybridInterface.getActivity().startActivity(intent);
                    break;
                default:
                    break;
            }
            handled = true;
        } 
        // 네이버앱에서 읽을 수 없는 url 중 네이버와 연관된 url 인 경우 외부 앱이나 브라우저가 실행되도록 한다.
        else if (url.startsWith("line:") || url.startsWith("market:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                mHybridInterface.getActivity().startActivity(intent);
            }
            catch(ActivityNotFoundException e) {
                e.printStackTrace();
            }

            // The URL counts as handled even when no activity takes the scheme, so the WebView
            // does not try to load it.
            handled = true;

        } 
        // 웹이지만 특정 처리가 필요한것들.
        else if (isMarketWeb(compareUrl)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mHybridInterface.getActivity().startActivity(intent);
            handled = true;
        }

        return handled;
    }

    private static final String FACEBOOK_TAG = "facebook.com";
    private static final String TWITTER_TAG = "twitter.com";
    
    private static final String MARKET_HTTP_DEATILS_STARTS_WITH = "http://market.android.com/details?";
    private static final String MARKET_HTTP_SEARCH_STARTS_WITH = "http://market.android.com/search?";
    
    private void goMarket(String pkg) {
        try {
            String marketUrl = "market://details?id=" + pkg;
            Intent intentMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
            mHybridInterface.getActivity().startActivity(intentMarket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private boolean isMarketWeb(String url) {
        return url.startsWith(MARKET_HTTP_DEATILS_STARTS_WITH)
                || url.startsWith(MARKET_HTTP_SEARCH_STARTS_WITH);
    }

    private IntentQueryResult queryIntentActivity(Intent intent) {
        Context context = GlobalDictApplication.getCurrentApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, the ones an
        // implicit startActivity can launch.
        List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (infoList == null || infoList.isEmpty()) {
            return IntentQueryResult.NO_MATCHING_ACTIVITY;
        } else {
            return IntentQueryResult.OTHER_ACTIVITY;
        }
    }

    private enum IntentQueryResult {
        NO_MATCHING_ACTIVITY,
        OTHER_ACTIVITY
    }

    public static boolean POPUP_ERROR_PAGE_SHOWING = false;
}
