/*
 * Runs pronunciation evaluation from a page: the page asks for the popup, the app records from a
 * microphone whose samples the test supplies, posts the recording to the server's "/eduvoice" path
 * and passes the answer back into the page. setUp installs the audio source before building the
 * activity and rests so the page is ready, and tearDown removes the source because it is held
 * statically. The tests cover a full recording with a score, a cancel that uploads nothing, and an
 * offline attempt that ends with an alert.
 */
package com.naver.android.globaldict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.naver.android.hybrid.HybridWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Base64;
import java.util.Map;

import host.Device;
import standin.AppRunner;
import standin.StandInServer;

/** Pronunciation evaluation from a page: the popup, the recording, the scoring server. */
@RunWith(standin.AppRunner.class)
public class PronEvalTest {

    /**
     * Shared through the runner, so requests from earlier tests stay recorded until setUp clears
     * them.
     */
    private final StandInServer server = AppRunner.server();
    private MainActivity activity;
    private HybridWebView page;
    private Bridge bridge;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        server.clearRequests();
        // The microphone hears a steady square wave of amplitude 1000 (60 dB by the recorder's
        // measure), 20 ms per read of 320 samples, as a real one blocks.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // Restores the interrupt status so the recording thread can still see that it
                    // was stopped.
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i < size; i++) {
                    // Alternates +1000 and -1000 per sample, written from offset so only the
                    // caller's window is filled.
                    data[offset + i] = (short) (i % 2 == 0 ? 1000 : -1000);
                }
                // Returning size reports every requested sample as read.
                return size;
            }
        });
        // Built after the source is set, so the app's recorder reads the square wave.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.rest();
        page = activity.getCurrentWebview();
        bridge = new Bridge(page);
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    private static PopupWindow popup() {
        // The most recent popup in the whole application, which is the evaluation popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(PopupWindow popup, int id) {
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }

    @Test
    public void showPronEvalPopupLayerRecordsAndShowsTheScore() throws Exception {
        // The word and the dictionary type reappear as request parameters at the scoring server.
        bridge.exec("CommonUtilPlugin", "showPronEvalPopupLayer", new JSONObject().put("word", "apple").put("dictType", "enid"));
        // The texts are changed after the popup shows, and each one lands in its own view.
        bridge.exec("CommonUtilPlugin", "changePopupLayerText",
                new JSONObject().put("headerTitle", "Say it").put("bottomHint", "apple").put("cancelBtn", "Stop"));
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        assertEquals("Say it", text(popup, R.id.pron_eval_title_tv));
        assertEquals("apple", text(popup, R.id.speech_rec_voice_form_example_txt_tv));
        assertEquals("Stop", text(popup, R.id.speech_rec_voice_form_close_tv));

        // Up to ten rests until the recording ends and the popup closes; the bound keeps a
        // recording that never ends from hanging the test.
        for (int i = 0; i < 10 && popup.isShowing(); i++) {
            Device.rest();
        }

        // The level bars scrolled: 90 bars after the fixed child, the newest drawn at 60 dB.
        LinearLayout bars = popup.getContentView().findViewById(R.id.speech_rec_voice_form_ll);
        assertEquals(91, bars.getChildCount());
        // Child 90 is the last bar added, the one drawn for the newest level.
        assertEquals(R.drawable.img_dot_12, shadowOf(((ImageView) bars.getChildAt(90)).getDrawable()).getCreatedFromResId());
        // The page's params, the WAV and its length went to the scoring server.
        Map<String, String> sent = server.getRequests("/eduvoice").get(0).params();
        assertEquals("apple", sent.get("word"));
        assertEquals("enid", sent.get("dictType"));
        byte[] wav = Base64.getDecoder().decode(sent.get("wavbase64"));
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // In the canonical 44-byte WAV header byte 32 is the low byte of the block align field.
        assertEquals("block align of one mono 16-bit frame", 2, wav[32]);
        // nbyte is the length of the decoded WAV, sent as a decimal string.
        assertEquals(Integer.toString(wav.length), sent.get("nbyte"));
        // Its answer reached the page, and the popup closed.
        String js = shadowOf(page).getLastLoadedUrl();
        // The answer is handed over as a JSON string inside a quoted JavaScript argument.
        assertTrue(js, js.startsWith("javascript:NaverDictListenRepeat.showPronResult(\"{"));
        assertTrue(js, js.contains("score") && js.contains("apple"));
        assertFalse(popup.isShowing());
    }

    @Test
    public void cancelStopsTheRecording() throws Exception {
        bridge.exec("CommonUtilPlugin", "showPronEvalPopupLayer", new JSONObject().put("word", "apple"));
        PopupWindow popup = popup();
        View cancel = popup.getContentView().findViewById(R.id.speech_rec_voice_form_close_tv);

        // Two rests after the click let the stop reach the recorder and then the UI before the
        // checks.
        cancel.performClick();
        Device.rest();
        Device.rest();

        assertFalse(popup.isShowing());
        assertTrue(server.getRequests("/eduvoice").isEmpty());
    }

    @Test
    public void offlineEvaluationClosesThePopupAndSaysTheNetworkIsUnavailable() throws Exception {
        // With the network off, showing the popup closes it after one rest, shows the unavailable
        // alert and uploads nothing.
        Device.setNetwork(-1, null);

        bridge.exec("CommonUtilPlugin", "showPronEvalPopupLayer", new JSONObject().put("word", "apple"));
        Device.rest();

        assertFalse(popup().isShowing());
        assertEquals(activity.getString(R.string.netwrokerror_network_unavaliable_error_content),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(server.getRequests("/eduvoice").isEmpty());
    }
}
