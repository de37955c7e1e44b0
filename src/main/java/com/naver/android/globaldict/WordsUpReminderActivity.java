/*
 * Shows a word-study reminder over the lock screen and posts a matching notification, both built
 * from one JSON study item passed in the launching intent. onCreate hands that JSON to
 * processStudyDataToshow, which randomly picks one of three presentations: an example sentence
 * with the word blanked out, a shortened list of meanings, or a hint line followed by the
 * headword. The chosen variant sets four fields: the left and right click-log names, the push data
 * type and the step type. The back key, both buttons and the notification read those fields later.
 * The right button and the notification both open LaunchActivity with a copy of the original
 * extras plus those values.
 */
package com.naver.android.globaldict;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.SuperscriptSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.StatsUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.regex.Pattern;

public class WordsUpReminderActivity extends Activity {
	public static final String STUDY_DATA_TAG = "studyData";
	public static final String STUDY_DATA_CATEGORY_TAG = "studyDataCategory";
	public static final String STUDY_DATA_CATEGORY_BASIC = "basic";
	public static final String STUDY_DATA_CATEGORY_INTERMEDIATE = "intermediate";
	public static final String STUDY_DATA_CATEGORY_EXPERT = "expert";
	public static final String STUDY_DATA_CATEGORY_ALLWORDS = "allwords";
	public static final String STUDY_NCLICK_NAME_TAG = "studyNclickName";
	public static final String STUDY_DATA_PUSH_TYPE_TAG = "studyDataPushType";
	public static final String STUDY_DATA_PUSH_TYPE_0 = "pushtype0";
	public static final String STUDY_DATA_PUSH_TYPE_1 = "pushtype1";
	
	public static final String STUDY_DATA_PUSH_DATA_TYPE_TAG = "studyDataPushDataType";
	public static final String STUDY_DATA_PUSH_DATA_TYPE_1 = "type1";
	public static final String STUDY_DATA_PUSH_DATA_TYPE_2 = "type2";
	public static final String STUDY_DATA_PUSH_DATA_TYPE_3 = "type3";
	
