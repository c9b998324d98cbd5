/*
 * Base for the app's paged fragments that keeps login, version and network state current and
 * reports when a page is shown or hidden. onCreate reads the "catt_config" preferences and takes
 * the page name from the subclass's setPageName. onResume, and each setUserVisibleHint(true),
 * re-read user_id so subclasses see the latest login. setUserVisibleHint also toggles
 * isAllowLoadData and sends AppTrack page events. This class only ever sets isInitViewCompleted to
 * false, in onCreate and onStop; CommonToolsFragment, for one, sets it true after inflating its
 * views.
 */
package cn.solretec.healthmanager.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.solretec.healthmanager.AppTrack;
import cn.solretec.healthmanager.HealthApplication;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.activity.SignUpActivity;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.utils.LogUtil;

/**
 * 对Fragment的基本生命周期进行了子类无需关心的处理
 * 记录了一些重要的基础属性
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * True only while the page is visible; subclasses test it before loading data when their views
     * are built.
     */
    public boolean isAllowLoadData;
    public boolean isInitViewCompleted;
    public int version_id;// 版本id
    /**
     * -1 means not logged in, which is also the default when user_id is missing from the
     * preferences.
     */
    public int userId;// 用户登录id，注册成功后会获得
    public boolean isNetConnected;
    public SharedPreferences sharedPref;

    private String thePageName;// 被统计的页面的名字，如“新闻页面”
    private boolean appared = false;// 显示过了没，因为程序刚启动setUserVisibleHint就被调用了

    /**
     * Called once in onCreate; a null result turns off the AppTrack events in setUserVisibleHint.
     */
    public abstract String setPageName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPref = getActivity().getSharedPreferences("catt_config", Context.MODE_PRIVATE);
        version_id = sharedPref.getInt("version_id", -1);
        userId = sharedPref.getInt("user_id", -1);// 每次fragment被初始化都会更新登录状况
        thePageName = setPageName();
        isInitViewCompleted = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        userId = sharedPref.getInt("user_id", -1);// 每次fragment被重建都会更新登录状况
    }

    @Override
    public void onStop() {
        super.onStop();
        isInitViewCompleted = false;
    }

    /**
     * 必须设置预加载参数，isVisibleToUser代表是否被预加载 预加载时，oncreate和onCreateView一定被执行
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            appared = true;// 至少显示过一次
            isAllowLoadData = true;// 已经展示，允许加载数据
            if (thePageName != null) {
                // Codes 10 and 11 are sent for shown and hidden. Because appared must be true
                // before a hide is reported, a false hint that arrives before the page has ever
                // appeared reports nothing.
                AppTrack.onPageSwitch(10, thePageName,
                        HealthApplication.getInstance(), false);
                LogUtil.info(BaseFragment.class, thePageName + "展示出来");
            }
            // Refreshed only when the page becomes visible, not when the network changes
            // afterwards.
            isNetConnected = CommonUtil.isNetConnected(getActivity());
            // ViewPager shows its first page before the fragment is created: onCreate reads it then.
            if (sharedPref != null) {
                userId = sharedPref.getInt("user_id", -1);// 每次fragment被显示都会更新登录状况
            }
        } else {
            isAllowLoadData = false;// 不可视，不允许加载数据
            if (thePageName != null && appared) {
                AppTrack.onPageSwitch(11, thePageName,
                        HealthApplication.getInstance(), false);
                LogUtil.info(BaseFragment.class, thePageName + "不可见");
                appared = false;
            }
        }
    }

    /** 标题栏右侧的签到入口（老人的数据页与子女的首页）：点击交给onClick，由它调用startSignUp */
    protected void showSignUpEntry(View rootView) {
        TextView tv_catt_right = (TextView) rootView.findViewById(R.id.tv_catt_right);
        tv_catt_right.setText("签到");
        // setCompoundDrawables needs explicit bounds, so the icon is given its intrinsic width and
        // height or it would not be drawn at size.
        Drawable signUp = getResources().getDrawable(R.drawable.icon_sign_up_enter);
        signUp.setBounds(0, 0, signUp.getIntrinsicWidth(), signUp.getIntrinsicHeight());
        tv_catt_right.setCompoundDrawables(signUp, null, null, null);
        tv_catt_right.setOnClickListener(this);
    }

    protected void startSignUp() {
        Intent intent = new Intent(getActivity(), SignUpActivity.class);
        intent.putExtra("todayScore", 1);
        intent.putExtra("tommoScore", 2);
        startActivity(intent);
    }
}
