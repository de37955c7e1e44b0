/*
 * The Java side of a native dictionary engine. It keeps one shared instance and, whenever that
 * instance is created, initialises the native side and registers the ordered index files on the SD
 * card for the current dictionary type. getInstance creates the instance lazily, while
 * initialNcikuDict always replaces it and reruns the setup. Setup runs in this order:
 * initNcikuInstence, then insertDict for each file, then inital. After that, the native methods
 * look up words and return match counts, entry summaries and HTML.
 */
package com.naver.android.globaldict.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.naver.android.globaldict.Global;
import com.naver.android.globaldict.GlobalDictApplication;

import java.io.File;

public class NcikuDictJni {
	private static NcikuDictJni ncikuDictJni = null;

	/**
	 * Unlike getInstance, this discards any existing instance and registers the files again.
	 */
	public synchronized static void initialNcikuDict() {
		ncikuDictJni = new NcikuDictJni();
		initNcikuEnvironment();
		
	}

	public  synchronized static NcikuDictJni getInstance() {
		if (ncikuDictJni == null) {
			ncikuDictJni = new NcikuDictJni();
			initNcikuEnvironment();
		}

		return ncikuDictJni;
	}

	private static void initNcikuEnvironment() {

		ncikuDictJni.initNcikuInstence();

		insertFile();
	}


	private static void insertFile() {
		String currentDictType = CommonUtil.getCurrentDictTypeAndSyc();

		// The "cnen" type uses four index files; every other type uses the single
		// "<type>_ordered.ifo".
		if (currentDictType.equals("cnen")) {

			insertCnEnDataFiles(currentDictType);

		} else {

			insertDataFiles(currentDictType);
		}
	}

	private static void insertDataFiles(String currentDictType) {

		String searchOrderPath = CommonUtil.getSDCardDir()
				+ Global.RES_ROOT_PATH + "dbRes/" + currentDictType
				+ "/"+currentDictType+"_ordered.ifo";
		File searchOrderFile = new File(searchOrderPath);

		// For "enid" only, a missing file is looked for again under the "iden" folder.
		if (!searchOrderFile.exists() && currentDictType.equals("enid")) {
			//if not exists , check /dbRes/iden/enid_ordered.ifo
			searchOrderPath = CommonUtil.getSDCardDir() + Global.RES_ROOT_PATH
					+ "dbRes/iden/enid_ordered.ifo";
			searchOrderFile = new File(searchOrderPath);

		}

		if (searchOrderFile.exists()) {
			ncikuDictJni.insertDict(searchOrderPath);
			boolean flag = ncikuDictJni.inital();
			if (flag) {
				LogUtil.d("Dict data initialize success.");
			}
		} else {//如果词典数据不存在，就清除当前词典库的下载标志位。
			// With no index file, inital is not called. The preferences named after DownLoadUtil
			// get "RESOURCE_DOWNLOAD_COMPLETE" set to false and "<type>_dbRes_autoComplete" set to
			// 0.
			SharedPreferences storePreference = GlobalDictApplication
					.getCurrentApplicationContext().getSharedPreferences(
							DownLoadUtil.class.getSimpleName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor storePreferenceEditor = storePreference.edit();
			storePreferenceEditor.putBoolean("RESOURCE_DOWNLOAD_COMPLETE",
					false);

			storePreferenceEditor.putInt(currentDictType
					+ "_dbRes_autoComplete", 0);

			storePreferenceEditor.apply();
		}
	}

	private static void insertCnEnDataFiles(String cnenDictType) {

		String pinyin01OrderPath = CommonUtil.getSDCardDir()
				+ Global.RES_ROOT_PATH + "dbRes/" + cnenDictType
				+ "/cnen_pinyin01ordered.ifo";
		String pinyin02OrderPath = CommonUtil.getSDCardDir()
				+ Global.RES_ROOT_PATH + "dbRes/" + cnenDictType
				+ "/cnen_pinyin02ordered.ifo";
		String zhEnOrderPath = CommonUtil.getSDCardDir()
				+ Global.RES_ROOT_PATH + "dbRes/" + cnenDictType
				+ "/cnen_alldataordered.ifo";
		String zhongwenOrderPath = CommonUtil.getSDCardDir()
				+ Global.RES_ROOT_PATH + "dbRes/" + cnenDictType
				+ "/cnen_zhongwenordered.ifo";

		File pinyin01OrderFile = new File(pinyin01OrderPath);
		File pinyin02OrderFile = new File(pinyin02OrderPath);
		File zhEnOrderFile = new File(zhEnOrderPath);
		File zhongwenOrderFile = new File(zhongwenOrderPath);

		// Registration needs all four files; if any is missing, none is registered, yet inital at
		// the end still runs and no download flag is reset.
		if (pinyin01OrderFile.exists() && pinyin02OrderFile.exists()
				&& zhEnOrderFile.exists() && zhongwenOrderFile.exists()) {
			// Files are registered in this fixed order: all-data, zhongwen, pinyin01, pinyin02.
			ncikuDictJni.insertDict(zhEnOrderPath);
			ncikuDictJni.insertDict(zhongwenOrderPath);
			ncikuDictJni.insertDict(pinyin01OrderPath);
			ncikuDictJni.insertDict(pinyin02OrderPath);
		}

		boolean flag = ncikuDictJni.inital();
		if (flag) {
			LogUtil.d("Dict data initialize success.");
		}

	}

	public native void initNcikuInstence();

	public native long getMatchNum();

	public native boolean lookup(int startIndex, String word);
	
	public native boolean getItemIntroInfo(long index, long count, NcikuDictInfo ncikuDictInfo);

	public native String getItemHtml(long index, long count);

	public native String getItemHtmlFromEntryid(long index, long count);

	/**
	 * Same arguments as the String-returning overload plus a file name, returning a success flag
	 * instead of the HTML.
	 */
	public native boolean getItemHtml(long index, long count, String filename);

	public native boolean inital();

	public native long getToolTipMatchNum();

	public native boolean toolTipLookup(int startIndex, String keyword);

	public native boolean getToolTipItemIntroInfo(long index, long count, NcikuDictInfo ncikuDictInfo);

	public native void insertDict(String searchOrderPath);

}
