/*
 * Holds the app's server endpoints, phase and debug flag in one lazily created instance. The first
 * getInstance call builds it, runs each base URL through serverUrl so that a "globaldict.server"
 * system property can redirect placeholder hosts, and stores the results through private setters.
 * Later calls return the same object, and callers can only read the values through the getters.
 */
package com.naver.android.globaldict.util;

import android.util.DisplayMetrics;

import com.naver.android.globaldict.Global;
import com.naver.android.globaldict.GlobalDictApplication;

import java.util.regex.Matcher;

public class AppConfigUtil {
	
	private static AppConfigUtil appConfig;
	
	/**
	 * These initial values are only fallbacks. getInstance overwrites each of them, except where a
	 * setter drops a null or empty argument and keeps the field as it is.
	 */
	private String mResourceConfigUrl = "https://dict.example/linedict/android/100/config.dict";
	private String mPinghostUrl = "https://dict.example/linedict/ping";
	
	private String mHostUrl = "https://dict.example/linedict";
	private String mOnlineSearchUrlPrefix = "http://ac.dic.example";
	
	private String mPronEvalUrl = "http://ncall.example/eduvoice";
	
	private String mPhase = "real";
	private boolean mDebug = false;
	
	private AppConfigUtil()
	{
	}
	
	public static AppConfigUtil getInstance()
	{
		if(appConfig == null)
		{
			appConfig = new AppConfigUtil();
			
			appConfig.setPhase("real");
			// The base ends in a slash because setResourceConfigUrl appends the version code and
			// the config file name directly to it.
			appConfig.setResourceConfigUrl(serverUrl("https://dict.example/linedict/android/"));
			appConfig.setPinghostUrl(serverUrl("https://dict.example/linedict/ping"));
			appConfig.setHostUrl(serverUrl("https://dict.example/linedict"));
			appConfig.setOnlineSearchUrlPrefix(serverUrl("https://ac.dict.example"));
			appConfig.setPronEvalUrl(serverUrl("http://ncall.example/eduvoice"));
			appConfig.setDebug(false);
			
		}
		return appConfig;
	}
	
	/**
	 * When the system property "globaldict.server" is set (e.g. http://127.0.0.1:8765), the
	 * scheme and placeholder host of a "*.example" URL are replaced by it and the path stays; any
	 * other URL, or no property, gives the URL as it is.
	 */
	public static String serverUrl(String url)
	{
		String server = System.getProperty("globaldict.server");
		// Only a leading http or https scheme, plus a host ending in .example and an optional
		// port, is replaced. quoteReplacement stops any $ or backslash in the property from being
		// read as a group reference. A null url comes back as null.
		return (server == null || url == null) ? url : url.replaceFirst("^https?://[^/?#]*\\.example(:\\d+)?", Matcher.quoteReplacement(server));
	}
	
	private void setResourceConfigUrl(String resourceConfigUrl){
		
		if(resourceConfigUrl != null && resourceConfigUrl.length() > 0)
		{
			// The application context must already exist, because the version code and display
			// metrics are read from it.
			String versionCode = Integer.toString(CommonUtil.getAppVersionCode(GlobalDictApplication.getCurrentApplicationContext()));
			
			int cpu_count = Runtime.getRuntime().availableProcessors();
			DisplayMetrics dm = GlobalDictApplication.getCurrentApplicationContext().getResources().getDisplayMetrics();
			int screen_width = dm.widthPixels;
			int screen_height = dm.heightPixels;
			
			// With version code 120 on a 4-core 1080x1920 screen, the result is the base followed
			// by
			// 120/config.dict?app_code=<APP_CODE>&cpu_count=4&screen_width=1080&screen_height=1920.
			mResourceConfigUrl = resourceConfigUrl + versionCode + "/config.dict?"
					+ "app_code=" + Global.APP_CODE + "&cpu_count=" + cpu_count
					+ "&screen_width=" + screen_width + "&screen_height="
					+ screen_height;
			
		}
		
	}
	
	private void setPinghostUrl(String pinghostUrl){
		
		if(pinghostUrl != null && pinghostUrl.length() > 0)
		{
			mPinghostUrl = pinghostUrl;
		}
		
	}
	
	private void setPhase(String phase){
		
		if(phase != null && phase.length() > 0)
		{
			mPhase = phase;
		}
	}
	
	private void setDebug(boolean debug){
		mDebug = debug;
	}

	private void setHostUrl(String hostUrlStr){
		
		if(hostUrlStr != null && hostUrlStr.length() > 0)
		{
			mHostUrl = hostUrlStr;
		}
		
	}
	
	private void setOnlineSearchUrlPrefix(String onlineSearchUrlPrefix){
		// Unlike the ping, host and resource setters, this setter and setPronEvalUrl store null or
		// empty values as given.
		mOnlineSearchUrlPrefix = onlineSearchUrlPrefix;
	}
	
	private void setPronEvalUrl(String pronEvalUrlStr){
		mPronEvalUrl = pronEvalUrlStr;
	}

	public String getResourceConfigUrl(){
		return mResourceConfigUrl;
	}
	
	public String getPinghostUrl(){
		return mPinghostUrl;
	}
	
	public String getPhase(){
		return mPhase;
	}
	
	public boolean isDebug(){
		return mDebug;
	}

	public String getHostUrl(){
		return mHostUrl;
	}
	
	public String getOnlineSearchUrlPrefix(){
		return mOnlineSearchUrlPrefix;
	}
	
	public String getPronEvalUrl(){
		return mPronEvalUrl;
	}
	
}
