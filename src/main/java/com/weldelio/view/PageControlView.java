/*
 * Draws a horizontal row of indicator dots, one ImageView per page, with the selected page using a
 * different drawable. setCount and setImgs only store values. Nothing is drawn until
 * generatePageControl rebuilds every child from them.
 */
package com.weldelio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weldelio.R;

/**
 * A row of page indicator dots, one per page, the current page drawn with the selected image.
 */
public class PageControlView extends LinearLayout {
	private Context mContext;
	/**
	 * Starts at 0, so generatePageControl draws nothing until setCount is called.
	 */
	private int count;
	private int normalImg = R.drawable.pager_dot_normal;
	private int selectedImg = R.drawable.pager_dot_selected;

	public PageControlView(Context context) {
		super(context);
		mContext = context;
	}

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Images used by the next generatePageControl call; without a call the pager_dot images are
	 * used.
	 */
	public void setImgs(int normal, int selected) {
		normalImg = normal;
		selectedImg = selected;
	}

	/**
	 * Rebuilds count dots with the one at index selected.
	 */
	public void generatePageControl(int index) {
		// Every call throws away the old dots, so the row always holds exactly count images. An
		// index outside 0..count-1 leaves every dot in the normal image.
		removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView iv = new ImageView(mContext);
			iv.setPadding(4, 0, 4, 0);
			iv.setImageResource(i == index ? selectedImg : normalImg);
			addView(iv);
		}
	}
}
