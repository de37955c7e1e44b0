/*
 * Signs in by launching the LINE login screen, then exchanging the LINE access token it returns
 * for a NeoID session. login stores the NeoID handler and the failure handler in static fields.
 * processLoginResult, called with the activity result for LINE_LOGIN_REQUEST_CODE, reads those
 * fields later. Logout and profile lookup go straight to the NeoID SDK.
 */
package com.naver.android.globaldict.util;

import android.app.Activity;
import android.content.Intent;

import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.nhn.android.neoid.NeoIdHandler;
import com.nhn.android.neoid.NeoIdSdkManager;
import com.nhn.android.neoid.data.NeoIdApiRequestData;

import java.util.ArrayList;
import java.util.List;

public class LoginUtil {
	/**
	 * Static, so each login call replaces the handlers of the previous one, and processLoginResult
	 * reports to whichever was stored last.
	 */
	private static NeoIdHandler currentNeoIdHandler;
	private static WeakHandler currentLoginFaildHandler;
	
	
	private static final String LINE_CHANNEL_ID = "YOUR_LINE_CHANNEL_ID";
	public static final int LINE_LOGIN_REQUEST_CODE = 5016;
	
	/**
	 * 登录
	 * @param activity 
	 * @param neoIdHandler neoid的简单登录
	 * @param mLoginFaildHandler 
	 */
	public static void login(Activity activity,NeoIdHandler neoIdHandler, WeakHandler mLoginFaildHandler){
		currentNeoIdHandler=neoIdHandler;
		currentLoginFaildHandler=mLoginFaildHandler;
		try {
		    Intent loginIntent = LineLoginApi.getLoginIntent(activity, LINE_CHANNEL_ID);
		    activity.startActivityForResult(loginIntent, LINE_LOGIN_REQUEST_CODE);
		} catch (Exception e) {
		    e.printStackTrace();
		    // Message 0 signals a failure, matching the code processLoginResult sends for errors;
		    // 1 is used only for a user cancel.
		    mLoginFaildHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * 登出
	 * @param activity 
	 * @param neoIdHandler neoid的简单登出 
	 */
	public static void logout(Activity activity,NeoIdHandler neoIdHandler){
		NeoIdSdkManager.revokeToken(activity, neoIdHandler);
	}
	
	/**
	 * 获取登录信息
	 * @param activity 
	 * @param neoIdHandler neoid获取登录信息 
	 */
	public static void obtainLoginInfo(Activity activity,NeoIdHandler neoIdHandler){
		NeoIdSdkManager.getProfile(activity, neoIdHandler);
	}
	
	/**
	 * 处理LINE登录返回的结果
	 * @param activity
	 * @param data
	 */
	public static void processLoginResult(Activity activity,Intent data){
		LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
		switch(result.getResponseCode()) {
			case SUCCESS:
				// Login successful
		        String accessToken = result.getLineCredential().getAccessToken().getAccessToken();
		        // The token exchange passes LINE as the social provider, the channel id and the
		        // LINE access token as three named parameters.
		        List<NeoIdApiRequestData> requestDataList = new ArrayList<NeoIdApiRequestData>();
		        requestDataList.add(new NeoIdApiRequestData("snsCd", "line", false));
		        requestDataList.add(new NeoIdApiRequestData("snsClientId", LINE_CHANNEL_ID, false));
		        requestDataList.add(new NeoIdApiRequestData("snsToken", accessToken, false));
		        // If login was never called in this process, a successful LINE result is not
		        // forwarded anywhere.
		        if(currentNeoIdHandler!=null){
		        	NeoIdSdkManager.startTokenLoginActivity(activity, requestDataList , currentNeoIdHandler);
		        }
		        break;
			case CANCEL:
		       // Login canceled by user
				if(currentLoginFaildHandler!=null){
					currentLoginFaildHandler.sendEmptyMessage(1);
				}
		       break;
			default:
		       // Login canceled due to other error
				if(currentLoginFaildHandler!=null){
					currentLoginFaildHandler.sendEmptyMessage(0);
				}
		       break;
		}
	}
}
