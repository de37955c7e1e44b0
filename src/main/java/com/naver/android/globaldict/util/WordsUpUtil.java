/*
 * Schedules daily study reminders through AlarmManager and loads word study data, preferring the
 * server and falling back to the local word-card database. Reminder setup always cancels a fixed
 * set of request codes before registering new alarms from the settings JSON. The study-data
 * loaders run synchronously and return a JSONArray; their void overloads run them on a new Thread
 * and deliver the array as Message.obj to a WeakHandler under one of the three what codes. Every
 * online read goes through getStuydDataOnline, which turns any failure into an empty array, and
 * data fetched from the server is written back to the database.
 */
package com.naver.android.globaldict.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;

import com.naver.android.globaldict.GlobalDictApplication;
import com.naver.android.globaldict.dbmanager.LineDictWordCardDBManager;
import com.naver.android.globaldict.service.WordsUpReminderService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordsUpUtil {

	//what for message
	public static final int STUDY_DATA_RESULT_BY_ENTRY_IDS = 16;
	/**
	 * Message.what codes set by the background loaders: 16 for word-card based loads and their
	 * reloads, 17 for level-based loads and reloads, 34 for assigned entry ids.
	 */
	public static final int STUDY_DATA_RESULT_BY_LEVEL = 17;
	public static final int STUDY_DATA_RESULT_BY_ASSIGNED_ENTRY_IDS = 34;
	
	// service
	public static final String WORDS_UP_REMINDER_TYPE_TAG = "WORDS_UP_REMINDER_TYPE";

	/**
	 * Cancels every reminder slot first. Only when the current dictionary type is "enth" and
	 * wordsupReminder is "open" does it schedule one repeating alarm per valid hour/min entry; in
	 * every other case the method ends with all slots cancelled. A missing wordsupReminder counts
	 * as "close".
	 */
	public static void issueWordsUpRemindersBySettings(JSONObject settingJsonObj){
		String wordsupReminderStatus = settingJsonObj.optString("wordsupReminder", "close");

		// Cancels request codes 1–5, 11–15, 21–25 and 31–35, built as i*10 + j, the same decade
		// scheme the scheduling branches below use.
		for(int i = 0; i<4; i++){
			for(int j = 1; j<=5; j++){
				cancelWordsUpReminder(i*10 + j);
			}
		}

		if(CommonUtil.getCurrentDictTypeByFastMode().equals("enth")){
			if(wordsupReminderStatus.equals("open")){ //open
				//multiple periods
				JSONArray wordsupReminderPeriods = settingJsonObj.optJSONArray("wordsupReminderPeriods");

				// The per-period format takes precedence over the legacy single timer list
				// whenever wordsupReminderPeriods is non-empty.
				if(wordsupReminderPeriods != null && wordsupReminderPeriods.length() > 0){
					int reminderLength = wordsupReminderPeriods.length();
					for(int i = 0; i<reminderLength; i++){
						JSONObject reminderItem = wordsupReminderPeriods.optJSONObject(i);
						if(reminderItem != null && reminderItem.length() > 0){
							String type = reminderItem.optString("type", "");
							JSONArray timer = reminderItem.optJSONArray("timer");
							// A period with no type or no timers is skipped but still uses up its
							// index i, so later periods keep their codes in their own decade.
							if(type.length() > 0 && timer != null && timer.length() > 0){
								int timerLength = timer.length();
								for(int j = 0; j<timerLength; j++){
									JSONObject timerItem = timer.optJSONObject(j);
									if(timerItem != null){
										String hour = timerItem.optString("hour", "");
										String min = timerItem.optString("min", "");
										if(hour.length() > 0 && min.length() > 0){
											// The request code is period*10 + timer + 1, so the
											// first timer of the third period (i=2, j=0) gets 21.
											// A non-numeric hour or min makes parseInt throw
											// NumberFormatException out of this method.
											startWordsUpReminder(Integer.parseInt(hour), Integer.parseInt(min), i*10 + j + 1, type);
										}
									}
								}
							}
						}
					}
				} else{
					JSONArray reminderTimers = settingJsonObj.optJSONArray("wordsupReminderTimer");
					String wordsupReminderType = settingJsonObj.optString("wordsupReminderType", "0");
					if(reminderTimers != null && reminderTimers.length() > 0){
						// Legacy format: at most five timers are used, they get codes 1 to 5, and
						// all of them share wordsupReminderType, which defaults to "0".
						int reminderCount = (reminderTimers.length() > 5) ? 5 : reminderTimers.length();
						for(int i = 0; i<reminderCount; i++){
							JSONObject timerObj = reminderTimers.optJSONObject(i);
							if(timerObj != null){
								String hour = timerObj.optString("hour", "");
								String min = timerObj.optString("min", "");
								if(hour.length() > 0 && min.length() > 0){
									startWordsUpReminder(Integer.parseInt(hour), Integer.parseInt(min), i+1, wordsupReminderType);
								}
							}
						}
					} 
				}
			} 
		}
	}

	/**
	 * Builds a PendingIntent with the same target service, flags and request code as
	 * startWordsUpReminder. PendingIntent matching ignores extras, so this cancels the slot's
	 * alarm whatever reminder type it carried.
	 */
	public static void cancelWordsUpReminder(int requestCode){
		AlarmManager manager = (AlarmManager)GlobalDictApplication.getCurrentApplicationContext().getSystemService(
				Context.ALARM_SERVICE);
		Intent reminderServiceIntent = new Intent(GlobalDictApplication.getCurrentApplicationContext(), WordsUpReminderService.class);
		reminderServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		PendingIntent pendingIntent;
		// The same API-level split appears in startWordsUpReminder, so both sides build the same
		// kind of PendingIntent: a foreground-service one from Android O on, a plain service one
		// before that.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			pendingIntent = PendingIntent.getForegroundService(GlobalDictApplication.getCurrentApplicationContext(), requestCode, reminderServiceIntent,PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			pendingIntent = PendingIntent.getService(GlobalDictApplication.getCurrentApplicationContext(), requestCode, reminderServiceIntent,PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		manager.cancel(pendingIntent);
	}
	/**
	 * Registers a daily RTC_WAKEUP alarm at hours:minutes local time that starts
	 * WordsUpReminderService. reminderType is passed as an extra only when it is non-empty.
	 * Reusing a request code replaces the earlier alarm in that slot.
	 */
	public static void startWordsUpReminder(int hours, int minutes, int requestCode, String reminderType){
		AlarmManager manager = (AlarmManager)GlobalDictApplication.getCurrentApplicationContext().getSystemService(
				Context.ALARM_SERVICE);
		Intent reminderServiceIntent = new Intent(GlobalDictApplication.getCurrentApplicationContext(), WordsUpReminderService.class);
		reminderServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if(reminderType != null && reminderType.length() > 0){
			reminderServiceIntent.putExtra(WORDS_UP_REMINDER_TYPE_TAG, reminderType); //put WORDSUP reminder
		}

		PendingIntent pendingIntent;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			pendingIntent = PendingIntent.getForegroundService(GlobalDictApplication.getCurrentApplicationContext(), requestCode, reminderServiceIntent,PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			pendingIntent = PendingIntent.getService(GlobalDictApplication.getCurrentApplicationContext(), requestCode, reminderServiceIntent,PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		
		Calendar calendar = Calendar.getInstance();
		
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based and the GregorianCalendar constructor takes it the same
		// way, so the date passes through unchanged; the log line shows the zero-based month.
		int month = calendar.get(Calendar.MONTH);
		int date = calendar.get(Calendar.DATE);
		
		LogUtil.d(year + " " + month + " " + date + " " + hours + " " + minutes);
		
		GregorianCalendar dt = new GregorianCalendar(year, month, date, hours, minutes);
		
		long oneDayMillis = 24*60*60*1000;
		long startTime = dt.getTimeInMillis();
		
		// A time already past today moves to tomorrow. At 21:00, hours=20 and minutes=30 give
		// today 20:30, which is earlier, so the first alarm fires tomorrow at 20:30 and then every
		// 24 hours.
		if(startTime < System.currentTimeMillis()){
			startTime += oneDayMillis;
		}
		
		manager.setRepeating(AlarmManager.RTC_WAKEUP, startTime, oneDayMillis, pendingIntent );
	}
	
	/**
	 * Synchronously asks the server to assign entry ids to word cards the database holds only
	 * assembled ids for, then stores the returned pairs. It makes a blocking HTTP call, so callers
	 * run it on background threads. Nothing is sent when no card lacks an entry id.
	 */
	public static void sychWordCardEntryId(){
		JSONArray assembleIds = LineDictWordCardDBManager.getInstence().searchAllAssembledIdsLackOfEntryId();
		
		if(assembleIds.length() >= 1){
			LogUtil.d(assembleIds);
			
			HttpClient client = new DefaultHttpClient();
			HttpPost generateIdPost = new HttpPost(AppConfigUtil.getInstance().getHostUrl() + "/" + CommonUtil.getCurrentDictTypeByFastMode() + "/getentryid"); 
			
			List<NameValuePair> generateIdPostValues = new ArrayList<NameValuePair>();
			// The whole id array is sent as one form field holding its JSON text, encoded as
			// UTF-8.
			generateIdPostValues.add(new BasicNameValuePair("assembleIds", assembleIds.toString()));
			
			try {
				generateIdPost.setEntity(new UrlEncodedFormEntity(generateIdPostValues, HTTP.UTF_8));
				HttpResponse generateIdResponse = client.execute(generateIdPost);
				
				int statusCode = generateIdResponse.getStatusLine().getStatusCode();
				
				// Any non-200 status jumps to the catch, which only prints the error and leaves
				// the database untouched.
				if ( HttpStatus.SC_OK == statusCode ) {  // only 200
				} else {
					throw new Exception("bookmark post request is failed!!!");
				}
				
				String result = EntityUtils.toString(generateIdResponse.getEntity());
				
				LogUtil.d(result);
				// An empty body leaves the cards as they were; a body that is not a JSON array
				// throws JSONException, which the same catch handles.
				if(result.length() > 0){
					JSONArray assembleIdsWithEntryIds = new JSONArray(result);
					LineDictWordCardDBManager.getInstence().batchUpdateWordCardEntryId(assembleIdsWithEntryIds);
				}
			} catch(Exception e){
				e.printStackTrace();
			} finally {
				// The client is shut down on every path, including failures.
				client.getConnectionManager().shutdown();
			}
		}
	}
	

	/**
	 * On a background thread, fetches a six-item batch and delivers at most one replacement item
	 * that is not in excludingEntryIds, or an empty array, under what 16.
	 */
	public static void reloadStudyDataDependOnWordCardData(final JSONArray excludingEntryIds, final int filterIndex, final int orderIndex, final String filterDataType, final String filterDataTypeValue, final WeakHandler studyDataHandler){
		new Thread() {
			public void run() {
				// Appending is on here, so a short batch may be topped up with level-2 items
				// before filtering.
				JSONArray studyDataResult = getStudyDataDependOnWordCardData(6, filterIndex, orderIndex, filterDataType, filterDataTypeValue, true); // pre packging more, for cases where multiple overlapping
				
				JSONArray resultAry = processStudyDataForReloading(studyDataResult, excludingEntryIds);
				
				Message msg = Message.obtain();
				msg.what = STUDY_DATA_RESULT_BY_ENTRY_IDS;
				msg.obj = resultAry;
				studyDataHandler.sendMessage(msg);
			}
		}.start();
	}
	
	public static void reloadStudyDataDependOnAllDataByLevel(final int level, final JSONArray excludingEntryIds, final WeakHandler studyDataHandler){
		new Thread() {
			public void run() {
				JSONArray studyDataResult = getStudyDataDependOnAllDataByLevel(level, 6); // pre packging more, for cases where multiple overlapping
				
				JSONArray resultAry = processStudyDataForReloading(studyDataResult, excludingEntryIds);
				
				Message msg = Message.obtain();
				msg.what = STUDY_DATA_RESULT_BY_LEVEL;
				msg.obj = resultAry;
				studyDataHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Returns at most one item: the first one whose "a" value is absent from the excluded list.
	 * For items a=7, a=3, a=9 with excluded [7], the result is [a=3]. An item without "a" throws
	 * JSONException and is skipped. An empty result means every item was excluded or invalid.
	 */
	private static JSONArray processStudyDataForReloading(JSONArray studyDataResult, JSONArray excludingEntryIds){
		JSONArray resultAry = new JSONArray();
		String currentItemId;
		
		ArrayList<String> excludingEntryIdsArryList = new ArrayList<String>();
		int excludingNums = excludingEntryIds.length();
		for(int i = 0; i<excludingNums; i++){
			// optString gives non-string entries as their string form and missing ones as empty
			// strings.
			excludingEntryIdsArryList.add(excludingEntryIds.optString(i, ""));
		}
		for(int j = 0; j<studyDataResult.length() ; j++){
			try {
				JSONObject itemObj = studyDataResult.getJSONObject(j);
				currentItemId = itemObj.getString("a");
				
				if(excludingEntryIdsArryList.indexOf(currentItemId) < 0){
					resultAry.put(itemObj);
					break;
				}
			} catch(JSONException e){
				e.printStackTrace();
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		return resultAry;
	}
	
	/**
	 * Runs the seven-argument loader on a new thread and posts its array under what 16.
	 */
	public static void getStudyDataDependOnWordCardData(final int nums, final int filterIndex, final int orderIndex, final String filterDataType, final String filterDataTypeValue, final WeakHandler studyDataHandler, final boolean isApendingData, final boolean isOnlineFirst){
		new Thread() {
			public void run() {
				super.run();
				
				JSONArray studyDataResult = getStudyDataDependOnWordCardData(nums, filterIndex, orderIndex, filterDataType, filterDataTypeValue, isApendingData, isOnlineFirst);
				
				Message msg = Message.obtain();
				msg.what = STUDY_DATA_RESULT_BY_ENTRY_IDS;
				msg.obj = studyDataResult;
				studyDataHandler.sendMessage(msg);
			}
		}.start();
	}
	
	public static JSONArray getStudyDataDependOnWordCardData(int nums, int filterIndex, int orderIndex, String filterDataType, String filterDataTypeValue, boolean isApendingData){
		return getStudyDataDependOnWordCardData(nums, filterIndex, orderIndex, filterDataType, filterDataTypeValue, isApendingData, true);
	}
	
	/**
	 * Synchronous loader that works in stages: sync entry ids, sample nums*2 random cards, try a
	 * fast online fetch, fall back to the local database, retry online slowly if still short, then
	 * optionally top up from level-2 data. It returns at most nums items, and fewer when every
	 * source comes up short.
	 */
	public static JSONArray getStudyDataDependOnWordCardData(int nums, int filterIndex, int orderIndex, String filterDataType, String filterDataTypeValue, boolean isApendingData, boolean isOnlineFirst){
		int networkAvailableInt = NetworkUtil.checkNetworkStatus();
		// Any non-zero status from NetworkUtil counts as online.
		boolean isNetworkAvailable = ( networkAvailableInt != 0 ) ? true : false;
		
		if(isNetworkAvailable){
			// Entry ids are synced first, before the database is sampled below.
			sychWordCardEntryId();
		}
		
		// Stays true only while the results come from the server; data read from the local
		// database is never written back.
		boolean isStudyDataShouldBeSyching2DB = true;
		
		JSONArray studyDataResult = new JSONArray();
		JSONArray results = new JSONArray();
		
		// Twice nums ids are sampled as headroom. The LinkedHashMap keeps the sampling order, and
		// the whole map is later passed to batchInsertStudyData.
		LinkedHashMap<String, String> entryIdLevelMaps = LineDictWordCardDBManager.getInstence().searchEntryIdHavingLevelRandom(nums*2, filterIndex, orderIndex, filterDataType, filterDataTypeValue); // pre packging more, for cases where multiple overlapping
		Set<String> entryIds = entryIdLevelMaps.keySet();
		
		if(isNetworkAvailable && isOnlineFirst){
			// Fast mode uses 500 ms to connect and 1000 ms to read. Any failure returns an empty
			// array, which leads to the local fallback below.
			results = getStudyDataDependOnWordCardDataOnline(entryIds, true);
		}
		
		if(results.length() < 1){
			results = LineDictWordCardDBManager.getInstence().searchStudyDataWithEntryIdInWordCardRandom(nums*2, filterIndex, orderIndex, filterDataType, filterDataTypeValue);
			
			isStudyDataShouldBeSyching2DB = false;
		}
		
		// Reached when fewer than nums items are at hand and a network is available.
		if(results.length() < nums && isNetworkAvailable){
			if(results.length() < 1){ // no local data either: collect more entry ids and query the server again with a longer timeout
				LinkedHashMap<String, String> secondEntryIdLevelMaps = LineDictWordCardDBManager.getInstence().searchEntryIdHavingLevelRandom(nums*2, filterIndex, orderIndex, filterDataType, filterDataTypeValue); // pre packging more, for cases where multiple overlapping
				// putAll merges the second sample, so an id drawn twice collapses to one key; with
				// nums=3 the request carries up to 12 distinct ids.
				entryIdLevelMaps.putAll(secondEntryIdLevelMaps);
				JSONArray secondResults = getStudyDataDependOnWordCardDataOnline(entryIdLevelMaps.keySet(), false);
				
				// Only the first nums server items are copied into the result, but the whole
				// secondResults array replaces results for the database write.
				int secondResultLength = secondResults.length() > nums ? nums : secondResults.length();
				
				for(int i = 0; i< secondResultLength; i++){
					try {
						if(studyDataResult.length() >= nums){
							break;
						}
						JSONObject item = (JSONObject) secondResults.get(i);
						
						studyDataResult.put(item); 
					} catch(JSONException e){
						e.printStackTrace();
					}
				}
				
				if(secondResults.length() > 0){
					results = secondResults;
					isStudyDataShouldBeSyching2DB = true;
				}
			} else {
				// Results are non-empty but short, so all of them are copied and the top-up below
				// supplies the rest.
				int rstLength = results.length();
				
				for(int index = 0; index<rstLength; index++){
					try {
						JSONObject item = (JSONObject) results.get(index);
						
						studyDataResult.put(item); 
					} catch(JSONException e){
						e.printStackTrace();
					}
				}
			}
		} else {
			// There are enough items, or there is no network, so the first nums are copied.
			// Offline with fewer than nums, each index past the end throws a caught JSONException,
			// so only the available items are copied. For example, nums=3 with six fast online
			// items copies three and later stores all six.
			for(int index = 0; index<nums; index++){
				try {
					JSONObject item = (JSONObject) results.get(index);
					
					studyDataResult.put(item); 
				} catch(JSONException e){
					e.printStackTrace();
				}
			}
		}
		
		// Level-2 items are added only if that source covers the whole shortfall; a partial extra
		// batch is dropped. That loader may also write its own items to the database.
		if(studyDataResult.length() < nums && isApendingData){
			int neededNums = nums - studyDataResult.length();
			JSONArray extraResults = getStudyDataDependOnAllDataByLevel(2, neededNums);			
			if(extraResults.length() >= neededNums){
				for(int i = 0; i<neededNums; i++){
					try {
						studyDataResult.put(extraResults.get(i)); 		
					} catch(JSONException e){
						e.printStackTrace();
					}
				}
			}
		}
		
		// The full results array is stored, not only the nums items that are returned.
		if(isStudyDataShouldBeSyching2DB && results.length() > 0){
			LineDictWordCardDBManager.getInstence().batchInsertStudyData(results, entryIdLevelMaps);
		}
		
		return studyDataResult;
	}
	
	/**
	 * Background form of the loader below; it delivers the array under what 34.
	 */
	public static void getStudyDataByAssignedEntryIds(final JSONArray entryIdsArray, final WeakHandler studyDataHandler){
		new Thread() {
			public void run() {
				super.run();
				JSONArray studyDataResults = getStudyDataByAssignedEntryIds(entryIdsArray);
				
				Message msg = Message.obtain();
				msg.what = STUDY_DATA_RESULT_BY_ASSIGNED_ENTRY_IDS;
				msg.obj = studyDataResults;
				studyDataHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Sends one GET to selectentrybyids with comma-joined ids and 5000 ms timeouts. An empty input
	 * returns an empty array without any request. When getString throws for an index, that id is
	 * left out but its separating comma is still added.
	 */
	public static JSONArray getStudyDataByAssignedEntryIds(JSONArray entryIdsArray){
		JSONArray studyData = new JSONArray();
		String assignedEntryIdStr = "";
		
		int idsSize = entryIdsArray.length();
		if(idsSize > 0){
			for(int i = 0; i<idsSize; i++){
				try {
				assignedEntryIdStr += entryIdsArray.getString(i);
				} catch(Exception e){
					e.printStackTrace();
				}
				if(i < idsSize-1){
					assignedEntryIdStr += ",";
				}
			}
			
			String urlHeader = AppConfigUtil.getInstance().getHostUrl() + "/" + CommonUtil.getCurrentDictTypeByFastMode() + "/";
			String urlReq = "selectentrybyids?";
			String paramStr = "entry_ids=";
			
			String fullUrl = urlHeader + urlReq + paramStr + assignedEntryIdStr;
			
			studyData = getStuydDataOnline(fullUrl, 5000, 5000);
		}
		return studyData;
	}

	public static void getStudyDataDependOnAllDataByLevel(final int level, final int nums, final WeakHandler studyDataHandler, final boolean isOnlineFirst){
		new Thread() {
			public void run() {
				super.run();
				JSONArray studyDataResults = getStudyDataDependOnAllDataByLevel(level, nums, isOnlineFirst);
				
				Message msg = Message.obtain();
				msg.what = STUDY_DATA_RESULT_BY_LEVEL;
				msg.obj = studyDataResults;
				studyDataHandler.sendMessage(msg);
			}
		}.start();
	}
	
	public static JSONArray getStudyDataDependOnAllDataByLevel(int level, int nums){
		return getStudyDataDependOnAllDataByLevel(level, nums, true);
	}
	
	/**
	 * Same staged pattern as the word-card loader but by level: a fast online fetch, a random
	 * local fallback, then a slow online retry that replaces the current array only when it
	 * returns at least nums items. The array is returned as received, without trimming to nums.
	 */
	public static JSONArray getStudyDataDependOnAllDataByLevel(int level, int nums, boolean isOnlineFirst){
		int networkAvailableInt = NetworkUtil.checkNetworkStatus();
		boolean isNetworkAvailable = ( networkAvailableInt != 0 ) ? true : false;
		
		boolean isStudyDataShouldBeSyching2DB = true;
		
		JSONArray studyDataResults = new JSONArray();
		
		if(isNetworkAvailable && isOnlineFirst){
			studyDataResults = getStudyDataDependOnAllDataByLevelOnline(level, nums, true);
		}
		
		if(studyDataResults.length() < 1){
			studyDataResults = LineDictWordCardDBManager.getInstence().searchStudyDataByLevelRandom(level, nums);
			
			isStudyDataShouldBeSyching2DB = false;
		}
		
		if(studyDataResults.length() < nums && isNetworkAvailable){
			JSONArray secondStudyDataResults = getStudyDataDependOnAllDataByLevelOnline(level, nums, false);
			if(secondStudyDataResults.length() >= nums){
				studyDataResults = secondStudyDataResults;
				isStudyDataShouldBeSyching2DB = true;
			}
		}
		
		// Server data is stored with the level given as its decimal string; locally read data
		// skips this write.
		if(isStudyDataShouldBeSyching2DB){
			LineDictWordCardDBManager.getInstence().batchInsertStudyData(studyDataResults, Integer.toString(level));
		}
		
		return studyDataResults;
	}
	
	/**
	 * Joins the set in iteration order with commas, so {101, 205} gives entry_ids=101,205. An
	 * empty set returns an empty array without any request. The flag chooses the 500/1000 ms fast
	 * timeouts or the 5000/5000 ms ones.
	 */
	public static JSONArray getStudyDataDependOnWordCardDataOnline(Set<String> entryIdsSet, boolean isFastResponseOnly){
		JSONArray studyData = new JSONArray();
		String randomsEntryIdStr = "";
		
		int idsSize = entryIdsSet.size();
		if(idsSize > 0){
			Iterator<String> itor = entryIdsSet.iterator();
			while(itor.hasNext()){
				randomsEntryIdStr += itor.next();
				if(itor.hasNext()){
					randomsEntryIdStr += ",";
				}
			}
			
			String urlHeader = AppConfigUtil.getInstance().getHostUrl() + "/" + CommonUtil.getCurrentDictTypeByFastMode() + "/";
			String urlReq = "selectentrybyids?";
			String paramStr = "entry_ids=";
			
			String fullUrl = urlHeader + urlReq + paramStr + randomsEntryIdStr;
			
			if(isFastResponseOnly){
				studyData = getStuydDataOnline(fullUrl, 500, 1000);
			} else {
				studyData = getStuydDataOnline(fullUrl, 5000, 5000);
			}
		}
		return studyData;
	}
	
	/**
	 * Asks for nums entries of the given wordbook type; level 2 with nums 4 gives
	 * wordbook_type=2&page_size=4.
	 */
	public static JSONArray getStudyDataDependOnAllDataByLevelOnline(int level, int nums, boolean isFastResponseOnly){
		String urlHeader = AppConfigUtil.getInstance().getHostUrl() + "/" + CommonUtil.getCurrentDictTypeByFastMode() + "/";
		String urlReq = "selectwordbookentry?";
		String paramStr = "wordbook_type=" + level + "&page_size=" + nums;
		
		String fullUrl = urlHeader + urlReq + paramStr;
		
		JSONArray studyData;
		
		if(isFastResponseOnly){
			studyData = getStuydDataOnline(fullUrl, 500, 1000);
		} else {
			studyData = getStuydDataOnline(fullUrl, 5000, 5000);
		}
		
		return studyData;
	}
	
	/**
	 * Sends a single GET whose body must be a JSON array. A timeout, a non-200 status, an I/O
	 * error or a body that is not an array all produce an empty array, which callers treat as the
	 * cue to fall back. Timeouts are in milliseconds, and a fresh client is created for each call
	 * and shut down in the finally block.
	 */
	private static JSONArray getStuydDataOnline(String fullUrl, int connTimeOut, int soTimeOut){
		JSONArray studyData = new JSONArray();
		
		HttpParams httpParams = new BasicHttpParams(); 
		HttpConnectionParams.setConnectionTimeout(httpParams, connTimeOut); 
		HttpConnectionParams.setSoTimeout(httpParams, soTimeOut);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		
		HttpGet httpGetReq = new HttpGet(fullUrl);
		
		try {
			HttpResponse response = httpClient.execute(httpGetReq);

			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				String result = EntityUtils.toString(response.getEntity());
				studyData = new JSONArray(result);
				LogUtil.d(studyData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		return studyData;
	}
}
