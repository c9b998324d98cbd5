package cn.solretec.healthmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import cn.solretec.healthmanager.R;

/**
 * The contact list. In batch edit several rows can be chosen at once; a row deleted by its
 * adapter is reset once its exit animation has ended, so the list can reuse it. Outside batch
 * edit, a row swiped to the left shows its buttons (ll_catt_itemButtonContainer, which the
 * adapter keeps invisible), and swiped to the right hides them again.
 */
public class PhoneListView extends ListView {

	private float downX, downY;

	public PhoneListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBatchEdit(boolean batchEdit) {
		if (!batchEdit) {
			clearChoices();
		}
		setChoiceMode(batchEdit ? CHOICE_MODE_MULTIPLE : CHOICE_MODE_NONE);
	}

	/**
	 * Called after the adapter has dropped the row at position and played its exit animation on
	 * view.
	 */
	public void performDelete(View view, int position) {
		view.clearAnimation();
		requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && getChoiceMode() == CHOICE_MODE_NONE) {
			float dx = ev.getX() - downX;
			View row = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
			View buttons = row == null ? null : row.findViewById(R.id.ll_catt_itemButtonContainer);
			if (buttons != null && Math.abs(dx) > 3 * ViewConfiguration.get(getContext()).getScaledTouchSlop()
					&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				buttons.setVisibility(dx < 0 ? VISIBLE : INVISIBLE);
			}
		}
		return super.onTouchEvent(ev);
	}
}
