/*
 * Shows and saves a user's settings on one of three screens chosen in onCreate: a remote screen
 * for another person when a hisName extra is present, otherwise a parent or child screen picked by
 * version_id. initData fetches the stored config, and mPostListener.onPost receives every server
 * reply, routing on the request code to fill the widgets; on the remote screen it also chains a
 * fetch of the index rules. Local toggles and child pickers save at once through saveUserConfig.
 * The remote screen saves only from its confirm button, which runs saveUserConfig and then
 * saveRemoteSettingConfig in sequence. The fields remoteSettings, type1, type2, tspl and tstj are
 * shared between the click handlers, the picker listener and the reply handler.
 */
package cn.solretec.healthmanager.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.bean.ConfigInfo;
import cn.solretec.healthmanager.bean.RemoteSettingConfig;
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.utils.DialogUtil;
import cn.solretec.healthmanager.utils.LogUtil;
import cn.solretec.healthmanager.utils.OnPostListener;
import cn.solretec.healthmanager.view.GetPickResultListener;
import cn.solretec.healthmanager.view.MyPopupWindow;

import com.alibaba.fastjson.JSONArray;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：我的设置界面
 */
public class SettingActivity extends BaseActivity {
    /* 保存配置信息 */
    private static final int SAVE_CONFIG_INFO = 100;
    /* 获取配置信息 */
    private static final int GET_CONFIG_INFO = 101;
    /* 保存代谢规则配置信息 */
    private static final int SAVE_REMIND_SETTING = 102;
    /* 获取代谢规则配置信息 */
    private static final int GET_INDEX_RULE_INFO = 103;
    private TextView tv_catt_title; // 标题
    private ToggleButton tb_my_remain; // 我的消息提醒开关
    private ToggleButton tb_auto_update; // 自动更新开关
    private RadioGroup rg_catt_remind; // 代谢指标提醒
    private RadioButton rb_catt_rb1, rb_catt_rb2; // 周期性提醒、按需提醒
    private EditText et_catt_canqian, // 餐前血糖
            et_catt_canhou, // 餐后血糖
            et_catt_bloodpressure_high, // 血压收缩压
            et_catt_bloodpressure_low, // 血压舒张压
            et_catt_heartrate_ceiling, // 心率上限
            et_catt_heartrate_minimum;// 心率下限
    private TextView tv_clew_frequency, tv_clew_way;
    private Button bt_confirm_update;// 保存并更新
    /**
     * Null until a GET_INDEX_RULE_INFO reply parses, and the confirm button refuses to save while
     * it is null. saveRemoteSettingConfig edits these records in place and sends the whole list
     * back.
     */
    private List<RemoteSettingConfig> remoteSettings;
    /**
     * Replaced by each new progress dialog. Whichever reply ends a request sequence closes the
     * dialog stored here, so on the remote screen one dialog stays open across two chained
     * requests.
     */
    private AlertDialog progressDialog;
    /**
     * Holds the last popup opened so onKeyDown can dismiss it when back is pressed.
     */
    private MyPopupWindow window;
    /**
     * Picker codes for the on-demand reminder: type1 "0" or "1" stands for a repeat cycle of 7 or
     * 14, and type2 "0", "1" or "2" for 2, 3 or 4 times. Both stay empty until a reply or the
     * picker sets them, and an empty code leaves the matching record value untouched on save.
     */
    private String type1 = "", type2 = "";
    private String hisName;
    /**
     * Built from the int extra, so a missing extra gives the string "-1". It hides the base class
     * field of the same name, which the rule requests reach through SettingActivity.super.userId.
     */
    private String userId;
    /**
     * Current child-screen frequency and way codes. They are handed to their pickers and updated
     * from the config reply or from a picker result.
     */
    private String tspl = "", tstj = "";
    /*
     * TextWatcher实例 主要作用: 给输入框添加小数点限制
     */
    TextWatcher textWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        // Works on a snapshot taken before any delete, so the indexes refer to the text as it was.
        // Example: "12.34" gives posDot 2 with two digits after it, so the character at index 4 is
        // removed, leaving "12.3". A leading dot, as in ".5", is removed to give "5". Each delete
        // re-enters afterTextChanged, which rechecks the shortened text.
        public void afterTextChanged(Editable editable) {
            String temp = editable.toString();
            // 点在的位置
            int posDot = temp.indexOf(".");
            if (posDot >= 0) {
                // 当最开始输入的点的时候将其删除
                if (posDot == 0) {
                    editable.delete(0, 1);
                }
                // 保留小数点后一位
                if (temp.length() - posDot - 1 > 1) {
                    editable.delete(posDot + 2, posDot + 3);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presence of hisName decides the layout here and selects the remote branches in
        // initView, saveUserConfig and onPost.
        hisName = getIntent().getStringExtra("hisName");
        if (hisName != null) {
            setContentView(R.layout.activity_remote_manage_setting);
        } else {
            // 判断是否是家长，若是家长，设置自动更新;孩子，设置提醒时间和方式
            if (version_id == 100) {
                setContentView(R.layout.activity_user_setting_parent);
            } else {
                setContentView(R.layout.activity_user_setting_child);
            }
        }
        userId = getIntent().getIntExtra("userId", -1) + "";
        // initView must run after setContentView because it looks up ids that exist only in the
        // chosen layout. It must also run before initData, whose reply writes into those views.
        initView();
        initData();
    }

    /**
     * 初始化数据，根据配置信息初始化
     */
    private void initData() {
        // The dialog stays open until the reply arrives; on the remote screen it closes only after
        // the chained rule fetch returns. The request's second row carries GET_CONFIG_INFO, the
        // code mPostListener.onPost switches on.
        progressDialog = DialogUtil.startProgressDialog(this, R.layout.progress_dialog, null);
        /*
         * 获取用户配置信息
         */
        AsyncWebRequest.getInstance("GetConfigInfo", new String[]{"UserID", "AppID"}, mPostListener)
                .execute(new Object[][]{{userId, MyConst.APP_ID}, {GET_CONFIG_INFO}});
    }

    /**
     * Binds only the widgets the chosen layout has. The remote screen gets the toggles, the
     * confirm button, six value fields and the reminder radios; the parent screen gets the
     * auto-update toggle; the child screen gets the frequency and way rows. Fields for the other
     * screens stay null, so any code that touches them must follow the same hisName and version_id
     * branches.
     */
    private void initView() {
        tv_catt_title = (TextView) findViewById(R.id.tv_catt_title);
        tv_catt_title.setText("我的设置");
        tb_my_remain = (ToggleButton) findViewById(R.id.tb_my_remain);
        tb_my_remain.setOnClickListener(this);
        // The right title action is hidden on every screen, while the left one finishes the
        // activity through onClick.
        findViewById(R.id.tv_catt_right).setVisibility(View.GONE);
        findViewById(R.id.tv_catt_left).setOnClickListener(this);
        if (hisName != null) {
            tb_auto_update = (ToggleButton) findViewById(R.id.tb_auto_update);
            tb_auto_update.setOnClickListener(this);
            // Replaces the title set above with the other person's name.
            tv_catt_title.setText(hisName + "的常用设置");
            bt_confirm_update = (Button) findViewById(R.id.bt_confirm_update);
            bt_confirm_update.setOnClickListener(this);
            et_catt_canqian = (EditText) findViewById(R.id.et_catt_canqian);
            /* 给餐前血糖设置监听,限定输入的小数点后面只能一位 */
            et_catt_canqian.addTextChangedListener(textWatcher);
            et_catt_canhou = (EditText) findViewById(R.id.et_catt_canhou);
            /* 给餐后血糖设置监听,限定输入的小数点后面只能一位 */
            et_catt_canhou.addTextChangedListener(textWatcher);
            et_catt_bloodpressure_high = (EditText) findViewById(R.id.et_catt_bloodpressure_high);
            et_catt_bloodpressure_low = (EditText) findViewById(R.id.et_catt_bloodpressure_low);
            et_catt_heartrate_ceiling = (EditText) findViewById(R.id.et_catt_heartrate_ceiling);
            et_catt_heartrate_minimum = (EditText) findViewById(R.id.et_catt_heartrate_minimum);
            rg_catt_remind = (RadioGroup) findViewById(R.id.rg_catt_remind);
            rb_catt_rb1 = (RadioButton) findViewById(R.id.rb_catt_rb1);
            rb_catt_rb2 = (RadioButton) findViewById(R.id.rb_catt_rb2);
            // Only the on-demand radio opens the picker; choosing the periodic radio needs no
            // extra input.
            rb_catt_rb2.setOnClickListener(this);
        } else {
            // 判断是否是家长，若是家长，设置自动更新;孩子，设置提醒时间和方式
            if (version_id == 100) {
                tb_auto_update = (ToggleButton) findViewById(R.id.tb_auto_update);
                tb_auto_update.setOnClickListener(this);
            } else {
                tv_clew_frequency = (TextView) findViewById(R.id.tv_clew_frequency);
                findViewById(R.id.rl_clew_frequency).setOnClickListener(this);
                tv_clew_way = (TextView) findViewById(R.id.tv_clew_way);
                findViewById(R.id.rl_clew_way).setOnClickListener(this);
            }
        }
    }

    /**
     * 描述:展示按需提醒的周期和次数选择滑轮
     *
     * @Title: showTimeSelectPopuwindow
     * @return: void
     */
    private void showTimeSelectPopuwindow() {
        // Opens the wheel with the current type1 and type2 codes. The choice comes back through
        // MyPickResultListener under pick_remind_frequency_layout.
        window = new MyPopupWindow(this, new MyPickResultListener(),
                R.layout.pick_remind_frequency_layout, version_id, null, new String[]{type1, type2});
        window.setBackgroundDrawable(new BitmapDrawable());
        // Anchors the popup at the bottom center of the root view with id main.
        window.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // 将虚拟键盘隐藏起来
        CommonUtil.closeKeyBoard(this);
    }

    /**
     * 描述：实现OnClickListener的onClick方法
     *
     * @param v
     * @return: void
     */
    @Override
    public void onClick(View v) {
        boolean netFlag = false;
        switch (v.getId()) {
            case R.id.tv_catt_left:
                finish();
                break;
            case R.id.tb_my_remain: // 我的消息提醒开关
                netFlag = CommonUtil.isNetConnected(this);// 检测网络连接情况
                // A ToggleButton flips its own state before the click reaches this handler. With
                // no network the state is flipped back, leaving the switch as it was.
                if (!netFlag) { // 若无网络，开关状态回到之前的状态
                    CommonUtil.showToast("亲，您的网络连接有问题哦！", Toast.LENGTH_SHORT);
                    tb_my_remain.setChecked(!tb_my_remain.isChecked());// 设置开启、关闭
                } else {
                    // 先保存用户配置信息
                    if (hisName == null) {
                        // saveUserConfig reads the toggle's new state. The sharedPref copy is
                        // written as soon as the request starts, not after its reply. On the
                        // remote screen nothing is sent from this case; the state goes out with
                        // the next confirm.
                        saveUserConfig();
                        // 获取开关的状态，并将改变的状态保存到sp中
                        sharedPref.edit()
                                .putString("RemindSwitch", tb_my_remain.isChecked() ? "1" : "0")
                                .commit();
                    }
                }
                break;
            case R.id.tb_auto_update: // 是否自动更新的开关
                netFlag = CommonUtil.isNetConnected(this);// 检测网络连接情况
                if (!netFlag) { // 若无网络，开关状态回到之前的状态
                    CommonUtil.showToast("亲，您的网络连接有问题哦！", Toast.LENGTH_SHORT);
                    tb_auto_update.setChecked(!tb_auto_update.isChecked());// 设置开启、关闭
                } else {
                    // 非远程设置时保存用户配置信息
                    if (hisName == null) {
                        // saveUserConfig sends the reminder switch together with the auto-update
                        // switch, so both current states go out on this change.
                        saveUserConfig();
                        // 获取开关的状态，并将改变的状态保存到sp中
                        sharedPref
                                .edit()
                                .putString("AutoAuthorizeModify",
                                        tb_auto_update.isChecked() ? "1" : "0").commit();
                    }
                }
                break;
            case R.id.rb_catt_rb2: // 按需提醒
                // Reopens the wheel on every tap, even when the radio was already checked.
                showTimeSelectPopuwindow();
                break;
            case R.id.bt_confirm_update:// 保存并更新
                // The checks run in order, so saving starts only when there is a network, the
                // rules are loaded and the inputs are valid. remoteSettings stays null until the
                // rule fetch succeeds, which means there are no records to fill yet.
                netFlag = CommonUtil.isNetConnected(this);// 检测网络连接情况
                if (!netFlag) { // 若无网络，提示用户
                    CommonUtil.showToast("亲，您的网络连接有问题哦！", Toast.LENGTH_SHORT);
                } else if (remoteSettings == null) {
                    CommonUtil.showToast("数据加载失败，请稍后重试", Toast.LENGTH_SHORT);
                } else if (checkRemoteSettingInfos()) { // 若网络正常，判断控件内容是否合法
                    // 合法，向服务器提交配置信息
                    saveUserConfig();
                }
                break;
            // 孩子端提醒频率和提醒途径
            case R.id.rl_clew_frequency:
                // Passes the current tspl code to the picker. The chosen result is saved at once
                // in MyPickResultListener.
                window = new MyPopupWindow(this, new MyPickResultListener(),
                        R.layout.pick_frequency_layout, version_id, null, new String[]{tspl});
                window.setBackgroundDrawable(new BitmapDrawable());
                window.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.rl_clew_way:
                // Passes the current tstj code to the picker, and the chosen result is saved at
                // once in the same way.
                window = new MyPopupWindow(this, new MyPickResultListener(),
                        R.layout.pick_way_layout, version_id, null, new String[]{tstj});
                window.setBackgroundDrawable(new BitmapDrawable());
                window.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * 描述:设置此类所在页面的页面名称
     *
     * @Title: setPageName
     * @return: String
     */
    @Override
    public String setPageName() {
        return "我的设置界面";
    }

    /**
     * 描述：保存用户配置信息
     *
     * @return: void
     */
    private void saveUserConfig() {
        // Builds a single ConfigInfo holding only the fields the current screen owns, then posts
        // it as a one-element list. The remind switch is always set. Auto-update is set on the
        // remote and parent screens, while the child screen sends its frequency and way codes
        // instead.
        List<ConfigInfo> confList = new ArrayList<ConfigInfo>();
        ConfigInfo configInfo = new ConfigInfo();
        boolean ischecked = tb_my_remain.isChecked();
        if (ischecked) {
            configInfo.setRemindSwitch("1");
        } else {
            configInfo.setRemindSwitch("0");
        }

        // On the remote screen tb_auto_update was bound in initView, so it can be read here.
        if (hisName != null) {
            boolean updateIsChecked = tb_auto_update.isChecked();
            if (updateIsChecked) {
                configInfo.setAutoAuthorizeModify("1");
            } else {
                configInfo.setAutoAuthorizeModify("0");
            }
        } else {
            // version_id 101 reads the child rows' tags; any other value takes the parent branch
            // and reads the auto-update toggle.
            if (version_id == 101) {
                // The tags hold the codes, not the displayed text. Before GET_CONFIG_INFO or a
                // picker has set a tag, the field is left unset.
                if (tv_clew_frequency.getTag() != null) {
                    configInfo.setRemindFrequency(tv_clew_frequency.getTag() + "");
                }
                if (tv_clew_way.getTag() != null) {
                    configInfo.setRemaindWays(tv_clew_way.getTag() + "");
                }
            } else {
                boolean updateIsChecked = tb_auto_update.isChecked();
                if (updateIsChecked) {
                    configInfo.setAutoAuthorizeModify("1");
                } else {
                    configInfo.setAutoAuthorizeModify("0");
                }
            }
        }
        confList.add(configInfo);
        // Stored in progressDialog so that the SAVE_CONFIG_INFO reply can close it, or on the
        // remote screen the later SAVE_REMIND_SETTING reply.
        progressDialog = DialogUtil.startProgressDialog(this, R.layout.progress_dialog, "正在努力提交数据...");
        // The values in the first row follow the order of the names AppID, UserID, ConfigInfo. The
        // second row carries SAVE_CONFIG_INFO for onPost.
        AsyncWebRequest.getInstance("SaveConfigInfo", new String[]{"AppID", "UserID", "ConfigInfo"},
                mPostListener).execute(new Object[][]{{MyConst.APP_ID, userId, confList},
                {SAVE_CONFIG_INFO}});
    }

    /**
     * 描述：判断监护人远程查看到的代谢规则数据是否完整合法
     *
     * @Title: checkRemoteSettingInfos
     * @return: boolean
     */
    private boolean checkRemoteSettingInfos() {
        // Checks the groups in the order glucose, blood pressure, heart rate and shows a toast
        // only for the first group that fails. valid becomes true only when all three groups pass.
        // Glucose must be above 0 and at most 30, blood pressure an integer from 1 to 300, and
        // heart rate an integer from 10 to 200 inclusive. The blank checks come before the parses,
        // so && short-circuiting stops at an empty field. Example: canqian "0" fails at glucose
        // even when the later fields are blank.
        boolean valid = false;
        String canqian = et_catt_canqian.getText().toString();
        String canhou = et_catt_canhou.getText().toString();
        String gaoya = et_catt_bloodpressure_high.getText().toString();
        String diya = et_catt_bloodpressure_low.getText().toString();
        String xinlvHigh = et_catt_heartrate_ceiling.getText().toString();
        String xinlvLow = et_catt_heartrate_minimum.getText().toString();
        // 检测血糖是否合法
        if (canqian != null && !"".equals(canqian.trim()) && canhou != null
                && !"".equals(canhou.trim()) && !(Double.parseDouble(canqian) <= 0)
                && !(Double.parseDouble(canqian) > 30) && !(Double.parseDouble(canhou) <= 0)
                && !(Double.parseDouble(canhou) > 30)) {
            // 检测血压是否合法
            if (gaoya != null && !"".equals(gaoya.trim()) && diya != null
                    && !"".equals(diya.trim()) && Integer.parseInt(gaoya) > 0
                    && Integer.parseInt(gaoya) <= 300 && Integer.parseInt(diya) > 0
                    && Integer.parseInt(diya) <= 300) {
                // 检测心率是否合法
                if (xinlvHigh != null && !"".equals(xinlvHigh.trim()) && xinlvLow != null
                        && !"".equals(xinlvLow.trim()) && Integer.parseInt(xinlvHigh) >= 10
                        && Integer.parseInt(xinlvHigh) <= 200 && Integer.parseInt(xinlvLow) >= 10
                        && Integer.parseInt(xinlvLow) <= 200) {
                    valid = true;
                } else {
                    CommonUtil.showToast("心率输入不合法，参考范围(10~200)", Toast.LENGTH_SHORT);
                }
            } else {
                CommonUtil.showToast("血压输入不合法，参考范围(0~300)", Toast.LENGTH_SHORT);
            }
        } else {
            CommonUtil.showToast("血糖输入不合法，参考范围(0~30)", Toast.LENGTH_SHORT);
        }
        return valid;
    }

    /**
     * 描述:保存代谢规则，从各输入控件取值写入集合后提交服务器
     *
     * @Title: saveRemoteSettingConfig
     * @return: void
     */
    private void saveRemoteSettingConfig() {
        // Applies the screen's values to every record loaded from the server, changing
        // remoteSettings in place. Periodic writes TypeID "0" and leaves cycle and times as
        // loaded. On-demand writes "1" and decodes type1 and type2; for example, type1 "1" with
        // type2 "2" gives RepeatCycle 14 and Times 4. No new dialog is opened here, because the
        // one from saveUserConfig is still showing until SAVE_REMIND_SETTING closes it.
        int radioId = rg_catt_remind.getCheckedRadioButtonId();
        for (RemoteSettingConfig remoteSettingConfig : remoteSettings) {
            if (radioId == R.id.rb_catt_rb1) {
                remoteSettingConfig.setTypeID("0"); // 周期性提醒
            } else {
                remoteSettingConfig.setTypeID("1"); // 按需提醒
                // An empty or unknown type1 sets no cycle, so the value from the last load stays;
                // type2 works the same way for times.
                if ("0".equals(type1)) {
                    remoteSettingConfig.setRepeatCycle(7);
                } else if ("1".equals(type1)) {
                    remoteSettingConfig.setRepeatCycle(14);
                }

                if ("0".equals(type2)) {
                    remoteSettingConfig.setTimes(2);
                } else if ("1".equals(type2)) {
                    remoteSettingConfig.setTimes(3);
                } else if ("2".equals(type2)) {
                    remoteSettingConfig.setTimes(4);
                }
            }
            // IndexID picks which field fills which value: "1" and "2" take the two glucose highs,
            // "3" and "4" the blood pressure high and low, and "5" both heart rate bounds. Records
            // with any other id are sent unchanged.
            String IndexID = remoteSettingConfig.getIndexID();
            if ("1".equals(IndexID)) {
                remoteSettingConfig.setValueHigh(et_catt_canqian.getText().toString());
            } else if ("2".equals(IndexID)) {
                remoteSettingConfig.setValueHigh(et_catt_canhou.getText().toString());
            } else if ("3".equals(IndexID)) {
                remoteSettingConfig.setValueHigh(et_catt_bloodpressure_high.getText().toString());
            } else if ("4".equals(IndexID)) {
                remoteSettingConfig.setValueLow(et_catt_bloodpressure_low.getText().toString());
            } else if ("5".equals(IndexID)) {
                remoteSettingConfig.setValueHigh(et_catt_heartrate_ceiling.getText().toString());
                remoteSettingConfig.setValueLow(et_catt_heartrate_minimum.getText().toString());
            }
        }
        /*
         * 代谢规则配置信息提交服务器
         */
        AsyncWebRequest.getInstance("SaveIndexRuleInfo", new String[]{"IndexRuleInfo"},
                mPostListener).execute(new Object[][]{{remoteSettings}, {SAVE_REMIND_SETTING}});
    }

    /*
     * 监听点击返回键,处理弹出的popuwindow
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open popup first and is consumed. Only when no popup is showing does the
        // key fall through to the base handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (window != null) && window.isShowing()) {
            window.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 描述：POST请求回调类
     */
    OnPostListener mPostListener = new OnPostListener() {
        // The single callback for all four requests, where requestTpye is the code given in the
        // request's second row. Loading the remote screen runs GET_CONFIG_INFO, then
        // GET_INDEX_RULE_INFO. Saving on the remote screen runs SAVE_CONFIG_INFO, then
        // SAVE_REMIND_SETTING, then GET_INDEX_RULE_INFO again.
        public void onPost(String result, int requestTpye, Context activity) {
            super.onPost(result, requestTpye, SettingActivity.this);
            switch (requestTpye) {
                case SAVE_CONFIG_INFO:
                    // Any non-empty reply counts as success here, unlike SAVE_REMIND_SETTING,
                    // which needs exactly "1".
                    if (result != null && !"".equals(result)) {
                        // On the remote screen the rules are sent only after the config save
                        // returns, and the progress dialog is left open for that second request.
                        if (hisName != null) {
                            // 保存代谢规则数据
                            saveRemoteSettingConfig();
                        } else {
                            DialogUtil.endProgressDialog(progressDialog);
                        }
                    } else {
                        DialogUtil.endProgressDialog(progressDialog);
                        CommonUtil.showToast("服务器连接异常", Toast.LENGTH_SHORT);
                    }
                    break;
                case GET_CONFIG_INFO:
                    // On the remote screen the dialog stays open until GET_INDEX_RULE_INFO
                    // returns.
                    if (progressDialog != null && hisName == null) {
                        DialogUtil.endProgressDialog(progressDialog);
                    }
                    if (result != null) {
                        // The rule fetch starts before this reply is parsed, so it goes out even
                        // if parsing fails below. ParentID is this screen's userId from the
                        // intent, and ChildID is the base class's userId.
                        if (hisName != null) {
                            // 远程设置时继续获取代谢规则配置信息
                            AsyncWebRequest.getInstance("GetIndexRuleInfo",
                                    new String[]{"ParentID", "ChildID"}, mPostListener).execute(
                                    new Object[][]{{userId, SettingActivity.super.userId}, {GET_INDEX_RULE_INFO}});
                        }
                        // A parse failure is only logged and leaves configInfos null, so the
                        // switches keep their layout defaults.
                        List<ConfigInfo> configInfos = null;
                        try {
                            configInfos = JSONArray.parseArray(result,
                                    ConfigInfo.class);
                        } catch (Exception e) {
                            LogUtil.info(SettingActivity.class,
                                    "把结果转换为ConfigInfo时出现异常:" + e.toString());
                            e.printStackTrace();
                        }
                        /*
                         * 获取到用户配置信息后，设置我的消息提醒开关
                         */
                        if (configInfos != null && configInfos.size() >= 1) {
                            // Only the first record is read. Any value other than "0", including
                            // null, turns the switch on; the auto-update switch below follows the
                            // same rule.
                            String remindSwitch = configInfos.get(0).getRemindSwitch();
                            if ("0".equals(remindSwitch)) {
                                tb_my_remain.setChecked(false);
                            } else {
                                tb_my_remain.setChecked(true);
                            }
                            if (hisName != null) {
                                // 获取自动更新开关状态
                                String autoAuthorizeModify = configInfos.get(0)
                                        .getAutoAuthorizeModify();
                                if ("0".equals(autoAuthorizeModify)) {
                                    tb_auto_update.setChecked(false);
                                } else {
                                    tb_auto_update.setChecked(true);
                                }
                            } else {
                                if (version_id == 100) {
                                    // 获取自动更新开关状态
                                    String autoAuthorizeModify = configInfos.get(0)
                                            .getAutoAuthorizeModify();
                                    if ("0".equals(autoAuthorizeModify)) {
                                        tb_auto_update.setChecked(false);
                                    } else {
                                        tb_auto_update.setChecked(true);
                                    }
                                } else {
                                    // 获取提醒频率和提醒方式 0-每日；1-每周；2-每月
                                    String remindFrequency = configInfos.get(0)
                                            .getRemindFrequency();
                                    String remaindWays = configInfos.get(0).getRemaindWays();// 0-短信,push;1-短信;2-push
                                    // The codes are kept in tspl, tstj and the tags, so
                                    // saveUserConfig and the pickers see the server's values. An
                                    // unknown code leaves the row text as laid out.
                                    tspl = remindFrequency;
                                    tstj = remaindWays;
                                    tv_clew_frequency.setTag(remindFrequency);
                                    tv_clew_way.setTag(remaindWays);
                                    if ("0".equals(remindFrequency)) {
                                        tv_clew_frequency.setText("每日");
                                    } else if ("1".equals(remindFrequency)) {
                                        tv_clew_frequency.setText("每周");
                                    } else if ("2".equals(remindFrequency)) {
                                        tv_clew_frequency.setText("每月");
                                    }
                                    if ("0".equals(remaindWays)) {
                                        tv_clew_way.setText("短信,push");
                                    } else if ("1".equals(remaindWays)) {
                                        tv_clew_way.setText("短信");
                                    } else if ("2".equals(remaindWays)) {
                                        tv_clew_way.setText("push");
                                    }
                                }
                            }
                        }
                    } else {
                        if (progressDialog != null) {
                            DialogUtil.endProgressDialog(progressDialog);
                        }
                        CommonUtil.showToast("服务器连接异常", Toast.LENGTH_SHORT);
                    }
                    break;
                case SAVE_REMIND_SETTING:// 保存代谢规则配置信息
                    // Closes the dialog opened by saveUserConfig, which stayed open through
                    // SAVE_CONFIG_INFO.
                    DialogUtil.endProgressDialog(progressDialog);
                    if (result != null) {
                        // The rule save counts as successful only on the exact reply "1". After a
                        // successful save the rules are reloaded, so the fields show what the
                        // server stored.
                        if ("1".equals(result)) {
                            CommonUtil.showToast("数据提交成功！", Toast.LENGTH_SHORT);
                            /*
                             * 内存中的数据提交到服务器成功后，重新从服务器拿数据
                             */
                            AsyncWebRequest.getInstance("GetIndexRuleInfo",
                                    new String[]{"ParentID", "ChildID"}, mPostListener).execute(
                                    new Object[][]{{userId, SettingActivity.super.userId}, {GET_INDEX_RULE_INFO}});
                        } else {
                            CommonUtil.showToast("数据提交失败！", Toast.LENGTH_SHORT);
                        }
                    } else {
                        CommonUtil.showToast("服务器连接异常", Toast.LENGTH_SHORT);
                    }
                    break;
                case GET_INDEX_RULE_INFO:// 获取代谢规则配置信息
                    if (progressDialog != null) {
                        DialogUtil.endProgressDialog(progressDialog);
                    }
                    if (result != null) {
                        try {
                            // json字符串转换为List<RemoteSettingConfig>集合
                            remoteSettings = JSONArray.parseArray(
                                    result, RemoteSettingConfig.class);
                            // 判断服务器返回集合中是否有内容
                            if (remoteSettings.size() > 0) {
                                // The first record alone sets the radio. For on-demand it also
                                // reverses the mapping in saveRemoteSettingConfig: cycle 7 or 14
                                // gives type1 "0" or "1", and times 2, 3 or 4 gives type2 "0", "1"
                                // or "2". Any other number leaves type1 and type2 as they were.
                                String radio = remoteSettings.get(0).getTypeID();
                                // 根据第一条记录设置提醒方式
                                if ("0".equals(radio)) {
                                    rg_catt_remind.check(R.id.rb_catt_rb1);
                                } else {
                                    rg_catt_remind.check(R.id.rb_catt_rb2);
                                    int cycle = remoteSettings.get(0).getRepeatCycle();
                                    int times = remoteSettings.get(0).getTimes();
                                    if (cycle == 7) {
                                        type1 = "0";
                                    } else if (cycle == 14) {
                                        type1 = "1";
                                    }
                                    if (times == 2) {
                                        type2 = "0";
                                    } else if (times == 3) {
                                        type2 = "1";
                                    } else if (times == 4) {
                                        type2 = "2";
                                    }
                                }
                            }
                            // 遍历集合，将不同代谢指标的值，放入不同的控件中去
                            DecimalFormat df1 = new DecimalFormat("#.#");
                            // Glucose values keep at most one decimal through "#.#", so "7.36"
                            // shows as "7.4" and "6.0" as "6". Blood pressure and heart rate are
                            // cut to whole numbers, so "119.9" becomes "119".
                            for (RemoteSettingConfig remoteSettingConfig : remoteSettings) {
                                String IndexID = remoteSettingConfig.getIndexID();
                                if ("1".equals(IndexID)) {
                                    String res = df1.format(Double.parseDouble(remoteSettingConfig
                                            .getValueHigh().toString()));
                                    et_catt_canqian.setText(res);
                                } else if ("2".equals(IndexID)) {
                                    String res = df1.format(Double.parseDouble(remoteSettingConfig
                                            .getValueHigh().toString()));
                                    et_catt_canhou.setText(res);
                                } else if ("3".equals(IndexID)) {
                                    String res = (int) Double.parseDouble(remoteSettingConfig
                                            .getValueHigh().toString()) + "";
                                    et_catt_bloodpressure_high.setText(res);
                                } else if ("4".equals(IndexID)) {
                                    String res = (int) Double.parseDouble(remoteSettingConfig
                                            .getValueLow().toString()) + "";
                                    et_catt_bloodpressure_low.setText(res);
                                } else if ("5".equals(IndexID)) {
                                    String res = (int) Double.parseDouble(remoteSettingConfig
                                            .getValueHigh().toString()) + "";
                                    String res2 = (int) Double.parseDouble(remoteSettingConfig
                                            .getValueLow().toString()) + "";
                                    et_catt_heartrate_ceiling.setText(res);
                                    et_catt_heartrate_minimum.setText(res2);
                                }
                            }
                        } catch (Exception e) {
                            // remoteSettings is assigned before the loop, so if a value conversion
                            // fails the new list is kept, while some fields may still hold older
                            // text.
                            LogUtil.info(SettingActivity.class, "JSON转换为RemoteSettingConfig集合时出现异常" + e);
                            e.printStackTrace();
                            CommonUtil.showToast("数据加载失败，请稍后重试", Toast.LENGTH_SHORT);
                        }
                    } else {
                        CommonUtil.showToast("服务器连接异常", Toast.LENGTH_SHORT);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Receives picker results as results[0], the display text, and results[1], the code, routed by
     * the layout the popup was built with.
     */
    class MyPickResultListener implements GetPickResultListener {

        public void onGetResult(Object[] results, int layoutId) {
            switch (layoutId) {
                case R.layout.pick_frequency_layout:// 提醒频率
                    // Frequency and way changes are saved immediately. With no network the row
                    // keeps its old text and tag and nothing is sent.
                    boolean netFlag = CommonUtil.isNetConnected(SettingActivity.this);
                    if (!netFlag) { // 未连接网络
                        CommonUtil.showToast("亲，您的网络连接有问题哦！", Toast.LENGTH_SHORT);
                    } else {
                        tv_clew_frequency.setText((String) results[0]);
                        tv_clew_frequency.setTag(results[1]);
                        tspl = (String) results[1];
                        saveUserConfig();
                    }
                    break;
                // The wheel returns its codes as one string "type1:type2", so "1:2" gives type1
                // "1" and type2 "2". Nothing is sent until the confirm button saves the rules.
                case R.layout.pick_remind_frequency_layout:// 提醒频率滑轮

                    // 获得选择的值
                    String[] arr = results[1].toString().split(":");
                    // 保存数据
                    type1 = arr[0];
                    type2 = arr[1];
                    break;
                case R.layout.pick_way_layout:// 提醒方式
                    netFlag = CommonUtil.isNetConnected(SettingActivity.this);
                    if (!netFlag) { // 未连接网络
                        CommonUtil.showToast("亲，您的网络连接有问题哦！", Toast.LENGTH_SHORT);
                    } else {
                        tv_clew_way.setText((String) results[0]);
                        tv_clew_way.setTag(results[1]);
                        // tstj changes only here and in the config reply, so the next way picker
                        // receives the last chosen or loaded code.
                        tstj = (String) results[1];
                        saveUserConfig();
                    }
                    break;
                default:
                    break;
            }
        }

    }

}
