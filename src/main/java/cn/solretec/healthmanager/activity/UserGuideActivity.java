/*
 * Shows five full-screen guide pages in a ViewPager above a row of dot indicators. The last page
 * carries a start button that opens registration with show_to_login set. onCreate first builds the
 * page views, then sizes the dot array from them, inflates the pager layout and adds one dot per
 * page, then sets the content, adapter and page-change listener. The adapter serves the prebuilt
 * views from pageViews, and the listener moves the focused dot to the selected page. The page art
 * is the child set for version_id 101 and the parent set otherwise.
 */
package cn.solretec.healthmanager.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.solretec.healthmanager.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class UserGuideActivity extends BaseActivity {
    private ViewPager viewPager;
    
    private ViewGroup viewPictures; 

    private ViewGroup viewPoints; 
    
    /**
     * One dot per guide page, with the same index as pageViews.
     */
    private ImageView[] imageViews;
    
    /**
     * After the loop in onCreate this holds only the last dot created.
     */
    private ImageView imageView; 
    
    private ArrayList<View> pageViews;

    /**
     * Holds only the most recently decoded image, the fifth page, which is the one onDestroy
     * recycles.
     */
    private Bitmap bitmap = null;
    private BitmapDrawable bd = null;
    protected void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which comes later in this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	LayoutInflater inflater = getLayoutInflater();
    	initViewPagers(inflater);
    	// Must follow initViewPagers because it reads pageViews, which holds five views at this
    	// point.
    	imageViews = new ImageView[pageViews.size()];

    	viewPictures = (ViewGroup)inflater.inflate(R.layout.acitivty_guide_viewpagers,null);
    	viewPager = (ViewPager)viewPictures.findViewById(R.id.guidePagers);
    	// ViewPager raises any limit below 1 to 1, so the neighbouring pages are still kept.
    	viewPager.setOffscreenPageLimit(0);//高层视野外的缓存数量
    	viewPoints = (ViewGroup)viewPictures.findViewById(R.id.viewPoints);

    	for(int i=0; i<pageViews.size(); i++) {
    		imageView = new ImageView(this);
    		// Each dot wraps its drawable, and the 5-pixel side padding spaces the dots apart.
    		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    		imageView.setPadding(5, 0, 5, 0);
    		imageViews[i] = imageView;
    		// Dot 0 starts focused to match the pager's initial page 0.
    		if(i == 0) {
    			imageViews[i].setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
    		} else {
    			imageViews[i].setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_unfocused));
    		}
    		viewPoints.addView(imageViews[i]);
    	}

    	setContentView(viewPictures);
    	viewPager.setAdapter(new NavigationPageAdapter());
    	viewPager.setOnPageChangeListener(new NavigationPageChangeListener());
    }
    /**
     *  初始化ViewPager
     * @param inflater
     */
    private void initViewPagers(LayoutInflater inflater) {  
    	
    	
    	int res1, res2, res3, res4, res5;
    	// 101 selects the child art, and any other value selects the parent art.
    	if(version_id == 101){
    		res1 = R.drawable.child_viewpager1 ;
    		res2 = R.drawable.child_viewpager2 ;
    		res3 = R.drawable.child_viewpager3 ;
    		res4 = R.drawable.child_viewpager4 ;
    		res5 = R.drawable.child_viewpager5 ;
    	}else{
    		res1 = R.drawable.parent_viewpager1 ;
    		res2 = R.drawable.parent_viewpage2 ;
    		res3 = R.drawable.parent_viewpage3 ;
    		res4 = R.drawable.parent_viewpage4 ;
    		res5 = R.drawable.parent_viewpage5 ;
    	}
        pageViews = new ArrayList<View>();
        // All five pages inflate the same item layout and differ only in the background bitmap.
        View view = inflater.inflate(R.layout.activity_guide_viewpager_item, null);
        RelativeLayout ll1 = (RelativeLayout) view.findViewById(R.id.ll_catt_viewpager);
        bitmap = readBitMap(res1);
        bd = new BitmapDrawable(bitmap);
        ll1.setBackgroundDrawable(bd);
        pageViews.add(view);
        
        view = inflater.inflate(R.layout.activity_guide_viewpager_item, null);
        RelativeLayout ll2 = (RelativeLayout) view.findViewById(R.id.ll_catt_viewpager);
        bitmap = readBitMap(res2);
        bd = new BitmapDrawable(bitmap);
        ll2.setBackgroundDrawable(bd);
        pageViews.add(view);
        
        view = inflater.inflate(R.layout.activity_guide_viewpager_item, null);
        RelativeLayout ll3 = (RelativeLayout) view.findViewById(R.id.ll_catt_viewpager);
        bitmap = readBitMap(res3);
        bd = new BitmapDrawable(bitmap);
        ll3.setBackgroundDrawable(bd);
        pageViews.add(view);
        
        view = inflater.inflate(R.layout.activity_guide_viewpager_item, null);
        RelativeLayout ll4 = (RelativeLayout) view.findViewById(R.id.ll_catt_viewpager);
        bitmap = readBitMap(res4);
        bd = new BitmapDrawable(bitmap);
        ll4.setBackgroundDrawable(bd);        
        pageViews.add(view);
        
        view = inflater.inflate(R.layout.activity_guide_viewpager_item, null);
        RelativeLayout ll5 = (RelativeLayout) view.findViewById(R.id.ll_catt_viewpager);
        bitmap = readBitMap(res5);
        bd = new BitmapDrawable(bitmap);
        ll5.setBackgroundDrawable(bd);
        // Only the fifth page shows its start button, and its click goes through onClick to
        // startbutton.
        View startbutton = view.findViewById(R.id.tv_catt_startbutton);
        startbutton.setVisibility(View.VISIBLE);
        startbutton.setOnClickListener(this);
        pageViews.add(view);

    } 

    /**
     * 释放使用的图片资源
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Recycles only the bitmap held in the field, and skips it if it was never decoded or is
    	// already recycled.
    	if(bitmap != null && !bitmap.isRecycled()){
    		bitmap.recycle();
    	}   	
		System.gc();

    }
    
    /**
     * Decodes a raw drawable resource as RGB_565, which uses 2 bytes per pixel instead of 4 for
     * ARGB_8888. It returns null if the data cannot be decoded. The stream is closed in finally
     * even when decoding throws, and close errors are ignored.
     */
    public Bitmap readBitMap(int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
     }
    
    
    /**
     * Opens registration with show_to_login set to true, then finishes so Back does not return to
     * the guide.
     */
    public void startbutton(View v)  { 
    	Intent i = new Intent(UserGuideActivity.this, RegistActivity.class);
    	i.putExtra("show_to_login",true);
    	startActivity(i);
    	finish();

    }
    
    /**
     * Serves the prebuilt page views, adding a view to the pager on instantiate and removing it on
     * destroy.
     */
    class NavigationPageAdapter extends PagerAdapter {

  		@Override
  		public int getCount() {
  			return pageViews.size();
  		}

  		@Override
  		public boolean isViewFromObject(View view, Object object) {
  			// Each page's key object is the view itself, so comparing identity is enough.
  			return view == object;
  		}

  		@Override
  		public Object instantiateItem(View container, int position) {
  			
  			((ViewPager)container).addView(pageViews.get(position));
  			// Returns the view as its own key so isViewFromObject can match it.
  			return pageViews.get(position);
  		}

  		@Override
  		public void destroyItem(View container, int position, Object object) {
  			((ViewPager)container).removeView(pageViews.get(position));
  		}
  	}
  	
  	//指引页面更改事件监听器
  	class NavigationPageChangeListener implements ViewPager.OnPageChangeListener {

  		@Override
  		public void onPageScrolled(int arg0, float arg1, 
  				int arg2) {
  		}

  		@Override
  		public void onPageScrollStateChanged(int arg0) {
  		}

  		@SuppressWarnings("deprecation")
		@Override
  		public void onPageSelected(int position) {

  			// Sets each dot focused, then switches back every dot except the selected one. For
  			// position 2, dot 2 stays focused and dots 0, 1, 3 and 4 become unfocused.
  			for(int i=0; i<imageViews.length; i++) {
  				imageViews[i].setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
  				if(position != i) {
  					imageViews[i].setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_unfocused));
  				}
  			}
  		}
  	}

    @Override
    public void onClick(View view) {
    	startbutton(view);
    }

    @Override
    public String setPageName() {
    	// Version 100 reports the elderly-version guide name, and any other value reports the
    	// child-version name.
    	String pageName = version_id == 100 ? "老人版引导页":"子女版引导页";
        return pageName;
    }
}
