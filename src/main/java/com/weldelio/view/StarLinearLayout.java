/*
 * Appends five star ImageViews to a horizontal layout for a rating given as text, such as "3" or
 * "3.5". The whole-number part sets how many stars are filled. Each call adds five more views
 * without removing earlier ones, so calling it twice on one layout gives ten stars.
 */
package com.weldelio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.weldelio.R;

import java.util.ArrayList;

public class StarLinearLayout extends LinearLayout {
	private int mImageViewCount = 0;
	private int mImageViewPosition = 0;
	private Context mContext;
	private ArrayList<ImageView> mImageViewList = new ArrayList<ImageView>();

	public StarLinearLayout(Context context) {
		super(context);
		mContext = context;
	}

	public StarLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

	}

	
	public void updateStar(String s) {
		int last = 0;
		int start = 0;
		// Only the whole part and the single digit after the point are read: "3.5" gives start 3
		// and last 5, while "3." throws StringIndexOutOfBoundsException because there is no digit
		// to take.
		if (s.contains(".")) {
			String lastStr = s.substring(s.indexOf(".") + 1, s.indexOf(".") + 2);
			String startStr = s.substring(0, s.indexOf("."));
			start = Integer.valueOf(startStr);
			last = Integer.valueOf(lastStr);

			for (int j = 0; j < 5; j++) {
				ImageView iv = new ImageView(mContext);
				
				iv.setScaleType(ScaleType.FIT_XY);
				// start is decremented before the test, so for start 3 the slots 0 to 2 get
				// star_normal; the else branch counts down the same way.
				start--;
				if (start >= 0) {
					iv.setImageResource(R.drawable.star_normal);
					Log.i("star", start + "");

				}

				// For "3.5", slot 3 has start -1 and last 5, so no image is set there and last is
				// cleared, and slot 4 then gets star_empty. For "3.0", slots 3 and 4 are both
				// empty stars.
				if (start < 0) {
					if (last == 0) {
						iv.setImageResource(R.drawable.star_empty);
					} else {

						last = 0;

					}
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER_HORIZONTAL;
				addView(iv, lp);

			}
		} else {
			// Text with no point is parsed whole: "2" gives two filled and three empty stars, any
			// value of 5 or more fills all five, and non-digits throw NumberFormatException.
			int count = Integer.valueOf(s);
			for (int j = 0; j < 5; j++) {
				ImageView iv = new ImageView(mContext);
				
				iv.setScaleType(ScaleType.FIT_XY);
				count--;
				if (count >= 0) {
					iv.setImageResource(R.drawable.star_normal);
					Log.i("star", count + "");
				}

				if (count < 0) {
					
						iv.setImageResource(R.drawable.star_empty);
					
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER_HORIZONTAL;
				addView(iv, lp);
			}
		}

	}


}
