/*
 * Creates or edits one reminder of the kind given by the typeId extra: "01" medicine, "02"
 * measurement or "03" other. onCreate picks a layout from version_id, initView wires the controls
 * to this activity, and initData fills the form when the intent carries an existing RemindInfo.
 * Pop-up pickers for dates, times, cycle and measurement item report back through
 * MyPickResultListener, which writes into the fields and views that doAddRemind reads later.
 * doAddRemind validates the form and builds a RemindConfigInfo. With version_id 100 it writes a
 * local content-provider row and schedules alarms; otherwise it posts to a web service, and each
 * later step (voice upload, file-path update) starts from the previous step's callback.
 */
package cn.solretec.healthmanager.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.solretec.healthmanager.HealthApplication;
import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.bean.RemindConfigInfo;
import cn.solretec.healthmanager.bean.RemindInfo;
import cn.solretec.healthmanager.dataprocess.SyncUserData;
import cn.solretec.healthmanager.utils.AlarmManagerUtil;
import cn.solretec.healthmanager.utils.AsyncFtpUploadRequest;
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.utils.DateFormatUtils;
import cn.solretec.healthmanager.utils.DialogUtil;
import cn.solretec.healthmanager.utils.MediaPlayerTools;
import cn.solretec.healthmanager.utils.OnPostListener;
import cn.solretec.healthmanager.view.GetPickResultListener;
import cn.solretec.healthmanager.view.MyPopupWindow;
import cn.solretec.healthmanager.view.RecordButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Nearly all state lives in fields shared between the click handlers, the picker callback and the
 * save path, so a value set while editing (tag, cycle, the week and month lists) is read later by
 * doAddRemind.
 */
public class RemindAddActivity extends BaseActivity{

	/**
	 * Set only when an existing reminder is edited, or after the duplicate-name dialog is
	 * confirmed; when it is null, initData leaves the form at its defaults.
	 */
	private RemindInfo remindInfo; 
	/**
	 * Reminder kind compared as a string everywhere: "01" medicine, "02" measurement, "03" other.
	 * Any other value shows none of the type-specific name rows or titles.
	 */
	private String typeId;
	private TextView tv_catt_title, tv_catt_left, tv_catt_right, tv_catt_addtime;
    private RelativeLayout rl_remind_cycle_week; //按周反复布局
	private LinearLayout ll_remind_cycle_month; //按月反复布局
	
	private TextView tv_catt_remindtime1, tv_catt_remindtime2, tv_catt_remindtime3, tv_catt_remindtime4, tv_catt_remindtime5;
	private ToggleButton tb_catt_remindtime1, tb_catt_remindtime2, tb_catt_remindtime3, tb_catt_remindtime4, tb_catt_remindtime5;
	private RelativeLayout rl_catt_remindtime1, rl_catt_remindtime2, rl_catt_remindtime3, rl_catt_remindtime4, rl_catt_remindtime5;
	private View v_remind_line4, v_remind_line5;
	private TextView et_catt_medicine_name, et_catt_measure_name, et_catt_otherremind_name, 
	et_catt_medicine_dosage, et_catt_begintime, et_catt_endtime, et_catt_cycle, et_catt_remarks;
	private RecordButton bt_catt_record;
	private TextView tv_catt_leave_message;
	private ImageView iv_catt_message_del;
	private LinearLayout ll_catt_message;
	
	private CheckBox cb_catt_week1, cb_catt_week2, cb_catt_week3, cb_catt_week4, cb_catt_week5, cb_catt_week6, cb_catt_week7;
	
