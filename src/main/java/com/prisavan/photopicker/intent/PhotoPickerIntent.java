package com.prisavan.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.prisavan.photopicker.SelectMode;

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
        putExtra(EXTRA_SELECT_MODE, mode.ordinal());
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
}
