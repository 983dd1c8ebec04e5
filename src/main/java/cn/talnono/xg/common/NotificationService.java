/*
 * Keeps received push messages in a single SQLite table and reads them back a page at a time. One
 * instance serves the whole process. MessageReceiver saves each message, and the list reads counts
 * and pages or clears them all.
 */
package cn.talnono.xg.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.talnono.xg.po.XGNotification;

import java.util.ArrayList;
import java.util.List;

/** The push messages stored on the device (SQLite), newest first. */
public class NotificationService extends SQLiteOpenHelper {

    /**
     * Built on the application context, so it never holds on to an activity.
     */
    private static NotificationService instance;

    private NotificationService(Context context) {
        super(context, "XGNotification.db", null, 1);
    }

    public static synchronized NotificationService getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationService(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id column only orders inserts. msg_id is the message's own id and may repeat.
        db.execSQL("CREATE TABLE notification (id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, title TEXT,"
                + " content TEXT, activity TEXT, notificationActionType INTEGER, update_time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void save(XGNotification n) {
        ContentValues v = new ContentValues();
        v.put("msg_id", n.getMsg_id());
        v.put("title", n.getTitle());
        v.put("content", n.getContent());
        v.put("activity", n.getActivity());
        v.put("notificationActionType", n.getNotificationActionType());
        v.put("update_time", n.getUpdate_time());
        // Each call adds a row, so a message saved twice appears twice.
        getWritableDatabase().insert("notification", null, v);
    }

    public int getCount() {
        // Try-with-resources closes the cursor. An empty table gives 0.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM notification", null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /** One page (from 1) of messages; an id, when given, keeps only the messages with that msg_id. */
    public List<XGNotification> getScrollData(int currentPage, int lineSize, String id) {
        // The id goes through Long.parseLong, so only a number reaches the SQL text. A non-numeric
        // id throws NumberFormatException.
        String where = id == null || id.isEmpty() ? "" : " WHERE msg_id = " + Long.parseLong(id);
        List<XGNotification> list = new ArrayList<XGNotification>();
        // Times stored as "yyyy-MM-dd HH:mm:ss" sort as text in time order. Page 3 with 10 lines
        // gives OFFSET 20, so rows 21 to 30.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT msg_id, title, content, activity, notificationActionType,"
                + " update_time FROM notification" + where + " ORDER BY update_time DESC LIMIT ? OFFSET ?",
                new String[] {String.valueOf(lineSize), String.valueOf((currentPage - 1) * lineSize)})) {
            while (c.moveToNext()) {
                // Columns are read by their position in the SELECT list, so that list and this
                // constructor call must change together.
                list.add(new XGNotification(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4),
                        c.getString(5)));
            }
        }
        return list;
    }

    public void deleteAll() {
        // Removes every row but keeps the table.
        getWritableDatabase().delete("notification", null, null);
    }
}
