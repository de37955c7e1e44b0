/*
 * Tests LaunchActivity's start-up against the StandInServer that AppRunner shares across tests,
 * then the DownLoadUtil steps it depends on. The launch tests cover the first-start dictionary
 * selector, the consent and error dialogs, the short path taken when an installed version is
 * stored, and deep-link extras. The lower tests call obtainConfigInfoFromServer and
 * downloadResource directly and record the handler messages, requests, stored versions and files.
 * State is seeded through SharedPreferences named after classes, and tearDown resets the server's
 * dictionary types, its md5 switch and the config URL so one test's changes never leak into the
 * next.
 */
package com.naver.android.globaldict;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.naver.android.globaldict.model.CustomTitle;
import com.naver.android.globaldict.util.AppConfigUtil;
import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.DownLoadUtil;
import com.naver.android.globaldict.util.WeakHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import standin.AppRunner;
import standin.StandInServer;

/** The start: LaunchActivity against the stand-in server, and the download rules it rests on. */
@RunWith(AppRunner.class)
public class LaunchActivityTest {
    /**
     * One server serves every test, so setUp clears its request log, and zips() only sees this
     * test's requests.
     */
    private final StandInServer server = AppRunner.server();
    /**
     * Captured when the test object is built, so both the offline test and tearDown can restore
     * the URL after it is replaced.
     */
    private final String configUrl = AppConfigUtil.getInstance().getResourceConfigUrl();

    @Before
    public void setUp() throws Exception {
        host.Device.setUp();
        server.clearRequests();
    }

    @After
    public void tearDown() {
        server.setDictTypes();
        server.setWrongMd5(false);
        ReflectionHelpers.setField(AppConfigUtil.getInstance(), "mResourceConfigUrl", configUrl);
    }

    private static LaunchActivity launch(Intent intent) throws Exception {
        // Resting after setup lets the config fetch and any downloads finish before a test reads
        // views or requests.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        host.Device.rest();
        return activity;
    }

