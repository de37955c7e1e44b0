/*
 * Tests the settings flow started from MainActivity: SettingActivity's stacked pages in a
 * ViewAnimator, the notice board and dictionary manager it opens, and how a requested home page
 * reaches MainActivity. It also covers setSettingValues, which switches dictionary, language,
 * screen-on and reminder alarms, and the language chosen on a first start. Page calls go through
 * Bridge.exec, started activities are built from the intents the shadows captured, and results are
 * handed back with receiveResult. setUp resets the device, clears the static current-dictionary
 * field and empties the webview pool.
 */
package com.naver.android.globaldict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.naver.android.globaldict.noticeboard.CustomNoticeBoardActivity;
import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.HybridWebviewFactory;
import com.naver.android.globaldict.util.NcikuDictJni;
import com.naver.android.hybrid.HybridWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

@RunWith(standin.AppRunner.class)
public class SettingActivityTest {

    private static final String CU = "CommonUtilPlugin";
    /**
     * Passed where the page would send a JSON null argument.
     */
    private static final Object NULL = JSONObject.NULL;
    private static final String HTML = Global.WEB_RES_ROOT_PATH_URI_HEADER + "html";

    @Before
    public void setUp() throws Exception {
        host.Device.setUp();
        // The cached dictionary type is static, so it is cleared to keep a value from an earlier
        // test from carrying over.
        ReflectionHelpers.setStaticField(CommonUtil.class, "CURRENT_DICT_TYEP", null);
        // Pooled pages of an earlier test's MainActivity would answer to that activity.
        HybridWebviewFactory.clear();
    }

    private static String url(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void settingPagesBoardsAndTheDictionaryManager() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        new Bridge(main.getCurrentWebview()).exec(CU, "openSettingPage", "/setting/setting.html", "Settings", NULL, NULL);
        IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, opened.intent).setup().get();
        ViewAnimator pages = settings.findViewById(R.id.setting_activity_va);
        HybridWebView root = settings.getCurrentWebview();
        Bridge page = new Bridge(root);
        // The first ViewAnimator child is the root page, and its header shows the title passed to
        // openSettingPage.
        assertEquals("Settings", text(pages.getChildAt(0), R.id.customtitle_header_title_name));
        assertEquals(HTML + "/setting/setting.html", url(root));

        // openViewWithUrl adds a second child, shows it and titles it with the sixth argument,
        // About.
        page.exec(CU, "openViewWithUrl", "/setting/about.html", NULL, NULL, NULL, NULL, "About", "1", "2");
        assertEquals(1, pages.getDisplayedChild());
        assertEquals("About", text(pages.getChildAt(1), R.id.customtitle_header_title_name));
        assertEquals(HTML + "/setting/about.html", url(settings.getCurrentWebview()));
        new Bridge(settings.getCurrentWebview()).exec(CU, "goBackToPreviousPage");
        assertEquals(0, pages.getDisplayedChild());
        // Going back reloads the root page with a #ts= suffix, so only the prefix is checked.
        assertTrue(url(root).startsWith(HTML + "/setting/setting.html#ts="));

