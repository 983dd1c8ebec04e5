/*
 * Flattens a tree of TreePoint nodes into list rows by keeping visiblePoints, a filtered copy of
 * the page's ordered node list that holds only nodes whose ancestors, reached through pointMap,
 * are all expanded. The page owns points and pointMap and may change them at any time.
 * visiblePoints is rebuilt in the constructor, in every getCount and in notifyDataSetChanged, so
 * it stays in step with them. A row click goes through onItemClick: inner nodes toggle their
 * expand flag and store it in preferences. Lesson nodes check the buy and free flags, may ask the
 * server to confirm a free video, then fetch the module's video source before a player opens.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.ViewVideoAct;
import com.prisavan.baijiayun.activity.BJYViewVideoAct;
import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.bean.TreePoint;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tree.TreePointUtils;
import util.HttpRequestHelper;
import util.NetworkUtils;
import util.PrefsHelper;

/**
 * 章节课的三级树（章 / 节 / 课）平铺成列表：只显示祖先都已展开的节点。
 * 点章、节展开或收起（展开的章、节记在 "parentPoint" 文件里，下次进入时恢复）；点课播放视频。
 * 节点列表和 id→节点表由页面构建并排好序，页面改动后调用 notifyDataSetChanged。
 */
public class ChapterTreeAdapter extends BaseAdapter {

    private static final String TAG = "ChapterTreeAdapter";

    /**
     * Sent as the type and module parameters of the two requests and passed on to the player.
     */
    private final String module;
    private final Activity activity;
    private final List<TreePoint> points;
    private final HashMap<String, TreePoint> pointMap;
    private final String courseId;
    /**
     * Serialised to JSON in full and handed to the player page.
     */
    private final ChaptersAndLessons chaptersAndLessons;
    private final PrefsHelper parentPrefs;
    /**
     * The rows shown in the list, in the same order as points; positions given to getView and
     * onItemClick index this list.
     */
    private final List<TreePoint> visiblePoints = new ArrayList<>();

    public ChapterTreeAdapter(String module, Activity activity, List<TreePoint> points,
                              HashMap<String, TreePoint> pointMap, String courseId,
                              ChaptersAndLessons chaptersAndLessons, PrefsHelper parentPrefs) {
        this.module = module;
        this.activity = activity;
        this.points = points;
        this.pointMap = pointMap;
        this.courseId = courseId;
        this.chaptersAndLessons = chaptersAndLessons;
        // The page may hand over its preferences before it has created them.
        this.parentPrefs = parentPrefs != null ? parentPrefs : new PrefsHelper(activity, "parentPoint", 0);
        collectVisible();
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds before notifying, so the views read the new visible list.
        collectVisible();
        super.notifyDataSetChanged();
    }

    private void collectVisible() {
        visiblePoints.clear();
        for (TreePoint point : points) {
            if (isShown(point)) {
                visiblePoints.add(point);
            }
        }
    }

    /** 所有祖先都展开的节点才显示 */
    private boolean isShown(TreePoint point) {
        // A node whose parent id has no map entry counts as top level; a lesson under a collapsed
        // section of an expanded chapter stops at the section and stays hidden.
        TreePoint parent = pointMap.get(point.getPARENTID());
        while (parent != null) {
            if (!parent.isExpand()) {
                return false;
            }
            parent = pointMap.get(parent.getPARENTID());
        }
        return true;
    }

    /** 列表第 position 行被点击 */
    public void onItemClick(int position) {
        // Only nodes without a lesson toggle; lesson rows go straight to playback.
        TreePoint point = visiblePoints.get(position);
        if (point.getLesson() != null) {
            playLesson(point.getLesson());
            return;
        }
        // The flag lives on the shared node, so the page's own list sees the change too.
        point.setExpand(!point.isExpand());
        // The expanded chapter goes under "parentPoint" and the expanded section under
        // "parentPoint1"; collapsing clears the key. Both course id spellings are written because
        // the two pages that restore the tree read different ones.
        String key = TreePointUtils.getLevel(point, pointMap) == 0 ? "parentPoint" : "parentPoint1";
        PrefsHelper.PrefsEditor editor = parentPrefs.edit();
        if (point.isExpand()) {
            editor.putString(key, point.getID());
        } else {
            // Only one chapter id and one section id are stored, so expanding another node of the
            // same level overwrites the stored one.
            editor.remove(key);
        }
        editor.putString("courseId", courseId).putString("courseid", courseId).apply();
        // Rebuilds visiblePoints so the children appear or vanish at once.
        notifyDataSetChanged();
    }

