/*
 * Shows the agreements passed in through setData and inflates a row only when no recycled view is
 * offered. A tap starts the agreement details page with the tapped item's id.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.activities.SignAgreementDetailsActivity;
import com.prisavan.bean.MyAgreement;

import java.util.ArrayList;
import java.util.List;

/** The user's signed agreements: title and signing time; a tap opens the signed agreement. */
public class AgreementAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Starts empty, so the list shows no rows before setData is called.
     */
    private List<MyAgreement> list = new ArrayList<>();

    public AgreementAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<MyAgreement> list) {
        this.list = list;
        // The list is replaced, not merged, and the view redraws at once.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MyAgreement getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No holder is kept, so the two text views are looked up on every bind.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_agreement, parent, false);
        TextView title = (TextView) view.findViewById(R.id.agreement_title_tv);
        TextView time = (TextView) view.findViewById(R.id.agreement_time_tv);
        title.setText(list.get(position).getTitle());
        // The click listener set next reads the list when tapped, not when bound, and replaces any
        // listener left on a recycled row; the id travels under the extra key "Agreementid".
        time.setText(list.get(position).getCreatetime());
        // 点击查看已签协议
        view.setOnClickListener(v -> context.startActivity(new Intent(context, SignAgreementDetailsActivity.class)
                .putExtra("Agreementid", list.get(position).getId())));
        return view;
    }
}
