/*
 * Shows the signed-in user's list of people they look after and starts remote-assist actions for
 * each entry. It also runs the flow for adding a new person. The list is read from a cache keyed
 * by user id, or else requested from the server. Every web call returns through the single
 * mPostListener, which switches on the request constant passed with it. Some handlers start
 * further requests, so adding a person can chain person info, then user id by phone, then
 * attention info, then save. Row buttons first store the row index in positionId. The chosen
 * action, and sometimes its later response, reads that row again. Each action first goes through
 * checkNetConnect, whose retry button re-runs the same action by a numeric code.
 */
package cn.solretec.healthmanager.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solretec.healthmanager.HealthApplication;
import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.activity.AppChildRecommendToParent;
import cn.solretec.healthmanager.activity.DataPickChildActivity;
import cn.solretec.healthmanager.activity.LoginActivity;
import cn.solretec.healthmanager.activity.PhoneBookActivity;
import cn.solretec.healthmanager.activity.RemindListActivity;
import cn.solretec.healthmanager.activity.SettingActivity;
import cn.solretec.healthmanager.activity.UserAuthorRecordActivity;
import cn.solretec.healthmanager.activity.UserInfoRecordActivity;
import cn.solretec.healthmanager.activity.UserPhoneManage;
import cn.solretec.healthmanager.bean.AutorTempInfo;
import cn.solretec.healthmanager.bean.DialogCityInfo;
import cn.solretec.healthmanager.bean.UserAuthorInfo;
import cn.solretec.healthmanager.bean.UserInfo;
import cn.solretec.healthmanager.db.DialogCityDBUtil;
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.CacheUtils;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.utils.DateFormatUtils;
import cn.solretec.healthmanager.utils.DialogUtil;
import cn.solretec.healthmanager.utils.LogUtil;
import cn.solretec.healthmanager.utils.NetCheckUtil;
import cn.solretec.healthmanager.utils.OnCallBackListener;
import cn.solretec.healthmanager.utils.OnPostListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Passes itself to setOnClickListener for the title bar button, so BaseFragment must be a
 * View.OnClickListener; onClick below handles that button.
 */
public class RemoteAssistFragment extends BaseFragment {

    private TextView tv_catt_left;
    private TextView tv_catt_right;
    private TextView tv_catt_title;

    /**
     * Shown when the server reports no entries or returns an empty array, and hidden once a
     * non-empty list arrives.
     */
    private TextView tv_catt_noConcern;

    /**
     * Its refreshable ListView is bound to myAdapter; pulling it always goes to the network, never
     * to the cache.
     */
    private PullToRefreshListView mPullRefreshListView;

