/*
 * List adapter that shows each body-state string with the date at the same position. bodyStatus
 * sets the count, so dates must be at least as long.
 */
package cn.solretec.healthmanager.view;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.solretec.healthmanager.HealthApplication;
import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;

import java.util.List;

public class HorizontalAdapter extends BaseAdapter {

	private List<String> bodyStatus;
	private List<String> dates;

	public HorizontalAdapter(List<String> bodyStatus, List<String> dates) {
		this.bodyStatus = bodyStatus;
		this.dates = dates;
	}

	@Override
	public int getCount() {
		return bodyStatus.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh row from the application context on each call.
		View retval = LayoutInflater.from(HealthApplication.getInstance())
				.inflate(R.layout.item_body_state_chart, null);

		TextView tv_catt_state = (TextView) retval
				.findViewById(R.id.tv_catt_state);
		TextView tv_catt_dates = (TextView) retval
				.findViewById(R.id.tv_catt_dates);

		String states = bodyStatus.get(position);
		// The state equal to MyConst.BODY_STATES[0] is drawn dark, and any other state is drawn
		// red.
		if (!states.equals(MyConst.BODY_STATES[0])) {
			tv_catt_state.setTextColor(Color.parseColor("#ac371f"));
		} else {
			tv_catt_state.setTextColor(Color.parseColor("#15293d"));
		}
		tv_catt_state.setText(states);

		tv_catt_dates.setText(dates.get(position));

		return retval;
	}
}
