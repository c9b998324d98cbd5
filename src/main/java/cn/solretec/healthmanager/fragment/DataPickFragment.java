/*
 * Shows one day's blood sugar, blood pressure and heart rate readings and a body-status choice for
 * the current user, reading and writing them through the health-data content provider.
 * loadDataByDate fills the in-memory values and pickTimes arrays from the provider, then calls
 * refreshView, which paints the five value views, the three advice groups and the status grid from
 * those arrays. Tapping a value opens an input dialog; its confirm button validates with
 * isDataValid, updates the arrays, persists the value with saveData and repaints. Tapping a grid
 * item asks for confirmation and saves a status row. onResume, becoming visible and picking a date
 * all reload, and voice input fills the open dialog's field.
 */
package cn.solretec.healthmanager.fragment;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.activity.DataPickChildActivity;
import cn.solretec.healthmanager.activity.LoginActivity;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.utils.DateFormatUtils;
import cn.solretec.healthmanager.utils.DialogUtil;
import cn.solretec.healthmanager.utils.JsonParser;
import cn.solretec.healthmanager.utils.NumberUtils;
import cn.solretec.healthmanager.view.GetPickResultListener;
import cn.solretec.healthmanager.view.MyGridView;
import cn.solretec.healthmanager.view.MyPopupWindow;
import cn.solretec.healthmanager.view.MyTextView;
import cn.solretec.healthmanager.view.TextAdapter;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import java.util.Date;

/**
 * 老人版数据采集界面：录入某天的血糖、血压、心率与身体状况，保存到本地数据库tbData，
 * 由SyncUserData与服务器同步。每项每天一行，身体状况每天一行（index_id为6+位置，index_value为位置）。
 */
public class DataPickFragment extends BaseFragment {

	private View rootView;
	private TextView tv_catt_pickDate;
	/** 下标为index_id：1餐前血糖 2餐后血糖 3高压 4低压 5心率 */
	private TextView[] dataViews = new TextView[6];
	/**
	 * One float per index_id 1–5, with slot 0 unused. A value of 0 means no reading for the
	 * selected day, and refreshView and isDataValid both rely on that.
	 */
	private float[] values = new float[6];
	/** 血糖、血压、心率三组的测量时间、建议与其容器 */
	private String[] pickTimes = new String[3];
	private TextView[] pickTimeViews = new TextView[3], adviseViews = new TextView[3];
	private View[] adviseContainers = new View[3];
	/**
	 * Maps an index_id to its group slot in the pickTimes and advise arrays: 1 and 2 go to sugar
	 * group 0, 3 and 4 to pressure group 1, and 5 to heart rate group 2. Slot 0 holds -1; the
	 * loops over indices start at 1.
	 */
	private static final int[] GROUP_OF_INDEX = { -1, 0, 0, 1, 1, 2 };
	/**
	 * Type code given to CommonUtil.isNormal for each index_id, so each value is judged against
	 * its own reference range.
	 */
	private static final int[] ADDTYPE_OF_INDEX = { 0, DataPickChildActivity.ADDTYPE_SUGAR_BEFOREMEAL,
			DataPickChildActivity.ADDTYPE_SUGAR_AFTERMEAL, DataPickChildActivity.ADDTYPE_PRESSURE_HIGH,
			DataPickChildActivity.ADDTYPE_PRESSURE_LOW, DataPickChildActivity.ADDTYPE_PLUS };
	/**
	 * Empty-state background for each index, used when no value is stored.
	 */
	private static final int[] ADD_BG_OF_INDEX = { 0, R.drawable.add_sugar_bg_selector, R.drawable.add_sugar_bg_selector,
			R.drawable.add_pressure_bg_selector, R.drawable.add_pressure_bg_selector, R.drawable.add_plus_bg_selector };
	/**
	 * Background for a stored value inside its range. Out-of-range values use alert_data_bg_parent
	 * instead.
	 */
	private static final int[] DATA_BG_OF_INDEX = { 0, R.drawable.sugar_data_bg, R.drawable.sugar_data_bg,
			R.drawable.pressure_data_bg, R.drawable.pressure_data_bg, R.drawable.plus_data_bg };

