/*
 * Callback receiving an array of result objects together with an int.
 */
package cn.solretec.healthmanager.view;

public interface GetPickResultListener {
	void onGetResult(Object[] objs, int i);
}
