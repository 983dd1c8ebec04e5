/*
 * Robolectric tests of the cn.talnono screens. They sign in on LoginAct, walk the home grid into
 * unit, section and question screens, and check both what the screens show and what
 * BackendServer's store received. A Volley request listener keeps pending, the set of requests
 * that are queued but not finished. showPage uses that set to wait out replies that would
 * otherwise move the question pager. storedAnswer and stored check answers, collections and notes
 * in the store through reflection, and activity results between screens are handed back by hand
 * through Robolectric shadows.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import cn.talnono.App;
import cn.talnono.account.LoginAct;
import cn.talnono.domain.ExaminationPoint;
import cn.talnono.domain.Question;
import cn.talnono.main.MainAct;
import cn.talnono.question.KnowledgeExaminationPointAct;
import cn.talnono.question.KnowledgePointUnitAct;
import cn.talnono.question.KnowledgePointUnitSectionAct;
import cn.talnono.question.QuestionAct;
import cn.talnono.question.ReportAct;
import cn.talnono.question.ScoreSubjectAct;
import cn.talnono.question.SelectUnitAct;
import cn.talnono.question.SolutionAct;
import cn.talnono.question.UnitEbookAct;
import cn.talnono.question.UnitKnowledgePointAct;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The earlier version's question bank (cn.talnono.question). */
@RunWith(RobolectricTestRunner.class)
public class LegacyQuestionTest {

    @Before
    public void setUp() throws Exception {
        BackendServer.load();
        BackendServer.start();
        // pending is static and would otherwise keep requests left over from an earlier test,
        // which would stall every wait for it to be empty.
        pending.clear();
        // Removing before adding keeps at most one registration of tracking, even when getQueue
        // hands back the same queue as in an earlier test.
        cn.talnono.util.VolleyHttpUtil.getQueue().removeRequestEventListener(tracking);
        cn.talnono.util.VolleyHttpUtil.getQueue().addRequestEventListener(tracking);
        // the device's running task is the app's (QuestionAct.CastTime asks whether it is in front)
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = new android.content.ComponentName(RuntimeEnvironment.getApplication(), QuestionAct.class);
        shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
    }

    /** Signs in on LoginAct as LegacyTest does and returns MainAct with its home. */
    private static MainAct home() {
        Activity login = Screens.start(LoginAct.class, new Intent(RuntimeEnvironment.getApplication(), LoginAct.class));
        ((EditText) login.findViewById(cn.talnono.R.id.txt_account)).setText("13800000001");
        ((EditText) login.findViewById(cn.talnono.R.id.txt_password)).setText("pass1234");
        login.findViewById(cn.talnono.R.id.btn_login).performClick();
        // Sign-in counts as done once the home shows the course name, not merely when MainAct
        // starts.
        Activity shown = Screens.runUntil(login, 15000,
                a -> a instanceof MainAct && Screens.texts(a.getWindow().getDecorView()).contains("证券市场基本法律法规"));
        return (MainAct) shown;
    }

    /**
     * Taps the home grid's entry of that name; returns its screen of that type, other than the one
     * left before, once it lists the units.
     */
    private static Activity openUnits(MainAct main, String name, Class<? extends Activity> type, Activity left) {
        tapHome(main, name);
        // left excludes a screen of the same type still in the stack from an earlier opening. The
        // wait lasts until the unit list has at least one row.
        return Screens.runUntil(main, 5000, a -> type.isInstance(a) && a != left
                && ((ListView) a.findViewById(cn.talnono.R.id.list_unit)).getAdapter().getCount() > 0);
    }

    /** Taps the home grid's entry of that name. */
    private static void tapHome(MainAct main, String name) {
        GridView grid = main.findViewById(cn.talnono.R.id.homegGridView);
        // Each grid item is a Map whose itemText key holds the label. The first match is clicked
        // with a null view and its position as the id.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("itemText"))) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        // Reached only when no entry matches, so a renamed entry fails with its name in the
        // message.
        throw new AssertionError(name + " not on the home");
    }

    /** The option view of a question page with that option id. */
    private static View option(QuestionAct act, String optionId) {
        // Options carry their option id as the view tag, so the lookup searches the whole window
        // by tag and returns null until the page is built.
        return act.getWindow().getDecorView().findViewWithTag(optionId);
    }

