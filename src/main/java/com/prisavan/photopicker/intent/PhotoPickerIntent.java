/*
 * Wraps a system GET_CONTENT image request and turns its result into local file paths. The setters
 * only write extras, and of these only setSelectMode's allow-multiple flag changes what the system
 * picker does. When the result comes back, getSelectResult copies each picked image into the app
 * cache and appends the paths to the ones already chosen, stopping at the maximum.
 */
package com.prisavan.photopicker.intent;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.prisavan.photopicker.SelectMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Starts the system image picker (ACTION_GET_CONTENT, image/*). The picker options are also
 * kept as extras: select mode, camera entry, maximum count and the photos already chosen.
 */
public class PhotoPickerIntent extends Intent {

    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";

    public PhotoPickerIntent(Context context) {
        super(Intent.ACTION_GET_CONTENT);
        setType("image/*");
        addCategory(Intent.CATEGORY_OPENABLE);
    }

    public void setSelectMode(SelectMode mode) {
        // Stored as the enum ordinal, so SINGLE is 0 and MULTI is 1; reordering SelectMode changes
        // the stored values.
        putExtra(EXTRA_SELECT_MODE, mode.ordinal());
        // The standard allow-multiple extra lets the system picker return several images as clip
        // data.
        putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mode == SelectMode.MULTI);
    }

    public void setShowCamera(boolean showCamera) {
        putExtra(EXTRA_SHOW_CAMERA, showCamera);
    }

    public void setMaxTotal(int total) {
        putExtra(EXTRA_SELECT_COUNT, total);
    }

    /** The photos already chosen; the "paizhao" add-photo placeholder is left out. */
    public void setSelectedPaths(ArrayList<String> paths) {
        // A null list still puts an empty list extra, not no extra.
        ArrayList<String> selected = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                if (!"paizhao".equals(path)) {
                    selected.add(path);
                }
            }
        }
        putStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST, selected);
    }

    /**
     * The picker's result as the file paths the caller reads ("select_result"): the photos already
     * chosen, then each image the system picker returned (its data or clip data), copied into the
     * cache, up to the maximum asked.
     */
    public static ArrayList<String> getSelectResult(Context context, Intent data, ArrayList<String> selected, int maxTotal) {
        ArrayList<String> paths = new ArrayList<>();
        // selected must not be null; placeholder entries are dropped here as in setSelectedPaths.
        for (String path : selected) {
            if (!"paizhao".equals(path)) {
                paths.add(path);
            }
        }
        ArrayList<Uri> uris = new ArrayList<>();
        // Multi-select results arrive as clip data; getData is used only when there is no clip, as
        // with a single pick.
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            // Photos already chosen count toward the limit: with three kept and maxTotal 5, only
            // the first two returned images are copied.
            if (paths.size() >= maxTotal) {
                break;
            }
            // The name joins the current time with the list size, so copies made in the same
            // millisecond still differ, e.g. picked_<time>_3.jpg and then picked_<time>_4.jpg.
            File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + "_" + paths.size() + ".jpg");
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream; the loop also stops on a read of 0.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // The path is added only after the copy completes, so an IOException skips that
                // image and the limit counts only successful copies.
                paths.add(file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return paths;
    }
}
