/*
 * Drives the cn.talnono screens under Robolectric against BackendServer, which setUp loads and
 * starts before each test. A test starts an activity with Screens.start, fills fields and clicks
 * views, then polls with Screens.runUntil until a predicate holds on whichever activity is
 * current; lastDialogTexts reads the message dialogs. Where the app waits on something from
 * outside (SMS codes, payment state, a finished child screen), the tests read or call backend
 * members by reflection, send a WeChat SDK message, or hand results back with returnResult.
 * Several tests then check the backend's static JSON store directly.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import backend.BackendServer;

import cn.talnono.account.LoginAct;
import cn.talnono.account.RegisterEmailAct;
import cn.talnono.account.RegisterTelAct;
import cn.talnono.account.RetrievePasswordAct;
import cn.talnono.account.SuccessTipAct;
import cn.talnono.wxapi.WXPayEntryActivity;
import cn.talnono.xg.MainXg_Activity;
import cn.talnono.xg.common.NotificationService;
import cn.talnono.xg.po.XGNotification;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;
import cn.talnono.domain.Notice;
import cn.talnono.main.HomeFragment;
import cn.talnono.pc.NoticeAct;
import cn.talnono.pc.NoticeListAct;
import cn.talnono.main.LeftSlidingMenuFragment;
import cn.talnono.main.MainAct;
import cn.talnono.account.ViewAgreementAct;
import cn.talnono.course.SignAgreementAct;
import cn.talnono.course.SwitchClassAct;
import cn.talnono.course.SwitchExamAct;
import cn.talnono.domain.Course;
import cn.talnono.pc.BuyClassesAct;
import cn.talnono.pc.ClassesListAct;
import cn.talnono.account.AccountInfoAct;
import cn.talnono.account.EmailEditAct;
import cn.talnono.pc.FeedbackAct;
import cn.talnono.pc.ModifyPwdAct;
import cn.talnono.pc.MyCommentAct;
import cn.talnono.pc.MyCouponFragment1;
import cn.talnono.pc.MyCouponFragment2;
import cn.talnono.pc.MyCourseFragment1;
import cn.talnono.pc.MyOrderAct;
import cn.talnono.pc.OrderDetailAct;
import cn.talnono.pc.PersonalCenterFragment;
import cn.talnono.domain.Order;
import cn.talnono.question.SelectUnitAct;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The earlier version's screens (cn.talnono). */
@RunWith(RobolectricTestRunner.class)
public class LegacyTest {

    /**
     * Runs before every test; load is called before start, so the server starts with whatever load
     * prepared.
     */
    @Before
    public void setUp() throws Exception {
        BackendServer.load();
        BackendServer.start();
    }

    /**
     * Starts a fresh LoginAct, fills both fields and clicks login, then returns at once with the
     * login screen itself. The answer from the backend comes later, so callers pass the result to
     * Screens.runUntil to follow where the app navigates.
     */
    private static Activity login(String user, String pwd) {
        Activity login = Screens.start(LoginAct.class, new Intent(RuntimeEnvironment.getApplication(), LoginAct.class));
        ((EditText) login.findViewById(cn.talnono.R.id.txt_account)).setText(user);
        ((EditText) login.findViewById(cn.talnono.R.id.txt_password)).setText(pwd);
        // The click only begins the sign-in; nothing here waits for its outcome.
        login.findViewById(cn.talnono.R.id.btn_login).performClick();
        return login;
    }

    /** The texts of the message dialog shown last, or none. */
    private static List<String> lastDialogTexts() {
        // Idling the main looper first runs queued main-thread tasks, so a dialog posted by a
        // pending callback exists before the latest one is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // With no dialog an empty list is returned, so contains checks simply fail. A dialog from
        // an earlier step still counts as the latest until a newer one appears.
        return d == null ? List.of() : Screens.texts(d.getWindow().getDecorView());
    }

    @Test
    public void signInOpensTheMainScreenWithHomeAndMenuAndTheRememberedPasswordIsFilledInAgain() {
        // The predicate needs the home title text as well as MainAct, so the wait lasts until the
        // course data has loaded, not just until the screen opens.
        Activity shown = Screens.runUntil(login("13800000001", "pass1234"), 15000,
                a -> a instanceof MainAct && Screens.texts(a.getWindow().getDecorView()).contains("证券市场基本法律法规"));
        // If the wait ends elsewhere, the message names the activity that was reached.
        assertTrue("reached " + shown, shown instanceof MainAct);
        MainAct main = (MainAct) shown;
        assertTrue(main.getSupportFragmentManager().findFragmentById(cn.talnono.R.id.main_content) instanceof HomeFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentById(cn.talnono.R.id.main_left_content)
                instanceof LeftSlidingMenuFragment);
        assertEquals("证券市场基本法律法规", main.homeFragment.lblTitle.getText().toString());
        // The menu list is only read after opening the menu and idling the looper, so its adapter
        // rows are in place.
        main.leftSlidingMenu.showMenu();
        android.widget.ListView menu = main.findViewById(cn.talnono.R.id.course_list);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The menu shows three rows: one exam heading and two courses.
        assertEquals(List.of("证券从业资格考试", "证券市场基本法律法规", "金融市场基础知识"), Screens.texts(menu));
        List<String> courses = new java.util.ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            cn.talnono.domain.Course c = (cn.talnono.domain.Course) menu.getAdapter().getItem(i);
            // Only type 0 rows are kept, so the heading row is dropped: of the three rows above,
            // two remain.
            if (c.getType() == 0) {
                courses.add(c.getCourseName());
            }
        }
        assertEquals(List.of("证券市场基本法律法规", "金融市场基础知识"), courses);

