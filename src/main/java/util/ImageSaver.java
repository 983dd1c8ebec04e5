/*
 * Sends a web page link with a title, description and square thumbnail to a WeChat chat through
 * the shared BaseActivity.wxApi. It also writes bitmaps to app-specific storage. Both save paths
 * pick a directory, falling back to internal files when external storage is unavailable, then go
 * through write, which chooses PNG or JPEG from the file extension. saveBitmap with a Context also
 * asks the media scanner to index the new file.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Saves bitmaps to files and shares web pages to WeChat. */
public class ImageSaver {

    private static final int THUMB_SIZE = 150;

    /**
     * Shares a web page to a WeChat chat. thumbResId is the thumbnail drawable; null uses the
     * app icon.
     */
    public static void share(Context context, String url, String title, String description, Integer thumbResId) {
        // Without a registered API or an installed WeChat, the user gets a toast and nothing is
        // sent.
        if (BaseActivity.wxApi == null || !BaseActivity.wxApi.isWXAppInstalled()) {
            Toast.makeText(context, "安装微信可分享", Toast.LENGTH_SHORT).show();
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        // A null thumbResId falls back to the launcher icon. If the resource cannot be decoded as
        // a bitmap, decodeResource returns null and the message goes without a thumbnail.
        int iconRes = thumbResId != null ? thumbResId : context.getApplicationInfo().icon;
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), iconRes);
        if (icon != null) {
            // Scaled to 150 x 150 whatever the source's aspect ratio.
            message.setThumbImage(Bitmap.createScaledBitmap(icon, THUMB_SIZE, THUMB_SIZE, true));
        }
        SendMessageToWX.Req request = new SendMessageToWX.Req();
        // The current time makes the transaction string differ from one share to the next.
        request.transaction = "webpage" + System.currentTimeMillis();
        request.message = message;
        // WXSceneSession sends to a chat rather than to Moments or favourites.
        request.scene = SendMessageToWX.Req.WXSceneSession;
        BaseActivity.wxApi.sendReq(request);
    }

    /**
     * Saves the bitmap as fileName (e.g. "/SignShare.png") in the app's external files
     * directory; returns the file path, or null when it cannot be written.
     */
    public static String save(Bitmap bitmap, String fileName) {
        App app = App.getInstance();
        File dir = app.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available, so the file goes
        // to internal storage instead.
        if (dir == null) {
            dir = app.getFilesDir();
        }
        File file = write(bitmap, new File(dir, fileName));
        return file == null ? null : file.getAbsolutePath();
    }

    public static String saveBitmap(Bitmap bitmap, String fileName) {
        return save(bitmap, fileName);
    }

    /** Saves the bitmap into the app's pictures directory and has the media scanner index it. */
    public static String saveBitmap(Context context, Bitmap bitmap, String fileName) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        File file = write(bitmap, new File(dir, fileName));
        if (file == null) {
            return null;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file.getAbsolutePath();
    }

    private static File write(Bitmap bitmap, File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Only a name ending in .png, in any letter case, is saved as PNG. Every other name,
        // including one with no extension, gets JPEG data.
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 applies to JPEG; PNG is lossless and ignores it.
            bitmap.compress(format, 90, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            // A failed open or write reaches both save methods as null.
            return null;
        }
    }
}
