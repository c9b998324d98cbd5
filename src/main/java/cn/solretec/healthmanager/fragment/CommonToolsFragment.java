/*
 * Builds a page of four icons, each of which starts an activity, and prepares the GoHomeActivity
 * intent from the user's personal info. processExpains loads that info from CacheUtils' stored
 * GetPersonInfo reply, or else from the server through AsyncWebRequest. PostListener.onPost then
 * fills intent_oncreate and sets isUserInfoOK. A click on the home icon checks network, login and
 * isUserInfoOK, in that order, before starting GoHomeActivity; otherwise it shows a dialog that
 * leads to login or to fetching the account for UserInfoRecordActivity. Loading runs when views
 * are built while visible, each time the page becomes visible, and on the
 * "cn.solretec.health.refresh" broadcast.
 */
package cn.solretec.healthmanager.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.solretec.healthmanager.HealthApplication;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.activity.CallPloiceActivity;
import cn.solretec.healthmanager.activity.GoHomeActivity;
import cn.solretec.healthmanager.activity.LoginActivity;
import cn.solretec.healthmanager.activity.PhoneBookActivity;
import cn.solretec.healthmanager.activity.RemindListActivity;
import cn.solretec.healthmanager.activity.UserInfoRecordActivity;
import cn.solretec.healthmanager.bean.UserInfo;
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.CacheUtils;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.utils.DialogUtil;
import cn.solretec.healthmanager.utils.LogUtil;
import cn.solretec.healthmanager.utils.OnCallBackListener;
import cn.solretec.healthmanager.utils.OnPostListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

/**
 * 常用工具界面
 */
public class CommonToolsFragment extends BaseFragment {

