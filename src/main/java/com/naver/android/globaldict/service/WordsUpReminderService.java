/*
 * Runs as a foreground service that, on each start, picks a study category from the intent extra
 * or the stored settings and asks WordsUpUtil for one study item. It then opens
 * WordsUpReminderActivity with that item and stops itself. Results come back on one of two
 * WeakHandler callbacks. studyDataHandler takes all-words results and, when they are empty, falls
 * back to the level holding the most word cards, or to a basic push limited by a seven-day
 * interval. allStudyDataHandler takes level results. The category and push-type fields are reset
 * in onStartCommand and read later by both handlers. A static partial wake lock is held from start
 * until onDestroy.
 */
package com.naver.android.globaldict.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.naver.android.globaldict.GlobalDictApplication;
import com.naver.android.globaldict.WordsUpReminderActivity;
import com.naver.android.globaldict.dbmanager.LineDictWordCardDBManager;
import com.naver.android.globaldict.util.WeakHandler;
import com.naver.android.globaldict.util.WordsUpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class WordsUpReminderService extends Service {
	/**
	 * 1000*60*60*24*7 = 604,800,000 ms, which is seven days and still fits in an int before
	 * widening to long.
	 */
	private static final long APPENDING_STUDY_DATA_NOTI_PUSH_INTERVAL_TIME = 1000 * 60 * 60 * 24 * 7;
	/**
	 * Key in the service's own private preferences file for the time a level-based reminder was
	 * last launched.
	 */
	private static final String APPENDING_STUDY_DATA_NOTI_PUSH_TIME_TAG = "APPENDING_STUDY_DATA_NOTI_PUSH_TIME_TAG";
	private String mStudyDataPushType = "pushtype1";
	private String mStudyDataCategory = "allwords";
	
	/**
	 * Receives the result of the all-words query; a non-empty result launches the activity, and an
	 * empty one chooses a level query instead.
	 */
	private WeakHandler studyDataHandler = new WeakHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case WordsUpUtil.STUDY_DATA_RESULT_BY_ENTRY_IDS:
				JSONArray studyDataResults = (JSONArray) msg.obj;
				if (studyDataResults.length() > 0) {

					Intent intent = new Intent(WordsUpReminderService.this, WordsUpReminderActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle bundExtras = new Bundle();
					// Only the first element is passed on, as a string.
					bundExtras.putString("studyData", studyDataResults.optString(0));
					bundExtras.putString("studyDataCategory", mStudyDataCategory);
					bundExtras.putString("studyDataPushType", mStudyDataPushType);
					intent.putExtras(bundExtras);

					startActivity(intent);
					stopSelf();
				} else {
					// Level numbers used by the level queries: type 1 in onStartCommand maps to
					// level 2, and type 3 maps to level 0.
					final int basicLevel = 2;
					final int intermediateLevel = 1;
					final int expertLevel = 0;

					int mostCountLevel = 2; //default = 2 --> 초급단어
					int mostCount = 0;
					// Keeps the level with the strictly largest card count, so ties go to the
					// lower index; counts 5, 5, 3 for levels 0, 1, 2 pick level 0 (expert).
					for (int i = 0; i < 3; i++) {
						int currentLevelCount = LineDictWordCardDBManager.getInstence().countWordCardNumsBylevel(i);

						if (currentLevelCount > 0) {
							if (currentLevelCount > mostCount) {
								mostCount = currentLevelCount;
								mostCountLevel = i;
							}
						}
					}

					if (mostCount > 0) {
						mStudyDataPushType  = "pushtype1";
						mStudyDataCategory = "basic";
						switch (mostCountLevel) {
							case expertLevel:
								mStudyDataCategory = "expert";
								WordsUpUtil.getStudyDataDependOnAllDataByLevel(expertLevel, 1, allStudyDataHandler, false);
								break;
							case intermediateLevel:
								mStudyDataCategory = "intermediate";
								WordsUpUtil.getStudyDataDependOnAllDataByLevel(intermediateLevel, 1, allStudyDataHandler, false);
								break;
							case basicLevel:
								mStudyDataCategory = "basic";
								WordsUpUtil.getStudyDataDependOnAllDataByLevel(basicLevel, 1, allStudyDataHandler, false);
								break;
							default:
								stopSelf();
								break;
						}
					}else {

						// No word cards at any level; a basic item is pushed only if the stored
						// time is older than the interval, and a missing key reads as 0, so the
						// first check always passes.
						SharedPreferences prefs = getSharedPreferences(WordsUpReminderService.class.getSimpleName(), MODE_PRIVATE);
						long latestedPushTime = prefs.getLong(APPENDING_STUDY_DATA_NOTI_PUSH_TIME_TAG, 0);

						if( System.currentTimeMillis() - latestedPushTime > APPENDING_STUDY_DATA_NOTI_PUSH_INTERVAL_TIME) {
							mStudyDataCategory = "basic";
							mStudyDataPushType  = "pushtype0";
							WordsUpUtil.getStudyDataDependOnAllDataByLevel(basicLevel, 1, allStudyDataHandler, false);
						}else {
							stopSelf();
						}
					}
				}

				break;
			default:
				stopSelf();
				break;
			}
			return true;
		}
	});

	/**
	 * Handles level query results and stops the service in every branch, whether or not anything
	 * was launched.
	 */
	private WeakHandler allStudyDataHandler = new WeakHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case WordsUpUtil.STUDY_DATA_RESULT_BY_LEVEL:
				JSONArray studyDataResults = (JSONArray) msg.obj;
				if (studyDataResults.length() > 0) {
					final SharedPreferences prefs = getSharedPreferences(WordsUpReminderService.class.getSimpleName(), MODE_PRIVATE);

					SharedPreferences.Editor edit = prefs.edit();
					// Stored for every non-empty level result, not only for pushtype0; the
					// seven-day check in studyDataHandler compares against this value.
					edit.putLong(APPENDING_STUDY_DATA_NOTI_PUSH_TIME_TAG, System.currentTimeMillis());
					edit.apply();

					Intent intent = new Intent(WordsUpReminderService.this, WordsUpReminderActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle bundExtras = new Bundle();
					bundExtras.putString("studyData", studyDataResults.optString(0));
					bundExtras.putString("studyDataCategory", mStudyDataCategory);
					bundExtras.putString("studyDataPushType", mStudyDataPushType);
					intent.putExtras(bundExtras);
					startActivity(intent);

				}
				stopSelf();
				break;
			default:
				stopSelf();
				break;
			}
			return true;
		}
	});

	@Override
	public void onCreate() {
		super.onCreate();
		Context context = this;
		String id = "general_channel";
		int notificationId = 168;

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, id);

		// Puts the service in the foreground at once, with an otherwise empty notification on the
		// general_channel channel.
		startForeground(notificationId, builder.build());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Held until onDestroy. Each start acquires it, but the lock is not reference-counted, so
		// the one release there frees it however many starts came.
		acquireWakelock(this);
		// Reset on every start because the handlers read these fields asynchronously after the
		// query returns.
		mStudyDataPushType  = "pushtype1";
		mStudyDataCategory = "allwords";
		String reminderType = intent.getStringExtra("WORDS_UP_REMINDER_TYPE");
		if (reminderType == null) {
			reminderType = obtainReminderTypeInSetting();
		}
		if (reminderType != null) {

			try {

				// Types 3, 2 and 1 map to levels 0, 1 and 2; 0 and any other number use the
				// word-card query. A non-numeric string is caught below, and no query is made.
				int reminderTypeValue = Integer.parseInt(reminderType);
				switch (reminderTypeValue) {
				case 3:
					mStudyDataCategory = "expert";
					WordsUpUtil.getStudyDataDependOnAllDataByLevel(0, 1, allStudyDataHandler, false);
					break;

				case 2:
					mStudyDataCategory = "intermediate";
					WordsUpUtil.getStudyDataDependOnAllDataByLevel(1, 1, allStudyDataHandler, false);
					break;

				case 1:
					mStudyDataCategory = "basic";
					WordsUpUtil.getStudyDataDependOnAllDataByLevel(2, 1, allStudyDataHandler, false);
					break;
				case 0:
				default:
					mStudyDataCategory = "allwords";
					WordsUpUtil.getStudyDataDependOnWordCardData(1, 0, 4, "", "", studyDataHandler, false, false);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}


		} else {
			// No type in the intent nor in the settings: nothing to query, so nothing would stop it.
			stopSelf();
		}
		// Runs on every start, whichever branch was taken above.
		GlobalDictApplication.getGlobalDictApplication().stopPingTimer();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		releaseWakelock(this);
		super.onDestroy();
	}

	public static final String LOCK_TAG_WORDSUP = "com.naver.globaldict.WordsUpReminderService.LOCK_NAME_WORDSUP";
	private static PowerManager.WakeLock wordsupWakeLock = null;

	/**
	 * The lock is shared statically across instances and created on first use.
	 */
	public static void acquireWakelock(Context c) {
		PowerManager.WakeLock lock = getLock(c);
		lock.acquire();
	}
	
	public static void releaseWakelock(Context c) {
		PowerManager.WakeLock lock = getLock(c);
		lock.release();
	}

	/**
	 * Synchronized so that concurrent first calls create only one lock; it is built from whichever
	 * context arrives first.
	 */
	private static synchronized PowerManager.WakeLock getLock(Context context) {
		if (wordsupWakeLock == null) {
			PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wordsupWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_TAG_WORDSUP);
			wordsupWakeLock.setReferenceCounted(false);
		}
		return (wordsupWakeLock);
	}
	/**
	 * Reads the JSON held under setting_values and returns wordsupReminderType, or "0" if that key
	 * is absent. It returns null when the stored string is empty or cannot be parsed.
	 */
	private String obtainReminderTypeInSetting() {

		String reminderType = null;
		String settingJsonStr = GlobalDictApplication.getGlobalDictApplication().getSettingStorePreference().getString("setting_values", "");
		int length = settingJsonStr != null ? settingJsonStr.length() : 0;
		if (length > 0) {
			try {
				JSONObject jsonObject = new JSONObject(settingJsonStr);
				reminderType = jsonObject.optString("wordsupReminderType", "0");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return reminderType;
	}

}
