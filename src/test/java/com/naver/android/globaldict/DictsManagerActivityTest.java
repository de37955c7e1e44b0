package com.naver.android.globaldict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.naver.android.globaldict.dbmanager.LineDictWordCardDBManager;
import com.naver.android.globaldict.util.AppConfigUtil;
import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.NcikuDictJni;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(standin.AppRunner.class)
public class DictsManagerActivityTest {

    /**
     * Areas holding the rows of downloaded and of downloadable dictionaries; DOWNLOAD and STOP are
     * buttons inside one row.
     */
    private static final int DOWNLOADED = R.id.dicts_manager_downloaded_resource;
    private static final int DOWNLOADING = R.id.dicts_manager_downloading_resource;
    private static final int DOWNLOAD = R.id.downloaded_item_dict_download_btn;
    private static final int STOP = R.id.downloaded_item_dict_stop_btn;
    private final StandInServer server = standin.AppRunner.server();
    /**
     * Kept so a test can move the screen to the background after start.
     */
    private ActivityController<DictsManagerActivity> controller;

    @Before
    public void setUp() throws Exception {
        host.Device.setUp();
        // Both statics would otherwise keep the current dictionary and word-card database of an
        // earlier test.
        ReflectionHelpers.setStaticField(CommonUtil.class, "CURRENT_DICT_TYEP", null);
        ReflectionHelpers.setStaticField(LineDictWordCardDBManager.class, "mLineDictWordCardManager", null);
    }

    @After
    public void tearDown() {
        // 100 matches what install writes, so after the reset the server reports no update for
        // these types.
        server.setZipHold(false);
        server.setVersion("enid", 100);
        server.setVersion("enth", 100);
    }

    /** Dictionaries as finished downloads leave them, listed in this order. */
    static void install(String... types) throws Exception {
        for (String type : types) {
            dictDir(type).mkdirs();
            for (File f : new File("stubs/server/data/dbRes/" + type).listFiles()) {
                Files.copy(f.toPath(), new File(dictDir(type), f.getName()).toPath());
            }
            // A version of 100 equals the server's default, so an installed type shows no update
            // unless a test raises it.
            prefs("DownLoadUtil").edit().putInt(type + "_dbRes_autoComplete", 100).commit();
        }
        // The saved list keeps the argument order, which is the order the downloaded area shows.
        prefs("SettingActivity").edit().putString("DOWNLOAD_DICT_LIST_TAG", new JSONArray(List.of(types)).toString()).commit();
    }

