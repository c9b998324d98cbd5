/*
 * Shows an about page with a layout picked by version_id, the app version, a service phone that
 * places a call, and a products entry that opens the help center. Taps on the back button, the
 * phone and the products entry all go through onClick. The help center path first checks the
 * network, and when offline it shows a dialog whose left button retries the same path.
 */
package cn.solretec.healthmanager.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.utils.DialogUtil;
import cn.solretec.healthmanager.utils.OnCallBackListener;

public class AboutUsActivity extends BaseActivity {
	private TextView tv_catt_title;
	private TextView tv_service_phone;
	private TextView tv_products;
	private TextView tv_catt_version;
	private AlertDialog alertDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same version_id test chooses the name in setPageName, so both must change together.
		if( version_id == 100){
			setContentView(R.layout.activity_about_us_parent);
		}else{
			setContentView(R.layout.activity_about_us_child);
		}
	
		initView();
		
	}

	private void initView(){
		//获取App版本号
		String currentVersionNum = "";
		try {
			// On NameNotFoundException the version stays empty, so the label reads just "V".
			currentVersionNum  = getPackageManager().getPackageInfo("cn.solretec.healthmanager", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {	
			e.printStackTrace();
		}
		//点击返回
		findViewById(R.id.tv_catt_left).setOnClickListener(this);
		//不显示右侧按钮
		findViewById(R.id.tv_catt_right).setVisibility(View.GONE);
	    //初始化页面title（标题）
		tv_catt_title = (TextView)findViewById(R.id.tv_catt_title);
		tv_catt_title.setText("关于我们");
		//客服联系电话
		tv_service_phone = (TextView)findViewById(R.id.tv_service_phone);
		tv_service_phone.setOnClickListener(this);
		//点击产品去帮助中心
		tv_products = (TextView)findViewById(R.id.tv_products);
		tv_products.setOnClickListener(this);
		//咱的版本号
		tv_catt_version = (TextView)findViewById(R.id.tv_catt_version);
		tv_catt_version.setText("V" + currentVersionNum);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_products:
			this.goToHelpCenter();
			break;
		case R.id.tv_service_phone:
			String phoneNum = tv_service_phone.getText().toString().trim();
			// The number is the piece of the label text after the first full-width colon, so a
			// label of the form "name：digits" yields "digits".
			String num = phoneNum.split("：")[1];
			CommonUtil.makeAcall(num, this);
			break;
		case R.id.tv_catt_left:
			finish();
			break;
		}
		
	}

	@Override
	public String setPageName() {
		return version_id == 100 ? "父母版关于我们界面" : "子女版关于我们界面";
	}
	
	/**
	 * 检查网络连接，未联网弹出联网Dialog
	 * 
	 * @return 是否已联网
	 */
	private boolean checkNetConnect() {
		if (!CommonUtil.isNetConnected(this)) {
			// The left button dismisses the dialog and then calls goToHelpCenter again, which runs
			// this check again, so another dialog opens if the device is still offline.
			alertDialog = DialogUtil.showNetConnectionDialog(this, version_id, new OnCallBackListener() {

				@Override
				public void clickLeftButton() {
					alertDialog.dismiss();
					goToHelpCenter();
				}

				@Override
				public void clickRightButton() {
					alertDialog.dismiss();
				}

			});
			return false;
		}
		return true;
	}
	
	private void goToHelpCenter(){
		//检查网络连接
		if(checkNetConnect()){
			Intent it = new Intent(this,ProductsActivity.class);
			// 1代表帮助中心
			it.putExtra("resource", 1);
			startActivity(it);
		}
	}
	
}
