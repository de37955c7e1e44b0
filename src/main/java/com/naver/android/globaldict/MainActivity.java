package com.naver.android.globaldict;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebStorage;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.naver.android.globaldict.model.CustomTitle;
import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.HybridWebviewFactory;
import com.naver.android.globaldict.util.LogUtil;
import com.naver.android.globaldict.util.LoginUtil;
import com.naver.android.globaldict.view.pickerview.WheelView;
import com.naver.android.globaldict.view.pickerview.adapter.AbstractWheelTextAdapter;
import com.naver.android.hybrid.HybridWebView;
import com.naver.android.hybrid.pluginapi.HybridInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/**
 * The main screen. Pages are HybridWebViews shown one at a time in the page container, with a
 * simple history (back pops it). Above the pages it has a custom title header (for "customtitle"
 * pages) or the search area (for every other page), and three panels that cover the pages: the
 * menu, the walkthrough and the popup webview.
 */
@SuppressLint("Registered")
public class MainActivity extends BaseActivity implements HybridInterface {

	private static final String TAG = "MainActivity";

	private static final String HOME_PAGE_TYPE = "home";
	private static final String CUSTOM_TITLE_PAGE_TYPE = "customtitle";
	private static final String AUTO_COMPLETE_PAGE_TYPE = "autocomplete";

	/** SettingActivity answers this request with result code 1 and the URL_SUFFIX extra. */
	private static final int SETTING_ACTIVITY_REQ_CODE = 1;
	/** SinglePageActivity: 272 reloads the opener on return, 17 does not. */
	private static final int SINGLE_PAGE_RELOAD_OPENER_REQ_CODE = 272;
	private static final int SINGLE_PAGE_REQ_CODE = 17;

	/** Index 0 stays and the oldest page after it is evicted. */
	private static final int PAGE_HISTORY_MAX_COUNT = 20;

	private HybridWebviewFactory mHybridWebviewFactory;
	private ArrayList<HybridWebView> mPageHistory = new ArrayList<HybridWebView>();

	private View mCustomTitleHeader;
	private TextView mCustomTitleName;
	private ImageView mCustomTitleLeftBtn;
	private ImageView mCustomTitleRightBtn;
	private TextView mWordCardClearBtn;

	private View mSearchArea;
	private ImageView mSearchBarMenuBtn;
	private EditText mSearchInputEt;
	private ImageView mSearchClearBtn;
	/** True while the app itself writes the search field, so the page is not told. */
	private boolean isSearchTextSetByApp = false;

	private FrameLayout mWebviewContainer;
	private HybridWebView mMenuWebview;
	private HybridWebView mWalkthroughWebview;
	private View mPopupWebviewLayer;
	private HybridWebView mPopupWebview;

	private PopupWindow mWordsUpCataloguePickerPopWin;
	private WheelView firstCatalogueWheelView;
	private WheelView secondCatalogueWheelView;

	private InputMethodManager mInputMethodManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Adding current activity instance to the global list
		GlobalDictApplication.getGlobalDictApplication().addActivityInstanceToList(this);

		setContentView(R.layout.main_activity);

		mCustomTitleHeader = findViewById(R.id.main_customtitle_header);
		mCustomTitleName = (TextView) findViewById(R.id.customtitle_header_title_name);
		mCustomTitleLeftBtn = (ImageView) findViewById(R.id.customtitle_header_left_btn_iv);
		mCustomTitleRightBtn = (ImageView) findViewById(R.id.customtitle_header_right_btn_iv);
		mWordCardClearBtn = (TextView) findViewById(R.id.main_wordcard_clear_btn);

		mSearchArea = findViewById(R.id.main_search_area);
		mSearchBarMenuBtn = (ImageView) findViewById(R.id.main_search_bar_menu_btn);
		mSearchInputEt = (EditText) findViewById(R.id.main_search_input_et);
		mSearchClearBtn = (ImageView) findViewById(R.id.main_search_clear_btn);

