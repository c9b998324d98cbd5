/*
 * Builds and shows the app's dialogs: a plain message dialog, custom-view dialogs sized to a
 * fraction of the screen width, progress dialogs and their dismissal, and one- or two-button
 * prompts whose clicks go to an OnCallBackListener. Each custom-view method calls show() before
 * setting the window content, then resizes the window through its LayoutParams. Dialogs are
 * non-cancelable except where a cancelable flag is passed. The prompt dialogs do not dismiss
 * themselves on a click, so the caller closes them through the returned dialog.
 */
package cn.solretec.healthmanager.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solretec.healthmanager.R;

public class DialogUtil {

  /**
   * Builds a non-cancelable message dialog. With closeSelf true, its single button finishes ctx,
   * which must then be an Activity or the cast throws; otherwise OK opens the system Settings
   * screen and Cancel only closes the dialog.
   */
  public static void showDialog(final Context ctx, String msg, final boolean closeSelf) {
    AlertDialog.Builder b = new AlertDialog.Builder(ctx).setMessage(msg).setCancelable(false);
    if (closeSelf)
      b.setPositiveButton("确定", new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
          ((Activity) ctx).finish();
        }
      });
    else
      b.setPositiveButton("确定", new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface arg0, int arg1) {
          ctx.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
        }
      }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface arg0, int arg1) {

        }
      });
    AlertDialog dlg = b.create();
    dlg.show();
  }

  /**
   * Shows v as the whole dialog content at 5/6 of the screen width, e.g. 900 px on a 1080 px
   * display, with the height wrapping the content.
   */
  public static AlertDialog showDialog(Context ctx, View v, boolean cancelable) {
    AlertDialog dlg = new AlertDialog.Builder(ctx).setCancelable(cancelable).create();
    // show() runs before setContentView so that the dialog's own layout is already installed and
    // is then replaced by v.
    dlg.show();
    dlg.getWindow().setContentView(v);
    WindowManager.LayoutParams params = null;
    params = dlg.getWindow().getAttributes();
    WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
    params.width = wm.getDefaultDisplay().getWidth() * 5 / 6;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    dlg.getWindow().setAttributes(params);
    // Clearing FLAG_ALT_FOCUSABLE_IM lets text fields inside v bring up the soft keyboard.
    dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    return dlg;
  }

  /**
   * 开始进度条等待框
   * 
   * @param context
   * @param strTitle
   * @param strContent
   * @param progressDialog
   * @return
   */
  @SuppressWarnings("deprecation")
  public static ProgressDialog startProgressDialog(Context context, String strTitle, String strContent,
      ProgressDialog progressDialog) {
    // Reuses the caller's dialog when one is passed, so repeated calls update and reshow the same
    // instance; the returned dialog is the one to pass to endProgressDialog.
    if (progressDialog == null) {
      progressDialog = new ProgressDialog(context);
    }
    progressDialog.setTitle(strTitle);
    progressDialog.setCancelable(false);
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.setIcon(android.R.drawable.ic_dialog_info);
    progressDialog.setMessage(strContent);
    progressDialog.show();
    return progressDialog;
  }

  /**
   * 开始进度条等待框
   * 
   * @param context
   * @param layoutID
   * @param strContent
   * @return
   */
  public static AlertDialog startProgressDialog(Context context, int layoutID, String strContent) {
    // The layout must contain rl_catt_main with a background, tv_catt_dialogmsg and
    // gf_catt_gifview, or the lookups and calls below throw.
    LayoutInflater inflater = LayoutInflater.from(context);
    View v = inflater.inflate(layoutID, null);
    RelativeLayout main = (RelativeLayout) v.findViewById(R.id.rl_catt_main);
    // 128 out of 255 leaves the background about half transparent.
    main.getBackground().setAlpha(128);// 0~255透明度值
    TextView tvDialogMsg = (TextView) v.findViewById(R.id.tv_catt_dialogmsg);
    // A null or empty message keeps whatever text the layout defines.
    if (strContent != null && !"".equals(strContent)) {
      tvDialogMsg.setText(strContent);
    }
    ImageView ivProgress = (ImageView) v.findViewById(R.id.gf_catt_gifview);
    
    // Rotates the image one full turn around its centre every 1200 ms at constant speed, repeating
    // until endProgressDialog clears the animation.
    RotateAnimation animation = new RotateAnimation(0.0f,359.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
    LinearInterpolator lin = new LinearInterpolator();
    animation.setInterpolator(lin);
    animation.setDuration(1200);
    animation.setRepeatCount(animation.INFINITE);
    ivProgress.setAnimation(animation);
    
    AlertDialog dlg = new AlertDialog.Builder(context).setCancelable(false).create();
    dlg.show();
    dlg.getWindow().setContentView(v);
    WindowManager.LayoutParams params = null;
    params = dlg.getWindow().getAttributes();
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    // Sets the width to 4/5 of the screen, e.g. 864 px on a 1080 px display; the multiplication
    // happens before the integer division.
    params.width = wm.getDefaultDisplay().getWidth() * 4 / 5;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    dlg.getWindow().setAttributes(params);
    // Starts the rotation once the dialog is on screen.
    animation.startNow();
    return dlg;
  }

  /**
   * 取消进度条等待
   * 
   * @param alertDialog
   */
  public static void endProgressDialog(AlertDialog alertDialog) {
    if (alertDialog != null) {
      // Stops the rotation before dismissing. A dialog without that view is simply dismissed, and
      // a null dialog is ignored.
      ImageView ivProgress = (ImageView) alertDialog.findViewById(R.id.gf_catt_gifview);
      if (ivProgress != null) {
        ivProgress.clearAnimation();
      }
      alertDialog.dismiss();
    }
  }

  /**
   * 取消进度条等待
   * 
   * @param progressDialog
   */
  public static void endProgressDialog(ProgressDialog progressDialog) {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
  }

  /**
   * A versionId of 100 picks the parent layout and any other value the child layout; after a click
   * the dialog stays open until the listener or caller dismisses it.
   */
  public static AlertDialog showNetConnectionDialog(Context context, int versionId,
      final OnCallBackListener onCallBackListener) {
    LayoutInflater inflater = LayoutInflater.from(context);
    int layoutID;
    if (versionId == 100) {
      layoutID = R.layout.dialog_net_connect_parent;
    } else {
      layoutID = R.layout.dialog_net_connect_child;
    }
    View v = inflater.inflate(layoutID, null);
    AlertDialog dlg = new AlertDialog.Builder(context).setCancelable(false).create();
    dlg.show();
    dlg.getWindow().setContentView(v);
    WindowManager.LayoutParams params = null;
    params = dlg.getWindow().getAttributes();
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    params.width = wm.getDefaultDisplay().getWidth() * 5 / 6;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    dlg.getWindow().setAttributes(params);
    dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    TextView tvLeftBtn = (TextView) v.findViewById(R.id.tv_catt_dialog_left);
    TextView tvRightBtn = (TextView) v.findViewById(R.id.tv_catt_dialog_right);
    tvLeftBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        // Left clicks are dropped when CommonUtil.isFastDoubleClick reports a rapid repeat, while
        // right clicks are passed on every time.
        if (!CommonUtil.isFastDoubleClick()) {
          onCallBackListener.clickLeftButton();
        }
      }
    });
    tvRightBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        onCallBackListener.clickRightButton();
      }
    });
    return dlg;
  }

  /**
   * 下载更新或者重新下载
   * 
   * @param context
   * @param versionId
   * @param onCallBackListener
   * @return
   */
  public static AlertDialog showDownloadDialog(Context context, int versionId,
      final OnCallBackListener onCallBackListener) {
    // Uses the same layout choice, sizing and click handling as showNetConnectionDialog, with the
    // tip and both button texts replaced by a download prompt.
    LayoutInflater inflater = LayoutInflater.from(context);
    int layoutID;
    if (versionId == 100) {
      layoutID = R.layout.dialog_net_connect_parent;
    } else {
      layoutID = R.layout.dialog_net_connect_child;
    }
    View v = inflater.inflate(layoutID, null);
    AlertDialog dlg = new AlertDialog.Builder(context).setCancelable(false).create();
    dlg.show();
    dlg.getWindow().setContentView(v);
    WindowManager.LayoutParams params = null;
    params = dlg.getWindow().getAttributes();
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    params.width = wm.getDefaultDisplay().getWidth() * 5 / 6;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    dlg.getWindow().setAttributes(params);
    dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    TextView tvLeftBtn = (TextView) v.findViewById(R.id.tv_catt_dialog_left);
    TextView tvRightBtn = (TextView) v.findViewById(R.id.tv_catt_dialog_right);
    TextView tvTipsInfo = (TextView) v.findViewById(R.id.tv_tips_info);
    tvTipsInfo.setText("亲，有新版本哦，是否立即下载？");
    tvLeftBtn.setText("立即下载");
    tvRightBtn.setText("取消");
    tvLeftBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        if (!CommonUtil.isFastDoubleClick()) {
          onCallBackListener.clickLeftButton();
        }
      }
    });
    tvRightBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        onCallBackListener.clickRightButton();
      }
    });
    return dlg;
  }

  /**
   * 重新登录或者重新下载
   * 
   * @param context
   * @param strLeftBtn
   * @param strContent
   * @param onCallBackListener
   * @return
   */
  public static AlertDialog showReloginDialog(Context context, String strLeftBtn, String strContent,
      final OnCallBackListener onCallBackListener) {
    // Chooses the layout from version_id in the catt_config preferences; a missing value reads as
    // -1 and so selects the child layout.
    LayoutInflater inflater = LayoutInflater.from(context);
    SharedPreferences preferences = context.getSharedPreferences("catt_config", Context.MODE_PRIVATE);
    int versionID = preferences.getInt("version_id", -1);
    int layoutID;
    if (versionID == 100) {
      layoutID = R.layout.dialog_net_connect_parent;
    } else {
      layoutID = R.layout.dialog_net_connect_child;
    }
    View v = inflater.inflate(layoutID, null);
    // Stored in the static field so other code can reach the current relogin dialog; each call
    // replaces the previous reference.
    reloginDialog = new AlertDialog.Builder(context).setCancelable(false).create();
    reloginDialog.show();
    reloginDialog.getWindow().setContentView(v);
    WindowManager.LayoutParams params = null;
    params = reloginDialog.getWindow().getAttributes();
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    params.width = wm.getDefaultDisplay().getWidth() * 5 / 6;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    reloginDialog.getWindow().setAttributes(params);
    reloginDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    TextView tvLeftBtn = (TextView) v.findViewById(R.id.tv_catt_dialog_left);
    TextView tvRightBtn = (TextView) v.findViewById(R.id.tv_catt_dialog_right);
    // Only the left button is shown, and its clicks are not filtered by isFastDoubleClick.
    tvRightBtn.setVisibility(View.GONE);
    TextView tvTipsInfo = (TextView) v.findViewById(R.id.tv_tips_info);
    tvTipsInfo.setText(strContent);
    tvLeftBtn.setText(strLeftBtn);
    tvLeftBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        onCallBackListener.clickLeftButton();
      }
    });
    return reloginDialog;
  }

  /**
   * Holds the dialog from the latest showReloginDialog call; it is null until the first call and
   * is not cleared in this class.
   */
  public static AlertDialog reloginDialog = null;
}
