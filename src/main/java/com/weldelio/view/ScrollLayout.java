/*
 * A horizontal pager. onMeasure gives every child the group's full size, onLayout places the
 * visible children left to right, and the scroll position picks which one shows. Touches first
 * pass onInterceptTouchEvent, which takes the gesture away from the children once it is mainly
 * horizontal. onTouchEvent then drags the content and, on release, picks a target page from the
 * fling velocity or from the nearest page. snapToScreen starts a Scroller animation that
 * computeScroll advances frame by frame, and mCurScreen holds the target page from the moment the
 * snap begins.
 */
package com.weldelio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children (menu pages) side by side, one screen wide each, and pages between them with
 * a horizontal swipe that snaps to the nearest screen.
 */
public class ScrollLayout extends ViewGroup {
	/**
	 * Fling threshold in pixels per second, compared with the velocity measured over 1000 ms. It
	 * is not scaled for screen density.
	 */
	private static final int SNAP_VELOCITY = 600;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * Index of the page being shown or snapped to. Every assignment clamps it to 0..childCount-1,
	 * or to 0 when there are no children.
	 */
	private int mCurScreen = 0;
	private int mTouchSlop;
	private float mLastMotionX;
	private float mLastMotionY;
	private boolean mIsBeingDragged = false;

	public ScrollLayout(Context context) {
		super(context);
		init(context);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
		// The view is realigned only while no snap is running, so a remeasure during an animation
		// does not cut it short. It also keeps the current page in view after a size change.
		if (mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// A GONE child takes no horizontal slot, so the next visible child moves into its
			// place.
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	/**
	 * Jumps to the given page without animation.
	 */
	public void setmCurScreen(int whichScreen) {
		// With no children getChildCount()-1 is -1, and the max turns that into 0.
		mCurScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		// Any running snap is stopped first; otherwise computeScroll would keep moving toward the
		// old target. Unlike a swipe, this jump does not call onScreenChanged.
		mScroller.forceFinished(true);
		scrollTo(mCurScreen * getWidth(), 0);
		invalidate();
	}

	private void snapToDestination() {
		int screenWidth = getWidth();
		// Rounds the scroll position to the nearest page. With width 480, scrollX 700 gives
		// (700+240)/480 = 1, while scrollX 730 gives 2.
		snapToScreen((getScrollX() + screenWidth / 2) / screenWidth);
	}

	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration is twice the distance in ms: a 240 px snap takes 480 ms, and a zero delta
		// finishes at once.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		// The change is tested before mCurScreen is overwritten, so the callback fires only when
		// the page really differs.
		boolean changed = whichScreen != mCurScreen;
		mCurScreen = whichScreen;
		invalidate();
		if (changed) {
			onScreenChanged(whichScreen);
		}
	}

	/**
	 * Called when a swipe has moved to another page.
	 */
	protected void onScreenChanged(int whichScreen) {
	}

	@Override
	public void computeScroll() {
		// Each frame moves to the Scroller's current position and asks for another frame, until
		// the animation reports it is done.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			// A press during a running snap is taken over at once, so the user can catch a moving
			// page.
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(x - mLastMotionX);
			// A move is intercepted only when it is past the slop and more horizontal than
			// vertical. Vertical scrolls and taps are left to the children.
			if (dx > mTouchSlop && dx > Math.abs(y - mLastMotionY)) {
				mIsBeingDragged = true;
				// Resetting the anchor here keeps the first drag step in onTouchEvent from jumping
				// by the whole slop distance.
				mLastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no pages there is nothing to drag, so the gesture is declined.
		if (getChildCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive delta, which scrolls toward later pages.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			int maxScroll = (getChildCount() - 1) * getWidth();
			// The scroll stays between 0 and the left edge of the last page: 3 pages at width 480
			// allow 0..960.
			int newX = Math.max(0, Math.min(getScrollX() + deltaX, maxScroll));
			scrollTo(newX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			// A positive velocity is a swipe to the right, which goes back one page.
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// Example: a right swipe at 800 px/s on page 2 goes to page 1 however far it was
			// dragged. A slower release snaps to whichever page is nearest.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			// The tracker is released at the end of every gesture, and the next ACTION_DOWN
			// obtains a fresh one.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mIsBeingDragged = false;
			break;
		}
		return true;
	}
}
