package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

import com.tencent.mm.opensdk.modelpay.PayResp;
import cn.talnono.domain.Notice;
import cn.talnono.main.HomeFragment;
import cn.talnono.pc.NoticeAct;
import cn.talnono.pc.NoticeListAct;
import cn.talnono.main.LeftSlidingMenuFragment;
import cn.talnono.main.MainAct;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Issue 13: the earlier version's screens (cn.talnono). */
@RunWith(RobolectricTestRunner.class)
public class LegacyTest {

    @Before
    public void setUp() throws Exception {
        BackendServer.load();
        BackendServer.start();
    }

    private static Activity login(String user, String pwd) {
        Activity login = Screens.start(LoginAct.class, new Intent(RuntimeEnvironment.getApplication(), LoginAct.class));
        ((EditText) login.findViewById(cn.talnono.R.id.txt_account)).setText(user);
        ((EditText) login.findViewById(cn.talnono.R.id.txt_password)).setText(pwd);
        login.findViewById(cn.talnono.R.id.btn_login).performClick();
        return login;
    }

    /** The texts of the message dialog shown last, or none. */
    private static List<String> lastDialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? List.of() : Screens.texts(d.getWindow().getDecorView());
    }

    @Test
    public void signInOpensTheMainScreenWithHomeAndMenuAndTheRememberedPasswordIsFilledInAgain() {
        Activity shown = Screens.runUntil(login("13800000001", "pass1234"), 15000,
                a -> a instanceof MainAct && Screens.texts(a.getWindow().getDecorView()).contains("证券市场基本法律法规"));
        assertTrue("reached " + shown, shown instanceof MainAct);
        MainAct main = (MainAct) shown;
        assertTrue(main.getSupportFragmentManager().findFragmentById(cn.talnono.R.id.main_content) instanceof HomeFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentById(cn.talnono.R.id.main_left_content)
                instanceof LeftSlidingMenuFragment);
        assertEquals("证券市场基本法律法规", main.homeFragment.lblTitle.getText().toString());
        main.leftSlidingMenu.showMenu();
        android.widget.ListView menu = main.findViewById(cn.talnono.R.id.course_list);
        List<String> courses = new java.util.ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            cn.talnono.domain.Course c = (cn.talnono.domain.Course) menu.getAdapter().getItem(i);
            if (c.getType() == 0) {
                courses.add(c.getCourseName());
            }
        }
        assertEquals(List.of("证券市场基本法律法规", "金融市场基础知识"), courses);

        Activity again = Screens.start(LoginAct.class, new Intent(RuntimeEnvironment.getApplication(), LoginAct.class));
        assertEquals("13800000001", ((EditText) again.findViewById(cn.talnono.R.id.txt_account)).getText().toString());
        assertEquals("pass1234", ((EditText) again.findViewById(cn.talnono.R.id.txt_password)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(cn.talnono.R.id.remember_pwd)).isChecked());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        Activity shown = Screens.runUntil(login("13800000001", "wrong99"), 5000,
                a -> lastDialogTexts().contains("密码错误"));
        assertTrue(lastDialogTexts().toString(), lastDialogTexts().contains("密码错误"));
        assertFalse(shown instanceof MainAct);
    }

    @Test
    public void registeringByPhoneVerifiesTheSmsCodeAndTheNewUserCanSignIn() {
        Activity tel = Screens.start(RegisterTelAct.class, new Intent(RuntimeEnvironment.getApplication(), RegisterTelAct.class));
        ((EditText) tel.findViewById(cn.talnono.R.id.txt_tel)).setText("1390000");
        tel.findViewById(cn.talnono.R.id.btn_next).performClick();
        assertTrue(lastDialogTexts().contains("输入的手机号不正确"));
        ((EditText) tel.findViewById(cn.talnono.R.id.txt_tel)).setText("13900000077");
        tel.findViewById(cn.talnono.R.id.btn_next).performClick();
        Screens.runUntil(tel, 15000, a -> a.findViewById(cn.talnono.R.id.btn_auth_next).isShown());
        String sms = ReflectionHelpers.getField(tel, "smsCode");
        ((EditText) tel.findViewById(cn.talnono.R.id.txt_auth_code)).setText(sms);
        tel.findViewById(cn.talnono.R.id.btn_auth_next).performClick();
        Activity form = Screens.runUntil(tel, 15000, a -> a instanceof RegisterEmailAct);
        ((EditText) form.findViewById(cn.talnono.R.id.txt_mobile)).setText("13900000077");
        ((EditText) form.findViewById(cn.talnono.R.id.txt_password)).setText("abc123");
        ((EditText) form.findViewById(cn.talnono.R.id.txt_repeat_pwd)).setText("abc124");
        form.findViewById(cn.talnono.R.id.btn_register).performClick();
        assertTrue(lastDialogTexts().contains("两次输入的密码不一致"));
        ((EditText) form.findViewById(cn.talnono.R.id.txt_repeat_pwd)).setText("abc123");
        form.findViewById(cn.talnono.R.id.btn_register).performClick();
        Activity login = Screens.runUntil(form, 15000, a -> a instanceof LoginAct);
        assertEquals("abc123", ((EditText) login.findViewById(cn.talnono.R.id.txt_password)).getText().toString());
        login.findViewById(cn.talnono.R.id.btn_login).performClick();
        assertTrue(Screens.runUntil(login, 10000, a -> a instanceof MainAct) instanceof MainAct);
    }

    @Test
    public void aPasswordIsRetrievedWithTheSmsCodeAndAWrongCodeIsRefused() throws Exception {
        Activity find = Screens.start(RetrievePasswordAct.class,
                new Intent(RuntimeEnvironment.getApplication(), RetrievePasswordAct.class));
        find.findViewById(cn.talnono.R.id.btn_next).performClick();
        assertTrue(lastDialogTexts().contains("请输入示例网账号"));
        ((EditText) find.findViewById(cn.talnono.R.id.txt_account)).setText("13800000001");
        find.findViewById(cn.talnono.R.id.btn_next).performClick();
        Screens.runUntil(find, 15000, a -> a.findViewById(cn.talnono.R.id.limit_time).isShown());
        // the code the stand-in sends to the user's phone
        java.util.Map<?, ?> sent = ReflectionHelpers.getStaticField(Class.forName("backend.LegacyRoutes"), "sentCodes");
        sent.clear();
        find.findViewById(cn.talnono.R.id.limit_time).performClick();
        Screens.runUntil(find, 15000, a -> sent.containsKey("10001"));
        ((EditText) find.findViewById(cn.talnono.R.id.txt_auth_code)).setText("12345");
        find.findViewById(cn.talnono.R.id.txt_right).performClick();
        assertTrue(lastDialogTexts().contains("验证码位数不正确"));
        String code = String.valueOf(sent.get("10001"));
        ((EditText) find.findViewById(cn.talnono.R.id.txt_auth_code)).setText(code.equals("000000") ? "111111" : "000000");
        find.findViewById(cn.talnono.R.id.txt_right).performClick();
        Screens.runUntil(find, 15000, a -> lastDialogTexts().contains("验证码不正确"));
        assertTrue(lastDialogTexts().contains("验证码不正确"));
        ((EditText) find.findViewById(cn.talnono.R.id.txt_auth_code)).setText(code);
        find.findViewById(cn.talnono.R.id.txt_right).performClick();
        Activity tip = Screens.runUntil(find, 15000, a -> a instanceof SuccessTipAct);
        String newPassword = tip.getIntent().getStringExtra("tip");
        assertTrue(newPassword, newPassword.matches("\\d{8}"));
        assertTrue(Screens.texts(tip.getWindow().getDecorView()).toString().contains(newPassword));
    }

    @Test
    public void theWechatPayCallbackShowsTheResultItIsHanded() {
        WXPayEntryActivity pay = (WXPayEntryActivity) Screens.start(WXPayEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class));
        PayResp resp = new PayResp();
        resp.errCode = -2;
        pay.onResp(resp);
        assertTrue(lastDialogTexts().contains("用户取消支付"));
    }

    @Test
    public void theXgMessageListListsTheStoredMessages() {
        NotificationService store = NotificationService.getInstance(RuntimeEnvironment.getApplication());
        store.save(new XGNotification(1, "开课提醒", "证券基础班今晚开课", "", 0, "2025-03-01 19:00:00"));
        store.save(new XGNotification(2, "考试报名", "报名已开始", "", 0, "2025-03-02 09:00:00"));
        Activity list = Screens.start(MainXg_Activity.class, new Intent(RuntimeEnvironment.getApplication(), MainXg_Activity.class));
        android.widget.ListView shown = list.findViewById(cn.talnono.R.id.push_list);
        List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < shown.getAdapter().getCount(); i++) {
            Object item = shown.getAdapter().getItem(i);
            if (item instanceof XGNotification) {
                titles.add(((XGNotification) item).getTitle());
            }
        }
        assertEquals(List.of("考试报名", "开课提醒"), titles);
    }

    @Test
    public void theNoticeListAtTheIpAddressListsTheUsersNoticesAndOpensOne() {
        Screens.runUntil(login("13800000001", "pass1234"), 15000, a -> a instanceof MainAct);
        Activity list = Screens.start(NoticeListAct.class, new Intent(RuntimeEnvironment.getApplication(), NoticeListAct.class));
        android.widget.ListView notices = list.findViewById(cn.talnono.R.id.list_notice);
        Screens.runUntil(list, 15000, a -> notices.getAdapter().getCount() > 0);
        assertEquals(2, notices.getAdapter().getCount());
        assertEquals("证券从业资格考试报名通知", ((Notice) notices.getAdapter().getItem(0)).getTitle());
        notices.performItemClick(null, 0, 0);
        Activity one = Screens.runUntil(list, 15000, a -> a instanceof NoticeAct
                && Screens.texts(a.getWindow().getDecorView()).contains("报名时间为3月1日至3月20日。"));
        assertTrue(Screens.texts(one.getWindow().getDecorView()).contains("报名时间为3月1日至3月20日。"));
    }
}
