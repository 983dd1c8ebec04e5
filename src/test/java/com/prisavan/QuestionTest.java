/*
 * Robolectric tests of the question bank, run against a BackendServer that setUp reloads and
 * starts before each test. Most tests sign in, either with one tap or with the password where
 * collecting needs a full account. They then open chapter practice and work on QuestionAct through
 * its fields: fragments, currentIndex, viewPager and paper. answerChapter must run on the first
 * page of a fresh practice of four questions. Later steps reach the report, the wrong and
 * collected lists, notes, study history, the ranking, error reports and asked questions. The
 * ask-screen tests add pictures through granted permissions, the system picker and the content
 * resolver. They swap the upload route in Screens.routes() to make the server fail.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import backend.BackendServer;

import com.prisavan.activities.MainActivity;
import com.prisavan.activities.MyNotesActivity;
import com.prisavan.activities.QuestionBankStudyHistoryActivity;
import com.prisavan.activities.RankingListActivity;
import com.prisavan.activities.SubmitQuestionsActivity;
import com.prisavan.activities.WrongTopicsAndCollectionActivity;
import com.prisavan.bean.QuestionNew;
import com.prisavan.fragments.CollectionFragment;
import com.prisavan.loginandregister.PassWordLoginActivity;
import com.prisavan.question.NoteEditAct;
import com.prisavan.question.QuestionAct;
import com.prisavan.question.ReportActNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The question bank — practice, hand-in and report, wrong and collected questions, notes. */
@RunWith(RobolectricTestRunner.class)
public class QuestionTest {

    @Before
    public void setUp() throws Exception {
        // App.pendingTab is static, so it is reset before each test so that a tab chosen earlier
        // does not carry over.
        App.pendingTab = -1;
        // The server is reloaded before each test, so collected, wrong, noted and asked questions
        // from an earlier test do not show up in the counts this one expects.
        BackendServer.load();
        BackendServer.start();
    }

    /** Signs in with one tap and opens the chapter practice. */
    private static QuestionAct openPractice() {
        // With one tap, sign-in ends once MainActivity shows the practice entry; openPractice then
        // takes over from there.
        return openPractice(Screens.signInOneTap(20000, QuestionTest::mainShown));
    }

    private static boolean mainShown(Activity a) {
        // Requiring the practice entry's text means the home content has loaded, not just that
        // MainActivity exists.
        return a instanceof MainActivity && Screens.texts(a.getWindow().getDecorView()).contains("章节练习");
    }

