/*
 * Runs the splash screen of the health manager app. On create it seeds default service endpoints
 * once, may ask the server for the latest product version, resumes push work and starts a
 * background service. It then plays a three-second fade on the splash layout. When the fade starts
 * it launches sync and unread-message requests, and when it ends it opens the next screen. Every
 * web reply comes back through the shared mPostListener, which is keyed by the request codes
 * below. The merge helpers, query helpers and refresh helpers reconcile server and local health
 * and phone-book rows through the ContentResolver and move the last-sync timestamps stored in
 * sharedPref.
 */
package cn.solretec.healthmanager.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.bean.HealthDataInfo;
import cn.solretec.healthmanager.bean.PhoneBook;
import cn.solretec.healthmanager.dataprocess.SyncUserData;
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.utils.DateFormatUtils;
import cn.solretec.healthmanager.utils.DeviceInfoGatherUtil;
import cn.solretec.healthmanager.utils.LogUtil;
import cn.solretec.healthmanager.utils.OnPostListener;
import cn.solretec.healthmanager.utils.WebserviceUtil;
import cn.solretec.healthmanager.xmpp.ServiceManager;

import com.alibaba.fastjson.JSONArray;
import com.baidu.android.pushservice.PushManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SplashActivity extends BaseActivity {

	/**
	 * Request codes, passed as the second row of each AsyncWebRequest argument array;
	 * mPostListener.onPost switches on them to pick the handler for each reply.
	 */
	private static final int REQUEST_TYPE_CONFIG = 103;
	private ContentResolver resolver;
	private static final int SUBMIT_MERGED_DATA = 105;
	private static final int REQUEST_SYNC_HEALTH_DATA = 104;
	private static final int REQUEST_TYPE_GETVERSION = 102;
	/**
	 * Installed versionName, read in checkNewVersion and parsed as a double when the version reply
	 * arrives.
	 */
	private String currentVersionNum;
	/**
	 * Read from preferences in checkNewVersion; onAnimationEnd uses it to choose between the
	 * registration screen and the main screen.
	 */
	private boolean isFirstStarted;
	private static final int REQUEST_SYNC_PHONE_BOOK = 106;
	private static final int SUBMIT_MERGED_PHONE_DATA = 107;
	private static final int GET_UNREAD_MSGS = 108;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		initUrls();

		resolver = getContentResolver();

		// 检查版本更新
		checkNewVersion();
		doAnimation();

		checkPush();
		// Setting the package makes the service intent explicit to this app, which Android
		// requires for service intents from Lollipop on.
		startService(new Intent("cn.solretec.service").setPackage(getPackageName()));
	}

	/**
	 * Writes the default endpoint and help-page addresses only while the initUrlOk flag is unset,
	 * so values already stored are not overwritten on later launches.
	 */
	private void initUrls() {
		SharedPreferences.Editor editor = sharedPref.edit();

		Boolean initUrlOk = sharedPref.getBoolean("initUrlOk", false);
		if (!initUrlOk) {
			// 存储服务地址：
			editor.putString("serviceUrl", "http://www.health-service.example/Service.svc?wsdl");
			editor.putString("ftp_url", "www.health-service.example");
			editor.putString("help_center_child_url", "http://www.health-service.example/help/help_young.html");
			editor.putString("help_center_parent_url", "http://www.health-service.example/help/help_seniors.html");
			editor.putString("products_info_url", "http://www.health-service.example/help/help.html");
			editor.putBoolean("initUrlOk", true);
			editor.commit();
		}
	}

	/**
	 * Resumes Baidu push work only when PushManager reports push as disabled.
	 */
	private void checkPush() {
		boolean pushEnabled = PushManager.isPushEnabled(this);
		if (!pushEnabled) {
			PushManager.resumeWork(this);
		}
	}

	// 检查版本更新
	private void checkNewVersion() {
		// All preference writes in this method share one editor and are saved together by the
		// commit at the end, including the current version name.
		SharedPreferences.Editor editor = sharedPref.edit();
		isFirstStarted = sharedPref.getBoolean("isFirstStarted", true);

		// 检查版本更新:
		try {
			currentVersionNum = getPackageManager().getPackageInfo("cn.solretec.healthmanager", 0).versionName;
			editor.putString("currentVersionNum", currentVersionNum);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On a first start the day of month is saved and the version request is sent at once,
		// whatever the saved day.
		if (isFirstStarted) {
			LogUtil.info(SplashActivity.class, "应用第一次启动，立刻发请求并保存当前时间:" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
			editor.putInt("calendar", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
			// 没发起过，立刻发请求:
			AsyncWebRequest.getInstance("GetProductVersion", MyConst.argNameGetProductVesion, mPostListener).execute(new Object[][] { { MyConst.APP_ID }, { REQUEST_TYPE_GETVERSION } });
		} else {// 非第一次开启应用，比较日期，如果不相等，发请求同时保存当前日期
			int lastDateOfRequest = sharedPref.getInt("calendar", 0);
			final int currentDate = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

			LogUtil.info(SplashActivity.class, "非第一次启动，比较日期lastDateOfRequest:" + lastDateOfRequest + "---currentDate:" + currentDate);

			// Only the day of month is compared. For example, a saved 3 and a current 4 sends the
			// request and stores 4, while a saved 4 and a current 4 sends nothing.
			if (lastDateOfRequest != currentDate) {
				editor.putInt("calendar", currentDate);
				AsyncWebRequest.getInstance("GetProductVersion", MyConst.argNameGetProductVesion, mPostListener).execute(new Object[][] { { MyConst.APP_ID }, { REQUEST_TYPE_GETVERSION } });
			}
		}
		// A single commit here saves currentVersionNum, and the calendar day if it was set in
		// either branch.
		editor.commit();
	}

	private void doAnimation() {
		RelativeLayout rl_catt_alphaView = (RelativeLayout) findViewById(R.id.rl_catt_alphaView);
		// Fades from full to half opacity over 3000 ms. fillAfter keeps the half-opacity state
		// until the activity finishes.
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.5f);
		animation.setDuration(3000);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// 动画开始时做操作
				if (CommonUtil.isNetConnected(SplashActivity.this)) {
					requsetConfigInfo(MyConst.APP_ID);
					// With a network connection, version_id 100 and a positive userId run the full
					// health, phone-book and remind sync through SyncUserData. Any other
					// version_id with a positive userId only requests the unread-message count.
					if (version_id == 100 && userId > 0) {// 状态标志正常用户 --退了的，重新登录后，也走到这儿
						SyncUserData syncUserData = new SyncUserData(SplashActivity.this, userId, null);
						syncUserData.syncHealthData(false);
						syncUserData.syncPhoneBook();
						syncUserData.syncRemindInfo();
					} else if (userId > 0) {// 关怀者等其他版本只更新一下未读消息
						getUnReadMsgs();
					}

				}

				// 获取设备信息并上传
				new DeviceInfoGatherUtil(SplashActivity.this).doGet_Submit(SplashActivity.this);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 动画结束时做操作:
				switch (version_id) {
				// The next screen depends on version_id: -1 opens VersionChoseActivity. 100 opens
				// registration on a first start and otherwise starts ServiceManager and
				// MainActivity. 101 opens registration when userId is negative and otherwise
				// starts ServiceManager and MainActivity. Any other value opens nothing.
				case -1:// 选择者
					startActivity(new Intent().setClass(SplashActivity.this, VersionChoseActivity.class));
					break;
				case 100:
					if (isFirstStarted) {
						startActivity(new Intent().setClass(SplashActivity.this, RegistActivity.class).putExtra("show_to_login", true));
					} else {
						ServiceManager serviceManager = new ServiceManager(SplashActivity.this);
						serviceManager.setNotificationIcon(R.drawable.icon);
						serviceManager.startService();

						startActivity(new Intent().setClass(SplashActivity.this, MainActivity.class));
					}
					break;
				case 101:
					if (userId < 0) {
						startActivity(new Intent().setClass(SplashActivity.this, RegistActivity.class).putExtra("show_to_login", true));
					} else {
						ServiceManager serviceManager = new ServiceManager(SplashActivity.this);
						serviceManager.setNotificationIcon(R.drawable.icon);
						serviceManager.startService();

						startActivity(new Intent().setClass(SplashActivity.this, MainActivity.class));
					}
					break;

				default:
					break;
				}
				// Called in every branch, so the splash leaves the back stack even when no screen
				// was started.
				finish();
			}
		});

		rl_catt_alphaView.startAnimation(animation);
	}

	/**
	 * The default "1900-01-01 00:00:00" is used when no view date has been stored for this user,
	 * so the server is asked to count from that date.
	 */
	private void getUnReadMsgs() {
		String lastViewDataDate = sharedPref.getString("lastViewDataDate" + userId, "1900-01-01 00:00:00");
		AsyncWebRequest.getInstance("GetAttntionMessageCount", new String[] { "UserID", "LatestDate" }, mPostListener).execute(new Object[][] { { userId, lastViewDataDate }, { GET_UNREAD_MSGS } });
	}

	protected void requsetConfigInfo(String appid) {
	}

	@Override
	public String setPageName() {
		return "欢迎页面";
	}

	@Override
	public void onClick(View v) {

	}

	// 合并服务器端和本地需要更新的数据
	private List<HealthDataInfo> mergHealthDataSets(List<HealthDataInfo> serverHealthDatas, List<HealthDataInfo> healthDatas, String lastSyncDateTime) {

		// Both input lists are modified in place: each matched pair loses the older entry. The
		// survivors of both lists are joined into the result.
		List<HealthDataInfo> MergedHealthDatas = new ArrayList<HealthDataInfo>();

		// 比较并删除相同的项本地端--通过日期/ 指标id相同来判断是否是相同的项
		for (int i = 0; i < serverHealthDatas.size(); i++) {
			// The local list is walked backwards so that removing entry j leaves the indices still
			// to be visited unchanged.
			for (int j = healthDatas.size() - 1; j >= 0; j--) {
				String localDate = healthDatas.get(j).getBusinessDate();
				String serverDate = serverHealthDatas.get(i).getBusinessDate();

				int localId = healthDatas.get(j).getIndexID();
				int serverId = serverHealthDatas.get(i).getIndexID();

				// Two rows match when they share a business date and either have the same index ID
				// or both have index IDs above 5. For example, local (2024-01-02, 7) matches
				// server (2024-01-02, 9), while (2024-01-02, 3) and (2024-01-02, 4) do not match.
				if (!(localDate.equals(serverDate) && localId == serverId) && !(localDate.equals(serverDate) && (localId > 5 && serverId > 5))) {// 情况1:不是同一天，同一指标
					continue;// 继续比较
				} else {// 情况2: 同一天，同一指标 看日期的更新问题
					if (CommonUtil.timeCompare(healthDatas.get(j).getCreateDate(), serverHealthDatas.get(i).getCreateDate()) >= 0) {
						// 本地的修改时间比服务器的晚，删除服务器的，保留本地的
						serverHealthDatas.remove(i);
						// After removing server entry i, the decrement makes the outer loop
						// revisit index i, which now holds the next server entry.
						i--;
					} else {
						// 服务器的修改时间比本地的晚，删除本地，保留服务器的
						healthDatas.remove(j);
					}
					// Only the first match for each server entry is resolved; further local
					// duplicates of the same key stay in the result.
					break;
				}
			}
		}

		// 加入到需要提交和保存到本地数据库的集合
		MergedHealthDatas.addAll(serverHealthDatas);
		MergedHealthDatas.addAll(healthDatas);

		// The local database is rewritten with the merged rows before the caller submits them. An
		// empty merge returns null, and onPost then skips the submit.
		if (MergedHealthDatas.size() > 0)
			refreshDataBase(lastSyncDateTime, MergedHealthDatas);
		else
			MergedHealthDatas = null;

		return MergedHealthDatas;

	}

	/**
	 * Handles the replies of all requests sent from this activity. submitMergedData reuses this
	 * same listener, so its reply comes back here as SUBMIT_MERGED_DATA.
	 */
	private OnPostListener mPostListener = new OnPostListener() {

		@Override
		public void onPost(String result, int requestTpye, Context activity) {
			// A null reply or the string "-3" skips every case and is only logged.
			if (result != null && !"-3".equals(result))
				switch (requestTpye) {
				case REQUEST_TYPE_CONFIG:

					break;

				case GET_UNREAD_MSGS:
					// The count is stored per user and only when positive, so a zero reply leaves
					// any earlier stored count unchanged.
					int UnReadMsgs = Integer.parseInt(result);
					if (UnReadMsgs > 0) {
						sharedPref.edit().putInt("UnReadMsgs" + userId, UnReadMsgs).commit();
					}
					break;
				case REQUEST_TYPE_GETVERSION:
					try {
						SharedPreferences.Editor editor = getSharedPreferences("catt_config", Context.MODE_PRIVATE).edit();
						// Both versions are compared as doubles. For example, a server value "2.1"
						// against a local "2.0" stores newVersionNum "2.1" and sets isNewVersion.
						// A non-numeric value is caught and leaves the "catt_config" preferences
						// unchanged.
						double serverVersion = Double.parseDouble(result);
						double localVersion = Double.parseDouble(currentVersionNum);

						if (serverVersion > localVersion) {
							LogUtil.info(SplashActivity.class, "发现新版本，更新配置文件中版本号并置isNewVersion为true");
							editor.putString("newVersionNum", result);
							editor.putBoolean("isNewVersion", true);
						}
						editor.commit();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					break;
				case REQUEST_SYNC_HEALTH_DATA:
					List<HealthDataInfo> serverHealthDatas = null;
					// The last sync time defaults to "1900-01-01 00:00:00", so a first sync treats
					// every local row as changed since then.
					final String lastSyncDateTime = sharedPref.getString("lastSyncTime", "1900-01-01 00:00:00");
					// 数据和本地的数据库数据合并
					try {
						// 转换成HealthDataInfo的list;
						serverHealthDatas = JSONArray.parseArray(result, HealthDataInfo.class);
					} catch (Exception e) {// 转换为list失败
						LogUtil.info(SplashActivity.class, "把结果转换为HealthDataInfo时出现异常:" + e.toString());
						e.printStackTrace();
					}
					List<HealthDataInfo> healthDatas = queryDatasSinceLastSync(lastSyncDateTime);

					List<HealthDataInfo> MergedHealthDatas;
					// healthDatas 代表本地要同步到服务器的数据列表
					if (serverHealthDatas != null && serverHealthDatas.size() > 0) {// 服务器端有更新到本地的数据
						// Server rows plus local changes are merged and submitted; lastSyncTime
						// then moves only when the submit reply is "1". Server rows alone are
						// written locally and stamp lastSyncTime at once. Local changes alone are
						// submitted as they are.
						if (healthDatas != null && healthDatas.size() > 0) {// 本地有要同步到服务器的数据
							// 处理合并:以最新的一项为准
							MergedHealthDatas = mergHealthDataSets(serverHealthDatas, healthDatas, lastSyncDateTime);

							if (MergedHealthDatas != null)
								submitMergedData(MergedHealthDatas, lastSyncDateTime);
						} else {// 无须同步到服务器的
							refreshDataBase(lastSyncDateTime, serverHealthDatas);
							// The timestamp is formatted as "yyyy-MM-dd HH:mm:ss", the same shape
							// as the default, so later julianday comparisons can parse it.
							sharedPref.edit().putString("lastSyncTime", DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss")).commit();
						}
					} else {// 服务器端无更新
							// healthDatas 代表本地要同步到服务器的数据列表:
						MergedHealthDatas = healthDatas;
						if (MergedHealthDatas != null && MergedHealthDatas.size() > 0) {
							submitMergedData(MergedHealthDatas, lastSyncDateTime);
						}
					}

					break;
				// Only a reply of exactly "1" advances lastSyncTime; any other reply keeps the old
				// time, so the same local rows are selected again on the next sync.
				case SUBMIT_MERGED_DATA:
					// 更新同步时间:
					if ("1".equals(result)) {// 更新同步时间
						sharedPref.edit().putString("lastSyncTime", DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss")).commit();
					}
					break;
				case REQUEST_SYNC_PHONE_BOOK:
					List<PhoneBook> serverPhones = null;
					final String lastSyncPhoneDateTime = sharedPref.getString("lastSyncTimePhone", "1900-01-01 00:00:00");
					// 数据和本地的数据库数据合并
					try {
						// 转换成PhoneBook的list;
						serverPhones = JSONArray.parseArray(result, PhoneBook.class);
					} catch (Exception e) {// 转换为list失败
						LogUtil.info(SplashActivity.class, "把结果转换为PhoneBook的list时出现异常:" + e.toString());

						LogUtil.info(SplashActivity.class, "尝试把结果转换为:PhoneBook");
						// If the reply is not an array, it is parsed as a single PhoneBook object
						// and wrapped in a one-element list.
						PhoneBook parseObject = JSONArray.parseObject(result, PhoneBook.class);
						serverPhones = new ArrayList<PhoneBook>();
						serverPhones.add(parseObject);
					}

					// Phone-book sync follows the same three paths as health sync, but keyed on
					// lastSyncTimePhone and on contact phone numbers.
					List<PhoneBook> localPhones = queryPhoneSinceLastSync(lastSyncPhoneDateTime);
					List<PhoneBook> mergPhones;

					if (serverPhones != null && serverPhones.size() > 0) {// 服务器端更新
						if (localPhones != null && localPhones.size() > 0) {// 本地要更新服务器的更新
							mergPhones = mergPhoneDataSets(serverPhones, localPhones, lastSyncPhoneDateTime);

							if (mergPhones != null)
								submitMergedPhone(mergPhones, lastSyncPhoneDateTime);
						} else {// 无本地要更新到服务器的
							refreshPhoneDB(lastSyncPhoneDateTime, serverPhones);
							sharedPref.edit().putString("lastSyncTimePhone", DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss")).commit();
						}
					} else {// 服务器端无更新
							// 本地要更新到服务器的
						mergPhones = localPhones;
						if (mergPhones != null && mergPhones.size() > 0)
							submitMergedPhone(mergPhones, lastSyncPhoneDateTime);
					}

					break;
				case SUBMIT_MERGED_PHONE_DATA:

					// As with health data, lastSyncTimePhone moves forward only on a reply of "1".
					if ("1".equals(result)) {// 更新同步时间
						sharedPref.edit().putString("lastSyncTimePhone", DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss")).commit();
					}
					break;
				default:
					break;
				}
			else {// 发生异常
				LogUtil.info(SplashActivity.class, "服务器异常");
			}
		}

		// Sends the user ID, the previous sync time and the merged list, with code
		// SUBMIT_MERGED_DATA so the reply is handled above.
		private void submitMergedData(List<HealthDataInfo> mergHealthDataSets, String lastSyncDateTime) {
			AsyncWebRequest.getInstance("SubmitMergedData", new String[] { "UserID", "LastSyncTime", "IndexInfo" }, mPostListener).execute(
					new Object[][] { { userId, lastSyncDateTime, mergHealthDataSets }, { SUBMIT_MERGED_DATA } });

		}
	};

	protected void refreshPhoneDB(String lastSyncDateTime, List<PhoneBook> serverPhones) {
		// 根据服务器返回的结果，把本地数据库中缺失的数据补全
		// 先根据上次同步日期删除本地比上次同步数据还晚的内容
		resolver.delete(MyConst.PHONE_BOOK_URI, "julianday(datetime(UpdateLatestTime)) - julianday(datetime(?)) >0", new String[] { lastSyncDateTime });
		for (PhoneBook phoneBook : serverPhones) {
			// 判断是否是现有的还是新加入的:
			String contactPhone = phoneBook.getContactPhone();
			ContentValues value = new ContentValues();
			value.put("name", phoneBook.getContactName());
			value.put("number", contactPhone);
			value.put("isEM", phoneBook.getEnergyFlag());
			value.put("UpdateLatestTime", phoneBook.getUpdateLatestTime());
			value.put("is_Delete", phoneBook.getDeletedFlag());
			// Upserts by phone number: an existing row with the same number is updated, otherwise
			// a new row is inserted.
			Cursor cursor = resolver.query(MyConst.PHONE_BOOK_URI, new String[] { "number" }, "number=?", new String[] { contactPhone }, null);
			if (cursor.getCount() > 0) {// 存在的:则更新:
				resolver.update(MyConst.PHONE_BOOK_URI, value, "number=?", new String[] { contactPhone });
			} else {// 新的，则插入:
				resolver.insert(MyConst.PHONE_BOOK_URI, value);
			}
			cursor.close();
		}

	}

	protected void submitMergedPhone(List<PhoneBook> mergPhones, String lastSyncDateTime) {
		// The arguments are the user ID, the merged contacts and the previous phone sync time, and
		// the reply returns as SUBMIT_MERGED_PHONE_DATA.
		AsyncWebRequest.getInstance("SubmitContactData", new String[] { "UserID", "ContactInfo", "UpdateLatestTime" }, mPostListener)
				.execute(new Object[][] { { userId, mergPhones, lastSyncDateTime }, { SUBMIT_MERGED_PHONE_DATA } });
	}

	// 合并服务器端和本地需要更新的电话簿数据
	protected List<PhoneBook> mergPhoneDataSets(List<PhoneBook> serverPhones, List<PhoneBook> localPhones, String lastSyncDateTime) {

		// Pairs are matched by equal contact phone number only. The older side of each pair,
		// judged by CommonUtil.timeCompare on UpdateLatestTime, is removed, and a tie keeps the
		// local entry.
		List<PhoneBook> mergedPhones = new ArrayList<PhoneBook>();

		// 比较并删除相同的项--通过电话号码相同来判断是否是相同的项
		for (int i = 0; i < serverPhones.size(); i++) {
			for (int j = localPhones.size() - 1; j >= 0; j--) {
				String localDate = localPhones.get(j).getUpdateLatestTime();
				String serverDate = serverPhones.get(i).getUpdateLatestTime();

				String localNum = localPhones.get(j).getContactPhone();
				String serverNum = serverPhones.get(i).getContactPhone();

				// Same index handling as the health merge: backward j, and i-- after a server
				// removal so that no server entry is skipped.
				if (!(localNum.equals(serverNum))) {// 情况1:不是相同的项
					continue;// 继续比较
				} else {// 情况:相同的项(根据电话号码判断): 看日期的更新问题
					if (CommonUtil.timeCompare(localDate, serverDate) >= 0) {
						// 本地的修改时间比服务器的晚，删除服务器的，保留本地的
						serverPhones.remove(i);
						i--;
					} else {
						// 服务器的修改时间比本地的晚，删除本地，保留服务器的
						localPhones.remove(j);
					}
					break;
				}
			}
		}

		// 加入到需要提交和保存到本地数据库的集合
		mergedPhones.addAll(serverPhones);
		mergedPhones.addAll(localPhones);

		// A non-empty result is written to the local phone table before returning; an empty result
		// becomes null so the caller does not submit it.
		if (mergedPhones.size() > 0)
			refreshPhoneDB(lastSyncDateTime, mergedPhones);
		else
			mergedPhones = null;

		return mergedPhones;
	}

	// 查询自上次同步后数据更新了的电话数据:
	protected List<PhoneBook> queryPhoneSinceLastSync(String lastSyncDateTime) {
		List<PhoneBook> list = null;
		// Selects contacts whose UpdateLatestTime is strictly later than lastSyncDateTime, using
		// SQLite julianday arithmetic.
		Cursor cursor = resolver.query(MyConst.PHONE_BOOK_URI, null, "julianday(datetime(UpdateLatestTime)) - julianday(datetime(?)) >0", new String[] { lastSyncDateTime }, null);
		// Returns null when no row qualifies, and a list of mapped PhoneBook entries otherwise.
		if (cursor != null && cursor.getCount() > 0) {
			LogUtil.info(WebserviceUtil.class, "电话本日期时间比较结束，本地有新内容");
			list = new ArrayList<PhoneBook>();
			while (cursor.moveToNext()) {
				PhoneBook phoneInfo = new PhoneBook();
				phoneInfo.setContactName(cursor.getString(cursor.getColumnIndex("name")));
				phoneInfo.setContactPhone(cursor.getString(cursor.getColumnIndex("number")));
				phoneInfo.setEnergyFlag(cursor.getInt(cursor.getColumnIndex("isEM")));
				phoneInfo.setUpdateLatestTime(cursor.getString(cursor.getColumnIndex("UpdateLatestTime")));
				phoneInfo.setDeletedFlag(cursor.getInt(cursor.getColumnIndex("is_Delete")));
				list.add(phoneInfo);
			}
			cursor.close();
		}
		return list;
	}

	// 把同步的新数据放入本地数据库
	private void refreshDataBase(String lastSyncDateTime, List<HealthDataInfo> MergedHealthDatas) {
		// 先根据上次同步日期删除本地比上次同步数据还晚的内容
		resolver.delete(MyConst.HEALTH_DATA_URI, "julianday(datetime(last_modify_date)) - julianday(datetime(?)) >0", new String[] { lastSyncDateTime });
		// One ContentValues instance is reused for every row; each iteration puts the same seven
		// keys, so no value from an earlier row is carried over.
		ContentValues values = new ContentValues();
		// 根据服务器返回的结果，把本地数据库中缺失的数据补全
		for (HealthDataInfo healthDataInfo : MergedHealthDatas) {
			// 是否相同的日期和相同数据类型的项
			int indexID = healthDataInfo.getIndexID();
			String businessDate = healthDataInfo.getBusinessDate();

			values.put("pick_time", healthDataInfo.getMeasureTime());
			values.put("pick_date", businessDate);
			values.put("index_id", indexID);
			values.put("last_modify_date", healthDataInfo.getCreateDate());
			values.put("is_normal", healthDataInfo.getIsNormal());

			// Index IDs above 5 store an index_value derived from the ID instead of the reading.
			// For example, indexID 8 stores 8 - 5 - 1 = 2.
			if (indexID > 5) {// 是表情
				values.put("index_value", indexID - 5 - 1);
			} else
				values.put("index_value", healthDataInfo.getIndexValue());

			// 查找数据库中是否有同日期和相同的指标，如果存在则更新否则插入新的
			Cursor query = resolver.query(MyConst.HEALTH_DATA_URI, new String[] { "_id" }, "pick_date=? AND index_id = ?", new String[] { businessDate, "" + indexID }, null);
			// A row with the same pick_date and index_id is updated in place.
			if (query != null && query.getCount() > 0) {// 存在，则更新
				resolver.update(MyConst.HEALTH_DATA_URI, values, "pick_date=? AND index_id =?", new String[] { businessDate, "" + indexID });
			} else {// 不存在，则检查同一天是否已经存在任何表情，如果有则更新，没有则插入新的
				// With no exact match, any row on that date with an index above 5 is overwritten.
				// So a day keeps at most one such entry, and a plain insert happens only when
				// neither lookup finds a row.
				Cursor query2 = resolver.query(MyConst.HEALTH_DATA_URI, new String[] { "_id" }, "pick_date=? AND index_id > ?", new String[] { businessDate, "" + 5 }, null);
				if (query2 != null & query2.getCount() > 0) {// 同一天已存在心情指数项:则更新:
					resolver.update(MyConst.HEALTH_DATA_URI, values, "pick_date=? AND index_id > ?", new String[] { businessDate, "" + 5 });
				} else {// 插入
					resolver.insert(MyConst.HEALTH_DATA_URI, values);
				}
				query2.close();
			}
			query.close();
		}

		// Clears the reused values after the loop.
		values.clear();
	}

	// 查询自上次同步后数据更新了的数据:
	private List<HealthDataInfo> queryDatasSinceLastSync(String date) {
		List<HealthDataInfo> list = null;
		// Selects health rows whose last_modify_date is strictly later than the given date,
		// compared through julianday.
		Cursor cursor = resolver.query(MyConst.HEALTH_DATA_URI, null, "julianday(datetime(last_modify_date)) - julianday(datetime(?)) >0", new String[] { date }, null);
		// Unlike the phone query, a non-null cursor with no rows gives an empty list rather than
		// null, and callers check the size.
		if (cursor != null) {
			LogUtil.info(WebserviceUtil.class, "日期时间比较结束，有新内容要同步");
			list = new ArrayList<HealthDataInfo>();
			while (cursor.moveToNext()) {
				HealthDataInfo dataInfo = new HealthDataInfo();
				dataInfo.setBusinessDate((cursor.getString(cursor.getColumnIndex("pick_date"))));
				dataInfo.setCreateDate((cursor.getString(cursor.getColumnIndex("last_modify_date"))));
				dataInfo.setIsNormal((cursor.getInt(cursor.getColumnIndex("is_normal"))));
				int index_id = cursor.getInt(cursor.getColumnIndex("index_id"));
				dataInfo.setIndexID(index_id);
				// Rows with index_id above 5 are sent with index value 1 regardless of the stored
				// index_value.
				if (index_id > 5) {// 是表情
					dataInfo.setIndexValue((float) 1);
				} else {
					dataInfo.setIndexValue(cursor.getFloat(cursor.getColumnIndex("index_value")));
				}

				dataInfo.setMeasureTime((cursor.getString(cursor.getColumnIndex("pick_time"))));
				list.add(dataInfo);
			}
			cursor.close();
		}
		return list;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling the superclass handler, so the activity's
		// default key handling does not run while the splash is showing.
		return false;
	}
}
