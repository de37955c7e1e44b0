/*
 * Static entry point for a login SDK. init must run first: it keeps the application context and
 * copies the client id, endpoint URLs and a logging flag from the app manifest meta-data into
 * NeoIdDefine statics, which later calls read. Other public methods either open an in-app browser
 * or token-login activity, or start an AsyncTask that calls NeoIdLoginConnection off the main
 * thread and passes the response to a NeoIdHandler through propagationResult. Most entry points
 * overwrite one static handler field, so the revoke, profile and check tasks deliver to whichever
 * handler was set last, not the one passed with their own call. The query generator and content
 * parser are replaceable, lazily created shared instances.
 */
package com.nhn.android.neoid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.naver.android.globaldict.util.AppConfigUtil;
import com.nhn.android.neoid.connection.NeoIdLoginConnection;
import com.nhn.android.neoid.connection.gen.NeoIdApiQueryGenerator;
import com.nhn.android.neoid.data.NeoIdApiRequestData;
import com.nhn.android.neoid.data.NeoIdApiResponse;
import com.nhn.android.neoid.data.NeoIdContentParser;
import com.nhn.android.neoid.data.NeoIdDefine;
import com.nhn.android.neoid.data.NeoIdPreferenceManager;
import com.nhn.android.neoid.data.NeoIdTokenState;
import com.nhn.android.neoid.ui.NeoIdInAppBrowserActivity;
import com.nhn.android.neoid.ui.NeoIdTokenLoginActivity;

import java.util.ArrayList;
import java.util.List;

public class NeoIdSdkManager {

    private static final String TAG = "NeoIdSDK|" + NeoIdSdkManager.class.getSimpleName();

    /**
     * Null until init runs; getState reports NEED_INIT while it is null, and getToken builds its
     * preference reader from it.
     */
    private static Context mApplicationContext;

    private NeoIdSdkManager() {}

    public static void init(Context applicationContext) {
        // The package name is read before the try block, so a null context throws here rather than
        // being caught below.
        Log.i(TAG, "neoId SDK | version:"+getVersion() + " | package : " + applicationContext.getPackageName());
        // Stored before the meta-data is read, so getState can report a token state even if
        // reading the meta-data fails.
        mApplicationContext = applicationContext;
        try {
            // GET_META_DATA is required for ai.metaData to be filled; if the manifest declares no
            // meta-data it is null, the next line throws, and the catch leaves every NeoIdDefine
            // value below at whatever it held before.
            ApplicationInfo ai = applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            NeoIdDefine.NEOID_CLIENT_ID = ai.metaData.getString("com.nhn.android.neoid.ClientId");
            // Each endpoint value is passed through AppConfigUtil.serverUrl before it is stored,
            // rather than used exactly as written in the manifest.
            NeoIdDefine.URL_TOKEN_LOGIN = AppConfigUtil.serverUrl(ai.metaData.getString("com.nhn.android.neoid.url.tokenLogin"));
            NeoIdDefine.URL_GET_PROFILE = AppConfigUtil.serverUrl(ai.metaData.getString("com.nhn.android.neoid.url.getProfile"));
            NeoIdDefine.URL_CHECK_TOKEN = AppConfigUtil.serverUrl(ai.metaData.getString("com.nhn.android.neoid.url.checkToken"));
            NeoIdDefine.URL_REVOKE_TOKEN = AppConfigUtil.serverUrl(ai.metaData.getString("com.nhn.android.neoid.url.revokeToken"));
            NeoIdDefine.URL_ID_LOGIN = AppConfigUtil.serverUrl(ai.metaData.getString("com.nhn.android.neoid.url.idLogin"));
            NeoIdDefine.URL_JOIN = AppConfigUtil.serverUrl(ai.metaData.getString("com.nhn.android.neoid.url.join"));
            NeoIdDefine.URLCOND_FINISH = AppConfigUtil.serverUrl(ai.metaData.getString("com.nhn.android.neoid.url.finish"));
            NeoIdDefine.URLCOND_WEBVIEW_PERMITTED = AppConfigUtil.serverUrl(ai.metaData.getString("com.nhn.android.neoid.url.webviewPermitted"));
            String dev = ai.metaData.getString("com.nhn.android.neoid.DevLog");
            // Reset first, so calling init again without the flag turns logging off; only the
            // value "print", in any letter case, turns it on.
            NeoIdDefine.DEVELOPER_VERSION = false;
            if (dev != null && "print".equalsIgnoreCase(dev)){
                NeoIdDefine.DEVELOPER_VERSION = true;
            }
        } catch (Exception e){
            // Failures are only printed, so init returns normally even when the SDK is left partly
            // configured.
            e.printStackTrace();
        }
    }

