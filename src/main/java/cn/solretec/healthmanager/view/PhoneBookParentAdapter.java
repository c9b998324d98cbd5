/*
 * Feeds a list whose position 0 is an add cell and whose later positions show the contacts in
 * bookItems, shifted by one. Every tap goes to CallBackListener.doClickItem; the add cell and call
 * area pass the adapter position, while the SOS and delete buttons pass the list index. The SOS
 * button first rebuilds emList from bookItems and refuses a new emergency contact once 5 are
 * flagged. isEdit shows the delete button on every row, and a long press toggles it on one row.
 */
package cn.solretec.healthmanager.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.bean.PhoneBook;
import cn.solretec.healthmanager.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class PhoneBookParentAdapter extends BaseAdapter {

	/**
	 * Two view types let the list recycle add cells and contact rows separately; getViewTypeCount
	 * returns 2 to match.
	 */
	private final int TYPE_ADD = 0;

	private final int TYPE_CONTACT = 1;


	private boolean isEdit = false;

	private List<PhoneBook> bookItems;

	private LayoutInflater inflater;

	private Context mContext;

	private CallBackListener cbl;

	private List<String> emList;
	
	private int width;
	

	/**
	 * The meaning of position depends on the button: the adapter position for the add cell and
	 * call area, the bookItems index for SOS and delete.
	 */
	public interface CallBackListener {
		public void doClickItem(View v, int position, Object[] params);
	}

	public PhoneBookParentAdapter(Context context, CallBackListener listener,
			List<PhoneBook> bookItems, int width) {
		mContext = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cbl = listener;
		this.bookItems = bookItems;
		emList = new ArrayList<String>();
		this.width = width;
	}

	@Override
	public int getCount() {
		// One extra for the add cell, so an empty list still shows 1 item.
		return bookItems.size() + 1;
	}


	@Override
	public Object getItem(int position) {
		// Position 1 maps to bookItems.get(0). Position 0, the add cell, and out-of-range
		// positions return null.
		if(position > 0 && position <= bookItems.size()){
			return bookItems.get(position - 1);
		}
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_ADD : TYPE_CONTACT;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public void showAllDeleteBtn() {
		isEdit = true;
		notifyDataSetChanged();
	}

	public void hideAllDeleteBtn() {
		isEdit = false;
		notifyDataSetChanged();
	}

	/**
	 * Rebuilt from every entry in bookItems, each number once, so the limit does not depend on
	 * which rows have been bound.
	 */
	private void refreshEmList() {
		emList.clear();
		for (PhoneBook book : bookItems) {
			if (book.getEnergyFlag() == 1
					&& !emList.contains(book.getContactPhone())) {
				emList.add(book.getContactPhone());
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ContactHolder contactHolder = null;
		AddHolder addHolder = null;
		int type = getItemViewType(position);
		// A recycled view always matches this position's type because getItemViewType separates
		// them, so the tag cast is to the right holder.
		if (convertView == null) {
			if (type == TYPE_ADD) {
				convertView = inflater.inflate(
						R.layout.item_phone_book_parent_add, null);
				addHolder = new AddHolder();
				addHolder.ll_catt_addphone = (LinearLayout) convertView
						.findViewById(R.id.ll_catt_addphone);
				convertView.setTag(addHolder);
			} else {
				convertView = inflater
						.inflate(R.layout.item_phone_book_parent, null);
				contactHolder = new ContactHolder();
				contactHolder.tv_catt_phonename = (TextView) convertView
						.findViewById(R.id.tv_catt_phonename);
				contactHolder.tv_catt_phonenum = (TextView) convertView
						.findViewById(R.id.tv_catt_phonenum);
				contactHolder.ll_catt_callphone = (LinearLayout) convertView
						.findViewById(R.id.ll_catt_callphone);
				contactHolder.tv_catt_sos = (TextView) convertView
						.findViewById(R.id.tv_catt_sos);
				contactHolder.iv_catt_delete = (ImageView) convertView
						.findViewById(R.id.iv_catt_delete);
				convertView.setTag(contactHolder);
			}
		} else {
			if (type == TYPE_ADD) {
				addHolder = (AddHolder) convertView.getTag();
			} else {
				contactHolder = (ContactHolder) convertView.getTag();
			}
		}

		if (type == TYPE_ADD) {
			addHolder.ll_catt_addphone.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes position 0 and no params.
					cbl.doClickItem(v, position, null);
				}
			});
		} else {
			if (isEdit) {
				contactHolder.iv_catt_delete.setVisibility(View.VISIBLE);
			} else {
				contactHolder.iv_catt_delete.setVisibility(View.GONE);
			}
			final ImageView deleteView = contactHolder.iv_catt_delete;
			String nameString = bookItems.get(position - 1).getContactName()
					.trim();
			// On a width of 240 or less, names longer than 4 characters are cut to their first 4,
			// e.g. a 6-character name shows 4.
			if (width <= 240 && nameString.length() > 4) {
				nameString = nameString.substring(0, 4);
			}
			contactHolder.tv_catt_phonename.setText(nameString);
			nameString = bookItems.get(position - 1).getContactPhone().trim();
			// Splits the number 3-4-rest, e.g. "13812345678" becomes "138-1234-5678". A number
			// shorter than 7 characters is shown as it is.
			if (nameString.length() >= 7) {
				nameString = nameString.substring(0, 3) + "-"
						+ nameString.substring(3, 7) + "-"
						+ nameString.substring(7);
			}
			contactHolder.tv_catt_phonenum.setText(nameString);
			final int energyFlag = bookItems.get(position - 1).getEnergyFlag();
			if (energyFlag == 1) {// 紧急联系人
				contactHolder.tv_catt_sos
						.setBackgroundDrawable(mContext.getResources()
								.getDrawable(R.drawable.selector_phone_sos));
				// Keeps emList in step with the rows bound so far. The limit below rebuilds it from bookItems.
				if (!emList.contains(bookItems.get(position - 1)
						.getContactPhone())) {
					emList.add(bookItems.get(position - 1).getContactPhone());
				}
			} else {
				contactHolder.tv_catt_sos
						.setBackgroundDrawable(mContext.getResources()
								.getDrawable(R.drawable.selector_phone_unsos));
				if (emList.contains(bookItems.get(position - 1)
						.getContactPhone())) {
					emList.remove(bookItems.get(position - 1).getContactPhone());
				}
			}

			// Passes the adapter position, which is the list index plus one, with the phone
			// number.
			contactHolder.ll_catt_callphone.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					cbl.doClickItem(v, position, new Object[] {
							bookItems.get(position - 1)
									.getContactPhone() });
				}
			});

			contactHolder.ll_catt_callphone
					.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View arg0) {
							// Toggles only this row's delete icon; the next bind resets it from
							// isEdit. Returning true consumes the long press, so no click fires
							// after it.
							if(deleteView.getVisibility() == View.VISIBLE) {
								deleteView.setVisibility(View.GONE);
							}else{
								deleteView.setVisibility(View.VISIBLE);
							}
							return true;
						}
					});

			contactHolder.tv_catt_sos.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// energyFlag was captured at bind time. An emergency contact can always be
					// unset; with 5 flagged, tapping an unflagged one shows the toast.
					refreshEmList();
					if (energyFlag != 1 && emList.size() >= 5) {
						CommonUtil.showToast("紧急联系人最多可设置5人，达到上限",
								Toast.LENGTH_SHORT);
					} else {
						// Passes the list index with the bind-time flag and the phone number.
						cbl.doClickItem(v, position - 1, new Object[] {
								energyFlag,
								bookItems.get(position - 1)
										.getContactPhone() });
					}

				}
			});

			contactHolder.iv_catt_delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes the list index and the phone number of the row to delete.
					cbl.doClickItem(v, position - 1, new Object[] { bookItems
							.get(position - 1).getContactPhone() });
				}
			});
		}
		return convertView;
	}

	class ContactHolder {
		LinearLayout ll_catt_callphone;
		TextView tv_catt_phonename;
		TextView tv_catt_phonenum;
		TextView tv_catt_sos;
		ImageView iv_catt_delete;
	}

	class AddHolder {
		LinearLayout ll_catt_addphone;
	}

}
