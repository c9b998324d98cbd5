package cn.solretec.healthmanager.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count badge at the top right corner of a target view. The target is moved into a
 * FrameLayout that takes its place and layout params in its parent, and the badge is laid over it.
 * The badge starts hidden; show() and hide() toggle it.
 */
public class BadgeView extends TextView {

	private GradientDrawable badgeBackground = new GradientDrawable();

	public BadgeView(Context context, View target) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		badgeBackground.setColor(Color.RED);
		badgeBackground.setCornerRadius(8 * density);
		setBackgroundDrawable(badgeBackground);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (16 * density));
		setPadding((int) (5 * density), 0, (int) (5 * density), 0);
		setVisibility(View.GONE);

		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, params);
		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));
	}

	public void setBadgeBackgroundColor(int color) {
		badgeBackground.setColor(color);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
