/*
 * Drives MainActivity under Robolectric. Each test starts it with the intent LaunchActivity would
 * send, acts as the page on top by calling bridge plugin actions, and checks the result: the stack
 * of web views, which panels show, the header texts and the last URL each web view got. The
 * helpers look up the top page again on every call because actions replace it. setUp resets the
 * device and the static page factory, and tearDown ends the activity's lifecycle and resets two
 * static values, so one test's pages, error flag or dictionary choice never reach the next.
 */
package com.naver.android.globaldict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.linecorp.linesdk.auth.LineLoginActivity;
import com.naver.android.globaldict.model.CustomTitle;
import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.HybridWebviewFactory;
import com.naver.android.hybrid.HybridWebView;
import com.naver.android.hybrid.HybridWebViewClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import host.Device;
import standin.AppRunner;

/** MainActivity as LaunchActivity starts it, driven by its pages through the bridge. */
@RunWith(AppRunner.class)
public class MainActivityTest {

    /**
     * Every page is expected at this prefix plus the suffix the action passed, e.g.
     * "/dict.html#/menu" loads as HTML + "/dict.html#/menu".
     */
    private static final String HTML = Global.WEB_RES_ROOT_PATH_URI_HEADER + "html";
    /**
     * Passed where the page would send a JSON null argument.
     */
    private static final Object NULL = JSONObject.NULL;

    /**
     * Kept so tearDown can pause, stop and destroy the activity; it stays null if a test fails
     * before start assigns it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        // Prepared pages are static and made with an earlier test's activity as their host.
        HybridWebviewFactory.clear();
    }

    @After
    public void tearDown() {
        // Guards the case where start was never reached, so tearDown still resets the static state
        // below.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The flag is static on HybridWebViewClient, so an error popup raised in one test would
        // otherwise still count as showing in the next.
        HybridWebViewClient.POPUP_ERROR_PAGE_SHOWING = false;
        // The dictionary type a page switched to is cached statically.
        ReflectionHelpers.setStaticField(CommonUtil.class, "CURRENT_DICT_TYEP", null);
    }

    /** LaunchActivity.launchingMainActivity's intent with the extras it forwards. */
    private static Intent launchIntent(Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (extras != null) {
            // Caller extras go in first, so the INTENT_FROM_WHICH_ACTIVITY extra set below always
            // wins over a same-named key in them.
            intent.putExtras(extras);
        }
        // setFlags replaces any flags rather than adding to them, so REORDER_TO_FRONT is the only
        // one set.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("INTENT_FROM_WHICH_ACTIVITY", "LaunchActivity");
        return intent;
    }

    private void start(Bundle extras) {
        // setup() runs the activity through create, start, resume and making it visible, so the
        // home page has loaded before a test acts.
        controller = Robolectric.buildActivity(MainActivity.class, launchIntent(extras)).setup();
        main = controller.get();
    }

    /**
     * Looked up on each use: opening a page or going back swaps the shown web view, so a cached
     * reference would point at a page that is no longer on top.
     */
    private HybridWebView top() {
        return main.getCurrentShownWebview();
    }

    private Bridge page() {
        // A new Bridge bound to whichever page is on top at this moment.
        return new Bridge(top());
    }

    /** The page on top calls a CommonUtilPlugin action. */
    private List<String> call(String action, Object... args) {
        return page().exec("CommonUtilPlugin", action, args);
    }

    private static String url(WebView webView) {
        // The last loaded URL records both page loads and injected "javascript:" calls, so this
        // one helper checks navigation as well as calls into the page.
        return shadowOf(webView).getLastLoadedUrl();
    }

