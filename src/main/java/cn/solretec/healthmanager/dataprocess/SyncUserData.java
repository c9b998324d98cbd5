/*
 * Two-way sync of three per-user data sets (health readings, phone book contacts and reminders)
 * between the local content provider tables and a web service. Each sync entry point sends an
 * asynchronous AsyncWebRequest tagged with a request code. The shared listener mPostListener
 * switches on that code to parse the JSON reply, read the local rows changed since the stored
 * last-sync time, merge both sets, rewrite the local table and submit the merged set back.
 * Last-sync times are kept in the "catt_config" preferences under per-user keys, and move forward
 * after a confirmed submit or when only the server had changes. The reminder chain must start at
 * syncRemindInfo, whose first reply fills maxRemindId before the reminder data arrives. The merge
 * methods remove entries from the lists passed to them, so callers see their inputs pruned.
 */
package cn.solretec.healthmanager.dataprocess;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.activity.SplashActivity;
import cn.solretec.healthmanager.bean.HealthDataInfo;
import cn.solretec.healthmanager.bean.PhoneBook;
import cn.solretec.healthmanager.bean.RemindConfigInfo;
import cn.solretec.healthmanager.bean.RemindInfo;
import cn.solretec.healthmanager.utils.AlarmManagerUtil;
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.utils.DateFormatUtils;
import cn.solretec.healthmanager.utils.LogUtil;
import cn.solretec.healthmanager.utils.OnPostListener;
import cn.solretec.healthmanager.utils.VoiceDownloadUtils;
import cn.solretec.healthmanager.utils.WebserviceUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <p>
 * 类描述：数据同步模块。从本地读取要同步的数据，与服务器取回来的数据集合并，更新本地数据库，并把合并的数据集提交给服务器。
 * </p>
 */

public class SyncUserData {

	/**
	 * Request codes passed in the second row of each execute call; mPostListener.onPost switches
	 * on the same values to decide which step of which chain a reply belongs to.
	 */
	private static final int REQUEST_SYNC_HEALTH_DATA = 104;
	private static final int SUBMIT_MERGED_DATA = 105;
	private static final int REQUEST_SYNC_PHONE_BOOK = 106;
	private static final int SUBMIT_MERGED_PHONE_DATA = 107;
	private static final int REQUEST_PARENT_MAX_REMINDID = 110;
	private static final int REQUEST_SYNC_REMIND_DATA = 111;
	private static final int SUBMIT_MERGED_REMIND_DATA = 112;
	private SharedPreferences sharedPref; // 本地存储数据的文件
	/**
	 * Date part of the last-sync time read by the most recent sync call, such as "1900-01-01" from
	 * the default "1900-01-01 00:00:00".
	 */
	private String lastSyncDate;
	private int userId;
	/**
	 * Raw reply of the GetMaxRemindID request, stored in the REQUEST_PARENT_MAX_REMINDID step;
	 * maintainRemindId counts up from it, and does nothing while it is still null.
	 */
	private String maxRemindId;
	private ContentResolver resolver;
	/**
	 * Told onCommplete(false) once the phone book or reminder reply has been handled, even when
	 * nothing changed.
	 */
	private SyncOkListener sokListener;
	private Context context;

	/**
	 * Callback handed in by the caller to learn that a phone book or reminder sync step has
	 * finished.
	 */
	public interface SyncOkListener {
		void onCommplete(boolean isComplete);
	}

	/**
	 * 初始化数据，获取用户ID
	 * @param ctx
	 * @param userId
	 * @param sol
	 */
	public SyncUserData(Context ctx, int userId, SyncOkListener sol) {

		// Same preference file that holds "user_id" and the per-user keys lastSyncTime,
		// lastSyncTimePhone and lastSyncTimeRemind, for example "lastSyncTime34" for user 34.
		sharedPref = ctx.getSharedPreferences("catt_config", Context.MODE_PRIVATE);
		this.userId = userId;
		// A negative userId means "use the stored user"; if "user_id" is missing too, userId stays
		// -1 and every query and key below uses -1.
		if (this.userId < 0) {
			this.userId = sharedPref.getInt("user_id", -1);
		}
		resolver = ctx.getContentResolver();
		sokListener = sol;
		this.context = ctx;

	}

	/**
	 * 同步用户的电话本数据
	 */
	public void syncPhoneBook() {

		String currentDate = DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd");
		// The 1900 default makes every local row count as changed on a first sync, because every
		// stored time compares later than it.
		String lastSyncDateTime = sharedPref.getString("lastSyncTimePhone" + userId, "1900-01-01 00:00:00"); // 未读取到数据默认为1900
		lastSyncDate = lastSyncDateTime.split(" ")[0];
		if (currentDate.equals(lastSyncDate)) {

		}

		// 请求服务器返回用户的同步数据
		AsyncWebRequest.getInstance("GetContactInfo",
				new String[] { "UserID", "UpdateLatestTime" }, mPostListener).execute(
				new Object[][] { { userId, lastSyncDateTime }, { REQUEST_SYNC_PHONE_BOOK } });
	}

	/**
	 * 
	 * <p>
	 * 公开方法名：syncHealthData
	 * </p>
	 * <p>
	 * 功能描述：同步数据。联网向服务器请求数据，与本地的健康数据合并。
	 * </p>
	 * 
	 * @param isContinue 同步完成后是否继续同步电话本
	 */
	public void syncHealthData(boolean isContinue) {

		// Read later by the REQUEST_SYNC_HEALTH_DATA step to decide whether to start syncPhoneBook
		// once the health reply has been processed.
		this.isContinueSync = isContinue;
		String currentDate = DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd");
		String lastSyncDateTime = sharedPref.getString("lastSyncTime" + userId, "1900-01-01 00:00:00"); // 未读取到数据默认为1900
		lastSyncDate = lastSyncDateTime.split(" ")[0];
		if (currentDate.equals(lastSyncDate)) {

		}

		// 请求服务器返回用户的同步数据
		AsyncWebRequest.getInstance("GetHealthData",
				new String[] { "UserID", "LastSyncTime" },
				mPostListener).execute(
				new Object[][] { { userId, lastSyncDateTime }, { REQUEST_SYNC_HEALTH_DATA } });
	}

