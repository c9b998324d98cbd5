/*
 * Shows contacts as "name:phone" rows and lets the user flag emergency numbers or delete entries,
 * writing each change to a content provider. Instead of recycling convertView, it inflates each
 * position once and caches the row in a SparseArray. An emergency tap changes the item's flag in
 * memory, sends the new flag to the provider by phone number, then refreshes. A delete runs an
 * exit animation, removes the item from the list and the cache, marks it deleted in the provider
 * and tells the PhoneListView. showAllDeleteBtn and hideAllDeleteBtn flip the shared edit flag,
 * and every bound row reads that flag to show or hide its button container.
 */
package cn.solretec.healthmanager.view;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.bean.PhoneBook;
import cn.solretec.healthmanager.utils.AdapterCallBackListener;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 联系人列表适配器类
 */
public class PhoneListAdapter extends BaseAdapter {

	/**
	 * The data source is changed in place by toggling and deleting, so the caller's list sees the
	 * same changes.
	 */
	private List<PhoneBook> phoneBookItems;
	private Context mContext;
	/**
	 * One inflated row per position; an entry is removed only when its item is deleted.
	 */
	private SparseArray<View> itemViews = new SparseArray<View>();
	private PhoneListView list;
	/** 是否为编辑模式 */
	private boolean isEdit = false;
	/**
	 * Called once the last item has been deleted and the list is empty.
	 */
	private AdapterCallBackListener callBackListener;// 回调

	/**
	 * 紧急联系人
	 */
	private List<String> emList;

	/**
	 * emList starts empty and is filled only as rows are bound in getView.
	 */
	public PhoneListAdapter(List<PhoneBook> phoneBookItems, Context mContext,
			PhoneListView list,
			AdapterCallBackListener callBackListener) {
		this.phoneBookItems = phoneBookItems;
		this.mContext = mContext;
		this.list = list;
		emList = new ArrayList<String>();
		this.callBackListener = callBackListener;
	}

	public int getCount() {
		return phoneBookItems.size();
	}

	public Object getItem(int position) {
		return phoneBookItems.get(position);
	}

