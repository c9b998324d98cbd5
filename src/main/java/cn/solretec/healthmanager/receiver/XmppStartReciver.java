/*
 * Whenever any broadcast reaches this receiver and CommonUtil reports a network connection, it
 * creates a ServiceManager, gives it the app icon for notifications and starts the XMPP service;
 * without a network it does nothing.
 */
package cn.solretec.healthmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.xmpp.ServiceManager;

public class XmppStartReciver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //判断是否有网络
        if (CommonUtil.isNetConnected(context)) {
            //开启xmpp服务
            ServiceManager serviceManager = new ServiceManager(context);
            serviceManager.setNotificationIcon(R.drawable.icon);
            serviceManager.startService();
        }
    }
}
