/*
 * Shows the user's orders under three tabs (all, awaiting payment, paid) by swapping a fragment
 * into my_order_fl, and offers an invoice entry. onCreate commits the all-orders fragment with a
 * category id, and each tab click builds a fresh fragment, replaces the current one and restyles
 * the tabs through updateTabs. Activity results are forwarded to every attached fragment. The
 * invoice entry is hidden for nonzero template ids and needs a login and online mode.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import util.LoginGuard;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.fragments.PaymentMadeFragment;
import com.prisavan.fragments.PaymentToBeMadeFragment;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener{
	/**
	 *我的待支付
	 *我的已支付
	 *我的订单
	 */
	private LinearLayout paymentToBeMadeLayout;
	private LinearLayout paymentMadeLayout;
	private FragmentManager fragmentManager;
	private TextView paymentToBeMadeTv;
	private TextView allPaymentTv;
	private TextView paymentMadeTv;
	private View allPaymentLine;
	private View line2;
	private View line3;
	/**
	 * Each tab click assigns a new instance; these fields only keep the latest one per tab.
	 */
	private Fragment toBeMadeFragment;
	private Fragment madeFragment;
	private Fragment allPaymentFragment;
	private TextView invoiceTv;
	@Override
	public void onReset() {
		super.onReset();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_activity_layout);
		fragmentManager = getSupportFragmentManager();
		// This shows the all-orders list first.
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// PaymentToBeMadeFragment with isAll true serves as the all-orders list.
		allPaymentFragment = new PaymentToBeMadeFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isAll",true);
		// Falls back to the app's home course when the extra is empty, so that course must be set
		// when no category is passed.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("categoryId"))){
			bundle.putString("categoryId",getIntent().getStringExtra("categoryId"));
        }else {
            bundle.putString("categoryId",""+App.getInstance().homeSelectCourse.getCategoryId());
        }
		allPaymentFragment.setArguments(bundle);
		// The real replace is the fourth argument and runs as it is evaluated; VdsAgent is only
		// told about it.
		VdsAgent.onFragmentTransactionReplace(fragmentTransaction, R.id.my_order_fl, allPaymentFragment, fragmentTransaction.replace(R.id.my_order_fl, allPaymentFragment));
		fragmentTransaction.commit();
		initViews();
	}

	private  void initViews(){
		invoiceTv = (TextView)findViewById(R.id.request_an_invoice_tv);
		invoiceTv.setOnClickListener(this);
		// Prefers MainActivity's static course and falls back to the app's. Any nonzero template
		// id hides the invoice entry, and 0 keeps it visible.
		int temp = MainActivity.homeSelectCourse == null ? App.getInstance().homeSelectCourse.getTemplateId():MainActivity.homeSelectCourse.getTemplateId();
		if (temp !=0){
			invoiceTv.setVisibility(View.GONE);
			VdsAgent.onSetViewVisibility(invoiceTv, View.GONE);
		};
		paymentToBeMadeLayout = (LinearLayout)findViewById(R.id.payment_to_be_made_ll);
		paymentMadeLayout = (LinearLayout)findViewById(R.id.payment_made_ll);
		paymentToBeMadeTv = (TextView)findViewById(R.id.payment_to_be_made_tv);
		allPaymentTv = (TextView)findViewById(R.id.id_tv_payment_all);
		paymentMadeTv = (TextView)findViewById(R.id.payment_made_tv);
		allPaymentLine = findViewById(R.id.id_view_pay_all);
		line2 = findViewById(R.id.lineforbuypre1);
		line3 = findViewById(R.id.lineforbuypre2);
		paymentToBeMadeLayout.setOnClickListener(this);
		paymentMadeLayout.setOnClickListener(this);
		findViewById(R.id.id_ll_payment_all).setOnClickListener(this);
	}

	/**
	 *把结果转发给当前所有的 Fragment
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each result goes to every attached fragment, so each fragment must ignore request codes
		// it did not start.
		if (getSupportFragmentManager().getFragments()!=null&&getSupportFragmentManager().getFragments().size()>0){
			for(Fragment fragmentTemp : getSupportFragmentManager().getFragments()) {
				fragmentTemp.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// One transaction per click, committed at the end. For the invoice click it is committed
		// empty.
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		switch (v.getId()){
			case R.id.id_ll_payment_all:
				//我的订单
				allPaymentFragment = new PaymentToBeMadeFragment();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isAll",true);
				allPaymentFragment.setArguments(bundle);
				VdsAgent.onFragmentTransactionReplace(fragmentTransaction, R.id.my_order_fl, allPaymentFragment, fragmentTransaction.replace(R.id.my_order_fl, allPaymentFragment));
				updateTabs(1);
				break;
			case R.id.payment_to_be_made_ll:
				//我的待支付
				toBeMadeFragment = new PaymentToBeMadeFragment();
				bundle = new Bundle();
				// isAll false limits this fragment to orders awaiting payment.
				bundle.putBoolean("isAll",false);
				toBeMadeFragment.setArguments(bundle);
				VdsAgent.onFragmentTransactionReplace(fragmentTransaction, R.id.my_order_fl, toBeMadeFragment, fragmentTransaction.replace(R.id.my_order_fl, toBeMadeFragment));
				updateTabs(2);
				break;
			case R.id.payment_made_ll:
				//我的已支付
				madeFragment = new PaymentMadeFragment();
				VdsAgent.onFragmentTransactionReplace(fragmentTransaction, R.id.my_order_fl, madeFragment, fragmentTransaction.replace(R.id.my_order_fl, madeFragment));
				updateTabs(3);
				break;
			case R.id.request_an_invoice_tv://申请开票
				// A login prompt wins over the offline check. Only a logged-in, online user
				// reaches the invoice screen.
				if(!App.needLogin){
					if(App.isOfflineMode){
						showToast("离线模式暂不支持");
					}else{
						startActivity(new Intent(this,InvoiceApplyActivity.class));
					}
				}else{
					LoginGuard.showLogin(context);
				}
				break;
		}
		fragmentTransaction.commit();
	}
	/**
	 *刷新UI
	 */
	private void updateTabs(int position){
		switch (position){
			case 1:
				allPaymentLine.setVisibility(View.VISIBLE);
				VdsAgent.onSetViewVisibility(allPaymentLine, View.VISIBLE);
				line2.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(line2, View.GONE);
				line3.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(line3, View.GONE);
				allPaymentTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
				paymentToBeMadeTv.setTextColor(getResources().getColor(R.color.g333333));
				paymentMadeTv.setTextColor(getResources().getColor(R.color.g333333));
				break;
			case 2:
				allPaymentLine.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(allPaymentLine, View.GONE);
				line2.setVisibility(View.VISIBLE);
				VdsAgent.onSetViewVisibility(line2, View.VISIBLE);
				line3.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(line3, View.GONE);
				allPaymentTv.setTextColor(getResources().getColor(R.color.g333333));
				paymentToBeMadeTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
				paymentMadeTv.setTextColor(getResources().getColor(R.color.g333333));
				break;
			case 3:
				allPaymentLine.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(allPaymentLine, View.GONE);
				line2.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(line2, View.GONE);
				line3.setVisibility(View.VISIBLE);
				VdsAgent.onSetViewVisibility(line3, View.VISIBLE);
				allPaymentTv.setTextColor(getResources().getColor(R.color.g333333));
				paymentToBeMadeTv.setTextColor(getResources().getColor(R.color.g333333));
				paymentMadeTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
				break;
		}
	}
}
