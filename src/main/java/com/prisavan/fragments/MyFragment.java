/*
 * Shows the user's personal tab inside MainActivity. The header gets the login state, nickname,
 * sex and avatar from the stored account. The fragment then requests the course list (to decide
 * whether the membership entry shows), the user profile, the number of open orders and the number
 * of unread notices. Course and profile replies go to method-reference callbacks through
 * HttpRequestHelper. Order and notice counts go through the base class's postRequest, come back in
 * onRequestSuccess keyed by action id, and are passed through the handler to onHandleMessage,
 * which updates the badges and the tab red dot. Clicks open detail screens, most of them blocked
 * in guest or offline mode.
 */
package com.prisavan.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import util.HttpRequestHelper;
import util.LogUtil;
import util.LoginGuard;
import util.PrefsHelper;
import util.TrackingSwitch;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.ExchangeCenterActivity;
import com.prisavan.activities.LearningReportActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.ModifyMyDataActivity;
import com.prisavan.activities.MyCouponActivity;
import com.prisavan.activities.MyCourseActivityNew;
import com.prisavan.activities.MyOrderActivity;
import com.prisavan.activities.MyWalletActivity;
import com.prisavan.activities.NoticeActivity;
import com.prisavan.activities.PromotionCenterActivity;
import com.prisavan.activities.SetUpActivity;
import com.prisavan.activities.VipCentreActivity;
import com.prisavan.activities.WrongTopicsAndCollectionActivity;
import com.prisavan.bean.Account;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.offline.activity.MyCacheActivity;
import com.prisavan.view.CircleNetworkImage;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;

import j.ResourceUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/************************************
 * 我的fragment
 * 
 ************************************ 
 */

public class MyFragment extends BaseFragmentNew implements View.OnClickListener {

	/**
	 * Inflated once in onCreateView and kept so onResume can run initView again on the same view
	 * tree.
	 */
	private View rootView;

	/**
	 * Overwritten by each navigation branch in onClick; it only ever holds the intent of the last
	 * launch.
	 */
	private Intent intent;

	/**
	 * Set by the cast in initData, so initData must run before anything reads it.
	 */
	private MainActivity mainActivity;

	/**
	 * Loaded once in initData; handleUserInfo writes the profile fields into this same object and
	 * saves it, while most other code reads App.getAccount(context) afresh.
	 */
	private Account account;

	/**
	 * Filled from the "total" field of the order-list reply and read by both the order badge and
	 * refreshRedDot.
	 */
	private int orderTotal;//订单未完成数量

	/**
	 * Keeps the last known categoryId so requestUnreadNoticeNum can fall back to it when no
	 * category is available.
	 */
	private PrefsHelper prefs;

	private TextView orderBadge, noticeBadge;

	private CircleNetworkImage avatar;//头像

	private TextView loginButton;//登录注册按钮

	private ImageView sexIcon, vipIcon;//性别和是否购买vip的其中，vipIcon

	private TextView nicknameText;//昵称

	private TextView myCourseText, myCacheText, learningReportText, mistitledText, vipMoneyText;//我的课程、我的离线、学习报告、错题集

	private RelativeLayout joinMembershipLayout;//加入会员布局

	private RelativeLayout noticesLayout;//我的通知布局

	private RelativeLayout orderLayout;//我的订单布局

	private RelativeLayout purseLayout;//我的钱包布局

	private RelativeLayout centerLayout;//推广中心布局

	private RelativeLayout setUpLayout;//设置布局

	/**
	 * Stays empty when initData finds neither a current category nor a home course; empty skips
	 * the prefs write and makes requestUnreadNoticeNum read the stored value.
	 */
	private String categoryId="";

	/**
	 * Only handleUserInfo updates it, and only on errcode 0.
	 */
	private int isBuy = 0;//isBuy=1购买过VIP，isBuy=0未购买过VIP

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		rootView = inflater.inflate(R.layout.my_fragment_layout, container,
				false);
		// initData must come first: initView's requests read categoryId and the account field that
		// initData sets.
		initData();
		initView(rootView);
		if (App.showModalBanner && App.getInstance().currentCourse != null) {
			// Prefers getId(true) and falls back to getId() when that returns null.
			String CourseID = App.getInstance().currentCourse.getId(true) != null ?
					App.getInstance().currentCourse.getId(true) : App.getInstance().currentCourse.getId();
			MainActivity.loadAds("modalBanner", categoryId, CourseID, "1", "10", context, "我的");
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both count replies arrive in onRequestSuccess under action ids 0x001 and 0x601.
		requestOrderList();
		requestUnreadNoticeNum();
	}