    /**
     * Each constant travels as the second row of the execute arguments and comes back as the
     * request type; several requests may reuse one constant when they share a response handler, as
     * SaveAutorTempInfo and SaveLimitInfo both do with ADD_USER_AUTHOR_INFO.
     */
    private static final int GET_ALL_ATTENTION_INFO = 100; // 从后台获取所有关注人的信息
    private static final int SEARCH_USER_INFO = 101; // 查看个人资料
    private static final int GET_USERID_BY_PHONE = 102; // 通过手机获取用户ID
    private static final int ADD_USER_AUTHOR_INFO = 103; // 添加用户的权限信息
    private static final int UPDATE_USER_AUTHOR_INFO = 104; // 修改关注人的备注信息
    private static final int GET_ATTENTION_INFO = 105; // 查询新添加关注人的状态
    private static final int GET_UUID_BY_MOBILEPHONE = 106; // 通过手机号获取UUID信息
    /**
     * Instance constants, unlike the static ones above, but they serve the same role as request
     * types.
     */
    private final int GETPERSONINFO = 111; // 获取个人信息
    private final int GETACOUNTBYUSERID = 112; // 获取账户信息

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_remote_assist, container, false);
        initView(rootView);
        LogUtil.info(RemoteAssistFragment.class, "onCreateView");
        return rootView;
    }

    /**
     * Hides the left title button, turns the right one into an icon-only add button and wires the
     * pull-to-refresh list.
     */
    private void initView(View rootView) {
        tv_catt_left = (TextView) rootView.findViewById(R.id.tv_catt_left);
        tv_catt_left.setVisibility(View.GONE);
        tv_catt_right = (TextView) rootView.findViewById(R.id.tv_catt_right);
        tv_catt_right.setText("");
        Drawable drawable = getResources().getDrawable(R.drawable.add);
        // setCompoundDrawables draws a drawable with the bounds it already has, so the intrinsic
        // size must be set first or the icon would not show.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        tv_catt_right.setCompoundDrawables(drawable, null, null, null);
        tv_catt_right.setOnClickListener(this);
        tv_catt_title = (TextView) rootView.findViewById(R.id.tv_catt_title);
        tv_catt_title.setText("远程管理");
        tv_catt_noConcern = (TextView) rootView.findViewById(R.id.tv_catt_noConcern);
        mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.attentioner_list);
        initPullToFreshList();
        // setUserVisibleHint can run before onCreateView; this flag lets it skip loading until the
        // list and adapter exist.
        isInitViewCompleted=true;
    }
    
    /**
     * Always asks the server for the list, ignoring the cache; the reply is handled in the
     * GET_ALL_ATTENTION_INFO case, which ends the refresh.
     */
    private void pullToFreshAttenlist(){
        if (NetCheckUtil.checkNet(getActivity())) {
        // Same arguments as the uncached request in getAllAttentionerInfo, so both paths fill the
        // same list and cache.
        AsyncWebRequest.getInstance("SearchLimitList", new String[] { "UserID", "Status", "Flag", "LanchFlag" }, mPostListener)
                .execute(new Object[][] { { userId, "1", "-1", "0" }, { GET_ALL_ATTENTION_INFO } });
        String now = DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
        // Records the time the request was sent, not the time of the reply; the next pull shows it
        // as the last update label.
        sharedPref.edit().putString("lastPullFreshTime", now).commit();
    } else {
        // 网络不可用时稍后结束刷新并提示
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The short delay posts the end of the refresh after onRefresh has returned;
                    // the handler then ends it on the main thread and shows the offline toast.
                    Thread.sleep(100);
                    handler.sendEmptyMessage(0);
                } catch (InterruptedException e) {

                }

            }
        }).start();
    }
    }

    /**
     * The refresh callback first shows the previous refresh time (if one was stored) and then
     * starts a new request.
     */
    private void initPullToFreshList() {
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // 更新最新的时间
                String lastPullFreshTime = sharedPref.getString("lastPullFreshTime", null);
                if (lastPullFreshTime != null) {
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lastPullFreshTime);
                }
                pullToFreshAttenlist();
            }
        });
        ListView actualListView = mPullRefreshListView.getRefreshableView();
        registerForContextMenu(actualListView);
        // The adapter reads the userAuthorInfoList field on every call, so replacing that list and
        // calling notifyDataSetChanged is enough to redraw the rows.
        myAdapter = new MyAdapter();
        actualListView.setAdapter(myAdapter);
    }

    private MyAdapter myAdapter;

    // 当前页面显示时，做一些初始化工作，如查看关注人信息
    private boolean loadAttentionerInfoOK;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a visible page with a built view loads; going invisible does nothing.
        if (isVisibleToUser&&isInitViewCompleted) {
            getAllAttentionerInfo();
            loadAttentionerInfoOK=true;
        } 
    }
    
    /**
     * Reads the cached list for this user id first; only when there is no cached copy does it
     * check the network (retry code 1) and request the list.
     */
    private void getAllAttentionerInfo() {
        String urlCache = CacheUtils.getUrlCache("SearchLimitList" + userId, CacheUtils.ConfigCacheModel.CONFIG_CACHE_MODEL_MEDIUM, getActivity());
        if (urlCache == null) {
            if(checkNetConnect(1)){
            AsyncWebRequest.getInstance("SearchLimitList", new String[] { "UserID", "Status", "Flag", "LanchFlag" }, mPostListener)
                    .execute(new Object[][] { { userId, "1", "-1", "0" }, { GET_ALL_ATTENTION_INFO } });
        }
        } else {
            // Cached text is the raw JSON array saved by the GET_ALL_ATTENTION_INFO handler, so it
            // parses the same way as a fresh reply.
            userAuthorInfoList = JSONArray.parseArray(urlCache, UserAuthorInfo.class);
            if (myAdapter == null) {
                myAdapter = new MyAdapter();
            }
            if (myAdapter != null) {
                myAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Replaced as a whole on each parse; positionId and the adapter both index into whatever list
     * it holds at the moment.
     */
    private List<UserAuthorInfo> userAuthorInfoList = new ArrayList<UserAuthorInfo>();
    /**
     * Both fields are set again each time initDataInputDialog inflates a dialog; later responses
     * and constructUserAuthorInfos read the fields of the most recent dialog, even after it is
     * dismissed.
     */
    private EditText et_catt_contactName;
    private EditText et_catt_contactNum;
    /**
     * Shared by the offline dialog, the input dialogs and the profile prompt; each listener
     * dismisses whichever of them was shown last.
     */
    private AlertDialog alertDialog;
    private static Fragment dataPickFragment;

    /**
     * Returns true when online. When offline it shows a dialog and returns false; its left button
     * re-runs the action matching the code, which checks the network again. Example: tapping daily
     * data offline calls goToDalyData, checkNetConnect(5) fails, and the retry button calls
     * goToDalyData once more.
     */
    private boolean checkNetConnect(final int what) {
        if (CommonUtil.isNetConnected(getActivity()) == false) {
            alertDialog = DialogUtil.showNetConnectionDialog(getActivity(), version_id, new OnCallBackListener() {
                @Override
                public void clickRightButton() {
                    alertDialog.dismiss();
                }

                @Override
                public void clickLeftButton() {
                    alertDialog.dismiss();
                    // Codes 1 to 9 match the calls made by getAllAttentionerInfo, doAddAuthor,
                    // getUserInfo, getToSetting, goToDalyData, goToPhoneBook, goToRemind,
                    // goToRecommend and goToPhoneManage; an unknown code only closes the dialog.
                    switch (what) {
                    case 1:
                        getAllAttentionerInfo();
                        break;
                    case 2:
                        doAddAuthor();
                        break;
                    case 3:
                        getUserInfo();
                        break;
                    case 4:
                        getToSetting();
                        break;
                    case 5:
                        goToDalyData();
                        break;
                    case 6:
                        goToPhoneBook();
                        break;
                    case 7:
                        goToRemind();
                        break;
                    case 8:
                        goToRecommend();
                        break;
                    case 9:
                        goToPhoneManage();
                        break;
                    default:
                        break;
                    }
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Inflates a two-button prompt with the given text and button labels; both buttons go to the
     * same listener, which tells them apart by view id.
     */
    private View initAlertDialog(int layoutId, InfoDataDialogListener dataListener, String title,String left, String Right, String action) {
        LayoutInflater inflater = (LayoutInflater) HealthApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layoutId, null);
        TextView tv_catt_NoticeContent = (TextView) view.findViewById(R.id.tv_catt_NoticeContent);
        tv_catt_NoticeContent.setText(title);
        TextView leftButton = (TextView) view.findViewById(R.id.tv_catt_dialogLeft);
        leftButton.setText(left);
        TextView rightButton = (TextView) view.findViewById(R.id.tv_catt_dialogRight);
        rightButton.setText(Right);
        rightButton.setTag("UserInfoRecordActivity");
        leftButton.setOnClickListener(dataListener);
        rightButton.setOnClickListener(dataListener);
        rightButton.setTag(action);
        return view;
    }

    /**
     * Left button closes the prompt. Right button closes it and asks for the user's account; the
     * GETACOUNTBYUSERID handler then opens the profile form with that account.
     */
    public class InfoDataDialogListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.tv_catt_dialogLeft:
                alertDialog.dismiss();
                break;
            case R.id.tv_catt_dialogRight:
                alertDialog.dismiss();
                AsyncWebRequest.getInstance("GetAcountByUserID", new String[] { "UserID" }, mPostListener)
                        .execute(new Object[][] { { userId }, { GETACOUNTBYUSERID } });
            default:
                break;
            }
        }
    }

    /**
     * 用户添加，修改备注信息的监听事件
     */
    class DataDialogListener implements View.OnClickListener {
        private int dialogType;// 0:添加关注人 1：修改关注人的备注信息

        public DataDialogListener(int dialogType) {
            this.dialogType = dialogType;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.tv_catt_dialogLeft:
                alertDialog.dismiss();
                break;
            case R.id.tv_catt_dialogRight:
                if (dialogType == 0) {
                    // Only valid input leads to the user-id lookup; its reply goes to
                    // GET_USERID_BY_PHONE, which goes on with the add flow.
                    if (handleUserInput()) {
                        // 进行搜索操作
                        String theNum = et_catt_contactNum.getText().toString().trim();
                        AsyncWebRequest.getInstance("GetUserIDByAccount", new String[] { "AcountID" }, mPostListener)
                                .execute(new Object[][] { { theNum }, { GET_USERID_BY_PHONE } });
                    }
                } else if (dialogType == 1) {
                    // positionId was set by the long click that opened this dialog.
                    UserAuthorInfo userAuthorInfo = userAuthorInfoList.get(positionId);
                    String nickName = et_catt_contactNum.getText().toString().trim();
                    if (!"".equals(nickName)) {
                        // Changes the list entry in place, so the local row holds the new name
                        // before the server answers; a successful reply then reloads the list from
                        // the server.
                        userAuthorInfo.setHisName(nickName);
                        userAuthorInfo.setStatus("");
                        List<UserAuthorInfo> authorInfoList = new ArrayList<UserAuthorInfo>();
                        authorInfoList.add(userAuthorInfo);
                        // Sends a one-element list; the reply "1" counts as success in
                        // UPDATE_USER_AUTHOR_INFO.
                        AsyncWebRequest.getInstance("SaveLimitInfo", new String[] { "LimitInfo" }, mPostListener).execute(new Object[][] { { authorInfoList }, { UPDATE_USER_AUTHOR_INFO } });
                    } else {
                        CommonUtil.showToast("备注信息不能为空", Toast.LENGTH_SHORT);
                    }

                }
                alertDialog.dismiss();
                break;

            default:
                break;
            }
        }

    }

    @Override
    public String setPageName() {
        return "子女远程协助界面";
    }

    public static Fragment newInstance() {
        return new RemoteAssistFragment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_catt_right:
            doAddAuthor();
            break;
        default:
            break;
        }
    }

    /**
     * Network check (retry code 2), then a login check, then a fetch of the user's own person
     * info; the GETPERSONINFO reply decides whether the add dialog or the complete-your-profile
     * prompt appears.
     */
    public void doAddAuthor() {
        if(checkNetConnect(2)){
        // A userId of -1 is treated as not logged in and sends the user to the login screen.
        if (userId == -1) {
            CommonUtil.showToast("亲，您还有没登录哦！", Toast.LENGTH_SHORT);
            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
            startActivity(loginIntent);
            LogUtil.info(RemoteAssistFragment.class, "用户未登录--跳转到用户登录----LogActivity");
        } else {
            // 查看个人信息

            AsyncWebRequest.getInstance("GetPersonInfo", new String[] { "UserID" }, mPostListener)
                    .execute(new Object[][] { { userId }, { GETPERSONINFO } });
        }
        }
    }

    /**
     * Type 0 shows the layout as it is, with name and phone fields. Type 1 turns it into a rename
     * form: it hides the name row and the phone label and retitles it.
     */
    private View initDataInputDialog(int layoutId, DataDialogListener dataListener, int dialogType) {
        LayoutInflater inflater = (LayoutInflater) HealthApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layoutId, null);
        et_catt_contactName = (EditText) view.findViewById(R.id.et_catt_contactName);
        et_catt_contactNum = (EditText) view.findViewById(R.id.et_catt_contactNum);
        if (dialogType == 1) {
            view.findViewById(R.id.ll_catt_name).setVisibility(View.GONE);
            view.findViewById(R.id.tv_catt_mobilephone).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.tv_catt_noticeTile)).setText("修改备注");
            ((TextView) view.findViewById(R.id.tv_catt_dialogRight)).setText("提交");
            et_catt_contactNum.setHint("例如：老爸、老妈");
            et_catt_contactNum.setInputType(InputType.TYPE_CLASS_TEXT);
            // Limits the nickname to 5 characters, for example a 7-character paste is cut to its
            // first 5.
            et_catt_contactNum.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
        }
        view.findViewById(R.id.tv_catt_dialogLeft).setOnClickListener(dataListener);
        view.findViewById(R.id.tv_catt_dialogRight).setOnClickListener(dataListener);
        return view;
    }

    public static Fragment getFragment() {
        return dataPickFragment;
    }

    /**
     * When version_id is 101, both name and number must be non-empty and the number must pass
     * checkCellPhone; for any other value only the number is checked. Example: with version 101,
     * an empty name gives the incomplete-input toast and false without checking the number.
     */
    public boolean handleUserInput() {
        boolean result = true;
        if (version_id == 101) {
            String theName = et_catt_contactName.getText().toString().trim();
            String theNum = et_catt_contactNum.getText().toString().trim();
            if (theName.length() > 0 && theNum.length() > 0) {
                if (CommonUtil.checkCellPhone(theNum) == false) {
                    CommonUtil.showToast("手机号不正确", Toast.LENGTH_SHORT);
                    result = false;
                }
            } else {
                CommonUtil.showToast("输入不完整", Toast.LENGTH_SHORT);
                result = false;
            }
        } else {
            String theNum = et_catt_contactNum.getText().toString().trim();
            if (CommonUtil.checkCellPhone(theNum) == false) {
                CommonUtil.showToast("手机号不正确", Toast.LENGTH_SHORT);
                result = false;
            }
        }
        return result;
    }

    /**
     * Requests the selected person's profile by authorizer id; the SEARCH_USER_INFO handler reads
     * the same row again through positionId and opens the profile screen.
     */
    private void getUserInfo() {
        if(checkNetConnect(3)){
        // The progress dialog is closed at the top of mPostListener when any reply arrives.
        progressDialog = DialogUtil.startProgressDialog(getActivity(), R.layout.progress_dialog, null);
        AsyncWebRequest.getInstance("GetPersonInfo", MyConst.getUserInfo_args, mPostListener)
                .execute(new Object[][] { { userAuthorInfoList.get(positionId).getAuthorizerID() }, { SEARCH_USER_INFO } });
        }
    }

    // 设置常用设置界面的功能
    private void getToSetting() {
        if (checkNetConnect(4)) {
            UserAuthorInfo userAuthorInfo = userAuthorInfoList.get(positionId);
            int userId = userAuthorInfo.getAuthorizerID();
            Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
            settingIntent.putExtra("userId", userId);
            if (userAuthorInfo.getHisName() != null && !"".equals(userAuthorInfo.getHisName())) {
                settingIntent.putExtra("hisName", userAuthorInfo.getHisName());
            } else {
                settingIntent.putExtra("hisName", "未命名");
            }
            startActivity(settingIntent);
        }
    }

    /**
     * 提醒功能
     */
    private void goToRemind() {
        if (checkNetConnect(7)) {
            UserAuthorInfo userAuthorInfo = userAuthorInfoList.get(positionId);
            int userId = userAuthorInfo.getAuthorizerID();
            Intent remindIntent = new Intent(getActivity(), RemindListActivity.class);
            remindIntent.putExtra("userId", userId);
            if (userAuthorInfo.getHisName() != null && !"".equals(userAuthorInfo.getHisName())) {
                remindIntent.putExtra("hisName", userAuthorInfo.getHisName());
            } else {
                remindIntent.putExtra("hisName", "未命名");
            }
            startActivity(remindIntent);
        }

    }

    /**
     * 给父母推荐应用
     */
    private void goToRecommend() {
        if (checkNetConnect(8)) {
            UserAuthorInfo userAuthorInfo = userAuthorInfoList.get(positionId);
            int userId = userAuthorInfo.getAuthorizerID();
            Intent recommendIntent = new Intent(getActivity(), AppChildRecommendToParent.class);
            recommendIntent.putExtra("parentId", "" + userId);
            startActivity(recommendIntent);
        }

    }

    /**
     * 每日数据
     */
    private void goToDalyData() {
        if (checkNetConnect(5)) {
            UserAuthorInfo userAuthorInfo = userAuthorInfoList.get(positionId);
            int userId = userAuthorInfo.getAuthorizerID();
            Bundle bundle = new Bundle();
            bundle.putInt("userId", userId);
            if (userAuthorInfo.getHisName() != null && !"".equals(userAuthorInfo.getHisName())) {
                bundle.putString("hisName", userAuthorInfo.getHisName());
            } else {
                bundle.putString("hisName", "未命名");
            }
            Intent intent = new Intent(getActivity(), DataPickChildActivity.class);
            intent.putExtra("bundle", bundle);
            startActivity(intent);
        }
    }

    /**
     * 通讯录
     */
    private void goToPhoneBook() {
        if (checkNetConnect(6)) {
            UserAuthorInfo userAuthorInfo = userAuthorInfoList.get(positionId);
            int userId = userAuthorInfo.getAuthorizerID();
            Intent phoneBookIntent = new Intent(getActivity(), PhoneBookActivity.class);
            phoneBookIntent.putExtra("userId", userId);
            if (userAuthorInfo.getHisName() != null && !"".equals(userAuthorInfo.getHisName())) {
                phoneBookIntent.putExtra("hisName", userAuthorInfo.getHisName());
            } else {
                phoneBookIntent.putExtra("hisName", "未命名");
            }
            startActivity(phoneBookIntent);
        }
    }

    /**
     * 手机管理
     */
    private void goToPhoneManage() {
        if (checkNetConnect(9)) {
            progressDialog = DialogUtil.startProgressDialog(getActivity(), R.layout.progress_dialog, null);
            UserAuthorInfo userAuthorInfo = userAuthorInfoList.get(positionId);
            AsyncWebRequest.getInstance("GetUUIDByMobilePhone", new String[] { "MobilePhone" }, mPostListener)
                    .execute(new Object[][] { { userAuthorInfo.getMobilePhone() }, { GET_UUID_BY_MOBILEPHONE } });
        }
    }

    /**
     * Set by each row's click listener just before the action runs; actions that wait for a server
     * reply read it again in the reply, so the row must still be at that index when the reply
     * arrives.
     */
    private int positionId;
    /**
     * Assigned only by getUserInfo and goToPhoneManage and kept after it is closed.
     */
    private AlertDialog progressDialog;

    /**
     * Single listener for every web request in this fragment. The second row of the execute
     * arguments carries the request type, which comes back as requestTpye and picks the case
     * below, so the request constants must stay distinct. Any progress dialog is ended first for
     * every response. A null result skips every case; only a GET_ALL_ATTENTION_INFO refresh is
     * still completed.
     */
    OnPostListener mPostListener = new OnPostListener() {
        @Override
        public void onPost(String result, int requestTpye, Context activity) {
            // Passes the fragment's current activity up instead of the context given to this
            // callback.
            super.onPost(result, requestTpye, getActivity());
            if(progressDialog!=null){
                DialogUtil.endProgressDialog(progressDialog);
            }
            // A failed list request still has to end the pull-to-refresh, or the loading header
            // would stay shown.
            if (result == null && requestTpye == GET_ALL_ATTENTION_INFO) {
                mPullRefreshListView.onRefreshComplete();
            }
            if (result != null) {
                UserInfo userInfo=null;
                switch (requestTpye) {
                case GET_ALL_ATTENTION_INFO:
                    mPullRefreshListView.onRefreshComplete();
                    // "-1" means there are no entries: the list is emptied and the cache file
                    // removed, so the next load asks the server again.
                    if ("-1".equals(result)) {
                        tv_catt_noConcern.setVisibility(View.VISIBLE);
                        userAuthorInfoList.clear();
                        myAdapter.notifyDataSetChanged();
                        CacheUtils.deleteCacheFileByUrl("SearchLimitList" + userId);
                    } else {
                        try {
                            userAuthorInfoList = JSONArray.parseArray(result, UserAuthorInfo.class);
                        } catch (Exception e) {
                            LogUtil.info(UserAuthorRecordActivity.class, "Json转换异常");
                            CommonUtil.showToast("服务器忙，请稍后重试", Toast.LENGTH_SHORT);
                            e.printStackTrace();
                            break;
                        }
                        // Turns a null parse result into an empty list, so the adapter's size call
                        // does not fail.
                        if (userAuthorInfoList == null) {
                            userAuthorInfoList = new ArrayList<UserAuthorInfo>();
                        }
                        if (userAuthorInfoList.size() < 1) {
                            tv_catt_noConcern.setVisibility(View.VISIBLE);
                            myAdapter.notifyDataSetChanged();
                            CacheUtils.deleteCacheFileByUrl("SearchLimitList" + userId);
                        } else {
                            tv_catt_noConcern.setVisibility(View.GONE);
                            // Only a non-empty reply is cached, so an empty list is fetched again
                            // on the next load.
                            CacheUtils.setUrlCache(result, "SearchLimitList" + userId);
                            myAdapter.notifyDataSetChanged();
                        }
                        
                    }

                    break;
                case GETPERSONINFO:
                    try {
                        // parseObject is the static method JSONArray inherits from JSON, so this
                        // parses a single object as JSON.parseObject would.
                        userInfo = JSONArray.parseObject(result, UserInfo.class);
                    } catch (Exception e) {
                        CommonUtil.showToast("服务器返回结果异常", Toast.LENGTH_SHORT, getActivity());
                        e.printStackTrace();
                        break;
                    }
                    // No profile on the server means the user must complete it first; the prompt's
                    // confirm button starts the GETACOUNTBYUSERID request.
                    if (userInfo == null) {
                        View dialogView = initAlertDialog(R.layout.dialog_status_chose_confirm_parent, new InfoDataDialogListener(), "此功能需要您补充个人信息后使用", "算了算了","马上补充"
                                ,"UserInfoRecordActivity");
                        alertDialog = DialogUtil.showDialog(getActivity(), dialogView, true);
                    } else {
                        // 可以添加关注人
                        View dialogView = initDataInputDialog(R.layout.dialog_child_addcontact, new DataDialogListener(0), 0);
                        alertDialog = DialogUtil.showDialog(getActivity(), dialogView, true);
                    }
                    
                    break;
                case GETACOUNTBYUSERID:// 获取账号后跳转补充个人资料
                    // The reply text is the account and is passed on as cellNum; the intent
                    // carries an explicit action string as well as the target class.
                    Intent intent = new Intent(getActivity(), UserInfoRecordActivity.class);
                    intent.putExtra("formOtherPage","formCommonTool");
                    intent.setAction("cn.solretec.healthmanager.activity.RegistActivity");
                    intent.putExtra("cellNum", result);
                    startActivity(intent);
                    break;
                case SEARCH_USER_INFO: {// 查看用户个人资料
                    // Reads the row's id, phone and name before parsing, so both branches below
                    // can use them.
                    int userId = userAuthorInfoList.get(positionId).getAuthorizerID();
                    String phoneNum=userAuthorInfoList.get(positionId).getMobilePhone();
                    String hisName=userAuthorInfoList.get(positionId).getHisName();
                    // A reply of "" or "null" opens the profile form with only the id, phone and
                    // name; a parsed profile adds userInfo and the area description.
                    if(!"".equals(result)&&!"null".equals(result)){
                    try {
                        userInfo = JSON.parseObject(result, UserInfo.class);
                    } catch (Exception e) {
                        LogUtil.info(RemoteAssistFragment.class, "Json转换异常");
                        e.printStackTrace();
                    }

                    // A reply that fails to parse leaves userInfo null, and then no screen opens.
                    if (userInfo != null) {
                        DialogCityDBUtil.initDialogCityDB(getActivity());
                        List<DialogCityInfo> dialogCityInfos = DialogCityDBUtil
                                .getAreaInfoByCode(getActivity(), userInfo.getProvinceID() + userInfo.getCityID() + userInfo.getDistrictID());
                        String areaDesc = null;
                        if (dialogCityInfos.size() > 0) {
                            areaDesc = dialogCityInfos.get(0).getDesc();
                        }
                        Intent userInfoIntent = new Intent(getActivity(), UserInfoRecordActivity.class);
                        userInfoIntent.putExtra("userId", userId);
                        userInfoIntent.putExtra("userInfo", userInfo);
                        userInfoIntent.putExtra("mobilePhone", phoneNum);
                        userInfoIntent.putExtra("areaDesc", areaDesc);
                        userInfoIntent.putExtra("childHelpParent", true);
                        if (hisName != null && !"".equals(hisName)) {
                            userInfoIntent.putExtra("hisName", hisName);
                        } else {
                            userInfoIntent.putExtra("hisName", "未命名");
                        }
                        userInfoIntent.putExtra("formOtherPage", "formRemoteAssist");
                        startActivity(userInfoIntent);
                    }
                }else{
                    Intent userInfoIntent = new Intent(getActivity(), UserInfoRecordActivity.class);
                    userInfoIntent.putExtra("userId", userId);
                    userInfoIntent.putExtra("formOtherPage", "formRemoteAssist");
                    userInfoIntent.putExtra("mobilePhone", phoneNum);
                    userInfoIntent.putExtra("childHelpParent", true);
                    if (hisName != null && !"".equals(hisName)) {
                        userInfoIntent.putExtra("hisName", hisName);
                    } else {
                        userInfoIntent.putExtra("hisName", "未命名");
                    }
                    startActivity(userInfoIntent);
                }
                    break;
                }
                case GET_USERID_BY_PHONE:// 通过手机号获取用户信息，供提交使用
                    // The reply is a user id; -1 means the phone number is not registered.
                    int theId = Integer.parseInt(result);
                    if (theId == -1) {
                        // 对方未注册，保存临时授权信息
                        CommonUtil.showToast("您所添加的用户没有注册父母帮", Toast.LENGTH_LONG);
                        // For an unregistered number, a temporary invite record is saved instead,
                        // taking the phone (and for non-100 versions the name) from the input
                        // dialog.
                        List<AutorTempInfo> tempInfoList = new ArrayList<AutorTempInfo>();
                        AutorTempInfo autorTempInfo = new AutorTempInfo();
                        autorTempInfo.setCreateTime(DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
                        autorTempInfo.setMobilePhone(et_catt_contactNum.getText().toString().trim());
                        autorTempInfo.setStatus("0");
                        // Version 100 sends LanchFlag "0" with no name; other versions send the
                        // typed name and LanchFlag "1".
                        if (version_id == 100) {
                            autorTempInfo.setLanchFlag("0");
                            autorTempInfo.setUserID(userId);
                        } else {
                            autorTempInfo.setHisName(et_catt_contactName.getText().toString().trim());
                            autorTempInfo.setUserID(userId);
                            autorTempInfo.setLanchFlag("1");
                        }
                        tempInfoList.add(autorTempInfo);
                        AsyncWebRequest.getInstance("SaveAutorTempInfo", new String[] { "AutorTempInfo" }, mPostListener).execute(new Object[][] { { tempInfoList },
                                { ADD_USER_AUTHOR_INFO } });
                    } else {
                        // 注册了
                        AsyncWebRequest.getInstance("GetAttentionInfo", new String[] { "UserID", "PhoneNumber" }, mPostListener)
                                .execute(new Object[][] { { userId, et_catt_contactNum.getText().toString().trim() }, { GET_ATTENTION_INFO } });
                    }
                    break;
                case UPDATE_USER_AUTHOR_INFO:// 修改备注后返回
                    // On "1" the cache is deleted first, so getAllAttentionerInfo goes to the
                    // server instead of showing the old list.
                    if ("1".equals(result)) {
                        CommonUtil.showToast("备注设置成功", Toast.LENGTH_SHORT);
                        CacheUtils.deleteCacheFileByUrl("SearchLimitList" + userId);
                        getAllAttentionerInfo();
                    } else {
                        CommonUtil.showToast("备注设置失败", Toast.LENGTH_SHORT);
                    }
                    break;
                case ADD_USER_AUTHOR_INFO:// 添加关注人后返回
                    // Shared by the temporary-invite save and the SaveLimitInfo save, so both show
                    // the same success and failure toasts.
                    if ("1".equals(result)) {
                        CommonUtil.showToast("邀请提示已经发送到对方手机", Toast.LENGTH_SHORT);
                    } else {
                        CommonUtil.showToast("邀请发送失败", Toast.LENGTH_SHORT);
                    }
                    break;
                case GET_ATTENTION_INFO:// 添加的关注人在注册之后返回的信息
                    // 0, -2 and -4 are rejection codes shown from string resources; any other
                    // number is taken as the other user's id.
                    switch ((Integer.parseInt(result))) {
                    case 0:
                        CommonUtil.showToast(getString(R.string.add_author_error_tips1), Toast.LENGTH_SHORT);
                        break;
                    case -2:
                        CommonUtil.showToast(getString(R.string.add_author_error_tips2), Toast.LENGTH_SHORT);
                        break;
                    case -4:
                        CommonUtil.showToast(getString(R.string.add_author_error_tips3), Toast.LENGTH_SHORT);
                        break;
                    default:
                        // 可以授权
                        List<UserAuthorInfo> authorInfoList = null;
                        // The id goes in opposite directions by version. Example: own id 7, reply
                        // 42. With version 100 the record is UserID 42 and AuthorizerID 7;
                        // otherwise it is UserID 7 and AuthorizerID 42.
                        if (version_id == 100) {
                            authorInfoList = constructUserAuthorInfos(Integer.parseInt(result), userId);
                        } else {
                            authorInfoList = constructUserAuthorInfos(userId, Integer.parseInt(result));
                        }
                        // 保存授权信息
                        AsyncWebRequest.getInstance("SaveLimitInfo", new String[] { "LimitInfo" }, mPostListener).execute(new Object[][] { { authorInfoList },
                                { ADD_USER_AUTHOR_INFO } });
                    }
                    break;
                case GET_UUID_BY_MOBILEPHONE:
                    // The progress dialog was already ended at the top of onPost; dismissing it
                    // here again has no further visible effect.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // "-1" is shown as the other side's version being too old; any other reply is
                    // taken as the target id for the phone manager.
                    if ("-1".equals(result)) {
                        CommonUtil.showToast("对方版本过低", Toast.LENGTH_SHORT);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("touuid", result);
                        String fromuuid = sharedPref.getString("XMPP_USERNAME", "");
                        bundle.putString("fromuuid", fromuuid);
                        String userId_phoneNum = sharedPref.getString("userId_phoneNum", "");
                        // Takes the token after the first space of the stored "userId_phoneNum"
                        // value as the user's own phone; for example "12 555" gives "555".
                        String fromPhoneNum = userId_phoneNum.split(" ")[1];
                        bundle.putString("fromPhoneNum", fromPhoneNum);
                        // Reads the row again through positionId, which was set when the phone
                        // manage button was tapped.
                        UserAuthorInfo userAuthorInfo = userAuthorInfoList.get(positionId);
                        String toPhoneNum = userAuthorInfo.getMobilePhone();
                        bundle.putString("toPhoneNum", toPhoneNum);
                        if (userAuthorInfo.getHisName() != null && !"".equals(userAuthorInfo.getHisName())) {
                            bundle.putString("hisName", userAuthorInfo.getHisName());
                        } else {
                            bundle.putString("hisName", "未命名");
                        }
                        Intent phoneManageIntent = new Intent(getActivity(), UserPhoneManage.class);
                        phoneManageIntent.putExtras(bundle);
                        startActivity(phoneManageIntent);
                    }
                    break;
                default:
                    break;
                }
            }
        }
    };

    /**
     * Builds the single-element list that SaveLimitInfo expects, taking the phone and, for version
     * 101, the name from the last input dialog; the status starts at "0".
     */
    private List<UserAuthorInfo> constructUserAuthorInfos(int user, int authorId) {
        List<UserAuthorInfo> authorInfoList = new ArrayList<UserAuthorInfo>();
        UserAuthorInfo userAuthorInfo = new UserAuthorInfo();

        userAuthorInfo.setUserID(user);
        userAuthorInfo.setAuthorizerID(authorId);
        userAuthorInfo.setApplyTime(DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
        userAuthorInfo.setMobilePhone(et_catt_contactNum.getText().toString().trim());
        userAuthorInfo.setStatus("0");
        if (version_id == 101) {
            userAuthorInfo.setHisName(et_catt_contactName.getText().toString().trim());
            userAuthorInfo.setLanchFlag("1");
        } else {
            userAuthorInfo.setLanchFlag("0");
        }
        authorInfoList.add(userAuthorInfo);
        return authorInfoList;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.info(RemoteAssistFragment.class, "onResume");
        if(!loadAttentionerInfoOK){
            getAllAttentionerInfo();
            loadAttentionerInfoOK=true;
        }
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag makes the next onResume load again.
        loadAttentionerInfoOK=false;
        LogUtil.info(RemoteAssistFragment.class, "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            mPullRefreshListView.onRefreshComplete();
            CommonUtil.showToast("网络不可用", Toast.LENGTH_SHORT, getActivity());
        };
    };

    /**
     * Reads userAuthorInfoList on every call rather than holding its own copy, so it follows each
     * replacement of that field.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return userAuthorInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return userAuthorInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            ViewHold viewHold;
            // Inflates and caches the child views only for a new row; recycled rows take the
            // holder from the view tag.
            if (view == null) {
                view = inflater.inflate(R.layout.fragment_remote_assist_item, null);
                viewHold = new ViewHold();
                viewHold.userNameTextView = (TextView) view.findViewById(R.id.tv_attention_name);
                viewHold.userInfoTextView = (LinearLayout) view.findViewById(R.id.ll_user_message);
                viewHold.dailyDataTextView = (LinearLayout) view.findViewById(R.id.ll_daily_data);
                viewHold.phoneBookTextView = (LinearLayout) view.findViewById(R.id.ll_phone_book);
                viewHold.ofenSettingTextView = (LinearLayout) view.findViewById(R.id.ll_often_setting);
                viewHold.tv_catt_remind = (LinearLayout) view.findViewById(R.id.ll_catt_remind);
                viewHold.ll_phone_manage = (LinearLayout) view.findViewById(R.id.ll_phone_manage);
                viewHold.tv_app_recommend = (LinearLayout) view.findViewById(R.id.ll_app_recommend);
                view.setTag(viewHold);
            } else {
                viewHold = (ViewHold) view.getTag();
            }

            UserAuthorInfo userAuthorInfo = userAuthorInfoList.get(position);
            String hisName = userAuthorInfo.getHisName();
            if (hisName != null && !"".equals(hisName)) {
                viewHold.userNameTextView.setText(userAuthorInfo.getHisName());
            } else {
                // Unnamed entries show the placeholder followed by the phone number in brackets,
                // for example "未命名(555)".
                viewHold.userNameTextView.setText("未命名" + "(" + userAuthorInfo.getMobilePhone() + ")");
            }

            // Listeners are rebuilt on every bind so that each one captures the position the
            // recycled view now shows, and it copies that position to positionId when fired.
            viewHold.userNameTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    positionId = position;
                    View dialogView = initDataInputDialog(R.layout.dialog_child_addcontact, new DataDialogListener(1), 1);
                    alertDialog = DialogUtil.showDialog(getActivity(), dialogView, true);
                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });
            viewHold.ll_phone_manage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positionId = position;
                    goToPhoneManage();
                }
            });
            viewHold.userInfoTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positionId = position;
                    getUserInfo();
                }
            });
            viewHold.ofenSettingTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positionId = position;
                    getToSetting();
                }
            });
            viewHold.dailyDataTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positionId = position;
                    goToDalyData();
                }
            });
            viewHold.phoneBookTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positionId = position;
                    goToPhoneBook();
                }
            });
            viewHold.tv_catt_remind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positionId = position;
                    goToRemind();
                }
            });
            viewHold.tv_app_recommend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positionId = position;
                    goToRecommend();
                }
            });
            return view;
        }

        /**
         * Holds the row's name label and its seven action areas, so recycled rows skip
         * findViewById.
         */
        class ViewHold {
            TextView userNameTextView;

            LinearLayout userInfoTextView;
            LinearLayout dailyDataTextView;
            LinearLayout phoneBookTextView;
            LinearLayout ofenSettingTextView;
            LinearLayout tv_catt_remind;
            LinearLayout ll_phone_manage;
            LinearLayout tv_app_recommend;

        }
    }
}
