package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prisavan.activities.ChapterLessonActivity;
import com.prisavan.activities.ChatLiveActivity;
import com.prisavan.activities.LiveChatRoomActivity;
import com.prisavan.activities.LiveDetailsActivity;
import com.prisavan.activities.LiveEvaluationActivity;
import com.prisavan.activities.LiveHomeActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.MyCourseActivityNew;
import com.prisavan.baijiayun.activity.BJYPlayIntensiveLectureVideoActivityNew;
import com.prisavan.baijiayun.activity.BJYViewVideoAct;
import com.prisavan.baijiayun.activity.BaiJiaYunOfflineVodPlayAct;
import com.prisavan.emojiUtil.EmojiconEditText;
import com.prisavan.exoplayer.ExoVideoView;
import com.prisavan.view.FullRatingBar;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** Live classes: the lesson list and a public class's details, the live room and its chat, the evaluation, and the Baijiayun video screens (a replay, its download, a video goods). */
@Config(qualifiers = "w360dp-h2000dp")
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    private Activity main;

    @Before
    public void setUp() throws Exception {
        App.pendingTab = -1;
        BackendServer.load();
        BackendServer.start();
        // the seed user, who owns course 601 through his order of its goods 7101
        main = Screens.signInWithPassword("13800000001", "pass1234", 20000);
        assertTrue("reached " + main, main instanceof MainActivity);
    }

    private static List<String> texts(Activity a) {
        return Screens.texts(a.getWindow().getDecorView());
    }

    private static JsonArray stored(String list) {
        return ((JsonObject) ReflectionHelpers.getStaticField(BackendServer.class, "store")).getAsJsonArray(list);
    }

    private static Activity liveHome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveHomeActivity.class)
                .putExtra("categoryId", "1200").putExtra("courseId", "601");
        Activity home = Screens.start(LiveHomeActivity.class, intent);
        ListView list = home.findViewById(R.id.act_live_home_live_lesson_listview_fromfindfragment);
        Screens.runUntil(home, 10000, a -> list.getAdapter().getCount() == 3);
        assertEquals(3, list.getChildCount());
        return home;
    }

    /** Job 1: the course's lessons are listed with their state, the live one offered at the top; a public class's details show its teacher and outline. */
    @Test
    public void liveListShowsLessonsByStateAndDetailsShowTeacherAndOutline() {
        Activity home = liveHome();
        List<String> texts = texts(home);
        assertTrue(texts.toString(), texts.containsAll(List.of("施工管理第1讲 进度控制", "已结束",
                "施工管理第2讲 质量控制", "直播中", "施工管理第3讲 合同管理", "待开始", "李老师")));
        assertEquals(View.VISIBLE, home.findViewById(R.id.live_onliving_layout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.live_countdown_layout).getVisibility());

        Activity details = Screens.start(LiveDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LiveDetailsActivity.class).putExtra("liveId", "8001"));
        WebView[] web = new WebView[1];
        Screens.runUntil(details, 10000, a -> (web[0] = a.findViewById(R.id.live_presentation_web)) != null
                && shadowOf(web[0]).getLastLoadDataWithBaseURL() != null && texts(a).containsAll(List.of("一建经济高频考点直播", "1人预约", "已预约")));
        assertNotNull(web[0]);
        texts = texts(details);
        assertTrue(texts.toString(), texts.containsAll(List.of("一建经济高频考点直播", "1人预约", "已预约")));
        String html = shadowOf(web[0]).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("王老师") && html.contains("<li>财务分析</li>"));
    }

    /** Job 4: the rating and advice go to the stand-in, which keeps them; an advice past 200 characters is stopped by the screen. */
    @Test
    public void evaluationIsKeptAndTooLongAdviceIsStopped() {
        Activity evaluation = Screens.start(LiveEvaluationActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LiveEvaluationActivity.class).putExtra("module", "2").putExtra("courseId", "601")
                .putExtra("liveType", "2").putExtra("videoid", "ch8201"));
        for (int id : new int[]{R.id.star1, R.id.star2, R.id.star3, R.id.star5}) {
            ((FullRatingBar) evaluation.findViewById(id)).setRating(id == R.id.star5 ? 5f : 4f);
        }
        TextView advise = evaluation.findViewById(R.id.act_grade_edit);
        advise.setText("好".repeat(201));
        evaluation.findViewById(R.id.submit_layout).performClick();
        Screens.runUntil(evaluation, 1500, a -> false);
        assertFalse(evaluation.isFinishing());
        assertEquals(0, stored("liveEvaluations").size());
        assertTrue(Screens.find(ShadowToast.getLatestToast().getView(), "最多输入200字符哦~") != null);

        advise.setText("讲得很清楚");
        evaluation.findViewById(R.id.submit_layout).performClick();
        Screens.runUntil(evaluation, 10000, Activity::isFinishing);
        assertTrue(evaluation.isFinishing());
        JsonObject kept = stored("liveEvaluations").get(0).getAsJsonObject();
        assertEquals("8,8,8,10,10", kept.get("evaluation").getAsString());
        assertEquals("讲得很清楚", kept.get("advise").getAsString());
        assertEquals("ch8201", kept.get("vid").getAsString());
    }

    /** A push that carries a live channel opens that channel's room once the app has started. */
    @Test
    public void aPushCarryingALiveChannelOpensItsRoom() {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), com.prisavan.loginandregister.SplashActivity.class)
                .putExtra("pageId", "8").putExtra("channelNumber", "ch8201");
        Activity room = SignInTest.restart(push, LiveChatRoomActivity.class);
        assertTrue("reached " + room, room instanceof LiveChatRoomActivity);
        assertEquals("ch8201", room.getIntent().getStringExtra("channelnumber"));
    }

    /** Job 2: tapping the live lesson enters its room with the stand-in's parameters; the chat lists a sent message with emoji; a blank one cannot be sent. */
    @Test
    public void liveRoomChatListsASentMessageAndABlankOneCannotBeSent() throws Exception {
        Activity home = liveHome();
        ListView list = home.findViewById(R.id.act_live_home_live_lesson_listview_fromfindfragment);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity room = Screens.runUntil(home, 10000, a -> a instanceof LiveChatRoomActivity
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue("reached " + room, room instanceof LiveChatRoomActivity);
        TextView input = null;
        long end = System.currentTimeMillis() + 5000;
        while (input == null && System.currentTimeMillis() < end) {
            Screens.runUntil(room, 100, a -> false);
            input = room.findViewById(R.id.live_chat_input_tv);
        }
        assertNotNull(input);
        List<String> texts = texts(room);
        assertTrue(texts.toString(), texts.containsAll(List.of("施工管理第2讲 质量控制", "说点什么吧~")));
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(waiting.getWindow().getDecorView()).contains("直播正在完善中，请耐心等待！"));

        input.performClick();
        Intent started = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(ChatLiveActivity.class.getName(), started.getComponent().getClassName());
        Activity chat = Screens.start(ChatLiveActivity.class, started);
        EmojiconEditText edit = chat.findViewById(R.id.etContent_act_chat_room);
        edit.setText("  😀  ");
        assertEquals(View.GONE, chat.findViewById(R.id.content_send_msg).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.no_content_send_msg).getVisibility());
        edit.setText("老师好😀");
        chat.findViewById(R.id.content_send_msg).performClick();
        assertTrue(chat.isFinishing());
        shadowOf(room).receiveResult(started, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        Screens.runUntil(room, 10000, a -> texts(a).contains("老师好😀"));
        texts = texts(room);
        assertTrue(texts.toString(), texts.contains("老师好😀"));
    }

    /** Another definition chosen in the live room asks the stand-in for the room's parameters again; the room plays their address and stays open. */
    @Test
    public void switchingTheDefinitionInTheLiveRoomPlaysTheAnsweredAddressAndKeepsTheRoomOpen() {
        Activity home = liveHome();
        ListView list = home.findViewById(R.id.act_live_home_live_lesson_listview_fromfindfragment);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity room = Screens.runUntil(home, 10000, a -> a instanceof LiveChatRoomActivity && a.findViewById(R.id.exo_definition) != null);
        assertTrue("reached " + room, room instanceof LiveChatRoomActivity);
        ExoVideoView player = room.findViewById(R.id.exo_video_player);
        room.findViewById(R.id.exo_definition).performClick();
        Screens.runUntil(room, 10000, a -> player.getDownloadUrl() != null);
        assertEquals("rtmp://live.server.example/ch8202", player.getDownloadUrl());
        assertFalse(room.isFinishing());
    }

    /**
     * A user who chose 二级建造师 (no class tab) opens the live lessons without a category
     * (they fall back to the home's exam) and shares the live room of a module 26 lesson: WeChat is
     * handed the page with the home's exam and the course.
     */
    @Test
    public void theLiveRoomOfAUserWithoutAClassTabSharesTheHomesExam() {
        WechatTest.installWeChat();
        TabsTest.chooseExam(main, "二级建造师", com.prisavan.fragments.module.ModuleHomeFragment1.class);
        Activity home = Screens.start(LiveHomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), LiveHomeActivity.class)
                .putExtra("categoryId", "").putExtra("courseId", "601"));
        ListView list = home.findViewById(R.id.act_live_home_live_lesson_listview_fromfindfragment);
        Screens.runUntil(home, 10000, a -> list.getAdapter().getCount() == 3);
        tapRow(list, "施工管理第2讲 质量控制");
        Activity room = Screens.runUntil(home, 10000, a -> a instanceof LiveChatRoomActivity && a.findViewById(R.id.exo_share) != null);
        assertTrue("reached " + room, room instanceof LiveChatRoomActivity);
        room.findViewById(R.id.exo_share).performClick();
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(toWeChat);
        SendMessageToWX.Req req = new SendMessageToWX.Req(toWeChat.getExtras());
        assertEquals("正在直播|二级建造师《施工管理》", req.message.title);
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("&categoryname=二级建造师"));
    }

    /** Taps the list row that shows the text, as a finger on the row does. */
    private static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(text)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + Screens.texts(list));
    }

    /**
     * Lets the main looper's clock run, as that much playing time passing does (and a quarter second
     * more: each frame drawn for a changed time moves the clock on by a few milliseconds).
     */
    private static void play(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000L + 250));
    }

    /**
     * Job 3: a replay of the course's Baijiayun module opens from the chapter list and plays on the
     * Baijiayun player with the id and token the stand-in gives; downloaded, it plays offline and
     * resumes where it was left.
     */
    @Test
    public void replayPlaysOnTheBaijiayunPlayerAndItsDownloadPlaysOffline() {
        String course = "{\"id\":\"601\",\"title\":\"施工管理\"}";
        Activity chapters = Screens.start(ChapterLessonActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChapterLessonActivity.class).putExtra("courseId", "601").putExtra("categoryId", "1200")
                .putExtra("courseListBean", course));
        ListView tree = chapters.findViewById(R.id.classlist_v);
        Screens.runUntil(chapters, 10000, a -> texts(a).contains("施工管理直播回放"));
        tapRow(tree, "施工管理直播回放");
        tapRow(tree, "第一单元 进度与质量");
        tapRow(tree, "施工管理第1讲 进度控制");
        // the video loaded and prepared on mobile data: the player waits on its cover for the user's tap
        Activity video = Screens.runUntil(chapters, 10000, a -> a instanceof BJYViewVideoAct
                && "施工管理第1讲 进度控制".contentEquals(((TextView) a.findViewById(R.id.bjy_title_tv)).getText())
                && a.findViewById(R.id.bjy_loading_ll).getVisibility() == View.GONE);
        assertTrue("reached " + video, video instanceof BJYViewVideoAct);
        video.findViewById(R.id.bjy_center_play_iv).performClick();
        assertTrue(texts(video).toString(), texts(video).containsAll(List.of("施工管理第1讲 进度控制", "00:00:00", "02:00:00")));
        play(3);
        assertTrue(texts(video).toString(), texts(video).contains("00:00:03"));

        video.findViewById(R.id.bjy_download_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_video_tv).performClick();
        android.content.SharedPreferences records = video.getSharedPreferences("download_records", 0);
        Screens.runUntil(video, 10000, a -> records.contains("video_ch8201_path"));
        String file = records.getString("video_ch8201_path", null);
        assertNotNull(file);

        Intent offline = new Intent(RuntimeEnvironment.getApplication(), BaiJiaYunOfflineVodPlayAct.class)
                .putExtra("vid", file).putExtra("title", "施工管理第1讲 进度控制").putExtra("BJYlocal", true);
        Activity player = Screens.start(BaiJiaYunOfflineVodPlayAct.class, offline);
        Screens.runUntil(player, 5000, a -> texts(a).contains("02:00:00"));
        play(5);
        assertTrue(texts(player).toString(), texts(player).containsAll(List.of("施工管理第1讲 进度控制", "00:00:05", "02:00:00")));
        player.onBackPressed();
        assertTrue(player.isFinishing());

        Activity again = Screens.start(BaiJiaYunOfflineVodPlayAct.class, offline);
        Screens.runUntil(again, 10000, a -> texts(a).containsAll(List.of("02:00:00", "00:00:05")));
        assertTrue(texts(again).toString(), texts(again).contains("00:00:05"));
    }

    /**
     * Job 3, a video goods on Baijiayun: the signed-in buyer opens it from My courses; the screen lists
     * the goods' chapters and lessons and plays the first lesson on the Baijiayun player; a lesson
     * tapped in the catalogue plays next.
     */
    @Test
    public void aBoughtVideoGoodsOpensFromMyCoursesAndPlaysItsLessonsOnTheBaijiayunPlayer() {
        BJYPlayIntensiveLectureVideoActivityNew.lecture = null; // static: another test's lecture may be left in it
        // as the goods' "begin study" opens it: the exam and the course of the goods
        Activity courses = Screens.start(MyCourseActivityNew.class, new Intent(RuntimeEnvironment.getApplication(), MyCourseActivityNew.class)
                .putExtra("examId", "1200").putExtra("courseListBean", "{\"id\":\"601\",\"title\":\"施工管理\"}"));
        ListView videos = courses.findViewById(R.id.video_course_rv);
        Screens.runUntil(courses, 10000, a -> texts(a).containsAll(List.of("二建管理精讲班", "去学习")));
        assertTrue(texts(courses).toString(), texts(courses).containsAll(List.of("二建管理精讲班", "去学习")));
        videos.getChildAt(0).performClick();

        // the goods' details and its chapters' lessons come in; the screen shows the catalogue 1.5 s later
        Activity video = Screens.runUntil(courses, 10000, a -> a instanceof BJYPlayIntensiveLectureVideoActivityNew
                && BJYPlayIntensiveLectureVideoActivityNew.lecture != null
                && BJYPlayIntensiveLectureVideoActivityNew.lecture.getFst().get(0).getSnd().size() == 2);
        assertTrue("reached " + video, video instanceof BJYPlayIntensiveLectureVideoActivityNew);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Screens.runUntil(video, 10000, a -> "精讲1 网络计划".contentEquals(((TextView) a.findViewById(R.id.bjy_title_tv)).getText())
                && a.findViewById(R.id.bjy_loading_ll).getVisibility() == View.GONE && a.findViewById(R.id.id_ll_one).getVisibility() == View.GONE
                && texts(a).containsAll(List.of("第一章 施工进度控制", "精讲1 网络计划", "精讲2 横道图")));
        assertEquals(View.GONE, video.findViewById(R.id.id_ll_one).getVisibility());
        assertTrue(texts(video).toString(), texts(video).containsAll(List.of("第一章 施工进度控制", "精讲1 网络计划", "精讲2 横道图")));
        video.findViewById(R.id.bjy_play_iv).performClick();
        play(3);
        assertTrue(texts(video).toString(), texts(video).containsAll(List.of("00:00:03", "00:45:00")));

        tapRow(video.findViewById(R.id.intensive_catalog_elv), "精讲2 横道图");
        Screens.runUntil(video, 10000, a -> "精讲2 横道图".contentEquals(((TextView) a.findViewById(R.id.bjy_title_tv)).getText())
                && texts(a).contains("00:00:00"));
        play(2);
        assertTrue(texts(video).toString(), texts(video).containsAll(List.of("精讲2 横道图", "00:00:02", "00:45:00")));
    }

    /**
     * A user signed in by SMS, without a paid order of the video goods, opens it from My courses and
     * ticks its collect box; opened again the box shows it collected, and once unticked it does not.
     */
    @Test
    public void aVideoGoodsCollectedFromItsScreenShowsCollectedWhenOpenedAgain() {
        Activity sms = Screens.startAgreeing(com.prisavan.loginandregister.ShortMessageLoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.prisavan.loginandregister.ShortMessageLoginActivity.class));
        ((android.widget.EditText) sms.findViewById(R.id.enterNum_et)).setText("13900000002");
        sms.findViewById(R.id.getshortokenter_btn).performClick();
        Screens.refuseWrongCodeThenSignIn(Screens.runUntil(sms, 10000,
                a -> a instanceof com.prisavan.loginandregister.VerificationCodeLoginActivity), "验证码输入错误！");
        Activity courses = Screens.start(MyCourseActivityNew.class, new Intent(RuntimeEnvironment.getApplication(), MyCourseActivityNew.class)
                .putExtra("examId", "1200").putExtra("courseListBean", "{\"id\":\"601\",\"title\":\"施工管理\"}"));
        ListView videos = courses.findViewById(R.id.video_course_rv);
        Screens.runUntil(courses, 10000, a -> texts(a).contains("二建管理精讲班"));
        for (boolean collect : new boolean[]{true, false}) {
            BJYPlayIntensiveLectureVideoActivityNew.lecture = null;
            videos.getChildAt(0).performClick();
            Activity video = Screens.runUntil(courses, 10000, a -> a instanceof BJYPlayIntensiveLectureVideoActivityNew
                    && BJYPlayIntensiveLectureVideoActivityNew.lecture != null);
            android.widget.CheckBox box = video.findViewById(R.id.collection_cb);
            assertEquals(!collect, box.isChecked());
            box.performClick();
            String done = collect ? "收藏成功" : "取消成功";
            Screens.runUntil(video, 5000, a -> toastShows(done));
            assertTrue(done, toastShows(done));
            video.finish();
        }
        BJYPlayIntensiveLectureVideoActivityNew.lecture = null;
        videos.getChildAt(0).performClick();
        Activity video = Screens.runUntil(courses, 10000, a -> a instanceof BJYPlayIntensiveLectureVideoActivityNew
                && BJYPlayIntensiveLectureVideoActivityNew.lecture != null);
        assertFalse(((android.widget.CheckBox) video.findViewById(R.id.collection_cb)).isChecked());
    }

    private static boolean toastShows(String text) {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast != null && toast.getView() != null && Screens.find(toast.getView(), text) != null;
    }

    /** A user without a paid order of the video goods sees its catalogue and the buy bar; nothing plays and a lesson tapped is refused. */
    @Test
    public void aVideoGoodsNotBoughtShowsTheBuyBarAndPlaysNothing() {
        assertTrue(Screens.signInOneTap(20000, a -> a instanceof MainActivity) instanceof MainActivity);
        BJYPlayIntensiveLectureVideoActivityNew.lecture = null;
        Activity video = Screens.start(BJYPlayIntensiveLectureVideoActivityNew.class, new Intent(RuntimeEnvironment.getApplication(),
                BJYPlayIntensiveLectureVideoActivityNew.class).putExtra("videoProductID", "7101").putExtra("courseId", "601").putExtra("grade", "2"));
        Screens.runUntil(video, 10000, a -> BJYPlayIntensiveLectureVideoActivityNew.lecture != null
                && BJYPlayIntensiveLectureVideoActivityNew.lecture.getFst().get(0).getSnd().size() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Screens.runUntil(video, 10000, a -> a.findViewById(R.id.id_ll_one).getVisibility() == View.VISIBLE
                && texts(a).containsAll(List.of("精讲1 网络计划", "精讲2 横道图", "立即购买")));
        assertEquals(View.VISIBLE, video.findViewById(R.id.id_ll_one).getVisibility());
        assertTrue(texts(video).toString(), texts(video).containsAll(List.of("精讲1 网络计划", "精讲2 横道图", "立即购买")));
        tapRow(video.findViewById(R.id.intensive_catalog_elv), "精讲2 横道图");
        assertEquals("暂未购买此视频，请先购买！", ShadowToast.getTextOfLatestToast());
        Screens.runUntil(video, 1000, a -> false);
        assertEquals("", ((TextView) video.findViewById(R.id.bjy_title_tv)).getText().toString());
    }
}
