/*
 * Hosts web pages in a WebView that is bound to the host activity through HybridInterface and
 * bridged to native plugins. Each constructor stores the context as the HybridInterface, installs
 * the chrome and navigation clients, picks a layer type and then calls setup. setup configures the
 * settings and builds PluginManager, NativeToJsMessageQueue and ExposedJsApi, in that order,
 * before exposing the API to page script. Native code sends script and plugin results through the
 * message queue. loadUrl holds back loading while CommonUtil reports unzipping, and a back key
 * press can be handed to the page once for each request through the custom back flag.
 */
package com.naver.android.hybrid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.naver.android.globaldict.Global;
import com.naver.android.globaldict.model.CustomTitle;
import com.naver.android.globaldict.util.AppConfigUtil;
import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.LogUtil;
import com.naver.android.hybrid.pluginapi.HybridInterface;
import com.naver.android.hybrid.pluginapi.PluginManager;
import com.naver.android.hybrid.pluginapi.PluginResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class HybridWebView extends WebView {
    public static final String TAG = "HybridWebView";
    ExposedJsApi exposedJsApi;
    NativeToJsMessageQueue jsMessageQueue;

    /**
     * Page details set by callers and returned by the getters below; this class itself never reads
     * them.
     */
    private String pageType;
    private String keyWord;
    private CustomTitle customTitle;

    // 각 webview에서 백버튼을 눌렀을 때 자체 기능에 사용하도록 웹페이지가 요청한 경우는 
    // 이 flag == true 이어야 한다. - 앱에서 알아서 false로 바꿔준다.
    private boolean mShouldWebpageCustomBackEvent = false;

    /**
     * Observer for every key press the view receives; it is told before the back handling and
     * cannot consume the event.
     */
    public interface OnKeyDownLisenter {
        public void onKeyDown(int keyCode, KeyEvent event);
    };

    private OnKeyDownLisenter mKeyDownLisenter;

    // a plugin use this interface to communitcate to Main
    private HybridInterface mHybridInterface;

    public PluginManager pluginManager;

    public HybridWebView(Context context) {
        super(context);
        // The context must implement HybridInterface: both client constructors below cast it
        // without checking, and setup calls getActivity on the stored reference.
        if(HybridInterface.class.isInstance(context)) {
            mHybridInterface = (HybridInterface) context;
        } else {
            Log.d(TAG, "Your activity must implement HybridInterface to work");
        }
        setWebChromeClient(new HybridWebChromeClient((HybridInterface) context, this));
        setWebViewClient(new HybridWebViewClient((HybridInterface) context));

        // Lollipop and later render in hardware, Honeycomb up to Lollipop in software; below
        // Honeycomb the layer type is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if(CommonUtil.isOrGreaterThanLollipop()) {
                setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
        // setup runs last because it reads mHybridInterface, which is assigned above.
        setup();
    }

    public HybridWebView(Context context, AttributeSet attrs) {
        // Same steps as the one-argument constructor, with the XML attributes passed on to
        // WebView.
        super(context, attrs);

        if(HybridInterface.class.isInstance(context)) {
            mHybridInterface = (HybridInterface) context;
        } else {
            Log.d(TAG, "Your activity must implement HybridInterface to work");
        }

        setWebChromeClient(new HybridWebChromeClient((HybridInterface) context, this));
        setWebViewClient(new HybridWebViewClient((HybridInterface) context));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if(CommonUtil.isOrGreaterThanLollipop()) {
                setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
        setup();
    }

    public HybridWebView(Context context, AttributeSet attrs, int defStyle) {
        // Same steps as the one-argument constructor, with the attributes and default style passed
        // on to WebView.
        super(context, attrs, defStyle);
        if(HybridInterface.class.isInstance(context)) {
            mHybridInterface = (HybridInterface) context;
        } else {
            Log.d(TAG, "Your activity must implement HybridInterface to work");
        }

        setWebChromeClient(new HybridWebChromeClient((HybridInterface) context, this));
        setWebViewClient(new HybridWebViewClient((HybridInterface) context));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if(CommonUtil.isOrGreaterThanLollipop()) {
                setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
        setup();
    }

    @Override
    public void loadUrl(final String url) {
        // init runs on every call, including each delayed retry below.
        pluginManager.init();

        // While unzipping is flagged, the load is retried every 5000 ms, and each retry comes back
        // through this method and checks the flag again; a URL requested at 0 s during an unzip
        // that ends at 12 s is checked at 5 s and 10 s and finally loads at about 15 s.
        if(CommonUtil.isUnZipping) {
            // 압축 해제 중이면 5초 뒤 UI 스레드에서 다시 로드한다.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cancelling the one-shot Timer ends its background thread; each retry creates
                    // a fresh Timer.
                    timer.cancel();
                    // The TimerTask runs on the Timer's thread, but WebView calls must be made on
                    // the UI thread.
                    mHybridInterface.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadUrl(url);
                        }
                    });

                }
            } , 5000);
        } else {
            super.loadUrl(url);
        }
    }

    /**
     * Set custom KeyEvent handler. Use this when the stock implemenation does
     * not do what your app needs.
     * 
     * @param keydownLisenter
     */
    public void setKeyDownLisenter(OnKeyDownLisenter keydownLisenter) {
        mKeyDownLisenter = keydownLisenter;
    }

    /**
     * Custom handling for onKeyDown
     * @param keyCode 
     * @param event
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.d("webview onkeydown fired");
        // The listener sees every key press, back included, before the back handling below, and
        // its result does not change the return value.
        if (mKeyDownLisenter != null) {
            mKeyDownLisenter.onKeyDown(keyCode, event);
        }

        // Only a back key-down that comes after the page asked for custom back handling goes to
        // the page; the flag is cleared first, so each request covers a single back press.
        if (keyCode == KeyEvent.KEYCODE_BACK
            && event.getAction() == KeyEvent.ACTION_DOWN
            && mShouldWebpageCustomBackEvent) {

            mShouldWebpageCustomBackEvent = false;
            // The page's script function runs through this class's loadUrl, so while unzipping
            // this call is deferred too.
            String url = "javascript:NaverDict.communiteUtils.backBtnClick4ClosingArea()";
            // 백버튼을 눌렀을 때 웹페이지에서 처리하도록 메시지를 쏘면, 반드시 여기서 return 하고 다른 처리는 하지 않아야 한다.
            loadUrl(url);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        // Returning true consumes the back press, so neither the WebView nor the activity
        // navigates back.
        return true;
    }

    /**
     * Initializes all the views and listeners
     */
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void setup() {

        setInitialScale(0);
        setVerticalScrollBarEnabled(false);
        requestFocusFromTouch();
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        // Set the custom user agent in WEB
        String USER_AGENT_KEY = "NAVER(inapp; " + Global.USER_AGENT_KEY_APP_NAME_FOR_WEBVIEW + "; 100; "
            + CommonUtil.getAppVersionName(getContext())
            + ")";
        // The result is the default agent string, a space, then the parenthesized tag made of the
        // app-name constant, the fixed 100 and the app version name.
        String ua = settings.getUserAgentString() + " " + USER_AGENT_KEY;
        settings.setUserAgentString(ua);

        try {
            // setNavDump is looked up by reflection; where it does not exist,
            // NoSuchMethodException is caught below and setup carries on.
            Method gingerbread_getMethod = WebSettings.class.getMethod("setNavDump", new Class[] { Boolean.TYPE });

            boolean is_gingerbread = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
            // It is invoked only below Honeycomb and only for the manufacturer matched here.
            if (is_gingerbread && Build.MANUFACTURER.contains("HTC")) {
                // HTC devices on 2.3 (gingerbread)
                // under the hood call webSettings.setNavDump(true)
                gingerbread_getMethod.invoke(settings, true);
            }

        } catch (NoSuchMethodException e) {
            // This is expected. We don't really know if this is a Gingerbread
            // device.

            Log.d(TAG, "We are on a modern version of Android, we will deprecate HTC 2.3 devices in 2.8");
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "Doing the NavDump failed with bad arguments");
        } catch (IllegalAccessException e) {
            // This should never happen: IllegalAccessException means this isn't
            // Android anymore.
            Log.d(TAG, "This should never happen: IllegalAccessException means this isn't Android anymore");
        } catch (InvocationTargetException e) {
            // This should never happen: OR this is Gingerbread.
            Log.d(TAG, "This should never happen: InvocationTargetException means this isn't Android anymore.");
        }

        settings.setSaveFormData(false);
        settings.setSavePassword(false);

        // The guard limits this call to API levels above ICE_CREAM_SANDWICH_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        // Enable database
        String databasePath = mHybridInterface.getActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();

        // Web SQL databases and the geolocation database share the app-private "database"
        // directory.
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(databasePath);
        // enable navigator.geolocation

        settings.setGeolocationDatabasePath(databasePath);

        // enable Web Storage: local storage, etc.
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);

        // Enable AppCache
        String pathToCache = mHybridInterface.getActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Start up the plugin manager
        pluginManager = new PluginManager(this, mHybridInterface);

        jsMessageQueue = new NativeToJsMessageQueue(this, mHybridInterface);

        
        // Creation order matters: ExposedJsApi takes both the plugin manager and the message
        // queue, and exposeJsInterface then needs exposedJsApi.
        exposedJsApi = new ExposedJsApi(pluginManager, jsMessageQueue);

        exposeJsInterface();

        // 개발모드일 때 webview 내에서 web inspector 를 활성화하기 위해 remote debugging 활성화
        if(   AppConfigUtil.getInstance().isDebug()
           && CommonUtil.isOrGreaterThanKikat()) {
            // Remote debugging is turned on only in a debug app configuration on KitKat or later.
            setWebContentsDebuggingEnabled(true);
        }

        if(CommonUtil.isOrGreaterThanLollipop()) {
            // Third-party cookie acceptance is set for each WebView from Lollipop on.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }
    }

    @SuppressLint({"AddJavascriptInterface", "AndroidLintAddJavascriptInterface"})
    private void exposeJsInterface() {
        int SDK_INT = android.os.Build.VERSION.SDK_INT;
        // isCompatible is true for SDK 11 to 13, where the bridge is turned off, as it is below 9;
        // for example SDK 12 and SDK 8 skip it, while SDK 19 exposes it.
        boolean isCompatible = SDK_INT >= 11 && SDK_INT <= 13 ? true : false;

        if(isCompatible || SDK_INT < 9) {
            Log.i(TAG, "Disabled addJavascriptInterface() bridge since Android version is old.");

        // Bug being that Java Strings do not get converted to JS strings automatically.
        // This isn't hard to work-around on the JS side, but it's easier to just
        // use the prompt bridge instead.
        } else if (SDK_INT < 11 && Build.MANUFACTURER.equals("unknown")) {
            // Below SDK 11 the bridge is also skipped when the manufacturer reads "unknown".
            Log.i(TAG, "Disabled addJavascriptInterface() bridge callback due to a bug on the 2.3 emulator");
        } else {
            // Page script reaches ExposedJsApi under this JavaScript name.
            addJavascriptInterface(exposedJsApi, "_cordovaNative");
        }
    }

    public void sendJavascript(String statement) {
        // Script is not run here directly; it is queued in jsMessageQueue, which setup created, as
        // are plugin results below.
        jsMessageQueue.addJavaScript(statement);
    }

    public void sendPluginResult(PluginResult result,String callbackId) {
        jsMessageQueue.addPluginResult(result, callbackId);
    }

    public void postMessage(String id, Object data) {
        if(pluginManager!=null)
            pluginManager.postMessage(id, data);
    }

    public HybridInterface getHybridInterface() {
        return mHybridInterface;
    }

    /**
     * Set by callers when the page wants the next back press; onKeyDown clears it after one use.
     */
    public void setShouldWebpageCustomBackEvent(boolean shouldWebpageCustomBackEvent) {
        mShouldWebpageCustomBackEvent = shouldWebpageCustomBackEvent;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }
    
    
    /**
     * 검색 키워드.
     * 
     * @param keyword
     */
    public void setKeyword(String keyword) {
        this.keyWord = keyword;
    }

    /**
     * 커스텀된 타이틀의 정보(이미지와 텍스트 등의 데이터를 가짐).
     * 
     * @param customTitle
     */
    public void setCustomTitle(CustomTitle customTitle) {
        this.customTitle = customTitle;
    }

    public String getPageType() {
        return pageType;
    }


    public String getKeyWord() {
        return this.keyWord;
    }
    
    public CustomTitle getCustomTitle() {
        return this.customTitle;
    }
    
}
