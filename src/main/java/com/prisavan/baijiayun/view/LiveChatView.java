/*
 * Shows a scrolling list of chat lines above a tappable input label, and tapping the label starts
 * BaiJiaYunChatDialogActivity unless the flag below is already set. The only link between the
 * dialog and a view is the static field: every constructor stores its view there, so code with no
 * reference can reach the newest view and call sendMessage. That method appends to the shared
 * list, refreshes the adapter and scrolls to the bottom.
 */
package com.prisavan.baijiayun.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.baijiayun.activity.BaiJiaYunChatDialogActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat of a Baijiayun room: the messages said, and "say something", which opens
 * BaiJiaYunChatDialogActivity (once at a time). The dialog sends through the view last made.
 */
public class LiveChatView extends FrameLayout {

    /**
     * Each constructor call overwrites this, so it always refers to the most recently built view,
     * even if that view is no longer on screen.
     */
    public static LiveChatView instance;

    /** Set while the input dialog is open, so a second tap does not open another. */
    public boolean chatDialogShowing;

    /**
     * This is the backing list handed to the adapter below. The adapter shows this same list, so
     * code here changes the list directly and then notifies the adapter.
     */
    private final List<String> messages = new ArrayList<>();
    private final ArrayAdapter<String> adapter;
    private final ListView messageList;

    public LiveChatView(Context context) {
        this(context, null);
    }

    public LiveChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        instance = this;
        // With attachToRoot true, the layout's views become children of this FrameLayout and
        // inflate returns this view, so the lookups below search its own children.
        View root = LayoutInflater.from(context).inflate(R.layout.view_bjy_live_chat, this, true);
        messageList = (ListView) root.findViewById(R.id.bjy_chat_lv);
        TextView inputText = (TextView) root.findViewById(R.id.bjy_chat_input_tv);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, messages);
        messageList.setAdapter(adapter);
        inputText.setOnClickListener(v -> {
            // Only this class sets the flag, and only to true; while it stays true, further taps
            // do nothing.
            if (!chatDialogShowing) {
                chatDialogShowing = true;
                getContext().startActivity(new Intent(getContext(), BaiJiaYunChatDialogActivity.class));
            }
        });
    }

    /** Adds the viewer's message to the room's chat. */
    public void sendMessage(String message) {
        // Appending to the list goes around the adapter, which is why notifyDataSetChanged must
        // follow; without it the ListView keeps showing the old rows.
        messages.add(message);
        adapter.notifyDataSetChanged();
        // The list cannot be empty here, so the index is valid: after the fourth message the size
        // is 4 and row 3, the newest, is selected.
        messageList.setSelection(messages.size() - 1);
    }
}
