/*
 * Lazily created process-wide singleton whose only job is to pass the main screen's start-up on to
 * AppSettings so the launch gets counted.
 */
package config;

import android.content.Context;

import settings.AppSettings;

/** Start-up bookkeeping of the main screen. */
public class ConfigManager {

    private static ConfigManager instance;

    /**
     * Synchronized so that two first callers on different threads cannot each create an instance.
     */
    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /** Called once when the main screen is created: counts the launch for the prompts. */
    public void init(Context context) {
        AppSettings.getInstance().countLaunch(context);
    }
}
