/*
 * Shows a list of recommended apps, fetched by the GetAppList web request or, when there is no
 * network, read from the JSON copy cached on disk, and lets the user download and install each
 * one. Downloads run through a shared xUtils HttpUtils. The adapter keeps per-app lists that move
 * an app from waiting to downloading to finished, and each row's button label is drawn from those
 * lists. Progress callbacks post messages to a Handler, which redraws a notification keyed by the
 * numeric AppID. onCreate must set the cache paths before the image cache is built, and must
 * create the adapter before data loads, because both the offline path and the post listener call
 * it.
 */
package cn.solretec.healthmanager.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.bean.RecommenAppInfo;
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.utils.DialogUtil;
import cn.solretec.healthmanager.utils.DownLoadTools;
import cn.solretec.healthmanager.utils.FileUtils;
import cn.solretec.healthmanager.utils.LogUtil;
import cn.solretec.healthmanager.utils.OnCallBackListener;
import cn.solretec.healthmanager.utils.OnPostListener;

import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用推荐
 */
public class AppRecommendActivity extends BaseActivity {

    private ListView lv_catt_applist;
    private MyAdapter myAdapter;
    private BitmapUtils bitmapUtils;
    /**
     * One HttpUtils instance serves every download started from the list.
     */
    private HttpUtils http = new HttpUtils();
    /**
     * Replaced wholesale by each successful parse rather than changed in place; the adapter reads
     * this field on every call, so it sees the new list after notifyDataSetChanged.
     */
    private List<RecommenAppInfo> appInfoList = new ArrayList<RecommenAppInfo>();
    /**
     * Holds only the icon URL of the row most recently bound in getView.
     */
    private String imageUrl;
    private String imageCachePath;
    private String apkCachePath;
    private String jsonCachePath;
    /**
     * Rebuilt on every notification update and then attached to the shared notification.
     */
    private RemoteViews contentView;

    private NotificationManager manager;

    /**
     * One Notification object is shared by all downloads; each manager.notify call posts it under
     * a different AppID with whatever contentView was set last.
     */
    private Notification notification;

    /**
     * Percentage from 0 to 100 for whichever download reported progress last; each value is copied
     * into its own Handler message.
     */
    private long progress;

