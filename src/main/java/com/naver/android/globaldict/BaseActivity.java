/*
 * Base activity for screens that host a HybridWebView, giving them system text-to-speech, a
 * pronunciation-evaluation recording popup, reminder picker popups and playback of downloaded TTS
 * and MP3 audio, with results reported to the page through javascript: URLs. onCreate must run
 * first: it sets mContext, creates the TTS engine and the recorder, applies the stored keep-screen
 * setting and inflates the recording views once. showPronEval, showPronEvalPopupLayer and
 * initVoiceForm then show the popup and start the recorder, which reports progress as messages to
 * pronEvalHandler. isActiving, true between onStart and onStop, gates popup creation and UI
 * updates from the handlers. mAsynPlayer is shared by the TTS and MP3 paths, and each new playback
 * stops the previous one.
 */
package com.naver.android.globaldict;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.android.globaldict.media.AudioRecordCreator;
import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.DialogUtilNetworkError;
import com.naver.android.globaldict.util.LogUtil;
import com.naver.android.globaldict.util.NetworkUtil;
import com.naver.android.globaldict.util.StatsUtil;
import com.naver.android.globaldict.util.WeakHandler;
import com.naver.android.globaldict.view.pickerview.WheelView;
import com.naver.android.globaldict.view.pickerview.adapter.AbstractWheelTextAdapter;
import com.naver.android.globaldict.view.pickerview.adapter.NumericWheelAdapter;
import com.naver.android.hybrid.HybridWebView;

import android.media.AudioManager;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.naver.android.globaldict.util.AsyncPlay;
import com.naver.android.globaldict.util.OKHttpClientUtil;
import com.naver.android.globaldict.util.SecurityPronunFileLinker;
import com.naver.api.security.client.MACManager;
import com.naver.api.util.Type;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity passes itself to TextToSpeech as both the init listener and the utterance listener.
 * Subclasses must supply getCurrentWebview and may override resetAutoCompletePlayingStatus.
 */
public abstract class BaseActivity extends AppCompatActivity implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {

    /**
     * This is the number of bar slots in the live level view.
     */
    private static final int voiceImgNum = 90;
    /**
     * Upper bound of the reminder count wheel, which shows 1 to 5.
     * showWordsUpReminderNumsPickerView also uses it to clamp the starting index.
     */
    public static final int WORDSUP_REMINDER_NUMS_MAX = 5;
    public static final int WORDSUP_REMINDER_TYPES_MAX = 4;
    /**
     * Second fallback engine, tried in playTTSbySYS after GOOGLE_TTS_PACKAGE_NAME.
     */
    private static final String PICO_TTS_PACKAGE_NAME = "com.svox.pico";
    /**
     * Message codes handled by pronEvalHandler. The recorder receives that handler in
     * configAudioRecorder, and initVoiceForm also posts PRON_EVAL_NETWORK_ERROR itself. The values
     * only need to stay distinct within that switch.
     */
    public static final int PRON_EVAL_AUDIO_RECORDING = 201;
    public static final int PORN_EVAL_AUDIO_RECORD_FINISH = 202;
    public static final int PRON_EVAL_AUDIO_RECORD_LAYER_HIDE = 205;
    public static final int PRON_EVAL_NETWORK_ERROR = 206;
    public static final int PRON_EVAL_SUCCESS = 207;

    /**
     * Set true in onStart and false at the end of onStop. While false, the recording popup is not
     * created, level messages stop the recorder instead of drawing, and the finish and hide
     * messages do nothing.
     */
    protected boolean isActiving = true;

    /**
     * Built together with their popups on first use and reused afterwards, so later calls only set
     * the current item and show the popup again.
     */
    private WheelView hoursWheelView;
    private WheelView minsWheelView;
    private WheelView numsWheelView;

    protected Context mContext;
    /**
     * History of every bar drawn during one recording, in order. The finish message shrinks these
     * into the end strip. showPronEvalPopupLayer replaces the list before each session.
     */
    private ArrayList<ImageView> removedViews;
    private LayoutInflater mLayoutInflater;
    /**
     * Full-screen recording popup, created anew by each showVoiceFormUpwin. Its dismiss listener
     * stops the recorder and resets the strips.
     */
    private PopupWindow popupWindow;
    private TextView pron_eval_title_tv;
    private TextView speech_rec_voice_form_example_txt_tv;
    private TextView speech_rec_voice_form_close_tv;
    private PopupWindow mWordsUpTimerPickerPopWin;
    private PopupWindow mWordsUpNumsPickerPopWin;

    private LinearLayout speech_rec_voice_form_root;
    private LinearLayout speech_rec_voice_form_end_ll;
    private ProgressBar speech_rec_voice_form_pb;
    private LinearLayout speech_rec_voice_form_ll;

    private TextToSpeech mTTSPlayer;
    private static final String GOOGLE_TTS_PACKAGE_NAME = "com.google.android.tts";
    /**
     * Stays empty until the first engine is recorded. The not-supported fallback compares against
     * it so that it never switches to the engine it is already using.
     */
    private String currentTTSEngine = "";
    /**
     * Built by showPronEval from the page's JSON and handed to startRecordAndPronEval when
     * recording starts.
     */
    private ArrayList<NameValuePair> postReqParams4PronEval;
    private AudioRecordCreator mAudioRecorder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mContext is set before the helpers because several of them, and the later popups and
        // dialogs, use it. The recorder is given pronEvalHandler, a field that is already
        // initialised when the instance is constructed.
        super.onCreate(savedInstanceState);

        // keep mContext
        mContext = this;
        // init TTS
        configTTS();
        // config AudioRecorder;
        configAudioRecorder();

