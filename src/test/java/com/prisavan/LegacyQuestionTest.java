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

import backend.BackendServer;

import cn.talnono.App;
import cn.talnono.account.LoginAct;
import cn.talnono.domain.Question;
import cn.talnono.main.MainAct;
import cn.talnono.question.KnowledgePointUnitAct;
import cn.talnono.question.KnowledgePointUnitSectionAct;
import cn.talnono.question.QuestionAct;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 14: the earlier version's question bank (cn.talnono.question). */
@RunWith(RobolectricTestRunner.class)
public class LegacyQuestionTest {

    @Before
    public void setUp() throws Exception {
        BackendServer.load();
        BackendServer.start();
    }

    /** Signs in on LoginAct as LegacyTest does and returns MainAct with its home. */
    private static MainAct home() {
        Activity login = Screens.start(LoginAct.class, new Intent(RuntimeEnvironment.getApplication(), LoginAct.class));
        ((EditText) login.findViewById(cn.talnono.R.id.txt_account)).setText("13800000001");
        ((EditText) login.findViewById(cn.talnono.R.id.txt_password)).setText("pass1234");
        login.findViewById(cn.talnono.R.id.btn_login).performClick();
        Activity shown = Screens.runUntil(login, 15000,
                a -> a instanceof MainAct && Screens.texts(a.getWindow().getDecorView()).contains("证券市场基本法律法规"));
        return (MainAct) shown;
    }

    /** Taps the home grid's entry of that name. */
    private static void tapHome(MainAct main, String name) {
        GridView grid = main.findViewById(cn.talnono.R.id.homegGridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("itemText"))) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not on the home");
    }

    /** The option view of a question page with that option id. */
    private static View option(QuestionAct act, String optionId) {
        return act.getWindow().getDecorView().findViewWithTag(optionId);
    }

    private static QuestionAct showPage(QuestionAct act, int index, String optionIdOrNull) {
        ((ViewPager) act.findViewById(cn.talnono.R.id.view_pager_question)).setCurrentItem(index);
        return (QuestionAct) Screens.runUntil(act, 5000, a -> act.testPaper.getQuestionList().get(index).isHasLoadDetail()
                && (optionIdOrNull == null ? a.findViewById(cn.talnono.R.id.txt_answer) != null : option(act, optionIdOrNull) != null));
    }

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
        MainAct main = home();
        tapHome(main, "考点精讲");
        Activity units = Screens.runUntil(main, 5000, a -> a instanceof KnowledgePointUnitAct
                && ((ListView) a.findViewById(cn.talnono.R.id.list_unit)).getAdapter().getCount() > 0);
        ListView list = units.findViewById(cn.talnono.R.id.list_unit);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Activity sections = Screens.runUntil(units, 3000, a -> a instanceof KnowledgePointUnitSectionAct);
        ListView sectionList = sections.findViewById(cn.talnono.R.id.list_unit);
        assertEquals("第一节 证券法", ((cn.talnono.domain.Knowledge) sectionList.getAdapter().getItem(0)).getNodeName());
        sections.findViewById(cn.talnono.R.id.text_unit_test).performClick();
        QuestionAct act = (QuestionAct) Screens.runUntil(sections, 8000, a -> a instanceof QuestionAct && option((QuestionAct) a, "a1") != null);
        String paperid = act.testPaper.getPaperId();
        assertEquals(4, act.testPaper.getQuestionList().size());
        assertTrue(Screens.texts(act.getWindow().getDecorView()).contains("我国证券法的立法宗旨不包括下列哪项？"));

        // single choice: one option, right when it is the answer
        option(act, "a3").performClick();
        Screens.runUntil(act, 3000, a -> "a3".equals(storedAnswer(paperid, "9001")));
        Question single = act.testPaper.getQuestionList().get(0);
        assertEquals("1", single.isRight());
        assertEquals("a3", storedAnswer(paperid, "9001"));

        // multiple choice: all the right options and only those
        showPage(act, 1, "b1");
        option(act, "b1").performClick();
        option(act, "b2").performClick();
        assertEquals("2", act.testPaper.getQuestionList().get(1).isRight());
        option(act, "b3").performClick();
        assertEquals("1", act.testPaper.getQuestionList().get(1).isRight());

        // true/false: leaving the multiple choice page saves its answer
        showPage(act, 2, "c2");
        Screens.runUntil(act, 3000, a -> "b1,b2,b3".equals(storedAnswer(paperid, "9002")));
        assertEquals("b1,b2,b3", storedAnswer(paperid, "9002"));
        option(act, "c2").performClick();
        assertEquals("2", act.testPaper.getQuestionList().get(2).isRight());

        // subjective (a case with one requirement): each text box is an answer, submitted together
        showPage(act, 3, null);
        EditText text = act.findViewById(cn.talnono.R.id.txt_answer);
        text.setText("公开、公平、公正");
        Question subjective = act.testPaper.getQuestionList().get(3);
        assertEquals("1", subjective.isRight());
        ((android.widget.RadioGroup) act.findViewById(cn.talnono.R.id.radio_category)).check(1);
        text.setText("如实披露信息");
        assertEquals("如实披露信息", subjective.getBranchque().get(0).getUseranswer());
        assertEquals("公开、公平、公正", subjective.getUseranswer());
        act.findViewById(cn.talnono.R.id.submitbut).performClick();
        Screens.runUntil(act, 3000, a -> "公开、公平、公正".equals(storedAnswer(paperid, "9004")));
        assertEquals("公开、公平、公正", storedAnswer(paperid, "9004"));
        assertEquals("c2", storedAnswer(paperid, "9003"));
    }

    @Test
    public void theExamClockPausesOnTheConstantActionWithItsDialogAndResumesWhenTheDialogCloses() {
        MainAct main = home();
        tapHome(main, "模拟测试");
        QuestionAct act = (QuestionAct) Screens.runUntil(main, 8000, a -> a instanceof QuestionAct && option((QuestionAct) a, "a1") != null);
        assertTrue(!act.isPracticeMode());
        android.widget.TextView clock = act.findViewById(cn.talnono.R.id.lbl_time);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        String running = clock.getText().toString();
        assertEquals("00:03", running);

        act.sendBroadcast(new Intent(cn.pelvefen.Constant.ACTION_COUNT_PASUE));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog pause = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(pause instanceof cn.talnono.question.PauseDialog && pause.isShowing());
        assertTrue(act.isPause);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals(running, clock.getText().toString());
        option(act, "a1").performClick();
        assertEquals("0", act.testPaper.getQuestionList().get(0).isRight());

        pause.findViewById(cn.talnono.R.id.btn_pause_continue).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(!pause.isShowing());
        assertTrue(!act.isPause);
        assertEquals("00:05", clock.getText().toString());
        option(act, "a1").performClick();
        assertEquals("2", act.testPaper.getQuestionList().get(0).isRight());
    }
}
