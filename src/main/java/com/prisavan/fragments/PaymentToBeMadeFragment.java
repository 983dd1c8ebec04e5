/*
 * Requests the user's orders for one category and lists them with cover, title, time and paid
 * state; a tap opens OrderDetailsActivity. onCreateView installs the adapter, and onResume reloads
 * on every return. onRequestSuccess replaces the orders list the adapter reads. The state sent
 * comes from the overridable orderState, which PaymentMadeFragment changes to list paid orders.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.OrderDetailsActivity;
import com.prisavan.bean.Order;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Orders of "my orders": all of them (argument isAll true) or those still to be paid; argument
 * "categoryId" narrows them to an exam category. A tap opens the order.
 */
public class PaymentToBeMadeFragment extends BaseFragmentNew {

    private static final int REQUEST_ORDERS = 0x0d01;

    private final List<Order> orders = new ArrayList<>();
    private OrderAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.order_lv);
        listView.setEmptyView((TextView) view.findViewById(R.id.order_empty_tv));
        adapter = new OrderAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            Intent intent = new Intent(context, OrderDetailsActivity.class);
            // The Order itself goes into the extra, which compiles only because Order is
            // Serializable or Parcelable.
            intent.putExtra("order", orders.get(position));
            // The detail page gets the same category this list was loaded with.
            intent.putExtra("categoryId", categoryId());
            startActivity(intent);
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An order may have been paid or cancelled on the details page.
        loadOrders();
    }

    /** Order state asked for: "" all, "0" to be paid, "1" paid. */
    protected String orderState() {
        // isAll true sends "", and anything else, including missing arguments, sends "0".
        return getArguments() != null && getArguments().getBoolean("isAll") ? "" : "0";
    }

    private String categoryId() {
        // The argument comes first, then homeSelectCourse's category, then "". For example, an
        // empty argument with selected category 12 gives "12".
        String categoryId = getArguments() == null ? null : getArguments().getString("categoryId");
        if (TextUtils.isEmpty(categoryId) && App.getInstance().homeSelectCourse != null) {
            categoryId = String.valueOf(App.getInstance().homeSelectCourse.getCategoryId());
        }
        return categoryId == null ? "" : categoryId;
    }

    private void loadOrders() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        params.put("market", App.market);
        params.put("categoryid", categoryId());
        params.put("state", orderState());
        postRequest(App.baseUrl + "/order/myOrderList", "【我的订单】我的订单列表", params, REQUEST_ORDERS, true, true);
    }

    @Override
    protected void onRequestSuccess(JSONObject response, int requestCode) {
        hideLoading();
        // Cleared first, so a response without "data" empties the list and the empty text shows.
        orders.clear();
        JSONArray list = response.optJSONArray("data");
        if (list != null) {
            Gson gson = new Gson();
            for (int i = 0; i < list.length(); i++) {
                orders.add(gson.fromJson(list.optJSONObject(i).toString(), Order.class));
            }
        }
        // The adapter exists because onCreateView runs before onResume starts the request.
        adapter.notifyDataSetChanged();
    }

    private class OrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Order getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
            }
            Order order = orders.get(position);
            NetworkImageView coverImage = (NetworkImageView) convertView.findViewById(R.id.order_cover_iv);
            TextView titleText = (TextView) convertView.findViewById(R.id.order_title_tv);
            TextView timeText = (TextView) convertView.findViewById(R.id.order_time_tv);
            TextView stateText = (TextView) convertView.findViewById(R.id.order_state_tv);
            // The cover is requested only when there is a non-empty URL and an App.imageLoader.
            if (!TextUtils.isEmpty(order.getCover()) && App.imageLoader != null) {
                coverImage.setImageUrl(order.getCover(), App.imageLoader);
            }
            titleText.setText(order.getCommodityTitle());
            // Paid is judged by a non-empty finishtime, not by the state sent. For example, an
            // empty finishtime shows 下单时间： plus createtime and the label 待支付.
            boolean paid = !TextUtils.isEmpty(order.getFinishtime());
            timeText.setText(paid ? "支付时间：" + order.getFinishtime() : "下单时间：" + order.getCreatetime());
            stateText.setText(paid ? "已支付" : "待支付");
            // Unpaid rows are marked selected; paid rows clear the flag a recycled row may carry.
            stateText.setSelected(!paid);
            return convertView;
        }
    }
}
