/*
 * Shows a list of recommended apps in one of two modes chosen by version_id: with 101 the user
 * ticks apps and submits them as a recommendation for a parent, and in the other mode the list
 * holds apps recommended to this user, and ticked ones are downloaded and installed. onCreate
 * chooses the layout, reads the intent extras, then calls initView, initCachePath and
 * getRecommendAppList. Each web request sends its result to mPostListener, which fills
 * appInfoList, preselects entries in checkedAppPackageMap and writes the raw JSON to a cache file
 * that is read back when there is no network. The adapter's checkbox listeners and onClick share
 * checkedAppPackageMap as the selection. Downloads report progress through handler, which redraws
 * one notification per app id.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.bean.RecommenAppInfo;
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.utils.DataUtils;
import cn.solretec.healthmanager.utils.DialogUtil;
import cn.solretec.healthmanager.utils.DownLoadTools;
import cn.solretec.healthmanager.utils.FileUtils;
import cn.solretec.healthmanager.utils.OnPostListener;

import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 应用推荐给老人：推荐应用列表 & 老人版接收应用列表
 */
@SuppressLint("HandlerLeak")
public class AppChildRecommendToParent extends BaseActivity {


    /**
     * Created once in initView; it always reads the current appInfoList field, so replacing that
     * list needs only notifyDataSetChanged.
     */
    private MyAdapter adapter;
    private TextView tv_catt_title;
    private TextView tv_catt_left;//头部左侧按钮
    private TextView tv_catt_right;//头部右侧按钮

    private ListView lv_catt_applist;//推荐应用、安装应用列表
    private Button bt_app_recommend;//应用推荐按钮
    private Button bt_app_install;//应用安装按钮

    /**
     * Replaced whole, not appended to, by each load from the server or the cache; the adapter
     * reads it for count, items and rows.
     */
    private List<RecommenAppInfo> appInfoList = new ArrayList<>();//推荐应用list
    /**
     * Current selection, keyed by package name, so two entries with the same package collapse into
     * one and the later put wins. Checkbox listeners update it, loaders preselect into it, and
     * onClick reads it to recommend or download.
     */
    private Map<String,RecommenAppInfo> checkedAppPackageMap= new HashMap<>();//选择的应用package Map

    /**
     * Static, so it lives for the whole process, not one screen: an app id added here stays
     * recorded after finish() until its download fails or succeeds, and a new instance of this
     * screen sees it.
     */
    private static List<Integer> downLoadId=new ArrayList<>();//正在下载的appId
    /**
     * Filled in initCachePath and used as the set of packages already on the device, to sort
     * loaded apps into preselected or already-present.
     */
    private List<String> packageNameList;//已安装的应用的包名
    /**
     * Package names from the loaded list that were found in packageNameList; rows for these show
     * the already-downloaded label in the version 100 layout.
     */
    private List<String> alreardyInstallApp= new ArrayList<>();//应用推荐已下载的应用
    private BitmapUtils bitmapUtils;
    private HttpUtils http = new HttpUtils();//网络请求

    /**
     * Rebuilt on every progress update and on every new notification, then attached to the single
     * shared notification object.
     */
    private RemoteViews contentView;//通知栏
    /**
     * A single Notification object serves every download; each manager.notify call uses the app id
     * as the notification id, so each app keeps its own entry in the status bar.
     */
    private Notification notification;
    private NotificationManager manager;


    private String imageCachePath;
    private String apkCachePath;
    private String jsonCachePath;
    /**
     * Holds an integer percentage from 0 to 100 despite its long type; written by onLoading and
     * copied into the handler message.
     */
    private long progress;
    /**
     * Opened when a recommendation is submitted and closed in the SAVE_RECOMMEN_APPINFO branch of
     * mPostListener.
     */
    private AlertDialog progressDialog;
    /**
     * Sent as updatedate with the version 100 list request.
     */
    private String dateTime="";
    private String childrenId = "";
    private String parentId = "";


