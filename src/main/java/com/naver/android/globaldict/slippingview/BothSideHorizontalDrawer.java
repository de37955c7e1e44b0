/*
 * Shows a back/forward history of views through two stacked full-size containers, A and B, so that
 * an edge swipe slides one container over the other. addViewToContainerAndCacheList appends a view
 * and trims forward entries and, past the limit, old entries, handing the removed views to
 * HybridWebviewFactory's recycle list. It puts the new view in the front container and the
 * previous view behind it. onMoveEvent adjusts the offset through setOffsetPixels.
 * onOffsetPixelsChanged slides the matching container, and when the offset reaches 0 or the full
 * width it swaps the front flags and moves currentViewIndex. The handler set with setHandler gets
 * message 1 when the offset rests at an edge and 2 while it is between them.
 */
package com.naver.android.globaldict.slippingview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.naver.android.globaldict.util.HybridWebviewFactory;
import com.naver.android.globaldict.util.WeakHandler;
import com.naver.android.hybrid.HybridWebView;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class BothSideHorizontalDrawer extends HorizontalDrawer {

	/**
	 * History list with index 0 the oldest entry; currentViewIndex points at the shown entry.
	 */
	private ArrayList<View> mViewCacheList = new ArrayList<View>();
	private WeakHandler mHandler;
	private int currentViewIndex = 0;
	/**
	 * -1 means unset; it is cleared whenever forward entries are dropped.
	 */
	private int mLatestIndexFromAutocomplete = -1;
	private int mHistoryMaxCount = 20;
	BothSideHorizontalDrawer(Activity activity) {
		super(activity);
	}

	public BothSideHorizontalDrawer(Context context) {
		super(context);
	}

	public BothSideHorizontalDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BothSideHorizontalDrawer(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addViewToContainerAndCacheList(View view,boolean isCleaningNeededCache) {
	    // Clearing leaves currentViewIndex as it was, but the checks below see an empty list, and
	    // the index is set again after the add.
	    if(isCleaningNeededCache && mViewCacheList.size() > 0) {
	        mViewCacheList.clear();
        }


        // After going back, every entry past the current one is dropped; with size 5 and index 2,
        // entries 4 and 3 are removed, leaving 0 to 2.
        if (currentViewIndex < mViewCacheList.size() - 1 ) {
			mLatestIndexFromAutocomplete = -1;
			int webViewListSize = mViewCacheList.size();
			for (int i = webViewListSize -1; i > currentViewIndex ; i--) {
				View recycleView = mViewCacheList.remove(i);
				HybridWebviewFactory.addRecycleViewToList(recycleView);
			}
		}

		// When full, the entry at index 1 is removed so that the first view survives; with the
		// limit at 20 and size at 20, the size drops to 19 and returns to 20 after the add.
		if (mViewCacheList.size() >= mHistoryMaxCount ) {
			View recycleView = mViewCacheList.remove(1);
			HybridWebviewFactory.addRecycleViewToList(recycleView);
			currentViewIndex--;
		}

		mViewCacheList.add(view);
		currentViewIndex = mViewCacheList.size() - 1;

		// The front container keeps its place and gets the new view, and the other container gets
		// the previous view so that it already sits underneath for a back swipe.
		if (mViewCacheList.size() > 1) {
			if (!mContainerA.isAtFront()) {
				mContainerB.setAtFront(true);
				mContainerA.setAtFront(false);
				setViewToContainerB(view);
				setViewToContainerA(mViewCacheList.get(mViewCacheList.size() - 2));
			} else {
				mContainerA.setAtFront(true);
				mContainerB.setAtFront(false);
				setViewToContainerA(view);
				setViewToContainerB(mViewCacheList.get(mViewCacheList.size() - 2));
			}
		} else {
			if (!mContainerA.isAtFront()) {
				mContainerB.setAtFront(true);
				mContainerA.setAtFront(false);
				setViewToContainerB(view);
			} else {
				mContainerA.setAtFront(true);
				mContainerB.setAtFront(false);
				setViewToContainerA(view);
			}
		}
	}

	@Override
	public void openMenu(boolean animate) {
		// Animating to mMenuSize is how a back swipe completes; goBack uses the same call.
		animateOffsetTo(mMenuSize, 0, animate);
	}

	@Override
	public void closeMenu(boolean animate) {
		animateOffsetTo(0, 0, animate);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = r - l;
		final int height = b - t;
		final int offsetPixels = (int) mOffsetPixels;
		// Without translations, the containers are re-laid out only at rest (offset 0 or full
		// width), so a drag done with offsetLeftAndRight is not undone mid-move.
		if (USE_TRANSLATIONS) {
			mContainerA.layout(0, 0, width, height);
			mContainerB.layout(0, 0, width, height);
		} else if (offsetPixels == 0 || offsetPixels == width) {
			mContainerA.layout(0, 0, width, height);
			mContainerB.layout(0, 0, width, height);
		}
	}

	/**
	 * Moves the container under the sliding one at a quarter of the remaining distance; with
	 * mMenuSize 400 and offset 100, openRatio is 0.75 and the left edge is -75.
	 */
	private void offsetMenu(int offsetPixels,BuildLayerFrameLayout containerView) {

		if (mOffsetMenu && mMenuSize != 0) {

			int menuWidth = mMenuSize;
			float openRatio = ((float) menuWidth - offsetPixels) / menuWidth;

			if (USE_TRANSLATIONS) {
				if (offsetPixels <= 0 && offsetPixels >= mMenuSize) {
					if (offsetPixels <= 0) {
						containerView.setTranslationX(mMenuSize);
						invalidate();
					}
					if (offsetPixels >= mMenuSize) {
						containerView.setTranslationX(-mMenuSize);
						invalidate();
					}
				} else {
					int menuLeft = (int) (-openRatio * menuWidth * 0.25f);
					containerView.setTranslationX(menuLeft);
				}

				if (containerView.getChildCount() > 0) {
					containerView.getChildAt(0).postInvalidate();
				}
			} else {
				int oldMenuLeft = containerView.getLeft();
				int dx = (int) (-openRatio * menuWidth * 0.25f) - oldMenuLeft;
				containerView.offsetLeftAndRight(dx);
				invalidate();
			}
		}
	}

	@Override
	protected void drawMenuOverlay(Canvas canvas, int offsetPixels) {
		final int height = getHeight();
		// The shade covers the strip left of the offset and fades as it widens: offset 100 of 400
		// gives ratio 0.25 and alpha 191, and a full offset gives 0.
		float openRatio = ((float) offsetPixels) / mMenuSize;

		mMenuOverlay.setBounds(0, 0, offsetPixels, height);

		if (openRatio == 1.0f) {
			mMenuOverlay.setAlpha(0);
		} else {
			mMenuOverlay.setAlpha((int) (255 * (1 - openRatio)));
		}
		mMenuOverlay.draw(canvas);
	}

	@Override
	protected void initPeekScroller() {
		// Peeks by a third of mMenuSize over 5000 ms.
		final int dx = mMenuSize / 3;
		mPeekScroller.startScroll(0, 0, dx, 0, 5000);
	}

	/**
	 * Set on the first non-zero move, cleared in onUpEvent, and forced to true by goBack.
	 */
	boolean isDraggingToRight = false;
	boolean isDraggintDirectionComfirmed = false;

	@Override
	protected void onOffsetPixelsChanged(int offsetPixels) {

		// Dragging left loads the next entry into the back container, lifts it and slides it in.
		// Dragging right slides the current front container away, revealing the previous entry
		// below it.
		if (mContainerB.isAtFront()) {
			if (!isDraggingToRight) {
				if (currentViewIndex < mViewCacheList.size() - 1) {
					setViewToContainerA(mViewCacheList.get(currentViewIndex + 1));
					mContainerA.bringToFront();
					offsetMenu(offsetPixels,mContainerB);
					if (USE_TRANSLATIONS) {
						mContainerA.setTranslationX(offsetPixels);
					} else {
						mContainerA.offsetLeftAndRight(offsetPixels - mContainerA.getLeft());
					}
				}
			} else {
				mContainerB.bringToFront();
				offsetMenu(offsetPixels,mContainerA);
				if (USE_TRANSLATIONS) {
					mContainerB.setTranslationX(offsetPixels);
				} else {
					mContainerB.offsetLeftAndRight(offsetPixels - mContainerB.getLeft());
				}
			}
		} else {
			if (!isDraggingToRight) {
				if (currentViewIndex < mViewCacheList.size() - 1) {
					setViewToContainerB(mViewCacheList.get(currentViewIndex + 1));
					mContainerB.bringToFront();
					offsetMenu(offsetPixels,mContainerA);
					if (USE_TRANSLATIONS) {
						mContainerB.setTranslationX(offsetPixels);
					} else {
						mContainerB.offsetLeftAndRight(offsetPixels - mContainerB.getLeft());
					}
				}
			} else {
				mContainerA.bringToFront();
				offsetMenu(offsetPixels,mContainerB);
				if (USE_TRANSLATIONS) {
					mContainerA.setTranslationX(offsetPixels);
				} else {
					mContainerA.offsetLeftAndRight(offsetPixels - mContainerA.getLeft());
				}
			}
		}
		invalidate();
		// A right drag finishes at full width and a left drag finishes at 0. On finishing, the
		// front flags swap and the index moves. A back move also loads entry index-1 behind, so
		// from index 3 it lands on 2 with entry 1 preloaded.
		if ((offsetPixels == getWidth() && isDraggingToRight) || (offsetPixels == 0 && !isDraggingToRight)) {
			if (mContainerB.isAtFront()) {

				mContainerA.bringToFront();
				mContainerA.setAtFront(true);
				mContainerB.setAtFront(false);

				if (isDraggingToRight) {
					--currentViewIndex;

					if (currentViewIndex > 0) {
						setViewToContainerB(mViewCacheList.get(currentViewIndex - 1));
					}
				}else {
					currentViewIndex++;
				}
			} else {
					mContainerB.bringToFront();
					mContainerA.setAtFront(false);
					mContainerB.setAtFront(true);

				if (isDraggingToRight) {
					--currentViewIndex;

					if (currentViewIndex > 0) {
						setViewToContainerA(mViewCacheList.get(currentViewIndex - 1));
					}
				} else {
					currentViewIndex++;
				}
			} isAnimating = false;
		}


		if (mHandler != null && (offsetPixels == getWidth() || offsetPixels == 0) ) {
			mHandler.sendEmptyMessage(1);
		}else if (mHandler != null){
			mHandler.sendEmptyMessage(2);
		}
	}

	@Override
	protected boolean isContentTouch(MotionEvent ev) {
		return ev.getX() > mOffsetPixels;
	}

	@Override
	protected boolean onDownAllowDrag(MotionEvent ev) {
		// A drag may start only in an edge strip mTouchSize wide, on the left when there is a
		// previous entry or on the right when there is a next one; with width 1080 and strip 50
		// that means x <= 50 or x >= 1030.
		boolean isCanGoBack = currentViewIndex > 0;
		boolean isCanGoNext = mViewCacheList.size() - 1 > currentViewIndex;

		final int width = getWidth();
		final int initialMotionX = (int) mInitialMotionX;
		final boolean allowDrag = (initialMotionX <= mTouchSize && isCanGoBack)
				|| (initialMotionX >= width - mTouchSize && isCanGoNext);
		return allowDrag;
	}

	@Override
	protected boolean onMoveAllowDrag(MotionEvent ev, float dx) {
		boolean isCanGoBack = currentViewIndex > 0;
		boolean isCanGoNext = mViewCacheList.size() - 1 > currentViewIndex;

		final int width = getWidth();
		final int initialMotionX = (int) mInitialMotionX;
		// The move direction must also match the edge: rightward from the left strip, leftward
		// from the right strip.
		final boolean allowDrag = (initialMotionX <= mTouchSize && dx > 0 && isCanGoBack)
				|| (initialMotionX >= width - mTouchSize && dx < 0 && isCanGoNext);
		return allowDrag;
	}

	@Override
	protected void onMoveEvent(float dx) {

		if( dx != 0 && ! isDraggintDirectionComfirmed) {
			isDraggintDirectionComfirmed = true;
			isDraggingToRight = dx > 0 ? true : false;
		}

		// The offset wraps into range before moving: with mMenuSize 1080, an offset of 0 and dx
		// -20 becomes 1080 and then 1060, so a forward swipe runs from mMenuSize down to 0.
		if (dx > 0) {
			if (mOffsetPixels >= mMenuSize) {
				mOffsetPixels -= mMenuSize;
			}
			setOffsetPixels(mOffsetPixels + dx);
		}
		if (dx < 0) {
			if (mOffsetPixels <= 0) {
				mOffsetPixels = mMenuSize + mOffsetPixels;
			}
			setOffsetPixels(mOffsetPixels + dx);
		}
	}

	@Override
	protected void onUpEvent(MotionEvent ev) {

		final int oldOffsetPixels = (int) mOffsetPixels;
		isDraggintDirectionComfirmed = false;
		// Only a release partway through is settled here; positive velocity, in pixels per second
		// capped at mMaxVelocity, finishes at mMenuSize and otherwise the offset returns to 0.
		if (oldOffsetPixels > 0 && oldOffsetPixels < getWidth()) {
			if (mIsDragging) {
				final VelocityTracker velocityTracker = mVelocityTracker;
				velocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
				int initialVelocity = (int) velocityTracker.getXVelocity();
				mLastMotionX = ev.getX();

				boolean nextUpperView = false;

				nextUpperView = (velocityTracker.getXVelocity() > 0) ? true
						: false;

				animateOffsetTo(nextUpperView ? mMenuSize : 0, initialVelocity, true);
			} else if (mMenuVisible && ev.getX() > oldOffsetPixels) {
				closeMenu();
			}
		}
	}

	public HybridWebView getCurrentShownWebview() throws Exception {
		View view;
		if (mContainerA.isAtFront()) {
			view  =mContainerA.getChildAt(0);
		}else {
			view = mContainerB.getChildAt(0);
		}
		// Also throws when the front container has no child, since instanceof is false for null.
		if (view instanceof HybridWebView == false) {
			throw new Exception("current view is not a instance of HybridWebview");
		}
		return (HybridWebView)view;
	}

	public void goBack() {
		// Ignored while animating; it starts from offset 0 as a rightward drag, and the completion
		// check needs the end offset to equal getWidth(), so mMenuSize must match the width.
		if (isCanGoBack() && !isAnimating) {
			isAnimating = true;
			mOffsetPixels = 0f;
			isDraggingToRight = true;
			animateOffsetTo(mMenuSize, 0, true);
		}
	}

	public boolean isCanGoBack() {
		return currentViewIndex > 0;
	}

	public boolean isShowingUppermostWebview() {
		return mViewCacheList.size() - 1 == currentViewIndex;
	}

	public void updateLatestIndexFromAutoComplete() {
		mLatestIndexFromAutocomplete = currentViewIndex;
	}

	public int getLatestIndexFromAutoComplete(){
		return mLatestIndexFromAutocomplete;
	}

	public int getCurrentIndex() {
		return currentViewIndex;
	}

	public void setHandler(WeakHandler handler) {
		mHandler = handler;
	}

	public void setHistoryMaxCount(int historyMaxCount){
		mHistoryMaxCount = historyMaxCount;
	}

	/**
	 * Returns the live list, so changes made by the caller change the history itself.
	 */
	public ArrayList<View> getHistoryViews(){
		return mViewCacheList;
	}

}
