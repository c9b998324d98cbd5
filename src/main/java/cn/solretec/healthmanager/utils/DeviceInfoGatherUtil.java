/*
 * Collects a snapshot of the device (device ID, OS release, current time, channel, app version,
 * model, MAC, IP) and sends it to the server through AsyncWebRequest. doGet_Submit is the entry
 * point: it first obtains the TelephonyManager that gatherInfo reads, then hands the bean to
 * submitDeviceInfo. With a network available, the bean is posted together with every record queued
 * in the local table, and mPostListener empties that table once a reply arrives that is neither
 * null nor "-3". Without a network the bean is inserted into the table instead, so it goes out
 * with a later successful upload.
 */
package cn.solretec.healthmanager.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.activity.SplashActivity;
import cn.solretec.healthmanager.bean.UserDeviceInfo;

import com.alibaba.fastjson.JSON;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 设备信息收集和提交类
 * 如果不联网，将其存入本地数据库
 */
public class DeviceInfoGatherUtil{

    /**
     * Set at the start of each doGet_Submit call and read by gatherInfo for the device ID, so
     * gatherInfo depends on doGet_Submit having run first.
     */
    private TelephonyManager tm;
    /**
     * Request code sent with the upload; mPostListener's switch matches it to decide that the
     * local table can be cleared.
     */
    private static final int SAVEDEVICERUNINFO = 111;
    private Context mContext;
    /**
     * Resolver for the local queue table, used for offline inserts and for the delete after a
     * successful upload.
     */
    private ContentResolver resolver;

    public DeviceInfoGatherUtil(Context context){
        this.mContext = context;
        resolver = mContext.getContentResolver();
    }

    /**
     * Chooses between uploading and queueing by NetCheckUtil.checkNet, which also counts a network
     * that is still connecting as available.
     */
    private void submitDeviceInfo(UserDeviceInfo bean){

        LogUtil.info(DeviceInfoGatherUtil.class,JSON.toJSONString(bean));
        if(NetCheckUtil.checkNet(mContext)){
            SharedPreferences preferences = mContext.getSharedPreferences("catt_config", Context.MODE_PRIVATE);
            // When no token has been saved, the literal "-1" is sent as the token.
            String token = preferences.getString("Token", "-1");
            //查询本地保存的设备信息，与本次信息一并提交
            List<UserDeviceInfo> UserDeviceInfos = queryLocalInfo(mContext);
            // queryLocalInfo returns null for an empty or unavailable table, so a new list is made
            // to hold just the current bean.
            if(UserDeviceInfos==null){
                UserDeviceInfos = new LinkedList<UserDeviceInfo>();
            }
            // The current bean goes to index 0, ahead of the queued records read from the table.
            UserDeviceInfos.add(0, bean);

            // The names DeviceRunInfo and Token are given in the same order as the list and token
            // values; the second array carries SAVEDEVICERUNINFO, the code mPostListener handles.
            AsyncWebRequest.getInstance("SaveDeviceRunInfo", new String[]{"DeviceRunInfo","Token"}, mPostListener).execute(new Object[][] {
                    new Object[] {UserDeviceInfos,token},
                    new Object[] { Integer.valueOf(SAVEDEVICERUNINFO)}
            });
        }else{
            // Offline path: the bean stays in the local table until a later upload succeeds and
            // the listener clears it.
            saveInfoToDB(bean);
        }

    }

