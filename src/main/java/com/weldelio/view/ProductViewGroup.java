/*
 * Adds tap detection and page-change reporting to ScrollLayout's paging. Page changes that arrive
 * through onScreenChanged are passed to the registered callback. Each touch event is inspected
 * before the parent handles it, and a press whose horizontal travel never passes the touch slop
 * counts as a tap. Both the callback and the handler are optional and are skipped while null.
 */
package com.weldelio.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Product pictures side by side, one full width each, paged like ScrollLayout. A swipe reports
 * the new index to the callback; a tap sends message 1000 to the handler.
 */
public class ProductViewGroup extends ScrollLayout {
	private int mTouchSlop;
	private float mDownX;
	private boolean mMoved = false;
	private ScrollToScreenCallback mCallback;
	private Handler mHandler;

	/**
	 * Told the index of the picture shown after each swipe.
	 */
	public interface ScrollToScreenCallback {
		void callback(int currentIndex);
	}

	public ProductViewGroup(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public ProductViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setScrollToScreenCallback(ScrollToScreenCallback callback) {
		mCallback = callback;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	protected void onScreenChanged(int whichScreen) {
		if (mCallback != null) {
			mCallback.callback(whichScreen);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			// The move flag is cleared on every press, so each gesture is judged on its own.
			mMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - mDownX) > mTouchSlop) {
				mMoved = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// Example: with a 16 px slop, a finger that drifts 10 px and lifts still counts as a
			// tap and sends the message.
			if (!mMoved && mHandler != null) {
				mHandler.sendEmptyMessage(1000);
			}
			break;
		}
		// Every event still reaches ScrollLayout, so a tap also runs its drag and snap handling.
		return super.onTouchEvent(event);
	}
}