	private void initData() {
		mainActivity = (MainActivity) getActivity();
		account = App.getAccount(mainActivity);
		// Category source order: the app's current category first, then MainActivity's
		// home-selected course; if neither exists categoryId stays "".
		if (App.getInstance().currentCategory != null) {
			categoryId = String.valueOf((App.getInstance().currentCategory.getCategoryId()));
		} else {
			if (mainActivity != null && MainActivity.homeSelectCourse != null) {
				categoryId = String.valueOf((MainActivity.homeSelectCourse.getCategoryId()));
			}
		}
		prefs = new PrefsHelper(context, null, Context.MODE_PRIVATE);
		if (!TextUtils.isEmpty(categoryId)) {
			//将考试类型id存入SharedPreferences
			PrefsHelper.PrefsEditor editor = prefs.edit();
			editor.putString("categoryId", categoryId);
			editor.apply();
		}
		// Fires on every initData call, so once per view creation.
		if (TrackingSwitch.isEnabled()) {
			//growingio
			GrowingIO.getInstance().track("MyCenter_Open");
		}

	}

	private void initView(View rootView) {
		// Runs from both onCreateView and onResume, so every lookup, listener and request below is
		// redone on each resume.
		vipIcon = rootView
				.findViewById(R.id.myfragment_user_vip_icon);
		noticeBadge = rootView
				.findViewById(R.id.myfragment_not_notice_number);
		orderBadge = rootView
				.findViewById(R.id.myfragment_not_signe_number_order);

		//头像
		avatar = rootView
				.findViewById(R.id.myfragment_head_portrait_cnwi);
		avatar.setOnClickListener(this);

		//登录或注册按钮
		loginButton = rootView
				.findViewById(R.id.myfragment_login_or_regist_tv);
		loginButton.setOnClickListener(this);

		//性别icon
		sexIcon = rootView
				.findViewById(R.id.myfragment_sex_iv);
		//昵称View
		nicknameText = rootView
				.findViewById(R.id.myfragment_nickname_tv);
		nicknameText.setOnClickListener(this);
		//加入会员or续费会员Layout
		joinMembershipLayout = rootView.findViewById(R.id.myfragment_join_membership_rl);
		joinMembershipLayout.setOnClickListener(this);
		//加入会员的money，只在会员价中显示
		vipMoneyText = rootView.findViewById(R.id.vip_txt_money);

		//我的课程入口点击布局
		myCourseText = (TextView) rootView.findViewById(R.id.myfragment_my_course_tv);
		myCourseText.setOnClickListener(this);

		//我的缓存离线入口点击布局
		myCacheText = (TextView) rootView.findViewById(R.id.myfragment_my_cache_tv);
		myCacheText.setOnClickListener(this);

		//学习报告入口点击布局
		learningReportText = (TextView) rootView.findViewById(R.id.myfragment_learing_report_tv);
		learningReportText.setOnClickListener(this);

		//错题本和收藏入口点击布局
		mistitledText = (TextView) rootView.findViewById(R.id.myfragment_mistitled_collection_tv);
		mistitledText.setOnClickListener(this);

		//我的通知入口点击布局
		noticesLayout = (RelativeLayout) rootView.findViewById(R.id.myfragment_mynotices_rl);
		noticesLayout.setOnClickListener(this);

		//我的订单入口点击布局
		orderLayout = (RelativeLayout) rootView.findViewById(R.id.myfragment_my_order_rl);
		orderLayout.setOnClickListener(this);

		//我的钱包入口点击布局
		purseLayout = (RelativeLayout) rootView.findViewById(R.id.myfragment_my_purse_rl);
		purseLayout.setOnClickListener(this);

		//优惠券入口点击布局
		rootView.findViewById(R.id.coupon_ll).setOnClickListener(this);

		//积分兑换入口点击布局
		centerLayout = (RelativeLayout) rootView.findViewById(R.id.myfragment_exchange_center_rl);
		centerLayout.setOnClickListener(this);

		//推广中心入口点击布局
		centerLayout = (RelativeLayout) rootView.findViewById(R.id.myfragment_promotion_center_rl);
		centerLayout.setOnClickListener(this);

		//设置入口点击布局
		setUpLayout = rootView.findViewById(R.id.set_up_rl);
		setUpLayout.setOnClickListener(this);

		if ("1183".equals("1218") || "1183".equals("1230")) {
			myCourseText.setVisibility(View.GONE);
		}
		// Three header states: guest shows 游客 and the default avatar; a non-null session id shows
		// the profile and hides the login button; otherwise only the login button is made visible.
		if (!App.isTryLogin) {
			if (App.getAccount(context).getSessionid() != null) {
				// 登录状态
				if ("1".equals(App.getAccount(context).getSex())) {
					sexIcon.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.man));
				}else {
					sexIcon.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.woman));
				}
				nicknameText.setText(App.getAccount(context).getUsername());
				nicknameText.setText(App.getAccount(context).getNickname());
				loginButton.setVisibility(View.GONE);
				avatar.setImageUrl(App.getAccount(context).getIcon(), App.imageLoader);
			} else {
				loginButton.setVisibility(View.VISIBLE);
			}
		} else {//这里为游客身份
			nicknameText.setText("游客");
			avatar.setDefaultImageResId(R.mipmap.default_icon);
		}
		// Both requests run on every initView call; their replies update the membership layout,
		// the nickname and the VIP icon.
		requestCourseList();
		requestUserInfo();
	}

	private void requestCourseList() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sessionid", App.getAccount(context).getSessionid());
		map.put("examId", categoryId);
		map.put("uid", App.getAccount(context).getUid());
		//请求考试下所有课程列表，查找是否有针对自己考试的相应的会员
		HttpRequestHelper.post(context, context.getClass().getSimpleName(), (App.baseUrl + "/exam/findCourceByExamId")
				, "【首页】第二步_输出考试下课程列表", map, this::handleCourseList, this::handleCourseError);
	}

	/**
	 * 请求会员信息
	 */
	private void handleCourseList(String response) {
		// Only errcode 0 is processed; any other code leaves the membership layout and
		// App.isMember as they were.
		try {
			JSONObject jsonObject = new JSONObject(response);
			int errcode = jsonObject.optInt("errcode");
			if (errcode == 0) {
				JSONArray courseList = jsonObject.optJSONArray("courseList");
				if (courseList.length() > 0) {
					for (int i = 0; i < courseList.length(); i++) {
						JSONObject object = courseList.getJSONObject(i);
						String id = object.optString("id");
						// Only the entry whose id equals the current course id is examined; every
						// other entry is skipped by the continue.
						if (id.equals(App.getInstance().currentCourse.getId())) {
							//针对考试，存有相应的为我的考试所对应的类型
						} else {
							continue;
						}
						// An entry without isMember changes nothing, so the layout keeps its
						// previous visibility.
						if (object.has("isMember")) {
							//isMember
							if (object.optString("isMember").equals("1")) {
								//需要加入会员的课程
								App.isMember = true;
								App.memberCourseId = id;
								joinMembershipLayout.setVisibility(View.VISIBLE);
								if (object.has("price")) {
									vipMoneyText.setText("限时优惠：每年仅需" + object.optString("price") + "元");
								} else {
									vipMoneyText.setText("限时优惠：");
								}
							} else {
								App.isMember = false;
								App.memberCourseId = "";
								joinMembershipLayout.setVisibility(View.GONE);
							}
						}
					}
				}
			}

		} catch (JSONException e) {
			// Parse errors are printed and swallowed, so a malformed reply leaves the UI
			// unchanged.
			e.printStackTrace();
		}
	}

	private void handleCourseError(VolleyError error) {
		// HTTP failure only shows the shared network-error message; the membership layout keeps
		// its current state.
		BaseActivity.showNetError(context);
	}

	@Override
	protected void onHandleMessage(Message msg) {
		// Runs before the switch for every message, so the tab dot reflects both counts whichever
		// reply arrived last.
		refreshRedDot();
		switch (msg.what) {
			// 769 and 1281 are the codes onRequestSuccess sends after storing orderTotal and
			// noticeCount.
			case 769:
				setBadgeCount(orderBadge, orderTotal);
				break;
			case 1281:
				setBadgeCount(noticeBadge, noticeCount);
				break;
		}
	}

	/**
	 * Filled from the "unRead" field of the notice reply.
	 */
	private int noticeCount;

	public void setBadgeCount(TextView view, int count) {
		// Hidden when the count is zero or negative, or when the fragment is not attached, since
		// getResources needs an attached fragment.
		if (count > 0 && this.isAdded()) {
			view.setVisibility(View.VISIBLE);
			// Example: 150 shows "99+" on notice_red_background; 7 shows "7" on
			// notice_red_background_main.
			if (count > 99) {
				view.setBackground(ResourceUtil.getDrawable(getResources(), R.drawable.notice_red_background, null));
				view.setText("99+");
			} else {
				view.setBackground(ResourceUtil.getDrawable(getResources(), R.drawable.notice_red_background_main, null));
				view.setText(String.valueOf(count));
			}
		} else {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * 刷新红点数
	 */
	public void refreshRedDot() {
		//各板块通知数之和大于0时，父级显示红点，否则不显示。
		if (mainActivity != null && MainActivity.mainBarAdapter != null) {
			// Dot shows when the sum is positive, e.g. 0 notices and 2 open orders make it
			// visible.
			MainActivity.mainBarAdapter.setRedDotVisible(
					((noticeCount + orderTotal) > 0));
		}
	}

	/**
	 * 请求用户信息
	 */
	public void requestUserInfo() {
		// Without a current course id it returns silently, so the nickname and VIP icon keep
		// whatever they last showed.
		if (App.getInstance().currentCourse == null||TextUtils.isEmpty(App.getInstance().currentCourse.getId())) {
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sessionid", account.getSessionid());
		map.put("uid", account.getUid());
		map.put("market", App.market);
		map.put("courseId", App.getInstance().currentCourse.getId());
		map.put("appId", BaseActivity.appId);
		//请求个人信息
		HttpRequestHelper.post(context, tag, (App.baseUrl + "/userInfo/findUserInfo"), "【个人资料】获取个人资料",
				map, this::handleUserInfo, this::handleUserInfoError);
	}

	private void handleUserInfo(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			int resultCode = jsonObject.optInt("errcode");
			if (resultCode == 0) {
				// Read before userInfo is parsed; only the value 1 shows the VIP icon below.
				isBuy = jsonObject.optInt("isBuy");
				JSONObject userInfo = jsonObject.optJSONObject("userInfo");
				String nickName = userInfo.optString("nickName");
				String sex = userInfo.optString("sex");
				String icon = userInfo.optString("icon");
				String level = userInfo.optString("level", "");
				String validay = userInfo.optString("validay", "");
				String address = userInfo.optString("address", "");
				String newAddress = userInfo.optString("newAddress", "");
				// An empty nickname falls back to "考友" plus the last six uid characters, e.g. uid
				// "123456789" gives "考友456789", while uid "1234" gives "考友1234".
				if (TextUtils.isEmpty(nickName)) {
					if (App.getAccount(context).getUid().length() > 6) {
						nickName = "考友" + App.getAccount(context).getUid().substring(App.getAccount(context).getUid().length() - 6);
					} else {
						nickName = "考友" + App.getAccount(context).getUid();
					}
				}
				account.setNickname(nickName);
				account.setSex(sex);
				account.setIcon(icon);
				account.setLevel(level);
				account.setValiday(validay);
				account.setAddress(address);
				account.setNewAddress(newAddress);
				String cardType = userInfo.optString("cardType", "");
				account.setCardType(cardType);
				// Persists the updated account so screens reading App.getAccount see the new
				// profile.
				App.saveAccount(context, account);
				// Guest mode keeps the 游客 text set in initView.
				if (!App.isTryLogin) {
					if (nickName != null && !nickName.isEmpty()) {
						nicknameText.setText(nickName);
					}
				}
				if (isBuy == 1) {
					vipIcon.setVisibility(View.VISIBLE);
				}else {
					vipIcon.setVisibility(View.GONE);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void handleUserInfoError(VolleyError error) {
		// Dismisses any loading indicator and shows the network-error toast; the profile views
		// stay as they are.
		dismissLoading();
		showToast(R.string.network_error);
	}


	/**
	 * 获取未读通知数量
	 */
	public void requestUnreadNoticeNum() {
		// 获取未读通知数量
		HashMap<String, String> map = new HashMap<>();
		map.put("uid", App.getAccount(context).getUid());
		map.put("sessionid", App.getAccount(context).getSessionid());
		// Also writes the fallback into the field, so later clicks pass it to MyCourseActivityNew;
		// "10" is used when nothing was ever stored.
		if(categoryId.equals("")){
			categoryId=prefs.getString("categoryId", "10");
		}
		map.put("masterId", categoryId);
		// Action id 0x601 routes the reply to onRequestSuccess and failures to onRequestError.
		postRequest(App.baseUrl + "/notice/getUnreadNum", "【通知】通知获取未读数量", map, 0x601);
	}

	private void requestOrderList() {
		//获取未完成订单的数量
		HashMap<String, String> orderNotSignedMap = new HashMap<>();
		orderNotSignedMap.put("uid", App.getAccount(context).getUid());
		orderNotSignedMap.put("sessionid", App.getAccount(context).getSessionid());
		orderNotSignedMap.put("market", App.market);
		// Sends a fixed category string rather than the categoryId field, with state fixed to "0".
		orderNotSignedMap.put("categoryid", "1183");
		orderNotSignedMap.put("state", "0");
		// Action id 0x001 routes the reply's "total" into orderTotal in onRequestSuccess.
		postRequest(App.baseUrl + "/order/myOrderList", "【我的订单】我的订单列表", orderNotSignedMap, 0x001);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the header and reruns the course and profile requests; the two count requests
		// are not repeated here, only from onActivityCreated and onActivityResult.
		initView(rootView);
	}

	@Instrumented
	@Override
	public void onClick(View v) {
		// Instrumentation hook, called before dispatching on the view id.
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			// Avatar and nickname fall through to one shared branch.
			case R.id.myfragment_head_portrait_cnwi:// 头像
			case R.id.myfragment_nickname_tv:// 姓名
				if (!App.isTryLogin) {
					if (App.isOfflineMode) {
						showMessage("离线模式暂不支持");
					} else {
						// 修改个人资料
						intent = new Intent(getActivity(),
								ModifyMyDataActivity.class);
						startActivity(intent);
					}
				} else {
					LoginGuard.showLoginPrompt(context);
				}
				break;
			case R.id.myfragment_login_or_regist_tv:// 注册登录按钮
				// The login button and the membership entry below open their screens without the
				// guest or offline checks.
				intent = new Intent(mainActivity, ChooseLoginModeActivity.class);
				startActivity(intent);
				break;
			case R.id.myfragment_join_membership_rl:// 去开通会员
				intent = new Intent(mainActivity, VipCentreActivity.class);
				startActivity(intent);
				break;
			case R.id.myfragment_my_course_tv:// 我的课程
				// Shared pattern: guest mode shows the login prompt, offline mode shows a message,
				// otherwise the screen is launched.
				if (!App.isTryLogin) {
					if (App.isOfflineMode) {
						showMessage("离线模式暂不支持");
					} else {
						intent = new Intent(getActivity(), MyCourseActivityNew.class);
						intent.putExtra("examId", categoryId);
						startActivity(intent);
					}
				} else {
					LoginGuard.showLoginPrompt(context);
				}
				break;
			case R.id.myfragment_my_cache_tv:// 我的缓存
				// The cache screen is blocked only in guest mode, so it still opens offline; the
				// coupon entry behaves the same way.
				if (!App.isTryLogin) {
					intent = new Intent(getActivity(), MyCacheActivity.class);
					startActivity(intent);
				} else {
					LoginGuard.showLoginPrompt(context);
				}
				break;
			case R.id.myfragment_learing_report_tv:// 学习报告
				if (!App.isTryLogin) {
					if (App.isOfflineMode) {
						showMessage("离线模式暂不支持");
					} else {
						intent = new Intent(getActivity(), LearningReportActivity.class);
						startActivity(intent);
					}
				} else {
					LoginGuard.showLoginPrompt(context);
				}
				break;
			case R.id.myfragment_mistitled_collection_tv:// 错题和收藏
				if (!App.isTryLogin) {
					if (App.isOfflineMode) {
						showMessage("离线模式暂不支持");
					} else {
						intent = new Intent(getActivity(), WrongTopicsAndCollectionActivity.class);
						startActivity(intent);
					}
				} else {
					LoginGuard.showLoginPrompt(context);
				}
				break;
			case R.id.myfragment_mynotices_rl:  //我的通知
				if (!App.isTryLogin) {
					if (App.isOfflineMode) {
						showMessage("离线模式暂不支持");
					} else {
						intent = new Intent(getActivity(),
								NoticeActivity.class);
						// Request code 0x501 makes onActivityResult reload the unread notice count
						// on return.
						startActivityForResult(intent, 0x501);

					}
				} else {
					LoginGuard.showLoginPrompt(context);
				}
				break;
			case R.id.myfragment_my_order_rl:  // 我的订单
				if (!App.isTryLogin) {
					if (App.isOfflineMode) {
						showMessage("离线模式暂不支持");
					} else {
						intent = new Intent(getActivity(),
								MyOrderActivity.class);
						// Request code 3 makes onActivityResult reload the open-order count on
						// return.
						startActivityForResult(intent, 3);// 跳到我的订单
					}
				} else {
					LoginGuard.showLoginPrompt(context);
				}
				break;
			case R.id.myfragment_my_purse_rl:  // 我的钱包
				if (!App.isTryLogin) {
					if (App.isOfflineMode) {
						showMessage("离线模式暂不支持");
					} else {
						intent = new Intent(getActivity(),
								MyWalletActivity.class);
						startActivity(intent);
					}
				} else {
					LoginGuard.showLoginPrompt(context);
				}

				break;
			case R.id.coupon_ll:  //优惠券
				if (!App.isTryLogin) {
					intent = new Intent(getActivity(),
							MyCouponActivity.class);
					startActivity(intent);
				} else {
					LoginGuard.showLoginPrompt(context);
				}
				break;
			case R.id.myfragment_exchange_center_rl:  //积分兑换中心
				if (!App.isTryLogin) {
					if (App.isOfflineMode) {
						showMessage("离线模式暂不支持");
					} else {
						intent = new Intent(getActivity(),
								ExchangeCenterActivity.class);
						startActivity(intent);
					}
				} else {
					LoginGuard.showLoginPrompt(context);
				}
				break;
			case R.id.myfragment_promotion_center_rl:  //推广中心
				if (!App.isTryLogin) {
					if (App.isOfflineMode) {
						showMessage("离线模式暂不支持");
					} else{
						intent = new Intent(getActivity(),
								PromotionCenterActivity.class);
						startActivity(intent);
					}
				} else {
					LoginGuard.showLoginPrompt(context);
				}
				break;
			case R.id.set_up_rl:  //设置
				if (!App.isTryLogin) {
					if (App.isOfflineMode) {
						showMessage("离线模式暂不支持");
					} else {
						intent = new Intent(getActivity(),
								SetUpActivity.class);
						startActivity(intent);
					}
				} else {
					LoginGuard.showLoginPrompt(context);
				}
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so any return from those screens, including cancel, triggers
		// a new request.
		switch (requestCode) {
			case 3:
				requestOrderList();
				break;
			case 0x501:
				requestUnreadNoticeNum();
				break;
		}
	}

	@Override
	protected void onRequestError(int actionId, int errCode, String errMsg) {

		switch (actionId) {
			// Notice-count errors never reach the base class; only errcode 40002 produces a toast
			// and a log entry, and other codes are silent.
			case 0x601:
				if (errCode == 40002) {
					showToast(R.string.unknown_error);
					String LOG_TAG_REQUEST_GETUNREAD_ERROR = "----ACTIONID_NOTREDNOTICESNUM ----errcode: " + errCode + " errmsg:" + errMsg;
					LogUtil.e(tag, LOG_TAG_REQUEST_GETUNREAD_ERROR);
				}
				return;
			case 0x10003:
				// Logged only, then returns without calling the base handler.
				LogUtil.e(tag, "----ACTIONID_MYSIGNE ----errcode: " + errCode + " errmsg:" + errMsg);
				return;
		}
		// Any other action id gets the base class's default error handling.
		super.onRequestError(actionId, errCode, errMsg);
	}

	@Override
	protected void onRequestSuccess(JSONObject rootObject, int actionId) throws Exception {
		// The base class runs first; getInt throws if the key is missing, and the exception leaves
		// through the declared throws clause before the handler message is sent.
		super.onRequestSuccess(rootObject, actionId);
		switch (actionId) {
			case 0x001:
				orderTotal = rootObject.getInt("total");
				// The badge is not updated here; the handler delivers 769 to onHandleMessage,
				// which updates both the badge and the red dot.
				handler.sendEmptyMessage(769);
				break;
			case 0x601:
				noticeCount = rootObject.getInt("unRead");
				handler.sendEmptyMessage(1281);
				break;
		}
	}

}
