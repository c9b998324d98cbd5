/*
 * Runs the user center screen. It picks one of two layouts by version_id, shows the login state
 * and a greeting, and sends each row click to another screen, a web request or a share popup.
 * Every web call goes through AsyncWebRequest with a request-type constant in its second argument
 * row. Each reply comes back to mPostListener, whose switch on that constant updates views, caches
 * data or opens the next screen. Server messages are merged into a content-provider table, and the
 * count of rows with newflag "0" drives the message-center badge; the authorization badge reads a
 * per-user count from shared preferences. Actions that need the network first pass
 * checkNetConnect, whose dialog can rerun the same action.
 */
package cn.solretec.healthmanager.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.solretec.healthmanager.HealthApplication;
import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.activity.AboutUsActivity;
import cn.solretec.healthmanager.activity.AdviceFeedbackActivity;
import cn.solretec.healthmanager.activity.AppRecommendActivity;
import cn.solretec.healthmanager.activity.LoginActivity;
import cn.solretec.healthmanager.activity.MessageCenterActivity;
import cn.solretec.healthmanager.activity.MyOrderListActivity;
import cn.solretec.healthmanager.activity.ProductsActivity;
import cn.solretec.healthmanager.activity.RegistActivity;
import cn.solretec.healthmanager.activity.ResetPwdActivity;
import cn.solretec.healthmanager.activity.SettingActivity;
import cn.solretec.healthmanager.activity.SplashActivity;
import cn.solretec.healthmanager.activity.UserAuthorRecordActivity;
import cn.solretec.healthmanager.activity.UserInfoListActivity;
import cn.solretec.healthmanager.activity.UserInfoRecordActivity;
import cn.solretec.healthmanager.bean.ClientUpdateInfo;
import cn.solretec.healthmanager.bean.UserInfo;
import cn.solretec.healthmanager.bean.UserMessage;
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.CacheUtils;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.utils.DataUtils;
import cn.solretec.healthmanager.utils.DialogUtil;
import cn.solretec.healthmanager.utils.DownLoadTools;
import cn.solretec.healthmanager.utils.LogUtil;
import cn.solretec.healthmanager.utils.OnCallBackListener;
import cn.solretec.healthmanager.utils.OnPostListener;
import cn.solretec.healthmanager.utils.ShareAppUtils;
import cn.solretec.healthmanager.utils.ShareType;
import cn.solretec.healthmanager.view.BadgeView;
import cn.solretec.healthmanager.xmpp.ServiceManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.baidu.android.pushservice.PushManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserCenterFragment extends BaseFragment {

    private TextView tv_title_info;
    private Button bt_catt_left;
    private Button bt_catt_right;
    private ImageView iv_user_photo;
    private TextView tv_about_us;
    private TextView feed_back;
    private TextView tv_userMsg;
    private TextView tv_userSetting;
    private TextView tv_my_authorization;
    private TextView tv_message_center;
    private TextView tv_deleteCache;
    private TextView tv_check_update;
    private TextView tv_current_version;
    private TextView appShare;
    private TextView app_recommend;
    private TextView help_center;
    /**
     * Share popup. showAppShareWindow builds a new one each time it opens; the cancel button and
     * onPause dismiss it.
     */
    private PopupWindow popupWindow;
    //缓存的用户信息
    private UserInfo userInfo;
    /**
     * Last message list received from GetMessageinfo. It starts empty and is reset to an empty
     * list when parsing yields null, because onClick hands it to the message center as an extra.
     */
    private List<UserMessage> userMessages = new ArrayList<UserMessage>();
    private ContentResolver resolver;
    /**
     * badgeView sits on the message-center row and shows the count of unread table rows;
     * badgeView_author sits on the authorization row and shows the count stored in preferences.
     */
    private BadgeView badgeView,badgeView_author;

    /**
     * Request-type codes go in the second row of each execute call and come back to onPost, which
     * switches on them, so each must be distinct.
     */
    private static final int SEARCH_USER_INFO = 100;
    private static final int GET_ALL_MESSAGE = 101;
    private static final int GET_ACOUNTBYUSERID = 102;
    private static final int REQUEST_TYPE_GETVERSION = 103;
    private static final int REQUEST_UPDATE_URL = 104;
    private static final int GET_SHARE_CONTENT = 105;//获取分享内容
    /**
     * Request code for the message center. onActivityResult recounts unread rows for this code
     * whatever the result code is.
     */
    private static final int REQUEST_CODE = 10; //用于设置已读未读的Activity返回码

    private AlertDialog alertDialog;
    /**
     * The greeting shown to a logged-in user. It is replaced by a greeting with the user name once
     * user info loads, and resetVersion restores it on logout.
     */
    private String titleMsg = "hi，您好，欢迎回来";//我的健康界面欢迎语
    private UnReadMarkReceiver receiver;//用于接受消息中心设置未读标志广播
    /**
     * Filled from the package's versionName in initView. It stays "" if that lookup fails.
     */
    private String currentVersionNum = "";//用户当前应用版本号
    private boolean isUnReadMarkSetted = false;//是否已经设置未读标志
    private AlertDialog mProgressDialog;
    /**
     * Installed package names, refreshed each time the share popup opens. The share buttons exist
     * only in that popup, so this list is filled before any of them can be clicked.
     */
    private List<String> localAppList; //本地app列表
    /**
     * True from onCreateView or onResume until onPause. setUserVisibleHint skips the user-info and
     * badge refresh while it is false.
     */
    private boolean isInitViewCompleted;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // version_id 101 selects the _childs layout and any other value selects the _parent
        // layout. showAppShareWindow and setPageName make the same split.
        int layout_id;
        if (version_id == 101) {
            layout_id = R.layout.fragment_user_center_childs;
        } else {
            layout_id = R.layout.fragment_user_center_parent;
        }
        // Kept for the table helpers below, each of which fetches it again if it is null.
        resolver = getActivity().getContentResolver();
        View rootView = inflater.inflate(layout_id, container, false);
        initView(rootView);
        // Loads only when the base class allows it and this instance holds no user info yet. A
        // recreated view whose user info already arrived therefore skips the request here;
        // onResume still refreshes it for a logged-in user.
        if (isAllowLoadData && userInfo == null) {
            getUserInfo(userId);
        }
        //标记view初始化完成
        isInitViewCompleted = true;
        // Registered on the application context, so onDestroyView unregisters on the same context.
        // It nulls the field there so a repeat call skips the unregister.
        receiver = new UnReadMarkReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.solretec.health.refreshUnReadMark");
        getActivity().getApplicationContext().registerReceiver(receiver, intentFilter);
        return rootView;
    }

    /**
     * One callback for every web request in this fragment. requestTpye is the constant passed to
     * execute, and each case treats a null result as a failed connection.
     */
    OnPostListener mPostListener = new OnPostListener() {
        @Override
        public void onPost(String result, int requestTpye, Context activity) {
            // The base handler gets this fragment's activity rather than the context parameter.
            super.onPost(result, requestTpye, getActivity());
            switch (requestTpye) {
                case SEARCH_USER_INFO:
                    if (result == null) {
                        LogUtil.info(UserCenterFragment.class, "服务器连接异常");
                    } else if (!"".equals(result) && !"null".equals(result)) {
                        try {
                            userInfo = JSON.parseObject(result, UserInfo.class);
                        } catch (Exception e) {
                            LogUtil.info(UserCenterFragment.class, "JSON转为UserInfo时出现异常，异常信息为:" + e.toString());
                            e.printStackTrace();
                            // The parse threw, so userInfo keeps its earlier value. The break
                            // skips both caching and the title update.
                            break;
                        }
                        if (userInfo != null) {
                            // Stored under the same key that getUserInfo reads and the logout
                            // branch of onClick deletes.
                            CacheUtils.setUrlCache(result, "GetPersonInfo" + userId);
                        }
                        // For example, user name "Li" gives "hi，Li，欢迎回来". A null or empty name
                        // keeps the existing titleMsg.
                        if (userInfo != null && userInfo.getUserName() != null && !"".equals(userInfo
                                .getUserName())) {
                            titleMsg = "hi，" + userInfo.getUserName() + "，欢迎回来";
                        }
                        tv_title_info.setText(titleMsg);
                    }
                    break;
                case GET_ALL_MESSAGE:
                    if (result == null) {
                        LogUtil.info(UserCenterFragment.class, "服务器连接异常");
                    } else {
                        try {
                            // If parsing throws, userMessages keeps its previous list, and that
                            // list then goes through the checks below.
                            userMessages = JSON.parseArray(result, UserMessage.class);
                        } catch (Exception e) {
                            LogUtil.info(UserCenterFragment.class, "JSON转为UserMessage时出现异常，异常信息为:" + e.toString());
                            e.printStackTrace();
                        }
                        // A non-empty list is merged into the local table, which also refreshes
                        // the badge. An empty list leaves both the table and the badge unchanged.
                        if (userMessages != null && userMessages.size() > 0) {
                            queryFromDB();
                        } else if (userMessages == null) {
                            userMessages = new ArrayList<UserMessage>();
                        }
                    }
                    break;
                case GET_ACOUNTBYUSERID:
                    if (result == null) {
                        LogUtil.info(UserCenterFragment.class, "服务器连接异常");
                    } else {
                        Intent editUserInfoIntent = new Intent(getActivity(), UserInfoRecordActivity.class);
                        editUserInfoIntent.putExtra("userId", userId);
                        // This request is sent only from goToUserInfo when no user info is held.
                        // The reply string travels as the mobilePhone extra to the screen where
                        // the user fills in personal info.
                        editUserInfoIntent.putExtra("mobilePhone", result);
                        editUserInfoIntent.putExtra("formOtherPage", "formUserCenter");
                        startActivity(editUserInfoIntent);
                        LogUtil.info(UserCenterFragment.class, "UserID为" + userId + "的用户没有填写个人信息，页面跳转到个人信息填写页面UserInfoRecordActivity");
                    }
                    break;
                case REQUEST_TYPE_GETVERSION:
                    try {
                        if (result == null) {
                            LogUtil.info(SplashActivity.class, "服务器异常");
                        } else if ("-1".equals(result)) {
                            CommonUtil.showToast("您当前已经是最新的版本！", Toast.LENGTH_LONG);
                        } else {
                            // For example, a reply of "2.1" against a local "2.0" gives 2.1 > 2.0,
                            // so the download dialog opens; an equal or lower value shows the
                            // toast. A text that does not parse throws NumberFormatException,
                            // which the catch below prints, and no message is shown.
                            double serverVersion = Double.parseDouble(result);
                            double localVersion = Double.parseDouble(currentVersionNum);
                            if (serverVersion > localVersion) {
                                LogUtil.info(UserCenterFragment.class, "有新版本，当前版本version" + currentVersionNum + " 新版本version" + result);
                                showDownloadDialog();
                            } else {
                                CommonUtil.showToast("您当前已经是最新的版本！", Toast.LENGTH_LONG);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_UPDATE_URL:
                    try {
                        // Only the first entry's URL is used. A null reply or an empty list
                        // throws; it is caught and logged, and no download starts.
                        List<ClientUpdateInfo> clientUpdateInfos = JSONArray.parseArray(result, ClientUpdateInfo
                                .class);
                        ClientUpdateInfo clientUpdateInfo = clientUpdateInfos.get(0);
                        String remoteURL = clientUpdateInfo.getURL();
                        new DownLoadTools(getActivity()).DownLoadApk(remoteURL);
                    } catch (Exception e) {
                        LogUtil.info(SplashActivity.class, "json转换为ClientUpdateInfo出现异常" + e.toString());
                        e.printStackTrace();
                    }
                    break;
                case GET_SHARE_CONTENT:
                    // Dismissed before the null check, so the progress dialog opened by
                    // getShareText closes on failure too.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    if (result == null) {
                        LogUtil.info(UserCenterFragment.class, "服务器连接异常");
                    } else {
                        // Saved so that each share button in the popup can read it back, with ""
                        // as the default.
                        sharedPref.edit().putString("share_text", result).commit();
                        showAppShareWindow();
                    }
                    break;
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible, messages are fetched again, even when logged
        // out, in which case userId -1 is sent. User info and the authorization badge refresh only
        // for a logged-in user with a live view.
        if (isVisibleToUser) {
            LogUtil.info(UserCenterFragment.class, "isVisibleToUser:" + isVisibleToUser);
            getAllMessage();
            if (userId == -1 || !isInitViewCompleted) {
                return;
            }
            getUserInfo(userId);
            setUnReadMark();
            // Set after setUnReadMark, so later calls during this visible period, including the
            // one from the receiver, skip the badge update. Going hidden clears it, so the next
            // show refreshes the badge again.
            isUnReadMarkSetted = true;
        } else {
            isUnReadMarkSetted = false;
        }
    }

    private void getShareText() {
        // Closed in the GET_SHARE_CONTENT case of onPost.
        mProgressDialog = DialogUtil.startProgressDialog(getActivity(), R.layout.progress_dialog, "正在加载…");
        // The first row holds the values for UserID and TypeID in that order; the second holds the
        // request type that onPost switches on.
        AsyncWebRequest.getInstance("GetShareContentsByUserID", new String[]{"UserID", "TypeID"}, mPostListener).execute(new Object[][]{{userId, "01"}, {GET_SHARE_CONTENT}});
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The message center is opened right after updateNoReadMsg marks every row read, so the
        // badge is recounted from the table when it returns.
        if (requestCode == REQUEST_CODE) {
            getNoReadMsg();
        }
    }

    //获取所有的消息
    private void getAllMessage() {
        // version_id 101 sends AppID 1 and any other value sends 0. Typeid is always 2 and
        // PositionID is empty.
        int i = version_id == 101 ? 1 : 0;
        AsyncWebRequest asyncWebRequestForMessage = AsyncWebRequest.getInstance("GetMessageinfo", new String[]{"Typeid", "AppID", "PositionID", "UserID"}, mPostListener);
        asyncWebRequestForMessage.execute(new Object[][]{{2, i, "", userId}, {GET_ALL_MESSAGE}});
    }

    private void initView(View rootView) {
        //获取当前版本号
        try {
            // Looked up by the literal package name. On NameNotFoundException currentVersionNum
            // stays "", so the label reads "当前版本：V".
            currentVersionNum = getActivity().getPackageManager().getPackageInfo("cn.solretec.healthmanager", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tv_title_info = (TextView) rootView.findViewById(R.id.tv_title_info);
        bt_catt_left = (Button) rootView.findViewById(R.id.bt_catt_left);
        bt_catt_left.setOnClickListener(this);
        bt_catt_right = (Button) rootView.findViewById(R.id.bt_catt_right);
        bt_catt_right.setOnClickListener(this);
        iv_user_photo = (ImageView) rootView.findViewById(R.id.iv_user_photo);
        tv_about_us = (TextView) rootView.findViewById(R.id.about_us);
        tv_about_us.setOnClickListener(this);
        feed_back = (TextView) rootView.findViewById(R.id.feed_back);
        feed_back.setOnClickListener(this);
        tv_userMsg = (TextView) rootView.findViewById(R.id.user_msg);
        tv_userMsg.setOnClickListener(this);
        tv_userSetting = (TextView) rootView.findViewById(R.id.user_setting);
        tv_userSetting.setOnClickListener(this);
        tv_my_authorization = (TextView) rootView.findViewById(R.id.my_authorization);
        // Created before setUnReadMark because that method shows or hides this badge. The key it
        // reads uses the userId value current at this moment.
        badgeView_author = new BadgeView(getActivity(), tv_my_authorization);
        setUnReadMark();
        tv_my_authorization.setOnClickListener(this);
        tv_message_center = (TextView) rootView.findViewById(R.id.message_center);
        // Only this badge gets its text color here; the authorization badge gets its color in
        // setUnReadMark when it is shown.
        badgeView = new BadgeView(getActivity(), tv_message_center);
        badgeView.setTextColor(getActivity().getResources().getColor(R.color.white));
        tv_message_center.setOnClickListener(this);
        tv_deleteCache = (TextView) rootView.findViewById(R.id.deleteCache);
        tv_deleteCache.setOnClickListener(this);
        tv_check_update = (TextView) rootView.findViewById(R.id.check_update);
        tv_check_update.setOnClickListener(this);
        tv_current_version = (TextView) rootView.findViewById(R.id.current_version);
        tv_current_version.setText("当前版本：V" + currentVersionNum);
        appShare = (TextView) rootView.findViewById(R.id.app_share);
        appShare.setOnClickListener(this);
        app_recommend = (TextView) rootView.findViewById(R.id.app_recommend);
        app_recommend.setOnClickListener(this);
        help_center = (TextView) rootView.findViewById(R.id.help_center);
        help_center.setOnClickListener(this);
        // This row has no field; onClick routes it by its id.
        rootView.findViewById(R.id.my_present).setOnClickListener(this);
    }

    /**
     * 设置查询操作单（我的授权）未读标记
     */
    private void setUnReadMark() {
        // Runs only while the flag is false; setUserVisibleHint sets the flag once the badge has
        // been refreshed for the current visible period.
        if (!isUnReadMarkSetted) {
            // For example, key "isWaitForListUnRead42" holding 3 shows "3" on the badge. A missing
            // key gives -1, and 0 or less hides a shown badge.
            int isWaitForListUnRead = sharedPref.getInt("isWaitForListUnRead" + userId, -1);
            if (isWaitForListUnRead > 0) {
                badgeView_author.setTextColor(getActivity().getResources().getColor(R.color.white));
                badgeView_author.setText("" + isWaitForListUnRead);
                badgeView_author.show();
            } else {
                if (badgeView_author.isShown()) {
                    badgeView_author.hide();
                }
            }
            isUnReadMarkSetted = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The tv_catt_* buttons land here too, because showAppShareWindow
        // registers this fragment as their listener.
        switch (v.getId()) {
            case R.id.help_center: //使用帮助
                goToHelpCenter(R.id.help_center);
                break;
            case R.id.bt_catt_right:
                goToRegister(R.id.bt_catt_right);
                break;
            case R.id.bt_catt_left: //退出/登录
                // The same button logs in when userId is -1 and logs out otherwise; onResume sets
                // its text to match.
                if (userId == -1) {//提示用户未登录请登录
                    goToLogin(R.id.bt_catt_left);
                } else {//退出客户端需要清空用户信息
                    //清空缓存的用户信息
                    LogUtil.info(UserCenterFragment.class, "退出客户端");
                    // Deletes the cached user info before resetVersion sets userId to -1, because
                    // the cache key contains the current id.
                    CacheUtils.deleteCacheFileByUrl("GetPersonInfo" + userId);

                    resetVersion();
                }
                break;
            case R.id.user_msg://个人资料
                goToUserInfo(R.id.user_msg);
                break;
            case R.id.my_authorization://我的授权
                goToAuthor(R.id.my_authorization);
                break;
            case R.id.message_center://消息中心
                if (userId == -1) {
                    // Passes bt_catt_left's id so that, when offline, the dialog's confirm button
                    // retries goToLogin.
                    if (checkNetConnect(R.id.bt_catt_left)) {
                        CommonUtil.showToast("亲，您还有没登录哦！", Toast.LENGTH_SHORT);
                        goToLogin(R.id.bt_catt_left);
                    }
                } else {
                    Intent messageCenterIntent = new Intent(getActivity(), MessageCenterActivity.class);
                    // The list from the last GetMessageinfo reply, possibly empty, sent as a
                    // Serializable extra.
                    messageCenterIntent.putExtra("userMessages", (Serializable) userMessages);
                    startActivityForResult(messageCenterIntent, REQUEST_CODE);
                    // Marks every unread row read right after launching; onActivityResult then
                    // recounts the badge.
                    updateNoReadMsg();
                }
                break;
            case R.id.user_setting://我的设置
                goToSetting(R.id.user_setting);
                break;
            case R.id.my_present: //我的订单
                toOrderListPage(R.id.my_present);
                break;
            case R.id.feed_back: //意见反馈
                startActivity(new Intent(getActivity(), AdviceFeedbackActivity.class));
                break;
            case R.id.about_us:
                goToAboutUs();
                break;
            case R.id.check_update: //检查版本更新
                doCheckUpdate(R.id.check_update);
                break;
            case R.id.app_share:
                goToAppShare(R.id.app_share);
                break;
            case R.id.deleteCache: //清除缓存
                // Clears the cache through CacheUtils with a null argument; no web call and no
                // network check are involved.
                CacheUtils.clearCache(null);
                break;
            case R.id.app_recommend:
                Intent appIntent = new Intent(getActivity(), AppRecommendActivity.class);
                startActivity(appIntent);
                break;
            case R.id.tv_catt_sina_share:
                // Shares the text stored by the GET_SHARE_CONTENT reply, with type "01", the same
                // value getShareText sends as TypeID.
                ShareAppUtils.ShareApp(getActivity(), ShareType.SINA, sharedPref.getString("share_text", ""), "01");
                break;
            case R.id.tv_catt_weix_share:
                // localAppList was filled when the popup opened, so this checks the packages
                // installed at that moment. The share needs the package com.tencent.mm.
                if (!localAppList.contains("com.tencent.mm")) {
                    CommonUtil.showToast("请安装微信后再试!", Toast.LENGTH_SHORT);
                } else {
                    ShareAppUtils.ShareApp(getActivity(), ShareType.WEIX, sharedPref.getString("share_text", ""), "01");
                }
                break;
            case R.id.tv_catt_friend_share:
                if (!localAppList.contains("com.tencent.mm")) {
                    CommonUtil.showToast("请安装微信后再试!", Toast.LENGTH_SHORT);
                } else {
                    ShareAppUtils.ShareApp(getActivity(), ShareType.FRIEND, sharedPref.getString("share_text", ""), "01");
                }
                break;
            case R.id.tv_catt_message_share:
                ShareAppUtils.ShareApp(getActivity(), ShareType.MESSAGE, sharedPref.getString("share_text", ""), "01");
                break;
            case R.id.tv_catt_cancel:
                // Dismissing runs the popup's dismiss listener, which restores the window opacity.
                popupWindow.dismiss();
                break;
        }
    }

    //我的订单
    private void toOrderListPage(int myPresent) {
        // Connectivity is checked before login; when offline, neither the login screen nor the
        // order list opens until the dialog's retry succeeds.
        if (checkNetConnect(myPresent)) {
            if (userId == -1) {
                CommonUtil.showToast("亲，您还有没登录哦！", Toast.LENGTH_SHORT);
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                startActivity(loginIntent);
                LogUtil.info(UserCenterFragment.class, "用户未登录--跳转到用户登录----LogActivity");
            } else {
                startActivity(new Intent(getActivity(), MyOrderListActivity.class));
            }
        }
    }

    //使用帮助
    private void goToHelpCenter(int id) {
        if (checkNetConnect(id)) {
            Intent intent = new Intent(getActivity(), ProductsActivity.class);
            // Opens the products screen with resource 0.
            intent.putExtra("resource", 0);
            startActivity(intent);
        }
    }

    //分享APP
    private void goToAppShare(int id) {
        if (checkNetConnect(id)) {
            if (userId == -1) {
                CommonUtil.showToast("亲，您还有没登录哦！", Toast.LENGTH_SHORT);
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                startActivity(loginIntent);
                LogUtil.info(UserCenterFragment.class, "用户未登录--跳转到用户登录----LogActivity");
            } else {
                // The popup opens only after the share-text reply arrives, from the
                // GET_SHARE_CONTENT case of onPost.
                getShareText();
            }
        }
    }

    //显示分享面板
    private void showAppShareWindow() {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Dims the whole window to half opacity while the popup shows; the dismiss listener sets
        // it back to 1.
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        // Read again on each open so the share buttons check the packages currently installed.
        localAppList = DataUtils.getAppPackageNameList();
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view;
        if (version_id == 101) {
            view = layoutInflater.inflate(R.layout.pop_app_shared_child, null);
        } else {
            view = layoutInflater.inflate(R.layout.pop_app_shared_parent, null);
        }
        popupWindow = new PopupWindow();
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.setOutsideTouchable(true);
        // A background drawable set together with outside-touchable lets a touch outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Anchored to the hosting activity's R.id.main view at the bottom center, so that view
        // must exist in the activity's layout.
        popupWindow.showAtLocation((View) getActivity().findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        // Every popup button reports to this fragment's onClick, which handles it by id.
        TextView tv_catt_sina_share = (TextView) view.findViewById(R.id.tv_catt_sina_share);
        tv_catt_sina_share.setOnClickListener(this);
        TextView tv_catt_weix_share = (TextView) view.findViewById(R.id.tv_catt_weix_share);
        tv_catt_weix_share.setOnClickListener(this);
        TextView tv_catt_friend_share = (TextView) view.findViewById(R.id.tv_catt_friend_share);
        tv_catt_friend_share.setOnClickListener(this);
        TextView tv_catt_message_share = (TextView) view.findViewById(R.id.tv_catt_message_share);
        tv_catt_message_share.setOnClickListener(this);
        view.findViewById(R.id.tv_catt_cancel).setOnClickListener(this);
    }

    //检查版本更新
    private void doCheckUpdate(int id) {
        if (checkNetConnect(id)) {
            // MyConst.argNameGetProductVesion names the arguments; only the app id is sent. The
            // reply is handled in the REQUEST_TYPE_GETVERSION case.
            AsyncWebRequest.getInstance("GetProductVersion", MyConst.argNameGetProductVesion, mPostListener)
                    .execute(new Object[][]{{MyConst.APP_ID}, {REQUEST_TYPE_GETVERSION}});
        }
    }

    //弹出下载对话框
    private void showDownloadDialog() {
        alertDialog = DialogUtil.showDownloadDialog(getActivity(), version_id, new OnCallBackListener() {
            @Override
            public void clickRightButton() {
                //用户点击"取消"按钮
                alertDialog.dismiss();
            }

            @Override
            public void clickLeftButton() {
                //请求后台获取指定新版本信息
                AsyncWebRequest.getInstance("GetConfigInfoByKey", new String[]{"AppID"}, mPostListener).execute(new Object[][]{{MyConst.APP_ID}, {REQUEST_UPDATE_URL}});
                alertDialog.dismiss();
            }
        });
    }

    //关于我们
    private void goToAboutUs() {
        Intent aboutUsIntent = new Intent(getActivity(), AboutUsActivity.class);
        startActivity(aboutUsIntent);
        LogUtil.info(UserCenterFragment.class, "跳转到关于我们----AboutUsActivity");
    }

    //用户登录
    private void goToLogin(int id) {
        if (checkNetConnect(id)) {
            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
            startActivity(loginIntent);
            LogUtil.info(UserCenterFragment.class, "用户未登录--跳转到用户登录----LogActivity");
        }
    }

    //用户注册
    private void goToRegister(int id) {
        if (checkNetConnect(id)) {
            // Registers when logged out and changes the password when logged in, matching the
            // button text that onResume sets.
            if (userId == -1) {//注册
                startActivity(new Intent(getActivity(), RegistActivity.class));
                LogUtil.info(UserCenterFragment.class, "跳转到注册界面-----RegistActivity");
            } else {//修改密码
                startActivity(new Intent(getActivity(), ResetPwdActivity.class));
                LogUtil.info(UserCenterFragment.class, "跳转到修改密码界面-----ResetPwdActivity");
            }
        }
    }

    //用户设置
    private void goToSetting(int id) {
        if (checkNetConnect(id)) {
            if (userId == -1) {
                CommonUtil.showToast("亲，您还有没登录哦！", Toast.LENGTH_SHORT);
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                startActivity(loginIntent);
                LogUtil.info(UserCenterFragment.class, "用户未登录--跳转到用户登录----LogActivity");
            } else {
                Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
                // The settings screen receives the current id as the userId extra.
                settingIntent.putExtra("userId", userId);
                startActivity(settingIntent);
                LogUtil.info(UserCenterFragment.class, "跳转到用户设置界面----SettingActivity");
            }
        }
    }

    //我的授权
    private void goToAuthor(int id) {
        if (checkNetConnect(id)) {
            if (userId == -1) {
                CommonUtil.showToast("亲，您还有没登录哦！", Toast.LENGTH_SHORT);
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                startActivity(loginIntent);
                LogUtil.info(UserCenterFragment.class, "用户未登录--跳转到用户登录----LogActivity");
            } else {
                Intent authorIntent = new Intent(getActivity(), UserAuthorRecordActivity.class);
                authorIntent.putExtra("userId", userId);
                startActivity(authorIntent);
            }
        }
    }

    //个人资料
    private void goToUserInfo(int id) {
        // Any positive userId counts as logged in; the logged-out value used throughout is -1.
        if (userId > 0) {//已经登录，则判断是否已经填写了UserInfo
            if (userInfo == null) {
                if (checkNetConnect(id)) {//有网络
                    // No user info is held, so the account for this id is fetched. The
                    // GET_ACOUNTBYUSERID case then opens the screen where the info is filled in.
                    AsyncWebRequest.getInstance("GetAcountByUserID", new String[]{"UserID"}, mPostListener).execute(new
                            Object[][]{{userId}, {GET_ACOUNTBYUSERID}});
                }
            } else {//已有UserInfo，进入个人信息界面，并传递UserInfo给它
                Intent userInfoIntent = new Intent(getActivity(), UserInfoListActivity.class);
                userInfoIntent.putExtra("userId", userId);
                // Passed through putExtra, which compiles only because UserInfo is Serializable or
                // Parcelable.
                userInfoIntent.putExtra("userInfo", userInfo);
                startActivity(userInfoIntent);
                LogUtil.info(UserCenterFragment.class, "UserID为" + userId + "的用户成功获取到个人信息，界面跳转到个人信息列表UserInfoListActivity");
            }
        } else {
            if (checkNetConnect(id)) {//没有登录
                CommonUtil.showToast("亲，您还有没登录哦！", Toast.LENGTH_SHORT);
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                startActivity(loginIntent);
                LogUtil.info(UserCenterFragment.class, "用户未登录--跳转到用户登录----LogActivity");
            }
        }
    }

    @Override
    public String setPageName() {
        // Page name for 101 and for every other version_id, the same split onCreateView uses for
        // layouts.
        return version_id == 101 ? "子女个人中心界面" : "老人个人中心界面";
    }

    /**
     * 获取用户信息<br>
     * 加载用户信息分为两步。<br>
     * 1、看缓存中是否存在数据。如果有直接得到结果<br>
     * 2、如果没有或者缓存过期，重新访问服务器。得到数据后保存到缓存<br>
     */
    private void getUserInfo(int userId) {
        // A null result means the cache is missing or expired under the medium model, so the info
        // is fetched, and onPost caches the reply.
        String urlCache = CacheUtils.getUrlCache("GetPersonInfo" + userId, CacheUtils.ConfigCacheModel.CONFIG_CACHE_MODEL_MEDIUM, getActivity());
        if (urlCache == null) {
            //如果不存在有效的缓存，通过web服务器获取数据
            AsyncWebRequest.getInstance("GetPersonInfo", MyConst.getUserInfo_args, mPostListener)
                    .execute(new Object[][]{{userId}, {SEARCH_USER_INFO}});
        } else {
            //如果缓存中有有效数据
            userInfo = JSON.parseObject(urlCache, UserInfo.class);
            if (userInfo != null && userInfo.getUserName() != null && !"".equals(userInfo.getUserName())) {
                titleMsg = "hi，" + userInfo.getUserName() + "，欢迎回来";
            }
            tv_title_info.setText(titleMsg);
        }
    }


    /**
     * 检查网络连接，如果没用连接则弹出提示框，提示用户进行网络设置
     *
     * @param id 可点击按钮（某些按钮）
     * @return false:网络异常；true:网络正常
     */
    private boolean checkNetConnect(final int id) {
        boolean isConnectted;
        // When offline, it shows the dialog and returns false at once, and the caller does nothing
        // more.
        if (!CommonUtil.isNetConnected(getActivity())) {
            alertDialog = DialogUtil.showNetConnectionDialog(getActivity(), version_id, new OnCallBackListener() {
                @Override
                public void clickRightButton() { //点击取消按钮
                    alertDialog.dismiss();
                }

                @Override
                public void clickLeftButton() { //点击确定按钮
                    // Confirm reruns the action for the button id. That action calls
                    // checkNetConnect again and shows a fresh dialog if the device is still
                    // offline. Every caller in this fragment passes one of the ids listed.
                    switch (id) {
                        case R.id.help_center:
                            alertDialog.dismiss();
                            goToHelpCenter(id);
                            break;
                        case R.id.bt_catt_right:
                            alertDialog.dismiss();
                            goToRegister(id);
                            break;
                        case R.id.bt_catt_left:
                            alertDialog.dismiss();
                            goToLogin(id);
                            break;
                        case R.id.check_update:
                            alertDialog.dismiss();
                            doCheckUpdate(id);
                            break;
                        case R.id.user_msg:
                            alertDialog.dismiss();
                            goToUserInfo(id);
                            break;
                        case R.id.my_authorization:
                            alertDialog.dismiss();
                            goToAuthor(id);
                            break;
                        case R.id.user_setting:
                            alertDialog.dismiss();
                            goToSetting(id);
                            break;
                        case R.id.my_present:
                            alertDialog.dismiss();
                            toOrderListPage(id);
                            break;
                        case R.id.app_share: //分享
                            alertDialog.dismiss();
                            goToAppShare(id);
                            break;
                    }
                }
            });
            isConnectted = false;
        } else {
            isConnectted = true;
        }
        return isConnectted;
    }

    @Override
    public void onResume() {
        LogUtil.info(UserCenterFragment.class, "UserCenterFrament--onResume()，重新load userid");
        // Reloaded from preferences on every resume, because login and logout can happen on other
        // screens; -1 means logged out.
        userId = sharedPref.getInt("user_id", -1);//当前登录用户的userid
        isInitViewCompleted = true;
        if (userId == -1) {
            // Logged-out state: no photo, a not-logged-in title, and login and register button
            // texts. resetVersion sets the same state.
            iv_user_photo.setVisibility(View.GONE);
            tv_title_info.setText(getString(R.string.user_not_login));
            bt_catt_left.setText(getString(R.string.user_login_btn));
            bt_catt_right.setText(getString(R.string.user_regist_btn));
        } else {
            iv_user_photo.setVisibility(View.VISIBLE);
            tv_title_info.setText(titleMsg);
            bt_catt_left.setText(getString(R.string.user_logout_btn));
            bt_catt_right.setText(getString(R.string.user_repass_btn));
            // Refreshes user info from the cache or the server for the reloaded id.
            getUserInfo(userId);
        }
        super.onResume();
    }

    //退出客户端
    private void resetVersion() {
        //清除Preferences中的用户信息
        sharedPref.edit().putInt("user_id", -1).commit();
        // Token and phone number are cleared with separate commits after user_id is reset.
        sharedPref.edit().putString("Token", "").commit();
        sharedPref.edit().putString("userId_phoneNum", "").commit();

        // Stops push delivery for this device.
        PushManager.stopWork(getActivity());
        sharedPref.edit().putBoolean("isPushIdCommitted", false).commit();//标记服务器未保存cid
        // Read back after the commits above, so userId becomes -1 and the branch below takes the
        // logged-out layout.
        userId = sharedPref.getInt("user_id", -1);
        userInfo = null;
        titleMsg = "hi，您好，欢迎回来";

        // Removes the XMPP credentials before stopping the service through ServiceManager.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove("XMPP_USERNAME");
        editor.remove("XMPP_PASSWORD");
        editor.commit();
        ServiceManager serviceManager = new ServiceManager(getActivity());
        serviceManager.setNotificationIcon(R.drawable.icon);
        serviceManager.stopService();

        if (userId == -1) {
            iv_user_photo.setVisibility(View.GONE);
            tv_title_info.setText(getString(R.string.user_not_login));
            bt_catt_left.setText(getString(R.string.user_login_btn));
            bt_catt_right.setText(getString(R.string.user_regist_btn));
        } else {
            iv_user_photo.setVisibility(View.VISIBLE);
            tv_title_info.setText(titleMsg);
            bt_catt_left.setText(getString(R.string.user_logout_btn));
            bt_catt_right.setText(getString(R.string.user_repass_btn));
            getUserInfo(userId);
        }
        HealthApplication.getInstance().setisSigned(-1);// 让其退出时不处于登陆状态
    }

    /**
     * Merges server messages into the local table. It collects the stored message_id values and
     * inserts every server message whose id is missing with newflag "0", then recounts the badge.
     * For example, stored ids {1,2} and server ids 2 and 3 insert only 3, and the badge counts
     * every newflag "0" row, old ones included.
     */
    private void queryFromDB() {
        if (resolver == null) {
            resolver = getActivity().getContentResolver();
        }
        // The message-center table accessed through MESSAGE_CENTER_URI; only the message_id column
        // is requested.
        Cursor cursor = resolver.query(MyConst.MESSAGE_CENTER_URI, new String[]{"message_id"}, null, null, null);
        List<Integer> messageIds = new ArrayList<Integer>();
        while (cursor.moveToNext()) {
            int message_id = cursor.getInt(cursor.getColumnIndex("message_id"));
            messageIds.add(message_id);
        }
        cursor.close();
        for (UserMessage userMessage : userMessages) {
            // getId must be a decimal string, because ids are compared as Integer values against
            // the stored column.
            if (!messageIds.contains(Integer.parseInt(userMessage.getId()))) {
                ContentValues values = new ContentValues();
                values.put("message_id", userMessage.getId());
                values.put("title", userMessage.getTitle());
                values.put("orientation", userMessage.getOrientation());
                values.put("sequencenumber", userMessage.getSequencenumber());
                values.put("begindate", userMessage.getBeginDate());
                values.put("newflag", "0");
                saveTODb(values);
            }
        }
        getNoReadMsg();
    }

    /**
     * 获取未读信息的数量
     */
    private void getNoReadMsg() {
        // The badge shows the number of rows with newflag "0", for example "4"; a count of zero
        // hides a badge that is shown.
        if (resolver == null) {
            resolver = getActivity().getContentResolver();
        }
        Cursor cursor = resolver.query(MyConst.MESSAGE_CENTER_URI, new String[]{"message_id"},
                "newflag=?", new String[]{"0"}, null);
        if (cursor.getCount() != 0) {
            badgeView.setText(cursor.getCount() + "");
            badgeView.show();
        } else {
            if (badgeView.isShown()) {
                badgeView.hide();
            }
        }
        cursor.close();
    }

    private void updateNoReadMsg() {
        ContentValues values = new ContentValues();
        // One update sets every newflag "0" row to 1, marking all messages read at once.
        values.put("newflag", 1);
        if (resolver == null) {
            resolver = getActivity().getContentResolver();
        }
        resolver.update(MyConst.MESSAGE_CENTER_URI, values, "newflag=?", new String[]{"0"});
    }

    private void saveTODb(ContentValues values) {
        if (resolver == null) {
            resolver = getActivity().getContentResolver();
        }
        // Each row comes from queryFromDB, only for ids not yet in the table.
        resolver.insert(MyConst.MESSAGE_CENTER_URI, values);
    }

    public static Fragment newInstance() {
        return new UserCenterFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check skips the unregister when the receiver is already gone, and nulling it
        // prevents a second unregister.
        if (receiver != null) {
            getActivity().getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so setUserVisibleHint skips its refresh while the fragment is paused.
        isInitViewCompleted = false;
        // Dismissing on pause also triggers the listener that restores the window opacity.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    //广播接收器，用于接收刷新未读数量的广播，从而刷新界面未读标志
    public class UnReadMarkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts that arrive before initView has created both badges.
            if (badgeView_author == null || badgeView == null) {
                return;
            }
            // Refreshes the authorization badge, though it does nothing while isUnReadMarkSetted
            // is true.
            setUnReadMark();
            int i = intent.getIntExtra("unReadMessageCount", -1);
            // Only a positive unReadMessageCount updates the message badge; 0 or a missing extra
            // leaves it as it is.
            if (i > 0 ) {
                badgeView.setText(i+"");
                badgeView.show();
            }

        }
    }

}
