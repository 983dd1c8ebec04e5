package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.EditText;

import backend.BackendServer;

import cn.pelvefen.wxapi.WXEntryActivity;

import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.loginandregister.BindingWxActivity;
import com.prisavan.loginandregister.VerificationCodeBindWXActivity;
import com.prisavan.loginandregister.WxLoginActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** WeChat sign-in through the WeChat SDK and its callback, binding a WeChat account to a phone number, and sharing a page to WeChat. */
@RunWith(RobolectricTestRunner.class)
public class WechatTest {

    /** The certificate that the WeChat SDK checks on the installed WeChat app (WXApiImplComm). */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    @Before
    public void setUp() throws Exception {
        App.isTryLogin = false;
        BaseActivity.wxCode = "";
        BackendServer.load();
        BackendServer.start();
    }

    /** Puts a WeChat app on the device, as the SDK finds it: its package, its certificate and its SDK level. */
    static void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** The next intent that a screen or the SDK started. */
    private static Intent nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the WeChat sign-in, taps it, checks the request the SDK hands to WeChat, and answers it with {@code code} through the app's callback screen. */
    private static Activity signInWithWeChat(String code) {
        installWeChat();
        Activity login = Screens.startAgreeing(WxLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), WxLoginActivity.class));
        login.findViewById(R.id.wxlogin_tv).performClick();

        // the SDK hands the request to WeChat's entry screen
        Intent toWeChat = nextStarted(login);
        assertNotNull(toWeChat);
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        SendAuth.Req req = new SendAuth.Req(toWeChat.getExtras());
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("wechat_sdk_demo", req.state);

        // WeChat answers through the same SDK channel, to the app's callback screen
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        resp.state = req.state;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        answer.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.content = "weixin://sendresp?appid=" + BaseActivity.wxAppId;
        args.bundle = answer;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        Intent callback = nextStarted(login);
        assertEquals(WXEntryActivity.class.getName(), callback.getComponent().getClassName());
        Activity entry = Screens.start(WXEntryActivity.class, callback);

        assertTrue(entry.isFinishing());
        assertEquals(code, BaseActivity.wxCode);
        return login;
    }

    @Test
    public void weChatSignInOfAnUnboundAccountTradesTheCodeAndOpensTheBindingScreen() {
        Activity login = signInWithWeChat("wxcode-new");
        // the screen trades the code for a token and the user info at api.weixin.qq.com (over https);
        // this WeChat account is bound to no user yet, so the app asks for a phone number to bind it to
        Activity shown = Screens.runUntil(login, 20000, a -> a instanceof BindingWxActivity);
        assertTrue("reached " + shown, shown instanceof BindingWxActivity);
        assertEquals("u-new-0002", shown.getIntent().getStringExtra("unionid"));
        assertEquals("新同学", shown.getIntent().getStringExtra("nick"));
    }

    @Test
    public void weChatSignInOfABoundAccountSignsItsUserIn() {
        Activity login = signInWithWeChat("wxcode-bound");
        Activity shown = Screens.runUntil(login, 20000, a -> a instanceof MainActivity);
        assertTrue("reached " + shown, shown instanceof MainActivity);
        assertEquals("13800000001", App.getAccount(shown).getUsername());

        // started again, the app keeps the WeChat user signed in
        Activity again = SignInTest.restart(MainActivity.class);
        assertTrue("reached " + again, again instanceof MainActivity);
        assertEquals("13800000001", App.getAccount(again).getUsername());
    }

    @Test
    public void bindingAWeChatAccountToAPhoneRefusesAWrongCodeAndSignsInWithTheSentOne() {
        installWeChat();
        // what the WeChat sign-in hands on for a WeChat account that no user holds yet
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindingWxActivity.class)
                .putExtra("openid", "o-new-0002").putExtra("unionid", "u-new-0002")
                .putExtra("headimgurl", "http://img.server.example/wx/new.png").putExtra("nick", "新同学");
        Activity binding = Screens.startAgreeing(BindingWxActivity.class, intent);
        ((EditText) binding.findViewById(R.id.entertelphone_et)).setText("13900000002");
        binding.findViewById(R.id.getonmssage_btn).performClick();
        Activity verify = Screens.runUntil(binding, 10000, a -> a instanceof VerificationCodeBindWXActivity);
        assertTrue("reached " + verify, verify instanceof VerificationCodeBindWXActivity);

        Activity shown = Screens.refuseWrongCodeThenSignIn(verify, "验证码错误");
        assertEquals("13900000002", App.getAccount(shown).getUsername());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void sharingAGoodsFreeGetPageHandsWeChatItsPageTitleAndIcon() {
        installWeChat();
        assertTrue(Screens.signInWithPassword("13800000001", "pass1234", 20000) instanceof MainActivity);

        Activity details = Screens.start(CommodityDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommodityDetailsActivity.class)
                .putExtra("id", "7002").putExtra("categoryId", "1183").putExtra("courseId", "502"));
        Screens.runUntil(details, 10000, a -> Screens.texts(a.getWindow().getDecorView()).containsAll(java.util.List.of("2025一建法规精讲班", "分享3人免费领取")));
        assertTrue(Screens.texts(details.getWindow().getDecorView()).contains("分享3人免费领取"));
        // "share to help": joining the free-get activity brings the page to share; then "WeChat friends"
        details.findViewById(R.id.id_shape_help).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        Screens.runUntil(details, 10000, a -> org.robolectric.util.ReflectionHelpers.getField(details, "shareBitmap") != null);
        help.findViewById(R.id.id_share_wx).performClick();

        Intent toWeChat = nextStarted(details);
        assertNotNull(toWeChat);
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req(toWeChat.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("http://m.server.example/freeget/7002?inviter=10001", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("0元领：2025一建法规精讲班", req.message.title);
        assertEquals("帮我助力，你也能免费领取这门课程", req.message.description);
        // the thumb is the goods' icon as the stand-in serves it (a plain colour, JPEG-compressed by the SDK)
        assertNotNull(req.message.thumbData);
        int shown = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getPixel(100, 100);
        int icon = backend.ImageRoutes.colour("/goods/7002.png");
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(shown), Math.abs((shown >> shift & 0xff) - (icon >> shift & 0xff)) <= 8);
        }

        // a goods without a free-get activity does not offer it
        Activity other = Screens.start(CommodityDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommodityDetailsActivity.class)
                .putExtra("id", "7003").putExtra("categoryId", "1183").putExtra("courseId", "501"));
        Screens.runUntil(other, 10000, a -> Screens.texts(a.getWindow().getDecorView()).contains("2025一建经济全程班"));
        assertFalse(Screens.texts(other.getWindow().getDecorView()).contains("分享助力"));
    }
}
