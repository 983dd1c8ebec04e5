/*
 * Shows a grid of entries, each an icon loaded from a URL plus a title, built from a list of Model
 * items, and forwards taps and long presses to one optional IconClickListener. RecyclerView
 * inflates one holder per cell, and binding fills it from the item at that position and attaches
 * fresh click handlers each time.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.Model;

import java.util.List;

/**
 * 首页功能入口（图标 + 标题）的网格适配器
 */
public class IconGridAdapter extends RecyclerView.Adapter<IconGridAdapter.IconHolder> {

    /**
     * Only onItemClick must be implemented; the two default methods do nothing unless overridden.
     */
    public interface IconClickListener {
        void onItemClick(View view, int position);

        default void onItemLongClick(View view) {
        }

        default void onClick(View view) {
        }
    }

    private final List<Model> modules;
    private IconClickListener listener;

    /**
     * The list is kept as given, not copied, and a null list shows no cells.
     */
    public IconGridAdapter(List<Model> modules) {
        this.modules = modules;
    }

    public void setOnItemClickListener(IconClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public IconHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon_grid, parent, false);
        return new IconHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull IconHolder holder, int position) {
        Model module = modules.get(position);
        holder.titleText.setText(module.getTitle());
        holder.iconImage.setImageUrl(module.getIcon(), App.imageLoader);
        // A tap calls onClick first and then onItemClick. The position is read from the holder at
        // tap time rather than fixed at bind, so it follows moves, and it is
        // RecyclerView.NO_POSITION once the item is gone.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        // Returning true consumes the long press, so no tap follows it.
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onItemLongClick(v);
            }
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return modules == null ? 0 : modules.size();
    }

    static class IconHolder extends RecyclerView.ViewHolder {
        NetworkImageView iconImage;
        TextView titleText;

        IconHolder(View itemView) {
            super(itemView);
            iconImage = (NetworkImageView) itemView.findViewById(R.id.icon_iv);
            titleText = (TextView) itemView.findViewById(R.id.icon_title_tv);
        }
    }
}
