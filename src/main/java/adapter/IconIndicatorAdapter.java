/*
 * Draws one indicator dot per page in the given list, using the selected drawable for the dot at
 * selectedPage and the normal one for all others. The page list only supplies the count; its
 * fragments are never read.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.R;

import java.util.List;

/**
 * 图标分页的指示点：每页一个点，当前页高亮
 */
public class IconIndicatorAdapter extends RecyclerView.Adapter<IconIndicatorAdapter.DotHolder> {

    private final List<Fragment> pages;
    /**
     * Fixed at construction, so moving the highlight takes a new adapter. An index outside
     * 0..size-1 leaves every dot normal.
     */
    private final int selectedPage;
    private final Context context;

    public IconIndicatorAdapter(List<Fragment> pages, int selectedPage, Context context) {
        this.pages = pages;
        this.selectedPage = selectedPage;
        this.context = context;
    }

    @NonNull
    @Override
    public DotHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_icon_indicator, parent, false);
        return new DotHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DotHolder holder, int position) {
        // With three pages and selectedPage 1, positions 0 and 2 get the normal dot and position 1
        // gets the selected one.
        holder.dotImage.setImageResource(position == selectedPage
                ? R.drawable.icon_indicator_selected : R.drawable.icon_indicator_normal);
    }

    @Override
    public int getItemCount() {
        return pages == null ? 0 : pages.size();
    }

    static class DotHolder extends RecyclerView.ViewHolder {
        ImageView dotImage;

        DotHolder(View itemView) {
            super(itemView);
            dotImage = (ImageView) itemView.findViewById(R.id.indicator_dot_iv);
        }
    }
}