	private MyGridView gv_catt_other;
	/**
	 * Grid position of the day's body status. It falls back to 0 when the day has no status row.
	 */
	private int lastSelectedPosition = 0;
	/**
	 * Input field of the data dialog built most recently. startSpeech writes into it, so
	 * recognized speech lands in the dialog built last.
	 */
	private EditText et_catt_data;
	private SpeechRecognizer mIat;
	/**
	 * Shared by the data dialog and the status dialog. Each cancel or confirm button dismisses
	 * whichever dialog was shown last.
	 */
	private AlertDialog alertDialog;
	private String selectedDate;
	/**
	 * Starting value handed to the date picker. It is replaced by the Date the picker returns.
	 */
	private Date currentDate = new Date();
	private ContentResolver resolver;

	public static Fragment newInstance() {
		return new DataPickFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_data_pick_parent, container, false);
		// The resolver must exist before onResume calls loadDataByDate.
		resolver = getActivity().getContentResolver();
		initView();
		return rootView;
	}

	private void initView() {
		rootView.findViewById(R.id.tv_catt_left).setVisibility(View.GONE);
		((TextView) rootView.findViewById(R.id.tv_catt_title)).setText("健康数据");
		// 签到入口
		showSignUpEntry(rootView);

		tv_catt_pickDate = (TextView) rootView.findViewById(R.id.tv_catt_pickDate);
		tv_catt_pickDate.setOnClickListener(this);
		int[] dataIds = { 0, R.id.tv_catt_data_bloodSugar1, R.id.tv_catt_data_bloodSugar2,
				R.id.tv_catt_data_pressture1, R.id.tv_catt_data_pressture2, R.id.tv_catt_data_heartPlus };
		// The ids array is laid out so that its position equals index_id. dataViews[0] stays null.
		for (int i = 1; i < dataIds.length; i++) {
			dataViews[i] = (TextView) rootView.findViewById(dataIds[i]);
			dataViews[i].setOnClickListener(this);
		}
		adviseContainers[0] = rootView.findViewById(R.id.ll_catt_booldSugar_advise_pickTime);
		adviseContainers[1] = rootView.findViewById(R.id.ll_catt_pressure_advise_pickTime);
		adviseContainers[2] = rootView.findViewById(R.id.ll_catt_plus_advise_pickTime);
		pickTimeViews[0] = (TextView) rootView.findViewById(R.id.tv_catt_booldSugar_pickTime);
		pickTimeViews[1] = (TextView) rootView.findViewById(R.id.tv_catt_pressure_pickTime);
		pickTimeViews[2] = (TextView) rootView.findViewById(R.id.tv_catt_plus_pickTime);
		adviseViews[0] = (TextView) rootView.findViewById(R.id.tv_catt_booldSugar_advise);
		adviseViews[1] = (TextView) rootView.findViewById(R.id.tv_catt_pressure_advise);
		adviseViews[2] = (TextView) rootView.findViewById(R.id.tv_catt_plus_advise);

		gv_catt_other = (MyGridView) rootView.findViewById(R.id.gv_catt_other);
		// A transparent selector hides the default grid highlight. The chosen position is passed
		// to TextAdapter instead.
		gv_catt_other.setSelector(new ColorDrawable(0));
		gv_catt_other.setOnItemClickListener(bodySelectListener);
		// The date is only set while it is null, so a date picked earlier survives recreation of
		// the view while this fragment instance lives.
		if (selectedDate == null) {
			selectedDate = DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 登录、同步之后回到本页时重新读取本地数据
		loadDataByDate();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reloads when the fragment becomes visible while already resumed. Before resume, onResume
		// does the load.
		if (isVisibleToUser && isResumed()) {
			loadDataByDate();
		}
	}

	/**
	 * 从本地数据库读取所选日期的数据
	 */
	private void loadDataByDate() {
		// State is reset first so that a day without rows shows empty views and status position 0,
		// not the previous day's data.
		values = new float[6];
		pickTimes = new String[3];
		lastSelectedPosition = 0;
		Cursor cursor = resolver.query(MyConst.HEALTH_DATA_URI, null, "pick_date = ? AND user_id = ?",
				new String[] { selectedDate, "" + userId }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int index_id = cursor.getInt(cursor.getColumnIndex("index_id"));
				// Rows with an index_id above 5 are body status, so index_id 9 means grid position
				// 3. Within a group, a later row overwrites pickTimes, so the group shows the time
				// of the last row the cursor returns.
				if (index_id > 5) {
					lastSelectedPosition = index_id - 6;
				} else {
					values[index_id] = cursor.getFloat(cursor.getColumnIndex("index_value"));
					pickTimes[GROUP_OF_INDEX[index_id]] = cursor.getString(cursor.getColumnIndex("pick_time"));
				}
			}
			cursor.close();
		}
		refreshView();
	}

	private void refreshView() {
		tv_catt_pickDate.setText(selectedDate);
		for (int i = 1; i < dataViews.length; i++) {
			// Only positive values count as present. Indices 3–5 are whole numbers, so 135.0 is
			// shown as 135 while a sugar of 5.6 stays 5.6.
			if (values[i] > 0) {
				// 血压与心率为整数
				dataViews[i].setText(i > 2 ? "" + (int) values[i] : "" + values[i]);
				// isNormal returns 0 for a value in range. Both -1 and 1 get the alert background
				// and emergency color; for example, a pre-meal sugar of 6.5 gives 1.
				boolean normal = CommonUtil.isNormal(ADDTYPE_OF_INDEX[i], values[i]) == 0;
				dataViews[i].setBackgroundResource(normal ? DATA_BG_OF_INDEX[i] : R.drawable.alert_data_bg_parent);
				dataViews[i].setTextColor(getResources().getColor(normal ? R.color.title_text : R.color.emergency_text));
			} else {
				dataViews[i].setText("");
				dataViews[i].setBackgroundResource(ADD_BG_OF_INDEX[i]);
			}
		}
		String[] advises = new String[3];
		// When both sugars are present, the combined type reports only the abnormal ones. A single
		// sugar uses its own type, with the missing one passed as 0.
		if (values[1] > 0 && values[2] > 0) {
			advises[0] = CommonUtil.getAdviseByData(DataPickChildActivity.ADDTYPE_SUGAR, values[1], values[2]);
		} else if (values[1] > 0) {
			advises[0] = CommonUtil.getAdviseByData(DataPickChildActivity.ADDTYPE_SUGAR_BEFOREMEAL, values[1], 0);
		} else if (values[2] > 0) {
			advises[0] = CommonUtil.getAdviseByData(DataPickChildActivity.ADDTYPE_SUGAR_AFTERMEAL, 0, values[2]);
		}
		// 血压建议在高压低压都有时给出
		if (values[3] > 0 && values[4] > 0) {
			// CommonUtil handles the high and low pressure types in one branch, reading values[3]
			// as high and values[4] as low.
			advises[1] = CommonUtil.getAdviseByData(DataPickChildActivity.ADDTYPE_PRESSURE_LOW, values[3], values[4]);
		}
		if (values[5] > 0) {
			advises[2] = CommonUtil.getAdviseByData(DataPickChildActivity.ADDTYPE_PLUS, values[5], 0);
		}
		for (int g = 0; g < 3; g++) {
			// A group's advice row is visible only once the group has a pick time. A pressure
			// group with just one value shows its time with empty advice.
			adviseContainers[g].setVisibility(pickTimes[g] == null ? View.GONE : View.VISIBLE);
			pickTimeViews[g].setText(pickTimes[g]);
			adviseViews[g].setText(advises[g]);
		}
		// The adapter is rebuilt on each refresh so the grid reflects lastSelectedPosition.
		gv_catt_other.setAdapter(new TextAdapter(lastSelectedPosition, getActivity(), version_id));
	}

	/**
	 * 保存一项数据：同一天同一项只有一行，身体状况每天只有一行
	 */
	private void saveData(int indexId, float value, String pickTime, int isNormal) {
		ContentValues values = new ContentValues();
		values.put("index_id", indexId);
		values.put("index_value", value);
		values.put("pick_time", pickTime);
		values.put("pick_date", selectedDate);
		values.put("user_id", userId);
		values.put("is_normal", isNormal);
		values.put("last_modify_date", DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
		// Body-status rows are matched by index_id > 5 rather than by an exact id, so choosing
		// another status rewrites the day's single status row. Switching from position 3 (id 9) to
		// position 1 updates that row to id 7.
		String where = indexId > 5 ? "pick_date = ? AND index_id > ? AND user_id = ?"
				: "pick_date = ? AND index_id = ? AND user_id = ?";
		String[] args = { selectedDate, indexId > 5 ? "5" : "" + indexId, "" + userId };
		// Updates first and inserts only when no row matched, which keeps one row per date, index
		// and user.
		if (resolver.update(MyConst.HEALTH_DATA_URI, values, where, args) < 1) {
			resolver.insert(MyConst.HEALTH_DATA_URI, values);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_catt_right:// 签到
			// A negative userId means the user is not logged in, so the login screen opens instead
			// of sign-in.
			if (userId < 0) {
				CommonUtil.showToast("亲，您还有没登录哦！", Toast.LENGTH_SHORT);
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				startSignUp();
			}
			return;
		case R.id.tv_catt_pickDate:
			MyPopupWindow window = new MyPopupWindow(getActivity(), new GetPickResultListener() {
				@Override
				public void onGetResult(Object[] results, int layoutId) {
					// Element 0 of the picker result is the yyyy-MM-dd string and element 2 is the
					// Date. The page then reloads for the new day.
					selectedDate = (String) results[0];
					currentDate = (Date) results[2];
					loadDataByDate();
				}
			}, R.layout.pick_date_layout, 100, currentDate, null);
			window.setBackgroundDrawable(new BitmapDrawable());
			window.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			return;
		}
		// Any other view is matched against the value views to open the input dialog for that
		// index.
		for (int i = 1; i < dataViews.length; i++) {
			if (v == dataViews[i]) {
				alertDialog = DialogUtil.showDialog(getActivity(), initDataInputDialog(i), true);
			}
		}
	}

	/**
	 * 创建数据输入对话框视图，布局中的文字为餐前血糖的
	 */
	private View initDataInputDialog(final int indexId) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_input_data_parent, null);
		et_catt_data = (EditText) v.findViewById(R.id.et_catt_data);
		// Prefills the field with the value currently shown and puts the cursor at its end.
		et_catt_data.setText(dataViews[indexId].getText());
		et_catt_data.setSelection(et_catt_data.length());
		TextView tv_catt_noticeTile = (TextView) v.findViewById(R.id.tv_catt_noticeTile);
		TextView tv_catt_dataTile = (TextView) v.findViewById(R.id.tv_catt_dataTile);
		TextView tv_catt_datatips = (TextView) v.findViewById(R.id.tv_catt_datatips);
		final ImageView iv_catt_soundBtn = (ImageView) v.findViewById(R.id.iv_catt_soundBtn);
		// 语音录入需要联网
		if (CommonUtil.isNetConnected(getActivity())) {
			iv_catt_soundBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startSpeech(iv_catt_soundBtn);
				}
			});
		} else {
			iv_catt_soundBtn.setVisibility(View.GONE);
		}
		// Index 1 has no case because the layout's texts are for pre-meal sugar. Pressure and
		// heart rate switch the keyboard to whole numbers, which isDataValid also requires.
		switch (indexId) {
		case 2:
			tv_catt_noticeTile.setText("添加血糖");
			tv_catt_dataTile.setText("餐后：");
			tv_catt_datatips.setText("参考范围值：3.9~9.4");
			break;
		case 3:
			tv_catt_noticeTile.setText("添加血压");
			tv_catt_dataTile.setText("高压：");
			et_catt_data.setInputType(InputType.TYPE_CLASS_NUMBER);
			tv_catt_datatips.setText("参考范围值：90~140mmHg");
			break;
		case 4:
			tv_catt_noticeTile.setText("添加血压");
			tv_catt_dataTile.setText("低压：");
			et_catt_data.setInputType(InputType.TYPE_CLASS_NUMBER);
			tv_catt_datatips.setText("参考范围值：60~90mmHg");
			break;
		case 5:
			tv_catt_noticeTile.setText("添加心率");
			tv_catt_dataTile.setText("心率：");
			et_catt_data.setInputType(InputType.TYPE_CLASS_NUMBER);
			tv_catt_datatips.setText("参考范围值：60~100次/分");
			break;
		}
		v.findViewById(R.id.tv_catt_dialogLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});
		v.findViewById(R.id.tv_catt_dialogRight).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String trim = et_catt_data.getText().toString().trim();
				// Result codes: -1 means out of range or unparsable, -2 means high is below the
				// stored low, -3 means low is above the stored high, and 1 means valid.
				int result = isDataValid(trim, indexId);
				if (result == -1) {
					CommonUtil.showToast("您输入的值超出或低于合理范围，请重新输入", Toast.LENGTH_SHORT);
				} else if (result == -2) {
					CommonUtil.showToast("高压不能小于低压,请检查！", Toast.LENGTH_LONG, getActivity());
				} else if (result == -3) {
					CommonUtil.showToast("低压不能大于高压,请检查！", Toast.LENGTH_LONG, getActivity());
				} else {
					float value = Float.parseFloat(trim);
					String now = DateFormatUtils.format(System.currentTimeMillis(), "HH:mm");
					values[indexId] = value;
					// One HH:mm time stamps the whole group, so entering the high pressure also
					// changes the time shown for the low pressure.
					pickTimes[GROUP_OF_INDEX[indexId]] = now;
					// is_normal is stored as the -1/0/1 result of isNormal for this value.
					saveData(indexId, value, now, CommonUtil.isNormal(ADDTYPE_OF_INDEX[indexId], value));
					refreshView();
					alertDialog.dismiss();
				}
			}
		});
		return v;
	}

	/**
	 * 语音录入：说出的数字（含中文数字）填入输入框
	 */
	private void startSpeech(final ImageView iv_catt_soundBtn) {
		// The recognizer is created lazily on first use and reused until onStop destroys it.
		if (mIat == null) {
			String app_id = CommonUtil.getMetaValue(getActivity(), "sound_app_id");
			if (app_id == null) {
				app_id = "YOUR_IFLYTEK_APP_ID";
			}
			SpeechUtility.createUtility(getActivity(), "appid=" + app_id);
			mIat = SpeechRecognizer.createRecognizer(getActivity(), null);
			mIat.setParameter("domain", "iat");
			mIat.setParameter("language", "zh_cn");
			mIat.setParameter("accent", "mandarin");
			mIat.setParameter("vad_bos", "5000");
			mIat.setParameter("vad_eos", "1000");
			mIat.setParameter("asr_ptt", "0");
		}
		// The field is cleared first, so an unrecognized result leaves it empty.
		et_catt_data.setText(null);
		mIat.startListening(new RecognizerListener() {
			// Partial results accumulate here, and only the final callback parses the text.
			StringBuilder sb = new StringBuilder();

			public void onResult(RecognizerResult results, boolean isLast) {
				sb.append(JsonParser.parseIatResult(results.getResultString()));
				if (isLast) {
					iv_catt_soundBtn.clearAnimation();
					String trim = sb.toString();
					// Digit strings are used as spoken. Otherwise Chinese numerals are converted;
					// a result of 0 shows the retry toast and is still written, and an exception
					// leaves the field empty.
					if (CommonUtil.isNumeric(trim)) {
						et_catt_data.setText(trim);
					} else {
						try {
							int number = NumberUtils.numberCN2Arab(trim);
							if (number == 0) {
								CommonUtil.showToast("不好意思，没听清……请再试试", Toast.LENGTH_SHORT);
							}
							et_catt_data.setText(number + "");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					et_catt_data.setSelection(et_catt_data.length());
				}
			}

			public void onVolumeChanged(int volume) {
			}

			public void onBeginOfSpeech() {
				CommonUtil.showToast("请对着手机说出测量结果……", Toast.LENGTH_SHORT);
			}

			public void onEndOfSpeech() {
				iv_catt_soundBtn.clearAnimation();
			}

			public void onEvent(int eventType, int arg1, int arg2, String msg) {
			}

			public void onError(SpeechError error) {
				iv_catt_soundBtn.clearAnimation();
			}
		});
		// 说话时话筒图标缩放
		ScaleAnimation scale = new ScaleAnimation(1.0f, 0.6f, 1.0f, 0.6f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// Each pass lasts 300 ms, and 20 repeats in reverse mode make 21 passes, about 6.3 s. End
		// of speech, an error or the final result clears it sooner.
		scale.setDuration(300);
		scale.setRepeatCount(20);
		scale.setRepeatMode(Animation.REVERSE);
		iv_catt_soundBtn.startAnimation(scale);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Setting mIat to null makes the next startSpeech build a new recognizer.
		if (mIat != null) {
			mIat.cancel();
			mIat.destroy();
			mIat = null;
		}
	}

	/**
	 * 查看用户输入的数据是否有效（与DataPickChildActivity相同的规则）
	 *
	 * @return 1有效，-1超出或低于合理范围，-2高压小于低压，-3低压大于高压
	 */
	public int isDataValid(String trim, int indexId) {
		try {
			// Indices 1 and 2 are sugars. "5.6" passes; "5.65" fails because a value below 10 may
			// have at most 3 characters; "12.5" passes; "35" fails because it is above 30. Empty
			// input fails on length before any parse.
			if (indexId < 3) {
				// 血糖：不以“.”开头，最多4位，小于10时最多3位，大于0且不超过30
				if (trim.startsWith(".") || trim.length() > 4 || trim.length() < 1
						|| (Float.parseFloat(trim) < 10 && trim.length() > 3)) {
					return -1;
				}
				float sugar = Float.parseFloat(trim);
				return sugar <= 0 || sugar > 30 ? -1 : 1;
			}
			// Pressure and heart rate must be whole numbers: "5.6" throws here and yields -1.
			int value = Integer.parseInt(trim);
			// For example, "8" fails heart rate on length even though it is positive.
			if (indexId == 5) {
				// 心率：2到3位，1到200
				return trim.length() > 3 || trim.length() < 2 || value <= 0 || value > 200 ? -1 : 1;
			}
			// Both pressures allow up to 3 digits and the range 1–300.
			if (trim.length() > 3 || value <= 0 || value > 300) {
				return -1;
			}
			// Cross-checks only against the other pressure already held in values for this day.
			// For example, a stored low of 90 with a new high of 85 gives -2.
			if (indexId == 3 && values[4] > 0 && value < values[4]) {
				return -2;
			}
			if (indexId == 4 && values[3] > 0 && value > values[3]) {
				return -3;
			}
			return 1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private AdapterView.OnItemClickListener bodySelectListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// The tapped MyTextView reports whether it is already chosen, which decides between
			// the cancel and select wording.
			final boolean chosed = ((MyTextView) view).isChosed();
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_status_chose_confirm_parent, null);
			((TextView) v.findViewById(R.id.tv_catt_NoticeContent)).setText(chosed ? "是否要取消此项" : "是否要选中此项");
			v.findViewById(R.id.tv_catt_dialogLeft).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			v.findViewById(R.id.tv_catt_dialogRight).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 取消选中的一项时回到第一项，总有一种身体状况被选中
					lastSelectedPosition = chosed ? 0 : position;
					// The status row stores index_id 6 + position, the position itself as the
					// value, and 0 for is_normal.
					saveData(6 + lastSelectedPosition, lastSelectedPosition,
							DateFormatUtils.format(System.currentTimeMillis(), "HH:mm"), 0);
					gv_catt_other.setAdapter(new TextAdapter(lastSelectedPosition, getActivity(), version_id));
					alertDialog.dismiss();
				}
			});
			alertDialog = DialogUtil.showDialog(getActivity(), v, true);
		}
	};

	@Override
	public String setPageName() {
		return "老人数据采集";
	}
}