    /**
     * Request codes passed with each AsyncWebRequest call and handed back as requestTpye, so
     * mPostListener knows which response it holds.
     */
    private static final int GET_RECOMMEND_APP_LIST = 100;
    private static final int GET_ALL_APP_LIST = 101;
    private static final int SAVE_RECOMMEN_APPINFO = 102;

    private ImageView progressView;//进度View
    private RelativeLayout rl_catt_progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Picks the layout before any findViewById; initView and the adapter test version_id in
        // the same way, so the ids they look up must exist in the chosen layout.
        if(version_id == 101){
            setContentView(R.layout.activity_app_child_recommend_list);
        }else{
            setContentView(R.layout.activity_app_child_recommend_to_parent);
        }
        // childrenId and dateTime come from the extras bundle and parentId from getStringExtra;
        // all three are sent in later requests.
        dateTime = this.getIntent().getExtras().getString("dateTime");
        childrenId = this.getIntent().getExtras().getString("childrenId");//子女ID
        parentId = this.getIntent().getStringExtra("parentId");//老人ID
        // Order matters: initView creates the adapter and progress views, initCachePath sets the
        // cache paths and packageNameList, and getRecommendAppList needs all of these, even when
        // offline.
        initView();
        initCachePath();
        getRecommendAppList();
    }

    private void initCachePath() {
        // Uses MyConst.CACHE_PATH only while external storage is mounted; otherwise every cache
        // lives under the app's internal cache directory.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){//判断SD卡是否存在
            imageCachePath = MyConst.CACHE_PATH+"/image/";//图片缓存路径
            apkCachePath = MyConst.CACHE_PATH+"/apk/";//apk缓存路径
            jsonCachePath = MyConst.CACHE_PATH+"/file/";//JSON数据缓存路径
        }else{
            imageCachePath = getCacheDir().getAbsolutePath()+"/image/";
            apkCachePath =  getCacheDir()+"/apk/";
            jsonCachePath =  getCacheDir()+"/file/";
        }
        // Only the image directory is created here; the JSON directory is created just before the
        // first cache write in mPostListener.
        File sdCardDir = new File(imageCachePath);//根据图片缓存路径创建缓存目录
        if(!sdCardDir.exists()){//判断缓存目录是否存在
            sdCardDir.mkdirs();//创建缓存目录
        }
        // BitmapUtils stores downloaded icons in this directory, so getView can load them from
        // disk later.
        bitmapUtils = new BitmapUtils(this,sdCardDir.getAbsolutePath());//创建图片请求工具实例
        packageNameList = DataUtils.getAppPackageNameList();
    }

    /*
        初始化视图
     */
    private void initView() {
        //进度条View start
        rl_catt_progress = (RelativeLayout) findViewById(R.id.rl_catt_main);
        // The loading animation starts at once and is stopped by whichever branch ends the first
        // list load.
        progressView = (ImageView) findViewById(R.id.gf_catt_gifview);
        CommonUtil.startPageProgress(this, progressView);
        //进度条View end

        tv_catt_title = (TextView) findViewById(R.id.tv_catt_title);
        tv_catt_left = (TextView) findViewById(R.id.tv_catt_left);
        tv_catt_left.setOnClickListener(this);
        tv_catt_right = (TextView) findViewById(R.id.tv_catt_right);
        // The right header button is hidden; only the left one, back, is wired to onClick.
        tv_catt_right.setVisibility(View.GONE);


        // Only the button for the current mode is looked up and given a listener, so onClick can
        // get a click from just one of the two.
        if(version_id == 101){
            tv_catt_title.setText("推荐应用");
            bt_app_recommend = (Button) findViewById(R.id.bt_app_recommend);
            bt_app_recommend.setOnClickListener(this);
        }else{
            tv_catt_title.setText("应用推荐");
            bt_app_install = (Button) findViewById(R.id.bt_app_install);
            bt_app_install.setOnClickListener(this);
        }

        lv_catt_applist = (ListView) findViewById(R.id.lv_catt_applist);
        // An empty header view of activity_vertical_margin height gives the list a top gap. It
        // also shifts adapter positions by one, which is why the item listener finds the checkbox
        // inside the clicked view and not by position.
        View view = new View(this);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)getResources().getDimension(R.dimen.activity_vertical_margin)));
        lv_catt_applist.addHeaderView(view);
        adapter = new MyAdapter();
        lv_catt_applist.setAdapter(adapter);
        lv_catt_applist.setOnItemClickListener(ocl);

        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The ticker text shows when the first notification posts; later updates replace only its
        // contentView.
        notification = new Notification(R.drawable.iv_download, "开始下载...",
                System.currentTimeMillis());
    }

    /*
    推荐应用列表请求
     */
    private void getRecommendAppList() {
        // The list loads only when version_id is exactly 100, while onCreate picks its layout by
        // testing 101, so any other value gets the list branch below.
        if(version_id == 100){//老人版推荐应用
            if(CommonUtil.isNetConnected(this)){//网络可用
                // The first row of arguments fills the named parameters in order: ParentID,
                // childrenID, updatedate. The second row carries the request code that comes back
                // in mPostListener.
                AsyncWebRequest.getInstance("GetRecommenAppInfo", new String[]{"ParentID", "childrenID", "updatedate"}, mPostListener)
                        .execute(new Object[][]{{userId, childrenId, dateTime},{GET_RECOMMEND_APP_LIST}});
            }else{//网络不可用
                //缓存推荐应用
                File file = new File(jsonCachePath + "childRecommendAppToParent.txt");
                // With no cached file, the list stays empty and the toast below asks the user to
                // check the network.
                if (file.exists()) {//文件存在读取文件，转换json数组
                    try {
                        String jsonStr = FileUtils.readTextFile(file);
                        if(jsonStr!=null)jsonStr=jsonStr.trim();
                        appInfoList = JSONArray.parseArray(jsonStr,RecommenAppInfo.class);
                        if(appInfoList!=null&&appInfoList.size()>0){
                            for (RecommenAppInfo recommenAppInfo:appInfoList){
                                // Apps not found among installed packages are preselected for
                                // download; those already present are only recorded, so they start
                                // unchecked and show the label.
                                if(!packageNameList.contains(recommenAppInfo.getPackageName())){
                                    checkedAppPackageMap.put(recommenAppInfo.getPackageName(),recommenAppInfo);
                                }else{
                                    alreardyInstallApp.add(recommenAppInfo.getPackageName());
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }  catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // In this offline branch the loading view is cleared whether or not reading the
                // cache succeeded.
                CommonUtil.endPageProgress(progressView);
                rl_catt_progress.setVisibility(View.GONE);
                if(appInfoList==null||appInfoList.isEmpty()){
                    CommonUtil.showToast("请查看网络连接！",Toast.LENGTH_SHORT);
                }
            }
        }else{//子女版推荐应用
            // Asks for the full list of apps that can be recommended; the empty AppID is sent as
            // is.
            if(CommonUtil.isNetConnected(this)) {//网络可用
                //请求应用列表
                AsyncWebRequest.getInstance("GetRecommenAppList", new String[]{"AppID"}, mPostListener)
                        .execute(new Object[][]{{""},{GET_ALL_APP_LIST}});
            }else{//网络不可用
                //缓存推荐应用
                File file = new File(jsonCachePath + "childRecommendAppList.txt");
                if (file.exists()) {//文件存在读取文件，转换json数组
                    try {
                        FileInputStream fis = new FileInputStream(file);
                        // Each read fills a fresh zeroed 1024-byte buffer and appends the whole of
                        // it, so a last short chunk adds NUL characters. trim() removes characters
                        // up to U+0020, NUL among them, before parsing.
                        byte[] buf = new byte[1024];//创建缓存
                        StringBuffer sb = new StringBuffer();//文件内容
                        while((fis.read(buf))!=-1){//读取缓冲数据不为空
                            sb.append(new String(buf));//将缓存数据存入
                            buf = new byte[1024];
                        }
                        String jsonStr = sb.toString();
                        if(jsonStr!=null)jsonStr=jsonStr.trim();
                        fis.close();
                        appInfoList = JSONArray.parseArray(jsonStr,RecommenAppInfo.class);
                        if(appInfoList!=null&&appInfoList.size()>0){
                            for (RecommenAppInfo recommenAppInfo:appInfoList){
                                // Every cached app is preselected; there is no installed-package
                                // check in this mode.
                                checkedAppPackageMap.put(recommenAppInfo.getPackageName(),recommenAppInfo);
                            }
                            adapter.notifyDataSetChanged();
                            // Here the loading view is hidden only when the cache gave a non-empty
                            // list.
                            rl_catt_progress.setVisibility(View.GONE);
                        }
                    }  catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /*
    按钮点击监听
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_app_recommend: {
                if(!CommonUtil.isNetConnected(this)){
                    CommonUtil.showToast("请查看网络连接！",Toast.LENGTH_SHORT);
                    return;
                }
                // Submitting requires both a network and at least one ticked app; each failed
                // check shows a toast and sends nothing.
                if(checkedAppPackageMap==null||checkedAppPackageMap.isEmpty()){
                    CommonUtil.showToast("请选择要推荐的应用",Toast.LENGTH_SHORT);
                    return;
                }
                List<RecommenAppInfo> recommenAppInfoList = new ArrayList<>();
                Iterator<?> iter = checkedAppPackageMap.entrySet().iterator();
                while(iter.hasNext()){
                    Map.Entry entry = (Map.Entry)iter.next();
                    final RecommenAppInfo value = (RecommenAppInfo)entry.getValue();
                    // Each entry sent holds only the app id, the parentId from the intent, and the
                    // current userId as the child id; other fields of the selected app are not
                    // copied. HashMap order decides the order of the list.
                    final RecommenAppInfo recommenAppInfo = new RecommenAppInfo();
                    recommenAppInfo.setAppID(value.getAppID());
                    recommenAppInfo.setParentsId(parentId);
                    recommenAppInfo.setChildrenId(userId+"");
                    recommenAppInfoList.add(recommenAppInfo);
                }
                // The dialog stays up until the SAVE_RECOMMEN_APPINFO response reaches
                // mPostListener.
                progressDialog = DialogUtil.startProgressDialog(AppChildRecommendToParent.this, R.layout.progress_dialog, "正在提交数据...");

                AsyncWebRequest.getInstance("SaveRecommenAppInfo", new String[]{"RecommenAppInfo"}, mPostListener)
                        .execute(new Object[][]{{recommenAppInfoList},{SAVE_RECOMMEN_APPINFO}});
                break;
            }
            case R.id.bt_app_install: {
                if(!CommonUtil.isNetConnected(this)){
                    CommonUtil.showToast("请查看网络连接！",Toast.LENGTH_SHORT);
                    return;
                }
                if(checkedAppPackageMap==null||checkedAppPackageMap.isEmpty()){
                    CommonUtil.showToast("请选择要安装的应用",Toast.LENGTH_SHORT);
                    return;
                }
                // Starts one download per ticked app, then closes the screen at once; progress and
                // install are left to the download callbacks and the notifications.
                Iterator<?> iter = checkedAppPackageMap.entrySet().iterator();
                while(iter.hasNext()){
                    Map.Entry entry = (Map.Entry)iter.next();
                    RecommenAppInfo recommenAppInfo = (RecommenAppInfo)entry.getValue();
                    doDwonLoad(recommenAppInfo);
                }
                finish();
                break;
            }
            case R.id.tv_catt_left://返回按钮
                finish();
                break;
        }
    }

    /**
     * Returns true only when a download was handed to HttpUtils. It returns false when the app id
     * is already in downLoadId (after a toast) or when the target path falls outside the apk
     * cache. AppID must parse as an int: it is the key in downLoadId and the notification id.
     */
    private boolean doDwonLoad(final RecommenAppInfo recommenAppInfo) {
        boolean tag = false;
        // 判断应用正在下载吗？
        if (downLoadId.contains(Integer.parseInt(recommenAppInfo.getAppID()))) {
            CommonUtil.showToast("亲" + recommenAppInfo.getAppName()+ "应用正在下载,请不要重复下载！",Toast.LENGTH_LONG);
        }else{
            // The file name comes straight from the app name. For example, a name of "../x" gives
            // a path that resolves above the apk directory, so the check below rejects it and
            // nothing is downloaded.
            String apkPath = apkCachePath+ recommenAppInfo.getAppName() + ".apk";
            if (!isInsideApkCache(apkPath)) {
                Log.w("download", "apk路径不在缓存目录内：" + recommenAppInfo.getAppName());
                return false;
            }
            http.download(recommenAppInfo.getDownloadUrl(), apkPath, false, true, new RequestCallBack<File>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    // 应用下载失败，从正在下载的队列中移除
                    downLoadId.remove(Integer.valueOf(Integer.parseInt(recommenAppInfo.getAppID())));
                    manager.cancel(Integer.parseInt(recommenAppInfo.getAppID()));
                }
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    // 应用下载成功，从正在下载的队列中移除
                    downLoadId.remove(Integer.valueOf(Integer.parseInt(recommenAppInfo.getAppID())));
                    manager.cancel(Integer.parseInt(recommenAppInfo.getAppID()));
                    //弹出安装窗口
                    DownLoadTools.installApk(new File(responseInfo.result.getPath()),AppChildRecommendToParent.this);
                }
                // 下载中动态刷新进度
                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    Log.i("download", "下载了" + current + "/" + total);
                    // Percent comes from float division. For example, current 512 and total 2048
                    // give 0.25, times 100, so 25. If total is 0, the float result is infinity or
                    // NaN, which the int cast turns into Integer.MAX_VALUE or 0.
                    progress = (int) ((float) current / total * 100);
                    // The percent goes out in a Message, so handleMessage updates the notification
                    // on the thread the handler was created on, the main thread.
                    Message msg = handler.obtainMessage();
                    msg.getData().putInt("id"	, Integer.parseInt(recommenAppInfo.getAppID()));
                    msg.getData().putString("title", recommenAppInfo.getAppName());
                    msg.getData().putInt("progress", (int) progress);
                    handler.sendMessage(msg);
                }

                @Override
                public void onStart() {
                    Log.i("download", "应用" + recommenAppInfo.getAppName()+ "开始下载，下载地址" + recommenAppInfo.getDownloadUrl());
                    // 将正在下载的应用的ID保存
                    downLoadId.add(Integer.parseInt(recommenAppInfo.getAppID()));
                    sendNotification(Integer.parseInt(recommenAppInfo.getAppID()), recommenAppInfo.getAppName());
                }
            });
            tag = true;
        }
        return tag;
    }

    /**
     * Both paths are made canonical, which resolves ".." parts and symbolic links. Adding the
     * separator to the base stops a sibling folder such as "apk2" from matching the prefix "apk".
     * Any IOException counts as outside.
     */
    private boolean isInsideApkCache(String path) {
        try {
            String base = new File(apkCachePath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds a new RemoteViews each time from the id, title and percent in the message, and posts
     * it under the app id. The bar's maximum is 100, which matches the percent scale from
     * onLoading.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int id = msg.getData().getInt("id");
            String title = msg.getData().getString("title");
            int percent = msg.getData().getInt("progress");
            contentView = new RemoteViews(getPackageName(), R.layout.notify_view);
            contentView.setProgressBar(R.id.pb, 100, percent, false);
            contentView.setTextViewText(R.id.tv_catt_name, title);
            contentView
                    .setTextViewText(R.id.tv_catt_jindu, percent + "%");
            notification.contentView = contentView;
            manager.notify(id, notification);
            super.handleMessage(msg);
        }

    };

    // 发通知，在通知栏显示下载进度
    @SuppressWarnings("deprecation")
    public void sendNotification(int id, String title) {
        contentView = new RemoteViews(getPackageName(),
                R.layout.notify_view);
        contentView.setTextViewText(R.id.tv_catt_name, title);
        notification.contentView = contentView;
        manager.notify(id, notification);

    }

    /*
    列表项点击
     */
    AdapterView.OnItemClickListener ocl = new AdapterView.OnItemClickListener() {
        // Toggling the checkbox fires its change listener from getView, and that listener updates
        // checkedAppPackageMap. The list header has no checkbox, so it gives null and is ignored.
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            CheckBox checkBoxView = (CheckBox) view.findViewById(R.id.cb_catt_checkbox);
            if(checkBoxView!=null){
                checkBoxView.setChecked(!checkBoxView.isChecked());
            }
        }
    };

    @Override
    public String setPageName() {
        // Label for this screen, based on the same 101 test as onCreate.
        return version_id == 101?"子女版---子女推荐应用给老人":"老人版---子女推荐应用给老人";
    }

    /**
     * Binds appInfoList to rows. Which layout a row uses and which description it shows depend on
     * version_id; ticked rows come from checkedAppPackageMap.
     */
    class MyAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public MyAdapter() {
            this.inflater = LayoutInflater.from(AppChildRecommendToParent.this);
        }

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
            // Rows are recycled: a new view is inflated only when convertView is null, and its
            // child views are saved in a ViewHold tag for later reuse.
            ViewHold viewHold;
            if (convertView == null) {
                viewHold = new ViewHold();
                // Rows use the parent item layout only for version 100, as getRecommendAppList
                // does.
                if(version_id == 100){
                    convertView = inflater.inflate(R.layout.activity_app_child_recommend_to_parent_item, null);
                }else{
                    convertView = inflater.inflate(R.layout.activity_app_child_recommend_list_item, null);
                }
                viewHold.imageView = (ImageView) convertView.findViewById(R.id.iv_app_logo);
                viewHold.nameTextView = (TextView) convertView.findViewById(R.id.tv_catt_appname);
                viewHold.sizeTextView = (TextView) convertView.findViewById(R.id.tv_catt_appsize);
                viewHold.tv_catt_appdesc = (TextView) convertView.findViewById(R.id.tv_catt_appdesc);
                viewHold.tv_catt_already_download = (TextView) convertView.findViewById(R.id.tv_catt_already_download);
                viewHold.tv_catt_downloadtime = (TextView) convertView.findViewById(R.id.tv_catt_downloadtime);
                viewHold.checkBoxView = (CheckBox) convertView.findViewById(R.id.cb_catt_checkbox);

                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }
            final RecommenAppInfo recommenAppInfo = appInfoList.get(position);
            viewHold.nameTextView.setText(recommenAppInfo.getAppName());
            viewHold.tv_catt_downloadtime.setText(recommenAppInfo.getDownloaders()+"人下载");
            viewHold.sizeTextView.setText(recommenAppInfo.getAppSize());
            if(version_id == 101){
                viewHold.tv_catt_appdesc.setText(recommenAppInfo.getChildDescription());
            }else{
                viewHold.tv_catt_appdesc.setText(recommenAppInfo.getParentDescription());
            }
            // The listener for this row's app is set before setChecked below. When a recycled view
            // changes state, the call then re-puts or removes the current app, which matches the
            // map already. Set the other way round, the old listener would change the selection of
            // the row the view last showed.
            viewHold.checkBoxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if(checked){
                        checkedAppPackageMap.put(recommenAppInfo.getPackageName(),recommenAppInfo);
                    }else{
                        checkedAppPackageMap.remove(recommenAppInfo.getPackageName());
                    }
                }
            });
            if(checkedAppPackageMap.containsKey(recommenAppInfo.getPackageName())){
                viewHold.checkBoxView.setChecked(true);
            }else{
                viewHold.checkBoxView.setChecked(false);
            }
            // Only version 100 rows toggle the label; in other modes it keeps whatever visibility
            // the layout gives it.
            if(alreardyInstallApp.contains(recommenAppInfo.getPackageName())){
                if(version_id == 100){
                    viewHold.tv_catt_already_download.setVisibility(View.VISIBLE);
                }
            }else{
                if(version_id == 100){
                    viewHold.tv_catt_already_download.setVisibility(View.GONE);
                }
            }
            // A non-empty image URL is loaded through bitmapUtils with its disk cache; a null or
            // empty one shows the app icon.
            if(recommenAppInfo.getImageUrl()!=null&&!"".equals(recommenAppInfo.getImageUrl())){
                bitmapUtils.display(viewHold.imageView,recommenAppInfo.getImageUrl());
            }else{
                viewHold.imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon));
            }
            return convertView;
        }



        /**
         * Holds a row's child views, found once per inflated view so scrolling does not repeat
         * findViewById.
         */
        class ViewHold {
            ImageView imageView;
            TextView nameTextView;
            TextView sizeTextView;
            TextView tv_catt_appdesc;
            TextView tv_catt_already_download;
            TextView tv_catt_downloadtime;
            CheckBox checkBoxView;
        }
    }

        /*
        * 回调
        */
        OnPostListener mPostListener = new OnPostListener() {
            @Override
            public void onPost(String result, int requestTpye, Context activity) {
                switch (requestTpye){
                    case GET_RECOMMEND_APP_LIST://老人获取推荐应用列表
                        CommonUtil.endPageProgress(progressView);
                        rl_catt_progress.setVisibility(View.GONE);
                        if(result ==null ){
                            CommonUtil.showToast("网络错误，请检查", Toast.LENGTH_SHORT);
                            return ;
                        }
                        try {
                            // Same preselection as the offline path: packages not installed are
                            // ticked, installed ones are recorded for the label.
                            appInfoList = JSONArray.parseArray(result, RecommenAppInfo.class);
                            if(appInfoList!=null&&appInfoList.size()>0){
                                for (RecommenAppInfo recommenAppInfo:appInfoList){
                                    if(!packageNameList.contains(recommenAppInfo.getPackageName())){
                                        checkedAppPackageMap.put(recommenAppInfo.getPackageName(),recommenAppInfo);
                                    }else{
                                        alreardyInstallApp.add(recommenAppInfo.getPackageName());
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                //缓存数据
                                File file = new File(jsonCachePath);
                                if(!file.exists()){//文件夹不存在，创建文件夹
                                    file.mkdirs();
                                }
                                file = new File(jsonCachePath+"childRecommendAppToParent.txt");
                                // Overwrites the whole file that getRecommendAppList reads when
                                // there is no network.
                                FileOutputStream fos = new FileOutputStream(file);
                                fos.write(result.getBytes("utf-8"));
                                fos.close();
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case GET_ALL_APP_LIST://子女获取应用列表
                        CommonUtil.endPageProgress(progressView);
                        rl_catt_progress.setVisibility(View.GONE);
                        if(result ==null ){
                            CommonUtil.showToast("网络错误，请检查", Toast.LENGTH_SHORT);
                            return ;
                        }
                        try {
                            appInfoList = JSONArray.parseArray(result, RecommenAppInfo.class);
                            if(appInfoList!=null&&appInfoList.size()>0){
                                for (RecommenAppInfo recommenAppInfo:appInfoList){
                                    // Every app in the full list starts ticked; the child then
                                    // unticks what should not be recommended.
                                    checkedAppPackageMap.put(recommenAppInfo.getPackageName(),recommenAppInfo);
                                }
                                adapter.notifyDataSetChanged();
                                //缓存数据
                                File file = new File(jsonCachePath);
                                if(!file.exists()){//文件夹不存在，创建文件夹
                                    file.mkdirs();
                                }
                                // This is the cache file that the offline child branch reads in
                                // 1024-byte chunks.
                                file = new File(jsonCachePath+"childRecommendAppList.txt");
                                FileOutputStream fos = new FileOutputStream(file);
                                fos.write(result.getBytes("utf-8"));
                                fos.close();
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case SAVE_RECOMMEN_APPINFO:
                        // The dialog is closed before the result is checked, so it goes away on
                        // failure as well.
                        if(progressDialog!=null){
                            DialogUtil.endProgressDialog(progressDialog);
                        }
                        if(result ==null ){
                            CommonUtil.showToast("网络错误，请检查", Toast.LENGTH_SHORT);
                            return ;
                        }
                        // Only a response of exactly "1" counts as success; any other non-null
                        // text shows the failure toast.
                        if("1".equals(result)){
                            CommonUtil.showToast("应用推荐成功",Toast.LENGTH_SHORT);
                        }else{
                            CommonUtil.showToast("应用推荐失败",Toast.LENGTH_SHORT);
                        }
                        break;
                }
            }
        };
}
