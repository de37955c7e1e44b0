/*
 * Bridges JavaScript login calls from the hybrid web view to the native login library. execute
 * starts login, logout or a login-info lookup and keeps the JS callback open. The result arrives
 * later through one of two handlers, which send a JSON string with rtn_cd and rtn_msg to the last
 * stored callback context. On a response from the login library, the success handler first writes
 * or expires the DICT_SES session cookie from the current token, so web pages share the native
 * session.
 */
package com.naver.android.globaldict.jsplugin;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.LogUtil;
import com.naver.android.globaldict.util.LoginUtil;
import com.naver.android.globaldict.util.WeakHandler;
import com.naver.android.hybrid.HybridArgs;
import com.naver.android.hybrid.HybridWebView;
import com.naver.android.hybrid.pluginapi.CallbackContext;
import com.naver.android.hybrid.pluginapi.HybridInterface;
import com.naver.android.hybrid.pluginapi.HybridPlugin;
import com.naver.android.hybrid.pluginapi.PluginResult;
import com.nhn.android.neoid.NeoIdHandler;
import com.nhn.android.neoid.NeoIdSdkManager;
import com.nhn.android.neoid.data.NeoIdApiResponse;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtilPlugin extends HybridPlugin{
	private HybridWebView webview;
	private HybridInterface hybridComponent;
	private CallbackContext loginCallbackContext;
	/**
	 * Passed to login, logout and obtainLoginInfo alike as their response handler.
	 */
	private final NeoIdHandler mNeoIdHandler = new NeoIdHandler() {
		@Override
		public void run(NeoIdApiResponse res) {
			// Runs before the callback, so the cookie is already set or expired when JS receives
			// the result.
			syncCookies(NeoIdSdkManager.getToken());
			JSONObject jsonObj = null;
			String rspContent = res.getContent();
			// Null or empty content becomes an object with blank codes, so JS always gets a JSON
			// object. Content that fails to parse gives an empty object.
			if(rspContent == null || rspContent.length() <1){
				rspContent = "{\"rtn_cd\": \"\",\"rtn_msg\": \"\"}";
			}
			try {
				jsonObj = new JSONObject(rspContent);
			} catch (JSONException e) {
				e.printStackTrace();
				jsonObj = new JSONObject();
			}
			if(jsonObj != null){
				// Nothing is sent if execute has not yet stored a context.
				if(loginCallbackContext != null){
					loginCallbackContext.success(jsonObj.toString());
				}

			}
		}
	};
	
	/**
	 * Failure codes by msg.what: 1 (cancel) gives 9999, 0 (failure) gives 8888, and anything else gives 920.
	 * Returning true marks the message as handled.
	 */
	private final WeakHandler mLoginFaildHandler = new WeakHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// All three strings are fixed, valid JSON, so jsonObj is set in every case.
			String rspContent = "{\"rtn_cd\": \"920\",\"rtn_msg\": \"loginfaild\"}";
			if(msg.what==1){
				rspContent = "{\"rtn_cd\": \"9999\",\"rtn_msg\": \"logincancle\"}";
			}else if(msg.what==0){
				rspContent = "{\"rtn_cd\": \"8888\",\"rtn_msg\": \"loginfaild\"}";
			}
			JSONObject jsonObj = null;
			try {
				jsonObj = new JSONObject(rspContent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(jsonObj != null){
				if(loginCallbackContext != null){
					loginCallbackContext.success(jsonObj.toString());
				}
				
			}
		return true;
		}
	});
	public void initialize(HybridInterface cordova, HybridWebView webView) {
		super.initialize( cordova, webView);
		this.hybridComponent = cordova;
		this.webView = webView;
	}
	/**
	 * Unknown actions start nothing but still store the context and return true, leaving the JS
	 * call pending.
	 */
	public boolean execute(String action, HybridArgs args, CallbackContext callbackContext) throws JSONException {
		LogUtil.d(action);
		if(action.equals("login")){
			login();
		}else if(action.equals("logout")){
			logout();
		}else if (action.equals("obtainLoginInfo")) {
			obtainLoginInfo();
		}
		// Each call replaces the stored context, so any handler result goes to whichever call last
		// passed through here.
		loginCallbackContext = callbackContext;
		// NO_RESULT with keep-callback marks the call as pending on the same callback, so the
		// handlers can call success after execute returns.
		PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
		pluginResult.setKeepCallback(true);
		callbackContext.sendPluginResult(pluginResult);
		return true;
	}
    public void login(){
    	LoginUtil.login(hybridComponent.getActivity(), mNeoIdHandler, mLoginFaildHandler);
    }
    
    public void logout(){
    	LoginUtil.logout(hybridComponent.getActivity(), mNeoIdHandler);
    }
    
    public void obtainLoginInfo(){
    	LoginUtil.obtainLoginInfo(hybridComponent.getActivity(), mNeoIdHandler);
    }
    @SuppressLint("NewApi")
	private void syncCookies(final String value)
    {
        if (value != null && value.length() > 0)
        {
        	 final CookieManager cookieManager = CookieManager.getInstance();
             final Date exp = new Date();
             // 365 days is 31,536,000,000 ms, above the int limit of 2,147,483,647; the long
             // literal 1000L keeps the product from overflowing.
             final long oneYearTime = 1000L * 60 * 60 * 24 * 365;
             exp.setTime(exp.getTime() + oneYearTime);
             // The domain attribute scopes the cookie to the dictionary host and its subdomains.
             String cookieString = "DICT_SES=" + value + "; path=/; expires=" + exp.toGMTString() + "; domain=.dict.example";
             LogUtil.d("set-cookie DICT_SES");
             cookieManager.setCookie("http://www.dict.example", cookieString);
             // Lollipop and later persist cookies with CookieManager.flush; older versions use
             // CookieSyncManager.
             if(CommonUtil.isOrGreaterThanLollipop()){
 				cookieManager.flush();
 			}else{
 				CookieSyncManager.getInstance().sync();
 			}
        }
        else
        {
        	// No token: expire the session cookie
        	final CookieManager cookieManager = CookieManager.getInstance();
            // Date(0) is the epoch, an expiry in the past, so the cookie is dropped.
            final Date exp = new Date(0);
            String cookieString = "DICT_SES=" + "" + "; path=/; expires=" + exp.toGMTString() + "; domain=.dict.example";
            LogUtil.d("set-cookie" +cookieString);
            cookieManager.setCookie("http://www.dict.example", cookieString);
            if(CommonUtil.isOrGreaterThanLollipop()){
 				cookieManager.flush();
 			}else{
 				CookieSyncManager.getInstance().sync();
 			}
        }
    }
}
