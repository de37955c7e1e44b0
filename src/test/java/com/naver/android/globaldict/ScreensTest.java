/*
 * Drives MainActivity under Robolectric to open its child screens, then builds each started
 * activity from the intent its shadow captured, acts on it, and hands its result back with
 * receiveResult. Page actions go through Bridge.exec on the current HybridWebView. Loaded pages
 * are checked through the shadow's last loaded URL, not by rendering. Each test starts from a
 * fresh device setup, an emptied webview pool and a cleared request log on the test server.
 * tearDown winds MainActivity down and resets the static popup-error flag.
 */
package com.naver.android.globaldict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.HybridWebviewFactory;
import com.naver.android.globaldict.view.PullToShowLinearLayout;
import com.naver.android.hybrid.HybridWebView;
import com.naver.android.hybrid.HybridWebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Map;

import host.Device;
import standin.AppRunner;

/** SinglePageActivity, PopupActivity and PageErrorPopupActivity as MainActivity opens them. */
@RunWith(AppRunner.class)
public class ScreensTest {

    /**
     * Prefix of every locally served page URL; an expected URL is this plus the path passed to the
     * plugin, for example HTML + "/dict.html#/trans".
     */
    private static final String HTML = Global.WEB_RES_ROOT_PATH_URI_HEADER + "html";

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        // Pooled webviews from an earlier test would still belong to that test's MainActivity, so
        // the pool is emptied before a new one is built.
        HybridWebviewFactory.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Requests made while MainActivity starts up are dropped, so later counts of /linedict/l
        // reports see only what a test triggers.
        AppRunner.server().clearRequests();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // The flag is static and outlives the activity, so it is cleared here; otherwise a value
        // left by one test could change whether the next test's errors open a popup.
        HybridWebViewClient.POPUP_ERROR_PAGE_SHOWING = false;
    }

    private HybridWebView top() {
        // The shown webview changes after back or home, so callers fetch it anew each time rather
        // than keeping it.
        return main.getCurrentShownWebview();
    }

    private static String url(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    private IntentForResult openSingle(boolean consumeBack) {
        // Asks the current page to open /dict.html#/trans as a single page, with consumeBack
        // passed along. The started-for-result intent is returned so a test can build
        // SinglePageActivity from it and later pass that activity's result back.
        new Bridge(top()).exec("CommonUtilPlugin", "openSingleViewWithUrl", "/dict.html#/trans", consumeBack, true);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    @Test
    public void singlePage() {
        SinglePageActivity single = Robolectric.buildActivity(SinglePageActivity.class, openSingle(true).intent).setup().get();
        HybridWebView page = single.getCurrentWebview();
        assertEquals(HTML + "/dict.html#/trans", url(page));
        // Back goes to the page while it asks, six times at most; then the screen closes.
        for (int i = 0; i < 6; i++) {
            single.onBackPressed();
            // Each of these presses loads the page's javascript handler instead of finishing the
            // screen.
            assertEquals("javascript:NaverDict.idenUserWriteTrans.deleteBtn4appBackBtnClick();", url(page));
            assertFalse(single.isFinishing());
        }
        // The seventh press is past the limit, so the activity finishes with RESULT_OK.
        single.onBackPressed();
        assertTrue(single.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(single).getResultCode());

        // Opened without consuming back, this single page is used to test the keyboard and closing
        // from the page.
        IntentForResult opened = openSingle(false);
        single = Robolectric.buildActivity(SinglePageActivity.class, opened.intent).setup().get();
        Bridge bridge = new Bridge(single.getCurrentWebview());
        InputMethodManager imm = single.getSystemService(InputMethodManager.class);
        bridge.exec("CommonUtilPlugin", "showSoftInputMethod");
        // Visibility is the record kept by the shadow InputMethodManager, not a drawn keyboard.
        assertTrue(shadowOf(imm).isSoftInputVisible());
        bridge.exec("CommonUtilPlugin", "hideSoftInputMethod");
        assertFalse(shadowOf(imm).isSoftInputVisible());
        // closeSingleView finishes the screen and puts the given path in its result. MainActivity
        // loads the page only once that result is delivered through receiveResult, giving HTML +
        // /dict.html#/trans/done.
        bridge.exec("CommonUtilPlugin", "closeSingleView", "/dict.html#/trans/done");
        assertTrue(single.isFinishing());
        shadowOf(main).receiveResult(opened.intent, shadowOf(single).getResultCode(), shadowOf(single).getResultIntent());
        assertEquals(HTML + "/dict.html#/trans/done", url(top()));
    }

    /** PopupActivity on a share link; its page follows another: the app started (it closes), or null. */
    private Intent follow(String link) {
        // Each call opens a new popup from MainActivity, so every follow() starts from the same
        // share page.
        main.openPopupPageWithUrl("https://www.facebook.com/sharer/sharer.php?u=x");
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WebView webView = (WebView) popup.findViewById(R.id.popup_webview_wv);
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=x", url(webView));
        // A true return means the popup dealt with the link by leaving, and the test expects that
        // case and finishing to go together.
        boolean left = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
        assertEquals(left, popup.isFinishing());
        if (!left) {
            ((ViewGroup) ((ViewGroup) webView.getParent()).getChildAt(0)).getChildAt(0).performClick(); // close
            assertTrue(popup.isFinishing());
        }
        // Null when the link stayed in the popup; otherwise the intent of the app or store page
        // the popup started.
        return shadowOf(popup).getNextStartedActivity();
    }

    @Test
    public void popupPage() throws Exception {
        // An intent: link naming no package loads in the popup; one nothing installed handles
        // opens its package's store page, and goes to the app once it is installed.
        assertNull(follow("intent://scan/#Intent;scheme=zxing;end"));
        // The same link with a package. Nothing resolves it yet, so the popup falls back to the
        // market details page for that package.
        String scan = "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end";
        assertEquals("market://details?id=com.example.scanner", follow(scan).getDataString());
        // Registering a resolve entry for the parsed intent, with the BROWSABLE category, lets the
        // package manager resolve the intent built from this link, so the package counts as
        // installed.
        Intent app = Intent.parseUri(scan, Intent.URI_INTENT_SCHEME).addCategory(Intent.CATEGORY_BROWSABLE);
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(app, new ResolveInfo());
        // Now the popup starts the app itself: the data becomes the zxing scheme URL and the
        // package is kept.
        Intent started = follow(scan);
        assertEquals("zxing://scan/", started.getDataString());
        assertEquals("com.example.scanner", started.getPackage());
        // line: (and market:) links leave for the app of their scheme.
        started = follow("line://msg/text/hello");
        assertEquals(Intent.ACTION_VIEW + " line://msg/text/hello", started.getAction() + " " + started.getDataString());
    }

    @Test
    public void popupStaysOpenOnAnAppLinkWithoutAStoreApp() {
        // With checkActivities on, startActivity throws when no activity resolves the intent. With
        // neither the app nor a store app present the popup cannot leave and stays open, though it
        // still reports the link as handled.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.openPopupPageWithUrl("https://www.facebook.com/sharer/sharer.php?u=x");
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WebView webView = (WebView) popup.findViewById(R.id.popup_webview_wv);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));
        assertFalse(popup.isFinishing());
    }

    private void fail(int errorCode, String url) {
        // Reports a load error on the current MainActivity page through its webview client, as the
        // WebView itself would.
        shadowOf(top()).getWebViewClient().onReceivedError(top(), errorCode, "error", url);
    }

    /** PageErrorPopupActivity answers its opener with its back or home button (0, 1) or the back key (2). */
    private int answerError(Activity opener, int button) {
        // The popup is the activity the opener last started for result. Building it from that
        // intent and returning its result code feeds the opener's onActivityResult.
        IntentForResult popup = shadowOf(opener).getNextStartedActivityForResult();
        PageErrorPopupActivity screen = Robolectric.buildActivity(PageErrorPopupActivity.class, popup.intent).setup().get();
        if (button > 1) {
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } else {
            // Buttons are found by position: the second child of the layout root holds them, with
            // back at index 0 and home at 1.
            ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
            ((ViewGroup) root.getChildAt(1)).getChildAt(button).performClick();
        }
        // The result intent is passed as null; only the code is checked.
        shadowOf(opener).receiveResult(popup.intent, shadowOf(screen).getResultCode(), null);
        return shadowOf(screen).getResultCode();
    }

    @Test
    public void pageErrorPopup() throws Exception {
        // Opening an entry page first gives MainActivity a page to go back from.
        new Bridge(top()).exec("CommonUtilPlugin", "openViewWithUrl", "/dict.html#/enid/entry", "entry", "apple", false);
        HybridWebView entry = top();
        // A stored page that is missing: the page-not-found report, and the popup.
        fail(-14, HTML + "/missing.html#/x");
        Map<String, String> report = LogsTest.await("/linedict/l", 1).get(0).params();
        assertEquals("pagenotfound", report.get("error_type"));
        // -14 is WebViewClient.ERROR_FILE_NOT_FOUND, which the report carries as text.
        assertEquals("-14", report.get("error_code"));
        assertEquals("false", report.get("has_webresources"));
        // While it shows no second popup opens; other errors and online pages send no report.
        fail(-1, HTML + "/dict.html#/enid/entry");
        fail(-2, HTML + "/dict.html#/enid/entry");
        fail(-1, "https://dict.example/linedict/page");
        // Trace: the -1 error on a stored page is the second report, while the -2 error and the
        // online-page error add none; the count of two checked after the answer confirms this.
        assertEquals("-1", LogsTest.await("/linedict/l", 2).get(1).params().get("error_code"));
        // Back: MainActivity goes back a page.
        assertEquals(2183, answerError(main, 0));
        // No popup is pending after the answer, so none of the three errors raised while the popup
        // showed started another.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(2, AppRunner.server().getRequests("/linedict/l").size());
        // Going back replaced the shown webview, so the entry page is no longer on top.
        assertNotSame(entry, top());
        // The next error shows it again. Home: MainActivity loads a new home page.
        HybridWebView home = top();
        fail(-1, HTML + "/dict.html");
        // Home answers with 2184, and MainActivity then shows a different webview.
        assertEquals(2184, answerError(main, 1));
        assertNotSame(home, top());
        fail(-1, HTML + "/dict.html");
        // The back key gives the same code as the back button.
        assertEquals(2183, answerError(main, 2));
        // A single page's error shows it too; after its Back, the next error anywhere shows it again.
        SinglePageActivity single = Robolectric.buildActivity(SinglePageActivity.class, openSingle(false).intent).setup().get();
        // The error goes to the single page's own webview client, so the popup is started from
        // SinglePageActivity and answers that activity.
        shadowOf(single.getCurrentWebview()).getWebViewClient().onReceivedError(single.getCurrentWebview(), -14, "error", HTML + "/missing.html");
        assertEquals(2183, answerError(single, 0));
        fail(-1, HTML + "/dict.html");
        // The popup is started from MainActivity again, so answering it in the single page did not
        // leave MainActivity without popups.
        assertEquals(2183, answerError(main, 0));
    }

    @Test
    public void aPullStartsOnlyFromATouchDownInTheTopBand() {
        PullToShowLinearLayout pull = new PullToShowLinearLayout(main);
        pull.addView(new View(main));
        pull.setOnPullEnoughtListener(new PullToShowLinearLayout.onPullEnoughtListener() {
            public boolean onAllowDrag() { return true; }
            public void onPullEnoughtEvent() { }
        });
        // The top band is 60dp converted to pixels for this device.
        int band = CommonUtil.dip2px(main, 60);
        // A down at y=5 lies inside the band, so the 20px move that follows is taken as a pull and
        // intercepted.
        pull.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 5, 0));
        assertTrue(pull.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 25, 0)));
        // The up ends the first gesture before the second begins.
        pull.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 25, 0));
        // The next touch goes down below the band and moves up into it.
        pull.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, band + 40, 0));
        // The down at band+40 was outside the band, so moving up to band-5 is not intercepted even
        // though the finger now lies in the band.
        assertFalse(pull.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, band - 5, 0)));
    }
}
