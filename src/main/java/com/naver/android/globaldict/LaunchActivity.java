/*
 * Decides at launch whether the app can open the main screen at once or must first fetch a server
 * config and download dictionary resources. onCreate takes the direct route only when the stored
 * version code matches and the download-complete flag is set. Otherwise it asks DownLoadUtil for
 * the config, which comes back to mDownloadHandler as message 256 and leads to
 * initAndCheckResource. That method may request storage permission, show a dictionary selector,
 * start a forced update or launch directly. Download progress, errors and completion return to the
 * same handler, and dialog choices return through mDialogHandler. The tag on
 * mProgressStatusNextBtn carries the selector step between the click handler and the handler's
 * completion case, and launchingMainActivity forwards deep-link parameters and extras to
 * MainActivity before finishing.
 */
package com.naver.android.globaldict;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.analytics.tracking.android.EasyTracker;
import com.naver.android.globaldict.model.CustomTitle;
import com.naver.android.globaldict.util.AppConfigUtil;
import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.DialogUtilResDownload;
import com.naver.android.globaldict.util.DownLoadUtil;
import com.naver.android.globaldict.util.LogUtil;
import com.naver.android.globaldict.util.NcikuDictJni;
import com.naver.android.globaldict.util.NetworkUtil;
import com.naver.android.globaldict.util.StatsUtil;
import com.naver.android.globaldict.util.WeakHandler;
import com.naver.android.hybrid.HybridWebView;
import com.naver.android.hybrid.pluginapi.HybridInterface;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launch screen that also acts as a HybridInterface host; of that interface, getActivity returns
 * the activity itself and the other two methods return null.
 */
@SuppressLint("Registered")
public class LaunchActivity extends AppCompatActivity implements HybridInterface {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 100;
    /**
     * Tag stored on mProgressStatusNextBtn while the selector page waits for a choice; the click
     * handler compares the tag with equals, so the boxed Integer values must stay distinct.
     */
    private static final int NEXT_BTN_DOWNLOAD_TAG = 273;
    /**
     * Set once the download has begun; the click handler has no branch for it, so further taps do
     * nothing while downloading.
     */
    private static final int NEXT_BTN_CONCEL_TAG = 546;
    /**
     * Set by message 264 when the button turns into the start button; a tap then launches
     * MainActivity.
     */
    private static final int NEXT_BTN_FINISH_TAG = 819;

    private RelativeLayout mDownloadAreaRL;
    private ProgressBar progress_bar;
    private TextView progress_percentage_tv;
    private HybridWebView mDownloadProcessorWalkthroughWebview;
    private ViewAnimator mDownloadProcessorWalkthroughVA;
    private Context mContext;
    /**
     * marks whether the activity is running in background
     */
    private boolean isRunningBackground = false;

    private RelativeLayout mDownloadprocessorPageRL;
    private RelativeLayout mDownloadSelectorPageRL;
    private LinearLayout mDownloadSelectorDictsLL;
    private TextView mProgressStatusNextBtn;
    /**
     * Walkthrough fragment formatted with the dict type and the current time in milliseconds, then
     * appended after the web root header and "html"; for dict type "x" at 1000 ms the suffix is
     * "html/dict.html#/x/walkthrough?type=downloadpage&ts=1000".
     */
    private static final String mWalkthrough = "/dict.html#/%s/walkthrough?type=downloadpage&ts=%s";
    /**
     * Filled from the config's supportedDictTypes array; entry i gives the dictionary name for
     * radio button i in mRBGroup.
     */
    private JSONArray dictsJSONAry;
    /**
     * Total set by message 257; used both as the progress bar maximum and as the divisor for the
     * percentage in message 258.
     */
    private int totalResourceSize;
    /**
     * Config received in message 256. The click handler and initAndShowDownloadPage narrow its
     * supportedDictTypes in place, and the up-to-date branch of initAndCheckResource replaces it.
     * It stays null if no JSONObject arrived, which sends the flow to the network error dialog.
     */
    private JSONObject configObj;
    /**
     * Radio buttons of the selector rows, kept exclusive by hand because each sits in its own
     * inflated row rather than in a RadioGroup.
     */
    private ArrayList<RadioButton> mRBGroup = new ArrayList<>();
    /**
     * Cleared when a forced update runs with the button hidden, so message 264 launches
     * MainActivity directly instead of showing a start button.
     */
    private boolean isShowingStartBtn = true;

