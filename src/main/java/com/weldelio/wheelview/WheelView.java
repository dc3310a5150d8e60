/*
 * Draws a vertical list of adapter strings with the current item centred over a highlight drawable
 * and, in grey, up to three neighbours each way. Touch moves feed doScroll, which builds up a
 * pixel offset and commits whole items to currentItem through setCurrentItem, so listeners fire as
 * items pass the centre. On release, either a Scroller fling keeps feeding doScroll through
 * computeScroll, or justify starts a short scroll that brings the offset back to a whole item.
 * scrollingOffset, lastScrollY and the scroller are shared by these paths, and without an adapter
 * nothing is drawn or scrolled.
 */
package com.weldelio.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.weldelio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: the current item sits in the middle with its neighbours above and
 * below, and dragging or flinging up and down changes the current item.
 */
public class WheelView extends View {
	/**
	 * The number of rows the measured height has room for. onDraw paints one extra row each way,
	 * so items sliding in are already drawn.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int ITEM_COLOR = Color.GRAY;
	private static final int VALUE_COLOR = Color.BLACK;

	/** Text size in pixels; 0 or less uses a size from the screen density. */
	public int TEXT_SIZE;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private String label;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private Paint paint;
	private Drawable centerDrawable;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int minFlingVelocity;
	/** Pixels the items are shifted down from their rest position while dragging. */
	private int scrollingOffset = 0;
	private float lastTouchY;
	private int lastScrollY;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		setBackgroundResource(R.drawable.wheel_bg);
		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
	}

	/**
	 * Sets the items; a current item beyond the new count moves to the last item.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = adapter.getItemsCount();
		// Example: current item 9 with a new adapter of 5 items becomes 4, and an empty adapter
		// gives 0. Listeners are not told about this change.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/** Text drawn after the current item, e.g. a unit. */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes index the current item (wrapped on a cyclic wheel, clamped otherwise) and tells the
	 * changing listeners when it differs from the old one.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (isCyclic) {
			// Floor modulo, so negative indexes wrap too: with 12 items, -1 becomes 11 and 13
			// becomes 1.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// Listeners run before the redraw and already see the new currentItem.
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getTextSize() {
		if (TEXT_SIZE > 0) {
			return TEXT_SIZE;
		}
		// The default is 20 density-independent pixels, for example 40 px at density 2.0. Item
		// rows are twice this tall.
		return (int) (20 * getResources().getDisplayMetrics().density);
	}

	private int getItemHeight() {
		return getTextSize() * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(getTextSize());
		// Width budget: the longest item measured in digit widths, plus twice the label width,
		// plus one text size of margin on each side. Two digits are assumed when there is no
		// adapter.
		int chars = adapter != null ? adapter.getMaximumLength() : 2;
		float textWidth = paint.measureText("0") * chars;
		if (label != null) {
			textWidth += paint.measureText(label) * 2;
		}
		int width = (int) textWidth + getTextSize() * 2 + getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		// resolveSize lets an exact or at-most size from the parent override the wanted size.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		int centerY = getHeight() / 2;
		int centerX = getWidth() / 2;
		paint.setTextSize(getTextSize());

		// The highlight covers exactly one row, centred on the view.
		centerDrawable.setBounds(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2);
		centerDrawable.draw(canvas);

		int count = adapter.getItemsCount();
		// Offset from the text's vertical centre to its baseline, so each string is centred on its
		// row rather than resting on it.
		float baseline = -(paint.ascent() + paint.descent()) / 2;
		// half is 3 for five visible rows, so seven rows are drawn: the middle one, two fully
		// visible each way, and one at each edge that shows only while dragging.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			// Row i sits i row heights from the centre, moved by the drag offset. With 80 px rows
			// and an offset of 10, the row above the centre is drawn 70 px above it.
			float y = centerY + i * itemHeight + scrollingOffset + baseline;
			paint.setColor(i == 0 ? VALUE_COLOR : ITEM_COLOR);
			canvas.drawText(text, centerX, y, paint);
			if (i == 0 && label != null) {
				// The paint is shared by all rows, so the alignment is set back to CENTER right
				// after the label.
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(label, centerX + paint.measureText(text) / 2 + getTextSize() / 4, y, paint);
				paint.setTextAlign(Paint.Align.CENTER);
			}
		}
	}

	/**
	 * Moves the items by delta pixels (down is positive, showing earlier items) and changes the
	 * current item for every whole item passed.
	 */
	private void doScroll(int delta) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		int count = adapter.getItemsCount();
		// Example with 80 px rows: an offset of 170 passes 2 items, so current item 5 becomes 3
		// and 10 px are left over.
		scrollingOffset += delta;
		// Integer division truncates toward zero, so less than one row of offset stays in
		// scrollingOffset, in either direction.
		int passed = scrollingOffset / itemHeight;
		int pos = currentItem - passed;
		if (!isCyclic) {
			// At an end of a non-cyclic wheel, only the items that exist are passed: current item
			// 1 with 3 passed stops at 0.
			if (pos < 0) {
				passed = currentItem;
				pos = 0;
			} else if (pos >= count) {
				passed = currentItem - (count - 1);
				pos = count - 1;
			}
		}
		scrollingOffset -= passed * itemHeight;
		// No overscroll past the first or last item; the leftover offset is dropped there, so the
		// end item stays centred.
		if (!isCyclic && ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0))) {
			scrollingOffset = 0;
		}
		if (passed != 0) {
			// On a cyclic wheel pos can be negative or past the end, and setCurrentItem wraps it.
			setCurrentItem(pos);
		}
		invalidate();
	}

	/** Scrolls the rest of the way so that an item rests in the middle. */
	private void justify() {
		int itemHeight = getItemHeight();
		int target;
		// Rounds to the nearest row. With 80 px rows, an offset of 50 scrolls 30 px more to a full
		// row, which doScroll then turns into one more item; an offset of 30 scrolls back by 30.
		if (scrollingOffset > itemHeight / 2) {
			target = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2) {
			target = -itemHeight - scrollingOffset;
		} else {
			target = -scrollingOffset;
		}
		if (target != 0) {
			// The Scroller counts from 0, and computeScroll passes only the change since
			// lastScrollY to doScroll, so this must be reset before every new scroll.
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, target, 300);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			// Each fling ends in justify. After a justify scroll the offset is already whole, so
			// the next justify starts nothing and the chain stops.
			if (scroller.isFinished()) {
				justify();
			} else {
				postInvalidate();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without an adapter, touches are consumed and otherwise ignored.
		if (adapter == null) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press stops any fling or justify in progress, so the finger takes over from where
			// the items are.
			scroller.forceFinished(true);
			lastTouchY = event.getY();
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The move is cut to whole pixels, and lastTouchY moves by only the applied delta, so
			// fractions carry over into the next move.
			int delta = (int) (event.getY() - lastTouchY);
			if (delta != 0) {
				doScroll(delta);
				lastTouchY += delta;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocityY = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			// A fast release flings with an effectively unbounded range; the ends of a non-cyclic
			// wheel are enforced by doScroll, not by the fling bounds.
			if (Math.abs(velocityY) > minFlingVelocity) {
				lastScrollY = 0;
				scroller.fling(0, 0, 0, velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
			} else {
				justify();
			}
			break;
		}
		return true;
	}
}
