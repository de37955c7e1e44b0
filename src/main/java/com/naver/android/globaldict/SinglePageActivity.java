/*
 * Hosts one hybrid web view that loads a prepared dictionary page, then any URL from the launching
 * intent, and loads URLs from later intents too. Back presses can be routed into the page through
 * a JavaScript call a bounded number of times before the activity closes. Lifecycle callbacks pair
 * analytics start and stop with the application's ping timer start and stop. Pages close the
 * activity through closeActivityWithUrl, which hands a URL suffix back to the caller as the
 * result.
 */
package com.naver.android.globaldict;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.naver.android.globaldict.util.HybridWebviewFactory;
import com.naver.android.hybrid.HybridWebView;
import com.naver.android.hybrid.pluginapi.HybridInterface;

import java.util.concurrent.ExecutorService;

@SuppressLint("Registered")
public class SinglePageActivity extends BaseActivity implements HybridInterface {

	public final static String INTENT_TAG_WEB_PAGE_SHOULD_CONSUME_BACK = "WEB_PAGE_SHOULD_CONSUME_BACK";
	public final static String LAUNCHING_PAGE_URL_TAG = "LAUNCHING_PAGE_URL";
	public final static String LOADING_BACK_PAGE_URL_TAG = "LOADING_BACK_PAGE_URL";

	private static final String TAG = "SinglePageActivity";

	private HybridWebView singlePageContentWebview;
	private Context mContext;
	/**
	 * Set only from the launching intent; onNewIntent leaves it unchanged.
	 */
	private boolean shouldWebPageConsumeBackEvent = false;

	/**
	 * With 6, presses one through six go to the page and the seventh closes the activity.
	 */
	private static final int CONSUME_BACK_EVENT_MAX_COUNT = 6;
	private int consumeBackEventCount = 0;

	private InputMethodManager mInputMethodManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.single_page_activity);
		singlePageContentWebview = (HybridWebView) findViewById(R.id.single_page_content_webview);
		// The prepared page is requested first, so a URL from the intent is always the later load.
		singlePageContentWebview
				.loadUrl(HybridWebviewFactory.PREPARED_DICT_WEBVIEW_URL);

		Intent intent = getIntent();

		String url = intent.getStringExtra(LAUNCHING_PAGE_URL_TAG);

		// Fetched here so the show and hide keyboard methods can use it after onCreate.
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		if (url != null) {
			singlePageContentWebview.loadUrl(url);
		}
		// An absent extra gives false, so back closes the activity at once.
		shouldWebPageConsumeBackEvent = intent.getBooleanExtra(
				INTENT_TAG_WEB_PAGE_SHOULD_CONSUME_BACK, false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		((GlobalDictApplication) getApplication()).startPingTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		((GlobalDictApplication) getApplication()).stopPingTimer();
		stopPlay();
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String url = intent.getStringExtra(LAUNCHING_PAGE_URL_TAG);
		if (url != null) {
			singlePageContentWebview.loadUrl(url);
		}

	}

	@Override
	public void onBackPressed() {
		if (shouldWebPageConsumeBackEvent) {
			singlePageContentWebview
					.loadUrl("javascript:NaverDict.idenUserWriteTrans.deleteBtn4appBackBtnClick();");
			// The counter is never reset, so the cap counts over the activity's whole life, not
			// per page.
			consumeBackEventCount++;
			if (consumeBackEventCount >= CONSUME_BACK_EVENT_MAX_COUNT) {
				shouldWebPageConsumeBackEvent = false;
			}
		} else {
			// A plain back returns RESULT_OK with no data intent, unlike closeActivityWithUrl.
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(0, R.anim.popup_exit);
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public Object onMessage(String id, Object data) {
		// Returns null for every id; no message is handled here.
		return null;
	}

	@Override
	public ExecutorService getThreadPool() {
		return null;
	}

	@Override
	protected HybridWebView getCurrentWebview() {
		return singlePageContentWebview;
	}



	/**
	 * @param urlSuffix
	 *            웹페이지에서 어떤 파라메터로 현재 액티비티를 호출하였는지를 표시
	 */
	public void closeActivityWithUrl(String urlSuffix) {
		// The keyboard is hidden while the web view still has its window token, before finish.
		hideSoftInputMethod();
		Intent intent = new Intent();
		intent.putExtra(LOADING_BACK_PAGE_URL_TAG, urlSuffix);
		this.setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(0, R.anim.popup_exit);
	}

	public void showSoftInputMethod() {
		// SHOW_FORCED shows the keyboard even when the user did not explicitly ask for it.
		mInputMethodManager.showSoftInput(singlePageContentWebview, InputMethodManager.SHOW_FORCED);

	}

	public void hideSoftInputMethod() {
		mInputMethodManager.hideSoftInputFromWindow(
				singlePageContentWebview.getWindowToken(), 0);
	}

}
