/*
 * Walks the user through six pages that collect sex, weight, height, age, medical history and then
 * name, phone and address, and submits them as one profile. onCreate picks one of two layout sets,
 * and currentIndex selects the page from it. switchLayout swaps that page into the container and
 * initLayoutByIndex wires its views. onClick writes the current page's value into the shared
 * userInfo before moving currentIndex, so later pages and the final submit see every earlier
 * choice. The last page checks the form, posts the profile through AsyncWebRequest, and
 * mPostListener opens MainActivity when the reply is "1".
 */
package cn.solretec.healthmanager.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.bean.UserInfo;
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.utils.DialogUtil;
import cn.solretec.healthmanager.utils.OnPostListener;
import cn.solretec.healthmanager.view.DiseaseSelectView;
import cn.solretec.healthmanager.view.GetPickResultListener;
import cn.solretec.healthmanager.view.HorizontalRulerView;
import cn.solretec.healthmanager.view.MyPopupWindow;
import cn.solretec.healthmanager.view.OnScrollChangedListener;
import cn.solretec.healthmanager.view.VerticalRulerView;

import java.util.ArrayList;
import java.util.List;

public class UserInfoSelectActivity extends BaseActivity {

	private RelativeLayout rl_content_container;
	private TextView tv_catt_title;
	/**
	 * Page layouts indexed by currentIndex; entries 1 and 3 are the same weight layout, which case
	 * 3 of initLayoutByIndex reuses as the age page.
	 */
	private int[] contentLayouIds;
	/**
	 * Created once in onCreate and filled page by page, so values survive moving back and forth
	 * between pages.
	 */
	private UserInfo userInfo;
	/**
	 * Ranges 0 to 5; it must be updated before switchLayout because initLayoutByIndex switches on
	 * it.
	 */
	private int currentIndex;
	private RelativeLayout.LayoutParams layoutParams;
	private View backBtn;
	private TextView rightBtn;
	/**
	 * Original text and drawables of the right header button, captured the first time page 0 is
	 * shown so page 0 can restore them after page 4 replaces them.
	 */
	private CharSequence rightBtnText;
	private Drawable[] rightBtnDrawables;
	private DiseaseSelectView ds_select_view;
	/**
	 * True while the disease input box on page 4 is open; it decides whether the header back and
	 * right buttons close or commit the box instead of changing pages.
	 */
	private boolean isAddContainerShowing;
	private Button nextBtn;
	private TextView tv_resultHeight;
	private TextView tv_resultWeight;
	private TextView tv_resultAge;
	private TextView tv_catt_pickCity;
	private AlertDialog progressDialog;
	/**
	 * Set by the focus listener and recomputed when the final page is submitted.
	 */
	private boolean validPhoneNum;
	private boolean validCellNum;
	private EditText et_catt_cellNum;
	private EditText et_catt_teleNum;
	private EditText et_catt_name;
	private TextView tv_catt_city;
	private EditText et_catt_inputAddress;
	/**
	 * Kept so onKeyDown can dismiss the city picker on back.
	 */
	private MyPopupWindow window;
	/**
	 * Last picked region parts, handed back to the picker as its starting selection; empty until
	 * the first pick.
	 */
	private String city = "";
	private String province = "";
	private String town = "";
	private TextView tv_catt_province;
	private TextView tv_catt_town;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userInfo = new UserInfo();
		// A cell number passed by the caller pre-fills the profile; without the extra nothing is
		// set.
		String cellNum = getIntent().getStringExtra("cellNum");
		if (cellNum != null) {
			userInfo.setMobilePhone(cellNum);
		}
		// version_id 101 selects the child layouts and any other value the parent layouts; both
		// arrays list the pages in the same order.
		if (version_id == 101) {
			setContentView(R.layout.activity_userinfo_select_child);
			contentLayouIds = new int[] { R.layout.layout_sex_select_child,
					R.layout.layout_weightinfo_select_child,
					R.layout.layout_bodyheight_select_child,
					R.layout.layout_weightinfo_select_child,
					R.layout.layout_disease_select_child,
					R.layout.layout_userinfo_other_childs };
		} else {
			setContentView(R.layout.activity_userinfo_select_parent);
			contentLayouIds = new int[] { R.layout.layout_sex_select_parent,
					R.layout.layout_weightinfo_select_parent,
					R.layout.layout_bodyheight_select_parent,
					R.layout.layout_weightinfo_select_parent,
					R.layout.layout_disease_select_parent,
					R.layout.layout_userinfo_other_parents };
		}
		initView();
	}

	private void initView() {
		tv_catt_title = (TextView) findViewById(R.id.tv_catt_title);
		rl_content_container = (RelativeLayout) findViewById(R.id.rl_content_container);
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// The first page is added directly because the container starts empty; currentIndex is set
		// to 0 first because initLayoutByIndex reads it.
		View inflate = LayoutInflater.from(UserInfoSelectActivity.this).inflate(
				contentLayouIds[0], null);
		rl_content_container.addView(inflate, layoutParams);
		currentIndex = 0;
		initLayoutByIndex(inflate);
	}

	/**
	 * Callers change currentIndex before calling this, and it drops the previous page, so fields
	 * pointing at that page's views go stale until it is inflated again.
	 */
	private void switchLayout(int layoutId) {
		View inflate = LayoutInflater.from(this).inflate(layoutId, null);
		rl_content_container.removeAllViews();
		rl_content_container.addView(inflate, layoutParams);
		initLayoutByIndex(inflate);
	}

	/**
	 * Header views come from the activity, while page views come from the inflated page. backBtn
	 * and rightBtn are only looked up in case 0, so page 0 must be shown before any other page.
	 */
	@SuppressLint("CutPasteId")
	private void initLayoutByIndex(View inflate) {
		switch (currentIndex) {
		case 0:
			// 性别选择布局
			tv_catt_title.setText("选择性别");
			inflate.findViewById(R.id.bt_sex_male).setOnClickListener(this);
			inflate.findViewById(R.id.bt_sex_female).setOnClickListener(this);
			backBtn = findViewById(R.id.tv_catt_left);
			backBtn.setVisibility(View.GONE);
			// Captured only once, so later visits restore the first-seen look rather than page 4's
			// add icon.
			if (rightBtn == null) {
				rightBtn = (TextView) findViewById(R.id.tv_catt_right);
				rightBtnText = rightBtn.getText();
				rightBtnDrawables = rightBtn.getCompoundDrawables();
			}
			rightBtn.setCompoundDrawables(rightBtnDrawables[0], rightBtnDrawables[1],
					rightBtnDrawables[2], rightBtnDrawables[3]);
			rightBtn.setText(rightBtnText);
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setOnClickListener(this);
			break;
		case 1:
			// 体重选择布局
			tv_catt_title.setText("选择体重");
			backBtn.setOnClickListener(this);
			backBtn.setVisibility(View.VISIBLE);
			rightBtn.setVisibility(View.GONE);
			inflate.findViewById(R.id.bt_nextStep).setOnClickListener(this);
			TextView view = (TextView) findViewById(R.id.tv_number_suffix);
			// Sex "1" is male as set in onClick; any other value shows the female figure.
			if (userInfo.getSex().equals("1")) {
				inflate.findViewById(R.id.iv_catt_body_male).setVisibility(View.VISIBLE);
				inflate.findViewById(R.id.iv_catt_body_female).setVisibility(View.INVISIBLE);
			} else {
				inflate.findViewById(R.id.iv_catt_body_male).setVisibility(View.INVISIBLE);
				inflate.findViewById(R.id.iv_catt_body_female).setVisibility(View.VISIBLE);
			}
			tv_resultWeight = (TextView) inflate
					.findViewById(R.id.tv_resultWeight);
			HorizontalRulerView hrv_ruler = (HorizontalRulerView) findViewById(R.id.hrv_ruler);
			// The ruler writes each value into tv_resultWeight, and onClick saves that label's
			// text, so the stored weight is whatever the label shows when next is pressed.
			hrv_ruler
					.setOnScrollChangedListener(new OnScrollChangedListener() {
						@Override
						public void onScrollChanged(int paramWidth) {
							tv_resultWeight.setText(paramWidth + "");
						}
					});
			hrv_ruler.showRuler();
			// A weight saved on an earlier visit repositions the ruler and must parse as an
			// integer; otherwise it starts at 60 for male and 50 for others.
			if (userInfo.getWeight().length() > 0) {
				tv_resultWeight.setText(userInfo.getWeight());
				hrv_ruler.scrollToParam(Integer.valueOf(userInfo.getWeight()));
			} else {
				if (userInfo.getSex().equals("1")) {
					hrv_ruler.scrollToParam(60);
				} else {
					hrv_ruler.scrollToParam(50);
				}
			}
			break;
		case 2:
			// 身高选择布局
			tv_catt_title.setText("选择身高");
			inflate.findViewById(R.id.bt_nextStep).setOnClickListener(this);
			if (userInfo.getSex().equals("1")) {
				inflate.findViewById(R.id.iv_bodyHeight_male).setVisibility(
						View.VISIBLE);
				inflate.findViewById(R.id.iv_bodyHeight_female).setVisibility(
						View.INVISIBLE);
			} else {
				inflate.findViewById(R.id.iv_bodyHeight_male).setVisibility(
						View.INVISIBLE);
				inflate.findViewById(R.id.iv_bodyHeight_female).setVisibility(
						View.VISIBLE);
			}
			// Looked up on the activity, which finds it in the single page the container holds.
			tv_resultHeight = (TextView) findViewById(R.id.tv_resultHeight);
			VerticalRulerView vrl_ruler = (VerticalRulerView) findViewById(R.id.vrl_ruler);
			vrl_ruler.setOnScrollChangedListener(new OnScrollChangedListener() {
				@Override
				public void onScrollChanged(int paramWidth) {
					tv_resultHeight.setText(paramWidth + "");
				}
			});
			vrl_ruler.showRuler();
			// Same rule as weight: a saved height is restored, else the ruler starts at 170 for
			// male and 160 for others.
			if (userInfo.getHeight().length() > 0) {
				tv_resultHeight.setText(userInfo.getHeight());
				vrl_ruler.scrollToParam(Integer.valueOf(userInfo.getHeight()));
			} else {
				if (userInfo.getSex().equals("1")) {
					vrl_ruler.scrollToParam(170);
				} else {
					vrl_ruler.scrollToParam(160);
				}
			}
			break;
		// The age page is the weight layout again, so its suffix label is changed to years and its
		// result label is the tv_resultWeight view.
		case 3:
			// 年龄选择布局
			rightBtn.setVisibility(View.GONE);
			tv_catt_title.setText("选择年龄");
			inflate.findViewById(R.id.bt_nextStep).setOnClickListener(this);
			if (userInfo.getSex().equals("1")) {
				inflate.findViewById(R.id.iv_catt_body_male).setVisibility(
						View.VISIBLE);
				inflate.findViewById(R.id.iv_catt_body_female).setVisibility(
						View.INVISIBLE);
			} else {
				inflate.findViewById(R.id.iv_catt_body_male).setVisibility(
						View.INVISIBLE);
				inflate.findViewById(R.id.iv_catt_body_female).setVisibility(
						View.VISIBLE);
			}
			TextView suffix = (TextView) findViewById(R.id.tv_number_suffix);
			suffix.setText("岁");
			tv_resultAge = (TextView) inflate.findViewById(R.id.tv_resultWeight);
			HorizontalRulerView hrv_ruler1 = (HorizontalRulerView) findViewById(R.id.hrv_ruler);
			// Setting a new listener here stops the ruler from writing into the old weight label
			// reference.
			hrv_ruler1
					.setOnScrollChangedListener(new OnScrollChangedListener() {
						@Override
						public void onScrollChanged(int paramWidth) {
							tv_resultAge.setText(paramWidth + "");
						}
					});
			hrv_ruler1.showRuler();
			if (userInfo.getAge().length() > 0) {
				tv_resultAge.setText(userInfo.getAge());
				hrv_ruler1.scrollToParam(Integer.valueOf(userInfo.getAge()));
			} else {
				// Without a saved age, version 100 starts at 55 and any other version at 30,
				// showing the value at once so next saves it even if the ruler is never moved.
				if (version_id == 100) {
					// 家长默认55岁
					hrv_ruler1.scrollToParam(55);
					tv_resultAge.setText("55");
				} else {
					// 孩子默认30岁
					hrv_ruler1.scrollToParam(30);
					tv_resultAge.setText("30");
				}
			}
			break;
		case 4:
			// 疾病选择布局
			tv_catt_title.setText("选择病史");
			nextBtn = (Button) inflate.findViewById(R.id.bt_nextStep);
			nextBtn.setOnClickListener(this);
			View ll_container_add = inflate.findViewById(R.id.ll_container_add);
			// The right button becomes the add-disease control: a text label for version 100, an
			// icon otherwise.
			if (version_id == 100) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.line_vertical_login_parent);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				rightBtn.setCompoundDrawables(drawable, null, null, null);
				rightBtn.setText("添加");
			} else {
				Drawable drawable = getResources().getDrawable(
						R.drawable.icon_add_disease);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				rightBtn.setCompoundDrawables(drawable, null, null, null);
				rightBtn.setText("");
			}
			rightBtn.setVisibility(View.VISIBLE);
			// The tag carries the add box so the right and back button handlers can find it
			// without a field.
			rightBtn.setTag(ll_container_add);
			rightBtn.setOnClickListener(this);
			ds_select_view = (DiseaseSelectView) inflate
					.findViewById(R.id.ds_select_view);
			ds_select_view.showSelectView();
			break;
		case 5:
			// 其它信息采集布局
			tv_catt_title.setText("其它信息");
			rightBtn.setVisibility(View.GONE);
			Button nextStep = (Button) inflate.findViewById(R.id.bt_nextStep);
			nextStep.setText("完成");
			nextStep.setOnClickListener(this);
			initOtherInfoPage(inflate);
			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Sex buttons store "1" or "0" and advance from page 0 to page 1.
		case R.id.bt_sex_male:
			userInfo.setSex("1");
			switchLayout(contentLayouIds[++currentIndex]);
			break;
		case R.id.bt_sex_female:
			userInfo.setSex("0");
			switchLayout(contentLayouIds[++currentIndex]);
			break;
		// Copies the current page's result into userInfo, then falls through to advance; case 5
		// returns, so currentIndex never goes past 5.
		case R.id.bt_nextStep:
			switch (currentIndex) {
			case 1:
				userInfo.setWeight(tv_resultWeight.getText().toString());
				break;
			case 2:
				userInfo.setHeight(tv_resultHeight.getText().toString());
				break;
			case 3:
				userInfo.setAge(tv_resultAge.getText().toString());
				break;
			case 4:
				userInfo.setMedicalHistory(ds_select_view.getSelectedItem());
				break;
			case 5:
				// Revalidated here because the focus listener only runs when a field loses focus;
				// an empty landline counts as valid since it is optional.
				validCellNum = CommonUtil.checkCellPhone(et_catt_cellNum.getText().toString().trim());
				String phone = et_catt_teleNum.getText().toString().trim();
				if (phone.isEmpty()) {
					validPhoneNum = true;
				} else {
					validPhoneNum = CommonUtil.checkPhone(phone);
				}
				// Checks run in order: required fields, then cell number, then landline, and only
				// the first failure is reported.
				if (isUserCompleted()) {
					if (validCellNum) {
						if (validPhoneNum) {
							 // 开启异步请求,提交用户个人信息
							 userInfo.setUserID(userId+"");
							 userInfo.setUserName(et_catt_name.getText().toString().trim());
							 userInfo.setMobilePhone(et_catt_cellNum.getText().toString().trim());
							 userInfo.setAddress(et_catt_inputAddress.getText().toString().trim());
							 userInfo.setHomePhone(et_catt_teleNum.getText().toString().trim());
							 // The request takes the profile as a one-element list wrapped in an
							 // Object[][] argument.
							 List<UserInfo> userInfos = new ArrayList<UserInfo>();
							 userInfos.add(userInfo);
							 // The dialog must exist before the request starts because
							 // mPostListener dismisses it.
							 progressDialog = DialogUtil.startProgressDialog(this, R.layout.progress_dialog, "正在努力提交");
							 AsyncWebRequest.getInstance("SavePersonInfo",
							 MyConst.submitUserInfo_args,
							 mPostListener).execute(new Object[][] { { userInfos } });
						} else {
							CommonUtil.showToast("固定电话格式不正确", Toast.LENGTH_SHORT);
						}
					} else {
						CommonUtil.showToast("手机号码格式不正确", Toast.LENGTH_SHORT);
					}
				} else {
					CommonUtil.showToast("请填完带*的项目后再点确认", Toast.LENGTH_SHORT);
				}
				return;
			default:
				break;
			}
			switchLayout(contentLayouIds[++currentIndex]);
			break;
		case R.id.tv_catt_left:
			// With the disease box open, back closes and clears the box and restores the right
			// button instead of leaving page 4.
			if (!isAddContainerShowing) {
				switchLayout(contentLayouIds[--currentIndex]);
			} else {
				if (version_id == 101) {
					Drawable drawable = getResources().getDrawable(
							R.drawable.icon_add_disease);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
					rightBtn.setCompoundDrawables(drawable, null, null, null);
					rightBtn.setText("");
				} else {
					rightBtn.setText("添加");
				}
				CommonUtil.closeKeyBoard(this);
				nextBtn.setVisibility(View.VISIBLE);
				View ll_container_add = (View) findViewById(R.id.tv_catt_right)
						.getTag();
				((EditText) ll_container_add.findViewById(R.id.et_disease_name))
						.setText("");
				ll_container_add.setVisibility(View.GONE);
				isAddContainerShowing = false;
			}
			break;
		case R.id.tv_catt_right:
			// The right button is visible only on pages 0 and 4: on page 4 it opens or commits the
			// disease box, and on page 0 it skips the wizard and opens MainActivity.
			if (currentIndex > 1) {
				final View ll_container_add = (View) v.getTag();
				final EditText et_disease_name = (EditText) ll_container_add
						.findViewById(R.id.et_disease_name);
				final Button deleteBtn = (Button) ll_container_add
						.findViewById(R.id.bt_delete_name);
				deleteBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						et_disease_name.setText("");
					}
				});
				et_disease_name.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s,
							int start, int before, int count) {
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						int count = s.toString().length();
						if (count > 0) {
							deleteBtn.setVisibility(View.VISIBLE);
						} else {
							deleteBtn.setVisibility(View.INVISIBLE);
						}
						
					}
				});
				// A second tap with the box open commits the text, split on the full-width comma
				// if present, else on ASCII commas. For example "a，b,c" adds "a" and "b,c",
				// because only the first separator found is used.
				if (isAddContainerShowing) {
					String trim = et_disease_name.getText().toString().trim();
					if (!trim.isEmpty()) {
						if (trim.contains("，")) {
							String[] split = trim.split("，");
							for (String string : split) {
								ds_select_view.addItem(string);
							}
						} else if (trim.contains(",")) {
							String[] split = trim.split(",");
							for (String string : split) {
								ds_select_view.addItem(string);
							}
						} else {
							ds_select_view.addItem(trim);
						}
						et_disease_name.setText("");
						ll_container_add.setVisibility(View.GONE);
						isAddContainerShowing = false;
						if (version_id == 101) {
							Drawable drawable = getResources().getDrawable(
									R.drawable.icon_add_disease);
							drawable.setBounds(0, 0,
									drawable.getIntrinsicWidth(),
									drawable.getIntrinsicHeight());
							rightBtn.setCompoundDrawables(drawable, null, null,
									null);
							rightBtn.setText("");
						} else {
							rightBtn.setText("添加");
						}
						CommonUtil.closeKeyBoard(this);
						nextBtn.setVisibility(View.VISIBLE);
					} else {
						// Empty input keeps the box open and shows a toast.
						CommonUtil.showToast("请填写内容~", Toast.LENGTH_LONG);
					}
				} else {

					// First tap opens the box, hides next so the page cannot advance mid-entry,
					// and turns the right button into a confirm control.
					if (version_id == 101) {
						Drawable drawable = getResources().getDrawable(
								R.drawable.icon_add_ok_disease);
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
								drawable.getIntrinsicHeight());
						rightBtn.setCompoundDrawables(drawable, null, null,
								null);
						rightBtn.setText("");
					} else {
						rightBtn.setText("完成");
					}
					nextBtn.setVisibility(View.GONE);
					ll_container_add.setVisibility(View.VISIBLE);
					isAddContainerShowing = true;
				}
			} else {
				startActivity(new Intent(this, MainActivity.class));
				finish();
			}
			break;
		// Both region rows open the same picker, seeded with the last picked province, city and
		// town.
		case R.id.rl_catt_pickCity:
		case R.id.ll_catt_pickCity:
			CommonUtil.closeKeyBoard(this);
			window = new MyPopupWindow(this, new MyPickResultListener(),
					R.layout.pick_citiy_layout, version_id, null, new String[]{province,city,town});
			window.setBackgroundDrawable(new BitmapDrawable());
			window.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Name, cell number and address are always required, and version 100 also requires a picked
	 * city; the landline never is. tv_catt_city is only read for version 100, the only version
	 * where it is assigned.
	 */
	private boolean isUserCompleted() {
		if (version_id == 100) {
			if (et_catt_name.getText().toString().trim().length() == 0
					|| et_catt_cellNum.getText().toString().trim().length() == 0
					|| tv_catt_city.getText().toString().trim().length() == 0
					|| et_catt_inputAddress.getText().toString().trim()
							.length() == 0) {
				return false;
			}
		} else {
			if (et_catt_name.getText().toString().trim().length() == 0
					|| et_catt_cellNum.getText().toString().trim().length() == 0
					|| et_catt_inputAddress.getText().toString().trim()
							.length() == 0) {
				return false;
			}
		}
		return true;
	}

	OnPostListener mPostListener = new OnPostListener() {

		// Dismisses the progress dialog first. A null result means no response, "1" means saved,
		// which records isUserInfoSubmited and opens MainActivity, and anything else leaves the
		// page for a retry.
		@Override
		public void onPost(String result, int requestTpye, Context activity) {
			super.onPost(result, requestTpye, UserInfoSelectActivity.this);
			progressDialog.dismiss();
			progressDialog = null;
			if (result == null) {
				CommonUtil.showToast("服务器响应异常,请检查网络", Toast.LENGTH_SHORT);
			} else if ("1".equals(result)) {
				CommonUtil.showToast("提交成功", Toast.LENGTH_SHORT);
				sharedPref.edit().putBoolean("isUserInfoSubmited", true)
						.commit();
				startActivity(new Intent(UserInfoSelectActivity.this,
						MainActivity.class));
				finish();
			} else {
				CommonUtil.showToast("提交失败,请重试", Toast.LENGTH_SHORT);
			}
		}
	};

	private void initOtherInfoPage(View inflate) {
		et_catt_name = (EditText) inflate.findViewById(R.id.et_catt_name);
		et_catt_cellNum = (EditText) inflate.findViewById(R.id.et_catt_cellNum);
		et_catt_cellNum.setOnFocusChangeListener(editeFocusChangelistener);
		// The cell field is locked when the intent action names the registration page, which also
		// fills it from the extra, or when formOtherPage is one of the two listed sources.
		if (getIntent().getAction() != null
				&& getIntent().getAction().equals(
						"cn.solretec.healthmanager.activity.RegistActivity")) {
			et_catt_cellNum.setText(getIntent().getStringExtra("cellNum"));
			et_catt_cellNum.setFocusable(false);
		}
		if (getIntent().getStringExtra("formOtherPage") != null) {
			if (getIntent().getStringExtra("formOtherPage").equals("formRemoteAssist") ||
					getIntent().getStringExtra("formOtherPage").equals("formUserCenter")) {
				et_catt_cellNum.setFocusable(false);
			}
		}
		et_catt_teleNum = (EditText) inflate.findViewById(R.id.et_catt_teleNum);
		et_catt_teleNum.setOnFocusChangeListener(editeFocusChangelistener);
		et_catt_inputAddress = (EditText) inflate
				.findViewById(R.id.et_catt_inputAddress);
		// Version 100 shows province, city and town in three labels, and version 101 in one label;
		// each uses its own clickable row, and other versions wire neither.
		if (version_id == 100) {
			tv_catt_city = (TextView) inflate.findViewById(R.id.tv_catt_city);
			tv_catt_province = (TextView) inflate.findViewById(R.id.tv_catt_province);
			tv_catt_town = (TextView) inflate.findViewById(R.id.tv_catt_town);
			findViewById(R.id.ll_catt_pickCity).setOnClickListener(this);
		} else if (version_id == 101) {
			findViewById(R.id.rl_catt_pickCity).setOnClickListener(this);
			tv_catt_pickCity = (TextView) inflate
					.findViewById(R.id.tv_catt_pickCity);
		}
	}

	View.OnFocusChangeListener editeFocusChangelistener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Validates on focus loss only; a cleared landline leaves validPhoneNum unchanged,
			// which the submit step recomputes anyway.
			if (!hasFocus) {
				switch (v.getId()) {
				case R.id.et_catt_cellNum:
					EditText cellNum = (EditText) v;
					validCellNum = CommonUtil.checkCellPhone(cellNum.getText()
							.toString().trim());
					break;
				case R.id.et_catt_teleNum:
					EditText phoneNum = (EditText) v;
					String phone = phoneNum.getText().toString().trim();
					if (!phone.isEmpty()) {
						validPhoneNum = CommonUtil.checkPhone(phone);
					}
					break;
				default:
					break;
				}
			}
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open city picker and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && window != null && window.isShowing()) {
			window.dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		// Steps back one page and rebuilds it; on page 0 the normal back handling runs.
		if (currentIndex > 0) {
			isAddContainerShowing = false; // the new page's disease box starts closed
			switchLayout(contentLayouIds[--currentIndex]);
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Returns the fixed label for this page.
	 */
	@Override
	public String setPageName() {
		return "用户个人信息采集页面";
	}

	/**
	 * results[0] is a region string split on "-" into at least three parts, and results[1] a code
	 * of at least six characters.
	 */
	class MyPickResultListener implements GetPickResultListener{

		@Override
		public void onGetResult(Object[] results, int layoutId) {
			if (results.length > 0) {
				String[] cityInfos = ((String) results[0]).split("-");
				if (version_id == 100) {
					tv_catt_province.setText(cityInfos[0]);
					tv_catt_city.setText(cityInfos[1]);
					tv_catt_town.setText(cityInfos[2]);
					// 当前城市取地级市名称
					String currentCity;
					// When the city part contains "辖", the current city comes from the town part
					// if the province contains "省", else from the province. For example
					// "北京市-市辖区-朝阳区" gives "北京市".
					if (cityInfos[1].contains("辖")) {
						if (cityInfos[0].contains("省")) {
							currentCity = cityInfos[2];
						} else {
							currentCity = cityInfos[0];
						}
					} else {
						currentCity = cityInfos[1];
					}
					sharedPref.edit().putString("currentCity", currentCity).commit();
				} else {
					tv_catt_pickCity.setText((String) results[0]);
				}
				// Saved so the next picker opens on this selection.
				province = cityInfos[0];
				city = cityInfos[1];
				town = cityInfos[2];
				// The code is cut into two-character IDs; for example "110105" gives province
				// "11", city "01" and district "05".
				userInfo.setProvinceID(((String) results[1]).substring(0, 2));
				userInfo.setCityID(((String) results[1]).substring(2, 4));
				userInfo.setDistrictID(((String) results[1]).substring(4, 6));
			} else {
				Toast.makeText(getApplicationContext(), "没有选上，再试一次吧",
						Toast.LENGTH_LONG).show();
			}
		}
		
	}
}
