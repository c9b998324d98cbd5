/*
 * Shows and edits a user's contact list in one of two modes chosen by version_id. With 100 it
 * reads and writes contacts in a local content provider and shows them in a grid through
 * PhoneBookParentAdapter. With any other value it loads them from a web service into a list
 * through PhoneBookChildAdapter, and adds or deletes them by further requests. Web replies come
 * back through mPostListener, keyed by the request-type codes. bookItems is the list both adapters
 * display, and isEditing tracks the delete mode across buttons, the back key and server replies.
 * The contact data is synced on both resume and pause.
 */
package cn.solretec.healthmanager.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solretec.healthmanager.HealthApplication;
import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.bean.PhoneBook;
import cn.solretec.healthmanager.dataprocess.SyncUserData;
import cn.solretec.healthmanager.utils.AdapterCallBackListener;
import cn.solretec.healthmanager.utils.AsyncWebRequest;
import cn.solretec.healthmanager.utils.CommonUtil;
import cn.solretec.healthmanager.view.VerticalRulerView;
import cn.solretec.healthmanager.utils.DateFormatUtils;
import cn.solretec.healthmanager.utils.DialogUtil;
import cn.solretec.healthmanager.utils.LogUtil;
import cn.solretec.healthmanager.utils.OnPostListener;
import cn.solretec.healthmanager.view.PhoneBookChildAdapter;
import cn.solretec.healthmanager.view.PhoneBookParentAdapter;
import cn.solretec.healthmanager.view.PhoneListView;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PhoneBookActivity extends BaseActivity {

    /**
     * The grid is used only when version_id is 100, and the list only in the other mode; the field
     * for the unused mode stays null.
     */
    private GridView gv_catt_contact_list;
    private PhoneListView lv_catt_contact_list;
    /**
     * The list the adapter displays. In list mode it is changed only with clear/addAll/add, so the
     * adapter keeps the same instance. In grid mode initView swaps it once for the database
     * result, before the adapter is built.
     */
    private List<PhoneBook> bookItems = new ArrayList<PhoneBook>();
    private PhoneBookChildAdapter phoneBookChildAdapter;
    private PhoneBookParentAdapter phoneBookParentAdapter;
    private TextView tv_catt_edit, tv_catt_noContact,tv_catt_right ;
    private RelativeLayout rl_bottom_button;
    private EditText et_catt_contactName, et_catt_contactNum;
    private AlertDialog alertDialog;
    private RelativeLayout rl_catt_progress;
    private ImageView progressView;
    /**
     * Holds the last parsed GetContactInfo reply. It is null after a parse failure.
     */
    List<PhoneBook> phoneBookList = null;
    /**
     * Flipped by the edit buttons, the back key and every batch-save reply. Each flip has to match
     * a show or hide of the delete buttons, or the UI and the flag drift apart.
     */
    private boolean isEditing = false;
    /**
     * The contact built by the add dialog in list mode. It is added to bookItems only after the
     * server confirms the save.
     */
    private PhoneBook phoneBook = null;
    /**
     * Read from the intent only in list mode, to title the page with the owner's name.
     */
    private String hisName;
    /**
     * Given to the child adapter, which calls it when there is no data left to show.
     */
    AdapterCallBackListener callBackListener = new AdapterCallBackListener() {
        /**
         * 数据为空时给出提示
         */
        @Override
        public void doCallBack() {
            tv_catt_noContact.setVisibility(View.VISIBLE);
            if (version_id == 100) {
                tv_catt_right.setVisibility(View.GONE);
            } else {
                tv_catt_edit.setVisibility(View.GONE);
                lv_catt_contact_list.setVisibility(View.GONE);
            }
        }

    };
    /**
     * Routes web replies by the request-type code that was passed as the second row of the execute
     * arguments.
     */
    private OnPostListener mPostListener = new OnPostListener() {

        @Override
        public void onPost(String result, int requestTpye, Context activity) {
            super.onPost(result, requestTpye, PhoneBookActivity.this);
            switch (requestTpye) {
                // The progress overlay is hidden on the first reply, whatever the outcome. A null
                // result means no reply, so a toast is shown and the current list is left as it
                // is.
                case GET_USER_PHONE_BOOK: {
                    rl_catt_progress.setVisibility(View.GONE);
                    if (result == null) {
                        CommonUtil.showToast("服务器连接异常", Toast.LENGTH_SHORT);
                        break;
                    }
                    try {
                        phoneBookList = JSONArray.parseArray(result, PhoneBook.class);
                    } catch (Exception e) {
                        phoneBookList = null;
                        LogUtil.info(PhoneBook.class, "把结果转换为PhoneBook时出现异常:" + e.toString());
                        e.printStackTrace();
                    }
                    // A parse failure and an empty array take the same path: the list is cleared
                    // and the no-contact text shown.
                    if (phoneBookList != null && phoneBookList.size() > 0) {
                        bookItems.clear();
                        bookItems.addAll(phoneBookList);
                        tv_catt_edit.setVisibility(View.VISIBLE);
                        lv_catt_contact_list.setVisibility(View.VISIBLE);
                        tv_catt_noContact.setVisibility(View.GONE);
                    } else {
                        bookItems.clear();
                        tv_catt_edit.setVisibility(View.GONE);
                        lv_catt_contact_list.setVisibility(View.GONE);
                        tv_catt_noContact.setVisibility(View.VISIBLE);
                    }
                    tv_catt_right.setVisibility(View.VISIBLE);
                    phoneBookChildAdapter.notifyDataSetChanged();

                    break;
                }
                // The reply is read as an integer. 0 means the save failed, and any other value
                // appends the pending contact so the list updates without another fetch.
                case ADD_USER_PHONE_BOOK: {
                    if (result == null) {
                        CommonUtil.showToast("服务器连接异常", Toast.LENGTH_SHORT);
                        break;
                    }

                    if (Integer.parseInt(result) == 0) {
                        CommonUtil.showToast("增加失败", Toast.LENGTH_SHORT);
                    } else {
                        if (phoneBook != null) {
                            bookItems.add(phoneBook);
                            lv_catt_contact_list.setVisibility(View.VISIBLE);
                            phoneBookChildAdapter.notifyDataSetChanged();
                        }
                        if(bookItems!=null&&bookItems.size()!=0){
                            tv_catt_edit.setVisibility(View.VISIBLE);
                            tv_catt_noContact.setVisibility(View.GONE);

                        }
                    }
                    break;
                }
                // Editing mode ends before the result is checked, so even a failed or missing
                // reply leaves editing. All three outcomes refetch the list, which brings back
                // rows the user marked but the server did not delete.
                case BATCH_SAVE_USER_PHONE_BOOK: {
                    phoneBookChildAdapter.hideAllDeleteBtn();
                    isEditing = !isEditing;
                    rl_bottom_button.setVisibility(View.GONE);

                    if (result == null) {
                        CommonUtil.showToast("服务器连接异常", Toast.LENGTH_SHORT);
                        getUserPhoneBook();
                        break;
                    }

                    if (Integer.parseInt(result) == 0) {
                        CommonUtil.showToast("修改失败", Toast.LENGTH_SHORT);
                        getUserPhoneBook();
                        break;
                    } else {
                        getUserPhoneBook();
                        CommonUtil.showToast("修改成功", Toast.LENGTH_SHORT);
                        break;
                    }
                }
            }
        }
    };
    /**
     * These codes travel with each request and come back as requestTpye in onPost.
     */
    private static final int GET_USER_PHONE_BOOK = 100;
    private static final int BATCH_SAVE_USER_PHONE_BOOK = 101;
    private static final int ADD_USER_PHONE_BOOK = 102;
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // version_id picks the layout, and with it which set of views initView will find.
        if (version_id == 100) {
            setContentView(R.layout.activity_phone_book);
        } else {
            this.setContentView(R.layout.activity_phone_book_child);
            hisName = this.getIntent().getStringExtra("hisName");
        }
        initView();
        // Records in shared preferences that the phone book has been opened.
        sharedPref.edit().putBoolean("isPhoneBookUsed", true).commit();
    }

    private void initView() {
        tv_catt_noContact = findViewById(R.id.tv_catt_noContact);

        findViewById(R.id.tv_catt_left).setOnClickListener(this);
        TextView tv_catt_title = findViewById(R.id.tv_catt_title);
        tv_catt_title.setText("我的电话本");
        if(hisName!=null){
            tv_catt_title.setText(hisName+"的电话本");
        }
        tv_catt_right = findViewById(R.id.tv_catt_right);
        findViewById(R.id.bt_catt_addContact).setOnClickListener(this);

        tv_catt_right.setOnClickListener(this);
        // Grid mode: the right button becomes the edit/done toggle, and contacts come from the
        // local provider.
        if (version_id == 100) {
            Drawable dfirst = getResources().getDrawable(R.drawable.line_vertical_login_parent);
            dfirst.setBounds(0, 0, dfirst.getIntrinsicWidth(), dfirst.getIntrinsicHeight());;
            tv_catt_right.setCompoundDrawables(dfirst,null,null,null);
            tv_catt_right.setCompoundDrawablePadding(VerticalRulerView.dip2px(this, 5));
            tv_catt_right.setText("编辑");
            // Must run before the adapter is built, because the adapter receives this list
            // reference.
            bookItems = getBookItems();
            if(bookItems!=null&&bookItems.size()!=0){
                tv_catt_noContact.setVisibility(View.GONE);
            }else{
                tv_catt_right.setVisibility(View.GONE);
            }
            gv_catt_contact_list = findViewById(R.id.gv_catt_contact_list);
            // The screen width in pixels is passed to the parent adapter.
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            int width = metric.widthPixels; // 屏幕宽度（像素）
            phoneBookParentAdapter = new PhoneBookParentAdapter(PhoneBookActivity.this, cbl, bookItems, width);
            gv_catt_contact_list.setAdapter(phoneBookParentAdapter);
        } else {
            // List mode: a spacer header view with the item-top margin height and the child
            // background colour is added above the rows.
            lv_catt_contact_list = findViewById(R.id.lv_catt_contact_list);
            view = new View(this);
            view.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, (int) this.getResources()
                    .getDimension(R.dimen.authot_item_margin_top)));
            lv_catt_contact_list.addHeaderView(view);
            rl_catt_progress = findViewById(R.id.rl_catt_main);
            progressView = findViewById(R.id.gf_catt_gifview);
            // The progress animation runs until the GET_USER_PHONE_BOOK reply hides
            // rl_catt_progress.
            CommonUtil.startPageProgress(PhoneBookActivity.this, progressView);
            view.setBackgroundColor(this.getResources().getColor(
                    R.color.main_bg_child));
            rl_bottom_button = findViewById(R.id.rl_bottom_button);
            tv_catt_edit = findViewById(R.id.tv_catt_edit);
            tv_catt_edit.setOnClickListener(this);


            // The owner's id comes from the intent extra "userId", defaulting to -1. The same
            // extra is reused by every request below.
            phoneBookChildAdapter = new PhoneBookChildAdapter(PhoneBookActivity.this, bookItems, lv_catt_contact_list, this.getIntent().getIntExtra("userId", -1), callBackListener);

            lv_catt_contact_list.setAdapter(phoneBookChildAdapter);
            getUserPhoneBook();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sync runs only with a network connection and a positive userId.
        if (CommonUtil.isNetConnected(HealthApplication.getInstance()) && userId > 0)
            //同步电话本数据
            new SyncUserData(HealthApplication.getInstance(), userId, null).syncPhoneBook();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (CommonUtil.isNetConnected(HealthApplication.getInstance()) && userId > 0)
            //同步电话本数据
            new SyncUserData(HealthApplication.getInstance(), userId, null).syncPhoneBook();
    }

    /**
     * Requests GetContactInfo for the intent's userId with an empty UpdateLatestTime. The first
     * row holds the parameter values in name order, and the second holds the request code that
     * onPost switches on.
     */
    private void getUserPhoneBook() {
        AsyncWebRequest.getInstance("GetContactInfo", new String[]{"UserID", "UpdateLatestTime"}, mPostListener).execute(new Object[][]{{this.getIntent().getIntExtra("userId", -1), ""}, {GET_USER_PHONE_BOOK}});
    }

    @Override
    public void onClick(View v) {
        // Clicks that isFastDoubleClick reports as too quick are ignored entirely.
        if (!CommonUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.tv_catt_left:
                    // In list mode while editing, the left button only leaves editing and restores
                    // the edit, right and bottom views, instead of closing the page.
                    if (isEditing && version_id == 101) {
                        phoneBookChildAdapter.hideAllDeleteBtn();
                        isEditing = !isEditing;
                        tv_catt_edit.setVisibility(View.VISIBLE);
                        rl_bottom_button.setVisibility(View.GONE);
                        tv_catt_right.setVisibility(View.VISIBLE);
                        break;
                    }
                    finish();
                    break;
                case R.id.tv_catt_right:

                    // Grid mode: this button toggles the delete buttons. Entering edit is refused
                    // while the no-contact text is visible, so an empty grid never enters editing.
                    if (version_id == 100) {
                        if(isEditing){
                            phoneBookParentAdapter.hideAllDeleteBtn();
                            tv_catt_right.setText("编辑");

                        }else{
                            if(tv_catt_noContact.getVisibility() == View.VISIBLE){
                                break;
                            }
                            phoneBookParentAdapter.showAllDeleteBtn();
                            tv_catt_right.setText("完成");
                        }
                        isEditing = !isEditing;
                        break;
                    }

                    // In list mode the right button opens the add-contact dialog.
                    View dialogView = initDataInputDialog(R.layout.dialog_child_addcontact, new DataDialogListener());
                    alertDialog = DialogUtil.showDialog(this, dialogView, false);
                    break;
                case R.id.bt_catt_addContact:

                    if (version_id == 100) {

                        View dialogView1 = initDataInputDialog(R.layout.dialog_parent_addcontact, new DataDialogListener());
                        alertDialog = DialogUtil.showDialog(this, dialogView1, true);

                        break;
                    }
                    // In list mode this button submits the contacts marked for deletion.
                    BatchUpdate();
                    break;
                case R.id.tv_catt_edit:

                    // This only enters editing. Leaving it happens through the back key, the left
                    // button or a batch-save reply.
                    if (!isEditing) {

                        phoneBookChildAdapter.showAllDeleteBtn();
                        isEditing = !isEditing;

                        tv_catt_edit.setVisibility(View.GONE);
                        rl_bottom_button.setVisibility(View.VISIBLE);

                        tv_catt_right.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the left-button handling, and consumes the key so the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isEditing && version_id == 101) {
                phoneBookChildAdapter.hideAllDeleteBtn();
                isEditing = !isEditing;
                tv_catt_edit.setVisibility(View.VISIBLE);
                rl_bottom_button.setVisibility(View.GONE);
                tv_catt_right.setVisibility(View.VISIBLE);

                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Collects the adapter's temporary map of selected contacts. It stamps each one, in place,
     * with DeletedFlag 1, the intent's userId and the current "HH:mm" time, then sends them all in
     * one SubmitContactData request. With nothing selected, no request is sent and a toast asks
     * the user to pick rows.
     */
    private void BatchUpdate() {
        //只发业务删除为1 的实体  delete=1...
        List<PhoneBook> phoneBooks = new ArrayList<PhoneBook>();
        HashMap<String, PhoneBook> maps = phoneBookChildAdapter.getTempPhoneBookMap();
        Iterator iter = maps.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<String, PhoneBook> entry = (Map.Entry<String, PhoneBook>) iter.next();
            PhoneBook phoneBook = entry.getValue();
            phoneBook.setDeletedFlag(1);
            phoneBook.setUserID(this.getIntent().getIntExtra("userId", -1));
            String currentTime = DateFormatUtils.format(System.currentTimeMillis(), "HH:mm");
            phoneBook.setUpdateLatestTime(currentTime);
            phoneBooks.add(phoneBook);
        }

        if (phoneBooks.size() > 0) {
            AsyncWebRequest.getInstance("SubmitContactData", new String[]{"UserID", "ContactInfo", "UpdateLatestTime"}, mPostListener).execute(new Object[][]{{this.getIntent().getIntExtra("userId", -1), phoneBooks, ""}, {BATCH_SAVE_USER_PHONE_BOOK}});
        } else
            CommonUtil.showToast("请选择要删除的数据", Toast.LENGTH_SHORT);
    }

    /**
     * Inflates a dialog layout and stores its two EditTexts in fields, which handleUserInput and
     * DataDialogListener read later. Each new dialog therefore replaces the previous references.
     * Both buttons share the one listener, and the checkbox is hidden in grid mode.
     */
    private View initDataInputDialog(int layoutId, DataDialogListener dataListener) {

        LayoutInflater inflater = (LayoutInflater) HealthApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layoutId, null);

        et_catt_contactName = view.findViewById(R.id.et_catt_contactName);
        et_catt_contactNum = view.findViewById(R.id.et_catt_contactNum);
        ((TextView) view.findViewById(R.id.tv_catt_noticeTile))
                .setText("添加联系人");
        et_catt_contactName.setHint("请输入姓名");
        if (version_id == 100)
            view.findViewById(R.id.cb_isAddToPb).setVisibility(View.GONE);

        view.findViewById(R.id.tv_catt_dialogLeft).setOnClickListener(
                dataListener);
        view.findViewById(R.id.tv_catt_dialogRight).setOnClickListener(
                dataListener);

        return view;
    }


    /**
     * 用来处理用户从Views中输入的数据
     */
    public boolean handleUserInput() {
        // Returns true only when both trimmed fields are non-empty and the number passes
        // checkCellPhone. For example, a name of "  " trims to "" and fails with an
        // incomplete-input toast. Only grid mode writes to the database here; list mode leaves
        // saving to the caller.
        boolean isSave = false;
        String theName = et_catt_contactName.getText().toString().trim();
        String theNum = et_catt_contactNum.getText().toString().trim();
        if (theName.length() > 0 && theNum.length() > 0) {
            if (CommonUtil.checkCellPhone(theNum)) {
                if (version_id == 100) {
                    //保存到本地数据库
                    saveNumToDB(theName, theNum);
                }
                isSave = true;
            } else
                CommonUtil.showToast("手机号不正确", Toast.LENGTH_SHORT);
        } else {
            CommonUtil.showToast("输入不完整", Toast.LENGTH_SHORT);
        }
        return isSave;
    }

    private void saveNumToDB(String theName, String theNum) {
        // Upserts by number and user_id: an existing row is updated, otherwise a new one is
        // inserted. An update also writes isEM 0 and is_Delete 0, so re-adding a deleted number
        // restores it as a normal contact.
        String now = DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        ContentValues values = new ContentValues();
        values.put("name", theName);
        values.put("number", theNum);
        values.put("isEM", 0);
        values.put("UpdateLatestTime", now);
        values.put("is_Delete", 0);
        values.put("user_id", userId);
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(MyConst.PHONE_BOOK_URI, new String[]{"number"}, "number=? AND user_id = ?", new String[]{theNum, userId + ""}, null);
        int count = cursor.getCount();
        cursor.close();
        if (count > 0) {
            resolver.update(MyConst.PHONE_BOOK_URI, values, "number=? AND user_id = ?",
                    new String[]{theNum, userId + ""});
        } else
            resolver.insert(MyConst.PHONE_BOOK_URI, values);
    }

    /**
     * @return PhoneBook List
     */
    private List<PhoneBook> getBookItems() {
        // Returns this user's non-deleted contacts, with emergency ones first (isEM descending).
        // It returns null if the provider returns no cursor, and an empty list if there are no
        // rows.
        List<PhoneBook> books = null;
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(MyConst.PHONE_BOOK_URI, null, "is_Delete=? AND user_id = ?", new String[]{"0", userId + ""}, "isEM desc");
        if (cursor != null) {
            books = new ArrayList<PhoneBook>();
            while (cursor.moveToNext()) {
                PhoneBook pb = new PhoneBook();
                pb.setContactName(cursor.getString(cursor.getColumnIndex("name")));
                pb.setContactPhone(cursor.getString(cursor.getColumnIndex("number")));
                pb.setEnergyFlag(cursor.getInt(cursor.getColumnIndex("isEM")));
                books.add(pb);
            }
            cursor.close();
        }
        return books;
    }

    @Override
    public String setPageName() {

        return "我的电话本";
    }

    /**
     * Handles the dialog's two buttons. The dialog stays open when validation fails, so the user
     * can correct the input.
     */
    class DataDialogListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_catt_dialogLeft:
                    alertDialog.dismiss();
                    break;
                case R.id.tv_catt_dialogRight:
                    if (handleUserInput()) {
                        if (version_id == 100) {
                            // Grid mode reloads the whole list from the database so the new row
                            // appears in the sorted order.
                            bookItems.clear();
                            bookItems.addAll(getBookItems());
                            phoneBookParentAdapter.notifyDataSetChanged();
                            if(bookItems!=null&&bookItems.size()!=0){
                                tv_catt_right.setVisibility(View.VISIBLE);
                                tv_catt_noContact.setVisibility(View.GONE);
                            }
                        } else {
                            // List mode builds a normal contact (flags 0) from the fields and
                            // sends it in SaveContactInfo. The list changes only when the
                            // ADD_USER_PHONE_BOOK reply arrives.
                            List<PhoneBook> pbs = new ArrayList<>();
                            phoneBook = new PhoneBook();
                            String theName = et_catt_contactName.getText().toString().trim();
                            String theNum = et_catt_contactNum.getText().toString().trim();
                            phoneBook.setContactName(theName);
                            phoneBook.setContactPhone(theNum);
                            phoneBook.setDeletedFlag(0);
                            //默认为普通联系人
                            phoneBook.setEnergyFlag(0);
                            phoneBook.setUserID(PhoneBookActivity.this.getIntent().getIntExtra("userId", -1));
                            phoneBook.setUpdateLatestTime(DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
                            pbs.add(phoneBook);
                            AsyncWebRequest.getInstance("SaveContactInfo", new String[]{"ContactInfo", "UserID"}, mPostListener).execute(new Object[][]{{pbs, PhoneBookActivity.this.getIntent().getIntExtra("userId", -1)}, {ADD_USER_PHONE_BOOK}});

                        }
                        alertDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }

        }

    }

    private void makeAcall(String num) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("tel://" + num));
        intent.setAction("android.intent.action.CALL");
        startActivity(intent);
    }

    /**
     * Handles clicks from the grid adapter; the meaning of args depends on the clicked view. For
     * the call and delete views, args[0] is the number. For the SOS view, args[0] is the emergency
     * flag and args[1] the number.
     */
    PhoneBookParentAdapter.CallBackListener cbl = new PhoneBookParentAdapter.CallBackListener() {
        @Override
        public void doClickItem(View view, int position, final Object[] args) {
            switch (view.getId()) {
                case R.id.ll_catt_callphone:
                    makeAcall(args[0].toString());
                    break;
                case R.id.tv_catt_sos:
                    //args  0 energyFlag   1 number
                    int energyFlag = (int) args[0];
                    ContentValues valuess = new ContentValues();
                    // Toggles the flag, for example 0 becomes 1, both in the database row and in
                    // memory. The grid is not re-sorted until the next getBookItems load.
                    if (energyFlag == 0) {
                        valuess.put("isEm", 1);
                        bookItems.get(position).setEnergyFlag(1);
                    } else {
                        valuess.put("isEm", 0);
                        bookItems.get(position).setEnergyFlag(0);
                    }
                    valuess.put("UpdateLatestTime", DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
                    getContentResolver().update(MyConst.PHONE_BOOK_URI,valuess,"number=? AND user_id = ?",new String[]{args[1].toString(), userId + ""});
                    phoneBookParentAdapter.notifyDataSetChanged();
                    break;
                case R.id.iv_catt_delete:
                    ContentResolver resolver = getContentResolver();
                    ContentValues values = new ContentValues();
                    // A soft delete: the row is kept with is_Delete set to 1, so getBookItems
                    // skips it, and the entry is then removed from the in-memory list at the same
                    // position.
                    values.put("is_Delete", 1);
                    values.put("UpdateLatestTime", DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
                    resolver.update(MyConst.PHONE_BOOK_URI, values, "number=? AND user_id = ?", new String[]{args[0].toString(), userId + ""});
                    bookItems.remove(position);
                    phoneBookParentAdapter.notifyDataSetChanged();
                    break;
                // The add tile in the grid opens the same add dialog as the add button.
                case R.id.ll_catt_addphone:
                    View dialogView = initDataInputDialog(R.layout.dialog_parent_addcontact, new DataDialogListener());
                    alertDialog = DialogUtil.showDialog(PhoneBookActivity.this, dialogView, true);
                    break;
                default:
                    break;
            }
        }
    };
}
