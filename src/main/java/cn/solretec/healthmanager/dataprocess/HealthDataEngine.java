/*
 * Reads health readings through the app's ContentResolver and folds them into one ChartDataBean
 * per pick date for charting. queryRecentHealthDatas filters rows by start date and by the user id
 * stored in the "catt_config" preferences. It then uses isContains to find or create the bean for
 * each row's date, and the private transferListType copies that row's value into the field chosen
 * by index_id. A public overload does the same mapping from a HealthDataInfo object.
 */
package cn.solretec.healthmanager.dataprocess;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.bean.ChartDataBean;
import cn.solretec.healthmanager.bean.HealthDataInfo;
import cn.solretec.healthmanager.utils.DateFormatUtils;
import cn.solretec.healthmanager.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据查询条件对健康数据进行查询和分析
 **/

public class HealthDataEngine {

	/**
	 * 上下文对象
	 */
	private Context mContext;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public HealthDataEngine(Context context) {
		mContext = context;
	}

	/**
	 * 查询近几天的数据信息，返回图表数据list
	 * 
	 * @param queryTime
	 *            查询的天数
	 * @return List<ChartDataBean>
	 */
	public List<ChartDataBean> queryRecentHealthDatas(Integer[] queryTime) {
		// Stays null when the cursor is null or empty, so callers get null, not an empty list,
		// when there is no data.
		List<ChartDataBean> ChartDatas = null;
		ChartDataBean chartData;
		// The 3600000L literal makes the product long before it is subtracted. For queryTime[0] =
		// 7, this subtracts 7*24*3600000 = 604800000 ms, and formats the result as a yyyy-MM-dd
		// day.
		String theQueryDate = DateFormatUtils.format(
				System.currentTimeMillis() - queryTime[0] * 24 * 3600000L, "yyyy-MM-dd");
		// quert the data
		ContentResolver resolver = mContext.getContentResolver();
		// Keeps rows dated on or after theQueryDate for the current user, ordered by pick_date. A
		// missing user_id preference binds "-1".
		Cursor cursor = resolver
				.query(MyConst.HEALTH_DATA_URI, null,
						"julianday(date(pick_date)) - julianday(date(?)) >=0 AND user_id = ?",
						new String[] {theQueryDate,"" + mContext.getSharedPreferences("catt_config", 0).getInt("user_id", -1) },
						"pick_date");
		if (cursor != null) {
			int nCount = cursor.getCount();
			if (nCount > 0) {

				ChartDatas = new ArrayList<ChartDataBean>();
				while (cursor.moveToNext()) {
					String pick_date = cursor.getString(cursor
							.getColumnIndex("pick_date"));
					// Several rows share a date, one per index_id. Reusing the bean found at index
					// i merges them into a single chart point per day.
					int i = isContains(ChartDatas ,pick_date);
					
					if (i >= 0) {
						chartData = ChartDatas.get(i);
						transferListType(cursor, chartData,pick_date);
					} else{
						chartData = new ChartDataBean();
						chartData = transferListType(cursor,chartData,pick_date);
						ChartDatas.add(chartData);
					}
										
				}
			}
			cursor.close();
		}
		LogUtil.info(SyncUserData.class, "*********图表数据查询完成**********");
		return ChartDatas;
	}
	/**
	 * Scans the list in order and returns the first index whose date equals the given one,
	 * ignoring case, or -1 when none matches. It is linear per call.
	 */
	public int isContains(List<ChartDataBean> ChartDatas,String date){
		int postion = -1;
		
		for(int i = 0 ; i<ChartDatas.size();i++){
			String businessDate = ChartDatas.get(i).getDate();
			boolean equals = businessDate.equalsIgnoreCase(date);
			if( equals){
				postion = i;
				break;
			}
		}
		return postion;
	}

	/**
	 * Reads index_value, is_normal and index_id from the cursor's current row. It writes only the
	 * fields for that index, so other fields already merged into chartData are kept.
	 */
	private ChartDataBean transferListType(Cursor cursor,ChartDataBean chartData,String pick_date) {
		Float index_value = cursor.getFloat(cursor
				.getColumnIndex("index_value"));
		int normal = cursor.getInt(cursor.getColumnIndex("is_normal"));
		boolean isNormal = false;
		// An is_normal of 0 means normal. Any other value sets the flag to false.
		if(normal == 0 ){
			isNormal = true;
		}
		switch(cursor.getInt(cursor.getColumnIndex("index_id"))){	
		case 1:
			chartData.setDate(pick_date);
			chartData.setBeforeMeal(index_value);
			chartData.setSugarBeNormal(isNormal);
			break;
		case 2:
			chartData.setDate(pick_date);
			chartData.setAfterMeal(index_value);
			chartData.setSugarAfNormal(isNormal);
			break;
		case 3:
			chartData.setDate(pick_date);
			chartData.setHigh(index_value.intValue());
			chartData.setPressureHighNoarmal(isNormal);
			break;
		case 4:
			chartData.setDate(pick_date);
			chartData.setLow(index_value.intValue());
			chartData.setPressureLowNoarmal(isNormal);
			break;
		case 5:
			chartData.setDate(pick_date);
			chartData.setPlus(index_value.intValue());
			chartData.setPlusNormal(isNormal);
			break;
		default:
			chartData.setDate(pick_date);					
			// For index ids other than 1 to 5, the stored value itself is used as the BODY_STATES
			// position. For example, a value of 2.0 selects BODY_STATES[2].
			chartData.setBodyState(MyConst.BODY_STATES[index_value.intValue()]);
			break;
		}
		return chartData;
	}
	/**
	 * Applies the same index_id mapping as the cursor version, reading the value and the is_normal
	 * flag from a HealthDataInfo object.
	 */
	public ChartDataBean transferListType(HealthDataInfo hdi,ChartDataBean chartData,String pick_date) {
		Float index_value = hdi.getIndexValue();
		switch(hdi.getIndexID()){	
		case 1:
			chartData.setDate(pick_date);
			chartData.setBeforeMeal(index_value);
			chartData.setSugarBeNormal(hdi.getIsNormal() == 0 ?true:false);
			break;
		case 2:
			chartData.setDate(pick_date);
			chartData.setAfterMeal(index_value);
			chartData.setSugarAfNormal(hdi.getIsNormal() == 0 ?true:false);
			break;
		case 3:
			chartData.setDate(pick_date);
			chartData.setHigh(index_value.intValue());
			chartData.setPressureHighNoarmal(hdi.getIsNormal() == 0 ?true:false);
			break;
		case 4:
			chartData.setDate(pick_date);
			chartData.setLow(index_value.intValue());
			chartData.setPressureLowNoarmal(hdi.getIsNormal() == 0 ?true:false);
			break;
		case 5:
			chartData.setDate(pick_date);
			chartData.setPlus(index_value.intValue());
			chartData.setPlusNormal(hdi.getIsNormal() == 0 ?true:false);
			break;
		default:
			chartData.setDate(pick_date);					
			// Here the position comes from the index id, not the value. Id 6 selects
			// BODY_STATES[0], id 7 selects element 1.
			chartData.setBodyState(MyConst.BODY_STATES[hdi.getIndexID()-5-1]);
			break;
		}
		return chartData;
	}
}
