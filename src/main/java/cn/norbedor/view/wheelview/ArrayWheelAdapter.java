package cn.norbedor.view.wheelview;

/**
 * Wheel adapter over an array: each item shows as its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		return items[index].toString();
	}

	/** The length of the longest item, or -1 for no items. */
	@Override
	public int getMaximumLength() {
		int max = -1;
		for (T item : items) {
			max = Math.max(max, item.toString().length());
		}
		return max;
	}
}