    static File dictDir(String type) {
        return new File(CommonUtil.getSDCardDir() + Global.RES_ROOT_PATH + "dbRes/" + type);
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static int version(String type) {
        // -1 means no version was ever written for the type.
        return prefs("DownLoadUtil").getInt(type + "_dbRes_autoComplete", -1);
    }

    private DictsManagerActivity start() throws Exception {
        controller = Robolectric.buildActivity(DictsManagerActivity.class).setup();
        // Reading waits for host.Device.rest so rows built by startup work are there.
        host.Device.rest();
        return controller.get();
    }

    /** The names shown by the visible rows of an area. */
    private static List<String> rows(DictsManagerActivity a, int areaId) {
        List<String> names = new ArrayList<>();
        ViewGroup area = a.findViewById(areaId);
        for (int i = 0; i < area.getChildCount(); i++) {
            // Hidden rows stay in the area but are not counted.
            if (area.getChildAt(i).getVisibility() == View.VISIBLE) {
                names.add(text(area.getChildAt(i), R.id.downloaded_item_dict_left_name));
            }
        }
        return names;
    }

    private static String name(String type) {
        // enth and cnen show literal names, enid its own string resource and every other type the
        // e2id one.
        return type.equals("enth") ? "English" : type.equals("cnen") ? "Chinese" : RuntimeEnvironment.getApplication().getString(
                type.equals("enid") ? R.string.enid_download_selector_title : R.string.e2id_download_selector_title);
    }

    private static View row(DictsManagerActivity a, int areaId, int index) {
        return ((ViewGroup) a.findViewById(areaId)).getChildAt(index);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static boolean shown(View v, int id) {
        return v.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void click(View v, int id) {
        v.findViewById(id).performClick();
    }

    @Test
    public void listsDownloadedAndDownloadableDictionaries() throws Exception {
        install("enid");
        // Version 101 against the installed 100 makes the server offer an update for enid.
        server.setVersion("enid", 101);
        File partial = new File(dictDir("enth"), "temp/autoComplete.zip");
        partial.getParentFile().mkdirs();
        // A 2048-byte zip in enth's temp folder looks like an interrupted download.
        Files.write(partial.toPath(), new byte[2048]);

        DictsManagerActivity a = start();
        assertEquals(List.of(name("enid")), rows(a, DOWNLOADED));
        assertTrue(shown(row(a, DOWNLOADED, 0), R.id.downloaded_item_dict_default) && shown(row(a, DOWNLOADED, 0), R.id.downloaded_item_dict_update));
        // enid, already downloaded, is not in this area, which puts enth third.
        assertEquals(List.of(name("cnen"), name("e2id"), name("enth")), rows(a, DOWNLOADING));
        // The interrupted enth download shows its progress.
        assertTrue(shown(row(a, DOWNLOADING, 2), R.id.downloaded_item_dict_progress_bar_rl));

        // With no answer from the server, the config the start cached is used.
        prefs("SettingActivity").edit().putString("CONFIG_CACHE_TAG", new JSONObject(
                "{supportedDictTypes:[enth],webRes:[],dbRes:{enth:[{}]},dictDetailInfo:{enth:[{leftName:English}]}}").toString()).commit();
        String configUrl = AppConfigUtil.getInstance().getResourceConfigUrl();
        ReflectionHelpers.setField(AppConfigUtil.getInstance(), "mResourceConfigUrl", server.getBaseUrl() + "/none/");
        try {
            a = start();
        } finally {
            ReflectionHelpers.setField(AppConfigUtil.getInstance(), "mResourceConfigUrl", configUrl);
        }
        // The cached config lists only enth as supported, so the installed enid is no longer
        // shown.
        assertEquals(List.of(), rows(a, DOWNLOADED));
        assertEquals(List.of(name("enth")), rows(a, DOWNLOADING));
    }

    @Test
    public void downloadShowsProgressStopsAndEndsInTheDownloadedList() throws Exception {
        DictsManagerActivity a = start();
        // Holding the zip keeps the download from finishing until the hold is lifted.
        server.setZipHold(true);
        // The fourth downloadable row is enth when nothing is installed.
        View enth = row(a, DOWNLOADING, 3);
        click(enth, DOWNLOAD);
        ProgressBar bar = enth.findViewById(R.id.downloaded_item_dict_progress_bar);
        // The download waits at half way (a thread waiting for the server keeps Device.rest from returning).
        for (int i = 0; i < 100 && bar.getProgress() == 0; i++) {
            // Up to 100 rounds of 50 ms, about five seconds; idling the main looper each round
            // lets posted progress updates reach the bar.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(bar.getProgress() > 0 && bar.getProgress() < bar.getMax());
        // Two digits from 10% to 99%: neither zero nor complete.
        assertTrue(text(enth, R.id.downloaded_item_dict_percent).matches("[1-9]\\d%"));

        // Stopped, it lands nowhere.
        click(enth, STOP);
        // The hold is lifted only after the stop, so the stopped download cannot finish first.
        server.setZipHold(false);
        host.Device.rest();
        assertEquals(List.of(), rows(a, DOWNLOADED));
        // No version is written for a stopped download.
        assertEquals(-1, version("enth"));

        click(enth, DOWNLOAD);
        host.Device.rest();
        // A finished download moves the row to the downloaded area, writes version 100 and adds
        // enth to the saved list.
        assertEquals(List.of(name("enth")), rows(a, DOWNLOADED));
        assertEquals(100, version("enth"));
        assertEquals("[\"enth\"]", prefs("SettingActivity").getString("DOWNLOAD_DICT_LIST_TAG", ""));

        // A download that ends while the screen is in the background leaves the screen as it was.
        click(row(a, DOWNLOADING, 1), DOWNLOAD);
        // Row 1 is e2id; pausing before its download ends shows the version is still written while
        // the rows are not rebuilt.
        controller.pause();
        host.Device.rest();
        assertEquals(100, version("e2id"));
        assertEquals(List.of(name("enth")), rows(a, DOWNLOADED));
    }

    @Test
    public void enthUpdateSyncsWordCardLevels() throws Exception {
        install("enth");
        // The settings JSON makes enth the current dictionary when the app reads it.
        prefs("SettingActivity").edit().putString("setting_values", "{\"currentDict\":\"enth\"}").commit();
        // Opens the native dictionary now that enth's files and setting are in place.
        NcikuDictJni.initialNcikuDict();
        // The card's entry names apple in enth, the word whose dictionary level the update is
        // checked against.
        LineDictWordCardDBManager.getInstence().insertWordCard("5002", "apple1",
                "{\"a\":\"5002\",\"b\":\"apple\",\"o\":\"1\"}", 0, "5", System.currentTimeMillis() / 1000, 0, 0);
        server.setVersion("enth", 101);

        DictsManagerActivity a = start();
        // The update mark is shown because the server reports 101 against the installed 100.
        click(row(a, DOWNLOADED, 0), R.id.downloaded_item_dict_update);
        host.Device.rest();
        assertEquals(101, version("enth"));
        // apple's level in the dictionary is 2.
        assertEquals(1, LineDictWordCardDBManager.getInstence().countWordCardNumsBylevel(2));
        // Rebuilt by Edit, Done, the row offers no update any more.
        a.findViewById(R.id.dicts_manager_edit_done_TV).performClick();
        a.findViewById(R.id.dicts_manager_edit_done_TV).performClick();
        assertFalse(shown(row(a, DOWNLOADED, 0), R.id.downloaded_item_dict_update));
    }

    /** A finger at the drag handle of a row of the list. */
    private static void touch(ListView list, int action, int position) {
        View row = list.getChildAt(position);
        View handle = row.findViewById(R.id.download_edit_item_dict_dragger_iv);
        // MotionEvent coordinates are in the list's frame, so the handle's centre adds the row's
        // top to the handle's top inside the row.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, handle.getLeft() + handle.getWidth() / 2f,
                row.getTop() + handle.getTop() + handle.getHeight() / 2f, 0));
        // Idling after each event lets work the event posted run before the next event.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reorderAndDeleteAreSaved() throws Exception {
        install("enid", "enth", "e2id");
        // enid is made current so the delete has to choose a new current dictionary.
        prefs("SettingActivity").edit().putString("setting_values", "{\"currentDict\":\"enid\"}").commit();
        DictsManagerActivity a = start();
        a.findViewById(R.id.dicts_manager_edit_done_TV).performClick();
        // Idling lets the edit list lay out its rows before they are touched.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = a.findViewById(R.id.dicts_manager_edit_dlv);

        // enid dragged down by its handle over enth, then deleted after its confirmation.
        touch(list, MotionEvent.ACTION_DOWN, 0);
        touch(list, MotionEvent.ACTION_MOVE, 1);
        touch(list, MotionEvent.ACTION_UP, 1);
        // After the drag enid sits at position 1, so that row's delete button is pressed.
        click(list.getChildAt(1), R.id.download_edit_item_del_btn_iv);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Done leaves edit mode, which saves the new order and the deletion.
        a.findViewById(R.id.dicts_manager_edit_done_TV).performClick();

        assertEquals(List.of(name("enth"), name("e2id")), rows(a, DOWNLOADED));
        // Deleting removes the folder and sets the version to 0, not to the unwritten -1.
        assertFalse(dictDir("enid").exists());
        assertEquals(0, version("enid"));
        assertEquals("[\"enth\",\"e2id\"]", prefs("SettingActivity").getString("DOWNLOAD_DICT_LIST_TAG", ""));
        // enid was the current dictionary: the first one left takes its place.
        assertEquals("enth", CommonUtil.getCurrentDictTypeAndSyc());
    }

    @Test
    public void theLastDictionaryLeftInTheEditCannotBeDeleted() throws Exception {
        install("enid", "enth");
        DictsManagerActivity a = start();
        a.findViewById(R.id.dicts_manager_edit_done_TV).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = a.findViewById(R.id.dicts_manager_edit_dlv);
        click(list.getChildAt(0), R.id.download_edit_item_del_btn_iv);
        // The first delete is confirmed and succeeds, leaving one dictionary.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A delete on the one dictionary left shows the second alert message instead of deleting.
        click(list.getChildAt(0), R.id.download_edit_item_del_btn_iv);
        assertEquals(a.getString(R.string.dicts_manager_edit_del_alert2_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void rowOpensTheDetailScreen() throws Exception {
        install("enth");
        DictsManagerActivity a = start();
        row(a, DOWNLOADED, 0).performClick();
        // The row click starts the detail screen, built here from that same intent.
        Intent intent = shadowOf(a).getNextStartedActivity();
        DictsManagerDetailInfoActivity detail = Robolectric.buildActivity(DictsManagerDetailInfoActivity.class, intent).setup().get();
        View screen = detail.getWindow().getDecorView();
        assertEquals("English", text(screen, R.id.detail_info_left_name_tv));
        assertEquals("enth", text(screen, R.id.detail_info_type_tv));
        // enth is shown with online search marked yes.
        assertEquals(detail.getString(R.string.dicts_manager_detail_info_yes), text(screen, R.id.detail_info_online_search_tv));
        click(screen, R.id.detail_info_header_back_tv);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aDictionaryFolderSizeCountsItsSubfoldersInKB() throws Exception {
        File dir = dictDir("enth");
        new File(dir, "sub").mkdirs();
        Files.write(new File(dir, "top.ifo").toPath(), new byte[1024]);
        Files.write(new File(dir, "sub/inner.ifo").toPath(), new byte[3072]);
        // 1024 plus 3072 bytes is 4096, which is 4 KB; the 3 KB in sub count, so the size is not
        // just the top level's 1.
        assertEquals(4, CommonUtil.getFolderSize(dir));
    }
}