    //region========================= activity lifecycle func=============================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_activity);
        mContext = this;
        LogUtil.d("Task ID is : " + getTaskId());

        // Views must be bound before any handler message arrives, because every case touches them.
        obtainViews();
        if (AppConfigUtil.getInstance().isDebug()) {
            CommonUtil.delDeskShortCutForTest(mContext);
            CommonUtil.createDeskShortCutForTest(mContext);
        }

        // Same preferences file, named after DownLoadUtil, that initAndCheckResource reads.
        Boolean isResourceDownloaded = GlobalDictApplication.getCurrentApplicationContext().getSharedPreferences(DownLoadUtil.class.getSimpleName(), MODE_PRIVATE)
                .getBoolean("RESOURCE_DOWNLOAD_COMPLETE", false);
        // Direct launch needs both a matching version code and a completed download; anything else
        // fetches the config asynchronously and continues in message 256.
        if (!isAppUpdateOrFirstInstall() && isResourceDownloaded) {
            launchingMainActivityWithLoadInitialHtml();
        } else {
            DownLoadUtil.obtainConfigInfoFromServer(mDownloadHandler, false);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // for GA
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared in onResume and set in onPause; the download error cases read it to choose
        // between a dialog and finishing.
        isRunningBackground = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRunningBackground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // for GA
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity, then the whole process is killed, which also
        // ends any download threads running in it.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    //endregion

    //region======================== constructor region =======================================
    private void obtainViews() {
        mDownloadProcessorWalkthroughVA = (ViewAnimator) findViewById(R.id.download_processor_walkthrough_va);
        mDownloadProcessorWalkthroughWebview = (HybridWebView) findViewById(R.id.download_processor_walkthrough_webview);
        mDownloadAreaRL = (RelativeLayout) findViewById(R.id.progress_area_rl);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        progress_percentage_tv = (TextView) findViewById(R.id.progress_percentage_tv);
        mDownloadSelectorPageRL = (RelativeLayout) findViewById(R.id.download_selector);
        mDownloadprocessorPageRL = (RelativeLayout) findViewById(R.id.download_processor);
        mDownloadSelectorDictsLL = (LinearLayout) findViewById(R.id.download_selector_dicts_ll);
        mProgressStatusNextBtn = (TextView) findViewById(R.id.progress_status_tv);
    }

    /**
     * handles config and resource download messages
     */
    private WeakHandler mDownloadHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Each case's code comes from the download utilities; the comment on each case gives
            // its meaning.
            switch (msg.what) {
                case 256:       // config received
                    Object msgObj = msg.obj;
                    // The config is cached under CONFIG_CACHE_TAG only when it has at least one
                    // key; commit writes it synchronously.
                    if (msgObj != null && msgObj instanceof JSONObject) {
                        configObj = (JSONObject) msgObj;
                        String configStr = configObj.toString();
                        if (configObj.length() > 0 && configStr.length() > 0) {
                            GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor().putString(GlobalDictApplication.CONFIG_CACHE_TAG, configStr);
                            GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor().commit();
                        }
                    }
                    // Runs whether or not a config arrived; with configObj still null, the network
                    // branches show the error dialog.
                    initAndCheckResource();
                    break;

                case 257:       // total resource size known, show progress area
                    // Sets the maximum in the same unit that message 258 reports, so setProgress
                    // maps directly onto the bar.
                    totalResourceSize = (Integer) msg.obj;
                    mDownloadAreaRL.setVisibility(View.VISIBLE);
                    progress_bar.setMax(totalResourceSize);
                    break;
                case 258:       // download progress
                    int downloadedSize = (Integer) msg.obj;
                    progress_bar.setProgress(downloadedSize);
                    // The percent format multiplies by 100 and by default keeps no fraction
                    // digits; for example 512 of 2048 gives 0.25, shown as "25%".
                    NumberFormat nf = NumberFormat.getPercentInstance();
                    nf.setMinimumFractionDigits(0);
                    final String downloadedPercentage = nf.format((double) downloadedSize / (double) totalResourceSize);
                    progress_percentage_tv.setText(downloadedPercentage);
                    break;
                case 259:       // download failed
                    // Each error case shows its dialog only in the foreground; the user's choice
                    // comes back through mDialogHandler. When paused, the activity finishes
                    // instead.
                    if (!isRunningBackground) {
                        DialogUtilResDownload.showDBDownloadNetworkErrorDialog(mContext, mDialogHandler);
                    } else {
                        finish();
                    }
                    break;
                case 261:       // sd card space not enough
                    if (!isRunningBackground) {
                        DialogUtilResDownload.showSDCardSpaceNotEnoughDialog(mContext, mDialogHandler);
                    } else {
                        finish();
                    }
                    break;
                case 262:       // sd card in use
                    if (!isRunningBackground) {
                        DialogUtilResDownload.showSDCardInUsedDialog(mContext, mDialogHandler);
                    } else {
                        finish();
                    }
                    break;
                case 263:       // md5 check failed
                    if (!isRunningBackground) {
                        DialogUtilResDownload.showMD5CheckFaildDialog(mContext, mDialogHandler);
                    } else {
                        finish();
                    }
                    break;
                case 264:       // resource download completed
                    StatsUtil.sendnClickLogUsingClickName("dtd.end");
                    // When the progress area is showing and the start button is allowed, the
                    // version code is stored now and the button becomes the start button, so the
                    // user must tap to continue. In every other case MainActivity launches at
                    // once.
                    if (mDownloadAreaRL.getVisibility() == View.VISIBLE && isShowingStartBtn) {
                        int currentAppVerCode = CommonUtil.getAppVersionCode(mContext);
                        int installedAppVerCode = CommonUtil.getInstalledAppVerCode();
                        if (installedAppVerCode != currentAppVerCode) {
                            CommonUtil.setInstalledAppVerCode(currentAppVerCode);
                        }
                        mProgressStatusNextBtn.setTag(NEXT_BTN_FINISH_TAG);
                        mProgressStatusNextBtn.setText(getResources().getString(R.string.launch_activity_download_start));
                    } else {
                        launchingMainActivityWithLoadInitialHtml();
                    }
                    break;
                case 265:       // show walkthrough to user
                    // Each call gets a fresh timestamp, so the URL differs from any earlier load.
                    String walkThroughUrl = Global.WEB_RES_ROOT_PATH_URI_HEADER + "html" + String.format(mWalkthrough, CommonUtil.getCurrentDictTypeByFastMode(), System.currentTimeMillis());
                    // From Jelly Bean on, the URL loads with whichever WebViewClient is already
                    // attached; below it, a client that also handles load errors is installed
                    // first.
                    if (CommonUtil.isOrGreaterThanJellyBean()) {
                        mDownloadProcessorWalkthroughWebview.loadUrl(walkThroughUrl);
                    } else {
                        mDownloadProcessorWalkthroughWebview.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                // Once the walkthrough page finishes loading, the animator
                                // switches to its second child with the right_in animation.
                                mDownloadProcessorWalkthroughVA.setDisplayedChild(1);
                                mDownloadProcessorWalkthroughVA.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_in));
                            }

