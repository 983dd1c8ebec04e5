/*
 * Turns a JumpParam into one navigation by testing its fields in a fixed order: link, mini
 * program, goods, video, course module, live channel, named page, and finally the main screen. The
 * first branch whose field is set wins, so a param carrying several fields only performs the
 * earliest jump. moduleOf resolves course modules from the page id, and LiveEnterAction handles
 * live lessons. Every screen start goes through start, so contexts that are not activities get a
 * new task.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.activities.FindDetailActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.ViewVideoAct;
import com.prisavan.bean.Account;
import com.prisavan.bean.JumpParam;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import java.util.HashMap;
import java.util.Map;

import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskConfig;

/**
 * Carries out a jump from a push message, an advertisement or a banner: a web page, a WeChat
 * mini program, a goods page, a video, a live lesson, a module of the course, or any screen by
 * class name; everything else opens the main screen.
 */
public class JumpManager {

    private static final String PAGE_MODULE = "1";
    private static final String PAGE_ANY = "100";
    /** Modules of the pages "1" to "7". */
    private static final int[] PAGE_MODULES = {17, 133, 11, 20, 293, 31, 5};

    /**
     * Lazily created singleton; the class keeps no other state.
     */
    private static JumpManager instance;

    public static synchronized JumpManager getInstance() {
        if (instance == null) {
            instance = new JumpManager();
        }
        return instance;
    }

    public void jump(Context context, JumpParam param) {
        if (context == null || param == null) {
            return;
        }
        // A link wins when isUrl is "1" or no page id is set. With isUrl "0" and a page id, the
        // link is ignored and the later branches decide.
        if (!TextUtils.isEmpty(param.getLink()) && ("1".equals(param.getIsUrl()) || TextUtils.isEmpty(param.getPageId()))) {
            openLink(context, param);
        } else if (!TextUtils.isEmpty(param.getSmallProgramAppId()) || !TextUtils.isEmpty(param.getMinProgramPath())) {
            openMiniProgram(context, param);
        } else if (!TextUtils.isEmpty(param.getCommodityId())) {
            start(context, new Intent(context, CommodityDetailsActivity.class)
                    .putExtra("id", param.getCommodityId())
                    .putExtra("courseId", param.getCourseId())
                    .putExtra("categoryId", param.getCategoryId())
                    .putExtra("GIOPUSH", "1"));
        } else if (!TextUtils.isEmpty(param.getVideoId())) {
            start(context, new Intent(context, ViewVideoAct.class)
                    .putExtra("kpid", param.getVideoId())
                    .putExtra("module", param.getModuleId())
                    .putExtra("courseId", param.getCourseId())
                    .putExtra("title", param.getPageTitle())
                    .putExtra("isPushPage", true));
        } else if (moduleOf(param) != 0 && context instanceof BaseActivity) {
            CourseEntryHelper helper = new CourseEntryHelper(moduleOf(param), param.getPageTitle(), (BaseActivity) context);
            helper.setCourseId(param.getCourseId());
            helper.start();
        } else if (!TextUtils.isEmpty(param.getChannelNumber()) && context instanceof Activity) {
            new LiveEnterAction((Activity) context, param.getChannelNumber(), param.getModuleId(),
                    param.getCourseId(), param.getPageTitle()).start();
        } else if (PAGE_ANY.equals(param.getPageId()) && !TextUtils.isEmpty(param.getAnyPage())) {
            openAnyPage(context, param.getAnyPage());
        } else {
            start(context, new Intent(context, MainActivity.class));
        }
    }

    /** The customer service chat (Udesk), as the signed-in user. */
    public void openCustomerService(Context context) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        Account account = App.getUserInfo(context);
        // The uid serves as the SDK token both in the user info map and as the entryChat argument.
        String sdkToken = account.getUid();
        Map<String, String> info = new HashMap<>();
        info.put("sdk_token", sdkToken);
        info.put("nick_name", account.getNickname());
        info.put("cellphone", account.getUsername());
        info.put("description", "用户");
        UdeskConfig.Builder builder = new UdeskConfig.Builder();
        builder.setdefaultUserInfo(info);
        UdeskSDKManager.getInstance().entryChat(context, builder.build(), sdkToken);
    }

    /** In the system browser when useBrowser is "1", otherwise inside the app. */
    private void openLink(Context context, JumpParam param) {
        if ("1".equals(param.getUseBrowser())) {
            // Opens whatever app handles the url's scheme. The in-app page instead receives the
            // link inside the otherData bundle.
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(param.getLink())));
            return;
        }
        Bundle otherData = new Bundle();
        otherData.putString("link", param.getLink());
        start(context, new Intent(context, FindDetailActivity.class)
                .putExtra("toType", FindDetailActivity.FindDetailType.MODULE2_LINK)
                .putExtra("title", param.getPageTitle())
                .putExtra("otherData", otherData));
    }

    private void openMiniProgram(Context context, JumpParam param) {
        if (BaseActivity.wxApi == null || !BaseActivity.wxApi.isWXAppInstalled()) {
            Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = param.getSmallProgramAppId();
        req.path = param.getMinProgramPath();
        // Always the release build of the mini program.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        BaseActivity.wxApi.sendReq(req);
    }

    /** anyPage names the screen's class, e.g. "com.prisavan.activities.MyOrderActivity". */
    private void openAnyPage(Context context, String className) {
        try {
            // Class.forName accepts any class name; a name that cannot be found falls back to the
            // main screen.
            start(context, new Intent(context, Class.forName(className)));
        } catch (ClassNotFoundException e) {
            start(context, new Intent(context, MainActivity.class));
        }
    }

    private void start(Context context, Intent intent) {
        // A context that is not an activity, such as the application, cannot start an activity
        // without FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The module a page id stands for: page "1" names it in moduleId (17 when it does not), pages
     * "2" to "7" are fixed modules, as the splash screen reads push notifications; 0 for other pages.
     */
    private static int moduleOf(JumpParam param) {
        String pageId = param.getPageId();
        if (PAGE_MODULE.equals(pageId)) {
            // Page "1" with moduleId "42" gives 42. With a missing or non-numeric moduleId it
            // gives PAGE_MODULES[0], which is 17.
            return isNumber(param.getModuleId()) ? Integer.parseInt(param.getModuleId()) : PAGE_MODULES[0];
        }
        // Page "3" gives PAGE_MODULES[2], which is 11, and "7" gives 5. "8", "0" and multi-digit
        // ids such as "10" give 0.
        if (isNumber(pageId) && pageId.length() == 1) {
            int page = Integer.parseInt(pageId);
            if (page >= 2 && page <= PAGE_MODULES.length) {
                return PAGE_MODULES[page - 1];
            }
        }
        return 0;
    }

    private static boolean isNumber(String text) {
        // isDigitsOnly alone is true for an empty string, so emptiness is checked first. "-1" and
        // "1.5" are not numbers here.
        return !TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text);
    }
}