    /** Signs in with the password (collecting is refused to a one-tap try user) and returns the main screen. */
    private static Activity signInWithPassword() {
        Activity screen = Screens.start(PassWordLoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PassWordLoginActivity.class));
        // Every showing dialog that has okuse_tv is clicked on it, so a dialog opened with the
        // login screen does not stay over the form; when none is shown nothing happens.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.okuse_tv) != null) {
                dialog.findViewById(R.id.okuse_tv).performClick();
            }
        }
        ((EditText) screen.findViewById(R.id.enterusername_et)).setText("13800000001");
        ((EditText) screen.findViewById(R.id.enterpwd_et)).setText("pass1234");
        // The wait uses mainShown, so it also waits for the home content, not only for leaving the
        // login screen.
        screen.findViewById(R.id.loginok_btn).performClick();
        return Screens.runUntil(screen, 20000, QuestionTest::mainShown);
    }

    /** Taps the home's "章节练习" icon, then waits for the first question's options. */
    private static QuestionAct openPractice(Activity main) {
        assertTrue("reached " + main, main instanceof MainActivity);
        Screens.runUntil(main, 10000, a -> Screens.texts(a.getWindow().getDecorView()).contains("章节练习"));
        clickText(main.getWindow().getDecorView(), "章节练习");
        // The wait needs option tabs on the current page, so the first question is laid out before
        // any test taps it.
        Activity shown = Screens.runUntil(main, 15000, a -> a instanceof QuestionAct && optionTabs(a).size() > 0);
        assertTrue("reached " + shown, shown instanceof QuestionAct);
        return (QuestionAct) shown;
    }

    /** Clicks the innermost clickable ancestor of the view showing the text. */
    private static void clickText(View root, String text) {
        View found = Screens.find(root, text);
        if (found == null) {
            // A missing text fails with every text under root, which shows what the screen held
            // instead.
            throw new AssertionError("no " + text + " in " + Screens.texts(root));
        }
        View v = found;
        // The climb stops at the first clickable view, or at the root once the parent is no longer
        // a View; the click then goes to that view.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The option tabs (A, B, ...) of the question page now shown. */
    private static List<View> optionTabs(Activity activity) {
        List<View> out = new java.util.ArrayList<>();
        QuestionAct act = (QuestionAct) activity;
        // fragments is null or empty until the paper arrives; an empty list then keeps the wait in
        // openPractice polling.
        if (act.fragments == null || act.fragments.isEmpty()) {
            return out;
        }
        // Only the page at currentIndex is searched, and its view is null until the fragment has
        // created it.
        View page = act.fragments.get(act.currentIndex).getView();
        if (page != null) {
            collect(page, R.id.question_option_tab, out);
        }
        return out;
    }

    private static void collect(View view, int id, List<View> out) {
        // The search is depth-first and checks a view before its children, so tabs come in layout
        // order and index 0 is A, 1 is B.
        if (view.getId() == id) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    private static QuestionNew question(QuestionAct act, int index) {
        // The index counts from 0 in the paper's question list, the same order as the pages.
        return act.paper.getQuestionList().get(index);
    }

    /** Waits for the page at index to show its content (options or the answer box). */
    private static void waitForPage(QuestionAct act, int index, int viewId) {
        Screens.runUntil(act, 10000, a -> {
            Fragment page = act.fragments.get(index);
            // Both the page's view and the given child must exist; an index beyond fragments
            // throws instead of waiting.
            return page.getView() != null && page.getView().findViewById(viewId) != null;
        });
    }

    /** Answers the chapter's four questions: a wrong single choice, a right multiple choice, a right judgement, a subjective answer. */
    private static void answerChapter(QuestionAct act) {
        // Exactly four questions, one of each kind answered below, are expected from the server's
        // chapter.
        assertEquals(4, act.paper.getQuestionList().size());
        // single choice: B is not the answer (A)
        optionTabs(act).get(1).performClick();
        Screens.runUntil(act, 3000, a -> act.currentIndex == 1);
        // isRight codes as used here: "1" right, "2" wrong, "3" answered but not scored.
        assertEquals("2", question(act, 0).isRight());
        // The pager follows currentIndex, so its item is 1 as well.
        assertEquals(1, act.viewPager.getCurrentItem());

        // multiple choice: A B C D is the answer
        waitForPage(act, 1, R.id.btn_multi_submit);
        List<View> tabs = optionTabs(act);
        // All of the first four tabs are tapped, so the question must show at least four options.
        for (int i = 0; i < 4; i++) {
            tabs.get(i).performClick();
        }
        act.fragments.get(1).getView().findViewById(R.id.btn_multi_submit).performClick();
        assertEquals("1", question(act, 1).isRight());
        act.viewPager.setCurrentItem(2);
        Screens.runUntil(act, 2000, a -> act.currentIndex == 2);

        // judgement: 正确 (A) is the answer
        waitForPage(act, 2, R.id.question_option_tab);
        optionTabs(act).get(0).performClick();
        // A judgement tap moves on like the single choice, here from page 2 to page 3.
        Screens.runUntil(act, 3000, a -> act.currentIndex == 3);
        assertEquals("1", question(act, 2).isRight());

        // subjective: any text is answered, not scored
        waitForPage(act, 3, R.id.id_subjective_questions_answer);
        EditText answer = act.fragments.get(3).getView().findViewById(R.id.id_subjective_questions_answer);
        // Typing alone marks the subjective question "3"; it has no submit button.
        answer.setText("有效利率大于名义利率");
        assertEquals("3", question(act, 3).isRight());
    }

    @Test
    public void practisingAChapterJudgesEachAnswerAndMovesOn() {
        QuestionAct act = openPractice();
        answerChapter(act);
        // swiping back keeps the answers
        act.viewPager.setCurrentItem(0);
        // Only 1 s is allowed, since moving back needs no server reply.
        Screens.runUntil(act, 1000, a -> act.currentIndex == 0);
        assertEquals("2", question(act, 0).isRight());
    }

    @Test
    public void handingInShowsTheStandInsScoreAndEachResult() {
        QuestionAct act = openPractice();
        answerChapter(act);
        act.findViewById(R.id.id_commit_answer).performClick();
        // The wait also needs report_right_tv non-empty, because the report fills its counts only
        // after the server answers.
        Activity report = Screens.runUntil(act, 10000, a -> a instanceof ReportActNew
                && !"".contentEquals(((TextView) a.findViewById(R.id.report_right_tv)).getText()));
        assertTrue("reached " + report, report instanceof ReportActNew);
        // Only the three scored questions count. 2 right of 3 is 0.666…, shown as "66%", cut off
        // and not rounded to 67. The subjective answer is neither wrong nor undone, so undone is
        // "0".
        assertEquals(Screens.texts(report.getWindow().getDecorView()).toString(), "66%", ((TextView) report.findViewById(R.id.report_accuracy_tv)).getText().toString());
        assertEquals("2", ((TextView) report.findViewById(R.id.report_right_tv)).getText().toString());
        assertEquals("1", ((TextView) report.findViewById(R.id.report_wrong_tv)).getText().toString());
        assertEquals("0", ((TextView) report.findViewById(R.id.report_undone_tv)).getText().toString());
    }

    private static boolean showsTexts(Activity a, String... texts) {
        // containsAll needs each text to be a whole element of the list, so a text that is only
        // part of a longer one does not match.
        return Screens.texts(a.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(texts));
    }

    @Test
    public void wrongAndCollectedQuestionsListWhatPractiseLeftInTheStandIn() {
        Activity main = signInWithPassword();
        QuestionAct act = openPractice(main);
        // collect the first question, answer it wrong (the page moves on), collect the second
        act.findViewById(R.id.title_collect_btn).performClick();
        // Collecting goes through the server, so the wait is for the question's collect state to
        // read "1".
        Screens.runUntil(act, 5000, a -> "1".equals(question(act, 0).getCollectstate()));
        assertEquals("1", question(act, 0).getCollectstate());
        // The wrong B answer moves the page to index 1. The next collect tap therefore applies to
        // the second question, giving two collected questions and one wrong one.
        optionTabs(act).get(1).performClick();
        Screens.runUntil(act, 3000, a -> act.currentIndex == 1);
        act.findViewById(R.id.title_collect_btn).performClick();
        Screens.runUntil(act, 5000, a -> "1".equals(question(act, 1).getCollectstate()));
        assertEquals("1", question(act, 1).getCollectstate());

        // The wrong-questions entry is opened through CourseEntryHelper from the practice screen.
        // The list must show the chapter with "1题", the one wrong answer.
        new util.CourseEntryHelper(7, "错题重做", act).open();
        Activity wrong = Screens.runUntil(act, 10000,
                a -> a instanceof WrongTopicsAndCollectionActivity && showsTexts(a, "第一章 工程经济", "1题"));
        assertTrue("reached " + wrong + " " + Screens.texts(wrong.getWindow().getDecorView()),
                wrong instanceof WrongTopicsAndCollectionActivity && showsTexts(wrong, "第一章 工程经济", "1题"));

        // collection_ll switches the screen to CollectionFragment; the chapter then shows "2题",
        // the two collected questions.
        wrong.findViewById(R.id.collection_ll).performClick();
        Screens.runUntil(wrong, 10000, a -> showsTexts(a, "第一章 工程经济", "2题") && ((WrongTopicsAndCollectionActivity) wrong)
                .getSupportFragmentManager().findFragmentById(R.id.wrong_topics_collection_fl) instanceof CollectionFragment);
        assertTrue(((WrongTopicsAndCollectionActivity) wrong).getSupportFragmentManager()
                .findFragmentById(R.id.wrong_topics_collection_fl) instanceof CollectionFragment);
        assertTrue(Screens.texts(wrong.getWindow().getDecorView()).toString(), showsTexts(wrong, "第一章 工程经济", "2题"));
    }

    @Test
    public void aNoteWrittenOnAQuestionIsStoredAndListedInMyNotes() {
        QuestionAct act = openPractice();
        // a wrong answer shows the explanation, where the note is edited
        optionTabs(act).get(1).performClick();
        Screens.runUntil(act, 3000, a -> act.currentIndex == 1);
        act.viewPager.setCurrentItem(0);
        // The wait also needs the empty-note text on page 0, which shows that the explanation has
        // been drawn there.
        Screens.runUntil(act, 3000, a -> act.currentIndex == 0 && Screens.find(act.fragments.get(0).getView(), "暂无笔记") != null);
        act.fragments.get(0).getView().findViewById(R.id.explain_note_edit_tv).performClick();
        Activity edit = Screens.runUntil(act, 5000, a -> a instanceof NoteEditAct);
        assertTrue("reached " + edit, edit instanceof NoteEditAct);

        ((EditText) edit.findViewById(R.id.edit_text)).setText("  时间价值来自周转增值  ");
        edit.findViewById(R.id.id_commit).performClick();
        // Saving is confirmed by an AlertDialog; its positive button is what finishes the edit
        // screen.
        Screens.runUntil(edit, 5000, a -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog saved = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(saved.getWindow().getDecorView()).contains("保存成功"));
        saved.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.runUntil(edit, 2000, Activity::isFinishing);
        assertTrue(edit.isFinishing());

        // The notes entry is opened the same way; the saved note shows up there under its
        // chapter's title.
        new util.CourseEntryHelper(13, "我的笔记", act).open();
        Activity notes = Screens.runUntil(act, 10000, a -> a instanceof MyNotesActivity && showsTexts(a, "第一章 工程经济"));
        assertTrue("reached " + notes, notes instanceof MyNotesActivity);
        assertTrue(Screens.texts(notes.getWindow().getDecorView()).toString(), showsTexts(notes, "第一章 工程经济"));
    }

    @Test
    public void studyHistoryAndRankingShowTheHandedInPractice() {
        Activity main = signInWithPassword();
        QuestionAct act = openPractice(main);
        answerChapter(act);
        act.findViewById(R.id.id_commit_answer).performClick();
        // The report is only waited for, since handing in is what the history and the ranking
        // need.
        Activity report = Screens.runUntil(act, 10000, a -> a instanceof ReportActNew);
        assertTrue("reached " + report, report instanceof ReportActNew);

        // the history opens on the left papers (state 2): none; the other tab (state 1) lists the handed-in one
        Activity history = Screens.start(QuestionBankStudyHistoryActivity.class,
                new Intent(report, QuestionBankStudyHistoryActivity.class).putExtra("categoryId", "1183").putExtra("courseId", ""));
        Screens.runUntil(history, 5000, a -> a.findViewById(R.id.history_none_img).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, history.findViewById(R.id.history_none_img).getVisibility());
        // lbl_continue switches to the other tab, which lists the handed-in chapter practice with
        // a link to its report.
        history.findViewById(R.id.lbl_continue).performClick();
        Screens.runUntil(history, 5000, a -> showsTexts(a, "第一章 工程经济", "章节练习", "查看报告"));
        assertTrue(Screens.texts(history.getWindow().getDecorView()).toString(),
                showsTexts(history, "第一章 工程经济", "章节练习", "查看报告"));

        // the user answered the chapter today, so the day ranking lists them with their count
        Activity ranking = Screens.start(RankingListActivity.class,
                new Intent(report, RankingListActivity.class).putExtra("categoryId", "1183").putExtra("courseId", "501"));
        Screens.runUntil(ranking, 5000, a -> "考友000001".contentEquals(((TextView) a.findViewById(R.id.id_name)).getText()));
        assertEquals("考友000001", ((TextView) ranking.findViewById(R.id.id_name)).getText().toString());
        // The count is the four questions answered in answerChapter.
        assertEquals("4", ((TextView) ranking.findViewById(R.id.id_tv_number)).getText().toString());
    }

    /** Opens My questions of course 501 and taps the question of that title; returns its details once they show the texts. */
    private static Activity openAskedQuestion(Activity main, String title, String... shown) {
        Activity mine = Screens.start(com.prisavan.activities.MyQuestionActivity.class,
                new Intent(main, com.prisavan.activities.MyQuestionActivity.class).putExtra("questioncourseid", "501").putExtra("CategoryId", "1183"));
        Screens.runUntil(mine, 5000, a -> showsTexts(a, title));
        assertTrue(Screens.texts(mine.getWindow().getDecorView()).toString(), showsTexts(mine, title));
        View item = Screens.find(mine.getWindow().getDecorView(), title);
        // The climb stops at the ListView's direct child, because performItemClick needs that row
        // and its position in the list.
        while (!(item.getParent() instanceof android.widget.ListView)) {
            item = (View) item.getParent();
        }
        android.widget.ListView list = (android.widget.ListView) item.getParent();
        list.performItemClick(item, list.getPositionForView(item), 0);
        // The wait needs the title and every given text, so a caller can also wait for the answer
        // or the rating to appear.
        return Screens.runUntil(mine, 5000, a -> a instanceof com.prisavan.activities.MyQuestionsDetailsActivity
                && showsTexts(a, title) && showsTexts(a, shown));
    }

    /** 纠错: a report with its kind, part and words goes to the stand-in, which keeps it; the dialog closes with the acknowledgement. */
    @Test
    public void anErrorReportOnAQuestionIsSentAndItsDialogCloses() {
        QuestionAct act = openPractice(signInWithPassword());
        // This opens the correction dialog, taken as the latest dialog. Two check boxes are
        // ticked, words are typed, and commit sends them.
        act.findViewById(R.id.id_error_correction).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        report.findViewById(R.id.id_check_three).performClick();
        report.findViewById(R.id.id_check_six).performClick();
        ((EditText) report.findViewById(R.id.id_subjective_questions_answer)).setText("参考答案应为A");
        report.findViewById(R.id.id_commit).performClick();
        Screens.runUntil(act, 10000, a -> toastShows("已成功提交纠错内容"));
        assertTrue(toastShows("已成功提交纠错内容"));
        // The acknowledgement toast alone is not enough; the dialog must also be closed.
        assertFalse(report.isShowing());
    }

    /**
     * 我的提问: the answered question is confirmed, which opens the rating; the stars, a tag and words are
     * sent, and opened again the question shows the rating with its tag and no more buttons (state 5).
     * A tall screen, so that the thread's list lays out the rating under the answer.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h2000dp")
    public void aRatingOfAnAnsweredQuestionIsKeptAndShownWhenItIsOpenedAgain() {
        Activity main = signInWithPassword();
        String title = "等额本息和等额本金哪种总利息少？";
        Activity details = openAskedQuestion(main, title, "等额本金前期还本多，总利息更少。");
        // Confirming the answer asks again in a dialog; its btn_confirm opens the rating as a
        // PopupWindow, found through popup().
        details.findViewById(R.id.question_details_sure_done).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Screens.runUntil(details, 5000, a -> popup() != null && popup().isShowing());
        View rating = popup().getContentView();
        ((com.prisavan.view.FullRatingBar) rating.findViewById(R.id.comment_rating_bar)).setRating(5f);
        // The tag is clicked by its own text, so whatever view shows it receives the tap.
        Screens.find(rating, "讲解清晰").performClick();
        ((EditText) rating.findViewById(R.id.comment_content_et)).setText("很清楚，谢谢老师");
        rating.findViewById(R.id.comment_submit_tv).performClick();
        // The popup closes only once the rating has been sent.
        Screens.runUntil(details, 5000, a -> !popup().isShowing());
        assertFalse(popup().isShowing());

        Activity again = openAskedQuestion(main, title, "讲解清晰");
        assertTrue(Screens.texts(again.getWindow().getDecorView()).toString(), showsTexts(again, "讲解清晰"));
        // Once rated, the question's buttons in question_details_relayout are GONE.
        assertEquals(View.GONE, again.findViewById(R.id.question_details_relayout).getVisibility());
        android.widget.RatingBar stars = again.findViewById(R.id.reply_rating_bar);
        // A delta of 0 demands exactly five stars as stored, not a close value.
        assertEquals(5f, stars.getRating(), 0f);
    }

    /** The permissions the ask screen's add tile needs. */
    private static final String[] ASK_PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA};

    /** Opens the ask screen from the class's Q&A page (我的提问 -> ask) and waits for its course. */
    private static Activity openAsk(Activity main) {
        Activity quiz = Screens.start(com.prisavan.activities.QuizActivity.class,
                new Intent(main, com.prisavan.activities.QuizActivity.class).putExtra("courseId", "501").putExtra("CategoryId", "1183"));
        // The ask button on the Q&A page opens SubmitQuestionsActivity. The wait needs its course
        // name filled, which comes from the course 501 passed in.
        quiz.findViewById(R.id.my_questions_ask_tv).performClick();
        Activity ask = Screens.runUntil(quiz, 5000, a -> a instanceof SubmitQuestionsActivity
                && "建设工程经济".contentEquals(((TextView) a.findViewById(R.id.course_name_tv)).getText()));
        assertTrue("reached " + ask, ask instanceof SubmitQuestionsActivity);
        assertEquals("建设工程经济", ((TextView) ask.findViewById(R.id.course_name_tv)).getText().toString());
        return ask;
    }

    private static void submitSeeingTheUploadFail(Activity ask) {
        // Toasts are counted first, so an earlier toast with the same text cannot satisfy the
        // wait; a new toast must appear and the latest must show the failure.
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        ask.findViewById(R.id.submit_btn).performClick();
        Screens.runUntil(ask, 10000, a -> org.robolectric.shadows.ShadowToast.shownToastCount() > toasts && toastShows("图片上传失败~"));
        assertTrue(org.robolectric.shadows.ShadowToast.shownToastCount() > toasts && toastShows("图片上传失败~"));
        // The latest dialog is the loading one, which must be closed after the failure.
        assertFalse("still loading", ShadowDialog.getLatestDialog().isShowing());
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));   // the button takes a tap each half second
    }

    private static boolean toastShows(String text) {
        // Before any toast, or for a toast with no view, this answers false rather than throwing.
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return toast != null && toast.getView() != null && Screens.find(toast.getView(), text) != null;
    }

    private static android.widget.PopupWindow popup() {
        // This is the application's latest popup window, or null when none has been shown.
        return org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Asks a question from the class's Q&A page (我的提问 -> ask) with a picture from the system
     * picker: the picture is uploaded, the question stored; My questions lists it and its details
     * show the question with the picture and the acknowledgement.
     */
    @Test
    public void aQuestionAskedWithAPictureIsListedWithItsThread() throws Exception {
        Activity main = signInWithPassword();
        Activity ask = openAsk(main);

        // a question of blanks only is refused by the server, and the screen says so and stays
        ((EditText) ask.findViewById(R.id.describe_et)).setText("   ");
        ask.findViewById(R.id.submit_btn).performClick();
        Screens.runUntil(ask, 10000, a -> toastShows("提问内容不能为空"));
        assertTrue(toastShows("提问内容不能为空"));
        assertFalse("the refused question closes the screen", ask.isFinishing());
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));   // the button takes a tap each half second

        // without the permissions the add tile asks for them; once granted it starts the system picker, which returns one image
        android.widget.GridView grid = ask.findViewById(R.id.pic_view_mgv);
        // Position 0 is the add tile while no picture is picked. Without permissions, the first
        // tap only requests them.
        grid.performItemClick(grid, 0, 0);
        assertEquals(java.util.Arrays.asList(ASK_PERMISSIONS), java.util.Arrays.asList(org.robolectric.Shadows.shadowOf(ask).getLastRequestedPermission().requestedPermissions));
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ASK_PERMISSIONS);
        // The same tap after granting starts the picker instead.
        grid.performItemClick(grid, 0, 0);
        Intent picker = org.robolectric.Shadows.shadowOf(ask).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // A 40×30 JPEG is registered under a content URI, so the screen can read real image bytes
        // when it opens that URI.
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        android.net.Uri picked = android.net.Uri.parse("content://media/external/images/media/7");
        org.robolectric.Shadows.shadowOf(ask.getContentResolver()).registerInputStream(picked,
                new java.io.ByteArrayInputStream(jpeg.toByteArray()));
        // The result carries the URI as its data, as a picker returns a single pick. The grid then
        // holds the picture and the add tile, so it counts 2.
        org.robolectric.Shadows.shadowOf(ask).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(2, grid.getAdapter().getCount());

        // the picture opens in the viewer through a link the viewer can read
        grid.performItemClick(grid, 0, 0);
        android.net.Uri shown = org.robolectric.Shadows.shadowOf(ask).getNextStartedActivity().getData();
        assertEquals("content", shown.getScheme());
        // The viewer's content URI must give back every byte of the picked JPEG.
        try (java.io.InputStream in = ask.getContentResolver().openInputStream(shown)) {
            assertEquals(jpeg.size(), in.readAllBytes().length);
        }

        // an upload the server fails, by its status or by its answer, says so and ends the loading
        ((EditText) ask.findViewById(R.id.describe_et)).setText("名义利率和实际利率怎么换算？");
        // Screens.routes() hands back the server's route map by path. Changes to it take effect on
        // the next request, and the original handler is kept to put back.
        java.util.Map<String, java.util.function.Function<java.util.Map<String, String>, com.google.gson.JsonObject>> routes = Screens.routes();
        java.util.function.Function<java.util.Map<String, String>, com.google.gson.JsonObject> upload = routes.remove("/study/uploadImg");
        submitSeeingTheUploadFail(ask);   // no such path: 404
        // This route answers with an error code, a failure reported in the answer rather than by
        // status.
        routes.put("/study/uploadImg", p -> com.google.gson.JsonParser.parseString("{\"errcode\":1,\"error\":1,\"errmsg\":\"图片格式不支持\"}").getAsJsonObject());
        submitSeeingTheUploadFail(ask);
        // The original upload handler goes back so the next submit can succeed.
        routes.put("/study/uploadImg", upload);

        // The third submit uploads the picture and stores the question.
        ask.findViewById(R.id.submit_btn).performClick();
        // the success note stays 1.3 s, then the screen closes
        Screens.runUntil(ask, 10000, a -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("提交成功"));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1300));
        assertTrue("the ask screen stays open", ask.isFinishing());

        // The new question's thread shows the server's acknowledgement as its first reply.
        Activity details = openAskedQuestion(main, "名义利率和实际利率怎么换算？", "您的问题已经收到，会尽快为您解答，请您耐心等待，谢谢！");
        assertTrue("reached " + details + " " + Screens.texts(details.getWindow().getDecorView()),
                details instanceof com.prisavan.activities.MyQuestionsDetailsActivity
                && showsTexts(details, "名义利率和实际利率怎么换算？", "您的问题已经收到，会尽快为您解答，请您耐心等待，谢谢！"));
        android.widget.ListView thread = details.findViewById(R.id.question_details_lv);
        // The first row is the question itself, with its one picture in reply_pics_ll.
        assertEquals(1, ((ViewGroup) thread.getChildAt(0).findViewById(R.id.reply_pics_ll)).getChildCount());
    }

    /** A picture over the size limit, or one that does not decode, is reported by its place and nothing is sent. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aPictureTooLargeOrUnreadableIsReportedAndTheQuestionNotSent() throws Exception {
        Activity ask = openAsk(signInWithPassword());
        // Granting the permissions first means the first tap on the add tile starts the picker
        // directly.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ASK_PERMISSIONS);
        android.widget.GridView grid = ask.findViewById(R.id.pic_view_mgv);
        grid.performItemClick(grid, 0, 0);
        Intent picker = org.robolectric.Shadows.shadowOf(ask).getNextStartedActivity();
        java.io.ByteArrayOutputStream large = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, large);
        // The padding comes after complete JPEG data, so this picture fails on its size and not on
        // its format.
        large.write(new byte[10_500_000]);   // a camera's photo of 10.5 MB
        android.net.Uri largeUri = android.net.Uri.parse("content://media/external/images/media/8");
        android.net.Uri brokenUri = android.net.Uri.parse("content://media/external/images/media/9");
        org.robolectric.Shadows.shadowOf(ask.getContentResolver()).registerInputStream(largeUri, new java.io.ByteArrayInputStream(large.toByteArray()));
        org.robolectric.Shadows.shadowOf(ask.getContentResolver()).registerInputStream(brokenUri,
                new java.io.ByteArrayInputStream("not a picture".getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        // Two URIs in the ClipData play a multiple pick. With the add tile that makes three items
        // in the grid.
        android.content.ClipData both = android.content.ClipData.newRawUri("", largeUri);
        both.addItem(new android.content.ClipData.Item(brokenUri));
        Intent picked = new Intent();
        picked.setClipData(both);
        org.robolectric.Shadows.shadowOf(ask).receiveResult(picker, Activity.RESULT_OK, picked);
        assertEquals(3, grid.getAdapter().getCount());

        ((EditText) ask.findViewById(R.id.describe_et)).setText("名义利率和实际利率怎么换算？");
        ask.findViewById(R.id.submit_btn).performClick();
        Screens.runUntil(ask, 10000, a -> toastShows("1"));   // the second picture's place, shown for a picture with no bytes to send
        assertTrue(toastShows("1"));
        // showedToast looks at every toast shown in the test, so the size message counts even if a
        // later toast replaced it.
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("1张图片过大，无法上传，请重新选择！"));
        // The screen still open shows that nothing was sent.
        assertFalse("the question was sent", ask.isFinishing());
    }
}
