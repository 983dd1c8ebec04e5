package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

import com.prisavan.activities.ExchangeCenterActivity;
import com.prisavan.activities.LearningReportActivity;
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
import com.prisavan.fragments.MyClassFragment;
import com.prisavan.fragments.bktk_module.MyBKTKFragment;
import com.prisavan.fragments.bktk_module.QuestionBankFragment;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.loginandregister.PassWordLoginActivity;
import com.prisavan.offline.activity.MyCacheActivity;
import com.prisavan.fragments.ClassFragment;
import com.prisavan.fragments.bktk_module.HomeFragmentTwo;
import com.prisavan.fragments.module2.FindFragment;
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

/** Issue 6: the other main tabs and the course selection. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @Before
    public void setUp() throws Exception {
        App.pendingTab = -1;
        BackendServer.load();
        BackendServer.start();
    }

    private static Fragment shownTab(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content_fl);
    }

    /** Signs a new user in, then chooses the exam on the exam choice; returns the main screen it leads to. */
    static MainActivity chooseExam(String exam, Class<? extends Fragment> tab) {
        return chooseExam(Screens.signInOneTap(20000, a -> a instanceof MainActivity && shownTab((MainActivity) a) != null), exam, tab);
    }

    /** Signs the seed user (13800000001) in with the password, as the password screen does; returns the main screen with its first tab. */
    private static MainActivity signInSeedUser() {
        Activity login = Screens.start(PassWordLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), PassWordLoginActivity.class));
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
        assertFalse(App.isTryLogin);
        return (MainActivity) shown;
    }

    /** Taps the bottom bar's entry at the index and waits for its tab. */
    private static <T extends Fragment> T tapBar(MainActivity main, int index, Class<T> tab) {
        android.view.ViewGroup bar = main.findViewById(R.id.mainbar_rv);
        bar.getChildAt(index).performClick();
        Screens.runUntil(main, 5000, a -> tab.isInstance(shownTab(main)));
        assertTrue(String.valueOf(shownTab(main)), tab.isInstance(shownTab(main)));
        return tab.cast(shownTab(main));
    }

    /** Scrolls the view into the window, as a user's swipe does. */
    private static void scrollTo(View view) {
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
    }

    private static List<String> texts(Fragment f) {
        return Screens.texts(f.getView());
    }

    /** Waits until the fragment shows all the texts, then checks them. */
    private static void waitForTexts(Activity a, Fragment f, String... wanted) {
        Screens.runUntil(a, 10000, x -> texts(f).containsAll(Arrays.asList(wanted)));
        assertTrue(texts(f).toString(), texts(f).containsAll(Arrays.asList(wanted)));
    }

    /** Taps the exam (its title) on the exam choice; returns the main screen that the choice leads to, once it shows the tab. */
    static MainActivity chooseExam(Activity first, String exam, Class<? extends Fragment> tab) {
        Activity exams = Screens.start(SelectExaminActivity.class, new Intent(first, SelectExaminActivity.class));
        Screens.runUntil(exams, 10000, a -> Screens.find(a.getWindow().getDecorView(), exam) != null);
        View v = Screens.find(exams.getWindow().getDecorView(), exam);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        Activity shown = Screens.runUntil(exams, 20000, a -> a != first && a instanceof MainActivity && tab.isInstance(shownTab((MainActivity) a)));
        return (MainActivity) shown;
    }

    @Test
    public void classTabTypeFromTheServerShowsTheClassTabWithTheChosenCourse() {
        MainActivity main = chooseExam("一级消防工程师", ClassFragment.class);
        Screens.runUntil(main, 10000, a -> Screens.texts(a.getWindow().getDecorView()).containsAll(Arrays.asList("班级", "全部班级", "我的", "消防安全技术实务")));
        List<String> texts = Screens.texts(main.getWindow().getDecorView());
        assertTrue(texts.containsAll(java.util.Arrays.asList("班级", "全部班级", "我的")));
        assertTrue(texts.contains("消防安全技术实务"));
    }

    @Test
    public void templateThreeHomeIsTheFindTab() {
        MainActivity main = chooseExam("注册会计师", FindFragment.class);
        Screens.runUntil(main, 10000, a -> Screens.texts(a.getWindow().getDecorView()).containsAll(Arrays.asList("发现", "学习", "热卖", "我的", "注册会计师")));
        List<String> texts = Screens.texts(main.getWindow().getDecorView());
        assertTrue(texts.containsAll(java.util.Arrays.asList("发现", "学习", "热卖", "我的")));
        assertTrue(texts.contains("注册会计师"));
    }

    /** Choosing a course of another exam in the course selection makes the home tab load that course's figures. */
    @Test
    public void choosingACourseOfATemplateFourExamLoadsItOnTheQuestionBankHome() {
        MainActivity main = chooseExam("初级会计", HomeFragmentTwo.class);
        Screens.runUntil(main, 10000, a -> Screens.texts(a.getWindow().getDecorView()).containsAll(Arrays.asList("初级会计", "120", "76")));
        List<String> texts = Screens.texts(main.getWindow().getDecorView());
        assertTrue(texts.contains("初级会计"));
        assertTrue(texts.contains("120"));
        assertTrue(texts.contains("76"));
    }

    /** Template 1: the home tab is the module home with the chosen course, and its "my" tab is MyFragment. */
    @Test
    public void templateOneHomeIsTheModuleHomeAndItsMyTabOpens() {
        MainActivity main = chooseExam("二级建造师", ModuleHomeFragment1.class);
        Screens.runUntil(main, 10000, a -> Screens.texts(a.getWindow().getDecorView()).contains("管理"));
        assertTrue(Screens.texts(main.getWindow().getDecorView()).contains("管理"));
        android.view.ViewGroup bar = main.findViewById(R.id.mainbar_rv);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        Screens.runUntil(main, 10000, a -> shownTab(main) instanceof MyFragment);
        assertTrue(shownTab(main) instanceof MyFragment);
    }

    /** The my-class tab (type 5) shows the build's exam with its courses as tabs and the study figures of the user's bought course. */
    @Test
    public void myClassTabShowsTheStudyFiguresOfTheBoughtCourse() {
        MainActivity main = chooseExam(signInSeedUser(), "一级消防工程师", ClassFragment.class);
        MyClassFragment myClass = tapBar(main, 1, MyClassFragment.class);
        waitForTexts(main, myClass, "82.5%", "340道题", "一级建造师", "经济", "法规", "1时2分5秒", "25分0秒");
        List<String> texts = texts(myClass);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("一级建造师", "经济", "法规", "1时2分5秒", "25分0秒")));
        assertFalse(texts.contains("你还未购买此课程哦~"));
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

    /** The "my" tab shows the signed-in user's name and the count of unread notices of the exam; each entry opens its screen. */
    @Test
    public void myTabShowsTheUsersFiguresAndEachEntryOpensItsScreen() {
        MainActivity main = signInSeedUser();
        MyFragment my = tapBar(main, 2, MyFragment.class);
        waitForTexts(main, my, "考友000001");
        TextView notices = my.getView().findViewById(R.id.myfragment_not_notice_number);
        Screens.runUntil(main, 10000, a -> "2".contentEquals(notices.getText()) && notices.getVisibility() == View.VISIBLE);
        assertEquals("2", notices.getText().toString());
        assertEquals(View.VISIBLE, notices.getVisibility());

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
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), started == null ? null : started.getComponent().getClassName());
            if (entry[1] == MyCourseActivityNew.class) {
                assertEquals("1183", started.getStringExtra("examId"));
            }
        }
    }

    /** A one-tap ("try") user tapping an entry that needs an account gets the sign-in prompt instead, whose button opens the sign-in choice. */
    @Test
    public void aTryUserTappingMyCoursesIsSentToSignIn() {
        MainActivity main = (MainActivity) Screens.signInOneTap(20000, a -> a instanceof MainActivity && shownTab((MainActivity) a) != null
                && Screens.texts(a.getWindow().getDecorView()).contains("章节练习"));
        assertTrue(App.isTryLogin);
        MyFragment my = tapBar(main, 2, MyFragment.class);
        waitForTexts(main, my, "游客");
        my.getView().findViewById(R.id.myfragment_my_course_tv).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.popw_btn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChooseLoginModeActivity.class.getName(), next.getComponent().getClassName());
    }
}
