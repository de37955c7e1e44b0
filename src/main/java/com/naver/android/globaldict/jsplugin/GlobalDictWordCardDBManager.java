/*
 * Routes word-card storage actions to GlobalDictWordCardDBManagerProxy. execute looks up a public
 * method named after the action with parameters (HybridArgs, CallbackContext) and invokes it on
 * the proxy instance created during initialize.
 */
package com.naver.android.globaldict.jsplugin;

import com.naver.android.globaldict.util.LogUtil;
import com.naver.android.hybrid.HybridArgs;
import com.naver.android.hybrid.HybridWebView;
import com.naver.android.hybrid.pluginapi.CallbackContext;
import com.naver.android.hybrid.pluginapi.HybridInterface;
import com.naver.android.hybrid.pluginapi.HybridPlugin;

import java.lang.reflect.Method;

import org.json.JSONException;

public class GlobalDictWordCardDBManager extends HybridPlugin {
	private GlobalDictWordCardDBManagerProxy methodProxy;

	@Override
	public void initialize(HybridInterface hybridComponent,
			HybridWebView webView) {
		super.initialize(hybridComponent, webView);

		methodProxy = new GlobalDictWordCardDBManagerProxy(hybridComponent,
				webView);
	}

	@Override
	public boolean execute(String action, HybridArgs args,
			CallbackContext callbackContext) throws JSONException {
		boolean result = false;
		LogUtil.d("action is : " + action);

		try {

			// The method is resolved on every call, so adding a matching public method to the
			// proxy exposes a new action with no change here.
			Method method = GlobalDictWordCardDBManagerProxy.class.getMethod(
					action, new Class[] { HybridArgs.class,
							CallbackContext.class });
			Object met_res = method.invoke(methodProxy, new Object[] { args,
					callbackContext });
			if (met_res instanceof Boolean) {
				result = (Boolean) met_res;
			}
		} catch (Exception e) {
			// Lookup or invocation failures are printed and leave result false, as does a
			// non-Boolean return.
			e.printStackTrace();
		}

		return result;
	}
}
