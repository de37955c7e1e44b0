/*
 * Turns a downward drag that starts in a 60dp band at the top of this layout into a pull that
 * shifts the content down, and tells a listener when the pull went far enough.
 * onInterceptTouchEvent records each touch-down and claims the gesture once the finger has moved
 * far enough, mostly vertically and downward, inside the band, with onAllowDrag agreeing.
 * onTouchEvent then scrolls by the distance from the touch-down point, below the first child's
 * height. On release the content snaps back and onUpEvent may fire onPullEnoughtEvent. A listener
 * and a first child must exist before touches arrive, since the intercept path uses both directly.
 */
package com.naver.android.globaldict.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.LogUtil;

public class PullToShowLinearLayout extends LinearLayout {

    /**
     * Height of the first child, cached at the first touch-down in the band where it is positive;
     * it caps the scroll and sets the trigger threshold.
     */
    private int headerSize;
    private boolean mIsBeingDragged = false;
    private float mLastMotionY;
    private float mInitialMotionY;
    private float mLastMotionX;
    private float mInitialMotionX;
    private int mTouchSlop;

    /**
     * Bottom of the touch band in pixels; a touch at or below it never starts a pull.
     */
    private int mTouchableAreaMaxY;

    /**
     * Zero or negative offset set by onMoveEvent, kept after release so onUpEvent can compare it
     * with the header height.
     */
    private int scrollValue;

    private onPullEnoughtListener pullListener;

    public PullToShowLinearLayout(Context context) {
        super(context);
        mTouchableAreaMaxY = CommonUtil.dip2px(getContext(), 60);
    }

    public PullToShowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchableAreaMaxY = CommonUtil.dip2px(getContext(), 60);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PullToShowLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchableAreaMaxY = CommonUtil.dip2px(getContext(), 60);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        LogUtil.d(getChildAt(0).getHeight());
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsBeingDragged = false;
                return false;

            case MotionEvent.ACTION_MOVE: {
                if (mIsBeingDragged) {
                    return true;
                }
                final float y = event.getY();
                final float x = event.getX();
                final float yDiff = y - mLastMotionY;
                final float xDiff = x - mLastMotionX;
                final float absYDiff = Math.abs(yDiff);

                // yDiff is measured from the touch-down point, because mLastMotionY changes here
                // only when a drag starts, so a slow pull still adds up past the slop; yDiff >= 1
                // keeps upward moves from starting a pull.
                boolean yMoved = absYDiff > mTouchSlop;
                if (yMoved &&
                        absYDiff > Math.abs(xDiff) &&
                        event.getY() < mTouchableAreaMaxY && pullListener.onAllowDrag() && yDiff >= 1.0f) {

                    mLastMotionY = y;
                    mLastMotionX = x;
                    mIsBeingDragged = true;
                }
                break;
            }

            case MotionEvent.ACTION_DOWN: {
                // Kept for every touch-down, so a touch that starts below the band and moves up
                // into it is measured from where it started, not from an earlier gesture.
                mLastMotionY = mInitialMotionY = event.getY();
                mLastMotionX = mInitialMotionX = event.getX();
                if (event.getY() < mTouchableAreaMaxY && pullListener.onAllowDrag()) {
                    mIsBeingDragged = false;
                    // Only a positive height is cached, so a child not yet laid out is measured
                    // again on a later touch-down.
                    if(headerSize <=0){
                        headerSize = getChildAt(0).getHeight();
                    }
                }
                break;
            }
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        boolean handled = false;
        // A touch-down flagged on a screen edge returns false, so this view gets no more events of
        // that gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (event.getY() < mTouchableAreaMaxY) {
                        mLastMotionY = mInitialMotionY = event.getY();
                        mLastMotionX = mInitialMotionX = event.getX();
                        handled = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The content returns to offset zero before the threshold check; scrollValue
                    // still holds the pull distance for onUpEvent.
                    if (mIsBeingDragged) {
                        mIsBeingDragged = false;
                        scrollTo(0, 0);
                        onUpEvent();
                        handled = true; //카드뷰 UP 되었다면 하위로 터치 안흐르게 stop
                    } else {
                        handled = true;//카드뷰 Touchslop 이전이라면 하위로 터치 안흐르게 stop
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mIsBeingDragged) {
                        mLastMotionY = event.getY();
                        mLastMotionX = event.getX();
                        handled = onMoveEvent();
                    }
                    break;
            }
        }
        return handled;
    }

    private boolean onMoveEvent() {
        boolean returnVal = false;
        // A finger below its start gives a negative offset, which scrolls the content down; above
        // it gives zero. Example: down at y 20, now at 80 gives -60, and with a 150 px header the
        // content moves down 60 px.
        scrollValue = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0));
        LogUtil.d(scrollValue);
        // Past the header height the view stays put and false is returned, yet scrollValue keeps
        // the larger value, so releasing there still counts as a full pull.
        if (Math.abs(scrollValue) < headerSize) { //헤더의 높이를 넘기지 않도록
            scrollTo(0,scrollValue);
            returnVal = true;
        }
        return returnVal;//손가락을 따라 카드가 이동하며 이동값이 있다면 이벤트 흐름 stop
    }

    private void onUpEvent() {
        // Integer math: a 150 px header gives 150 * 2 / 3 = 100, so a release at -120 fires the
        // event and one at -90 does not.
        if(Math.abs(scrollValue) >  headerSize * 2 / 3){ //헤더뷰의 2/3 넘게 이동되었다면 Event실행
            if (pullListener!=null){
                pullListener.onPullEnoughtEvent();
                LogUtil.d(scrollValue);
            }
        }
    }

    public void setOnPullEnoughtListener(onPullEnoughtListener pullEnoughtListener) {
        this.pullListener = pullEnoughtListener;
    }

    public interface onPullEnoughtListener {
        boolean onAllowDrag();

        void onPullEnoughtEvent();
    }


}
