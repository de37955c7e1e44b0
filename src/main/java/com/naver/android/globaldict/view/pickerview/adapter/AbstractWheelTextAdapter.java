/*
 * Builds each wheel row as a centred, single-line TextView. getItem and getEmptyItem both go
 * through getTextView, which reuses a TextView the wheel hands back and styles only a newly made
 * one, then set the subclass's text or an empty string. The text size is read only when a view is
 * created, so a size change does not restyle rows that are reused.
 */
package com.naver.android.globaldict.view.pickerview.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are centred TextViews; subclasses give the count and each item's text.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    /** Default text size in sp. */
    private static final int DEFAULT_TEXT_SIZE = 24;
    private static final int TEXT_COLOR = 0xFF585858;

    protected Context context;
    private int textSize = DEFAULT_TEXT_SIZE;
    private final DataSetObservable dataSetObservable = new DataSetObservable();

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the text of the item at index.
     */
    protected abstract CharSequence getItemText(int index);

    /**
     * Sets the text size in sp; it applies to the items built afterwards.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        TextView textView = getTextView(cachedView);
        textView.setText(getItemText(index));
        return textView;
    }

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        TextView textView = getTextView(cachedView);
        // Empty rows still get a fully styled TextView, so their padding and height match the real
        // items.
        textView.setText("");
        return textView;
    }

    private TextView getTextView(View cachedView) {
        // A cached TextView is reused as it is, keeping the padding, colour and size it was built
        // with. Any other cached view is ignored and a new TextView is built.
        if (cachedView instanceof TextView) {
            return (TextView) cachedView;
        }
        TextView textView = new TextView(context);
        // Converts 8 dp to pixels for this display, e.g. 16 px at a density of 2.0. The result is
        // used as both top and bottom padding.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        textView.setPadding(0, padding, 0, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(TEXT_COLOR);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // Fixing the height to one line gives every row the same height, whatever the length of
        // its text.
        textView.setLines(1);
        return textView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }
}
