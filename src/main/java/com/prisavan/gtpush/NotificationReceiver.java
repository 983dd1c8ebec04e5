/*
 * Sends a "received" feedback for one push message to the Getui PushManager. The message is named
 * by the given message id or, when none is given, by an MD5 hex digest of the task id followed by
 * the client id.
 */
package com.prisavan.gtpush;

import android.content.Context;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Receipts for Getui push messages: tells the push service that a pass-through message reached the
 * app, so its delivery statistics count it.
 */
public final class NotificationReceiver {

    /** Getui's custom feedback action used for "message received". */
    private static final int ACTION_RECEIVED = 90001;

    /**
     * Static helpers only; the class is never instantiated.
     */
    private NotificationReceiver() {
    }

    /**
     * @param clientId this device's push client id
     * @param taskId   the push task the message belongs to
     * @param msgId    the message id; when empty it is derived from the task and the client id
     */
    public static void reportReceived(Context context, String clientId, String taskId, String msgId) {
        // Without a task id there is nothing to report, so no feedback is sent.
        if (TextUtils.isEmpty(taskId)) {
            return;
        }
        String messageId = TextUtils.isEmpty(msgId) ? md5(taskId + clientId) : msgId;
        PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, ACTION_RECEIVED);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Reads the digest as a positive number and pads it to 32 lowercase hex digits, so
            // leading zero bytes are kept.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return text;
        }
    }
}
