package com.naver.android.hybrid.pluginapi;

import android.content.res.XmlResourceParser;
import android.util.Log;

import com.naver.android.globaldict.R;
import com.naver.android.hybrid.HybridArgs;
import com.naver.android.hybrid.HybridWebView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Finds the plugin for a service the page names and runs its actions. The services are read
 * from res/xml/config.xml:
 * <feature name="SERVICE"><param name="android-package" value="plugin class"/></feature>
 * Each plugin is made once per web view, on its first call, and kept.
 */
public class PluginManager {
    private static final String TAG = "PluginManager";

    private final HybridWebView app;
    private final HybridInterface ctx;

    // service name -> plugin class name; null until init() reads the registry
    private HashMap<String, String> entries;
    private final HashMap<String, HybridPlugin> plugins = new HashMap<String, HybridPlugin>();

    public PluginManager(HybridWebView app, HybridInterface ctx) {
        this.app = app;
        this.ctx = ctx;
    }

    /**
     * Reads the registry the first time. HybridWebView.loadUrl calls this on every load,
     * javascript: URLs included, so later calls do nothing: the plugins and the callbacks they
     * keep stay.
     */
    public void init() {
        if (entries == null) {
            entries = loadEntries();
        }
    }

    private HashMap<String, String> loadEntries() {
        HashMap<String, String> result = new HashMap<String, String>();
        XmlResourceParser xml = app.getContext().getResources().getXml(R.xml.config);
        try {
            String service = null;
            int eventType = xml.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (xml.getName().equals("feature")) {
                        service = xml.getAttributeValue(null, "name");
                    } else if (xml.getName().equals("param")
                            && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                        result.put(service, xml.getAttributeValue(null, "value"));
                    }
                }
                eventType = xml.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        } finally {
            xml.close();
        }
        return result;
    }

    /**
     * Runs one action for the page on the calling thread. Whatever the plugin answers goes to
     * the page through CallbackContext; an unknown service (CLASS_NOT_FOUND_EXCEPTION), an
     * action the plugin refuses (INVALID_ACTION) or bad arguments (JSON_EXCEPTION) answer the
     * page with an error result for callbackId.
     */
    public void exec(String service, String action, String callbackId, String rawArgs) {
        init();
        PluginResult error = null;
        try {
            HybridPlugin plugin = getPlugin(service);
            if (plugin == null) {
                Log.d(TAG, "exec() call to unknown plugin: " + service);
                error = new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION);
            } else {
                CallbackContext callbackContext = new CallbackContext(callbackId, app);
                if (!plugin.execute(action, new HybridArgs(new JSONArray(rawArgs)), callbackContext)) {
                    error = new PluginResult(PluginResult.Status.INVALID_ACTION);
                }
            }
        } catch (ClassNotFoundException e) {
            error = new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION);
        } catch (IllegalAccessException e) {
            error = new PluginResult(PluginResult.Status.ILLEGAL_ACCESS_EXCEPTION);
        } catch (InstantiationException e) {
            error = new PluginResult(PluginResult.Status.INSTANTIATION_EXCEPTION);
        } catch (JSONException e) {
            error = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
        }
        if (error != null) {
            app.sendPluginResult(error, callbackId);
        }
    }

    /**
     * The plugin of a service, made and initialized on its first call; null for a service the
     * registry does not name.
     */
    private HybridPlugin getPlugin(String service)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        HybridPlugin plugin = plugins.get(service);
        if (plugin == null) {
            String className = entries.get(service);
            if (className == null) {
                return null;
            }
            plugin = (HybridPlugin) Class.forName(className).newInstance();
            plugin.initialize(ctx, app);
            plugins.put(service, plugin);
        }
        return plugin;
    }

    /**
     * Passes a message to the hosting screen and returns its answer.
     */
    public Object postMessage(String id, Object data) {
        return ctx.onMessage(id, data);
    }
}
