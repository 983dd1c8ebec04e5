/*
 * Checks the first screens against the local BackendServer: the splash finds its way to the
 * sign-in choice with or without a reachable server, the agreement link loads its page from the
 * server, the server switch cycles App.baseUrl, and one tap signs the device in. App holds static
 * state shared by every test, so setUp resets the fields these tests read and tearDown puts back
 * the base URL that the switch test changes.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import backend.BackendServer;

import com.prisavan.activities.RegistrationAgreementActivity;
import com.prisavan.bean.Account;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.loginandregister.SplashActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start (Splash), the choose-sign-in screen and its agreement, server switch and one-tap entry. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * App.baseUrl as it was before the test, so that cycling the server in one test does not leak
     * into the next.
     */
    private String baseUrl;

    @Before
    public void setUp() throws Exception {
        baseUrl = App.baseUrl;
        App.clientIp = "";
        App.isTryLogin = false;
        // The data is loaded before the server starts, so each test begins from the same server
        // contents.
        BackendServer.load();
        BackendServer.start();
    }

    @After
    public void tearDown() {
        App.baseUrl = baseUrl;
    }

    private static Activity launch(Class<? extends Activity> cls) {
        // Screens.start is given an explicit intent naming the class, as the system would build it
        // for a plain launch.
        return Screens.start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    @Test
    public void firstStartAsksForClientInfoAndOpensChooseSignIn() {
        // The splash hands on to the next screen through the main looper, so the test runs the
        // looper until the sign-in choice is on top, for up to 15 seconds.
        Activity shown = Screens.runUntil(launch(SplashActivity.class), 15000,
                a -> a instanceof ChooseLoginModeActivity);
        assertTrue(shown instanceof ChooseLoginModeActivity);
        // the stand-in answers clientip with the address the request came from
        assertEquals("127.0.0.1", App.clientIp);
    }

    @Test
    public void unreachableServerFallsBackAndStillOpensChooseSignIn() {
        // With the server stopped and HTTP sent to a proxy on port 9, every request from the
        // splash fails. The checks then show the fallback: the sign-in choice still opens,
        // clientIp keeps the empty value from setUp, and log upload stays off.
        BackendServer.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");   // nothing listens there
        try {
            Activity shown = Screens.runUntil(launch(SplashActivity.class), 15000,
                    a -> a instanceof ChooseLoginModeActivity);
            assertTrue(shown instanceof ChooseLoginModeActivity);
            assertEquals("", App.clientIp);
            assertFalse(App.uploadLogEnabled);
        } finally {
            BackendServer.stop();
        }
    }

    @Test
    public void agreementLinkOpensTheAgreementFromTheServer() {
        launch(ChooseLoginModeActivity.class);
        // On a first start the sign-in choice opens the agreement dialog by itself; its text
        // carries exactly two clickable spans.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("first start shows the agreement dialog", dialog);
        TextView content = dialog.findViewById(R.id.content_tv);
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // Clicking the first span must start the agreement activity with isUserRpt set to true.
        // The started intent is then launched by hand, because Robolectric only records it.
        links[0].onClick(content);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RegistrationAgreementActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isUserRpt", false));
        Activity agreement = Screens.start(RegistrationAgreementActivity.class, next);
        WebView page = agreement.findViewById(R.id.register_agreement_wv);
        // The agreement page reaches the WebView through loadDataWithBaseURL once the server
        // answers, so the wait ends when the shadow has recorded such a load.
        Screens.runUntil(agreement, 10000, a -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("用户注册协议"));
    }

    @Test
    public void serverSwitchCyclesTheBaseUrl() {
        Activity choose = launch(ChooseLoginModeActivity.class);
        TextView change = choose.findViewById(R.id.changeNet);
        // Each accepted click moves App.baseUrl one step through a fixed cycle and relabels the
        // switch. A second click at once changes nothing; once a second has passed on the main
        // looper, the next click moves on again.
        change.performClick();
        assertEquals("http://pe.server.example:8091", App.baseUrl);
        assertEquals("正式库", change.getText().toString());
        // the switch ignores a second click within half a second
        change.performClick();
        assertEquals("http://pe.server.example:8091", App.baseUrl);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        change.performClick();
        assertEquals("http://yufa.server.example:8091", App.baseUrl);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        change.performClick();
        assertEquals("http://test.server.example:8091", App.baseUrl);
    }

    @Test
    public void oneTapEntrySignsThisDeviceInAtTheServer() {
        Activity choose = launch(ChooseLoginModeActivity.class);
        // The agreement dialog is accepted first, as a new user would accept it; the one-tap entry
        // is tapped after that.
        ShadowDialog.getLatestDialog().findViewById(R.id.okuse_tv).performClick();
        choose.findViewById(R.id.have_try).performClick();
        // One-tap sign-in answers asynchronously and sets App.isTryLogin when done, which is the
        // wait's end condition.
        Screens.runUntil(choose, 10000, a -> App.isTryLogin);

        Account account = App.getAccount(choose);
        assertTrue(App.isTryLogin);
        assertEquals("20001", account.getUid());
        assertFalse(account.getSessionid().isEmpty());
        // the same device signs in to the same account again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        choose.findViewById(R.id.have_try).performClick();
        // A changed session id shows that the second sign-in was answered. The uid must still be
        // the one from the first sign-in, so the server ties the device to one account.
        Screens.runUntil(choose, 10000, a -> !App.getAccount(a).getSessionid().equals(account.getSessionid()));
        assertEquals("20001", App.getAccount(choose).getUid());
    }
}
