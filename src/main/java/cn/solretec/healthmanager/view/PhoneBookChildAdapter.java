/*
 * Backs a list of contacts, one row each, where a row can be made or unmade an emergency contact
 * or deleted, and a batch-edit mode shows a checkbox on every row. A tap on a row button opens a
 * confirm dialog built by initDataInputDialog and wired to a DataDialogListener. On confirm the
 * listener changes the PhoneBook entry in place, records it in the pending fields and sends it
 * with AsyncWebRequest. mPostListener reads the reply: on failure it reverts the flag, and on
 * success it either updates emList and leaves edit mode or calls deleteItem, which animates the
 * row out and then removes it. emList and checkedList hold phone numbers and are kept in step with
 * each row as getView binds it.
 */
package cn.solretec.healthmanager.view;

import android.app.AlertDialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solretec.healthmanager.HealthApplication;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.bean.PhoneBook;
import cn.solretec.healthmanager.utils.AdapterCallBackListener;
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.utils.DateFormatUtils;
import cn.solretec.healthmanager.utils.DialogUtil;
import cn.solretec.healthmanager.utils.OnPostListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PhoneBookChildAdapter extends BaseAdapter {
	private Context mContext;
	View dialogView;
	/**
	 * When true, getView shows each row's checkbox and hides its marker. showAllDeleteBtn sets it
	 * and hideAllDeleteBtn clears it.
	 */
	private boolean isEdit = false;// 是否批量编辑
	/**
	 * Holds the row view last bound to each position. deleteItem looks up the row to animate here
	 * by positionObj.
	 */
	private SparseArray<View> itemViews = new SparseArray<View>();
	/**
	 * Keyed by contact phone, so two entries with the same number share one slot. The checkbox
	 * listener fills it, hideAllDeleteBtn empties it, and callers read it through
	 * getTempPhoneBookMap.
	 */
	private HashMap<String, PhoneBook> tempPhoneBookMap = new HashMap<String, PhoneBook>();// 存储选中的联系人
	private Animation animation;// 删除动画
	private List<PhoneBook> phoneBookList;
	private PhoneListView phoneListView;
	private AlertDialog alertDialog;
	/**
	 * emList holds the phone numbers of emergency contacts and decides each row's icon.
	 * checkedList holds the numbers of checked rows so the checkbox state comes back when a row is
	 * rebound.
	 */
	private List<String> emList, checkedList;
	private int userId;
	/**
	 * contactNum and positionObj are set by the action confirmed last and read when the server
	 * reply arrives, so one pending action is tracked at a time.
	 */
	private String contactNum;
	private Integer positionObj;
	/**
	 * The entry whose flag was changed before its request was sent; the reply handler changes it
	 * back when the request fails.
	 */
	private PhoneBook pendingPhoneBook;

	/**
	 * Passed as the extra execute argument and returned as requestTpye in onPost, where they pick
	 * the branch.
	 */
	private final static int CHANGE_USER_PHONE_BOOK = 100;
	private final static int DELETE_USER_PHONE_BOOK = 101;

	private AdapterCallBackListener callBackListener;

	/***
	 * 
	 * @param context
	 *            上下文环境
	 * @param phoneBookList
	 *            联系人信息
	 */
	public PhoneBookChildAdapter(Context context,
			List<PhoneBook> phoneBookList, PhoneListView mlv, int userId,
			AdapterCallBackListener listener) {
		mContext = context;
		this.phoneBookList = phoneBookList;
		// Loaded once and shared by every delete; deleteItem sets a new listener on it each time.
		animation = AnimationUtils.loadAnimation(mContext, R.anim.push_out);
		phoneListView = mlv;
		checkedList = new ArrayList<String>();
		emList = new ArrayList<String>();
		emList.clear();
		this.userId = userId;
		callBackListener = listener;
	}

	@Override
	public int getCount() {
		return phoneBookList.size();
	}

	public HashMap<String, PhoneBook> getTempPhoneBookMap() {
		return tempPhoneBookMap;
	}

	@Override
	public Object getItem(int arg0) {
		return phoneBookList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		ViewHolder viewHolder = null;
		// A new row is inflated when no view is recorded for this position or nothing is recycled,
		// so a recycled view is kept only for a position already seen. The two button tags are set
		// only at inflate time.
		if (itemViews.get(position) == null || convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_phone_book_child, null);
			viewHolder.tv_catt_itemText = (TextView) convertView
					.findViewById(R.id.tv_catt_itemText);
			viewHolder.tv_catt_delete = (ImageView) convertView
					.findViewById(R.id.iv_catt_delete);
			viewHolder.tv_catt_delete.setTag(position);
			viewHolder.tv_catt_emergency = (ImageView) convertView
					.findViewById(R.id.iv_catt_emergency);
			viewHolder.tv_catt_emergency.setTag(position);

			viewHolder.ll_catt_itemButtonContainer = (LinearLayout) convertView
					.findViewById(R.id.ll_catt_itemButtonContainer);
			viewHolder.iv_catt_ermy = (ImageView) convertView
					.findViewById(R.id.iv_catt_ermy);
			viewHolder.cb_catt_checkbox = (CheckBox) convertView
					.findViewById(R.id.cb_catt_checkbox);
			viewHolder.v_catt_phoneItemMarker = convertView
					.findViewById(R.id.v_catt_phoneItemMarker);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Recorded so deleteItem can find the row to animate from the index saved in positionObj.
		itemViews.put(position, convertView);

		// Brings emList in line with the flag of each bound row. The 5-contact limit counts the
		// flags of the whole list.
		final PhoneBook phoneBook = phoneBookList.get(position);
		if (phoneBook.getEnergyFlag() == 1) {// 紧急联系人
			if (!emList.contains(phoneBook.getContactPhone())) {
				emList.add(phoneBook.getContactPhone());
			}
		} else {
			if (emList.contains(phoneBook.getContactPhone())) {
				emList.remove(phoneBook.getContactPhone());
			}
		}

		// Icon and marker follow emList, which the block above has just matched to this entry's
		// flag.
		if (emList.contains(phoneBook.getContactPhone())) {
			viewHolder.tv_catt_emergency.setImageDrawable(mContext
					.getResources().getDrawable(
							R.drawable.remote_manager_phone_em_selector));
			viewHolder.iv_catt_ermy.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tv_catt_emergency.setImageDrawable(mContext
					.getResources().getDrawable(
							R.drawable.remote_manager_phone_unem_selector));
			viewHolder.iv_catt_ermy.setVisibility(View.INVISIBLE);
		}

		viewHolder.tv_catt_itemText.setText(phoneBook.getContactName() + ":"
				+ phoneBook.getContactPhone());
		viewHolder.tv_catt_emergency.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A local that shadows the field; the field contactNum is only set when a dialog
				// is confirmed.
				String contactNum = phoneBook.getContactPhone();
				String dialogStr = null;
				if (emList.contains(contactNum)) {
					dialogStr = "确认要将该紧急联系人取消?";
				} else {
					// Only adding is limited, and the count covers the whole list: with 5 entries
					// flagged, a 6th is refused before any dialog opens.
					if (countEmergency() >= 5) {
						CommonUtil.showToast("紧急联系人最多可设置5人，达到上限", Toast.LENGTH_SHORT);
						return;
					}
					dialogStr = "确认要将该联系人设为紧急联系人?";
				}
				// The timestamp is set before the dialog opens, so it stays on the entry even if
				// the user cancels.
				phoneBook.setUpdateLatestTime(DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
				dialogView = initDataInputDialog(R.layout.dialog_child_tipsinfo,
						new DataDialogListener(2, phoneBook), dialogStr);
				alertDialog = DialogUtil.showDialog(mContext, dialogView,
						false);
			}
		});
		viewHolder.tv_catt_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the entry again by the bound position instead of using the one captured
				// above.
				PhoneBook phoneBook = phoneBookList.get(position);
				// The deleted flag is set on the entry when the confirm button submits it as the
				// payload.
				phoneBook.setUpdateLatestTime(DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
				dialogView = initDataInputDialog(R.layout.dialog_child_tipsinfo,
						new DataDialogListener(1, phoneBook), "确认要删除该条联系人?");
				alertDialog = DialogUtil.showDialog(mContext, dialogView,
						false);
			}
		});

		if (isEdit) {
			viewHolder.ll_catt_itemButtonContainer.setVisibility(View.VISIBLE);
			viewHolder.cb_catt_checkbox.setVisibility(View.VISIBLE);
			viewHolder.v_catt_phoneItemMarker.setVisibility(View.GONE);
			viewHolder.ll_catt_itemButtonContainer.setVisibility(View.GONE);
		} else {
			viewHolder.cb_catt_checkbox.setVisibility(View.GONE);
			viewHolder.v_catt_phoneItemMarker.setVisibility(View.VISIBLE);
			viewHolder.ll_catt_itemButtonContainer.setVisibility(View.INVISIBLE);
		}

		// The listener is replaced before setChecked below, so setChecked runs this row's listener
		// and not one left on a recycled view for another contact.
		viewHolder.cb_catt_checkbox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean checkBool) {
						if (checkBool) {// 被选中
							if (!checkedList.contains(phoneBook
									.getContactPhone())) {
								checkedList.add(phoneBook.getContactPhone());
							}
							tempPhoneBookMap.put(phoneBook.getContactPhone(),
									phoneBook);
						} else {
							if (checkedList
									.contains(phoneBook.getContactPhone())) {
								checkedList.remove(phoneBook.getContactPhone());
							}
							tempPhoneBookMap.remove(phoneBook.getContactPhone());
						}
					}
				});

		if (checkedList.contains(phoneBook.getContactPhone())) {
			viewHolder.cb_catt_checkbox.setChecked(true);
		} else {
			viewHolder.cb_catt_checkbox.setChecked(false);
		}
		return convertView;
	}

	/**
	 * Serves both dialog buttons. dowhat 1 means delete; any other value toggles the emergency
	 * flag.
	 */
	class DataDialogListener implements OnClickListener {

		int dowhat;
		private PhoneBook phoneBook;

		public DataDialogListener(int dowhat, PhoneBook phoneBook) {
			this.dowhat = dowhat;
			this.phoneBook = phoneBook;
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.tv_catt_dialogLeft:
				// The index is taken at confirm time with indexOf, so it is -1 if the entry is no
				// longer in the list.
				positionObj = phoneBookList.indexOf(phoneBook);
				contactNum = phoneBook.getContactPhone();
				pendingPhoneBook = phoneBook;
				int requestTpye;
				if (dowhat == 1) {
					requestTpye = DELETE_USER_PHONE_BOOK;
					// Flags are changed before the request is sent, and the server receives the
					// changed entry; the reply handler reverts them on failure.
					phoneBook.setDeletedFlag(1);
				} else {
					requestTpye = CHANGE_USER_PHONE_BOOK;
					if (phoneBook.getEnergyFlag() == 1) {
						phoneBook.setEnergyFlag(0);
					} else {
						phoneBook.setEnergyFlag(1);
					}
				}
				List<PhoneBook> phoneBooks = new ArrayList<PhoneBook>();
				phoneBooks.add(phoneBook);
				// Sends a one-element list with an empty UpdateLatestTime argument; requestTpye
				// goes in the second array and comes back to onPost.
				AsyncWebRequest.getInstance("SubmitContactData",
						new String[] { "UserID", "ContactInfo",
								"UpdateLatestTime" }, mPostListener).execute(
						new Object[] { userId, phoneBooks, "" },
						new Object[] { requestTpye });
				// The dialog closes as soon as the request starts, without waiting for the reply.
				alertDialog.dismiss();
				break;
			case R.id.tv_catt_dialogRight:
				alertDialog.dismiss();
				break;
			}
		}
	}

	private OnPostListener mPostListener = new OnPostListener() {

		@Override
		public void onPost(String result, int requestTpye, Context activity) {
			super.onPost(result, requestTpye, mContext);
			switch (requestTpye) {
			case CHANGE_USER_PHONE_BOOK:
				if (result == null) {
					CommonUtil.showToast("连接服务器异常", Toast.LENGTH_SHORT);
					// Undoes the flip made on confirm: an entry set from 0 to 1 goes back to 0.
					pendingPhoneBook.setEnergyFlag(pendingPhoneBook.getEnergyFlag() == 1 ? 0 : 1);
					return;
				}
				// A reply of 0 means failure; any other number is success.
				if (Integer.parseInt(result) == 0) {
					CommonUtil.showToast("修改失败", Toast.LENGTH_SHORT);
					pendingPhoneBook.setEnergyFlag(pendingPhoneBook.getEnergyFlag() == 1 ? 0 : 1);
					return;
				} else {
					// emList is toggled for the confirmed number to match the flag flip.
					// hideAllDeleteBtn then leaves edit mode and clears the selections.
					if (emList.contains(contactNum)) {
						emList.remove(contactNum);
					} else {
						emList.add(contactNum);
					}
					hideAllDeleteBtn();
					notifyDataSetChanged();
				}
				break;
			case DELETE_USER_PHONE_BOOK:
				if (result == null) {
					CommonUtil.showToast("连接服务器异常", Toast.LENGTH_SHORT);
					pendingPhoneBook.setDeletedFlag(0);
					return;
				}
				if (Integer.parseInt(result) == 0) {
					CommonUtil.showToast("删除失败", Toast.LENGTH_SHORT);
					pendingPhoneBook.setDeletedFlag(0);
					return;
				} else {
					// The row leaves the list only after the server accepts the delete, once its
					// animation ends.
					deleteItem();
				}

				break;
			}
		}
	};

	private View initDataInputDialog(int id, DataDialogListener listener,
			String tipsInfo) {
		LayoutInflater inflater = (LayoutInflater) HealthApplication
				.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(id, null);
		TextView tv_tips_info = (TextView) view
				.findViewById(R.id.tv_tips_info);
		tv_tips_info.setText(tipsInfo);
		view.findViewById(R.id.tv_catt_dialogLeft).setOnClickListener(listener);
		view.findViewById(R.id.tv_catt_dialogRight).setOnClickListener(
				listener);
		return view;
	}

	/**
	 * Counts flag 1 over every entry, not just the rows bound so far; entries sharing a number
	 * each count.
	 */
	private int countEmergency() {
		int count = 0;
		for (PhoneBook book : phoneBookList) {
			if (book.getEnergyFlag() == 1) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Switches PhoneListView to batch edit as well, then rebinds the rows so they show checkboxes.
	 */
	public void showAllDeleteBtn() {
		isEdit = true;
		phoneListView.setBatchEdit(true);
		notifyDataSetChanged();
	}

	/**
	 * Also drops every checked number and selected entry, so the next edit session starts with no
	 * selections.
	 */
	public void hideAllDeleteBtn() {
		isEdit = false;
		phoneListView.setBatchEdit(false);
		checkedList.clear();
		tempPhoneBookMap.clear();
		notifyDataSetChanged();
	}

	public void deleteItem() {
		// Finds the row bound at the index saved on confirm and runs the shared push-out animation
		// on it.
		final View view = itemViews.get(positionObj);
		view.startAnimation(animation);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// intValue makes this List.remove(int), which removes by index; an Integer
				// argument would call remove(Object) instead.
				phoneBookList.remove(positionObj.intValue());
				emList.remove(contactNum);
				itemViews.remove(positionObj);
				notifyDataSetChanged();

				// PhoneListView gets the animated view and the index it held before removal.
				phoneListView.performDelete(view, positionObj);

				// When the last contact is gone, callBackListener is told.
				if (phoneBookList.size() < 1) {
					callBackListener.doCallBack();
				}
			}
		});
	}

	class ViewHolder {
		public ImageView tv_catt_delete;
		public TextView tv_catt_itemText;
		public LinearLayout ll_catt_itemButtonContainer;
		public CheckBox cb_catt_checkbox;
		public View v_catt_phoneItemMarker;
		public ImageView tv_catt_emergency, iv_catt_ermy;
	}

}
