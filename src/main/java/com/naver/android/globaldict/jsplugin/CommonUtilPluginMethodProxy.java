/*
 * Bridges calls from a hybrid web page to native Android behaviour. Each public method receives
 * positional HybridArgs plus a CallbackContext. It rejects the call by returning false when a
 * required position is null, and it copies the arguments it needs into final locals. UI work is
 * handed to the current activity through runOnUiThread, but only after checking that activity's
 * concrete type: BaseActivity, MainActivity, SettingActivity or SinglePageActivity. The only
 * shared state is the HybridInterface given at construction, which is asked for the activity on
 * every call. Values for the page go back through callbackContext.success. setSettingValues
 * compares, stores and then applies settings, using isDictTypeChanged and processSettings in that
 * order.
 */
package com.naver.android.globaldict.jsplugin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.view.WindowManager;
import android.widget.Toast;

import com.naver.android.globaldict.BaseActivity;
import com.naver.android.globaldict.Global;
import com.naver.android.globaldict.GlobalDictApplication;
import com.naver.android.globaldict.MainActivity;
import com.naver.android.globaldict.R;
import com.naver.android.globaldict.SettingActivity;
import com.naver.android.globaldict.SinglePageActivity;
import com.naver.android.globaldict.dbmanager.LineDictWordCardDBManager;
import com.naver.android.globaldict.model.CustomTitle;
import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.ContentCacher;
import com.naver.android.globaldict.util.DownLoadUtil;
import com.naver.android.globaldict.util.LogUtil;
import com.naver.android.globaldict.util.Mp3CacheUtil;
import com.naver.android.globaldict.util.NcikuDictJni;
import com.naver.android.globaldict.util.NetworkUtil;
import com.naver.android.globaldict.util.StatsUtil;
import com.naver.android.globaldict.util.WordsUpUtil;
import com.naver.android.hybrid.HybridArgs;
import com.naver.android.hybrid.HybridWebView;
import com.naver.android.hybrid.pluginapi.CallbackContext;
import com.naver.android.hybrid.pluginapi.HybridInterface;

import java.io.File;
import java.util.Locale;

