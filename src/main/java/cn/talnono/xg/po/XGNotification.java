/*
 * Holds one push message as an unchangeable value whose fields match the columns of
 * NotificationService's table. MessageReceiver builds it from an intent, NotificationService
 * builds it from a cursor, and callers read it through the getters.
 */
package cn.talnono.xg.po;

/** A push message kept on the device. */
public class XGNotification {

    /**
     * The sender's message id, not the table's row id.
     */
    private long msg_id;
    private String title;
    private String content;
    private String activity;
    private int notificationActionType;
    /**
     * Reception time as "yyyy-MM-dd HH:mm:ss" text.
     */
    private String update_time;

    public XGNotification(long msg_id, String title, String content, String activity, int notificationActionType,
            String update_time) {
        this.msg_id = msg_id;
        this.title = title;
        this.content = content;
        this.activity = activity;
        this.notificationActionType = notificationActionType;
        this.update_time = update_time;
    }

    public long getMsg_id() {
        return msg_id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getActivity() {
        return activity;
    }

    public int getNotificationActionType() {
        return notificationActionType;
    }

    public String getUpdate_time() {
        return update_time;
    }
}
