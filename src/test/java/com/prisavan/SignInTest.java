package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import backend.BackendServer;

import com.prisavan.activities.MainActivity;
import com.prisavan.activities.ModifyPassWordActivity;
import com.prisavan.loginandregister.AdvertisementOneActivity;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.loginandregister.PassWordLoginActivity;
import com.prisavan.loginandregister.ShortMessageLoginActivity;
import com.prisavan.loginandregister.SplashActivity;
import com.prisavan.loginandregister.VerificationCodeLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign-in with password and with SMS code, the saved account at the next start, and the password change. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static final String PHONE = "13800000001";

    @Before
    public void setUp() throws Exception {
        // A static field, so it is set before each test instead of depending on what an earlier
        // test left in it.
        App.isTryLogin = false;
        // Loading comes before starting, so the server serves fresh data with no sessions from
        // earlier tests.
        BackendServer.load();
        BackendServer.start();
    }

    private static Activity launch(Class<? extends Activity> cls) {
        return Screens.startAgreeing(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    private static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        // The package name plus "_preferences" is the file name that the default shared
        // preferences use, so this reads the app's default preferences.
        return app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    private static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // The app's toasts carry a custom view, so the text is read from its toast_message_tv.
        // With no toast shown this returns null, and predicates written as
        // literal.equals(latestToast()) simply stay false.
        return toast == null ? null : ((android.widget.TextView) toast.getView().findViewById(R.id.toast_message_tv)).getText().toString();
    }

    private static Activity signInWithPassword(String password, long millis) {
        return Screens.signInWithPassword(PHONE, password, millis);
    }

    /** Starts the app again; skips the start advert when it shows; returns the screen reached. */
    static Activity restart(Class<? extends Activity> expected) {
        return restart(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class), expected);
    }

    /** The same, with the start intent given, such as a push's. */
    static Activity restart(Intent start, Class<? extends Activity> expected) {
        // The splash screen may route through the start advert first, so either screen ends the
        // first wait.
        Activity shown = Screens.runUntil(Screens.startAgreeing(SplashActivity.class, start), 20000,
                a -> a instanceof AdvertisementOneActivity || expected.isInstance(a));
        if (shown instanceof AdvertisementOneActivity) {
            // After the skip tap, the second wait follows the activity it starts.
            shown.findViewById(R.id.id_jump).performClick();
        }
        return Screens.runUntil(shown, 10000, expected::isInstance);
    }

    @Test
    public void passwordSignInStoresTheAccountAndOpensMain() {
        Activity shown = signInWithPassword("pass1234", 20000);

        assertTrue("reached " + shown, shown instanceof MainActivity);
        assertEquals("10001", App.getAccount(shown).getUid());
        assertEquals(PHONE, prefs().getString("account_user", null));
        assertTrue(prefs().getBoolean("login_state", false));
    }

    @Test
    public void wrongPasswordIsRefusedAndAShortOneCannotBeSent() {
        // A short wait is used because a refused sign-in never leaves this screen. runUntil
        // returns the same screen when time runs out, and the toast is then awaited separately.
        Activity shown = signInWithPassword("wrong999", 3000);
        Screens.runUntil(shown, 10000, a -> "用户名或密码错误".equals(latestToast()));
        assertTrue(shown instanceof PassWordLoginActivity);
        assertEquals("用户名或密码错误", latestToast());
        assertNull(prefs().getString("account_user", null));

        // under six characters the screen shows only its disabled button, which sends nothing
        EditText password = shown.findViewById(R.id.enterpwd_et);
        // Empty text is under six characters, so the screen swaps the enabled button for the
        // disabled one.
        password.setText("");
        assertEquals(View.GONE, shown.findViewById(R.id.loginok_btn).getVisibility());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.loginno_btn).getVisibility());
        // performClick returns false only when no click listener ran.
        assertFalse(shown.findViewById(R.id.loginno_btn).performClick());
    }

    @Test
    public void smsCodeSignInRefusesAWrongCodeAndOpensMainWithTheSentOne() {
        Activity screen = launch(ShortMessageLoginActivity.class);
        ((EditText) screen.findViewById(R.id.enterNum_et)).setText(PHONE);
        screen.findViewById(R.id.getshortokenter_btn).performClick();
        // The code-sending request reaches the verification screen, which carries the sent code as
        // its "code" extra.
        Activity verify = Screens.runUntil(screen, 10000, a -> a instanceof VerificationCodeLoginActivity);
        assertTrue("reached " + verify, verify instanceof VerificationCodeLoginActivity);

        // This refusal text is specific to the SMS sign-in. The binding flow shows a different
        // one.
        Activity shown = Screens.refuseWrongCodeThenSignIn(verify, "验证码输入错误！");
        assertEquals("10001", App.getAccount(shown).getUid());
    }

    @Test
    public void restartWithTheSavedSessionOpensMain() {
        assertTrue(signInWithPassword("pass1234", 20000) instanceof MainActivity);

        Activity shown = restart(MainActivity.class);
        assertTrue("reached " + shown, shown instanceof MainActivity);
    }

    @Test
    public void restartWithARefusedSessionOpensChooseSignIn() throws Exception {
        assertTrue(signInWithPassword("pass1234", 20000) instanceof MainActivity);
        BackendServer.load();   // the stand-in forgets every session

        Activity shown = restart(ChooseLoginModeActivity.class);
        assertTrue("reached " + shown, shown instanceof ChooseLoginModeActivity);
    }

    @Test
    public void restartWithASavedPasswordButNoSessionSignsInWithIt() {
        assertTrue(signInWithPassword("pass1234", 20000) instanceof MainActivity);
        String oldSession = App.getAccount(RuntimeEnvironment.getApplication()).getSessionid();
        // commit writes synchronously, so the removal is stored before the restart reads
        // preferences.
        prefs().edit().remove("sessionid").commit();

        Activity shown = restart(MainActivity.class);
        assertTrue("reached " + shown, shown instanceof MainActivity);
        // Defaulting to the old session makes this fail both when no session is saved and when the
        // old one is kept. It passes only when a new, different session was stored.
        assertTrue(!oldSession.equals(prefs().getString("sessionid", oldSession)));
    }

    @Test
    public void changedPasswordIsNeededAtTheNextSignIn() {
        assertTrue(signInWithPassword("pass1234", 20000) instanceof MainActivity);

        Activity modify = launch(ModifyPassWordActivity.class);
        ((EditText) modify.findViewById(R.id.enter_used_pwd_et)).setText("pass1234");
        ((EditText) modify.findViewById(R.id.enter_new_pwd_et)).setText("newpass99");
        modify.findViewById(R.id.finsh_ok_btn).performClick();
        Screens.runUntil(modify, 10000, a -> "密码修改成功".equals(latestToast()));
        assertEquals("密码修改成功", latestToast());

        // The old password must now be refused, with the same toast as in the wrong-password test.
        Activity refused = signInWithPassword("pass1234", 3000);
        Screens.runUntil(refused, 10000, a -> "用户名或密码错误".equals(latestToast()));
        assertTrue(refused instanceof PassWordLoginActivity);
        assertEquals("用户名或密码错误", latestToast());
        Activity shown = signInWithPassword("newpass99", 20000);
        assertTrue("reached " + shown, shown instanceof MainActivity);
    }
}