    private static LaunchActivity launch() throws Exception {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private List<String> zips() {
        // Keeps request order, so tests can assert the order of downloads, not only which zips
        // were fetched.
        return server.getRequests().stream().map(StandInServer.Request::path).filter(p -> p.startsWith("/res/")).collect(Collectors.toList());
    }

    private static SharedPreferences prefs(Class<?> owner) {
        // Opens the preferences file named after the class's simple name, which is where the keys
        // below are read and written.
        return GlobalDictApplication.getCurrentApplicationContext().getSharedPreferences(owner.getSimpleName(), Context.MODE_PRIVATE);
    }

    private static void installed(int verCode, boolean complete) {
        // commit() writes synchronously, so the next launch already sees the installed version and
        // the completion flag.
        prefs(CommonUtil.class).edit().putInt("INSTALLED_APP_VER_CODE", verCode).commit();
        prefs(DownLoadUtil.class).edit().putBoolean("RESOURCE_DOWNLOAD_COMPLETE", complete).commit();
    }

    private static String startedActivity(LaunchActivity activity) {
        // Takes the next started intent off the shadow's queue; null means no activity was started
        // since the last call.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static File sdFile(String path) {
        return new File(CommonUtil.getSDCardDir() + Global.RES_ROOT_PATH + path);
    }

    /** The latest dialog shows the message; its button finishes the activity. */
    private static void assertDialogFinishes(LaunchActivity activity, int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work that the click posts, so isFinishing is checked
        // only after the dialog's handler has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstStartListsEachTypeAndDownloadsTheCheckedOne() throws Exception {
        server.setDictTypes("enid", "enth", "cnen");
        LaunchActivity activity = launch();
        LinearLayout rows = activity.findViewById(R.id.download_selector_dicts_ll);
        assertEquals(3, rows.getChildCount());
        for (int i = 0; i < 3; i++) {
            View row = rows.getChildAt(i);
            // Only the first row starts checked and shows the new banner, and a row's title comes
            // from its type, as row 1's enth title shows.
            assertEquals(i == 0, ((RadioButton) row.findViewById(R.id.download_selector_dicts_RB)).isChecked());
            assertEquals(i == 0, row.findViewById(R.id.new_banner_tv).getVisibility() == View.VISIBLE);
        }
        assertEquals(activity.getString(R.string.enth_download_selector_title),
                ((TextView) rows.getChildAt(1).findViewById(R.id.download_selector_title)).getText().toString());

        rows.getChildAt(1).findViewById(R.id.download_selector_dicts_RB).performClick();
        // Checking row 1 unchecks row 0, so only one type is picked at a time.
        assertFalse(((RadioButton) rows.getChildAt(0).findViewById(R.id.download_selector_dicts_RB)).isChecked());
        TextView next = activity.findViewById(R.id.progress_status_tv);
        next.performClick();
        host.Device.rest();

        // Both web zips are fetched before the dictionary zip, and only the picked type enth is
        // downloaded.
        assertEquals(List.of("/res/webRes/cssImgRes.zip", "/res/webRes/jsHtmlRes.zip", "/res/dbRes/enth.zip"), zips());
        ProgressBar bar = activity.findViewById(R.id.progress_bar);
        assertTrue(bar.getMax() > 0);
        // A full bar with a positive max, together with "100%", shows that progress reached the
        // total rather than stopping at zero.
        assertEquals(bar.getMax(), bar.getProgress());
        assertEquals("100%", ((TextView) activity.findViewById(R.id.progress_percentage_tv)).getText().toString());
        assertTrue(sdFile("webRes/html/dict.html").isFile());
        assertTrue(sdFile("dbRes/enth/enth_ordered.ifo").isFile());
        assertEquals("enth", CommonUtil.getCurrentDictTypeAndSyc());
        assertEquals("[\"enth\"]", CommonUtil.getDownloadedDictList().toString());
        assertEquals(activity.getString(R.string.launch_activity_download_start), next.getText().toString());
        // No activity starts when the download ends; the user must click again.
        assertNull(startedActivity(activity));

        next.performClick();
        assertEquals(MainActivity.class.getName(), startedActivity(activity));
    }

    @Test
    public void oneTypeWithDefaultAsksWithTheSizeThenFinishesOrDownloads() throws Exception {
        server.setDictTypes("enth");
        LaunchActivity activity = launch();
        // With one type a dialog appears at once, and its negative button finishes the activity
        // without downloading.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        activity = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title is the Wi-Fi title followed by the size, for example "… (12.5MB)" or "…
        // (3MB)", since the decimal part is optional.
        assertTrue(shadowOf(dialog).getTitle().toString().matches(
                activity.getString(R.string.resource_download_network_wifi_title) + " \\(\\d+(\\.\\d+)?MB\\)"));
        // Nothing is requested before the user agrees.
        assertTrue(zips().isEmpty());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.Device.rest();
        // The dictionary zip is the third request, after the two web zips.
        assertEquals("/res/dbRes/enth.zip", zips().get(2));
        activity.findViewById(R.id.progress_status_tv).performClick();
        assertEquals(MainActivity.class.getName(), startedActivity(activity));
    }

    @Test
    public void offlineServerDownAndWrongMd5ShowTheirDialogWhoseButtonFinishes() throws Exception {
        // A type of -1 with no name leaves the device without a connection, so the config cannot
        // be fetched.
        host.Device.setNetwork(-1, null);
        assertDialogFinishes(launch(), R.string.resource_download_network_error_content);
        host.Device.setNetwork(ConnectivityManager.TYPE_WIFI, "WIFI");

        int closedPort;
        // Binding port 0 takes a free port, and closing the socket leaves it unbound, so requests
        // to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ReflectionHelpers.setField(AppConfigUtil.getInstance(), "mResourceConfigUrl", "http://127.0.0.1:" + closedPort + "/config.dict");
        assertDialogFinishes(launch(), R.string.resource_download_network_error_content);
        ReflectionHelpers.setField(AppConfigUtil.getInstance(), "mResourceConfigUrl", configUrl);

        server.setWrongMd5(true);
        // The md5 check fails only after the download starts, so the dialog appears after the
        // start click and a rest.
        LaunchActivity activity = launch();
        activity.findViewById(R.id.progress_status_tv).performClick();
        host.Device.rest();
        assertDialogFinishes(activity, R.string.resource_download_md5_checkfaild_content);
    }

    @Test
    public void laterStartGoesStraightOnAndBelow150FetchesOldWebResourcesFirst() throws Exception {
        // With the current version code stored and the download marked complete, the launch goes
        // straight on and never asks for the config.
        installed(CommonUtil.getAppVersionCode(RuntimeEnvironment.getApplication()), true);
        LaunchActivity activity = launch();
        assertEquals(MainActivity.class.getName(), startedActivity(activity));
        assertTrue(server.getRequests().stream().noneMatch(r -> r.path().endsWith("/config.dict")));

        // With 145 stored and the listed resource versions, only jsHtmlRes is requested, without a
        // dialog, and its stored version becomes 150.
        installed(145, true);
        prefs(DownLoadUtil.class).edit().putInt("_webRes_jsHtmlRes", 140).putInt("_webRes_cssImgRes", 130)
                .putInt("enid_dbRes_autoComplete", 100).commit();
        activity = launch();
        assertEquals(List.of("/res/webRes/jsHtmlRes.zip"), zips());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(MainActivity.class.getName(), startedActivity(activity));
        assertEquals(150, prefs(DownLoadUtil.class).getInt("_webRes_jsHtmlRes", 0));
    }

    @Test
    public void deepLinkReachesMainActivityAsExtras() throws Exception {
        installed(CommonUtil.getAppVersionCode(RuntimeEnvironment.getApplication()), true);
        String sharingUrl = "https://dict.example/#/enth/entry?id=apple&x=1";
        // The sharing URL travels Base64-encoded with no line wrap and then URL-encoded, and the
        // test expects the extra to hold the decoded original.
        Uri link = Uri.parse("globaldict://launch?launchingPage=entry&keyWord=apple&title=Apple&leftButtonType=2&rightButtonType=1"
                + "&minSupportVer=150&sharingUrl=" + Uri.encode(Base64.encodeToString(sharingUrl.getBytes(), Base64.NO_WRAP)));
        LaunchActivity activity = launch(new Intent(Intent.ACTION_VIEW, link));
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // launchingPage arrives as the pageType extra, and title with the two button types arrives
        // together as one CustomTitle parcel.
        assertEquals("entry", main.getStringExtra("pageType"));
        assertEquals("apple", main.getStringExtra("keyWord"));
        assertEquals(sharingUrl, main.getStringExtra("sharingUrl"));
        assertEquals(150, main.getIntExtra("minSupportVer", 0));
        assertEquals("LaunchActivity", main.getStringExtra("INTENT_FROM_WHICH_ACTIVITY"));
        CustomTitle title = main.getParcelableExtra("title");
        assertEquals("Apple", title.getContent());
        assertEquals("2", title.getLeftButtonType());
        assertEquals("1", title.getRightButtonType());
    }

    // ------------------------------------------------------------------ the rules the start rests on

    /** Runs Downloader as LaunchActivity does and gives its messages in order, "what" or "what:obj". */
    private static List<String> download(JSONObject config) throws Exception {
        List<String> messages = new ArrayList<>();
        // The handler records each message as its what, with ":" and obj appended when obj is not
        // null, so the list keeps the order in which messages arrived.
        DownLoadUtil.downloadResource(config, new WeakHandler(msg -> messages.add(msg.what + (msg.obj == null ? "" : ":" + msg.obj))), true, false);
        host.Device.rest();
        return messages;
    }

    private static JSONObject config(String... dictTypes) throws Exception {
        // A one-slot array lets the lambda hand the config back; the lambda returns whether obj
        // was non-null.
        JSONObject[] config = new JSONObject[1];
        DownLoadUtil.obtainConfigInfoFromServer(new WeakHandler(msg -> (config[0] = (JSONObject) msg.obj) != null), true);
        host.Device.rest();
        // Replaces the server's supported types with the given ones, so a test chooses which
        // dictionaries are considered.
        return config[0].put("supportedDictTypes", new JSONArray(List.of(dictTypes)));
    }

    @Test
    public void downloaderFetchesWhatDiffersFromTheConfigTotalFirstThenWebThenDictionaries() throws Exception {
        JSONObject config = config("enid");
        // cssImgRes stored at 130 is not requested, while jsHtmlRes (nothing stored) and enid
        // (autoComplete stored at 99) are.
        prefs(DownLoadUtil.class).edit().putInt("_webRes_cssImgRes", 130).putInt("enid_dbRes_autoComplete", 99).commit();
        List<String> messages = download(config);

        assertEquals(List.of("/res/webRes/jsHtmlRes.zip", "/res/dbRes/enid.zip"), zips());
        // The total adds only the fetched entries: webRes[1] plus dbRes enid[0]. This sum is the
        // obj of the first 257 message and of the 258 message just before the last.
        int total = config.getJSONArray("webRes").getJSONObject(1).getInt("size") + config.getJSONObject("dbRes").getJSONArray("enid").getJSONObject(0).getInt("size");
        assertEquals("257:" + total, messages.get(0));
        assertEquals("258:" + total, messages.get(messages.size() - 2));
        List<String> kinds = new ArrayList<>();
        messages.forEach(m -> {
            // Collapses runs of equal codes, so [257, 258, 258, 265, 258, 264] becomes 257, 258,
            // 265, 258, 264 and the order of steps can be compared.
            String kind = m.substring(0, 3);
            if (kinds.isEmpty() || !kinds.get(kinds.size() - 1).equals(kind)) kinds.add(kind);
        });
        assertEquals(List.of("257", "258", "265", "258", "264"), kinds);
        assertEquals(150, prefs(DownLoadUtil.class).getInt("_webRes_jsHtmlRes", 0));
        // After success the fetched entries store the versions 150 and 100, the completion flag is
        // set, and enid is listed as downloaded.
        assertEquals(100, prefs(DownLoadUtil.class).getInt("enid_dbRes_autoComplete", 0));
        assertTrue(prefs(DownLoadUtil.class).getBoolean("RESOURCE_DOWNLOAD_COMPLETE", false));
        assertEquals("[\"enid\"]", GlobalDictApplication.getGlobalDictApplication().getSettingStorePreference().getString("DOWNLOAD_DICT_LIST_TAG", ""));
        assertTrue(sdFile("dbRes/enid/enid_ordered.ifo").isFile());
        // The unpacked dictionary file exists and its temp zip is gone.
        assertFalse(sdFile("dbRes/enid/temp/autoComplete.zip").exists());
    }

    @Test
    public void wrongMd5StopsWithoutUnpackingOrStoringAndLogsTheFailure() throws Exception {
        server.setWrongMd5(true);
        JSONObject config = config("enth");
        // Leaving out the 258 messages, what remains is the total of all three entries, since
        // nothing is stored yet, and then 263 when the first zip's md5 fails.
        assertEquals(List.of("257:" + (config.getJSONArray("webRes").getJSONObject(0).getInt("size")
                + config.getJSONArray("webRes").getJSONObject(1).getInt("size")
                + config.getJSONObject("dbRes").getJSONArray("enth").getJSONObject(0).getInt("size")), "263"),
                download(config).stream().filter(m -> !m.startsWith("258")).collect(Collectors.toList()));
        // It stops after the first zip: no other request is made, no version or completion flag is
        // stored, and the temp zip is deleted.
        assertEquals(List.of("/res/webRes/cssImgRes.zip"), zips());
        assertEquals(0, prefs(DownLoadUtil.class).getInt("_webRes_cssImgRes", 0));
        assertFalse(prefs(DownLoadUtil.class).getBoolean("RESOURCE_DOWNLOAD_COMPLETE", false));
        assertFalse(sdFile("webRes/temp/cssImgRes.zip").exists());
        // The failure is reported to the log path with status "fail" and reason "md5".
        StandInServer.Request log = server.getRequests("/linedict/resdownloadlog").get(0);
        assertEquals("fail", log.params().get("status"));
        assertEquals("md5", log.params().get("failed_reason"));
    }

    @Test
    public void noRoomOrNoCardStopsBeforeAnyDownload() throws Exception {
        JSONObject config = config("enth");
        // Registers 100 blocks with one free and one available on external storage, so
        // downloadResource ends with 261 alone. An unmounted card gives 262. Neither case requests
        // anything.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 1, 1);
        assertEquals(List.of("261"), download(config));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(List.of("262"), download(config));
        assertTrue(zips().isEmpty());
    }

    @Test
    public void aSupportedTypeWithoutDatabaseEntriesIsSkippedWhenFiltering() throws Exception {
        // jpko is a supported type with no dbRes entry; filtering drops it and still reports that
        // a latest database resource exists.
        JSONObject config = DownLoadUtil.updateConfigExcludeLatestResource(config("enid", "jpko"), false);
        assertTrue(config.getBoolean("isLatestDBResourceExsit"));
        assertFalse(config.getJSONObject("dbRes").has("jpko"));
    }

    @Test
    public void aPickedDictionaryIsStoredInSettingsThatNameNoneYet() throws Exception {
        // An existing setting_values object with another key shows that setting the dictionary
        // type keeps that key.
        GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor().putString("setting_values", "{\"keepScreen\":\"open\"}").commit();
        CommonUtil.setCurrentDictType("enth");
        assertEquals("enth", CommonUtil.getCurrentDictTypeAndSyc());
        assertEquals("open", new JSONObject(GlobalDictApplication.getGlobalDictApplication().getSettingStorePreference().getString("setting_values", "")).getString("keepScreen"));
    }
}
