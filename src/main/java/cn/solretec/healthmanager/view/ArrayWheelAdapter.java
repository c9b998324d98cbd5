package cn.solretec.healthmanager.view;

import java.util.List;

/**
 * Wheel adapter over a list of strings.
 */
public class ArrayWheelAdapter implements WheelAdapter {

	private List<String> items;

	private int maxLength;

	/**
	 * @param maxLength the length, in characters, the wheel is measured for
	 */
	public ArrayWheelAdapter(List<String> items, int maxLength) {
		this.items = items;
		this.maxLength = maxLength;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public int getMaximumLength() {
		return maxLength;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.size()) {
			return items.get(index);
		}
		return null;
	}
}
