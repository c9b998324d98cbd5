/*
 * Collects a written suggestion and a contact detail, checks both, and sends them as a
 * UserFeedBack through SaveFeedBackData. The submit button's onClick checks the suggestion length
 * first, then the network, then the contact format. Only after all three pass does it show a
 * progress dialog and start the request. The listener set in onCreate closes that dialog and turns
 * the integer reply into a toast, finishing the activity on success.
 */
package cn.solretec.healthmanager.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.bean.UserFeedBack;
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.utils.DialogUtil;
import cn.solretec.healthmanager.utils.LogUtil;
import cn.solretec.healthmanager.utils.OnCallBackListener;
import cn.solretec.healthmanager.utils.OnPostListener;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdviceFeedbackActivity extends BaseActivity {

private EditText et_catt_suggestion;

private EditText et_catt_userinfo;

private Button bt_catt_submit;	
private AlertDialog alertDialog;
private OnPostListener mPostListener;
private AlertDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId;
		// Version 101 gets the child layout, matching the name chosen in setPageName.
		if(version_id == 101){
			layoutId=R.layout.activity_advice_feedback_child;
			
		}else{
			layoutId=R.layout.activity_advice_feedback;
		}
		setContentView(layoutId);
		initView();


		//发送数据回调
		mPostListener=new OnPostListener(){

			@Override
			public void onPost(String result, int requestTpye,
					Context activity) {
				super.onPost(result, requestTpye, AdviceFeedbackActivity.this);
				// The progress dialog is closed before the result is examined, so it goes away on
				// every reply, including null and unparseable ones.
				DialogUtil.endProgressDialog(progressDialog);
				if(result==null)
				{
					CommonUtil.showToast("服务器忙请稍后提交，谢谢", Toast.LENGTH_SHORT);
				}
				else
				{
					//解析判断数据，给出相应提示  
					try{
						// A reply of "1" finishes the page and "0" shows a busy toast. Any other
						// integer does nothing, and non-numeric text falls to the catch.
						switch(Integer.parseInt(result)){
						case 1:
							CommonUtil.showToast("提交成功，谢谢", Toast.LENGTH_SHORT);
							finish();
							break;
						case 0:
							CommonUtil.showToast("服务器忙请稍后提交", Toast.LENGTH_SHORT);
							break;
						default:
							break;
						} }catch(Exception e){  //返回数据异常
							LogUtil.info(LoginActivity.class, LoginActivity.class.getSimpleName() + e.toString());  
							CommonUtil.showToast("服务器忙请稍后提交，谢谢", Toast.LENGTH_SHORT);
						}
				}
			}

		};

	}
	/**
	 * 初始化页面
	 */
	private void initView() {
		//提示语的格式
		TextView tv_catt_advice_show = (TextView) findViewById(R.id.tv_catt_advice_show);
		String appName=getResources().getString(R.string.app_name);
		// The app name from resources is set in red inside the HTML passed to Html.fromHtml.
		String str="<html><body>　　欢迎您留下宝贵的意见或建议,您的每一个字都将用来改善我们的软件,感谢您对<font color='#ff0000'>"+appName+"</font></body></html>的支持!";
		tv_catt_advice_show.setText(Html.fromHtml(str));
		//标题
		((TextView)findViewById(R.id.tv_catt_title)).setText("意见反馈");
		//不需要右侧按钮
		findViewById(R.id.tv_catt_right).setVisibility(View.GONE);
		//建议
		et_catt_suggestion = (EditText) findViewById(R.id.et_catt_suggestion);
		//联系方式
		et_catt_userinfo = (EditText) findViewById(R.id.et_catt_userinfo);
		//提交按钮
		bt_catt_submit = (Button) findViewById(R.id.bt_catt_submit);
		// Only the submit button uses this activity as its listener, while the back button has its
		// own, so onClick does not check the view id.
		bt_catt_submit.setOnClickListener(this);
		//返回按钮
		findViewById(R.id.tv_catt_left).setOnClickListener(new View.OnClickListener() { //返回
			@Override
			public void onClick(View arg0) {
				finish();
			}

		});

	}

	/**
	 * 用于判断提交内容合法性的状态码
	 */
