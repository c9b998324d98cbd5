package cn.solretec.healthmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * The contact list. In batch edit several rows can be chosen at once; a row deleted by its
 * adapter is reset once its exit animation has ended, so the list can reuse it.
 */
public class PhoneListView extends ListView {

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
}
