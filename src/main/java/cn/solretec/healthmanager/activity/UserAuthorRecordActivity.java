/*
 * Shows the current user's authorization records and lets the user add or cancel them, switching
 * layouts, titles and request flags on version_id (100 for the guardian build, anything else for
 * the other build). Each onResume fetches the list through AsyncWebRequest "SearchLimitList" and
 * refreshes the unread badge. Every server reply comes back to the single mPostListener, which
 * switches on the request code passed as the second row of each execute argument. Adding is a
 * chain: dialog input is validated, the phone number is resolved to a user id, then either a
 * temporary invitation is saved (unregistered number) or an attention check runs before a limit
 * record is saved. Each row's cancel button sends a status "2" copy of its record.
 */
package cn.solretec.healthmanager.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solretec.healthmanager.HealthApplication;
import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.bean.AutorTempInfo;
import cn.solretec.healthmanager.bean.UserAuthorInfo;
import cn.solretec.healthmanager.bean.UserInfo;
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.CacheUtils;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.view.VerticalRulerView;
import cn.solretec.healthmanager.utils.DateFormatUtils;
import cn.solretec.healthmanager.utils.DialogUtil;
import cn.solretec.healthmanager.utils.LogUtil;
import cn.solretec.healthmanager.utils.OnPostListener;
import cn.solretec.healthmanager.view.BadgeView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 授权列表界面 1、上面有，界面title，"待授权"，"添加授权人按钮"
 * 2、中间是已授权的授权
 * 3、下面是 给联系人授权按钮
 */
