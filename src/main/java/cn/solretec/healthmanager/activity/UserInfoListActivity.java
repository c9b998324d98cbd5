/*
 * Shows one user's profile fields, starting from the UserInfo passed in the intent. onCreate picks
 * the parent (100) or child (101) layout, reads the userId and userInfo extras, binds the views
 * and fills them. The edit button opens UserInfoRecordActivity for a result and removes the cached
 * GetPersonInfo file for this user. A result code of 1 then calls getUserInfo, whose reply arrives
 * in mPostListener, is parsed from JSON into userInfo and is shown again. setItemValue also turns
 * the province, city and district ids into an area name through DialogCityDBUtil, whose database
 * is shut down in onDestroy.
 */
package cn.solretec.healthmanager.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.bean.UserInfo;
import cn.solretec.healthmanager.db.DialogCityDBUtil;
import cn.solretec.healthmanager.fragment.UserCenterFragment;
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.CacheUtils;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.view.VerticalRulerView;
import cn.solretec.healthmanager.utils.LogUtil;
import cn.solretec.healthmanager.utils.OnPostListener;

import com.alibaba.fastjson.JSON;

/**
 * 显示当前用户的详细信息
 */
public class UserInfoListActivity extends BaseActivity {

    /**
     * -1 when the starting intent has no userId extra.
     */
    private int userId;
    private TextView tv_catt_left;
    private TextView tv_catt_title;
    private TextView tv_catt_right;
    /**
     * Replaced whenever a server reply parses into a UserInfo.
     */
    private UserInfo userInfo;
    private TextView tv_name;
    private TextView tv_sex;
    private TextView tv_age;
    private TextView tv_mobilephone;
    private TextView tv_address;
    private TextView tv_birthday;
    private TextView tv_telephone;
    private TextView tv_medical_history;
    private TextView tv_height;
    private TextView tv_weight;
    /**
     * 由用户所在地区代码转换而成的汉字信息
     */
    private String areaDesc;

