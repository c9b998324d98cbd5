/*
 * Base for the app's screens. On create it loads the user id and version_id from the catt_config
 * preferences, asks the subclass for its page name, and registers itself in the application's
 * activity container. The page name drives the tracking calls in onResume and onStop, and each
 * lifecycle step is logged.
 */
package cn.solretec.healthmanager.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.solretec.healthmanager.AppTrack;
import cn.solretec.healthmanager.HealthApplication;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.utils.LogUtil;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
	

	/*用户id*/
	public int userId;
	
	//共享参数
	public SharedPreferences sharedPref;
	/*标识网络是否连接通畅*/
	public boolean isNetConnected;
	/*标识用户版本号*/
	public int version_id;
	//返回当前Activity的页面名称
	private String thePageName;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sharedPref=getSharedPreferences("catt_config", Context.MODE_PRIVATE);
		// 初始化版本号
		version_id = sharedPref.getInt("version_id", -1);
		// setPageName runs here, before a subclass's own onCreate code, so it must not depend on
		// that subclass's views or fields. The value -1 is used when version_id or user_id is
		// missing.
		thePageName=setPageName();
		userId=sharedPref.getInt("user_id", -1);
		
		HealthApplication container= HealthApplication.getInstance();
		if(container!=null)
		{
			container.getActivityContainer().add(this);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if(thePageName!=null){
			//App跟踪统计
			AppTrack.onPageSwitch(10, thePageName, HealthApplication.getInstance(),true);
			
			LogUtil.info(BaseActivity.class,thePageName+"onResume()");
		}
		// Re-read on every resume so that a user id stored by another screen is picked up, and the
		// network flag is refreshed along with it.
		userId=sharedPref.getInt("user_id", -1);
		isNetConnected=CommonUtil.isNetConnected(this);
	}
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.info(BaseActivity.class,thePageName+" onPause()");
	}


	@Override
	protected void onStop() {
		super.onStop();
		
		if(thePageName!=null){
			//页面离开切换
			AppTrack.onPageSwitch(11, thePageName, HealthApplication.getInstance(),true);
			
			LogUtil.info(BaseActivity.class,thePageName+"onStop()");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.info(BaseActivity.class,thePageName+"onDestroy()");
	}

	/**
	 * 设置当前Activity的页面名称
	 */
	public abstract String setPageName();

}
