/*
 * Callback with a single method that takes no arguments and returns nothing.
 */
package cn.solretec.healthmanager.utils;

public interface AdapterCallBackListener {
    void doCallBack();
}
