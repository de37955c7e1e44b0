package com.naver.android.globaldict.view.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.naver.android.globaldict.view.pickerview.adapter.WheelViewAdapter;

/**
 * Vertical wheel picker. It shows the current item in the middle with its neighbours above and
 * below, follows a vertical drag, keeps going after a fling and then snaps to the nearest item.
 * A cyclic wheel wraps around; otherwise it stops at the first and last items.
 *
 * The item views come from the WheelViewAdapter and sit in a LinearLayout that is not attached to
 * the window: it holds one item more than is visible on each side, and is drawn shifted by the
 * current scroll offset.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;
    private static final int SNAP_DURATION = 300;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private boolean isCyclic = false;

    private final LinearLayout itemsLayout;
    private int itemHeight = 0;
    /** How far the items are dragged from their rest position; positive moves them down. */
    private int scrollingOffset = 0;

    private Drawable centerDrawable;
    private GradientDrawable topShadow;
    private GradientDrawable bottomShadow;

    private final Scroller scroller;
    private int lastScrollerY;
    private VelocityTracker velocityTracker;
    private float lastTouchY;
    private final int minFlingVelocity;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    /**
     * Sets the drawable shown over the middle item.
     */
    public void setWheelForeground(int resource) {
        centerDrawable = ContextCompat.getDrawable(getContext(), resource);
        invalidate();
    }

    /**
     * Sets the colours of the shadows that fade the top and bottom items, from the edge inwards.
     */
    public void setShadowColor(int start, int middle, int end) {
        int[] colors = new int[] {start, middle, end};
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        invalidate();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        itemsLayout.removeAllViews();
        updateItems();
        requestLayout();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        updateItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * A cyclic wheel wraps index into range; any other wheel ignores an index out of range.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (isCyclic) {
            index = (index % count + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        scroller.forceFinished(true);
        scrollingOffset = 0;
        currentItem = index;
        updateItems();
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /**
     * Fills the items layout with the current item and VISIBLE_ITEMS / 2 + 1 items on each side,
     * reusing the old item views; slots beyond the ends of a non-cyclic wheel get empty items.
     */
    private void rebuildItems() {
        int count = getItemsCount();
        int half = VISIBLE_ITEMS / 2 + 1;
        View[] oldViews = new View[itemsLayout.getChildCount()];
        for (int i = 0; i < oldViews.length; i++) {
            oldViews[i] = itemsLayout.getChildAt(i);
        }
        itemsLayout.removeAllViews();
        if (count == 0) {
            return;
        }
        for (int slot = 0; slot <= 2 * half; slot++) {
            View cached = slot < oldViews.length ? oldViews[slot] : null;
            int index = currentItem - half + slot;
            if (isCyclic) {
                index = (index % count + count) % count;
            }
            View item = (index >= 0 && index < count)
                    ? viewAdapter.getItem(index, cached, itemsLayout)
                    : viewAdapter.getEmptyItem(cached, itemsLayout);
            itemsLayout.addView(item, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Measures and lays out the items at the given width, which sets itemHeight.
     */
    private void layoutItems(int widthSpec) {
        itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
        itemHeight = itemsLayout.getChildCount() > 0 ? itemsLayout.getChildAt(0).getMeasuredHeight() : 0;
    }

    private void updateItems() {
        rebuildItems();
        layoutItems(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (itemsLayout.getChildCount() == 0) {
            rebuildItems();
        }
        int widthSpec = widthMeasureSpec;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            widthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        }
        layoutItems(widthSpec);
        setMeasuredDimension(resolveSize(itemsLayout.getMeasuredWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutItems(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getItemsCount() == 0) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        int centerTop = (height - itemHeight) / 2;

        // The middle item of the layout sits (VISIBLE_ITEMS / 2 + 1) items from its top.
        canvas.save();
        canvas.translate(0, centerTop + scrollingOffset - (VISIBLE_ITEMS / 2 + 1) * itemHeight);
        itemsLayout.draw(canvas);
        canvas.restore();

        if (centerDrawable != null) {
            centerDrawable.setBounds(0, centerTop, width, centerTop + itemHeight);
            centerDrawable.draw(canvas);
        }
        if (topShadow != null) {
            int shadowHeight = itemHeight * 3 / 2;
            topShadow.setBounds(0, 0, width, shadowHeight);
            topShadow.draw(canvas);
            bottomShadow.setBounds(0, height - shadowHeight, width, height);
            bottomShadow.draw(canvas);
        }
    }

    /**
     * Moves the items by delta pixels. Every half item crossed makes the next item current; a
     * non-cyclic wheel stops at its ends.
     */
    private void doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0 || itemHeight == 0) {
            return;
        }
        scrollingOffset += delta;
        int item = currentItem;
        while (scrollingOffset > itemHeight / 2) {
            item--;
            scrollingOffset -= itemHeight;
        }
        while (scrollingOffset < -itemHeight / 2) {
            item++;
            scrollingOffset += itemHeight;
        }
        if (isCyclic) {
            item = (item % count + count) % count;
        } else if (item < 0 || (item == 0 && scrollingOffset > 0)) {
            item = 0;
            scrollingOffset = 0;
        } else if (item >= count || (item == count - 1 && scrollingOffset < 0)) {
            item = count - 1;
            scrollingOffset = 0;
        }
        if (item != currentItem) {
            currentItem = item;
            updateItems();
        } else {
            invalidate();
        }
    }

    /**
     * Scrolls back to the nearest item's rest position.
     */
    private void snap() {
        if (scrollingOffset != 0) {
            lastScrollerY = 0;
            scroller.startScroll(0, 0, 0, -scrollingOffset, SNAP_DURATION);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            doScroll(y - lastScrollerY);
            lastScrollerY = y;
            if (scroller.isFinished()) {
                snap();
            }
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            scroller.forceFinished(true);
            lastTouchY = event.getY();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            int dy = (int) (event.getY() - lastTouchY);
            if (dy != 0) {
                lastTouchY += dy;
                doScroll(dy);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            velocityTracker.computeCurrentVelocity(1000);
            int velocity = (int) velocityTracker.getYVelocity();
            velocityTracker.recycle();
            velocityTracker = null;
            if (Math.abs(velocity) > minFlingVelocity) {
                lastScrollerY = 0;
                scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                invalidate();
            } else {
                snap();
            }
            break;
        default:
            break;
        }
        return true;
    }
}
