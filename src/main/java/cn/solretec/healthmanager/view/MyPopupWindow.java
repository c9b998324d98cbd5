/*
 * A bottom-anchored picker popup whose content and behaviour are chosen by a layout resource id.
 * The constructor inflates that layout, wires the cancel and OK buttons, and picks a text size and
 * title styling from a version id. It then dispatches to one init method per picker layout. Each
 * init method fills WheelViews, or a calendar, from the previous selection strings in args, seeds
 * desc and often pcode, and registers listeners that keep both current as the user scrolls. OK
 * hands desc, pcode and currnetDate to the GetPickResultListener together with the layout id.
 * Calendar taps report and close on their own, and dismiss also shuts down the city database.
 */
package cn.solretec.healthmanager.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.activity.UserInfoRecordActivity;
import cn.solretec.healthmanager.bean.DialogCityInfo;
import cn.solretec.healthmanager.db.DialogCityDBUtil;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.utils.DataUtils;
import cn.solretec.healthmanager.utils.DateFormatUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyPopupWindow extends PopupWindow {

	/**
	 * START_YEAR is the first year on the birthday wheel, and START_AGE/END_AGE bound the age
	 * wheel, so a wheel index i means START_YEAR + i or START_AGE + i.
	 */
	private static int START_YEAR = 1900, END_YEAR = 2014, START_AGE = 5, END_AGE = 105;

	/**
	 * Because START_HEIGHT is 0, a height wheel index equals the height value itself; for example,
	 * index 170 is 170.
	 */
	private static final int START_HEIGHT = 0, END_HEIGHT = 280;

	/**
	 * Same zero-based bounds as height: weight index 60 is the value 60.
	 */
	private static final int START_WEIGHT = 0, END_WEIGHT = 150;

	private GetPickResultListener getPickResultListener;

	private Context mContext;

	private View mPopView;

	private List<String> cities, pros;

	private WheelView province, city, town;

	/**
	 * County records for the currently selected province and city, kept in the same order as the
	 * town wheel items so that a wheel index can be mapped straight back to a record.
	 */
	private List<DialogCityInfo> countyInfo;

	/**
	 * Text of the current selection, rewritten by every picker's listeners and read by the OK
	 * handler when reporting the result.
	 */
	public String desc;

	/**
	 * Companion code for desc; its meaning depends on the picker: an index as a string, "i:j", the
	 * fixed "02", a value passed through from args, or a region code from the city database.
	 */
	public String pcode;

	/**
	 * Previous-selection strings; each init method reads fixed positions in it, so callers must
	 * supply as many elements as the chosen picker indexes.
	 */
	private String[] args;

	/**
	 * Pixel text size applied to wheels and titles; it is set in the constructor before any init
	 * method reads it.
	 */
	private int textSize;

	/**
	 * Copied from the constructor argument in initWindowStyleByVersion; 100 and 101 select
	 * different calendar widgets and default wheel positions.
	 */
	private int mVersionId;

	/**
	 * Date shown by the date pickers; calendar taps overwrite it, and OK passes it on as the third
	 * result element.
	 */
	private Date currnetDate;

	/**
	 * The OK handler calls this with desc split on "-", so a city result such as "A-B-C" becomes
	 * the three-element form that initPickCityWindow reads.
	 */
	public void setAdressArrs(String[] adressArrs) {
		this.args = adressArrs;
	}

	/**
	 * Only delegates to PopupWindow; no layout is inflated and args stays null, so none of the
	 * picker setup runs.
	 */
	public MyPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyPopupWindow(Activity context,
						 final GetPickResultListener getPickResultListener, final int layoutId, int versionId, Date currnetDate,
						 final String[] adressArrs) {
		super(context);
		this.args = adressArrs;
		this.currnetDate = currnetDate;
		this.getPickResultListener = getPickResultListener;
		mContext = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the root view's layout params come from setWidth/setHeight
		// below rather than from a container.
		mPopView = inflater.inflate(layoutId, null);

		TextView tv_catt_cancle = (TextView) mPopView
				.findViewById(R.id.tv_catt_cancle);
		// Some picker layouts have no cancel or OK button, hence the null checks before wiring
		// them.
		if (tv_catt_cancle!=null)
			tv_catt_cancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

		TextView tv_catt_ok = (TextView) mPopView
				.findViewById(R.id.tv_catt_ok);
		if (tv_catt_ok!=null)
			tv_catt_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The plain date layout reports its result from calendar taps instead, so here
					// OK only closes it; every other layout, including the child date layout,
					// reports desc, pcode and currnetDate with its own layout id.
					if (layoutId != R.layout.pick_date_layout) {
						setAdressArrs(desc.split("-"));
						getPickResultListener.onGetResult(new Object[] { desc,
										pcode, MyPopupWindow.this.currnetDate },
								layoutId);
					}
					dismiss();
				}
			});

		// Version 100 gets 26dp text and every other version 20dp, converted to pixels by
		// VerticalRulerView.dip2px.
		if (versionId == 100) {
			textSize = VerticalRulerView.dip2px(mContext, 26.0F);
		} else {
			textSize = VerticalRulerView.dip2px(mContext, 20.0F);
		}

		// Must run after textSize is computed, since it applies it, and before the switch below,
		// because it stores mVersionId, which several init methods branch on.
		initWindowStyleByVersion(versionId, mPopView, tv_catt_ok);

		// 设置弹出窗体的View
		this.setContentView(mPopView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体不获取焦点
		this.setFocusable(false);
		// 设置弹出窗体动画效果

		this.setAnimationStyle(R.style.AnimBottom);

		this.setOutsideTouchable(true);

		// Each case seeds desc before the window is shown; a layout id not listed here gets no
		// picker setup at all.
		switch (layoutId) {
		case R.layout.pick_date_layout:// 选择日期
		case R.layout.pick_date_layout_child:// 选择日期
			initPickDateWindow(mPopView);
			break;

		case R.layout.pick_citiy_layout:// 选择地址

			initPickCityWindow(mPopView, mContext);
			break;

		case R.layout.pick_age_layout:// 选择年龄

			initPickAgeWindow(mPopView, mContext);
			break;

		case R.layout.pick_sex_layout:// 选择性别

			initPickSexWindow(mPopView);
			break;

		case R.layout.pick_height_layout:// 选择身高
			initHeightWindow(mPopView);
			break;

		case R.layout.pick_weight_layout:// 选择体重
			initWeightWindow(mPopView);
			break;

		case R.layout.pick_cycle_layout:// 选择提醒周期
			initCycleWindow(mPopView);

			break;
		case R.layout.pick_birthday_layout:// 选择生日
			initPickBirthdayWindow(mPopView);

			break;

		case R.layout.pick_frequency_layout:// 选择频次
			initPickFrequency(mPopView);

			break;
		case R.layout.pick_begintime_layout:// 选择有效时间
			initBeginTimeWindow(mPopView);

			break;
		case R.layout.pick_way_layout:// 选择方式
			initPickWay(mPopView);

			break;
		case R.layout.pick_remind_frequency_layout:// 选择提醒频率
			initRemindWindow(mPopView);

			break;

		case R.layout.pick_time_layout:// 选择小时分钟
			initTimeWindow(mPopView);

			break;

		case R.layout.pick_time_scope_layout:// 选择时间范围
			initPickScopeWindow(mPopView);

			break;
		}

	}

	/**
	 * Only version 101 restyles the window: a children's background colour on the title bar and
	 * textSize on the title and OK text. Every other id leaves the inflated styling unchanged.
	 */
	private void initWindowStyleByVersion(int versionId, View popView, TextView tv_catt_ok) {

		RelativeLayout rl_catt_popTitle = (RelativeLayout) popView
				.findViewById(R.id.rl_catt_popTitle);
		TextView tv_catt_windowTitle = (TextView) popView
				.findViewById(R.id.tv_catt_windowTitle);
		mVersionId = versionId;

		switch (versionId) {
		case 101:

			rl_catt_popTitle.setBackgroundColor(mContext.getResources()
					.getColor(R.color.window_bg_children));
			tv_catt_windowTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			if (tv_catt_ok!=null)
			tv_catt_ok.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			break;

		default:
			break;
		}

	}

	/**
	 * Four fixed ranges; args[0] holds the selected index as text, and desc carries the label
	 * while pcode is left as it was.
	 */
	private void initPickScopeWindow(View popView) {
		// 时间范围
		final List<String> timeList = new ArrayList<String>();
		timeList.add("近7天");
		timeList.add("近15天");
		timeList.add("近30天");
		timeList.add("近60天");

		WheelView wv_time_scope = ((WheelView) popView
				.findViewById(R.id.time_scope));
		wv_time_scope
				.setAdapter(new ArrayWheelAdapter(timeList, timeList.size()));
		int parseInt = 0;
		// Text that is not a number leaves the index at 0, so the first range is selected; for
		// example, args[0] "2" selects "近30天".
		try {
			parseInt = Integer.parseInt(args[0]);
		} catch (NumberFormatException e) {

		}
		wv_time_scope
				.setCurrentItem(parseInt);
		wv_time_scope.TEXT_SIZE = textSize;
		desc = timeList.get(wv_time_scope.getCurrentItem());
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				desc = timeList.get(newValue);

			}
		};
		wv_time_scope.addChangingListener(wheelListener);

	}

	/**
	 * desc starts as the passed date formatted yyyy-MM-dd, and the title shows its year and month.
	 * Version 100 uses CalendarView and version 101 uses CalendarView2; any other version only
	 * gets the title and desc.
	 */
	public void initPickDateWindow(View popView) {

		final TextView tv_catt_windowTitle = (TextView) popView
				.findViewById(R.id.tv_catt_windowTitle);

		desc = DateFormatUtils.format(currnetDate, "yyyy-MM-dd");

		Calendar cal = Calendar.getInstance();
		cal.setTime(currnetDate);
		// Calendar.MONTH is zero-based, so 1 is added for display.
		int month = cal.get(Calendar.MONTH) + 1;
		tv_catt_windowTitle
				.setText(cal.get(Calendar.YEAR) + "年" + month + "月");

		// 版本号

		if (100 == mVersionId) {

			// In version 100 the cancel button is hidden and OK is relabelled to close, because
			// picking a day reports and dismisses by itself.
			popView.findViewById(R.id.tv_catt_cancle).setVisibility(View.GONE);
			TextView tv_catt_ok = (TextView) popView
					.findViewById(R.id.tv_catt_ok);
			tv_catt_ok.setText("关闭");
			final CalendarView calendar = (CalendarView) popView
					.findViewById(R.id.calendar);
			calendar.setInitDate(currnetDate);

			popView.findViewById(R.id.tv_catt_preMonth).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// clickLeftMonth returns a "year-month" string; its first two parts
							// feed the title, and desc becomes the year年month月 text rather than a
							// full date.
							String[] ya = calendar.clickLeftMonth().split("-");

							tv_catt_windowTitle.setText(ya[0] + "年" + ya[1]
									+ "月");
							desc = ya[0] + "年" + ya[1] + "月";

						}
					});

			popView.findViewById(R.id.tv_catt_nextMonth).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String[] lya = calendar.clickRightMonth().split("-");

							tv_catt_windowTitle.setText(lya[0] + "年" + lya[1]
									+ "月");
							desc = lya[0] + "年" + lya[1] + "月";

						}
					});

			// A day tap stores the date, refreshes the title, reports immediately with the plain
			// date layout id and the current pcode, then closes the window.
			calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {

				@Override
				public void OnItemClick(Date date) {

					desc = DateFormatUtils.format(date, "yyyy-MM-dd");
					currnetDate = date;

					Calendar cal = Calendar.getInstance();
					cal.setTime(currnetDate);
					int month = cal.get(Calendar.MONTH) + 1;
					tv_catt_windowTitle.setText(cal.get(Calendar.YEAR) + "年"
							+ month + "月");

					getPickResultListener.onGetResult(new Object[] { desc,
									pcode, currnetDate },
							R.layout.pick_date_layout);
					dismiss();

				}
			});

		} else if (101 == mVersionId) {

			final CalendarView2 calendar2 = (CalendarView2) popView
					.findViewById(R.id.calendar2);
			// The child calendar is primed with the starting date through setExtraData, while the
			// version 100 calendar uses setInitDate.
			calendar2.setExtraData(currnetDate);

			popView.findViewById(R.id.iv_catt_nextMonth).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String[] lya = calendar2.clickRightMonth()
									.split("-");
							tv_catt_windowTitle.setText(lya[0] + "年" + lya[1]
									+ "月");
							desc = lya[0] + "年" + lya[1] + "月";
						}
					});

			popView.findViewById(R.id.iv_catt_lastMonth).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String[] ya = calendar2.clickLeftMonth()
									.split("-");
							tv_catt_windowTitle.setText(ya[0] + "年" + ya[1]
									+ "月");
							desc = ya[0] + "年" + ya[1] + "月";
						}
					});

			calendar2
					.setOnItemClickListener(new CalendarView2.OnItemClickListener2() {

						@Override
						public void OnItemClick(Date date) {

							desc = DateFormatUtils.format(date, "yyyy-MM-dd");
							currnetDate = date;
							Calendar cal = Calendar.getInstance();
							cal.setTime(currnetDate);
							int month = cal.get(Calendar.MONTH) + 1;
							tv_catt_windowTitle.setText(cal.get(Calendar.YEAR)
									+ "年" + month + "月");

							// The child calendar reports with a null pcode and its own layout id,
							// so the receiver can tell the two calendars apart.
							getPickResultListener.onGetResult(new Object[] { desc,
											null, date },
									R.layout.pick_date_layout_child);
							dismiss();


						}
					});

			// This only updates the title; unlike the arrow handlers, desc is left unchanged.
			calendar2.setMonthChangeListener(new CalendarView2.OnMonthChangeListener() {

				@Override
				public void onMonthChange(String[] ym) {
					tv_catt_windowTitle.setText(ym[0] + "年" + ym[1] + "月");
				}
			});

		}

	}

	private void initPickSexWindow(View popView) {

		final List<String> sexList = new ArrayList<String>();
		sexList.add("男");
		sexList.add("女");

		WheelView wv_sex = ((WheelView) popView.findViewById(R.id.sex));
		wv_sex.setAdapter(new ArrayWheelAdapter(sexList, sexList.size()));
		// Only the exact text "女" selects the second item; any other value, including an empty
		// one, selects "男".
		if ("女".equals(args[0])) {
			wv_sex.setCurrentItem(1);
		} else {
			wv_sex.setCurrentItem(0);
		}
		wv_sex.TEXT_SIZE = textSize;
		desc = sexList.get(wv_sex.getCurrentItem());
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				desc = sexList.get(newValue);

			}
		};
		wv_sex.addChangingListener(wheelListener);
	}

	/**
	 * args[0] must be a numeric index or empty; empty defaults to index 1 ("每周"). pcode mirrors
	 * the index, so "每月" gives pcode "2".
	 */
	private void initPickFrequency(View popView) {

		final List<String> frequencyList = new ArrayList<String>();
		frequencyList.add("每日");
		frequencyList.add("每周");
		frequencyList.add("每月");

		WheelView wv_sex = ((WheelView) popView.findViewById(R.id.frequency));
		wv_sex.setAdapter(new ArrayWheelAdapter(frequencyList, frequencyList
				.size()));
		if (!"".equals(args[0])) {
			wv_sex.setCurrentItem(Integer.parseInt(args[0]));
		} else {
			wv_sex.setCurrentItem(1);
		}
		wv_sex.TEXT_SIZE = textSize;

		desc = frequencyList.get(wv_sex.getCurrentItem());
		pcode = wv_sex.getCurrentItem() + "";
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				desc = frequencyList.get(newValue);
				pcode = newValue + "";

			}
		};
		wv_sex.addChangingListener(wheelListener);
	}

	/**
	 * Same index scheme as the frequency picker, but an empty args[0] defaults to index 0, the
	 * combined "短信,push" option.
	 */
	private void initPickWay(View popView) {

		final List<String> wayList = new ArrayList<String>();
		wayList.add("短信,push");
		wayList.add("短信");
		wayList.add("push");

		WheelView wv_sex = ((WheelView) popView.findViewById(R.id.way));
		wv_sex.setAdapter(new ArrayWheelAdapter(wayList, wayList.size()));
		if (!"".equals(args[0])) {
			wv_sex.setCurrentItem(Integer.parseInt(args[0]));
		} else {
			wv_sex.setCurrentItem(0);
		}
		wv_sex.TEXT_SIZE = textSize;

		desc = wayList.get(wv_sex.getCurrentItem());
		pcode = wv_sex.getCurrentItem() + "";
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				desc = wayList.get(newValue);
				pcode = newValue + "";

			}
		};
		wv_sex.addChangingListener(wheelListener);
	}

	/**
	 * Two wheels produce one combined result: desc joins both labels and pcode joins both indexes
	 * with ":". For example, the second item on each wheel gives "14日内:3次" and "1:1".
	 */
	private void initRemindWindow(View popView) {

		final WheelView wv_type1 = (WheelView) popView
				.findViewById(R.id.wv_catt_type1);
		final WheelView wv_type2 = (WheelView) popView
				.findViewById(R.id.wv_catt_type2);
		final List<String> list1 = new ArrayList<String>();
		list1.add("7日内");
		list1.add("14日内");

		final List<String> list2 = new ArrayList<String>();
		list2.add("2次");
		list2.add("3次");
		list2.add("4次");

		wv_type1.setAdapter(new ArrayWheelAdapter(list1, list1.size()));
		if (!"".equals(args[0])) {
			wv_type1.setCurrentItem(Integer
					.parseInt(args[0]));
		} else {
			wv_type1.setCurrentItem(0);
		}
		wv_type1.TEXT_SIZE = textSize;
		// The shared listener ignores newValue and reads both wheels' current items, so turning
		// either wheel rebuilds the whole pair.
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				desc = list1.get(wv_type1.getCurrentItem()) + ":"
						+ list2.get(wv_type2.getCurrentItem());
				pcode = wv_type1.getCurrentItem() + ":"
						+ wv_type2.getCurrentItem();

			}
		};
		wv_type2.setAdapter(new ArrayWheelAdapter(list2, list2.size()));
		// args[1] holds the second wheel's index, so this picker needs at least two elements in
		// args.
		if (!"".equals(args[1])) {
			wv_type2.setCurrentItem(Integer
					.parseInt(args[1]));
		} else {
			wv_type2.setCurrentItem(0);
		}
		wv_type2.TEXT_SIZE = textSize;

		desc = list1.get(wv_type1.getCurrentItem()) + ":"
				+ list2.get(wv_type2.getCurrentItem());
		pcode = wv_type1.getCurrentItem() + ":" + wv_type2.getCurrentItem();
		wv_type1.addChangingListener(wheelListener);
		wv_type2.addChangingListener(wheelListener);
	}

	/**
	 * args[1] selects the mode: "01" shows the repeat cycle with args[0] as an index, and "02"
	 * shows measurement items with args[0] matched by label and the title changed.
	 */
	private void initCycleWindow(View PopView) {

		WheelView wv_cycle = (WheelView) PopView.findViewById(R.id.cycle);
		final List<String> cycleList = new ArrayList<String>();
		cycleList.add("仅一次");
		cycleList.add("每日");
		cycleList.add("每周");
		cycleList.add("每月");

		final List<String> measureList = new ArrayList<String>();
		measureList.add("血糖");
		measureList.add("血压");
		measureList.add("心率");

		if ("01".equals(args[1].toString())) {
			wv_cycle.setAdapter(new ArrayWheelAdapter(cycleList, cycleList
					.size()));
			if (!"".equals(args[0])) {
				wv_cycle.setCurrentItem(Integer
						.parseInt(args[0]));
			} else {
				wv_cycle.setCurrentItem(0);
			}
		} else if ("02".equals(args[1].toString())) {
			TextView textView = (TextView) PopView
					.findViewById(R.id.tv_catt_windowTitle);
			textView.setText("选择测量项目");
			wv_cycle.setAdapter(new ArrayWheelAdapter(measureList, measureList
					.size()));
			if (!"".equals(args[0])) {

				// The label is matched exactly; if nothing matches, the wheel keeps whatever item
				// it started on.
				for (int i = 0; i < measureList.size(); i++) {
					if (measureList.get(i).equals(args[0])) {
						wv_cycle.setCurrentItem(i);
						break;
					}
				}

			} else {
				wv_cycle.setCurrentItem(0);
			}
		}

		wv_cycle.TEXT_SIZE = textSize;
		// In cycle mode pcode is the index; in any other mode it is always the fixed "02",
		// whichever item is chosen.
		if ("01".equals(args[1].toString())) {
			desc = cycleList.get(wv_cycle.getCurrentItem());
			pcode = wv_cycle.getCurrentItem() + "";
		} else {
			desc = measureList.get(wv_cycle.getCurrentItem());
			pcode = "02";
		}

		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The mode is read again from args on every change, so args must stay unchanged
				// while the window is open.
				if ("01".equals(args[1].toString())) {
					desc = cycleList.get(newValue);
					pcode = newValue + "";
				} else {
					desc = measureList.get(newValue);
					pcode = "02";
				}
			}
		};
		wv_cycle.addChangingListener(wheelListener);
	}

	/**
	 * Hour and minute lists come from DataUtils; args[0] and args[1] select the first entry whose
	 * text contains them, and an empty value selects the middle entry. Both wheels wrap around.
	 */
	private void initTimeWindow(View PopView) {

		WheelView wv_hour = (WheelView) PopView.findViewById(R.id.hour);

		final List<String> hourList = DataUtils.getHourList();

		wv_hour.setAdapter(new ArrayWheelAdapter(hourList, hourList.size()));
		if (!"".equals(args[0])) {

			for (int i = 0; i < hourList.size(); i++) {
				if (hourList.get(i).contains(args[0])) {
					wv_hour.setCurrentItem(i);
					break;
				}
			}

		} else {
			wv_hour.setCurrentItem(hourList.size() / 2);
		}
		wv_hour.setCyclic(true);

		WheelView wv_minute = (WheelView) PopView.findViewById(R.id.minute);

		final List<String> minuteList = DataUtils.getMinuteList();

		wv_minute
				.setAdapter(new ArrayWheelAdapter(minuteList, minuteList.size()));

		if (!"".equals(args[1])) {
			for (int i = 0; i < minuteList.size(); i++) {
				if (minuteList.get(i).contains(args[1])) {
					wv_minute.setCurrentItem(i);
					break;
				}
			}

		} else {
			wv_minute.setCurrentItem(minuteList.size() / 2);
		}
		wv_minute.setCyclic(true);

		// desc is refreshed only when a scroll settles, not on each intermediate change, and is
		// written as "hour:minute" from the two list labels.
		OnWheelScrollListener listener = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {

				desc = hourList.get(wv_hour.getCurrentItem()) + ":"
						+ minuteList.get(wv_minute.getCurrentItem());
			}
		};

		wv_hour.TEXT_SIZE = textSize;
		wv_minute.TEXT_SIZE = textSize;

		wv_hour.addScrollingListener(listener);
		wv_minute.addScrollingListener(listener);

		desc = hourList.get(wv_hour.getCurrentItem()) + ":"
				+ minuteList.get(wv_minute.getCurrentItem());
		// pcode passes args[2] through unchanged, so this picker needs three elements in args.
		pcode = args[2];
	}

	/**
	 * 选择有效开始日期
	 *
	 * @param PopView
	 */
	private void initBeginTimeWindow(View PopView) {

		// The day value is used only when no day is given in args, and month is replaced below
		// when args supplies one.
		int year = 0, month = 0, day = 0;
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);

		String yearStr = args[0];
		String monthStr = args[1];
		String dayStr = args[2];

		// args[3] "2" marks the end-date variant; only the title changes, and the same value comes
		// back as pcode.
		if ("2".equals(args[3])) {
			TextView textView = (TextView) PopView
					.findViewById(R.id.tv_catt_windowTitle);
			textView.setText("选择结束日期");
		}

		String parten = "00";
		// "00" pads month and day to two digits, so month 3 is formatted as "03".
		DecimalFormat decimal = new DecimalFormat(parten);

		String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
		String[] months_little = { "4", "6", "9", "11" };

		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);

		WheelView wv_year = (WheelView) PopView.findViewById(R.id.year);
		// The year wheel covers the current year through ten years ahead, so index i means year +
		// i.
		wv_year.setAdapter(new NumericWheelAdapter(year, year + 10));
		wv_year.setCyclic(true);
		if (!("".equals(yearStr))) {
			// An index is found by offsetting from the current year; a year three ahead gives
			// index 3. An empty value defaults to index 1, next year.
			wv_year.setCurrentItem(Integer.parseInt(yearStr) - year);
		} else {
			wv_year.setCurrentItem(1);
		}

		WheelView wv_month = (WheelView) PopView.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		if (!("".equals(monthStr))) {
			wv_month.setCurrentItem(Integer.parseInt(monthStr) - 1);
			// Keeping month in step with the chosen month makes the day-count choice below use the
			// selected month rather than today's.
			month = Integer.parseInt(monthStr) - 1;
		} else {
			wv_month.setCurrentItem(month);
		}

		WheelView wv_day = (WheelView) PopView.findViewById(R.id.day);
		wv_day.setCyclic(true);
		if (list_big.contains(String.valueOf((month + 1)))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf((month + 1)))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// February uses the Gregorian leap rule on the selected year: 2000 is divisible by 400
			// and gets 29 days, while 2100 is divisible by 100 but not 400 and gets 28.
			int selYear = wv_year.getCurrentItem() + year;
			if (((selYear % 4 == 0) && (selYear % 100 != 0)) || (selYear % 400 == 0))
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));
			else
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));
		}
		if (!("".equals(dayStr))) {
			wv_day.setCurrentItem(Integer.parseInt(dayStr) - 1);
		} else {
			wv_day.setCurrentItem(day - 1);
		}

		wv_day.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_year.TEXT_SIZE = textSize;

		// year is reassigned after its declaration, so it is not effectively final; the anonymous
		// listeners need this final copy to capture it.
		final int finalYear = year;
		// Changing the year can change February's length, so the day wheel's range is rebuilt from
		// the current month and the new year.
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year_num = newValue + finalYear;
				if (list_big.contains(String
						.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String
						.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if (((year_num % 4 == 0) && (year_num % 100 != 0))
							|| (year_num % 400 == 0))
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};

		// Mirrors the year listener, using the new month and the year wheel's current value.
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int month_num = newValue + 1;
				if (list_big.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if (((wv_year.getCurrentItem() + finalYear) % 4 == 0)
							&& ((wv_year.getCurrentItem() + finalYear) % 100 != 0)
							|| ((wv_year.getCurrentItem() + finalYear) % 400 == 0))
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};

		OnWheelScrollListener listener = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// The year index and finalYear are added as ints before the first string joins in,
				// so index 2 yields a numeric year two ahead instead of a concatenated string.
				desc = wv_year.getCurrentItem() + finalYear
						+ "-"
						+ decimal.format(wv_month.getCurrentItem() + 1)
						+ "-"
						+ decimal.format(wv_day.getCurrentItem() + 1);

			}
		};

		wv_year.addChangingListener(wheelListener_year);
		wv_year.addScrollingListener(listener);

		wv_month.addChangingListener(wheelListener_month);
		wv_month.addScrollingListener(listener);
		wv_day.addScrollingListener(listener);

		desc = wv_year.getCurrentItem() + year
				+ "-"
				+ decimal.format(wv_month.getCurrentItem() + 1)
				+ "-"
				+ decimal.format(wv_day.getCurrentItem() + 1);
		// pcode is the start/end marker from args[3].
		pcode = args[3];
	}

	/**
	 * 选择生日
	 *
	 * @param PopView
	 */
	private void initPickBirthdayWindow(View PopView) {

		int year = 0, month = 0, day = 0;
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);

		String yearStr = args[0];
		String monthStr = args[1];
		String dayStr = args[2];

		String parten = "00";
		DecimalFormat decimal = new DecimalFormat(parten);

		String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
		String[] months_little = { "4", "6", "9", "11" };

		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);

		WheelView wv_year = (WheelView) PopView.findViewById(R.id.year);
		// The birthday wheel runs from START_YEAR up to the current year, so index = year −
		// START_YEAR; for example, "1980" maps to index 80.
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, year));
		wv_year.setCyclic(true);
		if (!("".equals(yearStr))) {
			wv_year.setCurrentItem(Integer.parseInt(yearStr) - START_YEAR);
		} else {

			// With no stored year, the default is 55 years back for version 100, or when the host
			// activity's childHelpParent flag is set, and 25 years back otherwise. Non-100
			// versions therefore require the context to be a UserInfoRecordActivity.
			if (mVersionId == 100) {
				wv_year.setCurrentItem(year - START_YEAR - 55);
			} else {
				if (((UserInfoRecordActivity) mContext).childHelpParent) {
					wv_year.setCurrentItem(year - START_YEAR - 55);
				} else {
					wv_year.setCurrentItem(year - START_YEAR - 25);
				}

			}
		}

		WheelView wv_month = (WheelView) PopView.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		if (!("".equals(monthStr))) {
			wv_month.setCurrentItem(Integer.parseInt(monthStr) - 1);
			month = Integer.parseInt(monthStr) - 1;
		} else {
			wv_month.setCurrentItem(month);
		}

		WheelView wv_day = (WheelView) PopView.findViewById(R.id.day);
		wv_day.setCyclic(true);
		if (list_big.contains(String.valueOf((month + 1)))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf((month + 1)))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// Same leap rule as the begin-date picker, applied to the selected birth year.
			int selYear = wv_year.getCurrentItem() + START_YEAR;
			if (((selYear % 4 == 0) && (selYear % 100 != 0)) || (selYear % 400 == 0))
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));
			else
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));
		}
		if (!("".equals(dayStr))) {
			wv_day.setCurrentItem(Integer.parseInt(dayStr) - 1);
		} else {
			wv_day.setCurrentItem(day - 1);
		}

		wv_day.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_year.TEXT_SIZE = textSize;

		// Birthday listeners mirror the begin-date ones, but measure years from START_YEAR instead
		// of the current year.
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year_num = newValue + START_YEAR;
				if (list_big.contains(String
						.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String
						.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if (((year_num % 4 == 0) && (year_num % 100 != 0))
							|| (year_num % 400 == 0))
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};

		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int month_num = newValue + 1;
				if (list_big.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0)
							&& ((wv_year.getCurrentItem() + START_YEAR) % 100 != 0)
							|| ((wv_year.getCurrentItem() + START_YEAR) % 400 == 0))
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};

		OnWheelScrollListener listener = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				desc = wv_year.getCurrentItem() + START_YEAR
						+ "-"
						+ decimal.format(wv_month.getCurrentItem() + 1)
						+ "-"
						+ decimal.format(wv_day.getCurrentItem() + 1);

			}
		};

		wv_year.addChangingListener(wheelListener_year);
		wv_year.addScrollingListener(listener);

		wv_month.addChangingListener(wheelListener_month);
		wv_month.addScrollingListener(listener);

		wv_day.addScrollingListener(listener);

		// Unlike the begin-date picker, pcode is not set here, so the value passed to OK is
		// whatever it already was.
		desc = wv_year.getCurrentItem() + START_YEAR
				+ "-"
				+ decimal.format(wv_month.getCurrentItem() + 1)
				+ "-"
				+ decimal.format(wv_day.getCurrentItem() + 1);

	}

	/**
	 * Maps the town wheel's new index to the county record at the same position in countyInfo and
	 * copies its desc and pcode, which is why the two must stay in the same order.
	 */
	private class TownListener implements OnWheelChangedListener {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {

			DialogCityInfo dc = countyInfo.get(newValue);
			desc = dc.getDesc();
			pcode = dc.getPcode();

		}
	}

	/**
	 * When a province scroll settles, the city list is reloaded for that province and its middle
	 * city is selected; the counties of that city are then loaded and the middle one supplies desc
	 * and pcode.
	 */
	OnWheelScrollListener privinceScrollListener = new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			int pCurrent = province.getCurrentItem();
			String theProvince = pros.get(pCurrent);
			// 获取全部城市信息
			cities = DialogCityDBUtil
					.getCityInfoStr(mContext, theProvince);
			city.setAdapter(new ArrayWheelAdapter(cities, cities.size()));
			// The middle entry is chosen by integer division; seven cities give index 3.
			city.setCurrentItem(cities.size() / 2);
			String ct = cities
					.get(cities.size() / 2);
			countyInfo = DialogCityDBUtil.getCountyInfo(
					mContext, theProvince, ct);
			ArrayList<String> towns = new ArrayList<String>();
			for (int i = 0; i < countyInfo.size(); i++) {
				towns.add(countyInfo.get(i).getName());
			}
			town.setAdapter(new ArrayWheelAdapter(towns, towns.size()));
			town.setCurrentItem(towns.size() / 2);
			town.addChangingListener(new TownListener());
			// An empty county list repeats the same query; if it is still empty, the get throws,
			// the exception is caught, and desc and pcode keep their previous values.
			if (countyInfo.size() > 0) {
				DialogCityInfo dc = countyInfo.get(towns.size() / 2);
				desc = dc.getDesc();
				pcode = dc.getPcode();
			} else {
				countyInfo = DialogCityDBUtil.getCountyInfo(
						mContext, theProvince, ct);
				ArrayList<String> towns1 = new ArrayList<String>();
				for (int i = 0; i < countyInfo.size(); i++) {
					towns1.add(countyInfo.get(i).getName());
				}
				town.setAdapter(new ArrayWheelAdapter(towns1, towns1.size()));
				town.setCurrentItem(towns1.size() / 2);
				town.addChangingListener(new TownListener());
				DialogCityInfo dc;
				try {
					dc = countyInfo.get(towns1.size() / 2);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				desc = dc.getDesc();
				pcode = dc.getPcode();
			}

		}
	};

	/**
	 * When a city scroll settles, the counties of the selected province and city are reloaded, the
	 * middle one is selected, and it becomes the new desc and pcode.
	 */
	OnWheelScrollListener cityScrollListener = new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {

			int cCurrent = city.getCurrentItem();

			String ct = cities.get(cCurrent);

			int p = province.getCurrentItem();
			String theProvince = pros.get(p);

			countyInfo = DialogCityDBUtil.getCountyInfo(
					mContext, theProvince, ct);
			ArrayList<String> towns = new ArrayList<String>();
			for (int i = 0; i < countyInfo.size(); i++) {
				towns.add(countyInfo.get(i).getName());
			}
			town.setAdapter(new ArrayWheelAdapter(towns, towns.size()));
			town.setCurrentItem(towns.size() / 2);
			town.addChangingListener(new TownListener());

			DialogCityInfo dc = countyInfo.get(towns.size() / 2);
			desc = dc.getDesc();
			pcode = dc.getPcode();

		}
	};

	/**
	 * 加载省市区数据
	 *
	 * @param PopView
	 * @param context
     */
	private void initPickCityWindow(View PopView, Context context) {

		// Wheels are stored in fields because the province, city and town listeners read them
		// after this method returns.
		province = (WheelView) PopView.findViewById(R.id.province);
		city = (WheelView) PopView.findViewById(R.id.city);
		town = (WheelView) PopView.findViewById(R.id.town);
		province.TEXT_SIZE = textSize;
		city.TEXT_SIZE = textSize;
		town.TEXT_SIZE = textSize;

		// The city database is opened before any query; dismiss shuts it down again.
		DialogCityDBUtil.initDialogCityDB(context);
		// 获取全部省份信息
		int provinceCurrentId = 0;
		pros = new ArrayList<>();
		List<DialogCityInfo> dialogCityInfos = DialogCityDBUtil.getAllProInfo(context);
		// The first "-" segment of each province record's desc is compared with args[0]; with no
		// match, the first province is selected.
		for (int i = 0; i < dialogCityInfos.size(); i++) {
			DialogCityInfo info = dialogCityInfos.get(i);
			pros.add(info.getName());
			if (info.getDesc().split("-")[0].trim().equals(args[0].trim()))
				provinceCurrentId = i;
		}
		province.setAdapter(new ArrayWheelAdapter(pros, pros.size()));
		province.setCurrentItem(provinceCurrentId);
		province.setLabel(null);
		province.addScrollingListener(privinceScrollListener);
		// 获取全部城市信息
		int cityCurrentId = 0;
		cities = new ArrayList<>();

		// Cities are queried by the selected province's name; with no match on the second segment
		// against args[1], the middle city is selected.
		List<DialogCityInfo> dialogCityInfos1 = DialogCityDBUtil.getCityInfo(context, pros.get(provinceCurrentId));
		cityCurrentId = dialogCityInfos1.size() / 2;
		for (int i = 0; i < dialogCityInfos1.size(); i++) {
			DialogCityInfo info = dialogCityInfos1.get(i);
			cities.add(info.getName());
			if (info.getDesc().split("-")[1].trim().equals(args[1].trim()))
				cityCurrentId = i;
		}
		city.setAdapter(new ArrayWheelAdapter(cities, 6));
		city.setCurrentItem(cityCurrentId);
		city.addScrollingListener(cityScrollListener);

		// 获取全部乡镇信息
		int townCurrentId = 0;

		// Counties are matched on the third segment against args[2] and default to the middle one,
		// so args must hold at least three elements.
		countyInfo = DialogCityDBUtil.getCountyInfo(context, pros.get(provinceCurrentId), cities.get(cityCurrentId));
		ArrayList<String> towns = new ArrayList<String>();
		townCurrentId = countyInfo.size() / 2;
		for (int i = 0; i < countyInfo.size(); i++) {
			towns.add(countyInfo.get(i).getName());
			if (countyInfo.get(i).getDesc().split("-")[2].trim().equals(args[2].trim()))
				townCurrentId = i;
		}
		town.setAdapter(new ArrayWheelAdapter(towns, 6));
		town.setCurrentItem(townCurrentId);
		town.addChangingListener(new TownListener());

		// The initial desc and pcode come from the selected county record.
		DialogCityInfo dc = countyInfo.get(townCurrentId);
		desc = dc.getDesc();
		pcode = dc.getPcode();

	}

	private void initPickAgeWindow(View PopView, Context context) {

		WheelView age = (WheelView) PopView.findViewById(R.id.age);
		age.TEXT_SIZE = textSize;

		// Ages START_AGE to END_AGE, so index = age − START_AGE; for example, "30" maps to index
		// 25.
		age.setAdapter(new NumericWheelAdapter(START_AGE, END_AGE));
		String arg = args[0];

		if (arg != null && !"".equals(arg)) {
			age.setCurrentItem(Integer.parseInt(arg) - START_AGE);
		} else {
			// Index 50 means age 55 for version 100 or a childHelpParent host, and index 20 means
			// age 25 otherwise; the cast requires that activity as host.
			if (mVersionId == 100) {
				age.setCurrentItem(50);
			} else {
				if (((UserInfoRecordActivity) mContext).childHelpParent) {
					age.setCurrentItem(50);
				} else {
					age.setCurrentItem(20);
				}

			}
		}
		desc = "" + (age.getCurrentItem() + START_AGE);

		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				desc = "" + (newValue + START_AGE);

			}
		};

		age.addChangingListener(wheelListener);
	}

	/**
	 * 加载身高
	 *
	 * @param popView
     */
	private void initHeightWindow(View popView) {

		WheelView height = (WheelView) popView.findViewById(R.id.height);
		height.TEXT_SIZE = textSize;

		height.setAdapter(new NumericWheelAdapter(START_HEIGHT, END_HEIGHT));
		String arg = args[0];

		if (arg != null && !"".equals(arg)) {
			// Adding START_HEIGHT (0) leaves the stored height as the index, so "172" selects
			// index 172.
			height.setCurrentItem(Integer.parseInt(arg) + START_HEIGHT);
		} else {
			// The default is 170 for version 100 and 160 for every other version.
			if (mVersionId == 100) {
				height.setCurrentItem(170);
			} else {

				height.setCurrentItem(160);

			}
		}
		desc = "" + (height.getCurrentItem() + START_HEIGHT);

		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				desc = "" + (newValue + START_HEIGHT);

			}
		};

		height.addChangingListener(wheelListener);
	}

	/**
	 * 加载体重
	 *
	 * @param popView
     */
	private void initWeightWindow(View popView) {

		WheelView weight = (WheelView) popView.findViewById(R.id.weight);
		weight.TEXT_SIZE = textSize;

		weight.setAdapter(new NumericWheelAdapter(START_WEIGHT, END_WEIGHT));
		String arg = args[0];

		if (arg != null && !"".equals(arg)) {
			weight.setCurrentItem(Integer.parseInt(arg) + START_WEIGHT);
		} else {
			if (mVersionId == 100) {
				// The default is 60 for version 100 and 50 for every other version.
				weight.setCurrentItem(60);
			} else {
				weight.setCurrentItem(50);
			}
		}
		desc = "" + (weight.getCurrentItem() + START_WEIGHT);

		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				desc = "" + (newValue + START_WEIGHT);

			}
		};

		weight.addChangingListener(wheelListener);
	}

	/**
	 * Cancel, OK and calendar taps all close through this override, so the city database is shut
	 * down whenever the popup closes.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		DialogCityDBUtil.shutDownDatabase();
	}
}
