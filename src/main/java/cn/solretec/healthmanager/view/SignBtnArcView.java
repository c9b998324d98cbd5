/*
 * Draws a round sign-in button as ring arcs with a score in the middle, and animates the arc's
 * sweep. A status field selects among three drawings: touch-down switches to pressed, cancel to
 * normal, and touch-up or setCurStatus to disabled or a given state. Each state change resets the
 * sweep and registers a one-time pre-draw listener, which starts a background thread. That thread
 * waits 300 ms, then adds 3.6 degrees every 15 ms until 360 and posts a redraw after each step.
 * The animThread field marks the single thread allowed to advance the sweep; starting a new one
 * interrupts and replaces the old one under the view's lock.
 */
package cn.solretec.healthmanager.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import cn.solretec.healthmanager.R;

public class SignBtnArcView extends View {

	private Paint paint_dark, paint_red, paint_grey, paint_text,
			paint_midColor;
	private RectF rectf, darkRectf;
	/**
	 * Sweep angle in degrees from 0 to 360, written by the animation thread and read by onDraw on
	 * the UI thread.
	 */
	private volatile float arc_y = 0;
	/** The animation thread currently allowed to advance the sweep */
	private volatile Thread animThread;
	private int colorRed = Color.parseColor("#f16c50");
	private int greyColor = Color.parseColor("#d4d4d4");
	/** 控件状态 1.默认 2.按钮被按下 3.按钮变灰 */
	private int status = 1;

	/** 按钮可正常点击 */
	public static final int NORMAL = 1;
	/** 按钮被按下 */
	private static final int PRESSED = 2;
	/** 按钮失效 */
	public static final int DISABLED = 3;

	/** 保存今日签到和明日签到的积分 */
	private int todayScore, tommorowScore;
	/**
	 * Base unit for all geometry: the view is 14.5 units square, rings are 0.7 units thick, and
	 * the text is centred at 7 units.
	 */
	private float btn_size;

	/**
	 * Only this constructor sets the scores; the XML constructors leave both at 0.
	 */
	public SignBtnArcView(Context context, int todayScore, int tommorowScore) {
		super(context);
		this.todayScore = todayScore;
		this.tommorowScore = tommorowScore;
		init();
	}

	public SignBtnArcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SignBtnArcView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		
		btn_size = getResources().getDimension(R.dimen.sign_up_btn_size);
		
		// Each gradient runs diagonally over 13 units and repeats beyond that.
		Shader shaderred = new LinearGradient(0, 0, btn_size * 13, btn_size * 13,
				new int[] { colorRed, Color.WHITE }, null,
				Shader.TileMode.REPEAT); // 一个材质,打造出一个线性梯度沿著一条线。
		Shader shadergrey = new LinearGradient(0, 0, btn_size * 13,  btn_size* 13,
				new int[] { Color.parseColor("#e2e2e2"), Color.WHITE }, null,
				Shader.TileMode.REPEAT); // 一个材质,打造出一个线性梯度沿著一条线。
		Shader shaderdark = new LinearGradient(0, 0, btn_size * 13,  btn_size* 13,
				new int[] { Color.WHITE, greyColor }, null,
				Shader.TileMode.REPEAT); // 一个材质,打造出一个线性梯度沿著一条线。

		paint_dark = new Paint();
		paint_dark.setAntiAlias(true);
		paint_dark.setStrokeWidth(1.5f);
		paint_dark.setStyle(Paint.Style.STROKE);// 设置空心
		paint_dark.setShader(shaderdark);

		paint_red = new Paint();
		paint_red.setAntiAlias(true);
		paint_red.setStrokeWidth( 0.7f*btn_size);
		paint_red.setStyle(Paint.Style.STROKE);// 设置空心
		paint_red.setShader(shaderred);

		paint_midColor = new Paint();
		paint_midColor.setAntiAlias(true);
		paint_midColor.setColor(Color.GREEN);
		paint_midColor.setStrokeWidth( 0.7f*btn_size);
		paint_midColor.setStyle(Paint.Style.STROKE);// 设置空心

		paint_grey = new Paint();
		paint_grey.setAntiAlias(true);
		paint_grey.setStrokeWidth( 0.7f*btn_size);
		paint_grey.setStyle(Paint.Style.STROKE);// 设置空心
		paint_grey.setShader(shadergrey);

		paint_text = new Paint();
		paint_text.setAntiAlias(true);
		paint_text.setTextAlign(Paint.Align.CENTER);
		paint_text.setStyle(Paint.Style.STROKE);// 设置空心

		rectf = new RectF();
		// Outer ring box from 0.5 to 13.5 units; half of the 0.7-unit stroke stays inside the
		// 14.5-unit view.
		rectf.set( 0.5f*btn_size,  0.5f*btn_size, btn_size*(13.5f),  btn_size*(13.5f));

		darkRectf = new RectF();
		// The thin inner ring sits just inside the thick ring's box.
		darkRectf.set(btn_size*0.88f,  btn_size*0.88f,  btn_size*13.15f,  btn_size*13.15f);
		