    private boolean shown(int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** A SettingActivity started with the intent given, whose page calls the action. */
    private static SettingActivity settingPage(Intent intent, String action, Object... args) {
        // A fresh SettingActivity per call, so one call's result code and started intents never
        // mix with another's.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        new Bridge(settings.getCurrentWebview()).exec("CommonUtilPlugin", action, args);
        return settings;
    }

    @Test
    public void pagesAndBack() throws Exception {
        start(null);
        HybridWebView home = top();
        assertEquals(HTML + "/dict.html", url(home));
        assertTrue(shown(R.id.main_search_area));

        // The menu page opens a page and is closed.
        call("openMenuPage", "/dict.html#/menu");
        // The menu is a separate web view, not a page in the history; opening a page from it hides
        // it.
        HybridWebView menu = (HybridWebView) main.findViewById(R.id.main_menu_webview);
        assertTrue(shown(R.id.main_menu_webview));
        assertEquals(HTML + "/dict.html#/menu", url(menu));
        // The call comes from the menu's own bridge, not from the top page; its arguments are the
        // suffix, the page type, the keyword and false.
        new Bridge(menu).exec("CommonUtilPlugin", "openViewWithUrl", "/dict.html#/enid/entry", "entry", "apple", false);
        assertFalse(shown(R.id.main_menu_webview));
        HybridWebView entry = top();
        assertNotSame(home, entry);
        assertEquals(HTML + "/dict.html#/enid/entry", url(entry));
        // The new entry page replaces the home page as the container's first child, while the home
        // page stays in the history.
        assertSame(entry, ((FrameLayout) main.findViewById(R.id.main_webview_container)).getChildAt(0));
        assertEquals("apple", text(R.id.main_search_input_et));

        // The "customtitle" type swaps the search area for the titled header, whose text is the
        // sixth argument, "Cards".
        call("openViewWithUrl", "/dict.html#/wordcard", "customtitle", NULL, false, NULL, "Cards", "1", "2");
        assertEquals(HTML + "/dict.html#/wordcard", url(top()));
        assertTrue(shown(R.id.main_customtitle_header));
        assertFalse(shown(R.id.main_search_area));
        assertEquals("Cards", text(R.id.customtitle_header_title_name));

        // A dictionary switch reloads every page in the history.
        String other = "enth".equals(CommonUtil.getCurrentDictTypeAndSyc()) ? "enid" : "enth";
        // The dictionary picked is whichever of enth and enid is not current, so the setting is a
        // real change; if the current one is enid, "enth" is sent.
        call("setSettingValues", "{\"currentDict\":\"" + other + "\"}");
        // Each page under the top one is reloaded exactly once by the single switch.
        assertEquals(1, shadowOf(home).getReloadInvocations());
        assertEquals(1, shadowOf(entry).getReloadInvocations());

        // Going back pops the titled page, and the entry page brings back its search area and its
        // keyword "apple".
        call("goBackToPreviousPage");
        assertSame(entry, top());
        assertTrue(shown(R.id.main_search_area));
        assertEquals("apple", text(R.id.main_search_input_et));

        // Clearing the history keeps a new home page under the titled page.
        call("openWordsUpNumsTitleViewWithUrl", NULL, "/dict.html#/wordsup", true, "Words up");
        assertEquals("Words up", text(R.id.customtitle_header_title_name));
        main.onBackPressed();
        assertEquals(HTML + "/dict.html", url(top()));

        call("openViewWithUrl", "/dict.html#/enid/entry", "entry", "pear", false);
        // An empty suffix loads the bare home URL.
        call("openHomePage", "");
        assertEquals(HTML + "/dict.html", url(top()));

        // Back: the open menu first, then the app (the history holds the home page alone).
        call("openMenuPage", "/dict.html#/menu");
        // The first back only hides the menu and leaves the activity running.
        main.onBackPressed();
        assertFalse(shown(R.id.main_menu_webview));
        assertFalse(main.isFinishing());
        // With just the home page in the history, back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void search() throws Exception {
        start(null);
        // The entry page with the keyword "apple" is the page the search page must hand back to.
        call("openViewWithUrl", "/dict.html#/enid/entry", "entry", "apple", false);
        HybridWebView entry = top();

        // The first open creates a new page, empties the field, hides the menu button and pushes
        // an empty keyword, which is why the last URL is that call and not the page load.
        call("openSearchPage", "/dict.html#/enid/autocomplete", "1");
        HybridWebView autoComplete = top();
        assertNotSame(entry, autoComplete);
        assertEquals("", text(R.id.main_search_input_et));
        assertFalse(shown(R.id.main_search_bar_menu_btn));
        assertEquals("javascript:NaverDict.communiteUtils.setSearchKeyword(\"\");", url(autoComplete));

        // What the user types reaches the autocomplete page.
        EditText input = (EditText) main.findViewById(R.id.main_search_input_et);
        // Changing the field's text sends it to the page as a quoted JavaScript string and shows
        // the clear button once the field is not empty.
        input.setText("app");
        assertEquals("javascript:NaverDict.communiteUtils.setSearchKeyword(\"app\");", url(autoComplete));
        assertTrue(shown(R.id.main_search_clear_btn));

        // A second open keeps the page and the text.
        call("openSearchPage", "/dict.html#/enid/autocomplete", "0");
        assertSame(autoComplete, top());
        assertEquals("app", text(R.id.main_search_input_et));

        // Clearing empties the field and pushes the empty keyword again.
        main.findViewById(R.id.main_search_clear_btn).performClick();
        assertEquals("", text(R.id.main_search_input_et));
        assertEquals("javascript:NaverDict.communiteUtils.setSearchKeyword(\"\");", url(autoComplete));

        InputMethodManager imm = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Showing the keyboard also gives the field focus; hiding it with false removes both.
        call("showSoftInputMethod");
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertTrue(input.isFocused());
        call("hideSoftInputMethod", false);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertFalse(input.isFocused());

        // Back from the search page restores the entry page, its keyword and the menu button.
        main.onBackPressed();
        assertSame(entry, top());
        assertEquals("apple", text(R.id.main_search_input_et));
        assertTrue(shown(R.id.main_search_bar_menu_btn));
    }

    @Test
    public void panels() throws Exception {
        start(null);
        // The walkthrough has its own web view outside the history.
        call("openWalkthroughPage", "/dict.html#/walkthrough");
        assertTrue(shown(R.id.main_walkthrough_webview));
        assertEquals(HTML + "/dict.html#/walkthrough", url((WebView) main.findViewById(R.id.main_walkthrough_webview)));

        // Size comes in dp: the width of 300 is converted with dip2px, so the assertion compares
        // against the converted value, which matches 300 only at a density of 1.
        call("openPopupViewWithUrl", "/dict.html#/popup",
                new JSONObject("{\"width\":300,\"height\":200}"), new JSONObject("{\"gravity\":\"bottom\"}"));
        WebView popup = (WebView) main.findViewById(R.id.main_popup_webview);
        assertTrue(shown(R.id.main_popup_webview_layer));
        assertEquals(HTML + "/dict.html#/popup", url(popup));
        assertEquals(CommonUtil.dip2px(main, 300), popup.getLayoutParams().width);

        // Back closes the topmost panel first.
        main.onBackPressed();
        assertFalse(shown(R.id.main_popup_webview_layer));
        assertTrue(shown(R.id.main_walkthrough_webview));
        call("closeWalkthroughPage");
        assertFalse(shown(R.id.main_walkthrough_webview));
        // Empty size and position objects still open the popup, so closePopupView is checked
        // against a layer that really showed.
        call("openPopupViewWithUrl", "/dict.html#/popup", new JSONObject(), new JSONObject());
        call("closePopupView");
        assertFalse(shown(R.id.main_popup_webview_layer));

        // The first call answers true and the next false, so the check itself uses up the
        // first-install state.
        assertEquals("strue", Bridge.payload(call("isAppFirstInstall").get(0)));
        assertEquals("sfalse", Bridge.payload(call("isAppFirstInstall").get(0)));

        call("showWordCardClearBtn", true);
        assertTrue(shown(R.id.main_wordcard_clear_btn));
        // The clear button calls wordCardClearBtnClick on whichever page is on top.
        main.findViewById(R.id.main_wordcard_clear_btn).performClick();
        assertEquals("javascript:NaverDict.communiteUtils.wordCardClearBtnClick();", url(top()));
        call("showWordCardClearBtn", false);
        assertFalse(shown(R.id.main_wordcard_clear_btn));

        // Share links open in PopupActivity.
        String share = "https://www.facebook.com/sharer/sharer.php?u=x";
        // True means the web view does not load the share link itself; the activity starts
        // PopupActivity with it as an extra.
        assertTrue(shadowOf(top()).getWebViewClient().shouldOverrideUrlLoading(top(), share));
        Intent popupPage = shadowOf(main).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), popupPage.getComponent().getClassName());
        assertEquals(share, popupPage.getStringExtra(PopupActivity.POPUP_WEBVIEW_URL_INTENT_TAG));
    }

    @Test
    public void cataloguePickerAnswer() throws Exception {
        start(null);
        // Read the same way the picker echoes it, so the expected JavaScript holds the same
        // dictionary string.
        String dict = CommonUtil.getCurrentDictTypeByFastMode();
        // Arguments: dictionary, two selected indices and two JSON arrays of items; done sends the
        // dictionary and both indices back as quoted strings, here '1' and '2'.
        call("showWordsUpCataloguePickerView", dict, 1, 2, "[\"Basic\",\"Expert\"]", "[\"a\",\"b\",\"c\"]");
        // The latest popup window in the whole application, which is the picker just shown.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        picker.getContentView().findViewById(R.id.picker_view_done_btn).performClick();
        assertFalse(picker.isShowing());
        assertEquals("javascript:NaverDictWordCardSetting.setCatalogue('" + dict + "', '1', '2');", url(top()));

        // Indices outside the items select the first ones.
        call("showWordsUpCataloguePickerView", dict, 5, -1, "[\"Basic\"]", "[\"a\"]");
        picker.getContentView().findViewById(R.id.picker_view_done_btn).performClick();
        // Index 5 past a one-item list and index -1 both come back as '0'.
        assertEquals("javascript:NaverDictWordCardSetting.setCatalogue('" + dict + "', '0', '0');", url(top()));
    }

    @Test
    public void intentsAndResults() throws Exception {
        // Opened from a reminder: its card goes first in the study list.
        Bundle reminder = new Bundle();
        // The study data is a JSON string; the application parses it and keeps the object, so its
        // entryName reads back as "apple".
        reminder.putString("studyData", "{\"entryName\":\"apple\"}");
        reminder.putString("studyDataCategory", "basic");
        start(reminder);
        assertEquals("apple", GlobalDictApplication.getGlobalDictApplication().getReminderData().getString("entryName"));

        // A deep link while the screen exists opens its titled page above the home page, unless
        // this version is older than the link needs.
        CustomTitle title = new CustomTitle();
        title.setContent("Shared");
        Bundle link = new Bundle();
        link.putString("pageType", "customtitle");
        link.putString("keyWord", "");
        link.putParcelable("title", title);
        link.putInt("minSupportVer", 100);
        link.putString("sharingUrl", "/dict.html#/shared");
        // newIntent delivers the link to the running activity instead of starting another, as the
        // reorder-to-front flag asks.
        controller.newIntent(launchIntent(link));
        HybridWebView shared = top();
        assertEquals(HTML + "/dict.html#/shared", url(shared));
        assertEquals("Shared", text(R.id.customtitle_header_title_name));
        // One above the installed version code, so the link is ignored and the shared page stays
        // on top.
        link.putInt("minSupportVer", CommonUtil.getAppVersionCode(main) + 1);
        controller.newIntent(launchIntent(link));
        assertSame(shared, top());

        // SinglePageActivity: 272 reloads the opener, 17 does not; a returned suffix is loaded.
        call("openSingleViewWithUrl", "/dict.html#/single", false, true);
        IntentForResult single = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(272, single.requestCode);
        // A result with no data still reloads the opener once, for request code 272.
        shadowOf(main).receiveResult(single.intent, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(shared).getReloadInvocations());
        call("openSingleViewWithUrl", "/dict.html#/single", false, false);
        single = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(17, single.requestCode);
        shadowOf(main).receiveResult(single.intent, Activity.RESULT_OK, null);
        // After request code 17 the count stays at 1: no second reload.
        assertEquals(1, shadowOf(shared).getReloadInvocations());
        // A result that carries a suffix makes the opener load HTML plus that suffix.
        shadowOf(main).receiveResult(single.intent, Activity.RESULT_OK,
                new Intent().putExtra(SinglePageActivity.LOADING_BACK_PAGE_URL_TAG, "/dict.html#/back"));
        assertEquals(HTML + "/dict.html#/back", url(shared));

        // SettingActivity, as its page goes home: result code 1 with the suffix; after the
        // dictionary manager, this screen brought to the front with it; after a language change,
        // a plain intent that reloads the pages.
        call("openSettingPage", "/dict.html#/setting", "Settings", NULL, NULL);
        IntentForResult setting = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("/dict.html#/setting", setting.intent.getStringExtra(SettingActivity.SETTING_PAGE_URL_SUFFIX_TAG));
        assertEquals("Settings", ((CustomTitle) setting.intent.getParcelableExtra(SettingActivity.SETTING_PAGE_TITLE)).getContent());
        SettingActivity settings = settingPage(setting.intent, "openHomePage", "/dict.html#/enth");
        // SettingActivity's result is handed to the main screen as it would be on return, which
        // loads HTML plus "/dict.html#/enth" on top.
        shadowOf(main).receiveResult(setting.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals(HTML + "/dict.html#/enth", url(top()));

        ActivityController<SettingActivity> fromManager = Robolectric.buildActivity(SettingActivity.class, setting.intent).setup();
        // Marked as coming from DictsManagerActivity, openHomePage starts the main screen with an
        // intent instead of setting a result.
        fromManager.newIntent(new Intent().putExtra("INTENT_FROM_WHICH_ACTIVITY", "DictsManagerActivity"));
        new Bridge(fromManager.get().getCurrentWebview()).exec("CommonUtilPlugin", "openHomePage", "/dict.html#/enid");
        controller.newIntent(shadowOf(fromManager.get()).getNextStartedActivity());
        HybridWebView enid = top();
        assertEquals(HTML + "/dict.html#/enid", url(enid));

        // Read before the language change so the assertion counts only the reload that change
        // causes.
        int reloads = shadowOf(enid).getReloadInvocations(); // pages are recycled
        settings = settingPage(setting.intent, "changeAppLanguage");
        // The intent changeAppLanguage started is delivered to the running main screen, which
        // reloads its pages.
        controller.newIntent(shadowOf(settings).getNextStartedActivity());
        assertEquals(reloads + 1, shadowOf(enid).getReloadInvocations());

        // The LINE login's answer goes to LoginUtil, which answers the page.
        Bridge bridge = page();
        // The login action starts the LINE SDK login activity for a result with request code 5016.
        bridge.exec("LoginUtilPlugin", "login");
        IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(5016, login.requestCode);
        Activity loginScreen = Robolectric.buildActivity(LineLoginActivity.class, login.intent).setup().get();
        // Back on the login screen sets its result; that result is forwarded to the main screen,
        // and the rest lets the answer reach the page through the bridge before it is read.
        loginScreen.onBackPressed();
        shadowOf(main).receiveResult(login.intent, shadowOf(loginScreen).getResultCode(), shadowOf(loginScreen).getResultIntent());
        Device.rest();
        assertTrue(bridge.pull().toString().contains("9999"));
    }
}
