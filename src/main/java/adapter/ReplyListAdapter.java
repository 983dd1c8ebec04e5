/*
 * Keeps a question's conversation as one ordered row list and draws each row with one of four
 * layouts. setData and setDataWithFooter rebuild the rows from scratch. addReply, addReplies,
 * markClosed, markCompleted and addRating append to the end, and every call redraws.
 * getItemViewType classifies a row by its class and fields, and getView uses that type to pick the
 * layout. Rating rows go to bindRating, and message rows go to bindPictures for their images. Rows
 * themselves are not clickable; only pictures inside messages report taps, through
 * OnImageClickListener.
 */
package adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.QuestionDetailsList;
import com.prisavan.bean.TiWenStar;

import util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 提问详情的对话列表。行有四种：提问者（workerid "-1"）、答疑老师、评分（starRank > 0）和
 * 居中的状态提示（问题已结束 / 已关闭 / 已完成）。
 */
public class ReplyListAdapter extends BaseAdapter {

    /** 点了某条对话里的图片 */
    public interface OnImageClickListener {
        /**
         * Receives the tapped image view and the whole message it belongs to, not which picture of
         * that message was tapped.
         */
        void onImageClick(View view, QuestionDetailsList item);
    }

    /**
     * Types run 0 to 3, the range getViewTypeCount promises to ListView.
     */
    private static final int TYPE_ASKER = 0;
    private static final int TYPE_TEACHER = 1;
    private static final int TYPE_RATING = 2;
    private static final int TYPE_STATUS = 3;