                            @Override
                            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                // -14 and -1 are WebViewClient.ERROR_FILE_NOT_FOUND and
                                // ERROR_UNKNOWN; only these two switch to compatible mode.
                                if(errorCode == -14 || errorCode == -1){

                                    // Persists IS_COMPATIBLE_MODE in the preferences file named
                                    // after CommonUtil; apply writes it asynchronously.
                                    SharedPreferences sharedPre = GlobalDictApplication.getCurrentApplicationContext().getSharedPreferences(CommonUtil.class.getSimpleName(), Context.MODE_PRIVATE);
                                    SharedPreferences.Editor sharedPreEditor = sharedPre.edit();
                                    sharedPreEditor.putBoolean("IS_COMPATIBLE_MODE",true);
                                    sharedPreEditor.apply();

                                    // The compatible-mode reload is attempted only while the
                                    // in-memory Global.IS_COMPATIBLE_MODE is false; it uses
                                    // getActivity, which returns this activity.
                                    if(!Global.IS_COMPATIBLE_MODE){
                                        CommonUtil.loadUrlUsingWebviewByCompatibleMode(mDownloadProcessorWalkthroughWebview,walkThroughUrl,getActivity());
                                    }else{
                                        Global.IS_COMPATIBLE_MODE = true;
                                    }
                                }
                            }
                        });
                        // Loads after the client is attached, so this load reports to its
                        // callbacks.
                        mDownloadProcessorWalkthroughWebview.loadUrl(walkThroughUrl);
                    }
                    break;
                default:
                    break;
            }
            // Returning true marks every message as handled, including unknown codes.
            return true;
        }
    });


    /**
     * Receives the button results of the dialogs that DialogUtilResDownload shows, with the codes
     * defined in that class.
     */
    private WeakHandler mDialogHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case DialogUtilResDownload.DOWNLOAD_STOP_APP:       // finish current activity
                    finish();
                    break;
                case DialogUtilResDownload.DOWNLOAD_START:       // start resource download
                    // Runs only for the exact package name shown and a stored installed version
                    // below 140. It clears the stored dict list and the cnen autocomplete flag,
                    // then deletes the old cnen folder under SD dir + RES_ROOT_PATH + "dbRes/cnen"
                    // before downloading.
                    if (CommonUtil.getAppPackageName().equals("com.naver.android.globaldict") && CommonUtil.getInstalledAppVerCode() < 140) {
                        SharedPreferences.Editor settingStoreEditor = GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor();
                        settingStoreEditor.remove("DOWNLOAD_DICT_LIST_TAG");
                        settingStoreEditor.commit();

                        SharedPreferences.Editor downLoadUtilstorePreference = GlobalDictApplication.getCurrentApplicationContext().getSharedPreferences(DownLoadUtil.class.getSimpleName(), Context.MODE_PRIVATE).edit();
                        downLoadUtilstorePreference.remove("cnen_dbRes_autoComplete");
                        downLoadUtilstorePreference.apply();
                        String oldCNENdbPath = CommonUtil.getSDCardDir() + Global.RES_ROOT_PATH + "dbRes" + File.separator + "cnen";
                        File oldCNENdbFile = new File(oldCNENdbPath);
                        if (oldCNENdbFile.exists()) {
                            CommonUtil.deleteFolder(oldCNENdbFile);
                        }
                    }
                    // Starts the download with whatever configObj holds at this point, including
                    // any narrowing done earlier.
                    DownLoadUtil.downloadResource(configObj, mDownloadHandler, true, false);
                    break;
                case DialogUtilResDownload.UPDATE_LATER:       // launch main activity
                    // Chosen from a dialog, so the launch goes through the cookie sync first.
                    launchingMainActivityWithLoadInitialHtml();
                    break;
                default:
                    break;
            }
            return true;
        }
    });
    //endregion

    //region========================== event handle method=======================================

    public void onLaunchingPageDownloadBtnClick(View view) {
        //for next step button clicking
        if (mProgressStatusNextBtn.getTag().equals(NEXT_BTN_DOWNLOAD_TAG)) {
            // The tag changes before the download starts, so a second tap matches neither branch
            // and is ignored.
            mProgressStatusNextBtn.setTag(NEXT_BTN_CONCEL_TAG);
            ((TextView) view).setText("");

            //to show downloader page
            mDownloadSelectorPageRL.setVisibility(View.GONE);
            // Switches from the selector page to the processor page that holds the progress area
            // and walkthrough.
            mDownloadprocessorPageRL.setVisibility(View.VISIBLE);

            // set current dict type
            int childCount = mRBGroup.size();
            // Only the first checked button counts; its index i selects dictsJSONAry entry i, the
            // entry its row was built from.
            for (int i = 0; i < childCount; i++) {
                if (mRBGroup.get(i).isChecked()) {
                    try {
                        String selectedDict = dictsJSONAry.getString(i);
                        CommonUtil.setCurrentDictType(selectedDict);
                        StatsUtil.sendnClickLogUsingClickName("sdl." + selectedDict);
                        //region downloader shoud download db only, so should remove other db resource from selected dicts
                        ArrayList<String> reDefineDicts = new ArrayList<>();
                        // Narrows the config to the chosen dictionary, so the download fetches
                        // only its database; for example, ["a","b"] with the second row checked
                        // becomes ["b"].
                        reDefineDicts.add(selectedDict);
                        //endregion
                        configObj.put("supportedDictTypes", new JSONArray(reDefineDicts));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
            // If no radio button was checked, the config keeps its full supportedDictTypes list.
            DownLoadUtil.downloadResource(configObj, mDownloadHandler, true, false);
            // Attached so that a later walkthrough load, as in message 265 on Jelly Bean and
            // above, swaps the animator to the page when it finishes.
            mDownloadProcessorWalkthroughWebview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    mDownloadProcessorWalkthroughVA.setDisplayedChild(1);
                    mDownloadProcessorWalkthroughVA.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_in));
                }
            });
            StatsUtil.sendnClickLogUsingClickName("sdl.next");
        } else if (mProgressStatusNextBtn.getTag().equals(NEXT_BTN_FINISH_TAG)) {
            //for finish button to launch main activity
            StatsUtil.sendnClickLogUsingClickName("dtd.start");
            // This path skips the cookie sync that launchingMainActivityWithLoadInitialHtml
            // performs.
            launchingMainActivity();
        }
    }

    //region======================== launching and util func region =============================
    private void launchingMainActivityWithLoadInitialHtml() {
        // The cookie is written into the WebView cookie store before MainActivity starts, so pages
        // it loads can see it.
        syncNNBCookie2Webview();
        launchingMainActivity();
    }

    private void launchingMainActivity() {
        // Storing the running version code makes isAppUpdateOrFirstInstall return false on the
        // next start.
        int currentAppVerCode = CommonUtil.getAppVersionCode(mContext);
        int installedAppVerCode = CommonUtil.getInstalledAppVerCode();
        if (installedAppVerCode != currentAppVerCode) {
            CommonUtil.setInstalledAppVerCode(currentAppVerCode);
        }
        Intent mainActivityLaunchingIntent = new Intent(mContext, MainActivity.class);
        // Deep-link parameters are forwarded only when both launchingPage and sharingUrl are
        // present; otherwise none of them are.
        Uri uri = getIntent().getData();
        if (uri != null) {
            String launchingPage = uri.getQueryParameter("launchingPage");
            String sharingUrl = uri.getQueryParameter("sharingUrl");
            if (launchingPage != null && sharingUrl != null) {
                mainActivityLaunchingIntent.putExtra("pageType", launchingPage);
                String keyWord = uri.getQueryParameter("keyWord");
                // A missing keyWord is forwarded as an empty string, so the extra is always set on
                // this path.
                keyWord = (keyWord == null)?"":keyWord;
                mainActivityLaunchingIntent.putExtra("keyWord", keyWord);
                String titleContent = uri.getQueryParameter("title");
                // The title object is built only when a title parameter exists; the button types
                // are set only when given.
                if (titleContent != null) {
                    CustomTitle title = new CustomTitle();
                    title.setContent(titleContent);
                    String leftButtonType = uri.getQueryParameter("leftButtonType");
                    if (leftButtonType != null) {
                        title.setLeftButtonType(leftButtonType);
                    }
                    String rightButtonType = uri.getQueryParameter("rightButtonType");
                    if (rightButtonType != null) {
                        title.setRightButtonType(rightButtonType);
                    }
                    mainActivityLaunchingIntent.putExtra("title", title);
                }
                String minSupportVer = uri.getQueryParameter("minSupportVer");
                // Default used when minSupportVer is absent or not an integer; for example "abc"
                // makes parseInt throw, and 100 is kept.
                int minSupportVerInt = 100;
                if (minSupportVer != null) {
                    try {
                        minSupportVerInt = Integer.parseInt(minSupportVer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mainActivityLaunchingIntent.putExtra("minSupportVer", minSupportVerInt);
                // sharingUrl arrives Base64-encoded. For example, "YWJj" becomes "abc", using the
                // platform default charset. One that is not Base64 is not forwarded.
                try {
                    byte[] encodedSharingUrlBytes = Base64.decode(sharingUrl, Base64.DEFAULT);
                    String decodedSharingUrl = new String(encodedSharingUrlBytes);
                    mainActivityLaunchingIntent.putExtra("sharingUrl", decodedSharingUrl);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        // All current extras are copied only when study data is non-empty, but the study click
        // name is logged whenever it is present.
        Bundle currentExtras = getIntent().getExtras();
        if(currentExtras != null) {
            String studyData = currentExtras.getString(WordsUpReminderActivity.STUDY_DATA_TAG);
            if (studyData != null && studyData.length() > 0) {
                mainActivityLaunchingIntent.putExtras(currentExtras);
            }
            String studyNclickName = currentExtras.getString(WordsUpReminderActivity.STUDY_NCLICK_NAME_TAG);
            if (studyNclickName != null) {
                StatsUtil.sendnClickLogUsingClickName(studyNclickName);
            }
        }

        // Native dictionary setup runs on a separate thread that nothing waits for; the activity
        // switch goes ahead immediately.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        NcikuDictJni.initialNcikuDict();
                    }
                }
        ).start();

        // REORDER_TO_FRONT brings an existing MainActivity instance to the front instead of
        // stacking a new one.
        mainActivityLaunchingIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Tells MainActivity which activity launched it, by this class's simple name.
        mainActivityLaunchingIntent.putExtra(GlobalDictApplication.INTENT_FROM_WHICH_ACTIVITY, getClass().getSimpleName());
        startActivity(mainActivityLaunchingIntent);
        // Passing 0 for both animations makes the switch happen without a transition.
        overridePendingTransition(0, 0);
        StatsUtil.sendnClickLogUsingClickName("exe.cnt");
        // Finishing removes the launch screen from the back stack.
        finish();
    }

    /**
     * checks whether the application was installed for the first time or updated
     *
     * @return boolean to check is app update
     */
    private boolean isAppUpdateOrFirstInstall() {
        // True whenever the stored code differs from the running code, so a downgrade counts as
        // well as an upgrade.
        int currentAppVerCode = CommonUtil.getAppVersionCode(mContext);
        int installedAppVerCode = CommonUtil.getInstalledAppVerCode();
        return (installedAppVerCode != currentAppVerCode);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the storage request is handled; other request codes fall through and are ignored.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Re-runs the full check now that storage access is granted.
                    initAndCheckResource();

                } else {

                    finish();

                }
                return;
            }
        }
    }

    private void initAndCheckResource() {
        // On Marshmallow and above without storage permission, the check stops here and resumes in
        // onRequestPermissionsResult.
        if (CommonUtil.isOrGreaterThanMarshmallow() && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            return;
        }

        /**
         * Decide whether the resource download process is needed or the main activity can be launched directly.
         */
        SharedPreferences storePreference = GlobalDictApplication.getCurrentApplicationContext().getSharedPreferences(DownLoadUtil.class.getSimpleName(), Context.MODE_PRIVATE);
        Boolean isResourceDownloaded = storePreference.getBoolean("RESOURCE_DOWNLOAD_COMPLETE", false);
        int installedAppVerCode = CommonUtil.getInstalledAppVerCode();
        // Worked cases: installed 145 with the download done gives initialStatus false and force
        // update true, so stored web resource versions are checked. Installed 160 with the
        // download done makes both false and takes the else branch.
        boolean initialStatus = !isResourceDownloaded || installedAppVerCode < 140;
        boolean isWebResourceShouldBeForceUpdate = installedAppVerCode < 150;
        if (initialStatus || isWebResourceShouldBeForceUpdate) {
            // Status 0 shows the network dialog, 1 and 2 are handled alike, and any other value
            // finishes the activity.
            switch (NetworkUtil.checkNetworkStatus()) {
                case 0:     // no network connection
                    DialogUtilResDownload.showDBDownloadNetworkErrorDialog(mContext, mDialogHandler);
                    break;
                case 1:
                case 2:
                    // A null config means message 256 carried no usable JSON, so nothing can be
                    // downloaded.
                    if (configObj != null) {
                        // Only the web resources need refreshing here; the database download is
                        // already complete.
                        if (!initialStatus && isWebResourceShouldBeForceUpdate) {
                            int currentJsHtmlResVersion = storePreference.getInt("_webRes_jsHtmlRes", 0);
                            int currentCssImgResVersion = storePreference.getInt("_webRes_cssImgRes", 0);
                            // Missing version keys read as 0 and so always trigger the update; for
                            // example, css 130 with js 149 still updates because 149 < 150.
                            if (currentCssImgResVersion < 130 || currentJsHtmlResVersion < 150) {
                                DownLoadUtil.downloadResource(DownLoadUtil.updateConfigExcludeLatestResource(configObj, true), mDownloadHandler, true, false);
                                // Shows progress without the start button; clearing
                                // isShowingStartBtn makes completion launch MainActivity directly.
                                mDownloadprocessorPageRL.setVisibility(View.VISIBLE);
                                mProgressStatusNextBtn.setVisibility(View.GONE);
                                isShowingStartBtn = false;
                            } else {
                                // Nothing needs downloading, so completion is simulated; the
                                // queued message runs after this method returns.
                                mDownloadHandler.sendEmptyMessage(264);
                            }
                        } else {
                            // A full download is needed, which goes through the selector page or
                            // the default-dict dialog.
                            initAndShowDownloadPage();
                        }
                    } else {
                        DialogUtilResDownload.showDBDownloadNetworkErrorDialog(mContext, mDialogHandler);
                    }
                    break;
                default:
                    finish();
            }
        } else {
            // Up-to-date path: with a network and a config, the rewritten config's
            // isLatestWebResShouldBeForceUpdate flag (default false) decides between updating and
            // launching.
            if (NetworkUtil.checkNetworkStatus() != 0 && configObj != null) {
                configObj = DownLoadUtil.updateConfigExcludeLatestResource(configObj, true);
                LogUtil.d("config content is : " + configObj.toString());
                boolean isLatestWebResShouldBeForceUpdate = configObj.optBoolean("isLatestWebResShouldBeForceUpdate", false);
                if (isLatestWebResShouldBeForceUpdate) {
                    DownLoadUtil.downloadResource(configObj, mDownloadHandler, true, false);
                    mDownloadprocessorPageRL.setVisibility(View.VISIBLE);
                    mProgressStatusNextBtn.setVisibility(View.GONE);
                    isShowingStartBtn = false;
                } else {
                    launchingMainActivityWithLoadInitialHtml();
                }
            } else {
                // Offline or without a config, the flow continues through the completion handling
                // of message 264.
                mDownloadHandler.sendEmptyMessage(264);
            }
        }
    }

    /**
     * If supportedDictTypes is missing, dictsJSONAry stays null and neither branch below runs,
     * leaving the page as it is.
     */
    private void initAndShowDownloadPage() {
            LayoutInflater inflater;
            try {
                //region for supported dicrType dynamic
                dictsJSONAry = configObj.getJSONArray("supportedDictTypes");
                /// read configuration dict setting if there is only defautlDict, do not show for user to choose download dicts, just download *default dict*
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String defaultDictType = configObj.optString("defaultDictType", "");
            // With a non-empty defaultDictType and fewer than two supported types, the selector is
            // skipped. The config is narrowed to the default dict, and the download starts only
            // after the dialog reports DOWNLOAD_START to mDialogHandler.
            if(defaultDictType.length() > 0 && dictsJSONAry != null && dictsJSONAry.length() < 2){
                CommonUtil.setCurrentDictType(defaultDictType);
                mDownloadprocessorPageRL.setVisibility(View.VISIBLE);
                mProgressStatusNextBtn.setTag(NEXT_BTN_CONCEL_TAG);
                mProgressStatusNextBtn.setText("");
                ArrayList<String> reDefineDicts = new ArrayList<>();
                reDefineDicts.add(defaultDictType);
                try {
                    configObj.put("supportedDictTypes", new JSONArray(reDefineDicts));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mDownloadProcessorWalkthroughWebview.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        mDownloadProcessorWalkthroughVA.setDisplayedChild(1);
                        mDownloadProcessorWalkthroughVA.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_in));
                    }
                });
                // The size is treated as bytes and shown in MB with up to two decimals; 10485760
                // gives " (10MB)" and 1572864 gives " (1.5MB)". A size of 0 or less adds no text.
                long dbSize = CommonUtil.getUnzippedSizeFromConfig(configObj);
                String dbSizeFormated = "";
                if (dbSize > 0) {
                    /**
                     * to add db info to message
                     */
                    DecimalFormat df = new DecimalFormat("#.##");
                    double m = 1024 * 1024.0;
                    dbSizeFormated = " (" + df.format(dbSize / m) + "MB)";
                }
                // No dialog is shown if the activity is already finishing.
                if (!isFinishing()) {
                    DialogUtilResDownload.showDBDownloadNetworkWifiDialog(mContext, mDialogHandler, dbSizeFormated);
                }
            } else if (dictsJSONAry != null && dictsJSONAry.length() > 0) {

                // Builds one selector row per supported dict type, in array order.
                for (int i = 0; i < dictsJSONAry.length(); i++) {
                    try {
                        inflater = LayoutInflater.from(mContext);
                        View downloaderSelectorItem = inflater.inflate(R.layout.launch_activity_download_selector_item, mDownloadSelectorDictsLL, false);
                        TextView title = (TextView) downloaderSelectorItem.findViewById(R.id.download_selector_title);
                        TextView description = (TextView) downloaderSelectorItem.findViewById(R.id.download_selector_description);
                        TextView newBanner = (TextView) downloaderSelectorItem.findViewById(R.id.new_banner_tv);
                        RadioButton downloaderSelectorRB = (RadioButton) downloaderSelectorItem.findViewById(R.id.download_selector_dicts_RB);
                        mRBGroup.add(downloaderSelectorRB);
                        // The row index is stored as the tag; the listener checks the tapped
                        // button and unchecks every other one whose tag differs.
                        downloaderSelectorRB.setTag(i);
                        downloaderSelectorRB.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                for (RadioButton rbItem : mRBGroup) {
                                    if (rbItem.getTag().equals(v.getTag())) {
                                        rbItem.setChecked(true);
                                    } else {
                                        rbItem.setChecked(false);
                                    }
                                }
                            }
                        });
                        //region hard code for downloadSelector
                        int titleId = getResources().getIdentifier(dictsJSONAry.getString(i) + "_download_selector_title", "string", getPackageName());
                        int descriptiongId = getResources().getIdentifier(dictsJSONAry.getString(i) + "_download_selector_description", "string", getPackageName());
                        title.setText(getString(titleId));
                        description.setText(getString(descriptiongId));
                        // Only the first row gets the new banner.
                        if (i == 0) {
                            newBanner.setVisibility(View.VISIBLE);
                        }
                        mDownloadSelectorDictsLL.addView(downloaderSelectorItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                /**
                 * check the first dict type as default value.
                 */
                if (mRBGroup.size() > 0) {
                    // Preselects the first row so that a tap on the button always finds a checked
                    // entry.
                    mRBGroup.get(0).setChecked(true);
                }

                // The DOWNLOAD tag arms the first branch of onLaunchingPageDownloadBtnClick.
                mProgressStatusNextBtn.setTag(NEXT_BTN_DOWNLOAD_TAG);
                mDownloadAreaRL.setVisibility(View.VISIBLE);
            }

            //endregion
    }

    /**
     * Copies the cookie stored in StatsUtil's preferences (empty if none) into the WebView cookie
     * store with a root path and a one-year expiry.
     */
    private void syncNNBCookie2Webview() {
        // On older platforms CookieSyncManager must be created before CookieManager is used.
        CookieSyncManager.createInstance(mContext);
        String cookieValue = getSharedPreferences(StatsUtil.class.getSimpleName(), Context.MODE_PRIVATE).getString("Cookie", "");
        CookieManager cookieManager = CookieManager.getInstance();
        Date exp = new Date();
        // 365 × 24 × 60 × 60 × 1000 = 31,536,000,000 ms; the L suffix keeps this in long
        // arithmetic, because an int product would overflow past about 2.1 billion.
        exp.setTime(exp.getTime() + (365L * 24 * 60 * 60 * 1000));
        String cookieString = cookieValue + "; path=/; expires=" + exp.toGMTString() + "; domain=.dict.example";
        cookieManager.setCookie("http://www.dict.example", cookieString);
    }
    //endregion

    @Override
    public Activity getActivity() {
        // Supplies the activity to the compatible-mode WebView loader used in message 265.
        return this;
    }

    @Override
    public Object onMessage(String id, Object data) {
        // Incoming hybrid messages are ignored and answered with null.
        return null;
    }

    @Override
    public ExecutorService getThreadPool() {
        // No executor is provided to the hybrid layer.
        return null;
    }

    //endregion
}