    public static Context getContext() {
        return mApplicationContext;
    }

    public static String getVersion() {
        return "0.0.9";
    }

    /**
     * The result goes to finishHandler. If that is null, it goes to the handler most recently
     * stored by another call.
     */
    public static void callFinish(Context context, String url, final NeoIdHandler finishHandler){
        if (NeoIdDefine.DEVELOPER_VERSION) {
            Log.i(TAG, "webview finish, call url : " + url);
        }
        // A new task is built for every call because an AsyncTask instance can run execute only
        // once.
        NeoIdCallFinishTask task = new NeoIdCallFinishTask();
        task.setInfo(context, url, finishHandler);
        task.execute();
    }

    //--------------- start AsyncTask(call finish)---------------//

    private static class NeoIdCallFinishTask extends AsyncTask<Void, Void, NeoIdApiResponse> {

        private Context mContext;
        private String mUrl;
        /**
         * May be null; propagationResult then falls back to the shared handler.
         */
        private NeoIdHandler mHandler;

        public void setInfo(Context context, String url, NeoIdHandler handler) {
            mContext = context;
            mUrl = url;
            mHandler = handler;
        }

        @Override
        protected NeoIdApiResponse doInBackground(Void... arr) {
            // Stays null when the call throws, so handlers receive a message whose obj is null and
            // must allow for it.
            NeoIdApiResponse res = null;
            try {
                res = NeoIdLoginConnection.callFinishUrl(mContext, mUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(NeoIdApiResponse res) {
            super.onPostExecute(res);
            // onPostExecute runs on the main thread, so the handler is called from there.
            propagationResult(res, mHandler);
        }
    }

    //--------------- start activity ---------------//

    private static NeoIdHandler mNeoIdHandler;

    public static void startIdLoginActivity(final Activity activity, NeoIdHandler neoIdHandler) {
        // The handler is only stored here; it receives a result only if a later propagationResult
        // call, such as callFinish with a null handler, finds it still stored.
        mNeoIdHandler = neoIdHandler;
        startNeoIdWebviewActivity(activity, NeoIdDefine.URL_ID_LOGIN, null);
    }

    public static void startJoinActivity(final Activity activity, NeoIdHandler neoIdHandler) {
        mNeoIdHandler = neoIdHandler;
        startNeoIdWebviewActivity(activity, NeoIdDefine.URL_JOIN, null);
    }

    private static void startNeoIdWebviewActivity(final Activity callerActivity, String url, String content) {
        final Intent intent = new Intent(callerActivity, NeoIdInAppBrowserActivity.class);
        intent.putExtra("url", url);
        // Both callers pass null content, so only the url extra carries a value.
        intent.putExtra("content", content);
        callerActivity.startActivity(intent);
    }

    public static void startTokenLoginActivity(final Activity activity, List<NeoIdApiRequestData> requestDataList
            , NeoIdHandler neoIdHandler) {
        mNeoIdHandler = neoIdHandler;
        final Intent intent = new Intent(activity, NeoIdTokenLoginActivity.class);
        // Each entry is stored under its own key, so entries that share a key overwrite each other
        // and only the last one reaches the activity.
        for (NeoIdApiRequestData data : requestDataList) {
            intent.putExtra(data.getKey(), data);
        }
        activity.startActivity(intent);
    }

    //--------------- API ---------------//

    public static NeoIdTokenState getState() {
        // Checks only the locally stored token and never contacts the server. TextUtils.isEmpty
        // treats both null and "" as missing, which gives NEED_LOGIN; any other value gives OK.
        NeoIdTokenState state;
        if (mApplicationContext == null) {
            if (NeoIdDefine.DEVELOPER_VERSION) {
                Log.i(TAG, "need init");
            }
            state = NeoIdTokenState.NEED_INIT;
        } else {
            final NeoIdPreferenceManager pref = new NeoIdPreferenceManager(mApplicationContext);
            final String token = pref.getNeoIdAccessToken();
            if (TextUtils.isEmpty(token)) {
                if (NeoIdDefine.DEVELOPER_VERSION) {
                    Log.i(TAG, "need login");
                }
                state = NeoIdTokenState.NEED_LOGIN;
            } else {
                if (NeoIdDefine.DEVELOPER_VERSION) {
                    Log.i(TAG, "state = ok");
                }
                state = NeoIdTokenState.OK;
            }
        }
        return state;
    }

    public static void revokeToken(Context context, NeoIdHandler neoIdHandler) {
        mNeoIdHandler = neoIdHandler;
        NeoIdRevokeTokenTask task = new NeoIdRevokeTokenTask();
        // The token is read on the calling thread when the call is made, so a token saved
        // afterwards does not change this request.
        task.setTokenInfo(context, getToken());
        task.execute();
    }

    public static String getToken() {
        // Depends on init having stored the application context.
        NeoIdPreferenceManager pref = new NeoIdPreferenceManager(mApplicationContext);
        return pref.getNeoIdAccessToken();
    }

    public static void getProfile(Context context, NeoIdHandler neoIdHandler) {
        mNeoIdHandler = neoIdHandler;
        NeoIdGetProfileTask task = new NeoIdGetProfileTask();
        task.setTokenInfo(context, getToken());
        task.execute();
    }

    public static void checkToken(Context context, NeoIdHandler neoIdHandler) {
        mNeoIdHandler = neoIdHandler;
        NeoIdCheckTokenTask task = new NeoIdCheckTokenTask();
        task.setTokenInfo(context, getToken());
        task.execute();
    }

    //--------------- start AsyncTask ---------------//

    public static class NeoIdGetTokenTask extends AsyncTask<Void, Void, NeoIdApiResponse> {

        /**
         * Unlike the other tasks this one is public and carries its own handler; setTokenInfo must
         * be called before execute, or the request runs with a null context and list.
         */
        private Context mContext;
        private List<NeoIdApiRequestData> mRequestDataList;
        private NeoIdHandler mHandler;

        public void setTokenInfo(Context context, List<NeoIdApiRequestData> requestDataList, NeoIdHandler handler) {
            mContext = context;
            mRequestDataList = requestDataList;
            mHandler = handler;
        }

        @Override
        protected NeoIdApiResponse doInBackground(Void... arr) {
            NeoIdApiResponse res = null;
            try {
                // The client id comes from init, so it is null if init never ran or the manifest
                // lacks the ClientId entry.
                res = NeoIdLoginConnection.tokenLogin(mContext, NeoIdDefine.NEOID_CLIENT_ID, mRequestDataList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(NeoIdApiResponse res) {
            super.onPostExecute(res);
            propagationResult(res, mHandler);
        }
    }

    private static class NeoIdRevokeTokenTask extends AsyncTask<Void, Void, NeoIdApiResponse> {

        /**
         * There is no handler field; the result goes to the shared handler as it stands when the
         * request finishes.
         */
        private Context mContext;
        private String mToken;

        public void setTokenInfo(Context context, String token) {
            mContext = context;
            mToken = token;
        }

        @Override
        protected NeoIdApiResponse doInBackground(Void... arr) {
            NeoIdApiResponse res = null;
            try {
                List<NeoIdApiRequestData> requestDataList = new ArrayList<>();
                // The stored access token is sent under the key "token"; profile and check
                // requests build the same single-entry list.
                requestDataList.add(new NeoIdApiRequestData("token", mToken, false));
                res = NeoIdLoginConnection.revokeToken(mContext, NeoIdDefine.NEOID_CLIENT_ID, requestDataList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(NeoIdApiResponse res) {
            super.onPostExecute(res);
            // Passing the shared handler means that if another call has replaced it meanwhile,
            // this revoke result reaches the newer handler.
            propagationResult(res, mNeoIdHandler);
        }
    }

    private static class NeoIdGetProfileTask extends AsyncTask<Void, Void, NeoIdApiResponse> {

        private Context mContext;
        private String mToken;

        public void setTokenInfo(Context context, String token) {
            mContext = context;
            mToken = token;
        }

        @Override
        protected NeoIdApiResponse doInBackground(Void... arr) {
            NeoIdApiResponse res = null;
            try {
                List<NeoIdApiRequestData> requestDataList = new ArrayList<>();
                requestDataList.add(new NeoIdApiRequestData("token", mToken, false));
                // Every exception is caught here, so any failure reaches the handler only as a
                // null response.
                res = NeoIdLoginConnection.getProfile(mContext, NeoIdDefine.NEOID_CLIENT_ID, requestDataList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(NeoIdApiResponse res) {
            super.onPostExecute(res);
            propagationResult(res, mNeoIdHandler);
        }
    }

    private static class NeoIdCheckTokenTask extends AsyncTask<Void, Void, NeoIdApiResponse> {

        private Context mContext;
        private String mToken;

        public void setTokenInfo(Context context, String token) {
            mContext = context;
            mToken = token;
        }

        @Override
        protected NeoIdApiResponse doInBackground(Void... arr) {
            NeoIdApiResponse res = null;
            try {
                List<NeoIdApiRequestData> requestDataList = new ArrayList<>();
                requestDataList.add(new NeoIdApiRequestData("token", mToken, false));
                // Asks the server about the token, unlike getState, which only checks that a token
                // is stored locally.
                res = NeoIdLoginConnection.checkToken(mContext, NeoIdDefine.NEOID_CLIENT_ID, requestDataList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(NeoIdApiResponse res) {
            super.onPostExecute(res);
            propagationResult(res, mNeoIdHandler);
        }
    }

    //--------------- message ---------------//

    public static void propagationResult(final NeoIdApiResponse res, NeoIdHandler handler) {
        // An explicit handler wins; otherwise the shared one is used. If both are null the
        // response is dropped without notice.
        NeoIdHandler targetHandler = handler;
        if (targetHandler == null) {
            targetHandler = mNeoIdHandler;
        }
        if (targetHandler != null) {
            Message msg = new Message();
            // The message id is always 0 for every operation, so a handler cannot tell which call
            // produced a message from what alone.
            msg.what = 0;
            msg.obj = res;
            targetHandler.sendMessage(msg);
        }
    }

    //--------------- query generator ---------------//

    private static NeoIdApiQueryGenerator mQueryGenerator;
    public static void setQueryGenerator(NeoIdApiQueryGenerator gen) {
        mQueryGenerator = gen;
    }
    public static NeoIdApiQueryGenerator getQueryGenerator() {
        // Created on first use; setting null makes the next call create a fresh default instance.
        if (mQueryGenerator == null) {
            mQueryGenerator = new NeoIdApiQueryGenerator();
        }
        return mQueryGenerator;
    }

    //--------------- content parser ---------------//

    private static NeoIdContentParser mContentParser;
    public static void setContentParser(NeoIdContentParser par) {
        mContentParser = par;
    }
    public static NeoIdContentParser getContentParser() {
        // Same lazy rule as the query generator: a null value is replaced by a new default parser
        // on the next get.
        if (mContentParser == null) {
            mContentParser = new NeoIdContentParser();
        }
        return mContentParser;
    }
}
