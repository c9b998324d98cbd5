package cn.solretec.healthmanager.view;

/**
 * Adapter interface for wheel.
 */
public interface WheelAdapter {

    /**
     * @return the items count
     */
    int getItemsCount();

    /**
     * @return the maximum length of item
     */
    int getMaximumLength();

    /**
     * Get an item
     *
     * @param index the item index
     * @return the item
     */
    String getItem(int index);

}
