/*
 * Shows the main screen: four pages in a ViewPager with a bottom bar of four tabs. A tab click
 * sets the pager's page, and each page change calls selectTab, so the highlighted icon and
 * background follow the pager. version_id 101 chooses the child layout and icon sets. openFromPush
 * handles push intents from both onCreate and onNewIntent, and onResume broadcasts refresh and
 * unread-count intents for the pages to pick up.
 */
package cn.solretec.healthmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.fragment.MyFragmentPagerAdpater;

/**
 * 主界面：底部四个标签切换四个页面。
 * 老人版：数据采集、健康图表、常用工具、个人中心；子女版：首页、健康图表、远程管理、个人中心。
 */
public class MainActivity extends BaseActivity {

	/** 图表页先显示的被关注人ID（推送消息带来），由DataChartFragment读取 */
	public String userIdOfAttener;

	private ViewPager vp_catt_viewPager;
	private View[] tabs;
	private ImageView[] tabIcons;
	/**
	 * Normal and highlighted tab icons, indexed like tabs and tabIcons.
	 */
	private int[] icons, iconsOn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (version_id == 101) {
			setContentView(R.layout.activity_main_child);
			icons = new int[] { R.drawable.child_home, R.drawable.ico_data_view_normal,
					R.drawable.ico_assist_normal, R.drawable.ico_usercenter_norma };
			iconsOn = new int[] { R.drawable.child_home_on, R.drawable.ico_data_view_focused,
					R.drawable.ico_assist_foucsed, R.drawable.ico_usercenter_foucsed };
		} else {
			setContentView(R.layout.activity_main);
			icons = new int[] { R.drawable.ico_data_pick_normal, R.drawable.ico_data_view_normal_parent,
					R.drawable.ico_common_tools_normal, R.drawable.ico_usercenter_normal_parent };
			iconsOn = new int[] { R.drawable.ico_data_pick_foucsed, R.drawable.ico_data_view_focused,
					R.drawable.ico_common_tools_foucsed, R.drawable.ico_usercenter_foucsed };
		}
		// 进入主界面后，首次启动的流程（注册、填写资料）就结束了
		sharedPref.edit().putBoolean("isFirstStarted", false).commit();
		tabs = new View[] { findViewById(R.id.fl_catt_first), findViewById(R.id.fl_catt_second),
				findViewById(R.id.fl_catt_third), findViewById(R.id.fl_catt_fourth) };
		tabIcons = new ImageView[] { (ImageView) findViewById(R.id.ico_catt_first),
				(ImageView) findViewById(R.id.ico_catt_second), (ImageView) findViewById(R.id.ico_catt_third),
				(ImageView) findViewById(R.id.ico_catt_fourth) };
		for (View tab : tabs) {
			tab.setOnClickListener(this);
		}
		vp_catt_viewPager = (ViewPager) findViewById(R.id.vp_catt_viewPager);
		// The adapter is given version_id, matching the page sets listed for each version.
		vp_catt_viewPager.setAdapter(new MyFragmentPagerAdpater(getSupportFragmentManager(), version_id));
		vp_catt_viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// ViewPager does not report its first page through onPageSelected, so the first tab is
		// highlighted here.
		selectTab(0);
		openFromPush(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls see it rather than the one that created
		// the activity.
		setIntent(intent);
		openFromPush(intent);
	}

	/**
	 * 推送消息打开主界面：“01”为被关注人有了新数据，打开图表页并先显示此人；
	 * 通知栏点击“1”为子女推荐了应用，打开推荐应用页面
	 */
	private void openFromPush(Intent intent) {
		if ("01".equals(intent.getStringExtra("messageTypeId"))) {
			userIdOfAttener = intent.getStringExtra("userId");
			// Already on the chart page: switching would change nothing, so a broadcast asks it to
			// refresh for the new person.
			if (vp_catt_viewPager.getCurrentItem() == 1) {
				sendBroadcast(new Intent("cn.solretec.health.pullToRefresh"));
			} else {
				vp_catt_viewPager.setCurrentItem(1);
			}
		}
		// Checked independently of the "01" case, so one intent can do both.
		if ("1".equals(intent.getStringExtra("typeId"))) {
			Intent recommendIntent = new Intent(this, AppChildRecommendToParent.class);
			recommendIntent.putExtra("childrenId", intent.getStringExtra("childrenId"));
			recommendIntent.putExtra("dateTime", intent.getStringExtra("dateTime"));
			startActivity(recommendIntent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 回到主界面时（登录、填写资料之后）让各页面刷新个人信息与未读标志
		sendBroadcast(new Intent("cn.solretec.health.refresh"));
		Intent unReadIntent = new Intent("cn.solretec.health.refreshUnReadMark");
		// Key is "UnReadMsgs" plus userId, e.g. user 25 reads "UnReadMsgs25"; -1 is sent when
		// nothing was stored.
		unReadIntent.putExtra("unReadMessageCount", sharedPref.getInt("UnReadMsgs" + userId, -1));
		sendBroadcast(unReadIntent);
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabIcons[i].setImageResource(i == position ? iconsOn[i] : icons[i]);
			tabs[i].setBackgroundResource(i == position ? R.drawable.tab_on_bg : R.drawable.tab_bg);
		}
	}

	@Override
	public void onClick(View v) {
		// Maps a clicked tab to its page; the page listener then repaints the tabs.
		for (int i = 0; i < tabs.length; i++) {
			if (v == tabs[i]) {
				vp_catt_viewPager.setCurrentItem(i);
			}
		}
	}

	@Override
	public String setPageName() {
		return version_id == 101 ? "子女主界面" : "老人主界面";
	}
}
