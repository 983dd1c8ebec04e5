package adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.MyCourseNewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的课程页的智能题库（横向卡片）。点击交给宿主页面（实现 ConfigUtils.ReloadListener 的 Activity）处理
 */
public class QuestionBankAdapter extends RecyclerView.Adapter<QuestionBankAdapter.BankHolder> {

    private List<MyCourseNewModel> list = new ArrayList<>();
    private String fromPage;

    public void setData(List<MyCourseNewModel> list, String fromPage) {
        this.list = list == null ? new ArrayList<>() : list;
        this.fromPage = fromPage;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BankHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_bank, parent, false);
        return new BankHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BankHolder holder, int position) {
        MyCourseNewModel model = list.get(position);
        holder.iconImage.setImageUrl(model.getIcon(), App.imageLoader);
        holder.titleText.setText(model.getTitle());
        // isBuy "0"/"2"：未开通或已过期，需购买；其它为可直接学习
        boolean locked = "0".equals(model.getIsBuy()) || "2".equals(model.getIsBuy());
        holder.stateText.setText(locked ? "去开通" : "去学习");
        holder.updateText.setVisibility("1".equals(model.getIsUpdate()) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            Log.d(fromPage == null ? "QuestionBankAdapter" : fromPage, "click " + model.getTitle());
            if (v.getContext() instanceof ConfigUtils.ReloadListener) {
                ((ConfigUtils.ReloadListener) v.getContext()).onCourseItemClick(v, adapterPosition, list.get(adapterPosition));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class BankHolder extends RecyclerView.ViewHolder {
        NetworkImageView iconImage;
        TextView titleText;
        TextView stateText;
        TextView updateText;

        BankHolder(View itemView) {
            super(itemView);
            iconImage = (NetworkImageView) itemView.findViewById(R.id.question_bank_icon_iv);
            titleText = (TextView) itemView.findViewById(R.id.question_bank_title_tv);
            stateText = (TextView) itemView.findViewById(R.id.question_bank_state_tv);
            updateText = (TextView) itemView.findViewById(R.id.question_bank_update_tv);
        }
    }
}
