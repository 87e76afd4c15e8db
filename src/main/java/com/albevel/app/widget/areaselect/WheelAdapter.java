package com.albevel.app.widget.areaselect;

/**
 * Wheel adapter.
 */
public interface WheelAdapter {
	
	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	public int getItemsCount();
	
	/**
	 * Gets a wheel item by index.
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	public String getItem(int index);
	
	/**
	 * Gets maximum item length. It is used to determine the wheel width.
	 * If returns -1 or lower then item length is not calculated
	 * and the wheel will wrap its content.
	 * @return the maximum length of item text
	 */
	public int getMaximumLength();
}
