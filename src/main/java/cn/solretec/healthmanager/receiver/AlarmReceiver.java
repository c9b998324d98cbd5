/*
 * Handles a reminder alarm broadcast. It first checks that the alarm belongs to the logged-in
 * user. It cancels alarms whose moment is past the end date, and reschedules those that fired more
 * than ten minutes late. Otherwise it shows a notification and plays a sound according to the
 * repeat cycle, then reschedules for the next day for daily, weekly and monthly cycles. Each
 * reschedule passes the intent's own extras back to AlarmManagerUtil, so later broadcasts carry
 * them again. The times and totaltime fields link the sound setup to the completion listener that
 * counts replays.
 */
package cn.solretec.healthmanager.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.util.Log;

import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.activity.RemindListActivity;
import cn.solretec.healthmanager.utils.AlarmManagerUtil;
import cn.solretec.healthmanager.utils.DateFormatUtils;
import cn.solretec.healthmanager.utils.MediaPlayerTools;
import cn.solretec.healthmanager.utils.MyDateUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Playbacks still to go; set before playing starts and decremented by the completion listener.
	 */
	private int times;
	/**
	 * Track length reported by MediaPlayerTools, used only to derive times.
	 */
	private int totaltime;

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());

		// An intent without alarm_id yields -1 and is ignored entirely.
		Integer alarm_id = intent.getIntExtra("alarm_id", -1);//alarm_id
		// 1000*60*10 = 600000 ms, the ten-minute grace window for late alarms.
		long time = 1000*60*10;//当前时间晚于设置的闹钟时间超过10分钟，则不执行闹钟 毫秒

		if(alarm_id != -1)
		{	
			SharedPreferences sharedPref = context.getSharedPreferences("catt_config", Context.MODE_PRIVATE);
			// Both ids default to -1, so if neither the preferences nor the intent holds a user id
			// they compare equal and the alarm goes on.
			int curr_user_id = sharedPref.getInt("user_id", -1);//当前用户的userid
			int alarm_user_id = intent.getIntExtra("user_id", -1);//设置闹钟的userid

			//判断当前用户和设置闹钟的用户是否是同一用户，若不是，不执行闹钟
			if(curr_user_id != alarm_user_id){
				Log.i("remind", "设置闹钟的用户userid为"+alarm_user_id
						+",当前登录用户userid为"+curr_user_id + "," + "两者不一致闹钟不启动");
				return;
			}


			/*---------------------------取到这些静态数据----------------------------*/
			String cycle_type = intent.getStringExtra("cycle_type");//周期类型
			String type_id = intent.getStringExtra("type_id");//提醒类型
			String remind_name = intent.getStringExtra("remind_name");//提醒名称
			String alarm_time = intent.getStringExtra("alarm_time");//提醒时间
			int _id = intent.getIntExtra("_id", -1);//提醒id
			
			/*--------------------------取动态的数，主要是和结束时间相关的------------------------------*/
			Date beginTime = MyDateUtils.getDateBeginTime(MyDateUtils.parseDate(intent.getStringExtra("begin_time"),"yyyy-MM-dd"));
			Date endTime = MyDateUtils.getDateEndTime(MyDateUtils.parseDate(intent.getStringExtra("end_time"),"yyyy-MM-dd"));
			// Joins begin_time's date with alarm_time plus ":00"; for example alarm_time "08:30"
			// becomes 08:30:00 on the begin date.
			Date alarmTime = MyDateUtils.parseDate(DateFormatUtils.format(beginTime, "yyyy-MM-dd")+" "+intent.getStringExtra("alarm_time")+":00", "yyyy-MM-dd HH:mm:ss");
			/*---------------------------------闹钟时间晚于结束时间，删除闹钟-------------------*/
			if(alarmTime.getTime() > endTime.getTime()){
				Log.i("remind","闹钟的启动时间："+DateFormatUtils.format(alarmTime, "yyyy-MM-dd HH:mm:ss")+"  晚于结束日期 ："+DateFormatUtils.format(endTime, "yyyy-MM-dd HH:mm:ss")+"，不予提醒，删除闹钟");
				//删除闹钟
				AlarmManagerUtil.cancelAlarmManager(context, alarm_id);
				return;
			}
			
			/*------------------------------如果当前时间晚于提醒时间超过10分钟，不执行闹钟，重新设置闹钟---------------------------*/
			if (System.currentTimeMillis() - alarmTime.getTime() > time){
				Log.i("remind","闹钟的时间："+ DateFormatUtils.format(alarmTime, "yyyy-MM-dd HH:mm:ss")
						+"  远早于当前时间："+ DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss")+"，已过期 ，不予提醒，重新设置闹钟");
				//重新设置闹钟
				AlarmManagerUtil.addAlarmManager(context,cycle_type,intent.getStringExtra("alarm_time"),MyDateUtils.addDays(alarmTime, 1), intent.getStringExtra("end_time"),intent.getStringExtra("type_id"),alarm_id,
						intent.getStringArrayListExtra("cycle_weeks"),intent.getStringArrayListExtra("cycle_months"),_id ,remind_name,alarm_user_id);
				return;
			}
			
			/*-----------------------------没有结束，没有过期，按照周期正常执行---------------------------------*/
			if("0".equals(cycle_type)){//仅此一次的情况,不用重新设置闹钟
				//==============发送消息================
				showNotificationAndpalyMedia(context, alarm_id, type_id,remind_name, alarm_time,_id);
				Log.i("remind","闹钟正常执行，重复周期为仅此一次，不用重新设置闹钟");
			}else if("1".equals(cycle_type)){//每天的情况执行-----------------
				
				//==============发送消息================
				showNotificationAndpalyMedia(context, alarm_id, type_id,remind_name, alarm_time,_id);
				Log.i("remind","闹钟正常执行，重复周期为每天，重新设置下一次的提醒闹钟");
				
				//重新设置闹钟
				AlarmManagerUtil.addAlarmManager(context,cycle_type,intent.getStringExtra("alarm_time"),MyDateUtils.addDays(new Date(), 1), intent.getStringExtra("end_time"),intent.getStringExtra("type_id"),alarm_id,
						intent.getStringArrayListExtra("cycle_weeks"),intent.getStringArrayListExtra("cycle_months"), _id, remind_name,alarm_user_id);
				
			}else if("2".equals(cycle_type)){//每周的情况执行-----------------
				
				// DAY_OF_WEEK runs Sunday=1 to Saturday=7. Subtracting 1 gives Monday=1 to
				// Saturday=6 and Sunday=0, and Sunday is then remapped to 7, matching the string
				// entries in cycle_weeks.
				int currentWeek = (c.get(Calendar.DAY_OF_WEEK) - 1 == 0) ? 7
						: (c.get(Calendar.DAY_OF_WEEK) - 1);// 星期日记为7
				// Expects the cycle_weeks extra as a list of day numbers in string form.
				if(intent.getStringArrayListExtra("cycle_weeks").contains(""+currentWeek)){
					//==============发送消息================
					showNotificationAndpalyMedia(context, alarm_id, type_id,remind_name, alarm_time,_id);
					Log.i("remind","闹钟正常执行，重复周期为每周，重新设置下一次的提醒闹钟");
					
				}else {
					Log.i("remind","闹钟执行失败，重复周期为每周，当前星期与用户设置不一致，重新设置下一次的提醒闹钟");
				}
				
				//不管有无，都需要重新设定闹钟
				AlarmManagerUtil.addAlarmManager(context,cycle_type,intent.getStringExtra("alarm_time"),MyDateUtils.addDays(new Date(), 1), intent.getStringExtra("end_time"),intent.getStringExtra("type_id"),alarm_id,
						intent.getStringArrayListExtra("cycle_weeks"),intent.getStringArrayListExtra("cycle_months"), _id , remind_name,alarm_user_id);
			}else if("3".equals(cycle_type)){//每月的情况执行-----------------
				
				int currentDay = c.get(Calendar.DAY_OF_MONTH);
				// Day of month 1–31 is matched as a string against cycle_months.
				if(intent.getStringArrayListExtra("cycle_months").contains(""+currentDay)){
					//==============发送消息================
					showNotificationAndpalyMedia(context, alarm_id, type_id,remind_name, alarm_time,_id);
					Log.i("remind","闹钟正常执行，重复周期为每月，重新设置下一次的提醒闹钟");
					
				}else {
					Log.i("remind","闹钟执行失败，重复周期为每月，当前日起与用户设置不一致，重新设置下一次的提醒闹钟");
				}
				
				//不管有无，都需要重新设定闹钟
				AlarmManagerUtil.addAlarmManager(context,cycle_type,intent.getStringExtra("alarm_time"),MyDateUtils.addDays(new Date(), 1), intent.getStringExtra("end_time"),intent.getStringExtra("type_id"),alarm_id,
						intent.getStringArrayListExtra("cycle_weeks"),intent.getStringArrayListExtra("cycle_months"), _id , remind_name,alarm_user_id);
			}
		}
	}
	
	/**
	 * Looks up the reminder's local sound file, posts a non-clearable vibrating notification keyed
	 * by alarm_id, then plays the sound repeatedly for about 30 seconds.
	 */
	@SuppressWarnings("deprecation")
	private void showNotificationAndpalyMedia(Context context,Integer alarm_id,String typeId,String remind_name,String alarm_time,int _id){
		//查询数据库找到localfileaddress路径，用于播放提醒音乐
		ContentResolver resolver = context.getContentResolver();
		// path stays "" if no row matches _id, the column is empty, or the file no longer exists.
		Cursor cursor  = resolver.query(MyConst.REMIND_URI, new String[]{"localfileaddress"},"_id=?",new String[]{_id+""},null);
		String path = "";
		if(cursor.moveToNext()){
			String filepath = cursor.getString(0);
			if(filepath!=null && !"".equals(filepath)){
				File file = new File(filepath);
				if(file.exists()){
					path=filepath;
				} 
			} 
		}
		cursor.close();
		//发送消息通知
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(ns);
		int icon = R.drawable.icon;
		CharSequence tickerText = "您有新的提醒";
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);// 通知提示信息
		CharSequence contentTitle = "My Notification";// 通知表题
		CharSequence contentText = "";// 通知的内容
		// typeId "01", "02" or "03" picks the title and text. Any other value keeps the
		// placeholder title and empty text.
		if ("01".equals(typeId)) {
			contentTitle = "吃药提醒";
			contentText = "到" + alarm_time + "了,您该吃"
					+ remind_name + "了";
		}else if ("02".equals(typeId)){
			contentTitle = "测量提醒";
			contentText = "到" + alarm_time + "了,您该测量"
					+ remind_name + "了";
		}else if ("03".equals(typeId)){
			contentTitle = "其它提醒";
			contentText = "到" + alarm_time + "了,您该"
					+ remind_name + "了";
		}
		// Plain assignment replaces any existing flags with FLAG_NO_CLEAR alone.
		notification.flags = Notification.FLAG_NO_CLEAR;// 此通知不能被清除
		notification.defaults |= Notification.DEFAULT_VIBRATE;// 设置震动提醒

		// 通知栏中点击这个通知后要跳转的页面
		Intent notificationIntent = new Intent(context, RemindListActivity.class);
		// 如果RemindListActivity已在栈中，清除其上的activity使其回到栈顶
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.putExtra("alarm_id", alarm_id);
		notificationIntent.putExtra("_id", _id);

		// Using alarm_id as the request code keeps one PendingIntent per alarm.
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
		PendingIntent contentIntent = PendingIntent.getActivity(context,alarm_id, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);// 设置通知栏显示内容

		// 最后一个参数是便于控制通知之间相互覆盖
		// 如果想要同时存在两个以上的通知，这个参数不能相同。
		mNotificationManager.notify(alarm_id, notification);
		
		//================闹钟音乐播放===============================		
		if (MediaPlayerTools.initMediaPlayer(context, path) == null) {
			// No sound plays when MediaPlayerTools cannot give a player for path.
			return;
		}
		totaltime = MediaPlayerTools.getMusicTotalTime();
		// Integer division: an 8000 ms track gives 30000/8000 = 3. A track of 30 s or longer gives
		// 0.
		times = 30000 / totaltime;

		MediaPlayerTools.startPlay();
		MediaPlayerTools.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Decrementing before the check means times=3 plays three times in all, and
				// times=0 still plays once before destory().
				times -= 1;
				if (times > 0) {
					MediaPlayerTools.startPlay();
				} else {
					MediaPlayerTools.destory();
				}
			}
		});
	}

}
