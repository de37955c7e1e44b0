/*
 * Shows a stack of settings pages inside a ViewAnimator, where each page is a custom header plus a
 * hybrid web view. Going forward shows the next child, reusing it or inflating it, and going back
 * reloads and shows the previous one. The first page is built in onCreate from intent extras, and
 * its URL suffix is kept so the root page can be reloaded later. Public methods marked for script
 * calls drive navigation and open the notice, help and dictionary manager screens. A flag set in
 * onNewIntent decides whether leaving goes to MainActivity or returns a result.
 */
package com.naver.android.globaldict;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.analytics.tracking.android.EasyTracker;
import com.naver.android.globaldict.model.CustomTitle;
import com.naver.android.globaldict.noticeboard.CustomHelpBoardActivity;
import com.naver.android.globaldict.noticeboard.CustomNoticeBoardActivity;
import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.LogUtil;
import com.naver.android.globaldict.util.LoginUtil;
import com.naver.android.hybrid.HybridWebView;
import com.naver.android.hybrid.pluginapi.HybridInterface;

import java.util.concurrent.ExecutorService;

import jp.naver.common.android.notice.LineNotice;
import jp.naver.common.android.notice.LineNoticeConfig;

@SuppressLint("Registered")
public class SettingActivity extends BaseActivity implements HybridInterface{
	
	/**
	 * Intent extra key for a parcelled CustomTitle describing the first page's header.
	 */
	public static final String SETTING_PAGE_TITLE = "SETTING_PAGE_TITLE";
	public static final String SETTING_PAGE_URL_SUFFIX_TAG = "SETTING_PAGE_URL_SUFFIX_TAG";
	public static final String RESULT_SUFFIX_TAG = "URL_SUFFIX";
	/**
	 * Used as the request code when starting DictsManagerActivity and, in goBackToHomePage, as the
	 * result code.
	 */
	public static final int DICT_MANAGER_ACTIVITY_REQ_CODE = 1;
	
	private ViewAnimator mSettingRootVa;
	private String mSettingPageUrlSuffix;
	/**
	 * Set only in onNewIntent when DictsManagerActivity brought this activity forward; nothing
	 * here clears it, so later exits take the MainActivity route.
	 */
	private boolean isBackFromDictDownloadStatus = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("Task ID is : " + this.getTaskId());
		
		//Adding current activity instance to the global list
		GlobalDictApplication.getGlobalDictApplication().addActivityInstanceToList(this);
		
		mContext = SettingActivity.this;
		
		setContentView(R.layout.setting_activity);
		
		mSettingRootVa = (ViewAnimator) findViewById(R.id.setting_activity_va);
		
		mSettingPageUrlSuffix = getIntent().getStringExtra(SETTING_PAGE_URL_SUFFIX_TAG);
		
		// With no title extra, the header reads "Setting", shows a back button on the left and
		// hides the right button.
		CustomTitle mainPageTitle = getIntent().getParcelableExtra(SETTING_PAGE_TITLE);
		if(mainPageTitle == null) {
			mainPageTitle = new CustomTitle();
			mainPageTitle.setContent("Setting");
			mainPageTitle.setLeftButtonType("1");
			mainPageTitle.setRightButtonType("0");
		}

		// The animator has no children yet, so this builds and shows child 0 without animation.
		loadNewPageOnSettingContainer(mSettingPageUrlSuffix, mainPageTitle, false);
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String intentFromWhichActivity = intent.getStringExtra(GlobalDictApplication.INTENT_FROM_WHICH_ACTIVITY);
		
		//Coming back from the dictionary manager page
		if(intentFromWhichActivity != null && intentFromWhichActivity.equals(DictsManagerActivity.class.getSimpleName())) {
			this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
			isBackFromDictDownloadStatus = true;
		}
		
		//TODO The following code doesn't check UI status for back operation
		HybridWebView settingMainPage = (HybridWebView) mSettingRootVa.getChildAt(0).findViewById(R.id.setting_page_webview);
		
