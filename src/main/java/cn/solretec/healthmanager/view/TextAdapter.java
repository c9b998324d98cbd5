/*
 * Lists the entries of MyConst.BODY_STATES as inflated MyTextView rows, marks the row at
 * lastSelectedPosition as selected and, when version_id is 101, sets the text to 16 dip.
 */
package cn.solretec.healthmanager.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;

/**
 * 自定义的文本适配器类，主要服务于身体状况界面
 *
 */
public class TextAdapter extends BaseAdapter {

	private int lastSelectedPosition;
	private Context ctx;
	/**
	 * -1 keeps the text size from the layout.
	 */
	private int textSize = -1;

	public TextAdapter(int lastSelectedPosition, Context ctx, int version_id) {
		super();
		this.lastSelectedPosition = lastSelectedPosition;
		this.ctx = ctx;
		// 特定版本设置字体的大小
		if (version_id == 101) {
			textSize = 16;
		}
	}

	@Override
	public int getCount() {
		// The row count always follows the length of the BODY_STATES array.
		return MyConst.BODY_STATES.length;
	}

	@Override
	public Object getItem(int position) {
		return MyConst.BODY_STATES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		MyTextView itemView = (MyTextView) LayoutInflater.from(ctx).inflate(R.layout.item_body_state, null);
		
		itemView.setText(MyConst.BODY_STATES[position]);
		if (textSize > 0) {
			itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		}
		
		// 设置TextView被选中后的效果
		if (position == lastSelectedPosition) {
			// Only the matching row is selected; every other row is freshly inflated and so stays
			// unselected.
			itemView.setSelected(true);
		}
		return itemView;
	}

}
