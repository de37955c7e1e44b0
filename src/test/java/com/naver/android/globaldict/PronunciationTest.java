/*
 * Plays pronunciations for pages: system TTS with a switch to another installed engine, a TTS clip
 * downloaded from a signed URL, streamed MP3s, and an MP3 cache that is trimmed when full. Each
 * test builds MainActivity, or SinglePageActivity through it, calls a CommonUtilPlugin action
 * through Bridge, then waits in awaitJs for the JavaScript callback the app pushes to the page,
 * since downloads finish on worker threads. MediaPlayer is shadowed, so a clip's length comes from
 * the MediaInfo registered for its data source, and playback only ends when the main looper is
 * moved on by that much time.
 */
package com.naver.android.globaldict;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.naver.android.globaldict.util.AppConfigUtil;
import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.hybrid.HybridWebView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import host.Device;
import standin.AppRunner;
import standin.StandInServer;

/** Pronunciation from a page: system TTS, TTS from a URL, MP3 play and cache. */
@RunWith(standin.AppRunner.class)
public class PronunciationTest {

    /**
     * Shared through the runner; one test changes its MAC key, and tearDown sets it back.
     */
    private final StandInServer server = AppRunner.server();

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        server.clearRequests();
    }

    @After
    public void tearDown() {
        server.setMacKey("YOUR_MAC_KEY");
    }

    private static MainActivity main() throws Exception {
        // The rest after setup lets startup work finish before a test acts.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.rest();
        return activity;
    }

    /** The page's single view, opened from the main screen's page as the app opens it. */
    private static SinglePageActivity singlePage() throws Exception {
        MainActivity main = main();
        // Only the suffix is passed; the intent the main screen starts becomes
        // SinglePageActivity's, so it carries the extras the app gave it.
        new Bridge(main.getCurrentWebview()).exec("CommonUtilPlugin", "openSingleViewWithUrl", "/dict.html#/enid/tts");
        Intent intent = shadowOf(main).getNextStartedActivity();
        SinglePageActivity activity = Robolectric.buildActivity(SinglePageActivity.class, intent).setup().get();
        Device.rest();
        return activity;
    }

    private static String js(HybridWebView page) {
        return shadowOf(page).getLastLoadedUrl();
    }

    /** Rests until the page got that JavaScript (a worker may take longer than one rest), then checks it. */
    private static void awaitJs(HybridWebView page, String expected) throws Exception {
        awaitJs(page, expected, 0);
    }

    /** The same while the media player plays for playMs each round. */
    private static void awaitJs(HybridWebView page, String expected, long playMs) throws Exception {
        // The first round always runs, so time passes and the page is rested even when the last
        // JavaScript already matches; e.g. awaiting callBackFinish('-100') again with 800 ms
        // checks that an 800 ms clip running out changes nothing.
        for (int i = 0; i < 10 && (i == 0 || !expected.equals(js(page))); i++) {
            // Each round moves the main looper on by playMs, which lets a shadowed clip of that
            // length reach its end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(playMs));
            Device.rest();
        }
        assertEquals(expected, js(page));
    }

    private static void speakWhenReady() {
        // The device's TTS engine reports that it has bound.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    @Test
    public void playTextUsingSysTTS() throws Exception {
        MainActivity activity = main();
        speakWhenReady();
        // US English is available, so "en" is spoken and the current language becomes the plain
        // "en" locale.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        HybridWebView page = activity.getCurrentWebview();

        new Bridge(page).exec("CommonUtilPlugin", "playTextUsingSysTTS", "hello", "en", "3");
        Device.rest();

        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("hello", tts.getLastSpokenText());
        assertEquals(new Locale("en"), tts.getCurrentLanguage());
        assertEquals("javascript:NaverDictWebPlayTextUsingSysTTS.callBackFinish(\"3\");", js(page));
    }

    @Test
    public void unsupportedTtsLanguageTriesGoogleTtsThenOffersTheStoreAndStillTellsThePage() throws Exception {
        MainActivity activity = main();
        speakWhenReady();
        PackageInfo googleTts = new PackageInfo();
        googleTts.packageName = "com.google.android.tts";
        googleTts.applicationInfo = new ApplicationInfo();
        googleTts.applicationInfo.packageName = googleTts.packageName;
        // Installs a package under the Google TTS engine's name so the app finds another engine to
        // try.
        shadowOf(activity.getPackageManager()).installPackage(googleTts);
        HybridWebView page = activity.getCurrentWebview();
        Bridge bridge = new Bridge(page);
        // Kept so the test can check that this engine is shut down and replaced.
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();

        // Thai is not available on the first engine: the app shuts it down, binds a new
        // TextToSpeech asking for the installed engine, shows no dialog and still answers the page
        // with id "4".
        bridge.exec("CommonUtilPlugin", "playTextUsingSysTTS", "sawasdee", "th", "4");
        Device.rest();
        TextToSpeech second = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotSame(first, second);
        assertTrue(shadowOf(first).isShutdown());
        // The requested engine is read by reflection from the framework's TextToSpeech.
        assertEquals("com.google.android.tts", ReflectionHelpers.getField(second, "mRequestedEngine"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("javascript:NaverDictWebPlayTextUsingSysTTS.callBackFinish(\"4\");", js(page));

        // Google TTS cannot speak it either: the user is offered the store instead of a retry.
        bridge.exec("CommonUtilPlugin", "playTextUsingSysTTS", "sawasdee", "th", "5");
        Device.rest();
        // The second failure keeps the same engine rather than binding yet another one.
        assertEquals(second, ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals(activity.getString(R.string.e2id_google_tts_install),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("javascript:NaverDictWebPlayTextUsingSysTTS.callBackFinish(\"5\");", js(page));
        // Neither engine ever spoke, although the page got both callbacks.
        assertNull(shadowOf(first).getLastSpokenText());
        assertNull(shadowOf(second).getLastSpokenText());
    }

    /** Plays a signed TTS URL to its end, then again and stops it. */
    private void playAndStopTts(Activity activity, HybridWebView page) throws Exception {
        // The app writes the downloaded clip here; an 800 ms MediaInfo registered for this path
        // lets the shadowed player prepare and play it.
        File temp = new File(CommonUtil.getSDCardDir() + Global.RES_ROOT_PATH + "ttsTemp/tts.temp");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(temp.getPath())), new MediaInfo(800, 0));
        Bridge bridge = new Bridge(page);

        bridge.exec("CommonUtilPlugin", "playTTSWithUrl", server.getBaseUrl() + "/tts?text=hello", 5);
        awaitJs(page, "javascript:NaverDictWebPlayTTS.resourceReady(true);");
        StandInServer.Request request = server.getRequests("/tts").get(0);
        // The request carries an "md" parameter, and the saved clip matches the stub server's
        // speech.mp3 byte for byte.
        assertTrue(request.params().containsKey("md"));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/tts/speech.mp3").toPath()), Files.readAllBytes(temp.toPath()));
        // Moving the looper on 800 ms per round plays the clip to its end, which reports the
        // page's id '5'.
        awaitJs(page, "javascript:NaverDictWebPlayTTS.callBackFinish('5');", 800);

        bridge.exec("CommonUtilPlugin", "playTTSWithUrl", server.getBaseUrl() + "/tts?text=again", 6);
        awaitJs(page, "javascript:NaverDictWebPlayTTS.resourceReady(true);");
        // Stopping reports '-100'; the second wait below moves time past the clip's length and
        // checks that no end callback replaces it.
        bridge.exec("CommonUtilPlugin", "stopPlayTTS");
        awaitJs(page, "javascript:NaverDictWebPlayTTS.callBackFinish('-100');");
        awaitJs(page, "javascript:NaverDictWebPlayTTS.callBackFinish('-100');", 800);
    }

    @Test
    public void playTTSWithUrlAndStopInMainActivity() throws Exception {
        MainActivity activity = main();
        // The same scenario runs in both activities, since each one hosts pages that call these
        // actions.
        playAndStopTts(activity, activity.getCurrentWebview());
    }

    @Test
    public void playTTSWithUrlAndStopInSinglePage() throws Exception {
        SinglePageActivity activity = singlePage();
        playAndStopTts(activity, activity.getCurrentWebview());
    }

    @Test
    public void ttsServerErrorTellsThePageTheResourceIsNotReady() throws Exception {
        MainActivity activity = main();
        // With a key that differs from the app's, the server rejects the request, the page hears
        // resourceReady(false), and exactly one request was made.
        server.setMacKey("another key");
        HybridWebView page = activity.getCurrentWebview();

        new Bridge(page).exec("CommonUtilPlugin", "playTTSWithUrl", server.getBaseUrl() + "/tts?text=hello", 7);

        awaitJs(page, "javascript:NaverDictWebPlayTTS.resourceReady(false);");
        assertEquals(1, server.getRequests("/tts").size());
    }

    @Test
    public void playMp3WithUrl() throws Exception {
        MainActivity activity = main();
        // Registered under the exact URL the player gets, including the double slash where
        // "/hello.mp3" follows "/mp3/".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.getBaseUrl() + "/mp3//hello.mp3"), new MediaInfo(500, 0));
        HybridWebView page = activity.getCurrentWebview();

        new Bridge(page).exec("CommonUtilPlugin", "playMp3WithUrl", "/hello.mp3");
        awaitJs(page, "javascript:NaverDictWebPlayMP3.resourceReady(true);");
        // The app first asks dictPronunciation.dict, with the page's path as filePaths.
        assertEquals("/hello.mp3", server.getRequests("/linedict/dictPronunciation.dict").get(0).params().get("filePaths"));
        // 500 ms per round matches the clip's registered length, so playback ends and the page
        // hears callBackFinish.
        awaitJs(page, "javascript:NaverDictWebPlayMP3.callBackFinish();", 500);
    }

    @Test
    public void cacheMp3WithUrlTrimsTheOldestFilesWhenTheCacheIsFull() throws Exception {
        MainActivity activity = main();
        File cache = new File(CommonUtil.getSDCardDir() + Global.RES_ROOT_PATH + "mp3Cache");
        cache.mkdirs();
        long time = System.currentTimeMillis() - 3600_000;
        for (int i = 0; i <= 200; i++) {
            File old = new File(cache, "old" + i + ".mp3");
            try (RandomAccessFile f = new RandomAccessFile(old, "rw")) {
                // old0 is 7 << 20 = 7,340,032 bytes and the other 200 files are 1 byte each.
                f.setLength(i == 0 ? 7 << 20 : 1);
            }
            // Modification times start an hour back and rise one second per file, so old0 is the
            // oldest and old200 the newest.
            old.setLastModified(time + i * 1000L);
        }
        Bridge bridge = new Bridge(activity.getCurrentWebview());

        bridge.exec("CommonUtilPlugin", "cacheMp3WithUrl", "/hello.mp3");
        byte[] mp3 = Files.readAllBytes(new File("stubs/server/data/mp3/hello.mp3").toPath());
        File cached = new File(cache, "hello.mp3");
        // Up to ten rests until the cached file reaches the full length of the stub MP3.
        for (int i = 0; i < 10 && cached.length() < mp3.length; i++) {
            Device.rest();
        }

        String[] left = cache.list();
        Arrays.sort(left);
        // Only the new file and old200, the newest of the old files, remain; every other old file
        // was deleted.
        assertEquals(List.of("hello.mp3", "old200.mp3"), Arrays.asList(left));
        assertArrayEquals(mp3, Files.readAllBytes(cached.toPath()));

        // A cached file is not fetched again.
        server.clearRequests();
        bridge.exec("CommonUtilPlugin", "cacheMp3WithUrl", "/hello.mp3");
        Device.rest();
        // A file already in the cache makes no request to the server.
        assertTrue(server.getRequests("/linedict/dictPronunciation.dict").isEmpty());
    }

    @Test
    public void cacheMp3WithUrlKeepsNoFileWhoseDownloadBrokeOff() throws Exception {
        MainActivity activity = main();
        // A pronunciation host that names its own file and drops the connection halfway through it.
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + host.getAddress().getPort();
        host.createContext("/", ex -> {
            byte[] link = ("{\"url\":[\"" + base + "/cut.mp3\"]}").getBytes();
            // A length of 0 makes HttpServer send a chunked body, so throwing after 5000 bytes
            // cuts the transfer off before it is complete.
            ex.sendResponseHeaders(200, ex.getRequestURI().getPath().endsWith(".mp3") ? 0 : link.length);
            ex.getResponseBody().write(ex.getRequestURI().getPath().endsWith(".mp3") ? new byte[5000] : link);
            ex.getResponseBody().flush();
            if (ex.getRequestURI().getPath().endsWith(".mp3")) {
                throw new IOException("connection lost");
            }
            ex.close();
        });
        host.start();
        String hostUrl = AppConfigUtil.getInstance().getHostUrl();
        // The app's host is swapped by reflection and restored in finally, so later tests use the
        // usual host even if the call throws.
        ReflectionHelpers.setField(AppConfigUtil.getInstance(), "mHostUrl", base);
        try {
            new Bridge(activity.getCurrentWebview()).exec("CommonUtilPlugin", "cacheMp3WithUrl", "/cut.mp3");
            Device.rest();
        } finally {
            ReflectionHelpers.setField(AppConfigUtil.getInstance(), "mHostUrl", hostUrl);
            host.stop(0);
        }
        // The partly downloaded file is not left in the cache.
        assertFalse(new File(CommonUtil.getSDCardDir() + Global.RES_ROOT_PATH + "mp3Cache/cut.mp3").exists());
    }
}
