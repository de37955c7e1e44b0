/*
 * Loads a banner image off the UI thread. doInBackground fetches a JSON notice configuration and
 * picks the contentUrl of a notification whose view is "home_top". It then reuses a bitmap for
 * that URL from the application-wide memory cache, or downloads and caches one. onPostExecute puts
 * the result into the ImageView if the view is still alive. Two static fields expose the last
 * chosen image URL and that notification's JSON to other code. mHasNotifications, set during
 * parsing, decides whether a missing bitmap shows the off banner.
 */
package com.naver.android.globaldict.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import com.naver.android.globaldict.Global;
import com.naver.android.globaldict.GlobalDictApplication;
import com.naver.android.globaldict.R;
import com.squareup.okhttp.OkHttpClient;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
	
	/**
	 * Keeps the JSON text of the last home_top notification parsed. A run that finds none leaves
	 * the previous value in place.
	 */
	public static String SUB_NOTIFICATION_HOME_TOP_ITEM_JSON_INFO = null;
	/**
	 * Overwritten on every run that gets a config, and set to null when no home_top entry exists.
	 */
	public static String IMAGE_DOWNLOAD_URL = null;
	/**
	 * Starts true and turns false only when the notifications array is empty. A failed fetch or
	 * parse leaves it true.
	 */
	private boolean mHasNotifications = true;
	
    private final WeakReference<ImageView> imageViewReference;

    public BitmapWorkerTask(ImageView imageView) {
        // Use a WeakReference to ensure the ImageView can be garbage collected
        imageViewReference = new WeakReference<ImageView>(imageView);
    }

    // Load the banner image in background.
    @Override
    protected Bitmap doInBackground(String... params) {
    	
    	// Expects the notice config URL as the first argument. Calling with no arguments throws.
    	String noticeConfigUrl = params[0];
    	
    	/* Obtain the notice configuration */
    	JSONObject noticeConfigJsonObj = this.obtainNoticeConfig(noticeConfigUrl);
    	
    	if(noticeConfigJsonObj != null)
    	{
    		/*Parse the notice configuration and get the download URL of picture*/
    		String imageDownloadUrl = this.parseNoticeConfig2getImageDownloadUrl(noticeConfigJsonObj);
    		IMAGE_DOWNLOAD_URL = imageDownloadUrl;
    		
    		if(imageDownloadUrl != null)
    		{
    			
    			/* See if this picture is already in memory cache*/
    			Bitmap bitmap = this.getBitmapFromMemCache(imageDownloadUrl);
    			
    	        // The cache is checked by URL first, so a repeated run for the same banner skips
    	        // the network.
    	        if (bitmap == null) {
    	        	bitmap = this.obtainBitmapFromServer(imageDownloadUrl);
    	    		
    	    		if(bitmap != null)
    	    		{
    	    			this.addBitmapToMemoryCache(imageDownloadUrl, bitmap);
    	    		}
    	        }
    	        
    			return bitmap;
    		}
    		else
    		{
    			return null;
    		}
    	}
    	else
    	{
    		return null;
    	}
    
    }

    // Once complete, see if ImageView is still around and set bitmap.
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        final ImageView imageView = imageViewReference.get();
        if (imageView != null) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                imageView.setClickable(true);
            } else if(!mHasNotifications){
                imageView.setImageResource(R.drawable.off_android_banner);
                imageView.setClickable(false);
            }
        }
    }
    
    private JSONObject obtainNoticeConfig(String noticeConfigUrl){
    	
    	JSONObject configObj = null;
    	
    	try
    	{
    		URL checkUrl = new URL(noticeConfigUrl);
    		
    		OkHttpClient okHttpClient = new OkHttpClient();
    		HttpURLConnection urlConnection = okHttpClient.open(checkUrl);
    		
    		// The header is built from the default locale, for example ko-KR for Korean in Korea.
    		// It becomes "ko-" when the locale has no country.
    		urlConnection.addRequestProperty("accept-language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
    		urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            
            String appName = Global.USER_AGENT_KEY_APP_NAME_FOR_LOG;	
    		String appVersion = CommonUtil.getAppVersionName(GlobalDictApplication.getCurrentApplicationContext()); 
    		String deviceOSVersion = "Android OS " + Build.VERSION.RELEASE; 
    		String deviceModel = Build.MODEL; 
    		String currentLang = CommonUtil.getCurrentLanguage();
    		// Takes the form nApps(Android OS <release>;<model>;<app name>;<version>;<language>).
    		String userAgentInfo = "nApps(" + deviceOSVersion + ";" + deviceModel + ";" + appName + ";" + appVersion + ";" + currentLang + ")"; 
    		
    		urlConnection.addRequestProperty("User-Agent", userAgentInfo);

            // Any failure from here on, such as a bad URL, a timeout or a body that is not JSON,
            // is caught below and returns null.
            InputStream configInputStream = urlConnection.getInputStream();
            String configStr = CommonUtil.inputStream2String(configInputStream);
            configObj = new JSONObject(configStr);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    	return configObj;
    }

    private String parseNoticeConfig2getImageDownloadUrl(JSONObject noticeConfigJsonObj){
    	String imageDownloadUrl = null;
    	
    	try{
    		// Expects the nested path result.notifications.result.notifications. If any level is
    		// missing, the JSONException is caught and no URL is returned.
    		JSONArray subNotifications = noticeConfigJsonObj.getJSONObject("result")
    			.getJSONObject("notifications").getJSONObject("result").getJSONArray("notifications");
    		
    		if(subNotifications.length() > 0){
    			for(int i = 0;i < subNotifications.length();i++){
    				
    				JSONObject subNotisContent = subNotifications.getJSONObject(i);
    				
    				// Later matches overwrite earlier ones, so the last home_top entry wins. If an
    				// entry lacks view or contentUrl, an exception ends the loop and keeps what
    				// was found so far.
    				if(subNotisContent.getString("view").equals("home_top")){
    					imageDownloadUrl = subNotisContent.getString("contentUrl");
    					SUB_NOTIFICATION_HOME_TOP_ITEM_JSON_INFO = subNotisContent.toString();
    				}
    			}
    			
    		}else{
    			mHasNotifications = false;
    		}
    		
    		
    	}catch(JSONException e){
    		e.printStackTrace();
    	}
    	
    	return imageDownloadUrl;
    }
    
    private Bitmap obtainBitmapFromServer(String imageDownloadUrl){
    	
    	Bitmap bitmap = null;
    	
    	try
    	{
    		
    		URL checkUrl = new URL(imageDownloadUrl);
    		
    		OkHttpClient okHttpClient = new OkHttpClient();
    		HttpURLConnection urlConnection = okHttpClient.open(checkUrl);
    		
    		urlConnection.addRequestProperty("accept-language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
    		urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);

            InputStream in = urlConnection.getInputStream();
    		// decodeStream returns null when the body is not a decodable image, so nothing is
    		// cached for it.
    		bitmap = BitmapFactory.decodeStream(in);
    		in.close();
    		urlConnection.disconnect();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    	return bitmap;
    }
    
    private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // Keeps the first bitmap stored under a URL rather than replacing it.
        if (getBitmapFromMemCache(key) == null) {
        	GlobalDictApplication.getGlobalDictApplication().getMemoryCache().put(key, bitmap);
        }
    }

    private Bitmap getBitmapFromMemCache(String key) {
        return GlobalDictApplication.getGlobalDictApplication().getMemoryCache().get(key);
    }
}
