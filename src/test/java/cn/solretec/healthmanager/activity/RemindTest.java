/*
 * Robolectric tests of reminders in two modes. The elder's reminders live in the local reminder
 * provider and are scheduled with AlarmManager. The child's reminders belong to a followed parent
 * and are read and written through the web service that the test server answers. Elder tests seed
 * rows with insertRow and config, drive the list and add screens, then check the provider, the
 * scheduled alarms, the notifications and MediaPlayerTools' player. Child tests log in with a
 * linked parent, seed reminders through saveOnService, act on the list and read the results back
 * through reminders. The provider is emptied before each test, and the static player is released
 * after each one.
 */
package cn.solretec.healthmanager.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.solretec.healthmanager.AppTestBase;
import cn.solretec.healthmanager.MyConst;
import cn.solretec.healthmanager.R;
import cn.solretec.healthmanager.bean.RemindInfo;
import cn.solretec.healthmanager.utils.MediaPlayerTools;
import cn.solretec.healthmanager.utils.WebserviceUtil;
import cn.solretec.healthmanager.view.WheelView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;


/**
 * Reminders, alarms and the medicine picker: the elder's from the common tools tab and the
 * local database, the child's for a parent against the health service replacement on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindTest extends AppTestBase {
    /**
     * Fake voice content: the AMR header and filler bytes. Tests compare these exact bytes after
     * writing, uploading and downloading.
     */
    private static final byte[] AMR = "#!AMR\n voice".getBytes(StandardCharsets.US_ASCII);
    /**
     * Set in startServer and read through its shadow to list, cancel and fire scheduled alarms.
     */
    private AlarmManager alarms;

    @Before
    @Override
    public void startServer() throws Exception {
        // The base setup runs first, because the steps below use app and prefs.
        super.startServer();
        app.getContentResolver().delete(MyConst.REMIND_URI, null, null); // the database helper outlives a test
        // Marks the app as already started before.
        prefs.edit().putInt("version_id", 100).putBoolean("isFirstStarted", false).commit();
        alarms = (AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
        // Registers the default notification sound with a 5000 ms length. Without registered info
        // the shadow player cannot load that source, so alarms could not play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    @After
    @Override
    public void stopServer() throws Exception {
        // The player is static, so a sound still playing would carry into the next test's checks
        // on mediaPlayer.
        MediaPlayerTools.destory();
        super.stopServer();
    }

    // The common tools tab opens the elder's list: name, dosage, cycle and count, switch
    @Test
    public void elderListFromCommonTools() {
        // Cycle "2" is weekly, so config treats "1", "3", "5" as week days rather than times. The
        // row therefore shows 每周 and 3次, one for each week day.
        insertRow("硝苯地平缓释片", "01", config("2", "08:00", "1", "3", "5"));
        // Type "02" (a measurement) has no dosage, so its dosage view is hidden.
        insertRow("血压", "02", config("1", "18:00"));
        Activity main = open(new Intent(app, MainActivity.class));
        // The third tab holds the common tools, and its remind icon opens the list.
        click(main, R.id.fl_catt_third);
        click(main, R.id.iv_icon_remind);
        Activity list = open(next());
        assertEquals(RemindListActivity.class, list.getClass());
        View row = row(list, 0);
        assertEquals("硝苯地平缓释片", text(row, R.id.tv_catt_remindname));
        assertEquals("每次1片", text(row, R.id.tv_catt_medicine_dosage));
        assertEquals("每周", text(row, R.id.tv_catt_remind_cycle));
        assertEquals("3次", text(row, R.id.tv_catt_remind_frequency));
        assertEquals("每日", text(row(list, 1), R.id.tv_catt_remind_cycle));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_catt_medicine_dosage).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.tv_catt_noremindtips).getVisibility());
    }

    // A row's switch turns the reminder on (an alarm per time) and off again (alarms cancelled)
    @Test
    public void elderSwitchesReminder() {
        // insertRow stores state "02". The first switch click flips it to "01" and sets one alarm
        // for each of the two times. The second click flips it back and cancels both.
        int id = insertRow("卡托普利片", "01", config("1", "08:00", "20:00"));
        Activity list = open(new Intent(app, RemindListActivity.class));
        click(row(list, 0), R.id.tb_remind_switch);
        assertEquals("01", column(id, "state"));
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        click(row(list, 0), R.id.tb_remind_switch);
        assertEquals("02", column(id, "state"));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    // Add a weekly medicine reminder: name from the shipped medicine database, dosage, end date,
    // week days, a fourth time -> a row in tbRemind and an alarm per time
    @Test
    public void elderAddsMedicineReminder() {
        Activity list = open(new Intent(app, RemindListActivity.class));
        // The add button shows a choice dialog, and its medicine option starts the add screen with
        // typeId "01".
        click(list, R.id.bt_add_remind);
        click(dialog(), R.id.rl_medicine_remind);
        Intent addIntent = next();
        assertEquals("01", addIntent.getStringExtra("typeId"));
        Activity add = open(addIntent);
        assertEquals("用药提醒", text(add, R.id.tv_catt_title));
        // The typed text filters the medicine list, and row 2 of the filtered list is expected to
        // hold this name.
        pickMedicine(add, "地平", 2, "非洛地平缓释片");
        ((EditText) add.findViewById(R.id.et_catt_medicine_dosage)).setText("每次1片");
        click(add, R.id.et_catt_cycle);
        // Wheel item 2 reads 每周 and is saved as cycle "2".
        pick(R.id.cycle, 2);
        assertEquals("每周", text(add, R.id.et_catt_cycle));
        // Ticking days 1 and 3 gives cycleWeeks ["1","3"].
        click(add, R.id.cb_catt_week1);
        click(add, R.id.cb_catt_week3);
        click(add, R.id.et_catt_endtime);
        // A wheel id of 0 accepts the popup's default without turning any wheel.
        pick(0, 0);
        click(add, R.id.tv_catt_addtime);
        pick(0, 0);
        // The added time lands in the fourth slot. Only the times switched on are saved, so
        // remindTimes holds 08:00 and this 12:30.
        assertEquals("12:30", text(add, R.id.tv_catt_remindtime4));
        click(add, R.id.bt_add_remind);
        assertTrue(add.isFinishing());
        // Result code 1 is the value the list checks for before reloading.
        assertEquals(1, shadowOf(add).getResultCode());
        try (Cursor c = app.getContentResolver().query(MyConst.REMIND_URI, null, null, null, null)) {
            assertTrue(c.moveToNext());
            assertEquals("非洛地平缓释片", c.getString(c.getColumnIndex("remindname")));
            JSONObject cfg = JSON.parseObject(c.getString(c.getColumnIndex("remindconfiginfo")));
            assertEquals("2", cfg.getString("cycle"));
            assertEquals(JSONArray.parseArray("[\"1\",\"3\"]"), cfg.getJSONArray("cycleWeeks"));
            assertEquals(JSONArray.parseArray("[\"08:00\",\"12:30\"]"), cfg.getJSONArray("remindTimes"));
        }
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
    }

    // A reminder with no name (medicine, measure, other), or with no time on, is refused with a prompt
    @Test
    public void addRefusesMissingNameOrTime() {
        // Each pair is a type id and the prompt that its missing name should raise.
        String[][] cases = {{"01", "药品名称不能为空"}, {"02", "测量项目不能为空"}, {"03", "提醒项目不能为空"}};
        for (String[] c : cases) {
            Activity add = open(new Intent(app, RemindAddActivity.class).putExtra("typeId", c[0]));
            click(add, R.id.bt_add_remind);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertFalse(add.isFinishing());
        }
        Activity add = open(new Intent(app, RemindAddActivity.class).putExtra("typeId", "03"));
        ((EditText) add.findViewById(R.id.et_catt_otherremind_name)).setText("散步");
        click(add, R.id.et_catt_cycle);
        pick(0, 0);
        click(add, R.id.et_catt_endtime);
        pick(0, 0);
        add.findViewById(R.id.tb_catt_remindtime1).performClick(); // a toggle: no click listener
        click(add, R.id.bt_add_remind);
        // With the only time switched off, saving is refused even though the name, cycle and end
        // date are set.
        assertEquals("提醒时刻至少启用一项", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    // Tap a row, turn the first time off and add another: the row is updated, the old alarm
    // cancelled and the new one set
    @Test
    public void elderEditsReminder() {
        int id = insertRow("卡托普利片", "01", config("1", "08:00"));
        Activity list = open(new Intent(app, RemindListActivity.class));
        // The reminder is switched on first so that an alarm exists for the edit to cancel.
        click(row(list, 0), R.id.tb_remind_switch);
        ListView lv = (ListView) list.findViewById(R.id.lv_catt_remindlist);
        // Position 1, because position 0 is the list's blank header.
        lv.performItemClick(row(list, 0), 1, 0);
        Activity edit = open(next());
        assertEquals("卡托普利片", text(edit, R.id.et_catt_medicine_name));
        assertEquals("每日", text(edit, R.id.et_catt_cycle));
        edit.findViewById(R.id.tb_catt_remindtime1).performClick(); // a toggle: no click listener
        click(edit, R.id.tv_catt_addtime);
        pick(0, 0);
        click(edit, R.id.bt_add_remind);
        assertTrue(edit.isFinishing());
        JSONObject cfg = JSON.parseObject(column(id, "remindconfiginfo"));
        // 08:00 was switched off, so only the added 12:30 remains.
        assertEquals(JSONArray.parseArray("[\"12:30\"]"), cfg.getJSONArray("remindTimes"));
        List<ShadowAlarmManager.ScheduledAlarm> set = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, set.size());
        // The alarm's intent carries its time as alarm_time, which identifies it as the new alarm.
        assertEquals("12:30", shadowOf(set.get(0).operation).getSavedIntent().getStringExtra("alarm_time"));
    }

    // The alarm fires: notification with the reminder's text, the sound plays, tomorrow's is set
    @Test
    public void alarmFiresNotifiesAndSetsNext() {
        Notification n = fire("硝苯地平缓释片");
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).getNextScheduledAlarm();
        // The fired alarm's time, read from the next alarm that is set, because "now" may have
        // moved past a minute boundary since fire().
        String time = shadowOf(next.operation).getSavedIntent().getStringExtra("alarm_time");
        assertEquals("吃药提醒", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("到" + time + "了,您该吃硝苯地平缓释片了", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(MediaPlayerTools.mediaPlayer.isPlaying());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // The next alarm must fall on tomorrow's date at the same HH:mm. Both sides are formatted
        // to the minute and compared as text.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd ").format(tomorrow.getTime()) + time,
                new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(next.triggerAtTime)));
    }

    // an alarm whose voice file cannot be played still notifies and sets tomorrow's, with no sound
    @Test
    public void alarmWithUnplayableVoiceNotifiesAndSetsNext() throws Exception {
        // Set to the current minute so that the alarm is due at once.
        int id = insertRow("硝苯地平缓释片", "01", config("1", now("HH:mm")));
        File voice = new File(app.getFilesDir(), "v.amr");
        Files.write(voice.toPath(), AMR);
        ContentValues v = new ContentValues();
        v.put("localfileaddress", voice.getPath());
        app.getContentResolver().update(MyConst.REMIND_URI, v, "_id=?", new String[] {String.valueOf(id)});
        // Makes the shadow player throw when it is pointed at this file.
        ShadowMediaPlayer.addException(DataSource.toDataSource(voice.getPath()), new IOException("unplayable"));
        Activity list = open(new Intent(app, RemindListActivity.class));
        click(row(list, 0), R.id.tb_remind_switch);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        alarm.operation.send();
        idle();
        // The alarm_id extra doubles as the notification id.
        int alarmId = shadowOf(alarm.operation).getSavedIntent().getIntExtra("alarm_id", -1);
        NotificationManager nm = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(alarmId));
        // A failed voice file leaves no player behind.
        assertNull(MediaPlayerTools.mediaPlayer);
        // Even without sound, the following alarm is set later than the one that fired.
        assertTrue(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime > alarm.triggerAtTime);
    }

    // Opening the notification stops the sound, clears it and marks the row that fired
    @Test
    public void openFromNotificationStopsSoundAndMarksRow() {
        Notification n = fire("硝苯地平缓释片");
        // The notification's content intent is opened as a tap on it would open it.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        Activity list = open(open);
        assertNull(MediaPlayerTools.mediaPlayer);
        NotificationManager nm = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // No notifications are left.
        assertEquals(0, shadowOf(nm).size());
        // The fired reminder's name is drawn in red_text.
        assertEquals(app.getResources().getColor(R.color.red_text),
                ((TextView) row(list, 0).findViewById(R.id.tv_catt_remindname)).getCurrentTextColor());
    }

    // The child's list of a parent's reminders from the service; voice files come over HTTP
    @Test
    public void childSeesParentsRemindersAndVoice() throws Exception {
        int parent = childLoggedInWithParent();
        String remindId = saveOnService(parent, "阿司匹林肠溶片", "01");
        // The file is placed in the upload folder as if it had been sent by FTP. UpdateFilePath
        // then records its FTP URL, and the service answers "1" on success.
        Files.write(server.uploadDir().resolve(remindId + ".amr"), AMR);
        assertEquals("1", service(new String[] {"ReminID", "FileUrl"},
                new Object[] {remindId, server.ftpUrl() + "/upload/" + remindId + ".amr"}, "UpdateFilePath"));
        Activity list = childList();
        // The title comes from the name the parent was noted under (HisName).
        assertEquals("妈妈的提醒", text(list, R.id.tv_catt_title));
        assertEquals("阿司匹林肠溶片", text(row(list, 0), R.id.tv_catt_remindname));
        // The list downloads voice files into FILE_PATH, named by remind id. The file is polled
        // until its length matches, so a partial file is not read.
        File local = new File(MyConst.FILE_PATH + remindId + ".amr");
        await(() -> local.length() == AMR.length);
        assertArrayEquals(AMR, Files.readAllBytes(local.toPath()));
    }

    // The child adds a reminder with a recorded voice message: saved, uploaded by FTP, its path
    // stored; the list reloads
    @Test
    public void childAddsReminderWithVoiceMessage() throws Exception {
        int parent = childLoggedInWithParent();
        // Marks external storage as mounted, which recording needs.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity list = childList();
        click(list, R.id.tv_catt_right);
        click(dialog(), R.id.iv_add_medicine_remind);
        Intent addIntent = next();
        assertEquals(parent, addIntent.getIntExtra("userId", 0));
        Activity add = open(addIntent);
        click(add, R.id.et_catt_medicine_name);
        // The medicine name is delivered as the picker's result without opening the picker.
        shadowOf(add).receiveResult(next(), 1,
                new Intent().putExtra("medical_name", "二甲双胍片"));
        ((EditText) add.findViewById(R.id.et_catt_medicine_dosage)).setText("每次2片");
        click(add, R.id.et_catt_cycle);
        pick(0, 0);
        click(add, R.id.et_catt_endtime);
        pick(0, 0);
        View record = add.findViewById(R.id.bt_catt_record);
        // ACTION_DOWN starts a recording. The file at the button's private savePath is then filled
        // by hand, so there is a voice file to keep when the up event, 3000 ms later, ends it.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        java.lang.reflect.Field savePath = record.getClass().getDeclaredField("savePath");
        savePath.setAccessible(true);
        Files.write(new File((String) savePath.get(record)).toPath(), AMR);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 1, 1, 0));
        // The message area appears once a recording exists.
        assertEquals(View.VISIBLE, add.findViewById(R.id.ll_catt_message).getVisibility());
        click(add, R.id.bt_add_remind);
        await(add::isFinishing);
        RemindInfo saved = reminders(parent).get(0);
        assertEquals("二甲双胍片", saved.getRemindName());
        assertEquals(parent, saved.getUserId());
        String address = saved.getFileAddress();
        String name = address.substring(address.lastIndexOf('/') + 1);
        // The uploaded file's name begins with the new reminder's id.
        assertTrue(name.startsWith(saved.getRemindId()));
        assertArrayEquals(AMR, Files.readAllBytes(server.uploadDir().resolve(name)));
        // The upload goes over FTP, but the stored address is the HTTP one under /upload/.
        assertEquals(server.httpAddress() + "/upload/" + name, address);
        // Result code 1 makes the list reload. A count of 2 is the header plus one row.
        shadowOf(list).receiveResult(addIntent, 1, null);
        await(() -> lv(list).getCount() == 2);
        assertEquals("二甲双胍片", text(row(list, 0), R.id.tv_catt_remindname));
    }

    // The child turns a reminder off, then deletes two at once
    @Test
    public void childSwitchesAndDeletesSeveral() {
        int parent = childLoggedInWithParent();
        String first = saveOnService(parent, "阿司匹林肠溶片", "01");
        saveOnService(parent, "血压", "02");
        Activity list = childList();
        // This switches the first reminder off and shows the bottom bar. bt_edit_remind then sends
        // the change.
        click(row(list, 0), R.id.tb_remind_switch);
        assertEquals(View.VISIBLE, list.findViewById(R.id.bottom_bar).getVisibility());
        click(list, R.id.bt_edit_remind);
        awaitToast("修改成功");
        for (RemindInfo r : reminders(parent)) {
            // Only the switched reminder changes, to "02". The other stays at "01".
            assertEquals(r.getRemindId().equals(first) ? "02" : "01", r.getState());
        }
        click(list, R.id.tv_catt_edit);
        // In edit mode the same button deletes instead of saving.
        assertEquals("确认删除", text(list, R.id.bt_edit_remind));
        click(row(list, 0), R.id.ll_catt_reminddelete);
        click(row(list, 1), R.id.ll_catt_reminddelete);
        click(list, R.id.bt_edit_remind);
        awaitToast("删除成功");
        // The no-reminders tip appears once the list is empty.
        await(() -> list.findViewById(R.id.tv_catt_noremindtips).getVisibility() == View.VISIBLE);
        assertTrue(reminders(parent).isEmpty());
    }

    // A reminder ticked for deletion, then left (edit mode closed), is only switched off after
    @Test
    public void childSwitchesUntickedReminderWithoutDeletingIt() {
        int parent = childLoggedInWithParent();
        String remindId = saveOnService(parent, "阿司匹林肠溶片", "01");
        Activity list = childList();
        click(list, R.id.tv_catt_edit);
        click(row(list, 0), R.id.ll_catt_reminddelete);
        // The title's left button leaves edit mode, so the tick no longer counts and the same
        // button saves the switch change instead of deleting.
        click(list, R.id.tv_catt_left);
        click(row(list, 0), R.id.tb_remind_switch);
        click(list, R.id.bt_edit_remind);
        awaitToast("修改成功");
        List<RemindInfo> live = reminders(parent);
        assertEquals(1, live.size());
        assertEquals(remindId, live.get(0).getRemindId());
        assertEquals("02", live.get(0).getState());
    }

    // 完成 with nothing ticked closes edit mode, so 确认修改 then saves a switch change
    @Test
    public void childSwitchesAfterCompletingEmptyEdit() {
        int parent = childLoggedInWithParent();
        saveOnService(parent, "阿司匹林肠溶片", "01");
        Activity list = childList();
        click(list, R.id.tv_catt_edit);
        // 完成 with nothing ticked closes edit mode.
        click(list, R.id.tv_catt_complet);
        click(row(list, 0), R.id.tb_remind_switch);
        click(list, R.id.bt_edit_remind);
        awaitToast("修改成功");
        assertEquals("02", reminders(parent).get(0).getState());
    }

    // The child's medicine picker lists the service's drugs and filters as one types; a name
    // the parent already has opens that reminder to be saved over (确定) or closes the screen (取消)
    @Test
    public void childPicksMedicineAndSameNamePrompt() {
        int parent = childLoggedInWithParent();
        String remindId = saveOnService(parent, "阿司匹林肠溶片", "01");
        Activity list = childList();
        // The first pass answers the prompt with the left button (确定), the second with the right
        // (取消).
        for (int choice : new int[] {R.id.tv_catt_dialog_left, R.id.tv_catt_dialog_right}) {
            click(list, R.id.tv_catt_right);
            click(dialog(), R.id.iv_add_medicine_remind);
            Activity add = open(next());
            // The typed text narrows the service's drug list so that row 0 holds the name the
            // parent already has.
            pickMedicine(add, "阿司", 0, "阿司匹林肠溶片");
            View prompt = dialog();
            assertEquals("已经有相同名称的记录", text(prompt, R.id.tv_tips_info));
            click(prompt, choice);
            if (choice == R.id.tv_catt_dialog_left) {
                assertEquals("每次1片", text(add, R.id.et_catt_medicine_dosage));
                assertEquals("每日", text(add, R.id.et_catt_cycle));
                click(add, R.id.bt_add_remind);
                await(add::isFinishing);
                // The existing reminder is saved over, so its id is kept and no second reminder
                // appears.
                assertEquals(remindId, reminders(parent).get(0).getRemindId());
                assertEquals(1, reminders(parent).size());
            } else {
                assertTrue(add.isFinishing());
            }
        }
    }

    // ---- helpers

    /** A reminder set to now's minute and switched on from the list; its alarm sent; the notification. */
    private Notification fire(String name) {
        // Set to the current minute so the alarm is due once the switch is turned on.
        insertRow(name, "01", config("1", now("HH:mm")));
        Activity list = open(new Intent(app, RemindListActivity.class));
        click(row(list, 0), R.id.tb_remind_switch);
        list.finish();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        try {
            // Sends the alarm's PendingIntent as AlarmManager would. A cancelled intent is turned
            // into an AssertionError, so callers need no throws clause.
            alarm.operation.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The receiver posts the notification under the alarm's alarm_id.
        int alarmId = shadowOf(alarm.operation).getSavedIntent().getIntExtra("alarm_id", -1);
        Notification n = shadowOf(nm).getNotification(alarmId);
        assertNotNull("no notification", n);
        return n;
    }

    /** Picks through SelectMedicalActivity: types part of a name, taps the row; the result goes back. */
    private void pickMedicine(Activity add, String typed, int row, String name) {
        click(add, R.id.et_catt_medicine_name);
        Intent pickIntent = next();
        Activity picker = open(pickIntent);
        ListView lv = (ListView) picker.findViewById(R.id.lv_catt_hotmedical);
        // The list fills asynchronously, so its full count is taken only once rows exist.
        await(() -> lv.getCount() > 0);
        int all = lv.getCount();
        ((EditText) picker.findViewById(R.id.et_catt_medical_name)).setText(typed);
        // Typing filters the list, which the test sees as a drop below the full count.
        await(() -> lv.getCount() < all);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.bt_catt_submit).getVisibility());
        // The row index serves as both the position and the id.
        lv.performItemClick(lv.getChildAt(row), row, row);
        assertEquals(1, shadowOf(picker).getResultCode());
        assertEquals(name, shadowOf(picker).getResultIntent().getStringExtra("medical_name"));
        // Robolectric does not pass results between activities, so the picker's result is handed
        // to the add screen by hand.
        shadowOf(add).receiveResult(pickIntent, 1, shadowOf(picker).getResultIntent());
        idle();
        assertEquals(name, text(add, R.id.et_catt_medicine_name));
    }

    /** In the open picker popup: turns wheel to item (wheel 0: none), then 确定. */
    private void pick(int wheel, int item) {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // 0 means that no wheel is turned and item is ignored.
        if (wheel != 0) {
            ((WheelView) popup.getContentView().findViewById(wheel)).setCurrentItem(item);
        }
        // 确定 closes the popup and applies the wheels' values.
        popup.getContentView().findViewById(R.id.tv_catt_ok).performClick();
        idle();
    }

    /** A row of tbRemind of the elder's user, on, as RemindAddActivity writes it; its _id. */
    private int insertRow(String name, String typeId, String config) {
        ContentValues v = new ContentValues();
        // Yields -1 when no user_id is stored.
        v.put("user_id", prefs.getInt("user_id", -1));
        v.put("remindname", name);
        v.put("typeid", typeId);
        v.put("state", "02");
        v.put("deleteflag", "0");
        v.put("remindconfiginfo", config);
        v.put("lastupdatetime", now("yyyy-MM-dd HH:mm:ss"));
        // The inserted row's URI ends with its _id, which parseId extracts.
        return (int) android.content.ContentUris.parseId(app.getContentResolver().insert(MyConst.REMIND_URI, v));
    }

    private String column(int id, String name) {
        // Reads one column of the row with that _id, and fails the test if the row is missing.
        try (Cursor c = app.getContentResolver().query(MyConst.REMIND_URI, new String[] {name}, "_id=?",
                new String[] {String.valueOf(id)}, null)) {
            assertTrue(c.moveToNext());
            return c.getString(0);
        }
    }

    /** Reminder settings from today to a year on, cycle "0".."3", week days "1".."7" for cycle "2". */
    private static String config(String cycle, String time, String... more) {
        // The range runs from today to the same day next year, with a fixed dosage. Slot "1" is
        // switched on ("1") with the first time. Extra values fill slots "2" onwards as further
        // times that are on, unless the cycle is "2", when all extras become cycleWeeks.
        JSONObject c = new JSONObject();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 1);
        c.put("beginTime", now("yyyy-MM-dd"));
        c.put("endTime", new SimpleDateFormat("yyyy-MM-dd").format(end.getTime()));
        c.put("cycle", cycle);
        c.put("medicineDosage", "每次1片");
        JSONArray times = new JSONArray();
        JSONObject states = new JSONObject();
        times.add(time);
        states.put("1", new String[] {"1", time});
        for (int i = 0; i < more.length; i++) {
            if ("2".equals(cycle)) {
                // For the weekly cycle every extra is a week day, so the loop stops after storing
                // them once.
                c.put("cycleWeeks", JSONArray.parseArray(JSON.toJSONString(more)));
                break;
            }
            times.add(more[i]);
            states.put(String.valueOf(i + 2), new String[] {"1", more[i]});
        }
        // Slots up to 5 are filled after the times that are on: slots 2 to 3 are off ("2") at
        // 18:0n, and slots 4 to 5 are "3" with no time. config("1","08:00","20:00") therefore
        // gives slots 1 to 2 on, 3 as ["2","18:03"], and 4 to 5 as ["3",""].
        for (int i = times.size() + 1; i <= 5; i++) {
            states.put(String.valueOf(i), new String[] {i > 3 ? "3" : "2", i > 3 ? "" : "18:0" + i});
        }
        c.put("remindTimes", times);
        c.put("remindTimeStateMap", states);
        return c.toJSONString();
    }

    /** Child edition, logged in, following a parent who agreed (noted 妈妈); the parent's id. */
    private int childLoggedInWithParent() {
        // The parent logs in first, and the child's login follows inside the record. Both ids go
        // into the link that SaveLimitInfo stores.
        int parent = login("13900000001", 100);
        JSONObject limit = new JSONObject();
        limit.put("UserID", login("13900000002", 101));
        limit.put("AuthorizerID", parent);
        limit.put("ApplyTime", now("yyyy-MM-dd") + " 08:00:00");
        limit.put("LanchFlag", "1");
        limit.put("HisName", "妈妈");
        limit.put("Status", "1");
        // The service answers "1" once the link is saved.
        assertEquals("1", service(new String[] {"LimitInfo"}, new Object[] {"[" + limit + "]"}, "SaveLimitInfo"));
        return parent;
    }

    /** From the launcher: the remote-assist tab, the followed parent's reminder entry, the list it opens. */
    private Activity childList() {
        Activity main = start();
        click(main, R.id.fl_catt_third);
        // The reminder entry appears only after the tab's content loads.
        await(() -> main.findViewById(R.id.ll_catt_remind) != null);
        click(main, R.id.ll_catt_remind);
        Activity list = open(next());
        assertEquals(RemindListActivity.class, list.getClass());
        // Waits until rl_catt_main is gone before the list is handed on.
        await(() -> list.findViewById(R.id.rl_catt_main).getVisibility() == View.GONE);
        return list;
    }

    /** A daily reminder of the parent's saved as the child's app saves it; its id. */
    private String saveOnService(int parent, String name, String typeId) {
        JSONObject r = new JSONObject();
        r.put("userId", parent);
        // An empty remindId saves the reminder as a new one, and the id returned is the one the
        // tests use.
        r.put("remindId", "");
        r.put("state", "01");
        r.put("typeId", typeId);
        r.put("deleteFlag", "0");
        r.put("remindName", name);
        r.put("remindConfigInfo", config("1", "08:00"));
        return service(new String[] {"MedicalUserCfgInfo"}, new Object[] {"[" + r.toJSONString() + "]"}, "SaveMedicalCfgInfo");
    }

    /** The parent's live reminders on the service, read as the app reads them. */
    private static List<RemindInfo> reminders(int parent) {
        // An empty lastSyncTime requests the parent's reminders without a sync time. Deleted ones
        // are expected to be absent, going by the deletion test.
        return JSON.parseArray(service(new String[] {"UserID", "lastSyncTime"}, new Object[] {parent, ""}, "GetMedicalCfgData"),
                RemindInfo.class);
    }

    private static String service(String[] names, Object[] values, String method) {
        return WebserviceUtil.getResultByObjects(names, values, method);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private static View dialog() {
        // Fails the test unless the latest alert dialog is showing.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
    }

    private static ListView lv(Activity list) {
        return (ListView) list.findViewById(R.id.lv_catt_remindlist);
    }

    /** The n-th reminder row shown (after the list's blank header), once the list has it. */
    private static View row(Activity list, int n) {
        // Child 0 is the blank header, so the n-th reminder is child n + 1.
        await(() -> lv(list).getChildCount() > n + 1);
        return lv(list).getChildAt(n + 1);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
