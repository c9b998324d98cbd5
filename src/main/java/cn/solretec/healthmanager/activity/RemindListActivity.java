/*
 * Shows a user's reminders in one of two modes picked by version_id: with 100 (elder side) it
 * loads rows from the local reminder content provider, and each switch at once updates the row and
 * sets or cancels alarms through AlarmManagerUtil; otherwise (child side) it fetches the list with
 * the GetMedicalCfgData web request. On the child side, switch changes and checked deletions are
 * held until the user submits them through SaveMedicalCfgInfo. Every web reply comes back to
 * mPostListener and is told apart by the request code passed as the last row of the execute
 * arguments. Both adapters read remindInfoLists on every call, so refilling or replacing that list
 * and calling notifyDataSetChanged redraws the rows. Adding or opening a reminder starts
 * RemindAddActivity with request code 1, and a result code of 1 reloads the data.
 */
package cn.solretec.healthmanager.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.utils.DateFormatUtils;
import cn.solretec.healthmanager.utils.DialogUtil;
import cn.solretec.healthmanager.utils.LogUtil;
import cn.solretec.healthmanager.utils.MediaPlayerTools;
import cn.solretec.healthmanager.utils.OnPostListener;
import cn.solretec.healthmanager.utils.VoiceDownloadUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RemindListActivity extends BaseActivity {
	private ListView remindListViewParent;
	private ListView remindListViewChild;
	/**
	 * Backing list for whichever adapter is active. It is refilled in place from the database on
	 * the elder side, replaced by the parsed web reply on the child side, and passed whole as a
	 * Serializable extra to RemindAddActivity.
	 */
	private List<RemindInfo> remindInfoLists = new ArrayList<RemindInfo>();
	private Button bt_add_remind;
	private Button bt_edit_remind;
	/**
	 * Request codes go as the second row of each AsyncWebRequest execute call and are switched on
	 * in mPostListener to route each reply.
	 */
	private static final int GET_ALL_REMIND_INFO = 100; // 1.查看提醒
	private static final int UPDATE_REMIND_INFO = 101; // 2.修改提醒
	private static final int DELETE_REMIND_INFO = 102; // 3.删除提醒

	private AlertDialog progressDialog;
	private TextView tv_catt_noremindtips;
	private RelativeLayout rl_catt_progress;
	private ImageView progressView;
	private RelativeLayout  rl_bottom_bar;
	private MyParentAdapter adapter;
	/**
	 * Child-side switch changes waiting to be submitted, keyed by list position. Toggling the same
	 * row twice appends to the same key, which overwrites the entry, so the row is sent once with
	 * its latest state.
	 */
	private SparseArray<RemindInfo> updateRemindInfos = new SparseArray<RemindInfo>();
	/**
	 * Child-side reminders checked for deletion. Each already carries deleteflag "1" and a fresh
	 * timestamp, and the list is cleared only after the server accepts a save.
	 */
	private List<RemindInfo> deleteRemindInfos = new ArrayList<RemindInfo>();
	private AlertDialog alertDialog;
	private MyChildAdapter childAdapter;
	/**
	 * Local _id of the reminder whose alarm opened this screen, or -1. The elder adapter paints
	 * the row with this _id in red.
	 */
	private int alarm_item_id = -1;
	/**
	 * Activity-level delete-mode flag for the child side. MyChildAdapter keeps its own flag of the
	 * same name, which showAllDeleteBtn and hideAllDeleteBtn set.
	 */
	private boolean isEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only 100 and 101 choose a layout. initView looks up the same view ids in either layout.
		if (version_id == 100) {
			setContentView(R.layout.activity_remind_list_parent);
		} else if (version_id == 101) {
			setContentView(R.layout.activity_remind_list_child);
		}
		sharedPref.edit().putBoolean("isRemindUsed", true).commit();// 置提醒页面已使用标志位true
		initView();
		initData();

		// Both extras arrive when the screen is opened from a reminder notification. They default
		// to -1, which stopMedia treats as nothing to stop and which matches no row for
		// highlighting.
		int alarm_id = getIntent().getIntExtra("alarm_id", -1);
		alarm_item_id = getIntent().getIntExtra("_id", -1);

		stopMedia(alarm_id);
	}

	/**
	 * Reloads the list from the source that matches the mode. The elder side reads the local
	 * database. The child side sends GetMedicalCfgData for the userId extra with an empty
	 * lastSyncTime, and the reply is handled in mPostListener under GET_ALL_REMIND_INFO.
	 */
	private void initData() {
		if (version_id == 100) {
			getRemindInfoFromDB();
		} else
			AsyncWebRequest
					.getInstance(
							"GetMedicalCfgData",
							new String[] { "UserID", "lastSyncTime" },
							mPostListener)
					.execute(
							new Object[][] {
									{
											getIntent().getIntExtra("userId",
													-1), "" },
									{ GET_ALL_REMIND_INFO } });
	}

	/**
	 * Pushes local reminder changes to the server each time the elder-side screen loses focus.
	 * This happens only with a network connection and a userId above zero, and no completion
	 * listener is passed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// 同步提醒数据
		if (CommonUtil.isNetConnected(HealthApplication.getInstance())
				&& userId > 0 && version_id == 100) {
			new SyncUserData(HealthApplication.getInstance(),
					userId, null)
					.syncRemindInfo();
		}

	}

	/**
	 * Runs after the child-side list is loaded or saved. It hides the loading view and the bottom
	 * bar, then shows either the empty tip or the list; with zero reminders the edit entry is
	 * hidden as well, so delete mode cannot be entered.
	 */
	private void changeChildView() {
		// 子女端
		findViewById(R.id.tv_catt_right).setVisibility(View.VISIBLE);
		rl_catt_progress.setVisibility(View.GONE);
		rl_bottom_bar.setVisibility(View.GONE);
		if (remindInfoLists.size() < 1) {
			tv_catt_noremindtips.setVisibility(View.VISIBLE);
			remindListViewChild.setVisibility(View.GONE);
			findViewById(R.id.tv_catt_edit).setVisibility(View.GONE);
		} else {
			tv_catt_noremindtips.setVisibility(View.GONE);
			remindListViewChild.setVisibility(View.VISIBLE);
			findViewById(R.id.tv_catt_edit).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Elder-side counterpart: it hides the loading view and shows the empty tip when there are no
	 * rows, otherwise the list.
	 */
	private void changeParentView() {
		// 老人端
		rl_catt_progress.setVisibility(View.GONE);
		if (remindInfoLists.size() < 1) {
			tv_catt_noremindtips.setVisibility(View.VISIBLE);
			remindListViewParent.setVisibility(View.GONE);
		} else {
			tv_catt_noremindtips.setVisibility(View.GONE);
			remindListViewParent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs when the activity is already open and a new notification targets it. It takes the new
	 * highlighted _id and redraws, so the red row follows the latest alarm, then stops that
	 * alarm's sound.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int alarm_id = intent.getIntExtra("alarm_id", -1);
		alarm_item_id = intent.getIntExtra("_id", -1);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		stopMedia(alarm_id);
	}

	/**
	 * Stops playback and cancels the notification whose id equals alarm_id. The notification id
	 * and the alarm id are the same number here.
	 */
	private void stopMedia(int alarm_id) {
		// 根据id停止当前通知对应的播放
		if (alarm_id != -1) {
			MediaPlayerTools.stopPlay();
			// 清除通知
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			mNotificationManager.cancel(alarm_id);
		}
	}

	/**
	 * Queries the provider off the main thread for this user's rows with deleteflag "0". They are
	 * sorted by state ascending and then by newest update, so "01" (on) rows come before "02"
	 * (off) rows. The rows are copied into RemindInfo objects, so the cursor can be closed before
	 * the UI uses them.
	 */
	private void getRemindInfoFromDB() {
		new AsyncTask<Void, Void, List<RemindInfo>>() {
			@Override
			protected List<RemindInfo> doInBackground(Void... params) {
				ContentResolver resolver = getContentResolver();
				Cursor cursor = resolver
						.query(MyConst.REMIND_URI,
								null,
								"user_id=? and deleteflag=?",
								new String[] { userId + "", "0" },
								"state asc,lastupdatetime desc");
				List<RemindInfo> remindList = new ArrayList<RemindInfo>();
				while (cursor.moveToNext()) {
					RemindInfo remindInfo = new RemindInfo();
					remindInfo.setId(cursor.getInt(cursor
							.getColumnIndex("_id")));// 本地存储的ID
					remindInfo.setRemindName(cursor.getString(cursor
							.getColumnIndex("remindname")));
					remindInfo.setUserId(cursor.getInt(cursor
							.getColumnIndex("user_id")));
					remindInfo.setOperId(cursor.getString(cursor
							.getColumnIndex("operid")));
					remindInfo.setState(cursor.getString(cursor
							.getColumnIndex("state")));
					remindInfo.setRemindConfigInfo(cursor.getString(cursor
							.getColumnIndex("remindconfiginfo")));
					remindInfo.setTypeId(cursor.getString(cursor
							.getColumnIndex("typeid")));
					remindInfo.setDeleteFlag(cursor.getString(cursor
							.getColumnIndex("deleteflag")));
					remindList.add(remindInfo);
				}
				cursor.close();
				return remindList;
			}

			@Override
			protected void onPostExecute(List<RemindInfo> result) {
				super.onPostExecute(result);
				// Clearing and refilling happen together on the main thread right before
				// notifyDataSetChanged, so the adapter never draws from a half-filled list.
				remindInfoLists.clear();
				remindInfoLists.addAll(result);
				adapter.notifyDataSetChanged();
				changeParentView();
			}
		}.execute();
	}

	/**
	 * Every start of RemindAddActivity in this class uses request code 1. Only resultCode 1
	 * triggers a reload; any other result leaves the list unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (1 == resultCode) {
			initData();
		}
	}

	/**
	 * Wires the title bar and the list for the current mode. The elder side gets the add button
	 * and MyParentAdapter, while the child side gets the add, edit and complete actions, the
	 * bottom bar and MyChildAdapter.
	 */
	private void initView() {
		((TextView) findViewById(R.id.tv_catt_title)).setText("我的提醒");
		findViewById(R.id.tv_catt_left).setOnClickListener(this);
		tv_catt_noremindtips = (TextView) findViewById(R.id.tv_catt_noremindtips);
		rl_catt_progress = (RelativeLayout) findViewById(R.id.rl_catt_main);
		progressView = (ImageView) findViewById(R.id.gf_catt_gifview);
		// Starts the page loading animation. changeParentView and changeChildView hide
		// rl_catt_progress once the data has arrived.
		CommonUtil.startPageProgress(this, progressView);
		if (version_id == 100) {
			findViewById(R.id.tv_catt_right).setVisibility(View.GONE);
			bt_add_remind = (Button) findViewById(R.id.bt_add_remind);
			bt_add_remind.setOnClickListener(this);
			adapter = new MyParentAdapter();
			remindListViewParent = (ListView) findViewById(R.id.lv_catt_remindlist);
			// 列表顶部留白
			View view = new View(this);
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
					(int) getResources().getDimension(R.dimen.item_margin)));
			remindListViewParent.addHeaderView(view);
			remindListViewParent.setAdapter(adapter);
			remindListViewParent.setOnItemClickListener(ocl);
		} else {// 子女端标题
			// For example, a hisName extra of "A" gives the title "A的提醒".
			String titleText = getIntent().getStringExtra("hisName") + "的提醒";
			rl_bottom_bar = (RelativeLayout) findViewById(R.id.bottom_bar);
			findViewById(R.id.tv_catt_right).setOnClickListener(this);
			findViewById(R.id.tv_catt_edit).setOnClickListener(this);
			findViewById(R.id.tv_catt_complet).setOnClickListener(this);
			((TextView) findViewById(R.id.tv_catt_title)).setText(titleText);
			bt_edit_remind = (Button) findViewById(R.id.bt_edit_remind);
			bt_edit_remind.setOnClickListener(this);
			childAdapter = new MyChildAdapter();
			remindListViewChild = (ListView) findViewById(R.id.lv_catt_remindlist);
			// 列表顶部留白
			View view = new View(this);
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
					(int) getResources().getDimension(
							R.dimen.authot_item_margin_top)));
			remindListViewChild.addHeaderView(view);
			remindListViewChild.setAdapter(childAdapter);
			remindListViewChild.setOnItemClickListener(ocl);
		}
	}

	/**
	 * Handles clicks from the title bar, the bottom bar and both add dialogs. Each dialog's
	 * buttons are routed here by initDataInputDialog or initAddRemindDialog.
	 */
	@Override
	public void onClick(View v) {
		Intent intent1 = null;
		View contentLayout = null;
		switch (v.getId()) {
		case R.id.tv_catt_left:
			// 编辑状态下先退出编辑，否则关闭页面
			if (isEdit) {
				childAdapter.hideAllDeleteBtn();
				bt_edit_remind.setText("确认修改");
				isEdit = !isEdit;
				findViewById(R.id.bottom_bar).setVisibility(View.GONE);
				findViewById(R.id.tv_catt_edit).setVisibility(View.VISIBLE);
				findViewById(R.id.tv_catt_right).setVisibility(View.VISIBLE);
			} else {
				finish();
			}
			break;
		case R.id.tv_catt_right:
			// 添加
			int layoutId = R.layout.dialog_add_remind_child;
			contentLayout = initAddRemindDialog(layoutId, this);
			alertDialog = DialogUtil.showDialog(this, contentLayout, true);
			break;
		case R.id.tv_catt_edit:
			// Entering delete mode shows a checkbox area on every row in place of the switch, and
			// relabels the bottom button to confirm deletion.
			if (!isEdit) {
				childAdapter.showAllDeleteBtn();
				bt_edit_remind.setText("确认删除");
				isEdit = !isEdit;
				findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
				findViewById(R.id.tv_catt_edit).setVisibility(View.GONE);
				findViewById(R.id.tv_catt_right).setVisibility(View.GONE);
			}

			break;
		case R.id.bt_add_remind:
			// 添加
			layoutId = R.layout.dialog_add_remind_parent;
			contentLayout = initDataInputDialog(layoutId, this);
			alertDialog = DialogUtil.showDialog(this, contentLayout, true);
			break;
		case R.id.tv_catt_complet:
			// 完成
			if (deleteRemindInfos.size() > 0) {
				deleteRemindInfo();
			} else {
				findViewById(R.id.tv_catt_edit).setVisibility(View.VISIBLE);
				findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
				childAdapter.hideAllDeleteBtn();
				bt_edit_remind.setText("确认修改");
				isEdit = false;
			}
			break;
		case R.id.bt_edit_remind:
			// 编辑
			if (!isEdit) {
				updateRemindInfo();
			} else {
				deleteRemindInfo();
			}
			break;
		case R.id.iv_add_medicine_remind:
			// typeId "01", "02" and "03" go with the medicine, measure and other buttons.
			// Child-side starts also pass from "remoteManager" and the watched userId, and every
			// start passes the current list.
			intent1 = new Intent(this, RemindAddActivity.class);
			intent1.putExtra("typeId", "01");
			intent1.putExtra("from", "remoteManager");
			intent1.putExtra("userId", getIntent().getIntExtra("userId", -1));
			intent1.putExtra("remindinfolist",
					(Serializable) remindInfoLists);
			startActivityForResult(intent1, 1);
			// alertDialog holds the dialog most recently shown by DialogUtil.showDialog, which is
			// the one these buttons belong to.
			alertDialog.dismiss();
			break;
		case R.id.iv_add_measure_remind:
			intent1 = new Intent(this, RemindAddActivity.class);
			intent1.putExtra("typeId", "02");
			intent1.putExtra("from", "remoteManager");
			intent1.putExtra("userId", getIntent().getIntExtra("userId", -1));
			intent1.putExtra("remindinfolist",
					(Serializable) remindInfoLists);
			startActivityForResult(intent1, 1);
			alertDialog.dismiss();
			break;
		case R.id.iv_add_other_remind:
			intent1 = new Intent(this, RemindAddActivity.class);
			intent1.putExtra("typeId", "03");
			intent1.putExtra("from", "remoteManager");
			intent1.putExtra("userId", getIntent().getIntExtra("userId", -1));
			intent1.putExtra("remindinfolist",
					(Serializable) remindInfoLists);
			startActivityForResult(intent1, 1);
			alertDialog.dismiss();
			break;
		case R.id.bt_catt_cancle:
			alertDialog.dismiss();
			break;
		case R.id.rl_medicine_remind:
			// 老人端的添加弹出框
			intent1 = new Intent(this, RemindAddActivity.class);
			intent1.putExtra("typeId", "01");
			intent1.putExtra("remindinfolist",
					(Serializable) remindInfoLists);
			startActivityForResult(intent1, 1);
			alertDialog.dismiss();
			break;
		case R.id.rl_measure_remind:
			intent1 = new Intent(this, RemindAddActivity.class);
			intent1.putExtra("typeId", "02");
			intent1.putExtra("remindinfolist",
					(Serializable) remindInfoLists);
			startActivityForResult(intent1, 1);
			alertDialog.dismiss();
			break;
		case R.id.rl_other_remind:
			intent1 = new Intent(this, RemindAddActivity.class);
			intent1.putExtra("typeId", "03");
			intent1.putExtra("remindinfolist",
					(Serializable) remindInfoLists);
			startActivityForResult(intent1, 1);
			alertDialog.dismiss();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in delete mode is consumed and only leaves delete mode. Every other key, and back
		// outside delete mode, goes to the default handling.
		boolean isTrue = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && isEdit) {
			childAdapter.hideAllDeleteBtn();
			bt_edit_remind.setText("确认修改");
			isEdit = !isEdit;
			findViewById(R.id.bottom_bar).setVisibility(View.GONE);
			findViewById(R.id.tv_catt_edit).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_catt_right).setVisibility(View.VISIBLE);
		} else {
			isTrue = super.onKeyDown(keyCode, event);
		}
		return isTrue;
	}

	// 老人使用的提醒列表adapter
	class MyParentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return remindInfoLists.size();
		}
		@Override
		public Object getItem(int position) {
			return remindInfoLists.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The row id is simply the position. The RemindInfo itself is what ocl uses.
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHold viewHold;
			// A new row view is inflated only when there is none to recycle. The holder is stored
			// in the tag so recycled rows skip findViewById.
			if (convertView == null) {
				viewHold = new ViewHold();
				convertView = LayoutInflater.from(RemindListActivity.this)
						.inflate(R.layout.activity_remind_list_item_parent, null);
				viewHold.iv_remind_icon = (ImageView) convertView
						.findViewById(R.id.iv_remind_icon);
				viewHold.tv_catt_remindname = (TextView) convertView
						.findViewById(R.id.tv_catt_remindname);
				viewHold.tv_catt_medicine_dosage = (TextView) convertView
						.findViewById(R.id.tv_catt_medicine_dosage);
				viewHold.tv_catt_remind_cycle = (TextView) convertView
						.findViewById(R.id.tv_catt_remind_cycle);
				viewHold.tv_catt_remind_frequency = (TextView) convertView
						.findViewById(R.id.tv_catt_remind_frequency);
				viewHold.tb_remind_switch = (ToggleButton) convertView
						.findViewById(R.id.tb_remind_switch);
				convertView.setTag(viewHold);
			}else{
				viewHold = (ViewHold) convertView.getTag();
			}
			final RemindInfo remindInfo = remindInfoLists.get(position);
			viewHold.tv_catt_remindname.setText(remindInfo.getRemindName());
			// remindConfigInfo在此处初始化
			String remindConfigInfoStr = remindInfo.getRemindConfigInfo();
			// The config JSON stored on the reminder is parsed on every bind. It supplies the
			// dosage, the cycle and the alarm times used by the switch.
			final RemindConfigInfo remindConfigInfo = JSONObject.parseObject(
					remindConfigInfoStr, RemindConfigInfo.class);
			//医嘱用量
			String medicineDos = remindConfigInfo.getMedicineDosage();
			// Dosage text longer than five characters is cut to five plus "...". For example,
			// "abcdefg" shows as "abcde...", while "abcde" is shown unchanged.
			if(medicineDos != null && medicineDos.length() > 5){
				medicineDos = medicineDos.substring(0, 5) + "...";
			}
			viewHold.tv_catt_medicine_dosage.setText(medicineDos);
			final String state = remindInfo.getState();
			// 类型取值
			final String typeId = remindInfo.getTypeId();
			// _id is the local row id. Both branches set a color because a recycled row keeps the
			// color from its previous item.
			int _id = remindInfo.getId();
			// 当前闹钟对应的列表项名称标红
			if (alarm_item_id == _id)
				viewHold.tv_catt_remindname.setTextColor(getResources()
						.getColor(R.color.red_text));
			else
				viewHold.tv_catt_remindname.setTextColor(getResources()
						.getColor(R.color.content_text));
			// State "01" means on, and the icon then shows the reminder type. Any other state
			// shows the closed icon with the switch off.
			if ("01".equals(state)) {
				viewHold.tb_remind_switch.setChecked(true);
				if ("01".equals(typeId)) {
					viewHold.iv_remind_icon
							.setImageResource(R.drawable.iv_medicine_remind_big);
				} else if ("02".equals(typeId)) {
					viewHold.iv_remind_icon
							.setImageResource(R.drawable.iv_measure_remind_big);
				} else if ("03".equals(typeId)) {
					viewHold.iv_remind_icon
							.setImageResource(R.drawable.iv_other_remind_big);
				}
			} else {
				viewHold.iv_remind_icon.setImageDrawable(getResources()
						.getDrawable(R.drawable.iv_remind_closed));
				viewHold.tb_remind_switch.setChecked(false);
			}
			// Only medicine reminders (typeId "01") show a dosage.
			if (!"01".equals(typeId)) {
				viewHold.tv_catt_medicine_dosage.setVisibility(View.GONE);
			} else {
				viewHold.tv_catt_medicine_dosage.setVisibility(View.VISIBLE);
			}

			// Cycle "0" is once and "1" is daily, with no count shown. Cycle "2" is weekly and "3"
			// is monthly, with the number of chosen days as the count; for example, three entries
			// in cycleWeeks shows "每周" and "3次".
			String cycle = remindConfigInfo.getCycle();
			if ("0".equals(cycle)) {
				viewHold.tv_catt_remind_cycle.setText("仅一次");
				viewHold.tv_catt_remind_frequency.setVisibility(View.GONE);
			} else if ("1".equals(cycle)) {
				viewHold.tv_catt_remind_cycle.setText("每日");
				viewHold.tv_catt_remind_frequency.setVisibility(View.GONE);
			} else if ("2".equals(cycle)) {
				viewHold.tv_catt_remind_cycle.setText("每周");
				viewHold.tv_catt_remind_frequency.setText(remindConfigInfo
						.getCycleWeeks().size()
						+ "次");
				viewHold.tv_catt_remind_frequency.setVisibility(View.VISIBLE);
			} else if ("3".equals(cycle)) {
				viewHold.tv_catt_remind_cycle.setText("每月");
				viewHold.tv_catt_remind_frequency.setText(remindConfigInfo
						.getCycleMonths().size()
						+ "次");
				viewHold.tv_catt_remind_frequency.setVisibility(View.VISIBLE);
			}
			// 给开关按钮设置事件
			viewHold.tb_remind_switch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (viewHold.tb_remind_switch.isChecked()) {
						// Turning on saves state "01" with a fresh timestamp, then schedules
						// alarms from this reminder's config under its local id.
						remindInfo.setState("01");
						// 更新提醒数据
						UpdateRemindInfoToDB(remindInfo);
						// 设置闹钟，调用方法
						AlarmManagerUtil.addAlarmManager(RemindListActivity.this,
								remindConfigInfo, typeId, remindInfo.getId(),
								remindInfo.getRemindName(), remindInfo.getUserId());
						if ("01".equals(typeId)) {
							viewHold.iv_remind_icon
									.setImageResource(R.drawable.iv_medicine_remind_big);
						} else if ("02".equals(typeId)) {
							viewHold.iv_remind_icon
									.setImageResource(R.drawable.iv_measure_remind_big);
						} else if ("03".equals(typeId)) {
							viewHold.iv_remind_icon
									.setImageResource(R.drawable.iv_other_remind_big);
						}
					} else {
						// Turning off saves state "02" and cancels the alarms set for each of the
						// config's remind times under this id.
						remindInfo.setState("02");
						viewHold.iv_remind_icon.setImageDrawable(getResources()
								.getDrawable(R.drawable.iv_remind_closed));
						// 更新提醒数据
						UpdateRemindInfoToDB(remindInfo);
						// 取消闹钟，调用方法
						AlarmManagerUtil.cancelAlarmManager(RemindListActivity.this,
								remindConfigInfo.getRemindTimes(),
								remindInfo.getId());
					}
				}
			});
			return convertView;
		}	
		class ViewHold {
			ImageView iv_remind_icon;
			TextView tv_catt_remindname;
			TextView tv_catt_medicine_dosage;
			TextView tv_catt_remind_cycle;
			TextView tv_catt_remind_frequency;
			// 设置提醒开关
			ToggleButton tb_remind_switch;
		}
	}

	/**
	 * Shared by both lists. A tap opens the reminder in RemindAddActivity for editing, and a
	 * result of 1 reloads the list.
	 */
	AdapterView.OnItemClickListener ocl = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Adapter adapter = parent.getAdapter();
			// Tapping the spacer header gives a null item, so nothing happens.
			RemindInfo remindInfo = (RemindInfo) adapter.getItem(position);
			if (remindInfo != null) {
				Intent intent = new Intent(RemindListActivity.this,
						RemindAddActivity.class);
				intent.putExtra("remindInfo", remindInfo);
				intent.putExtra("typeId", remindInfo.getTypeId());
				intent.putExtra("userId", getIntent().getIntExtra("userId", -1));
				intent.putExtra("remindinfolist", (Serializable) remindInfoLists);
				startActivityForResult(intent, 1);
			}
		}
	};

	// 子女使用的提醒列表adapter
	class MyChildAdapter extends BaseAdapter {
		/**
		 * Separate from the activity's isEdit. It decides whether rows show the delete area or the
		 * switch.
		 */
		private boolean isEdit = false;
		// 已勾选待删除的提醒ID
		private List<String> checkedList = new ArrayList<String>();

		public MyChildAdapter() {
		}
		@Override
		public int getCount() {
			return remindInfoLists.size();
		}
		@Override
		public Object getItem(int position) {
			return remindInfoLists.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHold hold;
			if (convertView != null) {
				hold = (ViewHold) convertView.getTag();
			} else {
				hold = new ViewHold();
				convertView = LayoutInflater.from(RemindListActivity.this).inflate(R.layout.activity_remind_list_item_child, null);// 只加载一次
				hold.iv_remind_icon = (ImageView) convertView
						.findViewById(R.id.iv_remind_icon);
				hold.tv_catt_remindname = (TextView) convertView
						.findViewById(R.id.tv_catt_remindname);
				hold.tv_catt_medicine_dosage = (TextView) convertView
						.findViewById(R.id.tv_catt_medicine_dosage);
				hold.tv_catt_remind_cycle = (TextView) convertView
						.findViewById(R.id.tv_catt_remind_cycle);
				hold.tv_catt_remind_frequency = (TextView) convertView
						.findViewById(R.id.tv_catt_remind_frequency);
				hold.tb_remind_switch = (ToggleButton) convertView
						.findViewById(R.id.tb_remind_switch);
				hold.iv_catt_delete = (ImageView)  convertView.findViewById(R.id.iv_catt_reminddelete);
				hold.ll_catt_reminddelete = (LinearLayout) convertView
						.findViewById(R.id.ll_catt_reminddelete);
				hold.cb_catt_checkbox = (CheckBox) convertView
						.findViewById(R.id.cb_catt_checkbox);
				convertView.setTag(hold);
			}
			final RemindInfo remindInfo = remindInfoLists.get(position);
			hold.tv_catt_remindname.setText(remindInfo.getRemindName());
			// remindConfigInfo在此处初始化
			String remindConfigInfoStr = remindInfo.getRemindConfigInfo();
			final RemindConfigInfo remindConfigInfo = JSONObject.parseObject(
					remindConfigInfoStr, RemindConfigInfo.class);
			//医嘱用量
			String medicineDos = remindConfigInfo.getMedicineDosage();
			if(medicineDos != null && medicineDos.length() > 5){
				medicineDos = medicineDos.substring(0, 5) + "...";
			}
			hold.tv_catt_medicine_dosage.setText(medicineDos);
			final String state = remindInfo.getState();
			// 类型取值
			final String typeId = remindInfo.getTypeId();
			// A tap on a switch shows the bottom bar with the submit-changes label, so the staged
			// change can be sent.
			hold.tb_remind_switch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					bt_edit_remind.setText("确认修改");
					rl_bottom_bar.setVisibility(View.VISIBLE);
				}
			});
			// This listener is set before the setChecked call further down, so binding fires it
			// too. The early return drops those calls because they only repeat the stored state.
			hold.tb_remind_switch
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// For example, with state "01", setChecked(true) during binding gives
							// true == true and returns. A user turning the switch off gives false
							// against true, so the change is staged.
							if (isChecked == "01".equals(remindInfo.getState())) {
								return;
							}
							if (isChecked) {
								remindInfo.setState("01");
								if ("01".equals(typeId)) {
									hold.iv_remind_icon
											.setImageResource(R.drawable.iv_medicine_remind_big_child);
								} else if ("02".equals(typeId)) {
									hold.iv_remind_icon
											.setImageResource(R.drawable.iv_measure_remind_big_child);
								} else if ("03"
										.equals(typeId)) {
									hold.iv_remind_icon
											.setImageResource(R.drawable.iv_other_remind_big_child);
								}
							} else {
								hold.iv_remind_icon.setImageDrawable(getResources()
										.getDrawable(R.drawable.iv_remind_closed_child));
								remindInfo.setState("02");
							}
							// Staged under the row position, so a later toggle of the same row
							// replaces the earlier entry.
							updateRemindInfos.append(position, remindInfo);
						}
					});
			if ("01".equals(state)) {
				 hold.tb_remind_switch.setChecked(true);
				if ("01".equals(typeId)) {
					 hold.iv_remind_icon
							.setImageResource(R.drawable.iv_medicine_remind_big_child);
				} else if ("02".equals(typeId)) {
					 hold.iv_remind_icon
							.setImageResource(R.drawable.iv_measure_remind_big_child);
				} else if ("03".equals(typeId)) {
					 hold.iv_remind_icon
							.setImageResource(R.drawable.iv_other_remind_big_child);
				}
			} else {
				 hold.iv_remind_icon.setImageDrawable(getResources().getDrawable(
						R.drawable.iv_remind_closed_child));
				 hold.tb_remind_switch.setChecked(false);
			}
			if (!"01".equals(typeId)) {
				 hold.tv_catt_medicine_dosage.setVisibility(View.GONE);
			} else {
				 hold.tv_catt_medicine_dosage.setVisibility(View.VISIBLE);
			}
			String cycle = remindConfigInfo.getCycle();
			if ("0".equals(cycle)) {
				 hold.tv_catt_remind_cycle.setText("仅一次");
				 hold.tv_catt_remind_frequency.setVisibility(View.GONE);
			} else if ("1".equals(cycle)) {
				 hold.tv_catt_remind_cycle.setText("每日");
				 hold.tv_catt_remind_frequency.setVisibility(View.GONE);
			} else if ("2".equals(cycle)) {
				 hold.tv_catt_remind_cycle.setText("每周");
				 hold.tv_catt_remind_frequency.setText(remindConfigInfo
						.getCycleWeeks().size()
						+ "次");
				 hold.tv_catt_remind_frequency.setVisibility(View.VISIBLE);
			} else if ("3".equals(cycle)) {
				 hold.tv_catt_remind_cycle.setText("每月");
				 hold.tv_catt_remind_frequency.setText(remindConfigInfo
						.getCycleMonths().size()
						+ "次");
				 hold.tv_catt_remind_frequency.setVisibility(View.VISIBLE);
			}

			// Delete mode swaps the switch for the delete area on each row.
			if (isEdit) {
				 hold.ll_catt_reminddelete.setVisibility(View.VISIBLE);
				 hold.tb_remind_switch.setVisibility(View.GONE);
			} else {
				 hold.ll_catt_reminddelete.setVisibility(View.GONE);
				 hold.tb_remind_switch.setVisibility(View.VISIBLE);
			}
			// Tapping anywhere in the delete area flips the checkbox, and the checkbox listener
			// does the staging.
			hold.ll_catt_reminddelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hold.cb_catt_checkbox.setChecked(!hold.cb_catt_checkbox.isChecked());
				}
			});
			// checkBox监听器
			 hold.cb_catt_checkbox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								if (!checkedList.contains(remindInfo.getRemindId())) {
									checkedList.add(remindInfo.getRemindId());
								}
								remindInfo.setDeleteFlag("1");
								remindInfo.setLastUpdateTime(DateFormatUtils.format(
										new Date(), "yyyy-MM-dd HH:mm:ss"));
								deleteRemindInfos.add(remindInfo);
							} else {
								if (checkedList.contains(remindInfo.getRemindId())) {
									checkedList.remove(remindInfo.getRemindId());
								}
								remindInfo.setDeleteFlag("0");
								deleteRemindInfos.remove(remindInfo);
							}
						}
					});
			// Restores the checkbox from checkedList because the view may have been recycled from
			// another row.
			if (checkedList.contains(remindInfo.getRemindId())) {
				 hold.cb_catt_checkbox.setChecked(true);
			} else {
				 hold.cb_catt_checkbox.setChecked(false);
			}
			return convertView;
		}
		/**
		 * Switches every row to the delete area by redrawing with the flag set.
		 */
		public void showAllDeleteBtn() {
			isEdit = true;  
			notifyDataSetChanged();    
		}
        /**
         * Also empties checkedList, so every checkbox is unchecked the next time a row is bound.
         */
        public void hideAllDeleteBtn() {
            isEdit = false;
            checkedList.clear();
            notifyDataSetChanged();
        }
      	class ViewHold {
			ImageView iv_remind_icon;
			TextView tv_catt_remindname;
			TextView tv_catt_medicine_dosage;
			TextView tv_catt_remind_cycle;
			TextView tv_catt_remind_frequency;
			ToggleButton tb_remind_switch; // 设置提醒开关
			ImageView iv_catt_delete; // 删除提醒
			LinearLayout ll_catt_reminddelete; // 删除提醒
			CheckBox cb_catt_checkbox;
		}
	}

	// 初始化老人端添加提醒弹出框
	private View initDataInputDialog(int layoutId,
			View.OnClickListener dataListener) {
		LayoutInflater inflater = (LayoutInflater) HealthApplication
				.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View  view = inflater.inflate(layoutId, null);
		view.findViewById(R.id.rl_medicine_remind).setOnClickListener(this);
		view.findViewById(R.id.rl_measure_remind).setOnClickListener(this);
		view.findViewById(R.id.rl_other_remind).setOnClickListener(this);
		view.findViewById(R.id.bt_catt_cancle).setOnClickListener(this);
		return view;
	}
	
	// 初始化子女端添加提醒弹出框
	private View initAddRemindDialog(int layoutId, View.OnClickListener dataListener) {
		LayoutInflater inflater = (LayoutInflater) HealthApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(layoutId, null);
		view.findViewById(R.id.bt_catt_cancle).setOnClickListener(this);
		view.findViewById(R.id.iv_add_medicine_remind).setOnClickListener(this);
		view.findViewById(R.id.iv_add_measure_remind).setOnClickListener(this);
		view.findViewById(R.id.iv_add_other_remind).setOnClickListener(this);
		return view;
	}
	
	@Override
	public String setPageName() {
		// version_id 100 is reported as the elder page; any other value is reported as the child
		// page.
		if (100 == version_id) {
			return "老人版提醒列表界面";
		}
		return "子女版提醒列表界面";
	}

	/**
	 * Writes only state and lastupdatetime to the local row matching the reminder's _id, on the
	 * calling thread. The new timestamp makes the row sort first among rows with the same state on
	 * the next load.
	 */
	private void UpdateRemindInfoToDB(RemindInfo remindInfo) {
		ContentValues values = new ContentValues();
		values.put("state", remindInfo.getState());
		// 添加时间戳
		values.put("lastupdatetime",
				DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
		ContentResolver resolver = getContentResolver();
		resolver.update(MyConst.REMIND_URI, values,
				"_id=?", new String[] { remindInfo.getId()
						+ "" });
	}

	// 提交修改时提交数据
		private void updateRemindInfo() {
			// Stamps every staged reminder with the current time and sends them all as
			// MedicalUserCfgInfo under UPDATE_REMIND_INFO. With nothing staged, it shows a toast
			// instead.
			if (updateRemindInfos.size() > 0) {
				progressDialog = DialogUtil.startProgressDialog(this,
						R.layout.progress_dialog, "正在提交数据...");
				List<RemindInfo> remindinfos = new ArrayList<RemindInfo>();
				for (int i = 0; i < updateRemindInfos.size(); i++) {
					RemindInfo remindInfo = updateRemindInfos.valueAt(i);
					remindInfo.setLastUpdateTime(DateFormatUtils.format(new Date(),
							"yyyy-MM-dd HH:mm:ss"));
					remindinfos.add(remindInfo);
				}
				AsyncWebRequest.getInstance("SaveMedicalCfgInfo",
						new String[] { "MedicalUserCfgInfo" }, mPostListener)
						.execute(new Object[][] { {remindinfos }, {UPDATE_REMIND_INFO }});
			} else
				CommonUtil.showToast("亲，你没有做任何修改哦！", Toast.LENGTH_SHORT);
		}

	// 提交删除的数据
	private void deleteRemindInfo() {
		// Sends the staged deletions, each already flagged "1", as MedicalUserCfgInfo under
		// DELETE_REMIND_INFO. With nothing checked, it shows a toast instead.
		if (deleteRemindInfos.size() > 0) {
			progressDialog = DialogUtil.startProgressDialog(this,
					R.layout.progress_dialog, "正在提交数据...");
			AsyncWebRequest
					.getInstance("SaveMedicalCfgInfo",
							new String[] { "MedicalUserCfgInfo" }, mPostListener)
					.execute(
							new Object[][] { { deleteRemindInfos }, { DELETE_REMIND_INFO } });
		} else
			CommonUtil.showToast("请选择要删除的数据！", Toast.LENGTH_SHORT);
	}

	/**
	 * Reloads the list from the local database when a SyncUserData run reports completion to this
	 * listener.
	 */
	SyncUserData.SyncOkListener synclistener = new SyncUserData.SyncOkListener() {
		@Override
		public void onCommplete(boolean isJustEndProgress) {
			getRemindInfoFromDB();
		}
	};

    // webRequest请求数据
	OnPostListener mPostListener = new OnPostListener() {
		@Override
		public void onPost(String result, int requestTpye, Context activity) {
			super.onPost(result, requestTpye, RemindListActivity.this);
			switch (requestTpye) {
			case GET_ALL_REMIND_INFO: // 1.查看提醒
				if(result == null){
					// 显示提示：出现异常
					CommonUtil.showToast("服务器连接失败，请重试", Toast.LENGTH_SHORT);
				}else{
					try {
						// Replaces the list object rather than refilling it. The adapters read the
						// field on each call, so they pick up the new list.
						remindInfoLists = JSONArray.parseArray(result,
								RemindInfo.class);
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.info(RemindListActivity.class, "将JSON转换为List<RemindInfo>时出现异常");
					}
					if (remindInfoLists != null && remindInfoLists.size() > 0) {
						for (final RemindInfo remindInfo : remindInfoLists) {
							String fileAddress = remindInfo.getFileAddress();
							// A reminder with a voice file maps to a local path built from the
							// last segment of its address. For example, "host/v/a.amr" becomes
							// MyConst.FILE_PATH + "a.amr".
							if (fileAddress == null || "".equals(fileAddress)) {
								continue;
							} else {
								final String localFilePath = MyConst.FILE_PATH
										+ fileAddress.substring(fileAddress.lastIndexOf("/") + 1);
								File file = new File(localFilePath);
								// An existing file is used at once. Otherwise the file is fetched
								// over http and the local path is set only on success, so a failed
								// download leaves it unset.
								if (file.exists()) {
									remindInfo.setFileLocalAddress(localFilePath);
								} else {
									VoiceDownloadUtils.DownLoadVoice("http://"
											+ fileAddress, localFilePath, false,
											true,
											new RequestCallBack<File>() {
												@Override
												public void onSuccess(
														ResponseInfo<File> responseInfo) {
													remindInfo.setFileLocalAddress(localFilePath);
												}
												@Override
												public void onFailure(
														HttpException error,
														String msg) {
												}
											});
								}
							}
						}
					}
					// Redraws the child list and switches between the empty tip and the list.
					childAdapter.notifyDataSetChanged();
					changeChildView();
				}
				break;
			case UPDATE_REMIND_INFO:
				// 2.修改提醒
				if (progressDialog != null)
					DialogUtil.endProgressDialog(progressDialog);
				if(result == null){
					CommonUtil.showToast("服务器连接失败，请重试", Toast.LENGTH_SHORT);
				}else{
					// The server answers "0" for failure, and any other string counts as success.
					// On success, the staged changes are dropped and the rows leave delete mode.
					if (!"0".equals(result)){
						CommonUtil.showToast("修改成功", Toast.LENGTH_SHORT);
						updateRemindInfos.clear();
						deleteRemindInfos.clear();
						childAdapter.hideAllDeleteBtn();
						changeChildView();
					}else
						CommonUtil.showToast("修改失败", Toast.LENGTH_SHORT);
				}
				break;
			case DELETE_REMIND_INFO:
				// 3.删除提醒
				if (progressDialog != null)
					DialogUtil.endProgressDialog(progressDialog);
				if(result == null){
					CommonUtil.showToast("服务器连接失败，请重试", Toast.LENGTH_SHORT);
				}else{
					if (!"0".equals(result)) {
						CommonUtil.showToast("删除成功", Toast.LENGTH_SHORT);
						updateRemindInfos.clear();
						deleteRemindInfos.clear();
						childAdapter.hideAllDeleteBtn();
						// Flips the activity flag out of delete mode to match hideAllDeleteBtn,
						// then fetches the list again so the deleted rows disappear.
						isEdit = !isEdit;
						// 删除成功后重新获取提醒列表
						AsyncWebRequest
								.getInstance(
										"GetMedicalCfgData",
										new String[] { "UserID", "lastSyncTime" },
										mPostListener)
								.execute(
										new Object[][] {
												{
												getIntent().getIntExtra("userId", -1) ,"" },
												{ GET_ALL_REMIND_INFO } });
					} else
						CommonUtil.showToast("删除失败", Toast.LENGTH_SHORT);
				}
			}
		}
	};
}
