/*
 * Shows the user agreement screen, using the child layout when version_id is 101 and the parents
 * layout otherwise. It hides the right title button and closes on the left title button or the
 * Back key.
 */
package cn.solretec.healthmanager.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.solretec.healthmanager.R;

/**
* 协议界面 
 */
public class StatementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	if(version_id == 101){
    		setContentView(R.layout.activity_statement);
    	}else{
    		setContentView(R.layout.activity_statement_parents);
    	}
        // Both layouts must contain these title ids, because findViewById would return null and
        // the following calls would throw.
        findViewById(R.id.tv_catt_right).setVisibility(View.GONE);
        TextView tv_title = (TextView) findViewById(R.id.tv_catt_title);
        tv_title.setText("用户协议");
        
        findViewById(R.id.tv_catt_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        finish();
    }

    @Override
    public String setPageName() {
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back finishes the activity and returns false, so the event is not reported as consumed.
        // All other keys go to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }else{
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

}