	/**
	 * 
	 * <p>
	 * 公开方法名：queryDatasSinceLastSync
	 * </p>
	 * 功能描述：本地数据库查询上次同步后修改的数据
	 * 
	 * @param date
	 * @return List<HealthDataInfo>
	 */
	private List<HealthDataInfo> queryDatasSinceLastSync(String date) {

		// julianday difference > 0 keeps only rows modified strictly after the last-sync time; a
		// row stamped exactly at that time is not picked up.
		Cursor cursor = resolver.query(MyConst.HEALTH_DATA_URI, null,
						"julianday(datetime(last_modify_date)) - julianday(datetime(?)) >0 and user_id = ?",
						new String[] { date,"" + userId }, null);
		List<HealthDataInfo> list = null;
		if (cursor != null) {
			LogUtil.info(WebserviceUtil.class, "日期时间比较结束，有新内容要同步");
			list = new ArrayList<HealthDataInfo>();
			while (cursor.moveToNext()) {
				HealthDataInfo dataInfo = new HealthDataInfo();
				dataInfo.setBusinessDate(cursor.getString(cursor.getColumnIndex("pick_date")));
				dataInfo.setCreateDate(cursor.getString(cursor.getColumnIndex("last_modify_date")));
				dataInfo.setIsNormal(cursor.getInt(cursor.getColumnIndex("is_normal")));
				int index_id = cursor.getInt(cursor.getColumnIndex("index_id"));
				dataInfo.setIndexID(index_id);
				// Rows with index_id above 5 are reported with value 1.0 whatever is stored,
				// matching refreshDataBase, which stores index_id - 6 for them (index_id 7 is
				// stored as 1).
				if (index_id > 5) {
					dataInfo.setIndexValue(1.0f);
				} else {
					dataInfo.setIndexValue(cursor.getFloat(cursor.getColumnIndex("index_value")));
				}
				dataInfo.setMeasureTime(cursor.getString(cursor.getColumnIndex("pick_time")));
				list.add(dataInfo);
			}
			cursor.close();
		}

		return list;
	}

