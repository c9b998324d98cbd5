/*
 * Receives the SHOW_NOTIFICATION broadcast and acts on the phone-management command carried as
 * JSON in its message extra. onReceive logs the extras and hands the message to handleMessage,
 * which parses it into a PhoneManage and dispatches on the command type. A status request is
 * answered with a snapshot from getPhoneManageMessage, sent either through XmppPostMsgService or
 * by HTTP in doPost. Status replies are rebroadcast inside the app. Change commands adjust
 * Bluetooth, Wi-Fi, mobile data, the three volumes or screen brightness, and a charge reminder
 * shows a local notification.
 */
package cn.solretec.healthmanager.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.solretec.healthmanager.bean.PhoneManage;
import cn.solretec.healthmanager.bean.PhoneStatus;
import cn.solretec.healthmanager.utils.PhoneManageCommandType;
import cn.solretec.healthmanager.utils.PhoneManageUtils;
import cn.solretec.healthmanager.utils.ScreenLight;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public final class NotificationReceiver extends BroadcastReceiver {

	private static final String LOGTAG = LogUtil
			.makeLogTag(NotificationReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(LOGTAG, "NotificationReceiver.onReceive()...");

		String action = intent.getAction();
		Log.d(LOGTAG, "action=" + action);

		// Broadcasts with any other action are only logged.
		if ("cn.solretec.healthmanager.xmpp.SHOW_NOTIFICATION".equals(action)) {

			String notificationId = intent
					.getStringExtra("NOTIFICATION_ID");
			String notificationApiKey = intent
					.getStringExtra("NOTIFICATION_API_KEY");
			String notificationTitle = intent
					.getStringExtra("NOTIFICATION_TITLE");
			String notificationMessage = intent
					.getStringExtra("NOTIFICATION_MESSAGE");
			String notificationUri = intent
					.getStringExtra("NOTIFICATION_URI");
			String notificationFrom = intent
					.getStringExtra("NOTIFICATION_FROM");
			String packetId = intent.getStringExtra("PACKET_ID");

			Log.i(LOGTAG, "notificationId=" + notificationId);
			Log.i(LOGTAG, "notificationApiKey=" + notificationApiKey);
			Log.i(LOGTAG, "notificationTitle=" + notificationTitle);
			Log.i(LOGTAG, "notificationMessage=" + notificationMessage);
			Log.i(LOGTAG, "notificationUri=" + notificationUri);
			Log.i(LOGTAG, "notificationFrom=" + notificationFrom);
			Log.i(LOGTAG, "packetId=" + packetId);
			// 处理推送过来的JSON信息
			handleMessage(context, notificationMessage);
		}

	}

	/**
	 * 处理推送过来的JSON信息
	 * 
	 * @param notificationMessage
	 */
	private void handleMessage(Context context, String notificationMessage) {
		// Any exception in parsing or dispatch, such as malformed JSON, is caught below and
		// logged, so onReceive returns normally whatever the payload holds.
		try {
			PhoneManage p = JSONObject.parseObject(notificationMessage,
					PhoneManage.class);
			PhoneManageCommandType type = PhoneManageCommandType.getType(p
					.getCommandId());
			switch (type) {
			// 获取手机所有状态信息，应答返回该类型
			case GET_ALL_STATUE:
				String deviceType = p.getDeviceType();
				// Device type "02" sends the reply through XmppPostMsgService as a JSON string
				// extra. Any other value, including a null device type, posts the reply to the
				// push server with doPost instead.
				if ("02".equals(deviceType)) {
					Intent xmppPostMsgService = new Intent(context,
							XmppPostMsgService.class);
					xmppPostMsgService.putExtra("phonestate",
							JSONObject.toJSONString(getPhoneManageMessage(
									context, p)));
					context.startService(xmppPostMsgService);
				} else {
					doPost(getPhoneManageMessage(context, p));
				}
				break;
			case GET_ALL_STATUE_RESP:// 服务端需要处理的逻辑
				// A reply to an earlier status request goes to in-app listeners of this action
				// through LocalBroadcastManager, so it stays inside the process.
				Intent i = new Intent("com.xmpp.remote.message");
				i.putExtra("phoneManage", p);
				LocalBroadcastManager.getInstance(context).sendBroadcast(i);
				break;
			// 改变当前蓝牙状态
			case CHANGE_BLUETOOTH:
				// Each change command reads its target value from the incoming PhoneStatus. If
				// getPhoneStatus() returns null, the call throws NullPointerException, and the
				// catch logs it.
				PhoneManageUtils.changeBluetooth(context, p.getPhoneStatus()
						.isBluetooth());
				break;
			// 改变当前WIFI状态
			case CHANGE_WIFI:
				PhoneManageUtils.changeWifi(context, p.getPhoneStatus()
						.isWifi());
				break;
			// 改变当前数据流量
			case CHANGE_GPRS:
				PhoneManageUtils.changeData(context, p.getPhoneStatus()
						.isGprs());
				break;
			// 改变当前铃声音量
			case CHANGE_RINGVOLUME:
				PhoneManageUtils.changeVolume(context,
						AudioManager.STREAM_RING, p.getPhoneStatus()
								.getCurrentRingVolume());
				break;
			// 改变当前语音音量
			case CHANGE_VOICEVOLUME:
				PhoneManageUtils.changeVolume(context,
						AudioManager.STREAM_VOICE_CALL, p.getPhoneStatus()
								.getCurrentVoiceVolume());
				break;
			// 改变当前多媒体音量
			case CHANGE_MEDIAVOLUME:
				PhoneManageUtils.changeVolume(context,
						AudioManager.STREAM_MUSIC, p.getPhoneStatus()
								.getCurrentMediaVolume());
				break;
			// 改变当前屏幕亮度
			case CHANGE_SCREENLIGHT:
				PhoneManageUtils.changeBright(context, p.getPhoneStatus()
						.getCurrentScreenLight());
				break;
			// Only shows a local notification with fixed text, and the payload's other fields are
			// not read.
			case REMIND_CHARGE:
				new Notifier(context).notify("充电提醒", "手机电量不足，该充电了");
				break;
			// Command types not listed above are accepted and do nothing.
			default:
				break;
			}
		} catch (Exception e) {
			cn.solretec.healthmanager.utils.LogUtil.info(NotificationReceiver.class,
					"JSON转换为PhoneManage时出现异常");
			e.printStackTrace();
		}
	}

	/**
	 * Takes a fresh reading of battery, Bluetooth, Wi-Fi, mobile data, the ring, call and media
	 * volumes with their maxima, and screen brightness. It wraps the reading as a
	 * GET_ALL_STATUE_RESP message, and info supplies only the UUIDs.
	 */
	private PhoneManage getPhoneManageMessage(final Context context,
			PhoneManage info) {
		PhoneManage phoneManage = new PhoneManage();
		PhoneStatus phoneStatus = new PhoneStatus();
		// 当前手机电量
		String power = PhoneManageUtils.getPhonePower(context);
		// 当前蓝牙状态
		boolean bluetooth = PhoneManageUtils.getBluetoothState();
		// 当前WIFI状态
		boolean wifi = PhoneManageUtils.getWifiState(context);
		// 当前数据流量
		boolean gprs = PhoneManageUtils.gprsIsOpenMethod(context,
				"getMobileDataEnabled");
		// 最大铃声音量
		int maxRingVolume = PhoneManageUtils.getMaxVolume(context,
				AudioManager.STREAM_RING);
		// 当前铃声音量
		int currentRingVolume = PhoneManageUtils.getCurrentVolume(context,
				AudioManager.STREAM_RING);
		// 最大语音音量
		int maxVoiceVolume = PhoneManageUtils.getMaxVolume(context,
				AudioManager.STREAM_VOICE_CALL);
		// 当前语音音量
		int currentVoiceVolume = PhoneManageUtils.getCurrentVolume(context,
				AudioManager.STREAM_VOICE_CALL);
		// 最大多媒体音量
		int maxMediaVolume = PhoneManageUtils.getMaxVolume(context,
				AudioManager.STREAM_MUSIC);
		// 当前多媒体音量
		int currentMediaVolume = PhoneManageUtils.getCurrentVolume(context,
				AudioManager.STREAM_MUSIC);
		// 当前屏幕亮度
		int currentScreenLight = ScreenLight.getScreenBrightness(context);

		phoneStatus.setBluetooth(bluetooth);
		phoneStatus.setGprs(gprs);
		phoneStatus.setWifi(wifi);
		phoneStatus.setPower(power);
		phoneStatus.setMaxRingVolume(maxRingVolume);
		phoneStatus.setCurrentRingVolume(currentRingVolume);
		phoneStatus.setMaxVoiceVolume(maxVoiceVolume);
		phoneStatus.setCurrentVoiceVolume(currentVoiceVolume);
		phoneStatus.setMaxMediaVolume(maxMediaVolume);
		phoneStatus.setCurrentMediaVolume(currentMediaVolume);
		phoneStatus.setCurrentScreenLight(currentScreenLight);

		// From and to are swapped so the reply goes back to whoever asked: a request from A to B
		// yields a reply from B to A.
		phoneManage
				.setCommandId(PhoneManageCommandType.GET_ALL_STATUE_RESP.getValue());
		phoneManage.setFromUUID(info.getToUUID());
		phoneManage.setToUUID(info.getFromUUID());
		phoneManage.setPhoneStatus(phoneStatus);
		return phoneManage;
	}

	/**
	 * 将手机状态应答推送给请求方
	 * 
	 * @param pm
	 */
	private void doPost(PhoneManage pm) {
		// Sends the reply to the push server as a non-broadcast notification. The username
		// parameter addresses it to the requester's UUID, and the message parameter carries the
		// whole PhoneManage as JSON.
		HttpUtils httpu = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("broadcast", "N");
		params.addQueryStringParameter("username", pm.getToUUID());
		params.addQueryStringParameter("title", "提醒标题");
		params.addQueryStringParameter("message", JSONObject.toJSONString(pm));
		params.addQueryStringParameter("uri", "");
		// The server URL comes from the push_server_url entry in the catt_config preferences, with
		// a built-in default when that entry is unset. Both callbacks are empty, so neither
		// success nor failure is acted on.
		httpu.send(
				HttpRequest.HttpMethod.POST,
				cn.solretec.healthmanager.HealthApplication.getInstance()
						.getSharedPreferences("catt_config", Context.MODE_PRIVATE)
						.getString("push_server_url", "http://203.0.113.10:8080/Androidpn/notification.do?action=send2"),
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}
}
