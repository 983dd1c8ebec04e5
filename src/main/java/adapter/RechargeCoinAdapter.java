/*
 * Shows recharge options as title and price cards and forwards taps to one OnCoinClickListener.
 * The constructor receives the list once and keeps it by reference. There is no setter, so updates
 * mean changing that list and then calling a notify method.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.R;
import com.prisavan.bean.RechargeCoin;

import java.util.List;

/**
 * 我的钱包中可充值的学币档位。选中状态由页面通过 View.setSelected 管理
 */
public class RechargeCoinAdapter extends RecyclerView.Adapter<RechargeCoinAdapter.CoinHolder> {

    /**
     * A tap calls onClick first, then onItemClick with the tapped position.
     */
    public interface OnCoinClickListener {
        void onItemClick(View view, int position);

        void onClick(View view);
    }

    private final List<RechargeCoin> coins;
    private OnCoinClickListener listener;

    public RechargeCoinAdapter(List<RechargeCoin> coins) {
        this.coins = coins;
    }

    public void setOnCoinClickListener(OnCoinClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public CoinHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recharge_coin, parent, false);
        return new CoinHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CoinHolder holder, int position) {
        RechargeCoin coin = coins.get(position);
        holder.titleText.setText(coin.getTitle());
        holder.priceText.setText("￥" + coin.getPrice());
        holder.itemView.setOnClickListener(v -> {
            // Without a listener, taps do nothing. The listener is read at tap time, so it can be
            // set or replaced after binding.
            if (listener != null) {
                listener.onClick(v);
                // Position is read at tap time, so it matches the current list order.
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no cards.
        return coins == null ? 0 : coins.size();
    }

    static class CoinHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView priceText;

        CoinHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.coin_title_tv);
            priceText = (TextView) itemView.findViewById(R.id.coin_price_tv);
        }
    }
}
