/*
 * Callback with two button handlers; OnPostListener passes one to DialogUtil.showReloginDialog,
 * which presumably calls them when a dialog button is pressed.
 */
package cn.solretec.healthmanager.utils;

public interface OnCallBackListener {
	void clickRightButton();

	void clickLeftButton();
}
