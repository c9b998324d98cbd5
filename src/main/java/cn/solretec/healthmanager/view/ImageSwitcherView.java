/*
 * A banner that shows advert images in a ViewPager, loads each one through BitmapUtils with a disk
 * cache, and advances pages on a timer. setDataResource builds one ImageView per advert, rebuilds
 * the dot row and installs a fresh MyPagerAdapter. With two or more adverts the adapter reports
 * Integer.MAX_VALUE pages and maps each position onto an advert by modulo, so paging runs on
 * without end. A single-thread scheduled executor fires MyRunnable, which posts a message to the
 * handler, so the page step happens on the thread that built the view, and the page listener then
 * moves the focused dot. Tapping an image starts the "cn.solretec.advertise" action with that
 * advert's link and title.
 */
package cn.solretec.healthmanager.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.bean.AdvertBarInfo;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ImageSwitcherView extends FrameLayout {

	private ArrayList<ImageView> imageViews;
	private LinearLayout ll_catt_dotContainer;
	public ViewPager viewPager;
	private LinearLayout.LayoutParams lp;
	private ScheduledExecutorService scheduledExecutor;
	/**
	 * Position whose dot is currently focused, so the next selection can turn that dot back to
	 * normal.
	 */
	private int oldPosition = 0;
	private int currentItem;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;
	private boolean executorStarted;
	private ScheduledFuture<?> switchTask;
	/**
	 * Page count the adapter reports: Integer.MAX_VALUE makes paging look endless, while one or no
	 * advert sets it to the real count.
	 */
	private int adapterCount = Integer.MAX_VALUE;
	private Context context;
	List<AdvertBarInfo> advertBars;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each tick moves to the page after the one shown.
			viewPager.setCurrentItem(++currentItem);
		}
	};

	public ImageSwitcherView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// The layout must be inflated before initDefault, which looks up the pager and dot
		// container inside it.
		LayoutInflater.from(context).inflate(R.layout.image_switcher, this);
		initDefault();
	}

	public ImageSwitcherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.image_switcher, this);
		initDefault();
	}

	public ImageSwitcherView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.image_switcher, this);
		initDefault();
	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.vp);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageSelected(int position) {
			// Keeping currentItem in step means the next timer tick continues from a page the user
			// swiped to, not from the last automatic one.
			currentItem = position;
			// Dots exist only once setDotIndicator has run with images; modulo maps the endless
			// position to a dot, e.g. with 3 adverts position 7 lights dot 1 and old position 6
			// dims dot 0.
			if (ll_catt_dotContainer.getChildCount() > 0) {
				((ImageView) ll_catt_dotContainer.getChildAt(position
						% (imageViews.size()))).setImageResource(R.drawable.imageswitch_dot_focused);
				((ImageView) ll_catt_dotContainer.getChildAt(oldPosition
						% (imageViews.size())))
						.setImageResource(R.drawable.imageswitch_dot_normal);
			}
			oldPosition = position;
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageScrollStateChanged(int arg0) {

		}

	};

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return adapterCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Nothing is removed here; the ImageViews stay in imageViews and instantiateItem detaches
		 * one from its old parent before adding it again.
		 */
		@Override
		public void destroyItem(ViewGroup viewPager, int position,
				Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup viewPager, int position) {
			ImageView imageView = null;
			if (advertBars != null)
			{
				// Positions reuse the per-advert views, e.g. with 3 adverts position 5 takes view
				// 2 and advert 2's image URL.
				imageView = imageViews.get(position
			 	% (imageViews.size()));
				String imageUrl = advertBars.get(position
						% (imageViews.size())).getImageUrl();
				bitmapUtils.display(imageView, imageUrl, config);
				// The same ImageView can serve two positions, and a view may have only one parent,
				// so it is taken out of the pager before being added back.
				if (imageView.getParent() != null)
				{
					ViewGroup p = (ViewGroup) imageView.getParent();
					p.removeView(imageView);
				}
			imageView.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v) {
					String webUrl;
					String title;
					// The target page comes from getOrientation and is sent as "webUrl" to the
					// "cn.solretec.advertise" action.
					webUrl = advertBars.get(position
							% (imageViews.size())).getOrientation();
					title = advertBars.get(position
							% (imageViews.size())).getTitle();
					Intent webIntent = new Intent("cn.solretec.advertise");
					webIntent.putExtra("webUrl", webUrl);
					webIntent.putExtra("title", title);
					context.startActivity(webIntent);
				}
				});
			}
			viewPager.addView(imageView);
			return imageView;
		}
	}

	/**
	 * Builds one normal dot per image with 6-pixel side margins and focuses the first, matching
	 * page 0.
	 */
	private void setDotIndicator(Context ctx) {
		ll_catt_dotContainer = (LinearLayout) findViewById(R.id.ll_catt_dotContainer);
		ll_catt_dotContainer.removeAllViews();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(6, 0, 6, 0);
		
		for (int i = 0; i < imageViews.size(); i++) {
			ImageView imageView = new ImageView(ctx);
			imageView.setImageResource(R.drawable.imageswitch_dot_normal);
			ll_catt_dotContainer.addView(imageView, i, lp);
		}
		if (imageViews.size() > 0)
			((ImageView) ll_catt_dotContainer.getChildAt(0))
					.setImageResource(R.drawable.imageswitch_dot_focused);
	}

	/**
	 * Null input is ignored; the list is kept by reference and read by the adapter and click
	 * handlers.
	 */
	public void setDataResource(List<AdvertBarInfo> advertBars) {
		if (advertBars != null) {
			this.advertBars = advertBars;
			imageViews.clear();
			for (int i = 0; i < advertBars.size(); i++) {
				ImageView iv = new ImageView(context);
				iv.setLayoutParams(lp);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				imageViews.add(iv);
			}
			// With several adverts positions restart at 0 and the timer is rescheduled to tick
			// after 4 seconds and then every 5; the old task is cancelled first so ticks do not
			// stack.
			if (imageViews.size() > 1) {
				adapterCount = Integer.MAX_VALUE;
				currentItem = 0;
				oldPosition = 0;
				setDotIndicator(context);
				viewPager.setAdapter(new MyPagerAdapter());
				if (switchTask != null)
					switchTask.cancel(false);
				switchTask = scheduledExecutor.scheduleAtFixedRate(new MyRunnable(), 4, 5, TimeUnit.SECONDS);
			} else {
				// With one or no advert the pager holds exactly that many pages, so no wrapping
				// occurs and no timer is scheduled here.
				adapterCount = imageViews.size();
				viewPager.setAdapter(new MyPagerAdapter());
			}
		}

	}

	private void initDefault() {
		// The banner height from resources fixes the height of every advert ImageView through lp.
		float barHeight = context.getResources().getDimension(R.dimen.height_of_banner);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int)(barHeight));
		imageViews = new ArrayList<ImageView>();
		// Images are cached in an ad_pic folder under MyConst.CACHE_PATH, created if absent;
		// banner_default shows while an image loads.
		String imageCachePath = MyConst.CACHE_PATH + "/ad_pic/";
		File sdCardDir = new File(imageCachePath);
		if (!sdCardDir.exists()) {
			sdCardDir.mkdirs();
		}
        bitmapUtils = new BitmapUtils(context,sdCardDir.getAbsolutePath());
		config = new BitmapDisplayConfig();
		config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.banner_default));
		// One background thread runs every scheduled tick, which is why ticks go through the
		// handler rather than touching the pager directly.
		scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
		initViewPager();
		setDotIndicator(context);
	}

	/**
	 * Runs on the executor thread and only posts a message with a 300 ms delay; the page change
	 * itself happens in handleMessage.
	 */
	private class MyRunnable implements Runnable {

		@Override
		public void run() {
			handler.sendMessageDelayed(new Message(), 300);
		}
	}

	/**
	 * Schedules a 2-second tick at most once, guarded by executorStarted.
	 */
	@Deprecated
	public void startSwitch() {
		if (!executorStarted) {
			scheduledExecutor.scheduleAtFixedRate(new MyRunnable(), 2, 2,
					TimeUnit.SECONDS);
			executorStarted = true;
		}
	}

	@Deprecated
	public void stopSwitch() {
		// Shutdown is final: the same executor rejects later scheduling, including the call in
		// setDataResource.
		if (scheduledExecutor != null) {
			scheduledExecutor.shutdown();
			executorStarted = false;
		}
	}

}
