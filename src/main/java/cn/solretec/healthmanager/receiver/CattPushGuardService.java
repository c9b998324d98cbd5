/*
 * Keeps Baidu push running while this service lives. Once a minute a background thread posts a
 * message to a handler, and the handler calls checkPush, which resumes push work if PushManager
 * reports it disabled. On create the service looks up startForeground by reflection and calls it
 * with id 0 and an empty notification. onDestroy stops the executor and drops pending messages so
 * no check runs afterwards.
 */
package cn.solretec.healthmanager.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.baidu.android.pushservice.PushManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 采取直接使用百度开放云的PushService，监控PushService是否正常
 *
 */
public class CattPushGuardService extends Service {
	/**
	 * Parameter types of startForeground(int, Notification), used for the reflective lookup.
	 */
	private static final Class[] mStartForegroundSignature = new Class[] {
        int.class, Notification.class};

	private NotificationManager mNM;
	private Method mStartForeground;
	private Object[] mStartForegroundArgs = new Object[2];
	/**
	 * Created in onCreate, so onDestroy relies on onCreate having run.
	 */
	private ScheduledExecutorService scheduledExecutor ;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		scheduledExecutor.shutdownNow();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
		// First tick after 1 s, then every 60 s, all on the executor's single thread.
		scheduledExecutor.scheduleAtFixedRate(new MyRunnable(), 1, 60, TimeUnit.SECONDS);
		
		mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		try {
            // When the method is absent, mStartForeground stays null and startForegroundCompat
            // falls back to a plain notify.
            mStartForeground = CattPushGuardService.class.getMethod("startForeground", mStartForegroundSignature);
        } catch (NoSuchMethodException e) {
            // Running on an older platform.
            mStartForeground = null;
        }
		
		Notification notification = new Notification();
        startForegroundCompat(0, notification);
	}

	private class MyRunnable implements Runnable{
		@Override
		public void run() {
			// Hands the check from the executor thread to the handler, which runs it 300 ms later
			// on the thread that created the service.
			handler.sendMessageDelayed(new Message(), 300);
		}
	}
	
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// 判断PushService是否异常停止，如果异常停止，重新启动PushService
			checkPush();
		}};
		
		private void checkPush(){
			// isPushEnabled false triggers resumeWork. Otherwise the check does nothing.
			boolean isPushWorking = PushManager.isPushEnabled(this); 
			if (!isPushWorking) {
				PushManager.resumeWork(this);
			}
		}
		
		/**
         * This is a wrapper around the new startForeground method, using the older
         * APIs if it is not available.
         */
        private void startForegroundCompat(int id, Notification notification) {
            // If we have the new startForeground API, then use it.
            if (mStartForeground != null) {
                mStartForegroundArgs[0] = Integer.valueOf(id);
                mStartForegroundArgs[1] = notification;
                try {
                	
                    // Any failure of the reflective call is only printed, and the service runs on
                    // without foreground status.
                    mStartForeground.invoke(this, mStartForegroundArgs);
                } catch (IllegalArgumentException e) {
                	e.printStackTrace();
                } catch (IllegalAccessException e) {
                	e.printStackTrace();
        		} catch (InvocationTargetException e) {
        			e.printStackTrace();
        		}
                return;
            }

            // Fall back on the old API.
            mNM.notify(id, notification);
        }


}
