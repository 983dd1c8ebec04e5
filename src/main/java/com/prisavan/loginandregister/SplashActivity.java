/*
 * Runs the launch screen. It first asks the server for client settings. A three-second timeout and
 * an error path both fall back to turning off the API gateway and log upload. It then reads saved
 * preferences and push-jump extras, and fetches the opening-banner ad list first if a subject is
 * saved. With a network it waits a second, then picks password re-login, session refresh or the
 * login page from stored flags; without one it offers offline mode or exit. After login or refresh
 * it loads the user's chosen exam and subjects; the clientInfoDone and navigated flags keep the
 * setup and the final ad-screen jump from running twice.
 */
package com.prisavan.loginandregister;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import util.AppCleaner;
import util.CryptoUtil;
import util.HttpRequestHelper;
import util.ListUtils;
import util.LogUtil;
import util.NetworkUtils;
import util.PrefsHelper;
import util.RequestParamsUtil;

import settings.AppSettings;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.prisavan.App;
import com.prisavan.AppManager;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SelectSubjectActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.JumpParam;
import com.prisavan.gtpush.NotificationReceiver;
import com.prisavan.view.CustomToast;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import udesk.core.utils.UdeskUtils;

/**
 * 应用启动页面
 */
@SuppressWarnings("deprecation")
public class SplashActivity extends BaseActivity {
    // 是否第一次打开app
    private boolean firstOpen = false;
    // 是否已登录过
    private boolean loggedIn;
    // 账户信息实体
    private Account account = new Account();

    /**
     * Set only when the ad-list reply has errcode 0 and stays null otherwise; startNextPage
     * serializes it into the "banner" extra in both cases.
     */
    private ADMData adData;
    // 定义判断为试客模式的标识
    boolean tryLogin;
    /**
     * Built from the launch intent in initSettings; it is null only when there was no intent.
     */
    private JumpParam jumpParam;

    // ClientInfo 是否已处理完成（成功、失败或超时）
    private boolean clientInfoDone = false;

    // 读取SP文件
    private PrefsHelper prefs;
    /**
     * Saved account JSON, read by the offline-mode paths and by the session-refresh branches of
     * checkLoginState.
     */
    private String appAccountJson;
    /**
     * Saved subject selection as JSON; it is null until a selection has been stored under
     * "App_category".
     */
    private String categoryJson;
    /**
     * Parsed from categoryJson; Gson returns null for a null string, so this stays null on a run
     * with no saved subject.
     */
    private HomeSelectCourse selectedCourse;

    /*
     * 数据接收handler
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Message codes: 0 runs the login check after the splash delay, 1 and 2 jump to the main
        // or login target, 3 loads the interest course, and 1001 is the client-info timeout.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    checkLoginState();
                    break;
                case 1:
                    startNextPage("main", null);
                    break;
                case 2:
                    startNextPage("login", null);
                    break;
                case 3:
                    fetchInterestCourse();
                    break;
                case 1001:
                    // The flag is shared with the client-info success and error callbacks.
                    // Whichever of the three runs first does its work and starts initSettings, so
                    // setup runs once and later arrivals do nothing.
                    if (!clientInfoDone) {
                        clientInfoDone = true;
						hideLoading();
                        // 降级：关闭API网关与日志上传
                        App.uploadLogEnabled = false;
                        App.useApiGateway = false;
                        initSettings();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppManager.getInstance().setState(1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);
        // 首先获取客户端ClientInfo并初始化App标识（等待ClientInfo完成后再读取偏好并决定下一步）
        fetchClientInfo();
    }

    /**
     * Reached once, from whichever client-info path wins. It reads all startup preferences into
     * fields before branching to either the ad request or the network check, so those fields are
     * set before any later step uses them.
     */
    private void initSettings() {
        if (MainActivity.isGroupOneBuild()) {
            findViewById(R.id.logo).setVisibility(View.VISIBLE);
        }
        // 读取SP文件
        prefs = new PrefsHelper(context, null, Context.MODE_PRIVATE);
        // 判断是否已退出登录
        loggedIn = prefs.getBoolean("login_state", false);
        // 解析推送等跳转参数
        jumpParam = parseJumpParam(getIntent());
        // 打开App 浮窗默认开启
        prefs.edit().putBoolean("float_btn_chapter_close", true).apply();

        //保存过得账户信息(如果没有进入到首页里面判断一下网络)
        appAccountJson = prefs.getString("app_account", null);
        //判断是否是第一次打开app
        firstOpen = prefs.getBoolean("isFirstOpen", true);
        //记录当前选中科目
        categoryJson = prefs.getString("App_category", null);
        //判断是不是试客模式
        tryLogin = prefs.getBoolean("isTryLogin", false);
        // 标记应用已打开
        prefs.edit().putBoolean("isOpenApp", true).apply();

        // This only ever sets the global flag to true; a stored false leaves whatever value App
        // already holds.
        if(tryLogin){
            App.isTryLogin = true;
        }

        // With a saved subject the ad list is requested first and its callbacks continue to
        // checkNetwork; without one the network check starts directly.
        selectedCourse = new Gson().fromJson(categoryJson, HomeSelectCourse.class);
        if (null != selectedCourse) {
            //请求广告页
            fetchAdList("" + selectedCourse.getCategoryId(), "1");
        } else {
            //检测 网络状态 进入下一步
            //开始请求网络，检测登录状态。
            checkNetwork();

        }

        //百度统计
        StatService.start(this);

    }

