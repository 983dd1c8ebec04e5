/*
 * Shows the signed-in account's coupons. The list adapter wraps the coupon list stored on
 * App.getAccount's account object itself. getMycoupon posts sessionid and uid through BaseAct's
 * post with GET_MY_COUPON_SUCCESS, and onResponseOk refills that same list and sends a handler
 * message that refreshes the adapter.
 */
package cn.talnono.pc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.domain.Coupon;
import cn.talnono.main.BaseAct;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CouponListAct extends BaseAct implements View.OnClickListener{
	
	private static final int GET_MY_COUPON_SUCCESS = 0;
	private ListView listView;
	private CouponListAdapter couponListAdapter;
	/**
	 * A handler owned by this activity. It refreshes the list on GET_MY_COUPON_SUCCESS and shows
	 * msg.obj as a toast on SHOW_TOAST.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_MY_COUPON_SUCCESS:
				couponListAdapter.notifyDataSetChanged();
				break;
			case SHOW_TOAST:
				showToast(String.valueOf(msg.obj));
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		initView();
		getMycoupon();
	}
	private void initView() {
		setContentView(R.layout.activity_coupon_list);
		
		listView = (ListView) findViewById(R.id.listView);
		// The adapter holds the account's list object, so the clearing and adding in onResponseOk
		// change the rows directly; the adapter still has to be notified afterwards.
		couponListAdapter = new CouponListAdapter(context, R.layout.item_coupon, App.getAccount(context).getCouponList());
		listView.setAdapter(couponListAdapter);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_menu_btn:
			onBackPressed();
			break;

		default:
			break;
		}
	}
	
	private void getMycoupon() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sessionid", App.getAccount(context).getSessionid()));
		params.add(new BasicNameValuePair("uid", App.getAccount(context).getUid()));
		post("http://api.shop.example/Api/mycoupon.ashx", params, GET_MY_COUPON_SUCCESS);
	}
	
	@Override
	protected void onResponseOk(JSONObject jsonObject, final int actionId) {
		super.onResponseOk(jsonObject, actionId);
		JSONArray list=jsonObject.optJSONArray("list");
		// A missing or empty list clears the stored coupons and sets the count to zero, so coupons
		// from an earlier load never linger.
		if(list!=null&&list.length()>0){
			App.getAccount(context).getCouponList().clear();
			// setCoursecount receives the number of coupons in the reply.
			App.getAccount(context).setCoursecount(list.length());
			for(int i = 0;i < list.length(); i++){
				App.getAccount(context).getCouponList().add(Coupon.parse(list.optJSONObject(i)));
			}
		}else{
			App.getAccount(context).getCouponList().clear();
			App.getAccount(context).setCoursecount(0);
		}
		// The refresh goes through the handler instead of calling notifyDataSetChanged here
		// directly.
		handler.sendEmptyMessage(GET_MY_COUPON_SUCCESS);
	}
	
	class CouponListAdapter extends ArrayAdapter<Coupon> {
		public CouponListAdapter(Context context, int textViewResourceId,
				List<Coupon> list) {
			super(context, textViewResourceId, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and reused afterwards through the ViewHolder kept in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon, null);
				holder = new ViewHolder();
				holder.lblName = (TextView) convertView.findViewById(R.id.lbl_name);
				holder.lblAmount = (TextView) convertView.findViewById(R.id.lbl_amount);
				holder.lblValidityPeriod = (TextView) convertView.findViewById(R.id.lbl_validity_period);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Coupon item = getItem(position);
			// Strips the "-优惠券" suffix from the title before it is displayed.
			String lblNameString = item.getTitle().replace("-优惠券", "");
			holder.lblName.setText(lblNameString);
			// The price is inserted into the R.string.yuan format string.
			holder.lblAmount.setText(String.format(getString(R.string.yuan),item.getPrice()));
			holder.lblValidityPeriod.setText(item.getValidtime());
			return convertView;
		}

		class ViewHolder {
			TextView lblName;
			TextView lblAmount;
			TextView lblValidityPeriod;
			TextView lblType;
		}
	}

}