        // Defaults to "close". Only the exact value "open" under keepScreen sets
        // FLAG_KEEP_SCREEN_ON. For example, {"keepScreen":"open"} keeps the screen on, while an
        // empty or malformed setting leaves it off.
        String keepScreenValue = "close";
        String currentSettingValuse = GlobalDictApplication.getGlobalDictApplication().getSettingStorePreference().getString("setting_values", "");
        int currentSettingValuseLen = (currentSettingValuse!=null)?currentSettingValuse.length():0;
        if (currentSettingValuseLen > 0) {
            // settingObj
            try {
                JSONObject settingObj = new JSONObject(currentSettingValuse);
                keepScreenValue = settingObj.optString("keepScreen", "close");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (keepScreenValue.equals("open")) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // init pron eval form views
        initSpeechRecVoiceViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActiving = true;
    }

    @Override
    protected void onStop() {
        // The popup is dismissed and the recorder stopped so that recording does not continue
        // while the activity is hidden. isActiving is cleared after that, so messages still queued
        // are ignored.
        super.onStop();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            mAudioRecorder.stopRecordAndPronEval();
        }
        isActiving = false;
    }

    @Override
    protected void onDestroy() {
        // Releases whichever engine is current, which may be a fallback created in playTTSbySYS,
        // since the old one is shut down on each switch.
        if (mTTSPlayer != null) {
            mTTSPlayer.shutdown();
        }
        super.onDestroy();
    }

    /**
     * May return null. onUtteranceCompleted, playTTSbySYS, the picker buttons and
     * PRON_EVAL_SUCCESS check for null before calling loadUrl.
     */
    protected abstract HybridWebView getCurrentWebview();


    /**
     * OnUtteranceCompletedListener: notifies the web page or the app that playback finished
     */
    @Override
    public void onUtteranceCompleted(String utteranceId) {
        // The id has the form type + "_" + seq, as built in playTTSbySYS, so seq is everything
        // after the first underscore: "TTSWEB_12" yields "12". The WebView call is posted with
        // runOnUiThread because utterance callbacks are not guaranteed to arrive on the UI thread.
        if (utteranceId.startsWith("TTSWEB")) {
            final HybridWebView currentWebview = getCurrentWebview();
            final String seq = utteranceId.substring(utteranceId.indexOf("_") + 1);

            if (currentWebview != null) {
                runOnUiThread(new Runnable() {
                    @SuppressLint("NewApi")
                    @Override
                    public void run() {
                        currentWebview.loadUrl("javascript:NaverDictWebPlayTextUsingSysTTS.callBackFinish(" + toJsStringLiteral(seq) + ");");
                    }
                });
            }
        } else if (utteranceId.startsWith("TTSAPP")) {
            resetAutoCompletePlayingStatus();
        }
    }

    /**
     * Empty hook that subclasses may override. It is called when an app-side utterance ("TTSAPP")
     * finishes or cannot be played.
     */
    protected void resetAutoCompletePlayingStatus () {
    }

    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(value)
                .replace("%", "\\u0025")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    private void configTTS () {
        // Engine setup is asynchronous: onInit is called later on this activity, and that is where
        // the completion listener is attached.
        mTTSPlayer = new TextToSpeech(this, this);
    }

    private void configAudioRecorder() {
        mAudioRecorder = new AudioRecordCreator();
        // The recorder reports levels, completion and results by sending the PRON_EVAL_* messages
        // to this handler.
        mAudioRecorder.setRecorderHandler(pronEvalHandler);
    }

    /**
     * Registers the OnUtteranceCompletedListener once TTS is ready
     */
    @Override
    public void onInit(int status) {
        // Without a successful init no completion listener is set, so no callback is made.
        if(status == TextToSpeech.SUCCESS){
            // Every engine created in playTTSbySYS also passes this activity as its init listener,
            // so a fallback engine gets its own listener here when it becomes ready.
            if (mTTSPlayer != null) {
                mTTSPlayer.setOnUtteranceCompletedListener(this);
            }
        }
    }

