/*
 * Shows a paged list of the user's orders, filtered by a state value given when the fragment is
 * created, with pull-to-refresh and load-more. From a row the user can open an order's detail or
 * cancel the order. Each request goes through the inherited post with an action id, and
 * onResponseOk and onResponseFail branch on that id. The orders list is the same object the
 * adapter draws from, so every clear or append must be followed by notifyDataSetChanged. Loading
 * starts the first time the fragment becomes visible. A detail request writes its reply into
 * itemClickOrder, so that field must be set before the request is sent.
 */
package cn.talnono.pc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.domain.Course;
import cn.talnono.domain.Order;
import cn.talnono.main.BaseAct;
import cn.talnono.question.BaseFragment;
import cn.talnono.util.StringUtil;
import cn.talnono.view.BaseDialog;
import cn.talnono.view.xlist.XListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单列表
 */
public class MyOrderFragment extends BaseFragment implements XListView.IXListViewListener {
    private XListView listOrder;
    private ListOrderAdapter listOrderAdapter;
    private TextView order_no_data;
    /**
     * Passed to the adapter by reference; paging clears and appends here, then notifies the
     * adapter.
     */
    private List<Order> orders = new ArrayList<Order>();

    /**
     * Action ids given to post and handed back to the response callbacks to tell which request
     * answered.
     */
    private static final int REQUEST_MY_ORDER = 0;
    private static final int REQUEST_CANCEL_ORDER = 1;
    private static final int REQUEST_ORDER_DETAIL = 2;
    /**
     * Order whose detail was last requested; a row tap or a pay button sets it, and the detail
     * response fills it in place.
     */
    private Order itemClickOrder;
    /**
     * One-based page index sent to the server: reset to 1 by onRefresh and incremented by
     * onLoadMore.
     */
    private int pagecurrent = 1;
    /**
     * Order count reported by the server; compared with orders.size() to decide whether load-more
     * stays enabled.
     */
    private int total;
    private boolean hasLoaded;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only the first time the fragment becomes visible, so a page that is never shown
        // sends no request, and later visibility changes do not reload.
        if (!hasLoaded && isVisibleToUser) {
            hasLoaded = true;
            onRefresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Stores the filter under "state"; getMyOrder reads it back and uses 1 when it is absent.
     */
    public static MyOrderFragment newInstance(int id) {
        MyOrderFragment f = new MyOrderFragment();
        Bundle args = new Bundle();
        args.putInt("state", id);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_order, null);
        listOrder = (XListView) view.findViewById(R.id.list_order);
        order_no_data=(TextView) view.findViewById(R.id.order_no_data);

        listOrderAdapter = new ListOrderAdapter(context, orders);
        listOrder.setAdapter(listOrderAdapter);
        listOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembered before the request so the REQUEST_ORDER_DETAIL reply knows which
                // order to fill in.
                itemClickOrder = (Order) parent.getItemAtPosition(position);
                getorderdetail(itemClickOrder.getOrderguid());
            }
        });
        // Load-more starts off and is enabled in onResponseOk only while the server's total
        // exceeds the loaded rows.
        listOrder.setPullLoadEnable(false);
        listOrder.setPullRefreshEnable(true);
        listOrder.setXListViewListener(this);
        return view;
    }

    /**
     * Requests one page of 10 orders for the current pagecurrent and state; the reply arrives in
     * onResponseOk as REQUEST_MY_ORDER.
     */
    private void getMyOrder() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("pagesize", "10");
        // The int state is turned into a string by concatenation, for example 2 becomes "2".
        params.put("state", getArguments().getInt("state", 1) + "");
        params.put("pagecurrent", String.valueOf(pagecurrent));
        post("http://api2.learning-site.example/Api/myorder.ashx", params, REQUEST_MY_ORDER, false);
        dismissDialog();
    }

    /**
     * Asks the server to cancel the order; on success a toast is shown and the list reloads from
     * page 1.
     */
    private void cancelorder(String orderguid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("orderguid", orderguid);
        post("http://api2.learning-site.example/Api/cancelorder.ashx", params, REQUEST_CANCEL_ORDER);
        dismissDialog();
    }

    /**
     * The caller must already have set itemClickOrder, because the reply is written into that
     * object and not looked up by guid.
     */
    private void getorderdetail(String orderguid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("orderguid", orderguid);
        post("http://api2.learning-site.example/Api/getorderdetail.ashx", params, REQUEST_ORDER_DETAIL);
    }

    @Override
    protected void onResponseOk(JSONObject jsonObject, int actionId) throws Exception {
        super.onResponseOk(jsonObject, actionId);
        switch (actionId) {
            case REQUEST_MY_ORDER:
                // optInt gives 0 when "total" is missing, which turns load-more off below.
                total = jsonObject.optInt("total");
                JSONArray data = jsonObject.optJSONArray("data");
                if (data != null) {
                    int length = data.length();
                    // Page 1 replaces the list and later pages append. For example, with total 25,
                    // page 1 leaves 10 rows (10 < 25, so load-more is on), and page 3 brings the
                    // list to 25, which turns it off.
                    if (1 == pagecurrent) {
                        orders.clear();
                    }
                    for (int i = 0; i < length; i++) {
                        orders.add(new Gson().fromJson(data.optJSONObject(i).toString(), Order.class));
                    }
                }
                // Stops both the refresh and the load-more spinners, whichever gesture started the
                // request.
                onLoad();
                listOrderAdapter.notifyDataSetChanged();
                listOrder.setPullLoadEnable(total > orders.size());
                // The empty-state view is only hidden here and is shown only in onResponseFail, so
                // an empty successful reply leaves the views as they were.
                if (!orders.isEmpty()) {
                    order_no_data.setVisibility(View.GONE);
                    listOrder.setVisibility(View.VISIBLE);
                }
                break;
            case REQUEST_CANCEL_ORDER:
                showToast("取消订单成功");
                // Reloads from page 1 so the cancelled order's new state is shown.
                onRefresh();
                break;
            case REQUEST_ORDER_DETAIL:
                // Overwrites fields of the object that is also in orders, so the row shows the new
                // state when it is next drawn; missing keys give 0, an empty string, or NaN for
                // the doubles.
                itemClickOrder.setState(jsonObject.optInt("state"));
                itemClickOrder.setHint(jsonObject.optString("hint"));
                itemClickOrder.setTotalprice(jsonObject.optDouble("totalprice"));
                itemClickOrder.setAmountdue(jsonObject.optDouble("amountdue"));
                itemClickOrder.setCouponprice(jsonObject.optDouble("couponprice"));
                itemClickOrder.setBkgold(jsonObject.optInt("bkgold"));
                // The course list is rebuilt rather than appended to, so opening the same order
                // twice does not duplicate its courses.
                itemClickOrder.getCourselist().clear();
                JSONArray courselist = jsonObject.optJSONArray("courselist");
                if (courselist != null) {
                    for (int i = 0; i < courselist.length(); i++) {
                        JSONObject course = courselist.optJSONObject(i);
                        Course c = new Course();
                        c.setCourseName(course.optString("coursename"));
                        c.setCourseType(course.optString("coursetype"));
                        c.setCtname(course.optString("ctname"));
                        c.setCourseId(course.optInt("courseid"));
                        c.setPrice(course.optString("price"));
                        itemClickOrder.getCourselist().add(c);
                    }
                }
                // The filled-in order is passed to OrderDetailAct under the key "order".
                Intent intent = new Intent(context, OrderDetailAct.class);
                intent.putExtra("order", itemClickOrder);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResponseFail(int actionId) {
        super.onResponseFail(actionId);
        switch (actionId) {
            // Only a failed list load switches to the empty-state view; failed cancel and detail
            // requests get no extra handling here beyond the base class.
            case REQUEST_MY_ORDER:
                order_no_data.setVisibility(View.VISIBLE);
                listOrder.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Ends both pull indicators and stamps the header with the current time in the given pattern.
     */
    private void onLoad() {
        listOrder.stopRefresh();
        listOrder.stopLoadMore();
        listOrder.setRefreshTime(StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
    }

    @Override
    public void onRefresh() {
        // Resets paging and clears the list at once so old rows disappear before the reply; the
        // adapter can be null when this runs from setUserVisibleHint before onCreateView.
        pagecurrent = 1;
        orders.clear();
        if (listOrderAdapter != null) {
            listOrderAdapter.notifyDataSetChanged();
        }
        getMyOrder();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request, so the reply appends because pagecurrent is no
        // longer 1.
        pagecurrent++;
        getMyOrder();
    }

    /**
     * Binds each order's number, formatted price and state name, plus per-row pay and cancel
     * buttons; the resource id passed to the superclass is 0 because getView inflates its own
     * layout.
     */
    public class ListOrderAdapter extends ArrayAdapter<Order> {

        public ListOrderAdapter(Context context, List<Order> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are looked up once per inflated row and cached in the tag; recycled rows reuse
            // the holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.item_order, null);
                holder.orderId = (TextView) convertView
                        .findViewById(R.id.order_id);
                holder.orderAmount = (TextView) convertView
                        .findViewById(R.id.order_amount);
                holder.orderStatus = (TextView) convertView
                        .findViewById(R.id.order_status);
                holder.orderPay = (TextView) convertView
                        .findViewById(R.id.btn_pay);
                holder.orderCancel = (TextView) convertView
                        .findViewById(R.id.btn_cancel);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Order item = getItem(position);
            holder.orderId.setText(item.getOrderid());
            holder.orderAmount.setText(String.format(getString(R.string.yuan),
                    StringUtil.formatAmount(Double.valueOf(item.getPrice()))));
            holder.orderStatus.setText(item.getStatename());
            // state 1: no pay/cancel actions offered
            if (1 == item.getState()) {
                holder.orderPay.setVisibility(View.GONE);
                holder.orderCancel.setVisibility(View.GONE);
            } else {
                holder.orderPay.setVisibility(View.VISIBLE);
                holder.orderPay.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Pay does not pay here; it fetches the detail and ends on the detail
                        // screen, the same as a row tap.
                        itemClickOrder = item;
                        getorderdetail(item.getOrderguid());
                    }
                });
                holder.orderCancel.setVisibility(View.VISIBLE);
                holder.orderCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((BaseAct) getActivity()).showAlertDialog(getString(R.string.app_alert), "取消订单？",
                                getString(R.string.app_confirm), new BaseDialog.ButtonClickListener() {
                                    @Override
                                    public void onButtonClick(int button, View v) {
                                        // Only the confirm button cancels the order; the cancel
                                        // button's listener does nothing. The host activity must
                                        // be a BaseAct or the cast above fails.
                                        cancelorder(item.getOrderguid());
                                    }
                                }, getString(R.string.app_cancel), new BaseDialog.ButtonClickListener() {
                                    @Override
                                    public void onButtonClick(int button, View v) {

                                    }
                                });
                    }
                });
            }
            return convertView;
        }

        class ViewHolder {
            TextView orderId;
            TextView orderAmount;
            TextView orderStatus;
            TextView orderPay;
            TextView orderCancel;
        }

    }

}
