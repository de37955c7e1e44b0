/*
 * Fills a detail layout from the extras of the intent that started it: names, type, size and
 * description as text, and the online-search flag as a yes or no string. Back, from the device or
 * the header button, closes the screen with the left-in, right-out animation. Start and stop are
 * reported to Google Analytics, and getCurrentWebview returns null because no web view is hosted
 * here.
 */
package com.naver.android.globaldict;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.naver.android.hybrid.HybridWebView;

/**
 * Detail screen of one downloaded dictionary, opened from a row of DictsManagerActivity. It shows
 * what the row's extras carry; the header's back control closes it.
 */
public class DictsManagerDetailInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dicts_manager_detail_info_activity);

        // A missing string extra leaves its field empty, a missing size shows 0, and a missing
        // online-search flag shows no.
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.detail_info_left_name_tv)).setText(intent.getStringExtra("DICT_LEFT_NAME"));
        ((TextView) findViewById(R.id.detail_info_right_name_tv)).setText(intent.getStringExtra("DICT_RIGHT_NAME"));
        ((TextView) findViewById(R.id.detail_info_simple_name_tv)).setText(intent.getStringExtra("DICT_SIMPLE_NAME"));
        ((TextView) findViewById(R.id.detail_info_type_tv)).setText(intent.getStringExtra("DICT_TYPE"));
        // DICT_SIZE is in MB.
        ((TextView) findViewById(R.id.detail_info_size_tv)).setText(
                getString(R.string.dicts_manager_detail_info_size_value, intent.getIntExtra("DICT_SIZE", 0)));
        ((TextView) findViewById(R.id.detail_info_online_search_tv)).setText(intent.getBooleanExtra("DICT_HAS_ONLINE_SEARCH", false)
                ? R.string.dicts_manager_detail_info_yes : R.string.dicts_manager_detail_info_no);
        ((TextView) findViewById(R.id.detail_info_description_tv)).setText(intent.getStringExtra("DICT_DESCRIPTION"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This must come after super, which finishes the screen, so that the closing animation
        // replaces the default one.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    //header back button listener.
    public void onHeaderBackBtnClick(View view) {
        // The header's back control takes the same path as the device back key, animation
        // included.
        onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected HybridWebView getCurrentWebview() {
        return null;
    }
}
