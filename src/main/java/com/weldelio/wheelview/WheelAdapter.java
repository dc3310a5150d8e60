/*
 * The contract WheelView reads its items through: a count, the text at each position, and a width
 * hint in characters.
 */
package com.weldelio.wheelview;

/**
 * Supplies the items a WheelView shows.
 */
public interface WheelAdapter {
	int getItemsCount();

	String getItem(int index);

	/** Length in characters of the longest item, used to size the wheel. */
	int getMaximumLength();
}