	private GridView gridView;
	private MyAdapter adapter;
	private MyPopupWindow window;
	private Dialog alertDialog;
	/**
	 * tag is a shared marker for the open picker: for the date picker "1" means start date and "2"
	 * end date; for the time picker it is the slot number "1" to "5". The picker result's second
	 * element is read with the same meanings. year, month and day start empty and keep the last
	 * values split from a date field.
	 */
	private String year = "", month = "", day = "", hour, minute, tag, cycle = "", measureType = "";
	/**
	 * Days of the month "1" to "31" chosen in the grid; MyAdapter reads it to restore check marks.
	 */
	private List<String> remindMonthCycle = new ArrayList<String>();
	/**
	 * Weekday codes "1" (Monday) to "7" (Sunday), kept in step with the seven week checkboxes by
	 * onClick.
	 */
	private List<String> remindWeekCycle = new ArrayList<String>();
	/**
	 * Rebuilt on each save by prepareRemindInfo with only the enabled times, in slot order.
	 */
	private List<String> remindTime = new ArrayList<String>();
	/**
	 * Times loaded from the reminder being edited; in the local path their alarms are cancelled
	 * before new ones are added.
	 */
	private List<String> oldRemindTime = new ArrayList<String>();
	/**
	 * Existing reminders passed in by the caller, used only to look for a name clash.
	 */
	private List<RemindInfo> remindInfoList;
	/**
	 * Maps slot "1" to "5" to {state, "HH:mm"}, where state "1" is enabled, "2" disabled and "3" a
	 * hidden extra slot (only slots 4 and 5 can be hidden).
	 */
	private Map<String, String[]> remindTimeStateMap = new HashMap<String, String[]>();
	/**
	 * Local row id for version_id 100; -1 means a new reminder, so saving inserts rather than
	 * updates.
	 */
	private int _id = -1;
	/**
	 * remindName is only set inside prepareRemindInfo, so it must run before any write. state
	 * defaults to "01" for new reminders, and only "01" schedules alarms. An empty remindId tells
	 * the server path that this is a new record.
	 */
	private String remindName, state = "01", remindId = "";
	private AlertDialog progressDialog;
	/**
	 * Request codes handed to the async requests and returned as requestTpye in mPostListener to
	 * route each response.
	 */
	private static final int SAVE_REMIND_INFO = 100;
	private static final int UPLOAD_VOICE = 101;
	private static final int UPDATE_FILE_PATH = 102;
	/**
	 * fileName is the local recording name; voicePath points at the current recording (empty when
	 * none); servierFileName is the name given to the file after a successful server save and used
	 * for upload.
	 */
	private String fileName = "";
	private String voicePath = "";
	private String servierFileName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout choice decides which views exist: the voice-message controls used by version_id
		// 101 are only looked up when version_id is 101.
		if(version_id == 100) {			
			setContentView(R.layout.activity_remind_add_parent);
		} else {
			setContentView(R.layout.activity_remind_add_child);
		}
		// initView must come before initData, because initData writes into the views that initView
		// looks up.
		typeId = getIntent().getStringExtra("typeId");
		remindInfo = (RemindInfo)getIntent().getSerializableExtra("remindInfo");
		remindInfoList = (List<RemindInfo>)getIntent().getSerializableExtra("remindinfolist");
		initView();
		initData();
	}
	
	/**
	 * Finds and wires all form views and sets the default start date to today. It shows the name
	 * row matching typeId and, for version_id 101, prepares a voice recorder whose output file
	 * name is stamped with the current time.
	 */
	private void initView() {
		tv_catt_addtime = (TextView)findViewById(R.id.tv_catt_addtime);
		tv_catt_addtime.setOnClickListener(this);
		rl_catt_remindtime1 = (RelativeLayout)findViewById(R.id.rl_catt_remindtime1);
		rl_catt_remindtime1.setOnClickListener(this);
		tv_catt_remindtime1 = (TextView)findViewById(R.id.tv_catt_remindtime1);
		rl_catt_remindtime2 = (RelativeLayout)findViewById(R.id.rl_catt_remindtime2);
		rl_catt_remindtime2.setOnClickListener(this);
		tv_catt_remindtime2 = (TextView)findViewById(R.id.tv_catt_remindtime2);
		rl_catt_remindtime3 = (RelativeLayout)findViewById(R.id.rl_catt_remindtime3);
		rl_catt_remindtime3.setOnClickListener(this);
		tv_catt_remindtime3 = (TextView)findViewById(R.id.tv_catt_remindtime3);
		rl_catt_remindtime4 = (RelativeLayout)findViewById(R.id.rl_catt_remindtime4);
		rl_catt_remindtime4.setOnClickListener(this);
		tv_catt_remindtime4 = (TextView)findViewById(R.id.tv_catt_remindtime4);
		rl_catt_remindtime5 = (RelativeLayout)findViewById(R.id.rl_catt_remindtime5);
		rl_catt_remindtime5.setOnClickListener(this);
		tv_catt_remindtime5 = (TextView)findViewById(R.id.tv_catt_remindtime5);
		v_remind_line4 = findViewById(R.id.v_remind_line4);
		v_remind_line5 = findViewById(R.id.v_remind_line5);
		tb_catt_remindtime1 = (ToggleButton)findViewById(R.id.tb_catt_remindtime1);
		tb_catt_remindtime1.setOnCheckedChangeListener(ocl);
		tb_catt_remindtime2 = (ToggleButton)findViewById(R.id.tb_catt_remindtime2);
		tb_catt_remindtime2.setOnCheckedChangeListener(ocl);
		tb_catt_remindtime3 = (ToggleButton)findViewById(R.id.tb_catt_remindtime3);
		tb_catt_remindtime3.setOnCheckedChangeListener(ocl);
		tb_catt_remindtime4 = (ToggleButton)findViewById(R.id.tb_catt_remindtime4);
		tb_catt_remindtime4.setOnCheckedChangeListener(ocl);
		tb_catt_remindtime5 = (ToggleButton)findViewById(R.id.tb_catt_remindtime5);
		tb_catt_remindtime5.setOnCheckedChangeListener(ocl);
		et_catt_medicine_name = (TextView)findViewById(R.id.et_catt_medicine_name);
		et_catt_medicine_name.setOnClickListener(this);
		et_catt_measure_name = (TextView)findViewById(R.id.et_catt_measure_name);
		et_catt_measure_name.setOnClickListener(this);
		et_catt_otherremind_name = (TextView)findViewById(R.id.et_catt_otherremind_name);
		// Leaving the other-reminder name field is the trigger for the duplicate-name check for
		// type "03"; medicine and measurement names are checked when their pickers return.
		et_catt_otherremind_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				//失去焦点时检查名称是否重复
				if (!hasFocus) {
					checkNameIsExsit();
				}
			}
		});
		et_catt_medicine_dosage = (TextView)findViewById(R.id.et_catt_medicine_dosage);
		et_catt_begintime = (TextView)findViewById(R.id.et_catt_begintime);
		et_catt_begintime.setText(DateFormatUtils.format(new Date(), "yyyy-MM-dd"));
		et_catt_begintime.setOnClickListener(this);
		et_catt_endtime = (TextView)findViewById(R.id.et_catt_endtime);
		et_catt_endtime.setOnClickListener(this);
		et_catt_cycle = (TextView)findViewById(R.id.et_catt_cycle);
		et_catt_cycle.setOnClickListener(this);
		et_catt_remarks = (TextView)findViewById(R.id.et_catt_remarks);
		ll_remind_cycle_month = (LinearLayout)findViewById(R.id.ll_remind_cycle_month);
		rl_remind_cycle_week = (RelativeLayout)findViewById(R.id.rl_remind_cycle_week);
		gridView = (GridView)findViewById(R.id.gridview);
		// The month grid column width is a sixth of the screen width, e.g. 1080 px gives 180 px
		// columns.
		int width = getResources().getDisplayMetrics().widthPixels;
		gridView.setColumnWidth(width/6);
		adapter = new MyAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(icl);
		findViewById(R.id.bt_add_remind).setOnClickListener(this);
		
		cb_catt_week1 = (CheckBox)findViewById(R.id.cb_catt_week1);
		cb_catt_week1.setOnClickListener(this);
		cb_catt_week2 = (CheckBox)findViewById(R.id.cb_catt_week2);
		cb_catt_week2.setOnClickListener(this);
		cb_catt_week3 = (CheckBox)findViewById(R.id.cb_catt_week3);
		cb_catt_week3.setOnClickListener(this);
		cb_catt_week4 = (CheckBox)findViewById(R.id.cb_catt_week4);
		cb_catt_week4.setOnClickListener(this);
		cb_catt_week5 = (CheckBox)findViewById(R.id.cb_catt_week5);
		cb_catt_week5.setOnClickListener(this);
		cb_catt_week6 = (CheckBox)findViewById(R.id.cb_catt_week6);
		cb_catt_week6.setOnClickListener(this);
		cb_catt_week7 = (CheckBox)findViewById(R.id.cb_catt_week7);
		cb_catt_week7.setOnClickListener(this);
		
		
		//根据不同类型加载不同视图
		if("02".equals(typeId)) { //测量项目
			findViewById(R.id.rl_catt_medicine_dosage).setVisibility(View.GONE);
			findViewById(R.id.rl_catt_medicine).setVisibility(View.GONE);
			findViewById(R.id.rl_catt_measure).setVisibility(View.VISIBLE);
		} else if("03".equals(typeId)) { //其他提醒
			findViewById(R.id.rl_catt_medicine_dosage).setVisibility(View.GONE);
			findViewById(R.id.rl_catt_medicine).setVisibility(View.GONE);
			findViewById(R.id.rl_catt_otherremind).setVisibility(View.VISIBLE);
		} 
		
		if(version_id == 101) {
			ll_catt_message = (LinearLayout)findViewById(R.id.ll_catt_message);
			ll_catt_message.setOnClickListener(this);
			tv_catt_leave_message = (TextView)findViewById(R.id.tv_catt_leave_message);
			bt_catt_record = (RecordButton)findViewById(R.id.bt_catt_record);
			iv_catt_message_del = (ImageView)findViewById(R.id.iv_catt_message_del);
			iv_catt_message_del.setOnClickListener(this);
			// Recording is only set up when external storage is mounted; otherwise the record
			// button gets no save path or finish listener.
			if (Environment.getExternalStorageState().equals(  
			Environment.MEDIA_MOUNTED)) {
				File fold = new File(MyConst.FILE_PATH);
				if (!fold.exists()) {
					fold.mkdirs();
				}
				// The recording is saved as "voice" + yyyyMMddHHmmss + ".amr" under
				// MyConst.FILE_PATH, whose folder is created first if missing.
				String uString = DateFormatUtils.format(new Date(), "yyyyMMddHHmmss");
				fileName = "voice"+uString+".amr";
				bt_catt_record.setSavePath(MyConst.FILE_PATH + fileName);
				bt_catt_record
						.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {

							@Override
							public void onFinishedRecord(String audioPath,
									long time) {
								// When recording ends, the record button is swapped for the
								// playback row showing the duration as mm:ss, and voicePath is set
								// so saving will upload it.
								tv_catt_leave_message
										.setText(DateFormatUtils.formatUTC(time, "mm:ss", Locale.CHINESE));
								bt_catt_record.setVisibility(View.GONE);
								ll_catt_message.setVisibility(View.VISIBLE);
								iv_catt_message_del.setVisibility(View.VISIBLE);
								voicePath = audioPath;
							}
						});
			}
		}
	}
	
	/**
	 * Loads an existing reminder into the form. It can run a second time, from the duplicate-name
	 * dialog, so it first resets the week and month selections and checkboxes before applying the
	 * new values.
	 */
	private void initData() {
		if(remindInfo != null) {
			String remindConfigInfoStr = remindInfo.getRemindConfigInfo();
			// Everything except the name, id, state and voice path comes from the JSON
			// configuration stored inside the RemindInfo.
			RemindConfigInfo r = JSONObject.parseObject(remindConfigInfoStr, RemindConfigInfo.class);
			// Keeping _id (local) or remindId (server) is what makes a later save update this
			// record rather than create a new one.
			if(version_id == 100) {
				_id = remindInfo.getId();
			} else {
				remindId = remindInfo.getRemindId();
				voicePath = remindInfo.getFileLocalAddress();
				if(voicePath != null && !"".equals(voicePath)) { //语音路径不为空，显示播放布局
					bt_catt_record.setVisibility(View.GONE);
					ll_catt_message.setVisibility(View.VISIBLE);
					iv_catt_message_del.setVisibility(View.VISIBLE);
					// A media player is created only to read the clip length, then released; if it
					// cannot be created the duration shows as 0.
					MediaPlayer m = MediaPlayerTools.initMediaPlayer(this, voicePath);
					int totaltime = m == null ? 0 : m.getDuration();
					MediaPlayerTools.destory();
					tv_catt_leave_message.setText(DateFormatUtils.formatUTC(totaltime, "mm:ss", Locale.CHINESE));
				}
			}
			state = remindInfo.getState();
			et_catt_begintime.setText(r.getBeginTime());
			et_catt_endtime.setText(r.getEndTime());
			et_catt_remarks.setText(r.getRemarks());
			String cycleStr = r.getCycle();
			// The cycle code is kept as the view tag, since doAddRemind and the cycle picker read
			// the code from the tag, not from the displayed label.
			et_catt_cycle.setTag(cycleStr);
			oldRemindTime = r.getRemindTimes();
			remindWeekCycle.clear();
			remindMonthCycle.clear();
			cb_catt_week1.setChecked(false);
			cb_catt_week2.setChecked(false);
			cb_catt_week3.setChecked(false);
			cb_catt_week4.setChecked(false);
			cb_catt_week5.setChecked(false);
			cb_catt_week6.setChecked(false);
			cb_catt_week7.setChecked(false);
			// Cycle codes map to labels: "0" once only, "1" daily, "2" weekly (shows the weekday
			// row), "3" monthly (shows the day grid).
			if ("0".equals(cycleStr)) {
				et_catt_cycle.setText("仅一次");
			} else if("1".equals(cycleStr)) {
				et_catt_cycle.setText("每日");
			} else if("2".equals(cycleStr)) {
				et_catt_cycle.setText("每周");
				rl_remind_cycle_week.setVisibility(View.VISIBLE);
				remindWeekCycle.clear();
				// The list is replaced by the stored list, so later checkbox clicks edit that list
				// directly.
				remindWeekCycle = r.getCycleWeeks();
				for (String week : remindWeekCycle) {
					if("1".equals(week)) {						
						cb_catt_week1.setChecked(true);
					} else if("2".equals(week)) {						
						cb_catt_week2.setChecked(true);
					} else if("3".equals(week)) {						
						cb_catt_week3.setChecked(true);
					} else if("4".equals(week)) {						
						cb_catt_week4.setChecked(true);
					} else if("5".equals(week)) {						
						cb_catt_week5.setChecked(true);
					} else if("6".equals(week)) {						
						cb_catt_week6.setChecked(true);
					} else if("7".equals(week)) {						
						cb_catt_week7.setChecked(true);
					}
				}
			} else if ("3".equals(cycleStr)) {
				et_catt_cycle.setText("每月");
				ll_remind_cycle_month.setVisibility(View.VISIBLE);
				remindMonthCycle.clear();
				remindMonthCycle = r.getCycleMonths();
			}
			// Redraws the month grid so its check marks follow the freshly loaded
			// remindMonthCycle.
			adapter.notifyDataSetChanged();
			
			if(version_id == 100) {
			}  
			// Each entry is {state, time}. Slots 1 to 3 are always shown, while slots 4 and 5 are
			// shown or hidden according to the state.
			remindTimeStateMap = r.getRemindTimeStateMap();
			for(Map.Entry<String, String[]> entry : remindTimeStateMap.entrySet()) {
				String timeId = entry.getKey();
				String[] state_time = entry.getValue();
				if("1".equals(timeId)) {
					tv_catt_remindtime1.setText(state_time[1]);
					if("1".equals(state_time[0])) {
						tb_catt_remindtime1.setChecked(true);
					} else if("2".equals(state_time[0])) {
						tb_catt_remindtime1.setChecked(false);
					}
				} else if("2".equals(timeId)) {
					tv_catt_remindtime2.setText(state_time[1]);
					if("1".equals(state_time[0])) {
						tb_catt_remindtime2.setChecked(true);
					} else if("2".equals(state_time[0])) {
						tb_catt_remindtime2.setChecked(false);
					}
				} else if("3".equals(timeId)) {
					tv_catt_remindtime3.setText(state_time[1]);
					if("1".equals(state_time[0])) {
						tb_catt_remindtime3.setChecked(true);
					} else if("2".equals(state_time[0])) {
						tb_catt_remindtime3.setChecked(false);
					}
				} else if("4".equals(timeId)) {
					if("1".equals(state_time[0])) {
						tv_catt_remindtime4.setText(state_time[1]);
						tb_catt_remindtime4.setChecked(true);
						rl_catt_remindtime4.setVisibility(View.VISIBLE);
						v_remind_line4.setVisibility(View.VISIBLE);
					} else if("2".equals(state_time[0])) {
						// Checking and then unchecking guarantees onCheckedChanged fires with
						// false even if the toggle was already off, so the off icon and grey text
						// are applied.
						tb_catt_remindtime4.setChecked(true);
						tb_catt_remindtime4.setChecked(false);
						tv_catt_remindtime4.setText(state_time[1]);
						rl_catt_remindtime4.setVisibility(View.VISIBLE);
						v_remind_line4.setVisibility(View.VISIBLE);
					} else if("3".equals(state_time[0])) {
						tb_catt_remindtime4.setChecked(false);
						rl_catt_remindtime4.setVisibility(View.GONE);
						v_remind_line4.setVisibility(View.GONE);
					}
				} else if("5".equals(timeId)) {
					if("1".equals(state_time[0])) {
						tv_catt_remindtime5.setText(state_time[1]);
						tb_catt_remindtime5.setChecked(true);
						rl_catt_remindtime5.setVisibility(View.VISIBLE);
						v_remind_line5.setVisibility(View.VISIBLE);
						// With slot 5 in use all five slots are filled, so the add-time button is
						// hidden.
						tv_catt_addtime.setVisibility(View.GONE);
					} else if("2".equals(state_time[0])) {
						tb_catt_remindtime5.setChecked(true);
						tb_catt_remindtime5.setChecked(false);
						tv_catt_remindtime5.setText(state_time[1]);
						rl_catt_remindtime5.setVisibility(View.VISIBLE);
						v_remind_line5.setVisibility(View.VISIBLE);
						tv_catt_addtime.setVisibility(View.GONE);
					} else if("3".equals(state_time[0])) {
						tb_catt_remindtime5.setChecked(false);
						rl_catt_remindtime5.setVisibility(View.GONE);
						v_remind_line5.setVisibility(View.GONE);
					}
				}
			}
			if("01".equals(typeId)) {
				et_catt_medicine_name.setText(remindInfo.getRemindName());
				et_catt_medicine_dosage.setText(r.getMedicineDosage());
			} else if("02".equals(typeId)) {
				et_catt_measure_name.setText(remindInfo.getRemindName());
			} else if("03".equals(typeId)) {
				et_catt_otherremind_name.setText(remindInfo.getRemindName());
			}
		}
		// The title bar is set up for both new and edited reminders: left closes the screen, right
		// is hidden, and the title follows typeId.
		tv_catt_left = (TextView)findViewById(R.id.tv_catt_left);
		tv_catt_left.setOnClickListener(this);
		tv_catt_right = (TextView)findViewById(R.id.tv_catt_right);
		tv_catt_right.setVisibility(View.GONE);
		tv_catt_title = (TextView)findViewById(R.id.tv_catt_title);
		if("01".equals(typeId)) {
			tv_catt_title.setText("用药提醒");
		} else if("02".equals(typeId)) {
			tv_catt_title.setText("测量提醒");
		} else if("03".equals(typeId)) {
			tv_catt_title.setText("其它提醒");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 is the medicine picker returning a chosen name; the request code is not
		// checked. A new name triggers the duplicate check.
		if(resultCode == 1) {
			et_catt_medicine_name.setText(data.getStringExtra("medical_name"));
			checkNameIsExsit();
		}
	}
	
	//检查同名提醒，存在时弹出dialog确认
	private void checkNameIsExsit() {
		if(remindInfoList != null && remindInfoList.size() > 0) {
			String name = null;
			for (RemindInfo remindInfo : remindInfoList) {
				name = "";
				if("01".equals(typeId)) {
					name = et_catt_medicine_name.getText().toString().trim();
				} else if("02".equals(typeId)) {
					name = et_catt_measure_name.getText().toString().trim();
				} else if("03".equals(typeId)) {
					name = et_catt_otherremind_name.getText().toString().trim();
				}
				if(version_id == 100) {					
					if(_id != -1 && name.equals(this.remindInfo.getRemindName())) {
						break;
					}
				} else {
					if(!"".equals(remindId) && name.equals(this.remindInfo.getRemindName())) {		
						break;
					}
				}
				// Both name and type must match: the same name under a different reminder kind is
				// allowed.
				if(remindInfo.getRemindName().equals(name) && remindInfo.getTypeId().equals(typeId)) {
					int layoutId = R.layout.dialog_net_connect_parent;
					if(version_id == 101) {
						layoutId = R.layout.dialog_net_connect_child;
					}
					View view = initDialog(layoutId, new DataDialogListener(remindInfo));
					alertDialog = DialogUtil.showDialog(this, view, true);
					break;
				}
			}
		}
	}
	
	/**
	 * Builds the duplicate-name dialog view with OK on the left and Cancel on the right; both
	 * buttons share one listener that tells them apart by view id.
	 */
	private View initDialog(int layoutId, View.OnClickListener listener) {
		LayoutInflater inflater = (LayoutInflater) HealthApplication
				.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(layoutId, null);
		TextView tv_catt_dialog_left = (TextView)view.findViewById(R.id.tv_catt_dialog_left);
		tv_catt_dialog_left.setText("确定");
		tv_catt_dialog_left.setOnClickListener(listener);
		TextView tv_catt_dialog_right = (TextView)view.findViewById(R.id.tv_catt_dialog_right);
		tv_catt_dialog_right.setText("取消");
		tv_catt_dialog_right.setOnClickListener(listener);
		TextView tv_tips_info = (TextView)view.findViewById(R.id.tv_tips_info);
		tv_tips_info.setText("已经有相同名称的记录");
		return view;
	}
	
	@Override
	public void onClick(View view) {
		// Every click on this screen for type "03" first moves focus to the other-reminder name
		// field.
		if("03".equals(typeId)) {
			findViewById(R.id.tv_catt_otherremind_name).requestFocus();
		}
		switch (view.getId()) {
		case R.id.tv_catt_left:
			finish();
			break;
		case R.id.et_catt_medicine_name:
			Intent intent = new Intent(this, SelectMedicalActivity.class);
			intent.putExtra("medical_name", et_catt_medicine_name.getText().toString());
			// Request code 1 is sent, but onActivityResult only looks at the result code.
			startActivityForResult(intent, 1);
			break;
		case R.id.et_catt_measure_name:
			measureType = et_catt_measure_name.getText().toString().trim();
			showMeasurePopuWindow();
			break;
		case R.id.et_catt_begintime:
			// The start field always holds yyyy-MM-dd text (today by default), so splitting on "-"
			// gives three parts, e.g. "2030-01-15" becomes 2030, 01, 15 for the picker.
			String times[] = et_catt_begintime.getText().toString().split("-");
			year = times[0];
			month = times[1];
			day = times[2];
			tag = "1";
			showBeginTimeSelectPopuWindow();
			break;
		case R.id.et_catt_endtime:
			String end = et_catt_endtime.getText().toString();
			// An empty end date leaves year, month and day at their previous values, so the picker
			// opens on whatever date was last split.
			if(end != null && !"".equals(end)) {				
				String endT[] = end.split("-");
				year = endT[0];
				month = endT[1];
				day = endT[2];
			}
			tag = "2";
			showBeginTimeSelectPopuWindow();
			break;
		case R.id.et_catt_cycle:
			// Passing the current cycle code lets the picker open on the present choice; with no
			// tag yet, cycle keeps its previous value.
			if(et_catt_cycle.getTag() != null) {				
				cycle = et_catt_cycle.getTag().toString();
			}
			showCyclePopuWindow();
			break;
        case R.id.tv_catt_addtime: //添加提醒时刻
        	// Extra times fill slot 4 first, then slot 5; empty hour and minute leave the picker
        	// to choose its starting time.
        	if(rl_catt_remindtime4.getVisibility() == View.GONE) {
        		tag = "4";
        	} else {
        		tag = "5";
        	}
        	hour = "";
    		minute = "";
    		showTimeSelectPopuwindow();
            break;
        case R.id.ll_catt_message:
			MediaPlayerTools.initMediaPlayer(this, voicePath);
			MediaPlayerTools.startPlay();
			break;
		case R.id.iv_catt_message_del:
			// Deleting only happens when the file exists; the view then returns to record mode and
			// result 1 tells the caller something changed.
			File file = new File(voicePath);
			if (file.exists()) {
				file.delete();
				bt_catt_record.setVisibility(View.VISIBLE);
				ll_catt_message.setVisibility(View.GONE);
				iv_catt_message_del.setVisibility(View.GONE);
				voicePath = "";
				setResult(1);
			}
			break;
		case R.id.bt_add_remind:
			doAddRemind();
			break;
		// Each weekday checkbox adds or removes its code, so the list holds at most one copy per
		// day as long as clicks alternate.
		case R.id.cb_catt_week1: //周一
			if(cb_catt_week1.isChecked()) {
				remindWeekCycle.add("1");
			} else {
				remindWeekCycle.remove("1");
			}
			break;
		case R.id.cb_catt_week2: //周二
			if(cb_catt_week2.isChecked()) {
				remindWeekCycle.add("2");
			} else {
				remindWeekCycle.remove("2");
			}
			break;
		case R.id.cb_catt_week3: //周三
			if(cb_catt_week3.isChecked()) {
				remindWeekCycle.add("3");
			} else {
				remindWeekCycle.remove("3");
			}
			break;
		case R.id.cb_catt_week4: //周四
			if(cb_catt_week4.isChecked()) {
				remindWeekCycle.add("4");
			} else {
				remindWeekCycle.remove("4");
			}
			break;
		case R.id.cb_catt_week5: //周五
			if(cb_catt_week5.isChecked()) {
				remindWeekCycle.add("5");
			} else {
				remindWeekCycle.remove("5");
			}
			break;
		case R.id.cb_catt_week6: //周六
			if(cb_catt_week6.isChecked()) {
				remindWeekCycle.add("6");
			} else {
				remindWeekCycle.remove("6");
			}
			break;
		case R.id.cb_catt_week7: //周日
			if(cb_catt_week7.isChecked()) {
				remindWeekCycle.add("7");
			} else {
				remindWeekCycle.remove("7");
			}
			break;
		case R.id.rl_catt_remindtime1:
			tag = "1";
			// Time rows always display "HH:mm", so splitting on ":" yields hour and minute for the
			// picker; text without a colon would fail here.
			String ac_time1[] = tv_catt_remindtime1.getText().toString().split(":");
			hour = ac_time1[0];
			minute = ac_time1[1];
			showTimeSelectPopuwindow();
			break;
		case R.id.rl_catt_remindtime2:
			tag = "2";
			String ac_time2[] = tv_catt_remindtime2.getText().toString().split(":");
			hour = ac_time2[0];
			minute = ac_time2[1];
			showTimeSelectPopuwindow();
			break;
		case R.id.rl_catt_remindtime3:
			tag = "3";
			String ac_time3[] = tv_catt_remindtime3.getText().toString().split(":");
			hour = ac_time3[0];
			minute = ac_time3[1];
			showTimeSelectPopuwindow();
			break;
		case R.id.rl_catt_remindtime4:
			tag = "4";
			String ac_time4[] = tv_catt_remindtime4.getText().toString().split(":");
			hour = ac_time4[0];
			minute = ac_time4[1];
			showTimeSelectPopuwindow();
			break;
		case R.id.rl_catt_remindtime5:
			tag = "5";
			String ac_time5[] = tv_catt_remindtime5.getText().toString().split(":");
			hour = ac_time5[0];
			minute = ac_time5[1];
			showTimeSelectPopuwindow();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads the form, validates it, then saves locally or remotely depending on version_id.
	 * Nothing is saved when validation fails, and the user only sees the toast from
	 * checkRemindInfo.
	 */
	private void doAddRemind() {
		String medinceName = et_catt_medicine_name.getText().toString();
		String measureName = et_catt_measure_name.getText().toString();
		String otherRemindName = et_catt_otherremind_name.getText().toString();
		String medicineDosage = et_catt_medicine_dosage.getText().toString();
		String beginTime = et_catt_begintime.getText().toString();
		String endTime = et_catt_endtime.getText().toString();
		// The cycle comes from the tag (a code "0" to "3"), not from the visible label.
		String cycle = et_catt_cycle.getTag() == null ? "" : et_catt_cycle.getTag().toString();
		String remarks = et_catt_remarks.getText().toString();
		
		boolean flag = checkRemindInfo(medinceName, measureName, otherRemindName, 
				medicineDosage, beginTime, endTime, cycle);
		if (flag) {
			//封装提醒配置信息
			RemindConfigInfo remindConfigInfo = prepareRemindInfo(medinceName, measureName,
					otherRemindName, medicineDosage, beginTime, endTime, cycle, remarks);
			if(version_id == 100) {
				// Order matters: saveRemindInfoToDB assigns _id from the inserted row's URI before
				// the alarm is added with that id.
				if(_id == -1) { //保存
					saveRemindInfoToDB(remindConfigInfo);
				} else { //更新
					UpdateRemindInfoToDB(remindConfigInfo);
					//清除以前提醒时刻的闹钟
					for(String oldtime : oldRemindTime) {
						// The alarm id joins the row id and the time digits, e.g. _id 12 and
						// "08:30" give "120830", i.e. 120830.
						Integer alarm_id = (int) Long.parseLong(_id+oldtime.replace(":", ""));
						Log.i("remind", "对提醒做更新操作，先将原闹钟删除，原闹钟提醒时间："+oldtime+" , 闹钟Id："+alarm_id);
						AlarmManagerUtil.cancelAlarmManager(this, alarm_id);
					}
				}				
				//若状态为01，则在闹钟中添加提醒
				if("01".equals(state)) {
					// Alarms are only scheduled for reminders whose state is "01", using the new
					// configuration's enabled times.
					AlarmManagerUtil.addAlarmManager(this, remindConfigInfo, typeId, _id, remindName, userId);
				}
				setResult(1);
				finish();
			} else {
				// The server request sends a one-element list. An empty remindId asks for a new
				// record, and the caller's "userId" extra (default -1) is the owner, while the
				// logged-in userId is the operator.
				List<RemindInfo> remindInfoList = new ArrayList<RemindInfo>();
				RemindInfo remindInfo = new RemindInfo();
				remindInfo.setDeleteFlag("0");
	            remindInfo.setUserId(getIntent().getIntExtra("userId", -1));
	            remindInfo.setRemindId(remindId);
	            remindInfo.setOperId(""+userId);
	            remindInfo.setState(state);
	            remindInfo.setTypeId(typeId);
	            remindInfo.setRemindName(remindName);
	            remindInfo.setLastUpdateTime(DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
	            String jsonStr = JSON.toJSONString(remindConfigInfo);
	            remindInfo.setRemindConfigInfo(jsonStr);
	            remindInfoList.add(remindInfo);
	            progressDialog = DialogUtil.startProgressDialog(this, R.layout.progress_dialog, "正在提交数据...");
	            // The response arrives in mPostListener with SAVE_REMIND_INFO; the progress dialog
	            // opened here is closed there.
	            AsyncWebRequest.getInstance("SaveMedicalCfgInfo", new String[] {"MedicalUserCfgInfo"}, mPostListener)
					.execute(new Object[] {remindInfoList}, new Object[] {SAVE_REMIND_INFO});
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen pushes local reminders to the server only when there is a network, a
		// logged-in user and version_id 100.
		if(CommonUtil.isNetConnected(HealthApplication.getInstance()) && userId > 0 && version_id == 100) {			
			new SyncUserData(HealthApplication.getInstance(), userId, null).syncRemindInfo();
		}
		CommonUtil.closeKeyBoard(this);
	}
	
	/**
	 * The result of renameTo is ignored; the caller checks whether the target file exists instead.
	 */
	private void fileRename(String oldFilePath, String newFilePath, String newFileName) {
		File f = new File(oldFilePath);
		f.renameTo(new File(newFilePath, newFileName));
	}
	
	/**
	 * Updates the row whose _id matches, keeping the current state; remindName must already be set
	 * by prepareRemindInfo.
	 */
	private void UpdateRemindInfoToDB (RemindConfigInfo remindInfo) {
		String jsonStr = JSON.toJSONString(remindInfo);
		ContentValues values = new ContentValues();
		values.put("user_id", userId);
		values.put("remindname", remindName);
		values.put("typeid", typeId);
		values.put("state", state);
		values.put("deleteflag", "0");
		values.put("operid", userId);
		values.put("remindconfiginfo", jsonStr);
		values.put("lastupdatetime", DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
		ContentResolver resolver = getContentResolver();
		resolver.update(MyConst.REMIND_URI, values, "_id=?", new String[] {_id+""});
	}
	
	/**
	 * Inserts a new row that always starts in state "01" and stores the new row id in _id so
	 * alarms and later saves can use it.
	 */
	private void saveRemindInfoToDB (RemindConfigInfo remindInfo) {
		String jsonStr = JSON.toJSONString(remindInfo);
		ContentValues values = new ContentValues();
		values.put("user_id", userId);
		values.put("remindname", remindName);
		values.put("typeid", typeId);
		values.put("state", "01");
		values.put("deleteflag", "0");
		values.put("operid", userId);
		values.put("remindconfiginfo", jsonStr);
		values.put("lastupdatetime", DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
		ContentResolver resolver = getContentResolver();
		Uri uri = resolver.insert(MyConst.REMIND_URI, values);
		_id = (int) ContentUris.parseId(uri);
	}
	
	/**
	 * Builds the configuration from the form and, as side effects, rebuilds remindTime and
	 * remindTimeStateMap and sets remindName from the name field that matches typeId.
	 */
	private RemindConfigInfo prepareRemindInfo(String medinceName, String measureName, String otherRemindName,
			String medicineDosage, String beginTime, String endTime, String cycle,
			String remarks){
		remindTime.clear();
		if(tb_catt_remindtime1.isChecked()) {
			remindTime.add(tv_catt_remindtime1.getText().toString());
			
			remindTimeStateMap.put("1", new String[]{"1",tv_catt_remindtime1.getText().toString()});
		} else {
			remindTimeStateMap.put("1", new String[]{"2",tv_catt_remindtime1.getText().toString()});
		}
		if(tb_catt_remindtime2.isChecked()) {
			remindTime.add(tv_catt_remindtime2.getText().toString());
			
			remindTimeStateMap.put("2", new String[]{"1",tv_catt_remindtime2.getText().toString()});
		} else {
			remindTimeStateMap.put("2", new String[]{"2",tv_catt_remindtime2.getText().toString()});
		}
		if(tb_catt_remindtime3.isChecked()) {
			remindTime.add(tv_catt_remindtime3.getText().toString());
			remindTimeStateMap.put("3", new String[]{"1",tv_catt_remindtime3.getText().toString()});
		} else {
			remindTimeStateMap.put("3", new String[]{"2",tv_catt_remindtime3.getText().toString()});
		}
		// A hidden extra slot is saved with state "3" no matter how its toggle is set, and its
		// time is never added to remindTime.
		if(rl_catt_remindtime4.getVisibility() == View.VISIBLE) {
			if(tb_catt_remindtime4.isChecked()) {
				remindTime.add(tv_catt_remindtime4.getText().toString());
				remindTimeStateMap.put("4", new String[]{"1",tv_catt_remindtime4.getText().toString()});
			} else {
				remindTimeStateMap.put("4", new String[]{"2",tv_catt_remindtime4.getText().toString()});
			}
		} else {
			remindTimeStateMap.put("4", new String[]{"3",tv_catt_remindtime4.getText().toString()});
		}
		if(rl_catt_remindtime5.getVisibility() == View.VISIBLE) {			
			if(tb_catt_remindtime5.isChecked()) {
				remindTime.add(tv_catt_remindtime5.getText().toString());
				remindTimeStateMap.put("5", new String[]{"1",tv_catt_remindtime5.getText().toString()});
			} else {
				remindTimeStateMap.put("5", new String[]{"2",tv_catt_remindtime5.getText().toString()});
			}
		} else {
			remindTimeStateMap.put("5", new String[]{"3",tv_catt_remindtime5.getText().toString()});
		}
		
		RemindConfigInfo remindInfo = null;
		if("01".equals(typeId)) {
			remindInfo = new RemindConfigInfo(medinceName, medicineDosage, beginTime,
					endTime, cycle, remindTime, remarks);
			remindName = medinceName;
		} else {
			remindInfo = new RemindConfigInfo(beginTime, endTime, cycle, remindTime, remarks);
			if("02".equals(typeId)) {
				remindInfo.setMeasureName(measureName);
				remindName = measureName;
			} else if("03".equals(typeId)) {
				remindInfo.setOtherRemindName(otherRemindName);
				remindName = otherRemindName;
			}
		}
		// Week or month lists are only attached for their own cycle code, so a leftover selection
		// from another cycle is not saved.
		if("2".equals(cycle)) { //每周
    		remindInfo.setCycleWeeks(remindWeekCycle);
    	} else if ("3".equals(cycle)) { //每月
    		remindInfo.setCycleMonths(remindMonthCycle);
    	}
		//设置每个提醒时刻的状态
		remindInfo.setRemindTimeStateMap(remindTimeStateMap);
		return remindInfo;
	}
	
	/**
	 * Checks fields in a fixed order and stops at the first problem with a toast. It returns true
	 * only when the name (and dosage for medicine), both dates in order, a cycle with its required
	 * selection and at least one enabled time are all present.
	 */
	private boolean checkRemindInfo(String medinceName, String measureName, String otherRemindName,
			String medicineDosage, String beginTime, String endTime, String cycle) {
		boolean flag = false;
		if("01".equals(typeId)) { //用药提醒
			if (medinceName == null || "".equals(medinceName.trim())) {
				CommonUtil.showToast("药品名称不能为空", Toast.LENGTH_SHORT);
				return flag;
			} else if (medicineDosage == null || "".equals(medicineDosage.trim())) {
				CommonUtil.showToast("药品用量不能为空", Toast.LENGTH_SHORT);
				return flag;
			}
		} else if("02".equals(typeId)) { //测量提醒
			if(measureName == null || "".equals(measureName.trim())) {
				CommonUtil.showToast("测量项目不能为空", Toast.LENGTH_SHORT);
				return flag;
			}
		} else if("03".equals(typeId)) { //其它
			if(otherRemindName == null || "".equals(otherRemindName)) {
				CommonUtil.showToast("提醒项目不能为空", Toast.LENGTH_SHORT);
				return flag;
			}
		}
		if (beginTime == null || "".equals(beginTime.trim())) {
			CommonUtil.showToast("开始时间不能为空", Toast.LENGTH_SHORT);
		} else if (endTime == null || "".equals(endTime.trim())) {
			CommonUtil.showToast("结束时间不能为空", Toast.LENGTH_SHORT);
		} else if(CommonUtil.dateCompare(beginTime, endTime) > 0) {
			CommonUtil.showToast("结束时间不能早于开始时间", Toast.LENGTH_SHORT);
		} else if (cycle == null || "".equals(cycle)) {
			CommonUtil.showToast("重复周期不能为空", Toast.LENGTH_SHORT);
		} else {
			if ("2".equals(cycle)) { // 每周
				if (remindWeekCycle.size() == 0) {
					CommonUtil.showToast("重复周期为周重复，请至少选择一项", Toast.LENGTH_SHORT);
					return flag;
				}
			} else if ("3".equals(cycle)) { // 每月
				if (remindMonthCycle.size() == 0) {
					CommonUtil.showToast("重复周期为月重复，请至少选择一项", Toast.LENGTH_SHORT);
					return flag;
				}
			}
		
			// All five toggles are checked here, including those of hidden slots 4 and 5.
			if(!tb_catt_remindtime1.isChecked() && !tb_catt_remindtime2.isChecked()
					&& !tb_catt_remindtime3.isChecked() && !tb_catt_remindtime4.isChecked()
					&& !tb_catt_remindtime5.isChecked()){
				CommonUtil.showToast("提醒时刻至少启用一项", Toast.LENGTH_SHORT);
			} else {
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * The cycle picker layout is reused for choosing a measurement item; the "02" mode marker
	 * makes the result come back as a measurement name.
	 */
	private void showMeasurePopuWindow() {
		window = new MyPopupWindow(this, new MyPickResultListener(),
				R.layout.pick_cycle_layout, version_id, null, new String[] {measureType, "02"});
		window.setBackgroundDrawable(new BitmapDrawable());
		window.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		CommonUtil.closeKeyBoard(this);
	}
	
	/**
	 * Mode "01" with the current cycle code opens the same layout as the repeat-cycle chooser.
	 */
	private void showCyclePopuWindow() {
		window = new MyPopupWindow(this, new MyPickResultListener(),
				R.layout.pick_cycle_layout, version_id, null, new String[] {cycle, "01"});
		window.setBackgroundDrawable(new BitmapDrawable());
		window.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		CommonUtil.closeKeyBoard(this);
	}
	
	/**
	 * Each picker replaces the window field, so the back key only closes the most recent pop-up.
	 */
	private void showTimeSelectPopuwindow() {
		window = new MyPopupWindow(this, new MyPickResultListener(),
				R.layout.pick_time_layout, version_id, null, new String[] {hour, minute, tag});
		window.setBackgroundDrawable(new BitmapDrawable());
		window.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		CommonUtil.closeKeyBoard(this);
	}
	
	private void showBeginTimeSelectPopuWindow() {
		window = new MyPopupWindow(this, new MyPickResultListener(),
				R.layout.pick_begintime_layout, version_id, null, new String[] {year, month, day, tag});
		window.setBackgroundDrawable(new BitmapDrawable());
		window.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		CommonUtil.closeKeyBoard(this);
	}
	
	@Override
	public String setPageName() {
		return "添加提醒";
	}
	
	/**
	 * results[0] is the chosen "HH:mm" and results[1] the slot number. The slot text changes only
	 * if no other slot already shows that time, and the slot is then switched on; slots 4 and 5
	 * are also revealed.
	 */
	private void doChangeRemindTime(Object[] results) {
		if(checkRemindTime(Integer.parseInt(results[1].toString()), results[0].toString())) {
			switch (Integer.parseInt(results[1].toString())) {
			case 1:
				tv_catt_remindtime1.setText(results[0].toString());
				tb_catt_remindtime1.setChecked(true);
				break;
			case 2:
				tv_catt_remindtime2.setText(results[0].toString());
				tb_catt_remindtime2.setChecked(true);
				break;
			case 3:
				tv_catt_remindtime3.setText(results[0].toString());
				tb_catt_remindtime3.setChecked(true);
				break;
			case 4:
				tv_catt_remindtime4.setText(results[0].toString());
				rl_catt_remindtime4.setVisibility(View.VISIBLE);
				v_remind_line4.setVisibility(View.VISIBLE);
				tb_catt_remindtime4.setChecked(true);
				break;
			case 5:
				tv_catt_remindtime5.setText(results[0].toString());
				rl_catt_remindtime5.setVisibility(View.VISIBLE);
				v_remind_line5.setVisibility(View.VISIBLE);
				tv_catt_addtime.setVisibility(View.GONE);
				tb_catt_remindtime5.setChecked(true);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Returns true when no other slot shows this time. If another slot has it but is off, that
	 * slot is switched on instead; if it is on, a duplicate toast appears. Example: slot 2 shows
	 * "12:00" and is off, and the user picks "12:00" for slot 1, so slot 2 turns on and slot 1
	 * keeps its old time. Only the first matching slot is considered.
	 */
	private boolean checkRemindTime(int tag, String result) {
		boolean flag = false;
		if(tag != 1 && result.equals(tv_catt_remindtime1.getText().toString())) {
			if(!tb_catt_remindtime1.isChecked()) {
				tb_catt_remindtime1.setChecked(true);
			} else {
				CommonUtil.showToast("该时刻的提醒已存在", Toast.LENGTH_SHORT);
			}
		} else if(tag != 2 && result.equals(tv_catt_remindtime2.getText().toString())) {
			if(!tb_catt_remindtime2.isChecked()) {
				tb_catt_remindtime2.setChecked(true);
			} else {
				CommonUtil.showToast("该时刻的提醒已存在", Toast.LENGTH_SHORT);
			}
		} else if(tag != 3 && result.equals(tv_catt_remindtime3.getText().toString())) {
			if(!tb_catt_remindtime3.isChecked()) {
				tb_catt_remindtime3.setChecked(true);
			} else {
				CommonUtil.showToast("该时刻的提醒已存在", Toast.LENGTH_SHORT);
			}
		} else if(tag != 4 && result.equals(tv_catt_remindtime4.getText().toString())) {
			if(!tb_catt_remindtime4.isChecked()) {
				tb_catt_remindtime4.setChecked(true);
			} else {
				CommonUtil.showToast("该时刻的提醒已存在", Toast.LENGTH_SHORT);
			}
		} else if(tag != 5 && result.equals(tv_catt_remindtime5.getText().toString())) {
			if(!tb_catt_remindtime5.isChecked()) {
				tb_catt_remindtime5.setChecked(true);
			} else {
				CommonUtil.showToast("该时刻的提醒已存在", Toast.LENGTH_SHORT);
			}
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back first closes an open picker; only when none is showing does it leave the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && window != null &&  window.isShowing()) {
			window.dismiss();
			return true; 
		}
		return super.onKeyDown(keyCode, event); 
	}
	
	/**
	 * Grid positions 0 to 30 stand for days 1 to 31; the four trailing cells (31 to 34) cannot be
	 * checked. Example: tapping position 4 adds "5".
	 */
	AdapterView.OnItemClickListener icl = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			CheckBox cb = (CheckBox)view.findViewById(R.id.cb_catt_monthcheckbox);
			//1,2,3,4,5,6...31,32,33,34,35
			if(!cb.isChecked()) { //未选中
				if(position < 31) {					
					cb.setChecked(true);
					remindMonthCycle.add(""+(position+1));
				}
			} else { //选中
				cb.setChecked(false);
				remindMonthCycle.remove(""+(position+1));
			}
		}
	};
	
	/**
	 * Restyles a time row whenever its toggle changes: on shows the on icon in content colour, off
	 * shows a grey icon and hint colour that depend on version_id.
	 */
	CompoundButton.OnCheckedChangeListener ocl = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			//先将焦点移至提醒名称输入框
        	findViewById(R.id.tv_catt_otherremind_name).requestFocus();
        	
			Drawable drawableOn = getResources().getDrawable(R.drawable.iv_remind_on);
			// setCompoundDrawables draws nothing useful without bounds, so each drawable gets its
			// intrinsic size first.
			drawableOn.setBounds(0, 0, drawableOn.getIntrinsicWidth(), 
					drawableOn.getIntrinsicHeight());
			Drawable drawableOff;
			int colorId;
			if(version_id == 100) {
				drawableOff = getResources().getDrawable(R.drawable.iv_remind_off);
				drawableOff.setBounds(0, 0, drawableOff.getIntrinsicWidth(), 
						drawableOff.getIntrinsicHeight());
				colorId = R.color.hint_text;
			} else {
				drawableOff = getResources().getDrawable(R.drawable.iv_remind_off_child);
				drawableOff.setBounds(0, 0, drawableOff.getIntrinsicWidth(), 
						drawableOff.getIntrinsicHeight());
				colorId = R.color.hint_text_young;
			}
			
			switch (buttonView.getId()) {
			case R.id.tb_catt_remindtime1:
				if(isChecked) {
					tv_catt_remindtime1.setCompoundDrawables(drawableOn, null, null, null);
					tv_catt_remindtime1.setTextColor(getResources().getColor(R.color.content_text));
				} else {
					tv_catt_remindtime1.setCompoundDrawables(drawableOff, null, null, null);
					tv_catt_remindtime1.setTextColor(getResources().getColor(colorId));
				}
				break;
			case R.id.tb_catt_remindtime2:
				if(isChecked) {
					tv_catt_remindtime2.setCompoundDrawables(drawableOn, null, null, null);
					tv_catt_remindtime2.setTextColor(getResources().getColor(R.color.content_text));
				} else {
					tv_catt_remindtime2.setCompoundDrawables(drawableOff, null, null, null);
					tv_catt_remindtime2.setTextColor(getResources().getColor(colorId));
				}
				break;
			case R.id.tb_catt_remindtime3:
				if(isChecked) {
					tv_catt_remindtime3.setCompoundDrawables(drawableOn, null, null, null);
					tv_catt_remindtime3.setTextColor(getResources().getColor(R.color.content_text));
				} else {
					tv_catt_remindtime3.setCompoundDrawables(drawableOff, null, null, null);
					tv_catt_remindtime3.setTextColor(getResources().getColor(colorId));
				}
				break;
			case R.id.tb_catt_remindtime4:
				if(isChecked) {
					tv_catt_remindtime4.setCompoundDrawables(drawableOn, null, null, null);
					tv_catt_remindtime4.setTextColor(getResources().getColor(R.color.content_text));
				} else {
					tv_catt_remindtime4.setCompoundDrawables(drawableOff, null, null, null);
					tv_catt_remindtime4.setTextColor(getResources().getColor(colorId));
				}
				break;
			case R.id.tb_catt_remindtime5:
				if(isChecked) {
					tv_catt_remindtime5.setCompoundDrawables(drawableOn, null, null, null);
					tv_catt_remindtime5.setTextColor(getResources().getColor(R.color.content_text));
				} else {
					tv_catt_remindtime5.setCompoundDrawables(drawableOff, null, null, null);
					tv_catt_remindtime5.setTextColor(getResources().getColor(colorId));
				}
				break;
			default:
				break;
			}
		}
	};

	
	/**
	 * Backs the month grid with a fixed 35 cells, five rows of seven; only the first 31 get a day
	 * label.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 35;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold viewHold;
			// Reuses a recycled cell's checkbox through the holder tag instead of searching the
			// view again.
			if(convertView == null) {
				convertView = LayoutInflater.from(RemindAddActivity.this).inflate(R.layout.activity_remind_cycle_month_item, null);
				viewHold = new ViewHold();
				viewHold.cb = (CheckBox)convertView.findViewById(R.id.cb_catt_monthcheckbox);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold)convertView.getTag();
			}
			
			if(position < 31) {
				viewHold.cb.setText(""+(position+1));
				// Check marks are rebuilt from remindMonthCycle on every bind, so the list, not
				// the widgets, is the source of truth.
				viewHold.cb.setChecked(remindMonthCycle.contains("" + (position+1)));
			}
			return convertView;
		}
		
		class ViewHold {
			CheckBox cb;
		}
	}
	
	
	/**
	 * Receives every picker's result and uses the layout id to tell which picker it came from.
	 */
	class MyPickResultListener implements GetPickResultListener {
		@Override
		public void onGetResult(Object[] results, int layoutId) {
			switch (layoutId) {
			case R.layout.pick_begintime_layout: //时间选择
				// results[1] repeats the tag: "1" for the start date, which may not be before
				// today, and anything else for the end date, which may not be before the current
				// start date. A rejected date leaves the field unchanged.
				if("1".equals(results[1])) { //开始时间
					if(CommonUtil.dateCompare(DateFormatUtils.format(new Date(), "yyyy-MM-dd"), 
							results[0].toString()) > 0) {
						CommonUtil.showToast("开始时间不能早于当前时间", Toast.LENGTH_SHORT);
					} else {
						et_catt_begintime.setText(results[0].toString());
					}
				} else { //结束时间
					if(CommonUtil.dateCompare(et_catt_begintime.getText().toString(), 
							results[0].toString()) > 0) {
						CommonUtil.showToast("结束时间不能早于开始时间", Toast.LENGTH_SHORT);
					} else {
						et_catt_endtime.setText(results[0].toString());
					}
				}
				break;
			case R.layout.pick_cycle_layout: //周期选择
				// From the shared cycle layout, results[1] is either "02" (measurement item,
				// results[0] is its name) or the cycle code with results[0] as its label.
				if("02".equals(results[1])) { //测量
					et_catt_measure_name.setText(results[0].toString());
					checkNameIsExsit();
				} else { //重复周期
					et_catt_cycle.setText(results[0].toString());
					et_catt_cycle.setTag(results[1]);
					// Switching cycle shows only the matching selector; the other selection lists
					// are kept but are not saved for the new cycle.
					if(Integer.parseInt(results[1].toString()) == 2) { //每周
						rl_remind_cycle_week.setVisibility(View.VISIBLE);
						ll_remind_cycle_month.setVisibility(View.GONE);
					} else if(Integer.parseInt(results[1].toString()) == 3) { //每月
						rl_remind_cycle_week.setVisibility(View.GONE);
						ll_remind_cycle_month.setVisibility(View.VISIBLE);
					} else { //仅一次或每日
						rl_remind_cycle_week.setVisibility(View.GONE);
						ll_remind_cycle_month.setVisibility(View.GONE);
					}
				}
				break;
			case R.layout.pick_time_layout:
				doChangeRemindTime(results);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Holds the reminder whose name clashed. OK loads it into the form so the save edits it;
	 * Cancel closes the screen.
	 */
	class DataDialogListener implements View.OnClickListener {
		
		private RemindInfo remind;
		
		public DataDialogListener(RemindInfo remindInfo) {
			this.remind = remindInfo;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_catt_dialog_left:
				alertDialog.dismiss();
				remindInfo = remind;
				initData();
				break;
			case R.id.tv_catt_dialog_right:
				alertDialog.dismiss();
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Chains the remote save steps. SAVE_REMIND_INFO returns the record id, or "0" for failure or
	 * null for no connection; a recording is then renamed and uploaded (UPLOAD_VOICE), and success
	 * ("1") triggers the file-path update (UPDATE_FILE_PATH), after which the screen closes.
	 */
	OnPostListener mPostListener = new OnPostListener() {
        @Override
		public void onPost(String result, int requestTpye, Context activity) {
			super.onPost(result, requestTpye, RemindAddActivity.this);
            switch (requestTpye) {
            case SAVE_REMIND_INFO: //保存提醒信息
            	if (progressDialog != null)
    				DialogUtil.endProgressDialog(progressDialog);
				if(result == null) {
					CommonUtil.showToast("服务器连接异常，请重试", Toast.LENGTH_SHORT);
				} else if ("0".equals(result)) {
					if (progressDialog != null)
						DialogUtil.endProgressDialog(progressDialog);
					CommonUtil.showToast("保存失败", Toast.LENGTH_SHORT);
				} else {
					CommonUtil.showToast("保存成功", Toast.LENGTH_SHORT);
					// The server's reply is the record id, which becomes the base of the upload
					// name, e.g. id "57" gives "57" followed by the 14-digit yyyyMMddHHmmss stamp.
					remindId = result;
					servierFileName = remindId+DateFormatUtils.format(new Date(), "yyyyMMddHHmmss");
					//有语音时上传语音
					if(voicePath == null || "".equals(voicePath)) {
						if (progressDialog != null)
							DialogUtil.endProgressDialog(progressDialog);
						setResult(1);
						finish();
					} else {
						// The recording is renamed to the server-side name under MyConst.FILE_PATH
						// and only uploaded if the renamed file exists; otherwise the screen stays
						// open with an error toast.
						File voiceFile = new File(MyConst.FILE_PATH, servierFileName + ".amr");
						fileRename(voicePath, MyConst.FILE_PATH, servierFileName+".amr");
						if (voiceFile.exists()) {
							voicePath = voiceFile.getPath();
							AsyncFtpUploadRequest.getInstance(MyConst.FILE_PATH, servierFileName + ".amr", 
									mPostListener).execute(new Object[0], new Object[] {UPLOAD_VOICE});
						} else {
							CommonUtil.showToast("语音保存失败，请重试", Toast.LENGTH_SHORT);
						}
					}
				}
				break;
            case UPLOAD_VOICE: //上传语音
            	// Only a "1" reply continues; the file URL sent is the "ftp_url" preference joined
            	// with "/upload/" and the uploaded name.
            	if("1".equals(result)) {
            		AsyncWebRequest.getInstance("UpdateFilePath", new String[] {"ReminID", "FileUrl"}, mPostListener)
            			.execute(new Object[]{remindId, 
            			sharedPref.getString("ftp_url", "www.files.example")+"/upload/"+servierFileName+".amr"}, new Object[] {UPDATE_FILE_PATH});
            	}
            	break;
            case UPDATE_FILE_PATH: //更新语音文件地址
            	// The screen closes once the path update replies, whatever the reply says.
            	setResult(1);
            	finish();
				break;
            default:
            	break;
            }
        }
    };
    
}
