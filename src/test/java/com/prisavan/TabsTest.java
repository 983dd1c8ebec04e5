/*
 * Drives the main screen's bottom tabs, reached from two starting points: a one-tap sign-in or the
 * password sign-in of a seeded user, followed by the exam choice. Whichever fragment sits in the
 * main content container is read as the shown tab. Everything on screen is checked through
 * Screens.runUntil, which runs the looper until a condition holds, because the tabs fill from
 * server answers. Helpers tap the bar by position, scroll views into the window so that lists bind
 * their rows, and count the requests still open. App.pendingTab is shared static state, so it is
 * reset before each test.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import backend.BackendServer;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;

import com.prisavan.activities.ExchangeCenterActivity;
import com.prisavan.activities.LearningReportActivity;
import com.prisavan.activities.LiveDetailsActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.ModifyMyDataActivity;
import com.prisavan.activities.MyCouponActivity;
import com.prisavan.activities.MyCourseActivityNew;
import com.prisavan.activities.MyOrderActivity;
import com.prisavan.activities.MyWalletActivity;
import com.prisavan.activities.NoticeActivity;
import com.prisavan.activities.PromotionCenterActivity;
import com.prisavan.activities.SelectExaminActivity;
import com.prisavan.activities.SetUpActivity;
import com.prisavan.activities.WrongTopicsAndCollectionActivity;
import com.prisavan.fragments.FeaturedCourseFragment;
import com.prisavan.fragments.MyClassFragment;
import com.prisavan.fragments.PublicClassFragment;
import com.prisavan.fragments.bktk_module.MyBKTKFragment;
import com.prisavan.fragments.bktk_module.QuestionBankFragment;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.loginandregister.PassWordLoginActivity;
import com.prisavan.offline.activity.MyCacheActivity;
import com.prisavan.fragments.ClassFragment;
import com.prisavan.fragments.bktk_module.HomeFragmentTwo;
import com.prisavan.fragments.module2.FindFragment;
import com.prisavan.fragments.module2.StudyFragment;
import com.prisavan.fragments.MyFragment;
import com.prisavan.fragments.module.ModuleHomeFragment1;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The other main tabs and the course selection. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @Before
    public void setUp() throws Exception {
        // A pending tab left over from an earlier test could change which tab the main screen
        // first opens; -1 clears it.
        App.pendingTab = -1;
        BackendServer.load();
        BackendServer.start();
    }

    private static Fragment shownTab(FragmentActivity activity) {
        // Only the fragment currently in the main content container counts as shown; this is null
        // until the main screen has put one there.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content_fl);
    }

    /** Signs a new user in, then chooses the exam on the exam choice; returns the main screen it leads to. */
    static MainActivity chooseExam(String exam, Class<? extends Fragment> tab) {
        // A new one-tap user reaches the main screen first, and the exam is then chosen from
        // there.
        return chooseExam(Screens.signInOneTap(20000, a -> a instanceof MainActivity && shownTab((MainActivity) a) != null), exam, tab);
    }

    /** Signs the seed user (13800000001) in with the password, as the password screen does; returns the main screen with its first tab. */
    private static MainActivity signInSeedUser() {
        Activity login = Screens.start(PassWordLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), PassWordLoginActivity.class));
        // Any open dialog with the accept button is accepted, so that it does not cover the
        // sign-in form before the fields are filled.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.okuse_tv) != null) {
                dialog.findViewById(R.id.okuse_tv).performClick();
            }
        }
        ((EditText) login.findViewById(R.id.enterusername_et)).setText("13800000001");
        ((EditText) login.findViewById(R.id.enterpwd_et)).setText("pass1234");
        login.findViewById(R.id.loginok_btn).performClick();
        // the home's entries (its index data) are in before a test leaves it: a reply to a home no longer shown ends the app
        Activity shown = Screens.runUntil(login, 20000, a -> a instanceof MainActivity && shownTab((MainActivity) a) != null
                && Screens.texts(a.getWindow().getDecorView()).contains("章节练习"));
        // The password sign-in, unlike the one-tap entry, must leave App.isTryLogin false.
        assertFalse(App.isTryLogin);
        return (MainActivity) shown;
    }

    /** Taps the bottom bar's entry at the index and waits for its tab. */
    private static <T extends Fragment> T tapBar(MainActivity main, int index, Class<T> tab) {
        android.view.ViewGroup bar = main.findViewById(R.id.mainbar_rv);
        // The bar is a list of items, so index counts items from its left end; the tab a given
        // index reaches depends on the exam's template.
        bar.getChildAt(index).performClick();
        Screens.runUntil(main, 5000, a -> tab.isInstance(shownTab(main)));
        // The shown fragment goes into the failure message, so a wrong tab is named when the wait
        // runs out.
        assertTrue(String.valueOf(shownTab(main)), tab.isInstance(shownTab(main)));
        return tab.cast(shownTab(main));
    }

    /** Scrolls the view into the window, as a user's swipe does. */
    private static void scrollTo(View view) {
        // The rectangle covers the whole view and immediate is true, so the parents scroll at once
        // without animation and a list there binds the rows that come into view.
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
    }

    private static List<String> texts(Fragment f) {
        // Texts are read from the fragment's own view only, so texts on the bar or on other tabs
        // do not count.
        return Screens.texts(f.getView());
    }

    /** Waits until the fragment shows all the texts, then checks them. */
    private static void waitForTexts(Activity a, Fragment f, String... wanted) {
        // Every wanted text must be present, in any order; the assertion after the wait prints
        // what was shown if some are still missing.
        Screens.runUntil(a, 10000, x -> texts(f).containsAll(Arrays.asList(wanted)));
        assertTrue(texts(f).toString(), texts(f).containsAll(Arrays.asList(wanted)));
    }

    /** Taps the exam (its title) on the exam choice; returns the main screen that the choice leads to, once it shows the tab. */
    static MainActivity chooseExam(Activity first, String exam, Class<? extends Fragment> tab) {
        // The exam choice is started from the given activity and waits until the exam's title has
        // been drawn from the server's list.
        Activity exams = Screens.start(SelectExaminActivity.class, new Intent(first, SelectExaminActivity.class));
        Screens.runUntil(exams, 10000, a -> Screens.find(a.getWindow().getDecorView(), exam) != null);
        View v = Screens.find(exams.getWindow().getDecorView(), exam);
        // The title text itself is often not clickable, so the walk climbs to the first ancestor
        // with a click listener. It stops at the root if none has one, and the click then does
        // nothing.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        // The condition a != first makes the wait hold out for the main screen that the choice
        // opens, not the one already open, and for that screen to show the expected kind of tab.
        Activity shown = Screens.runUntil(exams, 20000, a -> a != first && a instanceof MainActivity && tab.isInstance(shownTab((MainActivity) a)));
        return (MainActivity) shown;
    }

    /** The class tab shows the chapters of the course's module, its length and the user's kept watching of it. */
    @Test
    public void classTabTypeFromTheServerShowsTheClassTabWithTheChosenCourse() {
        MainActivity main = chooseExam(signInSeedUser(), "一级消防工程师", ClassFragment.class);
        // The titles on the bar and the chosen course's name come from the server, so the test
        // waits for them before reading the window's texts once.
        Screens.runUntil(main, 10000, a -> Screens.texts(a.getWindow().getDecorView()).containsAll(Arrays.asList("班级", "全部班级", "我的", "消防安全技术实务")));
        List<String> texts = Screens.texts(main.getWindow().getDecorView());
        assertTrue(texts.containsAll(java.util.Arrays.asList("班级", "全部班级", "我的")));
        assertTrue(texts.contains("消防安全技术实务"));
        // Chapter titles and durations appear only when the class tab's own requests are answered,
        // so they are waited for inside the tab.
        waitForTexts(main, shownTab(main), "第一篇 消防基础知识", "第二篇 建筑防火", "0时30分", "2时0分");
    }

    /** Template 3: 发现 and 学习 show the exam's modules, 热卖 its courses on sale. */
    @Test
    public void templateThreeHomeIsTheFindTab() {
        MainActivity main = chooseExam("注册会计师", FindFragment.class);
        Screens.runUntil(main, 10000, a -> Screens.texts(a.getWindow().getDecorView()).containsAll(Arrays.asList("发现", "学习", "热卖", "我的", "注册会计师")));
        List<String> texts = Screens.texts(main.getWindow().getDecorView());
        assertTrue(texts.containsAll(java.util.Arrays.asList("发现", "学习", "热卖", "我的")));
        assertTrue(texts.contains("注册会计师"));
        waitForTexts(main, shownTab(main), "章节练习", "模拟考试");
        // In template 3 the bar's second item is the study tab and the third the featured courses
        // tab; each is waited on until its texts arrive.
        waitForTexts(main, tapBar(main, 1, StudyFragment.class), "章节练习", "模拟考试");
        waitForTexts(main, tapBar(main, 2, FeaturedCourseFragment.class), "注会会计精讲班");
    }

    /** The public class tab lists the exam's public live classes; a row opens the class's details. */
    @Test
    public void aPublicClassRowOpensItsLiveDetails() {
        MainActivity main = signInSeedUser();
        // For the seed user's exam the third bar item is the public class tab.
        PublicClassFragment open = tapBar(main, 2, PublicClassFragment.class);
        waitForTexts(main, open, "一建经济高频考点直播");
        ((android.view.ViewGroup) open.getView().findViewById(R.id.public_class_rv)).getChildAt(0).performClick();
        Activity details = Screens.runUntil(main, 10000, a -> a instanceof LiveDetailsActivity
                && Screens.texts(a.getWindow().getDecorView()).contains("一建经济高频考点直播"));
        assertTrue(details.toString(), details instanceof LiveDetailsActivity);
        assertTrue(Screens.texts(details.getWindow().getDecorView()).contains("一建经济高频考点直播"));
    }

    /** Choosing a course of another exam in the course selection makes the home tab load that course's figures. */
    @Test
    public void choosingACourseOfATemplateFourExamLoadsItOnTheQuestionBankHome() {
        MainActivity main = chooseExam("初级会计", HomeFragmentTwo.class);
        // The wait ends when the course name and both figures appear anywhere in the window.
        Screens.runUntil(main, 10000, a -> Screens.texts(a.getWindow().getDecorView()).containsAll(Arrays.asList("初级会计", "120", "76")));
        List<String> texts = Screens.texts(main.getWindow().getDecorView());
        assertTrue(texts.contains("初级会计"));
        assertTrue(texts.contains("120"));
        assertTrue(texts.contains("76"));
    }

    /** The home data of a template-four exam names no teacher: tapping its materials card leaves the home running. */
    @Test
    public void theMaterialsCardOfATemplateFourHomeWithoutATeacherLeavesTheHomeRunning() {
        MainActivity main = chooseExam("初级会计", HomeFragmentTwo.class);
        Fragment home = shownTab(main);
        waitForTexts(main, home, "120", "76");
        // The materials card is tapped although the home data names no teacher; the test then
        // checks that the activity is not finishing and the same fragment is still shown.
        home.getView().findViewById(R.id.materials_ll).performClick();
        assertFalse(main.isFinishing());
        assertSame(home, shownTab(main));
    }

    /** The app's requests to its servers (images aside) not yet answered: Volley finishes a request once its answer is handled. */
    private static java.util.Set<Object> unansweredRequests() {
        // The set is concurrent because Volley can report events from threads other than the
        // test's. A request enters on REQUEST_QUEUED and leaves on REQUEST_FINISHED, and image
        // requests are never added, so an empty set means every non-image request queued since now
        // has finished.
        java.util.Set<Object> pending = java.util.concurrent.ConcurrentHashMap.newKeySet();
        App.requestQueue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && !(request instanceof ImageRequest)) {
                pending.add(request);
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                pending.remove(request);
            }
        });
        return pending;
    }

    /**
     * Template 1: once every answer is in, the module home shows the chosen course, its modules and
     * chapters, keeps the place of its hot papers and not the error layout; its "my" tab is MyFragment.
     */
    @Test
    public void templateOneHomeShowsTheCourseAndItsMyTabOpens() {
        Activity first = Screens.signInOneTap(20000, a -> a instanceof MainActivity && shownTab((MainActivity) a) != null);
        // Counting starts after the sign-in and before the exam is chosen, so only requests made
        // for the new main screen are watched.
        java.util.Set<Object> unanswered = unansweredRequests();
        MainActivity main = chooseExam(first, "二级建造师", ModuleHomeFragment1.class);
        Fragment home = shownTab(main);
        List<String> shown = Arrays.asList("管理", "章节练习", "模拟考试", "第一章 施工管理", "0/3题");
        // The list is scrolled on every poll, because its rows appear only after the answers come
        // in and must be in the window to be bound.
        Screens.runUntil(main, 20000, a -> {
            scrollTo(home.getView().findViewById(R.id.eList));
            return unanswered.isEmpty() && texts(home).containsAll(shown);
        });
        assertTrue(texts(home).toString(), unanswered.isEmpty() && texts(home).containsAll(shown));
        // The error layout must stay hidden once every answer is in, and the hot papers area must
        // still be visible.
        assertEquals(View.GONE, home.getView().findViewById(R.id.rl_network).getVisibility());
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.hot_papers_container).getVisibility());
        android.view.ViewGroup bar = main.findViewById(R.id.mainbar_rv);
        // The last item of the bar is taken as the "my" tab, whatever the number of items.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        Screens.runUntil(main, 10000, a -> shownTab(main) instanceof MyFragment);
        assertTrue(shownTab(main) instanceof MyFragment);
    }

    /** Tapping a chapter on the template-1 home lists its knowledge points, each with what the user has done of it. */
    @Test
    public void aChapterOnTheTemplateOneHomeListsItsKnowledgePointsWithTheUsersFigures() {
        MainActivity main = chooseExam(signInSeedUser(), "二级建造师", ModuleHomeFragment1.class);
        Fragment home = shownTab(main);
        Screens.runUntil(main, 10000, a -> {
            scrollTo(home.getView().findViewById(R.id.eList));
            return texts(home).containsAll(Arrays.asList("第一章 施工管理", "2/3题"));
        });
        View chapter = Screens.find(home.getView(), "第一章 施工管理");
        // This climb has no root check: it relies on some ancestor of the chapter title having a
        // click listener.
        while (!chapter.hasOnClickListeners()) {
            chapter = (View) chapter.getParent();
        }
        chapter.performClick();
        View list = home.getView().findViewById(R.id.eList);
        List<String> points = Arrays.asList("施工组织设计", "1/2题", "项目管理目标", "1/1题");
        Screens.runUntil(main, 10000, a -> {
            // Only the list's bottom row of pixels is asked into the window, so each poll scrolls
            // toward the end of the list, where the expanded knowledge points are.
            list.requestRectangleOnScreen(new android.graphics.Rect(0, list.getHeight() - 1, list.getWidth(), list.getHeight()), true);
            return texts(home).containsAll(points);
        });
        assertTrue(texts(home).toString(), texts(home).containsAll(points));
    }

    /** The my-class tab (type 5) shows the build's exam with its courses as tabs and the study figures of the user's bought course. */
    @Test
    public void myClassTabShowsTheStudyFiguresOfTheBoughtCourse() {
        MainActivity main = chooseExam(signInSeedUser(), "一级消防工程师", ClassFragment.class);
        MyClassFragment myClass = tapBar(main, 1, MyClassFragment.class);
        // The wait covers the figures of the bought course and also the exam and course titles,
        // which arrive in separate answers.
        waitForTexts(main, myClass, "82.5%", "340道题", "一级建造师", "经济", "法规", "1时2分5秒", "25分0秒");
        List<String> texts = texts(myClass);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("一级建造师", "经济", "法规", "1时2分5秒", "25分0秒")));
        assertFalse(texts.contains("你还未购买此课程哦~"));
    }

    /** A course whose paid order has run out is expired: its order allows the fast relearn (CXMark), so 申请重学 opens the class again. */
    @Test
    public void anExpiredCourseIsRelearnedFromTheMyClassTab() {
        // A second seeded account is signed in here, one whose order for the course has expired.
        MainActivity main = chooseExam(Screens.signInWithPassword("13800000002", "pass5678", 20000), "一级消防工程师", ClassFragment.class);
        MyClassFragment myClass = tapBar(main, 1, MyClassFragment.class);
        waitForTexts(main, myClass, "课程已过期，申请重学通过后方可继续学习~", "申请重学");
        View expired = myClass.getView().findViewById(R.id.no_buy_course_rl);
        assertEquals(View.VISIBLE, expired.getVisibility());
        // The relearn button sits in the expired layout. Success is shown by the toast, together
        // with that layout being hidden again.
        myClass.getView().findViewById(R.id.goto_buycourse).performClick();
        String relearnt = "重学成功，课程已可继续学习";
        Screens.runUntil(main, 10000, a -> relearnt.equals(ShadowToast.getTextOfLatestToast()) && expired.getVisibility() == View.GONE);
        assertEquals(relearnt, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, expired.getVisibility());
    }

    /** The class lives of the chosen course: none for the first course shows the empty view; the second course lists its live. */
    @Test
    public void aCourseWithoutClassLivesShowsTheEmptyLiveView() {
        MainActivity main = chooseExam(signInSeedUser(), "一级消防工程师", ClassFragment.class);
        MyClassFragment myClass = tapBar(main, 1, MyClassFragment.class);
        waitForTexts(main, myClass, "340道题");
        View list = myClass.getView().findViewById(R.id.class_listview_live);
        View empty = myClass.getView().findViewById(R.id.relayout_live);
        Screens.runUntil(main, 10000, a -> list.getVisibility() == View.GONE && empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, empty.getVisibility());

        ((com.google.android.material.tabs.TabLayout) myClass.getView().findViewById(R.id.home_tablayout)).getTabAt(1).select();
        waitForTexts(main, myClass, "95道题");
        // The live list is scrolled into the window so that its rows are bound before their texts
        // are read.
        Screens.runUntil(main, 10000, a -> {
            scrollTo(list);
            return texts(myClass).contains("法规精讲第3讲") && list.getVisibility() == View.VISIBLE && empty.getVisibility() == View.GONE;
        });
        assertTrue(texts(myClass).toString(), texts(myClass).contains("法规精讲第3讲"));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
    }

    /** Template 4: the question-bank tab (type 19) shows the chosen course's figures and modules; its "my" tab is MyBKTKFragment. */
    @Test
    public void templateFourQuestionBankTabShowsTheCourseFiguresAndItsMyTabOpens() {
        MainActivity main = chooseExam("初级会计", HomeFragmentTwo.class);
        QuestionBankFragment bank = tapBar(main, 1, QuestionBankFragment.class);
        waitForTexts(main, bank, "做题总数120道", "初级会计实务", "76%", "章节练习", "历年真题");
        assertTrue(texts(bank).toString(), texts(bank).containsAll(Arrays.asList("初级会计实务", "76%", "章节练习", "历年真题")));
        scrollTo(bank.getView().findViewById(R.id.id_my_grid_paper));
        Screens.runUntil(main, 10000, a -> texts(bank).contains("模拟试卷"));
        assertTrue(texts(bank).toString(), texts(bank).contains("模拟试卷"));
        MyBKTKFragment my = tapBar(main, 2, MyBKTKFragment.class);
        waitForTexts(main, my, "游客");
    }

    /** Choosing, on the question-bank tab, a course without modules or papers empties both grids of the course left. */
    @Test
    public void choosingACourseWithoutModulesOnTheQuestionBankTabEmptiesItsGrids() {
        MainActivity main = chooseExam(signInSeedUser(), "初级会计", HomeFragmentTwo.class);
        QuestionBankFragment bank = tapBar(main, 1, QuestionBankFragment.class);
        waitForTexts(main, bank, "初级会计实务", "章节练习", "历年真题");
        bank.getView().findViewById(R.id.id_name).performClick();
        // Tapping the course name opens a dialog holding the course list; the wait holds out until
        // it shows with that list in it.
        Screens.runUntil(main, 10000, a -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.subjectlist_rv) != null);
        Dialog chooser = ShadowDialog.getLatestDialog();
        ((android.widget.ListView) chooser.findViewById(R.id.subjectlist_rv)).performItemClick(null, 1, 1);
        chooser.findViewById(R.id.select_ok_tv).performClick();
        android.widget.GridView modules = bank.getView().findViewById(R.id.id_my_grid);
        android.widget.GridView papers = bank.getView().findViewById(R.id.id_my_grid_paper);
        // The chosen course has no modules or papers, so both grids' adapters must drop to zero
        // rows rather than keep the earlier course's rows.
        Screens.runUntil(main, 10000, a -> modules.getAdapter().getCount() == 0 && papers.getAdapter().getCount() == 0);
        assertEquals(0, modules.getAdapter().getCount());
        assertEquals(0, papers.getAdapter().getCount());
    }

    /** The "my" tab shows the signed-in user's name and the count of unread notices of the exam; each entry opens its screen. */
    @Test
    public void myTabShowsTheUsersFiguresAndEachEntryOpensItsScreen() {
        MainActivity main = signInSeedUser();
        MyFragment my = tapBar(main, 3, MyFragment.class);
        waitForTexts(main, my, "考友000001");
        TextView notices = my.getView().findViewById(R.id.myfragment_not_notice_number);
        // The unread count arrives in its own answer, so the test waits for both the text "2" and
        // the badge being visible.
        Screens.runUntil(main, 10000, a -> "2".contentEquals(notices.getText()) && notices.getVisibility() == View.VISIBLE);
        assertEquals("2", notices.getText().toString());
        assertEquals(View.VISIBLE, notices.getVisibility());

        // Each row pairs a view id in the "my" tab with the activity a tap on it must start.
        Object[][] entries = {
                {R.id.myfragment_nickname_tv, ModifyMyDataActivity.class},
                {R.id.myfragment_head_portrait_cnwi, ModifyMyDataActivity.class},
                {R.id.myfragment_my_course_tv, MyCourseActivityNew.class},
                {R.id.myfragment_my_cache_tv, MyCacheActivity.class},
                {R.id.myfragment_learing_report_tv, LearningReportActivity.class},
                {R.id.myfragment_mistitled_collection_tv, WrongTopicsAndCollectionActivity.class},
                {R.id.myfragment_mynotices_rl, NoticeActivity.class},
                {R.id.myfragment_my_order_rl, MyOrderActivity.class},
                {R.id.myfragment_my_purse_rl, MyWalletActivity.class},
                {R.id.coupon_ll, MyCouponActivity.class},
                {R.id.myfragment_exchange_center_rl, ExchangeCenterActivity.class},
                {R.id.myfragment_promotion_center_rl, PromotionCenterActivity.class},
                {R.id.set_up_rl, SetUpActivity.class},
        };
        for (Object[] entry : entries) {
            my.getView().findViewById((Integer) entry[0]).performClick();
            // getNextStartedActivity takes the intent off Robolectric's record, so each check sees
            // only what its own tap started; when nothing was started, null is compared and the
            // failure names the activity that was expected.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), started == null ? null : started.getComponent().getClassName());
            if (entry[1] == MyCourseActivityNew.class) {
                // The course list must be started with the exam id of the seed user's exam as a
                // string extra.
                assertEquals("1183", started.getStringExtra("examId"));
            }
        }
    }

    /** A one-tap ("try") user tapping an entry that needs an account gets the sign-in prompt instead, whose button opens the sign-in choice. */
    @Test
    public void aTryUserTappingMyCoursesIsSentToSignIn() {
        // The wait also holds out for the home's entries, so that no answer for the home comes in
        // after the test has left it.
        MainActivity main = (MainActivity) Screens.signInOneTap(20000, a -> a instanceof MainActivity && shownTab((MainActivity) a) != null
                && Screens.texts(a.getWindow().getDecorView()).contains("章节练习"));
        assertTrue(App.isTryLogin);
        MyFragment my = tapBar(main, 3, MyFragment.class);
        waitForTexts(main, my, "游客");
        my.getView().findViewById(R.id.myfragment_my_course_tv).performClick();
        // Null means the tap on my courses started no activity; a sign-in prompt dialog opens
        // instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.popw_btn).performClick();
        // The prompt's button must start the sign-in choice screen.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChooseLoginModeActivity.class.getName(), next.getComponent().getClassName());
    }
}