    /**
     * Plays text with the system TTS
     * @param type : TTSWEB(web), TTSAPP(app)
     * @param seq : web TTS  seq
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void playTTSbySYS(String textStr, Locale locale, String type, String seq) {
        // With no engine at all, the else branch at the end marks e2id_onlinePron as true in the
        // stored settings instead of speaking.
        if (mTTSPlayer != null) {
            int checkCode = mTTSPlayer.isLanguageAvailable(locale);

            if (checkCode == TextToSpeech.LANG_COUNTRY_AVAILABLE || checkCode == TextToSpeech.LANG_AVAILABLE) {
                // QUEUE_FLUSH drops any utterance still queued or playing, so only the latest text
                // is spoken.
                mTTSPlayer.setLanguage(locale);
                HashMap<String,String> params = new HashMap<>();
                // The id is what onUtteranceCompleted parses later. For example, type "TTSWEB"
                // with seq "3" gives "TTSWEB_3".
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, type+"_"+seq);
                mTTSPlayer.speak(textStr, TextToSpeech.QUEUE_FLUSH,params);

                // Records which engine spoke, so the fallback below does not switch back to the
                // same engine. After a switch the engine switched to is already recorded.
                if ("".equals(currentTTSEngine)) {
                    currentTTSEngine = mTTSPlayer.getDefaultEngine();
                }
            } else {
                // The engine lacks data for this language, so the install screen is opened and the
                // text is not spoken in this call.
                if (checkCode == TextToSpeech.LANG_MISSING_DATA) { 
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);
                    if ("".equals(currentTTSEngine)) {
                        currentTTSEngine = mTTSPlayer.getDefaultEngine();
                    }
                } else if (checkCode == TextToSpeech.LANG_NOT_SUPPORTED && CommonUtil.isGreaterThanHoneycomb()) {
                    if (CommonUtil.isPackageInstalled(mContext,GOOGLE_TTS_PACKAGE_NAME) && !currentTTSEngine.equals(GOOGLE_TTS_PACKAGE_NAME)) {
                        // The old engine is released before it is replaced, because the field
                        // holds the only reference to it.
                        mTTSPlayer.shutdown();
                        mTTSPlayer = new TextToSpeech(this, this, GOOGLE_TTS_PACKAGE_NAME);
                        currentTTSEngine = GOOGLE_TTS_PACKAGE_NAME;
                    } else if (CommonUtil.isPackageInstalled(mContext,PICO_TTS_PACKAGE_NAME) && !currentTTSEngine.equals(PICO_TTS_PACKAGE_NAME)) {
                        mTTSPlayer.shutdown();
                        mTTSPlayer = new TextToSpeech(this, this, PICO_TTS_PACKAGE_NAME);
                        currentTTSEngine = PICO_TTS_PACKAGE_NAME;
                    } else {
                        AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);

                        String okStr = mContext.getString(android.R.string.ok);
                        String cancelStr = mContext.getString(android.R.string.cancel);

                        dlg.setMessage(R.string.e2id_google_tts_install);
                        dlg.setTitle("LINE Dictionary");
                        dlg.setCancelable(true);
                        AlertDialog alerDig = dlg.create();

                        alerDig.setButton(DialogInterface.BUTTON_NEGATIVE,cancelStr,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        alerDig.setButton(DialogInterface.BUTTON_POSITIVE,okStr,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String marketUrl = "market://details?id=" + GOOGLE_TTS_PACKAGE_NAME;
                                try {
                                    // Opens the store listing through a market: URI. The catch
                                    // shows a toast when no activity can handle that URI.
                                    Intent intentMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
                                    startActivity(intentMarket);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(mContext, "NO Google Play Store on your phone!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        alerDig.show();
                    }

                    // Every not-supported path ends here so that the page or the app is told
                    // playback finished and does not wait for a completion that will never come.
                    if (type.startsWith("TTSWEB")) {
                        final HybridWebView currentWebview = getCurrentWebview();
                        final String finalSeq = seq;
                        if (currentWebview != null) {
                            runOnUiThread(new Runnable() {
                                @SuppressLint("NewApi")
                                @Override
                                public void run() {
                                    currentWebview.loadUrl("javascript:NaverDictWebPlayTextUsingSysTTS.callBackFinish(" + toJsStringLiteral(finalSeq) + ");");
                                }
                            });
                        }
                    } else if (type.startsWith("TTSAPP")) {
                        resetAutoCompletePlayingStatus();
                    }
                }
            }
        } else {
            // Reached only when mTTSPlayer is null. If the stored settings JSON is empty, nothing
            // is changed. Otherwise e2id_onlinePron is set to true, saved with apply, and then
            // synced.
            String currentSettingValuse = GlobalDictApplication.getGlobalDictApplication().getSettingStorePreference().getString("setting_values", "");
            int currentSettingValuseLen = currentSettingValuse.length();
            if (currentSettingValuseLen > 0) {
                // settingObj
                try {
                    JSONObject settingJsonObj = new JSONObject(currentSettingValuse);
                    settingJsonObj.put("e2id_onlinePron", true);

                    GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor().putString("setting_values", settingJsonObj.toString());
                    GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor().apply();

                    CommonUtil.getE2idUsingOnlinePronStatusAndSync();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each top-level key becomes a name/value pair whose value is read with optString. For
     * example, {"word":"apple","lang":"en"} gives two pairs. Pair order follows keys() iteration.
     * Any parse error is logged and no popup is shown.
     */
    public void showPronEval(String paramsJsonObjStr) {
        try {
            JSONObject paramsJsonObj = new JSONObject(paramsJsonObjStr);
            Iterator<String> paramsKeys = paramsJsonObj.keys();
            this.postReqParams4PronEval = new ArrayList<NameValuePair>();

            while (paramsKeys.hasNext()) {
                String paramsElement = paramsKeys.next();
                postReqParams4PronEval.add(new BasicNameValuePair(paramsElement, paramsJsonObj.optString(paramsElement, "")));
            }

            showPronEvalPopupLayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A key that is missing or empty leaves that label unchanged, because optString returns "" for
     * it. For example, {"cancelBtn":"Close"} changes only the close label.
     */
    public void changePopupLayerText(String layerText) {
        try {
            JSONObject textJsonObj = new JSONObject(layerText);
            String headerTitle = textJsonObj.optString("headerTitle");
            String cancelBtn = textJsonObj.optString("cancelBtn");
            String bottomHint = textJsonObj.optString("bottomHint");

            if (headerTitle.length() > 0) {
                pron_eval_title_tv.setText(headerTitle);
            }

            if (cancelBtn.length() > 0) {
                speech_rec_voice_form_close_tv.setText(cancelBtn);
            }

            if (bottomHint.length() > 0) {
                speech_rec_voice_form_example_txt_tv.setText(bottomHint);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消录音动画
     * @param view
     */
    public void cancleSpeechRecPopupwindow(View view) {
        popupWindow.dismiss();
        mAudioRecorder.stopRecordAndPronEval();
    }
    /**
     * 初始化控件
     */
    private void initSpeechRecVoiceViews() {

        // The root is inflated once with no parent and reused by every popup created in
        // showVoiceFormUpwin.
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        speech_rec_voice_form_root = (LinearLayout) mLayoutInflater.inflate(R.layout.speech_rec_voice_form, null, false);
        speech_rec_voice_form_ll = (LinearLayout) speech_rec_voice_form_root.findViewById(R.id.speech_rec_voice_form_ll);
        speech_rec_voice_form_end_ll = (LinearLayout) speech_rec_voice_form_root.findViewById(R.id.speech_rec_voice_form_end_ll);
        speech_rec_voice_form_pb = (ProgressBar) speech_rec_voice_form_root.findViewById(R.id.speech_rec_voice_form_pb);
        pron_eval_title_tv = (TextView) speech_rec_voice_form_root.findViewById(R.id.pron_eval_title_tv);
        speech_rec_voice_form_example_txt_tv = (TextView) speech_rec_voice_form_root.findViewById(R.id.speech_rec_voice_form_example_txt_tv);
        speech_rec_voice_form_example_txt_tv.setVisibility(View.VISIBLE);
        speech_rec_voice_form_close_tv = (TextView) speech_rec_voice_form_root.findViewById(R.id.speech_rec_voice_form_close_tv);
    }

    private void initVoiceForm() {

        // Resets the form from any previous session: progress hidden, end strip hidden, live strip
        // visible.
        speech_rec_voice_form_pb.setVisibility(View.GONE);

        speech_rec_voice_form_end_ll.setVisibility(View.GONE);
        speech_rec_voice_form_ll.setVisibility(View.VISIBLE);

        showVoiceFormUpwin();

        // Clears the bars from the previous session and keeps child 0, so the loop below leaves
        // exactly 1 + voiceImgNum children, which the handler's getChildAt(voiceImgNum) depends on.
        if (speech_rec_voice_form_ll.getChildCount() > 1) {
            speech_rec_voice_form_ll.removeViews(1, speech_rec_voice_form_ll.getChildCount() - 1);
        }

        for (int i = 0; i < voiceImgNum; i++) {
            ImageView ivtest = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.img_voice_item, null);
            // Each placeholder bar is 2dp wide and 50dp high with a 1dp left margin. Replacement
            // bars added by the handler use WRAP_CONTENT instead.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtil.dip2px(mContext, 2), CommonUtil.dip2px(mContext, 50));
            params.setMargins(CommonUtil.dip2px(mContext, 1), 0, 0, 0);
            ivtest.setLayoutParams(params);
            speech_rec_voice_form_ll.addView(ivtest);
        }

        // A status of 0 is treated as no network, here and in mAsynPlayerErrorHandler. In that
        // case the network-error message both shows a dialog and closes the popup.
        if (NetworkUtil.checkNetworkStatus() != 0) {
            this.mAudioRecorder.startRecordAndPronEval(postReqParams4PronEval);
        } else {
            this.pronEvalHandler.sendEmptyMessage(BaseActivity.PRON_EVAL_NETWORK_ERROR);
        }
    }


    private void showVoiceFormUpwin() {

        // When the activity is not started, no popup is created and popupWindow keeps its previous
        // value.
        if (isActiving) {
            popupWindow = new PopupWindow(speech_rec_voice_form_root, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
            // A background is set on the focusable popup so that touches outside it and the back
            // key can dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
            popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
            popupWindow.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    mAudioRecorder.stopRecordAndPronEval();
                    speech_rec_voice_form_ll.setVisibility(View.VISIBLE);
                    speech_rec_voice_form_end_ll.setVisibility(View.GONE);
                }
            });
            popupWindow.update();
        }
    }


    /**
     * Shows the picker for the number of reminders per day
     * @param numIndex
     */
    public void showWordsUpReminderNumsPickerView(int numIndex) {
        // The popup and wheel are built only on the first call, or if either is null, and then
        // reused.
        if (mWordsUpNumsPickerPopWin == null || numsWheelView == null) {
            View numsPickerView = View.inflate(mContext, R.layout.wordsup_reminder_nums_picker_view, null); 

            numsWheelView = (WheelView) numsPickerView.findViewById(R.id.nums_wheelview);
            numsWheelView.setWheelBackground(R.drawable.wordsup_picker_bg);
            numsWheelView.setWheelForeground(R.drawable.wordsup_picker_val);
            numsWheelView.setShadowColor(0xfff8f8f8, 0xbbf8f8f8, 0x33f8f8f8);

            // The wheel shows values 1 to WORDSUP_REMINDER_NUMS_MAX, so item index i stands for a
            // count of i + 1.
            NumericWheelAdapter numsWheelAdapter = new NumericWheelAdapter(this, 1, WORDSUP_REMINDER_NUMS_MAX);
            numsWheelAdapter.setTextSize(20);
            numsWheelView.setViewAdapter(numsWheelAdapter);

            //  Cancel 
            TextView pickerViewCancelBtn = (TextView)numsPickerView.findViewById(R.id.picker_view_cancel_btn);
            pickerViewCancelBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    mWordsUpNumsPickerPopWin.dismiss();
                }
            });

            //  Done 
            TextView pickerViewDoneBtn = (TextView)numsPickerView.findViewById(R.id.picker_view_done_btn);
            pickerViewDoneBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Converts the index back to a count: index 2 gives 3, which is sent to the
                    // page as '3' and logged as "set.noti3aday".
                    int nums = numsWheelView.getCurrentItem() + 1;

                    HybridWebView currentWV = getCurrentWebview();
                    if (currentWV != null) {
                        currentWV.loadUrl("javascript:NaverDictWordCardSetting.setRemindNums('"+ CommonUtil.getCurrentDictTypeByFastMode() + "', '" + nums + "');");
                    }

                    String nclickName = "set.noti" + nums + "aday";
                    StatsUtil.sendnClickLogUsingClickName(nclickName);

                    mWordsUpNumsPickerPopWin.dismiss();
                }
            });

            mWordsUpNumsPickerPopWin = new PopupWindow(numsPickerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
            ColorDrawable dw = new ColorDrawable(0x00);
            mWordsUpNumsPickerPopWin.setBackgroundDrawable(dw);
        }

        // Showing a window on a finishing activity would fail, so the popup is only shown while it
        // is not finishing.
        if (!this.isFinishing()) {
            // Indexes outside 0 to 4 start the wheel at 0, which is a count of 1.
            if (numIndex >= WORDSUP_REMINDER_NUMS_MAX || numIndex < 0) {
                numIndex = 0;
            }
            numsWheelView.setCurrentItem(numIndex);
            mWordsUpNumsPickerPopWin.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
            mWordsUpNumsPickerPopWin.update();
        }
    }

    private void showPronEvalPopupLayer() {
        // A second request while the popup is open is ignored, so a recording already running is
        // not restarted.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }

        if (CommonUtil.isOrGreaterThanMarshmallow()) {
            int access_record_audio_permission_status = ContextCompat.checkSelfPermission(BaseActivity.this, Manifest.permission.RECORD_AUDIO);

            // When the permission is denied, it is only requested (request code 111), and
            // recording does not start in this call.
            if (access_record_audio_permission_status == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(BaseActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 111);
            } else {
                removedViews = new ArrayList<>();
                initVoiceForm();
            }
        } else {
            removedViews = new ArrayList<>();
            initVoiceForm();
        }
    }

    /**
     * Handles the recorder's messages. RECORDING scrolls the live level strip, FINISH builds the
     * reduced end strip, NETWORK_ERROR and LAYER_HIDE close the popup, and SUCCESS passes the
     * result to the page.
     */
    private WeakHandler pronEvalHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public synchronized boolean handleMessage(Message msg) {
            switch (msg.what) {
                case BaseActivity.PRON_EVAL_AUDIO_RECORDING:
                    if (isActiving) {
                        // The level arrives as a Double and is truncated: 55.7 becomes 55.
                        int voiceDecibels = ((Double)msg.obj).intValue();

                        // Drops the oldest bar. Child 0 is the fixed leading view, so the strip
                        // shifts left by one.
                        speech_rec_voice_form_ll.removeViewAt(1);

                        ImageView ivtest = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.img_voice_item, null);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        params.setMargins(CommonUtil.dip2px(mContext, 1), 0, 0, 0);
                        ivtest.setLayoutParams(params);

                        int startNum = 50;

                        // Levels below 50 use img_dot_01. Each whole value from 50 to 67 selects
                        // the next image, and 68 or more uses img_dot_20. For example, 55 falls in
                        // [55, 56) and gets img_dot_06.
                        if (voiceDecibels < startNum) {
                            ivtest.setImageResource(R.drawable.img_dot_01);
                            speech_rec_voice_form_ll.addView(ivtest);
                        } else if (startNum <= voiceDecibels && voiceDecibels < (startNum + 1)) {
                            ivtest.setImageResource(R.drawable.img_dot_02);
                            speech_rec_voice_form_ll.addView(ivtest);
                        } else if ((startNum + 1) <= voiceDecibels && voiceDecibels < (startNum + 2)) {
                            ivtest.setImageResource(R.drawable.img_dot_03);
                            speech_rec_voice_form_ll.addView(ivtest);
                        } else if ((startNum + 2) <= voiceDecibels && voiceDecibels < (startNum + 3)) {
                            ivtest.setImageResource(R.drawable.img_dot_04);
                            speech_rec_voice_form_ll.addView(ivtest);
                        } else if ((startNum + 3) <= voiceDecibels && voiceDecibels < (startNum + 4)) {
                            ivtest.setImageResource(R.drawable.img_dot_05);
                            speech_rec_voice_form_ll.addView(ivtest);
                        } else if ((startNum + 4) <= voiceDecibels && voiceDecibels < (startNum + 5)) {
                            ivtest.setImageResource(R.drawable.img_dot_06);
                            speech_rec_voice_form_ll.addView(ivtest);
                        } else if ((startNum + 5) <= voiceDecibels && voiceDecibels < (startNum + 6)) {
                            ivtest.setImageResource(R.drawable.img_dot_07);
                            speech_rec_voice_form_ll.addView(ivtest);
                        } else if ((startNum + 6) <= voiceDecibels && voiceDecibels < (startNum + 7)) {
                            ivtest.setImageResource(R.drawable.img_dot_08);
                            speech_rec_voice_form_ll.addView(ivtest);
                        } else if ((startNum + 7) <= voiceDecibels && voiceDecibels < (startNum + 8)) {
                            ivtest.setImageResource(R.drawable.img_dot_09);
                            speech_rec_voice_form_ll.addView(ivtest);
                        } else if ((startNum + 8) <= voiceDecibels && voiceDecibels < (startNum + 9)) {
                            ivtest.setImageResource(R.drawable.img_dot_10);
                            speech_rec_voice_form_ll.addView(ivtest);
                        } else if ((startNum + 9) <= voiceDecibels && voiceDecibels < (startNum + 10)) {
                            ivtest.setImageResource(R.drawable.img_dot_11);
                            speech_rec_voice_form_ll.addView(ivtest);
                        } else if ((startNum + 10) <= voiceDecibels && voiceDecibels < (startNum + 11)) {
                            ivtest.setImageResource(R.drawable.img_dot_12);
                            speech_rec_voice_form_ll.addView(ivtest);
                        } else if ((startNum + 11) <= voiceDecibels && voiceDecibels < (startNum + 12)) {
                            ivtest.setImageResource(R.drawable.img_dot_13);
                            speech_rec_voice_form_ll.addView(ivtest);
                        } else if ((startNum + 12) <= voiceDecibels && voiceDecibels < (startNum + 13)) {
                            ivtest.setImageResource(R.drawable.img_dot_14);
                            speech_rec_voice_form_ll.addView(ivtest);
                        } else if ((startNum + 13) <= voiceDecibels && voiceDecibels < (startNum + 14)) {
                            ivtest.setImageResource(R.drawable.img_dot_15);
                            speech_rec_voice_form_ll.addView(ivtest);
                        } else if ((startNum + 14) <= voiceDecibels && voiceDecibels < (startNum + 15)) {
                            ivtest.setImageResource(R.drawable.img_dot_16);
                            speech_rec_voice_form_ll.addView(ivtest);
                        } else if ((startNum + 15) <= voiceDecibels && voiceDecibels < (startNum + 16)) {
                            ivtest.setImageResource(R.drawable.img_dot_17);
                            speech_rec_voice_form_ll.addView(ivtest);
                        } else if ((startNum + 16) <= voiceDecibels && voiceDecibels < (startNum + 17)) {
                            ivtest.setImageResource(R.drawable.img_dot_18);
                            speech_rec_voice_form_ll.addView(ivtest);
                        } else if ((startNum + 17) <= voiceDecibels && voiceDecibels < (startNum + 18)) {
                            ivtest.setImageResource(R.drawable.img_dot_19);
                            speech_rec_voice_form_ll.addView(ivtest);
                        } else if ((startNum + 18) <= voiceDecibels) {
                            ivtest.setImageResource(R.drawable.img_dot_20);
                            speech_rec_voice_form_ll.addView(ivtest);
                        }

                        // After one removal and one addition the strip has 91 children, so index
                        // voiceImgNum (90) is the bar just added. The history therefore gains one
                        // bar per level message.
                        ImageView iv = (ImageView) speech_rec_voice_form_ll.getChildAt(voiceImgNum);
                        removedViews.add(iv);
                    } else {
                        mAudioRecorder.stopRecordAndPronEval();
                    }
                    break;

                case BaseActivity.PORN_EVAL_AUDIO_RECORD_FINISH:
                    if (isActiving) {
                        // Clears bars from a previous session and keeps child 0 of the end strip.
                        if (speech_rec_voice_form_end_ll.getChildCount() > 1) {
                            speech_rec_voice_form_end_ll.removeViews(1,speech_rec_voice_form_end_ll.getChildCount() - 1);
                        }
                        speech_rec_voice_form_pb.setVisibility(View.VISIBLE);

                        // Only a history longer than 150 bars is shrunk into the end strip. For
                        // example, 300 bars give scale 150 / 300 = 0.5, halving each bitmap. With
                        // 150 or fewer, the live strip stays visible.
                        if (removedViews.size() > 150) {
                            float scale = (float) 150 / removedViews.size();
                            Matrix matrix = new Matrix();
                            matrix.postScale(scale, scale);
                            for (ImageView view : removedViews) {
                                Bitmap newbm;
                                Drawable tempDra = view.getDrawable();
                                // The bar images are assumed to be bitmap drawables. A bar whose
                                // bitmap is null or empty, or whose copy throws, is skipped.
                                BitmapDrawable db = (BitmapDrawable) tempDra;

                                Bitmap bm = db.getBitmap();

                                if (bm != null && bm.getWidth() > 0 && bm.getHeight() > 0) {
                                    try {
                                        newbm = Bitmap.createBitmap(bm, 0, 0,bm.getWidth(), bm.getHeight(), matrix, true);
                                        ImageView tempView = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.img_voice_item, null);

                                        tempView.setImageBitmap(newbm);

                                        speech_rec_voice_form_end_ll.addView(tempView);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            speech_rec_voice_form_ll.setVisibility(View.GONE);
                            speech_rec_voice_form_end_ll.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                case BaseActivity.PRON_EVAL_NETWORK_ERROR:
                    DialogUtilNetworkError.showNetworkUnavaliableError(mContext);
                    // Falls through: the popup closes as it does after a request.
                case BaseActivity.PRON_EVAL_AUDIO_RECORD_LAYER_HIDE:
                    // Dismissal runs the popup's listener, which stops the recorder and resets the
                    // strips.
                    if (isActiving && popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }

                    break;

                case BaseActivity.PRON_EVAL_SUCCESS:
                    // The result text is logged and then passed to the page's showPronResult as
                    // one escaped JS string literal.
                    String evalResultStr = msg.obj.toString();
                    LogUtil.d(evalResultStr);
                    HybridWebView currentWebview = getCurrentWebview();
                    if (currentWebview != null) {
                        currentWebview.loadUrl("javascript:NaverDictListenRepeat.showPronResult(" + toJsStringLiteral(evalResultStr) + ")");
                    }

                    break;

                default:
                    break;
            }

            return true;
        }
    });

    /**
     * Six fixed minute labels for the timer wheel. The array is also read by the done button and
     * searched with binarySearch, which requires it to stay sorted. "00" through "50" are in
     * ascending string order.
     */
    private static class MinsPickerViewAdapter extends AbstractWheelTextAdapter {
        static String[] minsValues = {"00", "10", "20", "30", "40", "50"};

        protected MinsPickerViewAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemsCount() {
            return minsValues.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return minsValues[index];
        }
    }

    /**
     * Set on every call because the done listener is created only once and reads this field, so it
     * always sends the index from the latest call.
     */
    private int reminderTimerIndex;

    /**
     * Shows the picker for the reminder time
     */
    public void showWordsUpReminderTimerPickerView(int index, int hoursIndex, int minsIndex) {
        this.reminderTimerIndex = index;

        if (mWordsUpTimerPickerPopWin == null || hoursWheelView == null || minsWheelView == null) {
            View timerPickerView = View.inflate(mContext, R.layout.wordsup_reminder_timer_picker_view, null); 

            hoursWheelView = (WheelView) timerPickerView.findViewById(R.id.hours_wheelview);
            hoursWheelView.setWheelBackground(R.drawable.wordsup_picker_bg);
            hoursWheelView.setWheelForeground(R.drawable.wordsup_picker_val);
            hoursWheelView.setShadowColor(0xfff8f8f8, 0xbbf8f8f8, 0x33f8f8f8);

            // Hours 0 to 23 formatted with two digits. Item index equals the hour, and the wheel
            // wraps from 23 back to 00.
            NumericWheelAdapter hoursWheelAdapter = new NumericWheelAdapter(this, 0, 23, "%02d");
            hoursWheelAdapter.setTextSize(20);

            hoursWheelView.setViewAdapter(hoursWheelAdapter);
            hoursWheelView.setCyclic(true);

            minsWheelView = (WheelView) timerPickerView.findViewById(R.id.mins_wheelview);
            minsWheelView.setWheelBackground(R.drawable.wordsup_picker_bg);
            minsWheelView.setWheelForeground(R.drawable.wordsup_picker_val);
            minsWheelView.setShadowColor(0xfff8f8f8, 0xbbf8f8f8, 0x33f8f8f8);

            MinsPickerViewAdapter minsWheelAdapter = new MinsPickerViewAdapter(this);
            minsWheelAdapter.setTextSize(20);

            minsWheelView.setViewAdapter(minsWheelAdapter);
            minsWheelView.setCyclic(true);

            //  Cancel 
            TextView pickerViewCancelBtn = (TextView) timerPickerView.findViewById(R.id.picker_view_cancel_btn);
            pickerViewCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWordsUpTimerPickerPopWin.dismiss();
                }
            });

            //  Done 
            TextView pickerViewDoneBtn = (TextView) timerPickerView.findViewById(R.id.picker_view_done_btn);
            pickerViewDoneBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                    int hour = hoursWheelView.getCurrentItem();
                    int min = minsWheelView.getCurrentItem();

                    // Index 7 gives "07". With minute index 2 ("20"), the page receives '07', '20'
                    // and the stored index, and the click name is "set.notitime07".
                    String hourFormatStr = String.format(Locale.US, "%02d", hour);
                    String minFormatStr = MinsPickerViewAdapter.minsValues[min];

                    HybridWebView currentWV = getCurrentWebview();
                    if (currentWV != null) {
                        currentWV.loadUrl("javascript:NaverDictWordCardSetting.setRemindTimer('" + CommonUtil.getCurrentDictTypeByFastMode() + "', '" + hourFormatStr + "', '" + minFormatStr + "', '" + reminderTimerIndex + "');");
                    }

                    String nclickName = "set.notitime" + hourFormatStr;
                    StatsUtil.sendnClickLogUsingClickName(nclickName);

                    mWordsUpTimerPickerPopWin.dismiss();
                }
            });

            mWordsUpTimerPickerPopWin = new PopupWindow(timerPickerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
            ColorDrawable dw = new ColorDrawable(0x00);
            mWordsUpTimerPickerPopWin.setBackgroundDrawable(dw);
        }

        if (!this.isFinishing()) {
            // firstIndex 0 ~ 23, secondIndex 0 ~ 5
            if (hoursIndex >= 24 || hoursIndex < 0) {
                hoursIndex = 0;
            }

            // minsIndex is matched as a minute value against the labels, not used as a position.
            // 30 matches "30" at index 3. 0 becomes "0", which is not found and falls back to
            // index 0 ("00"). An unlisted minute such as 15 also falls back to 0.
            int secondIndex = Arrays.binarySearch(MinsPickerViewAdapter.minsValues, Integer.toString(minsIndex));

            if (secondIndex <= -1) {
                secondIndex = 0;
            }

            hoursWheelView.setCurrentItem(hoursIndex);
            minsWheelView.setCurrentItem(secondIndex);

            mWordsUpTimerPickerPopWin.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
            mWordsUpTimerPickerPopWin.update();
        }
    }

    // ***********************************以下代码为TTS/MP3播放所需函数***********************************//
    // Callbacks go to the page getCurrentWebview returns.

    private static final String TTS_TEMP_PATH_FOLDER = "ttsTemp/";
    /**
     * A single fixed file inside TTS_TEMP_PATH_FOLDER under the app's resource root. Each download
     * deletes and rewrites it.
     */
    private static final String TTS_TEMP_PATH_FILE = "tts.temp";

    /**
     * Shared by asynPlayTTS and asynPlayMp3. Each starts a new player and stops the previous one
     * first, so only one plays at a time.
     */
    private AsyncPlay mAsynPlayer;


    public void stopPlay() {
        // Does nothing unless something is playing. Otherwise it stops playback and calls the
        // page's TTS callBackFinish with seq '-100'. Any exception, including a null WebView, is
        // only logged.
        try {
            if (mAsynPlayer != null && mAsynPlayer.isPlaying()) {
                mAsynPlayer.stop();
                getCurrentWebview().loadUrl("javascript:NaverDictWebPlayTTS.callBackFinish('-100');");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * What-codes for ttsPlayHandler and mp3PlayHandler. They only need to be distinct within their
     * own handler.
     */
    private static final int TTS_PLAY_RESOURCE_LOADED_STATUS = 273;
    private static final int TTS_PLAY_COMPLETE_STATUS = 546;
    private static final int TTS_PLAY_ERROR_STATUS = 819;

    private static final int MP3_PLAY_RESOURCE_LOADED_STATUS = 96;
    private static final int MP3_PLAY_ERROR_STATUS = 98;
    private static final int MP3_PLAY_COMPLETE_STATUS = 97;

    /**
     * The download thread and the player post TTS status here instead of calling the WebView
     * themselves. Each status becomes one call on the page's TTS object.
     */
    private WeakHandler ttsPlayHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case TTS_PLAY_RESOURCE_LOADED_STATUS:
                getCurrentWebview().loadUrl("javascript:NaverDictWebPlayTTS.resourceReady(true);");
                break;
            case TTS_PLAY_COMPLETE_STATUS:
                // seq comes from Integer.toString in asynPlayTTS, so it contains only digits and
                // possibly a minus sign, which is why it can be placed inside quotes unescaped.
                String seq = (String) msg.obj;
                getCurrentWebview().loadUrl("javascript:NaverDictWebPlayTTS.callBackFinish('"
                                + seq + "');");
                break;
            case TTS_PLAY_ERROR_STATUS:
                getCurrentWebview().loadUrl("javascript:NaverDictWebPlayTTS.resourceReady(false);");
                break;
            default:
                break;
            }
            return true;

        }
    });

    /**
     * Status for asynPlayMp3: ready, error and finished, each forwarded to the page's MP3 object.
     */
    private WeakHandler mp3PlayHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case MP3_PLAY_RESOURCE_LOADED_STATUS:
                getCurrentWebview().loadUrl("javascript:NaverDictWebPlayMP3.resourceReady(true);");
                break;
            case MP3_PLAY_ERROR_STATUS:
                getCurrentWebview().loadUrl("javascript:NaverDictWebPlayMP3.resourceReady(false);");
                break;
            case MP3_PLAY_COMPLETE_STATUS:
                getCurrentWebview().loadUrl("javascript:NaverDictWebPlayMP3.callBackFinish();");
                break;
            default:
                break;

            }
            return true;

        }
    });

    /**
     * Runs on a new thread. It rewrites the URL through MACManager, downloads the audio into the
     * temp file, then plays that file with a fresh AsyncPlay. Any failure along the way posts
     * TTS_PLAY_ERROR_STATUS. A seq of -1 asks for no completion callback.
     */
    public void asynPlayTTS(final String ttsUrl, final int seq) {
        new Thread() {

            @Override
            public void run() {

                FileOutputStream fos = null;
                InputStream is = null;
                HttpURLConnection ttsConn = null;

                try {
                    MACManager
                            .initialize(
                                    Type.KEY,
                                    "YOUR_MAC_KEY");
                    String rebuiltUrl = MACManager.getEncryptUrl(ttsUrl);
                    String ttsTempFolderPath = CommonUtil.getSDCardDir()
                            + Global.RES_ROOT_PATH + TTS_TEMP_PATH_FOLDER;
                    String ttsTempFilePath = ttsTempFolderPath
                            + TTS_TEMP_PATH_FILE;
                    File ttsTempFolder = new File(ttsTempFolderPath);
                    File ttsTempFile = new File(ttsTempFilePath);
                    if (!ttsTempFolder.exists()) {
                        boolean isTempCreated = ttsTempFolder.mkdirs();
                        if (isTempCreated) {
                            LogUtil.d("Temp File Created success!");
                        } else {
                            LogUtil.d("Temp File Created fail!");
                        }
                    }
                    // The old file is deleted before createNewFile so each download starts from an
                    // empty file. The stream below also opens it with append set to false.
                    if (ttsTempFile.exists()) {
                        boolean isDeleted = ttsTempFile.delete();
                        if (isDeleted) {
                            LogUtil.d("delete success!");
                        } else {
                            LogUtil.d("delete fail!");
                        }
                    }
                    boolean isTmpCreated = ttsTempFile.createNewFile();
                    if (isTmpCreated) {
                        LogUtil.d("TTS temp file created success!");
                    } else {
                        LogUtil.d("TTS temp file created fail!");
                    }

                    // Reads in chunks of 4096 - 78 = 4018 bytes until read returns -1.
                    byte buf[] = new byte[4096 - 78];
                    LogUtil.d(rebuiltUrl);
                    URL url = new URL(rebuiltUrl);
                    ttsConn = OKHttpClientUtil.getInstance().getClient()
                            .open(url);
                    // Both connect and read time out after 15 seconds. A timeout ends in the
                    // catch, which reports an error.
                    ttsConn.setConnectTimeout(15 * 1000);
                    ttsConn.setReadTimeout(15 * 1000);
                    ttsConn.connect();
                    is = ttsConn.getInputStream();
                    fos = new FileOutputStream(ttsTempFile, false);
                    while (true) {
                        int len = is.read(buf);
                        if (len == -1) {
                            break;
                        }
                        fos.write(buf, 0, len);
                    }

                    // Stops the player from an earlier request before replacing it. The ready
                    // status is posted before playback begins.
                    if (mAsynPlayer != null) {

                        mAsynPlayer.stop();
                    }
                    ttsPlayHandler
                            .sendEmptyMessage(TTS_PLAY_RESOURCE_LOADED_STATUS);
                    mAsynPlayer = new AsyncPlay(BaseActivity.this.getClass().getSimpleName());
                    mAsynPlayer
                            .setOnPlayCompletion(new AsyncPlay.OnPlayCompletion() {

                                @Override
                                public void playComplete() {
                                    // -1 means the caller wants no completion callback, so nothing
                                    // is posted.
                                    if (seq != -1) {
                                        Message message = Message.obtain();
                                        message.what = TTS_PLAY_COMPLETE_STATUS;
                                        message.obj = Integer.toString(seq);
                                        ttsPlayHandler.sendMessage(message);
                                    }
                                }
                            });
                    // Playback errors go to mAsynPlayerErrorHandler, which checks the network and
                    // the server response.
                    mAsynPlayer.setErrorHandler(mAsynPlayerErrorHandler);
                    mAsynPlayer.play(mContext, Uri.parse(ttsTempFilePath),
                            false, AudioManager.STREAM_MUSIC);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    ttsPlayHandler.sendEmptyMessage(TTS_PLAY_ERROR_STATUS);
                } finally {
                    if (ttsConn != null) {
                        // The finally block releases the connection and both streams whether the
                        // download succeeded or failed.
                        ttsConn.disconnect();
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

        }.start();
    }

    public void asynPlayMp3(final String url) {
        // Returns without a callback when the URL is null or contains no "/".
        if (url == null || url.length() < 0 || !url.contains("/")) {
            return;
        }
        // The player is replaced before the secure link is known, so any earlier playback stops at
        // once.
        if (mAsynPlayer != null) {
            mAsynPlayer.stop();
        }
        mAsynPlayer = new AsyncPlay(BaseActivity.this.getClass().getSimpleName());
        mAsynPlayer.setOnPlayCompletion(new AsyncPlay.OnPlayCompletion() {
            @Override
            public void playComplete() {
                mp3PlayHandler.sendEmptyMessage(MP3_PLAY_COMPLETE_STATUS);
            }
        });
        // Receives the secure link from the worker thread below. 641 is only used between these
        // two, and on it the handler signals ready and then starts playback.
        final WeakHandler tempHandler = new WeakHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                // secured pronunciation link is ready
                case 641:
                    mp3PlayHandler.sendEmptyMessage(MP3_PLAY_RESOURCE_LOADED_STATUS);
                    String mp3Url = (String) msg.obj;
                    mAsynPlayer.play(mContext, Uri.parse(mp3Url), false,
                            AudioManager.STREAM_MUSIC);
                    break;
                default:
                    break;
                }
                return true;
            }
        });
        Thread tempThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Resolving the link runs off the calling thread. If pronunLink throws,
                    // MP3_PLAY_ERROR_STATUS is posted and nothing plays.
                    String securityUrl = SecurityPronunFileLinker
                            .pronunLink(url);
                    Message tempMessage = Message.obtain();
                    tempMessage.what = 641;
                    tempMessage.obj = securityUrl;
                    tempHandler.sendMessage(tempMessage);

                } catch (Exception e) {
                    mp3PlayHandler.sendEmptyMessage(MP3_PLAY_ERROR_STATUS);
                }
            }
        });
        tempThread.start();

    }

    /**
     * Used by the TTS path only. For what 0 with a Uri: when there is no network it shows the
     * network-error dialog and stops. Otherwise it requests the same URL again with Volley and
     * shows the TTS play error dialog only if the body contains that specific error_code element.
     * Request failures are ignored.
     */
    private WeakHandler mAsynPlayerErrorHandler = new WeakHandler(
        new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                case 0:
                    if (NetworkUtil.checkNetworkStatus() == 0) {
                        DialogUtilNetworkError.showNetworkUnavaliableError(mContext);
                        return true;
                    }
                    Uri errorUri = (Uri) msg.obj;
                    String url = errorUri.toString();
                    StringRequest getTTSErrorXMLRequest = new StringRequest(
                            url, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    if (response
                                            .contains("<error_code><![CDATA[025]]></error_code>")) {
                                        DialogUtilNetworkError
                                                .showTTSPlayError(mContext);
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(
                                        VolleyError error) {
                                }
                            });
                    // A new RequestQueue is created for each error, and the request it holds runs
                    // asynchronously.
                    RequestQueue mQueue = Volley.newRequestQueue(mContext);
                    mQueue.add(getTTSErrorXMLRequest);
                    break;
                default:
                    break;
                }
                return true;
            }
        });
}
