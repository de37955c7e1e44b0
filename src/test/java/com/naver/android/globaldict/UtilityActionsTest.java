/*
 * Drives CommonUtilPlugin actions through a Bridge bound to the web view MainActivity shows. It
 * checks each action's effect on preferences, the clipboard, started activities, toasts, network
 * status, pickers and the back key. setUp resets Device and the HybridWebviewFactory before
 * building the activity, and tearDown takes the activity down through pause, stop and destroy.
 * exec returns the raw answer frames, and call reduces the first frame to its payload or to its
 * three-character refusal code. lastJs reads the URL the web view last loaded, which is how picker
 * and back-key results reach the page.
 */
package com.naver.android.globaldict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.PopupWindow;

import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.HybridWebviewFactory;
import com.naver.android.hybrid.HybridWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import host.Device;
import standin.AppRunner;

/** The remaining CommonUtilPlugin actions a page in MainActivity calls, by what they read. */
@RunWith(AppRunner.class)
public class UtilityActionsTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        // Emptied before the activity is built, so this test's activity starts from an empty
        // factory.
        HybridWebviewFactory.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private List<String> exec(String action, Object... args) {
        return new Bridge(main.getCurrentShownWebview()).exec("CommonUtilPlugin", action, args);
    }

    /** The page calls the action: the payload of its answer, or "F07" when refused. */
    private String call(String action, Object... args) {
        String frame = exec(action, args).get(0);
        // A frame starting with "S" is a success, and Bridge.payload unwraps it. Any other frame
        // is cut to its first three characters, so a refusal compares as "F07".
        return frame.startsWith("S") ? Bridge.payload(frame) : frame.substring(0, 3);
    }

    private String lastJs() {
        return shadowOf(main.getCurrentShownWebview()).getLastLoadedUrl();
    }

    @Test
    public void settingsActions() {
        // After Device.setUp only "enid" is listed and enth reports version 0. Numbers come back
        // prefixed "n" and strings "s"; an empty dictionary argument to getOfflineContent is
        // refused.
        assertEquals("[\"enid\"]", call("getDownloadedDictList"));
        assertEquals("n0", call("getInstalledDBVersion", "enth"));
        assertEquals("s1.6.0", call("getAppLatestVersion"));
        assertEquals("F07", call("getOfflineContent", "", "word", ""));
        // As a download leaves them.
        GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor()
                .putString("DOWNLOAD_DICT_LIST_TAG", "[\"enid\",\"enth\"]").commit();
        // The installed version is read from the "<dict>_dbRes_autoComplete" key of the
        // DownLoadUtil preferences: writing 105 here makes the next call answer "n105".
        main.getSharedPreferences("DownLoadUtil", 0).edit().putInt("enth_dbRes_autoComplete", 105).commit();
        assertEquals("[\"enid\",\"enth\"]", call("getDownloadedDictList"));
        assertEquals("n105", call("getInstalledDBVersion", "enth"));
    }

    @Test
    public void systemActions() {
        exec("copyUrl", "https://dict.example/share/apple");
        assertEquals("https://dict.example/share/apple", main.getSystemService(ClipboardManager.class).getText().toString());
        exec("gotoSystemNetworkSetting");
        // The action opens the general settings screen, not a network-specific one.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        exec("showDimmedMessage", "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("s1.6.0", call("getAppCurrentVersion"));

        // Reports 2 with the network Device.setUp leaves, and 1 once the network is switched to
        // TYPE_MOBILE.
        assertEquals("s2", call("getNetWorkStatus"));
        Device.setNetwork(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        assertEquals("s1", call("getNetWorkStatus"));
        assertEquals("sen", call("getCurrentSystemLanguage"));
    }

    @Test
    public void pickersAndBack() {
        String dict = CommonUtil.getCurrentDictTypeByFastMode();
        String setting = "javascript:NaverDictWordCardSetting.";
        // Reminders a day, then their time: hour, minute (steps of ten) and which reminder; a
        // minute off the steps or an hour out of range selects 00.
        exec("showWordsUpReminderNumsPickerView", dict, "3");
        assertEquals(setting + "setRemindNums('" + dict + "', '3');", pickerDone());
        exec("showWordsUpReminderTimerPickerView", dict, "7", "30", 2);
        // Hour "7" arrives zero-padded as '07', and the reminder index passed as the int 2 arrives
        // as the string '2'.
        assertEquals(setting + "setRemindTimer('" + dict + "', '07', '30', '2');", pickerDone());
        exec("showWordsUpReminderTimerPickerView", dict, "24", "35", 4);
        // Hour 24 is out of range and minute 35 is not a multiple of ten, so both become '00'.
        assertEquals(setting + "setRemindTimer('" + dict + "', '00', '00', '4');", pickerDone());

        // The page asks for the next back key, as the focused web view gets it; not the one after.
        HybridWebView home = main.getCurrentShownWebview();
        exec("setShouldPageCustomBackEvent", true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // true means the web view consumed the key, and the page got its closing-area callback
        // instead of the default back handling.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("javascript:NaverDict.communiteUtils.backBtnClick4ClosingArea()", lastJs());
        // The request covered one press only, so the second back press is not consumed.
        assertFalse(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
    }

    /** Done on the picker shown: it closes; the JavaScript the page got. */
    private String pickerDone() {
        PopupWindow picker = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        // Clicking done both dismisses the popup and sends the chosen values to the page, so the
        // check below sees the window closed.
        picker.getContentView().findViewById(R.id.picker_view_done_btn).performClick();
        assertFalse(picker.isShowing());
        return lastJs();
    }
}
