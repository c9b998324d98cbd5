package cn.solretec.healthmanager;

import android.app.Activity;
import android.app.Application;

import com.baidu.mapapi.search.MKSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: the one instance every screen reaches as a Context, the container of open
 * activities, and whether the user has checked in today (-1 not yet, &gt;0 done).
 */
public class HealthApplication extends Application {

	private static HealthApplication instance;

	/** The route search every screen shares; each screen re-inits it with its own listener. */
	private static MKSearch mkSearch;

	private final List<Activity> activityContainer = new ArrayList<Activity>();

	private int isSigned = -1;

	public static HealthApplication getInstance() {
		return instance;
	}

	public static MKSearch getMKSearch() {
		if (mkSearch == null) {
			mkSearch = new MKSearch();
		}
		return mkSearch;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public List<Activity> getActivityContainer() {
		return activityContainer;
	}

	public int getisSigned() {
		return isSigned;
	}

	public void setisSigned(int isSigned) {
		this.isSigned = isSigned;
	}
}