		// Always reloads child 0 from the stored root suffix, whichever child is currently
		// displayed.
		String settingMainpageUrl = Global.WEB_RES_ROOT_PATH_URI_HEADER + "html" + mSettingPageUrlSuffix;
		if(!Global.IS_COMPATIBLE_MODE) {
			settingMainPage.loadUrl(settingMainpageUrl);
		}
		else {
			CommonUtil.loadUrlUsingWebviewByCompatibleMode(settingMainPage, settingMainpageUrl, this.getActivity());
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode) {
			case DICT_MANAGER_ACTIVITY_REQ_CODE:
				// Reloads the root page through the timestamp-hash URL builder whenever the
				// dictionary manager returns, whatever the result code.
				HybridWebView settingMainPage = (HybridWebView) mSettingRootVa.getChildAt(0).findViewById(R.id.setting_page_webview);			
				
				//TODO the following code always load main setting page with refresh. maybe can be optimized later
				settingMainPage.loadUrl(Global.WEB_RES_ROOT_PATH_URI_HEADER + "html" 
						+ CommonUtil.rebuildUrlByAppendingTimeStampHash(mSettingPageUrlSuffix));
				break;
				
			case LoginUtil.LINE_LOGIN_REQUEST_CODE:
				// Login results are handed to LoginUtil with this activity as context.
				LoginUtil.processLoginResult(this, data);
				break;
				
			default:
				break;
		}
		
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	    EasyTracker.getInstance(this).activityStart(this);	//Use Google Analytics
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		((GlobalDictApplication)this.getApplication()).startPingTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		((GlobalDictApplication)this.getApplication()).stopPingTimer();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);	//Use Google Analytics
	}
	
	
	//Override methods（）需要实现的接口
	
	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public Object onMessage(String id, Object data) {
		// Messages are ignored and always answered with null.
		return null;
	}

	@Override
	public ExecutorService getThreadPool() {
		return null;
	}
	
	@Override
	public void onBackPressed() {
		// Example: with child 2 showing, child 1's web view is reloaded and then shown with a
		// slide-back animation; child 2 stays in the animator for later reuse.
		int displayedViewSerialNum = mSettingRootVa.getDisplayedChild();
		
		if (displayedViewSerialNum > 0) {
			int showingIndex = displayedViewSerialNum - 1;
			View settingPageView = mSettingRootVa.getChildAt(showingIndex).findViewById(R.id.setting_page_webview);
			if (settingPageView != null) {
				HybridWebView settingPageWebView = (HybridWebView) settingPageView;
				String showingPageUrl;
				// The root page is rebuilt from the stored suffix rather than read from its web
				// view's current URL.
				if(showingIndex == 0) {
					showingPageUrl = Global.WEB_RES_ROOT_PATH_URI_HEADER + "html" + mSettingPageUrlSuffix;
				}
				else {
					showingPageUrl = settingPageWebView.getUrl();
				}
				settingPageWebView.loadUrl(CommonUtil.rebuildUrlByAppendingTimeStampHash(showingPageUrl));
			}
			
			mSettingRootVa.setInAnimation(mContext, R.anim.left_in);
			mSettingRootVa.setOutAnimation(mContext, R.anim.right_out);
			mSettingRootVa.setDisplayedChild(displayedViewSerialNum - 1);
		}
		else {
			// At the root, if the dictionary manager brought us here, MainActivity is reordered to
			// the front and this activity finishes instead of using default back handling.
			if( isBackFromDictDownloadStatus ) {
				Intent mainIntent = new Intent(this, MainActivity.class);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				mainIntent.putExtra(GlobalDictApplication.INTENT_FROM_WHICH_ACTIVITY, SettingActivity.class.getSimpleName());
				this.startActivity(mainIntent);
				this.finish();
			} else {
				super.onBackPressed();
			}
		}
	}
	
	/**
	 * Header left button behaves exactly like the back key, whether it shows the menu or the back
	 * icon.
	 */
	public void onCustomTitleHeaderLeftBtnClick(View view) {
		onBackPressed();
	}
	
	public void onCustomTitleHeaderRightBtnClick(View view) {
		//DO NOTHING
	}
	
	@Override
	public HybridWebView getCurrentWebview() {
		// Returns the web view of whichever child the animator is displaying.
		int currentDisplayedViewSerialNum = mSettingRootVa.getDisplayedChild();
		HybridWebView currentHybridWebview = (HybridWebView) mSettingRootVa.getChildAt(currentDisplayedViewSerialNum)
				.findViewById(R.id.setting_page_webview);
		
		return currentHybridWebview;
	}
	
	/**
	 * Shows settingPageUrl one step after the displayed child, or at index 0 when the animator is
	 * empty. An existing child at that index, such as one left by back navigation, is reused and
	 * retitled; otherwise a page is inflated and inserted there. Children after it are not
	 * removed.
	 */
	public void loadNewPageOnSettingContainer(String settingPageUrl, CustomTitle title, boolean isAnimation) {
		boolean isNewPage = false;
		
		int currentDisplayedViewSerialNum = -1;
		if(mSettingRootVa.getChildCount() > 0) {
			currentDisplayedViewSerialNum = mSettingRootVa.getDisplayedChild();
		}
		int displayingViewSerialNum = currentDisplayedViewSerialNum + 1;

		View settingPage = mSettingRootVa.getChildAt(displayingViewSerialNum);
		if(settingPage == null) {
			settingPage = getLayoutInflater().inflate(R.layout.setting_page_item, mSettingRootVa, false);
			mSettingRootVa.addView(settingPage, displayingViewSerialNum);
			isNewPage = true;
		}

		TextView customTitleName = (TextView) settingPage.findViewById(R.id.customtitle_header_title_name);
		ImageView leftBtn = (ImageView) settingPage.findViewById(R.id.customtitle_header_left_btn_iv);
		ImageView rightBtn = (ImageView) settingPage.findViewById(R.id.customtitle_header_right_btn_iv);

		customTitleName.setText(title.getContent());
		String leftButtonType = title.getLeftButtonType();
		String rightButtonType = title.getRightButtonType();
		
		leftBtn.setTag(leftButtonType);
		rightBtn.setTag(rightButtonType);
		
		// Left type "0" shows the menu icon and "1" the back icon; any other value keeps the
		// current image.
		if(leftButtonType.equals("0")) {
			leftBtn.setImageResource(R.drawable.bt_menu);
		}
	    else if(leftButtonType.equals("1")) {
	    	leftBtn.setImageResource(R.drawable.bt_back);
	    }

		// Right type "0" hides the button while keeping its space, "1" shows more and "2" shows
		// share; other values leave the button unchanged.
		switch(rightButtonType) {
			case "0":
				rightBtn.setVisibility(View.INVISIBLE);
	    		break;
	    	case "1":
	    		rightBtn.setVisibility(View.VISIBLE);
	    		rightBtn.setImageResource(R.drawable.bt_more);
	    		break;
	    	case "2":
	    		rightBtn.setVisibility(View.VISIBLE);
	    		rightBtn.setImageResource(R.drawable.bt_share);
	    		break;
	    }

		HybridWebView settingWV = (HybridWebView) settingPage.findViewById(R.id.setting_page_webview);

		String totalUrl = Global.WEB_RES_ROOT_PATH_URI_HEADER + "html" + settingPageUrl;
		// The compatible-mode loader is used only for a freshly inflated page; reused pages always
		// load directly.
		if(isNewPage && Global.IS_COMPATIBLE_MODE) {
			CommonUtil.loadUrlUsingWebviewByCompatibleMode(settingWV, 
					totalUrl, this.getActivity());
		} else {
			settingWV.loadUrl(totalUrl);
		}
		
		// Without animation, whatever in/out animations were set last on the animator still apply
		// to this switch.
		if(isAnimation) {
			mSettingRootVa.setInAnimation(mContext, R.anim.right_in);
			mSettingRootVa.setOutAnimation(mContext, R.anim.left_out);
		}

		mSettingRootVa.setDisplayedChild(displayingViewSerialNum);
	}
	
	/* Providing JS call methods */
	public void goback() {
		onBackPressed();
	}
	
	public void goBackToHomePage(String urlSuffix) {
		// From the dictionary-manager route, the suffix goes to MainActivity as an extra;
		// otherwise it is returned as this activity's result.
		if( isBackFromDictDownloadStatus ) {
			Intent mainIntent = new Intent(this, MainActivity.class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			mainIntent.putExtra(GlobalDictApplication.INTENT_FROM_WHICH_ACTIVITY, SettingActivity.class.getSimpleName());
			mainIntent.putExtra(RESULT_SUFFIX_TAG, urlSuffix);
			this.startActivity(mainIntent);
		} else {
			Intent resultIntent = new Intent();
			resultIntent.putExtra(RESULT_SUFFIX_TAG, urlSuffix);
			this.setResult(DICT_MANAGER_ACTIVITY_REQ_CODE, resultIntent);
		}
		
		// Finishes in both branches, so the caller gets the result or MainActivity regains focus.
		this.finish();
	}
	
	public void openNotice() {
		// The board activity class must be set before showBoard so the notice board opens in the
		// custom activity.
		LineNoticeConfig.setBoardActivity(CustomNoticeBoardActivity.class);
		LineNotice.showBoard("notice");
		
		this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
	
	public void openHelp(){
		// Same sequence as openNotice, but with the help board class and the "help" board.
		LineNoticeConfig.setBoardActivity(CustomHelpBoardActivity.class);
		LineNotice.showBoard("help");
		
		this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
	
	public void openDictsManagerPage() {
		Intent intent = new Intent(this, DictsManagerActivity.class);
		// REORDER_TO_FRONT brings an existing DictsManagerActivity forward instead of creating
		// another; its result reloads the root page in onActivityResult.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivityForResult(intent, DICT_MANAGER_ACTIVITY_REQ_CODE);
		
		this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
}
