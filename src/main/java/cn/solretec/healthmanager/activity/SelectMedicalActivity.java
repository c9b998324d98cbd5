/*
 * Lets the user pick a drug name, either from a list or typed into a search field, and returns it
 * to the caller with result code 1 under the "medical_name" extra. For version_id 100 the list is
 * filled from a local database in initData; for other versions it comes from the "GetAllDrugInfo"
 * server request, which mPostListener parses. Typing filters the adapter, toggles a clear icon on
 * the field and swaps the submit and cancel buttons. A touch listener treats a tap near the
 * field's right edge as a press on that icon. A name passed in by the caller is put into the field
 * only after the list has loaded.
 */
package cn.solretec.healthmanager.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.bean.MedicalInfo;
import cn.solretec.healthmanager.db.MedicalInfoDBUtil;
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.utils.LogUtil;
import cn.solretec.healthmanager.utils.OnPostListener;
import cn.solretec.healthmanager.view.MedicalSelectorAdapter;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择药物界面
 */
public class SelectMedicalActivity extends BaseActivity {
	private EditText et_catt_medical_name;// 用药名称
	private Button bt_catt_submit;
	private Button bt_catt_cancel;
	private ListView lv_catt_hotmedical;
	private MedicalSelectorAdapter myAdapter;
	/**
	 * Backing list shared with myAdapter; it is changed in place and followed by
	 * notifyDataSetChanged, so the adapter always sees this same instance.
	 */
	private List<String> medicalNameList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (version_id == 100) {
			setContentView(R.layout.activity_select_medical_parent);
		} else {
			setContentView(R.layout.activity_select_medical_child);
		}
		// initView must run first, because initData and the server listener use myAdapter and the
		// text field it creates.
		initView();
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		if (version_id == 100) {
			MedicalInfoDBUtil.initMedicalInfoDB(this);
			// Cleared before adding, so the list holds exactly the database entries.
			medicalNameList.clear();
			medicalNameList.addAll(MedicalInfoDBUtil.getAllMedicalInfoStr(this));
			myAdapter.notifyDataSetChanged();
			// Setting the text fires the text watcher, which filters the list and shows the submit
			// button; the cursor is then moved to the end of the name.
			if (getIntent().getStringExtra("medical_name") != null
					&& !"".equals(getIntent().getStringExtra("medical_name"))) {
				et_catt_medical_name.setText(getIntent().getStringExtra(
						"medical_name").trim());
				et_catt_medical_name.setSelection(et_catt_medical_name
						.getText().length());
			}
		} else {
			// The request has no argument names and no request-type tag; its reply arrives in
			// mPostListener.
			AsyncWebRequest.getInstance("GetAllDrugInfo", new String[0],
					mPostListener).execute(new Object[][] { new Object[0] });
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs for every version, not only the one that opened the database in initData.
		MedicalInfoDBUtil.shutDownDatabase();
	}

