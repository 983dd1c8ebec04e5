/*
 * Shows one order's details: its status, prices, order id, times and purchased items, with a pay
 * button for unpaid orders. The order summary (currentOrder) comes either from the launching
 * intent or, when a state extra is given, from a fetched order list matched by order id. The
 * detail is then requested by the summary's guid. A successful detail reply is parsed with Gson
 * and posted to the handler as message 1, where refreshViews fills the views from both the summary
 * and the detail. Orders of type "12" are deposit orders, and their paid state, amount due, row
 * count and row price follow their own rules.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.HttpRequestHelper;
import util.LoginGuard;
import util.ViewClickListener;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.Order;
import com.prisavan.bean.OrderDetail;
import com.prisavan.view.CircleNetworkImage;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单详情
 */

public class OrderDetailsActivity extends BaseActivity {

    /**
     * Only delegates to the base class and adds no setup of its own.
     */
    @Override
    public void init() {
        super.init();
    }

    private TextView stateText, courseTotalPriceText, totalPriceText, amountDueNameText, amountDueText;
    private TextView orderIdText, createTimeText, endTimeText;
    private LinearLayout endTimeLayout, expirationTimeLayout;
    private TextView expirationTimeText;
    private RelativeLayout payLayout;
    private TextView payNowText;
    private View dividerLine;
    private ListView courseListView;
    private CourseAdapter courseAdapter;
    /**
     * Supplies the guid, order type, deposit fields and times. It is set from the intent or by
     * parseOrderList, and the pay click, loadOrderDetail, refreshViews and CourseAdapter read it
     * without null checks.
     */
    private Order currentOrder = null; // 当前订单

    /**
     * Starts as an empty object and is replaced by each detail reply, so refreshViews and the
     * adapter always read the latest parsed detail.
     */
    private OrderDetail orderDetail = new OrderDetail();

