package cn.solretec.healthmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A grid item whose chosen state is its selected state.
 */
public class MyTextView extends TextView {

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isChosed() {
		return isSelected();
	}
}
