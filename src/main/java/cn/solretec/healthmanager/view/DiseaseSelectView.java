/*
 * Shows disease names in a grid and lets the user toggle each one on or off. Two lists hold the
 * state: diseaseItems, the names shown, which starts from MyConst.DISEASE_ITEMS, and
 * selectedItems, the chosen names, which the adapter reads when drawing each cell. showSelectView
 * must run before the setters or addItem, because it creates the adapter they notify. Selections
 * travel in and out as comma-separated strings.
 */
package cn.solretec.healthmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;

import java.util.ArrayList;

public class DiseaseSelectView extends RelativeLayout {

	private Context context;
	
	private ArrayList<String> diseaseItems;
	private ArrayList<String> selectedItems;
	
	private SelectAdapter selectAdapter;
	
	public DiseaseSelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		
		initView();
	}

	public DiseaseSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		initView();
	}

	public DiseaseSelectView(Context context) {
		super(context);
		this.context = context;

		initView();
	}
	
	private void initView() {
		diseaseItems = new ArrayList<String>();
		selectedItems = new ArrayList<String>();
		
		String[] items = MyConst.DISEASE_ITEMS;
		
		for (String string : items) {
			diseaseItems.add(string);
		}
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.layout_disease_view, this);
	}

	
	/**
	 * Clicking a cell adds its name to selectedItems or removes it, and flips that cell's selected
	 * state to match.
	 */
	public void showSelectView(){
		MyGridView gv_selector = (MyGridView) findViewById(R.id.gv_selector);
		selectAdapter = new SelectAdapter();
			gv_selector.setAdapter(selectAdapter);

			gv_selector
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> arg0, View v,
								int index, long arg3) {
							MyTextView mtv = (MyTextView) v;
							String currItem = diseaseItems.get(index);
							if (selectedItems.contains(currItem)) {
								selectedItems.remove(currItem);
								mtv.setSelected(false);
							} else {
								selectedItems.add(currItem);
								mtv.setSelected(true);
							}

						}
					});
	}
	
	/**
	 * Replaces the whole name list from a comma-separated string; String.split drops trailing
	 * empty pieces, so "a,b," yields two names.
	 */
	public void setDiseaseItems(String diseaseItems) {
		String[] split = diseaseItems.split(",");
		
		this.diseaseItems.clear();
		
		for (String string : split) {
			this.diseaseItems.add(string);
		}
		
		selectAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Pairs with getSelectedItem: its output "a,b," splits back into a and b, while an empty
	 * string leaves one empty entry.
	 */
	public void setSelectedItems(String selectedItems){
		String[] split = selectedItems.split(",");
		
		this.selectedItems.clear();
		
		for (String string : split) {
			this.selectedItems.add(string);
		}
		
		selectAdapter.notifyDataSetChanged();
	}

	/**
	 * The name is always appended to the grid and marked selected, but it is never added to the
	 * selection twice.
	 */
	public void addItem(String disease) {
		diseaseItems.add(disease);
		if (!selectedItems.contains(disease)) {
			selectedItems.add(disease);
		}
		
		selectAdapter.notifyDataSetChanged();
	}

	
	/**
	 * Every name is followed by a comma, e.g. [a, b] gives "a,b,", and an empty selection gives an
	 * empty string.
	 */
	public String getSelectedItem(){
		StringBuilder sb = new StringBuilder();
		for (String string : selectedItems) {
			sb.append(string);
			sb.append(",");
		}
		
		return sb.toString();
	}
	

	class SelectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return diseaseItems.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			MyTextView inflate = (MyTextView) LayoutInflater.from(context)
					.inflate(R.layout.item_body_state, null);

			inflate.setText(diseaseItems.get(position));
			inflate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);

			// A fresh view is inflated on every call, so only the selected case needs setting.
			if (selectedItems != null && selectedItems.size() > 0) {
				if (selectedItems.contains(diseaseItems.get(position))) {
					inflate.setSelected(true);
				}
			}

			return inflate;
		}
	}
}