    private TextView tv_catt_left, tv_catt_right, tv_catt_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // version_id is loaded in BaseActivity.onCreate, so it is read only after super.onCreate;
        // 100 selects the parent layout and any other value selects the child one.
        if (version_id == 100) {
            setContentView(R.layout.activity_app_recommend_parent);
        } else {
            setContentView(R.layout.activity_app_recommend_child);
        }
        // Order matters: initBitMapUtiles needs imageCachePath, and getAppList needs the myAdapter
        // created in initView.
        initCachePath();
        initBitMapUtiles();
        initView();
        getAppList();
    }

    /**
     * 初始化缓存路径
     */
    private void initCachePath() {
        // With external storage mounted, all three caches go under MyConst.CACHE_PATH; otherwise
        // they go under the app's internal cache directory. Each path ends with a slash so file
        // names can be appended directly.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            imageCachePath = MyConst.CACHE_PATH + "/image/";
            apkCachePath = MyConst.CACHE_PATH + "/apk/";
            jsonCachePath = MyConst.CACHE_PATH + "/file/";
        } else {
            imageCachePath = getCacheDir().getAbsolutePath() + "/image/";// 缓存路径
            apkCachePath = getCacheDir() + "/apk/";
            jsonCachePath = getCacheDir() + "/file/";
        }

    }

    private void initBitMapUtiles() {
        // The image directory is created if absent so BitmapUtils can keep its disk cache there.
        File sdCardDir = new File(imageCachePath);
        if (!sdCardDir.exists()) {
            sdCardDir.mkdirs();
        }
        bitmapUtils = new BitmapUtils(this, sdCardDir.getAbsolutePath());
    }

    /**
     * 获取并展示数据————
     *
     * @Title: getAppList
     */
    private void getAppList() {
        // Online, the result goes to mPostListener, which also refreshes the offline copy.
        // Offline, the copy last saved to apprecommend.txt is parsed instead. With no network and
        // no file, the list stays empty.
        if (CommonUtil.isNetConnected(this)) {
            AsyncWebRequest.getInstance("GetAppList",
                    new String[]{"AppID"}, mPostListener).execute(new Object[][]{{""}});
        } else {
            File file = new File(jsonCachePath + "apprecommend.txt");
            if (file.exists()) {
                try {
                    String jsonStr = FileUtils.readTextFile(file);
                    if (jsonStr != null) {
                        jsonStr = jsonStr.trim();
                    }
                    // Any read or parse error is printed, and the list keeps its previous
                    // contents.
                    appInfoList = JSONArray.parseArray(jsonStr,
                            RecommenAppInfo.class);
                    myAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initView() {
        tv_catt_left = (TextView) findViewById(R.id.tv_catt_left);
        tv_catt_right = (TextView) findViewById(R.id.tv_catt_right);
        tv_catt_title = (TextView) findViewById(R.id.tv_catt_title);

        tv_catt_right.setVisibility(View.GONE);
        tv_catt_title.setText("应用推荐");

        tv_catt_left.setOnClickListener(this);

        lv_catt_applist = (ListView) findViewById(R.id.lv_catt_applist);
        myAdapter = new MyAdapter();
        // An empty view one activity_vertical_margin tall is added as a list header to space out
        // the first row; it is added before setAdapter.
        View view = new View(this);
        view.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.activity_vertical_margin)));
        lv_catt_applist.addHeaderView(view);
        lv_catt_applist.setAdapter(myAdapter);
        /**
         * 初始化
         */
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // 定义Notification的各种属性
        notification = new Notification(R.drawable.iv_download, "开始下载...",
                System.currentTimeMillis());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_catt_left:
                finish();
                break;
        }

    }

    /**
     * Binds rows from appInfoList and tracks download state by AppID. waitDownLoad holds apps that
     * were clicked but are not yet receiving data. downLoadind holds apps that are receiving data.
     * downLoadId holds the integer ids whose download has started and not yet ended, which blocks
     * a second download of the same app.
     */
    class MyAdapter extends BaseAdapter {

        /**
         * Scratch holder for the row being bound; it is reassigned on every getView call.
         */
        private ViewHold viewHold;
        /**
         * 等待下载的App
         */
        private List<String> waitDownLoad = new ArrayList<String>();
        /**
         * 正在下载的App
         */
        private List<String> downLoadind = new ArrayList<String>();
        /**
         * 同时，只能下载一次。这一标识
         */
        private List<Integer> downLoadId = new ArrayList<Integer>();

        /**
         * Kept so the network dialog's buttons can dismiss it.
         */
        private AlertDialog alertDialog;

        @Override
        public int getCount() {
            return appInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return appInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only new rows are inflated and have their child views looked up; recycled rows reuse
            // the holder stored in their tag.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater
                        .from(AppRecommendActivity.this);
                if (version_id == 101) {
                    convertView = inflater.inflate(
                            R.layout.activity_app_recommend_child_item, null);
                } else {
                    convertView = inflater.inflate(
                            R.layout.activity_app_recommend_parent_item, null);
                }
                viewHold = new ViewHold();
                viewHold.imageView = (ImageView) convertView
                        .findViewById(R.id.iv_app_logo);
                viewHold.nameTextView = (TextView) convertView
                        .findViewById(R.id.tv_catt_appname);
                viewHold.sizeTextView = (TextView) convertView
                        .findViewById(R.id.tv_catt_appsize);
                viewHold.tv_catt_downloadtime = (TextView) convertView
                        .findViewById(R.id.tv_catt_downloadtime);
                viewHold.tv_catt_appdesc = (TextView) convertView
                        .findViewById(R.id.tv_catt_appdesc);
                viewHold.downBtn = (Button) convertView
                        .findViewById(R.id.bt_catt_download);
                viewHold.downBtn.setTag(position);
                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }
            // Everything below runs for new and recycled rows alike, so the click listener is
            // replaced each time and always captures the item the row now shows.
            final RecommenAppInfo recommenAppInfo = appInfoList.get(position);
            viewHold.nameTextView.setText(recommenAppInfo.getAppName());
            viewHold.tv_catt_downloadtime.setText(recommenAppInfo.getDownloaders() + "人下载");
            viewHold.sizeTextView.setText(recommenAppInfo.getAppSize());

            if (version_id == 101) {
                viewHold.tv_catt_appdesc.setText(recommenAppInfo
                        .getChildDescription());
            } else {
                viewHold.tv_catt_appdesc.setText(recommenAppInfo
                        .getParentDescription());
            }
            // An empty or null URL shows the bundled icon; otherwise BitmapUtils loads the image
            // through the disk cache set up in initBitMapUtiles.
            imageUrl = recommenAppInfo.getImageUrl();
            if (imageUrl == null || "".equals(imageUrl)) {
                viewHold.imageView.setImageDrawable(getResources().getDrawable(
                        R.drawable.icon));
            } else {
                bitmapUtils.display(viewHold.imageView,
                        recommenAppInfo.getImageUrl());
            }

            viewHold.downBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click queues the app only if it is neither waiting nor downloading, so
                    // repeated clicks add no duplicates; doDwonLoad is still called, and its
                    // downLoadId check handles the repeat.
                    if (!waitDownLoad.contains(recommenAppInfo.getAppID())
                            && !downLoadind.contains(recommenAppInfo.getAppID())) {
                        waitDownLoad.add(recommenAppInfo.getAppID());
                    }
                    notifyDataSetChanged();
                    doDwonLoad(recommenAppInfo);
                }
            });

            // Waiting takes precedence over downloading; an app in neither list shows the plain
            // download label.
            if (waitDownLoad.contains(recommenAppInfo.getAppID())) {
                viewHold.downBtn.setText("等待下载");
            } else {
                if (downLoadind.contains(recommenAppInfo.getAppID())) {
                    viewHold.downBtn.setText("下载中");
                } else {
                    viewHold.downBtn.setText("下载");
                }
            }
            return convertView;
        }

        /**
         * 执行业务的下载
         *
         * @Title: doDwonLoad
         */
        private void doDwonLoad(final RecommenAppInfo recommenAppInfo) {
            // Offline, checkNetConnect shows a dialog and returns false at once, so nothing more
            // happens until the user picks a button. AppID must be a decimal integer string,
            // because it is parsed here and used as the notification id; a non-numeric id throws
            // NumberFormatException.
            if (checkNetConnect(recommenAppInfo)) {
                // downLoadId holds an id from onStart until success or failure; while the id is
                // present, a repeat request only shows a toast.
                if (downLoadId.contains(Integer.parseInt(recommenAppInfo
                        .getAppID()))) {
                    CommonUtil.showToast("亲" + recommenAppInfo.getAppName()
                            + "应用正在下载,请不要重复下载！", Toast.LENGTH_LONG);
                } else {
                    // The APK is saved as the app name plus .apk inside the apk cache directory.
                    String apkPath = apkCachePath + recommenAppInfo.getAppName() + ".apk";
                    // The canonical-path check refuses names that resolve outside apkCachePath,
                    // for example a name of ../x. The app is then dropped from the waiting list,
                    // and nothing is downloaded.
                    if (!isInsideDir(apkCachePath, apkPath)) {
                        waitDownLoad.remove(recommenAppInfo.getAppID());
                        notifyDataSetChanged();
                        return;
                    }
                    // The false and true arguments are xUtils' autoResume and autoRename flags, so
                    // a partial file is not resumed and the saved file may be renamed from the
                    // response headers.
                    http.download(recommenAppInfo.getDownloadUrl(),
                            apkPath,
                            false, true, new RequestCallBack<File>() {

                                @Override
                                public void onFailure(HttpException exception,
                                                      String message) {
                                    // On failure the app leaves every state list and its progress
                                    // notification is removed, so the button reads 下载 again and
                                    // the user can retry.
                                    waitDownLoad.remove(recommenAppInfo.getAppID());
                                    downLoadind.remove(recommenAppInfo.getAppID());
                                    notifyDataSetChanged();
                                    // Passing an Integer object makes remove drop the element
                                    // equal to the id, rather than the element at that index.
                                    downLoadId.remove(Integer
                                            .valueOf(Integer
                                                    .parseInt(recommenAppInfo
                                                            .getAppID())));
                                    manager.cancel(Integer
                                            .parseInt(recommenAppInfo.getAppID()));
                                }

                                @Override
                                public void onSuccess(
                                        ResponseInfo<File> responseInfo) {
                                    // Success also clears the downloading state, then frees the id
                                    // and removes the progress notification before installing.
                                    if (downLoadind.contains(recommenAppInfo
                                            .getAppID())) {
                                        downLoadind.remove(recommenAppInfo
                                                .getAppID());
                                        notifyDataSetChanged();
                                    }

                                    downLoadId.remove(Integer
                                            .valueOf(Integer
                                                    .parseInt(recommenAppInfo
                                                            .getAppID())));
                                    manager.cancel(Integer
                                            .parseInt(recommenAppInfo.getAppID()));

                                    // Installs from responseInfo.result, whose path can differ
                                    // from apkPath when the file was renamed.
                                    DownLoadTools.installApk(new File(
                                            responseInfo.result.getPath()) , AppRecommendActivity.this);
                                }

                                @Override
                                public void onLoading(long total, long current,
                                                      boolean isUploading) {
                                    // The first progress callback moves the app from waiting to
                                    // downloading; later callbacks skip this branch.
                                    if (waitDownLoad.contains(recommenAppInfo
                                            .getAppID())) {
                                        waitDownLoad.remove(recommenAppInfo
                                                .getAppID());
                                        downLoadind.add(recommenAppInfo
                                                .getAppID());
                                        notifyDataSetChanged();
                                    }

                                    // Example: 512 of 2048 bytes gives 0.25 * 100 = 25.
                                    progress = (int) (((float) current / total) * 100);
                                    // 定义刷新事件消息
                                    Message msg = handler.obtainMessage();
                                    // The message carries the notification id, the title and the
                                    // percentage, and handleMessage rebuilds the notification from
                                    // them.
                                    msg.getData().putInt("id",
                                            Integer.parseInt(recommenAppInfo.getAppID()));
                                    msg.getData().putString("title",
                                            recommenAppInfo.getAppName());
                                    msg.getData().putInt("progress", (int) progress);
                                    // 发送消息到handler
                                    handler.sendMessage(msg);
                                }

                                // Marks the id as in progress and posts the first notification
                                // with only the title set; the progress bar is updated later
                                // through onLoading.
                                @Override
                                public void onStart() {
                                    // 开始下载
                                    downLoadId.add(Integer.valueOf(Integer
                                            .parseInt(recommenAppInfo
                                                    .getAppID())));
                                    sendNotification(
                                            Integer.parseInt(recommenAppInfo
                                                    .getAppID()),
                                            recommenAppInfo.getAppName());
                                }
                            });
                }
            }
        }

        /**
         * Compares canonical paths, so dot segments and symbolic links are resolved before the
         * prefix test. The separator is appended so that a sibling directory such as apk2 is not
         * taken for apk. Neither path needs to exist, and an IOException counts as outside.
         */
        private boolean isInsideDir(String dir, String path) {
            try {
                String base = new File(dir).getCanonicalPath();
                String target = new File(path).getCanonicalPath();
                return target.startsWith(base + File.separator);
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * 检验用户当前网络
         *
         * @Title: checkNetConnect
         * @return boolean
         */
        private boolean checkNetConnect(final RecommenAppInfo recommenAppInfo) {
            // The dialog is asynchronous, so this returns false at once. The left button later
            // calls doDwonLoad again, which rechecks the network and may show the dialog anew. The
            // right button cancels by dropping the app from the waiting list.
            if (!CommonUtil.isNetConnected(AppRecommendActivity.this)) {
                alertDialog = DialogUtil.showNetConnectionDialog(
                        AppRecommendActivity.this, version_id,
                        new OnCallBackListener() {
                            @Override
                            public void clickLeftButton() {
                                alertDialog.dismiss();
                                // 继续下载
                                doDwonLoad(recommenAppInfo);
                            }

                            @Override
                            public void clickRightButton() {
                                alertDialog.dismiss();
                                waitDownLoad.remove(recommenAppInfo.getAppID());
                                notifyDataSetChanged();
                            }
                        });
                return false;
            } else {
                return true;
            }
        }

        /**
         * Child views of one row, stored in that row's tag.
         */
        class ViewHold {
            ImageView imageView;
            TextView nameTextView, sizeTextView, tv_catt_downloadtime,tv_catt_appdesc;
            Button downBtn;
        }
    }

    @Override
    public String setPageName() {
        return "应用推荐界面";
    }

    /**
     * Receives the GetAppList response. A null result only shows a toast. Otherwise the text is
     * parsed into the list, saved as the offline copy that getAppList reads, and the list is
     * redrawn.
     */
    OnPostListener mPostListener = new OnPostListener() {
        @Override
        public void onPost(String result, int requestTpye, Context activity) {
            super.onPost(result, requestTpye, AppRecommendActivity.this);
            if (result == null) {
                CommonUtil.showToast("服务器连接异常", Toast.LENGTH_SHORT);
            } else {
                try {
                    // If parsing fails the previous list is kept, and the raw text is still
                    // written to the cache below.
                    appInfoList = JSONArray.parseArray(result,
                            RecommenAppInfo.class);
                } catch (Exception e) {
                    LogUtil.info(UserAuthorRecordActivity.class, "Json转换异常");
                    e.printStackTrace();
                }
                try {
                    // The directory is created on first use, and the file is overwritten each
                    // time.
                    File jsonDir = new File(jsonCachePath);
                    if (!jsonDir.exists()) {
                        jsonDir.mkdirs();
                    }
                    File fileJsonObj = new File(jsonCachePath
                            + "apprecommend.txt");
                    FileOutputStream fos = new FileOutputStream(fileJsonObj);
                    fos.write(result.getBytes("utf-8"));
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                myAdapter.notifyDataSetChanged();
            }
        }

    };

    /**
     * Posts the notification for a newly started download with only the app name filled in,
     * replacing the shared notification's content before showing it under the given id.
     */
    public void sendNotification(int id, String title) {
        // 定义Notification的各种属性
       contentView = new RemoteViews(getPackageName(),
                R.layout.notify_view);

        contentView.setTextViewText(R.id.tv_catt_name, title);
        notification.contentView = contentView;

        // 将下载任务添加到任务栏中
        manager.notify(id, notification);
    }

    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs there
     * and orders notification updates with the rest of the UI work.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int id = msg.getData().getInt("id");
            String title = msg.getData().getString("title");
            int current = msg.getData().getInt("progress");
            // 实时获取下载进度,将其分配到滚动条中
            contentView = new RemoteViews(getPackageName(),
                    R.layout.notify_view);
            contentView
                    .setProgressBar(R.id.pb, 100, current, false);
            contentView.setTextViewText(R.id.tv_catt_name, title);
            contentView.setTextViewText(R.id.tv_catt_jindu, current + "%");
            notification.contentView = contentView;
            manager.notify(id, notification);
            super.handleMessage(msg);
        }
    };

}
