/*
 * Lets the user write by hand and shows the candidates a recognition server returns for the
 * strokes. Each finished stroke joins the strokes of the current drawing, which are serialized to
 * text and sent by HTTP GET on a fixed thread pool; up to 16 candidates from the reply are posted
 * back to the UI thread and laid out ten per page in a ViewPager with prev and next buttons and a
 * page label. requestCount lets only the newest request update the pager. The delete button clears
 * the strokes or, with none drawn, removes the character before the cursor in the text field that
 * setCustomACTV must supply before use. closeWritepad hides and resets the pad and stops the pool;
 * showWritepad builds a new pool.
 */
package com.naver.android.globaldict.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.gesture.GestureOverlayView;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.android.globaldict.R;
import com.naver.android.globaldict.util.NetworkUtil;
import com.naver.android.globaldict.util.StatsUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class WritepadView extends LinearLayout {
    /**
     * The URL-encoded stroke text is appended after the trailing inputStr= to form each request.
     */
    private static final String GESTURE_REC_SERVER_URL = "https://recognizer.example/zh/recognize?reqNum=143690291850039&auto=1&charset=1&inputStr=";

    /**
     * Every request thread queued, kept so closeWritepad can call close on each and then empty the
     * list; nothing else removes entries.
     */
    private ArrayList<Thread> threadPools = new ArrayList<>();
    private Context context;
    private CustomAutoCompleteTextView customACTV;
    /**
     * Runs the recognition requests with one worker per available processor; shut down by
     * closeWritepad and created again by showWritepad.
     */
    private ExecutorService pool;
    private int cpuNums;

    /*Writepad xml components**/
    public LinearLayout gesture_main_writepad_ll;
    private ImageView gesture_main_modify_btn;
    public GestureOverlayView gesture_main_writepad_gs;
    private ViewPagerAdapter vpa;
    private ViewPager writepadResultVP;
    private ImageView writepad_next_btn;
    private ImageView writepad_prev_btn;
    private TextView writepad_page_num;

    private ArrayList<String> strForInputArray;
    /** Counts the strokes sent and the clears; only the newest stroke's results are shown. */
    private int requestCount;

    @TargetApi(11)
    public WritepadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public WritepadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public WritepadView(Context context) {
        super(context);
        this.context = context;
        init();
    }




    //=========== METHODS ===========
    public void closeWritepad() {

        // Hidden first, then the pager and strokes are reset, so a reopened pad starts empty.
        if (this.getVisibility() == View.VISIBLE) {
            this.setVisibility(View.GONE);
            this.startAnimation(AnimationUtils.loadAnimation(context, R.anim.writepad_bottom_out));

        }
        initWritepad();

        if(threadPools!=null && threadPools.size()>0){
            for(int i=0; i<threadPools.size(); i++){
                ((MyThreads) threadPools.get(i)).close();
            }
            threadPools.clear();
        }

        if(pool!=null){
            // shutdownNow interrupts running workers and drops queued requests; the pool takes no
            // tasks afterwards, which is why showWritepad creates a new one.
            pool.shutdownNow();
        }
    }


    public void showWritepad() {
        if (this.getVisibility() != View.VISIBLE) {
            if (customACTV.getEditableText().length() > 0) {
                gesture_main_modify_btn.setEnabled(true);
            } else {
                gesture_main_modify_btn.setEnabled(false);
            }
            this.setVisibility(View.VISIBLE);
            this.startAnimation(AnimationUtils.loadAnimation(context, R.anim.writepad_bottom_in));

        }

        pool = Executors.newFixedThreadPool(cpuNums);
    }

    public void setCustomACTV(CustomAutoCompleteTextView customACTV) {
        this.customACTV = customACTV;
    }

    /**
     * Views must be found before listeners are attached and before initWritepad fills the pager.
     */
    private void init() {

        obtainViews();
        addListeners();
        initWritepad();
        cpuNums = Runtime.getRuntime().availableProcessors();

        pool = Executors.newFixedThreadPool(cpuNums);

    }

    private void obtainViews() {
        // Inflated without attaching, then added as this layout's child.
        LinearLayout writepadView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.main_activity_writepad, this, false);
        gesture_main_modify_btn = writepadView.findViewById(R.id.gesture_main_modify_btn);
        gesture_main_modify_btn.setEnabled(false);
        gesture_main_writepad_gs = writepadView.findViewById(R.id.gesture_main_writepad_gs);
        writepad_next_btn = writepadView.findViewById(R.id.writepad_next_btn);
        writepad_page_num = writepadView.findViewById(R.id.writepad_page_num);
        writepad_prev_btn = writepadView.findViewById(R.id.writepad_prev_btn);
        writepadResultVP = writepadView.findViewById(R.id.writepad_result_vp);

        addView(writepadView);
    }

    private void addListeners() {

        writepad_next_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With at most 16 candidates there are at most two pages, so next and prev jump
                // straight to index 1 and 0.
                writepadResultVP.setCurrentItem(1);

            }
        });
        writepad_prev_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                writepadResultVP.setCurrentItem(0);

            }
        });

        writepadResultVP.setOnPageChangeListener(new ViewpageChaangeListener());

        gesture_main_modify_btn.setOnClickListener(handwritelistener);
        gesture_main_writepad_gs.addOnGestureListener(gestureListener);
    }

    /**
     * Drops surplus pages, inflates missing ones and fills every slot of each page, ten candidates
     * per page in two rows of five.
     */
    private void updateWritePadResult(ArrayList<String> writepadResultList) {
        // Integer pages: 0 to 10 items give 1 (-1 / 10 is 0), 11 to 16 give 2.
        int pageNum = (writepadResultList.size() - 1) / 10 + 1; //총 페이지 숫자

        int currentPageNum = vpa.getCount(); //현재 페이지 숫자

        // With at most two pages this removes at most the second, when a longer list is followed
        // by one of ten or fewer.
        if (currentPageNum > pageNum) {
            //이미 이전에 만들어진 레이아웃이 많을 경우에 그 차이만큼 삭제함
            for (int i = pageNum; i < currentPageNum; i++) {
                vpa.getViewList().remove(i);
            }
            vpa.notifyDataSetChanged();
        }

        for (int i = 1; i <= pageNum; i++) {

            // Page i covers candidates from startPoint up to endPoint, exclusive; for 16
            // candidates page 2 runs from 10 to 16.
            final int startPoint = (i - 1) * 10;
            int endPoint;

            if (i * 10 < writepadResultList.size()) {
                endPoint = i * 10;
            } else {
                endPoint = writepadResultList.size();

            }

            // The page view the pager already holds at this index is reused; a missing one is
            // inflated and appended to the adapter's list.
            LinearLayout child = (LinearLayout) writepadResultVP.getChildAt(i - 1);
            if (child == null) {
                child = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.writepad_result_list_item, this, false);
                vpa.getViewList().add(child);
                vpa.notifyDataSetChanged();
            }
            LinearLayout writepadItemLL01 = (LinearLayout) child.findViewById(R.id.writepad_item_ll_01);
            LinearLayout writepadItemLL02 = (LinearLayout) child.findViewById(R.id.writepad_item_ll_02);

            // Every slot of the page is written, those past the last candidate emptied, so no
            // earlier stroke's candidates stay.
            for (int j = startPoint; j < startPoint + 10; j++) {
                // Slots 0 to 4 go to the first row and 5 to 9 to the second; candidate 13 is slot
                // 3, the fourth view of the first row on page 2.
                int currentPagePoint = j % 10;
                if (currentPagePoint < 5) {

                    TextView itemTV = (TextView) writepadItemLL01.getChildAt(currentPagePoint);
                    itemTV.setText(j < endPoint ? writepadResultList.get(j) : "");
                } else {
                    TextView itemTV = (TextView) writepadItemLL02.getChildAt(currentPagePoint - 5);
                    itemTV.setText(j < endPoint ? writepadResultList.get(j) : "");
                }
            }

        }

        updateWritePadResultPage(); //현재 페이지 숫자 업데이트

        // An empty list still leaves one page with all slots blank, but the label and buttons are
        // hidden.
        if (writepadResultList.size() <= 0) {
            writepad_prev_btn.setVisibility(View.GONE);
            writepad_page_num.setVisibility(View.GONE);
            writepad_next_btn.setVisibility(View.GONE);
        } else {
            writepad_prev_btn.setVisibility(View.VISIBLE);
            writepad_page_num.setVisibility(View.VISIBLE);
            writepad_next_btn.setVisibility(View.VISIBLE);
        }


    }


    /**
     * Shows the page as current/total, such as 2/2, and disables prev on the first page and next
     * on the last.
     */
    private void updateWritePadResultPage() {
        int currentPage = writepadResultVP.getCurrentItem() + 1;

        int pageNum = writepadResultVP.getAdapter().getCount();

        writepad_page_num.setText(currentPage + "/" + pageNum);

        if (currentPage == 1) {
            writepad_prev_btn.setEnabled(false);
        } else {
            writepad_prev_btn.setEnabled(true);
        }

        if (pageNum == 1 || currentPage == pageNum) {
            writepad_next_btn.setEnabled(false);
        } else {
            writepad_next_btn.setEnabled(true);
        }
    }


    private OnClickListener handwritelistener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.gesture_main_modify_btn) {

                // Drawn strokes come first: the pad is cleared and the text is left alone.
                if (gesture_main_writepad_gs.getGesture() != null
                        && gesture_main_writepad_gs.getGesture().getStrokesCount() > 0) {
                    initWritepad();
                    // Results still in flight are for the erased strokes.
                    requestCount++;
                    if (customACTV.getEditableText().length() < 1) {
                        gesture_main_modify_btn.setEnabled(false);
                    }
                } else {
                    // selectionStart is 0 or less when the cursor is at the start or there is no
                    // selection, so nothing is deleted then.
                    int selectionStart = customACTV.getSelectionStart();
                    if (selectionStart > 0) {
                        customACTV.getEditableText().delete(selectionStart - 1, selectionStart);
                    }
                    if (customACTV.getEditableText().length() < 1) {

                        gesture_main_modify_btn.setEnabled(false);
                    }
                }


                // The click is logged in both branches.
                StatsUtil.sendnClickLogUsingClickName("sch.del");
            }
        }
    };

    /**
     * Refreshes the page label and buttons once a swipe settles, state 0 being idle.
     */
    public class ViewpageChaangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

            if (arg0 == 0) {
                updateWritePadResultPage();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {


        }

        @Override
        public void onPageSelected(int position) {

        }
    }

    /**
     * Pages are a list of views that updateWritePadResult edits directly through getViewList
     * before calling notifyDataSetChanged.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        List<View> viewLists;

        public ViewPagerAdapter(List<View> lists) {
            viewLists = lists;
        }

        @Override
        public int getItemPosition(Object object) {

            // Reporting every page as gone makes notifyDataSetChanged rebuild all pages, so added
            // and removed views show up.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return viewLists.size();

        }


        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is its own view, as instantiateItem returns it.
            return arg0 == arg1;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewLists.get(position));

            return viewLists.get(position);
        }

        public List<View> getViewList() {
            return viewLists;
        }

    }

    /**
     * 手写板接口
     */
    private GestureOverlayView.OnGestureListener gestureListener = new GestureOverlayView.OnGestureListener() {
        // Points of the stroke in progress, created at its start and filled by onGesture.
        private ArrayList<int[]> offsetList;
        // Strokes of the current drawing; emptied when a stroke starts on an empty overlay, so
        // after a clear only new strokes are sent.
        private ArrayList<ArrayList<int[]>> allLists = new ArrayList<>();
        @Override
        public void onGestureStarted(GestureOverlayView arg0, MotionEvent arg1) {

            offsetList = new ArrayList<>();
            if(arg0.getGesture().getStrokesCount()==0){
                allLists.clear();
            }
            gesture_main_modify_btn.setEnabled(true);

        }


        @Override
        public void onGestureEnded(GestureOverlayView arg0, MotionEvent arg1) {
            // A status of 0 counts as no connection: the stroke is not sent, an alert shows and
            // the pad closes and resets.
            if (NetworkUtil.checkNetworkStatus() == 0) {
                showNetWorkErrorAlert();
                closeWritepad();
            } else {

                allLists.add(offsetList);
                StringBuilder inputStr = new StringBuilder();
                // Two strokes of 3 and 2 points give lines "=R 2", "=S 3", six numbers, "=S 2",
                // four numbers; each request carries the whole drawing, not just the newest
                // stroke.
                inputStr.append("=R ").append(allLists.size()).append("\n");
                for (ArrayList<int[]> list : allLists) {
                    inputStr.append("=S ").append(list.size()).append("\n");
                    for (int[] offset : list) {
                        inputStr.append(offset[0]).append(" ").append(offset[1]).append(" ");
                    }
                    inputStr.append("\n");
                }

                final String resUrl = GESTURE_REC_SERVER_URL + URLEncoder.encode(inputStr.toString());
                // Incremented on the UI thread and captured here for the comparison made when the
                // result is posted back.
                final int requestNum = ++requestCount;

                MyThreads tempThread = new MyThreads() {
                    @Override
                    public void run() {

                        DefaultHttpClient dh = new DefaultHttpClient();
                        try {


                            HttpGet hg = new HttpGet(resUrl);
                            HttpResponse hr = dh.execute(hg);
                            InputStream inpStr = hr.getEntity().getContent();
                            BufferedReader br = new BufferedReader(new InputStreamReader(inpStr));
                            String line = null;
                            StringBuilder brsb = new StringBuilder();
                            while ((line = br.readLine()) != null) {
                                brsb.append(line);
                            }

                            JSONObject json = new JSONObject(brsb.toString());
                            String data = json.getString("content");
                            String[] dataWithPinyin = data.split(";");
                            ArrayList<String> tempStrForInputArray = new ArrayList<String>();
                            // Only the first 16 entries are read; each candidate is the text
                            // before its first comma, and one holding a space after trimming is
                            // skipped, so fewer than 16 may show.
                            int wordsQuantity = Math.min(16, dataWithPinyin.length);
                            for (int i = 0; i < wordsQuantity; i++) {
                                String s = dataWithPinyin[i];
                                String[] temparr = s.split(",");
                                String tempStr = temparr[0];
                                if (null == tempStr
                                        || tempStr.trim().contains(" ")) {
                                    continue;
                                }
                                tempStrForInputArray.add(tempStr);
                            }

                            // Needs context to be an Activity; the pager is touched only on the UI
                            // thread, and only by the newest request, whatever order they finish in.
                            if(!Thread.currentThread().isInterrupted()){
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (requestNum == requestCount) {
                                            strForInputArray = tempStrForInputArray;
                                            updateWritePadResult(strForInputArray);
                                        }
                                    }
                                });
                            }

                        } catch (Exception e) {
                            // A network, read or JSON failure posts nothing, so the pager keeps
                            // its last candidates.
                            e.printStackTrace();
                        } finally {
                            // Closes the response stream and its connection on every path.
                            dh.getConnectionManager().shutdown();
                        }
                    }

                    @Override
                    public void close() {
                        interrupt();
                    }
                };
                // Recorded before queueing so closeWritepad reaches it even if it has not run yet.
                threadPools.add(tempThread);
                pool.execute(tempThread);

            }
        }

        @Override
        public void onGestureCancelled(GestureOverlayView arg0, MotionEvent arg1) {

        }


        @Override
        public void onGesture(GestureOverlayView arg0, MotionEvent arg1) {
            // Each motion event adds one point, truncated to whole pixels, to the list
            // onGestureStarted created.
            int curX = (int) arg1.getX();
            int curY = (int) arg1.getY();
            int[] offset = {curX, curY};
            offsetList.add(offset);
        }
    };

    private void showNetWorkErrorAlert() {
        AlertDialog noNetWorkDialog = new AlertDialog.Builder(context).create();

        String search_no_network_error_content = getResources().getString(R.string.netwrokerror_network_unavaliable_error_content);
        noNetWorkDialog.setMessage(search_no_network_error_content);
        // The button has no action of its own; clicking it just closes the dialog.
        noNetWorkDialog.setButton(getResources().getString(R.string.netwrokerror_network_unavaliable_error_btn1),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                    }
                });
        noNetWorkDialog.show();
    }

    public void initWritepad() {
        // A new empty adapter drops every old page; the empty update then builds one blank page
        // and hides the navigation, and clear(false) removes the strokes without a fade.
        vpa = new ViewPagerAdapter(new ArrayList<View>());
        writepadResultVP.setAdapter(vpa);
        updateWritePadResult(new ArrayList<String>());
        gesture_main_writepad_gs.clear(false);
    }


    /**
     * Gives every entry of threadPools a close hook, so closeWritepad can cast and close them
     * alike.
     */
    private abstract class MyThreads extends Thread{
        public abstract void close();
    }
}
