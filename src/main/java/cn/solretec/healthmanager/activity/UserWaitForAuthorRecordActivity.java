/*
 * Shows the current user's pending authorization requests and lets them refuse or accept each one.
 * On create, it records the visit time and zeroes an unread counter in shared preferences, builds
 * the views, then requests the list from "SearchLimitList"; onNewIntent repeats that request.
 * Every server reply goes to mPostListener, which branches on the request code passed with each
 * call. A list reply replaces userAuthorInfos, which MyAdapter reads directly. Each row's buttons
 * send a copy of the item with a new status to "SaveLimitInfo", and a "1" reply triggers a fresh
 * list request; accepting also writes the contact to a phone-book content provider first.
 */
package cn.solretec.healthmanager.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.bean.UserAuthorInfo;
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.utils.DateFormatUtils;
import cn.solretec.healthmanager.utils.LogUtil;
import cn.solretec.healthmanager.utils.OnPostListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserWaitForAuthorRecordActivity extends BaseActivity {
	private List<UserAuthorInfo> userAuthorInfos = new ArrayList<UserAuthorInfo>();
	private ListView listView;
	private MyAdapter adapter;
	private RelativeLayout rl_catt_progress;
	private ImageView progressView;
	private TextView tv_catt_left, tv_catt_title, tv_catt_right, tv_catt_noPreAuthor;
	/**
	 * Request codes travel with each request and come back to the shared listener, so it can tell
	 * list, refuse and accept replies apart.
	 */
	private static final int GET_WAIT_FOR_AUTHOR_LIST = 100, REFUSE_THE_AUTHOR_APPLY = 101, AGREE_THE_AUTHOR_APPLY = 102;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any version_id other than 100 gets the child layout.
		if (version_id == 100) {
			/** 家长版 */
			setContentView(R.layout.activity_wait_for_author_record_parent);
		} else {
			/** 儿童版 */
			setContentView(R.layout.activity_wait_for_author_record_child);
		}
		/** 记录用户访问待授权列表的时间 */
		String last_explore_time = DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
		// Both keys are suffixed with userId, so each user on the device keeps a separate visit
		// time and unread count; commit writes them synchronously before the list is fetched.
		sharedPref.edit().putString("last_explore_time" + userId, last_explore_time).commit();
		/** 重置待授权列表未读个数为0 */
		sharedPref.edit().putInt("isWaitForListUnRead" + userId, 0).commit();
		initView();
		getWaitForAuthorList();
	}

	/**
	 * 获取待授权列表
	 */
	private void getWaitForAuthorList() {
		String[] paraName;
		Object[] paraValue;
		// Both editions send Status "0"; they differ only in Flag and LanchFlag, "1"/"1" for the
		// parent edition and "0"/"0" otherwise.
		if (version_id == 100) {
			/** 家长版 */
			paraName = new String[] { "UserID", "Status", "Flag", "LanchFlag" };
			paraValue = new Object[] { userId, "0", "1", "1" };
		} else {
			/** 儿童版 */
			paraName = new String[] { "UserID", "Status", "Flag", "LanchFlag" };
			paraValue = new Object[] { userId, "0", "0", "0" };
		}
		// The first row of the execute argument holds the parameter values in paraName order, and
		// the second holds the request code that onPost switches on.
		AsyncWebRequest.getInstance("SearchLimitList", paraName, mPostListener).execute(
				new Object[][] { paraValue, { GET_WAIT_FOR_AUTHOR_LIST } });
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Re-delivering the activity refreshes the list instead of showing stale rows.
		getWaitForAuthorList();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// This layout covers the page until the first list reply arrives, whatever that reply is.
		rl_catt_progress = (RelativeLayout) findViewById(R.id.rl_catt_main);
		progressView = (ImageView) findViewById(R.id.gf_catt_gifview);
		CommonUtil.startPageProgress(this, progressView);
		tv_catt_left = (TextView) findViewById(R.id.tv_catt_left);
		tv_catt_left.setOnClickListener(this);
		tv_catt_right = (TextView) findViewById(R.id.tv_catt_right);
		tv_catt_right.setVisibility(View.GONE);
		tv_catt_title = (TextView) findViewById(R.id.tv_catt_title);
		tv_catt_title.setText("待授权列表");
		listView = (ListView) findViewById(R.id.author_list);
		tv_catt_noPreAuthor = (TextView) findViewById(R.id.tv_catt_noPreAuthor);
		// A blank header view one item_margin high adds spacing above the first row, coloured to
		// match the edition's background.
		View view = new View(this);
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) this
				.getResources().getDimension(R.dimen.item_margin)));
		// Only 101 gets the child background; any other value falls to white.
		if (version_id == 101) {
			/** 儿童版 */
			view.setBackgroundColor(getResources().getColor(R.color.main_bg_child));
		} else {
			/** 家长版 */
			view.setBackgroundColor(getResources().getColor(R.color.white));
		}
		listView.addHeaderView(view);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);

	}

	OnPostListener mPostListener = new OnPostListener() {
		@Override
		public void onPost(String result, int requestTpye, Context activity) {
			super.onPost(result, requestTpye, UserWaitForAuthorRecordActivity.this);
			switch (requestTpye) {
			case GET_WAIT_FOR_AUTHOR_LIST:
				rl_catt_progress.setVisibility(View.GONE);
				if (result == null) {
					CommonUtil.showToast("服务器异常，请重试", Toast.LENGTH_LONG);
				} else {
					// A "-1" reply returns early, so the previous rows and the empty-list message
					// stay as they were.
					if ("-1".equals(result)) {
						CommonUtil.showToast("服务器异常，请重试", Toast.LENGTH_LONG);
						listView.setVisibility(View.VISIBLE);
						return;
					}
					try {
						// If parsing throws, the assignment never happens, and the old list stays
						// in place for the checks below.
						userAuthorInfos = JSONArray.parseArray(result, UserAuthorInfo.class);
					} catch (Exception e) {
						LogUtil.info(UserAuthorRecordActivity.class, "Json转换异常");
						e.printStackTrace();
						CommonUtil.showToast("服务器异常，请重试", Toast.LENGTH_LONG);
					}
					// A null parse result is replaced with an empty list, so the adapter's size
					// and index calls never see null.
					if (userAuthorInfos == null) {
						userAuthorInfos = new ArrayList<UserAuthorInfo>();
					}
					// The empty-list message shows only when zero items came back.
					if (userAuthorInfos.size() == 0) {
						tv_catt_noPreAuthor.setVisibility(View.VISIBLE);
					} else {
						tv_catt_noPreAuthor.setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();
				}
				listView.setVisibility(View.VISIBLE);
				break;
			case REFUSE_THE_AUTHOR_APPLY:
				/** 拒绝授权申请的返回结果 */
				if (result == null) {
					CommonUtil.showToast("执行失败", Toast.LENGTH_LONG);
				} else {
					// Only an exact "1" counts as success; any other non-null reply shows the
					// network-error toast, and the list is not refreshed.
					if ("1".equals(result)) {
						/** 返回成功值1，重新请求待授权列表 */
						getWaitForAuthorList();
						CommonUtil.showToast("执行成功", Toast.LENGTH_SHORT);
					} else {
						CommonUtil.showToast("网络错误，请稍后重试", Toast.LENGTH_SHORT);
					}
				}
				break;
			case AGREE_THE_AUTHOR_APPLY:
				/** 同意授权申请的返回结果 */
				if (result == null) {
					CommonUtil.showToast("执行失败", Toast.LENGTH_LONG);
				} else {
					/** 返回成功值1，重新请求待授权列表 */
					if ("1".equals(result)) {
						CommonUtil.showToast("执行成功", Toast.LENGTH_SHORT);
						getWaitForAuthorList();
					} else {
						CommonUtil.showToast("网络错误，请稍后重试", Toast.LENGTH_SHORT);
					}
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_catt_left:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public String setPageName() {
		return "待授权列表";
	}

	/**
	 * 待授权列表中同意对方请求后，将对方联系信息存在通讯录中
	 */
	private void saveToPhoneBook(String hisName, String mobilePhone) {
		// Uses the same timestamp format as last_explore_time.
		String now = DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
		ContentValues values = new ContentValues();
		values.put("name", hisName);
		values.put("number", mobilePhone);
		// Both new and updated rows get isEM and is_Delete set to 0.
		values.put("isEM", 0);
		values.put("UpdateLatestTime", now);
		values.put("is_Delete", 0);
		values.put("user_id", userId);
		ContentResolver resolver = getContentResolver();
		// A row matches on both phone number and user id. An existing match is updated, otherwise
		// a new row is inserted, so accepting the same number twice for one user does not add a
		// duplicate.
		String queryStr = "number=? AND user_id = ?";
		Cursor cursor = resolver.query(MyConst.PHONE_BOOK_URI, new String[] { "number" }, queryStr, new String[] {
				mobilePhone, userId + "" }, null);
		if (cursor.getCount() > 0) {
			resolver.update(MyConst.PHONE_BOOK_URI, values, queryStr, new String[] { mobilePhone, userId + "" });
		} else {
			resolver.insert(MyConst.PHONE_BOOK_URI, values);
		}
		cursor.close();
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads the activity's field on each call, so replacing the list and calling
			// notifyDataSetChanged is enough to refresh.
			return userAuthorInfos.size();
		}

		@Override
		public Object getItem(int arg0) {
			return userAuthorInfos.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The row position doubles as its id.
			return arg0;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHold viewHold = null;
			LayoutInflater inflater = LayoutInflater.from(UserWaitForAuthorRecordActivity.this);
			// Rows are inflated only when no recycled view is given; recycled views bring their
			// holder back through the tag.
			if (view == null) {
				if (version_id == 101) {
					/** 儿童版布局 */
					view = inflater.inflate(R.layout.activity_wait_for_author_record_item_child, null);
				} else
					/** 家长版布局 */
					view = inflater.inflate(R.layout.activity_wait_for_author_record_item_parent, null);
				viewHold = new ViewHold();
				viewHold.nameTextView = (TextView) view.findViewById(R.id.tv_author_name);
				viewHold.timeTextView = (TextView) view.findViewById(R.id.apply_time);
				viewHold.leftButton = (Button) view.findViewById(R.id.bt_catt_left);
				viewHold.rightButton = (Button) view.findViewById(R.id.bt_catt_right);
				view.setTag(viewHold);
			} else {
				viewHold = (ViewHold) view.getTag();
			}
			final UserAuthorInfo userAuthorInfo = userAuthorInfos.get(position);
			String hisName = userAuthorInfo.getHisName();
			// A null or empty name is shown as a placeholder, but only on screen; the phone book
			// gets the raw value.
			if (hisName == null || "".equals(hisName)) {
				hisName = "未命名";
			}
			viewHold.nameTextView.setText(hisName + ":" + userAuthorInfo.getMobilePhone());
			// Keeps the text before the first space, so a "yyyy-MM-dd HH:mm:ss" value shows only
			// "yyyy-MM-dd". The apply time must be non-null.
			viewHold.timeTextView.setText(userAuthorInfo.getApplyTime().split(" ")[0]);
			// Listeners are set again on every getView call, so a recycled row's buttons act on
			// the item now at this position.
			viewHold.leftButton.setOnClickListener(new View.OnClickListener() {
				/** 拒绝授权申请 */
				@Override
				public void onClick(View v) {
					// When offline, only a toast is shown and no request is sent.
					if (!CommonUtil.isNetConnected(UserWaitForAuthorRecordActivity.this)) {
						CommonUtil.showToast("亲，您的网络连接有问题哦！", Toast.LENGTH_SHORT);
					} else {
						List<UserAuthorInfo> authorInfoList = new ArrayList<UserAuthorInfo>();
						// A copy of the shown list item is sent. Status "3" is sent for a
						// refusal, and the name is blanked before sending.
						UserAuthorInfo sentInfo = JSON.parseObject(JSON.toJSONString(userAuthorInfo),
								UserAuthorInfo.class);
						sentInfo.setStatus("3");
						sentInfo.setHisName("");
						authorInfoList.add(sentInfo);
						// The single item is wrapped in a list and sent under the one "LimitInfo"
						// parameter.
						AsyncWebRequest.getInstance("SaveLimitInfo", new String[] { "LimitInfo" },
								mPostListener).execute(
								new Object[][] { { authorInfoList }, { REFUSE_THE_AUTHOR_APPLY } });
					}
				}
			});
			viewHold.rightButton.setOnClickListener(new View.OnClickListener() {
				/** 同意授权申请 */
				@Override
				public void onClick(View v) {
					/** 存通讯录 */
					saveToPhoneBook(userAuthorInfo.getHisName(), userAuthorInfo.getMobilePhone());
					if (!CommonUtil.isNetConnected(UserWaitForAuthorRecordActivity.this)) {
						CommonUtil.showToast("亲，您的网络连接有问题哦！", Toast.LENGTH_SHORT);
					} else {
						List<UserAuthorInfo> authorInfoList = new ArrayList<UserAuthorInfo>();
						// Status "1" is sent for agreement. A copy of the item is sent, just as
						// in the refuse handler.
						UserAuthorInfo sentInfo = JSON.parseObject(JSON.toJSONString(userAuthorInfo),
								UserAuthorInfo.class);
						sentInfo.setStatus("1");
						sentInfo.setHisName("");
						authorInfoList.add(sentInfo);
						AsyncWebRequest.getInstance("SaveLimitInfo", new String[] { "LimitInfo" },
								mPostListener).execute(
								new Object[][] { { authorInfoList }, { AGREE_THE_AUTHOR_APPLY } });
					}
				}
			});
			return view;
		}

		/**
		 * Caches one row's views so findViewById runs once per inflated row.
		 */
		class ViewHold {
			TextView nameTextView, timeTextView;
			Button rightButton, leftButton;
		}
	}
}