public class UserAuthorRecordActivity extends BaseActivity {
	/**
	 * Request codes for the profile check and the account lookup; they share one listener switch
	 * with the codes below, so every code must stay distinct.
	 */
	private final int GETPERSONINFO = 111, GETACOUNTBYUSERID = 112;
	/**
	 * 一打开此界面就从网络获取该监护人的授权人的列表
	 */
	private static final int GET_USER_AUTHOR_LIST = 100;
	/**
	 * 获取授权人的ID
	 */
	private static final int GET_USERID_BY_PHONE = 101;
	/**
	 * 添加授权
	 */
	private static final int ADD_USER_AUTHOR_INFO = 102;
	/**
	 * 取消授权
	 */
	private static final int CANCEL_USER_AUTHOR_INFO = 103;
	/**
	 * 接受关注信息
	 */
	private static final int GET_ATTENTION_INFO = 104;
	/**
	 * Bound to the right title button in initView; setUnReadMark relies on it, and onResume always
	 * runs after onCreate has set it.
	 */
	private BadgeView badgeView_author;
	private TextView tv_catt_left, tv_catt_title, tv_catt_right, tv_catt_noAuthor;
	private TextView tv_catt_noticeTile, tv_catt_dialogLeft, tv_catt_dialogRight;
	/**
	 * Rows shown by MyAdapter; the list response replaces this list object instead of editing it
	 * in place.
	 */
	private List<UserAuthorInfo> userAuthorInfos = new ArrayList<UserAuthorInfo>();
	private MyAdapter adapter;
	private ListView listView;
	/**
	 * Blank spacer header for the list. It is added once in initView, so after an error or empty
	 * response removes it, it stays off until the activity is recreated.
	 */
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only version_id 100 gets the guardian layout; every other value gets the child layout,
		// and the same split recurs in the adapter, dialogs and requests.
		if (version_id == 100) {// 监护人版本
			setContentView(R.layout.activity_author_record_parent);
		} else {// 等待关注人的版本
			setContentView(R.layout.activity_author_record_child);
		}
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate refreshes the list each time the screen returns to
		// the front, for example after the pending-authorization screen.
		getAuthorList();
		setUnReadMark();
	}

	/**
	 * 设置未读消息的角标
	 */
	private void setUnReadMark() {
		// The count is stored per user, and a missing key reads as -1, so both missing and 0 hide
		// the badge. Example: userId 7 reads "isWaitForListUnRead7"; a value of 3 shows "3" in red
		// on white.
		int isWaitForListUnRead = sharedPref.getInt("isWaitForListUnRead" + userId, -1);
		if (isWaitForListUnRead > 0) {
			badgeView_author.setTextColor(getResources().getColor(R.color.red_text));
			badgeView_author.setBadgeBackgroundColor(getResources().getColor(R.color.white));
			badgeView_author.setText(isWaitForListUnRead + "");
			badgeView_author.setTextSize(getResources().getDimension(R.dimen.bage_view_text));
			badgeView_author.show();
		} else {
			if (badgeView_author.isShown())
				badgeView_author.hide();
		}
	}

	/**
	 * 获取授权列表
	 */
	private void getAuthorList() {
		String[] args;
		Object[] toWebService;
		// Both branches send status "1" and flag "-1"; only LanchFlag differs, "1" for version 100
		// and "0" otherwise.
		if (version_id == 100) {
			args = new String[] { "UserID", "Status", "Flag", "LanchFlag" };
			toWebService = new Object[] { userId, "1", "-1", "1" };
		} else {
			args = new String[] { "UserID", "Status", "Flag", "LanchFlag" };
			toWebService = new Object[] { userId, "1", "-1", "0" };
		}
		// The first row holds values in the order of args, the second the request code that
		// mPostListener switches on.
		AsyncWebRequest.getInstance("SearchLimitList", args, mPostListener).execute(
				new Object[][] { toWebService, { Integer.valueOf(GET_USER_AUTHOR_LIST) } });
	}

	private RelativeLayout rl_catt_progress;
	private ImageView progressView;

	private void initView() {
		// The view with id rl_catt_main serves as the progress overlay; the list response hides it
		// whatever the outcome.
		rl_catt_progress = ((RelativeLayout) findViewById(R.id.rl_catt_main));
		progressView = (ImageView) findViewById(R.id.gf_catt_gifview);
		CommonUtil.startPageProgress(this, progressView);
		listView = (ListView) findViewById(R.id.author_list);
		view = new View(this);
		// Header height comes from a dimension resource, giving top spacing above the first row;
		// its background is set per version below.
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.authot_item_margin_top)));
		// The header is added before setAdapter, which older platform versions require.
		listView.addHeaderView(view);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);

		tv_catt_left = (TextView) findViewById(R.id.tv_catt_left);
		tv_catt_left.setOnClickListener(this);
		tv_catt_title = (TextView) findViewById(R.id.tv_catt_title);
		tv_catt_right = (TextView) findViewById(R.id.tv_catt_right);
		tv_catt_right.setText("待授权");
		tv_catt_right.setOnClickListener(this);
		addButton = (Button) findViewById(R.id.bt_add_author);
		addButton.setOnClickListener(this);
		tv_catt_noAuthor = (TextView) findViewById(R.id.tv_catt_noAuthor);
		if (version_id == 100) {// 监护人
			Drawable drawable = getResources().getDrawable(R.drawable.line_vertical_login_parent);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			tv_catt_right.setCompoundDrawables(drawable, null, null, null);
			tv_catt_right.setCompoundDrawablePadding(VerticalRulerView.dip2px(this, 8.0f));
			tv_catt_title.setText("我的授权");
			view.setBackgroundColor(getResources().getColor(R.color.white));
		} else {// 关注人
			tv_catt_title.setText("我的关注人");
			view.setBackgroundColor(getResources().getColor(R.color.main_bg_child));
		}
		// Ties the unread badge to tv_catt_right, the "待授权" button that opens the pending list.
		badgeView_author = new BadgeView(this, tv_catt_right);
	}

	/**
	 * Upserts a phone-book row keyed by number and user_id: if a matching row exists it is
	 * updated, else a new row is inserted, with isEM and is_Delete set to 0 and the current time
	 * as UpdateLatestTime.
	 */
	private void addToPhoneBook(String theName, String theNum) {
		String now = DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
		ContentValues values = new ContentValues();
		values.put("name", theName);
		values.put("number", theNum);
		values.put("isEM", 0);
		values.put("UpdateLatestTime", now);
		values.put("is_Delete", 0);
		values.put("user_id", userId);
		ContentResolver resolver = getContentResolver();
		// The query only tests whether a row exists; a count above 0 updates every row matching
		// the same number and user.
		Cursor cursor = resolver.query(MyConst.PHONE_BOOK_URI, new String[] { "number" }, "number=? AND user_id = ?", new String[] { theNum, userId + "" }, null);
		if (cursor.getCount() > 0) {
			resolver.update(MyConst.PHONE_BOOK_URI, values, "number=? AND user_id = ?", new String[] { theNum, userId + "" });
		} else {
			resolver.insert(MyConst.PHONE_BOOK_URI, values);
		}
		cursor.close();
	}

	/**
	 * Reads the userAuthorInfos field on each call, so replacing the field and calling
	 * notifyDataSetChanged is enough to show new data.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return userAuthorInfos.size();
		}

		@Override
		public Object getItem(int arg0) {
			return userAuthorInfos.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			LayoutInflater inflater = LayoutInflater.from(UserAuthorRecordActivity.this);
			// A new row is inflated per version and gets a ViewHolder; a recycled row reuses the
			// holder from its tag.
			if (view == null) {
				if (version_id == 100) {
					view = inflater.inflate(R.layout.activity_author_record_item_parent, null);
				} else {
					view = inflater.inflate(R.layout.activity_author_record_item_child, null);
				}
				viewHolder = new ViewHolder();
				viewHolder.button = (Button) view.findViewById(R.id.bt_cancel_author);
				viewHolder.textView = (TextView) view.findViewById(R.id.tv_author_name);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			final UserAuthorInfo userAuthorInfo = userAuthorInfos.get(position);
			String hisName = userAuthorInfo.getHisName();
			// A null or empty name shows the placeholder "未命名", so the row text is "name:phone".
			if (hisName == null || "".equals(hisName)) {
				hisName = "未命名";
			}
			viewHolder.textView.setText(hisName + ":" + userAuthorInfo.getMobilePhone());
			// The listener is replaced on every bind, so a recycled row always cancels the record
			// at its current position.
			viewHolder.button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!CommonUtil.isNetConnected(UserAuthorRecordActivity.this)) {
						CommonUtil.showToast("亲，您的网络连接有问题哦！", Toast.LENGTH_SHORT);
						return;
					}
					List<UserAuthorInfo> authorInfoList = new ArrayList<UserAuthorInfo>();
					// A copy of the shown row is sent, so a failed request leaves the row as it was.
					// Status "2" marks the cancellation. The list is only refetched once the server
					// answers "1".
					UserAuthorInfo sentInfo = JSON.parseObject(JSON.toJSONString(userAuthorInfo),
							UserAuthorInfo.class);
					sentInfo.setStatus("2");
					sentInfo.setHisName("");
					authorInfoList.add(sentInfo);
					// The reply arrives under CANCEL_USER_AUTHOR_INFO.
					AsyncWebRequest.getInstance("SaveLimitInfo", new String[] { "LimitInfo" }, mPostListener).execute(
							new Object[][] { { authorInfoList }, { Integer.valueOf(CANCEL_USER_AUTHOR_INFO) } });
				}
			});
			return view;
		}

		class ViewHolder {
			Button button;
			TextView textView;
		}
	}

	private CheckBox cb_isAddToPb;
	private EditText et_catt_contactName, et_catt_contactNum;
	private Button addButton;
	OnPostListener mPostListener = new OnPostListener() {
		// Runs super.onPost first with this activity as context; requestTpye is the code from the
		// second row of the matching execute call.
		public void onPost(String result, int requestTpye, Context activity) {
			super.onPost(result, requestTpye, UserAuthorRecordActivity.this);
			switch (requestTpye) {
				case GET_USER_AUTHOR_LIST :
					rl_catt_progress.setVisibility(View.GONE);
					// A null or "-1" reply leaves the shown list as it was, drops the spacer
					// header and shows an error toast.
					if (result == null) {
						listView.setVisibility(View.VISIBLE);
						listView.removeHeaderView(view);
						CommonUtil.showToast("服务器异常，请重试", Toast.LENGTH_LONG);
						break;
					}
					if ("-1".equals(result)) {
						CommonUtil.showToast("服务器异常，请重试", Toast.LENGTH_LONG);
						listView.setVisibility(View.VISIBLE);
						listView.removeHeaderView(view);
						break;
					}
					try {
						// If parsing throws, the shown list is cleared and nothing is cached. A
						// successful parse replaces the list object. The
						// adapter reads the field on each call, so it sees the new list after
						// notifyDataSetChanged.
						userAuthorInfos = JSONArray.parseArray(result, UserAuthorInfo.class);
					} catch (Exception e) {
						LogUtil.info(UserAuthorRecordActivity.class, "Json转换异常");
						e.printStackTrace();
						userAuthorInfos = new ArrayList<UserAuthorInfo>();
						adapter.notifyDataSetChanged();
						CommonUtil.showToast("服务器异常，请重试", Toast.LENGTH_LONG);
						listView.setVisibility(View.VISIBLE);
						listView.removeHeaderView(view);
						break;
					}
					// A null parse result becomes an empty list, so the size check and the adapter
					// never see null.
					if (userAuthorInfos == null) {
						userAuthorInfos = new ArrayList<UserAuthorInfo>();
					}
					// An empty list deletes the cache entry "SearchLimitList"+userId, shows the
					// no-authorization text and resets "UnReadMsgs"+userId to 0; a non-empty list
					// caches the raw JSON under the same key.
					if (userAuthorInfos.size() == 0) {
						CacheUtils.deleteCacheFileByUrl("SearchLimitList" + userId);
						listView.removeHeaderView(view);
						tv_catt_noAuthor.setVisibility(View.VISIBLE);
						sharedPref.edit().putInt("UnReadMsgs" + userId, 0).commit();
					} else {
						tv_catt_noAuthor.setVisibility(View.GONE);
						CacheUtils.setUrlCache(result, "SearchLimitList" + userId);
					}
					adapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);
					break;
				// The reply is the user id registered for the entered number; -1 means no account
				// has that number.
				case GET_USERID_BY_PHONE :
					if (result == null) {
						CommonUtil.showToast("服务器异常，请稍后再试", Toast.LENGTH_SHORT);
						break;
					}
					int theId = Integer.parseInt(result);
					if (theId == -1) {
						CommonUtil.showToast("您所添加的用户没有注册父母帮", Toast.LENGTH_LONG);
						// For an unregistered number, a temporary invitation with status "0" is
						// saved via SaveAutorTempInfo. Its reply reuses ADD_USER_AUTHOR_INFO, so
						// it shares those toasts; LanchFlag is "0" for version 100, else "1" with
						// the entered name.
						List<AutorTempInfo> tempInfoList = new ArrayList<AutorTempInfo>();
						AutorTempInfo autorTempInfo = new AutorTempInfo();
						autorTempInfo.setCreateTime(DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
						autorTempInfo.setMobilePhone(et_catt_contactNum.getText().toString().trim());
						autorTempInfo.setStatus("0");
						autorTempInfo.setUserID(userId);
						if (version_id == 100) {
							autorTempInfo.setLanchFlag("0");
						} else {
							autorTempInfo.setHisName(et_catt_contactName.getText().toString().trim());
							autorTempInfo.setLanchFlag("1");
						}
						tempInfoList.add(autorTempInfo);
						AsyncWebRequest.getInstance("SaveAutorTempInfo", new String[] { "AutorTempInfo" }, mPostListener).execute(
								new Object[][] { { tempInfoList }, { Integer.valueOf(ADD_USER_AUTHOR_INFO) } });
						break;
					}
					// For a registered number, the next step asks GetAttentionInfo about this user
					// and that number. The input field still holds the text after the dialog was
					// dismissed.
					AsyncWebRequest.getInstance("GetAttentionInfo", new String[] { "UserID", "PhoneNumber" }, mPostListener).execute(
							new Object[][] { { userId, et_catt_contactNum.getText().toString().trim() }, { Integer.valueOf(GET_ATTENTION_INFO) } });
					break;
				// Handles replies from both SaveLimitInfo and SaveAutorTempInfo; only "1" counts
				// as success, and the list is not refetched here.
				case ADD_USER_AUTHOR_INFO :
					if (result == null) {
						CommonUtil.showToast("服务器异常，请稍后再试", Toast.LENGTH_SHORT);
					} else if ("1".equals(result)) {
						CommonUtil.showToast("邀请提示已经发送到对方手机", Toast.LENGTH_SHORT);
					} else {
						CommonUtil.showToast("邀请发送失败", Toast.LENGTH_SHORT);
					}
					break;
				case CANCEL_USER_AUTHOR_INFO :
					if (result == null) {
						CommonUtil.showToast("服务器异常，请稍后再试", Toast.LENGTH_SHORT);
					} else if ("1".equals(result)) {
						CommonUtil.showToast("取消成功", Toast.LENGTH_SHORT);
						// A successful cancel refetches the list, which flows back through
						// GET_USER_AUTHOR_LIST.
						getAuthorList();
					} else {
						CommonUtil.showToast("执行失败", Toast.LENGTH_SHORT);
					}
					break;
				case GET_ATTENTION_INFO :
					if (result == null) {
						CommonUtil.showToast("服务器异常，请稍后再试", Toast.LENGTH_SHORT);
						// Returning here has the same effect as break, since nothing follows the
						// outer switch.
						return;
					}
					// 0, -4 and -2 are rejections shown through string resources; any other number
					// is taken as the other user's id.
					switch (Integer.parseInt(result)) {
						case 0 :
							CommonUtil.showToast(getString(R.string.add_author_error_tips1), Toast.LENGTH_SHORT);
							return;
						case -4 :
							CommonUtil.showToast(getString(R.string.add_author_error_tips3), Toast.LENGTH_SHORT);
							return;
						case -2 :
							CommonUtil.showToast(getString(R.string.add_author_error_tips2), Toast.LENGTH_SHORT);
							return;
					}
					// 和服务器交互，然后获取是否成功
					List<UserAuthorInfo> authorInfoList = null;
					// The argument order decides which side is watched. Example: reply "57" in
					// version 100 gives UserID 57 and AuthorizerID userId; in the other version
					// the two are swapped.
					if (version_id == 100) {
						authorInfoList = constructUserAuthorInfos(Integer.parseInt(result), userId);
					} else {
						authorInfoList = constructUserAuthorInfos(userId, Integer.parseInt(result));
					}
					AsyncWebRequest.getInstance("SaveLimitInfo", new String[] { "LimitInfo" }, mPostListener).execute(
							new Object[][] { { authorInfoList }, { Integer.valueOf(ADD_USER_AUTHOR_INFO) } });
					break;
				// Profile check used by the non-100 build: with no parsed profile, a prompt leads
				// to the profile screen; otherwise the contact input dialog opens.
				case GETPERSONINFO :
					UserInfo userInfo = null;
					try {
						userInfo = JSONArray.parseObject(result, UserInfo.class);
					} catch (Exception e) {
						CommonUtil.showToast("服务器返回结果异常", Toast.LENGTH_SHORT, UserAuthorRecordActivity.this);
						e.printStackTrace();
						break;
					}
					if (userInfo == null) {
						// This local view shadows the spacer header field within this case only.
						View view = initAlertDialog(R.layout.dialog_status_chose_confirm_parent, new DataDialogListener(), "此功能需要您补充个人信息后使用", "算了算了", "马上补充",
								"UserInfoRecordActivity");
						alertDialog = DialogUtil.showDialog(UserAuthorRecordActivity.this, view, true);
					} else {
						View view = initDataInputDialog(R.layout.dialog_child_addcontact, new DataDialogListener());
						alertDialog = DialogUtil.showDialog(UserAuthorRecordActivity.this, view, true);
					}
					break;
				case GETACOUNTBYUSERID :
					// The reply is passed as the "cellNum" extra to the profile screen, together
					// with a fixed action and a "formOtherPage" extra.
					Intent intent = new Intent(UserAuthorRecordActivity.this, UserInfoRecordActivity.class);
					intent.putExtra("formOtherPage", "formCommonTool");
					intent.setAction("cn.solretec.healthmanager.activity.RegistActivity");
					intent.putExtra("cellNum", result);
					startActivity(intent);
					break;
			}
		}
	};

	/**
	 * The most recently shown dialog; DataDialogListener dismisses whichever dialog was assigned
	 * last.
	 */
	private AlertDialog alertDialog;

	/**
	 * Inflates an input dialog and stores its widgets in activity fields that handleUserInput,
	 * constructUserAuthorInfos and the GET_USERID_BY_PHONE step read later. cb_isAddToPb is
	 * assigned only when version_id is 100; otherwise it stays null and the phone-book step is
	 * skipped.
	 */
	private View initDataInputDialog(int layoutId, DataDialogListener dataListener) {
		LayoutInflater mInflate = (LayoutInflater) (HealthApplication.getInstance()).getSystemService("layout_inflater");
		View dialogView = mInflate.inflate(layoutId, null);
		et_catt_contactName = ((EditText) dialogView.findViewById(R.id.et_catt_contactName));
		et_catt_contactNum = ((EditText) dialogView.findViewById(R.id.et_catt_contactNum));
		tv_catt_noticeTile = ((TextView) dialogView.findViewById(R.id.tv_catt_noticeTile));
		tv_catt_dialogRight = ((TextView) dialogView.findViewById(R.id.tv_catt_dialogRight));
		tv_catt_dialogLeft = ((TextView) dialogView.findViewById(R.id.tv_catt_dialogLeft));
		if (version_id == 100) {// 监护人版本
			tv_catt_noticeTile.setText("添加授权人");
			tv_catt_dialogRight.setText("邀请");
			cb_isAddToPb = ((CheckBox) dialogView.findViewById(R.id.cb_isAddToPb));
		}
		tv_catt_dialogLeft.setOnClickListener(dataListener);
		tv_catt_dialogRight.setOnClickListener(dataListener);
		return dialogView;
	}

	/**
	 * Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS; a NullPointerException here is swallowed so
	 * dismissing the dialog still goes ahead.
	 */
	public void hideSoftkeyboard(View v) {
		IBinder iBinder;
		try {
			iBinder = v.getWindowToken();
			((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(iBinder, 2);
		} catch (NullPointerException localNullPointerException) {
		}
	}

	/**
	 * @param watchedId 将要授权的ID
	 * @param watcherId 监护人ID
	 */
	private List<UserAuthorInfo> constructUserAuthorInfos(int watchedId, int watcherId) {
		List<UserAuthorInfo> authorInfoList = new ArrayList<UserAuthorInfo>();
		UserAuthorInfo userAuthorInfo = new UserAuthorInfo();
		userAuthorInfo.setUserID(watchedId);
		userAuthorInfo.setAuthorizerID(watcherId);
		userAuthorInfo.setApplyTime(DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
		userAuthorInfo.setMobilePhone(et_catt_contactNum.getText().toString().trim());
		userAuthorInfo.setStatus("0");
		if (version_id == 101) {// 等待授权人版本
			userAuthorInfo.setLanchFlag("1");
			userAuthorInfo.setHisName(et_catt_contactName.getText().toString().trim());
		} else {// 监护人版本
			userAuthorInfo.setLanchFlag("0");
			userAuthorInfo.setHisName("");
		}
		authorInfoList.add(userAuthorInfo);
		return authorInfoList;
	}

	/**
	 * 校验对话框中输入的姓名和手机号
	 */
	public boolean handleUserInput() {
		// Returns true only when both trimmed fields are non-empty and the number passes
		// checkCellPhone; each failure shows its own toast.
		boolean flag = false;
		String theName = et_catt_contactName.getText().toString().trim();
		String theNum = et_catt_contactNum.getText().toString().trim();

		if (theName.length() <= 0 || theNum.length() <= 0) {
			CommonUtil.showToast("输入不完整", Toast.LENGTH_SHORT);
		} else {
			if (CommonUtil.checkCellPhone(theNum)) {
				flag = true;
			} else {
				CommonUtil.showToast("手机号不正确", Toast.LENGTH_SHORT);
			}
		}
		return flag;
	}

	/**
	 * Shared by both dialogs: the left button closes the dialog, and the right one either starts
	 * the profile lookup or validates input and starts the add chain.
	 */
	class DataDialogListener implements android.view.View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_catt_dialogLeft :
					hideSoftkeyboard(tv_catt_dialogLeft);
					alertDialog.dismiss();
					break;
				case R.id.tv_catt_dialogRight :
					hideSoftkeyboard(tv_catt_dialogRight);
					// Only initAlertDialog sets this tag, so the input dialog always takes the
					// else branch.
					if (v.getTag() != null && v.getTag().equals("UserInfoRecordActivity")) {// 跳转到补充个人信息界面
						alertDialog.dismiss();
						AsyncWebRequest.getInstance("GetAcountByUserID", new String[] { "UserID" }, mPostListener).execute(
								new Object[][] { { userId }, { Integer.valueOf(GETACOUNTBYUSERID) } });
					} else {
						if (handleUserInput()) {
							String theNum = et_catt_contactNum.getText().toString().trim();
							// The phone-book write happens locally, before the server reply and
							// regardless of it.
							if (cb_isAddToPb != null && cb_isAddToPb.isChecked()) {// 如果是监护人版本，且需要添加到手机本中
								String theName = et_catt_contactName.getText().toString().trim();
								addToPhoneBook(theName, theNum);
							}
							AsyncWebRequest.getInstance("GetUserIDByAccount", new String[] { "AcountID" }, mPostListener).execute(
									new Object[][] { { theNum }, { Integer.valueOf(GET_USERID_BY_PHONE) } });
							// Dismissed only on valid input, so a rejected entry leaves the dialog
							// open for correction.
							alertDialog.dismiss();
						}
					}
					break;
			}
		}
	}

	/**
	 * 当前用户无完整个人信息
	 */
	private View initAlertDialog(int layoutId, DataDialogListener dataListener, String title, String left, String Right, String action) {
		LayoutInflater mInflate = (LayoutInflater) (HealthApplication.getInstance()).getSystemService("layout_inflater");
		View dialogView = mInflate.inflate(layoutId, null);
		TextView tv_catt_NoticeContent = (TextView) dialogView.findViewById(R.id.tv_catt_NoticeContent);
		tv_catt_NoticeContent.setText(title);
		TextView leftButton = (TextView) dialogView.findViewById(R.id.tv_catt_dialogLeft);
		leftButton.setText(left);
		TextView rightButton = (TextView) dialogView.findViewById(R.id.tv_catt_dialogRight);
		rightButton.setText(Right);
		rightButton.setTag("UserInfoRecordActivity");
		leftButton.setOnClickListener(dataListener);
		rightButton.setOnClickListener(dataListener);
		rightButton.setTag(action);
		return dialogView;
	}

	/**
	 * Activity-level handler for the add button and both title buttons.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.bt_add_author :// 添加授权
				if (!CommonUtil.isNetConnected(this)) {
					CommonUtil.showToast("亲，您的网络连接有问题哦！", Toast.LENGTH_SHORT);
					return;
				}
				// Version 101 checks the user's profile first; every other version opens the
				// guardian add dialog directly.
				if (version_id == 101) {
					AsyncWebRequest.getInstance("GetPersonInfo", new String[] { "UserID" }, mPostListener).execute(
							new Object[][] { { userId }, { Integer.valueOf(GETPERSONINFO) } });
					return;
				}
				View dialogView = initDataInputDialog(R.layout.dialog_parent_addcontact, new DataDialogListener());
				alertDialog = DialogUtil.showDialog(this, dialogView, true);
				break;
			case R.id.tv_catt_left :// 左边按钮
				finish();
				break;
			case R.id.tv_catt_right :// 右边按钮，用于进入待授权列表
				if (!CommonUtil.isNetConnected(this)) {
					CommonUtil.showToast("亲，您的网络连接有问题哦！", Toast.LENGTH_SHORT);
					return;
				}
				Intent waitforAuthorIntent = new Intent(this, UserWaitForAuthorRecordActivity.class);
				// The pending-authorization screen receives the current userId as an extra.
				waitforAuthorIntent.putExtra("userId", userId);
				startActivity(waitforAuthorIntent);
				break;
		}
	}

	@Override
	public String setPageName() {
		return "授权列表";
	}
}
