/*
 * Declares a single no-argument callback, onChange, for change notification.
 */
package cn.solretec.healthmanager.receiver;

/**
 * 提醒类型选定时监听
 *
 */
public interface SignTextChangeListener {
	  void onChange ();
}
