package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import backend.BackendServer;

import com.google.gson.Gson;
import com.prisavan.activities.ChapterLessonActivity;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.activities.CourseSelectionDetailsActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.MyCourseDetailActivity;
import com.prisavan.activities.MyVIPCourseActivity;
import com.prisavan.activities.SelectExaminActivity;
import com.prisavan.activities.SelectProvinceActivity;
import com.prisavan.activities.SelectSubjectActivity;
import com.prisavan.activities.ViewVideoAct;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.utils.SizeBar.ProvinceItem;
import com.prisavan.utils.SizeBar.SideBar;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Choosing exams, subjects and provinces, browsing courses on sale and my courses. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    @Before
    public void setUp() throws Exception {
        App.pendingTab = -1;
        BackendServer.load();
        BackendServer.start();
    }

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static List<String> texts(Activity a) {
        return Screens.texts(a.getWindow().getDecorView());
    }

    private static Activity signIn() {
        Activity main = Screens.signInOneTap(20000,
                a -> a instanceof MainActivity && texts(a).contains("一建经济冲刺班"));
        assertTrue("reached " + main, main instanceof MainActivity);
        return main;
    }

    /** Signs the seed user in, who owns course 501 through his order of its goods 7003. */
    private static void signInSeedUser() {
        assertTrue(Screens.signInWithPassword("13800000001", "pass1234", 20000) instanceof MainActivity);
    }

    /** Opens a screen and waits until it shows the given text. */
    private static Activity open(Class<? extends Activity> cls, Intent intent, String text) {
        Activity a = Screens.start(cls, intent);
        a = Screens.runUntil(a, 10000, x -> texts(x).contains(text));
        assertTrue(a + " shows " + text + ": " + texts(a), texts(a).contains(text));
        return a;
    }

    /** Taps the view that shows the text, or its nearest clickable ancestor. */
    private static void tap(Activity a, String text) {
        View v = Screens.find(a.getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in " + texts(a), v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Taps the list row that shows the text, as a finger on the row does. */
    private static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.find(list.getChildAt(i), text) != null) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + Screens.texts(list));
    }

    @Test
    public void choosingAnExamThenOneSubjectKeepsAndSendsItAndHomeLoadsThatCourse() {
        Activity main = signIn();
        Activity exams = open(SelectExaminActivity.class,
                new Intent(app(), SelectExaminActivity.class).putExtra("isClass", 1), "一级建造师");
        tap(exams, "一级建造师");
        Activity subjects = Screens.runUntil(exams, 10000,
                a -> a instanceof SelectSubjectActivity && texts(a).contains("建设工程法规"));
        assertTrue(subjects instanceof SelectSubjectActivity);
        tap(subjects, "建设工程法规");
        subjects.findViewById(R.id.select_ok_tv).performClick();

        String saved = app().getSharedPreferences("user_" + App.getUser(app()).getUid(), 0).getString("default_course", "");
        assertEquals("502", new Gson().fromJson(saved, HomeSelectCourse.CourseListBean.class).getId());
        Intent[] home = new Intent[1];
        Screens.runUntil(subjects, 10000, a -> (home[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertNotNull("the stand-in took the choice", home[0]);
        assertEquals(MainActivity.class.getName(), home[0].getComponent().getClassName());
        assertEquals("1183", home[0].getStringExtra("categoryId"));
        HomeSelectCourse sent = new Gson().fromJson(home[0].getStringExtra("homeSelectCourse"), HomeSelectCourse.class);
        assertEquals(1, sent.getCourseList().size());
        assertEquals("502", sent.getCourseList().get(0).getId());
        // MainActivity reads a chosen exam (categoryId without courseId) only in onNewIntent: it
        // goes to the main screen already running
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, home[0]);
        // the home tab is made anew with the chosen course (it shows the exam, not the course name)
        Screens.runUntil(main, 10000, a -> homeCourseId(a) != null && homeCourseId(a).equals("502"));
        assertEquals("502", homeCourseId(main));
        assertEquals("502", App.getInstance().currentCourse.getId());
    }

    private static String homeCourseId(Activity main) {
        androidx.fragment.app.Fragment home = ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_content_fl);
        if (!(home instanceof com.prisavan.fragments.HomeFragment) || home.getArguments() == null) {
            return null;
        }
        String bean = home.getArguments().getString("courseListBean");
        return new Gson().fromJson(bean, HomeSelectCourse.CourseListBean.class).getId();
    }

    @Test
    public void provincesAreSortedByPinyinAndTouchingALetterJumpsToItsFirstProvince() {
        signIn();
        Activity screen = Screens.start(SelectProvinceActivity.class, new Intent(app(), SelectProvinceActivity.class));
        Screens.runUntil(screen, 500, a -> false);
        ListView list = screen.findViewById(R.id.country_lvcountry);
        assertEquals(34, list.getCount());
        assertEquals("安徽", ((ProvinceItem) list.getItemAtPosition(0)).getName());
        assertEquals("澳门", ((ProvinceItem) list.getItemAtPosition(1)).getName());
        assertEquals("北京", ((ProvinceItem) list.getItemAtPosition(2)).getName());
        // 重庆 reads "zhongqing" but the code files it under C
        assertEquals("C", ((ProvinceItem) list.getItemAtPosition(3)).getSortLetter());
        assertEquals("浙江", ((ProvinceItem) list.getItemAtPosition(33)).getName());

        SideBar bar = screen.findViewById(R.id.sidrbar);
        // letters A B C F G H J L N Q S T X Y Z: touch the last cell
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() - 1, 0));
        int zAt = list.getSelectedItemPosition() >= 0 ? list.getSelectedItemPosition() : list.getFirstVisiblePosition();
        Screens.runUntil(screen, 500, a -> false);
        zAt = Math.max(zAt, list.getFirstVisiblePosition());
        assertEquals("Z", ((ProvinceItem) list.getItemAtPosition(zAt)).getSortLetter());
        assertEquals("Z", ((android.widget.TextView) screen.findViewById(R.id.dialog)).getText().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(screen.isFinishing());
        assertEquals("安徽", shadowOf(screen).getResultIntent().getStringExtra("adress"));
    }

    @Test
    public void anIndustrysGoodsAreListedAndTappingOneOpensItsDetails() {
        signIn();
        String industry = "{\"id\":\"1\",\"title\":\"建筑工程\",\"examList\":[{\"id\":\"1183\",\"title\":\"一级建造师\",\"industryId\":\"1\"}]}";
        Activity screen = open(CourseSelectionDetailsActivity.class, new Intent(app(), CourseSelectionDetailsActivity.class)
                .putExtra("title", "建筑工程").putExtra("ExamByCategory", industry), "二建管理精讲班");
        // the screen keeps only the goods of the industry's last exam that has any (1200)
        assertFalse(texts(screen).contains("一建法规精讲班"));
        tap(screen, "二建管理精讲班");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommodityDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7101", next.getStringExtra("id"));
    }

    @Test
    public void myCourseDetailListsWhatWasBoughtAndAChapterLessonTapStartsTheVideo() {
        signInSeedUser();
        String course = "{\"courseId\":\"501\",\"courseName\":\"建设工程经济\",\"categoryId\":\"1183\",\"examTitle\":\"一级建造师\",\"isShowUnit\":\"0\"}";
        Activity detail = open(MyCourseDetailActivity.class,
                new Intent(app(), MyCourseDetailActivity.class).putExtra("course", course), "经济章节课");
        assertTrue(texts(detail).containsAll(java.util.Arrays.asList("经济精讲视频课", "考前押题")));

        String bean = new Gson().toJson(App.getInstance().currentCourse);
        Activity chapters = open(ChapterLessonActivity.class, new Intent(app(), ChapterLessonActivity.class)
                .putExtra("courseId", "501").putExtra("categoryId", "1183").putExtra("courseListBean", bean), "第一章 工程经济");
        ListView tree = chapters.findViewById(R.id.classlist_v);
        for (String row : new String[]{"第一章 工程经济", "第一节 资金时间价值"}) {
            tapRow(tree, row);
            Screens.runUntil(chapters, 300, a -> false);
        }
        tapRow(tree, "利息的计算");
        Intent[] video = new Intent[1];
        Screens.runUntil(chapters, 10000, a -> (video[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertNotNull(video[0]);
        assertEquals(ViewVideoAct.class.getName(), video[0].getComponent().getClassName());
        assertEquals("v1101a", video[0].getStringExtra("kpid"));
        assertEquals("501", video[0].getStringExtra("courseId"));
    }

    @Test
    public void myVipCoursesShowTheBoughtOnesAndAnEmptyStateShowsItsEmptyView() {
        signInSeedUser();
        MyVIPCourseActivity screen = (MyVIPCourseActivity) Screens.start(MyVIPCourseActivity.class,
                new Intent(app(), MyVIPCourseActivity.class));
        Screens.runUntil(screen, 10000, a -> page(screen, 1) != null && Screens.texts(page(screen, 1)).contains("一建经济全程班"));
        View inUse = page(screen, 1);
        assertNotNull(inUse);
        assertTrue(Screens.texts(inUse).toString(), Screens.texts(inUse).containsAll(java.util.Arrays.asList("一建经济全程班", "二建管理精讲班")));
        assertFalse(Screens.texts(inUse).contains("一建法规精讲班"));

        screen.findViewById(R.id.lbl_MyCourseFreeze).performClick();
        Screens.runUntil(screen, 10000, a -> page(screen, 3) != null && page(screen, 3).findViewById(R.id.course_freeze_none_img).getVisibility() == View.VISIBLE
                && page(screen, 3).findViewById(R.id.list_expired_course).getVisibility() == View.GONE);
        View frozen = page(screen, 3);
        assertNotNull(frozen);
        assertEquals(View.VISIBLE, frozen.findViewById(R.id.course_freeze_none_img).getVisibility());
        assertEquals(View.GONE, frozen.findViewById(R.id.list_expired_course).getVisibility());
    }

    /** The view of the VIP screen's page that lists the courses of the state, or null before it is made. */
    private static View page(MyVIPCourseActivity screen, int state) {
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("state") == state && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }
}
