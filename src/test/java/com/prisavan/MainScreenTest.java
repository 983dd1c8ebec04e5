/*
 * Robolectric tests of the main screen, run against a BackendServer that setUp reloads and starts
 * before each test. Each test signs in through openMain and lands on MainActivity. It then checks
 * the fragment in main_content_fl, the texts under a view, the intent the application was last
 * asked to start, or the "adRecords" array that the server keeps in its private static store, read
 * by reflection. Waits go through Screens.runUntil with a limit in milliseconds and a condition on
 * the current activity. Its result is asserted afterwards, because the wait can end without the
 * condition holding.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import backend.BackendServer;

import com.prisavan.activities.FindDetailActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.fragments.FeaturedCourseFragment;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.loginandregister.AdvertisementOneActivity;
import com.prisavan.loginandregister.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main screen, its bottom bar, the home tab, the advert and the double back press. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        // App.pendingTab is a static field, so it outlives every activity of a test; resetting it
        // to -1 keeps a tab chosen in an earlier test from steering this one.
        App.pendingTab = -1;
        // Reloading the server before it starts matters here: the advert tests read adRecords and
        // expect only the records their own taps produced.
        BackendServer.load();
        BackendServer.start();
    }

    /** Signs in with the one-tap entry and waits for the home tab to show the stand-in's notice and to list its courses. */
    private static MainActivity openMain() {
        // The wait needs both the notice text and at least one row in recommend_class_Rv, so every
        // test starts after the home tab's data has arrived, not just after MainActivity opened.
        Activity shown = Screens.signInOneTap(20000,
                a -> a instanceof MainActivity && Screens.texts(a.getWindow().getDecorView()).contains("2026年一建报名时间已公布")
                        && ((ViewGroup) a.findViewById(R.id.recommend_class_Rv)).getChildCount() > 0);
        // The message names the activity actually reached, so a sign-in that stops elsewhere says
        // where.
        assertTrue("reached " + shown, shown instanceof MainActivity);
        return (MainActivity) shown;
    }

    private static Fragment shownTab(FragmentActivity activity) {
        // main_content_fl hosts the current tab; the result is null when no fragment sits there.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content_fl);
    }

    /** Clicks the bottom-bar item whose title is the given text. */
    private static void tapTab(MainActivity main, String title) {
        ViewGroup bar = main.findViewById(R.id.mainbar_rv);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Screens.texts of one bar child gathers the texts of that item only, so a title
            // matches the item that shows it.
            if (Screens.texts(bar.getChildAt(i)).contains(title)) {
                bar.getChildAt(i).performClick();
                // The condition is always true, so this wait ends on its first check; it is there
                // only so the click's queued work is handled before the caller reads the shown
                // fragment.
                Screens.runUntil(main, 2000, a -> true);
                return;
            }
        }
        // Failing lists every text the bar shows, which tells apart a renamed tab from a bar that
        // never loaded.
        throw new AssertionError("no tab " + title + " in " + Screens.texts(bar));
    }

    @Test
    public void signedInUserReachesTheHomeTabWithTheServersExamTabsAndCourses() {
        MainActivity main = openMain();
        assertTrue(shownTab(main) instanceof HomeFragment);
        java.util.List<String> texts = Screens.texts(main.getWindow().getDecorView());
        assertTrue(texts.contains("一级建造师"));
        assertTrue(texts.containsAll(java.util.Arrays.asList("首页", "精品课", "我的")));
        assertTrue(texts.contains("2026年一建报名时间已公布"));
        // The recommended courses sit below the fold, so the scroll view is moved to
        // tuijian_class_ly's top before waiting up to 10 s for a course title to appear.
        main.findViewById(R.id.home_scrollview).scrollTo(0, main.findViewById(R.id.tuijian_class_ly).getTop());
        Screens.runUntil(main, 10000, a -> Screens.texts(a.getWindow().getDecorView()).contains("一建法规精讲班"));
        assertTrue(Screens.texts(main.getWindow().getDecorView()).contains("一建法规精讲班"));
    }

    @Test
    public void tappingTabsSwitchesFragmentsAndHomeComesBack() {
        MainActivity main = openMain();
        // a pull-to-refresh of the home whose reply comes after the tab has changed
        HomeFragment home = (HomeFragment) shownTab(main);
        // onRefresh is called by reflection, which reaches it even when it is not public. It
        // starts a refresh whose reply is still pending when the tab is switched on the next line.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(home, "onRefresh");
        tapTab(main, "精品课");
        // Advancing the main looper by one second lets the refresh reply be handled while
        // FeaturedCourseFragment, not the home, is shown.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // isRefreshReady is read by reflection; the home must still come back to ready even though
        // its reply landed while it was off screen.
        Screens.runUntil(main, 10000, a -> org.robolectric.util.ReflectionHelpers.<Boolean>getField(home, "isRefreshReady"));
        assertTrue((Boolean) org.robolectric.util.ReflectionHelpers.getField(home, "isRefreshReady"));
        assertTrue(shownTab(main) instanceof FeaturedCourseFragment);
        tapTab(main, "首页");
        assertTrue(shownTab(main) instanceof HomeFragment);
    }

    @Test
    public void advertFromTheServerShowsOnRestartAndSkipGoesToMain() {
        openMain();
        // Starting SplashActivity again after sign-in plays a restart of the app with a signed-in
        // user.
        Activity splash = Screens.start(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        Activity ad = Screens.runUntil(splash, 15000, a -> a instanceof AdvertisementOneActivity);
        assertTrue(ad instanceof AdvertisementOneActivity);
        assertFalse("the advert waits to be skipped", ad.isFinishing());
        ad.findViewById(R.id.id_jump).performClick();
        // store is BackendServer's private static JsonObject; adRecords is the array the server
        // appends each advert record to.
        com.google.gson.JsonArray records = ((com.google.gson.JsonObject) org.robolectric.util.ReflectionHelpers
                .getStaticField(BackendServer.class, "store")).getAsJsonArray("adRecords");
        // The record is posted around the move to MainActivity, so the wait needs both the
        // activity and a non-empty adRecords.
        Activity next = Screens.runUntil(ad, 10000, a -> a instanceof MainActivity && records.size() > 0);
        assertTrue(next instanceof MainActivity);
        // the skip (event 3) of the advert is kept
        com.google.gson.JsonObject record = records.get(0).getAsJsonObject();
        assertEquals("1", record.get("id").getAsString());
        assertEquals("3", record.get("event").getAsString());
    }

    @Test
    public void scrollBannerTapOpensTheLinkItsJumpParametersName() {
        MainActivity main = openMain();
        View marquee = main.findViewById(R.id.text_scroll_stv);
        marquee.performClick();
        // getNextStartedActivity takes the next intent the application was asked to start, so this
        // reads what the marquee tap launched.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FindDetailActivity.class.getName(), next.getComponent().getClassName());
        // The link travels inside the "otherData" bundle under "link", built from the banner's
        // jump parameters.
        assertEquals("http://www.server.example/news/signup", next.getBundleExtra("otherData").getString("link"));
    }

    /** The middle banners: the live one (直播公开课) opens the live lessons, and each tap is kept. */
    @Test
    public void theLiveBannerOpensTheLiveLessonsAndItsTapIsKept() {
        MainActivity main = openMain();
        ViewGroup pager = main.findViewById(R.id.vp_middle_left);
        Screens.runUntil(main, 5000, a -> pager.getChildCount() > 0);
        java.util.List<String> opened = new java.util.ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each page's picture is tapped in turn, and the intent it started is taken at once. A
            // tap that starts nothing is recorded as "", so the list keeps one entry per page.
            pager.getChildAt(i).findViewById(R.id.iv_banner).performClick();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            opened.add(next == null ? "" : next.getComponent().getClassName());
        }
        assertTrue(opened.toString(), opened.contains(com.prisavan.activities.LiveHomeActivity.class.getName()));
        com.google.gson.JsonArray records = ((com.google.gson.JsonObject) org.robolectric.util.ReflectionHelpers
                .getStaticField(BackendServer.class, "store")).getAsJsonArray("adRecords");
        // Each tap posts one record, so the wait is for as many records as there are pages.
        Screens.runUntil(main, 5000, a -> records.size() == pager.getChildCount());
        // The record is matched by its serialized JSON, so this check relies on "id" being stored
        // before "event" in the object.
        assertTrue(records.toString(), records.toString().contains("\"id\":\"13\",\"event\":\"2\""));
    }

    /** The colour that the banner page's picture shows (its top left pixel), 0 when it shows none. */
    private static int shownColour(View page) {
        android.graphics.drawable.Drawable d = ((android.widget.ImageView) page.findViewById(R.id.iv_banner)).getDrawable();
        // Only a BitmapDrawable has pixels to read here; any other drawable, or none, gives 0.
        return d instanceof android.graphics.drawable.BitmapDrawable ? ((android.graphics.drawable.BitmapDrawable) d).getBitmap().getPixel(0, 0) : 0;
    }

    /** The middle banners show the stand-in's pictures of their addresses, each in a colour of its own. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theBannersShowTheirPicturesEachInItsOwnColour() {
        // NATIVE graphics mode makes Robolectric keep real pixel data in bitmaps; the colour
        // checks need it.
        MainActivity main = openMain();
        ViewGroup pager = main.findViewById(R.id.vp_middle_left);
        // ImageRoutes.colour gives the colour that the server paints for a picture path, so wanted
        // holds the two banner pictures' colours.
        java.util.Set<Integer> wanted = java.util.Set.of(backend.ImageRoutes.colour("/banner/middle-left-1.png"),
                backend.ImageRoutes.colour("/banner/middle-left-2.png"));
        java.util.Set<Integer> shown = new java.util.HashSet<>();
        Screens.runUntil(main, 10000, a -> {
            // shown is cleared on each check, so it reflects only the pages present at that
            // moment; as a set it ignores page order and repeats.
            shown.clear();
            for (int i = 0; i < pager.getChildCount(); i++) {
                shown.add(shownColour(pager.getChildAt(i)));
            }
            return shown.equals(wanted);
        });
        assertEquals(wanted, shown);
        // Two elements prove that the two banners show different pictures, not one picture twice.
        assertEquals(2, shown.size());
    }

    @Test
    public void backExitsOnlyOnTheSecondPressWithinTwoSeconds() {
        MainActivity main = openMain();
        // No time passes between the two presses, so the second falls inside the two-second
        // window: the first only shows the toast, the second finishes.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertTrue(Screens.find(ShadowToast.getLatestToast().getView(), "再按一次退出程序") != null);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
