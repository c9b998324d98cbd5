/*
 * Loads the user's gift-exchange orders from the GetUserOrderList request and lists them with
 * picture, name, points, price, date and delivery state. onCreate picks a layout by version_id,
 * binds GiftListAdapter to an empty list in initView and then calls getDataFromServer, which opens
 * a progress dialog before posting. mPostListener closes that dialog when the reply arrives, shows
 * a toast on failure, and on success parses the JSON and passes the new list to the adapter. The
 * adapter caches product pictures on disk under MyConst.CACHE_PATH.
 */
package cn.solretec.healthmanager.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.bean.ProductBean;
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.utils.DialogUtil;
import cn.solretec.healthmanager.utils.LogUtil;
import cn.solretec.healthmanager.utils.OnPostListener;

import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户中心 我的礼品兑换列表（兑换礼品流水）
 */
public class MyOrderListActivity extends BaseActivity {
	/**
	 * Request code sent with the fetch and switched on in onPost.
	 */
	private static final int GET_SOCRES_ORDERS = 102;
	private TextView tv_catt_title;
	private ListView ll_order_list;
	/**
	 * Starts empty so the adapter can be bound before any data arrives; getCount then returns 0.
	 */
	private List<ProductBean> productList = new ArrayList<ProductBean>();
	private GiftListAdapter giftListAdapter;
	/**
	 * Opened in getDataFromServer and closed in mPostListener, both on failure and on a
	 * GET_SOCRES_ORDERS reply.
	 */
	private AlertDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (version_id == 101) {
			setContentView(R.layout.activity_order_list_child);
		} else {
			setContentView(R.layout.activity_order_list_parent);
		}
		initView();
		getDataFromServer();
	}
	
	private void initView() {
		tv_catt_title = (TextView) findViewById(R.id.tv_catt_title);
		tv_catt_title.setText("我的礼品");
		findViewById(R.id.tv_catt_left).setOnClickListener(this);
		findViewById(R.id.tv_catt_right).setVisibility(View.GONE);
		ll_order_list = (ListView) findViewById(R.id.ll_order_list);
		giftListAdapter = new GiftListAdapter(productList);
		ll_order_list.setAdapter(giftListAdapter);
	}
	
	private void getDataFromServer() {
		progressDialog = DialogUtil.startProgressDialog(this, R.layout.progress_dialog, "");
		// Values in the first row line up with the names by index; the second row carries the
		// request code returned to onPost.
		AsyncWebRequest.getInstance("GetUserOrderList", new String[]{ "AppID", "UserID"}, mPostListener)
				.execute(new Object[][]{
						{ MyConst.APP_ID_SIGN, userId },
						{ GET_SOCRES_ORDERS }});
	}
	
	private OnPostListener mPostListener = new OnPostListener() {
		@Override
		public void onPost(String result, int requestTpye, Context activity) {
			// A null result or the string "-3" counts as a failure: the toast is shown, the dialog
			// closed and the list left as it was.
			if(result == null || "-3".equals(result)){
				LogUtil.info(SplashActivity.class, "服务器异常");
				CommonUtil.showToast("网络异常，请检查后再试...",Toast.LENGTH_SHORT);
				if (progressDialog != null	) {
					DialogUtil.endProgressDialog(progressDialog);
				}
			}else{
				switch (requestTpye) {
				case GET_SOCRES_ORDERS:	// 我的礼品流水
					if (progressDialog != null	) {
						DialogUtil.endProgressDialog(progressDialog);
					}
					// This reassigns the field only; the adapter still holds the list it was built
					// with, so setDataSource must hand it the new one before notifyDataSetChanged.
					// A null parse result leaves the adapter's current rows in place.
					productList = JSONArray.parseArray(result, ProductBean.class);
					if (productList != null) {
						giftListAdapter.setDataSource(productList);
						giftListAdapter.notifyDataSetChanged();
					}
					break;
				}
			}
		}
	};
	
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
		return "我的礼品列表";
	}
	
	private class GiftListAdapter extends BaseAdapter {
		private  List<ProductBean> proList;
		private BitmapUtils bitmapUtils;
		private BitmapDisplayConfig config;

		public GiftListAdapter(List<ProductBean> prolist) {
			proList = prolist;
			// The cache folder is created if missing and its absolute path handed to BitmapUtils
			// as the disk cache for row pictures; config is a default BitmapDisplayConfig shared
			// by every display call.
			String imageCachePath = MyConst.CACHE_PATH + "/product_score_pic/";
			File sdCardDir = new File(imageCachePath);
			if (!sdCardDir.exists()) {
				sdCardDir.mkdirs();
			}
			bitmapUtils = new BitmapUtils(MyOrderListActivity.this, sdCardDir.getAbsolutePath());
			config = new BitmapDisplayConfig();
		}

		/**
		 * Replaces the reference without copying; the caller must then call notifyDataSetChanged
		 * for the list to redraw.
		 */
		public void setDataSource(List<ProductBean> array) {
			proList = array;
		}

		public int getCount() {
			return proList.size();
		}

		public Object getItem(int position) {
			// Returns the position itself rather than the ProductBean.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final ProductBean productBean = proList.get(position);
			final String goodsId = productBean.GoodsID;
			// Views are inflated and looked up only for new rows; recycled rows reuse the
			// ViewHolder kept in their tag.
			if (convertView == null) {
				convertView = View.inflate(MyOrderListActivity.this, R.layout.item_activity_gift, null);
				holder = new ViewHolder();
				holder.tv_item_subject = (TextView) convertView.findViewById(R.id.tv_item_subject);
				holder.tv_product_quantity = (TextView) convertView.findViewById(R.id.tv_product_quantity);
				holder.tv_need_scores = (TextView) convertView.findViewById(R.id.tv_need_scores);
				holder.product_pic = (ImageView) convertView.findViewById(R.id.product_pic);
				holder.tv_deal_state = (TextView) convertView.findViewById(R.id.tv_deal_state);
				holder.tv_deal_date = (TextView) convertView.findViewById(R.id.tv_deal_date);
				holder.tv_orig_price = (TextView) convertView.findViewById(R.id.tv_orig_price);
				// productData is set only when the row is first created, so on a recycled row it
				// still names the bean that row was built for, not the one bound below.
				holder.productData = productBean;
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_item_subject.setText(productBean.GoodsName);
			// With ExchangCount 5 the quantity label reads 限量5份; points and price are wrapped the
			// same way around ExchangePoints and GoodsPrice.
			holder.tv_product_quantity.setText("限量" + productBean.ExchangCount + "份");
			holder.tv_need_scores.setText(productBean.ExchangePoints + " 积分");
			holder.tv_orig_price.setText("￥" + productBean.GoodsPrice);
			holder.tv_deal_date.setText(productBean.CreateDate);
			// Loads SmallIconPath into the row's ImageView through bitmapUtils, using the disk
			// cache set up in the constructor.
			bitmapUtils.display(holder.product_pic, productBean.SmallIconPath, config);
			// Set on every bind so recycled rows keep the strike-through on the original price,
			// with anti-aliasing added alongside.
			holder.tv_orig_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
			// Only Status values "01", "02" and "03" set text. Any other value clears the
			// text the row already had.
			if ("01".equals(productBean.Status)) {
				holder.tv_deal_state.setText("兑换成功");
			}else if ("02".equals(productBean.Status)) {
				holder.tv_deal_state.setText("已发货");
			}else if ("03".equals(productBean.Status)) {
				holder.tv_deal_state.setText("已收货");
			}else {
				holder.tv_deal_state.setText("");
			}
			return convertView;
		}
		
		public final class ViewHolder {
			public TextView tv_item_subject;
			public TextView tv_product_quantity;
			public TextView tv_need_scores;
			public ImageView product_pic;
			public TextView tv_deal_state;
			public TextView tv_deal_date;
			public TextView tv_orig_price;
			public ProductBean productData;
		}

	}
}
