/*
 * Presents the inclusive integer range as wheel items, turning positions into decimal strings on
 * demand. getMaximumLength compares the text lengths of both ends, so a minus sign counts too:
 * -100..5 gives 4.
 */
package com.weldelio.wheelview;

/**
 * The numbers from min to max inclusive; item i is min + i.
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// Example: 1..12 gives 12 items. When maxValue is below minValue the count is zero or
		// negative, and getItem then always returns null.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		return Math.max(Integer.toString(minValue).length(), Integer.toString(maxValue).length());
	}
}