	/**
	 * <p>
	 * 方法名称：queryDatasByUid
	 * </p>
	 * <p>
	 * 功能描述：按用户ID查询健康数据
	 * </p>
	 */
	public List<HealthDataInfo> queryDatasByUid(String uid) {
		// Unlike queryDatasSinceLastSync, this returns an empty list rather than null when the
		// query gives no cursor, and it applies no date filter.
		List<HealthDataInfo> dataInfos = new ArrayList<HealthDataInfo>();
		Cursor cursor = resolver.query(MyConst.HEALTH_DATA_URI, null, "user_id = ?", new String[] { uid }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				HealthDataInfo dataInfo = new HealthDataInfo();
				dataInfo.setBusinessDate(cursor.getString(cursor.getColumnIndex("pick_date")));
				dataInfo.setCreateDate(cursor.getString(cursor.getColumnIndex("last_modify_date")));
				dataInfo.setIsNormal(cursor.getInt(cursor.getColumnIndex("is_normal")));
				int index_id = cursor.getInt(cursor.getColumnIndex("index_id"));
				dataInfo.setIndexID(index_id);
				if (index_id > 5) {
					dataInfo.setIndexValue(1.0f);
				} else {
					dataInfo.setIndexValue(cursor.getFloat(cursor.getColumnIndex("index_value")));
				}
				dataInfo.setMeasureTime(cursor.getString(cursor.getColumnIndex("pick_time")));
				dataInfos.add(dataInfo);
			}
			cursor.close();
		}
		return dataInfos;
	}

	/**
	 * 
	 * <p>
	 * 公开方法名：mergHealthDataSets
	 * </p>
	 * <p>
	 * 功能描述： 本地数据与服务器数据集合并，同一天的相同数据保留最后修改的一条， 如果服务器数据集为空，则合并数据以本地数据为准， 如果本地与服务器同时为空，则合并集为空。
	 * </p>
	 * 
	 * @param serverHealthDatas
	 * @param healthDatas
	 * @param lastSyncDateTime
	 * @return List<HealthDataInfo>
	 */
	public List<HealthDataInfo> mergHealthDataSets(List<HealthDataInfo> serverHealthDatas, 
			List<HealthDataInfo> healthDatas, String lastSyncDateTime) {
		// Filled with the surviving server entries first, then the surviving local ones; the
		// returned list is what gets written locally and submitted.
		List<HealthDataInfo> MergedHealthDatas = new ArrayList<HealthDataInfo>();

		// With only one side non-empty, that side is taken whole with no pairing; when both are
		// empty no branch runs and an empty list is returned without touching the database.
		if (serverHealthDatas.size() < 1 && healthDatas.size() > 0) {	//本地有新数据没有同步
			MergedHealthDatas.addAll(healthDatas);
			refreshDataBase(lastSyncDateTime, MergedHealthDatas);
		} else if (serverHealthDatas.size() > 0 && healthDatas.size() < 1) {	//服务器有新数据没有同步
																			
			MergedHealthDatas.addAll(serverHealthDatas);
			refreshDataBase(lastSyncDateTime, MergedHealthDatas);
		} else if (serverHealthDatas.size() >= 1 || healthDatas.size() >= 1) {	//双方都有存在数据，需要合并
			// Each server entry is checked against local entries from last to first and stops at
			// the first match, so one server entry removes at most one entry, on one side or the
			// other.
			for (int i = 0; i < serverHealthDatas.size(); i++) {
				for (int j = healthDatas.size() - 1; j >= 0; j--) {
					String localDate = healthDatas.get(j).getBusinessDate();
					String serverDate = serverHealthDatas.get(i).getBusinessDate();
					int localId = healthDatas.get(j).getIndexID();
					int serverId = serverHealthDatas.get(i).getIndexID();
					// Entries match on same business date and same index_id, or on same date when
					// both index_ids are above 5, so all index_id values above 5 on one day count
					// as one reading.
					if (localDate.equals(serverDate) && localId == serverId
							|| localDate.equals(serverDate) && localId > 5
							&& serverId > 5) {
						// 比较编辑更新时间，保留最新数据
						if (CommonUtil.timeCompare(
										healthDatas.get(j).getCreateDate(),
										serverHealthDatas.get(i).getCreateDate()) >= 0) {
							// Local entry is at least as new per CommonUtil.timeCompare, so the
							// server entry is dropped; i-- keeps the next server entry from being
							// skipped after the list shifts left.
							serverHealthDatas.remove(i);
							i--;
						} else {
							// Server entry wins, so the local entry is removed; walking j downward
							// keeps removal from disturbing the indexes still to be visited.
							healthDatas.remove(j);
						}
						break;
					}
				}
			}

			// Both input lists have been pruned in place, so the caller's own lists now hold only
			// the kept entries.
			MergedHealthDatas.addAll(serverHealthDatas);
			MergedHealthDatas.addAll(healthDatas);

			if (MergedHealthDatas.size() > 0) {
				refreshDataBase(lastSyncDateTime, MergedHealthDatas);
			}
		}
		return MergedHealthDatas;
	}

	/**
	 * <p>
	 * 方法名称：refreshDataBase
	 * </p>
	 * <p>
	 * 功能描述：更新本地数据库
	 * </p>
	 * 
	 * @param lastSyncDateTime
	 * @param MergedHealthDatas
	 */
	private void refreshDataBase(String lastSyncDateTime, List<HealthDataInfo> MergedHealthDatas) {
		// 删除本地时间比上次同步时间晚的数据
		resolver.delete(MyConst.HEALTH_DATA_URI, "julianday(datetime(last_modify_date))" +
				" - julianday(datetime(?)) >0 AND user_id = ?", new String[] { lastSyncDateTime,"" + userId });
		// One ContentValues object is reused for every entry; all seven keys are put on each pass,
		// so nothing carries over between entries.
		ContentValues values = new ContentValues();
		for (HealthDataInfo healthDataInfo : MergedHealthDatas) {
			int indexID = healthDataInfo.getIndexID();
			String businessDate = healthDataInfo.getBusinessDate();
			values.put("pick_time", healthDataInfo.getMeasureTime());
			values.put("pick_date", businessDate);
			values.put("index_id", indexID);
			// Rows are stamped with the current time rather than the entry's own time, so they
			// stay newer than the stored last-sync time until that preference is moved forward.
			values.put("last_modify_date", DateFormatUtils.format(new java.util.Date(), "yyyy-MM-dd HH:mm:ss"));
			values.put("is_normal", healthDataInfo.getIsNormal());
			values.put("user_id", userId);
			// For index_id above 5 the stored value is derived from the id: index_id 8 gives 8 - 5
			// - 1 = 2.
			if (indexID > 5) {
				values.put("index_value", indexID - 5 - 1);
			} else {
				values.put("index_value", healthDataInfo.getIndexValue());
			}

			Cursor query = resolver.query(MyConst.HEALTH_DATA_URI, new String[] { "_id" }, 
					"pick_date=? AND index_id = ? AND user_id = ?", new String[] { businessDate, indexID + "", userId+"" }, null);
			// The row is matched on (pick_date, index_id, user_id). When there is no exact match
			// and index_id is above 5, an existing row on that date with index_id above 5 is
			// overwritten, and its index_id changes with it. This keeps a single row with index_id
			// above 5 per day.
			if (query != null && query.getCount() > 0) {
				resolver.update(MyConst.HEALTH_DATA_URI, values, "pick_date=? AND index_id =? AND user_id = ?",
								new String[] { businessDate, indexID+"",userId+"" });
			} else {
				// 同一天已有index_id大于5的记录时更新该记录，否则插入
				Cursor query2 = resolver.query(MyConst.HEALTH_DATA_URI,
						new String[] { "_id" }, "pick_date=? AND index_id > ? AND user_id = ?",
						new String[] { businessDate, "5" , userId+"" }, null);
				// Only an incoming index_id above 5 may take over an existing above-5 row of
				// another index_id on that day; every other unmatched entry becomes a new row.
				boolean update = indexID > 5 && query2 != null & query2.getCount() > 0;
				if (update) {
					resolver.update(MyConst.HEALTH_DATA_URI, values,
							"pick_date=? AND index_id > ? AND user_id = ?",
							new String[] { businessDate, "5", "" + userId });
				} else {
					resolver.insert(MyConst.HEALTH_DATA_URI, values);
				}
				// query2 is closed only on this branch because it is opened only here; query is
				// closed after both branches.
				query2.close();
			}
			query.close();
		}
		values.clear();
	}

	/**
	 * <p>
	 * 方法名称：queryPhoneSinceLastSync
	 * </p>
	 * <p>
	 * 功能描述：查询上次同步后本地修改的电话本数据
	 * </p>
	 * 
	 * @param lastSyncDateTime
	 * @return
	 */
	protected List<PhoneBook> queryPhoneSinceLastSync(String lastSyncDateTime) {
		// Same strictly-later test as the health query, but on the UpdateLatestTime column of the
		// phone book table.
		Cursor cursor = resolver.query(MyConst.PHONE_BOOK_URI, null,
				"julianday(datetime(UpdateLatestTime)) - julianday(datetime(?)) >0  AND user_id = ?",
				new String[] { lastSyncDateTime ,"" + userId}, null);
		List<PhoneBook> phoneInfos = new ArrayList<PhoneBook>();
		// Always returns a list, empty when there is no cursor or no rows, so callers can test
		// size() alone.
		if (cursor != null && cursor.getCount() > 0) {
			LogUtil.info(WebserviceUtil.class, "电话本日期时间比较结束，本地有新内容");
			while (cursor.moveToNext()) {
				PhoneBook phoneInfo = new PhoneBook();
				phoneInfo.setContactName(cursor.getString(cursor.getColumnIndex("name")));
				phoneInfo.setContactPhone(cursor.getString(cursor.getColumnIndex("number")));
				phoneInfo.setEnergyFlag(cursor.getInt(cursor.getColumnIndex("isEM")));
				phoneInfo.setUpdateLatestTime(cursor.getString(cursor.getColumnIndex("UpdateLatestTime")));
				phoneInfo.setDeletedFlag(cursor.getInt(cursor.getColumnIndex("is_Delete")));
				phoneInfos.add(phoneInfo);
			}
			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
		}
		return phoneInfos;
	}

	/**
	 * <p>
	 * 方法名称：queryPhoneByUid
	 * </p>
	 * <p>
	 * 功能描述：按用户ID查询电话本数据
	 * </p>
	 */
	public List<PhoneBook> queryPhoneByUid(String Uid) {
		// Reads every phone book row of the given user with no date filter; the log line is shared
		// with the date-filtered query.
		Cursor cursor = resolver.query(MyConst.PHONE_BOOK_URI, null, "user_id = ?", new String[] { Uid }, null);
		List<PhoneBook> phoneInfos = new ArrayList<PhoneBook>();
		if (cursor != null && cursor.getCount() > 0) {
			LogUtil.info(WebserviceUtil.class, "电话本日期时间比较结束，本地有新内容");
			while (cursor.moveToNext()) {
				PhoneBook phoneInfo = new PhoneBook();
				phoneInfo.setContactName(cursor.getString(cursor.getColumnIndex("name")));
				phoneInfo.setContactPhone(cursor.getString(cursor.getColumnIndex("number")));
				phoneInfo.setEnergyFlag(cursor.getInt(cursor.getColumnIndex("isEM")));
				phoneInfo.setUpdateLatestTime(cursor.getString(cursor.getColumnIndex("UpdateLatestTime")));
				phoneInfo.setDeletedFlag(cursor.getInt(cursor.getColumnIndex("is_Delete")));
				phoneInfos.add(phoneInfo);
			}
			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
		}
		return phoneInfos;
	}

	/**
	 * <p>
	 * 方法名称：refreshPhoneDB
	 * </p>
	 * <p>
	 * 功能描述：更新电话本数据到数据库
	 * </p>
	 * 
	 * @param lastSyncDateTime
	 * @param serverPhones
	 */
	protected void refreshPhoneDB(String lastSyncDateTime, List<PhoneBook> serverPhones) {
		// 删除本地时间比上次同步时间晚的数据
		resolver.delete(MyConst.PHONE_BOOK_URI, 
				"julianday(datetime(UpdateLatestTime)) - julianday(datetime(?)) >0 AND user_id = ?",
				new String[] { lastSyncDateTime, userId+"" });

		// Local rows changed since the last sync are deleted first, so every entry that survived
		// the merge, local or server, is written back freshly.
		Cursor cursor = null;
		for (PhoneBook phoneBook : serverPhones) {
			String contactPhone = phoneBook.getContactPhone();
			ContentValues value = new ContentValues();

			value.put("name", phoneBook.getContactName());
			value.put("number", contactPhone);
			value.put("isEM", phoneBook.getEnergyFlag());
			// Stamped with the current time rather than the entry's own UpdateLatestTime, so
			// written rows count as changed until lastSyncTimePhone is moved forward.
			value.put("UpdateLatestTime", DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
			value.put("is_Delete", phoneBook.getDeletedFlag());
			value.put("user_id", userId);
			
			// Contacts are keyed on phone number per user: an existing row with that number is
			// overwritten, otherwise a new row is inserted.
			cursor = resolver.query(MyConst.PHONE_BOOK_URI, new String[] { "number" }, 
					"number=? AND user_id = ?", new String[] { contactPhone, userId + "" }, null);
			//查询本地数据库是否存在
			if (cursor != null && cursor.getCount() > 0) {
				resolver.update(MyConst.PHONE_BOOK_URI, value, "number=? AND user_id = ?",
						new String[] { contactPhone, userId + "" });
			} else {
				resolver.insert(MyConst.PHONE_BOOK_URI, value);
			}
			if (cursor != null) {
				cursor.close();
			}

		}
	}

	/**
	 * <p>
	 * 方法名称：submitMergedPhone
	 * </p>
	 * <p>
	 * 功能描述：提交电话本数据到服务器
	 * </p>
	 * 
	 * @param mergPhones
	 * @param lastSyncDateTime
	 */
	protected void submitMergedPhone(List<PhoneBook> mergPhones, String lastSyncDateTime) {
		// The SUBMIT_MERGED_PHONE_DATA step moves lastSyncTimePhone forward only when the reply is
		// "1".
		AsyncWebRequest.getInstance("SubmitContactData",
				new String[] { "UserID",
						"ContactInfo",
						"UpdateLatestTime" }, mPostListener).execute(
				new Object[][] { { userId, mergPhones, lastSyncDateTime },
						{ SUBMIT_MERGED_PHONE_DATA } });
	}

	/**
	 * <p>
	 * 方法名称：mergPhoneDataSets
	 * </p>
	 * <p>
	 * 功能描述：合并电话本数据
	 * </p>
	 * 
	 * @param serverPhones
	 * @param localPhones
	 * @param lastSyncDateTime
	 * @return
	 */
	public List<PhoneBook> mergPhoneDataSets(List<PhoneBook> serverPhones, List<PhoneBook> localPhones, String lastSyncDateTime) {

		// Same scheme as mergHealthDataSets, with the phone number as the match key and
		// UpdateLatestTime as the time compared.
		List<PhoneBook> mergedPhones = new ArrayList<PhoneBook>();

		// Single-side and both-empty cases behave as in mergHealthDataSets: the non-empty side is
		// taken whole, or an empty list comes back with no database write.
		if (serverPhones.size() < 1 && localPhones.size() > 0) {
			// 本地有新数据没有同步
			mergedPhones.addAll(localPhones);
			refreshPhoneDB(lastSyncDateTime, mergedPhones);
		} else if (serverPhones.size() > 0 && localPhones.size() < 1) {
			// 服务器有新数据没有同步
			mergedPhones.addAll(serverPhones);
			refreshPhoneDB(lastSyncDateTime, mergedPhones);
		} else if (serverPhones.size() >= 1 || localPhones.size() >= 1) {
			// 双方都有存在数据，需要合并
			for (int i = 0; i < serverPhones.size(); i++) {
				// Scanned from the end so removing a local entry does not shift the indexes still
				// to be checked.
				for (int j = localPhones.size() - 1; j >= 0; j--) {
					String localDate = localPhones.get(j).getUpdateLatestTime();
					String serverDate = serverPhones.get(i).getUpdateLatestTime();
					String localNum = localPhones.get(j).getContactPhone();
					String serverNum = serverPhones.get(i).getContactPhone();
					// Two contacts are the same only when their numbers are equal; the name plays
					// no part in matching.
					if (localNum.equals(serverNum)) {
						// 比较编辑更新时间，保留最新数据
						if (CommonUtil.timeCompare(localDate, serverDate) >= 0) {
							// Local copy is at least as new, so the server copy is dropped and i
							// is stepped back so the entry moved into slot i is still checked.
							serverPhones.remove(i);
							i--;
						} else {
							localPhones.remove(j);
						}
						break;
					}
				}
			}

			mergedPhones.addAll(serverPhones);
			mergedPhones.addAll(localPhones);

			if (mergedPhones.size() > 0) {
				refreshPhoneDB(lastSyncDateTime, mergedPhones);
			}
		}
		return mergedPhones;
	}
	
	/**
	 * Set by syncHealthData; false unless the caller asked to go on to the phone book.
	 */
	private boolean isContinueSync;

	/**
	 * Starts the reminder chain with GetMaxRemindID; the REQUEST_PARENT_MAX_REMINDID step stores
	 * the reply in maxRemindId and only then asks for the reminder data.
	 */
	public void syncRemindInfo() {
		String currentDate = DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd");
		// Read here only to fill lastSyncDate; both reminder reply steps read this key again
		// themselves.
		String lastSyncDateTime = sharedPref.getString("lastSyncTimeRemind" + userId, "1900-01-01 00:00:00"); // 未读取到数据默认为1900
		lastSyncDate = lastSyncDateTime.split(" ")[0];
		if (currentDate.equals(lastSyncDate)) {

		}

		// 请求服务器返回当前最大的提醒ID
		AsyncWebRequest.getInstance("GetMaxRemindID",
				new String[] { "UserID" }, mPostListener)
				.execute(new Object[][] { { userId }, { REQUEST_PARENT_MAX_REMINDID } });
	}

	/**
	 * Unlike the phone book query, this also fills the row _id, which updateRemindDb later uses to
	 * write generated remind ids back to these rows.
	 */
	protected List<RemindInfo> queryRemindSinceLastSync(String lastSyncDateTime) {
		// 查询本地新增但是没有更新到服务器的提醒数据
		Cursor cursor = resolver.query(MyConst.REMIND_URI, null,
				"julianday(datetime(lastupdatetime)) - julianday(datetime(?)) >0  AND user_id = ?",
				new String[] { lastSyncDateTime ,"" + userId}, null);
		List<RemindInfo> remindInfoLists = new ArrayList<RemindInfo>();
		if (cursor != null && cursor.getCount() > 0) {
			LogUtil.info(WebserviceUtil.class, "提醒日期时间比较结束，本地有新内容");
			while (cursor.moveToNext()) {
				RemindInfo remindInfo = new RemindInfo();
				remindInfo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				remindInfo.setRemindName(cursor.getString(cursor.getColumnIndex("remindname")));
				remindInfo.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
				remindInfo.setOperId(cursor.getString(cursor.getColumnIndex("operid")));
				remindInfo.setState(cursor.getString(cursor.getColumnIndex("state")));
				remindInfo.setRemindConfigInfo(cursor.getString(cursor.getColumnIndex("remindconfiginfo")));
				remindInfo.setTypeId(cursor.getString(cursor.getColumnIndex("typeid")));
				remindInfo.setLastUpdateTime(cursor.getString(cursor.getColumnIndex("lastupdatetime")));
				remindInfo.setRemindId(cursor.getString(cursor.getColumnIndex("remindid")));
				remindInfo.setDeleteFlag(cursor.getString(cursor.getColumnIndex("deleteflag")));
				remindInfo.setFileAddress(cursor.getString(cursor.getColumnIndex("fileaddress")));
				remindInfoLists.add(remindInfo);
			}
		}
		cursor.close();
		return remindInfoLists;
	}

	/**
	 * Single-side cases do no pairing, but unlike the health and phone merges they still fall
	 * through: both lists go through ID assignment and into the merged result, and anything
	 * non-empty is written locally.
	 */
	public List<RemindInfo> mergRemindDataSets(
			List<RemindInfo> serverReminds,
			List<RemindInfo> localReminds, String lastSyncDateTime) {
		List<RemindInfo> mergedRemind = new ArrayList<RemindInfo>();
		if (serverReminds.size() < 1 && localReminds.size() > 0) {
			// 本地有新数据没有同步，把本地数据保存到服务器
		} else if (serverReminds.size() > 0 && localReminds.size() < 1) {
			// 服务器有新数据没有同步，把服务器数据保存到本地
		} else if (serverReminds.size() >= 1 || localReminds.size() >= 1) {
			// 双方都有存在数据，需要合并
			for (int i = 0; i < serverReminds.size(); i++) {
				// For each server reminder the local list is scanned backwards, and the first pair
				// judged the same is resolved by update time.
				for (int j = localReminds.size() - 1; j >= 0; j--) {
					String serverDate = serverReminds.get(i).getLastUpdateTime();
					String localDate = localReminds.get(j).getLastUpdateTime();
					String serverRemindName = serverReminds.get(i).getRemindName().trim();
					String localRemindName = localReminds.get(j).getRemindName().trim();
					String serverId = serverReminds.get(i).getRemindId();
					String localId = localReminds.get(j).getRemindId();
					// A shared non-empty remind id is enough to pair two reminders; otherwise they
					// pair only on equal trimmed name, equal typeid and overlapping date ranges.
					if (serverId == null || "".equals(serverId) || !serverId.equals(localId)) {	//服务器ID为空或双方ID不同时，按名称、类型和日期判断是否是同一个提醒
						String serverTypeId = serverReminds.get(i).getTypeId();
						String localTypeId = localReminds.get(j).getTypeId();
						//判断是否是同一个提醒
						if (serverRemindName.equals(localRemindName) && 
								serverTypeId.equals(localTypeId)) {
							String serverRemindConfigInfoStr = serverReminds.get(i).getRemindConfigInfo();
							String localRemindConfigInfoStr = localReminds.get(j).getRemindConfigInfo();
							
							//服务器和本地提醒的配置信息
							RemindConfigInfo serverRemindConfigInfo = JSONObject.parseObject(serverRemindConfigInfoStr,
											RemindConfigInfo.class);
							RemindConfigInfo localRemindConfigInfo = JSONObject.parseObject(localRemindConfigInfoStr,
											RemindConfigInfo.class);
							// Begin and end dates come from the JSON stored in remindconfiginfo;
							// the two dateCompare tests that follow form an inclusive overlap
							// check of the two ranges.
							String serverBeginTime = serverRemindConfigInfo.getBeginTime();
							String serverEndTime = serverRemindConfigInfo.getEndTime();
							String localBeginTime = localRemindConfigInfo.getBeginTime();
							String localEndTime = localRemindConfigInfo.getEndTime();
							
							//比较服务器与本地的提醒日期是否有重合部分
							if (CommonUtil.dateCompare(serverEndTime, localBeginTime) >= 0 
									&& CommonUtil.dateCompare(serverBeginTime, localEndTime) <= 0) {
								// 比较编辑更新时间，保留最新数据
								if (CommonUtil.timeCompare(localDate, serverDate) >= 0) {
									serverReminds.remove(i);
									i--;
								} else {
									localReminds.remove(j);
								}
								break;
							}
						}
						// Ids differ and the pair was not matched on name, type and dates, so the
						// next local reminder is tried with the same server reminder.
						continue;
					}

					// 比较编辑更新时间，保留最新数据
					if (CommonUtil.timeCompare(localDate, serverDate) >= 0) {
						// Same id on both sides: the newer copy is kept by the same rule as the
						// unmatched case, with i stepped back after a server removal.
						serverReminds.remove(i);
						i--;
					} else {
						localReminds.remove(j);
					}
					break;
				}
			}
		}
		//对本地没有ID的提醒自动生成ID
		List<RemindInfo> list = maintainRemindId(localReminds);
		// Local reminders are passed through maintainRemindId first, so local ones without an id
		// reach the database and the server with a generated id.
		mergedRemind.addAll(serverReminds);
		mergedRemind.addAll(list);
		
		// refreshRemindDB first deletes local reminder rows changed since the last sync, then
		// writes the merged set back.
		if (mergedRemind.size() > 0) {
			refreshRemindDB(lastSyncDateTime, mergedRemind);
		}
		return mergedRemind;
	}
	
	/**
	 * Same as mergRemindDataSets except that a local reminder matched by name, type and dates that
	 * wins takes over the server remind id, so the server record is updated rather than
	 * duplicated.
	 */
	public List<RemindInfo> mergRemindLocalDataSets(
			List<RemindInfo> serverReminds,
			List<RemindInfo> localReminds, String lastSyncDateTime) {
		List<RemindInfo> mergedRemind = new ArrayList<RemindInfo>();
		if (serverReminds.size() < 1 && localReminds.size() > 0) {
			// 本地有新数据没有同步，把本地数据保存到服务器
		} else if (serverReminds.size() > 0 && localReminds.size() < 1) {
			// 服务器有新数据没有同步，把服务器数据保存到本地
		} else if (serverReminds.size() >= 1 || localReminds.size() >= 1) {
			// 双方都有存在数据，需要合并
			for (int i = 0; i < serverReminds.size(); i++) {
				for (int j = localReminds.size() - 1; j >= 0; j--) {
					String serverDate = serverReminds.get(i).getLastUpdateTime();
					String localDate = localReminds.get(j).getLastUpdateTime();
					String serverRemindName = serverReminds.get(i).getRemindName().trim();
					String localRemindName = localReminds.get(j).getRemindName().trim();
					String serverId = serverReminds.get(i).getRemindId();
					String localId = localReminds.get(j).getRemindId();
					if (serverId == null || "".equals(serverId) || !serverId.equals(localId)) {	//服务器ID为空或双方ID不同时，按名称、类型和日期判断是否是同一个提醒
						String serverTypeId = serverReminds.get(i).getTypeId();
						String localTypeId = localReminds.get(j).getTypeId();
						//判断是否是同一个提醒
						if (serverRemindName.equals(localRemindName) && 
								serverTypeId.equals(localTypeId)) {
							String serverRemindConfigInfoStr = serverReminds.get(i).getRemindConfigInfo();
							String localRemindConfigInfoStr = localReminds.get(j).getRemindConfigInfo();
							
							//服务器和本地提醒的配置信息
							RemindConfigInfo serverRemindConfigInfo = JSONObject.parseObject(serverRemindConfigInfoStr,
											RemindConfigInfo.class);
							RemindConfigInfo localRemindConfigInfo = JSONObject.parseObject(localRemindConfigInfoStr,
											RemindConfigInfo.class);
							String serverBeginTime = serverRemindConfigInfo.getBeginTime();
							String serverEndTime = serverRemindConfigInfo.getEndTime();
							String localBeginTime = localRemindConfigInfo.getBeginTime();
							String localEndTime = localRemindConfigInfo.getEndTime();
							
							//比较服务器与本地的提醒日期是否有重合部分
							if (CommonUtil.dateCompare(serverEndTime, localBeginTime) >= 0 
									&& CommonUtil.dateCompare(serverBeginTime, localEndTime) <= 0) {
								// 比较编辑更新时间，保留最新数据
								if (CommonUtil.timeCompare(localDate, serverDate) >= 0) {
									// Copying serverId makes refreshRemindDB find the row by
									// remindid and update it, and the submit carries the server's
									// id for this reminder.
									localReminds.get(j).setRemindId(serverId);
									serverReminds.remove(i);
									i--;
								} else {
									localReminds.remove(j);
								}
								break;
							}
						}
						continue;
					}

					// 比较编辑更新时间，保留最新数据
					if (CommonUtil.timeCompare(localDate, serverDate) >= 0) {
						serverReminds.remove(i);
						i--;
					} else {
						localReminds.remove(j);
					}
					break;
				}
			}
		}
		//对本地没有ID的提醒自动生成ID
		List<RemindInfo> list = maintainRemindId(localReminds);
		// This is the variant the REQUEST_SYNC_REMIND_DATA step uses when both sides have changes.
		mergedRemind.addAll(serverReminds);
		mergedRemind.addAll(list);
		
		if (mergedRemind.size() > 0) {
			refreshRemindDB(lastSyncDateTime, mergedRemind);
		}
		return mergedRemind;
	}

	/**
	 * Gives each reminder with a null or empty remind id the next number after maxRemindId; with
	 * maxRemindId null the list is returned unchanged, and a non-numeric value makes parseInt
	 * throw.
	 */
	private List<RemindInfo> maintainRemindId(List<RemindInfo> localRemindInfos) {
		if (maxRemindId != null) {
			int maxId = Integer.parseInt(maxRemindId);
			String parten = "00000";
			// Pattern "00000" pads to at least five digits: 7 becomes "00007", while 123456 keeps
			// all six digits.
			DecimalFormat decimal = new DecimalFormat(parten);
			for (int i = 0; i < localRemindInfos.size(); i++) {
				RemindInfo remindInfo = localRemindInfos.get(i);
				if (remindInfo.getRemindId() == null || "".equals(remindInfo.getRemindId())) {
					//如果本地提醒ID为空,自动生成提醒id。格式为P+userId+5位数。
					maxId++;
					// With maxRemindId "12" and userId 34, the first reminder without an id gets
					// "P3400013" and the next "P3400014"; the counter is local, so maxRemindId
					// itself is not advanced.
					remindInfo.setRemindId("P" + userId + decimal.format(maxId));
				}
			}
		}
		return localRemindInfos;
	}

	/**
	 * The SUBMIT_MERGED_REMIND_DATA step moves lastSyncTimeRemind forward on any reply other than
	 * "0".
	 */
	protected void submitMergedRemind(List<RemindInfo> mergReminds) {
		AsyncWebRequest.getInstance("SaveMedicalCfgInfo",
				new String[] { "MedicalUserCfgInfo" }, mPostListener)
				.execute(new Object[][] { { mergReminds }, { SUBMIT_MERGED_REMIND_DATA } });

	}

	/**
	 * Same delete-then-upsert pattern as the other refresh methods, keyed on remindid per user.
	 */
	protected void refreshRemindDB(String lastSyncDateTime, List<RemindInfo> mergedReminds) {
		// 删除本地时间比上次同步时间晚的数据
		resolver.delete(MyConst.REMIND_URI, "julianday(datetime(lastupdatetime))" +
				" - julianday(datetime(?)) >0 AND user_id = ?",
				new String[] { lastSyncDateTime, userId+"" });

		Cursor cursor = null;
		for (RemindInfo remindInfo : mergedReminds) {
			String operid = remindInfo.getOperId();
			// An operid of "-1" is stored as the current user's id.
			if ("-1".equals(operid)) {
				operid = userId+"";
			}
			ContentValues values = new ContentValues();
			values.put("user_id", userId);
			values.put("remindname", remindInfo.getRemindName());
			values.put("typeid", remindInfo.getTypeId());
			values.put("state", remindInfo.getState());
			values.put("deleteflag", remindInfo.getDeleteFlag());
			values.put("operid", operid);
			values.put("remindconfiginfo", remindInfo.getRemindConfigInfo());
			values.put("lastupdatetime", DateFormatUtils.format(new Date(),
					"yyyy-MM-dd HH:mm:ss"));
			values.put("remindid", remindInfo.getRemindId());
			values.put("fileaddress", remindInfo.getFileAddress());
			// The stored local audio path is reset on each write; downLoadVoice fills it in again
			// through updateLocalFilePathToDB once a download succeeds.
			values.put("localfileaddress", "");
			
			// A reminder without a remind id cannot be matched, so it is always inserted as a new
			// row.
			if (remindInfo.getRemindId() != null) {
				cursor = resolver.query(MyConst.REMIND_URI,
						new String[] { "_id" }, "remindid=? and user_id=?",
						new String[] { remindInfo.getRemindId(), userId+"" }, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.close();
					resolver.update(MyConst.REMIND_URI, values, "remindid=? and user_id=?",
							new String[] { remindInfo.getRemindId(), userId+"" });
					continue;
				}
				if (cursor != null) {
					cursor.close();
				}
			}
			// Reached when the remind id is null or no row of this user carries it; the update
			// branch above skips this through continue.
			resolver.insert(MyConst.REMIND_URI, values);
		}
	}

	/**
	 * Writes only the remindid column, matched by the row _id, so it suits lists read from the
	 * local table, where getId holds the row key.
	 */
	private void updateRemindDb(List<RemindInfo> mergedReminds) {
		for (RemindInfo remindInfo : mergedReminds) {
			ContentValues values = new ContentValues();
			values.put("remindid", remindInfo.getRemindId());
			resolver.update(MyConst.REMIND_URI, values, "_id=?", new String[] { remindInfo.getId() + ""});
		}
	}

	/**
	 * <p>
	 * 方法名称：queryRemindByUid
	 * </p>
	 * <p>
	 * 功能描述：按用户ID查询提醒数据
	 * </p>
	 */
	public List<RemindInfo> queryRemindByUid(String Uid) {
		// Reads every reminder row of the given user with no date filter.
		Cursor cursor = resolver.query(MyConst.REMIND_URI, null, "user_id = ?", new String[] { Uid }, null);
		List<RemindInfo> remindInfos = new ArrayList<RemindInfo>();
		if (cursor != null && cursor.getCount() > 0) {
			LogUtil.info(WebserviceUtil.class, "提醒日期时间比较结束，本地有新内容");
			while (cursor.moveToNext()) {
				RemindInfo remindInfo = new RemindInfo();
				remindInfo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				remindInfo.setRemindName(cursor.getString(cursor.getColumnIndex("remindname")));
				remindInfo.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
				remindInfo.setOperId(cursor.getString(cursor.getColumnIndex("operid")));
				remindInfo.setState(cursor.getString(cursor.getColumnIndex("state")));
				remindInfo.setRemindConfigInfo(cursor.getString(cursor.getColumnIndex("remindconfiginfo")));
				remindInfo.setTypeId(cursor.getString(cursor.getColumnIndex("typeid")));
				remindInfo.setLastUpdateTime(cursor.getString(cursor.getColumnIndex("lastupdatetime")));
				remindInfo.setRemindId(cursor.getString(cursor.getColumnIndex("remindid")));
				remindInfo.setDeleteFlag(cursor.getString(cursor.getColumnIndex("deleteflag")));
				remindInfos.add(remindInfo);
			}
		}
		cursor.close();
		return remindInfos;
	}

	/**
	 * Single handler for every reply; requestTpye tells which step of which chain answered, and
	 * several steps start the next request with this same listener.
	 */
	private OnPostListener mPostListener = new OnPostListener() {

		@Override
		public void onPost(String result, int requestTpye, final Context activity) {
				// A null reply or "-3" is only logged; no timestamp moves, no follow-up request is
				// sent and sokListener is not told.
				if (result != null && !"-3".equals(result)) {
					switch (requestTpye) {
					// Health reply: parse the server set, read local changes since lastSyncTime,
					// then merge, take the server set alone, or submit the local set alone.
					case REQUEST_SYNC_HEALTH_DATA:
						String lastSyncDateTime = sharedPref.getString("lastSyncTime"+userId, 
								"1900-01-01 00:00:00");
						// Stays null when the reply is not a JSON array of readings, and the step
						// then goes on as if the server had nothing new.
						List<HealthDataInfo> serverHealthDatas = null;
						try {
							// 服务器返回数据，把结果转换为HealthDataInfo集合
							serverHealthDatas = JSONArray.parseArray(result, HealthDataInfo.class);
						} catch (Exception e) {
							LogUtil.info(SplashActivity.class,"把结果转换为HealthDataInfo时出现异常:"+e.toString());
							e.printStackTrace();
						}
						// 查询本地新增数据
						List<HealthDataInfo> healthDatas = queryDatasSinceLastSync(lastSyncDateTime);
						// If neither side has changes, nothing is written or sent and lastSyncTime
						// stays where it was.
						if (serverHealthDatas != null && serverHealthDatas.size() > 0) {
							if (healthDatas != null && healthDatas.size() > 0) {
								// 服务器与本地都有新数据，合并数据
								List<HealthDataInfo> mergHealthDataSets = mergHealthDataSets(
										serverHealthDatas, healthDatas, lastSyncDateTime);
								if (mergHealthDataSets != null) {
									submitMergedData(mergHealthDataSets,lastSyncDateTime);
								}
							} else {
								// 本地没有新数据，以服务器数据为准同步数据
								refreshDataBase(lastSyncDateTime,serverHealthDatas);
								// With only server changes there is nothing to submit, so the sync
								// time is moved forward here instead of in SUBMIT_MERGED_DATA.
								sharedPref.edit().putString("lastSyncTime"+userId,
										DateFormatUtils.format(new java.util.Date(), "yyyy-MM-dd HH:mm:ss")).commit();
							}

						} else if (healthDatas != null && healthDatas.size() > 0) {
							// 服务器没有新数据，以本地数据为准同步数据
							submitMergedData(healthDatas,lastSyncDateTime);

						}
						
						//同步完数据后，同步电话本
						if (isContinueSync) {
							// Runs whatever the outcome above, including after a failed parse, but
							// only when the health sync was started with isContinue true.
							syncPhoneBook();
						}
						
						LogUtil.info(SyncUserData.class, "------------数据同步完成------------");
						break;

					case SUBMIT_MERGED_DATA:
						// Only a reply of "1" confirms the submit; any other reply leaves
						// lastSyncTime unchanged, so the same local rows are offered again on the
						// next sync.
						if ("1".equals(result)) {
							// 更新上次同步时间
							sharedPref.edit().putString("lastSyncTime"+userId, 
									DateFormatUtils.format(new java.util.Date(),
											"yyyy-MM-dd HH:mm:ss")).commit();
						}
						break;

					// Phone book reply, handled like the health reply but keyed on
					// lastSyncTimePhone.
					case REQUEST_SYNC_PHONE_BOOK:
						String lastSyncDateTimePhone = sharedPref.getString(
								"lastSyncTimePhone" + userId, "1900-01-01 00:00:00");
						List<PhoneBook> serverPhones = null;
						try {
							// 服务器返回数据，把结果转换为PhoneBook集合
							serverPhones = JSONArray.parseArray(result, PhoneBook.class);
						} catch (Exception e) {
							LogUtil.info(SplashActivity.class, "把结果转换为PhoneBook的list时出现异常:"+ e.toString());
							LogUtil.info(SplashActivity.class, "尝试把结果转换为:PhoneBook");
							// Fallback for a reply holding one object rather than an array; an
							// exception from this second parse is not caught here.
							PhoneBook parseObject = 
									JSONArray.parseObject(result, PhoneBook.class);
							serverPhones = new ArrayList<PhoneBook>();
							serverPhones.add(parseObject);
						}
						// 查询本地新增数据
						List<PhoneBook> localPhones = queryPhoneSinceLastSync(lastSyncDateTimePhone);
						// As with health data, the timestamp moves at once only when the server
						// alone has changes.
						if (serverPhones != null && serverPhones.size() > 0) {
							if (localPhones != null && localPhones.size() > 0) {
								// 服务器与本地都有新数据，合并数据
								List<PhoneBook> mergPhones = mergPhoneDataSets(
										serverPhones, localPhones, lastSyncDateTimePhone);
								if (mergPhones != null) {
									submitMergedPhone(mergPhones,
											lastSyncDateTimePhone);
								}
							} else {
								// 本地没有新数据，以服务器数据为准同步数据
								refreshPhoneDB(lastSyncDateTimePhone,serverPhones);
								sharedPref.edit().putString("lastSyncTimePhone" + userId,
										DateFormatUtils.format(new java.util.Date(),
												"yyyy-MM-dd HH:mm:ss")).commit();
							}
						} else if (localPhones != null && localPhones.size() > 0) {
							// 服务器没有新数据，以本地数据为准同步数据
							submitMergedPhone(localPhones,	lastSyncDateTimePhone);
						}

						//通知同步完成
						if (sokListener != null) {
							// Sent after the phone step whether or not anything was merged or
							// submitted.
							sokListener.onCommplete(false);
						}
						break;
						
					case SUBMIT_MERGED_PHONE_DATA:
						if ("1".equals(result)) {
							// 更新上次同步时间
							sharedPref.edit().putString("lastSyncTimePhone" + userId,
									DateFormatUtils.format(new java.util.Date(), "yyyy-MM-dd HH:mm:ss")).commit();
						}
						break;
						
					case REQUEST_PARENT_MAX_REMINDID:
						// Reply stored as-is for maintainRemindId; this step must finish before
						// REQUEST_SYNC_REMIND_DATA for generated ids to work.
						maxRemindId = result;
						String lastSyncDateTimeRemind = sharedPref.getString("lastSyncTimeRemind" + userId, "1900-01-01 00:00:00");
						// 请求服务器返回用户的同步数据
						AsyncWebRequest.getInstance("GetMedicalCfgData", 
								new String[] { "UserID",
										"lastSyncTime" }, mPostListener).execute(
								new Object[][] { { userId, lastSyncDateTimeRemind }, 
										{ REQUEST_SYNC_REMIND_DATA } });
						break;
					// Reminder reply: handles both-sides, server-only and local-only changes,
					// reschedules alarms, and starts audio downloads.
					case REQUEST_SYNC_REMIND_DATA:
						List<RemindInfo> serverRemindInfos = null;
						String lastSyncDateTimeRemind1 = sharedPref.getString("lastSyncTimeRemind" + userId, "1900-01-01 00:00:00");
						try {
							// 服务器返回数据，把结果转换为RemindInfo集合
							serverRemindInfos = JSONArray.parseArray(result, RemindInfo.class);
						} catch (Exception e) {
							LogUtil.info(SyncUserData.class, "把结果转换为HealthDataInfo时出现异常:" + e.toString());
							e.printStackTrace();
						}
						// 查询本地新增数据
						List<RemindInfo> localRemindInfos = queryRemindSinceLastSync(lastSyncDateTimeRemind1);
						if (serverRemindInfos != null && serverRemindInfos.size() > 0) {
							if (localRemindInfos != null && localRemindInfos.size() > 0) {
								//服务器与本地都有新数据，合并数据
								//先取消本地新修改提醒的闹铃
								AlarmManagerUtil.cancelAlarmManager(context,localRemindInfos);
								// Alarms of the locally changed reminders were cancelled just
								// before this, so the rows rewritten by the merge can be scheduled
								// afresh below.
								List<RemindInfo> mergedRemindInfos = mergRemindLocalDataSets(
										serverRemindInfos, localRemindInfos, lastSyncDateTimeRemind1);
								//提交合并的数据集
								if (mergedRemindInfos != null && mergedRemindInfos.size() > 0) {
									// Submitted only when the merge produced something;
									// lastSyncTimeRemind then moves in SUBMIT_MERGED_REMIND_DATA.
									submitMergedRemind(mergedRemindInfos);
									// The merge pruned localRemindInfos in place, so audio is
									// fetched only for local reminders that survived it.
									downLoadVoice(localRemindInfos);
									// 从数据库中取更新过后的数据，重新设置闹铃
									List<RemindInfo> queryRemindSinceLastSync = 
											queryRemindSinceLastSync(lastSyncDateTimeRemind1);
									// Re-read from the table so alarms use the rows as just
									// written, with their final remind ids and fresh
									// lastupdatetime.
									AlarmManagerUtil.updateAlarmManager(context, queryRemindSinceLastSync);
								}
							} else {
								//本地没有新数据，以服务器数据为准同步数据
								refreshRemindDB(lastSyncDateTimeRemind1,serverRemindInfos);	//自动保存了服务器生成的提醒ID
								//在数据库中取上次同步后更新的提醒，重新生成闹铃
								List<RemindInfo> queryRemindSinceLastSync = 
										queryRemindSinceLastSync(lastSyncDateTimeRemind1);
								// Rows written by refreshRemindDB carry a new lastupdatetime,
								// which is why the query since the old sync time returns them for
								// rescheduling.
								AlarmManagerUtil.updateAlarmManager(context, queryRemindSinceLastSync);
								// 更新上次同步时间
								sharedPref.edit().putString("lastSyncTimeRemind" + userId,
										DateFormatUtils.format(new java.util.Date(), "yyyy-MM-dd HH:mm:ss")).commit();
							}
							
							// 下载音频
							downLoadVoice(serverRemindInfos);
						} else {
							// Also reached when the server set is empty or failed to parse; local
							// reminders without an id get generated ones before being saved and
							// sent.
							localRemindInfos = maintainRemindId(localRemindInfos);
							//服务器没有新数据，以本地数据为准同步数据，
							List<RemindInfo> mergedRemindInfos = 
									localRemindInfos;
							// Writes the generated remind ids back to the local rows by _id, so
							// later syncs match these reminders by id.
							updateRemindDb(mergedRemindInfos);
							//提交合并数据到服务器
							if (mergedRemindInfos != null && mergedRemindInfos.size() > 0) {
								submitMergedRemind(mergedRemindInfos);
							}
						}
						
						//通知同步完成
						if (sokListener != null) {
							// Sent after the reminder step even when there was nothing to merge or
							// submit.
							sokListener.onCommplete(false);
						}
						
						break;

					case SUBMIT_MERGED_REMIND_DATA:
						// Unlike the other submit steps, any reply except "0" counts as success
						// here.
						if (!"0".equals(result)) {
							// 更新上次同步时间
							sharedPref.edit().putString("lastSyncTimeRemind" + userId,
									DateFormatUtils.format(new java.util.Date(), "yyyy-MM-dd HH:mm:ss")).commit();
						}
						break;
					}
				}else{
					 LogUtil.info(SplashActivity.class,"服务器异常" );
				 }
			}

			// Sends the merged health set with the user id as both UserID and OperID; the reply
			// comes back as SUBMIT_MERGED_DATA.
			private void submitMergedData(List<HealthDataInfo> mergHealthDataSets,String lastSyncDateTime) {
				AsyncWebRequest.getInstance(
						"SubmitMergedData",
						new String[] { "UserID",
								"LastSyncTime",
								"IndexInfo",
								"OperID"}, mPostListener)
								.execute(new Object[][] {
										{ userId, lastSyncDateTime,mergHealthDataSets, userId },
										{ SUBMIT_MERGED_DATA } });
			}
		};
		
		/**
		 * Runs the downloads asynchronously; the database is updated only in onSuccess, so a
		 * failed download leaves localfileaddress empty as refreshRemindDB set it.
		 */
		private void downLoadVoice(List<RemindInfo> remindInfos) {
			for (final RemindInfo remindInfo : remindInfos) {
				String fileAddress = remindInfo.getFileAddress();
				if (fileAddress != null && !"".equals(fileAddress)) {
					// Local file name is the text after the last "/": an address ending in
					// "v/a.mp3" is saved as MyConst.FILE_PATH + "a.mp3".
					final String localFilePath = MyConst.FILE_PATH + fileAddress.substring(fileAddress.lastIndexOf("/") + 1);
					File file = new File(localFilePath);
					// An existing file of that name is deleted before the download starts.
					if (file.exists()) {
						file.delete();
					}
					VoiceDownloadUtils.DownLoadVoice("http://" + fileAddress, localFilePath, false, true, 
							new RequestCallBack<File>() {
						
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							// remindInfo and localFilePath are final so this callback, which runs
							// after the loop has moved on, still uses this reminder's values.
							updateLocalFilePathToDB(remindInfo.getRemindId(), localFilePath);
						}
						
						@Override
						public void onFailure(HttpException exception, String msg) {
							
						}
					});
				}
			}
		}

		/**
		 * Matches on remindid alone, so every row with that id is updated, whatever its user_id.
		 */
		private void updateLocalFilePathToDB(String remindId, String filepath) {
			ContentValues values = new ContentValues();
			values.put("localfileaddress", filepath);
			resolver.update(MyConst.REMIND_URI, values, "remindid=?", new String[]{remindId});
		}
	}