/*************************************************/

	// 所写意见过短
	private static final int TOO_SHORT = 1;
	// 所写意见超过500
	private static final int TOO_LONG = 2;
	// suggestion内容正整好
	private static final int OK = 3;
	// 手机号码或qq号码非法
	private static final int INVALID_QQ_PHONE = 4;
	// 邮箱非法
	private static final int INVALID_EMAIL = 5;
	// 用户信息为空
	private static final int NULL_USERINFO = 6;
	/*********************************************/
	/**
	 * 检查所写意见长度是否合适
	 * 
	 * @return
	 */
	private int isSuggestionValid() {
		// Length counts characters after trimming, so 9 visible characters padded with spaces
		// still give TOO_SHORT, while 10 to 500 give OK.
		String suggeString = et_catt_suggestion.getText().toString().trim();
		int len = suggeString.length();
		if (len < 10) {
			return TOO_SHORT;
		} else if (len > 500) {
			return TOO_LONG;
		} else {
			return OK;
		}
	}
	/**
	 * 检查用户留下的联系方式是否合法
	 * @return
	 */
	private int isUserInfoValid(){
		int status = OK;
		String info = et_catt_userinfo.getText().toString().trim();
		
		if(TextUtils.isEmpty(info)){
			status = NULL_USERINFO;
		}else{
			String reg = "^[0-9]+$";
			Matcher mat = Pattern.compile(reg).matcher(info);
			if(mat.matches()){
				if(!(CommonUtil.checkCellPhone(info) || CommonUtil.isValidQQ(info))){
					status = INVALID_QQ_PHONE;
				}	
			}else{
				if(!CommonUtil.isValidEmail(info)){
					status = INVALID_EMAIL;
				}
			}
		}
		return status; 
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View v) {
		// The suggestion is checked before the network, so a too-short text shows its toast even
		// when offline.
		int status = isSuggestionValid();
		switch(status){
		case TOO_SHORT:
			CommonUtil.showToast("意见太短，至少10个字", Toast.LENGTH_SHORT);
			break;
		case TOO_LONG:
			CommonUtil.showToast("太多了，已经超过500字", Toast.LENGTH_SHORT);
			break;
		case OK:
			// 检查网络连接
			if (!CommonUtil.isNetConnected(this)) {
				alertDialog = DialogUtil.showNetConnectionDialog(this, version_id,
						new OnCallBackListener() {

							@Override
							public void clickLeftButton() {
								if (CommonUtil.isNetConnected(AdviceFeedbackActivity.this))
									alertDialog.dismiss();
							}

							@Override
							public void clickRightButton() {
								alertDialog.dismiss();
							}

						});
			} else {
				//用户联系方式
				status = isUserInfoValid();
				switch (status) {
				case INVALID_QQ_PHONE:
					CommonUtil.showToast("手机号或QQ格式不对", Toast.LENGTH_SHORT);
					break;
				case INVALID_EMAIL:
					CommonUtil.showToast("邮箱格式不对", Toast.LENGTH_SHORT);
					break;
				case NULL_USERINFO:
					CommonUtil.showToast("联系方式没有填", Toast.LENGTH_SHORT);
					break;
				case OK :
					// 显示进度框
					progressDialog = DialogUtil.startProgressDialog(this,R.layout.progress_dialog,"正在努力提交");
					
					//提交数据
					UserFeedBack feedBack = new UserFeedBack();
					feedBack.setContactInfo(et_catt_userinfo.getText().toString().trim());
					feedBack.setDescription(et_catt_suggestion.getText().toString().trim());
					
					ArrayList<Object> list = new ArrayList<Object>();
					list.add(feedBack);
					// The execute argument has only the argument row, and this listener does not
					// switch on the request type.
					AsyncWebRequest.getInstance("SaveFeedBackData", MyConst.argNameFeedBack,
							mPostListener).execute(new Object[][]{{list}});
					break;
				}
			}
		}
	}
	@Override
	public String setPageName() {
		return version_id==101?"子女意见反馈":"老人意见反馈";
	}

}