    /**
     * Request codes passed in the second row of the execute arguments and handed back to
     * PostListener.onPost as requestTpye to choose the branch.
     */
    private static final int GETPERSONINFO = 14;//获取个人信息
    public static final int GETACOUNTBYUSERID = 15;
    private static final int GETPERSONINFO_ONCREATE = 16;
    //个人信息状态：0未获取，1已获取，2需要补充
    public int isUserInfoOK = 0;
    /**
     * Shared by every dialog shown here; the dialog callbacks dismiss whichever dialog was
     * assigned last.
     */
    public AlertDialog alertDialog;
    /**
     * Built once personal info is known and started by the home icon; it is non-null only when
     * isUserInfoOK has been set to 1.
     */
    private Intent intent_oncreate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_common_tool, container, false);
        initView(rootView);
        // Set after initView, which loads data itself only if the page was already visible;
        // otherwise setUserVisibleHint starts the load later.
        isInitViewCompleted = true;
        return rootView;
    }

    private void initView(View rootView) {
        rootView.findViewById(R.id.iv_icon_home).setOnClickListener(this);
        rootView.findViewById(R.id.iv_icon_help).setOnClickListener(this);
        rootView.findViewById(R.id.iv_icon_phonBook).setOnClickListener(this);
        rootView.findViewById(R.id.iv_icon_remind).setOnClickListener(this);

        //设置标题
        rootView.findViewById(R.id.tv_catt_left).setVisibility(View.GONE);
        rootView.findViewById(R.id.tv_catt_right).setVisibility(View.GONE);
        TextView tv_catt_title = (TextView) rootView.findViewById(R.id.tv_catt_title);
        tv_catt_title.setText("常用功能");

        if (isAllowLoadData) {
            processExpains();
        }
    }

    public void processExpains() {
        // Does nothing when offline or when userId is -1 or 0, leaving isUserInfoOK unchanged.
        if (CommonUtil.isNetConnected(getActivity()) && userId > 0) {
            //获取个人信息
            getPersonInfoFromCache();
        }
    }

    private void getPersonInfoFromCache() {
        // The cache key is the method name plus the user id, e.g. "GetPersonInfo42" for user 42,
        // the same key that onPost writes.
        String urlCache = CacheUtils.getUrlCache("GetPersonInfo" + userId, CacheUtils.ConfigCacheModel.CONFIG_CACHE_MODEL_MEDIUM, getActivity());
        if (urlCache == null) {
            getPersonInfoFormServer();
        } else {
            // A cached reply that parses to a non-null UserInfo avoids the network; a null parse
            // falls back to the server.
            UserInfo userInfo = JSON.parseObject(urlCache, UserInfo.class);
            if (userInfo != null) {
                isUserInfoOK = 1;
                intent_oncreate = new Intent(getActivity(), GoHomeActivity.class);
                intent_oncreate.putExtra("address_homePhone", new String[]{userInfo.getAddress(), userInfo.getHomePhone()});
                intent_oncreate.putExtra("myName", userInfo.getUserName());
                intent_oncreate.putExtra("cellNumber", userInfo.getMobilePhone());
            } else {
                getPersonInfoFormServer();
            }
        }

    }

    private void getPersonInfoFormServer() {
        // The first row holds the value for each parameter name, here the user id for UserID. The
        // second row carries GETPERSONINFO_ONCREATE, which onPost switches on.
        AsyncWebRequest.getInstance("GetPersonInfo", new String[]{"UserID"}, new PostListener()).execute(new Object[][]{{userId}, {GETPERSONINFO_ONCREATE}});
    }

    /**
     * Handles both GetPersonInfo and GetAcountByUserID replies; a null result is only logged, and
     * isUserInfoOK keeps its current value.
     */
    private class PostListener extends OnPostListener {

        @Override
        public void onPost(String result, int requestTpye, Context activity) {
            super.onPost(result, requestTpye, getActivity());
            if (result != null) {
                switch (requestTpye) {
                    case GETPERSONINFO_ONCREATE:
                        UserInfo userInfo = null;
                        try {
                            // A parse exception leaves isUserInfoOK unchanged, so a later home
                            // click shows the try-later toast if it is still 0. A reply that
                            // parses to null sets 2, so the click asks the user to add their info.
                            userInfo = JSONArray.parseObject(result, UserInfo.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                        if (userInfo == null) {
                            isUserInfoOK = 2;
                            break;
                        }
                        // Only a reply that parsed to a UserInfo is cached, under the key that
                        // getPersonInfoFromCache reads.
                        CacheUtils.setUrlCache(result, "GetPersonInfo" + userId);
                        isUserInfoOK = 1;
                        intent_oncreate = new Intent(getActivity(), GoHomeActivity.class);
                        intent_oncreate.putExtra("address_homePhone", new String[]{userInfo.getAddress(), userInfo.getHomePhone()});
                        intent_oncreate.putExtra("myName", userInfo.getUserName());
                        intent_oncreate.putExtra("cellNumber", userInfo.getMobilePhone());
                        break;
                    case GETACOUNTBYUSERID:
                        // The reply string is passed as cellNum, and the action string is set in
                        // addition to the explicit class.
                        Intent intent = new Intent(getActivity(), UserInfoRecordActivity.class);
                        intent.putExtra("formOtherPage", "formCommonTool");
                        intent.setAction("cn.solretec.healthmanager.activity.RegistActivity");
                        intent.putExtra("cellNum", result);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            } else {
                LogUtil.info(CommonToolsFragment.class, "获取个人信息接口，返回null");
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_icon_home:
                //判断是否有网络
                boolean netConnected = CommonUtil.isNetConnected(getActivity());
                if (!netConnected) {
                    //没网--提示框
                    alertDialog = DialogUtil.showNetConnectionDialog(getActivity(), version_id, new OnCallBackListener() {
                        @Override
                        public void clickRightButton() {
                            alertDialog.dismiss();
                        }

                        @Override
                        public void clickLeftButton() {
                            boolean isConnected = CommonUtil.isNetConnected(getActivity());
                            if (isConnected) {
                                alertDialog.dismiss();
                            }
                        }
                    });
                } else {
                    if (userId < 0) {
                        // The last argument becomes the right button's tag, which
                        // DataDialogListener reads to choose between LoginActivity and the account
                        // lookup.
                        View dialogView = initAlertDialog(R.layout.dialog_status_chose_confirm_parent, new DataDialogListener(), "此功能需要登录后使用", "算了算了", "马上登录", "LoginActivity");
                        alertDialog = DialogUtil.showDialog(getActivity(), dialogView, true);
                    } else {
                        //检查个人信息是否维护
                        if (isUserInfoOK == 2) {//需要维护个人信息
                            View dialogView = initAlertDialog(R.layout.dialog_status_chose_confirm_parent, new DataDialogListener(), "此功能需要您补充个人信息后使用", "算了算了", "马上补充", "UserInfoRecordActivity");
                            alertDialog = DialogUtil.showDialog(getActivity(), dialogView, true);

                        } else if (isUserInfoOK == 1) {
                            if (intent_oncreate != null) {
                                startActivity(intent_oncreate);
                            }
                        } else {
                            // Reached with isUserInfoOK 0: the info was not loaded yet, the load
                            // was skipped, or the reply failed to parse.
                            CommonUtil.showToast("无法获取个人信息，请稍后再试", Toast.LENGTH_SHORT, getActivity());
                        }
                    }
                }
                break;
            case R.id.iv_icon_help:
                Intent intent_callPloice = new Intent(getActivity(), CallPloiceActivity.class);
                startActivity(intent_callPloice);
                break;
            case R.id.iv_icon_phonBook:
                Intent intent_goPhoneBook = new Intent(getActivity(), PhoneBookActivity.class);
                startActivity(intent_goPhoneBook);
                break;
            case R.id.iv_icon_remind:
                Intent intent_remind = new Intent(getActivity(), RemindListActivity.class);
                startActivity(intent_remind);
                break;
            default:
                break;
        }

    }

    private View initAlertDialog(int resource, DataDialogListener dataListener, String title, String leftString, String rightString, String tag) {
        // Both buttons share dataListener, but only the right button carries the tag.
        View view = ((LayoutInflater) HealthApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resource, null);
        TextView tv_catt_NoticeContent = (TextView) view.findViewById(R.id.tv_catt_NoticeContent);
        tv_catt_NoticeContent.setText(title);
        TextView leftButton = (TextView) view.findViewById(R.id.tv_catt_dialogLeft);
        leftButton.setText(leftString);
        TextView rightButton = (TextView) view.findViewById(R.id.tv_catt_dialogRight);
        rightButton.setText(rightString);
        leftButton.setOnClickListener(dataListener);
        rightButton.setOnClickListener(dataListener);
        rightButton.setTag(tag);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {// 进入Fragment可见
            LogUtil.info(CommonToolsFragment.class, "setUserVisibleHint....可见 ");
            //加载缓存数据、网络数据
            if (isInitViewCompleted || getActivity() != null) {
                processExpains();
            }
        } else {
            LogUtil.info(CommonToolsFragment.class, "setUserVisibleHint...不可见 ");
        }
    }

    public class DataDialogListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_catt_dialogLeft:
                    alertDialog.dismiss();
                    break;
                case R.id.tv_catt_dialogRight:
                    alertDialog.dismiss();
                    // The tag is the string set in initAlertDialog; the left button has no tag and
                    // is handled by the case above.
                    if (v.getTag().equals("LoginActivity")) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    } else if (v.getTag().equals("UserInfoRecordActivity")) {
                        //先取userID对应的cellnum
                        AsyncWebRequest.getInstance("GetAcountByUserID", new String[]{"UserID"},
                                new PostListener()).execute(new Object[][]{{userId}, {GETACOUNTBYUSERID}});
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public String setPageName() {
        // Name reported to AppTrack by BaseFragment when the page is shown or hidden.
        return "老人版常用工具界面";
    }

    public static Fragment newInstance() {
        return new CommonToolsFragment();
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, both on the application context; these
     * calls must stay paired, since unregistering a receiver that is not registered throws.
     */
    private InnerReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册刷新广播
        receiver = new InnerReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.solretec.health.refresh");
        // Registered on the application context, so the broadcast arrives for as long as the
        // fragment exists, even while the page is hidden.
        getActivity().getApplicationContext().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause as well as on stop.
        isInitViewCompleted = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getApplicationContext().unregisterReceiver(receiver);
    }

    /**
     * The "cn.solretec.health.refresh" broadcast reloads under the same network and login checks as
     * the page itself.
     */
    public class InnerReceiver extends BroadcastReceiver {

        /**
         * Runs on the main thread and reloads even when the page is hidden, subject to the network
         * and login checks in processExpains.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            //收到广播，更新数据
            processExpains();
        }

    }
}
