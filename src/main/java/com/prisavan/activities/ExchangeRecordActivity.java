/*
 * Shows the signed-in user's exchange records as a list of course and coupon vouchers. onCreate
 * sets up the RecyclerView and sends one request carrying the session id and uid. onRequestResult
 * parses the reply's "list" array into the shared vouchers field and signals the handler with the
 * same request code. onHandleMessage then shows either the list, backed by a fresh VoucherAdapter,
 * or the empty page. The adapter reads vouchers directly, picks one of two row layouts by each
 * voucher's type, and its click handlers open coupon or course detail screens.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.LoginChecker;

import imageloader.ImageLoaderRequest;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.Voucher;
import com.prisavan.view.RoundImageView;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeRecordActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private LinearLayout nullPageLayout;
    /**
     * Set from the parent view in onCreateViewHolder and used by the row click handlers to build
     * Intents; it is only non-null once at least one row has been created.
     */
    private Context context;
    /**
     * Shared by the network callback, the handler and the adapter; it is cleared and refilled on
     * each matching result, so the adapter reads the latest reply.
     */
    private List<Voucher> vouchers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_record);
        // Views must be found before initData runs, since the result path later toggles
        // recyclerView and nullPageLayout.
        initViews();
        initData();
    }

    private void initViews(){
        recyclerView = findViewById(R.id.voucher_list_rv);
        nullPageLayout = findViewById(R.id.exchange_record_null_page);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void initData(){
        requestRecords();
    }

    /**
     * Builds the POST parameters from the stored user info and shows the loading indicator before
     * sending; 1114259 is the request code that onRequestResult and onHandleMessage match on.
     */
    private void requestRecords(){
        Map<String,String> params = new HashMap<>();
        params.put("sessionid",App.getUserInfo(mContext).getSessionid());
        params.put("uid",App.getUserInfo(mContext).getUid());
        showLoading(false);
        postRequest(App.baseUrl+"/fanli/getInviteCodeRecord","推荐有礼/获取兑换记录",params,1114259);
    }

    @Override
    protected void onRequestResult(JSONObject jsonObject, int requestCode) {
        super.onRequestResult(jsonObject, requestCode);
        // Only replies to the exchange-record request are handled here; other codes are left to
        // the base class call above.
        if (requestCode == 1114259){
            // Clearing first means a repeated request replaces the list instead of appending
            // duplicates.
            vouchers.clear();
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            // With a missing or empty "list" array no handler message is sent, so the views keep
            // whatever visibility they had.
            if (jsonArray != null && jsonArray.length() > 0){
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element is turned back into a JSON string and mapped onto Voucher by
                    // Gson; a JSONException while reading one element skips just that element and
                    // the loop goes on.
                    try {
                        Gson gson = new Gson();
                        Voucher voucher = gson.fromJson(jsonArray.get(i).toString(),Voucher.class);
                        vouchers.add(voucher);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The view update is handed to the handler rather than done inside this callback.
                handler.sendEmptyMessage(1114259);
            }
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        if (msg.what == 1114259){
            // A non-empty list hides the empty page and attaches a new adapter; each visibility
            // change is also passed to VdsAgent with the same value.
            if (vouchers.size() > 0){
                nullPageLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(nullPageLayout, View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(recyclerView, View.VISIBLE);
                recyclerView.setAdapter(new VoucherAdapter());
            }else {
                recyclerView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(recyclerView, View.GONE);
                nullPageLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(nullPageLayout, View.VISIBLE);
            }
        }
    }

    @Override
    public void onReady() {
        super.onReady();
        // When LoginChecker.check fails, control goes to LoginChecker.applyFallback with this
        // activity and the fixed code 1426063360.
        if (!LoginChecker.check(this,true)){
            LoginChecker.applyFallback(this,1426063360);
        }
    }

    /**
     * Reads the activity's vouchers list directly and maps voucher type to layout: getItemViewType
     * returns 1 or 2, onCreateViewHolder inflates the matching layout, and onBindViewHolder
     * dispatches on the holder class.
     */
    class VoucherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // Captures the context that the click handlers in the bind methods use to start
            // activities.
            context = viewGroup.getContext();
            switch (viewType){
                case 1:
                    View courseView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_voucher_course_list, viewGroup, false);
                    return new CourseVoucherViewHolder(courseView);
                case 2:
                    View couponView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_voucher_coupon_list, viewGroup, false);
                    return new CouponVoucherViewHolder(couponView);
                // Only view types 1 and 2 reach this switch, because getItemViewType maps every
                // other voucher type to 1.
                default:
                   return null;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            Voucher voucher = vouchers.get(i);
            // Dispatch is by holder class rather than by view type, so it follows whatever
            // onCreateViewHolder built for this position.
            if (viewHolder instanceof CourseVoucherViewHolder){
                bindCourseVoucher((CourseVoucherViewHolder) viewHolder, voucher);
            }else if (viewHolder instanceof CouponVoucherViewHolder){
                bindCouponVoucher((CouponVoucherViewHolder) viewHolder, voucher);
            }
        }

        private void bindCouponVoucher(CouponVoucherViewHolder couponViewHolder, Voucher voucher){
            // Example: a discount of "20" gives "￥20"; the spans run from index 1 to length+1,
            // here 1 to 3, so only the digits are enlarged 1.3 times and bolded while the yen sign
            // keeps its normal size.
            SpannableString span = new SpannableString("￥"+voucher.getDiscountMoney());
            RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.3f);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            span.setSpan(relativeSizeSpan,1,voucher.getDiscountMoney().length()+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            span.setSpan(styleSpan,1,voucher.getDiscountMoney().length()+1,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            couponViewHolder.priceTv.setText(span);
            // The threshold is parsed as a float: "0" or any negative value shows the no-threshold
            // text, while "100" shows the text built as 满100使用.
            if (Float.parseFloat(voucher.getNeedMoney()) <= 0){
                couponViewHolder.promotionMethodTv.setText("无门槛使用");
            }else {
                couponViewHolder.promotionMethodTv.setText("满"+voucher.getNeedMoney()+"使用");
            }
            couponViewHolder.nameTv.setText(voucher.getTitle());
            couponViewHolder.startTimeTv.setText(voucher.getStartTime()+"至");
            couponViewHolder.endTimeTv.setText(voucher.getEndTime());
            // Listeners are set again on every bind, so a recycled row opens the voucher it
            // currently shows; the voucher id travels as the "id" extra.
            couponViewHolder.useImmediatelyTv.setOnClickListener(view -> {
                VdsAgent.lambdaOnClick(view);
                Intent intent = new Intent(context,MyCouponActivity.class);
                intent.putExtra("id",voucher.getId());
                startActivity(intent);
            });
        }

        private void bindCourseVoucher(CourseVoucherViewHolder courseViewHolder, Voucher voucher){
            courseViewHolder.itemTimeTv.setText(voucher.getAddTime());
            courseViewHolder.titleTv.setText(voucher.getTitle());
            courseViewHolder.timeTv.setText("时间:"+voucher.getUseTime());
            courseViewHolder.originalPriceTv.setText("￥"+voucher.getCostPrice());
            courseViewHolder.actualPriceTv.setText("￥"+voucher.getPrice());
            // Radius and cover image are applied on every bind because holders are reused across
            // positions.
            courseViewHolder.coverImg.setBorderRadius(15);
            ImageLoaderRequest.with(ExchangeRecordActivity.this)
                    .load(voucher.getCover())
                    .centerCrop().into(courseViewHolder.coverImg);
            //跳转详情
            courseViewHolder.mainInfoLayout.setOnClickListener(view -> {
                VdsAgent.lambdaOnClick(view);
                // The detail screen receives the voucher's mid as "id", together with its category
                // and course ids.
                startActivity(new Intent(context, CommodityDetailsActivity.class)
                        .putExtra("id", voucher.getMid())
                        .putExtra("categoryId", voucher.getCategoryId())
                        .putExtra("courseId", voucher.getCourseId()));
            });
        }

        @Override
        public int getItemCount() {
            return vouchers.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Example: a voucher of type 2 gets the coupon layout; type 1, 3 or any other value
            // gets the course layout.
            if (vouchers.get(position).getType() == 1){
                return 1;
            }else if (vouchers.get(position).getType() == 2){
                return 2;
            }
            return 1;
        }

        /**
         * Holds the six text views of a coupon row, looked up once when the row is inflated.
         */
        class CouponVoucherViewHolder extends RecyclerView.ViewHolder{
            TextView priceTv,promotionMethodTv,nameTv,startTimeTv,endTimeTv,useImmediatelyTv;
            public CouponVoucherViewHolder(@NonNull View itemView) {
                super(itemView);
                priceTv = itemView.findViewById(R.id.voucher_price_tv);
                promotionMethodTv = itemView.findViewById(R.id.promotion_method_tv);
                nameTv = itemView.findViewById(R.id.voucher_name_tv);
                startTimeTv = itemView.findViewById(R.id.start_time_tv);
                endTimeTv = itemView.findViewById(R.id.end_time_tv);
                useImmediatelyTv = itemView.findViewById(R.id.voucher_item_use_immediately);
            }
        }

        class CourseVoucherViewHolder extends RecyclerView.ViewHolder{
            LinearLayout mainInfoLayout;
            TextView itemTimeTv, titleTv, originalPriceTv, actualPriceTv, timeTv;
            RoundImageView coverImg;

            /**
             * The strike-through is applied once per holder here, so recycled rows keep it without
             * the bind step redoing it.
             */
            public CourseVoucherViewHolder(@NonNull View itemView) {
                super(itemView);
                mainInfoLayout = itemView.findViewById(R.id.voucher_course_main_info);
                itemTimeTv = itemView.findViewById(R.id.voucher_course_item_time);
                titleTv = itemView.findViewById(R.id.voucher_course_title_tv);
                timeTv = itemView.findViewById(R.id.voucher_course_time);
                originalPriceTv = itemView.findViewById(R.id.voucher_course_originalprice);
                actualPriceTv = itemView.findViewById(R.id.voucher_course_actualprice);
                coverImg = itemView.findViewById(R.id.voucher_course_img_iv);
                //加删除线
                originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

    }


}