		mWebviewContainer = (FrameLayout) findViewById(R.id.main_webview_container);
		mMenuWebview = (HybridWebView) findViewById(R.id.main_menu_webview);
		mWalkthroughWebview = (HybridWebView) findViewById(R.id.main_walkthrough_webview);
		mPopupWebviewLayer = findViewById(R.id.main_popup_webview_layer);
		mPopupWebview = (HybridWebView) findViewById(R.id.main_popup_webview);

		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Every change the user makes in the search field goes to the page on top.
		mSearchInputEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mSearchClearBtn.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
				if (!isSearchTextSetByApp) {
					HybridWebView currentWV = getCurrentWebview();
					if (currentWV != null) {
						currentWV.setKeyword(s.toString());
						sendSearchKeywordToPage(currentWV, s.toString());
					}
				}
			}
		});

		mHybridWebviewFactory = new HybridWebviewFactory(this);
		mHybridWebviewFactory.init();

		loadNewPageOnWebviewContainer("", HOME_PAGE_TYPE, "", true);

		processIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		processIntent(intent);
		// Only the language change (CommonUtilPluginMethodProxy.changeAppLanguage) starts this
		// screen with a plain intent: the pages reload to show the new language.
		if (intent.getStringExtra(GlobalDictApplication.INTENT_FROM_WHICH_ACTIVITY) == null) {
			reloadPages();
		}
	}

	/**
	 * Extras from LaunchActivity (deep link and reminder) and from SettingActivity (URL_SUFFIX).
	 */
	private void processIntent(Intent intent) {
		String intentFromWhichActivity = intent.getStringExtra(GlobalDictApplication.INTENT_FROM_WHICH_ACTIVITY);
		LogUtil.d("intent from : " + intentFromWhichActivity);

		// The reminder's card goes first in the study list the page asks for next.
		String studyData = intent.getStringExtra(WordsUpReminderActivity.STUDY_DATA_TAG);
		if (studyData != null && studyData.length() > 0) {
			try {
				GlobalDictApplication.getGlobalDictApplication().setReminderData(new JSONObject(studyData));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// SettingActivity brings this screen forward with the home page suffix it was given.
		if (SettingActivity.class.getSimpleName().equals(intentFromWhichActivity)) {
			String urlSuffix = intent.getStringExtra(SettingActivity.RESULT_SUFFIX_TAG);
			if (urlSuffix != null) {
				loadNewPageOnWebviewContainer(urlSuffix, HOME_PAGE_TYPE, "", true);
			}
		}

		// A deep link opens its page above the home page, as openViewWithUrl does, when this
		// version is new enough for it.
		String sharingUrl = intent.getStringExtra("sharingUrl");
		if (sharingUrl != null) {
			int minSupportVer = intent.getIntExtra("minSupportVer", 100);
			if (CommonUtil.getAppVersionCode(this) >= minSupportVer) {
				String pageType = intent.getStringExtra("pageType");
				String keyWord = intent.getStringExtra("keyWord");
				CustomTitle title = intent.getParcelableExtra("title");
				if (CUSTOM_TITLE_PAGE_TYPE.equals(pageType) && title != null) {
					changeCustomTitleHeader(title);
					loadNewPageOnWebviewContainer(sharingUrl, pageType, keyWord, false, title);
				} else {
					loadNewPageOnWebviewContainer(sharingUrl, pageType, keyWord, false);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			// Back from SinglePageActivity: the page on top loads the suffix it sent back, or
			// reloads when it asked for that.
			case SINGLE_PAGE_RELOAD_OPENER_REQ_CODE:
			case SINGLE_PAGE_REQ_CODE:
				HybridWebView currentWV = getCurrentWebview();
				String backUrlSuffix = null;
				if (data != null) {
					backUrlSuffix = data.getStringExtra(SinglePageActivity.LOADING_BACK_PAGE_URL_TAG);
				}
				if (currentWV != null) {
					if (backUrlSuffix != null && backUrlSuffix.length() > 0) {
						loadUrlOnWebview(currentWV, Global.WEB_RES_ROOT_PATH_URI_HEADER + "html" + backUrlSuffix);
					} else if (requestCode == SINGLE_PAGE_RELOAD_OPENER_REQ_CODE) {
						currentWV.reload();
					}
				}
				break;

			case PageErrorPopupActivity.PAGE_ERROR_POPUP_ACTIVITY_REQ_CODE:
				if (resultCode == PageErrorPopupActivity.PAGE_ERROR_POPUP_ACTIVITY_RESULT_CODE_BACK) {
					goBack();
				} else if (resultCode == PageErrorPopupActivity.PAGE_ERROR_POPUP_ACTIVITY_RESULT_CODE_HOME) {
					loadNewPageOnWebviewContainer("", HOME_PAGE_TYPE, "", true);
				}
				break;

			case SETTING_ACTIVITY_REQ_CODE:
				if (resultCode == SettingActivity.DICT_MANAGER_ACTIVITY_REQ_CODE && data != null) {
					String urlSuffix = data.getStringExtra(SettingActivity.RESULT_SUFFIX_TAG);
					if (urlSuffix != null) {
						loadNewPageOnWebviewContainer(urlSuffix, HOME_PAGE_TYPE, "", true);
					}
				}
				break;

			// A login result is handed to LoginUtil together with its data.
			case LoginUtil.LINE_LOGIN_REQUEST_CODE:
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
		EasyTracker.getInstance(this).activityStop(this);	//Use Google Analytics
	}

	@Override
	protected void onDestroy() {
		// The prepared web views were made with this activity as their context.
		HybridWebviewFactory.clear();
		GlobalDictApplication.getGlobalDictApplication().removeActivityInstancesFromList(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// An open panel closes first (the topmost one), then the page history goes back, then
		// the app closes.
		if (mPopupWebviewLayer.getVisibility() == View.VISIBLE) {
			closePopupWindowWebview();
		} else if (mWalkthroughWebview.getVisibility() == View.VISIBLE) {
			closeWalkthroughPage();
		} else if (mMenuWebview.getVisibility() == View.VISIBLE) {
			closeMenu();
		} else if (mPageHistory.size() > 1) {
			goBack();
		} else {
			super.onBackPressed();
		}
	}

	//Override methods（）需要实现的接口

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}

	@Override
	public ExecutorService getThreadPool() {
		return null;
	}

	@Override
	protected HybridWebView getCurrentWebview() {
		return getCurrentShownWebview();
	}

	/**
	 * The page on top of the history, or null before the first page.
	 */
	public HybridWebView getCurrentShownWebview() {
		if (mPageHistory.isEmpty()) {
			return null;
		}
		return mPageHistory.get(mPageHistory.size() - 1);
	}

	// ***********************************Pages***********************************//

	public void loadNewPageOnWebviewContainer(String urlSuffix, String pageType, String keyWord, boolean clearHistory) {
		loadNewPageOnWebviewContainer(urlSuffix, pageType, keyWord, clearHistory, null);
	}

	/**
	 * Puts a new page on top of the history. An empty suffix loads the home page, html/dict.html.
	 * With clearHistory the old pages are dropped and the new page is the only one left.
	 */
	public void loadNewPageOnWebviewContainer(String urlSuffix, String pageType, String keyWord, boolean clearHistory, CustomTitle title) {
		HybridWebView pageWebview;
		try {
			pageWebview = mHybridWebviewFactory.obtainPreparedHybridWebview();
		} catch (Exception e) {
			// The factory's pool is empty until its delayed refill has run.
			pageWebview = new HybridWebView(this);
		}

		pageWebview.setPageType(pageType);
		pageWebview.setKeyword(keyWord);
		pageWebview.setCustomTitle(title);

		String pageUrl;
		if (urlSuffix == null || urlSuffix.length() == 0) {
			pageUrl = Global.WEB_RES_ROOT_PATH_URI_HEADER + "html/dict.html";
		} else {
			pageUrl = Global.WEB_RES_ROOT_PATH_URI_HEADER + "html" + urlSuffix;
		}
		loadUrlOnWebview(pageWebview, pageUrl);

		mWebviewContainer.removeAllViews();
		if (clearHistory) {
			for (HybridWebView oldPage : mPageHistory) {
				HybridWebviewFactory.addRecycleViewToList(oldPage);
			}
			mPageHistory.clear();
		}
		if (mPageHistory.size() >= PAGE_HISTORY_MAX_COUNT) {
			HybridWebviewFactory.addRecycleViewToList(mPageHistory.remove(1));
		}
		mPageHistory.add(pageWebview);

		showPage(pageWebview);
	}

	/**
	 * Drops the page on top and shows the one below it. The first page stays.
	 */
	public void goBack() {
		if (mPageHistory.size() > 1) {
			HybridWebView leavingPage = mPageHistory.remove(mPageHistory.size() - 1);
			mWebviewContainer.removeAllViews();
			HybridWebviewFactory.addRecycleViewToList(leavingPage);

			showPage(getCurrentShownWebview());
		}
	}

	/**
	 * Reloads every page in the history, after the dictionary was switched.
	 */
	public void reloadPages() {
		for (HybridWebView page : mPageHistory) {
			page.reload();
		}
	}

	private void showPage(HybridWebView page) {
		mWebviewContainer.addView(page, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// A "customtitle" page shows its title header; any other page shows the search area with
		// the page's keyword.
		if (CUSTOM_TITLE_PAGE_TYPE.equals(page.getPageType()) && page.getCustomTitle() != null) {
			changeCustomTitleHeader(page.getCustomTitle());
		} else {
			mCustomTitleHeader.setVisibility(View.GONE);
			mSearchArea.setVisibility(View.VISIBLE);
			mSearchBarMenuBtn.setVisibility(AUTO_COMPLETE_PAGE_TYPE.equals(page.getPageType()) ? View.GONE : View.VISIBLE);

			String keyWord = page.getKeyWord() != null ? page.getKeyWord() : "";
			if (!keyWord.equals(mSearchInputEt.getText().toString())) {
				setSearchAreaTextByApp(keyWord);
			}
		}
	}

	private void loadUrlOnWebview(HybridWebView webview, String url) {
		if (!Global.IS_COMPATIBLE_MODE) {
			webview.loadUrl(url);
		} else {
			CommonUtil.loadUrlUsingWebviewByCompatibleMode(webview, url, this);
		}
	}

	/**
	 * Shows the title header with the title's text and buttons, in place of the search area.
	 * Left "0" is the menu button, "1" the back button; right "0" is hidden, "1" more, "2" share.
	 */
	public void changeCustomTitleHeader(CustomTitle title) {
		mCustomTitleName.setText(title.getContent());
		String leftButtonType = title.getLeftButtonType();
		String rightButtonType = title.getRightButtonType();

		mCustomTitleLeftBtn.setTag(leftButtonType);
		mCustomTitleRightBtn.setTag(rightButtonType);

		if (leftButtonType.equals("0")) {
			mCustomTitleLeftBtn.setImageResource(R.drawable.bt_menu);
		} else if (leftButtonType.equals("1")) {
			mCustomTitleLeftBtn.setImageResource(R.drawable.bt_back);
		}

		switch (rightButtonType) {
			case "0":
				mCustomTitleRightBtn.setVisibility(View.INVISIBLE);
				break;
			case "1":
				mCustomTitleRightBtn.setVisibility(View.VISIBLE);
				mCustomTitleRightBtn.setImageResource(R.drawable.bt_more);
				break;
			case "2":
				mCustomTitleRightBtn.setVisibility(View.VISIBLE);
				mCustomTitleRightBtn.setImageResource(R.drawable.bt_share);
				break;
		}

		mSearchArea.setVisibility(View.GONE);
		mCustomTitleHeader.setVisibility(View.VISIBLE);
	}

	public void onCustomTitleHeaderLeftBtnClick(View view) {
		if ("0".equals(view.getTag())) {
			onMenuBtnClick(view);
		} else {
			onBackPressed();
		}
	}

	public void onCustomTitleHeaderRightBtnClick(View view) {
		HybridWebView currentWV = getCurrentWebview();
		if (currentWV != null) {
			currentWV.loadUrl("javascript:NaverDict.communiteUtils.rightBtnClick('" + view.getTag() + "');");
		}
	}

	/**
	 * The menu buttons ask the page on top, which opens the menu page it wants with openMenuPage.
	 */
	public void onMenuBtnClick(View view) {
		HybridWebView currentWV = getCurrentWebview();
		if (currentWV != null) {
			currentWV.loadUrl("javascript:NaverDict.communiteUtils.menuBtnClick();");
		}
	}

	public void onWordCardClearBtnClick(View view) {
		HybridWebView currentWV = getCurrentWebview();
		if (currentWV != null) {
			currentWV.loadUrl("javascript:NaverDict.communiteUtils.wordCardClearBtnClick();");
		}
	}

	public void showWordCardClearBtn(boolean isShow) {
		mWordCardClearBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	// ***********************************Search area***********************************//

	/**
	 * Puts the autocomplete page on top (unless it is there already) and hands it the keyword in
	 * the search field.
	 */
	public void openAutoCompletePage(String urlSuffix) {
		String keyWord = mSearchInputEt.getText().toString();
		HybridWebView currentWV = getCurrentWebview();
		if (currentWV == null || !AUTO_COMPLETE_PAGE_TYPE.equals(currentWV.getPageType())) {
			loadNewPageOnWebviewContainer(urlSuffix, AUTO_COMPLETE_PAGE_TYPE, keyWord, false);
		}
		mSearchInputEt.requestFocus();
		mSearchInputEt.setSelection(mSearchInputEt.getText().length());
		sendSearchKeywordToPage(getCurrentWebview(), keyWord);
	}

	public void clearSearchAreaText() {
		setSearchAreaTextByApp("");
	}

	public void hideSearchBarMenu() {
		mSearchBarMenuBtn.setVisibility(View.GONE);
	}

	public void onSearchClearBtnClick(View view) {
		mSearchInputEt.setText("");
		mSearchInputEt.requestFocus();
	}

	private void setSearchAreaTextByApp(String text) {
		isSearchTextSetByApp = true;
		mSearchInputEt.setText(text);
		mSearchInputEt.setSelection(text.length());
		isSearchTextSetByApp = false;
	}

	private void sendSearchKeywordToPage(HybridWebView page, String keyWord) {
		page.loadUrl("javascript:NaverDict.communiteUtils.setSearchKeyword(" + toJsStringLiteral(keyWord) + ");");
	}

	/**
	 * As BaseActivity's: a double-quoted JavaScript string that survives loadUrl's URL decoding.
	 */
	private static String toJsStringLiteral(String value) {
		return JSONObject.quote(value)
				.replace("%", "\\u0025")
				.replace("\u2028", "\\u2028")
				.replace("\u2029", "\\u2029");
	}

	public void showSoftInputMethod() {
		mSearchInputEt.requestFocus();
		mInputMethodManager.showSoftInput(mSearchInputEt, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * @param focusInputArea whether the search field keeps the focus once the keyboard is hidden
	 */
	public void hideSoftInputMethod(boolean focusInputArea) {
		mInputMethodManager.hideSoftInputFromWindow(mSearchInputEt.getWindowToken(), 0);
		if (focusInputArea) {
			mSearchInputEt.requestFocus();
		} else {
			mSearchInputEt.clearFocus();
		}
	}

	// ***********************************Panels***********************************//

	public void openMenu(String urlSuffix) {
		loadUrlOnWebview(mMenuWebview, Global.WEB_RES_ROOT_PATH_URI_HEADER + "html" + urlSuffix);
		mMenuWebview.setVisibility(View.VISIBLE);
	}

	public void closeMenu() {
		mMenuWebview.setVisibility(View.GONE);
	}

	public void openWalkthroughPage(String urlSuffix) {
		loadUrlOnWebview(mWalkthroughWebview, Global.WEB_RES_ROOT_PATH_URI_HEADER + "html" + urlSuffix);
		mWalkthroughWebview.setVisibility(View.VISIBLE);
	}

	public void closeWalkthroughPage() {
		mWalkthroughWebview.setVisibility(View.GONE);
	}

	/**
	 * Shows a page suffix in the popup webview above the pages.
	 * @param size "width" and "height" in dp; a missing or non-positive one fills the screen
	 * @param attributes "gravity": "top", "bottom" or "center" (the default)
	 */
	public void showPopupWindowWebviewWithUrl(String urlSuffix, JSONObject size, JSONObject attributes) {
		int width = size.optInt("width", 0);
		int height = size.optInt("height", 0);
		int gravity;
		switch (attributes.optString("gravity", "center")) {
			case "top":
				gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				break;
			case "bottom":
				gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				break;
			default:
				gravity = Gravity.CENTER;
				break;
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				width > 0 ? CommonUtil.dip2px(mContext, width) : LayoutParams.MATCH_PARENT,
				height > 0 ? CommonUtil.dip2px(mContext, height) : LayoutParams.MATCH_PARENT,
				gravity);
		mPopupWebview.setLayoutParams(params);

		loadUrlOnWebview(mPopupWebview, Global.WEB_RES_ROOT_PATH_URI_HEADER + "html" + urlSuffix);
		mPopupWebviewLayer.setVisibility(View.VISIBLE);
	}

	public void closePopupWindowWebview() {
		mPopupWebviewLayer.setVisibility(View.GONE);
	}

	/**
	 * Share links (facebook, twitter) open in PopupActivity.
	 */
	public void openPopupPageWithUrl(String url) {
		Intent intent = new Intent(this, PopupActivity.class);
		intent.putExtra(PopupActivity.POPUP_WEBVIEW_URL_INTENT_TAG, url);
		startActivity(intent);
	}

	public void openSetting(String settingPageUrlSuffix, CustomTitle title) {
		Intent intent = new Intent(this, SettingActivity.class);
		intent.putExtra(SettingActivity.SETTING_PAGE_URL_SUFFIX_TAG, settingPageUrlSuffix);
		intent.putExtra(SettingActivity.SETTING_PAGE_TITLE, title);
		startActivityForResult(intent, SETTING_ACTIVITY_REQ_CODE);

		this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	// ***********************************Word cards***********************************//

	/**
	 * True on the first call after install, false from then on.
	 */
	public boolean isAppFirstInstall() {
		SharedPreferences settingStore = GlobalDictApplication.getGlobalDictApplication().getSettingStorePreference();
		boolean isFirstInstall = settingStore.getBoolean(GlobalDictApplication.APP_FIRST_INSTALL_TAG, true);
		if (isFirstInstall) {
			SharedPreferences.Editor settingStoreEditor = GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor();
			settingStoreEditor.putBoolean(GlobalDictApplication.APP_FIRST_INSTALL_TAG, false);
			settingStoreEditor.commit();
		}
		return isFirstInstall;
	}

	/**
	 * Clears the pages' local storage once its word cards are saved in the database.
	 */
	public void deleteLocalstorageData() {
		WebStorage.getInstance().deleteAllData();
	}

	private static class CataloguePickerViewAdapter extends AbstractWheelTextAdapter {
		private JSONArray items;

		protected CataloguePickerViewAdapter(Context context, JSONArray items) {
			super(context);
			this.items = items;
		}

		@Override
		public int getItemsCount() {
			return items.length();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return items.optString(index);
		}
	}

	/**
	 * Shows the two-wheel picker for the word card catalogue. Done reports both chosen indices
	 * to the page on top.
	 */
	public void showWordsUpCataloguePickerView(int firstIndex, int secondIndex, JSONArray firstItems, JSONArray secondItems) {
		if (mWordsUpCataloguePickerPopWin == null || firstCatalogueWheelView == null || secondCatalogueWheelView == null) {
			View cataloguePickerView = View.inflate(mContext, R.layout.wordsup_catalogue_picker_view, null);

			firstCatalogueWheelView = (WheelView) cataloguePickerView.findViewById(R.id.first_catalogue_wheelview);
			firstCatalogueWheelView.setWheelBackground(R.drawable.wordsup_picker_bg);
			firstCatalogueWheelView.setWheelForeground(R.drawable.wordsup_picker_val);
			firstCatalogueWheelView.setShadowColor(0xfff8f8f8, 0xbbf8f8f8, 0x33f8f8f8);

			secondCatalogueWheelView = (WheelView) cataloguePickerView.findViewById(R.id.second_catalogue_wheelview);
			secondCatalogueWheelView.setWheelBackground(R.drawable.wordsup_picker_bg);
			secondCatalogueWheelView.setWheelForeground(R.drawable.wordsup_picker_val);
			secondCatalogueWheelView.setShadowColor(0xfff8f8f8, 0xbbf8f8f8, 0x33f8f8f8);

			//  Cancel
			TextView pickerViewCancelBtn = (TextView) cataloguePickerView.findViewById(R.id.picker_view_cancel_btn);
			pickerViewCancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mWordsUpCataloguePickerPopWin.dismiss();
				}
			});

			//  Done
			TextView pickerViewDoneBtn = (TextView) cataloguePickerView.findViewById(R.id.picker_view_done_btn);
			pickerViewDoneBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int first = firstCatalogueWheelView.getCurrentItem();
					int second = secondCatalogueWheelView.getCurrentItem();

					HybridWebView currentWV = getCurrentWebview();
					if (currentWV != null) {
						currentWV.loadUrl("javascript:NaverDictWordCardSetting.setCatalogue('" + CommonUtil.getCurrentDictTypeByFastMode() + "', '" + first + "', '" + second + "');");
					}

					mWordsUpCataloguePickerPopWin.dismiss();
				}
			});

			mWordsUpCataloguePickerPopWin = new PopupWindow(cataloguePickerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			ColorDrawable dw = new ColorDrawable(0x00);
			mWordsUpCataloguePickerPopWin.setBackgroundDrawable(dw);
		}

		if (!this.isFinishing()) {
			// The items may change from call to call, so the adapters are set on every show.
			CataloguePickerViewAdapter firstWheelAdapter = new CataloguePickerViewAdapter(this, firstItems);
			firstWheelAdapter.setTextSize(20);
			firstCatalogueWheelView.setViewAdapter(firstWheelAdapter);

			CataloguePickerViewAdapter secondWheelAdapter = new CataloguePickerViewAdapter(this, secondItems);
			secondWheelAdapter.setTextSize(20);
			secondCatalogueWheelView.setViewAdapter(secondWheelAdapter);

			if (firstIndex >= firstItems.length() || firstIndex < 0) {
				firstIndex = 0;
			}
			if (secondIndex >= secondItems.length() || secondIndex < 0) {
				secondIndex = 0;
			}

			firstCatalogueWheelView.setCurrentItem(firstIndex);
			secondCatalogueWheelView.setCurrentItem(secondIndex);

			mWordsUpCataloguePickerPopWin.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			mWordsUpCataloguePickerPopWin.update();
		}
	}

}
