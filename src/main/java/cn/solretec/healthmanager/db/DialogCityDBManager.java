package cn.solretec.healthmanager.db;

import android.content.Context;

import cn.solretec.healthmanager.R;

/**
 * 省市县信息数据库管理器: the province, city and county database ships as the raw resource
 * xxt. The first open copies it into the app's databases folder; it is then opened read-only
 * from there.
 */
public class DialogCityDBManager extends MedicalInfoDBManager {

	public DialogCityDBManager(Context context) {
		super(context, "xxt.db", R.raw.xxt);
	}
}
