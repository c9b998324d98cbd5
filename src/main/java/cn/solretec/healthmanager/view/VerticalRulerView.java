/*
 * Builds a vertical ruler from an inflated layout with a VerticalScrollView, maps a value to a
 * scroll offset and draws the labels 290 down to 10 onto a bitmap. The ruler's natural height is
 * measured at init and splits into 29 major steps of 10, so one value unit is that height divided
 * by 290. scrollToParam stores the offset, posts a scroll, and onDraw applies the stored offset
 * again on each pass.
 */
package cn.solretec.healthmanager.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.utils.CommonUtil;

/**
 * 竖直方向的尺子
 *
 */
public class VerticalRulerView extends RelativeLayout {

	private VerticalScrollView rulerView;
	/**
	 * Height of the visible window; half of it is subtracted so the chosen value lands in the
	 * middle.
	 */
	private float rulerHeight;
	/**
	 * 原始尺子高度
	 */
	private int mHeight = 0;

	private Context context;
	/**
	 * 设置滑动拖动条滚轮位于所在格尺的初始位置
	 */
	private int scrollToy;

	public VerticalRulerView(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}

	public VerticalRulerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}

	public VerticalRulerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView(context);
	}

	/**
	 * 初始化尺子
	 * 
	 * @param context
	 */
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.vertical_ruler_view, this);
		rulerView = (VerticalScrollView) findViewById(R.id.v_scroll);
		View longRuler = findViewById(R.id.v_rule);
		// Measured with UNSPECIFIED specs before layout, so this is the ruler's natural height.
		mHeight = getViewHeight(longRuler);
		rulerHeight = context.getResources().getDimension(
				R.dimen.v_ruler_height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Reapplied on every draw once an offset above 0 has been set.
		if (scrollToy > 0) {
			rulerView.scrollTo(0, scrollToy);
		}
	}
	
	public void scrollToParam(int position) {
		// Pixels per value unit. Example: mHeight = 2900 gives 2900 / 29 / 10 = 10 px.
		double unit = mHeight / 29.0 / 10;
		// Larger values scroll less, since 290 is at the top. Example: mHeight 2900, position 100,
		// rulerHeight 400 gives 2900 - 1000 - 200 = 1700.
		scrollToy = (int) Math.ceil(mHeight - position*unit - rulerHeight
				/ 2.0f);

		// Posted so the scroll runs after pending layout; the value is also kept for onDraw.
		rulerView.post(new Runnable() {

			@Override
			public void run() {
				rulerView.scrollTo(0, scrollToy);
			}
		});
		Log.i("123", "scrollTo(0, y) y:" + scrollToy);
	}

	public void showRuler() {
		View scrollView = findViewById(R.id.v_scroll);
		int scrollHeight = getViewHeight(scrollView);
		double unit = scrollHeight / 29.0 / 10;
		ImageView rule1Image = (ImageView) findViewById(R.id.v_rule1);
		// The bitmap is 50 dp wide and as tall as the measured scroll view.
		Bitmap rule1Bitmap = Bitmap.createBitmap(dip2px(context, 50), // 尺子的图片无所谓宽高
				scrollHeight, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(rule1Bitmap);
		canvas.save(Canvas.ALL_SAVE_FLAG);

		canvas.restore();
		// 创建画笔
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
		p.setColor(Color.BLACK);
		p.setAntiAlias(true);

		p.setStrokeWidth(2f);
		int textSize = dip2px(context, 14f);
		p.setTextSize(textSize);
		
		// 绘制刻度文字 290 到 10，文字基线偏移随像素密度不同
		float density = context.getResources().getDisplayMetrics().density;
		// i = 0 draws "290" at the top and i = 28 draws "10", stepping down by 10 units each time.
		for(int i = 0; i < 29; i ++){
			// Densities of 1.5 and below get a 7 px baseline offset; higher densities get 13 px.
			if (density <= 1.5) {
				canvas.drawText("" + ((29-i)*10), 0.0f,  7.0f + (float)(10*unit*i), p);
				
			} else {
				canvas.drawText("" + ((29-i)*10), 0.0f,  13.0f + (float)(10*unit*i), p);
			}
		}

		rule1Image.setImageBitmap(rule1Bitmap);
		int y = dip2px(context, 320);
		// Initial scroll uses 320 dp as the viewport height, halved by integer division.
		rulerView.scrollTo(0, (int)Math.ceil(scrollHeight - mHeight * unit - y / 2));
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		// The measured ruler height is passed to the scroll view along with the listener.
		rulerView.setOnScrollChangedListener(listener, mHeight);

	}

	/**
	 * 根据手机的像素密度从 dip 的单位 转成为 px
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel. Example: 10 dp at density 1.5 gives 15 + 0.5, truncated to
		// 15.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Measures with UNSPECIFIED specs, giving the view's natural width whatever the parent allows.
	 */
	private int getViewWidth(View v) {
		final int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		final int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		v.measure(widthMeasureSpec, heightMeasureSpec);
		return v.getMeasuredWidth();
	}

	private int getViewHeight(View v) {
		final int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		final int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		v.measure(widthMeasureSpec, heightMeasureSpec);
		return v.getMeasuredHeight();
	}
}
