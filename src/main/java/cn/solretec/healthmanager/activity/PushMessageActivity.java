/*
 * Shows a pushed message as a dialog-style screen whose text and button labels come from Intent
 * extras. The left button acts on typeId: "02" opens the waiting-for-authorization screen, "01"
 * opens MainActivity with the userId and type forwarded, and any other type just closes. The right
 * button only closes.
 */
package cn.solretec.healthmanager.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.solretec.healthmanager.R;

public class PushMessageActivity extends BaseActivity {
	private TextView tv_catt_left, tv_catt_right, tv_catt_context;
	private String typeId;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置Dialog点击外部不消失
		setFinishOnTouchOutside(false);
		// version_id 101 selects the child layout; every other value uses the parent layout.
		if (version_id == 101) {
			setContentView(R.layout.dialog_net_connect_child);
		} else {
			setContentView(R.layout.dialog_net_connect_parent);
		}
		initView();
	}

	private void initView() {
		String context = getIntent().getStringExtra("content");
		String left = getIntent().getStringExtra("left");
		String right = getIntent().getStringExtra("right");
		typeId = getIntent().getStringExtra("typeId");
		tv_catt_left = (TextView) findViewById(R.id.tv_catt_dialog_left);
		tv_catt_left.setText(left);
		tv_catt_left.setOnClickListener(this);
		tv_catt_right = (TextView) findViewById(R.id.tv_catt_dialog_right);
		tv_catt_right.setText(right);
		tv_catt_right.setOnClickListener(this);
		tv_catt_context = (TextView) findViewById(R.id.tv_tips_info);
		tv_catt_context.setText(context);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_catt_dialog_left:
			if ("02".equals(typeId)) {
				Intent warningAuthorIntent = new Intent(this, UserWaitForAuthorRecordActivity.class);
				startActivity(warningAuthorIntent);
			} else if ("01".equals(typeId)) {
				String userId = getIntent().getStringExtra("userId");
				Intent mainIntent = new Intent(this, MainActivity.class);
				mainIntent.putExtra("userId", userId);
				mainIntent.putExtra("messageTypeId", typeId);
				startActivity(mainIntent);
			}
			// Runs after any launch, so the dialog never stays beneath the screen it opened.
			finish();
			break;
		case R.id.tv_catt_dialog_right:
			finish();
			break;
		}
	}
	
	@Override
	public String setPageName() {
		return null;
	}
}
