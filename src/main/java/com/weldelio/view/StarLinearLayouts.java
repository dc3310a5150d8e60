/*
 * A five-star picker. init adds five tappable ImageViews with ids 0 to 4, and a tap records a
 * score of id + 1 and fills the stars up to the tapped one. getscore returns -1 until a star has
 * been tapped. updateStar finds the stars by those ids, so init must run before it.
 */
package com.weldelio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.weldelio.R;

import java.util.ArrayList;

public class StarLinearLayouts extends LinearLayout {
	private int mImageViewCount = 0;
	private int mImageViewPosition = 0;
	private Context mContext;
	private int score=-1;
	private ArrayList<ImageView> mImageViewList = new ArrayList<ImageView>();

	public StarLinearLayouts(Context context) {
		super(context);
		mContext = context;
	}

	public StarLinearLayouts(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

	}
	
	public void init(){
		for (int j = 0; j < 5; j++) {
			ImageView iv = new ImageView(mContext);
			// The id doubles as the star's position and is read back both by the click listener
			// and by findViewById in updateStar.
			iv.setId(j);
			iv.setOnClickListener(new OnClickListener() {
			    public void onClick(View v) {
			    	score = v.getId()+1;
			    	updateStar(v.getId());
			    }
			});
			iv.setScaleType(ScaleType.FIT_XY);
				iv.setImageResource(R.drawable.star_empty);
				int pading=5;
				iv.setPadding(pading, pading, pading, pading);
			
			// A fixed 60 px square with 5 px padding on each side, not scaled for screen density.
			int size = 60;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			addView(iv, lp);
			

		}

	}
	
	public int getscore(){
		return score;
	}

	/**
	 * position is zero-based: updateStar(2) fills stars 0 to 2 and empties 3 and 4, and -1 empties
	 * all five.
	 */
	public void updateStar(int position) {
			
			for (int j = 0; j < 5; j++) {
				ImageView iv = (ImageView) findViewById(j);

				if (j <= position) {
					iv.setImageResource(R.drawable.star_normal);
					

				}

				if (j > position) {
					
						iv.setImageResource(R.drawable.star_empty);
					
				}

			}

	}

}
