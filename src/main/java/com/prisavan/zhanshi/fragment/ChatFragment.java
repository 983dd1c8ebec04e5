/*
 * Builds the chat tab's view from its arguments: the title, a time range joined with " - ", and an
 * input prompt. The prompt's text and enabled state depend on whether the room is live and not a
 * preview. Messages are kept in this fragment as string arrays and shown by an inner adapter that
 * reads that list directly. The input row's result comes back through onActivityResult into
 * addMessage. addMessage appends the message and refreshes the list and the empty hint.
 */
package com.prisavan.zhanshi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.activities.ChatLiveActivity;
import com.prisavan.fragments.BaseFragmentNew;

import java.util.ArrayList;
import java.util.List;

import util.DateUtils;

/**
 * Chat tab of the live room: the room's title and times, and the messages said in this room.
 * While the class is live, "say something" opens ChatLiveActivity, whose "msg" result is added to
 * the list under the viewer's nickname; replays and previews only show the list.
 * Arguments: "isLive", "isLivePreview", "liveNickName", "title", "begintime", "endtime"
 * (and the room's "roomid", "channelnumber", "livesource", "icon").
 */
public class ChatFragment extends BaseFragmentNew {

    /**
     * Request code that onActivityResult matches to pick out the input screen's result.
     */
    private static final int REQUEST_CHAT_INPUT = 1;

    /**
     * Each entry is {name, content, time}, which MessageAdapter reads at indices 0, 1 and 2.
     */
    private final List<String[]> messages = new ArrayList<>();
    private MessageAdapter adapter;
    private ListView messageList;
    private TextView emptyText;
    private String nickName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_chat, container, false);
        // With no arguments an empty Bundle is used, so every flag reads false and every string is
        // null.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // Speaking needs isLive true and isLivePreview false. A live preview has both true and
        // cannot speak.
        boolean canSpeak = args.getBoolean("isLive") && !args.getBoolean("isLivePreview");
        nickName = args.getString("liveNickName");

        TextView titleText = (TextView) view.findViewById(R.id.live_chat_title_tv);
        TextView timeText = (TextView) view.findViewById(R.id.live_chat_time_tv);
        TextView inputText = (TextView) view.findViewById(R.id.live_chat_input_tv);
        emptyText = (TextView) view.findViewById(R.id.live_chat_empty_tv);
        messageList = (ListView) view.findViewById(R.id.live_chat_lv);

        titleText.setText(args.getString("title", ""));
        String begin = args.getString("begintime");
        String end = args.getString("endtime");
        // Shows "begin - end", only begin when end is empty, and nothing when begin is empty even
        // if end is set.
        timeText.setText(TextUtils.isEmpty(begin) ? "" : begin + (TextUtils.isEmpty(end) ? "" : " - " + end));

        adapter = new MessageAdapter();
        messageList.setAdapter(adapter);

        if (canSpeak) {
            inputText.setText("说点什么吧~");
            inputText.setOnClickListener(v ->
                    startActivityForResult(new Intent(context, ChatLiveActivity.class), REQUEST_CHAT_INPUT));
        } else {
            // A preview gets the wait-for-start hint; every other case that cannot speak gets the
            // replay hint.
            inputText.setText(args.getBoolean("isLivePreview") ? "直播开始后可以发言" : "回放不能发言");
            inputText.setEnabled(false);
        }
        updateEmpty();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHAT_INPUT && resultCode == Activity.RESULT_OK && data != null) {
            // Falls back to "我" when no nickname was passed. An empty "msg" extra is dropped by
            // addMessage.
            addMessage(TextUtils.isEmpty(nickName) ? "我" : nickName, data.getStringExtra("msg"));
        }
    }

    /** Adds a message to the end of the list and scrolls to it. */
    public void addMessage(String name, String content) {
        // Null or empty content adds nothing.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // The time is taken when the message is added, from DateUtils.getCurrentTime with the
        // pattern "HH:mm".
        messages.add(new String[]{name, content, DateUtils.getCurrentTime("HH:mm")});
        // Before onCreateView has run, the adapter is null, so the message is only stored and
        // appears once the view is built.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            messageList.setSelection(messages.size() - 1);
            updateEmpty();
        }
    }

    private void updateEmpty() {
        emptyText.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public String[] getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when there is no recycled row to reuse; the three text views are
            // looked up again on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_chat_message, parent, false);
            }
            String[] message = getItem(position);
            TextView nameText = (TextView) convertView.findViewById(R.id.chat_message_name_tv);
            TextView contentText = (TextView) convertView.findViewById(R.id.chat_message_content_tv);
            TextView timeText = (TextView) convertView.findViewById(R.id.chat_message_time_tv);
            nameText.setText(message[0]);
            contentText.setText(message[1]);
            timeText.setText(message[2]);
            return convertView;
        }
    }
}
