/*
 * Caches JSON responses as files under MyConst.CACHE_PATH, one file per request URL, named by the
 * MD5 of that URL. When the network is up, getUrlCache returns the cached text only while the file
 * is younger than the timeout of the chosen model; when offline it returns the text at any age.
 * setUrlCache writes an entry, deleteCacheFileByUrl removes one entry and clearCache empties the
 * folder.
 */
package cn.solretec.healthmanager.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import cn.solretec.healthmanager.HealthApplication;
import cn.solretec.healthmanager.MyConst;

import java.io.File;
import java.io.IOException;

public class CacheUtils {


    /**
     * Chooses which of the three timeouts below getUrlCache applies.
     */
    public enum ConfigCacheModel {//配置接口缓存过期时间设定
        CONFIG_CACHE_MODEL_SHORT,//180000毫秒
        CONFIG_CACHE_MODEL_MEDIUM,//7200000毫秒
        CONFIG_CACHE_MODEL_LONG//604800000毫秒
    }

    private static final String TAG = "CacheUtils";
    public static final int CONFIG_CACHE_SHORT_TIMEOUT = 180 * 1000;// 3min
    public static final int CONFIG_CACHE_MEDIUM_TIMEOUT = 2 * 60 * 60 * 1000; // 2h
    /**
     * 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, still within int range.
     */
    public static final int CONFIG_CACHE_MAX_TIMEOUT = 7 * 24 * 60 * 60 * 1000; // 7天

    /**
     * 通过url获取缓存对应的json数据
     *
     * @param url   请求地址
     * @param model 缓存过期时间设定
     * @return 缓存内容，无缓存或已过期时为null
     */
    public static String getUrlCache(String url, ConfigCacheModel model, Activity activity) {
        if (url == null) {
            return null;
        }
        // Same name derivation as setUrlCache and deleteCacheFileByUrl, so all three agree on the
        // file for a given URL.
        String realUrl = MyConst.CACHE_PATH + Md5Util.encode(url);
        String jsoncache = null;
        File f = new File(realUrl);
        if (f.exists() && f.isFile()) {
            // 读入原来的缓存
            long expiredTime = System.currentTimeMillis() - f.lastModified();
            Log.d(TAG, f.getAbsolutePath() + " expiredTime:" + (expiredTime / (60_000)) + "min");
            boolean isExpired = true;
            if (NetCheckUtil.checkNet(HealthApplication.getInstance())) {//如果网络可用,判断缓存是否过期
                // A negative age means the modification time lies in the future, so the entry is
                // treated as a miss.
                if (expiredTime < 0) {// 缓存设置有问题，直接从服务器获取
                    return null;
                }
                // Example: with the short model, an entry 200,000 ms old exceeds 180,000 and
                // yields null, while one 170,000 ms old is returned. An age exactly equal to the
                // timeout still counts as fresh.
                if (model == ConfigCacheModel.CONFIG_CACHE_MODEL_SHORT) {
                    if (expiredTime > CONFIG_CACHE_SHORT_TIMEOUT) {
                        isExpired = true;
                    } else {
                        isExpired = false;
                    }
                } else if (model == ConfigCacheModel.CONFIG_CACHE_MODEL_MEDIUM) {
                    if (expiredTime > CONFIG_CACHE_MEDIUM_TIMEOUT) {
                        isExpired = true;
                    } else {
                        isExpired = false;
                    }
                } else {
                    if (expiredTime > CONFIG_CACHE_MAX_TIMEOUT) {
                        isExpired = true;
                    } else {
                        isExpired = false;
                    }
                }
                if (isExpired) {// 缓存过期，直接从服务器获取
                    return null;
                }
            } else {//网络不可用,优先显示缓存
                // Offline, the entry is returned whatever its age; the toast is shown unless the
                // stored version_id equals 100.
                SharedPreferences sp = activity.getSharedPreferences("catt_config", Context.MODE_PRIVATE);
                int versionType = sp.getInt("version_id", -1);
                if (versionType != 100) {//网络不可用
                    CommonUtil.showToast("网络服务未开启", Toast.LENGTH_LONG, activity);
                }
            }

            try {
                jsoncache = FileUtils.readTextFile(f);
                // An empty file is reported as no cache; after an IOException the result also
                // stays null.
                if (jsoncache.isEmpty()) {
                    jsoncache = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return jsoncache;
    }

    /**
     * 缓存数据
     *
     * @param json
     * @param url
     */
    public static void setUrlCache(String json, String url) {
        File dir = new File(MyConst.CACHE_PATH);
        // The folder is created only when external storage is mounted; otherwise writing is still
        // attempted, and any exception is caught and logged.
        if (!dir.exists() && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir.mkdirs();
        }
        String realUrl = MyConst.CACHE_PATH + Md5Util.encode(url);
        File f = new File(realUrl);
        try {
            FileUtils.writeTextFile(f, json);
        } catch (IOException e) {
            Log.d(TAG, "write " + f.getAbsolutePath() + " data failed!");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清理缓存数据
     *
     * @param folder 要删除的文件夹
     */
    public static void clearCache(File folder) {
        // A null argument means the default cache folder, which is cleared only when external
        // storage is mounted.
        if (folder == null) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                try {
                    File file = new File(MyConst.CACHE_PATH);
                    if (file.exists()) {
                        clearCache(file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (folder.isFile()) {
            folder.delete();
        } else if (folder.isDirectory()) {
            // The recursion deletes files only, so the folder and its subfolders remain, emptied.
            File[] listFile = folder.listFiles();
            for (int i = 0; i < listFile.length; i++) {
                clearCache(listFile[i]);
            }
        }
    }

    /**
     * 根据URL删除缓存文件
     *
     * @param url
     */
    public static void deleteCacheFileByUrl(String url) {
        String realUrl = MyConst.CACHE_PATH + Md5Util.encode(url);
        File f = new File(realUrl);
        // Removes the single file that getUrlCache would read for this URL.
        FileUtils.deleteFile(f);
    }

}
