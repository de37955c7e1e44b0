/*
 * Dispatches each action by reflection to the public method of the same name on
 * CommonUtilPluginMethodProxy that takes HybridArgs and CallbackContext. The proxy is built in
 * initialize, so execute relies on initialize having run first.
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

public class CommonUtilPlugin extends HybridPlugin {

	private CommonUtilPluginMethodProxy methodProxy;

	@Override
	public void initialize(HybridInterface hybridComponent,
			HybridWebView webView) {
		super.initialize(hybridComponent, webView);

		methodProxy = new CommonUtilPluginMethodProxy(hybridComponent, webView);
	}

	@Override
	public boolean execute(String action, HybridArgs args,
			CallbackContext callbackContext) throws JSONException {

		boolean result = false;

		LogUtil.d("action is : " + action);

		try {
			Method method = CommonUtilPluginMethodProxy.class.getMethod(action,
					new Class[] { HybridArgs.class, CallbackContext.class });
			Object methodResult = method.invoke(methodProxy, new Object[] {
					args, callbackContext });
			// A Boolean return value becomes the result; any other return, such as null from a
			// void method, leaves false.
			if (methodResult instanceof Boolean)
				result = (Boolean) methodResult;

		} catch (Exception e) {
			// An unknown action or a failure inside the target method is printed and reported as
			// false.
			e.printStackTrace();
		}

		return result;
	}
}
