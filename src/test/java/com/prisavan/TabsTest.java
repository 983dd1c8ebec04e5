package com.prisavan;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import backend.BackendServer;

import com.prisavan.activities.MainActivity;
import com.prisavan.fragments.ClassFragment;
import com.prisavan.fragments.CourseListFragment;
import com.prisavan.fragments.bktk_module.HomeFragmentTwo;
import com.prisavan.fragments.module2.FindFragment;
import com.prisavan.fragments.MyFragment;
import com.prisavan.fragments.module.ModuleHomeFragment1;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    /** Signs in, then chooses the exam's first course through the course list of the course selection; returns the main screen it leads to. */
    static MainActivity chooseExam(String examId, Class<? extends Fragment> tab) {
        Activity first = Screens.signInOneTap(20000, a -> a instanceof MainActivity && shownTab((MainActivity) a) != null);
        MainActivity main = (MainActivity) first;
        CourseListFragment list = CourseListFragment.newInstance("1", examId);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.main_content_fl, list).commitNow();
        Screens.runUntil(main, 10000, a -> ((ListView) list.getView().findViewById(R.id.course_list_lv)).getCount() > 0);
        ListView lv = list.getView().findViewById(R.id.course_list_lv);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Activity shown = Screens.runUntil(main, 20000, a -> a != main && a instanceof MainActivity && tab.isInstance(shownTab((MainActivity) a)));
        return (MainActivity) shown;
    }

    @Test
    public void classTabTypeFromTheServerShowsTheClassTabWithTheChosenCourse() {
        MainActivity main = chooseExam("1301", ClassFragment.class);
        List<String> texts = Screens.texts(main.getWindow().getDecorView());
        assertTrue(texts.containsAll(java.util.Arrays.asList("班级", "全部班级", "我的")));
        assertTrue(texts.contains("消防安全技术实务"));
    }

    @Test
    public void templateThreeHomeIsTheFindTab() {
        MainActivity main = chooseExam("1302", FindFragment.class);
        List<String> texts = Screens.texts(main.getWindow().getDecorView());
        assertTrue(texts.containsAll(java.util.Arrays.asList("发现", "学习", "热卖", "我的")));
        assertTrue(texts.contains("注册会计师"));
    }

    /** Choosing a course of another exam in the course selection makes the home tab load that course's figures. */
    @Test
    public void choosingACourseOfATemplateFourExamLoadsItOnTheQuestionBankHome() {
        MainActivity main = chooseExam("1303", HomeFragmentTwo.class);
        Screens.runUntil(main, 5000, a -> Screens.texts(a.getWindow().getDecorView()).contains("120"));
        List<String> texts = Screens.texts(main.getWindow().getDecorView());
        assertTrue(texts.contains("初级会计"));
        assertTrue(texts.contains("120"));
        assertTrue(texts.contains("76"));
    }

    /** Template 1: the home tab is the module home with the chosen course, and its "my" tab is MyFragment. */
    @Test
    public void templateOneHomeIsTheModuleHomeAndItsMyTabOpens() {
        MainActivity main = chooseExam("1200", ModuleHomeFragment1.class);
        assertTrue(Screens.texts(main.getWindow().getDecorView()).contains("管理"));
        android.view.ViewGroup bar = main.findViewById(R.id.mainbar_rv);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        Screens.runUntil(main, 3000, a -> shownTab(main) instanceof MyFragment);
        assertTrue(shownTab(main) instanceof MyFragment);
    }
}
