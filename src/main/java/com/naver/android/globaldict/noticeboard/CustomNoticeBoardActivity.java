/*
 * Notice-board screen on the same library activity. It adds a custom header titled with the notice
 * string and shows a progress overlay while its web view loads. addHeader inflates the overlay and
 * looks up the content root, and the client from createWebViewClient adds the overlay to that root
 * on page start and removes it on finish or error. Both fields stay null until addHeader runs, so
 * the client relies on that ordering. Back actions close with a left-in/right-out transition.
 */
package com.naver.android.globaldict.noticeboard;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.android.globaldict.R;
import com.naver.android.globaldict.util.CommonUtil;

import jp.naver.common.android.notice.board.NoticeBoardActivity;

public class CustomNoticeBoardActivity extends NoticeBoardActivity {
    private RelativeLayout progressBarView;
    // 内容部分布局
    private ViewGroup contentView;

    @Override
    public void addHeader(LinearLayout parentLayout) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Full width, with a height of 60 converted by CommonUtil.dip2px.
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(getApplicationContext(), 60));

        // Inflated without attaching so that addView below can attach it with layoutParam.
        FrameLayout headerLayout = (FrameLayout) inflater.inflate(R.layout.noticeboard_custom_header, parentLayout, false);
        TextView titleText = (TextView) headerLayout.findViewById(R.id.custom_header_title);
        titleText.setText(R.string.notice_boader_header_title);

        parentLayout.addView(headerLayout, layoutParam);

        // A single overlay instance, created detached and reused for every page load.
        progressBarView = (RelativeLayout) inflater.inflate(R.layout.noticeboard_progressbar_view, parentLayout, false);
        // Overlay goes into the window's content root so it sits above all screen content.
        contentView = (ViewGroup) findViewById(android.R.id.content);
    }

    // 标准的返回操作
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so this transition replaces the default closing
        // animation.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Lets the header's back button reuse onBackPressed and its transition; the (View) parameter
     * is the signature an XML onClick handler takes.
     */
    public void onHeaderBackBtnClick(View view) {
        onBackPressed();
    }

    @Override
    public NoticeBoardWebViewClient createWebViewClient() {
        return new CustomBoardWebViewClient();
    }

    // 自定义WebViewClient
    private class CustomBoardWebViewClient extends NoticeBoardWebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shows the overlay for the page that is starting; a matching finish or error removes
            // it.
            contentView.addView(progressBarView);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            contentView.removeView(progressBarView);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // removeView ignores views that are not children, so removing the overlay on both
            // error and finish causes no problem.
            contentView.removeView(progressBarView);
        }
    }
}
