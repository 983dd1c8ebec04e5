package com.prisavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prisavan.activities.ChatLiveActivity;
import com.prisavan.activities.LiveChatRoomActivity;
import com.prisavan.activities.LiveDetailsActivity;
import com.prisavan.activities.LiveEvaluationActivity;
import com.prisavan.activities.LiveHomeActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.emojiUtil.EmojiconEditText;
import com.prisavan.view.FullRatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Issue 11: live classes: the lesson list and a public class's details, the live room and its chat, the evaluation. */
@Config(qualifiers = "w360dp-h2000dp")
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    @Before
    public void setUp() throws Exception {
        App.pendingTab = -1;
        BackendServer.load();
        BackendServer.start();
        Activity main = Screens.signInOneTap(20000, a -> a instanceof MainActivity);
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
        Screens.runUntil(details, 10000, a -> (web[0] = a.findViewById(R.id.live_presentation_web)) != null);
        assertNotNull(web[0]);
        texts = texts(details);
        assertTrue(texts.toString(), texts.containsAll(List.of("一建经济高频考点直播", "1人预约", "立即预约")));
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
        assertTrue(Screens.texts(ShadowToast.getLatestToast().getView()).contains("最多输入200字符哦~"));

        advise.setText("讲得很清楚");
        evaluation.findViewById(R.id.submit_layout).performClick();
        Screens.runUntil(evaluation, 10000, Activity::isFinishing);
        assertTrue(evaluation.isFinishing());
        JsonObject kept = stored("liveEvaluations").get(0).getAsJsonObject();
        assertEquals("8,8,8,10,10", kept.get("evaluation").getAsString());
        assertEquals("讲得很清楚", kept.get("advise").getAsString());
        assertEquals("ch8201", kept.get("vid").getAsString());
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
        // the one-tap user has no nickname yet: the room asks for one; "取消" goes on with the stored one
        AlertDialog nickname = (AlertDialog) ShadowDialog.getLatestDialog();
        nickname.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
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
        Screens.runUntil(room, 500, a -> false);
        texts = texts(room);
        assertTrue(texts.toString(), texts.contains("老师好😀"));
    }
}
