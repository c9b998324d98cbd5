/*
 * Lets a user ask to follow another person by name and phone, through a chain of web calls that
 * all report back to one shared listener. Submitting checks the network and the input, then looks
 * up the user id for the phone. A reply of -1 leads to an invite dialog and to saving a temporary
 * authorisation record, and any other reply leads to a query of that person's info. A positive
 * reply to that query builds an ApplyConcernInfo, saves it and returns to MainActivity, with
 * onPost switching on the request type sent with each call to pick the next step.
 */
package cn.solretec.healthmanager.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.solretec.healthmanager.HealthApplication;
import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.bean.ApplyConcernInfo;
import cn.solretec.healthmanager.bean.AutorTempInfo;
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.utils.DateFormatUtils;
import cn.solretec.healthmanager.utils.DialogUtil;
import cn.solretec.healthmanager.utils.OnCallBackListener;
import cn.solretec.healthmanager.utils.OnPostListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddConcernActivity extends BaseActivity {
	private EditText et_catt_theName;
	private EditText et_catt_phone;
	
	private Button bt_catt_submitUserInfo;
	
	/**
	 * These two request types, together with ADD_USER_AUTHOR_INFO and GET_ATTENTION_INFO, form the
	 * four cases of onPost, so all four values must stay distinct.
	 */
	private final int request_type_userId = 201;
	private final int request_type_applyConcern = 202;
	
	private AlertDialog alertDialog;
	
	/**
	 * Filled in onPost when the attention query succeeds and read by applyConcern for the save
	 * request; it stays null until then.
	 */
	private ApplyConcernInfo applyInfo;
	
	private static final int ADD_USER_AUTHOR_INFO= 0x67;
	private static final int GET_ATTENTION_INFO = 0x69;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_concern);
		
		initView();
	}

	/**
	 * 初始化数据
	 */
	private void initView(){
		findViewById(R.id.tv_catt_left).setOnClickListener(this);
		String str = getIntent().getStringExtra("addCrnBtn");
		
		// Any non-empty "addCrnBtn" extra hides the right button, and an empty one leaves it wired
		// to open MainActivity.
		if(!str.isEmpty()){
			findViewById(R.id.tv_catt_right).setVisibility(View.INVISIBLE);
		}else{
			findViewById(R.id.tv_catt_right).setOnClickListener(this);
		}
		
		et_catt_theName = (EditText)findViewById(R.id.et_catt_name);
		et_catt_phone = (EditText)findViewById(R.id.et_catt_phone);
		bt_catt_submitUserInfo = (Button)findViewById(R.id.bt_catt_submitUserInfo);
		bt_catt_submitUserInfo.setOnClickListener(this);
	}
	
	/*
	 *发送回调
	 */
	OnPostListener postListener = new OnPostListener(){

		// Holds the last reply parsed as an integer, and the GET_ATTENTION_INFO default case uses
		// it as the authorizer id.
		private int intResult;

		@Override
		public void onPost(String result,int requestType,Context activity) {
			super.onPost(result,requestType, AddConcernActivity.this);
			
			// Every reply handled below must be an integer string. Anything else is logged and
			// dropped; a missing reply shows the server-error toast.
			try {
				intResult = Integer.parseInt(result);
			} catch (Exception e1) {
				e1.printStackTrace();
				if(result == null){
					CommonUtil.showToast("服务器异常，请稍后再试", Toast.LENGTH_SHORT);
				}
				return;
			}
			
			 switch(requestType){
			 //创建关注对象信息
			case ADD_USER_AUTHOR_INFO:
				
				if(result == null){
					CommonUtil.showToast("服务器异常，请稍后再试", Toast.LENGTH_SHORT);
					return;
				}
				if("1".equals(result)){
					CommonUtil.showToast("邀请提示已经发送到对方手机", Toast.LENGTH_SHORT);
				}else{
					CommonUtil.showToast("邀请发送失败", Toast.LENGTH_SHORT);
				}
				
				break;
			//查询关注对象信息
			case GET_ATTENTION_INFO:
				
				if(result == null){
					CommonUtil.showToast("服务器异常，请稍后再试", Toast.LENGTH_SHORT);
					return;
				}
				// For example, a reply of "-2" shows the tips2 toast, while a reply of "57" falls
				// to default and sets 57 as the authorizer id.
				switch(Integer.parseInt(result)){
				case -4:
					CommonUtil.showToast(getString(R.string.add_author_error_tips3), Toast.LENGTH_SHORT);
					break;
					//不能关注自己
				case -2:
					CommonUtil.showToast(getString(R.string.add_author_error_tips2), Toast.LENGTH_SHORT);
					break;
					//手机尚未注册，无法查询到
				case 0:	
					CommonUtil.showToast(getString(R.string.add_author_error_tips1), Toast.LENGTH_SHORT);
					break;
					//关注成功
				default:
					applyInfo = new ApplyConcernInfo();
					applyInfo.setApplyTime(DateFormatUtils.format(new Date(),"yyyy-MM-dd"));
					applyInfo.setAuthorizerID(intResult);
					applyInfo.setHisName(et_catt_theName.getText().toString().trim());
					applyInfo.setStatus("0");
					applyInfo.setUserID(userId);
					applyInfo.setLanchFlag("1");
					
					// Starts the save, then leaves for MainActivity without waiting for its reply.
					applyConcern(request_type_applyConcern);
					
					startActivity(new Intent(AddConcernActivity.this,MainActivity.class));
					finish();
					break;
				}
				break;
			//查询该关注手机号码是否存在
			case request_type_userId:
				
				// The id lookup gives -1 when the phone has no account, and any other value moves
				// on to GetAttentionInfo with the same phone.
				if( -1 == intResult){	//不存在此手机号
					//弹出邀请提示框
					showMyDialog("您申请关注的手机还未注册");
					//保存临时录入的授权信息数据
					List<AutorTempInfo> tempInfoList = new ArrayList<AutorTempInfo>();
					AutorTempInfo autorTempInfo = new AutorTempInfo();
					autorTempInfo.setCreateTime(DateFormatUtils.format(new Date(),"yyyy-MM-dd HH:mm:ss"));
					autorTempInfo.setMobilePhone(et_catt_phone.getText().toString().trim());
					autorTempInfo.setStatus("0");
					// Both branches record the current user, but only the non-100 branch also
					// stores the entered name; the launch flag is "0" for version 100 and "1"
					// otherwise.
					if(version_id== 100){
						autorTempInfo.setLanchFlag("0");
						autorTempInfo.setUserID(userId);
					}else{
						autorTempInfo.setHisName(et_catt_theName.getText().toString().trim());
						autorTempInfo.setUserID(userId);
						autorTempInfo.setLanchFlag("1");
					}
					tempInfoList.add(autorTempInfo);
					
					// The second row of the execute argument holds the request type matched by the
					// switch in onPost, so this reply reaches the ADD_USER_AUTHOR_INFO case, where
					// "1" means the invite was sent.
					AsyncWebRequest.getInstance("SaveAutorTempInfo", new String[]{"AutorTempInfo"}, postListener)
					.execute(new Object[][]{{tempInfoList}, {ADD_USER_AUTHOR_INFO}});
				}else{	//存在该号码
					//查询该关注对象的信息
					AsyncWebRequest.getInstance("GetAttentionInfo", new String[]{"UserID", "PhoneNumber"}, postListener)
					.execute(new Object[][]{{userId, et_catt_phone.getText().toString().trim()}, {GET_ATTENTION_INFO}});
					
				}
			break;
			//保存授权信息之后
			case request_type_applyConcern:
				if("1".equals(result)){
					Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
				}
				break;
			 }
		}		
	};

	/**
	 * 设置页面显示的名称
	 */
	@Override
	public String setPageName() {
		return "子女版申请关注页面";
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bt_catt_submitUserInfo:
			//如果没网
			if(!CommonUtil.isNetConnected(AddConcernActivity.this)){
				alertDialog = DialogUtil.showNetConnectionDialog(AddConcernActivity.this, version_id,
						new OnCallBackListener() {

							@Override
							public void clickLeftButton() {
								if(CommonUtil.isNetConnected(AddConcernActivity.this)){
									alertDialog.dismiss();
								}
							}

							@Override
							public void clickRightButton() {
								alertDialog.dismiss();
							}
				});
				break;
			}
			
			// Completeness is checked before the phone format, so empty fields report incomplete
			// even if the phone would also fail.
			if(isUserCompleted() && isValidCellNum()){
				
				applyConcern(request_type_userId);
				
			}else if(!isUserCompleted()){
				
				Toast.makeText(getApplicationContext(), "填写不完整", Toast.LENGTH_SHORT).show();
				
			}else{
				Toast.makeText(getApplicationContext(), "手机号非法", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.tv_catt_left:
			finish();
			break;
		case R.id.tv_catt_right:
			startActivity(new Intent(this,MainActivity.class));
			finish();
			break;
		}
	}
	
	/**
	 * 根据请求类型查询授权者id或保存关注信息
	 * @param request_type
	 */
	private void applyConcern(int request_type){
		switch (request_type) {
		case request_type_userId:	//获取授权者id
			
			// Looks up the id by the trimmed phone text, and the reply goes to the
			// request_type_userId case of onPost.
			AsyncWebRequest.getInstance("GetUserIDByAccount", MyConst.getUserIdByAccount_args, postListener)
							.execute(new Object[][]{{et_catt_phone.getText().toString().trim()}, {request_type_userId}});
			
			break;
			
		case request_type_applyConcern:	//保存关注信息
			// Wraps the single applyInfo in a one-element list, the form passed as the
			// SaveLimitInfo argument.
			List<ApplyConcernInfo> applyInfos = new ArrayList<ApplyConcernInfo>();
			applyInfos.add(applyInfo);
			AsyncWebRequest.getInstance("SaveLimitInfo", MyConst.applyConcern_args, postListener)
							.execute(new Object[][]{{applyInfos}, {request_type_applyConcern}});
			break;
		}
	}
	
	/**
	 * 填写是否完整
	 */
	private boolean isUserCompleted(){
		// Both fields are trimmed, so input of only spaces counts as empty.
		if(et_catt_theName.getText().toString().trim().length() == 0 ||
		   et_catt_phone.getText().toString().trim().length() == 0)
		{	
			return false;
		}
		return true;
	}
	
	/**
	 * 弹出邀请框
	 */
	@SuppressWarnings("deprecation")
	protected void showMyDialog(String notice){
		View convertView = ((LayoutInflater) HealthApplication.getInstance()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_notice_child, null);
	
		TextView noticeContent = (TextView)convertView.findViewById(R.id.tv_catt_NoticeContent);
		noticeContent.setText(notice);
		
		TextView leftBtn = (TextView)convertView.findViewById(R.id.tv_catt_dialogLeft);
		leftBtn.setText("发送邀请");
		TextView rightBtn = (TextView)convertView.findViewById(R.id.tv_catt_dialogRight);
		rightBtn.setText("取消");
		
		// Shadows the alertDialog field, so the buttons below close this invite dialog and not the
		// network dialog.
		final AlertDialog alertDialog = DialogUtil.showDialog(this,convertView,true);
		
		// The invite button only closes the dialog and finishes the activity, since onPost
		// requests the temporary record right after opening this dialog.
		leftBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
				finish();
			}
			
		});
		
		rightBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
			}
			
		});
	}
	
	/**
	 * 手机号码合法
	 */
	private boolean isValidCellNum(){
		return CommonUtil.checkCellPhone(et_catt_phone.getText().toString().trim());
	}		
}
