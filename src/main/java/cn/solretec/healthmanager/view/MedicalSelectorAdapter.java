/*
 * Adapts a list of medicine names for a list view, with a Filter that narrows the rows to names
 * containing the typed text and a red highlight on the first match of filterText. getFilter makes
 * one MedicalFilter, which keeps the list it finds at that first call as its source.
 * publishResults swaps medicalNameList for the result and refreshes, so getCount, getItem and
 * getView all read the filtered list. filterText is set separately by the caller and only drives
 * highlighting, not which rows show; version_id 101 picks the child row layout, any other value
 * the parent layout.
 */
package cn.solretec.healthmanager.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import cn.solretec.healthmanager.R;

import java.util.ArrayList;
import java.util.List;

public class MedicalSelectorAdapter extends BaseAdapter implements Filterable{

	private List<String> medicalNameList;
	private MedicalFilter filter;
	private Context mContext;
	private int version_id;
	private String filterText;

	public MedicalSelectorAdapter(List<String> medicalNameList,
			Context context,int version_id) {
		this.medicalNameList = medicalNameList;
		this.mContext = context;
		this.version_id = version_id;
	}
	public String getFilterText() {
		return filterText;
	}
	public void setFilterText(String filterText) {
		this.filterText = filterText;
	}
	@Override
	public int getCount() {
		return medicalNameList.size();
	}

	@Override
	public Object getItem(int position) {
		return medicalNameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		// Rows are recycled; the holder kept in the tag spares a findViewById on each reuse.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			if (version_id == 101)
			convertView = inflater.inflate(R.layout.activity_select_medical_child_item,
					null);
			else 
			convertView = inflater.inflate(R.layout.activity_select_medical_parent_item,
				null);
			viewHold = new ViewHold();
			viewHold.tv_catt_medicine_name = (TextView) convertView
					.findViewById(R.id.tv_catt_medicine_name);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		viewHold.tv_catt_medicine_name.setText(medicalNameList.get(position));
		// Only the first, case-sensitive occurrence is coloured, e.g. "Aspirin" with filterText
		// "pir" colours indices 2 to 5; with no match the plain text set just above stays.
		if (filterText!=null&&!"".equals(filterText)){
			String medicalName = viewHold.tv_catt_medicine_name.getText().toString();
			SpannableStringBuilder builder=new SpannableStringBuilder(viewHold.tv_catt_medicine_name.getText());  

			ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources().getColor(
					R.color.red_text));
			int start_index = medicalName.indexOf(filterText);
			int end_index = start_index + filterText.length();
			if (start_index != -1)
			{
			 builder.setSpan(span, start_index, end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 

			viewHold.tv_catt_medicine_name.setText(builder);
			}
		}
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null)
			filter = new MedicalFilter(medicalNameList);
		return filter;
	}

	class MedicalFilter extends Filter {

		private List<String> original;

		public MedicalFilter(List<String> list) {
			this.original = list;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// A null or empty constraint brings back the full source list.
			if (constraint == null || constraint.length() == 0) {
				results.values = original;
				results.count = original.size();
			} else {
				List<String> mList = new ArrayList<String>();
				for (String p : original) {
					// Both sides are trimmed and matched as a case-sensitive substring anywhere in
					// the name.
					if (p.trim().contains(constraint.toString().trim())) {
						mList.add(p);
					}
				}
				results.values = mList;
				results.count = mList.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Only the reference is replaced; the source list is left unchanged, so clearing the
			// constraint restores every name.
			medicalNameList = (List<String>) results.values;
			notifyDataSetChanged();
		}

	}

	class ViewHold {
		TextView tv_catt_medicine_name;
	}

}
