/*
 * Ruler widget made of a horizontal scroll view over a rule image, with numeric labels drawn into
 * a bitmap. The rule's width is measured once at construction and passed to the scroll view, so
 * scrollToParam and the scroll listener share one pixels-per-unit factor and map values and
 * offsets in opposite directions.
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

/*
 * 	水平滚动条
 */
public class HorizontalRulerView extends RelativeLayout {
	
	private HorizontalRulerScrollView rulerView;
	private Context context;	
	private int mWidth = 0;
	private int scrollTox;
	
	public HorizontalRulerView(Context paramContext) {
		super(paramContext);
		context = paramContext;
		initView(paramContext);
	}
	public HorizontalRulerView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		context = paramContext;
		initView(paramContext);
	}
	public HorizontalRulerView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
		context = paramContext;
		initView(paramContext);
	}

	private void initView(Context paramContext){
		LayoutInflater.from(paramContext).inflate(R.layout.horizontal_ruler_view, this);
		rulerView = (HorizontalRulerScrollView)findViewById(R.id.v_scroll2);
		View widthRuler = findViewById(R.id.v_rule2);
		mWidth = getViewWidth(widthRuler);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Reapplies the last target offset on each draw so the position from scrollToParam holds
		// through redraws.
		if(scrollTox>0){
			rulerView.scrollTo(scrollTox, 0);
		}
	}
	
	public void scrollToParam(int value){
		double param = mWidth / 30d / 10d;
		float dimension = context.getResources().getDimension(R.dimen.h_ruler_width);
		// Inverse of the scroll view's formula, plus 2 pixels: width 3000 gives param 10, so value
		// 21 with dimension 40 scrolls to 420 - 20 + 2 = 402, which reads back as 21.
		scrollTox = (int)Math.ceil( (value*param * 2 - dimension/2+2) );
		// Posting defers the smooth scroll to the view's message queue.
		rulerView.post(new Runnable() {
			public void run() {
				rulerView.smoothScrollTo(scrollTox, 0);
			}
		});
		Log.i("123", "scrollTo(x, 0) x:"+scrollTox);
	}
	
	
	public void showRuler() {
		// Thirty labels, 0 to 145 in steps of 5, are placed mWidth / 30 pixels apart.
		float f = mWidth / 30F;
		ImageView imageRule = (ImageView) findViewById(R.id.v_rule3);
		Bitmap localBitmap = Bitmap.createBitmap(mWidth, 60,
				Bitmap.Config.ARGB_8888);
		Canvas localCanvas = new Canvas(localBitmap);
		localCanvas.save(31);
		Paint localPaint = new Paint(33);
		localPaint.setColor(Color.BLACK);
		localPaint.setAntiAlias(true);
		localPaint.setStrokeWidth(2);
		{
			int dip2px = VerticalRulerView.dip2px(context, 14);
			localPaint.setTextSize(dip2px);
			
			float density = context.getResources().getDisplayMetrics().density;
			
			for (int l = 0; l < 30; ++l) {
				float add = 0;
				// Labels are shifted left, more for indexes 10 and up, and both shifts scale with
				// half the screen density.
				if (l < 10) {
					add = 15f *(density/2);
				} else {
					add = 20f *(density/2);
				}
				float draw = l * f - add;
				// The baseline depends on density, 60 above 2, 25 below 1.5 and 30 otherwise,
				// within the 60-pixel-tall bitmap.
				if (density > 2f) {
					localCanvas.drawText("" + l * 5, draw,
							60f, localPaint);
				} else if(density<1.5){
					localCanvas.drawText("" + l * 5, draw,
							25f, localPaint);
				}else {
					localCanvas.drawText("" + l * 5, draw,
							30f, localPaint);
				}

			}
			imageRule.setImageBitmap(localBitmap);
		}
	}

	public void setOnScrollChangedListener(OnScrollChangedListener paramOnScrollChangedListener) {
		rulerView.setOnScrollChangedListener(paramOnScrollChangedListener,mWidth);
	}

	
	private int getViewWidth(View paramView) {
		// Mode 0 is MeasureSpec.UNSPECIFIED, so the rule reports its natural width even before
		// layout.
		int i = View.MeasureSpec.makeMeasureSpec(0, 0);
		paramView.measure(i, i);
		return paramView.getMeasuredWidth();
	}
}
