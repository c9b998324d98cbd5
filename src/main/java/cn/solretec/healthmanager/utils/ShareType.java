package cn.solretec.healthmanager.utils;

public enum ShareType {
	/**
	 * 短信转发
	 */
	MESSAGE,
	/**
	 * 微信朋友圈
	 */
	FRIEND,
	/**
	 * 微信好友
	 */
	WEIX,
	/**
	 * 新浪微博
	 */
	SINA
}