	private void initView() {
		bt_catt_submit = (Button) findViewById(R.id.bt_catt_submit);
		bt_catt_submit.setOnClickListener(this);
		bt_catt_cancel = (Button) findViewById(R.id.bt_catt_cancel);
		bt_catt_cancel.setOnClickListener(this);
		lv_catt_hotmedical = (ListView) findViewById(R.id.lv_catt_hotmedical);
		myAdapter = new MedicalSelectorAdapter(medicalNameList, this,
				version_id);
		lv_catt_hotmedical.setAdapter(myAdapter);
		lv_catt_hotmedical.setOnItemClickListener(ocl);
		// 搜索
		et_catt_medical_name = (EditText) findViewById(R.id.et_catt_medical_name);
		et_catt_medical_name.addTextChangedListener(filterTextWatcher);
		et_catt_medical_name.setOnTouchListener(txtSearch_OnTouch);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_catt_submit:
			// changeView shows submit only while the field has text, so the returned name is
			// non-empty, though untrimmed.
			setResult(1, getIntent().putExtra("medical_name",
					et_catt_medical_name.getText().toString()));
			finish();
			break;
		case R.id.bt_catt_cancel:
			finish();
			break;
		}
	}

	/**
	 * 从服务器获取数据的监听器
	 */
	OnPostListener mPostListener = new OnPostListener() {
		@Override
		public void onPost(String result, int requestTpye, Context activity) {
			super.onPost(result, requestTpye, SelectMedicalActivity.this);
			// A null result means no reply came from the server, so the list is left untouched.
			if (result == null) {
				CommonUtil.showToast("服务器连接异常，请重试", Toast.LENGTH_SHORT);
				return;
			}
			List<MedicalInfo> medicalInfos = null;
			// A parse failure is logged and a message is shown: the list stays as it was.
			try {
				// 获取服务器数据
				medicalInfos = JSONArray.parseArray(result, MedicalInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.info(SelectMedicalActivity.class, "将JSON转为为MedicalInfo时出现异常:" + e.toString());
				CommonUtil.showToast("数据解析异常，请重试", Toast.LENGTH_SHORT);
			}
			if (medicalInfos != null) {
				// Each drug's name is appended to the shared list in the order the server returned
				// it.
				for (MedicalInfo medicalInfo : medicalInfos) {
					medicalNameList.add(medicalInfo.getDrugname());
				}
				myAdapter.notifyDataSetChanged();
				if (getIntent().getStringExtra("medical_name") != null
						&& !"".equals(getIntent().getStringExtra("medical_name"))) {
					et_catt_medical_name.setText(getIntent().getStringExtra(
							"medical_name").trim());
					et_catt_medical_name.setSelection(et_catt_medical_name
							.getText().length());
				}
			}
		}
	};

	/**
	 * 列表点击后的监听事件
	 */
	AdapterView.OnItemClickListener ocl = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes the adapter, so while a filter is active it picks from the
			// filtered items.
			setResult(
					1,
					getIntent()
							.putExtra("medical_name",
									parent.getAdapter().getItem(position)
											.toString()));
			finish();
		}
	};

	/**
	 * 输入框内容改变时触发的事件
	 */
	TextWatcher filterTextWatcher = new TextWatcher() {
		// Tracks whether the clear icon is hidden, so the drawable is set only when that state
		// flips: typing "a" and then "ab" sets it once.
		private boolean isnull = true;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			myAdapter.getFilter().filter(s);
			// Besides running the filter, the current text is handed to the adapter separately.
			myAdapter.setFilterText(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs on every change, so the submit and cancel buttons follow the field's content.
			changeView(s.toString());
			if (TextUtils.isEmpty(s)) {
				if (!isnull) {
					et_catt_medical_name.setCompoundDrawablesWithIntrinsicBounds(
							null, null, null, null);
					isnull = true;
				}
			} else {
				if (isnull) {
					et_catt_medical_name
							.setCompoundDrawablesWithIntrinsicBounds(
									null,
									null,
									getResources()
											.getDrawable(
													R.drawable.iv_catt_medialname_clear_child),
									null);
					isnull = false;
				}
			}

		}
	};
	/**
	 * 搜索框清空按钮点击后的监听事件
	 */
	View.OnTouchListener txtSearch_OnTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean isConsumed = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				int curX = (int) event.getX();
				// Taps within 38 pixels of the right edge count as hitting the clear icon; with a
				// width of 300, any x above 262 qualifies.
				if (curX > v.getWidth() - 38) {
					if (!TextUtils
							.isEmpty(et_catt_medical_name.getText())) {
						et_catt_medical_name.setText("");
						// The input type is set to TYPE_NULL while the event goes to the field's
						// own handler, then restored, so the field takes the touch without opening
						// the soft keyboard.
						int cacheInputType = et_catt_medical_name
								.getInputType();// backup the input type
						et_catt_medical_name.setInputType(InputType.TYPE_NULL);// disable
						et_catt_medical_name.onTouchEvent(event);// call native
																	// handler
						et_catt_medical_name.setInputType(cacheInputType);// restore
																		// input
																		// type
						isConsumed = true;
					}
				}
				break;
			}
			return isConsumed;
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard whenever the screen leaves the foreground.
		CommonUtil.closeKeyBoard(this);
	}

	private void changeView(String s) {
		// Non-empty text shows submit and hides cancel, and empty text does the reverse, so
		// exactly one of the two is visible.
		if (!"".equals(s)) {
			bt_catt_submit.setVisibility(View.VISIBLE);
			bt_catt_cancel.setVisibility(View.GONE);
		} else {
			bt_catt_submit.setVisibility(View.GONE);
			bt_catt_cancel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public String setPageName() {
		return "选择药品";
	}
}
