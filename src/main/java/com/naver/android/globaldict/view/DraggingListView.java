package com.naver.android.globaldict.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.naver.android.globaldict.R;
import com.naver.android.globaldict.adapter.DictsManagerAdapter;
import com.naver.android.globaldict.model.DictInfo;

/**
 * List of the dictionary manager's edit mode. A drag that starts on a row's visible dragger handle
 * moves that row: whenever the finger passes over another row, the item is taken out of the
 * DictsManagerAdapter's list and put in again at that row's position, so the adapter's own list
 * always holds the order shown.
 */
public class DraggingListView extends ListView {
    private int dragPosition = INVALID_POSITION;

    public DraggingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            dragPosition = getDraggerPosition(ev);
            if (dragPosition != INVALID_POSITION) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            int target = pointToPosition(getWidth() / 2, (int) ev.getY());
            if (target != INVALID_POSITION && target != dragPosition) {
                DictsManagerAdapter adapter = (DictsManagerAdapter) getAdapter();
                DictInfo item = (DictInfo) adapter.getItem(dragPosition);
                adapter.deleteItemAtPostion(dragPosition);
                adapter.addItemToDicts(target, item);
                dragPosition = target;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            dragPosition = INVALID_POSITION;
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * Returns the position of the row whose visible dragger handle is under the touch, or
     * INVALID_POSITION.
     */
    private int getDraggerPosition(MotionEvent ev) {
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (position == INVALID_POSITION) {
            return INVALID_POSITION;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        View dragger = row.findViewById(R.id.download_edit_item_dict_dragger_iv);
        if (dragger.getVisibility() != View.VISIBLE) {
            return INVALID_POSITION;
        }
        Rect draggerRect = new Rect(0, 0, dragger.getWidth(), dragger.getHeight());
        offsetDescendantRectToMyCoords(dragger, draggerRect);
        boolean isOnDragger = draggerRect.contains((int) ev.getX(), (int) ev.getY());
        return isOnDragger ? position : INVALID_POSITION;
    }
}