import jp.naver.common.android.notice.LineNoticeConfig;
import jp.naver.common.android.notice.util.LanguageUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtilPluginMethodProxy {
	/**
	 * Source of the host activity. getActivity is called again for the type check, for the cast
	 * and inside each posted Runnable, so those calls all go through this one component rather
	 * than through a cached activity reference.
	 */
	private HybridInterface hybridComponent;

	private CommonUtilPluginMethodProxy() {

	}

	/**
	 * Only the hybrid component is kept. Every method reaches the activity through it, so a proxy
	 * built this way works for whichever activity the component currently reports.
	 */
	public CommonUtilPluginMethodProxy(HybridInterface hybridComponent, HybridWebView webView) {
		this.hybridComponent = hybridComponent;
	}

	/**
	 * Positions are 0 text, 1 locale code and 2 seq. The method returns true whenever all three
	 * are non-null, even when the activity is not a BaseActivity and nothing is spoken.
	 */
	public boolean playTextUsingSysTTS(HybridArgs args, final CallbackContext callbackContext) {
		// 0 : text , 1 : locale, 2: seq.

		boolean result = true;

		if (args.isNull(0) || args.isNull(1) || args.isNull(2)) {
			result = false;
			return result;
		}

		final String text = args.optString(0);
		final String langCode = args.optString(1);
		final String seq = args.optString(2);

		// The anonymous Thread serves only as a Runnable. runOnUiThread calls its run method on
		// the UI thread, and the thread itself is never started. The same pattern appears in every
		// posted block below.
		if (this.hybridComponent.getActivity() instanceof BaseActivity) {
			this.hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((BaseActivity) hybridComponent.getActivity()).playTTSbySYS(text, new Locale(langCode), "TTSWEB", seq);
				}
			});
		}

		return result;
	}

	public boolean getOfflineContent(HybridArgs args, final CallbackContext callbackContext) {

		boolean result = true;

		// Position 0 must be present even though only positions 1 and 2 are read.
		if (args.isNull(0) || args.isNull(1)) {
			result = false;
			return result;
		}

		String name = args.optString(1);
		// The cache key is the name with a seq suffix that defaults to "0". For example, name
		// "list" with no seq or an empty seq gives "list0", and seq "3" gives "list3".
		String seq = "0";
		if (!args.isNull(2)) {
			String tmpSeq = args.optString(2);
			if (tmpSeq.length() > 0) {
				seq = tmpSeq;
			}
		}

		String key = name + seq;
		String jsonObjString = ContentCacher.getInstance().getContent(key);

		// When the cache has no entry, no callback is made and false is returned, so the page
		// receives neither success nor data.
		if (jsonObjString != null) {
			callbackContext.success(jsonObjString);
		} else {
			result = false;
		}

		return result;

	}

	public boolean showPronEvalPopupLayer(HybridArgs args, final CallbackContext callbackContext) {
		boolean result = true;

		if (args.isNull(0)) {
			result = false;
			return result;
		}

		final String paramsJsonObjStr = args.optString(0);
		// The JSON parameter string is passed on unparsed. BaseActivity.showPronEval receives it
		// as text, and its content is not checked here.
		if (this.hybridComponent.getActivity() instanceof BaseActivity) {
			this.hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((BaseActivity) hybridComponent.getActivity()).showPronEval(paramsJsonObjStr);
				}
			});
		}

		return result;
	}

	public boolean changePopupLayerText(HybridArgs args, final CallbackContext callbackContext) {
		boolean result = true;
		if (args.isNull(0)) {
			result = false;
			return result;
		}

		final String layerTextObjStr = args.optString(0);
		// As with showPronEvalPopupLayer, the raw string is forwarded to BaseActivity on the UI
		// thread. The method returns true even when the activity is not a BaseActivity.
		if (this.hybridComponent.getActivity() instanceof BaseActivity) {
			this.hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((BaseActivity) hybridComponent.getActivity()).changePopupLayerText(layerTextObjStr);
				}
			});
		}

		return result;
	}

	public boolean playReminderSound(HybridArgs args, final CallbackContext callbackContext) {
		boolean result = false;
		if (!args.isNull(0)) {
			final String soundName = args.optString(0);

			// Runs on the calling thread rather than being posted, and always passes false as the
			// second argument.
			CommonUtil.playReminderSound(soundName, false);

			result = true;
		}
		return result;
	}

	public boolean showWordsUpReminderNumsPickerView(HybridArgs args, final CallbackContext callbackContext) {
		boolean result =  true;
		// Position 0 is required but never read; only position 1 supplies the number.
		if (args.isNull(0) || args.isNull(1)) {
			result = false;
			return result;
		}

		final String numStr = args.optString(1);
		if (this.hybridComponent.getActivity() instanceof BaseActivity) {
			this.hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					// Parsing happens inside the Runnable, after the method has already returned
					// true. A non-numeric string therefore throws on the UI thread, not here. The
					// picker gets one less than the number, so "5" becomes 4.
					int nums = Integer.parseInt(numStr);
					((BaseActivity)hybridComponent.getActivity()).showWordsUpReminderNumsPickerView(nums-1);
				}
			});
		}

		return result;
	}

	public boolean showWordsUpReminderTimerPickerView(HybridArgs args, final CallbackContext callbackContext) {
		boolean result =  true;
		if (args.isNull(0) || args.isNull(1) || args.isNull(2) || args.isNull(3)) {
			result = false;
			return result;
		}

		// Hour and minute come in as strings and are parsed later on the UI thread. The index at
		// position 3 is read with optInt.
		final String hourStr = args.optString(1);
		final String minStr = args.optString(2);
		final int index = args.optInt(3);
		if (this.hybridComponent.getActivity() instanceof BaseActivity) {
			this.hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					// A non-numeric hour or minute throws NumberFormatException here, on the UI
					// thread, after true has already gone back to the caller. For example, "08"
					// and "30" parse to 8 and 30.
					int hour = Integer.parseInt(hourStr);
					int min = Integer.parseInt(minStr);
					((BaseActivity)hybridComponent.getActivity()).showWordsUpReminderTimerPickerView(index, hour, min);
				}
			});
		}

		return result;
	}

	public boolean showWordsUpCataloguePickerView(HybridArgs args, final CallbackContext callbackContext) {
		boolean result =  false;
		// Only positions 0 to 2 are checked. Positions 3 and 4 are read with optString without a
		// null check, and position 0 is never read.
		if (args.isNull(0) || args.isNull(1) || args.isNull(2)) {
			return result;
		}

		final int firstIndex = args.optInt(1);
		final int secondIndex = args.optInt(2);
		final String firstLayerItemsStr = args.optString(3);
		final String secondLayerItemsStr = args.optString(4);
		if (this.hybridComponent.getActivity() instanceof MainActivity) {
			this.hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					JSONArray firstLayerItems = new JSONArray();
					JSONArray secondLayerItems = new JSONArray();

					// A missing, empty or unparsable layer string leaves an empty JSONArray, so
					// the picker still opens with no items for that layer instead of failing.
					if (firstLayerItemsStr != null && firstLayerItemsStr.length() > 0) {
						try {
							firstLayerItems = new JSONArray(firstLayerItemsStr);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					if (secondLayerItemsStr != null && secondLayerItemsStr.length() > 0) {
						try {
							secondLayerItems = new JSONArray(secondLayerItemsStr);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					((MainActivity)hybridComponent.getActivity()).showWordsUpCataloguePickerView(firstIndex, secondIndex, firstLayerItems, secondLayerItems);
				}
			});
		}

		// True is returned whether or not the activity was a MainActivity and the picker was
		// posted.
		result = true;
		return result;
	}

	public boolean showDimmedMessage(HybridArgs args, final CallbackContext callbackContext) {
		boolean result =  false;

		if (args.isNull(0)) {
			return result;
		}

		String message = args.optString(0);
		// The toast is shown directly on the calling thread instead of being posted with
		// runOnUiThread like the other UI calls.
		Toast.makeText(this.hybridComponent.getActivity(), message, Toast.LENGTH_LONG).show();

		result = true;
		return result;
	}

	public boolean showWordCardClearBtn(HybridArgs args, final CallbackContext callbackContext) {
		boolean result =  false;

		if (args.isNull(0)) {
			return result;
		}

		// optBoolean turns the argument into the show or hide flag, which is forwarded to
		// MainActivity on the UI thread.
		final boolean isShow = args.optBoolean(0);

		if (this.hybridComponent.getActivity() instanceof MainActivity) {
			this.hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((MainActivity)hybridComponent.getActivity()).showWordCardClearBtn(isShow);
				}
			});
		}

		result = true;
		return result;
	}

	public boolean getInstalledDBVersion(HybridArgs args, final CallbackContext artCallback) {

		boolean result = false;
		if (args.isNull(0)) {
			return result;
		}

		String dictType = args.optString(0);
		// The preference file name comes from DownLoadUtil's simple class name, so renaming that
		// class changes which file is read.
		SharedPreferences sharedPreferences = GlobalDictApplication.getCurrentApplicationContext().getSharedPreferences(DownLoadUtil.class.getSimpleName(), Context.MODE_PRIVATE);
		// The key joins the dictionary type and a fixed suffix, so "enko" reads
		// "enko_dbRes_autoComplete". The value defaults to 0 when it was never stored, and that 0
		// is sent to the page as the installed version.
		int currentDBResVersion = sharedPreferences.getInt(dictType + "_dbRes_autoComplete", 0);
		artCallback.success(currentDBResVersion);

		result = true;
		return result;
	}

	public boolean getAppCurrentVersion(HybridArgs args, final CallbackContext artCallback) {
		boolean result = true;

		// The version name is read from the application context, so it does not depend on which
		// activity hosts the page.
		String currentVersion = CommonUtil.getAppVersionName(GlobalDictApplication.getCurrentApplicationContext());

		artCallback.success(currentVersion);

		return result;
	}

	public boolean getAppLatestVersion(HybridArgs args, final CallbackContext artCallback) {
		boolean result = true;

		String currentVersion = CommonUtil.getAppVersionName(GlobalDictApplication.getCurrentApplicationContext());
		// Falls back to the installed version name when "LATEST_VERSION" was never stored, so the
		// page then sees the latest and current versions as equal.
		String latestVersion  = GlobalDictApplication.getGlobalDictApplication().getSettingStorePreference().getString("LATEST_VERSION", currentVersion);
		LogUtil.d(latestVersion);

		artCallback.success(latestVersion);

		return result;
	}

	public boolean changeAppLanguage(HybridArgs args, final CallbackContext artCallback) {
		boolean result = true;

		// Ignores the arguments. The notice library's language is set from CommonUtil's current
		// language on every call, whatever the activity.
		LineNoticeConfig.setLanguage(LanguageUtil.getLanguageCode(new Locale(CommonUtil.getCurrentLanguage())));

		if (this.hybridComponent.getActivity() instanceof SettingActivity) {
			this.hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					// Only a SettingActivity host is restarted. MainActivity is started without a
					// transition animation, and the settings activity then finishes so it does not
					// remain in the back stack.
					Intent mainActivityIntent = new Intent(hybridComponent.getActivity(), MainActivity.class);
					hybridComponent.getActivity().startActivity(mainActivityIntent);
					hybridComponent.getActivity().overridePendingTransition(0, 0);
					hybridComponent.getActivity().finish();
				}
			});
		}

		return result;
	}

	public boolean openHomePage(HybridArgs args, final CallbackContext artCallback) {

		boolean result = false;
		if (args.isNull(0)) {
			return result;
		}

		// The suffix is used only on the SettingActivity path. The MainActivity path closes the
		// menu and always loads the home page, whatever suffix was sent.
		final String urlSuffix = args.optString(0);
		LogUtil.d(urlSuffix);

		if (this.hybridComponent.getActivity() instanceof MainActivity) {
			this.hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((MainActivity) hybridComponent.getActivity()).closeMenu();
					((MainActivity) hybridComponent.getActivity()).loadNewPageOnWebviewContainer("", "home", "", true);
				}
			});
		} else if (this.hybridComponent.getActivity() instanceof SettingActivity) {
			this.hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((SettingActivity) hybridComponent.getActivity()).goBackToHomePage(urlSuffix);
				}
			});
		}
		result = true;

		return result;
	}

	public boolean openSearchPage(HybridArgs args, final CallbackContext artCallback) {

		// No null check here, so missing positions are read with optString. Position 1 counts as
		// clear only when it is exactly "1"; "0", "true" or an empty string leave isClear false.
		final String urlSuffix = args.optString(0);
		String isClearSearchAreaText = args.optString(1);

		boolean isClear = false;
		if (isClearSearchAreaText.length() > 0) {
			isClear = isClearSearchAreaText.equals("1") ? true : false;
		}

		final boolean isClearFinalVal = isClear;
		if (this.hybridComponent.getActivity() instanceof MainActivity) {
			this.hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {

					// An empty suffix makes the call a no-op. Otherwise the search text is
					// cleared, the menu hidden and the auto-complete page opened, in that order.
					// True is returned in every case.
					if (urlSuffix != null && urlSuffix.length() > 0) {
						if (isClearFinalVal) {
							((MainActivity) hybridComponent.getActivity()).clearSearchAreaText();
						}
						((MainActivity) hybridComponent.getActivity()).hideSearchBarMenu();
						((MainActivity) hybridComponent.getActivity()).openAutoCompletePage(urlSuffix);
					}
				}
			});
		}

		return true;
	}

	public boolean openMenuPage(HybridArgs args, final CallbackContext artCallback) {

		boolean result = false;
		if (args.isNull(0)) {
			return result;
		}

		// The suffix is logged and passed unchanged to MainActivity.openMenu; other host
		// activities ignore the call but still get true.
		final String menuUrlSuffix = args.optString(0);
		LogUtil.d(menuUrlSuffix);

		if (this.hybridComponent.getActivity() instanceof MainActivity) {
			this.hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((MainActivity) hybridComponent.getActivity()).openMenu(menuUrlSuffix);
				}
			});
		}

		result = true;

		return result;
	}

	public boolean openSettingPage(HybridArgs args, final CallbackContext artCallback) {
		boolean result = false;
		if (args.isNull(0)) {
			return result;
		}

		// Title fields are filled from positions 1 to 3. When a button type is absent, the left
		// one defaults to "1" and the right one to "0". When the content is absent it is left
		// unset.
		final CustomTitle title = new CustomTitle();

		if (!args.isNull(1)) {
			title.setContent(args.optString(1));
		}

		if (!args.isNull(2)) {
			title.setLeftButtonType(args.optString(2));
		} else {
			title.setLeftButtonType("1");
		}

		if (!args.isNull(3)) {
			title.setRightButtonType(args.optString(3));
		} else {
			title.setRightButtonType("0");
		}

		// Position 0 is the page URL, already checked for null above, and is passed together with
		// the title to MainActivity.openSetting.
		final String settingPageUrl = args.optString(0);
		LogUtil.d(settingPageUrl);

		if (this.hybridComponent.getActivity() instanceof MainActivity) {
			this.hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((MainActivity) hybridComponent.getActivity()).openSetting(settingPageUrl, title);
				}
			});
		}

		result = true;
		return result;
	}

	public boolean openNoticePage(HybridArgs args, final CallbackContext artCallback) {

		boolean result = true;

		// Ignores its arguments and acts only when hosted by SettingActivity, but returns true for
		// any host.
		if (this.hybridComponent.getActivity() instanceof SettingActivity) {
			this.hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((SettingActivity) hybridComponent.getActivity()).openNotice();
				}
			});
		}

		return result;
	}

	public boolean openHelpPage(HybridArgs args, final CallbackContext artCallback) {

		boolean result = true;
		// Same shape as openNoticePage, forwarding to SettingActivity.openHelp.
		if (this.hybridComponent.getActivity() instanceof SettingActivity) {
			this.hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((SettingActivity) hybridComponent.getActivity()).openHelp();
				}
			});
		}

		return result;
	}

	public boolean openDictsManagerPage(HybridArgs args, CallbackContext artCallback) {

		boolean result = true;
		// Same shape again, forwarding to SettingActivity.openDictsManagerPage.
		if (this.hybridComponent.getActivity() instanceof SettingActivity) {
			this.hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((SettingActivity) hybridComponent.getActivity()).openDictsManagerPage();
				}
			});
		}
		return result;
	}

	public boolean closeSingleView(HybridArgs args, CallbackContext artCallback) {

		boolean result = true;

		// A null position 0 is passed on as null rather than as an empty string, so the
		// SinglePageActivity can tell that no URL was given.
		final String urlSuffix = args.isNull(0) ? null : args.optString(0);
		if (this.hybridComponent.getActivity() instanceof SinglePageActivity) {
			this.hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((SinglePageActivity)hybridComponent.getActivity()).closeActivityWithUrl(urlSuffix);
				}
			});
		}

		return result;
	}

	public boolean openSingleViewWithUrl(HybridArgs args, CallbackContext artCallback) {
		boolean result = false;
		if (args.isNull(0)) {
			return result;
		}

		String urlSuffix = args.optString(0);
		LogUtil.d(urlSuffix);

		boolean isConsumeBackEvent = true;
		boolean isReloadOpener = true;

		if (!args.isNull(1)) {
			// Both flags default to true when their positions are null, so a call with only a URL
			// consumes back presses and reloads the opener.
			isConsumeBackEvent = args.optBoolean(1);
		}

		if (!args.isNull(2)) {
			isReloadOpener = args.optBoolean(2);
		}

		// Joins the resource header, "html" and the suffix. For example, the suffix "/word.html"
		// gives the header followed by "html/word.html".
		String fullUrl = Global.WEB_RES_ROOT_PATH_URI_HEADER + "html" + urlSuffix;

		Intent singleIntent = new Intent(hybridComponent.getActivity(), SinglePageActivity.class);
		singleIntent.putExtra(SinglePageActivity.LAUNCHING_PAGE_URL_TAG, fullUrl);

		singleIntent.putExtra(SinglePageActivity.INTENT_TAG_WEB_PAGE_SHOULD_CONSUME_BACK, isConsumeBackEvent);

		// request code 272 reloads the opener on return, 17 does not
		if (isReloadOpener) {
			// Started directly on the calling thread, with no check of the activity type, unlike
			// most calls in this class, which are posted.
			hybridComponent.getActivity().startActivityForResult(singleIntent, 272);
		} else {
			hybridComponent.getActivity().startActivityForResult(singleIntent, 17);
		}

		hybridComponent.getActivity().overridePendingTransition(R.anim.popup_enter, R.anim.fade_out);

		result = true;

		return result;
	}

	public boolean openWordsUpNumsTitleViewWithUrl(HybridArgs args, CallbackContext artCallback) {

		boolean result = true;
		// Position 1 is the required URL suffix; position 0 is never read.
		if (args.isNull(1)) {
			result = false;
			return result;
		}

		boolean isClearingHistoryExcludeHomePage = false;
		String titleContent = "";
		String leftButtonType = null;
		String rightButtonType = null;

		if (!args.isNull(2)) {
			isClearingHistoryExcludeHomePage = args.optBoolean(2);
		}

		if (!args.isNull(3)) {
			titleContent = args.optString(3);
			if (titleContent.contains("%@")) {
				// Every "%@" in the title is replaced with the total word card count. For example,
				// "Cards (%@)" with 12 cards becomes "Cards (12)". The count is read from the
				// database on the calling thread.
				titleContent = titleContent.replace("%@", Integer.toString(LineDictWordCardDBManager.getInstence().countWordCardAllNums()));
			}
		}

		if (!args.isNull(4)) {
			leftButtonType = args.optString(4);
		}

		if (!args.isNull(5)) {
			rightButtonType = args.optString(5);
		}

		final String urlSuffix = args.optString(1);
		final boolean isClearingHistoryExcludeHomePageFinalVal = isClearingHistoryExcludeHomePage;

		final CustomTitle title = new CustomTitle();
		title.setContent(titleContent);
		// Button types are set only when supplied, so absent ones keep whatever a new CustomTitle
		// starts with. This differs from openSettingPage, which sets "1" and "0".
		if (leftButtonType != null) {
			title.setLeftButtonType(leftButtonType);
		}

		if (rightButtonType != null) {
			title.setRightButtonType(rightButtonType);
		}

		LogUtil.d(urlSuffix);

		if (this.hybridComponent.getActivity() instanceof MainActivity) {
			this.hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((MainActivity) hybridComponent.getActivity()).closeMenu();
					// Loading the home page first resets the container's history. The custom title
					// header is then changed before the target page loads with it under the
					// "customtitle" type.
					if (isClearingHistoryExcludeHomePageFinalVal) {
						((MainActivity) hybridComponent.getActivity()).loadNewPageOnWebviewContainer("", "home", "", true);
					}
					((MainActivity) hybridComponent.getActivity()).changeCustomTitleHeader(title);
					((MainActivity) hybridComponent.getActivity()).loadNewPageOnWebviewContainer(urlSuffix, "customtitle", "", false, title);
				}
			});
		}

		return result;
	}

	public boolean openViewWithUrl(HybridArgs args, CallbackContext artCallback) {
		boolean result = true;
		if (args.isNull(0)) {
			result = false;
			return result;
		}

		String pageType = "";
		String keyWord = "";
		boolean isClearingHistoryExcludeHomePage = false;
		String titleContent = "";
		String leftButtonType = null;
		String rightButtonType = null;

		// Positions are 1 page type, 2 keyword, 3 clear history, 5 title, 6 left button and 7
		// right button. Position 4 is never read, and each missing value keeps its default.
		if (!args.isNull(1)) {
			pageType = args.optString(1);
		}

		if (!args.isNull(2)) {
			keyWord = args.optString(2);
		}

		if (!args.isNull(3)) {
			isClearingHistoryExcludeHomePage = args.optBoolean(3);
		}

		if (!args.isNull(5)) {
			titleContent = args.optString(5);
		}

		if (!args.isNull(6)) {
			leftButtonType = args.optString(6);
		}

		if (!args.isNull(7)) {
			rightButtonType = args.optString(7);
		}

		final String urlSuffix = args.optString(0);
		final String pageTypeFinalVal = pageType;
		final String keyWordFinalVal = keyWord;
		final boolean isClearingHistoryExcludeHomePageFinalVal = isClearingHistoryExcludeHomePage;

		final CustomTitle title = new CustomTitle();
		title.setContent(titleContent);
		if (leftButtonType != null) {
			title.setLeftButtonType(leftButtonType);
		}

		if (rightButtonType != null) {
			title.setRightButtonType(rightButtonType);
		}

		LogUtil.d(urlSuffix);
		LogUtil.d(pageTypeFinalVal);
		LogUtil.d(keyWordFinalVal);

		if (this.hybridComponent.getActivity() instanceof MainActivity) {
			this.hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((MainActivity) hybridComponent.getActivity()).closeMenu();
					if (isClearingHistoryExcludeHomePageFinalVal) {
						((MainActivity) hybridComponent.getActivity()).loadNewPageOnWebviewContainer("", "home", "", true);
					}

					// Only the exact type "customtitle" updates the header and passes the title
					// along. Any other type, including the default "", loads without a title
					// object.
					if (pageTypeFinalVal.equals("customtitle")) {
						((MainActivity) hybridComponent.getActivity()).changeCustomTitleHeader(title);
						((MainActivity) hybridComponent.getActivity()).loadNewPageOnWebviewContainer(urlSuffix, pageTypeFinalVal, keyWordFinalVal, false, title);
					} else {
						((MainActivity) hybridComponent.getActivity()).loadNewPageOnWebviewContainer(urlSuffix, pageTypeFinalVal, keyWordFinalVal, false);
					}
				}
			});
		} else if (this.hybridComponent.getActivity() instanceof SettingActivity) {
			// On SettingActivity the page type, keyword and history flag are ignored. Only the URL
			// and title are used, and the third argument is always true.
			this.hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((SettingActivity) hybridComponent.getActivity()).loadNewPageOnSettingContainer(urlSuffix, title, true);
				}
			});
		}

		return result;
	}

	public boolean goBackToPreviousPage(HybridArgs args, CallbackContext artCallback) {
		boolean result = true;

		// Each host has its own back method, goBack on MainActivity and goback on SettingActivity.
		// Any other host does nothing but still gets true.
		if (this.hybridComponent.getActivity() instanceof MainActivity) {
			this.hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((MainActivity) hybridComponent.getActivity()).goBack();
				}
			});
		} else if (this.hybridComponent.getActivity() instanceof SettingActivity) {
			this.hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((SettingActivity) hybridComponent.getActivity()).goback();
				}
			});
		}

		return result;
	}

	public boolean cacheMp3WithUrl(HybridArgs args, CallbackContext artCallback) {
		boolean result = false;

		if (args.isNull(0)) {
			return result;
		}

		String url = args.optString(0);
		LogUtil.d(url);

		// The file name lies between the last "/" and the last ".mp3". For example, "a/b/word.mp3"
		// gives start 4 and end 8, so the cache file is mp3Cache/word.mp3.
		int subStrStartIndex = url.lastIndexOf("/") + 1;
		int subStrEndIndex = url.lastIndexOf(".mp3");

		// Rejects a URL with no slash (start is 0), a URL with no ".mp3" (end is -1), and a URL
		// whose ".mp3" comes before the last slash, such as "x.mp3/y". Equal indices pass and give
		// the file name ".mp3".
		if (subStrStartIndex == 0 || subStrEndIndex == -1 || subStrStartIndex > subStrEndIndex) {
			return result;
		}

		String mp3cacheFilePath = CommonUtil.getSDCardDir() + Global.RES_ROOT_PATH + "mp3Cache/" + url.substring(subStrStartIndex, subStrEndIndex) + ".mp3";
		File mp3cacheFile = new File(mp3cacheFilePath);

		// Only the file's existence is checked. When it is missing, a download is requested, and
		// true is returned whether or not that download succeeds.
		if (!mp3cacheFile.exists()) {
			Mp3CacheUtil.downloadMp3WithUrlSuffix(url);
		}

		result = true;
		return result;
	}

	public boolean playMp3WithUrl(HybridArgs args, CallbackContext artCallback) {
		boolean result = false;
		if (args.isNull(0)) {
			return result;
		}

		final String url = args.optString(0);
		LogUtil.d(url);

		// The non-empty check applies only to the MainActivity branch. The SinglePageActivity
		// branch forwards the URL without checking its length.
		if (this.hybridComponent.getActivity() instanceof MainActivity && url.length() > 0) {
			this.hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((MainActivity) hybridComponent.getActivity()).asynPlayMp3(url);
				}
			});
		} else if (this.hybridComponent.getActivity() instanceof SinglePageActivity) {
			this.hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((SinglePageActivity) hybridComponent.getActivity()).asynPlayMp3(url);
				}
			});
		}

		result = true;
		return result;
	}

	public boolean playTTSWithUrl(HybridArgs args, CallbackContext artCallback) {

		boolean result = false;
		if (args.isNull(0)) {
			return result;
		}

		final String ttsUrl = args.optString(0);
		// Seq defaults to -1 when position 1 is null. An empty URL posts nothing, yet true is
		// still returned.
		int seq = -1;
		if (!args.isNull(1)) {
			seq = args.optInt(1);
		}
		final int seqLocal = seq;
		LogUtil.d(ttsUrl);

		if (ttsUrl.length() > 0) {
			if (this.hybridComponent.getActivity() instanceof MainActivity) {
				this.hybridComponent.getActivity().runOnUiThread(new Thread() {
					@Override
					public void run() {
						((MainActivity) hybridComponent.getActivity()).asynPlayTTS(ttsUrl, seqLocal);
					}
				});
			} else if (this.hybridComponent.getActivity() instanceof SinglePageActivity) {
				this.hybridComponent.getActivity().runOnUiThread(new Thread() {
					@Override
					public void run() {
						((SinglePageActivity) hybridComponent.getActivity()).asynPlayTTS(ttsUrl, seqLocal);
					}
				});
			}
		}

		result = true;

		return result;
	}

	public boolean stopPlayTTS(HybridArgs args, CallbackContext artCallback) {

		boolean result = true;

		// Stops playback on MainActivity or SinglePageActivity, the same two hosts that play MP3
		// and TTS; any other host is ignored.
		if (this.hybridComponent.getActivity() instanceof MainActivity) {
			this.hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((MainActivity) hybridComponent.getActivity()).stopPlay();
				}
			});
		} else if (this.hybridComponent.getActivity() instanceof SinglePageActivity) {
			this.hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((SinglePageActivity) hybridComponent.getActivity()).stopPlay();
				}
			});
		}

		return result;
	}

	public boolean setSettingValues(HybridArgs args, CallbackContext callbackContext) {

		boolean result = false;
		if (args.isNull(0)) {
			return result;
		}

		String jsonStr = args.optString(0);
		LogUtil.d("setSettingValues : " + jsonStr);

		// The change check runs before the new JSON is written, so getCurrentDictTypeAndSyc is
		// compared with the incoming "currentDict" while the old setting is still stored.
		boolean isDictTypeChanged = isDictTypeChanged(jsonStr);

		// The JSON is stored and committed before it is applied, so it persists even if
		// processSettings later fails to parse it.
		GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor().putString("setting_values", jsonStr);
		GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor().commit();

		processSettings(jsonStr, isDictTypeChanged);

		result = true;
		return result;
	}

	public boolean getSettinigValues(HybridArgs args, CallbackContext callbackContext) {

		boolean result = true;

		// Returns "" when no settings were ever saved, and the page receives that empty string as
		// the success value.
		String currentSettingValuse = GlobalDictApplication.getGlobalDictApplication().getSettingStorePreference().getString(
				"setting_values", "");
		LogUtil.d("currentSettingValuse : " + currentSettingValuse);
		callbackContext.success(currentSettingValuse);

		return result;
	}

	public boolean getCurrentSystemLanguage(HybridArgs args, CallbackContext callbackContext) {

		boolean result = true;

		// Returns CommonUtil's system language value unchanged. processSettings uses the same
		// value as its fallback when "language" is missing.
		String currentSystemLanguage = CommonUtil.getSystemLanguageValue();

		callbackContext.success(currentSystemLanguage);

		return result;
	}

	public boolean getNetWorkStatus(HybridArgs args, CallbackContext callbackContext) {

		boolean result = true;

		int networkstatus = NetworkUtil.checkNetworkStatus();
		LogUtil.d("networkstatus " + networkstatus);

		// The numeric status is sent as a decimal string, not as a number.
		callbackContext.success(Integer.toString(networkstatus));
		return result;
	}

	public boolean isAppFirstInstall(HybridArgs args, CallbackContext callbackContext) {

		boolean result = false;

		// Only a MainActivity host can answer. Other hosts get no callback, and the method returns
		// false.
		if (this.hybridComponent.getActivity() instanceof MainActivity) {
			boolean isFirstInstall = ((MainActivity) this.hybridComponent.getActivity()).isAppFirstInstall();
			callbackContext.success(Boolean.toString(isFirstInstall));
			result = true;
		}

		return result;
	}

	public boolean getDownloadedDictList(HybridArgs args, CallbackContext callbackContext) {

		boolean result = true;

		// The array is logged and then passed whole to success, so the page receives a JSON array
		// rather than a string.
		JSONArray dictsAry = CommonUtil.getDownloadedDictList();
		LogUtil.d(dictsAry.toString());

		callbackContext.success(dictsAry);

		return result;
	}

	public boolean copyUrl(HybridArgs args, CallbackContext callbackContext) {
		boolean result = false;

		if (args.isNull(0)) {
			return result;
		}

		String copyText = args.optString(0);

		// Uses the older android.text ClipboardManager from the application context and replaces
		// the clipboard text with position 0.
		ClipboardManager cm = (ClipboardManager) GlobalDictApplication.getCurrentApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(copyText);
		result = true;

		return result;
	}

	public boolean gotoSystemNetworkSetting(HybridArgs args, CallbackContext callbackContext) {

		boolean result = true;

		// ACTION_SETTINGS opens the top-level system Settings screen, started directly from the
		// current activity without posting.
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		hybridComponent.getActivity().startActivity(intent);

		return result;
	}

	public boolean showSoftInputMethod(HybridArgs args, CallbackContext callbackContext) {

		boolean result = true;

		// Mirrors hideSoftInputMethod: MainActivity and SinglePageActivity each have their own
		// showSoftInputMethod, and other hosts are ignored.
		if (this.hybridComponent.getActivity() instanceof MainActivity) {
			this.hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((MainActivity) hybridComponent.getActivity()).showSoftInputMethod();
				}
			});
		} else if (this.hybridComponent.getActivity() instanceof SinglePageActivity) {
			this.hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((SinglePageActivity) hybridComponent.getActivity()).showSoftInputMethod();
				}
			});
		}

		return result;
	}

	public boolean hideSoftInputMethod(HybridArgs args, CallbackContext callbackContext) {

		boolean result = true;

		boolean shouldFocusInputArea = false;
		if (!args.isNull(0)) {
			// The focus flag defaults to false. Only MainActivity receives it;
			// SinglePageActivity's hide method takes no argument.
			shouldFocusInputArea = args.optBoolean(0);
		}

		final boolean shouldFocusInputAreaFinalValue = shouldFocusInputArea;

		if (this.hybridComponent.getActivity() instanceof MainActivity) {
			this.hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((MainActivity) hybridComponent.getActivity()).hideSoftInputMethod(shouldFocusInputAreaFinalValue);
				}
			});
		} else if (this.hybridComponent.getActivity() instanceof SinglePageActivity) {
			this.hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((SinglePageActivity) hybridComponent.getActivity()).hideSoftInputMethod();
				}
			});
		}

		return result;
	}

	private boolean isDictTypeChanged(String jsonStr) {

		boolean result = false;
		// A null, empty or unparsable string counts as unchanged. A missing "currentDict" reads as
		// "", which differs from any non-empty current value and so counts as a change.
		if (jsonStr != null && jsonStr.length() > 0) {
			try {
				JSONObject jsonObj = new JSONObject(jsonStr);
				String currentDict = jsonObj.optString("currentDict", "");

				String currentDictTypeAndSyc = CommonUtil.getCurrentDictTypeAndSyc();
				if (!currentDictTypeAndSyc.equals(currentDict)) {
					result = true;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	private void processSettings(String jsonStr, boolean isDictTypeChanged) {

		if (jsonStr != null && jsonStr.length() > 0) {
			try {
				JSONObject jsonObj = new JSONObject(jsonStr);
				// "language" defaults to the system language value and "keepScreen" defaults to
				// "close"; both fallbacks apply when the key is missing.
				String localeLangeStr = jsonObj.optString("language", CommonUtil.getSystemLanguageValue());
				final String keepScreenValue = jsonObj.optString("keepScreen", "close");

				if (isDictTypeChanged) {

					// The return value is discarded; the call is made before the native dictionary
					// is initialised and the pages are reloaded.
					CommonUtil.getCurrentDictTypeAndSyc();

					NcikuDictJni.initialNcikuDict();

					if (this.hybridComponent.getActivity() instanceof MainActivity) {
						this.hybridComponent.getActivity().runOnUiThread(new Thread() {
							@Override
							public void run() {
								((MainActivity) hybridComponent.getActivity()).reloadPages();
							}
						});

					}
				}

				// Posted for every host activity, not just MainActivity. Only the exact value
				// "open" adds FLAG_KEEP_SCREEN_ON; any other value clears it.
				this.hybridComponent.getActivity().runOnUiThread(new Thread() {
					@Override
					public void run() {
						if (keepScreenValue.equals("open")) {
							hybridComponent.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						} else {
							hybridComponent.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						}
					}
				});

				// Maps the three named values to locale codes: "English" to "en", "Indonesian" to
				// "in" and "zh_CN" to "zh". Any other value, such as "ko", is used unchanged as
				// the Locale language.
				switch (localeLangeStr) {
					case "English": {
						localeLangeStr = "en";
						break;
					}

					case "Indonesian": {
						localeLangeStr = "in";
						break;
					}

					case "zh_CN": {
						localeLangeStr = "zh";
						break;
					}
				}

				// The locale change, the reminder scheduling from the same JSON object and the
				// pronunciation sync run in that order on the calling thread. A JSON parse failure
				// skips all of them.
				CommonUtil.changeCurrentLocaleSetting(GlobalDictApplication.getCurrentApplicationContext(), new Locale(localeLangeStr));
				WordsUpUtil.issueWordsUpRemindersBySettings(jsonObj);
				CommonUtil.getE2idUsingOnlinePronStatusAndSync();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean setShouldPageCustomBackEvent(HybridArgs args, CallbackContext artCallback) {
		boolean result = false;
		if (args.isNull(0)) {
			return result;
		}

		final boolean shouldCustomBackEvent = args.optBoolean(0);

		if (this.hybridComponent.getActivity() instanceof MainActivity) {
			this.hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					// Any exception, including a failed cast, is caught inside the Runnable and
					// printed, so it cannot reach the UI thread's caller. A null current web view
					// is skipped.
					try {
						HybridWebView currentWebView = ((MainActivity) hybridComponent.getActivity()).getCurrentShownWebview();
						if (currentWebView != null) {
							currentWebView.setShouldWebpageCustomBackEvent(shouldCustomBackEvent);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		result = true;
		return result;
	}

	public boolean openWalkthroughPage(HybridArgs args, CallbackContext artCallback) {
		boolean result = false;
		if (args.isNull(0)) {
			return result;
		}

		// The suffix is passed unchanged to MainActivity.openWalkthroughPage. For other hosts
		// nothing happens, but true is still returned.
		final String walkThroughUrlSuffix = args.optString(0);

		if (this.hybridComponent.getActivity() instanceof MainActivity) {
			this.hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((MainActivity) hybridComponent.getActivity()).openWalkthroughPage(walkThroughUrlSuffix);
				}
			});
		}

		result = true;
		return result;
	}

	public boolean openPopupViewWithUrl(HybridArgs args, CallbackContext artCallback) {
		boolean result = true;

		if (args.isNull(0) || args.isNull(1) || args.isNull(2)) {
			result = false;
			return result;
		}

		// Positions 1 and 2 are read as JSON objects for the size and the attributes, and are
		// forwarded as they are to MainActivity's popup window.
		final String popupViewUrl = args.optString(0);
		final JSONObject sizeParam = args.optJSONObject(1);
		final JSONObject arributeParam = args.optJSONObject(2);

		if (this.hybridComponent.getActivity() instanceof MainActivity) {
			this.hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((MainActivity) hybridComponent.getActivity()).showPopupWindowWebviewWithUrl(popupViewUrl, sizeParam, arributeParam);
				}
			});
		}

		return result;
	}

	public boolean closePopupView(HybridArgs args, CallbackContext artCallback) {

		boolean result = true;
		// The counterpart of openPopupViewWithUrl. It closes MainActivity's popup web view and
		// returns true for any host.
		if (this.hybridComponent.getActivity() instanceof MainActivity) {
			this.hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((MainActivity) hybridComponent.getActivity()).closePopupWindowWebview();
				}
			});
		}
		return result;
	}

	public boolean closeWalkthroughPage(HybridArgs args, CallbackContext artCallback) {
		boolean result = true;
		// The counterpart of openWalkthroughPage. It acts only on MainActivity and returns true
		// regardless.
		if (this.hybridComponent.getActivity() instanceof MainActivity) {
			this.hybridComponent.getActivity().runOnUiThread(new Thread() {
				@Override
				public void run() {
					((MainActivity) hybridComponent.getActivity()).closeWalkthroughPage();
				}
			});
		}
		return result;
	}

	public boolean asyncSendLog(HybridArgs args, CallbackContext artCallback) {

		boolean result = false;
		if (args.isNull(0)) {
			return result;
		}

		final String logUrl = args.optString(0);
		// Any exception from StatsUtil is printed and swallowed, so true is returned even when
		// sending the log threw.
		try {
			StatsUtil.asyncSendLog(logUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		result = true;
		return result;
	}
}
