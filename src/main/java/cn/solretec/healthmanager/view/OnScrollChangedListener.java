/*
 * Callback interface carrying a single int, named oldt, when a scroll position changes.
 */
package cn.solretec.healthmanager.view;

public interface OnScrollChangedListener {
	void onScrollChanged(int oldt);
}
