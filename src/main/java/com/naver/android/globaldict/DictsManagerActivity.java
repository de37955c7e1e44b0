/*
 * Lists dictionary resources in two stacked areas, one for installed dictionaries and one for
 * dictionaries not yet installed, and lets the user download, update, stop, reorder and delete
 * them. onCreate loads the saved order of installed dictionaries and asks DownLoadUtil for the
 * remote config. mDownloadHandler receives that config, processConfigObj sorts each supported type
 * into downloadedDictInfoList or downloadingDictInfoList, and
 * initDownloadedViews/initDownloadingViews inflate one row per entry. Each row's buttons carry
 * their list index as a view tag, which later clicks use to find both the DictInfo and the
 * Downloader started for it. A ViewAnimator switches between these rows (child 0) and a draggable
 * edit list (child 1); leaving edit mode persists the new order and deletes the removed
 * dictionaries.
 */
package com.naver.android.globaldict;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.google.analytics.tracking.android.EasyTracker;
import com.naver.android.globaldict.adapter.DictsManagerAdapter;
import com.naver.android.globaldict.dbmanager.JNIDataManager;
import com.naver.android.globaldict.dbmanager.LineDictWordCardDBManager;
import com.naver.android.globaldict.model.DictInfo;
import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.DownLoadUtil;
import com.naver.android.globaldict.util.Downloader;
import com.naver.android.globaldict.util.LogUtil;
import com.naver.android.globaldict.util.StatsUtil;
import com.naver.android.globaldict.util.WeakHandler;
import com.naver.android.globaldict.view.DraggingListView;
import com.naver.android.hybrid.HybridWebView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("Registered")
public class DictsManagerActivity extends BaseActivity {

    /**
     * The activity itself, kept so anonymous listeners and handlers can build dialogs, toasts and
     * intents.
     */
    private Context mContext;
    /**
     * Rows of installed dictionaries; after initDownloadedViews, child i shows
     * downloadedDictInfoList entry i.
     */
    private LinearLayout mDictsManagerDownloadedResourceLL;
    /**
     * Rows of dictionaries not fully installed; completed rows are hidden rather than removed, so
     * child indexes keep matching the tags of the other rows.
     */
    private LinearLayout mDictsManagerDownloadingResourceLL;
    /**
     * Child 0 holds the two row areas and child 1 holds the edit list; onBackPressed and
     * onTitleEditDoneBtnClick switch between them.
     */
    private ViewAnimator mDictsManagerContentRootVA;
    private DraggingListView mDictsManagerEditDLV;
    /**
     * Header button whose text toggles between edit and done; it is hidden when there is nothing
     * to edit.
     */
    private TextView mDictsManagerEditDoneTV;
    /**
     * Title above the not-installed area, hidden whenever that area has no visible row.
     */
    private TextView mDictsManagerDownloadingTitleTV;
    /**
     * Created in mDownloadHandler once the config arrives; its data list is replaced each time
     * edit mode is entered.
     */
    private DictsManagerAdapter mDictsManagerAdapter;
    /**
     * Installed dictionaries sorted by dict order; null until the config arrives, rebuilt by
     * processConfigObj and replaced when editing finishes.
     */
    private ArrayList<DictInfo> downloadedDictInfoList;
    /**
     * Dictionaries with no installed version, including partial downloads whose temp folder
     * already has data.
     */
    private ArrayList<DictInfo> downloadingDictInfoList;
    /**
     * Items confirmed for deletion during one edit session; cleared on entering edit mode and
     * acted on when done is pressed.
     */
    private ArrayList<DictInfo> downloadingDictInfoList4Editing = new ArrayList<DictInfo>();
    /**
     * Installed dictionary names in their saved order; the index of a name becomes its dict order,
     * and -1 when the name is absent.
     */
    private ArrayList<String> downloadedDictsAry;
    /**
     * Preferences named after DownLoadUtil; a key of the form type_dbRes_name holds the installed
     * version, where 0 means not installed.
     */
    private SharedPreferences mDownLoadUtilstorePreference;
    /**
     * One editor obtained in onCreate and reused for every commit made on this screen.
     */
    private SharedPreferences.Editor mDownLoadUtilstorePreferenceEditor;

    /**
     * Downloaders started from update buttons of installed rows, each tagged with its row position
     * so stopDownloadOrUpdate can find it.
     */
    private ArrayList<Downloader> updateDownloaderList = new ArrayList<Downloader>();
    /**
     * Downloaders started from not-installed rows, tagged the same way; entries stay in the list
     * after they are stopped.
     */
    private ArrayList<Downloader> downloadDownloaderList = new ArrayList<Downloader>();
    /**
     * True between onPause and onResume; both handlers skip UI work while it is set.
     */
    private Boolean isBackground = false;

    /**
     * Copy of the config's supportedDictTypes taken before "cnen" may be appended; editing uses it
     * to decide whether a deleted dictionary returns to the not-installed area.
     */
    private JSONArray supportedDictTypesOnConfig;

    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs the task id, which is relevant because onBackPressed can leave this activity alive
        // behind SettingActivity.
        LogUtil.d("Task ID is : " + getTaskId());

        // Registers this instance so finishActivityInstancesInList can close it during the restart
        // in delDownloadedDictAndRestartApp.
        GlobalDictApplication.getGlobalDictApplication().addActivityInstanceToList(this);

        setContentView(R.layout.dicts_manager_activity);

        mContext = this;

        mDownLoadUtilstorePreference = GlobalDictApplication.getCurrentApplicationContext().getSharedPreferences(DownLoadUtil.class.getSimpleName(),
                Context.MODE_PRIVATE);

        // Created once so that later putInt calls and commits all go through the same editor.
        mDownLoadUtilstorePreferenceEditor = mDownLoadUtilstorePreference.edit();

        // Must run before the config is processed, because processConfigObj reads
        // downloadedDictsAry to assign dict orders.
        initDownloadedDictsList();

        // Views are looked up before the config request is made, since the handler that receives
        // the result builds rows into them.
        obtainViews();

