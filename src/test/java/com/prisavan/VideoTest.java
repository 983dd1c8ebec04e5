/*
 * Drives the app's video screens under Robolectric against the in-process BackendServer, which
 * setUp reloads and restarts so each test begins from the seed data. Each test signs in through
 * the Screens helpers and starts a screen with the intent extras its caller would pass. It then
 * polls Screens.runUntil until the player state or the window's texts settle, and only then
 * asserts. Every lesson source a test plays must first be registered with ShadowMediaPlayer
 * through playable, with the same URL the app builds. The offline tests clear the active network
 * and read only what the download managers stored.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SeekBar;

import backend.BackendServer;

import com.prisavan.activities.MainActivity;
import com.prisavan.activities.PlayHistoryVodCountActivity;
import com.prisavan.activities.ViewVideoAct;
import com.prisavan.exoplayer.ExoVideoView;
import com.prisavan.offline.DownloadTaskManager;
import com.prisavan.offline.OfflineDownloadManager;
import com.prisavan.offline.activity.ChapterClassDowloadActivity;
import com.prisavan.offline.activity.MyCacheActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

/** Watching lessons, handouts, the watch record and its history screen, offline downloads. */
/* A tall screen, so the chapter list under the player lays out all its rows. */
@Config(qualifiers = "w360dp-h2000dp")
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /**
     * Length in milliseconds given to every registered lesson. Seek targets and tolerances are
     * derived from it: the middle is 300000 ms and DURATION / 50 allows 12000 ms either way.
     */
    private static final int DURATION = 600000;

    @Before
    public void setUp() throws Exception {
        // Static fields outlive a single test in the same process, so the pending tab is reset to
        // -1 before each one.
        App.pendingTab = -1;
        // Loading before starting gives each test the seed data again, so records written by one
        // test are not seen by the next.
        BackendServer.load();
        BackendServer.start();
        // These are the course 502 lessons and the trial lesson that several tests open. Tests
        // that open other ids register them again themselves.
        playable("v2101", "v2102", "v2103", "v9502");
    }

    /** Lets the media player play the video host's lessons of those ids, each DURATION long. */
    private static void playable(String... ids) {
        for (String id : ids) {
            // The data source must match the URL the app hands the player, the id plus .wav on the
            // video host, or the shadow player has no media info for it. MediaInfo(DURATION, 0)
            // gives each source its length and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://video.server.example/video/" + id + ".wav"),
                    new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        }
    }

    private static List<String> texts(Activity a) {
        // Collects the texts of the whole decor view, so views outside the content area, such as
        // the player controls, are included.
        return Screens.texts(a.getWindow().getDecorView());
    }

    /** Signs the seed user in, who owns course 502 through his orders. */
    private static void signIn() {
        Activity main = Screens.signInWithPassword("13800000001", "pass1234", 20000);
        // The message names the screen actually reached, so a sign-in that stops elsewhere shows
        // where it stopped.
        assertTrue("reached " + main, main instanceof MainActivity);
    }

    private static void signInNewUser() {
        // A one-tap sign-in gives an account that owns no course, which the refusal and unlock
        // tests depend on.
        assertTrue(Screens.signInOneTap(20000, a -> a instanceof MainActivity) instanceof MainActivity);
    }

    /** Opens lesson vid of course 502's chapter classes as the class tab does. */
    private static Activity openLesson(String vid) {
        // These extras mirror the class tab's, so the screen loads course 502's chapter list
        // around lesson vid.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewVideoAct.class)
                .putExtra("kpid", vid).putExtra("module", "2").putExtra("title", "章节课")
                .putExtra("isUnit", true).putExtra("courseId", "502");
        return Screens.start(ViewVideoAct.class, intent);
    }

    private static ExoVideoView player(Activity a) {
        return a.findViewById(R.id.exo_video_player);
    }

    /** Taps the row of the expandable list (the lessons under the player, TvActivity's chapters) that shows the text. */
    private static void tapRow(Activity a, int listId, String text) {
        ExpandableListView list = a.findViewById(listId);
        View row = find(list, text);
        // On failure the message lists every text on screen, showing what the list held instead.
        assertNotNull("no " + text + " in " + texts(a), row);
        // find returns the matching TextView, which may sit deep inside a row layout. Climbing
        // until the parent is the list gives the row itself, which performItemClick is given.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        // The position is a flat position that counts group headers and children alike.
        // ExpandableListView's performItemClick turns it back into a group or child click.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private static View find(View v, String text) {
        // contentEquals compares with any CharSequence, including styled text, and needs an exact
        // match. A row whose text only contains the wanted text is not found.
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            // Depth-first in child order, so the first match wins. Null comes back when no
            // descendant matches.
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the dialog shown last, or none. */
    private static List<String> dialogTexts() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog keeps returning the last dialog after it is dismissed, so a dismissed
        // dialog counts as none. A poll for a refusal therefore waits for one that is actually
        // showing.
        return dialog == null || !dialog.isShowing() ? List.of() : Screens.texts(dialog.getWindow().getDecorView());
    }

    /** Drags the player's seek bar to the given fraction of its width. */
    private static void drag(SeekBar bar, float fraction) {
        long t = SystemClock.uptimeMillis();
        // Measures the fraction along the track between the paddings. For example, 0.5 on a 300 px
        // bar with 20 px padding on each side gives 20 + 0.5 * 260 = 150.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moving 100 px away and back before lifting makes the bar see a drag rather than a tap,
        // and ending at x leaves the progress at the fraction.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 100, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 15, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aLessonLoadsItsChaptersPlaysPausesSeeksAndSwitches() {
        signIn();
        Activity a = openLesson("v2101");
        ExoVideoView player = player(a);
        // The activity is reassigned because runUntil returns whichever screen it ends on. The
        // chapter rows and playback arrive separately, so both are awaited.
        a = Screens.runUntil(a, 10000, x -> player.isPlaying() && texts(x).contains("法的形式"));
        assertTrue(texts(a).toString(), player.isPlaying());
        assertTrue(texts(a).toString(), texts(a).containsAll(List.of("第一章 法规概论", "法律体系", "法的形式", "法的效力")));
        assertEquals("法律体系", player.getTitle());

        // The same play button toggles: the first click pauses and the second resumes.
        a.findViewById(R.id.exo_play).performClick();
        assertFalse(player.isPlaying());
        a.findViewById(R.id.exo_play).performClick();
        assertTrue(player.isPlaying());

        SeekBar bar = a.findViewById(R.id.exo_seek);
        // Drag coordinates come from the laid-out width; with a zero width every fraction would
        // map to the left padding.
        assertTrue("seek bar laid out", bar.getWidth() > 0);
        drag(bar, 0.5f);
        // The seek completes asynchronously, so the test waits until the position is within 12000
        // ms of 300000 ms before asserting.
        Screens.runUntil(a, 10000, x -> Math.abs(player.getCurrentPosition() - DURATION / 2) <= DURATION / 50);
        assertEquals(DURATION / 2, player.getCurrentPosition(), DURATION / 50);

        // Tapping another lesson switches the same player to it, while the list keeps showing the
        // other lessons.
        tapRow(a, R.id.second_level_exlistview, "法的形式");
        a = Screens.runUntil(a, 10000, x -> "法的形式".equals(player.getTitle()) && player.isPlaying());
        assertEquals("法的形式", player.getTitle());
        assertTrue(player.isPlaying());
        assertTrue(texts(a).toString(), texts(a).containsAll(List.of("法律体系", "法的效力")));
    }

    @Test
    public void aFreeLessonPlaysWithoutPurchase() {
        signIn();
        com.prisavan.bean.HomeSelectCourse.CourseListBean course = new com.google.gson.Gson().fromJson(
                "{\"id\":\"502\",\"title\":\"建设工程法规\"}", com.prisavan.bean.HomeSelectCourse.CourseListBean.class);
        // The screen is started directly, so the current course that earlier screens would leave
        // on App is set here by hand.
        App.getInstance().currentCourse = course;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.prisavan.activities.PlayFreeVideoActivityNew.class)
                .putExtra("termid", "9502").putExtra("grad", "1");
        Activity a = Screens.start(com.prisavan.activities.PlayFreeVideoActivityNew.class, intent);
        ExoVideoView player = player(a);
        // 10:00 is DURATION, 600000 ms, shown as minutes and seconds. A position still at 0 shows
        // the trial is loaded but not yet started, which the play click below does.
        a = Screens.runUntil(a, 10000, x -> "法律体系试听".equals(player.getTitle()) && player.getCurrentPosition() == 0
                && texts(x).contains("10:00"));
        assertEquals("法律体系试听", player.getTitle());
        a.findViewById(R.id.exo_play).performClick();
        assertTrue(player.isPlaying());
    }

    @Test
    public void aNewUserIsRefusedALessonOfACourseHeHasNotBought() {
        signInNewUser();
        Activity a = openLesson("v2101");
        ExoVideoView player = player(a);
        String refusal = "您尚未购买，无法学习本视频内容";
        // The refusal arrives in a dialog, so the test polls the latest showing dialog and then
        // checks that the player never started.
        Screens.runUntil(a, 10000, x -> dialogTexts().contains(refusal));
        assertTrue(dialogTexts().toString(), dialogTexts().contains(refusal));
        assertFalse(player.isPlaying());
    }

    /**
     * A new user on a free lesson taps one that sharing unlocks (isfree 2): the share dialog's button
     * shares, the unlock is sent 5 s later and kept, and the list reloads with that lesson playing.
     */
    @Test
    public void aLessonUnlockedBySharingPlaysOnceTheListReloads() {
        signInNewUser();
        // Only this test opens these two lessons, so they are registered here on top of setUp's.
        playable("v2104", "v2105");
        Activity a = openLesson("v2104");
        ExoVideoView player = player(a);
        a = Screens.runUntil(a, 10000, x -> player.isPlaying() && texts(x).contains("法的解释"));
        // The new user can play 法的适用 at once; 法的解释, tapped next, is the one that sharing unlocks.
        assertEquals("法的适用", player.getTitle());
        tapRow(a, R.id.second_level_exlistview, "法的解释");
        // Tapping the locked lesson shows the share dialog, and its button performs the share.
        ShadowDialog.getLatestDialog().findViewById(R.id.popw_btn).performClick();
        // Advances the main looper clock by five seconds, so the delayed unlock request runs
        // without waiting in real time.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        a = Screens.runUntil(a, 10000, x -> "法的解释".equals(player.getTitle()) && player.isPlaying());
        assertEquals("法的解释", player.getTitle());
        assertTrue(player.isPlaying());
        assertEquals("恭喜你，解锁成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHandoutTabShowsTheLessonsHandoutAndTheWatchRecordReachesTheHistoryScreen() {
        signIn();
        // A period of 1 makes the record timer send every second, so the poll below sees the new
        // position within its limit.
        App.getInstance().recordPeriod = 1;
        Activity a = openLesson("v2101");
        ExoVideoView player = player(a);
        a = Screens.runUntil(a, 10000, x -> player.isPlaying());
        // The handout tab turns the view pager to page 1, which the next assertion checks before
        // the scroll is finished by hand.
        a.findViewById(R.id.jiangyi_ll).performClick();
        // the pager turns to the handout page; Robolectric runs no frames of its smooth scroll, so it is ended here
        androidx.viewpager.widget.ViewPager pager = a.findViewById(R.id.id_view_pager);
        assertEquals(1, pager.getCurrentItem());
        pager.scrollTo(pager.getWidth(), 0);
        Activity shown = Screens.runUntil(a, 5000, x -> texts(x).contains("下载讲义"));
        assertTrue(texts(shown).toString(), texts(shown).contains("下载讲义"));

        // Seeking to the middle means the next record sent should carry 300 seconds.
        drag((SeekBar) a.findViewById(R.id.exo_seek), 0.5f);
        // the record timer runs each second while the lesson plays: the stand-in keeps the middle (in seconds)
        com.google.gson.JsonArray records = ((com.google.gson.JsonObject) org.robolectric.util.ReflectionHelpers
                .getStaticField(BackendServer.class, "store")).getAsJsonArray("playRecords");
        // The records are the JsonArray inside BackendServer's private static store, read through
        // reflection.
        Screens.runUntil(a, 10000, x -> {
            // Iterating while holding the BackendServer.class monitor keeps the loop from
            // overlapping any server code that synchronizes on that class.
            synchronized (BackendServer.class) {
                for (com.google.gson.JsonElement r : records) {
                    if (r.getAsJsonObject().get("vid").getAsString().equals("v2101")
                            && Math.abs(r.getAsJsonObject().get("position").getAsInt() * 1000 - DURATION / 2) <= DURATION / 50) {
                        return true;
                    }
                }
                return false;
            }
        });
        a.finish();

        // channelnumber carries the lesson id. The history screen should resume that lesson at the
        // recorded middle, which the assertions below expect.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayHistoryVodCountActivity.class)
                .putExtra("moduleID", "2").putExtra("courseId", "502").putExtra("channelnumber", "v2101");
        Activity history = Screens.start(PlayHistoryVodCountActivity.class, intent);
        ExoVideoView historyPlayer = player(history);
        history = Screens.runUntil(history, 10000, x -> "法律体系".equals(historyPlayer.getTitle())
                && Math.abs(historyPlayer.getCurrentPosition() - DURATION / 2) <= DURATION / 50);
        assertEquals("法律体系", historyPlayer.getTitle());
        assertEquals(DURATION / 2, historyPlayer.getCurrentPosition(), DURATION / 50);
    }

    @Test
    public void handoutsChosenForDownloadAreStoredAndTheOfflineScreenListsAndOpensThemWithoutNetwork() throws Exception {
        signIn();
        // The chapter JSON marks v2101 and v2102 as bought and v2103 as not. Download all is
        // therefore expected to store two handouts, and the offline list to show only those two.
        String chapters = "{\"grade\":\"2\",\"list\":[{\"one\":\"第一章 法规概论\",\"onelist\":["
                + "{\"title\":\"法律体系\",\"vid\":\"v2101\",\"isbuy\":\"1\",\"isfree\":\"0\"},"
                + "{\"title\":\"法的形式\",\"vid\":\"v2102\",\"isbuy\":\"1\",\"isfree\":\"0\"},"
                + "{\"title\":\"法的效力\",\"vid\":\"v2103\",\"isbuy\":\"0\",\"isfree\":\"0\"}]}]}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterClassDowloadActivity.class)
                .putExtra("chaptersAndLessons", chapters)
                .putExtra("course", "{\"id\":\"502\",\"title\":\"建设工程法规\"}")
                .putExtra("classTrembean", "{\"module\":\"2\",\"title\":\"章节课\"}");
        Activity download = Screens.start(ChapterClassDowloadActivity.class, intent);
        // The downloads finish in the background, so the test polls the offline manager until both
        // records are listed.
        download.findViewById(R.id.download_all_tv).performClick();
        Screens.runUntil(download, 10000, x -> OfflineDownloadManager.getInstance().getDownloadedList().size() == 2);
        List<DownloadTaskManager.DownloadRecord> done = OfflineDownloadManager.getInstance().getDownloadedList();
        assertEquals(2, done.size());
        for (DownloadTaskManager.DownloadRecord record : done) {
            // Each stored file must hold the handout body for its lesson, 讲义 followed by the url
            // id, read back from the record's path as UTF-8.
            assertEquals("讲义 " + record.getUrlid(), new String(java.nio.file.Files.readAllBytes(
                    java.nio.file.Paths.get(record.getPath())), java.nio.charset.StandardCharsets.UTF_8));
        }

        // no network: the offline screen reads only the stored files
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network info, code that asks ConnectivityManager sees the device as
        // offline.
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        Activity cache = Screens.start(MyCacheActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyCacheActivity.class));
        // Switches the cache screen to its handout tab before the list is read.
        cache.findViewById(R.id.cache_tab_handout_tv).performClick();
        android.widget.ListView list = cache.findViewById(R.id.cache_lv);
        Screens.runUntil(cache, 10000, x -> Screens.texts(list).containsAll(List.of("法律体系", "法的形式")));
        List<String> shown = Screens.texts(list);
        assertTrue(shown.toString(), shown.containsAll(List.of("法律体系", "法的形式")));
        assertFalse(shown.toString(), shown.contains("法的效力"));
        // Clicking the first stored handout must open it in a dialog while offline.
        list.performItemClick(list.getChildAt(0), 0, 0);
        android.app.Dialog opened = ShadowDialog.getLatestDialog();
        assertNotNull(opened);
        assertTrue(opened.isShowing());
    }

    @Test
    public void theNationalTextbookScreenListsItsPointsPlaysAFreeOneAndRefusesANewUserOneNotBought() {
        signInNewUser();
        // This screen's point ids carry the kp prefix and are not among setUp's lessons, so they
        // are registered here.
        playable("kp5111", "kp5112");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.prisavan.activities.TvActivity.class)
                .putExtra("courseId", "502").putExtra("kpid", "kp5112").putExtra("module", "14");
        Activity a = Screens.start(com.prisavan.activities.TvActivity.class, intent);
        ExoVideoView player = player(a);
        // Opened on kp5112, the screen plays 法的效力层级. The list shows chapter, section and point
        // headings.
        a = Screens.runUntil(a, 10000, x -> player.isPlaying() && texts(x).contains("建设工程基本制度"));
        assertEquals("法的效力层级", player.getTitle());
        assertTrue(texts(a).toString(), texts(a).containsAll(List.of("第一章 建设工程基本法律知识", "第一节 建设工程法律体系", "法律体系的构成")));

        // The new user has not bought 建设工程基本制度, so the tap must bring the refusal while the player
        // keeps its current point.
        tapRow(a, R.id.national_intensive_elv, "建设工程基本制度");
        String refusal = "您尚未购买，无法学习本视频内容";
        Screens.runUntil(a, 10000, x -> dialogTexts().contains(refusal));
        assertTrue(dialogTexts().toString(), dialogTexts().contains(refusal));
        assertEquals("法的效力层级", player.getTitle());
    }

    @Test
    public void aDownloadedLessonPlaysFromItsFileOnTheOfflineScreenWithoutNetwork() throws Exception {
        signIn();
        Activity a = openLesson("v2101");
        ExoVideoView player = player(a);
        a = Screens.runUntil(a, 10000, x -> player.isPlaying());
        // The download button opens an action sheet, and its video entry starts downloading the
        // current lesson.
        a.findViewById(R.id.exo_download).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_video_tv).performClick();
        Screens.runUntil(a, 10000, x -> DownloadTaskManager.getInstance().getDownloadedTasks().size() == 1);
        List<DownloadTaskManager.DownloadRecord> done = DownloadTaskManager.getInstance().getDownloadedTasks();
        assertEquals(1, done.size());
        String path = done.get(0).getPath();
        // A WAV file begins with the four ASCII bytes RIFF, which shows the lesson's media itself
        // was written to the path.
        assertEquals("RIFF", new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path)), 0, 4,
                java.nio.charset.StandardCharsets.US_ASCII));
        a.finish();

        // no network and no stand-in: the offline screen plays the stored file
        BackendServer.stop();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        // The local path is registered as its own data source; without it the shadow player has no
        // media info for the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        Activity cache = Screens.start(MyCacheActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyCacheActivity.class));
        android.widget.ListView list = cache.findViewById(R.id.cache_lv);
        assertEquals(List.of("法律体系"), Screens.texts(list));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Clicking the cached lesson opens QuestionVideoActNew, which is awaited as the top screen
        // until its player is playing.
        Activity local = Screens.runUntil(cache, 5000, x -> x instanceof com.prisavan.question.QuestionVideoActNew
                && player(x).isPlaying());
        assertTrue("reached " + local, local instanceof com.prisavan.question.QuestionVideoActNew);
        // A download URL equal to the stored path shows playback comes from the file.
        assertEquals(path, player(local).getDownloadUrl());
        assertTrue(player(local).isPlaying());
    }
}