	/**
	 * The id is the position, so ids of later items move down by one after a deletion.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Counts distinct flagged numbers across the whole list, so two flagged entries sharing a
	 * number count once. Example: entries (111, flag 1), (111, flag 1) and (222, flag 0) give 1.
	 */
	private int countEmergency() {
		List<String> phones = new ArrayList<String>();
		for (PhoneBook item : phoneBookItems) {
			if (item.getEnergyFlag() > 0
					&& !phones.contains(item.getContactPhone())) {
				phones.add(item.getContactPhone());
			}
		}
		return phones.size();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		View itemView;
		ViewHolder holder;
		// A cached row is reused as is. The button tags below are set only when the row is first
		// inflated, so they keep the position from that moment. The emergency icon is set on each call.
		if (itemViews.get(position) != null) {
			itemView = itemViews.get(position);
			holder = (ViewHolder) itemView.getTag();

		} else {
			holder = new ViewHolder();

			// No parent is passed, so the row is not attached here; the ListView attaches the
			// returned view.
			itemView = LayoutInflater.from(mContext).inflate(
					R.layout.item_phone_book, null);

			holder.tv_catt_itemText = (TextView) itemView
					.findViewById(R.id.tv_catt_itemText);
			holder.v_catt_phoneItemMarker = itemView
					.findViewById(R.id.v_catt_phoneItemMarker);
			holder.tv_catt_delete = (ImageView) itemView
					.findViewById(R.id.iv_catt_delete);
			holder.tv_catt_delete.setTag(position);

			holder.tv_catt_emergency = (ImageView) itemView
					.findViewById(R.id.iv_catt_emergency);
			if (phoneBookItems.get(position).getEnergyFlag() > 0) {
				holder.tv_catt_emergency.setImageDrawable(mContext
						.getResources().getDrawable(
								R.drawable.cancle_phone_em_selector));
			}
			holder.tv_catt_emergency.setTag(position);
			
			holder.ll_catt_itemButtonContainer = (LinearLayout) itemView
					.findViewById(R.id.ll_catt_itemButtonContainer);

			itemView.setTag(holder);
			// Later calls for this position reuse this row and its holder.
			itemViews.append(position, itemView);
		}
		String name = phoneBookItems.get(position).getContactName();

		String phoneNum = phoneBookItems.get(position).getContactPhone();
		// Example: name "A" and number "123" show as "A:123".
		holder.tv_catt_itemText.setText(name + ":" + phoneNum);
		
		// Icon, marker colour and emList are set again on every bind, so a toggled flag shows
		// after notifyDataSetChanged.
		if (phoneBookItems.get(position).getEnergyFlag() > 0) {
			holder.tv_catt_emergency.setImageDrawable(mContext
					.getResources().getDrawable(
							R.drawable.cancle_phone_em_selector));
			holder.v_catt_phoneItemMarker.setBackgroundColor(mContext
					.getResources().getColor(R.color.item_emergency_button));
			// emList holds each flagged number once, and a number is removed again when its row
			// binds unflagged.
			if (!emList.contains(phoneBookItems.get(position).getContactPhone())) {
				emList.add(phoneBookItems.get(position).getContactPhone());
			}
		} else {
			holder.tv_catt_emergency.setImageDrawable(mContext
					.getResources().getDrawable(
							R.drawable.make_phone_em_selector));
			holder.v_catt_phoneItemMarker.setBackgroundColor(mContext
					.getResources().getColor(R.color.item_notEm_button));
			if (emList.contains(phoneBookItems.get(position).getContactPhone())) {
				emList.remove(phoneBookItems.get(position).getContactPhone());
			}
		}

		// Edit mode applies to every row; INVISIBLE keeps the container's space in the layout.
		if (isEdit) {
			holder.ll_catt_itemButtonContainer.setVisibility(View.VISIBLE);

		} else {
			holder.ll_catt_itemButtonContainer.setVisibility(View.INVISIBLE);
		}

		// 设置删除按钮点击事件
		holder.tv_catt_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				// The cached row for that position is passed so the exit animation plays on the
				// row the user sees.
				deleteItem(itemViews.get(position), position);
			}
		});

		// A final copy lets the listener update this row's icon and marker straight away, before
		// the refresh.
		final ViewHolder itemHolder = holder;
		holder.tv_catt_emergency.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				int flag = phoneBookItems.get(position).getEnergyFlag();
				String phone = phoneBookItems.get(position).getContactPhone();
				ContentValues values = new ContentValues();
				// A flag of 0 (or anything below 1) means the contact is not an emergency one.
				if (flag < 1) {// 设置为紧急联系人
					// The limit of 5 is checked against all flagged numbers in the data source.
					if (countEmergency() >= 5) {
						CommonUtil.showToast("紧急联系人最多可设置5人，达到上限",
								Toast.LENGTH_SHORT);
						// Returns before any change, so nothing is written when the limit is
						// reached.
						return;
					}

					itemHolder.tv_catt_emergency.setImageDrawable(mContext
							.getResources().getDrawable(
									R.drawable.cancle_phone_em_selector));
					itemHolder.v_catt_phoneItemMarker.setBackgroundColor(mContext
							.getResources().getColor(
									R.color.item_emergency_button));
					values.put("isEm", 1);
					// The in-memory flag is set as well, so the next countEmergency and bind see
					// the new state.
					phoneBookItems.get(position).setEnergyFlag(1);
				} else {// 设置为非紧急联系人
					itemHolder.tv_catt_emergency
							.setImageDrawable(mContext.getResources()
									.getDrawable(R.drawable.make_phone_em_selector));
					itemHolder.v_catt_phoneItemMarker
							.setBackgroundColor(mContext.getResources()
									.getColor(R.color.item_notEm_button));
					values.put("isEm", 0);
					phoneBookItems.get(position).setEnergyFlag(0);
				}
				values.put("UpdateLatestTime", DateFormatUtils.format(
						new Date(), "yyyy-MM-dd HH:mm:ss"));
				// Hidden only until the refresh below rebinds the row and sets visibility from
				// isEdit again.
				itemHolder.ll_catt_itemButtonContainer
						.setVisibility(View.INVISIBLE);
				// Rows are matched by the "number" column, so every stored row with this phone
				// number gets the new flag.
				mContext.getContentResolver().update(MyConst.PHONE_BOOK_URI,
						values, "number=?", new String[] { phone });

				notifyDataSetChanged();
			}
		});

		return itemView;
	}

	/**
	 * The item is removed only when the exit animation ends, so the row stays visible while it
	 * plays. Each call loads its own Animation object, so its listener is not replaced by a
	 * later call.
	 */
	public void deleteItem(final View view, final int position) {
		// 删除动画
		final Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.push_out);
		// The item object is captured now, so the removal finds it by object even if positions
		// change during the animation.
		final PhoneBook phoneBook = phoneBookItems.get(position);

		// The listener is attached right after starting, since the animation only advances on
		// later frames and its end callback still reaches it.
		view.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				// The item was taken when the delete was tapped, so an earlier removal does not
				// shift it.
				emList.remove(phoneBook.getContactPhone());
				// Removal is by object, using equals, and not by index.
				phoneBookItems.remove(phoneBook);
				// Only this key is removed; cached rows at other positions keep their keys.
				itemViews.remove(position);
				ContentResolver resolver = mContext.getContentResolver();

				// 将数据在数据库中标识为删除
				ContentValues values = new ContentValues();
				// The stored row is marked with is_Delete = 1 instead of being removed from the
				// provider.
				values.put("is_Delete", 1);
				values.put("UpdateLatestTime", DateFormatUtils.format(
						new Date(), "yyyy-MM-dd HH:mm:ss"));
				resolver.update(MyConst.PHONE_BOOK_URI, values,
						"number=?", new String[] { phoneBook.getContactPhone() });

				notifyDataSetChanged();
				// The list view is told after the adapter has refreshed.
				list.performDelete(view, position);

				if (phoneBookItems.size() < 1) {
					callBackListener.doCallBack();
				}

				CommonUtil.showToast("删除成功", Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * 显示所有的删除按钮
	 */
	public void showAllDeleteBtn() {
		// Rebinds all rows so each one shows its button container.
		isEdit = true;
		notifyDataSetChanged();
	}

	/**
	 * Rebinds all rows so each container becomes INVISIBLE.
	 */
	public void hideAllDeleteBtn() {
		isEdit = false;
		notifyDataSetChanged();
	}

	/** 提供某条目的信息 */
	public final class ViewHolder {
		public TextView tv_catt_itemText;
		public TextView tv_catt_numBeforeYou;
		public View v_catt_phoneItemMarker;
		public ImageView tv_catt_delete;
		public ImageView tv_catt_emergency;
		public LinearLayout ll_catt_itemButtonContainer;
	}

	/**
	 * Only the list reference is replaced; itemViews and emList keep their entries and no refresh
	 * is triggered here.
	 */
	public void setDataSource(List<PhoneBook> phoneBookItems2) {
		this.phoneBookItems = phoneBookItems2;
	}
}
