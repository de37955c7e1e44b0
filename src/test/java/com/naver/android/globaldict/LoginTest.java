package com.naver.android.globaldict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.linecorp.linesdk.auth.LineLoginActivity;
import com.naver.android.globaldict.dbmanager.LineDictWordCardDBManager;
import com.nhn.android.neoid.NeoIdSdkManager;
import com.nhn.android.neoid.ui.NeoIdTokenLoginActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import host.Device;
import standin.AppRunner;
import standin.StandInServer;

/** Login, logout and profile: a page's LoginUtilPlugin through the LINE login screen, the NeoId SDK and the login server. */
@RunWith(AppRunner.class)
public class LoginTest {

    private MainActivity activity;
    private Bridge bridge;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        // The word-card singleton would still hold the previous test's application.
        ReflectionHelpers.setStaticField(LineDictWordCardDBManager.class, "mLineDictWordCardManager", null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.rest();
        bridge = new Bridge(activity.getCurrentShownWebview());
    }

    @After
    public void tearDown() {
        AppRunner.server().setLoginRefused(false);
    }

    @Test
    public void loginFromMainPageStoresTheTokenAndSetsTheSessionCookie() throws Exception {
        JSONObject answer = login(activity, bridge, "alice");
        assertEquals("0", answer.getString("rtn_cd"));
        String token = answer.getJSONObject("rtn_data").getString("access_token");
        // The server traded the LINE token of the stand-in screen for its own.
        Map<String, String> query = lastQuery("/neoid/tokenLogin");
        assertEquals("standin-alice", query.get("snsToken"));
        assertEquals("line", query.get("snsCd"));
        assertEquals(token, NeoIdSdkManager.getToken());
        assertEquals("DICT_SES=" + token, CookieManager.getInstance().getCookie("http://www.dict.example"));
    }

    @Test
    public void loginFromSettingPage() throws Exception {
        bridge.exec("CommonUtilPlugin", "openSettingPage", "/dict.html#setting", "Setting");
        Device.rest();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        Device.rest();
        JSONObject answer = login(setting, new Bridge(setting.getCurrentWebview()), "carol");
        assertEquals(NeoIdSdkManager.getToken(), answer.getJSONObject("rtn_data").getString("access_token"));
    }

    @Test
    public void logoutRevokesAndForgetsTheToken() throws Exception {
        String token = login(activity, bridge, "dave").getJSONObject("rtn_data").getString("access_token");
        assertEquals(List.of(), bridge.exec("LoginUtilPlugin", "logout"));
        assertEquals("0", answer(bridge).getString("rtn_cd"));
        assertEquals(token, lastQuery("/neoid/revokeToken").get("token"));
        assertEquals("", NeoIdSdkManager.getToken());
        // The cookie is set again, empty and expired (Robolectric's cookie store reads no lower-case
        // "expires", so it keeps the empty cookie where a WebView would drop it).
        assertEquals("DICT_SES=", CookieManager.getInstance().getCookie("http://www.dict.example"));
        // The server no longer knows the token either.
        bridge.exec("LoginUtilPlugin", "obtainLoginInfo");
        assertEquals("920", answer(bridge).getString("rtn_cd"));
    }

    @Test
    public void obtainLoginInfoAnswersTheProfile() throws Exception {
        login(activity, bridge, "bob");
        assertEquals(List.of(), bridge.exec("LoginUtilPlugin", "obtainLoginInfo"));
        JSONObject answer = answer(bridge);
        assertEquals("0", answer.getString("rtn_cd"));
        assertEquals(Integer.toHexString("standin-bob".hashCode()), answer.getJSONObject("rtn_data").getString("id"));
    }

    @Test
    public void cancelledLoginAnswers9999() throws Exception {
        Activity line = lineScreen(activity, bridge);
        screen(line).getChildAt(3).performClick();
        returnResult(activity, line);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        JSONObject answer = answer(bridge);
        assertEquals("9999", answer.getString("rtn_cd"));
        assertEquals("logincancle", answer.getString("rtn_msg"));
    }

    @Test
    public void failedLoginsAnswerThePage() throws Exception {
        // The LINE screen ends without a result: 8888.
        Activity line = lineScreen(activity, bridge);
        line.finish();
        returnResult(activity, line);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals("8888", answer(bridge).getString("rtn_cd"));
        // The login server refuses the LINE token: the page gets the server's answer, no token is kept.
        AppRunner.server().setLoginRefused(true);
        assertEquals("440", login(activity, bridge, "eve").getString("rtn_cd"));
        assertEquals("", NeoIdSdkManager.getToken());
    }

    /** Opens the LINE login screen from the page, as the page's login starts it. */
    static Activity lineScreen(Activity host, Bridge bridge) {
        assertEquals(List.of(), bridge.exec("LoginUtilPlugin", "login"));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(LineLoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LineLoginActivity.class, intent).setup().get();
    }

    /** The screen's views: title, user name, Log in, Cancel. */
    static LinearLayout screen(Activity line) {
        return (LinearLayout) ((ViewGroup) line.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Hands the finished screen's result to the host's onActivityResult, as the system does. */
    static void returnResult(Activity host, Activity line) {
        assertTrue(line.isFinishing());
        shadowOf(host).receiveResult(line.getIntent(), shadowOf(line).getResultCode(), shadowOf(line).getResultIntent());
    }

    /** Logs in as name on the LINE screen, then runs the token login screen the app starts. */
    static JSONObject login(Activity host, Bridge bridge, String name) throws Exception {
        Activity line = lineScreen(host, bridge);
        ((EditText) screen(line).getChildAt(1)).setText(name);
        screen(line).getChildAt(2).performClick();
        returnResult(host, line);
        Intent tokenLogin = shadowOf(host).getNextStartedActivity();
        assertEquals(NeoIdTokenLoginActivity.class.getName(), tokenLogin.getComponent().getClassName());
        Activity progress = Robolectric.buildActivity(NeoIdTokenLoginActivity.class, tokenLogin).setup().get();
        JSONObject answer = answer(bridge);
        assertTrue(progress.isFinishing());
        return answer;
    }

    static Map<String, String> lastQuery(String path) {
        List<StandInServer.Request> requests = AppRunner.server().getRequests(path);
        return requests.get(requests.size() - 1).params();
    }

    /** The page's answer, once the worker thread's result has reached the main looper. */
    static JSONObject answer(Bridge bridge) throws Exception {
        for (int i = 0; i < 20; i++) {
            Device.rest();
            List<String> frames = bridge.pull();
            if (!frames.isEmpty()) {
                assertEquals(1, frames.size());
                return new JSONObject(Bridge.payload(frames.get(0)).substring(1));
            }
        }
        throw new AssertionError("the page got no answer");
    }
}
