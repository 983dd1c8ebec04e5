/*
 * Binds study module items, each a title plus an icon fetched by URL through the shared image
 * loader, into RecyclerView cells and passes taps and long presses to an optional listener. No
 * position is reported, so the listener receives only the tapped view.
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
import com.prisavan.bean.StudyModuleMsg;

import java.util.List;

/** The study module icons (icon + title) of a page. */
public class IconModuleAdapter extends RecyclerView.Adapter<IconModuleAdapter.Holder> {

    /**
     * Both methods must be implemented, and each receives the cell's root view.
     */
    public interface IconModuleClickListener {
        void onIconClick(View view);

        void onIconLongClick(View view);
    }

    private final List<StudyModuleMsg.Module> modules;
    private IconModuleClickListener listener;

    /**
     * Kept without copying; a null list yields zero items, so binding never runs on it.
     */
    public IconModuleAdapter(List<StudyModuleMsg.Module> modules) {
        this.modules = modules;
    }

    public void setIconClickListener(IconModuleClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon_module, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        StudyModuleMsg.Module module = modules.get(position);
        holder.title.setText(module.getTitle());
        holder.icon.setImageUrl(module.getIcon(), App.imageLoader);
        // Listeners are set on every bind because a recycled holder would otherwise keep the
        // handlers of an earlier item. The lambdas read the field at tap time, so a listener set
        // later still receives events.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onIconClick(v);
            }
        });
        // Returning true consumes the long press, so no tap is delivered after it.
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onIconLongClick(v);
            }
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return modules == null ? 0 : modules.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final NetworkImageView icon;
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            icon = (NetworkImageView) itemView.findViewById(R.id.module_icon_iv);
            title = (TextView) itemView.findViewById(R.id.module_title_tv);
        }
    }
}