    OnPostListener mPostListener = new OnPostListener() {

        public void onPost(String result, int requestTpye, Context activity) {
            // Calls the base listener first, with this activity as the context.
            super.onPost(result, requestTpye, UserInfoListActivity.this);
            // A null reply is only logged, and the screen keeps its current values.
            if (result == null) {
                LogUtil.info(UserCenterFragment.class, "服务器连接异常");
            } else {
                try {
                    // If parsing throws, userInfo keeps its old value. The catch also covers
                    // errors thrown while filling the views.
                    userInfo = JSON.parseObject(result, UserInfo.class);
                    setItemValue(userInfo);
                } catch (Exception e) {
                    LogUtil.info(UserInfoListActivity.class, "JSON转为UserInfo时出现异常，异常信息为:"
                            + e.toString());
                    e.printStackTrace();
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only 100 and 101 set a layout, and initView needs one of them to find its views.
        switch (version_id) {
        case 100:
            setContentView(R.layout.activity_userinfo_list_parent);
            break;
        case 101:
            setContentView(R.layout.activity_userinfo_list_childs);
            break;
        }

        userId = getIntent().getIntExtra("userId", -1);
        // Must be non-null, because setItemValue reads its fields directly.
        userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
        this.initView(version_id);

        this.setItemValue(userInfo);


    }

    /**
     * 编辑页返回修改结果后重新获取用户信息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 from the edit screen triggers a reload, and the request code is not
        // checked.
        if (resultCode == 1) {
            getUserInfo(userId);
        }
    }

    /**
     * init the contentview
     */
    private void initView(int version_id) {
        tv_name = (TextView) findViewById(R.id.name);
        tv_sex = (TextView) findViewById(R.id.sex);
        tv_age = (TextView) findViewById(R.id.age);
        tv_mobilephone = (TextView) findViewById(R.id.mobilephone);
        tv_address = (TextView) findViewById(R.id.adress);
        tv_birthday = (TextView) findViewById(R.id.birthday);
        tv_telephone = (TextView) findViewById(R.id.telephone);
        tv_medical_history = (TextView) findViewById(R.id.medical_history);
        tv_catt_title = (TextView) findViewById(R.id.tv_catt_title);
        tv_catt_title.setText("个人信息");
        tv_height = (TextView) findViewById(R.id.height);
        tv_weight = (TextView) findViewById(R.id.weight);
        // Version 100 shows the text label with a vertical line drawable and 8dp padding. The
        // other version shows only the edit icon, with -2dp padding.
        if (version_id == 100) {
            tv_catt_left = (TextView) findViewById(R.id.tv_catt_left);
            tv_catt_right = (TextView) findViewById(R.id.tv_catt_right);
            tv_catt_right.setText("编辑");
            Drawable drawable = getResources().getDrawable(
                    R.drawable.line_vertical_login_parent);
            // setCompoundDrawables draws using the drawable's bounds, so the bounds are set to its
            // intrinsic size first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            tv_catt_right.setCompoundDrawables(drawable, null, null, null);
            tv_catt_right.setCompoundDrawablePadding(
                    VerticalRulerView.dip2px(this, 8));
        } else {
            tv_catt_left = (TextView) findViewById(R.id.tv_catt_left);
            tv_catt_right = (TextView) findViewById(R.id.tv_catt_right);
            tv_catt_right.setText("");
            Drawable drawable = getResources().getDrawable(
                    R.drawable.edit);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            tv_catt_right.setCompoundDrawables(drawable, null, null, null);
            tv_catt_right.setCompoundDrawablePadding(
                    VerticalRulerView.dip2px(this, -2));
        }

        tv_catt_left.setOnClickListener(this);
        tv_catt_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.tv_catt_left:
            finish();
            break;
        case R.id.tv_catt_right:

                // Passes the current userInfo, the resolved areaDesc and userId to the edit
                // screen. Request code 0 brings its result back to onActivityResult.
                Intent intent = new Intent(UserInfoListActivity.this,
                        UserInfoRecordActivity.class);
                intent.putExtra("userInfo", userInfo);
                intent.putExtra("areaDesc", areaDesc);
                intent.putExtra("userId", userId);
                intent.putExtra("formOtherPage", "formUserCenter");
                startActivityForResult(intent, 0);
                // The cache name is the request name plus the id, for example user 42 gives
                // "GetPersonInfo42".
                String userInfoXmlFileName = "GetPersonInfo" + userId;
                CacheUtils.deleteCacheFileByUrl(userInfoXmlFileName);
                // 重置上次获取天气的时间，以便再次获取天气
                sharedPref.edit().putLong("lastGetWeatherTime", 0).commit();
            
            break;
        }
    }

    @Override
    public String setPageName() {
        String pageName = "";
        if (version_id == 100) {
            pageName = "父母版个人信息列表";
        } else {
            pageName = "子女版个人信息列表";
        }
        return pageName;
    }



    /**
     * The single value userId fills the parameters named by MyConst.getUserInfo_args. The reply
     * goes to mPostListener.
     */
    private void getUserInfo(int userId) {
        AsyncWebRequest asyncWebRequest = AsyncWebRequest.getInstance("GetPersonInfo",
                MyConst.getUserInfo_args, mPostListener);
        asyncWebRequest.execute(new Object[][] { { userId } });

    }


    private void setItemValue(UserInfo userInfo) {
        tv_name.setText(userInfo.getUserName());
        // "0" shows female, and any other value, null included, shows male.
        tv_sex.setText("0".equals(userInfo.getSex()) ? "女" : "男");
        tv_age.setText(userInfo.getAge());
        tv_mobilephone.setText(userInfo.getMobilePhone());
        tv_address.setText(userInfo.getAddress());
        tv_birthday.setText(userInfo.getBirthday());
        tv_telephone.setText(userInfo.getHomePhone());
        tv_medical_history.setText(userInfo.getMedicalHistory());
        String height = userInfo.getHeight();
        String weight = userInfo.getWeight();
        // A null or empty height or weight leaves that text as it was. Otherwise a unit is added,
        // so "170" becomes "170 cm".
        if (height != null && !"".equals(height)) {
            tv_height.setText(userInfo.getHeight() + " cm");
        }
        if (weight != null && !"".equals(weight)) {
            tv_weight.setText(userInfo.getWeight() + " kg");
        }
        try {
            // Opens the city database before the lookup, and onDestroy shuts it down.
            DialogCityDBUtil.initDialogCityDB(this);
            // Uses the description of the first area matching the three ids.
            areaDesc = DialogCityDBUtil.getAreaInfoByCode(this,
                    userInfo.getProvinceID() + userInfo.getCityID()
                            + userInfo.getDistrictID()).get(0).getDesc();
            // Removes the hyphens from the area description and adds the street address after it.
            // If the lookup fails, the catch keeps the plain address set above and areaDesc keeps
            // its earlier value.
            tv_address.setText(areaDesc.replace("-", "")
                    + userInfo.getAddress());
        } catch (Exception e) {
            LogUtil.info(UserInfoListActivity.class, "数据异常" + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogCityDBUtil.shutDownDatabase();
    }
}
