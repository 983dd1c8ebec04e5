/*
 * Shows a rating popup for one question. The rating bar feeds showTags, which rebuilds the tag row
 * for the rating rounded up and enables submit only above zero. submit joins the selected tag
 * texts with '|' and sends them with the session, uid, orderid, whole-star rank and trimmed
 * comment through HttpRequestHelper. On errcode 0 it closes and hands the rating, a copy of the
 * tags and the text to the listener; otherwise it shows the server's errmsg or a fallback. The
 * tags list is shared by showTags and submit and always holds only the tags of the current star
 * count.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.MyQuestions;
import com.prisavan.bean.TiWenStar;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.HttpRequestHelper;

/**
 * Bottom popup to rate the teacher's answer to a question: stars, tags that fit the stars, and a
 * comment. Submitting sends the rating of the question ("orderid") to the server and tells the
 * CommentListener.
 */
public class CommentPopupWindow {

    /**
     * Called only after the server reports errcode 0. The list holds every offered tag, selected
     * or not, each carrying its own selected flag.
     */
    public interface CommentListener {
        void onRatingSubmitted(float rating, List<TiWenStar> list, String des);
    }

    private final PopupWindow popup;
    private final MyQuestions.ListBean question;
    private final Context context;
    private final FullRatingBar ratingBar;
    private final LinearLayout tagsLayout;
    private final EditText contentEdit;
    private final TextView submitText;
    /**
     * Cleared whenever the star count changes, so selections made under an earlier rating are
     * lost.
     */
    private final List<TiWenStar> tags = new ArrayList<>();
    private CommentListener commentListener;

    public CommentPopupWindow(MyQuestions.ListBean question, Context context) {
        View view = View.inflate(context, R.layout.popup_question_comment, null);
        popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.question = question;
        this.context = context;

        ratingBar = (FullRatingBar) view.findViewById(R.id.comment_rating_bar);
        tagsLayout = (LinearLayout) view.findViewById(R.id.comment_tags_layout);
        contentEdit = (EditText) view.findViewById(R.id.comment_content_et);
        submitText = (TextView) view.findViewById(R.id.comment_submit_tv);
        TextView cancelText = (TextView) view.findViewById(R.id.comment_cancel_tv);

        // Half stars are rounded up, so 2.5 becomes 3 and shows the neutral tags.
        ratingBar.setOnRatingChangeListener(rating -> showTags((int) Math.ceil(rating)));
        cancelText.setOnClickListener(v -> dismiss());
        submitText.setOnClickListener(v -> submit());
        // Starts with no tags and a disabled submit until a star is chosen.
        showTags(0);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popup.showAtLocation(parent, gravity, x, y);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popup.setOnDismissListener(listener);
    }

    private void dismiss() {
        popup.dismiss();
    }

    public void setCommentListener(CommentListener commentListener) {
        this.commentListener = commentListener;
    }

    /** The tags offered for a star count: praise for 4–5, neutral for 3, criticism for 1–2. */
    private void showTags(int star) {
        tags.clear();
        String[] names;
        if (star >= 4) {
            names = new String[]{"回答及时", "讲解清晰", "解题专业", "态度很好"};
        } else if (star == 3) {
            names = new String[]{"讲解一般", "逻辑还行", "回答一般", "态度一般"};
        } else if (star >= 1) {
            names = new String[]{"答非所问", "逻辑混乱", "回答延迟", "态度不好"};
        } else {
            // A star count of zero or less offers no tags.
            names = new String[0];
        }
        tagsLayout.removeAllViews();
        for (String name : names) {
            final TiWenStar tag = new TiWenStar(name, false);
            tags.add(tag);
            TextView tagText = (TextView) View.inflate(context, R.layout.item_comment_tag, null);
            tagText.setText(name);
            // Each tap toggles the model flag and copies it to the view's selected state, so the
            // flag sent on submit always matches what is shown.
            tagText.setOnClickListener(v -> {
                tag.setSelected(!tag.isSelected());
                v.setSelected(tag.isSelected());
            });
            // Zero width with weight 1 splits the row evenly among the four tags.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            tagsLayout.addView(tagText, params);
        }
        submitText.setEnabled(star > 0);
    }

    private void submit() {
        final float rating = ratingBar.getRating();
        // A zero rating is rejected here as well as through the disabled button.
        if (rating <= 0) {
            Toast.makeText(context, "请先评分", Toast.LENGTH_SHORT).show();
            return;
        }
        StringBuilder judge = new StringBuilder();
        for (TiWenStar tag : tags) {
            if (tag.isSelected()) {
                // The separator goes only between entries, so two picks give "A|B" and none give
                // an empty string.
                if (judge.length() > 0) {
                    judge.append('|');
                }
                judge.append(tag.getEvaluate());
            }
        }
        final String content = contentEdit.getText().toString().trim();
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("uid", App.getUser(context).getUid());
        params.put("orderid", question.getOrderid());
        // The server gets whole stars, so 3.5 is sent as "4".
        params.put("starrank", String.valueOf((int) Math.ceil(rating)));
        params.put("judge", judge.toString());
        params.put("content", content);
        // Disabled while the request is in flight so a second tap cannot send it again; both
        // callbacks enable it again.
        submitText.setEnabled(false);
        HttpRequestHelper.request(context, "CommentPopupWindow", App.baseUrl + "/study/evaluateConversation",
                "【新官网学习中心】评价提问", params, response -> {
                    submitText.setEnabled(true);
                    // A response that fails to parse becomes null and is treated as a failure with
                    // the fallback message.
                    JSONObject json = parse(response);
                    if (json != null && json.optInt("errcode") == 0) {
                        dismiss();
                        if (commentListener != null) {
                            // Passes a copy so a later showTags, which clears tags, cannot empty
                            // the listener's list.
                            commentListener.onRatingSubmitted(rating, new ArrayList<>(tags), content);
                        }
                    } else {
                        String msg = json == null ? "" : json.optString("errmsg");
                        Toast.makeText(context, TextUtils.isEmpty(msg) ? "评价失败" : msg, Toast.LENGTH_SHORT).show();
                    }
                }, error -> {
                    submitText.setEnabled(true);
                    Toast.makeText(context, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * Any parse error yields null instead of throwing.
     */
    private static JSONObject parse(String response) {
        try {
            return new JSONObject(response);
        } catch (Exception e) {
            return null;
        }
    }
}