    private void playLesson(ChaptersAndLessons.ListBean.OnelistBean.TwolistBean lesson) {
        // A bought lesson opens directly even when it is also free, so the server check runs only
        // for free lessons that are not bought.
        if ("1".equals(lesson.getIsbuy())) {
            openPlayer(lesson.getVid());
        } else if ("1".equals(lesson.getIsfree())) {
            checkFreeVideo(lesson.getVid());
        } else {
            Toast.makeText(activity, "购买后才能观看该课程", Toast.LENGTH_SHORT).show();
        }
    }

    /** 免费课先向服务器确认可看（errcode 0），20003 为登录过期 */
    private void checkFreeVideo(final String vid) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getUser(activity).getUid());
        params.put("sessionid", App.getUser(activity).getSessionid());
        params.put("vid", vid);
        params.put("type", module);
        params.put("courseid", courseId);
        params.put("market", App.market);
        params.put("definition", "ld");
        params.put("ip", NetworkUtils.getIpAddress());
        HttpRequestHelper.request(activity, TAG, App.baseUrl + "/video/getvideocode", "【动态视频】获取视频地址", params,
                response -> {
                    try {
                        int code = new JSONObject(response).optInt("errcode");
                        // Any other code, or a reply that is not JSON, ends silently with no
                        // player and no message.
                        if (code == 0) {
                            openPlayer(vid);
                        } else if (code == 20003) {
                            Toast.makeText(activity, "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show());
    }

    /** 按模块的视频源打开播放页：1 普通播放器，3 百家云 */
    private void openPlayer(final String vid) {
        Map<String, String> params = new HashMap<>();
        params.put("module", module);
        params.put("courseid", courseId);
        HttpRequestHelper.request(activity, TAG, App.baseUrl + "/video/getModuleVideoSource",
                "【班级】根据模块ID获取视频模块视频源", params, response -> {
                    // Stays 0 when the reply cannot be parsed, and 0 matches no player below.
                    int source = 0;
                    try {
                        source = new JSONObject(response).optInt("videosource");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Source 3 opens BJYViewVideoAct, 1 opens ViewVideoAct, and any other value
                    // opens nothing and shows no message.
                    Class<?> player = source == 3 ? BJYViewVideoAct.class : source == 1 ? ViewVideoAct.class : null;
                    if (player == null) {
                        return;
                    }
                    Intent intent = new Intent(activity, player);
                    intent.putExtra("chaptersAndLessons", new Gson().toJson(chaptersAndLessons));
                    // The lesson's vid travels under the key "kpid", next to the serialised tree.
                    intent.putExtra("kpid", vid);
                    intent.putExtra("module", module);
                    intent.putExtra("title", "章节课");
                    intent.putExtra("isUnit", true);
                    intent.putExtra("courseId", courseId);
                    activity.startActivity(intent);
                }, error -> Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show());
    }

    @Override
    public int getCount() {
        // The page fills the node list after it makes the adapter, so the list is read afresh.
        collectVisible();
        return visiblePoints.size();
    }

    @Override
    public TreePoint getItem(int position) {
        return visiblePoints.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_chapter_tree, parent, false);
            holder = new ViewHolder();
            holder.arrowImage = (ImageView) convertView.findViewById(R.id.chapter_tree_arrow_iv);
            holder.titleText = (TextView) convertView.findViewById(R.id.chapter_tree_title_tv);
            holder.tagText = (TextView) convertView.findViewById(R.id.chapter_tree_tag_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TreePoint point = visiblePoints.get(position);
        // For example, a level 2 node on a screen of density 3 gets (16 + 2 × 16) × 3 = 144 px of
        // left padding; the other paddings are kept.
        int level = TreePointUtils.getLevel(point, pointMap);
        float density = activity.getResources().getDisplayMetrics().density;
        convertView.setPadding((int) ((16 + level * 16) * density), convertView.getPaddingTop(),
                convertView.getPaddingRight(), convertView.getPaddingBottom());
        holder.titleText.setText(point.getNNAME());
        ChaptersAndLessons.ListBean.OnelistBean.TwolistBean lesson = point.getLesson();
        if (lesson == null) {
            // Inner nodes show an arrow that follows their expand flag, and no tag.
            holder.arrowImage.setVisibility(View.VISIBLE);
            holder.arrowImage.setImageResource(point.isExpand() ? R.drawable.chapter_arrow_down : R.drawable.chapter_arrow_right);
            holder.tagText.setVisibility(View.GONE);
        } else {
            // INVISIBLE rather than GONE keeps the arrow's space in the row.
            holder.arrowImage.setVisibility(View.INVISIBLE);
            // Bought lessons carry no tag; the others are tagged as free or not bought.
            if ("1".equals(lesson.getIsbuy())) {
                holder.tagText.setVisibility(View.GONE);
            } else {
                holder.tagText.setVisibility(View.VISIBLE);
                holder.tagText.setText("1".equals(lesson.getIsfree()) ? "免费" : "未购买");
            }
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView arrowImage;
        TextView titleText;
        TextView tagText;
    }
}