	public static final String STUDY_DATA_PUSH_STEP_TYPE_TAG = "studyDataStepType";
	public static final String STUDY_DATA_PUSH_STEP_TYPE_1 = "step1";
	public static final String STUDY_DATA_PUSH_STEP_TYPE_2 = "step2";
	
	
	/**
	 * These four fields get defaults at the start of processStudyDataToshow, so they hold the
	 * hint-variant values even if JSON parsing later throws.
	 */
	private String leftBtnNclickName;
	private String rightBtnNclickName;
	private String currentPushType;
	private String currentStepType;
	private TextView mStudyDataContentTV;
	/**
	 * Expects the launching intent to carry extras with the study JSON under STUDY_DATA_TAG. The
	 * content is built and the notification posted before the sound plays and the push count is
	 * logged.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// show over the lock screen and wake the device
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.wordsup_reminder);
		mStudyDataContentTV = (TextView)findViewById(R.id.reminder_study_data_content);
		String studyDataStr = getIntent().getExtras().getString(STUDY_DATA_TAG);
		processStudyDataToshow(studyDataStr);
		CommonUtil.playReminderSound("PushReminder", true);
		StatsUtil.sendnClickLogUsingClickName("wua.pushcount");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
		boolean bResult;
		// Back behaves like the left button: it logs the current close name, if any, and finishes
		// without a transition animation.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(leftBtnNclickName != null) {
				StatsUtil.sendnClickLogUsingClickName(leftBtnNclickName);
			}
			finish();
			overridePendingTransition(0, 0);
			bResult = true;
		} else {
			bResult = super.onKeyDown(keyCode, event);
		}
		return bResult;
	}
	
	public void onLeftBtnClick(View v) {
		if(leftBtnNclickName != null) {
			StatsUtil.sendnClickLogUsingClickName(leftBtnNclickName);
		}
		finish();
		overridePendingTransition(0, 0);
	}
	
	/**
	 * The extras are cloned so that adding the three keys does not change this activity's own
	 * intent. The copy tells LaunchActivity which variant was shown. This activity is not finished
	 * here.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onRightBtnClick(View v) {
		Intent launchIntent = new Intent(this, LaunchActivity.class);
		// FLAG_ACTIVITY_CLEAR_TASK, which needs FLAG_ACTIVITY_NEW_TASK, is only added when the
		// CommonUtil version check passes.
		if(CommonUtil.isGreaterThanHoneycomb()) {
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		Bundle currentExtras = (Bundle)getIntent().getExtras().clone();
		currentExtras.putString(STUDY_NCLICK_NAME_TAG, rightBtnNclickName);
		currentExtras.putString(STUDY_DATA_PUSH_DATA_TYPE_TAG, currentPushType);
		currentExtras.putString(STUDY_DATA_PUSH_STEP_TYPE_TAG, currentStepType);
		launchIntent.putExtras(currentExtras);
		startActivity(launchIntent);
		overridePendingTransition(0, 0);
	}
	
	/**
	 * The defaults (close1/study1, type1, step2) match the final hint branch, which is the only
	 * branch that leaves all four values untouched.
	 */
	private void processStudyDataToshow(String studyDataStr) {
		leftBtnNclickName = "wua.close1";
		rightBtnNclickName = "wua.study1";
		currentPushType = STUDY_DATA_PUSH_DATA_TYPE_1;
		currentStepType = STUDY_DATA_PUSH_STEP_TYPE_2;
		try {
			JSONObject studyData = new JSONObject(studyDataStr);
			SpannableStringBuilder contentSpan = new SpannableStringBuilder();
			SpannableStringBuilder notiContentSpan = new SpannableStringBuilder();
			
			// A uniform value in [0, 1) chooses the variant. Below 0.3 gives the example variant,
			// 0.3 up to 0.6 gives the meanings variant, and the rest gives the hint variant.
			double randomNum = Math.random();
			
			SpannableStringBuilder exampleContent = buildExampleWithTranslate(studyData);
			boolean isPushType0 = false;
			Bundle bundExtras = getIntent().getExtras();
			if(bundExtras != null) {
				String pushType = bundExtras.getString(STUDY_DATA_PUSH_TYPE_TAG);
				// A missing push type counts as pushtype1, so only an explicit pushtype0 turns on
				// the basic hint and blocks the example variant.
				if(pushType == null) {
					pushType = STUDY_DATA_PUSH_TYPE_1;
				}
				if(pushType.equals(STUDY_DATA_PUSH_TYPE_0)) {
					isPushType0 = true;
				}
			}
			// If the draw is below 0.3 but there is no usable example, or the push type is
			// pushtype0, control falls through to the hint branch, not the meanings branch. For
			// example, 0.2 with pushtype0 shows the basic hint.
			if(randomNum < 0.3 && exampleContent != null && !isPushType0) {
				contentSpan.append(exampleContent);
				notiContentSpan.append(exampleContent);
				leftBtnNclickName = "wua.close2";
				rightBtnNclickName = "wua.study2";
				currentPushType = STUDY_DATA_PUSH_DATA_TYPE_2;
				currentStepType = STUDY_DATA_PUSH_STEP_TYPE_1;
			} else if (randomNum >= 0.3 && randomNum < 0.6){
				String type3HintStr = getResources().getString(R.string.wordsup_push_msg2);
				SpannableStringBuilder menasWithOutEntry = buildMeansWithoutEntry(studyData);
				contentSpan.append(String.format(type3HintStr, menasWithOutEntry));
				notiContentSpan.append(String.format(type3HintStr, menasWithOutEntry));
				leftBtnNclickName = "wua.close3";
				rightBtnNclickName = "wua.study3";
				currentPushType = STUDY_DATA_PUSH_DATA_TYPE_3;
			} else {
				String hintStr;
				if(isPushType0) {
					hintStr = getResources().getString(R.string.wordsup_push_basic);
				} else {
					hintStr = getResources().getString(R.string.wordsup_push_msg);
				}
				contentSpan.append(hintStr);
				notiContentSpan.append(hintStr);
				// The spans cover only the hint text, from 0 to its length. The on-screen copy is
				// black at 16dp, while the notification copy is grey at 15dp. The headword
				// appended after the newline carries its own spans.
				contentSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 0, hintStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				contentSpan.setSpan(new AbsoluteSizeSpan(16, true), 0, hintStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				notiContentSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, hintStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				notiContentSpan.setSpan(new AbsoluteSizeSpan(15, true), 0, hintStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				contentSpan.append("\n");
				notiContentSpan.append("\n");
				SpannableStringBuilder entryName = buildEntryNameWithMean(studyData);
				contentSpan.append(entryName);
				notiContentSpan.append(entryName);
			}
			mStudyDataContentTV.setText(contentSpan);
			issueNotification(notiContentSpan);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts a notification whose text and tap action mirror what the screen shows. Tapping it
	 * opens LaunchActivity with the same extras the right button sends.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void issueNotification(SpannableStringBuilder contentSpan) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		
		mBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher));
		mBuilder.setSmallIcon(R.drawable.noti_ic);
		mBuilder.setContentTitle(getString(R.string.app_name));
		mBuilder.setContentText(contentSpan);
		mBuilder.setStyle(new NotificationCompat.BigTextStyle()
			.bigText(contentSpan));
		mBuilder.setAutoCancel(true);
		mBuilder.setChannelId("general_channel");
		Intent launchIntent = new Intent(this, LaunchActivity.class);
		if(CommonUtil.isGreaterThanHoneycomb()) {
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		Bundle currentExtras = (Bundle)getIntent().getExtras().clone();
		currentExtras.putString(STUDY_NCLICK_NAME_TAG, rightBtnNclickName);
		currentExtras.putString(STUDY_DATA_PUSH_DATA_TYPE_TAG, currentPushType);
		currentExtras.putString(STUDY_DATA_PUSH_STEP_TYPE_TAG, currentStepType);
		launchIntent.putExtras(currentExtras);
		// The current time, truncated to an int, serves as both the request code and the
		// notification id. Each reminder therefore gets its own notification. FLAG_CANCEL_CURRENT
		// then replaces any PendingIntent that matches on the same code.
		int uniqueFlag = (int)System.currentTimeMillis();
		PendingIntent pIntent = PendingIntent.getActivity(this, uniqueFlag, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		mBuilder.setContentIntent(pIntent);
		NotificationManager mNotifyMgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyMgr.notify(uniqueFlag, mBuilder.build());
	}
	
	/**
	 * Builds the headword from key "b", an optional superscript marker from "i", and a
	 * pronunciation chosen from the "f" list. A blank placeholder line follows for the learner to
	 * recall the meaning.
	 */
	private SpannableStringBuilder buildEntryNameWithMean(JSONObject objItem) {
		SpannableStringBuilder entryNameStr = new SpannableStringBuilder();
		entryNameStr.append(objItem.optString("b", ""));	//entry
		String sup = objItem.optString("i", "");	//sup
		// A marker of "0" counts as none. The superscript and 12dp spans cover only the last
		// character, so with entry "run" and marker "2", only the "2" is raised.
		if(sup.length() > 0 && !sup.equals("0")) {
			entryNameStr.append(sup);
			entryNameStr.setSpan(new SuperscriptSpan(), entryNameStr.length() - 1, entryNameStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			entryNameStr.setSpan(new AbsoluteSizeSpan(12, true), entryNameStr.length() - 1, entryNameStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		String pronStr = "";
		JSONArray pronList = objItem.optJSONArray("f");	//pron
		if(pronList != null && pronList.length() > 0) {
			// When several pronunciations match, the last one wins. A match is an item whose type
			// "c" maps to the default pronunciation type in Global.PRON_TYPE_MAP, or is "0", and
			// has non-empty text "d".
			for(int i = 0; i < pronList.length(); i++) {
				JSONObject pronItem = pronList.optJSONObject(i);
				if(pronItem != null) {
					String pronType = pronItem.optString("c", "");
					if(pronType.length() > 0) {
						if(CommonUtil.getDefaultPronByFastMode().equals(Global.PRON_TYPE_MAP.get(pronType)) || pronType.equals("0")) {
							String pron = pronItem.optString("d", "");
							if(pron.length() > 0) {
								pronStr = pron;
							}
						}
					}
				}
			}
		}
		if(pronStr.length() > 0) {
			pronStr = " [" + pronStr + "]";
			entryNameStr.append(pronStr);
			// The span starts one character after the appended text begins, skipping the leading
			// space. For " [rʌn]", which has length 6, the grey 15dp style covers "[rʌn]".
			entryNameStr.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), entryNameStr.length() - pronStr.length() + 1, entryNameStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			entryNameStr.setSpan(new AbsoluteSizeSpan(15, true), entryNameStr.length() - pronStr.length() + 1, entryNameStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		String itemMeanStr = "(          )";
		entryNameStr.append("\n");
		entryNameStr.append(itemMeanStr);
		return entryNameStr;
	}
	
	/**
	 * Uses only the first entry of the "r" list, with sentence "s" and translation "t". Returns
	 * null unless the entry name, the sentence and the translation are all non-empty. The caller
	 * treats null as no example.
	 */
	private SpannableStringBuilder buildExampleWithTranslate(JSONObject objItem) {
		SpannableStringBuilder exampleSpan = null;
		JSONArray exampleList = objItem.optJSONArray("r");
		if(exampleList != null && exampleList.length() > 0) {
			JSONObject exampleContent = exampleList.optJSONObject(0);
			String entryName = objItem.optString("b", "");
			String example = exampleContent.optString("s", "");
			String exampleTrans = exampleContent.optString("t", "");
			if(entryName.length() > 0 && example.length() > 0 && exampleTrans.length() > 0) {
				exampleSpan = new SpannableStringBuilder();
				// Pattern.quote makes characters in the entry name match literally, and (?i)
				// ignores case.
				String entryNameRex = "(?i)" + Pattern.quote(entryName);
				// The first pass blanks occurrences preceded by a space, and the second blanks
				// occurrences followed by a space. With entry "run", "Run fast and run home"
				// becomes "(_____) fast and (_____) home". An occurrence touching neither space is
				// kept. HTML in the sentence and translation is then parsed into styled text.
				example = example.replaceAll(" " + entryNameRex, " (_____)");
				exampleSpan.append(Html.fromHtml(example.replaceAll(entryNameRex + " ", "(_____) ")));
				exampleSpan.append("\n");
				exampleSpan.append(Html.fromHtml(exampleTrans));
			}
		}
		return exampleSpan;
	}
	
	/**
	 * Joins the "|"-separated meanings from "g" with commas. Each piece is HTML-decoded, and
	 * appending it to a StringBuilder keeps only its plain text. A missing key yields an empty
	 * result, because optString returns "".
	 */
	private SpannableStringBuilder buildMeansWithoutEntry(JSONObject objItem) {
		SpannableStringBuilder meansStrWithoutEntry = new SpannableStringBuilder();
		String itemMeanStr = objItem.optString("g");
		if(itemMeanStr != null) {
			String[] itemAry = itemMeanStr.split("\\|");
			StringBuilder meanStrBuilder = new StringBuilder();
			int itemAryLength = itemAry.length;
			for(int i = 0; i < itemAryLength; i++) {
				meanStrBuilder.append(Html.fromHtml(itemAry[i]));
				if(i + 1 < itemAryLength) {
					meanStrBuilder.append(",");
				}
			}
			
			String meanStr;
			// Anything over 20 characters keeps the first 21 and adds "...". A 25-character list
			// therefore becomes 24 characters.
			if(meanStrBuilder.length() > 20) {
				meanStr = meanStrBuilder.substring(0, 21);
				meanStr += "...";
			} else {
				meanStr = meanStrBuilder.toString();
			}
			
			meansStrWithoutEntry.append(meanStr);
		}
		
		return meansStrWithoutEntry;
	}
}
