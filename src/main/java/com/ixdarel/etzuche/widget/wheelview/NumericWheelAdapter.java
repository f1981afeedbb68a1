/*
 * Fills the Integer array with either a closed range of numbers or a copy of an int array.
 */
package com.ixdarel.etzuche.widget.wheelview;

/**
 * WheelView的数字适配器：一段连续整数或给定的数字。
 */
public class NumericWheelAdapter extends ArrayWheelAdapter<Integer> {

	/** min到max(含)的整数 */
	public NumericWheelAdapter(int min, int max) {
		// The size is max - min + 1, e.g. 0 to 23 gives 24 slots, and number i lands at slot i -
		// min.
		super(new Integer[max - min + 1]);
		for (int i = min; i <= max; i++) {
			items[i - min] = i;
		}
	}

	public NumericWheelAdapter(int[] values) {
		super(new Integer[values.length]);
		for (int i = 0; i < values.length; i++) {
			items[i] = values[i];
		}
	}
}
