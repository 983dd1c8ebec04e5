package util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.prisavan.App;

import java.util.HashMap;

/** The fixed parameters every request to the app's server carries: device and app version. */
public class RequestParamsUtil {

    public static HashMap<String, String> getCommonParams(Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", App.getUuid());
        params.put("platform", "android");
        params.put("version", getVersionName(context));
        params.put("model", Build.MODEL == null ? "" : Build.MODEL);
        params.put("osversion", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE);
        return params;
    }

    public static HashMap<String, String> getBaseParams(Context context) {
        return getCommonParams(context);
    }

    public static HashMap<String, String> buildParams(Context context) {
        return getCommonParams(context);
    }

    public static HashMap<String, String> build(Context context) {
        return getCommonParams(context);
    }

    private static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