        // The result is delivered to mDownloadHandler as message 256 with the config JSONObject,
        // or null, in msg.obj.
        DownLoadUtil.obtainConfigInfoUsingVolleyWithOkhttp(mDownloadHandler);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Plays the slide-in animation when an existing instance is brought back to the front, for
        // example by the reorder-to-front intent from onBackPressed.
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back only returns to the row view; the adapter's reordering and pending
        // deletions are not applied, and the next entry into edit mode starts from the current
        // lists again.
        if (mDictsManagerContentRootVA.getDisplayedChild() == 1) {
            mDictsManagerEditDoneTV.setText(getResources().getString(R.string.dicts_manager_activity_header_right_edit));
            mDictsManagerContentRootVA.setDisplayedChild(0);
        } else {
            // While any row shows its stop button, this activity is not finished; SettingActivity
            // is reordered to the front instead, so this instance and its rows stay alive to keep
            // receiving download progress.
            if (isDownloadingStatus()) {
                Intent intent = new Intent(this, SettingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra(GlobalDictApplication.INTENT_FROM_WHICH_ACTIVITY, DictsManagerActivity.class.getSimpleName());
                startActivity(intent);
            } else {
                // Unregisters before finishing so the application's list does not keep a finished
                // activity.
                GlobalDictApplication.getGlobalDictApplication().removeActivityInstancesFromList(this);

                super.onBackPressed();

                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        }
    }

    //header back button listener.
    public void onHeaderBackBtnClick(View view) {
        // Behaves exactly like the system back key, including the edit-mode and downloading cases.
        onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with activityStop in onStop, so the screen is counted as visible only between the
        // two calls.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets both handlers update the UI again; messages that arrived while paused were dropped
        // and are not replayed.
        isBackground = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set before syncing, so handler messages arriving from now on skip UI work.
        isBackground = true;

        // Saves the installed order each time the screen is left, so the next
        // initDownloadedDictsList sees the current order.
        syncDownloadedDictsListToStore();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    private void obtainViews() {
        // Every other method relies on these fields, so this must run before any row is built.
        mDictsManagerDownloadedResourceLL = (LinearLayout) findViewById(R.id.dicts_manager_downloaded_resource);
        mDictsManagerDownloadingResourceLL = (LinearLayout) findViewById(R.id.dicts_manager_downloading_resource);
        mDictsManagerContentRootVA = (ViewAnimator) findViewById(R.id.dicts_manager_content_root_VA);
        mDictsManagerEditDLV = (DraggingListView) findViewById(R.id.dicts_manager_edit_dlv);
        mDictsManagerEditDoneTV = (TextView) findViewById(R.id.dicts_manager_edit_done_TV);
        mDictsManagerDownloadingTitleTV = (TextView) findViewById(R.id.dicts_manager_downloading_title_tv);
    }

    private void initDownloadedDictsList() {
        downloadedDictsAry = new ArrayList<String>();

        // A missing key yields "[]", which gives an empty list and makes every installed
        // dictionary get order -1.
        String downloadedDictsStr = GlobalDictApplication.getGlobalDictApplication().
                                                          getSettingStorePreference().getString("DOWNLOAD_DICT_LIST_TAG", "[]");

        JSONArray downloadedDictsJsnAry;
        try {
            // Stored text that is not a JSON array falls back to an empty array instead of failing
            // onCreate.
            downloadedDictsJsnAry = new JSONArray(downloadedDictsStr);
        } catch (JSONException e) {
            downloadedDictsJsnAry = new JSONArray();
            e.printStackTrace();
        }

        for (int i = 0; i < downloadedDictsJsnAry.length(); i++) {
            downloadedDictsAry.add(downloadedDictsJsnAry.optString(i));
        }
    }

    private void syncDownloadedDictsListToStore() {
        // Skipped while the config has not arrived (list null) or the list is empty, so an
        // existing stored order is not overwritten with an empty array.
        if (downloadedDictInfoList != null && downloadedDictInfoList.size() > 0) {
            JSONArray downloadedDictsJSNAry = new JSONArray();

            for (int i = 0; i < downloadedDictInfoList.size(); i++) {
                // Names are stored in list order; after sorting or editing that is the dict order,
                // for example a list c, a gives ["c","a"].
                downloadedDictsJSNAry.put(downloadedDictInfoList.get(i).getDictSimpleName());
            }

            String dictsJsnAryStr = downloadedDictsJSNAry.toString();

            SharedPreferences.Editor spfEditor = GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor();
            spfEditor.putString("DOWNLOAD_DICT_LIST_TAG", dictsJsnAryStr);

            // commit writes synchronously, so the order is on disk before the activity moves on.
            spfEditor.commit();
        }
    }

    /***
     * Already Downloaded resources
     */
    private void initDownloadedViews() {
        // Reordering needs at least two installed dictionaries; initDownloadingViews may make the
        // button visible again when a partial download exists.
        if (downloadedDictInfoList.size() > 1) {
            mDictsManagerEditDoneTV.setVisibility(View.VISIBLE);
        } else {
            mDictsManagerEditDoneTV.setVisibility(View.GONE);
        }

        // Sorts ascending by dict order; names missing from the saved order have -1 and come
        // first. Example: saved ["b","a"] plus new "c" gives orders b=0, a=1, c=-1 and rows c, b,
        // a.
        Collections.sort(downloadedDictInfoList, new DownloadedDictsComparable());

        // Cleared first because this also runs after editing, when the rows are rebuilt from the
        // new list.
        mDictsManagerDownloadedResourceLL.removeAllViews();

        int downloadedDictsCount = downloadedDictInfoList.size();
        for (int i = 0; i < downloadedDictsCount; i++) {
            DictInfo dictInfo = downloadedDictInfoList.get(i);

            // Only the last row hides its divider line.
            if (i == downloadedDictsCount - 1) {
                addView2DownloadedArea(dictInfo, i, true);
            } else {
                addView2DownloadedArea(dictInfo, i, false);
            }

        }
    }

    /***
     * Resources under downloading.
     */
    private void initDownloadingViews() {
        ArrayList<DictInfo> currentDownloadingList = new ArrayList<DictInfo>();

        int i = 0;
        for (i = 0; i < downloadingDictInfoList.size(); i++) {
            DictInfo dinfo = downloadingDictInfoList.get(i);
            // A partial download makes the edit button visible even with one installed dictionary,
            // so the partial files can be deleted in edit mode.
            if (dinfo.isDownloading()) {
                if (mDictsManagerEditDoneTV.getVisibility() != View.VISIBLE) {
                    mDictsManagerEditDoneTV.setVisibility(View.VISIBLE);
                }
            }

            // Completed entries are removed from the list, and i is decremented so the entry that
            // shifts into slot i is not skipped.
            if (!dinfo.isDownloadedComplete()) {
                currentDownloadingList.add(dinfo);
            } else {
                // After this loop both lists hold the same entries in the same order, so a row tag
                // also indexes downloadingDictInfoList.
                downloadingDictInfoList.remove(i);
                i--;
            }
        }

        mDictsManagerDownloadingResourceLL.removeAllViews();

        int downloadingDictsCount = currentDownloadingList.size();
        // The title is hidden when no entry remains, otherwise shown above the rows.
        if (downloadingDictsCount < 1) {
            mDictsManagerDownloadingTitleTV.setVisibility(View.GONE);
        } else {
            mDictsManagerDownloadingTitleTV.setVisibility(View.VISIBLE);

            for (i = 0; i < downloadingDictsCount; i++) {
                DictInfo dictInfo = currentDownloadingList.get(i);

                if (i == downloadingDictsCount - 1) {
                    addView2DownloadingArea(dictInfo, i, true);
                } else {
                    addView2DownloadingArea(dictInfo, i, false);
                }

            }
        }

    }

    /**
     * Inflates one installed row; order is the entry's index in downloadedDictInfoList and is
     * stored as the tag on the row and its buttons for the click handlers.
     */
    private void addView2DownloadedArea(DictInfo dictInfo, int order, boolean isHidingBottomLine) {
        LayoutInflater inflater = getLayoutInflater();
        RelativeLayout downloadItemRL = (RelativeLayout) inflater.inflate(R.layout.dicts_manager_downloaded_item,
                mDictsManagerDownloadedResourceLL, false);

        TextView downloadedItemDictLeftName = (TextView) downloadItemRL.findViewById(R.id.downloaded_item_dict_left_name);
        TextView downloadedItemDictRightName = (TextView) downloadItemRL.findViewById(R.id.downloaded_item_dict_right_name);
        ImageView downloadedItemArrow = (ImageView) downloadItemRL.findViewById(R.id.downloaded_item_dict_arrow);
        TextView downloadedItemDictDefault = (TextView) downloadItemRL.findViewById(R.id.downloaded_item_dict_default);
        TextView downloadedItemDictHint = (TextView) downloadItemRL.findViewById(R.id.downloaded_item_dict_hint);
        TextView downloadedItemDictDownloadBtn = (TextView) downloadItemRL.findViewById(R.id.downloaded_item_dict_download_btn);
        // downloadOrUpdateResource and stopDownloadOrUpdate read this tag to find the DictInfo and
        // the row child at the same position.
        downloadedItemDictDownloadBtn.setTag(order);
        TextView downloadedItemDictUpdate = (TextView) downloadItemRL.findViewById(R.id.downloaded_item_dict_update);
        downloadedItemDictUpdate.setTag(order);
        TextView downloadedItemDictStopBtn = (TextView) downloadItemRL.findViewById(R.id.downloaded_item_dict_stop_btn);
        downloadedItemDictStopBtn.setTag(order);
        View bottomLine = downloadItemRL.findViewById(R.id.downloaded_item_dict_bottom_line);

        if (isHidingBottomLine) {
            bottomLine.setVisibility(View.INVISIBLE);
        }

        // Both the update and the download button of an installed row start an update, so
        // completion keeps the row instead of moving it.
        downloadedItemDictUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                downloadOrUpdateResource(v, true);
            }
        });

        downloadedItemDictDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                downloadOrUpdateResource(v, true);
            }
        });

        downloadedItemDictStopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                stopDownloadOrUpdate(v, true);
            }
        });

        // "enid" and "e2id" rows show a single fixed title with a description hint, and hide the
        // right name and the arrow.
        if (dictInfo.getDictType().equals("enid") || dictInfo.getDictType().equals("e2id")) {
            downloadedItemArrow.setVisibility(View.GONE);
            downloadedItemDictRightName.setVisibility(View.GONE);

            if (dictInfo.getDictType().equals("e2id")) {
                downloadedItemDictLeftName.setText(R.string.e2id_download_selector_title);
            } else {
                downloadedItemDictLeftName.setText(R.string.enid_download_selector_title);
            }

            String hint = "";
            if (dictInfo.getDictType().equals("e2id")) {
                hint = getResources().getString(R.string.e2id_dict_manager_description);
            } else {
                hint = getResources().getString(R.string.enid_dict_manager_description);
            }

            // The size shown is the whole-number folder size that processConfigObj stored, not the
            // size given in the config.
            hint = hint + "(" + dictInfo.getDictSize()  + "MB)";

            downloadedItemDictHint.setText(hint);
        } else {
            downloadedItemArrow.setVisibility(View.VISIBLE);
            downloadedItemDictRightName.setVisibility(View.VISIBLE);

            downloadedItemDictLeftName.setText(dictInfo.getDictLeftName());
            downloadedItemDictRightName.setText(dictInfo.getDictRightName());

            downloadedItemDictHint.setText(R.string.dicts_manager_activity_download_hint);
        }

        // processConfigObj sets this when the installed version differs from the version in the
        // config.
        if (dictInfo.isHavingUpdate()) {
            downloadedItemDictUpdate.setVisibility(View.VISIBLE);
        } else {
            downloadedItemDictUpdate.setVisibility(View.GONE);
        }

        // The row at position 0, which is first after sorting, is marked as the default
        // dictionary.
        if (order == 0) {
            downloadedItemDictDefault.setVisibility(View.VISIBLE);
        }

        //add tag and go next page.
        downloadItemRL.setTag(order);
        // Opening details is blocked while any download runs, which keeps the tagged positions
        // valid for the handlers.
        downloadItemRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDownloadingStatus()) {
                    // The tag is looked up in the current list, so it assumes the rows were built
                    // from this same list.
                    DictInfo currentDictInfo = downloadedDictInfoList.get((int) v.getTag());
                    Intent detailIntent = new Intent(mContext, DictsManagerDetailInfoActivity.class);
                    detailIntent.putExtra("DICT_TYPE", currentDictInfo.getDictType());
                    detailIntent.putExtra("DICT_SIMPLE_NAME", currentDictInfo.getDictSimpleName());
                    detailIntent.putExtra("DICT_LEFT_NAME", currentDictInfo.getDictLeftName());
                    detailIntent.putExtra("DICT_RIGHT_NAME", currentDictInfo.getDictRightName());
                    detailIntent.putExtra("DICT_SIZE", currentDictInfo.getDictSize());
                    detailIntent.putExtra("DICT_DESCRIPTION", currentDictInfo.getDictDescription());
                    detailIntent.putExtra("DICT_HAS_ONLINE_SEARCH", currentDictInfo.isHasOnLineSearch());
                    startActivity(detailIntent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        });

        mDictsManagerDownloadedResourceLL.addView(downloadItemRL);
    }

    /**
     * Builds a not-installed row from the same layout as installed rows, so stopDownloadOrUpdate
     * and downloadOrUpdateResource find the same view ids in either area.
     */
    private void addView2DownloadingArea(final DictInfo dictInfo, int order, boolean isHidingBottomLine) {
        LayoutInflater inflater = getLayoutInflater();
        final RelativeLayout downloadingItemRL = (RelativeLayout) inflater.inflate(R.layout.dicts_manager_downloaded_item,
                mDictsManagerDownloadingResourceLL, false);

        TextView downloadingItemDictLeftName = (TextView) downloadingItemRL.findViewById(R.id.downloaded_item_dict_left_name);
        TextView downloadingItemDictRightName = (TextView) downloadingItemRL.findViewById(R.id.downloaded_item_dict_right_name);
        ImageView downloadingItemArrow = (ImageView) downloadingItemRL.findViewById(R.id.downloaded_item_dict_arrow);
        TextView downloadingItemDictHint = (TextView) downloadingItemRL.findViewById(R.id.downloaded_item_dict_hint);
        TextView downloadingItemDictDownloadBtn = (TextView) downloadingItemRL.findViewById(R.id.downloaded_item_dict_download_btn);

        TextView downloadingItemDictPercent = (TextView) downloadingItemRL.findViewById(R.id.downloaded_item_dict_percent);
        RelativeLayout downloadingItemDictProgressBarRl = (RelativeLayout) downloadingItemRL.findViewById(R.id.downloaded_item_dict_progress_bar_rl);
        ProgressBar downloadingItemDictProgressBar = (ProgressBar) downloadingItemRL.findViewById(R.id.downloaded_item_dict_progress_bar);

        downloadingItemDictDownloadBtn.setTag(order);
        TextView downloadingItemDictUpdate = (TextView) downloadingItemRL.findViewById(R.id.downloaded_item_dict_update);
        downloadingItemDictUpdate.setTag(order);
        TextView downloadingItemDictStopBtn = (TextView) downloadingItemRL.findViewById(R.id.downloaded_item_dict_stop_btn);
        downloadingItemDictStopBtn.setTag(order);

        View bottomLine = downloadingItemRL.findViewById(R.id.downloaded_item_dict_bottom_line);

        // A partial download shows its progress only when both sizes are positive; otherwise the
        // row shows the description and the total size.
        if (dictInfo.isDownloading() && dictInfo.getDictTotalSize() > 0 && dictInfo.getDictDownloadedSize() > 0) {
            // The float MB values are truncated to int, for example a total of 12.7 gives a
            // maximum of 12 and 3.4 downloaded gives progress 3.
            downloadingItemDictProgressBar.setMax((int) dictInfo.getDictTotalSize()); // 进度条最大值
            downloadingItemDictProgressBar.setProgress((int) dictInfo.getDictDownloadedSize()); // 进度条进度值

            DecimalFormat df = new DecimalFormat("#.#");
            NumberFormat nf = NumberFormat.getPercentInstance();
            nf.setMinimumFractionDigits(0);

            // The percentage comes from the float values: 3.4 / 12.7 is about 0.268, which the
            // percent format prints as "27%".
            String completionRate = nf.format(((double) dictInfo.getDictDownloadedSize()) / ((double) dictInfo.getDictTotalSize()));

            downloadingItemDictPercent.setText(completionRate);
            downloadingItemDictHint.setText(getResources().getString(R.string.dicts_manager_activity_download_download));
            downloadingItemDictHint.setVisibility(View.VISIBLE);

            downloadingItemDictPercent.setVisibility(View.VISIBLE);
            downloadingItemDictProgressBarRl.setVisibility(View.VISIBLE);
            downloadingItemDictProgressBar.setVisibility(View.VISIBLE);
        } else {
            downloadingItemDictHint.setVisibility(View.GONE);

            String hint = "";
            downloadingItemDictHint.setVisibility(View.VISIBLE);
            // Only "enid" and "e2id" get a description, so for other types the hint is just the
            // size in parentheses.
            if (dictInfo.getDictType().equals("enid")) {
                hint = getResources().getString(R.string.enid_dict_manager_description);
            } else if (dictInfo.getDictType().equals("e2id")) {
                hint = getResources().getString(R.string.e2id_dict_manager_description);
            }

            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.applyPattern("0.0");

            // The "0.0" pattern keeps one decimal, so 12.7 becomes "(12.7MB)" and 0.04 becomes
            // "(0.0MB)".
            hint = hint + "(" + decimalFormat.format(dictInfo.getDictTotalSize()) + "MB)";
            downloadingItemDictHint.setText(hint);
        }

        if (isHidingBottomLine) {
            bottomLine.setVisibility(View.INVISIBLE);
        }

        downloadingItemDictDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final float avaliableSpaceSize = CommonUtil.getAvaliableSize();
                // Starting requires more free space than 2.5 times the total size; for a total of
                // 100 the check needs over 250, so 200 available gives a left size of -50 and
                // shows the dialog.
                final float neededSpaceSize = (float) (dictInfo.getDictTotalSize() * 2.5);
                final float leftSize = avaliableSpaceSize - neededSpaceSize;

                LogUtil.d(avaliableSpaceSize + "~~~" + neededSpaceSize + "~~~" + leftSize);

                if (leftSize > 0.0F) {
                    downloadOrUpdateResource(v, false);
                } else {
                    final AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
                    String okStr = mContext.getString(android.R.string.ok);
                    String cancelStr = mContext.getString(android.R.string.cancel);

                    dlg.setMessage(R.string.dicts_manager_activitydownload_nospace_hint);
                    dlg.setTitle("LINE Dictionary");
                    dlg.setCancelable(true);

                    AlertDialog alerDig = dlg.create();

                    alerDig.setButton(AlertDialog.BUTTON_NEGATIVE, cancelStr, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {

                        }
                    });
                    // Confirming frees space by deleting the first installed dictionary and
                    // relaunching the app; cancel just closes the dialog.
                    alerDig.setButton(AlertDialog.BUTTON_POSITIVE, okStr, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            delDownloadedDictAndRestartApp();
                        }
                    });
                    alerDig.show();
                }
            }
        });

        downloadingItemDictStopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The tag is this row's index in downloadingDictInfoList, which matches the row
                // order built in initDownloadingViews.
                int currentPnt = (int) v.getTag();
                DictInfo df = downloadingDictInfoList.get(currentPnt);

                if (df != null) {
                    // Checks the temp folder before stopping, so data already written marks the
                    // entry as a partial download that edit mode can delete.
                    String downloadTempPath = CommonUtil.getSDCardDir() + Global.RES_ROOT_PATH + "dbRes" + File.separator
                            + df.getDictSimpleName() + File.separator + "temp" + File.separator;

                    long foldersize = 0;
                    try {
                        foldersize = CommonUtil.getFolderSize(new File(downloadTempPath));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (foldersize > 0L) {
                        mDictsManagerEditDoneTV.setVisibility(View.VISIBLE);
                        df.setDownloading(true);

                        // The folder size is divided by 1024, for example 2048 gives 2.0, and
                        // stored as the downloaded size used by the progress display.
                        float downloadedMB = foldersize / 1024.0f;
                        df.setDictDownloadedSize(downloadedMB);
                    }
                }

                stopDownloadOrUpdate(v, false);
            }
        });

        // Every not-installed row starts with its download button visible;
        // downloadOrUpdateResource hides it once clicked.
        downloadingItemDictDownloadBtn.setVisibility(View.VISIBLE);

        if (dictInfo.getDictType().equals("enid") || dictInfo.getDictType().equals("e2id")) {
            downloadingItemArrow.setVisibility(View.GONE);
            downloadingItemDictRightName.setVisibility(View.GONE);

            if (dictInfo.getDictType().equals("enid")) {
                downloadingItemDictLeftName.setText(R.string.enid_download_selector_title);
            } else {
                downloadingItemDictLeftName.setText(R.string.e2id_download_selector_title);
            }
        } else {
            downloadingItemArrow.setVisibility(View.VISIBLE);
            downloadingItemDictRightName.setVisibility(View.VISIBLE);

            downloadingItemDictLeftName.setText(dictInfo.getDictLeftName());
            downloadingItemDictRightName.setText(dictInfo.getDictRightName());
        }

        mDictsManagerDownloadingResourceLL.addView(downloadingItemRL);
    }

    public void onTitleEditDoneBtnClick(View view) {
        if (!isDownloadingStatus()) {
            // Entering edit mode is ignored while any download runs, since both areas and their
            // tags are rebuilt when editing ends.
            if (mDictsManagerContentRootVA.getDisplayedChild() == 0) { // Switch to edit status.
                StatsUtil.sendnClickLogUsingClickName("set.edit");

                // A new list is used so that drags and deletions in the adapter do not change
                // downloadedDictInfoList until done is pressed; partial downloads are added so
                // they can be deleted too.
                ArrayList<DictInfo> list4Edit = new ArrayList<DictInfo>(downloadedDictInfoList);

                for (int i = 0; i < downloadingDictInfoList.size(); i++) {
                    DictInfo dInfo = downloadingDictInfoList.get(i);
                    if (dInfo.isDownloading()) {
                        list4Edit.add(dInfo);
                    }
                }

                mDictsManagerAdapter.setDataList(list4Edit);
                mDictsManagerAdapter.notifyDataSetChanged();

                // Discards deletions from an earlier session that was left with the back key.
                downloadingDictInfoList4Editing.clear();
                mDictsManagerContentRootVA.setDisplayedChild(1);
                mDictsManagerEditDoneTV.setText(getResources().getString(R.string.dicts_manager_activity_header_right_done));
            } else { // finish edit and sync results to ui.
                StatsUtil.sendnClickLogUsingClickName("set.editdone");

                // The adapter's list reflects the user's drag order and the items removed from it.
                ArrayList<DictInfo> adapterDataList = mDictsManagerAdapter.getDataList();
                ArrayList<DictInfo> reOrderedList = new ArrayList<DictInfo>();
                boolean isCurrentDictDeleted = true;

                for (int i = 0; i < adapterDataList.size(); i++) {
                    DictInfo dinfo = adapterDataList.get(i);
                    // Each remaining item's position becomes its dict order; only fully installed
                    // items form the new installed list, while partial downloads are dropped from
                    // it.
                    dinfo.setDictOrder(i);
                    if (!dinfo.isDownloading()) {
                        reOrderedList.add(dinfo);
                        // If the current dictionary is no longer in the list, the current type is
                        // reset to the default type below.
                        if (dinfo.getDictSimpleName().equals(CommonUtil.getCurrentDictTypeAndSyc())) {
                            isCurrentDictDeleted = false;
                        }
                    }
                }

                downloadedDictInfoList = reOrderedList;
                // The new order is persisted immediately, and again later in onPause.
                syncDownloadedDictsListToStore();

                if (isCurrentDictDeleted) {
                    CommonUtil.setCurrentDictType(CommonUtil.getDefaultDictType());
                }

                //                  Start  remove resources need to delete.
                for (int i = 0; i < downloadingDictInfoList4Editing.size(); i++) {
                    String resourcePath;

                    DictInfo downloading4EditDict = downloadingDictInfoList4Editing.get(i);

                    String dictType = downloading4EditDict.getDictSimpleName();

                    // Resets this dictionary's autoComplete version key to 0, the same key that
                    // processConfigObj checks for "cnen".
                    mDownLoadUtilstorePreferenceEditor.putInt(dictType + "_" + "dbRes" + "_autoComplete", 0);
                    mDownLoadUtilstorePreferenceEditor.commit();

                    // For a partial download only the temp folder is removed; for an installed
                    // dictionary the whole dictionary folder is removed.
                    if (downloading4EditDict.isDownloading()) {
                        resourcePath = CommonUtil.getSDCardDir() + Global.RES_ROOT_PATH + "dbRes" + File.separator
                                + dictType + File.separator + "temp" + File.separator;
                    } else {
                        resourcePath = CommonUtil.getSDCardDir() + Global.RES_ROOT_PATH + "dbRes" + File.separator
                                + dictType + File.separator;
                    }

                    CommonUtil.deleteFolder(new File(resourcePath));

                    // Clears the flags on the matching not-installed entry, so it shows as a fresh
                    // download and is not dropped as complete by initDownloadingViews.
                    for (int j = 0; j < downloadingDictInfoList.size(); j++) {
                        DictInfo downloadingDict = downloadingDictInfoList.get(j);
                        if (downloadingDict.getDictSimpleName().equals(dictType)) {
                            if (downloadingDict.isDownloading()) {
                                downloadingDict.setDownloading(false);
                            }
                            if (downloadingDict.isDownloadedComplete()) {
                                downloadingDict.setDownloadedComplete(false);
                            }
                            break;
                        }
                    }

                    // Only a type still listed in the config, before any "cnen" was appended, goes
                    // back into the not-installed area.
                    boolean isCurrentDeletedDictExist = false;
                    for (int j = 0; j < supportedDictTypesOnConfig.length(); j++) {
                        String tempDictType = supportedDictTypesOnConfig.optString(j, "");
                        if (downloading4EditDict.getDictSimpleName().equals(tempDictType)) {
                            isCurrentDeletedDictExist = true;
                            break;
                        }
                    }

                    if (isCurrentDeletedDictExist) {
                        // The deleted item is added unless an entry of the same type is already
                        // there; an empty list takes it directly.
                        if (downloadingDictInfoList.size() >= 1) {
                            boolean isDictinfoAdding = true;
                            for (DictInfo dInfo : downloadingDictInfoList) {
                                if (dInfo.getDictType().equals(downloading4EditDict.getDictType())) {
                                    isDictinfoAdding = false;
                                    break;
                                }
                            }
                            if (isDictinfoAdding) {
                                downloadingDictInfoList.add(downloading4EditDict);
                            }
                        } else {
                            downloadingDictInfoList.add(downloading4EditDict);
                        }

                    }
                }
                //                  end  remove resources need to delete.

                if (downloadedDictInfoList.size() > 1) { // 超过一个字典
                    mDictsManagerEditDoneTV.setVisibility(View.VISIBLE);
                } else {
                    mDictsManagerEditDoneTV.setVisibility(View.GONE);
                }

                // Both areas are rebuilt from the new lists, and initDownloadingViews drops any
                // entry still marked complete.
                initDownloadedViews();
                initDownloadingViews();

                mDictsManagerContentRootVA.setDisplayedChild(0);
                mDictsManagerEditDoneTV.setText(getResources().getString(R.string.dicts_manager_activity_header_right_edit));
            }
        }
    }

    public void onDictDelBtnClick(View view) {
        // The tag is the item's position in the adapter's current list.
        final int positionTag = (int) view.getTag();

        DictInfo delDicInfo = (DictInfo) mDictsManagerAdapter.getItem(positionTag);
        // The last downloaded dict still listed in the edit cannot be deleted. Partial downloads
        // can always be deleted.
        int downloadedRows = 0;
        for (DictInfo listed : mDictsManagerAdapter.getDataList()) {
            if (!listed.isDownloading()) {
                downloadedRows++;
            }
        }
        // Refused only when the tapped item is fully installed and it is the last fully installed
        // item left in the edit list; then alert2 just informs the user.
        if (downloadedRows <= 1 && !delDicInfo.isDownloading()) {
            final AlertDialog alert2 = new AlertDialog.Builder(mContext).create();
            alert2.setMessage(getResources().getString(R.string.dicts_manager_edit_del_alert2_msg));
            alert2.setButton(
                    AlertDialog.BUTTON_POSITIVE,
                    getResources().getString(R.string.dicts_manager_edit_del_alert2_btn1),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }
            );
            alert2.show();
        } else {
            AlertDialog alert1 = new AlertDialog.Builder(mContext).create();
            alert1.setMessage(getResources().getString(R.string.dicts_manager_edit_del_alert1_msg));
            alert1.setButton(
                    AlertDialog.BUTTON_NEGATIVE,
                    getResources().getString(R.string.dicts_manager_edit_del_alert1_btn1),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }
            );
            alert1.setButton(
                    AlertDialog.BUTTON_POSITIVE,
                    getResources().getString(R.string.dicts_manager_edit_del_alert1_btn2),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The item is fetched again at confirm time; files are not deleted
                            // here but only recorded, and removed when done is pressed.
                            DictInfo delDicInfo = (DictInfo) mDictsManagerAdapter.getItem(positionTag);
                            downloadingDictInfoList4Editing.add(delDicInfo);
                            mDictsManagerAdapter.deleteItemAtPostion(positionTag);
                        }
                    }
            );
            alert1.show();
        }

        // Logged on each tap, including refused and cancelled deletions.
        StatsUtil.sendnClickLogUsingClickName("set.dictdel");
    }

    /**
     * Hides the stop button, shows the download button again and stops the matching downloader;
     * isStopUpdate selects the installed area and its lists, otherwise the not-installed area.
     */
    private void stopDownloadOrUpdate(View currentStopview, boolean isStopUpdate) {
        currentStopview.setVisibility(View.GONE);
        int currentPosition = (int) currentStopview.getTag();

        RelativeLayout currentDownloadItem;
        DictInfo dictInfo;

        if (isStopUpdate) {
            currentDownloadItem = (RelativeLayout) mDictsManagerDownloadedResourceLL.getChildAt(currentPosition);
            dictInfo = downloadedDictInfoList.get(currentPosition);
        } else {
            currentDownloadItem = (RelativeLayout) mDictsManagerDownloadingResourceLL.getChildAt(currentPosition);
            dictInfo = downloadingDictInfoList.get(currentPosition);
        }

        StatsUtil.sendnClickLogUsingClickName(dictInfo.getDictSimpleName() + "downloadstop");

        TextView currentDownloadBtn = (TextView) currentDownloadItem.findViewById(R.id.downloaded_item_dict_download_btn);
        currentDownloadBtn.setVisibility(View.VISIBLE);

        ArrayList<Downloader> currentDownloaderList;
        if (isStopUpdate) {
            currentDownloaderList = updateDownloaderList;
        } else {
            currentDownloaderList = downloadDownloaderList;
        }

        // Every downloader in the chosen list with the same position tag is stopped, so a row that
        // was started twice has both stopped.
        for (int i = 0; i < currentDownloaderList.size(); i++) {
            Downloader downloader = currentDownloaderList.get(i);
            if (currentPosition == (int) downloader.getTag()) {
                downloader.stopDownload();
            }
        }
    }

    /**
     * Deletes the first installed dictionary, which sorts first and is marked default, then
     * relaunches the whole app; nothing happens when the list is empty.
     */
    private void delDownloadedDictAndRestartApp() {
        if (downloadedDictInfoList.size() > 0) {

            DictInfo dictInfo = downloadedDictInfoList.get(0);

            String resourcePath;
            String dictType = dictInfo.getDictSimpleName();

            // Zeroes the same autoComplete key that editing resets for a deleted dictionary.
            mDownLoadUtilstorePreferenceEditor.putInt(dictType + "_dbRes_autoComplete", 0);

            mDownLoadUtilstorePreferenceEditor.commit();

            if (dictInfo.isDownloading()) {
                resourcePath = CommonUtil.getSDCardDir() + Global.RES_ROOT_PATH + "dbRes" + File.separator
                        + dictType + File.separator + "temp" + File.separator;
            } else {
                resourcePath = CommonUtil.getSDCardDir() + Global.RES_ROOT_PATH + "dbRes" + File.separator
                        + dictType + File.separator;
            }

            CommonUtil.deleteFolder(new File(resourcePath));

            SharedPreferences.Editor storePreferenceEditor = GlobalDictApplication.getCurrentApplicationContext()
                    .getSharedPreferences(DownLoadUtil.class.getSimpleName(), Context.MODE_PRIVATE)
                    .edit();

            // Clears the download-complete flag in the DownLoadUtil preferences, which other code
            // may read after the relaunch.
            storePreferenceEditor.putBoolean("RESOURCE_DOWNLOAD_COMPLETE", false).commit();

            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // Schedules the app's launch intent 1.5 seconds from now, which is after the process
            // exit scheduled below.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis()+1500, pendingIntent);

            // Finishes every activity registered with the application before the process exits.
            GlobalDictApplication.getGlobalDictApplication().finishActivityInstancesInList();

            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    // Exits the process one second later, so the alarm set above starts the app
                    // fresh.
                    System.exit(0);
                }
            }, 1000);
        }
    }

    /**
     * Starts a download or update for a row and wires a per-download handler that turns Downloader
     * messages into row updates; isUpdateClick selects the installed area and its list, otherwise
     * the not-installed area.
     */
    private void downloadOrUpdateResource(final View currentClickView, boolean isUpdateClick) {
        // The clicked button is hidden and the stop button shown below; a visible stop button is
        // what isDownloadingStatus treats as a running download.
        currentClickView.setVisibility(View.GONE);
        int currentPosition = (int) currentClickView.getTag();

        RelativeLayout currentDownloadItem;
        DictInfo dictInfo;

        if (isUpdateClick) {
            currentDownloadItem = (RelativeLayout) mDictsManagerDownloadedResourceLL.getChildAt(currentPosition);
            dictInfo = downloadedDictInfoList.get(currentPosition);
        } else {
            currentDownloadItem = (RelativeLayout) mDictsManagerDownloadingResourceLL.getChildAt(currentPosition);
            dictInfo = downloadingDictInfoList.get(currentPosition);
        }

        StatsUtil.sendnClickLogUsingClickName(dictInfo.getDictSimpleName() + "download");

        // The current layouts and lists are captured, so completion updates these objects even if
        // editing later replaces downloadedDictInfoList.
        final LinearLayout downloadedArea = mDictsManagerDownloadedResourceLL;
        final LinearLayout downloadingArea = mDictsManagerDownloadingResourceLL;
        final ArrayList<DictInfo> downloadedList = downloadedDictInfoList;
        final ArrayList<DictInfo> downloadingList = downloadingDictInfoList;

        final TextView currentDownloadBtn = (TextView) currentDownloadItem.findViewById(R.id.downloaded_item_dict_download_btn);
        final TextView currentDictPercent = (TextView) currentDownloadItem.findViewById(R.id.downloaded_item_dict_percent);
        final TextView dictHint = (TextView) currentDownloadItem.findViewById(R.id.downloaded_item_dict_hint);

        final TextView dictStopBtn = (TextView) currentDownloadItem.findViewById(R.id.downloaded_item_dict_stop_btn);
        final RelativeLayout dictProgressBarRl = (RelativeLayout) currentDownloadItem.findViewById(R.id.downloaded_item_dict_progress_bar_rl);
        final ProgressBar currentDictProgressBar = (ProgressBar) currentDownloadItem.findViewById(R.id.downloaded_item_dict_progress_bar);

        dictHint.setText(getResources().getString(R.string.dicts_manager_activity_download_download));

        currentDictPercent.setVisibility(View.VISIBLE);
        dictHint.setVisibility(View.VISIBLE);

        dictStopBtn.setVisibility(View.VISIBLE);
        dictProgressBarRl.setVisibility(View.VISIBLE);
        currentDictProgressBar.setVisibility(View.VISIBLE);

        WeakHandler downloadHandler = new WeakHandler(new Handler.Callback() {
            // Set by message 257 and used as the denominator for message 258.
            private int totalResourceSize;
            private DecimalFormat df = new DecimalFormat("#.#");
            private double mb = 1024.0 * 1024;
            private NumberFormat nf = NumberFormat.getPercentInstance();

            @Override
            public boolean handleMessage(Message msg) {
                // For updates, message 264 starts a word card sync when the fast-mode current type
                // is "enth" and the Global flag is false; this runs even while the screen is
                // hidden.
                if (msg.what == 264 && isUpdateClick) { // 数据库level信息同步
                    if (CommonUtil.getCurrentDictTypeByFastMode().equals("enth") && !Global.IS_DB_INCLUDE_LEVEL_INFO) {
                        sycnWordCardInfo();
                    }
                }

                // While hidden or finishing, UI messages are dropped, so progress resumes at the
                // next message after onResume.
                if (!isBackground && !isFinishing()) {
                    int downloadedSize = 0;
                    switch (msg.what) {
                        case 257: // download start
                            totalResourceSize = (int) msg.obj;
                            currentDictProgressBar.setMax(totalResourceSize); // 进度条最大值
                            break;
                        case 258: // downloading
                            downloadedSize = (int) msg.obj;

                            currentDictProgressBar.setProgress(downloadedSize); // 进度条进度值

                            // The text stops changing at 99 percent, so "100%" appears only on
                            // completion; with a total of 1000, 995 bytes leaves the previous
                            // text.
                            if (downloadedSize < totalResourceSize * 0.99) {
                                nf.setMinimumFractionDigits(0);
                                String downloadedPercentage = nf.format(((double) downloadedSize) / ((double) totalResourceSize));
                                currentDictPercent.setText(downloadedPercentage);
                            }

                            double downloadedSizeMB = downloadedSize / mb;
                            double totalSizeMB = totalResourceSize / mb;
                            break;
                        case 264: // download complete
                            currentDictPercent.setText("100%");

                            if (isUpdateClick) {
                                dictInfo.setHavingUpdate(false);
                                currentDictPercent.setVisibility(View.GONE);
                                dictStopBtn.setVisibility(View.GONE);
                                dictProgressBarRl.setVisibility(View.GONE);
                                currentDictProgressBar.setVisibility(View.GONE);

                                dictHint.setText(getResources().getString(R.string.dicts_manager_activity_download_hint));
                            } else {
                                // A finished new download hides its row rather than removing it,
                                // so the other rows' child indexes and tags stay valid.
                                downloadingArea.getChildAt(currentPosition).setVisibility(View.GONE);

                                DictInfo currentDictInfo = downloadingList.get(currentPosition);

                                currentDictInfo.setDownloadedComplete(true);
                                currentDictInfo.setDownloading(false);

                                String resourcePath = CommonUtil.getSDCardDir() + Global.RES_ROOT_PATH + "dbRes" + File.separator
                                        + currentDictInfo.getDictType() + File.separator;

                                long foldersize = 0;
                                try {
                                    foldersize = CommonUtil.getFolderSize(new File(resourcePath));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The folder size divided by 1024 is truncated, for example 5000
                                // gives 4.
                                int sizeMB = (int) (foldersize / 1024.0f);

                                currentDictInfo.setDictSize(sizeMB);

                                downloadedList.add(currentDictInfo);

                                // The previous last installed row gets its divider back, since the
                                // new row becomes the last one.
                                if (downloadedArea.getChildCount() > 0) {
                                    View lastChildView = downloadedArea.getChildAt(downloadedArea.getChildCount() - 1);
                                    if (lastChildView != null) {
                                        View bottomLineView = lastChildView.findViewById(R.id.downloaded_item_dict_bottom_line);
                                        if (bottomLineView != null) {
                                            bottomLineView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }

                                // The new row's tag is the child count before adding it, which
                                // equals its index in downloadedList when the area and the list
                                // are in step.
                                addView2DownloadedArea(currentDictInfo, downloadedArea.getChildCount(), true);

                                int downloadingAreaChildCount = downloadingArea.getChildCount();

                                // The title is hidden when no row in the area is still visible.
                                if (downloadingAreaChildCount < 1) {
                                    mDictsManagerDownloadingTitleTV.setVisibility(View.GONE);
                                } else {
                                    boolean isShownDownloadingTitle = false;
                                    for (int i = 0; i < downloadingAreaChildCount; i++) {
                                        if (downloadingArea.getChildAt(i).getVisibility() == View.VISIBLE) {
                                            isShownDownloadingTitle = true;
                                            break;
                                        }
                                    }

                                    if (!isShownDownloadingTitle) {
                                        mDictsManagerDownloadingTitleTV.setVisibility(View.GONE);
                                    }
                                }

                                if (downloadedList.size() > 1) {
                                    mDictsManagerEditDoneTV.setVisibility(View.VISIBLE);
                                } else {
                                    mDictsManagerEditDoneTV.setVisibility(View.GONE);
                                }
                            }

                            break;
                        // Each error case shows a toast and restores the download button so the
                        // user can retry.
                        case 259: // network error
                            Toast.makeText(mContext, R.string.resource_download_network_error_content, Toast.LENGTH_LONG).show();
                            dictStopBtn.setVisibility(View.GONE);
                            currentDownloadBtn.setVisibility(View.VISIBLE);
                            break;
                        case 262: // sdcard in use
                            Toast.makeText(mContext, R.string.resource_download_sdcard_in_used_content, Toast.LENGTH_LONG).show();
                            dictStopBtn.setVisibility(View.GONE);
                            currentDownloadBtn.setVisibility(View.VISIBLE);
                            break;
                        case 261: // sdcard space not enough
                            Toast.makeText(mContext, R.string.resource_download_sdcard_space_notenough_content, Toast.LENGTH_LONG).show();
                            dictStopBtn.setVisibility(View.GONE);
                            currentDownloadBtn.setVisibility(View.VISIBLE);
                            break;
                        case 263: // md5 check failed
                            Toast.makeText(mContext, R.string.resource_download_md5_checkfaild_content, Toast.LENGTH_LONG).show();
                            dictStopBtn.setVisibility(View.GONE);
                            currentDownloadBtn.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                }

                return true;
            }
        });

        Downloader downloader = new Downloader();
        // The tag ties this downloader to the row position that stopDownloadOrUpdate later
        // matches.
        downloader.setTag(currentPosition);
        downloader.downloadResource(dictInfo.getConfigObj(), downloadHandler, true, false);

        // Kept in the list for its area so stopDownloadOrUpdate can find it.
        if (isUpdateClick) {
            updateDownloaderList.add(downloader);
        } else {
            downloadDownloaderList.add(downloader);
        }
    }

    /**
     * This screen has no web view, so it returns null.
     */
    @Override
    protected HybridWebView getCurrentWebview() {
        return null;
    }

    /**
     * Derives the downloading state from the UI: any visible stop button counts, except in hidden
     * not-installed rows, which belong to completed downloads.
     */
    private boolean isDownloadingStatus() {
        for (int i = 0; i < mDictsManagerDownloadedResourceLL.getChildCount(); i++) {
            TextView stopBtn = (TextView) mDictsManagerDownloadedResourceLL.getChildAt(i).findViewById(R.id.downloaded_item_dict_stop_btn);
            if (stopBtn.getVisibility() == View.VISIBLE) {
                return true;
            }
        }

        for (int i = 0; i < mDictsManagerDownloadingResourceLL.getChildCount(); i++) {
            View currentDownloadItem = mDictsManagerDownloadingResourceLL.getChildAt(i);
            TextView stopBtn = (TextView) currentDownloadItem.findViewById(R.id.downloaded_item_dict_stop_btn);
            if (currentDownloadItem.getVisibility() == View.VISIBLE && stopBtn.getVisibility() == View.VISIBLE) {
                return true;
            }
        }

        return false;
    }

    /**
     * Rebuilds both lists from the config, creating one DictInfo per supported type, and gives
     * each its own config copy narrowed to that type.
     */
    private void processConfigObj(JSONObject currentConfigObj) {
        downloadedDictInfoList = new ArrayList<DictInfo>();
        downloadingDictInfoList = new ArrayList<DictInfo>();

        JSONArray webResArray = currentConfigObj.optJSONArray("webRes");
        // The index returns to 0 on each pass, so the loop keeps calling removeJSONObj until the
        // returned array is empty.
        for (int j = 0; j < webResArray.length(); j++) {
            webResArray = CommonUtil.removeJSONObj(webResArray, j);
            j--;
        }

        try {
            currentConfigObj.put("webRes", webResArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray supportedDictTypes = currentConfigObj.optJSONArray("supportedDictTypes");

        try {
            // A copy through the string form, so appending "cnen" below does not change it; if the
            // copy fails both names refer to the same array.
            supportedDictTypesOnConfig = new JSONArray(supportedDictTypes.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            supportedDictTypesOnConfig = supportedDictTypes;
        }

        if (Global.APP_CODE.equals("linedict")) {
            int cnenResVersion = mDownLoadUtilstorePreference.getInt("cnen_dbRes_autoComplete", 0);
            // For "linedict", when fewer than two types are listed and a non-zero "cnen" version
            // is stored, "cnen" is appended so it still shows.
            if (supportedDictTypes.length() < 2 && cnenResVersion != 0) {
                supportedDictTypes.put("cnen");
            }
        }

        if (supportedDictTypes.length() > 0) {
            for (int i = 0; i < supportedDictTypes.length(); i++) {
                try {
                    DictInfo dictInfo = new DictInfo();

                    // Each dictionary gets its own copy of the whole config whose
                    // supportedDictTypes holds only that type, and this copy is what Downloader
                    // receives.
                    JSONObject cObj = new JSONObject(currentConfigObj.toString());

                    String dictType = supportedDictTypes.optString(i);

                    ArrayList<String> reDefineDicts = new ArrayList<String>();
                    reDefineDicts.add(dictType);
                    cObj.put("supportedDictTypes", new JSONArray(reDefineDicts));

                    JSONObject dictsDetailInfo = cObj.optJSONObject("dictDetailInfo");
                    JSONArray currentDetailInfoArry = dictsDetailInfo.optJSONArray(dictType);
                    // Only the first detail entry for the type is used.
                    JSONObject currentDetailInfoJobj = (JSONObject) currentDetailInfoArry.opt(0);

                    dictInfo.setDictType(dictType);
                    dictInfo.setDictLeftName(currentDetailInfoJobj.optString("leftName"));
                    dictInfo.setDictRightName(currentDetailInfoJobj.optString("rightName"));
                    // entryCount defaults to "0" when the key is missing.
                    dictInfo.setEntryCount(Integer.parseInt(currentDetailInfoJobj.optString("entryCount", "0")));
                    dictInfo.setHasOnLineSearch(currentDetailInfoJobj.optBoolean("hasOnlineSearch", false));
                    dictInfo.setDictDescription(currentDetailInfoJobj.optString("description", ""));
                    dictInfo.setConfigObj(cObj);

                    JSONObject dbRes = cObj.optJSONObject("dbRes");
                    JSONArray dbResourceArrayByLang = dbRes.optJSONArray(dictType);
                    // The first db resource for the type supplies the name, version and size that
                    // decide the state below.
                    JSONObject dbResResourceObj = dbResourceArrayByLang.optJSONObject(0);

                    String dbResName = dbResResourceObj.optString("name");
                    int dbResVersion = dbResResourceObj.optInt("version");
                    int totalSize = dbResResourceObj.optInt("size");

                    // The installed version is stored per type and resource name; 0 means not
                    // installed.
                    int currentResVersion = mDownLoadUtilstorePreference.getInt(dictType + "_" + "dbRes" + "_" + dbResName, 0);

                    dictInfo.setDictSimpleName(dictType);

                    // Divides by 1048576 (1024 × 1024), so a size of 5242880 gives 5.0.
                    float totalMB = totalSize / 1048576.0f;
                    dictInfo.setDictTotalSize(totalMB);

                    // Not installed; a non-empty temp folder marks the entry as a partial download
                    // with its downloaded size.
                    if (currentResVersion == 0) { // 没有下载
                        dictInfo.setDownloaded(false);

                        String downloadTempPath = CommonUtil.getSDCardDir() + Global.RES_ROOT_PATH + "dbRes" + File.separator
                                + dictType + File.separator + "temp" + File.separator;

                        long foldersize = 0;
                        try {
                            foldersize = CommonUtil.getFolderSize(new File(downloadTempPath));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (foldersize > 0L) {
                            dictInfo.setDownloading(true);

                            float downloadedMB = foldersize / 1024.0f;
                            dictInfo.setDictDownloadedSize(downloadedMB);
                        }

                        downloadingDictInfoList.add(dictInfo);
                    } else {
                        dictInfo.setDownloaded(true);

                        // Order comes from the saved list, and -1 when the type was never saved,
                        // which puts it first after sorting.
                        dictInfo.setDictOrder(downloadedDictsAry.indexOf(dictType));

                        // A config version different from the stored one shows the update button
                        // on the row.
                        if (dbResVersion == currentResVersion) {
                            dictInfo.setHavingUpdate(false);
                        } else {
                            dictInfo.setHavingUpdate(true);
                        }

                        String resourcePath = CommonUtil.getSDCardDir() + Global.RES_ROOT_PATH + "dbRes" + File.separator
                                + dictType + File.separator;

                        long foldersize = 0;
                        try {
                            foldersize = CommonUtil.getFolderSize(new File(resourcePath));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Same truncated folder-size conversion used after a completed download.
                        int sizeMB = (int) (foldersize / 1024.0f);

                        dictInfo.setDictSize(sizeMB);

                        downloadedDictInfoList.add(dictInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on a new thread: for each word card it looks up exact matches and records field "h" of
     * the result whose "b" and "o" equal the card's, then writes all levels in one batch.
     */
    private void sycnWordCardInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray allWordCardData = LineDictWordCardDBManager.getInstence().searchAllWordCardEntry();

                HashMap<String, String> levelMaps = new HashMap<String, String>();
                int wordCardDataSize = allWordCardData.length();

                for (int i = 0; i < wordCardDataSize; i++) {
                    try {
                        JSONObject wordCardInfo = allWordCardData.getJSONObject(i);
                        String entryName = wordCardInfo.getString("b");
                        String seqNum = wordCardInfo.optString("o", "0");

                        // The query has spaces removed and is lowercased with Locale.US, so "Ice
                        // Cream" is searched as "icecream" while the match below still compares
                        // the original "b".
                        JSONArray results = JNIDataManager.searchExactMatching(entryName.replace(" ", "").toLowerCase(Locale.US), "", true);
                        int resultSize = results.length();
                        for (int j = 0; j < resultSize; j++) {
                            JSONObject resultEntryInfo = results.getJSONObject(j);
                            String resultEntryName = resultEntryInfo.getString("b");
                            String resultSeqNum = resultEntryInfo.optString("o", "0");

                            if (resultEntryName.equals(entryName) && resultSeqNum.equals(seqNum)) {
                                String level = resultEntryInfo.optString("h", "0");
                                // The key joins name and sequence, so "ice cream" with "o" of "2"
                                // becomes "ice cream2".
                                levelMaps.put(entryName + seqNum, level);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // A failure on one card skips only that card; the others are still
                        // collected.
                        e.printStackTrace();
                    }
                }

                LineDictWordCardDBManager.getInstence().batchUpdateWordCardLevelInfo(levelMaps);
            }
        }).start();
    }

    /**
     * Orders by dict order ascending; equal orders compare as 0, so sorting keeps their insertion
     * order.
     */
    private class DownloadedDictsComparable implements Comparator<DictInfo> {
        @Override
        public int compare(DictInfo lhs, DictInfo rhs) {
            int result;
            if (lhs.getDictOrder() > rhs.getDictOrder()) {
                result = 1;
            } else if (lhs.getDictOrder() < rhs.getDictOrder()) {
                result = -1;
            } else {
                result = 0;
            }

            return result;
        }
    }

    /**
     * Created with the instance, before onCreate, and receives the config result requested at the
     * end of onCreate.
     */
    private WeakHandler mDownloadHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A config arriving while the screen is hidden is dropped, which leaves both lists
            // null and no rows built.
            if (!isBackground) {
                switch (msg.what) {
                    case 256: // config obtained
                        JSONObject configObj = (JSONObject) msg.obj;
                        // Without a fresh config, the cached config string from the settings
                        // preferences is parsed instead.
                        if (configObj == null) {
                            String storedConfigStr = GlobalDictApplication.getGlobalDictApplication().getSettingStorePreference().getString(GlobalDictApplication.CONFIG_CACHE_TAG, null);
                            if (storedConfigStr != null && storedConfigStr.length() > 0) {
                                try {
                                    configObj = new JSONObject(storedConfigStr);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        if (configObj != null) {
                            processConfigObj(configObj);
                        }

                        // The lists exist only after processConfigObj ran, so with neither a fresh
                        // nor a cached config the screen stays empty.
                        if (downloadedDictInfoList != null) {
                            // The adapter starts with the installed list itself;
                            // onTitleEditDoneBtnClick replaces its data before edit mode is shown.
                            mDictsManagerAdapter = new DictsManagerAdapter(mContext, downloadedDictInfoList);
                            mDictsManagerEditDLV.setAdapter(mDictsManagerAdapter);

                            initDownloadedViews();
                            initDownloadingViews();
                        }
                        break;
                    default:
                        break;
                }
            }

            return true;
        }
    });

}