    /** The requests the app has queued in this test whose reply it has not taken yet. */
    private static final java.util.Set<com.android.volley.Request<?>> pending = new java.util.HashSet<>();
    private static final com.android.volley.RequestQueue.RequestEventListener tracking = (request, event) -> {
        if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_QUEUED) {
            pending.add(request);
        } else if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_FINISHED) {
            pending.remove(request);
        }
    };

    /** Shows the page once the replies have come (the reply to a saved answer sets the pager back to its question's page). */
    private static QuestionAct showPage(QuestionAct act, int index, String optionIdOrNull) {
        ViewPager pager = act.findViewById(cn.talnono.R.id.view_pager_question);
        // Waiting for pending to empty before moving the pager keeps a late reply from pulling the
        // pager back after the switch.
        Screens.runUntil(act, 10000, a -> pending.isEmpty());
        pager.setCurrentItem(index);
        // Ready means no reply is pending, the pager is on index, the question's details are
        // loaded, and either the option with the given id exists or, for null, the text answer box
        // does.
        return (QuestionAct) Screens.runUntil(act, 10000, a -> pending.isEmpty() && pager.getCurrentItem() == index
                && act.testPaper.getQuestionList().get(index).isHasLoadDetail()
                && (optionIdOrNull == null ? a.findViewById(cn.talnono.R.id.txt_answer) != null : option(act, optionIdOrNull) != null));
    }

    /**
     * Looks up the paper by paperid in the store's legacyPapers, then the answer by qid. Returns
     * null while no answer for that question has been stored.
     */
    private static String storedAnswer(String paperid, String qid) {
        JsonObject store = org.robolectric.util.ReflectionHelpers.getStaticField(BackendServer.class, "store");
        for (JsonElement p : store.getAsJsonArray("legacyPapers")) {
            if (p.getAsJsonObject().get("paperid").getAsString().equals(paperid)) {
                for (JsonElement a : p.getAsJsonObject().getAsJsonArray("answers")) {
                    JsonObject answer = a.getAsJsonObject();
                    if (answer.get("qid").getAsString().equals(qid)) {
                        return answer.get("useranswer").getAsString();
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void aUnitsKnowledgePointsStartPracticeAndEachKindOfQuestionIsJudged() {
        cn.talnono.App.getInstance().unit = null;   // as in a new session: no mock paper or chapter practice chosen yet
        MainAct main = home();
        Activity units = openUnits(main, "考点精讲", KnowledgePointUnitAct.class, null);
        ListView list = units.findViewById(cn.talnono.R.id.list_unit);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Activity sections = Screens.runUntil(units, 3000, a -> a instanceof KnowledgePointUnitSectionAct);
        ListView sectionList = sections.findViewById(cn.talnono.R.id.list_unit);
        assertEquals("第一节 证券法", ((cn.talnono.domain.Knowledge) sectionList.getAdapter().getItem(0)).getNodeName());
        sections.findViewById(cn.talnono.R.id.text_unit_test).performClick();
        QuestionAct act = (QuestionAct) Screens.runUntil(sections, 8000, a -> a instanceof QuestionAct && option((QuestionAct) a, "a1") != null);
        String paperid = act.testPaper.getPaperId();
        // In order, the four questions are the single choice, multiple choice, true/false and
        // subjective ones that the steps below answer.
        assertEquals(4, act.testPaper.getQuestionList().size());
        assertTrue(Screens.texts(act.getWindow().getDecorView()).contains("我国证券法的立法宗旨不包括下列哪项？"));
        // the knowledge base of a question with its own knowledge point shows that point's content
        act.findViewById(cn.talnono.R.id.btn_question_menu).performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(cn.talnono.R.id.home_list_view);
        // Position 2 of the question menu opens the knowledge base.
        menu.performItemClick(null, 2, 2);
        String content = "在中国境内，股票、公司债券和国务院依法认定的其他证券的发行和交易，适用证券法。";
        Activity point = Screens.runUntil(act, 5000, a -> a instanceof cn.talnono.question.KnowledgePointAct
                && Screens.texts(a.getWindow().getDecorView()).contains(content));
        assertTrue(Screens.texts(point.getWindow().getDecorView()).contains(content));
        point.finish();

        // single choice: one option, right when it is the answer
        option(act, "a3").performClick();
        // The answer is sent on the click, so the test waits until the store holds it before
        // asserting.
        Screens.runUntil(act, 3000, a -> "a3".equals(storedAnswer(paperid, "9001")));
        Question single = act.testPaper.getQuestionList().get(0);
        assertEquals("1", single.isRight());
        assertEquals("a3", storedAnswer(paperid, "9001"));

        // multiple choice: all the right options and only those
        showPage(act, 1, "b1");
        option(act, "b1").performClick();
        option(act, "b2").performClick();
        // Two of the three right options give 2, the value seen for a wrong choice. Adding the
        // third gives 1, the value of the right single choice.
        assertEquals("2", act.testPaper.getQuestionList().get(1).isRight());
        option(act, "b3").performClick();
        assertEquals("1", act.testPaper.getQuestionList().get(1).isRight());

        // true/false: leaving the multiple choice page saves its answer
        showPage(act, 2, "c2");
        // The multiple-choice answer is stored as the chosen ids joined by commas.
        Screens.runUntil(act, 3000, a -> "b1,b2,b3".equals(storedAnswer(paperid, "9002")));
        assertEquals("b1,b2,b3", storedAnswer(paperid, "9002"));
        option(act, "c2").performClick();
        // c2 gives 2, the value seen for a wrong choice.
        assertEquals("2", act.testPaper.getQuestionList().get(2).isRight());

        // subjective (a case with one requirement): each text box is an answer, submitted together
        showPage(act, 3, null);
        EditText text = act.findViewById(cn.talnono.R.id.txt_answer);
        text.setText("公开、公平、公正");
        Question subjective = act.testPaper.getQuestionList().get(3);
        // Typing into the box alone sets the value to 1 for this question.
        assertEquals("1", subjective.isRight());
        ((android.widget.RadioGroup) act.findViewById(cn.talnono.R.id.radio_category)).check(1);
        text.setText("如实披露信息");
        assertEquals("如实披露信息", subjective.getBranchque().get(0).getUseranswer());
        assertEquals("公开、公平、公正", subjective.getUseranswer());
        // Submitting stores the question's own answer; c2 for 9003 was already stored when the
        // pager left page 2.
        act.findViewById(cn.talnono.R.id.submitbut).performClick();
        Screens.runUntil(act, 3000, a -> "公开、公平、公正".equals(storedAnswer(paperid, "9004")));
        assertEquals("公开、公平、公正", storedAnswer(paperid, "9004"));
        assertEquals("c2", storedAnswer(paperid, "9003"));

        // handed in from the answer card, the subjective question is scored under the course's name
        act.findViewById(cn.talnono.R.id.title_select_question_btn).performClick();
        // Idling lets the answer card open before its hand-in button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        act.findViewById(cn.talnono.R.id.btn_handinpaper).performClick();
        ScoreSubjectAct score = (ScoreSubjectAct) Screens.runUntil(act, 3000, a -> a instanceof ScoreSubjectAct);
        assertEquals("证券市场基本法律法规", text(score, cn.talnono.R.id.score_unit_name));
    }

    @Test
    public void theExamClockPausesOnTheConstantActionWithItsDialogAndResumesWhenTheDialogCloses() {
        MainAct main = home();
        tapHome(main, "模拟测试");
        // The mock-test entry leads straight to QuestionAct, with no unit list in between.
        QuestionAct act = (QuestionAct) Screens.runUntil(main, 8000, a -> a instanceof QuestionAct && option((QuestionAct) a, "a1") != null);
        // The paper opened from the mock-test entry is outside practice mode, which is the case
        // whose clock is checked here.
        assertTrue(!act.isPracticeMode());
        android.widget.TextView clock = act.findViewById(cn.talnono.R.id.lbl_time);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        String running = clock.getText().toString();
        // Three seconds of main-looper time read 00:03, so the clock follows that looper's time.
        assertEquals("00:03", running);

        // The pause comes from a broadcast of the Constant action, which raises a PauseDialog.
        act.sendBroadcast(new Intent(cn.pelvefen.Constant.ACTION_COUNT_PASUE));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog pause = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(pause instanceof cn.talnono.question.PauseDialog && pause.isShowing());
        assertTrue(act.isPause);
        // Five paused seconds leave the clock where it stopped.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals(running, clock.getText().toString());
        option(act, "a1").performClick();
        // While paused, a click on an option records nothing, and the value stays 0.
        assertEquals("0", act.testPaper.getQuestionList().get(0).isRight());

        pause.findViewById(cn.talnono.R.id.btn_pause_continue).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(!pause.isShowing());
        assertTrue(!act.isPause);
        // 00:05 is the 3 s before the pause plus the 2 s after it; the 5 paused seconds are not
        // counted.
        assertEquals("00:05", clock.getText().toString());
        option(act, "a1").performClick();
        // After resuming, the same click is taken and gives 2, because a1 is not the right option.
        assertEquals("2", act.testPaper.getQuestionList().get(0).isRight());
    }

    @Test
    public void chapterPracticeListsTheCoursesUnitsAndAUnitOpensPracticeOnItsQuestions() {
        MainAct main = home();
        Activity units = openUnits(main, "章节练习", SelectUnitAct.class, null);
        assertEquals("章节练习", text(units, cn.talnono.R.id.unit_list_title));
        ListView list = units.findViewById(cn.talnono.R.id.list_unit);
        assertEquals(2, list.getAdapter().getCount());
        // getView builds row 1 directly, so its text can be read without laying out the list.
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("第二章 证券公司监管", ((TextView) second.findViewById(cn.talnono.R.id.unit_practice_name)).getText().toString());
        list.performItemClick(null, 1, 1);
        QuestionAct act = (QuestionAct) Screens.runUntil(units, 8000, a -> a instanceof QuestionAct && option((QuestionAct) a, "d1") != null);
        // The second unit holds a single question, whose first option is d1.
        assertEquals(1, act.testPaper.getQuestionList().size());
        // Learn type 2 is the value the paper carries when opened from chapter practice.
        assertEquals("2", act.testPaper.getLearnType());
        java.util.List<String> shown = Screens.texts(act.getWindow().getDecorView());
        assertTrue(shown.contains("证券公司从事证券经纪业务，应当经哪个机构批准？"));
        assertTrue(shown.contains("第二章 证券公司监管"));
    }

    /** Whether the message dialog shown last (BaseAct.showToast) shows the text. */
    private static boolean dialogShows(String text) {
        // Checks only the latest dialog, and only while it is showing.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && Screens.texts(d.getWindow().getDecorView()).contains(text);
    }

    @Test
    public void aWrongAnswerIsAmongTheUnitsWrongQuestionsUntilTheMenuRemovesIt() {
        MainAct main = home();
        Activity practice = openUnits(main, "章节练习", SelectUnitAct.class, null);
        ((ListView) practice.findViewById(cn.talnono.R.id.list_unit)).performItemClick(null, 1, 1);
        QuestionAct act = (QuestionAct) Screens.runUntil(practice, 8000, a -> a instanceof QuestionAct && option((QuestionAct) a, "d1") != null);
        option(act, "d1").performClick();
        // Waiting for the stored answer makes sure BackendServer knows the wrong answer before the
        // review asks for it.
        Screens.runUntil(act, 3000, a -> "d1".equals(storedAnswer(act.testPaper.getPaperId(), "9006")));
        act.finish();
        // Both screens are closed so that openUnits can tell the review's SelectUnitAct apart from
        // this one through the left argument.
        practice.finish();

        Activity units = openUnits(main, "错题回顾", SelectUnitAct.class, practice);
        ListView list = units.findViewById(cn.talnono.R.id.list_unit);
        list.performItemClick(null, 1, 1);
        QuestionAct review = (QuestionAct) Screens.runUntil(units, 8000, a -> a instanceof QuestionAct && option((QuestionAct) a, "d1") != null);
        // The review paper carries learn type 7 and holds only question 9006.
        assertEquals("7", review.testPaper.getLearnType());
        assertEquals("9006", review.testPaper.getQuestionList().get(0).getqId());
        assertEquals(1, review.testPaper.getQuestionList().size());
        review.findViewById(cn.talnono.R.id.btn_question_menu).performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(cn.talnono.R.id.home_list_view);
        // Position 3 of the menu removes the question from the wrong questions. The screen then
        // finishes and the dialog confirms the removal.
        menu.performItemClick(null, 3, 3);
        Screens.runUntil(review, 5000, a -> review.isFinishing() && dialogShows("已经将本题从错题库中移除"));
        assertTrue(review.isFinishing());
        assertTrue(dialogShows("已经将本题从错题库中移除"));

        // the stand-in kept the removal: the unit has no wrong question left
        list.performItemClick(null, 1, 1);
        Screens.runUntil(units, 5000, a -> dialogShows("当前章节暂无试题"));
        assertTrue(dialogShows("当前章节暂无试题"));
    }

    @Test
    public void aKnowledgePointMarkedMasteredIsShownMasteredWhenItsSectionAndUnitsAreOpenedAgain() {
        MainAct main = home();
        Activity units = openUnits(main, "考点精讲", KnowledgePointUnitAct.class, null);
        ((ListView) units.findViewById(cn.talnono.R.id.list_unit)).performItemClick(null, 0, 0);
        Activity sections = Screens.runUntil(units, 3000, a -> a instanceof KnowledgePointUnitSectionAct);
        ListView sectionList = sections.findViewById(cn.talnono.R.id.list_unit);
        sectionList.performItemClick(null, 0, 0);
        Activity points = Screens.runUntil(sections, 5000, a -> a instanceof KnowledgeExaminationPointAct);
        ListView list = points.findViewById(cn.talnono.R.id.list_unit);
        ExaminationPoint point = (ExaminationPoint) list.getAdapter().getItem(0);
        // The first point starts unmastered, with the value 0.
        assertEquals("0", point.getMaster());
        // The click goes to the itemExe_false view of a row built by getView. The point object
        // shared with the adapter becomes 1 once the reply is in.
        list.getAdapter().getView(0, null, list).findViewById(cn.talnono.R.id.itemExe_false).performClick();
        Screens.runUntil(points, 5000, a -> "1".equals(point.getMaster()) && dialogShows("已掌握"));
        assertTrue(dialogShows("已掌握"));
        points.finish();

        // Reopening the section builds a new point screen, whose row must show the mastered view
        // and hide the other one.
        sectionList.performItemClick(null, 0, 0);
        Activity again = Screens.runUntil(sections, 5000, a -> a instanceof KnowledgeExaminationPointAct && a != points);
        ListView shown = again.findViewById(cn.talnono.R.id.list_unit);
        View row = shown.getAdapter().getView(0, null, shown);
        assertEquals(View.VISIBLE, row.findViewById(cn.talnono.R.id.itemExe_true).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(cn.talnono.R.id.itemExe_false).getVisibility());
        again.finish();
        sections.finish();
        units.finish();

        Activity reopened = openUnits(main, "考点精讲", KnowledgePointUnitAct.class, units);
        ListView unitList = reopened.findViewById(cn.talnono.R.id.list_unit);
        // On a newly opened unit list, the first unit counts the mastered point: 1 of its 3.
        assertEquals("掌握：1/3", ((TextView) unitList.getAdapter().getView(0, null, unitList).findViewById(cn.talnono.R.id.lbl_hlod)).getText().toString());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * True if the named store array has an entry for that qid belonging to uid 10001.
     */
    private static boolean stored(String list, String qid) {
        JsonObject store = org.robolectric.util.ReflectionHelpers.getStaticField(BackendServer.class, "store");
        for (JsonElement e : store.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("qid").getAsString().equals(qid) && e.getAsJsonObject().get("uid").getAsString().equals("10001")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void handingInAnExamIsScoredByTheStandInAfterTheSubjectiveIsSelfScoredAndTheReportShowsScoreSheetAndAnalysis() {
        MainAct main = home();
        tapHome(main, "模拟测试");
        QuestionAct act = (QuestionAct) Screens.runUntil(main, 8000, a -> a instanceof QuestionAct && option((QuestionAct) a, "a1") != null);
        String paperid = act.testPaper.getPaperId();
        option(act, "a3").performClick();
        Screens.runUntil(act, 3000, a -> "a3".equals(storedAnswer(paperid, "9001")));
        // Pages 1 and 2 are only passed over, so those questions stay unanswered.
        showPage(act, 1, "b1");
        showPage(act, 2, "c1");
        showPage(act, 3, null);
        ((EditText) act.findViewById(cn.talnono.R.id.txt_answer)).setText("公开原则");
        act.findViewById(cn.talnono.R.id.submitbut).performClick();
        Screens.runUntil(act, 3000, a -> "公开原则".equals(storedAnswer(paperid, "9004")));

        // the answer card hands in; questions are left unanswered, so the app asks first
        act.findViewById(cn.talnono.R.id.title_select_question_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        act.findViewById(cn.talnono.R.id.btn_handinpaper).performClick();
        // The positive button of the confirmation goes on with the hand-in.
        ShadowDialog.getLatestDialog().findViewById(cn.talnono.R.id.dialog_positive).performClick();

        // the answered subjective question is scored by the user, at most its value (6)
        ScoreSubjectAct score = (ScoreSubjectAct) Screens.runUntil(act, 3000, a -> a instanceof ScoreSubjectAct);
        // The field starts at the full value.
        assertEquals("6", text(score, cn.talnono.R.id.score));
        EditText points = score.findViewById(cn.talnono.R.id.score_edit_text);
        points.setText("7");
        score.findViewById(cn.talnono.R.id.score_save).performClick();
        // 7 is over the value, so saving is refused and the screen stays open.
        assertTrue(!score.isFinishing());
        points.setText("4");
        score.findViewById(cn.talnono.R.id.score_save).performClick();
        // 4 is accepted, and the screen finishes with its result.
        Screens.runUntil(score, 3000, Activity::isFinishing);
        assertTrue(score.isFinishing());
        // The finished screen's result is handed to act through its shadow, because it is not
        // delivered to act by itself here.
        shadowOf(act).receiveResult(score.getIntent(), shadowOf(score).getResultCode(), shadowOf(score).getResultIntent());

        // the stand-in's score: 1 for the right single choice and the 4 given to the subjective question
        ReportAct report = (ReportAct) Screens.runUntil(act, 5000, a -> a instanceof ReportAct && !text(a, cn.talnono.R.id.report_score).isEmpty());
        assertEquals("5.0分", text(report, cn.talnono.R.id.report_score));
        // Showing the report also finishes the question screen.
        assertTrue(act.isFinishing());
        GridView sheet = report.findViewById(cn.talnono.R.id.report_sheet);
        assertEquals(5, sheet.getAdapter().getCount());
        View first = sheet.getAdapter().getView(0, null, sheet);
        View subjective = sheet.getAdapter().getView(3, null, sheet);
        // The objective question shows its score as a whole number, 1分, while the self-scored one
        // shows 4.0分.
        assertEquals("1分", ((TextView) first.findViewById(cn.talnono.R.id.report_item_record)).getText().toString());
        assertEquals("4.0分", ((TextView) subjective.findViewById(cn.talnono.R.id.report_item_record)).getText().toString());

        // a question of the sheet opens its analysis
        sheet.performItemClick(null, 0, 0);
        Activity solution = Screens.runUntil(report, 5000, a -> a instanceof SolutionAct
                && text(a, cn.talnono.R.id.lbl_answer).contains("恭喜您，回答正确"));
        // The analysis text must end with the time taken, in whole seconds.
        assertTrue(text(solution, cn.talnono.R.id.lbl_answer), text(solution, cn.talnono.R.id.lbl_answer).matches("(?s).*作答用时\\d+秒。"));
        ViewGroup analysis = solution.findViewById(cn.talnono.R.id.myScrollView);
        // Scrolling to the bottom of the scroll view, then idling so it lays out, brings the
        // explanation into the shown texts.
        analysis.scrollTo(0, analysis.getChildAt(0).getHeight());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screens.texts(solution.getWindow().getDecorView()).contains("证券法旨在规范市场、保护投资者，不以增加财政收入为目的。"));
        // its answer card goes on to the subjective question's analysis
        solution.findViewById(cn.talnono.R.id.title_select_question_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView card = solution.findViewById(cn.talnono.R.id.select_grid_view);
        // Item 3 of the card is the subjective question, and its id is passed as the adapter
        // reports it.
        card.performItemClick(null, 3, card.getAdapter().getItemId(3));
        Screens.runUntil(solution, 5000, a -> Screens.texts(a.getWindow().getDecorView()).contains("简述证券发行的基本原则。"));
        // The subjective analysis sets the right answer against the user's and marks it wrong,
        // since the two texts differ.
        assertTrue(Screens.texts(solution.getWindow().getDecorView()).stream()
                .anyMatch(t -> t.startsWith("正确答案是：公开、公平、公正，您的答案是：公开原则，很遗憾，回答错误")));
    }

    @Test
    public void aQuestionIsCollectedItsUnitsEbookOpenedAndItsNoteWrittenThroughTheStandIn() {
        MainAct main = home();
        Activity units = openUnits(main, "考点精讲", KnowledgePointUnitAct.class, null);
        ((ListView) units.findViewById(cn.talnono.R.id.list_unit)).performItemClick(null, 1, 1);
        Activity sections = Screens.runUntil(units, 3000, a -> a instanceof KnowledgePointUnitSectionAct);
        sections.findViewById(cn.talnono.R.id.text_unit_test).performClick();
        QuestionAct act = (QuestionAct) Screens.runUntil(sections, 8000, a -> a instanceof QuestionAct && option((QuestionAct) a, "d1") != null);
        option(act, "d2").performClick();

        // collecting: the stand-in keeps it and the question takes the state it confirmed
        act.findViewById(cn.talnono.R.id.title_collect_btn).performClick();
        Screens.runUntil(act, 3000, a -> "1".equals(act.testPaper.getQuestionList().get(0).getCollectState()));
        assertEquals("1", act.testPaper.getQuestionList().get(0).getCollectState());
        // The store must now hold a collect entry for 9006 under uid 10001.
        assertTrue(stored("legacyCollects", "9006"));

        // the question has no knowledge point of its own: the knowledge base lists its unit's, one opens the e-book
        act.findViewById(cn.talnono.R.id.btn_question_menu).performClick();
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = menu.getContentView().findViewById(cn.talnono.R.id.home_list_view);
        items.performItemClick(null, 2, 2);
        Activity points = Screens.runUntil(act, 5000, a -> a instanceof UnitKnowledgePointAct
                && ((ListView) a.findViewById(cn.talnono.R.id.list_unit)).getAdapter().getCount() > 0);
        ListView list = points.findViewById(cn.talnono.R.id.list_unit);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Activity ebook = Screens.runUntil(points, 3000, a -> a instanceof UnitEbookAct);
        assertTrue(Screens.texts(ebook.getWindow().getDecorView())
                .contains("设立证券公司，应当具备公司章程、股东、注册资本等条件，并经国务院证券监督管理机构批准。"));

        // a note is written on the question's explanation, kept by the stand-in and shown back
        act.findViewById(cn.talnono.R.id.btn_edit_note).performClick();
        Activity note = Screens.runUntil(act, 3000, a -> a instanceof cn.talnono.question.NoteEditAct);
        ((EditText) note.findViewById(cn.talnono.R.id.txt_content)).setText("经纪业务须经证监会批准");
        // txt_right saves the note and closes the screen.
        note.findViewById(cn.talnono.R.id.txt_right).performClick();
        Screens.runUntil(note, 3000, Activity::isFinishing);
        assertTrue(note.isFinishing());
        assertTrue(stored("legacyNotes", "9006"));
        // The note screen's result is handed to act through its shadow, and idling lets act show
        // the note.
        shadowOf(act).receiveResult(note.getIntent(), shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The note appears both on act's screen and in the question object, and both come from
        // that result.
        assertEquals("经纪业务须经证监会批准", text(act, cn.talnono.R.id.lbl_note));
        assertEquals("经纪业务须经证监会批准", act.testPaper.getQuestionList().get(0).getNoteContent());
    }
}
