/*
 * Help screen on top of the notice-board library activity. addHeader adds a custom header with the
 * help title, inflates a progress overlay and finds the window's content root. The web view client
 * returned by createWebViewClient then shows that overlay while a page loads. Both fields are null
 * until addHeader runs, so the client's callbacks depend on it having run first. Back from the
 * system key or the header button closes with a left-in/right-out transition.
 */
package com.naver.android.globaldict.noticeboard;

import android.annotation.SuppressLint;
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

@SuppressLint("Registered")
public class CustomHelpBoardActivity extends NoticeBoardActivity {
	// 进度条布局
	private RelativeLayout progressBarView;
	// 内容部分布局
	private ViewGroup contentView;

	@Override
	public void addHeader(LinearLayout parentLayout) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Full width, with a height of 60 passed through CommonUtil.dip2px, applied when the
		// header is attached below.
		FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(getApplicationContext(), 60));

		// attachToRoot is false, so the header is returned unattached and then added once with the
		// explicit layout params.
		FrameLayout headerLayout = (FrameLayout) inflater.inflate(R.layout.noticeboard_custom_header, parentLayout, false);
		TextView titleText = (TextView) headerLayout.findViewById(R.id.custom_header_title);
		titleText.setText(R.string.notice_help_header_title);
		parentLayout.addView(headerLayout, layoutParam);

		// Inflated once and reused on every page load; it is left unattached so it can be added to
		// the content root later.
		progressBarView = (RelativeLayout) inflater.inflate(R.layout.noticeboard_progressbar_view, parentLayout, false);
		// android.R.id.content is the window's content root, so the overlay added there covers the
		// whole screen content.
		contentView = (ViewGroup) findViewById(android.R.id.content);
	}

	// 标准的返回操作
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed so the closing activity uses these animations instead of
		// the default ones.
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	// Header位置的返回键的处理
	public void onHeaderBackBtnClick(View view) {
		// Sends the header button through the same path as the system back key so both play the
		// same transition; the public (View) signature fits an XML onClick handler.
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
			// Shows the overlay when a page starts; onPageFinished or onReceivedError takes it
			// away again.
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
			// ViewGroup.removeView does nothing for a view that is not a child, so removing the
			// overlay on both error and finish is harmless.
			contentView.removeView(progressBarView);
		}
	}
}
