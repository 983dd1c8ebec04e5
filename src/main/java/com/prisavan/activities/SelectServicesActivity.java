/*
 * Lists the member-system products of one module for purchase and passes the chosen one to the
 * order confirmation page. onCreate sets up the list and sends the request, and handleResponse
 * fills the parallel lists services and rows. It also checks the entry whose memberSystemid
 * matches the intent and shows that entry's price. buy reads the checked row back by position.
 * When the order page returns result 40055 for request 0, the static paymentFinished flag is
 * raised, the same result goes back to the opener, and the screen closes.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.SelectServices;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择套餐；由视频、课程等页面带 memberSystemid、courseId、module、fromid 等打开。列出模块的会员制商品，选中一个去确认订单。
 */
public class SelectServicesActivity extends BaseActivity {

    /**
     * Set once a purchase made from this screen is paid. The screens that opened it check the flag
     * when they come back to the front, reload, and clear it.
     */
    public static boolean paymentFinished = false;

    /**
     * Request code that tags the product-list request, so handleResponse ignores replies to any
     * other request.
     */
    private static final int MEMBERS_BY_MODULE = 0x23e1;

    /**
     * services and rows stay index-aligned: row i is the label of services.get(i), so one list
     * position indexes both.
     */
    private final List<SelectServices.ListBean> services = new ArrayList<>();
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView serviceList;
    private TextView courseText;
    private TextView priceText;
    private String courseName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_services);
        findViewById(R.id.gobcak_iv).setOnClickListener(v -> finish());
        courseText = findViewById(R.id.services_course_tv);
        priceText = findViewById(R.id.services_price_tv);
        serviceList = findViewById(R.id.services_lv);
        // Single-choice rows make the ListView keep the checked position that buy reads back.
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, rows);
        serviceList.setAdapter(adapter);
        serviceList.setOnItemClickListener((parent, view, position, id) -> showPrice(position));
        findViewById(R.id.services_buy_tv).setOnClickListener(v -> buy());
        Map<String, String> params = new HashMap<>();
        // A missing module extra is sent as an empty string rather than null.
        params.put("module", getIntent().getStringExtra("module") == null ? "" : getIntent().getStringExtra("module"));
        params.put("market", App.market);
        params.put("courseid", getIntent().getStringExtra("courseId"));
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        sendRequest(App.baseUrl + "/commodity/getMembersByModule", "【选课】根据模块id获取会员制商品列表", params, MEMBERS_BY_MODULE, true, true);
    }

    @Override
    protected void handleResponse(JSONObject json, int code) {
        // Replies to other requests, or with a non-zero errcode, leave the list as it was.
        if (code != MEMBERS_BY_MODULE || json.optInt("errcode") != 0) {
            return;
        }
        courseName = json.optString("courseName");
        courseText.setText(courseName);
        services.clear();
        rows.clear();
        JSONArray list = json.optJSONArray("list");
        // Defaults to the first row when no product matches the memberSystemid extra; if several
        // match, the last one wins.
        int chosen = 0;
        // A missing list array gives an empty list, which shows the no-services text below.
        for (int i = 0; list != null && i < list.length(); i++) {
            SelectServices.ListBean service = new Gson().fromJson(list.optString(i), SelectServices.ListBean.class);
            services.add(service);
            // The label is the title, two spaces, the yuan sign and the price, e.g. title A with
            // price 99 gives "A  ￥99".
            rows.add(service.getTitle() + "  ￥" + service.getPrice());
            if (service.getMemberSystemid().equals(getIntent().getStringExtra("memberSystemid"))) {
                chosen = i;
            }
        }
        adapter.notifyDataSetChanged();
        findViewById(R.id.no_services_tv).setVisibility(services.isEmpty() ? View.VISIBLE : View.GONE);
        if (!services.isEmpty()) {
            // Checking a row from code does not fire the item click listener, so the price is
            // shown by an explicit call.
            serviceList.setItemChecked(chosen, true);
            showPrice(chosen);
        }
    }

    private void showPrice(int position) {
        priceText.setText("￥" + services.get(position).getPrice());
    }

    /** 选中的服务交给确认订单页 */
    private void buy() {
        // getCheckedItemPosition gives -1 when nothing is checked, which the bounds test catches
        // along with any stale position.
        int position = serviceList.getCheckedItemPosition();
        if (position < 0 || position >= services.size()) {
            showToast("请选择服务");
            return;
        }
        SelectServices.ListBean service = services.get(position);
        CommodityData commodityData = new CommodityData();
        // The product's memberSystemid becomes the order item's id, and the course comes from this
        // screen's extra and reply; validity is sent empty.
        commodityData.setId(service.getMemberSystemid());
        commodityData.setTitle(service.getTitle());
        commodityData.setPrice(service.getPrice());
        commodityData.setCostprice(service.getCostPrice());
        commodityData.setCourseid(getIntent().getStringExtra("courseId"));
        commodityData.setCoursename(courseName);
        commodityData.setValidity("");
        // Request code 0 is the one onActivityResult waits for.
        startActivityForResult(new Intent(context, ConfirmationOrdersActivity.class)
                .putExtra("fromid", getIntent().getIntExtra("fromid", 0))
                .putExtra("commodityData", new Gson().toJson(commodityData))
                .putExtra("services", new Gson().toJson(service)), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as leaving the order page with back, keeps this screen open.
        if (requestCode == 0 && resultCode == 40055) {
            paymentFinished = true;
            setResult(resultCode);
            finish();
        }
    }
}