    /** QuestionDetailsList 为对话，String 为状态提示 */
    private final List<Object> rows = new ArrayList<>();
    /**
     * One tag list serves the whole adapter, so every rating row shows the selected tags from the
     * latest list passed in.
     */
    private List<TiWenStar> ratingTags;
    /**
     * Read at tap time, so it can be set after rows are built.
     */
    private OnImageClickListener onImageClickListener;

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.onImageClickListener = listener;
    }

    /** 对话列表；statusShown 时在末尾提示问题已结束 */
    public void setData(List<QuestionDetailsList> list, boolean statusShown) {
        // Passing no footer and no tags also clears ratingTags.
        setDataWithFooter(list, statusShown, null, null);
    }

    /** 对话列表后再接一条投诉或评分记录；tags 为评分的标签 */
    public void setDataWithFooter(List<QuestionDetailsList> list, boolean statusShown,
                                  QuestionDetailsList footer, List<TiWenStar> tags) {
        // Rows always go in this order: messages, then the ended notice, then the footer.
        rows.clear();
        if (list != null) {
            rows.addAll(list);
        }
        if (statusShown) {
            rows.add("本次答疑已结束");
        }
        if (footer != null) {
            rows.add(footer);
        }
        // Replaced even when null, which hides the tags on every rating row.
        ratingTags = tags;
        notifyDataSetChanged();
    }

    public void addReply(QuestionDetailsList reply) {
        if (reply != null) {
            rows.add(reply);
        }
        // Redraws even when reply is null and nothing was added.
        notifyDataSetChanged();
    }

    /** 追问及随后的自动回复；为 null 的条目跳过 */
    public void addReplies(QuestionDetailsList... replies) {
        for (QuestionDetailsList reply : replies) {
            if (reply != null) {
                rows.add(reply);
            }
        }
        notifyDataSetChanged();
    }

    public void markClosed() {
        // Appended to the end with no check for a notice already there.
        rows.add("您已关闭该问题");
        notifyDataSetChanged();
    }

    public void markCompleted() {
        rows.add("您已确认问题解决");
        notifyDataSetChanged();
    }

    /** 刚提交的评分：星级、选中的标签和评价内容 */
    public void addRating(int starRank, List<TiWenStar> tags, String description) {
        // The row is typed by starRank alone: above 0 makes it a rating row, while 0 or less would
        // not.
        QuestionDetailsList rating = new QuestionDetailsList();
        rating.setStarRank(starRank);
        rating.setReply_content(description);
        // Stamped with the device's current time through DateUtils.getCurrentTime.
        rating.setAddtime(DateUtils.getCurrentTime());
        rows.add(rating);
        ratingTags = tags;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // With four types, ListView passes a convertView only into a row of the same type, so
        // getView can reuse it without checking its layout.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        Object row = rows.get(position);
        // Strings are checked first, before the cast below.
        if (row instanceof String) {
            return TYPE_STATUS;
        }
        QuestionDetailsList item = (QuestionDetailsList) row;
        // The rating check comes before workerid, so any row with starRank above 0 is drawn as a
        // rating whoever wrote it.
        if (item.getStarRank() > 0) {
            return TYPE_RATING;
        }
        // workerid "-1" marks the asker. Any other value, null included, means a teacher.
        return "-1".equals(item.getWorkerid()) ? TYPE_ASKER : TYPE_TEACHER;
    }

    @Override
    public boolean isEnabled(int position) {
        // No row is selectable or clickable; picture taps come only from each image's own
        // listener.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // Uses the parent's context, since the adapter stores none.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (type == TYPE_STATUS) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_reply_status, parent, false);
            }
            TextView statusText = (TextView) convertView.findViewById(R.id.reply_status_tv);
            statusText.setText((String) rows.get(position));
            return convertView;
        }
        QuestionDetailsList item = (QuestionDetailsList) rows.get(position);
        if (type == TYPE_RATING) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_reply_rating, parent, false);
            }
            bindRating(convertView, item);
            return convertView;
        }
        if (convertView == null) {
            convertView = inflater.inflate(type == TYPE_ASKER ? R.layout.item_reply_asker : R.layout.item_reply_teacher, parent, false);
        }
        TextView nameText = (TextView) convertView.findViewById(R.id.reply_name_tv);
        TextView contentText = (TextView) convertView.findViewById(R.id.reply_content_tv);
        TextView timeText = (TextView) convertView.findViewById(R.id.reply_time_tv);
        LinearLayout picsLayout = (LinearLayout) convertView.findViewById(R.id.reply_pics_ll);
        nameText.setText(type == TYPE_ASKER ? item.getUsername() : item.getWorkername());
        contentText.setText(item.getReply_content());
        // Empty content hides the text, so picture-only messages leave no blank line.
        contentText.setVisibility(TextUtils.isEmpty(item.getReply_content()) ? View.GONE : View.VISIBLE);
        timeText.setText(item.getAddtime());
        bindPictures(picsLayout, item);
        return convertView;
    }

    private void bindRating(View view, QuestionDetailsList item) {
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.reply_rating_bar);
        TextView tagsText = (TextView) view.findViewById(R.id.reply_rating_tags_tv);
        TextView contentText = (TextView) view.findViewById(R.id.reply_rating_content_tv);
        TextView timeText = (TextView) view.findViewById(R.id.reply_time_tv);
        ratingBar.setRating(item.getStarRank());
        StringBuilder tags = new StringBuilder();
        if (ratingTags != null) {
            for (TiWenStar tag : ratingTags) {
                // Only selected tags are joined, two spaces apart: selected tags A and B give "A
                // B".
                if (tag.isSelected()) {
                    if (tags.length() > 0) {
                        tags.append("  ");
                    }
                    tags.append(tag.getEvaluate());
                }
            }
        }
        tagsText.setText(tags);
        // With no selected tags, the tag line is hidden.
        tagsText.setVisibility(tags.length() == 0 ? View.GONE : View.VISIBLE);
        contentText.setText(item.getReply_content());
        contentText.setVisibility(TextUtils.isEmpty(item.getReply_content()) ? View.GONE : View.VISIBLE);
        timeText.setText(item.getAddtime());
    }

    private void bindPictures(LinearLayout picsLayout, final QuestionDetailsList item) {
        // Cleared first, because a recycled row still holds the images of the message it showed
        // before.
        picsLayout.removeAllViews();
        String[] urls = item.getPicUrls();
        if (urls == null || urls.length == 0) {
            picsLayout.setVisibility(View.GONE);
            return;
        }
        picsLayout.setVisibility(View.VISIBLE);
        // Pictures are 80dp squares with a 6dp right margin, converted to pixels by density: at
        // density 3 that is 240px and 18px.
        int size = (int) (80 * picsLayout.getResources().getDisplayMetrics().density);
        int margin = (int) (6 * picsLayout.getResources().getDisplayMetrics().density);
        for (String url : urls) {
            NetworkImageView image = new NetworkImageView(picsLayout.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = margin;
            image.setLayoutParams(params);
            image.setScaleType(NetworkImageView.ScaleType.CENTER_CROP);
            // The same image shows while loading and on failure.
            image.setDefaultImageResId(R.mipmap.default_error);
            image.setErrorImageResId(R.mipmap.default_error);
            image.setImageUrl(url, App.imageLoader);
            // Each listener captures the row's item, so every picture of a message reports the
            // same item.
            image.setOnClickListener(v -> {
                if (onImageClickListener != null) {
                    onImageClickListener.onImageClick(v, item);
                }
            });
            picsLayout.addView(image);
        }
    }
}
