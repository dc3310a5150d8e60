/*
 * Runs the opening and closing animations of a menu whose items are the children of one
 * RelativeLayout. Opening makes each child visible and clickable, then rotates, scales and fades
 * it in around its own centre. Closing removes clickability first and plays the reverse. Each
 * child starts i*100/childCount ms after the first, so the whole cascade always spans less than
 * 100 ms, however many children there are. Fill-after keeps the end state drawn, so a closed child
 * stays invisible even though its visibility is never changed here.
 */
package com.weldelio.view;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

/**
 * Opens and closes the level menu: each child spins and grows into place, or shrinks away, one
 * after another.
 */
public class AnimationShowMenu {

	/**
	 * Shows every child of the menu, each starting a little after the previous one, and makes it
	 * clickable.
	 */
	public static void startAnimationsIn(RelativeLayout viewgroup, int durationMillis) {
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			View child = viewgroup.getChildAt(i);
			child.setVisibility(View.VISIBLE);
			child.setClickable(true);
			child.setFocusable(true);
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f));
			set.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f));
			set.addAnimation(new AlphaAnimation(0f, 1f));
			set.setDuration(durationMillis);
			// Example: with 4 children the offsets are 0, 25, 50 and 75 ms. Integer division
			// rounds down, and an empty group never enters the loop, so this never divides by
			// zero.
			set.setStartOffset((i * 100) / (viewgroup.getChildCount()));
			// Without fill-after the child would jump back to its untransformed look when the set
			// ends.
			set.setFillAfter(true);
			child.startAnimation(set);
		}
	}

	/**
	 * Hides every child of the menu after startOffset ms, the later children a little later, and
	 * makes them unclickable.
	 */
	public static void startAnimationsOut(RelativeLayout viewgroup, int durationMillis, int startOffset) {
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			View child = viewgroup.getChildAt(i);
			// Clickability is taken away before the animation starts, so a child cannot be tapped
			// while it shrinks.
			child.setClickable(false);
			child.setFocusable(false);
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f));
			set.addAnimation(new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f));
			set.addAnimation(new AlphaAnimation(1f, 0f));
			set.setDuration(durationMillis);
			// The same stagger is added after startOffset: with startOffset 200 and 4 children,
			// the children start at 200, 225, 250 and 275 ms.
			set.setStartOffset(startOffset + (i * 100) / (viewgroup.getChildCount()));
			set.setFillAfter(true);
			child.startAnimation(set);
		}
	}
}
