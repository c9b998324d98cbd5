/*
 * Shows a grid of help lines, each stored as a label and a number separated by one space, and
 * places a phone call when a number is tapped. The adapter splits each entry for display, sizes
 * and colours the number, and attaches the call action. Opening the screen also records a flag in
 * the shared preferences.
 */
package cn.solretec.healthmanager.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.utils.LogUtil;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 我要求助页面
 */
public class CallPloiceActivity extends BaseActivity {

	private GridView gv_catt_gridview;
	private GridViewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_police);
		initView();
		// commit writes the flag synchronously.
		sharedPref.edit().putBoolean("isCallPoliceUsed", true).commit();
	}

	private void initView() {
		findViewById(R.id.tv_catt_left).setOnClickListener(this);
		((TextView) (findViewById(R.id.tv_catt_title))).setText("我要求助");
		findViewById(R.id.tv_catt_right).setVisibility(View.GONE);
		
		gv_catt_gridview = (GridView) findViewById(R.id.gv_catt_gridview);
		// Each entry must contain a space, because getView splits on it and reads the second part;
		// an entry without one would throw.
		List<String> nums = new ArrayList<String>();
		nums.add("找警察 110");
		nums.add("急救中心 120");
		nums.add("消防队 119");
		nums.add("交通事故 122");
		nums.add("查号码 114");
		nums.add("工商银行 95588");
		LogUtil.info(CallPloiceActivity.class, JSONArray.toJSONString(nums));
		adapter = new GridViewAdapter(nums);
		gv_catt_gridview.setAdapter(adapter);
	}

	class GridViewAdapter extends BaseAdapter {

		/**
		 * Number colours cycle by position; for example, position 5 uses 5 % 4 = index 1.
		 */
		private int[] textColors = { Color.parseColor("#86a3b5"),
				Color.parseColor("#90ab90"), Color.parseColor("#d5818c"),
				Color.parseColor("#d2af7c") };

		private List<String> numItems;
		private ViewHolder viewHolder;

		public GridViewAdapter(List<String> numItems) {
			this.numItems = numItems;
		}

		@Override
		public int getCount() {
			return this.numItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = LayoutInflater
					.from(CallPloiceActivity.this);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_help_numlist, null);
				viewHolder.ftv_catt_helpString = (TextView) convertView
						.findViewById(R.id.ftv_catt_helpString);
				viewHolder.ftv_catt_helpNum = (TextView) convertView
						.findViewById(R.id.ftv_catt_helpNum);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The first part is the label and the second part is the number.
			final String[] split = this.numItems.get(position).split(" ");
			viewHolder.ftv_catt_helpString.setText(split[0]);
			viewHolder.ftv_catt_helpNum.setText(split[1]);
			// Numbers longer than three characters are drawn smaller: 95588 has five and gets 26
			// dip, while 110 gets 36.
			if (split[1].length() > 3) {
				viewHolder.ftv_catt_helpNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
			} else {
				viewHolder.ftv_catt_helpNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 36);
			}

			viewHolder.ftv_catt_helpNum.setTextColor(textColors[position
					% textColors.length]);
			// The listener is set on every bind, so a recycled cell always dials the number it now
			// shows, captured through the final split array.
			viewHolder.ftv_catt_helpNum.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!split[1].isEmpty()){
								Intent intent = new Intent();
								// ACTION_CALL places the call directly without opening the dialer,
								// which needs the CALL_PHONE permission.
								intent.setData(Uri.parse("tel://" + split[1]));
								intent.setAction(Intent.ACTION_CALL);
								CallPloiceActivity.this.startActivity(intent);
							}
						}
					});

			return convertView;
		}
		
		/**
		 * Replaces the list only; the caller must call notifyDataSetChanged for the grid to
		 * redraw.
		 */
		public void setDataSets(List<String> numItems){
			this.numItems=numItems;
		}

		class ViewHolder {
			public TextView ftv_catt_helpString;
			public TextView ftv_catt_helpNum;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_catt_left:
			finish();
			break;
		}

	}

	@Override
	public String setPageName() {
		return "我要报警页面";
	}
}