    /**
     * 获取客户端信息（请求IP、日志上传与API网关配置）
     */
    private void fetchClientInfo() {
        // The client-info request carries only the channel market as a parameter.
        HashMap<String, String> params = new HashMap<>();
        params.put("market", App.market);
		// The timeout message is posted before the request starts, so the three seconds cover the
		// whole call. A reply that arrives after the timeout finds clientInfoDone set and is
		// dropped.
		showLoading(false);

        // 启动3秒超时降级，若后端接口不可用则继续初始化流程
        handler.sendEmptyMessageDelayed(1001, 3000);

		// Volley delivers both listeners on the main thread, the same thread as the handler, so
		// the clientInfoDone check and set cannot interleave with the timeout case.
		HttpRequestHelper.request(context,
				"SplashActivity",
				App.baseUrl + "/userInfo/getClientInfo",
				"获取请求ip信息",
				params,
				new com.android.volley.Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						parseClientInfo(response);
					}

					private void parseClientInfo(String response) {
						// This is set before parsing, so a late timeout message is ignored even if
						// the JSON below fails. On a JSONException, the same fallback as the
						// timeout runs from this path.
						if (clientInfoDone) return;
						clientInfoDone = true;
						hideLoading();
						try {
							JSONObject obj = new JSONObject(response);
							// A missing isuploadlog or useapigateway key turns that feature off. A
							// missing clientip, upload interval or upload URL leaves the earlier
							// App value unchanged.
							if (obj.has("clientip")) {
								App.clientIp = obj.optString("clientip");
							}
							if (obj.has("isuploadlog")) {
								App.uploadLogEnabled = obj.optBoolean("isuploadlog");
							} else {
								App.uploadLogEnabled = false;
							}
							if (obj.has("uploadlog_timespan_second")) {
								App.getInstance().uploadLogIntervalSeconds = obj.optInt("uploadlog_timespan_second");
							}
							if (obj.has("useapigateway")) {
								App.useApiGateway = obj.optBoolean("useapigateway");
							} else {
								App.useApiGateway = false;
							}
							if (obj.has("uploadlogurl")) {
								App.uploadLogUrl = obj.optString("uploadlogurl");
							}
							// 初始化设置与后续流程
							initSettings();
						} catch (JSONException e) {
							// A body that is not valid JSON gets the same fallback as the timeout
							// and error paths, and setup still continues.
							e.printStackTrace();
							App.uploadLogEnabled = false;
							App.useApiGateway = false;
							initSettings();
						}
					}
				},
				SplashActivity.this::onClientInfoError
		);
	}

	/**
	 * 获取ClientInfo失败时，降级处理
	 */
	private void onClientInfoError(VolleyError error) {
		// This is the same fallback as the timeout message. The flag is checked and set here,
		// so if the timeout has already fired, nothing runs a second time.
		if (clientInfoDone) return;
		clientInfoDone = true;
		hideLoading();
		// 降级：关闭API网关与日志上传
		App.uploadLogEnabled = false;
		App.useApiGateway = false;
		// 初始化设置与后续流程
		initSettings();
	}

	/**
	 * 读取clientId.txt文件
	 */
	public String readClientId() {
		// Returns the whole file as a string, or "" if opening or reading throws; the exception is
		// only printed.
		String result = "";
		try {
			FileInputStream fin = openFileInput("clientId.txt");
			// available() is taken as the file size and one read() fills the buffer; the bytes are
			// decoded with the platform default charset.
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			result = new String(buffer);
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * Copies push and deep-link extras from the launch intent into a JumpParam, sends push
	 * feedback when an action id is present, and reports pass-through messages. When a page id is
	 * set it also normalizes that id and stores the parameters through AppSettings for later
	 * screens.
	 */
	private JumpParam parseJumpParam(Intent intent) {
		JumpParam jumpParam = new JumpParam();
		if (intent != null) {
			String taskId = intent.getStringExtra("gttask");
			String actionId = intent.getStringExtra("gtaction");
			// 执行反馈
			String messageId = UdeskUtils.MD5(taskId + PushManager.getInstance().getClientid(context));
			// Feedback is sent only when "gtaction" is present, and the value must parse as an
			// int; otherwise Integer.parseInt throws NumberFormatException out of this method.
			if (actionId != null) {
				int realaction = Integer.parseInt(actionId);
				PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, realaction);
			}
			String pageId = intent.getStringExtra("pageId");
			String link = intent.getStringExtra("link");
			jumpParam.setModuleId(intent.getStringExtra("moduleId"));
			jumpParam.setPageId(pageId);
			jumpParam.setLink(link);
			jumpParam.setMinProgramPath(intent.getStringExtra("minProgramPath"));//小程序路径
			jumpParam.setUseBrowser(intent.getStringExtra("useBrowser"));//是否使用浏览器
			jumpParam.setNoticeId(intent.getStringExtra("noticeId"));//通知的id
			jumpParam.setCommodityId(intent.getStringExtra("commodityId"));//商品的id
			jumpParam.setVideoId(intent.getStringExtra("videoId"));//视频id
			jumpParam.setCourseId(intent.getStringExtra("courseId"));//科目的id
			jumpParam.setCategoryId(intent.getStringExtra("categoryId"));//考试
			jumpParam.setChannelNumber(intent.getStringExtra("channelNumber"));//添加接受到公用的channelId
			jumpParam.setSmallProgramAppId(intent.getStringExtra("smallProgramAppId"));//添加接受到公用的小程序appid

			// The free-form "anyPage" target is read only for page id "100".
			if ("100".equals(jumpParam.getPageId())) {
				String anyPage = intent.getStringExtra("anyPage");
				jumpParam.setAnyPage(anyPage);//任意页面
			}

			// 检查是否包含透传信息
			String transmissionContent = intent.getStringExtra("transmissionContent");
			// If there is pass-through content, the client id falls back to the one stored by
			// readClientId when the intent carries none; a missing task or message id is sent as
			// "".
			if (!TextUtils.isEmpty(transmissionContent)) {
				jumpParam.setGtPush(transmissionContent);
				// 透传消息接受消息
				String clientId = intent.getStringExtra("CLIENT_ID");
				String msgId = intent.getStringExtra("MSG_ID");

				NotificationReceiver.reportReceived(context,
						clientId == null ? readClientId() : clientId,
						jumpParam.getTaskId() == null ? "" : jumpParam.getTaskId(),
						msgId == null ? "" : msgId
				);
			}

			// Page ids "1" to "7" are all mapped onto page "1" with a fixed module id. For
			// example, pageId "2" becomes page "1" with module "133" (63 + 70). Any other id is
			// kept as it came in.
			if (!TextUtils.isEmpty(jumpParam.getPageId()) && !jumpParam.getPageId().equals("-1")) {
				switch (jumpParam.getPageId()) {
					case "1":
						jumpParam.setPageId("1");
						jumpParam.setModuleId(String.valueOf(17));
						break;
					case "2":
						jumpParam.setPageId("1");
						jumpParam.setModuleId(String.valueOf(63 + 70));
						break;
					case "3":
						jumpParam.setPageId("1");
						jumpParam.setModuleId(String.valueOf(11));
						break;
					case "4":
						jumpParam.setPageId("1");
						jumpParam.setModuleId(String.valueOf(20));
						break;
					case "5":
						jumpParam.setPageId("1");
						jumpParam.setModuleId(String.valueOf(293));
						break;
					case "6":
						jumpParam.setPageId("1");
						jumpParam.setModuleId(String.valueOf(31));
						break;
					case "7":
						jumpParam.setPageId("1");
						jumpParam.setModuleId(String.valueOf(5));
						break;
					default:
						jumpParam.setPageId(pageId);
						break;
				}
				// The jump flag and saved parameters are written only when a page id is present
				// and is not "-1"; other launches leave earlier saved values alone.
				App.jumpPending = false;
				AppSettings.getInstance().setJumpFlag(context, true);
				AppSettings.getInstance().saveJumpParam(context, jumpParam);
			}
		} else {
			// With no intent the method returns null rather than an empty JumpParam.
			jumpParam = null;
		}
		return jumpParam;
	}

	/**
	 * 检测网络
	 */
	private void checkNetwork() {
		// Only this check decides between the delayed login check and the offline-or-exit dialog.
		// It is reached after the ad request finishes or fails, or directly when no subject is
		// saved.
		boolean isNet = NetworkUtils.isNetworkAvailable(getBaseContext());
		if (isNet) {
			// 有网络 正常请求接口
			//停留1秒，跳转页面
			waitAndCheckLogin();
		} else {
			// 无网络 转离线模式  或者退出  (第一次安装 没有离线信息的保存)
			showAgreementDialog(getString(R.string.app_alert), "是否进入离线模式", getString(R.string.app_confirm), this::enterOffline, getString(R.string.app_cancel), SplashActivity::exitApp);
		}
	}

	/**
	 * 进入离线模式
	 */
	private void enterOffline(int id, View v) {
		// loggedIn comes from "login_state" as read in initSettings; only a previously logged-in
		// user gets the offline main screen, and others are sent to ChooseLoginModeActivity.
		if (loggedIn) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("offlineTag", true);
			Account acc = new Gson().fromJson(appAccountJson, Account.class);
			selectedCourse = new Gson().fromJson(categoryJson, HomeSelectCourse.class);
			App.setAccount(context, acc);
			if (null != selectedCourse) {
                try {
                    App.getInstance().homeSelectCourse = selectedCourse;
                    // An empty or null course list throws here; the exception is swallowed, so the
                    // current course keeps its previous value and navigation still proceeds.
                    App.getInstance().currentCourse = selectedCourse.getCourseList().get(0);
                } catch (Exception ex) {
                    // 忽略课程设置异常
                }
            }

			startActivity(intent);
			finish();
		} else {
			//无离线保存
			startActivity(new Intent(this, ChooseLoginModeActivity.class));
			finish();
		}
	}

	/**
	 * 退出
	 */
	private static void exitApp(int id, View v) {
		// Static so it can be passed as a method reference to the dialog; it clears App data first
		// and then everything AppCleaner handles.
		App.clearAppData();
		AppCleaner.clearAll();
	}


    /**
     * 等待一秒 再向handler发送信号
     */
    private void waitAndCheckLogin() {
        // 停留全屏一秒钟 跳转
        new Thread(this::startSplashDelay).start();
    }

    /**
     * 启动等待线程
     */
    private void startSplashDelay() {
        try {
            // The sleep runs on a worker thread so the UI is not blocked during the one-second
            // splash.
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Message 0 moves checkLoginState back onto the handler's thread, which is the thread that
        // created the activity.
        handler.sendEmptyMessage(0);
    }

    /**
     * 1、判断是否登陆（延时1秒模拟）
     */
    protected void checkLoginState() {
        // 判断是否为自动登录
        boolean autologin = prefs.getBoolean("login_state", false);
        // The branch order matters. Saved credentials with no session use a password login. WeChat
        // login refreshes an existing session or goes to login. Any other session with saved
        // account JSON is refreshed. Everything else goes to the login page.
        boolean weixinlogin = prefs.getBoolean("weixinlogin", false);
        String account = prefs.getString("account_user", null);
        // 加密后的密码
        String encrypted = prefs.getString("account_pwd", null);
        String sessionId = prefs.getString("sessionid", null);

        // For example, login_state true, a saved user and password, and no sessionid take this
        // path; if a sessionid is saved, the later branches decide instead.
        if (autologin && account != null && encrypted != null && sessionId == null) {// 用户名密码登录
            try {
                // commit writes synchronously, so the flag is stored before the login request
                // starts.
                prefs.edit().putString("autologin", "1").commit();
                String password = CryptoUtil.encrypt(encrypted, "CRYPTO_KEY_PLACEHOLDER");
                loginWithPassword(account, password);// 登录成功后，产生sessionid
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (autologin && weixinlogin) {

            if (sessionId != null) {
                //转换成JavaBean对象
                Account acc = new Gson().fromJson(appAccountJson, Account.class);
                //保存用户信息
                App.setAccount(context, acc);
                PrefsHelper.PrefsEditor editor = prefs.edit();
                editor.putString("autologin", "1");
                editor.putBoolean("login_state", true);
                editor.apply();
                refreshSession(sessionId);
            } else {
                // The worker thread only posts message 2, so the jump itself still runs on the
                // handler's thread.
                new Thread(this::goToLoginDelayed).start();
            }

        } else if (autologin && sessionId != null && appAccountJson != null) {

            //转换成JavaBean对象
            Account acc = new Gson().fromJson(appAccountJson, Account.class);
            //保存用户信息
            App.setAccount(context, acc);
            PrefsHelper.PrefsEditor editor = prefs.edit();
            editor.putString("autologin", "1");
            editor.putBoolean("login_state", true);
            editor.apply();
            refreshSession(sessionId);
        } else {
            new Thread(this::goToLogin).start();
        }
    }

    /**
     * 微信登录无会话时跳转登录
     */
    private void goToLoginDelayed() {
        handler.sendEmptyMessage(2);
    }

    /**
     * 登录跳转
     */
    private void goToLogin() {
        handler.sendEmptyMessage(2);
    }

    /**
     * 账号密码登录
     */
    private void loginWithPassword(String user, String pwd) {
        // Builds the password-login request; its reply is handled by onLoginResponse and any
        // failure by onLoginError.
        HashMap<String, String> params = new HashMap<>(16);
        // 渠道标识
        params.put("market", App.market);
        // 用户名
        params.put("user", user);
        // 加密后的密码
        params.put("pwd", pwd);
        params.put("from", "androidapp");
        // 一些固定的公共参数
        params.putAll(RequestParamsUtil.getCommonParams(this));
		showLoading(false);
        HttpRequestHelper.request(context,
                "SplashActivity",
                App.baseUrl + "/userInfo/applogin",
                "【登录_注册】app密码登录",
                params,
                response -> onLoginResponse(response),
                error -> onLoginError(error));
    }

	/**
	 * 登录失败时的处理
	 */
	private void onLoginError(VolleyError error) {
		// Hides the loading view and shows the network error; no jump follows, so the splash stays
		// on screen.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideLoading();
				showNetworkError();
			}
		});
	}

	/**
	 * 登录请求返回时的处理
	 */
	private void onLoginResponse(String response) {
		// errcode is read with getInt, so a reply without it throws JSONException, which is only
		// printed. On success the account is parsed from the whole reply, and the user-info and
		// interest-course requests are both started without waiting for each other.
		hideLoading();
		try {
			JSONObject jsonObject = new JSONObject(response);
			int errcode = jsonObject.getInt("errcode");
			if (errcode == 0) {
				account = new Gson().fromJson(jsonObject.toString(), Account.class);
				PrefsHelper.PrefsEditor edit = prefs.edit();
				edit.putBoolean("login_state", true);
				fetchUserInfo();
				edit.putString("autologin", "1");
				edit.putString("sessionid", account.getSessionid());
				edit.apply();
				fetchInterestCourse();
			} else {
				String errmsg = jsonObject.optString("errmsg");
				// A non-zero errcode shows the server's message and then sends the user to the
				// login target through message 2.
				CustomToast toast = CustomToast.makeText(context, errmsg, 0);
				toast.show();
				handler.sendEmptyMessage(2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * 获取首次登录个人资料
     */
    public void fetchUserInfo() {
        // 获取保存的默认课程
        PrefsHelper userPrefs = new PrefsHelper(context, "user_" + App.getAccount(context).getUid(), Context.MODE_PRIVATE);
        // The default course is read from a per-user preference file named "user_" plus the uid;
        // when none is saved, the first course of selectedCourse is used.
        String courseJson = userPrefs.getString("default_course", "");

        // 获取默认课程ID
        String courseId = "";
        if (!TextUtils.isEmpty(courseJson)) {
            // 如果有保存的默认课程，使用保存的课程ID
            HomeSelectCourse.CourseListBean savedCourse = new Gson().fromJson(courseJson, HomeSelectCourse.CourseListBean.class);
            courseId = savedCourse.getId();
        } else {
            // 使用HomeSelectCourse中的第一个课程ID
            if (selectedCourse != null && selectedCourse.getCourseList() != null && selectedCourse.getCourseList().size() > 0) {
                courseId = selectedCourse.getCourseList().get(0).getId();
            }
        }


        HashMap<String, String> params = new HashMap<>(16);
        params.put("sessionid", account.getSessionid());
        params.put("uid", account.getUid());
        // 渠道
        params.put("market", App.market);
        // courseId is sent only when one was found, so the server sees no courseId key at all in
        // that case.
        if (!TextUtils.isEmpty(courseId)) {
            params.put("courseId", courseId);
        }

        params.put("appId", BaseActivity.appId);
        HttpRequestHelper.request(context,
                "SplashActivity",
                App.baseUrl + "/userInfo/findUserInfo",
                "【个人资料】获取个人资料",
                params,
                response -> onUserInfoResponse(response),
                error -> onUserInfoError(error));
    }

	/**
	 * 获取个人资料失败时的处理
	 */
	private void onUserInfoError(VolleyError error) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideLoading();
				showNetworkError();
			}
		});
	}

	/**
	 * 获取个人资料成功时的处理
	 */
	private void onUserInfoResponse(String response) {
		// Parsing runs on the UI thread. Only errcode 0 changes anything: the profile fields are
		// copied into account, which is then stored through App.setAccount.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int errcode = jsonObject.optInt("errcode");
					if (errcode == 0) {
						JSONObject uf = jsonObject.optJSONObject("userInfo");
						// 昵称
						String nickName = uf.optString("nickName");
						// 性别
						String sex = uf.optString("sex");
						// 头像图标
						String icon = uf.optString("icon");
						// 等级
						String level = uf.optString("level", "");
						// 有效天数
						String validay = uf.optString("validay", "");
						//默认地址
						String address = uf.optString("address", "");
						//最新默认地址
						String newAddress = uf.optString("newAddress", "");
						// An empty nickname is replaced by a fixed prefix plus the last six
						// characters of the uid. For example, uid "12345678" gives substring(2, 8)
						// = "345678"; a uid of six or fewer characters is used whole.
						if (!TextUtils.isEmpty(nickName)) {
						} else {
							if (App.getAccount(context).getUid().length() > 6) {
								nickName = "考友" + App.getAccount(context).getUid().substring(App.getAccount(context).getUid().length() - 6, App.getAccount(context).getUid().length());
							} else {
								nickName = "考友" + App.getAccount(context).getUid();
							}
						}
						account.setNickname(nickName);// 昵称
						account.setSex(sex);// 性别
						account.setIcon(icon);// 头像
						account.setLevel(level);//等级
						account.setValiday(validay);//有效天数
						account.setAddress(address);//收货地址
						account.setNewAddress(newAddress);//新收货地址
						// 是否是认证用户
						String cardType = uf.optString("cardType", "");
						account.setCardType(cardType);
						// 保存账户信息
						App.setAccount(context, account);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}


    /**
     * @Description: 刷新会话有效期
     */
    public void refreshSession(String sessionId) {
        // Extends the saved session; success continues to the interest-course request, a non-zero
        // errcode goes to login, and a network error offers offline mode.
        HashMap<String, String> params = new HashMap<String, String>(16);
        // 会话id
        params.put("sessionid", sessionId);
        params.put("from", "androidapp");
        HttpRequestHelper.request(context,
                "SplashActivity",
                App.baseUrl + "/userInfo/refreshSession",
                "【登录_注册】刷新会话有效期",
                params,
                response -> onRefreshResponse(response),
                error -> onRefreshError(error));
    }

    /**
     * 会话刷新 失败
     */
    private void onRefreshError(VolleyError error) {
        // A failed refresh does not force a logout; the user chooses between offline mode and
        // exit.
        showOfflineDialog();
    }

    /**
     * 访问网络 成功 会话刷新 成功
     */
    private void onRefreshResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // errcode 0 continues to the interest course; any other value posts message 2 for the
            // login target. A JSONException is only printed and no jump follows.
            int errcode = jsonObject.optInt("errcode");
            if (errcode == 0) {
                LogUtil.i("启动页", "刷新会话有效期成功");
                fetchInterestCourse();
            } else {
                handler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 会话刷新失败时的提示框==> 用户选择 离线模式 和 退出
     */
    private void showOfflineDialog() {
        // The Runnable declares its own enterOffline and exitApp, and this:: inside it refers to
        // those, not the activity's methods.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAgreementDialog(getString(R.string.app_alert), "是否进入离线模式", getString(R.string.app_confirm), this::enterOffline, getString(R.string.app_cancel), this::exitApp);
            }

            /**
             * 进入离线模式
             */
            private void enterOffline(int id, View v) {
                if (loggedIn) {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    Account acc = new Gson().fromJson(appAccountJson, Account.class);
                    selectedCourse = new Gson().fromJson(categoryJson, HomeSelectCourse.class);
                    App.setAccount(context, acc);
                    // Unlike the activity's enterOffline, this version passes no offlineTag extra.
                    // It assigns homeSelectCourse even when it is null, and it checks the course
                    // list before taking its first entry.
                    App.getInstance().homeSelectCourse = selectedCourse;
                    if (selectedCourse != null && selectedCourse.getCourseList() != null && selectedCourse.getCourseList().size() > 0) {
                        App.getInstance().currentCourse = selectedCourse.getCourseList().get(0);
                    }
                    startActivity(intent);
                    finish();
                } else {
                    //无离线保存
                    Intent intent = new Intent(SplashActivity.this, ChooseLoginModeActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            /**
             * 退出
             */
            private void exitApp(int id, View v) {
                App.clearAppData();
                AppCleaner.clearAll();
            }
        });

    }

    /**
     * 请求首页选择的考试和科目
     */
    private void fetchInterestCourse() {
        // When the category id string holds commas, the user's interest course is requested from
        // the server. Otherwise SelectSubjectActivity.fetchExamCourses is given the single id and
        // uiHandler; handleActivityMessage below accepts a HomeSelectCourse in message 1824.
        if ("1183".contains(",")) {
            HashMap<String, String> params = new HashMap<String, String>(16);
            params.put("sessionid", App.getAccount(context).getSessionid());
            params.put("uid", App.getAccount(context).getUid());
            params.put("market", App.market);
			showLoading(false);
            HttpRequestHelper.request(context,
					"SplashActivity",
					App.baseUrl + "/exam/findUserInterestCourse",
					"【首页】第四步_获取首页顶部选择的考试及科目",
					params,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							onInterestCourseResponse(response);
						}
					},
					error -> onInterestCourseError(error));

        } else {
            SelectSubjectActivity.fetchExamCourses(context, uiHandler, "1183");
        }
    }

	/**
	 * 获取兴趣课程失败时的处理
	 */
	private void onInterestCourseError(VolleyError error) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideLoading();
				showNetworkError();

			}
		});
	}

	/**
	 * 获取兴趣课程成功时的处理
	 */
	private void onInterestCourseResponse(String response) {
		// Updates membership for the current course, builds and saves the HomeSelectCourse, then
		// picks the next screen. A non-zero errcode goes to login.
		hideLoading();
		try {
			JSONObject jsonObject = new JSONObject(response);
			int errcode = jsonObject.optInt("errcode");
			if (errcode == 0) {
				boolean isInterested = false;
				// 更新当前课程的会员状态
				JSONArray courseList = jsonObject.optJSONArray("courseList");
				// Only an entry whose id equals the current course id and that carries isMember
				// changes the member flags: "1" sets membership for that id, and any other value
				// clears it.
				if (courseList.length() > 0) {
					for (int i = 0; i < courseList.length(); i++) {
						JSONObject object = courseList.getJSONObject(i);
						String id = object.optString("id");
						if (App.getInstance().currentCourse != null) {
							if (!TextUtils.isEmpty(App.getInstance().currentCourse.getId())) {
								if (id.equals(App.getInstance().currentCourse.getId())) {
									if (object.has("isMember")) {
										String isMember = object.optString("isMember");
										if (isMember.equals("1")) {
											App.isMember = true;
											App.memberCourseId = id;
										} else {
											App.isMember = false;
											App.memberCourseId = "";
										}
									}
								}
							}
						}
					}
				}
				// 保存
				HomeSelectCourse homeSelectCourse = new Gson().fromJson(jsonObject.toString(), HomeSelectCourse.class);
				// 获取interestExam对象
				JSONObject interestExam = jsonObject.optJSONObject("interestExam");
				// interestExam overrides the exam title and category id. It replaces the course
				// list only when its own list is present and non-empty.
				if (interestExam != null && homeSelectCourse != null) {
					// 考试名称
					homeSelectCourse.setExamTitle(interestExam.optString("examTitle"));
					// 考试id
					homeSelectCourse.setCategoryId(interestExam.optInt("categoryId"));

					// 科目列表
					JSONArray courseList2 = interestExam.optJSONArray("courseList");
					if (courseList2 != null) {
						if (courseList2.length() > 0) {
							List<HomeSelectCourse.CourseListBean> beanList = new ArrayList<HomeSelectCourse.CourseListBean>();
							for (int n = 0; n < courseList2.length(); n++) {
								HomeSelectCourse.CourseListBean bean = new Gson().fromJson(courseList2.optString(n), HomeSelectCourse.CourseListBean.class);
								beanList.add(bean);
							}
							homeSelectCourse.setCourseList(beanList);
						}

					}
				}
				//选择科目信息转保存到sp
				prefs.edit().putString("App_category", new Gson().toJson(homeSelectCourse)).apply();

				//  塞选  选中考期
				if ("1183".contains(",")) {
					// With a comma in the id list, the saved category id must equal one of the
					// listed ids to count as interested; without a comma, any category is
					// accepted.
					String equals = String.valueOf(homeSelectCourse.getCategoryId());
					String[] split = "1183".split(",");
					for (String s :
							split) {
						if (s.equals(equals)) {
							isInterested = true;
							break;
						}
					}
				} else {
					isInterested = true;
				}

				//跳转页面
				if (isInterested) {
					// An empty course list still sends the user to exam selection even when the
					// category matched.
					if (ListUtils.isEmpty(homeSelectCourse.getCourseList())) {
						startNextPage("selectExamin", null);
					} else {
						startNextPage("main", homeSelectCourse);
					}
				} else {
					// 不正确 触发选科
					startNextPage("selectExamin", null);
				}
				//  请求完成
				App.markActivityDone(SplashActivity.class);

			} else {
				// A non-zero errcode sends the user to the login target and does not mark the
				// activity done.
				handler.sendEmptyMessage(2);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    @Override
    protected void handleActivityMessage(Message msg) {
        // Case 1824 stores the delivered selection under "App_category" and jumps to main; a null
        // obj is ignored. Every other code goes to the base class.
        switch (msg.what) {
            case 1824:
                if (null != msg.obj) {
                    HomeSelectCourse result = (HomeSelectCourse) msg.obj;
                    prefs.edit().putString("App_category", new Gson().toJson(result)).apply();

                    startNextPage("main", result);
                }
                break;
            default:
                super.handleActivityMessage(msg);
                break;
        }
    }

    /**
     * 请求广告页
     */
    private void fetchAdList(String categoryid, String version) {
        // 获取保存的默认课程
        PrefsHelper userPrefs = new PrefsHelper(context, "user_" + App.getAccount(context).getUid(), Context.MODE_PRIVATE);
        // The course id is found the same way as in fetchUserInfo, but here "courseid" is always
        // sent, as "" when nothing was found.
        String courseJson = userPrefs.getString("default_course", "");

        // 获取默认课程ID
        String courseId = "";
        if (!TextUtils.isEmpty(courseJson)) {
            // 如果有保存的默认课程，使用保存的课程ID
            HomeSelectCourse.CourseListBean savedCourse = new Gson().fromJson(courseJson, HomeSelectCourse.CourseListBean.class);
            courseId = savedCourse.getId();
        } else {
            // 使用HomeSelectCourse中的第一个课程ID
            if (selectedCourse != null && selectedCourse.getCourseList() != null && selectedCourse.getCourseList().size() > 0) {
                courseId = selectedCourse.getCourseList().get(0).getId();
            }
        }

        HashMap<String, String> params = new HashMap<String, String>(16);
        params.put("type", "openBanner");
        params.put("market", App.market);
        params.put("categoryid", categoryid);
        // 添加courseid参数
        params.put("courseid", courseId);
        params.put("uid", App.getAccount(this).getUid());
        params.put("version", version);
		showLoading(false);
        HttpRequestHelper.request(context,
				"SplashActivity",
				App.baseUrl + "/userInfo/getAdList",
				"【首页】获取广告列表",
				params,
				response -> onAdListResponse(response),
				error -> onAdListError(error));
	}


	/**
	 * @Description: 获取广告列表失败时的处理
	 * @Param: [error]
	 * @return: void
	 */
	private void onAdListError(VolleyError error) {
		// A failed ad request does not stop startup; the network check still runs and adData stays
		// null.
		checkNetwork();
		hideLoading();
	}

	/**
	 * @Description: 获取广告列表成功时的处理
	 * @Param: [response]
	 * @return: void
	 */
	private void onAdListResponse(String response) {
		hideLoading();
		try {
			JSONObject jsonObject = new JSONObject(response);
			int errcode = jsonObject.optInt("errcode");
			// Any other errcode leaves adData null, and the flow moves on to the network check in
			// every case.
			if (errcode == 0) {
				adData = new Gson().fromJson(response, ADMData.class);
			}
			//进入判断网络状态
			checkNetwork();
        } catch (JSONException e) {
            e.printStackTrace();
            // 如果广告数据解析失败，转到下一步检查网络
            checkNetwork();
        }
    }

	// 是否已跳转，防止重复跳转
	private boolean navigated = false;

	/**
	 * @Description: 广告页跳转
	 * @Param: [act, homeSelectCourse]
	 * @return: void
	 */
	private void startNextPage(String act, HomeSelectCourse homeSelectCourse) {
		// Several paths can reach this method, including handler messages, response callbacks and
		// message 1824. Only the first call starts the ad screen; later calls return at once.
		if (navigated) return;
		navigated = true;
		// Every target passes through AdvertisementOneActivity, with "act" set to "main", "login"
		// or "selectExamin". A null adData is serialized by Gson as "null".
		Intent intent = new Intent(context, AdvertisementOneActivity.class);
		intent.putExtra("act", act);
		if (homeSelectCourse != null) {
			intent.putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse));
		}
		intent.putExtra("banner", new Gson().toJson(adData));
		startActivity(intent);
		finish();
	}

}
