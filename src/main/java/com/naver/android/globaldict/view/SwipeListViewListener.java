/*
 * Declares the callbacks a swipeable list sends its host, keyed by item position: opening and
 * closing with direction, moves, clicks on front and back views, dismissals, reaching the first or
 * last item, choice start, change and end, and raw touches.
 */
package com.naver.android.globaldict.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Callback methods for swipe list view events.
 * 
 */

public interface SwipeListViewListener {
	
	public void onOpened(int position, boolean toRight);

	public void onClosed(int position, boolean fromRight);

	public void onListChanged();
	
	public void onMove(int position, float x);
	
	public void onStartOpen(int position, int action, boolean right);
	
	public void onStartClose(int position, boolean right);
	
	public void onClickFrontView(int position);

	public void onClickBackView(int position);
	
	public void onDismiss(int[] reverseSortedPositions);

	public void onFirstListItem();

	public void onLastListItem();

	/**
	 * The only callback here that returns a value, an int chosen per position.
	 */
	int onChangeSwipeMode(int position);

	void onChoiceStarted();

	void onChoiceEnded();

	void onChoiceChanged(int position, boolean selected);
	
	void onCustomTouch(View view, MotionEvent event);

	void onSwippingUp(int position, float x);
}