		// 设置宽高
		setLayoutParams(new ViewGroup.LayoutParams((int)( btn_size*(14.5f)), (int)( btn_size*(14.5f))));
		// The animation starts on the next pre-draw, not during construction.
		initOnPreDrawListener();
	}

	private void initOnPreDrawListener() {
		getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// The Runnable starts its own thread in its constructor.
				new thread();
				getViewTreeObserver().removeOnPreDrawListener(this);
				// The listener removes itself so it fires once; returning false cancels this one
				// draw pass.
				return false;
			}
		});
	}

	private void stopAnimation() {
		// Same lock the thread holds when adding a step, so a stopped thread cannot add a step
		// after being cleared.
		synchronized (this) {
			if (animThread != null) {
				animThread.interrupt();
				animThread = null;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Only the three known values draw; any other status leaves the view blank.
		switch (status) {
		case NORMAL:
			drawNormalBtn(canvas);
			break;

		case PRESSED:
			drawPressedBtn(canvas);
			break;

		case DISABLED:
			drawDisableBtn(canvas);
			break;
		}

	}

	private void drawPressedBtn(Canvas canvas) {
		// The pressed state shows the sweep as it stands, in plain green.
		canvas.drawArc(rectf, -90, arc_y, false, paint_midColor);

		paint_text.setColor(colorRed);
		paint_text.setTextSize( btn_size*5);
		// The text paint is centre-aligned, so x = 7 units centres the score horizontally.
		canvas.drawText(todayScore + "", btn_size*7, btn_size*7.75f, paint_text);
		paint_text.setTextSize( btn_size*1.2f);
		canvas.drawText("今日签到积分+", btn_size*7, btn_size*9.75f, paint_text);
	}

	private void drawDisableBtn(Canvas canvas) {
		// Full red ring first; the grey arc then covers it from the top, going counterclockwise.
		// Example: arc_y = 90 greys the top-left quarter.
		canvas.drawArc(rectf, -90, 360, false, paint_red);
		canvas.drawArc(rectf, 270, (-arc_y), false, paint_grey);

		canvas.drawArc(darkRectf, -90, 360, false, paint_dark);

		paint_text.setColor(greyColor);

		paint_text.setTextSize( btn_size*5);
		canvas.drawText(tommorowScore + "", btn_size*7, btn_size*7.75f, paint_text);
		paint_text.setTextSize( btn_size*1.2f);
		canvas.drawText("明天签到积分+", btn_size*7, btn_size*9.75f, paint_text);
	}

	private void drawNormalBtn(Canvas canvas) {
		canvas.drawArc(rectf, -90, arc_y, false, paint_red);

		paint_text.setColor(colorRed);
		paint_text.setTextSize( btn_size*5);
		canvas.drawText(todayScore + "", btn_size*7, btn_size*7.75f, paint_text);
		paint_text.setTextSize( btn_size*1.2f);
		canvas.drawText("今日签到积分+", btn_size*7, btn_size*9.75f, paint_text);

		canvas.drawArc(darkRectf, -90, 360, false, paint_dark);
	}

	/**
	 * 设置当前按钮状态NORMAL or DISABLE
	 * 
	 * @param status
	 *            参数说明：NORMAL, DISABLED
	 */
	public void setCurStatus(int status) {
		// Any status resets the sweep to 0 and replays the animation from the next pre-draw.
		this.status = status;
		stopAnimation();
		arc_y = 0;
		initOnPreDrawListener();
		invalidate();
	}

	/**
	 * 触摸按钮方法
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled button ignores state changes and only passes the event to the base class.
		if (status == DISABLED) {// 如果按钮处于失效状态，则不处理触摸状态变化
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Pressing only redraws; a running sweep goes on.
			status = PRESSED;
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			status = NORMAL;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// Releasing disables the button and restarts the sweep, so grey grows over the red
			// ring.
			status = DISABLED;
			stopAnimation();
			arc_y = 0;
			initOnPreDrawListener();
			invalidate();
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Each instance owns one thread and runs until the sweep is full or another thread takes its
	 * place.
	 */
	class thread implements Runnable // 创建一个类并实现Runnable 接口
	{
		private Thread thread;
		private int state = 0;

		public thread() {
			thread = new Thread(this);
			// Stopping the old thread and taking the slot happen under one lock, so only one
			// thread is current at a time.
			synchronized (SignBtnArcView.this) {
				stopAnimation();
				animThread = thread;
			}
			thread.start(); // 此线程立即开始
		}

		public void run() {
			while (true) {
				// A replaced thread leaves the loop on its next pass.
				if (animThread != thread) {
					break;
				}
				switch (state) {
				case 0:
					try {
						// Waits 300 ms before the first step; an interrupt here is swallowed and
						// the check above ends the loop.
						Thread.sleep(300);
						state = 1;
					} catch (InterruptedException e) {
					}
					break;

				case 1:
					try {
						// 100 steps of 3.6 degrees at about 15 ms each take about 1.5 s after the
						// initial delay.
						Thread.sleep(15);
						synchronized (SignBtnArcView.this) {
							if (animThread != thread) {
								return;
							}
							arc_y += 3.6f;
						}
						// postInvalidate is used because this runs off the UI thread.
						postInvalidate();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;

				}

				// Stops once the sweep reaches a full circle.
				if (arc_y >= 360) {
					break;
				}
			}
		}

	}

}
