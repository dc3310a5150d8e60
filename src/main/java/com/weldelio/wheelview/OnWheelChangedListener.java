package com.weldelio.wheelview;

/**
 * Told when a wheel's current item changes.
 */
public interface OnWheelChangedListener {
	/**
	 * @param oldValue index of the previous current item
	 * @param newValue index of the new current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