    /**
     * 从数据库取出信息
     */
    private List<UserDeviceInfo> queryLocalInfo(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MyConst.DevInfo_URI,null,null,null,null);
        List<UserDeviceInfo> InfoList = null;
        // Yields null rather than an empty list when the cursor is null or has no rows; otherwise
        // each row becomes one bean in table order.
        if(cursor!=null&&cursor.getCount()>0){
            InfoList = new LinkedList<UserDeviceInfo>();
            while(cursor.moveToNext()){
                UserDeviceInfo bean = new UserDeviceInfo();
                // The ProductID column written by saveInfoToDB is not read back here.
                bean.setChannelID(cursor.getString(cursor.getColumnIndex("ChannelID")));
                bean.setDeviceRuntime(cursor.getString(cursor.getColumnIndex("DeviceRuntime")));
                bean.setDeviceID(cursor.getString(cursor.getColumnIndex("DeviceID")));
                bean.setDeviceMac(cursor.getString(cursor.getColumnIndex("DeviceMac")));
                bean.setDeviceType(cursor.getString(cursor.getColumnIndex("DeviceType")));
                bean.setIP(cursor.getString(cursor.getColumnIndex("IP")));
                bean.setProductOSVersion(cursor.getString(cursor.getColumnIndex("ProductOSVersion")));
                bean.setProductVersion(cursor.getString(cursor.getColumnIndex("ProductVersion")));
                InfoList.add(bean);
            }
        }
        // Closed on every path that obtained a cursor, including the no-rows case.
        if(cursor!=null)
            cursor.close();
        return InfoList;
    }

    /**
     * 保存信息入数据库
     */
    private void saveInfoToDB(UserDeviceInfo bean) {
        ContentValues values = new ContentValues();
        values.put("DeviceRuntime", bean.getDeviceRuntime());
        values.put("ChannelID", bean.getChannelID());
        values.put("IP", bean.getIP());
        values.put("ProductVersion", bean.getProductVersion());
        values.put("DeviceID", bean.getDeviceID());
        values.put("ProductOSVersion", bean.getProductOSVersion());
        // ProductID is always the fixed value "001", not a value taken from the bean.
        values.put("ProductID", "001");
        values.put("DeviceType", bean.getDeviceType());
        values.put("DeviceMac", bean.getDeviceMac());
        resolver.insert(MyConst.DevInfo_URI, values);
    }

    public void doGet_Submit(Context context) {
        // Must be assigned before gatherInfo runs, because gatherInfo reads tm for the device ID.
        tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);//TelephonyManager实例
        //0 收集设备信息
        UserDeviceInfo bean = gatherInfo();
        //1：提交设备信息
        submitDeviceInfo(bean);
    }

    /**
     * 收集设备信息
     * @return
     */
    private UserDeviceInfo gatherInfo() {
        UserDeviceInfo bean = new UserDeviceInfo();
        //设备号
        bean.setDeviceID(tm.getDeviceId());
        //操作系统版本
        bean.setProductOSVersion(android.os.Build.VERSION.RELEASE);
        //设备最后运行时间
        bean.setDeviceRuntime(DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
        //渠道号
        String ChanneID = CommonUtil.getMetaValue(mContext, "UMENG_CHANNEL");
        // When the UMENG_CHANNEL meta-data value is null, the fixed channel "t1111" is used.
        ChanneID = ChanneID == null ? "t1111" : ChanneID;
        bean.setChannelID(ChanneID);
        //app版本
        try {
            // If the package lookup fails, the stack trace is printed and ProductVersion stays
            // unset.
            PackageInfo pi=mContext.getPackageManager().getPackageInfo("cn.solretec.healthmanager", 0);
            bean.setProductVersion(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //设备类型
        bean.setDeviceType(android.os.Build.MODEL);
        //设备MAC
        bean.setDeviceMac(getWifiInfo().getMacAddress());
        //设备IP
        String gethostIP = GetHostIp();
        // No IPv4 address was found on any interface, so the Wi-Fi connection's address is tried;
        // if that is 0, the IP stays the empty string.
        if ("".equals(gethostIP)) {
            int ipAddress = getWifiInfo().getIpAddress();
            if (ipAddress != 0)
                gethostIP = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF)
                        + "." + ((ipAddress >> 16) & 0xFF) + "."
                        + (ipAddress >> 24 & 0xFF);
        }
        bean.setIP(gethostIP);
        return bean;
    }

    /**
     * Walks every network interface and returns the first non-loopback IPv4 address, trimmed.
     * Empty and non-IPv4 addresses are skipped, and "" is returned when none is found or the
     * enumeration throws SocketException.
     */
    private String GetHostIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ipaddress = inetAddress.getHostAddress()
                                .toString();
                        if (!(ipaddress != null && ipaddress.length() > 0)) {
                            continue;
                        }
                        if (InetAddressUtils.isIPv4Address(ipaddress)) {
                            String hostAddress = inetAddress.getHostAddress();
                            if(!hostAddress.equals("null")&&hostAddress!=null)
                                return inetAddress.getHostAddress()
                                    .toString().trim();
                        }
                    }
                }
            }

        } catch (SocketException ex) {
        }
        return "";
    }

    /**
     * Looks up WifiManager again on each call; gatherInfo calls this once for the MAC and again
     * only when the IP fallback is needed.
     */
    private WifiInfo getWifiInfo() {
        WifiManager wifiManager = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }

    /**
     * Reply handler for the upload; it shares the resolver field with the rest of the class.
     */
    private OnPostListener mPostListener = new OnPostListener() {

        @Override
        public void onPost(String result, int RequestTpye, Context activity) {

            // On a null or "-3" reply only a log line is written, so the queued records stay in
            // the table for the next upload.
            if(result==null||"-3".equals(result)) {
                LogUtil.info(SplashActivity.class,"服务器异常");
                return;
            }
            // A matching request code clears every row of the local table, since those rows were
            // sent along with the current bean.
            switch (RequestTpye) {
                // =================== 收集设备信息 ===================
                case SAVEDEVICERUNINFO:
                    //删除所有本地数据库信息
                    resolver.delete(MyConst.DevInfo_URI, null, null);
                    break;
            }
        }
    };

}