        // A second LoginAct is started to check that the account, password and remember box come
        // back filled from the sign-in above.
        Activity again = Screens.start(LoginAct.class, new Intent(RuntimeEnvironment.getApplication(), LoginAct.class));
        assertEquals("13800000001", ((EditText) again.findViewById(cn.talnono.R.id.txt_account)).getText().toString());
        assertEquals("pass1234", ((EditText) again.findViewById(cn.talnono.R.id.txt_password)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(cn.talnono.R.id.remember_pwd)).isChecked());
        assertTrue(Screens.texts(again.getWindow().getDecorView()).containsAll(List.of("登录", "记住密码", "忘记密码", "注册")));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        // The shorter 5-second wait is enough because the refusal arrives as a dialog on the login
        // screen, not as a navigation.
        Activity shown = Screens.runUntil(login("13800000001", "wrong99"), 5000,
                a -> lastDialogTexts().contains("密码错误"));
        // Asserting again puts the dialog texts in the failure message.
        assertTrue(lastDialogTexts().toString(), lastDialogTexts().contains("密码错误"));
        // The screen reached must not be the main screen, since the password was refused.
        assertFalse(shown instanceof MainAct);
    }

    @Test
    public void registeringByPhoneVerifiesTheSmsCodeAndTheNewUserCanSignIn() {
        // The steps first test local validation, then the SMS step, then the registration form,
        // and end by signing in as the new user.
        Activity tel = Screens.start(RegisterTelAct.class, new Intent(RuntimeEnvironment.getApplication(), RegisterTelAct.class));
        ((EditText) tel.findViewById(cn.talnono.R.id.txt_tel)).setText("1390000");
        // The seven-digit number is refused without any wait, so this check runs before any
        // backend call.
        tel.findViewById(cn.talnono.R.id.btn_next).performClick();
        // The dialog is read straight after the click, with no runUntil.
        assertTrue(lastDialogTexts().contains("输入的手机号不正确"));
        ((EditText) tel.findViewById(cn.talnono.R.id.txt_tel)).setText("13900000077");
        // An eleven-digit number passes, and the screen waits on the backend before it shows the
        // code-entry step.
        tel.findViewById(cn.talnono.R.id.btn_next).performClick();
        // The code-entry button becoming visible marks that the code request has come back.
        Screens.runUntil(tel, 15000, a -> a.findViewById(cn.talnono.R.id.btn_auth_next).isShown());
        // No SMS arrives in the test, so the code is read from the activity's private smsCode
        // field by reflection.
        String sms = ReflectionHelpers.getField(tel, "smsCode");
        ((EditText) tel.findViewById(cn.talnono.R.id.txt_auth_code)).setText(sms);
        tel.findViewById(cn.talnono.R.id.btn_auth_next).performClick();
        // A correct code moves on to the email-registration form.
        Activity form = Screens.runUntil(tel, 15000, a -> a instanceof RegisterEmailAct);
        ((EditText) form.findViewById(cn.talnono.R.id.txt_mobile)).setText("13900000077");
        ((EditText) form.findViewById(cn.talnono.R.id.txt_password)).setText("abc123");
        ((EditText) form.findViewById(cn.talnono.R.id.txt_repeat_pwd)).setText("abc124");
        // The repeated password differs by one character, so the form refuses it locally.
        form.findViewById(cn.talnono.R.id.btn_register).performClick();
        assertTrue(lastDialogTexts().contains("两次输入的密码不一致"));
        ((EditText) form.findViewById(cn.talnono.R.id.txt_repeat_pwd)).setText("abc123");
        // With matching passwords the registration goes to the backend and ends on the login
        // screen.
        form.findViewById(cn.talnono.R.id.btn_register).performClick();
        Activity login = Screens.runUntil(form, 15000, a -> a instanceof LoginAct);
        // The login screen comes back with the newly registered password already filled in.
        assertEquals("abc123", ((EditText) login.findViewById(cn.talnono.R.id.txt_password)).getText().toString());
        login.findViewById(cn.talnono.R.id.btn_login).performClick();
        // Signing in with the prefilled values reaches the main screen, showing the new account
        // exists on the backend.
        assertTrue(Screens.runUntil(login, 10000, a -> a instanceof MainAct) instanceof MainAct);
    }

    @Test
    public void aPasswordIsRetrievedWithTheSmsCodeAndAWrongCodeIsRefused() throws Exception {
        // The password recovery is checked in order: empty account, code request, wrong-length
        // code, wrong code, right code.
        Activity find = Screens.start(RetrievePasswordAct.class,
                new Intent(RuntimeEnvironment.getApplication(), RetrievePasswordAct.class));
        // Clicking next with the account field empty gives a prompt dialog at once.
        find.findViewById(cn.talnono.R.id.btn_next).performClick();
        assertTrue(lastDialogTexts().contains("请输入示例网账号"));
        ((EditText) find.findViewById(cn.talnono.R.id.txt_account)).setText("13800000001");
        find.findViewById(cn.talnono.R.id.btn_next).performClick();
        // The message view becomes visible only after the backend has answered the account lookup.
        Screens.runUntil(find, 15000, a -> a.findViewById(cn.talnono.R.id.retrieve_password_msg).isShown());
        find.findViewById(cn.talnono.R.id.retrieve_password_msg).performClick();
        // Clicking the message reveals the limit_time view, which is then used to ask for the
        // code.
        assertTrue(find.findViewById(cn.talnono.R.id.limit_time).isShown());
        // the code the stand-in sends to the user's phone
        java.util.Map<?, ?> sent = ReflectionHelpers.getStaticField(Class.forName("backend.LegacyRoutes"), "sentCodes");
        // The map is cleared before the request so that a key appearing below can only come from
        // this click.
        sent.clear();
        find.findViewById(cn.talnono.R.id.limit_time).performClick();
        // Waits until the backend has recorded a code under the key 10001.
        Screens.runUntil(find, 15000, a -> sent.containsKey("10001"));
        ((EditText) find.findViewById(cn.talnono.R.id.txt_auth_code)).setText("12345");
        find.findViewById(cn.talnono.R.id.txt_right).performClick();
        // Five digits are refused on length alone, before any backend call.
        assertTrue(lastDialogTexts().contains("验证码位数不正确"));
        // String.valueOf turns a stored value of any type into the text the field expects.
        String code = String.valueOf(sent.get("10001"));
        ((EditText) find.findViewById(cn.talnono.R.id.txt_auth_code)).setText(code.equals("000000") ? "111111" : "000000");
        find.findViewById(cn.talnono.R.id.txt_right).performClick();
        // A wrong code of the right length is refused only after a backend round trip, so this
        // waits.
        Screens.runUntil(find, 15000, a -> lastDialogTexts().contains("验证码不正确"));
        assertTrue(lastDialogTexts().contains("验证码不正确"));
        ((EditText) find.findViewById(cn.talnono.R.id.txt_auth_code)).setText(code);
        find.findViewById(cn.talnono.R.id.txt_right).performClick();
        // The real code leads to the success tip screen.
        Activity tip = Screens.runUntil(find, 15000, a -> a instanceof SuccessTipAct);
        String newPassword = tip.getIntent().getStringExtra("tip");
        // The tip extra must be exactly eight digits, and the same text must appear on the tip
        // screen.
        assertTrue(newPassword, newPassword.matches("\\d{8}"));
        assertTrue(Screens.texts(tip.getWindow().getDecorView()).toString().contains(newPassword));
    }

    @Test
    public void theWechatPayCallbackShowsTheResultItIsHanded() {
        WXPayEntryActivity pay = (WXPayEntryActivity) Screens.start(WXPayEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class));
        // The response is passed straight to onResp, with no SDK message involved.
        PayResp resp = new PayResp();
        // The assertion below ties errCode -2 to the dialog text shown for a payment the user
        // cancelled.
        resp.errCode = -2;
        pay.onResp(resp);
        assertTrue(lastDialogTexts().contains("用户取消支付"));
    }

    @Test
    public void theXgMessageListListsTheStoredMessages() {
        // opened with no messages, the list shows a push that arrives; closed, it no longer listens
        org.robolectric.android.controller.ActivityController<MainXg_Activity> empty = org.robolectric.Robolectric.buildActivity(MainXg_Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainXg_Activity.class)).setup();
        // An ActivityController is used so the test can drive pause, stop and destroy itself
        // below.
        android.widget.ListView pushes = empty.get().findViewById(cn.talnono.R.id.push_list);
        // With no stored messages the list starts hidden.
        assertEquals(View.GONE, pushes.getVisibility());
        new cn.talnono.xg.receiver.MessageReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent().putExtra("msg_id", 3L).putExtra("title", "直播提醒").putExtra("content", "今晚八点直播"));
        // Idling lets the activity handle the broadcast the receiver sends on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, pushes.getVisibility());
        // Item 1 is checked because position 0 holds a non-message row; the count check below also
        // allows one header row.
        assertEquals("直播提醒", ((XGNotification) pushes.getAdapter().getItem(1)).getTitle());
        // After destroy, no MsgReceiver may remain registered with the application, so later
        // pushes reach no dead screen.
        empty.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.broadcastReceiver instanceof MainXg_Activity.MsgReceiver));

        NotificationService store = NotificationService.getInstance(RuntimeEnvironment.getApplication());
        // deleteAll also drops the message pushed above, so only the two saved below are listed.
        store.deleteAll();
        store.save(new XGNotification(1, "开课提醒", "证券基础班今晚开课", "", 0, "2025-03-01 19:00:00"));
        store.save(new XGNotification(2, "考试报名", "报名已开始", "", 0, "2025-03-02 09:00:00"));
        // A new screen is opened so it reads the store from scratch.
        Activity list = Screens.start(MainXg_Activity.class, new Intent(RuntimeEnvironment.getApplication(), MainXg_Activity.class));
        android.widget.ListView shown = list.findViewById(cn.talnono.R.id.push_list);
        List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < shown.getAdapter().getCount(); i++) {
            Object item = shown.getAdapter().getItem(i);
            // Rows that are not notifications are skipped so only message titles are compared.
            if (item instanceof XGNotification) {
                titles.add(((XGNotification) item).getTitle());
            }
        }
        // The message saved second, with the later timestamp, is listed first.
        assertEquals(List.of("考试报名", "开课提醒"), titles);

        // over 200 messages the list shows 200 and its footer, which opens nothing
        for (int i = 4; i <= 202; i++) {
            // Ids 4 to 202 add 199 messages to the 2 already stored, 201 in all, one over the 200
            // the list shows.
            store.save(new XGNotification(i, "通知" + i, "", "", 0, "2025-03-03 09:00:00"));
        }
        Activity full = Screens.start(MainXg_Activity.class, new Intent(RuntimeEnvironment.getApplication(), MainXg_Activity.class));
        android.widget.ListView all = full.findViewById(cn.talnono.R.id.push_list);
        // One header row, 200 message rows and one footer row: 202 adapter items.
        assertEquals(1 + 200 + 1, all.getAdapter().getCount());
        // Clicking the last position hits the footer, which must start no activity.
        all.performItemClick(null, all.getAdapter().getCount() - 1, 0);
        assertEquals(null, shadowOf(full).getNextStartedActivity());
    }

    @Test
    public void theNoticeListAtTheIpAddressListsTheUsersNoticesAndOpensOne() {
        // Signing in first gives the notice list a user whose notices it loads.
        Screens.runUntil(login("13800000001", "pass1234"), 15000, a -> a instanceof MainAct);
        Activity list = Screens.start(NoticeListAct.class, new Intent(RuntimeEnvironment.getApplication(), NoticeListAct.class));
        android.widget.ListView notices = list.findViewById(cn.talnono.R.id.list_notice);
        // The list fills only after the backend answers, so the count is polled before it is
        // checked.
        Screens.runUntil(list, 15000, a -> notices.getAdapter().getCount() > 0);
        assertEquals(2, notices.getAdapter().getCount());
        assertEquals("证券从业资格考试报名通知", ((Notice) notices.getAdapter().getItem(0)).getTitle());
        notices.performItemClick(null, 0, 0);
        // The wait needs the notice's body text as well, since the detail text is loaded after
        // NoticeAct opens.
        Activity one = Screens.runUntil(list, 15000, a -> a instanceof NoticeAct
                && Screens.texts(a.getWindow().getDecorView()).contains("报名时间为3月1日至3月20日。"));
        assertTrue(Screens.texts(one.getWindow().getDecorView()).contains("报名时间为3月1日至3月20日。"));
    }

    /** Hands the result the finished child set back to the activity that started it for a result. */
    private static void returnResult(Activity parent, Activity child) {
        // Robolectric does not deliver a child's result when it finishes, so it is passed on here.
        // The child's own intent identifies the request the parent started, together with the
        // result code and intent the child set.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * Same filter as in the first test: only type 0 rows, which are courses, are returned by name.
     */
    private static List<String> menuCourses(MainAct main) {
        ListView menu = main.findViewById(cn.talnono.R.id.course_list);
        List<String> courses = new java.util.ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            Course c = (Course) menu.getAdapter().getItem(i);
            if (c.getType() == 0) {
                courses.add(c.getCourseName());
            }
        }
        return courses;
    }

    private static void clickDialogButton() {
        // Needs a dialog to be showing; with none, getLatestDialog gives null and this call
        // throws.
        ShadowDialog.getLatestDialog().findViewById(cn.talnono.R.id.dialog_positive).performClick();
    }

    /** WeChat answers a successful payment through the SDK's channel to the pay callback (no WeChat app here), as WechatTest answers a sign-in. */
    private static Activity weChatAnswersThePayment(Activity from) {
        PayResp resp = new PayResp();
        // errCode 0 is the success code, unlike the -2 used in the cancel test.
        resp.errCode = 0;
        android.os.Bundle answer = new android.os.Bundle();
        // The response is turned into a Bundle, the form the SDK channel carries.
        resp.toBundle(answer);
        // The token entry marks the bundle as an SDK message, so the receiving side treats it as
        // one.
        answer.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        // Package and class name point the message at this app's WXPayEntryActivity.
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        // The content carries the app id from the Constant class of the cn.pelvefen package.
        args.content = "weixin://sendresp?appid=" + cn.pelvefen.Constant.WX_APP_ID;
        args.bundle = answer;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // Waits until the pay callback screen is current; the assertion then also requires its
        // success dialog.
        Activity pay = Screens.runUntil(from, 10000, a -> a instanceof WXPayEntryActivity);
        assertTrue("reached " + pay, pay instanceof WXPayEntryActivity && lastDialogTexts().contains("支付成功"));
        return pay;
    }

    private static JsonObject storedOrder(String orderid) {
        // Reads the backend's static store by reflection and scans its legacyOrders array for a
        // matching orderid.
        for (JsonElement e : ((JsonObject) ReflectionHelpers.getStaticField(BackendServer.class, "store")).getAsJsonArray("legacyOrders")) {
            if (e.getAsJsonObject().get("orderid").getAsString().equals(orderid)) {
                return e.getAsJsonObject();
            }
        }
        // Returns null when no order matches, which is how a deleted order is detected below.
        return null;
    }

    @Test
    public void anExamAndClassAreChosenAPackageIsBoughtAndOnlyThePaidOrdersAgreementIsSigned() throws Exception {
        // Waits for the home title so the grid and menu have their data before use.
        MainAct main = (MainAct) Screens.runUntil(login("13800000001", "pass1234"), 15000,
                a -> a instanceof MainAct && Screens.texts(a.getWindow().getDecorView()).contains("证券市场基本法律法规"));
        // the bought course's pre-exam questions are open
        GridView grid = main.homeFragment.gridView;
        // Stays -1 if no grid item has the pre-exam text; if several have it, the last one wins.
        int yati = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("考前押题".equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("itemText"))) {
                yati = i;
            }
        }
        grid.performItemClick(null, yati, 0);
        // Opening the pre-exam questions for a bought course leads to the unit list with that
        // title.
        Activity unit = Screens.runUntil(main, 10000, a -> a instanceof SelectUnitAct);
        assertEquals("考前押题", unit.getIntent().getStringExtra("title"));

        // switch to another exam through the menu: category, then exam
        main.leftSlidingMenu.showMenu();
        ListView menu = main.findViewById(cn.talnono.R.id.course_list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // The type 2 row is the one whose switch image opens the exam switch.
            if (((Course) menu.getAdapter().getItem(i)).getType() == 2) {
                // getView builds a fresh row that the adapter has wired, so its click handler can
                // be fired without layout.
                menu.getAdapter().getView(i, null, menu).findViewById(cn.talnono.R.id.image_switch).performClick();
            }
        }
        // The wait also needs the category list to be filled, since it loads after the screen
        // opens.
        Activity switchClass = Screens.runUntil(main, 10000, a -> a instanceof SwitchClassAct
                && ((ListView) a.findViewById(cn.talnono.R.id.list_exam)).getAdapter().getCount() > 0);
        assertTrue("reached " + switchClass + " " + lastDialogTexts(), switchClass instanceof SwitchClassAct);
        ListView categories = switchClass.findViewById(cn.talnono.R.id.list_exam);
        // Category 0 opens the exam list for that category.
        categories.performItemClick(null, 0, 0);
        Activity switchExam = Screens.runUntil(switchClass, 10000, a -> a instanceof SwitchExamAct);
        ListView exams = switchExam.findViewById(cn.talnono.R.id.list_exam);
        assertEquals("基金从业资格考试", ((cn.talnono.domain.Exam) exams.getAdapter().getItem(1)).getTitle());
        // Choosing the exam at index 1 sets a result and finishes the exam screen at once.
        exams.performItemClick(null, 1, 0);
        assertTrue(switchExam.isFinishing());
        // Results travel back one level at a time: exam to class screen, which then finishes, then
        // class screen to main.
        returnResult(switchClass, switchExam);
        assertTrue(switchClass.isFinishing());
        returnResult(main, switchClass);
        // The menu is rebuilt for the new exam once the backend returns its courses.
        Screens.runUntil(main, 10000, a -> menuCourses(main).equals(List.of("基金法律法规")));
        assertEquals(List.of("基金法律法规"), menuCourses(main));

        // the course is not bought: buy its class package
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((Course) menu.getAdapter().getItem(i)).getType() == 0) {
                // Selecting the only course row makes the home page show the not-bought state
                // checked next.
                menu.performItemClick(null, i, 0);
            }
        }
        assertEquals(View.VISIBLE, main.homeFragment.notClass.getVisibility());
        main.homeFragment.goBuy.performClick();
        Activity classes = Screens.runUntil(main, 10000, a -> a instanceof ClassesListAct);
        ListView courseList = classes.findViewById(cn.talnono.R.id.list_course);
        // Checking a course's box changes that row, so getView is called again to get the row that
        // holds the package grid.
        View row = courseList.getAdapter().getView(0, null, courseList);
        ((CheckBox) row.findViewById(cn.talnono.R.id.check_title)).setChecked(true);
        row = courseList.getAdapter().getView(0, null, courseList);
        GridView packages = row.findViewById(cn.talnono.R.id.gridView);
        // Picking the first package sets the total to 580.0, the price checked here and on the
        // stored order.
        packages.getAdapter().getView(0, null, packages).findViewById(cn.talnono.R.id.check_title).performClick();
        assertEquals("580.0", ((android.widget.TextView) classes.findViewById(cn.talnono.R.id.total_price)).getText().toString());
        classes.findViewById(cn.talnono.R.id.btn_check).performClick();
        // Confirming creates an order and opens the buy screen with its orderid and orderguid as
        // extras.
        Activity bought = Screens.runUntil(classes, 10000, a -> a instanceof BuyClassesAct);
        String orderid = bought.getIntent().getStringExtra("orderid");
        String orderguid = bought.getIntent().getStringExtra("orderguid");
        assertTrue(Screens.texts(bought.getWindow().getDecorView()).contains(orderid));
        // The backend's copy of the order must carry the same price as the screen total.
        assertEquals(580.0, storedOrder(orderid).get("price").getAsDouble(), 0.001);

        // WeChat's answer reaches the pay callback, which asks for the order page's order; unpaid, no agreement is handed out
        Activity pay = weChatAnswersThePayment(bought);
        // Confirming the success dialog makes the callback ask the backend for the order's state.
        clickDialogButton();
        // The order has not been paid yet, so the callback shows the unpaid message and no
        // agreement.
        Screens.runUntil(pay, 10000, a -> lastDialogTexts().contains("订单未支付"));
        assertTrue(lastDialogTexts().toString(), lastDialogTexts().contains("订单未支付"));

        // Calls the backend's static pay method by reflection to mark the order, identified by its
        // guid, as paid.
        ReflectionHelpers.callStaticMethod(Class.forName("backend.LegacyRoutes"), "pay", ClassParameter.from(String.class, orderguid));
        // The same WeChat answer is sent again; this time the order is paid.
        pay = weChatAnswersThePayment(bought);
        clickDialogButton();
        // A paid order leads to the agreement screen, with name and phone prefilled from the
        // account.
        Activity sign = Screens.runUntil(pay, 10000, a -> a instanceof SignAgreementAct);
        assertEquals("张三", ((EditText) sign.findViewById(cn.talnono.R.id.txt_name)).getText().toString());
        assertEquals("13800000001", ((EditText) sign.findViewById(cn.talnono.R.id.txt_mobile)).getText().toString());
        android.widget.TextView agreementRow = sign.findViewById(cn.talnono.R.id.lbl_agreement);
        assertEquals("基金法律法规保过协议", agreementRow.getText().toString());
        // The agreement row opens the full text.
        agreementRow.performClick();
        Activity text = Screens.runUntil(sign, 10000, a -> a instanceof ViewAgreementAct);
        String shown = Screens.texts(text.getWindow().getDecorView()).toString();
        // The text must name the account holder and describe the course with its price written to
        // two decimals, 580.00.
        assertTrue(shown, shown.contains("甲方：张三") && shown.contains("课程：基金法律法规（零基础通关班，50学时，基金从业资格考试），价格580.00元"));

        // The submit control is the last child of list_Lin, so it is reached by position.
        View submit = ((android.view.ViewGroup) sign.findViewById(cn.talnono.R.id.list_Lin))
                .getChildAt(((android.view.ViewGroup) sign.findViewById(cn.talnono.R.id.list_Lin)).getChildCount() - 1);
        // Submitting without an identity number is refused locally.
        submit.performClick();
        assertTrue(lastDialogTexts().contains("请输入身份证号"));
        ((EditText) sign.findViewById(cn.talnono.R.id.txt_idcard)).setText("110101199003078515");
        submit.performClick();
        // With the number filled, signing goes to the backend and ends with the success dialog.
        Screens.runUntil(sign, 10000, a -> lastDialogTexts().contains("协议签署成功"));
        assertTrue(lastDialogTexts().contains("协议签署成功"));
        // The backend order now holds the identity number and the contact name from the form.
        assertEquals("110101199003078515", storedOrder(orderid).get("idcard").getAsString());
        assertEquals("张三", storedOrder(orderid).get("linkman").getAsString());
    }

    private static String text(Activity a, int id) {
        // Shortens reading a TextView's text by id.
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void thePersonalCentreShowsCoursesCouponsOrdersCommentsAndTakesFeedbackAPasswordAndProfileFields() throws Exception {
        // Waits for the home title so the menu and personal centre load with the course data
        // present.
        MainAct main = (MainAct) Screens.runUntil(login("13800000001", "pass1234"), 15000,
                a -> a instanceof MainAct && Screens.texts(a.getWindow().getDecorView()).contains("证券市场基本法律法规"));
        main.leftSlidingMenu.showMenu();
        main.findViewById(cn.talnono.R.id.lbl_person_center).performClick();
        // The order count is filled asynchronously, so the wait is on that text rather than on the
        // fragment switch.
        Screens.runUntil(main, 10000, a -> text(a, cn.talnono.R.id.lbl_my_order).equals("2"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(cn.talnono.R.id.main_content) instanceof PersonalCenterFragment);
        assertEquals("2", text(main, cn.talnono.R.id.lbl_my_order));
        // The account should show one rebate and a balance containing 120.50.
        assertEquals("1", text(main, cn.talnono.R.id.lbl_rebate));
        assertTrue(text(main, cn.talnono.R.id.lbl_balance), text(main, cn.talnono.R.id.lbl_balance).contains("120.50"));

        // my courses and coupons: the pages of their screens (ActivityGroups, whose LocalActivityManager Robolectric cannot run)
        Activity courses = Screens.start(MyCourseFragment1.class, new Intent(main, MyCourseFragment1.class));
        // The course page loads its list after starting, so its text is polled for.
        Screens.runUntil(courses, 10000, a -> Screens.texts(a.getWindow().getDecorView()).contains("证券市场基本法律法规"));
        assertTrue(Screens.texts(courses.getWindow().getDecorView()).contains("证券市场基本法律法规"));
        Activity valid = Screens.start(MyCouponFragment1.class, new Intent(main, MyCouponFragment1.class));
        Activity expired = Screens.start(MyCouponFragment2.class, new Intent(main, MyCouponFragment2.class));
        // Both coupon pages are waited on together, since each fills its own list from the
        // backend.
        Screens.runUntil(expired, 10000, a -> ((ListView) a.findViewById(cn.talnono.R.id.listView)).getAdapter().getCount() > 0
                && ((ListView) valid.findViewById(cn.talnono.R.id.listView)).getAdapter().getCount() > 0);
        assertEquals(1, ((ListView) valid.findViewById(cn.talnono.R.id.listView)).getAdapter().getCount());
        assertEquals("基金法律法规-优惠券", ((cn.talnono.domain.Coupon) ((ListView) expired.findViewById(cn.talnono.R.id.listView))
                .getAdapter().getItem(0)).getTitle());
        // The first valid coupon row must show the course name, the amount and its expiry.
        assertTrue(Screens.texts(((ListView) valid.findViewById(cn.talnono.R.id.listView)).getChildAt(0))
                .containsAll(List.of("证券市场基本法律法规", "50.0元", "2027-12-31")));

        // orders: the unpaid one is cancelled, the paid one opens its details
        main.findViewById(cn.talnono.R.id.lyt_my_order).performClick();
        // The wait needs more than three rows, so the order list has loaded beyond any non-order
        // rows.
        Activity orderScreen = Screens.runUntil(main, 10000, a -> a instanceof MyOrderAct
                && ((ListView) a.findViewById(cn.talnono.R.id.list_order)).getAdapter().getCount() > 3);
        ListView orders = orderScreen.findViewById(cn.talnono.R.id.list_order);
        int unpaid = -1;
        for (int i = 0; i < orders.getAdapter().getCount(); i++) {
            Object item = orders.getAdapter().getItem(i);
            // Finds the unpaid order (state 0); if several exist, the last one is used.
            if (item instanceof Order && ((Order) item).getState() == 0) {
                unpaid = i;
            }
        }
        // The cancel button is reached through a fresh row from getView, then the confirm dialog
        // is accepted.
        orders.getAdapter().getView(unpaid, null, orders).findViewById(cn.talnono.R.id.btn_cancel).performClick();
        clickDialogButton();
        Screens.runUntil(orderScreen, 10000, a -> lastDialogTexts().contains("取消订单成功"));
        assertTrue(lastDialogTexts().contains("取消订单成功"));
        // A cancelled order is removed from the backend store, so the lookup returns null.
        assertEquals(null, storedOrder("2025030100002"));
        // After the reload, the first row after the headers must be the remaining paid order
        // before it is clicked.
        Screens.runUntil(orderScreen, 10000, a -> orders.getAdapter().getItem(orders.getHeaderViewsCount()) instanceof Order
                && ((Order) orders.getAdapter().getItem(orders.getHeaderViewsCount())).getOrderid().equals("2025030100001"));
        // Positions count header rows, so the first order sits at getHeaderViewsCount.
        orders.performItemClick(null, orders.getHeaderViewsCount(), 0);
        Activity detail = Screens.runUntil(orderScreen, 10000, a -> a instanceof OrderDetailAct);
        assertEquals("证券市场基本法律法规", text(detail, cn.talnono.R.id.lbl_order_courses));

        // comments on the current course
        Activity comments = Screens.start(MyCommentAct.class, new Intent(main, MyCommentAct.class));
        ListView commentList = comments.findViewById(cn.talnono.R.id.list_order);
        List<String> commentTitles = new java.util.ArrayList<>();
        // Titles are rebuilt on each poll; clearing first keeps earlier polls from adding
        // duplicates.
        Screens.runUntil(comments, 10000, a -> {
            commentTitles.clear();
            for (int i = 0; i < commentList.getAdapter().getCount(); i++) {
                if (commentList.getAdapter().getItem(i) instanceof cn.talnono.domain.Comment) {
                    commentTitles.add(((cn.talnono.domain.Comment) commentList.getAdapter().getItem(i)).title);
                }
            }
            return !commentTitles.isEmpty();
        });
        // Only one comment, with this title, is expected for the current course.
        assertEquals(List.of("我国证券法的立法宗旨不包括下列哪项？"), commentTitles);

        // feedback: a malformed contact is refused
        Activity feedback = Screens.start(FeedbackAct.class, new Intent(main, FeedbackAct.class));
        ((EditText) feedback.findViewById(cn.talnono.R.id.feedback_content)).setText("希望增加夜间模式");
        ((EditText) feedback.findViewById(cn.talnono.R.id.feedback_contact)).setText("abc");
        // A three-letter contact is refused locally, with no wait.
        feedback.findViewById(cn.talnono.R.id.btn_submit).performClick();
        assertTrue(lastDialogTexts().contains("联系方式格式不正确"));
        ((EditText) feedback.findViewById(cn.talnono.R.id.feedback_contact)).setText("13800000001");
        feedback.findViewById(cn.talnono.R.id.btn_submit).performClick();
        // A phone number is accepted, and the backend's legacyFeedback array then holds the
        // content.
        Screens.runUntil(feedback, 10000, a -> lastDialogTexts().contains("意见反馈成功"));
        assertTrue(((JsonObject) ReflectionHelpers.getStaticField(BackendServer.class, "store")).getAsJsonArray("legacyFeedback")
                .toString().contains("希望增加夜间模式"));

        // the profile's e-mail: a malformed one is refused, a right one is shown
        main.findViewById(cn.talnono.R.id.lyt_account).performClick();
        Activity info = Screens.runUntil(main, 10000, a -> a instanceof AccountInfoAct);
        // Clicking the e-mail row opens the edit screen from the account screen.
        info.findViewById(cn.talnono.R.id.lbl_info_email).performClick();
        Activity email = Screens.runUntil(info, 10000, a -> a instanceof EmailEditAct);
        ((EditText) email.findViewById(cn.talnono.R.id.txt_content)).setText("kaoyou1.example.com");
        // The address has no at sign, so it is refused.
        email.findViewById(cn.talnono.R.id.txt_right).performClick();
        assertTrue(lastDialogTexts().contains("邮箱不符合规则"));
        ((EditText) email.findViewById(cn.talnono.R.id.txt_content)).setText("kaoyou2@example.com");
        email.findViewById(cn.talnono.R.id.txt_right).performClick();
        // The edit screen's result is handed back so the account screen shows the new address.
        returnResult(info, email);
        assertEquals("kaoyou2@example.com", text(info, cn.talnono.R.id.lbl_info_email));

        // the password: a wrong old one is refused; the new one is remembered for the next sign-in
        Activity pwd = Screens.start(ModifyPwdAct.class, new Intent(main, ModifyPwdAct.class));
        ((EditText) pwd.findViewById(cn.talnono.R.id.old_pwd)).setText("pass9999");
        ((EditText) pwd.findViewById(cn.talnono.R.id.new_pwd)).setText("newpass1");
        ((EditText) pwd.findViewById(cn.talnono.R.id.confirm_pwd)).setText("newpass1");
        // A wrong old password is refused only after a backend round trip, so the result is waited
        // for.
        pwd.findViewById(cn.talnono.R.id.btn_submit).performClick();
        Screens.runUntil(pwd, 10000, a -> lastDialogTexts().contains("原密码错误"));
        assertTrue(lastDialogTexts().contains("原密码错误"));
        ((EditText) pwd.findViewById(cn.talnono.R.id.old_pwd)).setText("pass1234");
        // With the right old password the change succeeds.
        pwd.findViewById(cn.talnono.R.id.btn_submit).performClick();
        Screens.runUntil(pwd, 10000, a -> lastDialogTexts().contains("修改密码成功"));
        assertTrue(lastDialogTexts().contains("修改密码成功"));
        // Signing in with the new password starts before the check below, so the login screen used
        // there is a separate one.
        Activity again = login("13800000001", "newpass1");
        // A separately started login screen shows the new password remembered for the next
        // sign-in.
        assertEquals("newpass1", text(Screens.start(LoginAct.class, new Intent(main, LoginAct.class)), cn.talnono.R.id.txt_password));
        // The sign-in with the new password must still reach the main screen.
        assertTrue(Screens.runUntil(again, 10000, a -> a instanceof MainAct) instanceof MainAct);
    }
}
