package com.naver.android.globaldict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.HybridWebviewFactory;
import com.naver.android.globaldict.util.StatsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import host.Device;
import standin.AppRunner;
import standin.StandInServer.Request;

/** Click logs and a page's asyncSendLog: sent online; stored offline and resent when Wi-Fi comes back. */
@RunWith(AppRunner.class)
public class LogsTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private Bridge page;

    /** Rests until the condition holds (worker threads answer off the main looper), a minute at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            Device.rest();
        }
    }

    /** Awaits n requests to the stand-in server's path; returns them. */
    static List<Request> await(String path, int n) throws InterruptedException {
        await(() -> AppRunner.server().getRequests(path).size() >= n);
        return AppRunner.server().getRequests(path);
    }

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        HybridWebviewFactory.clear();
        // Static state of earlier tests: the cached dictionary and clicks buffered offline.
        ReflectionHelpers.setStaticField(CommonUtil.class, "CURRENT_DICT_TYEP", null);
        ((StringBuffer) ReflectionHelpers.getStaticField(StatsUtil.class, "nclickStoreBuffer")).setLength(0);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        page = new Bridge(main.getCurrentShownWebview());
        AppRunner.server().clearRequests();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void logsOnline() throws Exception {
        page.exec("CommonUtilPlugin", "asyncSendLog", AppRunner.server().getBaseUrl() + "/cc?a=test");
        Request log = await("/cc", 1).get(0);
        assertEquals("test", log.params().get("a"));
        assertTrue(log.header("User-Agent").endsWith(";globaldict;1.6.0)"));
        assertNull(log.header("Cookie"));

        // The NNB cookie it got back goes with the next log: a click the app sends.
        await(() -> main.getSharedPreferences("StatsUtil", 0).contains("Cookie"));
        page.exec("CommonUtilPlugin", "showWordsUpReminderNumsPickerView", "enid", "3");
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.picker_view_done_btn).performClick();
        log = await("/cc", 2).get(1);
        assertEquals("set.noti3aday", log.params().get("a"));
        assertEquals("androidapp.linedict_id2en", log.params().get("nsc"));
        assertTrue(log.header("Cookie").contains("NNB="));
    }

    @Test
    public void logsOfflineThenResentOnWifi() throws Exception {
        File cache = new File(CommonUtil.getSDCardDir() + "/Android/data/" + main.getPackageName() + "/cache/nclickCache");
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        String base = AppRunner.server().getBaseUrl() + "/cc?a=";

        Device.setNetwork(-1, null);
        // Past 2048 characters the buffered URLs go to today's file; the last one stays in memory.
        for (int i = 0; i < 4; i++) {
            page.exec("CommonUtilPlugin", "asyncSendLog", base + "off" + i + "&u=" + "x".repeat(560));
        }
        page.exec("CommonUtilPlugin", "asyncSendLog", base + "off4");
        assertEquals(4, Files.readAllLines(new File(cache, day.format(Calendar.getInstance().getTime())).toPath()).size());
        // The app stored clicks the day before too.
        Files.write(new File(cache, day.format(yesterday.getTime())).toPath(), List.of(base + "before"));
        Device.rest();
        assertEquals(0, AppRunner.server().getRequests("/cc").size());

        // Wi-Fi is back: the system's broadcast reaches the receiver the manifest registers, which
        // Android does only for apps that target SDK 23 or lower.
        assertTrue(main.getApplicationInfo().targetSdkVersion <= 23);
        Device.setNetwork(ConnectivityManager.TYPE_WIFI, "WIFI");
        main.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Set<String> resent = await("/cc", 6).stream().map(r -> r.params().get("a")).collect(Collectors.toSet());
        assertEquals(Set.of("off0", "off1", "off2", "off3", "off4", "before"), resent);
        assertEquals(0, cache.list().length);
    }
}
