/*
 * Keeps a shared queue of HybridWebView instances already loading the dictionary page, so a caller
 * can take a ready view instead of building one on demand. Both init and
 * obtainPreparedHybridWebview request refills by posting a handler message delayed by 5000 ms.
 * When that message runs, the handler refills the queue only if the page exists on the SD card.
 * Views handed back through addRecycleViewToList rejoin the queue up to the target count. The
 * queue and the count are static, so every factory instance and the static methods share them.
 */
package com.naver.android.globaldict.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.naver.android.globaldict.Global;
import com.naver.android.hybrid.HybridWebView;

import java.util.LinkedList;

/**
 * 预加载hybridwebview：利用工厂模式创建预加载的hybridWebview，并用队列缓存，使用时只需要从队列中取出hybridwebview容器对象即可。
 */
public class HybridWebviewFactory {

    private static final int CREAT_PREPARED_DICT_WEBVIEW_DELAY = 1;
    private Context mContext;
    private static LinkedList<HybridWebView> webviewContainer = new LinkedList<HybridWebView>();
    /**
     * Static but changed through an instance setter, so a new value applies to every factory, to
     * later refills and to the recycle limit; it starts at 3.
     */
    private static int mPreparedViewCount = 3;
    public static final String PREPARED_DICT_WEBVIEW_URL = Global.WEB_RES_ROOT_PATH_URI_HEADER + "html/dict.html";

    private HybridWebviewFactory(){}

    public HybridWebviewFactory(Context context){
        mContext=context;
    }

    public void init(){
        createPreparedHybridWebviews(mPreparedViewCount);
    }


    /**
     * 调用一次就从队列中移除一个，队列为空时重新生成
     * @return
     * @throws Exception
     */
    public HybridWebView obtainPreparedHybridWebview() throws Exception {
        HybridWebView preparedHybriedWebview;
        LogUtil.d(webviewContainer.size());
        // Creation is delayed by 5000 ms, so this also throws if called within five seconds of
        // init. An empty queue schedules a refill, as a refill that found no page made no views.
        if(webviewContainer.size()<1){
            createPreparedHybridWebviews(mPreparedViewCount);
            throw new Exception("createPrepatedHybridWebviews need to be called first!");
        }
        // Takes the head of the queue, so views leave in the order they were added.
        preparedHybriedWebview=webviewContainer.get(0);
        webviewContainer.remove(0);
        LogUtil.d(webviewContainer.size());
        // Taking the last view schedules a refill at once, so a later call can find views again
        // after the delay.
        if(webviewContainer.size()<1){
            createPreparedHybridWebviews(mPreparedViewCount);
        }
        return preparedHybriedWebview;
    }

    /**
     * Runs on the thread whose looper backs the WeakHandler, so the views are created there rather
     * than on the caller's thread.
     */
    private WeakHandler asynCreatingPreparedHybridWebviewsHandler=new WeakHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case CREAT_PREPARED_DICT_WEBVIEW_DELAY:
                    if(CommonUtil.checkWebResExsitInSDCard(PREPARED_DICT_WEBVIEW_URL)){
                        int num=msg.arg1;
                        // The queue is emptied before filling, so recycled views are replaced
                        // rather than added to; two recycled views plus a refill of 3 leave
                        // exactly 3 new views.
                        webviewContainer.clear();
                        LogUtil.d("creating webviews "+num);
                        for(int i=0;i<num;i++){
                            HybridWebView preparingWebview =new HybridWebView(mContext);
                            preparingWebview.loadUrl(PREPARED_DICT_WEBVIEW_URL);
                            webviewContainer.add(preparingWebview);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Every message counts as handled, including unknown ones.
            return true;
        }
    });
    /**
     * 延迟在后台生成预加载的hybridwebview容器视图
     */
    private void createPreparedHybridWebviews(int num){
        Message msg=Message.obtain();
        msg.what=CREAT_PREPARED_DICT_WEBVIEW_DELAY;
        msg.arg1=num;
        // The 5000 ms delay means a view is never available right after init.
        asynCreatingPreparedHybridWebviewsHandler.sendMessageDelayed(msg, 5000);
    }

    public static void addRecycleViewToList(View reclyleView){
        // Accepts a view only while the queue is below the target count; with a count of 3 and 3
        // views queued, the view is dropped.
        if(webviewContainer.size()<mPreparedViewCount &&(reclyleView instanceof HybridWebView)){
            webviewContainer.add((HybridWebView)reclyleView);
            LogUtil.d(webviewContainer.size());
        }
    }

    public void setPreparedViewCount(int num){
        mPreparedViewCount=num;
    }

    public static void clear(){
        webviewContainer.clear();
    }
}