    // 为true，表示订单数据改变
    private boolean resultChanged = false;
    /**
     * When non-empty, onCreate fetches the order list instead of reading a serialized Order, and
     * the value is sent as the list's state filter.
     */
    private String orderState;
    private String categoryId;
    /**
     * Read from the extra "OrderId" with a capital O, and compared with each fetched order's
     * getOrderid to pick currentOrder.
     */
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_details_activity_layout);

        Intent intent = getIntent();
        orderState = intent.getStringExtra("state");
        categoryId = intent.getStringExtra("categoryId");
        orderId = intent.getStringExtra("OrderId");

        // An empty or missing state extra means the caller passed the whole Order as the
        // serializable extra "order". Otherwise the list request starts, and its reply arrives
        // later through parseOrderList.
        if (TextUtils.isEmpty(orderState)) {
            currentOrder = (Order) intent.getSerializableExtra("order");
        } else {
            // 请求数据
            loadOrderList();
        }

        // find views
        initViews();
        // 订单详情
        loadOrderDetail();
    }

    public void initViews() {
        courseListView = (ListView) findViewById(R.id.courselist_lv);
        // The adapter keeps no list of its own and reads orderDetail and currentOrder directly, so
        // refreshViews only has to call notifyDataSetChanged.
        courseAdapter = new CourseAdapter(context);
        courseListView.setAdapter(courseAdapter);
        stateText = (TextView) findViewById(R.id.order_statename_tv);
        courseTotalPriceText = (TextView) findViewById(R.id.order_course_totalprice);
        totalPriceText = (TextView) findViewById(R.id.order_totalprice);
        amountDueNameText = (TextView) findViewById(R.id.order_amountdue_name_tv);
        amountDueText = (TextView) findViewById(R.id.order_amountdue_tv);
        orderIdText = (TextView) findViewById(R.id.order_orderid_tv);
        createTimeText = (TextView) findViewById(R.id.order_createtime_tv);
        endTimeText = (TextView) findViewById(R.id.order_endtime_tv);
        dividerLine = findViewById(R.id.order_details_line);
        expirationTimeLayout = (LinearLayout) findViewById(R.id.order_details_expirationtime_ll);
        expirationTimeText = (TextView) findViewById(R.id.order_details_expirationtime_tv);
        endTimeLayout = (LinearLayout) findViewById(R.id.order_endtime_ll);
        payLayout = (RelativeLayout) findViewById(R.id.layout_r2);
        payNowText = (TextView) findViewById(R.id.immediate_payment_tv);

        // 立即支付跳转支付方式选择界面
        payNowText.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // Try-login users are sent to the login screen instead of paying, and offline mode
                // blocks payment with a toast.
                if (!App.isTryLogin) {
                    if (App.isOfflineMode) {
                        // 如果是离线模式
                        showToast("离线模式暂不支持");
                    } else {
                        // 增加学时判断
                        boolean isShowoffers = !(TextUtils.equals("增加学时", currentOrder.getCommodityTitle())) && !(TextUtils.equals(currentOrder.getYtkOrderType(), "12"));
                        // Offers are hidden for orders titled "增加学时" and for deposit orders (type
                        // "12"). Deposit orders are also flagged through isDingjin.
                        Intent mIntent = new Intent(context, SafePaymentActivity.class);
                        mIntent.putExtra("accountRecharge", false);
                        mIntent.putExtra("needSuccesssReturn", true);
                        mIntent.putExtra("orderguid", currentOrder.getOrderguid());
                        mIntent.putExtra("memberSystemid", currentOrder.getCommodityId());
                        mIntent.putExtra("commodityTitle", currentOrder.getCommodityTitle());
                        mIntent.putExtra("isShowoffers", isShowoffers);
                        mIntent.putExtra("isDingjin", TextUtils.equals(currentOrder.getYtkOrderType(), "12"));
                        // Inside this branch cModule is always put as 1, and the whole Order is
                        // attached only when the order has a non-empty cModule.
                        if (!TextUtils.isEmpty(currentOrder.getcModule())) {
                            mIntent.putExtra("cModule", !TextUtils.isEmpty(currentOrder.getcModule()) ? 1 : 0);
                            mIntent.putExtra("order", currentOrder);
                        }
                        // The request code 1 is not checked in onActivityResult, which reacts only
                        // to result code 40055.
                        startActivityForResult(mIntent, 1);
                    }
                } else {
                    LoginGuard.toLogin(context);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A 40055 from the payment screen is passed on as this activity's own result before
        // finishing, so the caller receives the same code. Any other result leaves this screen
        // open without reloading.
        if (resultCode == 40055) {
            setResult(40055);
            finish();
        }
    }

    /**
     * 返回按钮
     */
    @Override
    public void initTitleBar() {
        View back = findViewById(R.id.gobcak_iv);
        // Layouts without a back view simply get no back handler.
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set only when resultChanged is true. Otherwise finish leaves the default
        // result.
        if (resultChanged) {
            setResult(RESULT_OK);
        }
        finish();
    }

    // -----------------------------数据请求------------------------------------------------

    /**
     * 【我的订单】我的订单列表
     */
    private void loadOrderList() {

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("uid", App.getUser(context).getUid());
        hashMap.put("sessionid", App.getUser(context).getSessionid());
        hashMap.put("market", App.market);
        // The empty-string prefix turns the value into text, so a null category or state is sent
        // as the string "null".
        hashMap.put("categoryid", "" + categoryId);
        hashMap.put("state", "" + orderState);
        // A success goes to parseOrderList, and any Volley error shows the generic error toast.
        HttpRequestHelper.request(context, requestTag, App.baseUrl + "/order/myOrderList", "【我的订单】我的订单列表", hashMap, s -> parseOrderList(s), e -> onRequestError(e));

    }

    private ArrayList<Order> orderList = new ArrayList<>();

    private void parseOrderList(String s) {
        try {
            JSONObject object = new JSONObject(s);
            // optInt yields 0 when errcode is absent, so a reply without a code is treated as
            // success.
            int errCode = object.optInt("errcode");
            if (0 == errCode) {
                JSONArray array = object.optJSONArray("data");
                if (array != null && array.length() > 0) {
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject orderObject = array.optJSONObject(i);
                        Order order = new Gson().fromJson(orderObject.toString(), Order.class);
                        // Orders are appended without clearing first, so entries from an earlier
                        // reply stay in the list.
                        orderList.add(order);
                    }
                } else {
                    // An empty or missing data array clears the list. The loop below then matches
                    // nothing, and currentOrder keeps its previous value.
                    orderList.clear();
                }

                // The loop has no break, so if several orders share orderId, the last one wins.
                for (Order order : orderList) {
                    if (orderId.equals(order.getOrderid())) {
                        currentOrder = order;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onRequestError(VolleyError e) {
        // Only a generic message is shown, and no retry happens.
        showToast(R.string.unknown_error);
    }

    /**
     * 【我的订单】订单详情
     */
    public void loadOrderDetail() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("uid", App.getUser(context).getUid());
        hashMap.put("sessionid", App.getUser(context).getSessionid());
        // The guid is taken from currentOrder, so currentOrder must already be set when this runs.
        hashMap.put("orderguid", currentOrder.getOrderguid());
        hashMap.put("market", App.market);
        // Type 2 tags this request so onRequestSuccess can tell its reply apart.
        postRequest(App.baseUrl + "/order/getOrderDetail", "【我的订单】订单详情", hashMap, 2);
    }

    @Override
    protected void onRequestSuccess(String string, int type) throws Exception {
        if (type == 2) {
            // The whole reply body is mapped onto OrderDetail. The views are refreshed through
            // handler message 1, not here.
            orderDetail = new Gson().fromJson(string, OrderDetail.class);
            if (orderDetail != null) {
                handler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        // 订单详情
        if (msg.what == 1) {
            // Only message 1 triggers a refresh, and other messages are ignored.
            refreshViews();
        }
    }

    /**
     * 刷新界面
     */
    public void refreshViews() {
        // 定金支付 支付成功后手动设置为已付款
        if (TextUtils.equals("12", currentOrder.getYtkOrderType())) {
            // For deposit orders the server state is overridden. zyState "2" counts as paid ("1"),
            // and any other zyState, including null, counts as unpaid ("0").
            if (TextUtils.equals(currentOrder.getZyState(), "2")) {
                orderDetail.setState("1");  // 已付款
            } else {
                orderDetail.setState("0");  // 待付款
            }
        }
        // 状态
        if (!("1".equals(orderDetail.getState()))) { // 待付款
            stateText.setText("待付款");
            amountDueNameText.setText("需付款");
            endTimeLayout.setVisibility(View.GONE);
            if (TextUtils.equals("12", currentOrder.getYtkOrderType())) {
                // 定金支付 按支付阶段显示定金、尾款或实付款
                if (TextUtils.equals(currentOrder.getZyState(), "0")) {
                    // For deposit orders, zyState "0" shows the deposit and "1" shows the
                    // remaining balance. Each amount must be a numeric string for Double.valueOf.
                    amountDueText.setText("￥" + String.format("%.2f", Double.valueOf(currentOrder.getZyDingjin())));
                } else if (TextUtils.equals(currentOrder.getZyState(), "1")) {
                    amountDueText.setText("￥" + String.format("%.2f", Double.valueOf(currentOrder.getZyRest())));
                } else if (TextUtils.equals(currentOrder.getZyState(), "2")) {
                    amountDueText.setText("￥" + String.format("%.2f", Double.valueOf(orderDetail.getRealprice())));
                }
            } else {
                // Regular unpaid orders show realprice as the amount due.
                amountDueText.setText("￥" + String.format("%.2f", Double.valueOf(orderDetail.getRealprice())));
            }
            dividerLine.setVisibility(View.GONE);
            expirationTimeLayout.setVisibility(View.GONE);
            payLayout.setVisibility(View.VISIBLE);
        } else {// 已付款
            stateText.setText("已付款");
            amountDueNameText.setText("实付款");
            endTimeLayout.setVisibility(View.VISIBLE);
            // A non-empty realprice is used directly. Paid deposit orders show totalprice instead,
            // matching the full amount shown on their single row.
            if (!TextUtils.isEmpty(orderDetail.getRealprice())) {
                // 定金支付 已付款显示订单总价
                if (TextUtils.equals("12", currentOrder.getYtkOrderType())) {
                    amountDueText.setText("￥" + String.format("%.2f", Double.valueOf(orderDetail.getTotalprice())));
                } else {
                    amountDueText.setText("￥" + String.format("%.2f", Double.valueOf(orderDetail.getRealprice())));
                }
            } else {
                // When realprice is empty, the course prices are summed. For example, "10.5" and
                // "20" give 30.5, which is shown as "￥30.50".
                double totalprice = 0.0f;
                if (orderDetail.getCourselist().size() != 0) {
                    for (OrderDetail.CourselistBean courselistBean : orderDetail.getCourselist()) {
                        totalprice += Double.valueOf(courselistBean.getPrice());
                    }
                }
                amountDueText.setText("￥" + String.format("%.2f", totalprice));
            }

            // The finish time and validity both come from the summary, not from the detail reply.
            endTimeText.setText(currentOrder.getFinishtime());
            dividerLine.setVisibility(View.VISIBLE);
            expirationTimeLayout.setVisibility(View.VISIBLE);
            expirationTimeText.setText(currentOrder.getValidTime());
            payLayout.setVisibility(View.GONE);
        }
        // Cost and total prices are shown in every state. %.2f rounds to two places, so 99.999
        // becomes "100.00", using the default locale's decimal separator.
        courseTotalPriceText.setText("￥" + String.format("%.2f", Double.valueOf(orderDetail.getCostprice())));
        totalPriceText.setText("￥" + String.format("%.2f", Double.valueOf(orderDetail.getTotalprice())));
        orderIdText.setText(orderDetail.getOrderid());
        createTimeText.setText(currentOrder.getCreatetime());

        // The height is set before notifyDataSetChanged. The measure pass already calls getView
        // against the new orderDetail, so the computed size matches the rows about to be shown.
        adjustListViewHeight(courseListView);
        courseAdapter.notifyDataSetChanged();
    }

    /**
     * 动态设置ListView的高度
     *
     * @param listView
     */
    public void adjustListViewHeight(ListView listView) {
        // Sizes the list so every row is laid out at once rather than scrolled. Without an adapter
        // the height is left unchanged.
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        int adapCount = adapter.getCount();
        for (int i = 0; i < adapCount; i++) {
            View listItem = adapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs of size 0, so each row reports its natural
            // height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example, 3 rows of 120px with a 2px divider give 360 + 2×2 = 364px.
        params.height = totalHeight
                + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * 订单课程列表
     */
    class CourseAdapter extends BaseAdapter {

        private Context context;

        public CourseAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {

            // An empty course list gives 0 rows. A deposit order shows exactly one row however
            // many courses it has, and any other order shows one row per course.
            return (orderDetail.getCourselist().size() < 1)
                    ? 0
                    : TextUtils.equals("12", currentOrder.getYtkOrderType()) ? 1 : orderDetail.getCourselist().size();

        }

        @Override
        public Object getItem(int position) {
            // Indexes straight into the detail's course list, so positions match getCount only
            // while that list is unchanged.
            return orderDetail.getCourselist().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A freshly inflated row stores its child views in a ViewHolder tag, and recycled rows
            // reuse them without further lookups.
            if (null == convertView) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.order_details_courselist_adapter_item, parent,
                        false);
                viewHolder.image = (CircleNetworkImage) convertView.findViewById(R.id.couserImageNiv);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.cousername_tv);
                viewHolder.priceText = (TextView) convertView.findViewById(R.id.couserprice_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            OrderDetail.CourselistBean courselistBean = (OrderDetail.CourselistBean) getItem(position);
            // For "open" and "signgoods" items, a non-empty commodity title gives
            // "course-commodity title". Failing that, an empty course name with a member title
            // gives the member title alone, and a present course name gives "course-member title".
            // Anything else leaves the name empty.
            if ("open".equals(courselistBean.getType()) || "signgoods".equals(courselistBean.getType())) {
                String commodityTitle = "";
                // 判断订单title
                if (!courselistBean.isEmptyCommodityTitle()) {
                    commodityTitle = courselistBean.getCoursename() + "-" + courselistBean.getCommodity_title();
                } else if (courselistBean.isEmptyCourseName() && !courselistBean.isEmptyMemberSystemTitle()) {
                    commodityTitle = courselistBean.getMemberSystemTitle();
                } else if (!courselistBean.isEmptyCourseName()){
                    commodityTitle = courselistBean.getCoursename() + "-" + courselistBean.getMemberSystemTitle();
                }
                viewHolder.nameText.setText(commodityTitle);
                viewHolder.image.setImageUrl(courselistBean.getCommodity_cover(), App.imageLoader);
            } else {
                // Video items show the member-system title and cover only.
                if ("videogoods".equals(courselistBean.getType())) {
                    viewHolder.nameText.setText(courselistBean.getMemberSystemTitle());
                    viewHolder.image.setImageUrl(courselistBean.getMemberSystemCover(), App.imageLoader);
                } else if ("buytime".equals(courselistBean.getType())) {
                    // 增加学时订单图片获取
                    if (!TextUtils.isEmpty(courselistBean.getMemberSystemCover())) {
                        // Buy-time items try the member-system cover first, then the commodity
                        // cover, and finally the order summary's cover.
                        viewHolder.image.setImageUrl(courselistBean.getMemberSystemCover(), App.imageLoader);
                    } else if (!TextUtils.isEmpty(courselistBean.getCommodity_cover())) {
                        viewHolder.image.setImageUrl(courselistBean.getCommodity_cover(), App.imageLoader);
                    } else if (currentOrder != null) {
                        viewHolder.image.setImageUrl(currentOrder.getCover(), App.imageLoader);
                    }
                    viewHolder.nameText.setText(courselistBean.getCoursename() + "-增加学时");
                } else {
                    // Any other type is named "course-member title", and its image falls back to a
                    // local banner chosen by that title.
                    viewHolder.nameText.setText(courselistBean.getCoursename() + "-" + courselistBean.getMemberSystemTitle());
                    loadCourseImage(viewHolder.image, courselistBean.getMemberSystemCover(), courselistBean.getMemberSystemTitle());
                }
            }

            // 定金支付显示全部订单金额
            if (TextUtils.equals("12", currentOrder.getYtkOrderType())) {
                // A deposit order's single row shows the order total, not the first course's
                // price, so it matches the paid amount shown above.
                viewHolder.priceText.setText("￥" + String.format("%.2f", Double.valueOf(orderDetail.getTotalprice())));
            } else {
                viewHolder.priceText.setText("￥" + String.format("%.2f", Double.valueOf(courselistBean.getPrice())));
            }

            return convertView;
        }

        class ViewHolder {
            private CircleNetworkImage image;
            private TextView nameText;
            private TextView priceText;
        }

        /**
         * A non-empty URL is loaded over the network. Otherwise a local banner is picked by
         * keywords in the title.
         */
        private void loadCourseImage(CircleNetworkImage imageView, String courseImage, String Commoditytitle) {
            if (null != courseImage && courseImage.length() > 0) {
                imageView.setImageUrl(courseImage, App.imageLoader);
            } else {
                // A null title returns without touching the view, so a recycled row keeps whatever
                // image it already showed.
                if (Commoditytitle == null) {
                    return;
                }
                // 清除复用的网络图片
                imageView.setImageUrl("error", App.imageLoader);
                // The first matching keyword wins, and the three "高频" keywords share one banner.
                // If nothing matches, the image stays as left by the "error" URL call above.
                if (Commoditytitle.contains("章节课")) {
                    imageView.setImageResource(R.mipmap.chapter_banner);
                } else if (Commoditytitle.contains("升级题库")) {
                    imageView.setImageResource(R.mipmap.upgrade_banner);
                } else if (Commoditytitle.contains("考前押题")) {
                    imageView.setImageResource(R.mipmap.preexam_banner);
                } else if (Commoditytitle.contains("高频题库")) {
                    imageView.setImageResource(R.mipmap.high_banner);
                } else if (Commoditytitle.contains("高频易错")) {
                    imageView.setImageResource(R.mipmap.high_banner);
                } else if (Commoditytitle.contains("高频考点")) {
                    imageView.setImageResource(R.mipmap.high_banner);
                }
            }
        }
    }

}
