/*
 * Receives Baidu push callbacks. onBind uploads the channel binding to the SaveUserChannelInfo
 * request until a preferences flag records success. onMessage reads a two-character type code
 * after "TypeID:" and opens PushMessageActivity with dialog text chosen by that code. A
 * notification click opens MainActivity, adding child and time extras when typeid is "1". The tag
 * and unbind callbacks only log. Reads user_id and Token from the shared catt_config preferences.
 */
package cn.solretec.healthmanager.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.solretec.healthmanager.HealthApplication;
import cn.solretec.healthmanager.activity.MainActivity;
import cn.solretec.healthmanager.activity.PushMessageActivity;
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.LogUtil;
import cn.solretec.healthmanager.utils.OnPostListener;

import com.alibaba.fastjson.JSONObject;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.List;

/**
 * Push消息处理receiver。
 * onBind用来处理startWork返回值；
 * onMessage用来接收透传消息； onSetTags、onDelTags、onListTags是tag相关操作的回调；
 * onNotificationClicked在通知被点击时回调； onUnbind是stopWork接口的返回值回调
 * 
 */
public class MyPushMessageReceiver extends FrontiaPushMessageReceiver {

	/**
	 * 调用PushManager.startWork后，sdk将对push server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。
	 * 绑定成功后把channel id和user id上传到应用server。
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id。errorCode非0时为null
	 * @param userId
	 *            应用user id。errorCode非0时为null
	 * @param channelId
	 *            应用channel id。errorCode非0时为null
	 * @param requestId
	 *            向服务端发起的请求id。在追查问题时有用；
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		LogUtil.info(MyPushMessageReceiver.class, responseString);
		
		// Both userId and channelId must be non-empty; otherwise the bind result is only logged.
		if (userId != null && !"".equals(userId)) {
			if (channelId != null && !"".equals(channelId)) {
				// 绑定成功，把channelId上传
				SharedPreferences sharedPref = HealthApplication.getInstance().getSharedPreferences(
						"catt_config", Context.MODE_PRIVATE);
				// The flag becomes true only after the server answers "1", so a failed upload is
				// tried again on the next bind.
				boolean isPushIdCommitted = sharedPref.getBoolean("isPushIdCommitted", false);
				
				if(!isPushIdCommitted){
					String token = sharedPref.getString("Token", "");
					int localUserId = sharedPref.getInt("user_id", -1);
					
					TelephonyManager tm = (TelephonyManager) HealthApplication.getInstance().getBaseContext()
							.getSystemService(Context.TELEPHONY_SERVICE);
					// Prefixing "" turns a null device id into the text "null" instead of failing.
					String tmDevice = ""+tm.getDeviceId();
					
					// Builds a one-element JSON array by concatenation, with UserID from
					// preferences (-1 when absent), ChannelID, the push UID, DeviceId and OSType
					// "01".
					String ChannelInfo = "[{\"UserID\":\"" + localUserId + "\"," + "\"ChannelID\":\""
					+ channelId + "\",\"UID\":\"" + userId + "\",\"DeviceId\":\"" + tmDevice + "\",\"OSType\":\"01\"}]";
					
					// channelId is stored before the upload result is known, so it is saved even
					// when the upload fails.
					sharedPref.edit().putString("channelId", channelId).commit();
					
					// The two parameter names pair by position with ChannelInfo and token in the
					// execute arguments.
					AsyncWebRequest.getInstance("SaveUserChannelInfo",
							new String[] { "UserChannelInfo", "Token" },new OnPostListener() {

								@Override
								public void onPost(String result,int requestTpye,Context activity) {
									// Only the exact result "1" counts as success. A null or any
									// other result leaves the flag false.
									if (result != null && result.equals("1"))
										sharedPref.edit().putBoolean("isPushIdCommitted", true)
										.commit();
								}
							}).execute(new Object[] { ChannelInfo, token });

				}
			}
		}
	}

	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容,为空或者json字符串
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		String messageString = "透传消息 message=" + message + " customContentString="
				+ customContentString;
		LogUtil.info(MyPushMessageReceiver.class, messageString);
		Log.i("hello", messageString);
		
		if (message == null) {
			return;
		}
		// For a message holding "TypeID:02", typeId becomes "02", the two characters right after
		// the marker.
		int index = message.indexOf("TypeID:");
		// Returns when the marker is missing or fewer than two characters follow it, so substring
		// cannot throw.
		if (index < 0 || index + "TypeID:".length() + 2 > message.length()) {
			return;
		}
		String typeId = message.substring(index+"TypeID:".length(), index+"TypeID:".length()+2);
		updateContent(context, typeId, message);
	}

	/**
	 * 接收通知点击的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		String notifyString = "通知点击 title=" + title + " description="
				+ description + " customContent=" + customContentString;
		LogUtil.info(MyPushMessageReceiver.class, notifyString);
		Log.i("hello",notifyString);
		
		
		// customContentString is empty or JSON with a "typeid" key. Only "1" adds the child and
		// update-time extras.
		JSONObject jsonObject = (JSONObject)JSONObject.parse(customContentString);
		
		// A null jsonObject leaves typeid null, so MainActivity opens without extras.
		String typeid = jsonObject == null ? null : jsonObject.getString("typeid");
		
		Intent intent = new Intent(context,MainActivity.class);
		// Needed because startActivity is called from a receiver context, not from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if ("1".equals(typeid))
		{
			intent.putExtra("childrenId", jsonObject.getString("childId"));
			intent.putExtra("dateTime", jsonObject.getString("updatetime"));
			intent.putExtra("typeId", typeid);
		}
		context.startActivity(intent);
		
	}

	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		LogUtil.info(MyPushMessageReceiver.class, responseString);
	}

	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		LogUtil.info(MyPushMessageReceiver.class, responseString);
	}

	/**
	 * listTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示列举tag成功；非0表示失败。
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ tags;
		LogUtil.info(MyPushMessageReceiver.class, responseString);
	}

	/**
	 * PushManager.stopWork() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示从云推送解绑定成功；非0表示失败。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		LogUtil.info(MyPushMessageReceiver.class, responseString);
	}
	
	
	/**
	 * 在透传收到消息更新content
	 * @param context 
	 * @param typeId
	 * @param message
	 */
	private void updateContent(Context context,String typeId,String message)
	{
		// A typeId outside "01" to "04" still opens the activity, with no extras.
		Intent intent = new Intent(context,PushMessageActivity.class);
		if ("01".equals(typeId))
		{
			// For "UserID:12@Hi","notification_builder_id", userId is "12" and msg is "Hi". msg
			// ends three characters before the builder marker.
			int beginIndex =  message.indexOf("UserID:");
			int endIndex = message.indexOf("@");
			int builderIndex = message.indexOf("notification_builder_id");
			// Rejects missing markers, or markers out of order, before any substring is taken.
			if (beginIndex < 0 || endIndex < beginIndex + "UserID:".length()
					|| builderIndex - 3 < endIndex + 1) {
				return;
			}
			String userId = message.substring(beginIndex+"UserID:".length(),endIndex);
			String msg = message.substring(endIndex+1,builderIndex-3);
			
			intent.putExtra("content", msg);
			intent.putExtra("left", "查看");
			intent.putExtra("right", "关闭");
			
			intent.putExtra("typeId", typeId);
			intent.putExtra("userId", userId);
			
		}
		else if ("02".equals(typeId))
		{
			intent.putExtra("content", "您有一条待授权信息，是否查看");
			intent.putExtra("left", "查看");
			intent.putExtra("right", "关闭");
			
			intent.putExtra("typeId", typeId);
		}
		else if ("03".equals(typeId))
		{
			intent.putExtra("content", "用户同意了你的授权请求");
			intent.putExtra("left", "确定");
			intent.putExtra("right", "取消");
			
			intent.putExtra("typeId", typeId);
		}
		else if ("04".equals(typeId))
		{
			intent.putExtra("content", "用户拒绝了你的授权请求");
			intent.putExtra("left", "确定");
			intent.putExtra("right", "取消");
			intent.putExtra("typeId", typeId);
		}
		// Needed because the activity is started from a receiver context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