        page.exec(CU, "openNoticePage");
        // The board is started through the application, so its intent is read from the
        // application's shadow rather than the activity's.
        CustomNoticeBoardActivity board = Robolectric.buildActivity(CustomNoticeBoardActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        View title = board.findViewById(R.id.custom_header_title);
        assertEquals(board.getString(R.string.notice_boader_header_title), ((TextView) title).getText().toString());
        // The board webview is found by position, as the second child of the header title's
        // grandparent.
        WebView boardPage = (WebView) ((ViewGroup) title.getParent().getParent()).getChildAt(1);
        // The page comes from the test server, with the notice category first and further
        // parameters after it.
        assertTrue(url(boardPage).startsWith(standin.AppRunner.server().getBaseUrl() + "/notice/board?category=notice"));
        board.onHeaderBackBtnClick(title);
        assertTrue(board.isFinishing());

        page.exec(CU, "openDictsManagerPage");
        IntentForResult manager = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(DictsManagerActivity.class.getName(), manager.intent.getComponent().getClassName());
        // Blanking the root page first makes the next check prove that the cancelled manager
        // result reloads the settings page.
        root.loadUrl("about:blank");
        shadowOf(settings).receiveResult(manager.intent, Activity.RESULT_CANCELED, null);
        assertTrue(url(root).startsWith(HTML + "/setting/setting.html#ts="));

        // The home page the settings page asks for is loaded by MainActivity.
        page.exec(CU, "openHomePage", "/home.html");
        // openHomePage finishes SettingActivity and puts the path in its result; MainActivity
        // loads HTML + /home.html once it receives that result.
        assertTrue(settings.isFinishing());
        shadowOf(main).receiveResult(opened.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals(HTML + "/home.html", url(main.getCurrentWebview()));

        // Back from a running download in the manager, home is MainActivity brought to the front.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class, opened.intent).setup();
        // A new intent marked as coming from DictsManagerActivity makes openHomePage start
        // MainActivity with the path in RESULT_SUFFIX_TAG instead of returning a result.
        controller.newIntent(new Intent().putExtra("INTENT_FROM_WHICH_ACTIVITY", "DictsManagerActivity"));
        new Bridge(controller.get().getCurrentWebview()).exec(CU, "openHomePage", "/home.html");
        Intent home = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("/home.html", home.getStringExtra(SettingActivity.RESULT_SUFFIX_TAG));
    }

    @Test
    public void switchingTheDictionaryThroughSetSettingValues() throws Exception {
        // Both dictionaries are installed and enid is stored as current before the native
        // dictionary is initialised, so MainActivity starts on enid.
        DictsManagerActivityTest.install("enid", "enth");
        DictsManagerActivityTest.prefs("SettingActivity").edit().putString("setting_values", "{\"currentDict\":\"enid\"}").commit();
        NcikuDictJni.initialNcikuDict();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HybridWebView home = main.getCurrentWebview();
        Bridge page = new Bridge(home);
        // Reload count before the change; switching to a different dictionary adds exactly one.
        int reloads = shadowOf(home).getReloadInvocations();

        String values = "{\"currentDict\":\"enth\",\"keepScreen\":\"open\",\"language\":\"English\","
                + "\"wordsupReminder\":\"open\",\"wordsupReminderTimer\":[{\"hour\":\"9\",\"min\":\"30\"}]}";
        page.exec(CU, "setSettingValues", values);
        assertEquals(reloads + 1, shadowOf(home).getReloadInvocations());
        // apple is found in the enth data now.
        assertTrue(page.exec("AutoCompletePlugin", "getAutoComplete", "apple", "en", "th", "right", 0, 10).get(0).contains("\"a\":\"5002\""));
        // keepScreen open sets FLAG_KEEP_SCREEN_ON on MainActivity's window, English makes the
        // language en, and the one reminder time schedules one alarm.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals("en", CommonUtil.getCurrentLanguage());
        assertEquals(1, shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        // The stored values come back unchanged, after an s prefix.
        assertEquals("s" + values, Bridge.payload(page.exec(CU, "getSettinigValues").get(0)));

        // The same dictionary again reloads nothing.
        page.exec(CU, "setSettingValues", "{\"currentDict\":\"enth\"}");
        assertEquals(reloads + 1, shadowOf(home).getReloadInvocations());
    }

    @Test
    public void firstStartOnAChineseDeviceWithARegionTakesChineseAsItsLanguage() {
        Context app = RuntimeEnvironment.getApplication();
        // Removing the stored language makes updateLocaleSetting act as on a first start.
        app.getSharedPreferences("CommonUtil", Context.MODE_PRIVATE).edit().remove("CURRENT_LOCALE_LANGUAGE").commit();
        Locale system = Locale.getDefault();
        // Locale.TAIWAN is language zh with region TW; the default is restored in finally so later
        // tests keep the host locale.
        Locale.setDefault(Locale.TAIWAN);
        try {
            CommonUtil.updateLocaleSetting();
        } finally {
            Locale.setDefault(system);
        }
        // Only the language is kept, without the region, and the app's configuration locale is set
        // to it as well.
        assertEquals("zh", CommonUtil.getCurrentLanguage());
        assertEquals("zh", app.getResources().getConfiguration().locale.getLanguage());
    }
}
