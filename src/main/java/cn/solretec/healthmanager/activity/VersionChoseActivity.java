/*
 * Lets the user pick the parent or child edition: it stores version_id as 100 or 101 in shared
 * preferences, then opens UserGuideActivity.
 */
package cn.solretec.healthmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.solretec.healthmanager.R;

/**
 * 版本选择界面
 */
public class VersionChoseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version_chose);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		Button parents = (Button) findViewById(R.id.parents);
		parents.setOnClickListener(this);
		Button sons = (Button) findViewById(R.id.sons);
		sons.setOnClickListener(this);
	}

	@Override
	public String setPageName() {
		return "版本选择";
	}

	/**
	 * Starts MainActivity directly, without storing an edition.
	 */
	public void versionChose(View v) {
		startActivity(new Intent().setClass(this, MainActivity.class));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.parents:
			/** 家长版 */
			sharedPref.edit().putInt("version_id", 100).commit();
			// The parent choice starts the guide for a result with request code 0, while the child
			// choice starts it without asking for one.
			startActivityForResult(new Intent(VersionChoseActivity.this, UserGuideActivity.class), 0);
			break;
		case R.id.sons:
			/** 儿童版 */
			sharedPref.edit().putInt("version_id", 101).commit();
			startActivity(new Intent(VersionChoseActivity.this, UserGuideActivity.class));
			break;
		default:
			break;
		}
	}

}
