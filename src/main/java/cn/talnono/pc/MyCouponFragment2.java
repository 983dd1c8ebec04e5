/*
 * Lists the user's expired coupons. It sends the same request as MyCouponFragment1 with the
 * expired flag set. The results go into this activity's own list instead of the account, and the
 * response does not change any account count. onResponseOk refills that list, switches between the
 * list and the empty label, and posts a message so handler redraws the adapter on the main thread.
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的优惠券已过期列表
 */
public class MyCouponFragment2 extends BaseAct implements View.OnClickListener {
	private static final int GET_MY_COUPON_SUCCESS = 0;
	private ListView listView;

	private CouponListAdapter couponListAdapter;
	/**
	 * Backing list of the adapter. It belongs only to this activity, so expired coupons never mix
	 * with the account's list of unexpired ones.
	 */
	private List<Coupon> ExpiredCouponList = new ArrayList<Coupon>();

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
		couponListAdapter = new CouponListAdapter(context,
				R.layout.item_coupon, ExpiredCouponList);
		listView.setAdapter(couponListAdapter);

	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.title_bar_menu_btn:
			onBackPressed();
			break;
		}
	}

	private void getMycoupon() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		// "1" asks the server for coupons that have expired.
		params.put("isexpired", "1");
		post("http://api2.app.example/Api/mycoupon.ashx", params,
				GET_MY_COUPON_SUCCESS);
	}

	@Override
	protected void onResponseOk(JSONObject result, int actionId) {
		super.onResponseOk(result, actionId);
		JSONArray couponArray = result.optJSONArray("list");
		// A non-empty response replaces the list. An empty or missing one leaves the old entries
		// in the list but hides the list view and shows the empty label.
		if (couponArray != null && couponArray.length() > 0) {
			ExpiredCouponList.clear();
			for (int i = 0; i < couponArray.length(); i++) {
				ExpiredCouponList.add(Coupon.parse(couponArray.optJSONObject(i)));
			}
			findViewById(R.id.lbl_Coupons).setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.lbl_Coupons).setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		// The adapter redraws when handler processes this message, not during the response call
		// itself.
		handler.sendEmptyMessage(GET_MY_COUPON_SUCCESS);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_MY_COUPON_SUCCESS:
				couponListAdapter.notifyDataSetChanged();
				break;
			case SHOW_TOAST:
				showToast(String.valueOf(msg.obj));
				break;
			}
			super.handleMessage(msg);
		};
	};

	class CouponListAdapter extends ArrayAdapter<Coupon> {

		public CouponListAdapter(Context context, int textViewResourceId,
				List<Coupon> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_coupon, null);
				holder = new ViewHolder();
				holder.lblName = (TextView) convertView
						.findViewById(R.id.lbl_name);
				holder.lblAmount = (TextView) convertView
						.findViewById(R.id.lbl_amount);
				holder.lblValidityPeriod = (TextView) convertView
						.findViewById(R.id.lbl_validity_period);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Coupon coupon = getItem(position);
			// The "-优惠券" part of the title is removed, and the price is shown through the
			// R.string.yuan format string.
			String lblNameString = coupon.getTitle().replace("-优惠券", "");
			holder.lblName.setText(lblNameString);
			holder.lblAmount.setText(String.format(getString(R.string.yuan),
					coupon.getPrice()));
			holder.lblValidityPeriod.setText(coupon.getValidtime());
			return convertView;
		}

		class ViewHolder {
			TextView lblType;
			TextView lblName;
			TextView lblAmount;
			TextView lblValidityPeriod;

		}

	}

}
