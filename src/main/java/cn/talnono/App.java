/*
 * Holds process-wide state as statics and as fields on a single instance. The account is loaded
 * lazily from the default shared preferences as JSON, cached, written back by setAccount, and can
 * also be carried through a saved-instance Bundle. A list of added activities lets callers finish
 * every screen, or every screen but one class. A shared Volley ImageLoader caches bitmaps in
 * memory.
 */
package cn.talnono;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.LruCache;
import android.graphics.Bitmap;

import cn.talnono.domain.Account;
import cn.talnono.domain.Comment;
import cn.talnono.domain.Course;
import cn.talnono.domain.Question;
import cn.talnono.domain.TestPaper;
import cn.talnono.domain.Unit;
import cn.talnono.util.VolleyHttpUtil;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * State shared by the earlier version's screens: the signed-in account (kept in the preferences), the
 * chosen course, the paper being worked and the open screens.
 */
public class App {

    private static final App instance = new App();
    private static final List<Activity> activities = new ArrayList<Activity>();
    private static Account account;

    public static ImageLoader mImageLoader = new ImageLoader(VolleyHttpUtil.getQueue(), new ImageLoader.ImageCache() {
        // sizeOf is not overridden, so LruCache counts entries and holds at most 20 bitmaps
        // whatever their size.
        private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

        @Override
        public Bitmap getBitmap(String url) {
            return cache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            cache.put(url, bitmap);
        }
    });

    public Course curCourse;
    public TestPaper testPaper;
    public Unit unit;
    /** Whether the open paper may be answered: false only while a handed-in paper is looked at again (StudyHistoryFragment); QuestionAct sets it back. */
    public boolean isUserAnswer = true;
    public Comment curComment;
    public Question curQuestion;
    public List<Question> subjectQuestions;

    public static App getInstance() {
        return instance;
    }

    public static Account getAccount(Context context) {
        if (account == null) {
            String json = PreferenceManager.getDefaultSharedPreferences(context).getString("account", "");
            // An empty stored string yields a blank Account rather than null, so callers can read
            // fields at once. Once loaded, the static copy is returned without reading the
            // preferences again.
            account = json.isEmpty() ? new Account() : new Gson().fromJson(json, Account.class);
        }
        return account;
    }

    public static void setAccount(Context context, Account newAccount) {
        account = newAccount;
        // commit writes synchronously, so the stored JSON is updated before this method returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("account", new Gson().toJson(newAccount)).commit();
    }

    public static void onSaveInstanceState(Bundle outState) {
        if (account != null) {
            // Saving the account into the Bundle lets onRestoreInstanceState bring it back after
            // the static field has been lost along with the process.
            outState.putSerializable("account", account);
        }
    }

    public static void onRestoreInstanceState(Bundle savedInstanceState) {
        // The account is restored only when none is loaded, so an account already read from the
        // preferences wins over the saved one.
        if (account == null && savedInstanceState.getSerializable("account") != null) {
            account = (Account) savedInstanceState.getSerializable("account");
        }
    }

    public static void addActivity(Activity activity) {
        // Finished activities are dropped before adding, so closed screens do not pile up.
        // Removing through the iterator avoids a concurrent modification error.
        for (Iterator<Activity> it = activities.iterator(); it.hasNext(); ) {
            if (it.next().isFinishing()) {
                it.remove();
            }
        }
        activities.add(activity);
    }

    /** Finishes every screen added so far. */
    public static void closeAllActivity() {
        for (Activity activity : activities) {
            activity.finish();
        }
        // The list is cleared afterwards because finish does not remove entries from it.
        activities.clear();
    }

    /** Finishes every added screen that is not of the given class. */
    public static void closeAllExcept(Class<?> keep) {
        List<Activity> kept = new ArrayList<Activity>();
        for (Activity activity : activities) {
            // This compares exact classes, so subclasses of keep are finished too.
            if (activity.getClass() == keep) {
                kept.add(activity);
            } else {
                activity.finish();
            }
        }
        activities.clear();
        activities.addAll(kept);
    }
}
