/*
 * Builds a view intent for one photo of a list. The list and the index go in as extras, and the
 * chosen file becomes the data URI through the app's FileProvider.
 */
package com.prisavan.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows one of the chosen photos in the system image viewer (ACTION_VIEW). The whole list and
 * the position are kept as extras.
 */
public class PhotoPreviewIntent extends Intent {

    public static final String EXTRA_CURRENT_ITEM = "extra_current_item";
    public static final String EXTRA_PHOTOS = "extra_photos";

    private int currentItem;
    private final Context context;

    public PhotoPreviewIntent(Context context) {
        super(Intent.ACTION_VIEW);
        this.context = context;
        // Lets the receiving viewer read the content URI it is given.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        putExtra(EXTRA_CURRENT_ITEM, currentItem);
    }

    /**
     * Call setCurrentItem first, because the URI is taken from the index held at this moment. That
     * index is 0 if it was never set, and an index outside the list leaves the intent with no
     * data.
     */
    public void setPhotoPaths(ArrayList<String> paths) {
        putStringArrayListExtra(EXTRA_PHOTOS, paths);
        if (paths != null && currentItem >= 0 && currentItem < paths.size()) {
            setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                    new File(paths.get(currentItem))), "image/*");
        }
    }
}
