package com.weldelio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weldelio.R;

/**
 * Page indicator dots under a ProductViewGroup; it follows the group's page changes through the
 * scroll callback.
 */
public class ContentPageControlView extends LinearLayout implements ProductViewGroup.ScrollToScreenCallback {
	private Context mContext;
	private int count;

	public ContentPageControlView(Context context) {
		super(context);
		mContext = context;
	}

	public ContentPageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Rebuilds count dots with the one at index selected.
	 */
	public void generatePageControl(int index) {
		removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView iv = new ImageView(mContext);
			iv.setPadding(4, 0, 4, 0);
			iv.setImageResource(i == index ? R.drawable.pager_dot_selected : R.drawable.pager_dot_normal);
			addView(iv);
		}
	}

	@Override
	public void callback(int currentIndex) {
		generatePageControl(currentIndex);
	}
}
