/*
 * Shows one picture in a dialog built around a single ImageView loaded through the shared image
 * loader; tapping the picture closes the dialog.
 */
package cn.talnono.question;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.talnono.App;

import com.android.volley.toolbox.ImageLoader;

/** A picture (argument "url") shown large. */
public class ImageViewDialog extends DialogFragment {

    public static ImageViewDialog newInstance(String url) {
        ImageViewDialog d = new ImageViewDialog();
        Bundle args = new Bundle();
        // The url travels in the arguments bundle, which the framework keeps when it recreates the
        // fragment, so newInstance is how an instance should be made.
        args.putString("url", url);
        d.setArguments(args);
        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(getActivity());
        App.mImageLoader.get(getArguments().getString("url"),
                ImageLoader.getImageListener(image, android.R.drawable.ic_menu_rotate, android.R.drawable.ic_delete));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return image;
    }
}
