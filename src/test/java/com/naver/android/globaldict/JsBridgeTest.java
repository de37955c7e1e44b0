/*
 * Robolectric tests drive the pages in MainActivity's HybridWebView through a Bridge that calls
 * the plugins' actions by service and action name. Each answer comes back as frames of the form
 * status, callback id and payload. setUp rebuilds MainActivity for every test and wraps its shown
 * web view, so each test starts with fresh plugins and a callback counter from 1. Some answers
 * arrive at once from exec, and some only after later work: an activity result for login, or a
 * queued result that the page pulls after its network state flips.
 */
package com.naver.android.globaldict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.webkit.WebViewProvider;

import com.linecorp.linesdk.auth.LineLoginActivity;
import com.naver.android.globaldict.dbmanager.LineDictWordCardDBManager;
import com.naver.android.hybrid.ExposedJsApi;
import com.naver.android.hybrid.HybridWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import host.Device;
import standin.AppRunner;

/** The JS bridge: a page in MainActivity's HybridWebView calling the four plugins through _cordovaNative. */
@RunWith(AppRunner.class)
public class JsBridgeTest {

    private MainActivity activity;
    private HybridWebView page;
    private Bridge bridge;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        // The word-card singleton would still hold the previous test's application.
        ReflectionHelpers.setStaticField(LineDictWordCardDBManager.class, "mLineDictWordCardManager", null);
        // setup() runs create, start and resume, so the web view and its plugins exist when the
        // test reads them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.rest();
        page = activity.getCurrentShownWebview();
        // The callback id in each expected frame is the plugin name plus a counter, so the ids in
        // one test run 1, 2, 3 in call order.
        bridge = new Bridge(page);
    }

    @Test
    public void aLocalPageReachesNoOtherOrigin() {
        assertFalse(page.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void commonUtilPluginAnswersAtOnce() {
        assertEquals(List.of("S01 CommonUtilPlugin1 s"), bridge.exec("CommonUtilPlugin", "getSettinigValues"));
    }

    @Test
    public void autoCompletePluginAnswersAtOnce() {
        assertEquals(List.of("S01 AutoCompletePlugin1 []"),
                bridge.exec("AutoCompletePlugin", "getAutoComplete", " ", "en", "id", "right", 0, 10));
    }

    @Test
    public void wordCardPluginAnswersAtOnce() {
        assertEquals(List.of("S01 GlobalDictWordCardDBManager1 n0"),
                bridge.exec("GlobalDictWordCardDBManager", "countWordCardAllNums", "cb"));
    }

    @Test
    public void loginPluginAnswersWhenTheLoginScreenReturns() throws Exception {
        // The callback stays open: nothing comes back at once.
        assertEquals(List.of(), bridge.exec("LoginUtilPlugin", "login"));
        // The user leaves the LINE login screen with back.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity login = Robolectric.buildActivity(LineLoginActivity.class, intent).setup().get();
        login.onBackPressed();
        // Hands the screen's result code and data to MainActivity's onActivityResult, which is
        // what finally answers the open callback.
        shadowOf(activity).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        Device.rest();
        assertEquals(List.of("S01 LoginUtilPlugin1 s{\"rtn_cd\":\"9999\",\"rtn_msg\":\"logincancle\"}"), bridge.pull());
    }

    @Test
    public void errorsAnswerThePage() {
        // The exposed object is fetched so the last case can pass a raw argument string that
        // Bridge.exec would never produce.
        ExposedJsApi api = (ExposedJsApi) shadowOf(page).getJavascriptInterface("_cordovaNative");
        // execute returning false: an unknown action, or a required argument missing
        assertEquals(List.of("F07 CommonUtilPlugin1 sInvalid action"), bridge.exec("CommonUtilPlugin", "noSuchAction"));
        assertEquals(List.of("F07 GlobalDictWordCardDBManager2 sInvalid action"),
                bridge.exec("GlobalDictWordCardDBManager", "countWordCardAllNums"));
        assertEquals(List.of("F02 NoSuchPlugin3 sClass not found"), bridge.exec("NoSuchPlugin", "anything"));
        // malformed arguments: a JSONException from the plugin or from the arguments' JSON itself
        assertEquals(List.of("F08 AutoCompletePlugin4 sJSON error"), bridge.exec("AutoCompletePlugin", "getAutoComplete", "app"));
        // The counter is at 4 after the AutoCompletePlugin call, and here the callback id "cb5" is
        // given explicitly because this call goes around Bridge.
        assertEquals(List.of("F08 cb5 sJSON error"), Bridge.frames(api.exec("CommonUtilPlugin", "getSettinigValues", "cb5", "{")));
    }

    @Test
    public void promptBridgeAnswersAsExec() {
        JsPromptResult result = new JsPromptResult(r -> { });
        // The message carries the arguments and the default value carries "gap:" followed by
        // service, action and callback id; returning true means the prompt was handled and the
        // answer is in the result.
        assertTrue(shadowOf(page).getWebChromeClient().onJsPrompt(page, page.getUrl(), "[\"cb\"]",
                "gap:[\"GlobalDictWordCardDBManager\",\"countWordCardAllNums\",\"p1\"]", result));
        assertEquals(List.of("S01 p1 n0"), Bridge.frames(result.getStringResult()));
    }

    @Test
    public void laterResultReachesThePageThroughTheQueue() throws Exception {
        List<Boolean> network = recordNetworkAvailable(page);
        // This action answers later, so exec returns no frames and the result waits in the queue.
        assertEquals(List.of(), bridge.exec("GlobalDictWordCardDBManager", "getStudyDataByLevelRandom", "cb", 3, 1));
        // Loads, javascript: ones included, keep the plugins and the open callback.
        page.loadUrl("javascript:NaverDict.communiteUtils.backBtnClick4ClosingArea()");
        // Waits at most 30 rests for the first setNetworkAvailable call, so a missing flip fails
        // the test instead of hanging it.
        for (int i = 0; i < 30 && network.isEmpty(); i++) {
            Device.rest();
        }
        // The queued result flips the page's network state: it hears "offline" and pulls.
        assertEquals(List.of(false), network);
        // After a fresh page load, a single pull returns the queued result once, and the second
        // pull shows that it is not delivered again.
        page.loadUrl(Global.WEB_RES_ROOT_PATH_URI_HEADER + "html/dict.html");
        List<String> frames = bridge.pull();
        assertEquals(1, frames.size());
        assertTrue(frames.get(0), frames.get(0).startsWith("S01 GlobalDictWordCardDBManager1 ["));
        assertEquals(List.of(), bridge.pull());
    }

    /** Records what the web view is told by setNetworkAvailable (the page's online/offline events). */
    private static List<Boolean> recordNetworkAvailable(WebView webView) {
        List<Boolean> calls = new ArrayList<>();
        // The web view forwards its work to this private provider, so swapping in a proxy sees
        // every call the view makes.
        Object provider = ReflectionHelpers.getField(webView, "mProvider");
        ReflectionHelpers.setField(webView, "mProvider", Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
                new Class<?>[] {WebViewProvider.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setNetworkAvailable")) {
                        calls.add((Boolean) args[0]);
                    }
                    // Every call, the recorded one included, still reaches the real provider, so
                    // the view behaves as before.
                    return method.invoke(provider, args);
                }));
        return calls;
    }
}
