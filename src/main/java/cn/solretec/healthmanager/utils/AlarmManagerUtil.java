/*
 * Schedules and cancels reminder alarms that broadcast to AlarmReceiver. Each reminder's JSON
 * config is parsed into a RemindConfigInfo, and every reminder time in it gets its own one-shot
 * RTC_WAKEUP alarm. That alarm's PendingIntent request code is built from the reminder id and the
 * digits of the time. The add and cancel paths build the request code the same way, which is what
 * lets a cancel find the alarm an add set. The intent extras carry the reminder's cycle, dates,
 * name and user, so the receiver gets them back when the alarm fires.
 */
package cn.solretec.healthmanager.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.solretec.healthmanager.bean.RemindConfigInfo;
import cn.solretec.healthmanager.bean.RemindInfo;
import cn.solretec.healthmanager.receiver.AlarmReceiver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmManagerUtil {
    /**
     * 根据后台配置更新本地闹钟
     * @param context
     * @param remindInfos
     */
    public static void updateAlarmManager(Context context, List<RemindInfo> remindInfos){
      // Reminders are handled one by one; an empty list changes nothing.
      for(RemindInfo remindInfo : remindInfos){
            int _id =remindInfo.getId();
            // The config is stored as a JSON string and parsed with fastjson into the bean holding
            // times, cycle and date range. Only state "01" together with delete flag "0" counts as
            // enabled; every other combination cancels the reminder's alarms.
            RemindConfigInfo remindConfigInfo  =JSONObject.parseObject(remindInfo.getRemindConfigInfo(), RemindConfigInfo.class);
            //先打开的闹钟 , 如果是未启动的，则删除闹钟, 启动则增加闹钟
            if("01".equals(remindInfo.getState()) && "0".equals(remindInfo.getDeleteFlag())){
                //增加闹钟
                addAlarmManager(context, remindConfigInfo, remindInfo.getTypeId(), _id, remindInfo.getRemindName(), remindInfo.getUserId());
            }else{
                //关闭闹钟
                cancelAlarmManager(context, remindConfigInfo.getRemindTimes(), _id);
            }
        }
    }

    /**
     * 新增闹钟
     * @param remindConfigInfo
     * @param typeId
     * @param _id
     * @param remindName
     * @param userId
     */
    public static  void addAlarmManager(Context context, RemindConfigInfo remindConfigInfo, String typeId, Integer _id, String remindName, int userId){
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        //循环闹钟请求码为_id + alarmTime
        List<String> timeList = remindConfigInfo.getRemindTimes();

        for (String time : timeList) {
            // The request code is the decimal text of _id followed by the time without its colon,
            // parsed back to a number: _id 12 with "08:30" gives "120830", so 120830. The cast to
            // int keeps only the low 32 bits, and cancelAlarmManager derives the same value, so
            // both must keep this formula in step.
            Integer alarm_id = (int) Long.parseLong(_id + time.replace(":", ""));
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra("_id", _id);//绑定任务id
            intent.putExtra("cycle_type", remindConfigInfo.getCycle());
            intent.putExtra("alarm_id", alarm_id);
            intent.putExtra("alarm_time", time);
            intent.putExtra("type_id", typeId);
            intent.putExtra("begin_time", remindConfigInfo.getBeginTime());
            intent.putExtra("end_time", remindConfigInfo.getEndTime());
            intent.putExtra("remind_name", remindName);
            intent.putExtra("user_id", userId);
            // The casts require the config's week and month lists to be ArrayList instances or
            // null; any other List type throws ClassCastException.
            intent.putStringArrayListExtra("cycle_weeks",(ArrayList<String>) remindConfigInfo.getCycleWeeks());
            intent.putStringArrayListExtra("cycle_months",(ArrayList<String>) remindConfigInfo.getCycleMonths());

            // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same request code and
            // replaces its extras, so re-adding a reminder overwrites its alarm rather than
            // duplicating it.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarm_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            String[] timeArr = time.split(":");

            Calendar calendar = Calendar.getInstance();
            // The trigger date is the reminder's begin date, and hour and minute are then taken
            // from the reminder time. The time must have the form H:M, or a parse error is thrown.
            calendar.setTime(MyDateUtils.parseDate(remindConfigInfo.getBeginTime(), "yyyy-MM-dd"));
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeArr[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(timeArr[1]));

            // set schedules a single firing; if the computed moment has already passed,
            // AlarmManager fires it right away.
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            Log.i("remind", "新增闹钟，提醒时刻为：" + time+ " , 闹钟id为：" + alarm_id + ",闹钟的开始时间为：" + remindConfigInfo.getBeginTime()+"闹钟结束时间为："+ remindConfigInfo.getEndTime());
        }
    }

    /**
     * 修改闹钟
     * @param cycle
     * @param time
     * @param beginTime
     * @param typeId
     * @param alarm_id
     * @param cycleWeeks
     * @param cycleMonths
     * @param _id
     * @param remindName
     * @param userId
     */
    public static  void addAlarmManager(Context context,String cycle,String time,String beginTime,String endTime,String typeId,Integer alarm_id,List<String> cycleWeeks,List<String> cycleMonths, Integer _id, String remindName, int userId){
        // Schedules one alarm for an already known request code instead of deriving it from the
        // reminder id. It uses the same extras and the same trigger computation as the list-based
        // overload, so an alarm set here is replaced or cancelled through that same request code.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Log.i("remind", "重新设置闹钟，提醒时刻为：" + beginTime+" "+time + " , 闹钟id为：" + alarm_id);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putStringArrayListExtra("cycle_weeks",(ArrayList<String>) cycleWeeks);
        intent.putStringArrayListExtra("cycle_months",(ArrayList<String>) cycleMonths);
        intent.putExtra("_id", _id);//绑定任务id
        intent.putExtra("cycle_type", cycle);
        intent.putExtra("alarm_id", alarm_id);
        intent.putExtra("alarm_time", time);
        intent.putExtra("type_id", typeId);
        intent.putExtra("begin_time", beginTime);
        intent.putExtra("end_time", endTime);
        intent.putExtra("remind_name", remindName);
        intent.putExtra("user_id", userId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarm_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String[] timeArr = time.split(":");

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(MyDateUtils.parseDate(beginTime,"yyyy-MM-dd"));
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeArr[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(timeArr[1]));

        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    /**
     * 关闭闹钟（用于增加或删除当前闹钟activity）
     * @param context
     * @param alarm_id
     */
    public static void cancelAlarmManager(Context context, Integer alarm_id){
        // AlarmManager matches the alarm by request code and by an intent that filters equal, here
        // the same AlarmReceiver component. Extras are ignored in that comparison, so a bare
        // intent is enough.
        Intent intent = new Intent(context, AlarmReceiver.class);
        // With flag 0 an existing matching PendingIntent is returned; if none exists a new one is
        // created, and cancelling it affects no alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarm_id, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    /**
     * 关闭闹钟
     * @param context
     * @param remindTimes
     * @param _id
     */
    public static  void cancelAlarmManager(Context context, List<String> remindTimes, Integer _id){
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent;
        PendingIntent pendingIntent;
        for (String remindTime : remindTimes) {
            // Same request-code formula as addAlarmManager, so id 12 with "08:30" cancels alarm
            // 120830.
            Integer  alarm_id = (int) Long.parseLong(_id + remindTime.replace(":", ""));
            intent = new Intent(context, AlarmReceiver.class);
            pendingIntent = PendingIntent.getBroadcast(context, alarm_id, intent, 0);
            am.cancel(pendingIntent);
            Log.i("remind", "关闭闹钟，循环周期为仅一次，提醒时刻为：" + remindTime+ " , 闹钟id为：" + alarm_id);
        }
    }

    /**
     * 关闭闹钟
     */
    public static void cancelAlarmManager(Context context, List<RemindInfo> remindinfos) {
        // Cancels every alarm of each reminder regardless of its state or delete flag, parsing
        // each stored config to get its times.
        for (RemindInfo remindInfo : remindinfos) {
            int _id = remindInfo.getId();
            RemindConfigInfo remindConfigInfo = JSONObject.parseObject(remindInfo.getRemindConfigInfo(), RemindConfigInfo.class);
            List<String> remindTimes = remindConfigInfo.getRemindTimes();
            cancelAlarmManager(context, remindTimes, _id);
        }
    }
}
