/*
 * Lets the user view and remotely change another phone's settings: battery level, Bluetooth,
 * Wi-Fi, mobile data, three volumes and screen brightness. Each command is a PhoneManage object,
 * serialized to JSON and POSTed by doPost to a push server addressed by the target UUID. Replies
 * come back separately, as local broadcasts with action "com.xmpp.remote.message", and the inner
 * receiver passes status replies to refreshView. One progress dialog is shared by the initial
 * request, its 12-second timeout, the HTTP callbacks and the receiver, and its showing state marks
 * that the first status reply is still pending.
 */
package cn.solretec.healthmanager.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.bean.PhoneManage;
import cn.solretec.healthmanager.bean.PhoneStatus;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.utils.DialogUtil;
import cn.solretec.healthmanager.utils.PhoneManageCommandType;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.MyScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class UserPhoneManage extends BaseActivity {
	private TextView tv_catt_title;
	private TextView tv_catt_power;
	private CheckBox cb_catt_bluetooth;
	private CheckBox cb_catt_wifi;
	private CheckBox cb_catt_data;
	private SeekBar sb_catt_ring_volume;
	private SeekBar sb_catt_speak_volume;
	private SeekBar sb_catt_media_volume;
	private SeekBar sb_catt_screen_light;
	private Button bt_catt_power;
	private PhoneManagerReceiver receiver;
	private PullToRefreshScrollView pullToRefreshScrollView;

	private AlertDialog progressDialog;

	/**
	 * Start empty, then onCreate overwrites them with intent extras; getStringExtra yields null
	 * for a missing extra, so these can end up null.
	 */
	private String fromUUID = "";
	private String toUUID = "";

	private String fromPhoneNum = "";
	private String toPhoneNum = "";

	/**
	 * Used only to post the status timeout from getPhoneStatus; the empty body handles no
	 * messages. onDestroy clears its queue so the timeout cannot run after the activity is gone.
	 */
	Handler handler = new Handler() {

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_phone_manage);

		// Registered before getPhoneStatus sends the first request, so the status reply has a
		// receiver when it arrives; onDestroy unregisters it.
		IntentFilter filter = new IntentFilter("com.xmpp.remote.message");
		receiver = new PhoneManagerReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

		fromUUID = getIntent().getStringExtra("fromuuid");
		toUUID = getIntent().getStringExtra("touuid");

		fromPhoneNum = getIntent().getStringExtra("fromPhoneNum");
		toPhoneNum = getIntent().getStringExtra("toPhoneNum");

		// Must run before getPhoneStatus, because the HTTP callbacks call pullToRefreshScrollView
		// and expect it to be set.
		initView();

		getPhoneStatus();
	}

	private void initView() {
		findViewById(R.id.tv_catt_right).setVisibility(View.GONE);
		findViewById(R.id.tv_catt_left).setOnClickListener(this);

		tv_catt_title = (TextView) findViewById(R.id.tv_catt_title);
		tv_catt_title.setText(getIntent().getStringExtra("hisName") + "的手机管理");

		tv_catt_power = (TextView) findViewById(R.id.tv_catt_power);
		cb_catt_bluetooth = (CheckBox) findViewById(R.id.cb_catt_bluetooth);
		cb_catt_bluetooth.setOnClickListener(this);
		cb_catt_wifi = (CheckBox) findViewById(R.id.cb_catt_wifi);
		cb_catt_wifi.setOnClickListener(this);
		cb_catt_data = (CheckBox) findViewById(R.id.cb_catt_data);
		cb_catt_data.setOnClickListener(this);
		sb_catt_ring_volume = (SeekBar) findViewById(R.id.sb_catt_ring_volume);
		sb_catt_ring_volume.setOnSeekBarChangeListener(osbcl);
		sb_catt_speak_volume = (SeekBar) findViewById(R.id.sb_catt_speak_volume);
		sb_catt_speak_volume.setOnSeekBarChangeListener(osbcl);
		sb_catt_media_volume = (SeekBar) findViewById(R.id.sb_catt_media_volume);
		sb_catt_media_volume.setOnSeekBarChangeListener(osbcl);
		sb_catt_screen_light = (SeekBar) findViewById(R.id.sb_catt_screen_light);
		sb_catt_screen_light.setOnSeekBarChangeListener(osbcl);
		bt_catt_power = (Button) findViewById(R.id.bt_catt_power);
		bt_catt_power.setOnClickListener(this);

		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.myScrollView);
		// Pulling resends the same status query as getPhoneStatus but shows no dialog and arms no
		// timeout; doPost's callbacks end the refresh animation, and the reply updates the
		// controls through the receiver.
		pullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MyScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<MyScrollView> refreshView) {
						PhoneManage phoneManage = new PhoneManage();
						phoneManage
								.setCommandId(PhoneManageCommandType.GET_ALL_STATUE
										.getValue());
						phoneManage.setFromUUID(fromUUID);
						phoneManage.setToUUID(toUUID);
						phoneManage.setFromPhoneNum(fromPhoneNum);
						phoneManage.setToPhoneNum(toPhoneNum);
						doPost(phoneManage);
					}
				});

	}

	/**
	 * A null reply is ignored; otherwise every control is overwritten with the remote phone's
	 * reported state.
	 */
	private void refreshView(final PhoneManage phoneManage) {
		if (phoneManage != null) {

			PhoneStatus phoneStatus = phoneManage.getPhoneStatus();

			// Power is expected as a whole number with an optional "%" sign. For example "25%"
			// becomes 25, which is at most 30, so the remind-to-charge button appears; "80%" hides
			// it.
			if (Integer.parseInt(phoneStatus.getPower().replace("%", "").trim()) <= 30) {
				bt_catt_power.setVisibility(View.VISIBLE);
			} else {
				bt_catt_power.setVisibility(View.GONE);
			}

			tv_catt_power.setText("当前电量：" + phoneStatus.getPower());

			if (phoneStatus.isBluetooth()) {
				cb_catt_bluetooth.setChecked(true);
			} else {
				cb_catt_bluetooth.setChecked(false);
			}

			if (phoneStatus.isWifi()) {
				cb_catt_wifi.setChecked(true);
			} else {
				cb_catt_wifi.setChecked(false);
			}

			if (phoneStatus.isGprs()) {
				cb_catt_data.setChecked(true);
			} else {
				cb_catt_data.setChecked(false);
			}

			int maxRingVolume = phoneStatus.getMaxRingVolume();

			int currentRingVolume = phoneStatus.getCurrentRingVolume();
			// Volumes are scaled by 10 so each step spans ten bar units: max 7 and current 3 give
			// setMax(70) and setProgress(30). onStopTrackingTouch divides by 10 again, so a
			// release at 34 sends 3. setMax comes first because a SeekBar clamps progress to its
			// current max.
			sb_catt_ring_volume.setMax(maxRingVolume * 10);
			sb_catt_ring_volume.setProgress(currentRingVolume * 10);

			int maxVoiceVolume = phoneStatus.getMaxVoiceVolume();
			int currentVoiceVolume = phoneStatus.getCurrentVoiceVolume();
			sb_catt_speak_volume.setMax(maxVoiceVolume * 10);
			sb_catt_speak_volume.setProgress(currentVoiceVolume * 10);

			int maxMediaVolume = phoneStatus.getMaxMediaVolume();
			int currentMediaVolume = phoneStatus.getCurrentMediaVolume();
			sb_catt_media_volume.setMax(maxMediaVolume * 10);
			sb_catt_media_volume.setProgress(currentMediaVolume * 10);

			int currentScreenLight = phoneStatus.getCurrentScreenLight();
			// Brightness is not scaled: the bar runs 0 to 255 and its progress is sent as-is.
			sb_catt_screen_light.setMax(255);
			sb_catt_screen_light.setProgress(currentScreenLight);
		}
	}

	private void getPhoneStatus() {
		// The dialog's showing state is what the timeout checks; the receiver dismisses it on any
		// reply, which disarms the timeout.
		progressDialog = DialogUtil.startProgressDialog(this,
				R.layout.progress_dialog, null);

		// give up and close the page if no status arrives in time
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					CommonUtil.showToast("网络异常请重试", Toast.LENGTH_SHORT);
					UserPhoneManage.this.finish();
				}
			}
		}, 12000);

		PhoneManage phoneManage = new PhoneManage();
		phoneManage.setCommandId(PhoneManageCommandType.GET_ALL_STATUE
				.getValue());
		phoneManage.setFromUUID(fromUUID);
		phoneManage.setToUUID(toUUID);
		phoneManage.setFromPhoneNum(fromPhoneNum);
		phoneManage.setToPhoneNum(toPhoneNum);
		doPost(phoneManage);
	}

	/**
	 * The push server routes on "username", set to the target UUID, and carries the whole
	 * PhoneManage as JSON in "message". The URL comes from the "push_server_url" preference in
	 * "catt_config", with a built-in default. The HTTP response only confirms delivery; the status
	 * itself arrives later through PhoneManagerReceiver.
	 */
	private void doPost(PhoneManage phoneManage) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("broadcast", "N");
		params.addQueryStringParameter("username", phoneManage.getToUUID());
		params.addQueryStringParameter("title", "提醒标题");
		params.addQueryStringParameter("message",
				JSONObject.toJSONString(phoneManage));
		params.addQueryStringParameter("uri", "");
		http.send(HttpRequest.HttpMethod.POST,
				getSharedPreferences("catt_config", MODE_PRIVATE).getString("push_server_url",
						"http://203.0.113.10:8080/Androidpn/notification.do?action=send2"), params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Closes the initial-load dialog and any pull-to-refresh animation so a
						// failed send does not leave the page stuck.
						progressDialog.dismiss();
						pullToRefreshScrollView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						pullToRefreshScrollView.onRefreshComplete();
						String resultCode = arg0.result;
						// Only the result "2" is acted on, and it closes the page; any other body
						// is taken as accepted and the page waits for the broadcast.
						if ("2".equals(resultCode)) {
							// 说明用户不在线
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

							CommonUtil.showToast("对方不在线", Toast.LENGTH_SHORT);
							UserPhoneManage.this.finish();
						}
					}
				});
	}

	/**
	 * One listener serves all four seek bars and picks the command by view id. Its commands carry
	 * only the two UUIDs and a PhoneStatus holding just the changed value, not the phone numbers
	 * that click commands add.
	 */
	SeekBar.OnSeekBarChangeListener osbcl = new SeekBar.OnSeekBarChangeListener() {
		// Progress at the moment the drag began, kept so an offline release can put the bar back.
		private int startProgress = 0;

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Commands go out only when the drag ends, never during it.
			if (CommonUtil.isNetConnected(UserPhoneManage.this)) {
				PhoneManage phoneManage = new PhoneManage();
				PhoneStatus phoneStatus = new PhoneStatus();
				switch (seekBar.getId()) {
				case R.id.sb_catt_ring_volume:
					phoneManage
							.setCommandId(PhoneManageCommandType.CHANGE_RINGVOLUME
									.getValue());
					phoneManage.setFromUUID(fromUUID);
					phoneManage.setToUUID(toUUID);
					phoneStatus.setCurrentRingVolume(sb_catt_ring_volume
							.getProgress() / 10);
					phoneManage.setPhoneStatus(phoneStatus);
					doPost(phoneManage);
					break;
				case R.id.sb_catt_speak_volume:
					phoneManage
							.setCommandId(PhoneManageCommandType.CHANGE_VOICEVOLUME
									.getValue());
					phoneManage.setFromUUID(fromUUID);
					phoneManage.setToUUID(toUUID);
					phoneStatus.setCurrentVoiceVolume(sb_catt_speak_volume
							.getProgress() / 10);
					phoneManage.setPhoneStatus(phoneStatus);
					doPost(phoneManage);
					break;
				case R.id.sb_catt_media_volume:
					phoneManage
							.setCommandId(PhoneManageCommandType.CHANGE_MEDIAVOLUME
									.getValue());
					phoneManage.setFromUUID(fromUUID);
					phoneManage.setToUUID(toUUID);
					phoneStatus.setCurrentMediaVolume(sb_catt_media_volume
							.getProgress() / 10);
					phoneManage.setPhoneStatus(phoneStatus);
					doPost(phoneManage);
					break;
				case R.id.sb_catt_screen_light:
					phoneManage
							.setCommandId(PhoneManageCommandType.CHANGE_SCREENLIGHT
									.getValue());
					phoneManage.setFromUUID(fromUUID);
					phoneManage.setToUUID(toUUID);
					phoneStatus.setCurrentScreenLight(sb_catt_screen_light
							.getProgress());
					phoneManage.setPhoneStatus(phoneStatus);
					doPost(phoneManage);
					break;
				default:
					break;
				}
			} else {
				// With no connection nothing is sent and the bar returns to where the drag
				// started, so it keeps showing the last known remote value.
				seekBar.setProgress(startProgress);
				CommonUtil.showToast("亲，您的网络连接有问题哦！", Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			startProgress = seekBar.getProgress();
		}

		@Override
		public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {

		}
	};

	/**
	 * A CheckBox has already toggled itself when onClick runs, so isChecked() is the new state the
	 * user asked for.
	 */
	@Override
	public void onClick(View v) {
		PhoneManage phoneManage = new PhoneManage();
		PhoneStatus phoneStatus = new PhoneStatus();

		switch (v.getId()) {
		case R.id.tv_catt_left:
			finish();
			break;
		// The button is visible only when refreshView saw power at 30 or below.
		case R.id.bt_catt_power:
			if (CommonUtil.isNetConnected(this)) {
				// 提醒对方充电
				phoneManage.setCommandId(PhoneManageCommandType.REMIND_CHARGE
						.getValue());
				phoneManage.setFromUUID(fromUUID);
				phoneManage.setToUUID(toUUID);
				phoneManage.setFromPhoneNum(fromPhoneNum);
				phoneManage.setToPhoneNum(toPhoneNum);
				doPost(phoneManage);
			} else {
				CommonUtil.showToast("亲，您的网络连接有问题哦！", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.cb_catt_bluetooth:
			if (CommonUtil.isNetConnected(this)) {
				phoneManage.setCommandId(PhoneManageCommandType.CHANGE_BLUETOOTH
						.getValue());
				phoneManage.setFromUUID(fromUUID);
				phoneManage.setToUUID(toUUID);
				phoneManage.setFromPhoneNum(fromPhoneNum);
				phoneManage.setToPhoneNum(toPhoneNum);
				phoneStatus.setBluetooth(cb_catt_bluetooth.isChecked());
				phoneManage.setPhoneStatus(phoneStatus);
				doPost(phoneManage);
			} else {
				CommonUtil.showToast("亲，您的网络连接有问题哦！", Toast.LENGTH_SHORT);
				// Offline, the toggle is undone by flipping the box back, since no command was
				// sent to make it true.
				cb_catt_bluetooth
						.setChecked(cb_catt_bluetooth.isChecked() ? false
								: true);
			}
			break;
		case R.id.cb_catt_wifi:
			if (CommonUtil.isNetConnected(this)) {
				phoneManage.setCommandId(PhoneManageCommandType.CHANGE_WIFI
						.getValue());
				phoneManage.setFromUUID(fromUUID);
				phoneManage.setToUUID(toUUID);
				phoneManage.setFromPhoneNum(fromPhoneNum);
				phoneManage.setToPhoneNum(toPhoneNum);
				phoneStatus.setWifi(cb_catt_wifi.isChecked());
				phoneManage.setPhoneStatus(phoneStatus);
				doPost(phoneManage);
			} else {
				CommonUtil.showToast("亲，您的网络连接有问题哦！", Toast.LENGTH_SHORT);
				cb_catt_wifi.setChecked(cb_catt_wifi.isChecked() ? false : true);
			}
			break;
		case R.id.cb_catt_data:
			if (CommonUtil.isNetConnected(this)) {
				phoneManage.setCommandId(PhoneManageCommandType.CHANGE_GPRS
						.getValue());
				phoneManage.setFromUUID(fromUUID);
				phoneManage.setToUUID(toUUID);
				phoneManage.setFromPhoneNum(fromPhoneNum);
				phoneManage.setToPhoneNum(toPhoneNum);
				phoneStatus.setGprs(cb_catt_data.isChecked());
				phoneManage.setPhoneStatus(phoneStatus);
				doPost(phoneManage);
			} else {
				CommonUtil.showToast("亲，您的网络连接有问题哦！", Toast.LENGTH_SHORT);
				cb_catt_data.setChecked(cb_catt_data.isChecked() ? false : true);
			}
			break;
		}
	}

	@Override
	public String setPageName() {
		return "手机管理";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		handler.removeCallbacksAndMessages(null);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Handles every reply for this page. Any matching broadcast dismisses the dialog first, which
	 * also disarms the getPhoneStatus timeout, even when the reply is not a status.
	 */
	final class PhoneManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.xmpp.remote.message")) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				// The sender puts the command under the "phoneManage" extra as a Serializable
				// PhoneManage.
				PhoneManage phoneManage = (PhoneManage) intent
						.getSerializableExtra("phoneManage");

				PhoneManageCommandType commandType = PhoneManageCommandType
						.getType(phoneManage.getCommandId());

				// Only GET_ALL_STATUE_RESP updates the view; other reply types are dropped after
				// closing the dialog.
				switch (commandType) {
				case GET_ALL_STATUE_RESP:
					refreshView(phoneManage);
					break;
				}
			}
		}
	}
}
