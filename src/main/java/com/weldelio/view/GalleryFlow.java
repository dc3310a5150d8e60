/*
 * A Gallery subclass that adds no behaviour of its own. Its three constructors only pass their
 * arguments to Gallery, so it acts exactly like the platform widget, whether built in code or
 * inflated from a layout.
 */
package com.weldelio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The picture gallery of the company and product screens; a plain Gallery.
 */
public class GalleryFlow extends Gallery {

	public GalleryFlow(Context context) {
		super(context);
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
