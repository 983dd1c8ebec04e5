package com.prisavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/** Runs screens under Robolectric the way the app chains them: starts an activity, lets the main looper and the network run, and follows the activities it starts. */
public final class Screens {

    private Screens() {
    }

    /** The backend stand-in's answers by path, for a test to fail one and put it back. */
    public static Map<String, Function<Map<String, String>, JsonObject>> routes() {
        return org.robolectric.util.ReflectionHelpers.getStaticField(BackendServer.class, "routes");
    }

    /** Creates the activity and, as Android does, goes on to start and resume it only if it did not finish in onCreate. */
    public static Activity start(Class<? extends Activity> cls, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    /** Runs the looper until the condition holds or the time is up; follows each started activity. Returns the newest activity. */
    public static Activity runUntil(Activity current, long millis, Predicate<Activity> done) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.test(current)) {
                return current;
            }
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                    current = start(cls, next);
                    continue;
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            if (System.currentTimeMillis() > end) {
                return current;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return current;
            }
        }
    }

    /** Signs a new device in through the choose-sign-in screen's one-tap entry and returns the screen it leads to. */
    public static Activity signInOneTap(long millis, Predicate<Activity> done) {
        // the agreement need not be the latest dialog (a loading dialog may show after it)
        Activity choose = startAgreeing(com.prisavan.loginandregister.ChooseLoginModeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.prisavan.loginandregister.ChooseLoginModeActivity.class));
        choose.findViewById(R.id.have_try).performClick();
        return runUntil(choose, millis, done);
    }

    /** The visible texts of a view tree, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /** Texts of views a user sees: shown, of non-zero size, and at least partly inside the window. */
    private static void collect(View view, List<String> out) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0
                || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static void screenshot(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Starts the activity and agrees to the terms in the dialogs it shows on first start. */
    public static Activity startAgreeing(Class<? extends Activity> cls, Intent intent) {
        Activity activity = start(cls, intent);
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.okuse_tv) != null) {
                dialog.findViewById(R.id.okuse_tv).performClick();
            }
        }
        return activity;
    }

    /** Types the phone number and password on the password sign-in screen and taps sign-in; returns the screen reached. */
    public static Activity signInWithPassword(String phone, String password, long millis) {
        Activity screen = startAgreeing(com.prisavan.loginandregister.PassWordLoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.prisavan.loginandregister.PassWordLoginActivity.class));
        ((android.widget.EditText) screen.findViewById(R.id.enterusername_et)).setText(phone);
        ((android.widget.EditText) screen.findViewById(R.id.enterpwd_et)).setText(password);
        screen.findViewById(R.id.loginok_btn).performClick();
        return runUntil(screen, millis, a -> a instanceof com.prisavan.activities.MainActivity);
    }

    /**
     * On a verification-code screen: checks that a wrong code shows {@code refusal}, then types the
     * code sent (the screen's "code" extra) and checks that it opens the main screen, which it returns.
     */
    public static Activity refuseWrongCodeThenSignIn(Activity verify, String refusal) {
        String code = verify.getIntent().getStringExtra("code");
        android.widget.EditText input = firstEditText(verify.findViewById(R.id.verify_code_view));
        input.setText(code.equals("0000") ? "1111" : "0000");
        TextView message = verify.findViewById(R.id.loginmessage_tv);
        runUntil(verify, 5000, a -> refusal.contentEquals(message.getText()));
        org.junit.Assert.assertEquals(refusal, message.getText().toString());

        input.setText(code);
        Activity shown = runUntil(verify, 20000, a -> a instanceof com.prisavan.activities.MainActivity);
        org.junit.Assert.assertTrue("reached " + shown, shown instanceof com.prisavan.activities.MainActivity);
        return shown;
    }

    private static android.widget.EditText firstEditText(View view) {
        if (view instanceof android.widget.EditText) {
            return (android.widget.EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown TextView under root whose text is the given text, or null. */
    public static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
