/*
 * Shows the user's messages in a list, starting from the list passed in the launching intent and
 * then replacing it with what the GetMessageinfo request returns. onCreate picks a layout by
 * version_id, reads that list, builds the views in initView and then calls getAllMessage.
 * mPostListener parses the reply into the same userMessages list the adapter reads and asks the
 * list to redraw. Rows whose GroupID is "0" show their contents with an arrow and open
 * AppChildRecommendToParent when tapped; other rows show their title and do nothing on tap.
 */
package cn.solretec.healthmanager.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.bean.UserMessage;
import cn.solretec.healthmanager.fragment.UserCenterFragment;
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.LogUtil;
import cn.solretec.healthmanager.utils.OnPostListener;

import com.alibaba.fastjson.JSONArray;

import java.util.List;

public class MessageCenterActivity extends BaseActivity{
	/**
	 * Shared by the adapter and the reply handler; the handler clears and refills this one
	 * instance, so the adapter never needs a new reference.
	 */
	private List<UserMessage> userMessages;
	private MyAdater myAdater;
	/**
	 * Request code sent with the fetch and matched in mPostListener to recognise its reply.
	 */
	private static final int GET_ALL_MESSAGE = 101;
	private TextView tv_catt_noMsg;
	private ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(version_id == 100){
			setContentView(R.layout.activity_message_center_parent);
		}else{
			setContentView(R.layout.activity_message_center_child);
		}
		// The launcher must put a serializable List<UserMessage> under userMessages, and it has to
		// be read before initView, which chooses the header and the empty label from its size.
		userMessages = (List<UserMessage>) this.getIntent().getExtras().getSerializable("userMessages");
		initView();
		getAllMessage();
	}
	private void getAllMessage() {
		// AppID is 1 when version_id is 101 and 0 for any other value.
		int AppID = version_id == 101?1:0;
		// Values in the first row line up with the names by index, so Typeid 2, AppID, an empty
		// PositionID and userId; the second row carries the request code that comes back to
		// onPost.
		AsyncWebRequest
				.getInstance(
						"GetMessageinfo",
						new String[] { "Typeid", "AppID","PositionID","UserID"},
						mPostListener)
				.execute(
						new Object[][] {
								{ 2,AppID,"", userId}, // post info
								{ GET_ALL_MESSAGE }// requestType
						});
	}

	private void initView() {
		findViewById(R.id.tv_catt_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_catt_title)).setText("消息中心");
		findViewById(R.id.tv_catt_left).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.message_center_list);
		tv_catt_noMsg = (TextView) findViewById(R.id.tv_catt_noMsg);
		// Blank spacer as tall as authot_item_margin_top, tinted main_bg_child when version_id is
		// 101 and white otherwise.
		View headerView = new View(this);
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.authot_item_margin_top)));
		if(version_id == 101){
			headerView.setBackgroundColor(getResources().getColor(R.color.main_bg_child));
		}else{
			headerView.setBackgroundColor(getResources().getColor(R.color.white));
		}
		// Only the list from the intent decides this: the header is added just when it has items,
		// and the later server reply refills the rows without revisiting the header or the empty
		// label.
		if(userMessages.size() > 0 ){
			tv_catt_noMsg.setVisibility(View.GONE);
			listView.addHeaderView(headerView);
		}else{
			tv_catt_noMsg.setVisibility(View.VISIBLE);
		}
		myAdater = new MyAdater();
		listView.setAdapter(myAdater);
		listView.setOnItemClickListener(itemClickListener);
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
		return null;
	}
	OnPostListener mPostListener = new OnPostListener() {
		@Override
		public void onPost(String result, int requestTpye, Context activity) {
			switch (requestTpye) {
			case GET_ALL_MESSAGE:
				// A null result is only logged, leaving the rows from the intent in place.
				if(result  == null){
					LogUtil.info(UserCenterFragment.class, "服务器连接异常");
				}else{
					try {
						// Parsing before clear means a malformed reply throws into the catch with
						// the old rows untouched, while a null parse result leaves the list empty.
						List<UserMessage> messages = JSONArray.parseArray(result, UserMessage.class);
						userMessages.clear();
						if(messages != null){
							userMessages.addAll(messages);
						}
						myAdater.notifyDataSetChanged();
					} catch (Exception e) {
						LogUtil.info(UserCenterFragment.class, "JSON转为UserMessage时出现异常，异常信息为:"+e.toString());
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
			// Going through parent.getAdapter() keeps positions aligned with the header: the
			// wrapping header adapter returns null for the spacer row, which the null check then
			// ignores.
			UserMessage userMessage  = (UserMessage) parent.getAdapter().getItem(position);
			if(userMessage != null){
				// Only GroupID "0" rows, the ones drawn with an arrow, open the detail screen,
				// passing BeginDate as dateTime and Sequencenumber as childrenId.
				if("0".equals(userMessage.getGroupID())){
					Intent intent = new Intent(MessageCenterActivity.this, AppChildRecommendToParent.class);
					intent.putExtra("dateTime", userMessage.getBeginDate());
					intent.putExtra("childrenId", userMessage.getSequencenumber());
					startActivity(intent);
				}
			}
		}
	};
	
	class MyAdater extends BaseAdapter{

		@Override
		public int getCount() {
			return userMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return userMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(MessageCenterActivity.this);
			ViewHold viewHold = null;
			// Views are inflated and looked up only for new rows; recycled rows reuse the ViewHold
			// kept in their tag.
			if(convertView == null){
				viewHold = new ViewHold();
				if(version_id == 100){
					convertView = inflater.inflate(R.layout.activity_message_center_parent_item, null);
				}else{
					convertView = inflater.inflate(R.layout.activity_message_center_child_item, null);
				}
				viewHold.tv_message_time = (TextView) convertView.findViewById(R.id.tv_message_time);
				viewHold.tv_message_title = (TextView) convertView.findViewById(R.id.tv_message_title);
				viewHold.iv_catt_rightarrow = (ImageView) convertView.findViewById(R.id.iv_catt_rightarrow);
				convertView.setTag(viewHold);
			}else{
				viewHold = (ViewHold) convertView.getTag();
			}
			// The GroupID test mirrors the click handler: "0" rows show contents with an arrow,
			// any other rows show their title without one.
			String type = userMessages.get(position).getGroupID();
			if("0".equals(type)){
				viewHold.tv_message_title.setText(userMessages.get(position).getContents());
				viewHold.iv_catt_rightarrow.setVisibility(View.VISIBLE);
			}else{
				viewHold.tv_message_title.setText(userMessages.get(position).getTitle());
				viewHold.iv_catt_rightarrow.setVisibility(View.GONE);
			}
			viewHold.tv_message_time.setText(userMessages.get(position).getBeginDate());
			return  convertView;
		}
		class ViewHold{
			TextView tv_message_time;
			TextView tv_message_title;
			ImageView iv_catt_rightarrow;
		}
	}
}
