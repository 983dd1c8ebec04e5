/*
 * Shows a single-choice list of either course coupons or site coupons, depending on which
 * constructor ran, and the site list wins in every method whenever it is set. Selection lives in
 * each coupon's own select flag, so select, unselect and reset write into the caller's list
 * objects and then redraw. getView turns both coupon kinds into the same title, amount, threshold
 * and date strings, then dims rows whose threshold is above the order price.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.UseableCoupon;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 优惠券选择列表（单选）。显示课程券（UseableCoupon）或网站券（UseableCoupon.BkktData）；
 * 未达到使用门槛（满 X 可用，X 大于订单价）的券置灰。
 */
public class CouponAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Order price that each coupon's threshold is compared against to choose full or dimmed
     * opacity.
     */
    private final double price;
    private List<UseableCoupon> coupons;
    private List<UseableCoupon.BkktData> bkktCoupons;

    /** 课程券 */
    public CouponAdapter(List<UseableCoupon> coupons, double price, Context context) {
        this.coupons = coupons;
        this.price = price;
        this.context = context;
    }

    /** 网站券；第一个参数只用来区分两种券 */
    public CouponAdapter(String bkkt, List<UseableCoupon.BkktData> bkktCoupons, double price, Context context) {
        this.bkktCoupons = bkktCoupons;
        this.price = price;
        this.context = context;
    }

    /** 只选中 position 一张（position 为 -1 时全不选） */
    public void select(int position) {
        // Walks every row so at most one flag stays true; an index outside the range, such as -1,
        // clears them all.
        for (int i = 0; i < getCount(); i++) {
            setSelected(i, i == position);
        }
        notifyDataSetChanged();
    }

    public void unselect(int position) {
        // Out-of-range positions are ignored, but the list is still redrawn.
        if (position >= 0 && position < getCount()) {
            setSelected(position, false);
        }
        notifyDataSetChanged();
    }

    /** 全部取消选中 */
    public void reset() {
        select(-1);
    }

    private void setSelected(int position, boolean selected) {
        // Writes into whichever list backs the adapter, using the same precedence as getCount.
        if (bkktCoupons != null) {
            bkktCoupons.get(position).setSelect(selected);
        } else {
            coupons.get(position).setSelect(selected);
        }
    }

    @Override
    public int getCount() {
        // A non-null site list takes precedence even when it is empty; otherwise a missing course
        // list counts as zero rows.
        if (bkktCoupons != null) {
            return bkktCoupons.size();
        }
        return coupons == null ? 0 : coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return bkktCoupons != null ? bkktCoupons.get(position) : coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon, parent, false);
            holder = new ViewHolder();
            holder.amountText = (TextView) convertView.findViewById(R.id.coupon_amount_tv);
            holder.conditionText = (TextView) convertView.findViewById(R.id.coupon_condition_tv);
            holder.titleText = (TextView) convertView.findViewById(R.id.coupon_title_tv);
            holder.timeText = (TextView) convertView.findViewById(R.id.coupon_time_tv);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.coupon_check_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String title;
        String amount;
        String need;
        String start;
        String end;
        boolean selected;
        if (bkktCoupons != null) {
            UseableCoupon.BkktData coupon = bkktCoupons.get(position);
            title = coupon.getTitle();
            // Only the type "allcategorydiscount" is a rate shown in 折; every other site coupon
            // shows a yuan amount.
            amount = "allcategorydiscount".equals(coupon.getCoupontype())
                    ? discountText(coupon.getPrice()) : "￥" + coupon.getPrice();
            need = coupon.getNeedamount();
            start = coupon.getStarttime();
            end = coupon.getValidtime();
            selected = coupon.isSelect();
        } else {
            UseableCoupon coupon = coupons.get(position);
            title = coupon.getTitle();
            // Course coupons use type "1" for a discount rate; any other type is a fixed amount.
            amount = "1".equals(coupon.getCouponType())
                    ? discountText(coupon.getDiscountMoney()) : "￥" + coupon.getDiscountMoney();
            need = coupon.getNeedMoney();
            start = coupon.getStarttime();
            end = coupon.getEndtime();
            selected = coupon.isSelect();
        }
        // An empty or unparseable threshold parses to 0, which shows as 无门槛 and never dims the
        // row.
        double needMoney = parse(need);
        holder.amountText.setText(amount);
        holder.conditionText.setText(needMoney > 0 ? "满" + need + "可用" : "无门槛");
        holder.titleText.setText(title);
        holder.timeText.setText((start == null ? "" : start) + " 至 " + (end == null ? "" : end));
        holder.checkImage.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        // A row stays fully opaque when its threshold is at most the price; for threshold "100"
        // and price 80 it drops to 0.4 alpha.
        convertView.setAlpha(needMoney <= price ? 1f : 0.4f);
        return convertView;
    }

    /** 折扣率显示为几折，如 0.85 显示 "8.5折" */
    private static String discountText(String rate) {
        // Values strictly between 0 and 1 are treated as fractions and scaled by ten; anything
        // else, e.g. 8.5, is shown as given, with at most one decimal, so 8.0 prints "8折".
        double value = parse(rate);
        if (value > 0 && value < 1) {
            value = value * 10;
        }
        return new DecimalFormat("0.#").format(value) + "折";
    }

    private static double parse(String money) {
        // Null, empty and malformed strings all give 0 instead of throwing, so bad text never
        // breaks row binding.
        try {
            return money == null || money.isEmpty() ? 0 : Double.parseDouble(money);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static class ViewHolder {
        TextView amountText;
        TextView conditionText;
        TextView titleText;
        TextView timeText;
        ImageView checkImage;
    }
}
