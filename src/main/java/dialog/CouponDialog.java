/*
 * Bottom sheet for picking a coupon. The constructor inflates the layout, keeps the list view and
 * the empty-state view, and by default makes both the confirm button and the close icon dismiss.
 * The owning page then fills the list and replaces the confirm handler if it needs one. It also
 * calls setHasCoupons to choose which of the two views is visible.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.view.xlist.XListView;

/**
 * 下单页底部的优惠券选择框：优惠券列表（XListView，id_tokuten_xl）和确定按钮（id_commit），
 * 没有优惠券时显示空提示。列表内容和按钮事件由页面设置。
 */
public class CouponDialog extends Dialog {

    private final XListView couponListView;
    private final LinearLayout emptyLayout;

    public CouponDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        View view = View.inflate(context, R.layout.dialog_coupon, null);
        setContentView(view);
        couponListView = view.findViewById(R.id.id_tokuten_xl);
        emptyLayout = view.findViewById(R.id.coupon_empty_ll);
        // 页面会给确定按钮设置自己的点击事件，这里先默认关闭
        TextView commitView = view.findViewById(R.id.id_commit);
        commitView.setOnClickListener(v -> dismiss());
        ImageView closeView = view.findViewById(R.id.coupon_close_iv);
        closeView.setOnClickListener(v -> dismiss());
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** 有优惠券时显示列表，否则显示空提示 */
    public void setHasCoupons(boolean hasCoupons) {
        // The two views are always set opposite to each other, so exactly one of the list and the
        // empty hint is shown.
        couponListView.setVisibility(hasCoupons ? View.VISIBLE : View.GONE);
        emptyLayout.setVisibility(hasCoupons ? View.GONE : View.VISIBLE);
    }
}
