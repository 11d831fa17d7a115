package cn.norbedor.utils;

/**
 * Helpers over the column heights of the waterfall lists.
 */
public class ArrayUtil {

	/**
	 * The index of the smallest value (the first one on ties).
	 */
	public static int GetMinValue(int[] array) {
		int index = 0;
		for (int i = 1; i < array.length; i++) {
			if (array[i] < array[index]) {
				index = i;
			}
		}
		return index;
	}

	/**
	 * The largest value.
	 */
	public static int GetMaxValue(int[] array) {
		int max = array[0];
		for (int i = 1; i < array.length; i++) {
			if (array[i] > max) {
				max = array[i];
			}
		}
		return max;
	}

}
