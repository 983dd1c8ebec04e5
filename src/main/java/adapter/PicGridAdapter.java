/*
 * Shows chosen photo paths as grid cells and draws the marker path ADD_ITEM as the add-picture
 * button instead of a photo. The adapter keeps its own copy of the paths. The constructor fills it
 * and updateData replaces it wholesale. getView turns each photo into a small bitmap through
 * decodeThumbnail.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.prisavan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 提问页已选图片的网格。路径 "paizhao" 是末尾的添加按钮；选满 maxCount 张后不再显示它。
 */
public class PicGridAdapter extends BaseAdapter {

    private static final String ADD_ITEM = "paizhao";

    private final Context context;
    /**
     * The adapter owns this copy, so later changes to the caller's list are not seen until
     * updateData is called.
     */
    private final List<String> paths = new ArrayList<>();
    private final int maxCount;

    public PicGridAdapter(Context context, List<String> paths, int maxCount) {
        this.context = context;
        this.maxCount = maxCount;
        if (paths != null) {
            this.paths.addAll(paths);
        }
    }

    public void updateData(List<String> paths) {
        this.paths.clear();
        if (paths != null) {
            this.paths.addAll(paths);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Capping at maxCount hides the trailing add cell once photos fill the grid. With maxCount
        // 3, [a, b, c, "paizhao"] gives 3 cells and no button, while [a, "paizhao"] gives 2 cells
        // ending in the button.
        return Math.min(paths.size(), maxCount);
    }

    @Override
    public String getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pic_grid, parent, false);
        }
        ImageView picImage = (ImageView) convertView.findViewById(R.id.pic_grid_iv);
        String path = paths.get(position);
        if (ADD_ITEM.equals(path)) {
            picImage.setImageResource(R.drawable.add_picture);
        } else {
            Bitmap bitmap = decodeThumbnail(path, 200);
            if (bitmap != null) {
                picImage.setImageBitmap(bitmap);
            } else {
                // decodeFile returns null when the path can't be decoded, so missing or broken
                // files get the error image.
                picImage.setImageResource(R.mipmap.default_error);
            }
        }
        return convertView;
    }

    /** 按目标边长缩小采样，避免整张原图进内存 */
    private static Bitmap decodeThumbnail(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image's width and height and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles while halving again still leaves both sides at least size. A
        // 1600x1200 photo at size 200 stops at 4, because 1600/8 = 200 but 1200/8 = 150, and
        // decodes to 400x300. If no size could be read, the loop never runs and sample stays 1.
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        // This flag must be cleared, or the second decode would again return only bounds and no
        // bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
