/*
 * Links a page-dot row to a ProductViewGroup. Registered as that group's scroll callback, it
 * redraws the dots for each new page index. setCount must be called first, or generatePageControl
 * draws no dots.
 */
package com.weldelio.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Page indicator dots under a ProductViewGroup; it follows the group's page changes through the
 * scroll callback.
 */
public class ContentPageControlView extends PageControlView implements ProductViewGroup.ScrollToScreenCallback {

	public ContentPageControlView(Context context) {
		super(context);
	}

	public ContentPageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void callback(int currentIndex) {
		generatePageControl(currentIndex);
	}
}
