/*
 * Shows the conversation of one question that arrives as JSON in the "questions" extra, and lets
 * the asker follow up, confirm completion, close the question, rate it, or enlarge its images. The
 * order id drives two server calls. Flag 260 loads the conversation: handleResponse parses title
 * entries, replies and an optional complaint into replyList and complain, then posts message 260
 * so handleMessage fills the adapter. Flag 259 changes the question state: the afterOverRequest
 * flag, set by the confirm dialog before the request, picks between showing the question as closed
 * and opening the comment popup. The window alpha dims while the comment popup is shown and is
 * restored when it is dismissed.
 */
package com.prisavan.activities;

import adapter.ReplyListAdapter;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import util.DateUtils;
import util.ImageSaver;
import util.LogUtil;
import util.ViewClickListener;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.MyQuestions;
import com.prisavan.bean.QuestionComplain;
import com.prisavan.bean.QuestionDetailsList;
import com.prisavan.bean.QuestionDetailsTitle;
import com.prisavan.bean.TiWenStar;
import com.prisavan.view.CommentPopupWindow;
import com.prisavan.view.CustomToast;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的提问 - 提问详情页
 */


public class MyQuestionsDetailsActivity extends BaseActivity implements CommentPopupWindow.CommentListener {


    /**
     * Parsed from the intent in onCreate. Its state picks the first button layout, and its order
     * id keys both server requests and the follow-up screen.
     */
    private MyQuestions.ListBean questionItem;
    private ListView questionList;


    // 是否为关闭问题操作（false 为确认完成）
    private boolean afterOverRequest;

    // 回答精灵样式已显示
    private boolean statusShown;

    // 返回标志
    private int backState = 0;

    // 教师回复状态
    private int replyState;

    // 回答精灵应答 list
    private ArrayList<QuestionDetailsList> replyList;

    // 回复精灵回答列表适配器
    private ReplyListAdapter replyAdapter;

    // 确认完成
    private TextView sureDoneView;

    // 继续发送
    private TextView goOnView;

    // 关闭问题
    private TextView closeView;

    // 立即评论
    private TextView commentView;

    // 放大图片浮层
    private Dialog fullImageDialog;

    // 图片适配器
    private ImagePagerAdapter imagePagerAdapter;

    // 投诉进度
    private QuestionComplain complain = null;

    // 评论框
    private CommentPopupWindow commentPopup;

    // 操作按钮布局
    private LinearLayout detailsLayout;

    // Alpha 动画
    private ValueAnimator dimAnimator;
    /**
     * Runs the reverse of dimAnimator, 0.6 back to 1.0, when the comment popup is dismissed.
     */
    private ValueAnimator restoreAnimator;
    /**
     * Both animators use this value as their duration, in milliseconds.
     */
    private final Integer animationDuration = 300;
    private ImageView backImage;


    /**
     * Reached through the handler after handleResponse has finished building replyList and
     * complain for flag 260.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            // 提问详情加载完成
            case 260:
                // A complaint with a star rank changes the list footer. If it was evaluated, the
                // buttons are hidden (state 5) and a rating item plus its tag list is added.
                // Otherwise a complaint record with close state 2 is added and there are no tags.
                if (complain != null && !complain.isEmptyStarRank()) {
                    QuestionDetailsList complaintItem;
                    List<TiWenStar> tiWenStarList = null;
                    if (complain.isEvaluated()) {
                        updateButtonsForState(5);
                        complaintItem = createRankItem(complain.getStarrank(), complain.getComplainttime());
                        tiWenStarList = buildEvaluateTags(complain.getStarrank(), complain.getJudge());
                    } else {
                        complaintItem = buildComplaintReply(complain.getComplainttime(), complain.getContent());
                        complaintItem.setCloseState(2);
                    }
                    replyAdapter.setDataWithFooter(replyList, statusShown, complaintItem, tiWenStarList);
                } else {
                    // Without a usable complaint, only the conversation and the statusShown flag
                    // from updateButtonsForState reach the adapter.
                    replyAdapter.setData(replyList, statusShown);
                }
                break;
            default:
                super.handleMessage(msg);
        }
    }


    /**
     * 构造评分标签列表
     *
     * @param star     星级数值
     * @param evaluate 已选标签
     * @return 标签列表
     */
    private List<TiWenStar> buildEvaluateTags(int star, String evaluate) {
        // Returns null when there is no evaluation text or the star is zero or negative. A star
        // above 5 matches no case and returns an empty list.
        if (TextUtils.isEmpty(evaluate) || star <= 0) return null;
        List<TiWenStar> list = new ArrayList<>();
        // The split argument is a regex, so the pipe is escaped to split on a literal "|". For
        // example, star 5 with "回答及时|态度很好" marks the first and fourth positive tags as selected.
        String[] evaluateArr = evaluate.split("\\|");

        // Stars 4 and 5 share the positive tags, 3 uses the neutral tags, and 1 and 2 share the
        // negative tags. Each band holds exactly four tags.
        switch (star) {
            case 5:
            case 4:
                list.add(new TiWenStar("回答及时", false));
                list.add(new TiWenStar("讲解清晰", false));
                list.add(new TiWenStar("解题专业", false));
                list.add(new TiWenStar("态度很好", false));
                break;

            case 3:
                list.add(new TiWenStar("讲解一般", false));
                list.add(new TiWenStar("逻辑还行", false));
                list.add(new TiWenStar("回答一般", false));
                list.add(new TiWenStar("态度一般", false));
                break;

            case 2:
            case 1:
                list.add(new TiWenStar("答非所问", false));
                list.add(new TiWenStar("逻辑混乱", false));
                list.add(new TiWenStar("回答延迟", false));
                list.add(new TiWenStar("态度不好", false));
                break;
        }

        // 设置已评标签
        for (int i = 0; i < list.size(); i++) {
            // A tag is selected only on an exact string match. Unknown entries in the evaluation
            // text are ignored, and the inner break stops at the first match.
            for (int j = 0; j < evaluateArr.length; j++) {
                if (evaluateArr[j].equals(list.get(i).getEvaluate())) {
                    list.get(i).setSelected(true);
                    break;
                }
            }
        }

        return list;
    }


    /**
     * 根据评分信息创建模拟 评分 item
     *
     * @param starRank 星级
     * @param addTime  时间
     * @return item
     */
    private QuestionDetailsList createRankItem(int starRank, String addTime) {
        // Only the star rank and time are filled in; every other field keeps its default.
        QuestionDetailsList item = new QuestionDetailsList();
        item.setStarRank(starRank);
        item.setAddtime(addTime);
        return item;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_questions_details);

        // If the extra is missing, Gson returns null for a null string. initViews then reports the
        // error and finishes.
        if (getIntent() != null) {
            String qs = getIntent().getStringExtra("questions");
            questionItem = new Gson().fromJson(qs, MyQuestions.ListBean.class);
        }

        // initViews may call finish and return early, but initAnimators still runs afterwards.
        initViews();
        initAnimators();
    }


    private void initAnimators() {
        // Fades the whole activity window from full opacity to 0.6 while the comment popup covers
        // it.
        dimAnimator = ValueAnimator.ofFloat(1.0f, 0.6f);
        dimAnimator.setDuration(animationDuration);
        dimAnimator.addUpdateListener(this::onDimUpdate);

        restoreAnimator = ValueAnimator.ofFloat(0.6f, 1.0f);
        restoreAnimator.setDuration(animationDuration);
        restoreAnimator.addUpdateListener(this::onRestoreUpdate);
    }


    private void onDimUpdate(ValueAnimator animation) {
        setWindowAlpha((float) animation.getAnimatedValue());
    }


    private void onRestoreUpdate(ValueAnimator animation) {
        setWindowAlpha((float) animation.getAnimatedValue());
    }


    /**
     * The attributes object has to be handed back through setAttributes for the new alpha to take
     * effect on the window.
     */
    private void setWindowAlpha(float value) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.alpha = value;
        window.setAttributes(layoutParams);
    }


    private void initViews() {

        // 问题参数没有传过来，提示出错，关闭页面
        if (questionItem == null) {
            // The return matters: every later step dereferences questionItem.
            LogUtil.e(tag, "MyQuestionsDetailsActivity 提问详情页参数错误 ------- questions is null---------");
            showMessage(R.string.unknown_error);
            finish();
            return;
        }

        // The views are looked up before updateButtonsForState, which changes their visibility.
        sureDoneView = findViewById(R.id.question_details_sure_done);
        closeView = findViewById(R.id.close_question);
        backImage = findViewById(R.id.title_bar_back_img);
        detailsLayout = findViewById(R.id.question_details_relayout);
        goOnView = findViewById(R.id.question_details_go_on);
        commentView = findViewById(R.id.question_comment);

        // 根据问题状态展示按钮
        updateButtonsForState(Integer.parseInt(questionItem.getState()));

        // The adapter must exist before bindImageListener, which does nothing when it is null.
        replyAdapter = new ReplyListAdapter();
        questionList = findViewById(R.id.question_details_lv);
        questionList.setAdapter(replyAdapter);

        // 创建评论框
        commentPopup = new CommentPopupWindow(questionItem, this);
        // Closing the popup in any way starts the restore animation, so the window returns to full
        // opacity.
        commentPopup.setOnDismissListener(this::onCommentDismiss);
        commentPopup.setCommentListener(this);

        sureDoneView.setOnClickListener(clickListener);
        goOnView.setOnClickListener(clickListener);
        closeView.setOnClickListener(clickListener);
        backImage.setOnClickListener(clickListener);
        commentView.setOnClickListener(clickListener);

        // The load request is sent after every listener is attached, so the response always finds
        // a ready adapter.
        bindImageListener();

        // 加载提问数据
        loadConversation(questionItem.getOrderid());
    }


    /**
     * 评论框取消时
     */
    private void onCommentDismiss() {
        restoreAnimator.start();
    }


    /**
     * 根据提问状态显示不同按钮
     *
     * @param state : 状态值
     */
    private void updateButtonsForState(int state) {
        // State 0 or 1 shows close and continue. State 2 shows confirm and continue. State 3 or 4
        // shows only the comment button. State 5 hides the whole button layout. Any other value
        // shows an error toast.
        switch (state) {
            case 0:
            case 1:
                closeView.setVisibility(View.VISIBLE);
                goOnView.setVisibility(View.VISIBLE);

                sureDoneView.setVisibility(View.GONE);
                commentView.setVisibility(View.GONE);
                break;

            case 2:
                sureDoneView.setVisibility(View.VISIBLE);
                goOnView.setVisibility(View.VISIBLE);

                closeView.setVisibility(View.GONE);
                commentView.setVisibility(View.GONE);
                break;

            case 3:
            case 4:
                // 评论问题
                commentView.setVisibility(View.VISIBLE);

                sureDoneView.setVisibility(View.GONE);
                goOnView.setVisibility(View.GONE);
                closeView.setVisibility(View.GONE);

                // Sets the flag that handleMessage passes to the adapter with the reply list.
                if (!statusShown) statusShown = true;
                break;

            case 5:
                detailsLayout.setVisibility(View.GONE);
                if (!statusShown) statusShown = true;
                break;

            default:
                // Posted rather than shown at once, because this can run during onCreate, before
                // the activity is on screen.
                showToastLater(getString(R.string.unknown_error));
                break;
        }
    }


    /**
     * 延迟显示 toast
     *
     * @param msg 提示内容
     */
    private void showToastLater(String msg) {
        // Empty or null text is dropped. The rest runs later on the handler's thread.
        if (!TextUtils.isEmpty(msg)) {
            handler.post(() -> showToast(msg));
        }
    }


    /**
     * 显示 toast
     *
     * @param msg 提示内容
     */
    public void showToast(String msg) {
        // Uses the context field inherited from BaseActivity.
        CustomToast toast = CustomToast.create(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }


    /**
     * 绑定图片视图事件
     */
    private void bindImageListener() {
        // Tapping an image in a reply opens the full-screen viewer with that reply's pictures.
        if (replyAdapter == null) return;
        replyAdapter.setOnImageClickListener((view, item) -> {
            showImageViewer(view, item);
        });
    }


    /**
     * 显示 放大图片的浮层
     */
    private void showImageViewer(View view, QuestionDetailsList item) {
        // 放大图浮层不存在或没有初始化，初始化浮层
        if (imagePagerAdapter == null || fullImageDialog == null) {
            // The dialog and pager adapter are built once on the first tap and reused for every
            // later tap.
            initImageDialog();
        }

        // Every tap builds fresh image views. setImages notifies the pager, and POSITION_NONE
        // makes it rebuild all pages.
        imagePagerAdapter.setImages(createImageViews(item.getPicUrls()));

        fullImageDialog.show();
    }


    /**
     * 创建图片视图
     */
    private List<NetworkImageView> createImageViews(String[] urls) {
        // Each URL gets its own view that loads through the shared App.imageLoader and falls back
        // to the default error image.
        List<NetworkImageView> list = new ArrayList<>();
        for (String url : urls) {
            NetworkImageView niv = new NetworkImageView(this);
            niv.setImageUrl(url, App.imageLoader);
            niv.setErrorImageResId(R.mipmap.default_error);
            list.add(niv);
        }
        return list;
    }


    /**
     * 修改问题状态 closeState 操作状态 0 关闭 1 确认完成
     *
     * @param closeState 操作状态
     */
    private void modifyConversationState(String orderId, String closeState) {
        // The closeState value, "0" to close or "1" to confirm, is sent as the server's state
        // field.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("sessionid", App.getUser(context).getSessionid());
        hashMap.put("uid", App.getUser(context).getUid());
        hashMap.put("orderid", orderId);
        hashMap.put("state", closeState);

        // Flag 259 routes the reply to the second branch of handleResponse.
        postRequest(App.baseUrl + "/study/modifyConversationState", "【新官网学习中心】确认完成或关闭", hashMap, 259);
    }


    /**
     * 加载提问消息记录
     *
     * @param orderId：提问编号
     */
    private void loadConversation(String orderId) {
        // Uses the same session and user id fields as modifyConversationState, plus the order id
        // and a client marker.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("sessionid", App.getUser(context).getSessionid());
        hashMap.put("uid", App.getUser(context).getUid());
        hashMap.put("orderid", orderId);
        hashMap.put("from", "androidapp");
        // Flag 260 routes the reply to the conversation branch of handleResponse.
        postRequest(App.baseUrl + "/study/getConversation", "【新官网学习中心】提问详情", hashMap, 260);
    }


    @Override
    protected void handleResponse(String data, int flag, Object paras) throws Exception {
        // The whole reply is parsed before the switch, so text that is not JSON throws to the
        // caller for every flag.
        JSONObject dataObj = new JSONObject(data);

        switch (flag) {
            // 提问详情
            case 260:

                JSONArray títleArray = dataObj.optJSONArray("title");
                // Without title entries nothing else is parsed and no message is posted, so the
                // list shows nothing new.
                if (títleArray == null || títleArray.length() <= 0) {
                    showToastLater(getString(R.string.unknown_error));
                    return;
                }

                // parseTitles replaces replyList, so each load starts from a fresh list.
                parseTitles(títleArray);

                JSONArray listArray = dataObj.optJSONArray("list");
                // When there are replies, parseReplies decides whether an automatic reply is
                // needed. With none, the automatic reply always follows the last question entry
                // and takes its time.
                if (listArray != null && listArray.length() > 0) {
                    parseReplies(listArray);
                } else if (replyList != null && replyList.size() > 0) {
                    replyList.add(createAutoReply(replyList.get(replyList.size() - 1).getAddtime()));
                }

                // 解析投诉进度
                if (dataObj.has("complaint")) {
                    // Only stored here. handleMessage reads the field when message 260 arrives.
                    JSONObject complaintObj = dataObj.optJSONObject("complaint");
                    if (complaintObj != null) {
                        parseComplaint(complaintObj);
                    }
                }

                // The adapter is updated in handleMessage, not here.
                handler.sendEmptyMessage(260);

                break;

            // 确认完成或关闭
            case 259:

                // Tells the caller that the question's state changed, whichever action was taken.
                setResult(RESULT_OK);

                // 关闭问题
                if (afterOverRequest) {
                    // Closing hides all action buttons and has the adapter mark the conversation
                    // as closed.
                    detailsLayout.setVisibility(View.GONE);
                    replyAdapter.markClosed();
                } else {
                    // 确认完成，直接显示评论
                    replyAdapter.markCompleted();
                    // State 4 leaves only the comment button, then the rating popup opens at once
                    // over a dimmed window.
                    updateButtonsForState(4);
                    commentPopup.showAtLocation(findViewById(R.id.my_question_details_containers), Gravity.BOTTOM, 0, 0);
                    dimAnimator.start();
                }

                break;

            default:
                super.handleResponse(data, flag, paras);
        }
    }


    /**
     * 根据提问时间构造模拟回复
     *
     * @param replyDate 回复时间
     * @return item
     */
    private QuestionDetailsList createAutoReply(String replyDate) {
        QuestionDetailsList reply = new QuestionDetailsList();
        // The teacher name is set directly, so this item takes the teacher side rather than the
        // "-1" asker side.
        reply.setWorkerid("0");
        reply.setWorkername("答疑老师");
        if (replyAdapter == null) {
            replyAdapter = new ReplyListAdapter();
        }
        // The fixed message is timed with the asker's latest entry.
        reply.setReply_content("您的问题已经收到，会尽快为您解答，请您耐心等待，谢谢！");
        reply.setAddtime(replyDate);
        return reply;
    }


    /**
     * 解析提问数据
     *
     * @param array 提问数据
     */
    private void parseTitles(JSONArray array) {
        // The asker's own question entries come first, each with worker id "-1", and replies are
        // appended after them later.
        replyList = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject itemObj = array.optJSONObject(i);
            // Each element is turned back into text and parsed again with Gson into the title
            // bean.
            QuestionDetailsTitle title = new Gson().fromJson(itemObj.toString(), QuestionDetailsTitle.class);


            if (title != null) {
                QuestionDetailsList reply = new QuestionDetailsList();
                // 提问内容，提问者一方
                reply.setWorkerid("-1");
                reply.setUserid(title.getUserid());
                reply.setUsername(title.getUsername());
                reply.setReply_content(title.getProblem_description());
                reply.setReply_attachment(title.getProblem_attachment());
                reply.setAddtime(title.getAddtime());
                // Overwritten by each title entry, so the last one's state is kept and later
                // passed to SubmitQuestionsActivity.
                replyState = title.getState();
                replyList.add(reply);
            }
        }
    }


    /**
     * 解析回答
     *
     * @param array 回答数据
     */
    private void parseReplies(JSONArray array) {
        // replyList is null only when parseTitles has not run, which handleResponse prevents.
        if (replyList == null) return;

        // The asker's latest time starts at the last question entry, and the asker's name comes
        // from the first one.
        String replyDate = replyList.get(replyList.size() - 1).getAddtime();
        String username = replyList.get(0).getUsername();

        String teacherLastReplyDate = "";

        for (int i = 0; i < array.length(); i++) {
            JSONObject itemObj = array.optJSONObject(i);
            QuestionDetailsList reply = new Gson().fromJson(itemObj.toString(), QuestionDetailsList.class);

            // The server marks the asker's follow-ups with worker id "0". They are rewritten to
            // "-1", the marker parseTitles uses, and take the asker's name.
            if ("0".equals(reply.getWorkerid())) {
                // 提问者的追问
                reply.setWorkerid("-1");
                reply.setUsername(TextUtils.isEmpty(username) ? "" : username);
                replyDate = reply.getAddtime();
            } else {
                // Entries from anyone else count as teacher replies, and the last one seen sets
                // the comparison time.
                teacherLastReplyDate = reply.getAddtime();
            }


            try {
                // Content arrives URL-encoded and is decoded as UTF-8, so "%E4%BD%A0" becomes "你"
                // and "+" becomes a space.
                String decodeContent = URLDecoder.decode(reply.getReply_content(), "UTF-8");
                reply.setReply_content(decodeContent);
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the content stays as it was received.
                reply.setReply_content(reply.getReply_content());
            }

            replyList.add(reply);
        }

        // 提问者最后发言晚于老师最后回复时，添加自动回复
        if (!TextUtils.isEmpty(replyDate) && replyDate.compareTo(teacherLastReplyDate) > 0) {
            replyList.add(createAutoReply(replyDate));
        }
    }


    /**
     * 解析投诉进度
     *
     * @param itemObj 投诉数据
     */
    private void parseComplaint(JSONObject itemObj) {
        // The stored complaint is read by handleMessage.
        complain = new Gson().fromJson(itemObj.toString(), QuestionComplain.class);
    }


    /**
     * 放大图片的浮层
     */
    private void initImageDialog() {
        // Built on the shared dialog style and later sized to fill the screen.
        fullImageDialog = new Dialog(context, R.style.dialog_style);

        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.layout_full_img_details, null);

        // 布局属性
        Window dialogWindow = fullImageDialog.getWindow();
        if (dialogWindow != null) {

            // Below API 19 the plain fullscreen flag is used. From API 19 on, translucent status
            // and navigation bars let the image reach the edges.
            if (Build.VERSION.SDK_INT < 19) {
                // 19版本以下全屏
                dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                // Android 4.4 及以上全屏
                dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }

            dialogWindow.setGravity(Gravity.CENTER);
            // requestWindowFeature must come before setContentView below, or the window throws.
            fullImageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            // Match-parent in both directions makes the pager fill the display.
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(layoutParams);
        }

        // The pager comes from the inflated layout and keeps its adapter in a field, so setImages
        // can swap the images later.
        ViewPager viewPager = dialogLayout.findViewById(R.id.viewpager);
        imagePagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(imagePagerAdapter);

        fullImageDialog.setContentView(dialogLayout);
    }


    // 点击事件监听
    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View view) {
            // Dispatches on view id. The same listener is attached to all five buttons in
            // initViews.
            switch (view.getId()) {
                case R.id.title_bar_back_img:
                    onBackPressed();
                    break;

                // Opens the follow-up screen with request code 2. Its result is added to the list
                // in onActivityResult.
                case R.id.question_details_go_on:
                    // 继续提问
                    startActivityForResult(
                            new Intent(context, SubmitQuestionsActivity.class)
                                    .putExtra("questionId", questionItem.getOrderid())
                                    .putExtra("replyState", replyState)
                                    .putExtra("courseId", questionItem.getCourseid())
                                    .putExtra("categoryid", questionItem.getCategoryid())
                            , 2);
                    break;

                // "1" is sent as the confirm-completion state, and "0" below as the close state.
                case R.id.question_details_sure_done:
                    // 确认完成
                    showConfirmDialog("1");
                    break;

                case R.id.close_question:
                    // 关闭问题
                    showConfirmDialog("0");
                    break;

                case R.id.question_comment:
                    // 评论问题
                    if (commentPopup != null && dimAnimator != null) {
                        // Shows the rating popup at the bottom of the root container and dims the
                        // window. The dismiss listener restores it.
                        commentPopup.showAtLocation(findViewById(R.id.my_question_details_containers), Gravity.BOTTOM, 0, 0);
                        dimAnimator.start();
                    } else {
                        // Reached only when the popup or the animator was never built.
                        showMessage(R.string.unknown_error);
                    }

                    break;

                default:
                    break;
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for request code 1 passes OK on to this screen's caller and closes the
        // screen.
        if (RESULT_OK == resultCode) {
            if (requestCode == 1) {

                setResult(RESULT_OK);

                finish();

            } else if (requestCode == 2) {
                // 继续提问返回
                if (null != data) {
                    // The follow-up and its automatic reply share addTime, so they appear in
                    // order.
                    String addTime = data.getStringExtra("addTime");
                    QuestionDetailsList myReply = buildMyReply(data.getStringExtra("content"), addTime, data.getStringExtra("attachment"));
                    // Both items go straight into the adapter without reloading from the server.
                    replyAdapter.addReplies(myReply, createAutoReply(addTime));


                }
            }
        } else if (RESULT_FIRST_USER == resultCode) {
            // RESULT_FIRST_USER on request 1 means a complaint succeeded. That result is passed on
            // and a complaint record is added.
            if (requestCode == 1) {
                // 投诉成功
                setResult(RESULT_FIRST_USER);
                if (replyAdapter != null && data != null) {
                    // 添加一条投诉记录
                    QuestionDetailsList complaintReply = buildComplaintReply(data.getStringExtra("complainTime"), data.getStringExtra("complainContent"));
                    replyAdapter.addReply(complaintReply);
                    // After a complaint every action button is hidden.
                    updateButtonsForState(5);
                }
            }
        }

    }


    /**
     * 构造自己回答的模拟数据
     *
     * @param replyContent    回答内容
     * @param replyDate       回答时间
     * @param replyAttachment 回答图片
     * @return item
     */
    private QuestionDetailsList buildMyReply(String replyContent, String replyDate, String replyAttachment) {
        // Copies the asker's identity from the first "-1" entry in replyList. It returns null if
        // there is no such entry.
        QuestionDetailsList reply = null;
        for (QuestionDetailsList item : replyList) {
            if (!"-1".equals(item.getWorkerid())) continue;
            reply = new QuestionDetailsList();
            reply.setWorkerid(item.getWorkerid());
            reply.setWorkername(item.getWorkername());
            reply.setUserid(item.getUserid());
            reply.setUsername(item.getUsername());
            reply.setReply_attachment(replyAttachment);
            reply.setReply_content(replyContent);
            reply.setAddtime(replyDate);
            break;
        }

        return reply;
    }


    /**
     * 构造投诉记录
     *
     * @param complainTime    投诉时间
     * @param complainContent 投诉内容
     * @return item
     */
    private QuestionDetailsList buildComplaintReply(String complainTime, String complainContent) {
        // Same identity copy as buildMyReply, but the content gets a success prefix and there is
        // no attachment.
        QuestionDetailsList reply = null;
        for (QuestionDetailsList item : replyList) {
            if (!"-1".equals(item.getWorkerid())) continue;
            reply = new QuestionDetailsList();
            reply.setWorkerid(item.getWorkerid());
            reply.setWorkername(item.getWorkername());
            reply.setUserid(item.getUserid());
            reply.setUsername(item.getUsername());
            reply.setReply_content("【投诉成功】" + complainContent);
            reply.setAddtime(complainTime);
            break;
        }

        return reply;
    }


    /**
     * 图片查看适配器
     */
    class ImagePagerAdapter extends PagerAdapter {

        // 图片集合
        private List<NetworkImageView> images;

        /**
         * Replaces the whole image set and tells the pager to refresh.
         */
        public void setImages(List<NetworkImageView> images) {
            this.images = images;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null or empty list gives zero pages.
            return (images != null && images.size() > 0) ? images.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is reported as gone, which forces the pager to recreate all pages after
            // setImages.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are the prebuilt views from setImages, not newly inflated ones.
            NetworkImageView view = images.get(position);
            view.setOnClickListener(this::onImageClick);
            view.setOnLongClickListener(v -> onImageLongClick(view, position, v));
            if (container.getParent() != null) {
                container.removeView(view);
            }
            container.addView(view);
            return view;
        }


        /**
         * A single tap on the image closes the viewer.
         */
        private void onImageClick(View view) {
            if (fullImageDialog != null) {
                fullImageDialog.dismiss();
            }
        }


        private boolean onImageLongClick(NetworkImageView view, int position, View v) {
            // A long press asks before saving. Returning false leaves the event unconsumed.
            showAlertDialog(null, "是否保存当前图片？", "确定", (dialog, w) -> saveImage(view, position, dialog, w), "取消", null);
            return false;
        }


        private void saveImage(NetworkImageView view, int position, int dialog, View w) {
            // Nothing is saved if the image has not loaded a bitmap drawable yet, such as while
            // loading or showing the error image.
            if (!(view.getDrawable() instanceof BitmapDrawable)) return;
            BitmapDrawable bd = (BitmapDrawable) view.getDrawable();
            // The file name is the current time plus the 1-based page index, so the second image
            // ends in "_2.jpg".
            ImageSaver.saveBitmap(context, bd.getBitmap(), DateUtils.formatNow("yyyyMMddHHmmss") + "_" + (position + 1) + ".jpg");
            showToastLater("保存成功~");
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view only from the pager. The list keeps it for instantiateItem.
            container.removeView((View) object);
        }
    }


    @Override
    public void onBackPressed() {
        switch (backState) {
            case 1:
                setResult(RESULT_OK);
                break;
        }

        // The caller gets RESULT_OK only when backState is 1.
        super.onBackPressed();
    }


    /**
     * 显示温馨提示弹窗
     *
     * @param type 0 关闭问题 1 确认完成
     */
    private void showConfirmDialog(String type) {

        // The dialog ignores outside touches and the back key, so it can only be left through its
        // two buttons.
        final Dialog mAlertDialogue = new Dialog(context, R.style.dialog_style);
        mAlertDialogue.setCanceledOnTouchOutside(false);
        mAlertDialogue.setCancelable(false);

        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_view_tiwen, null);

        Window dialogWindow = mAlertDialogue.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            mAlertDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(layoutParams);
        }

        TextView textView = contentView.findViewById(R.id.tishiyu);
        TextView titleView = contentView.findViewById(R.id.title_tv);

        // Setting afterOverRequest here is what lets the 259 response tell a close from a
        // completion.
        if ("1".equals(type)) {
            afterOverRequest = false;
            titleView.setText("确认完成");
            textView.setText("确认完成后，将结束此提问");
        } else {
            afterOverRequest = true;
            titleView.setText("关闭提问");
            textView.setText("此次提问还没为您解答！确定要关闭问题吗？");
        }


        // The dialog is dismissed before the request is sent, and type is sent unchanged as the
        // new state.
        contentView.findViewById(R.id.btn_confirm).setOnClickListener(view -> {
            mAlertDialogue.dismiss();

            // 提交确认完成或关闭问题
            modifyConversationState(questionItem.getOrderid(), type);
        });


        contentView.findViewById(R.id.btn_cancel).setOnClickListener(view -> mAlertDialogue.dismiss());


        mAlertDialogue.setContentView(contentView);
        mAlertDialogue.show();
    }


    // 评论提交回调
    @Override
    public void onRatingSubmitted(float rating, List<TiWenStar> list, String des) {
        // After rating, state 5 hides the action buttons. The float rating is cut to an int, so
        // 4.5 reaches the adapter as 4.
        updateButtonsForState(5);
        if (replyAdapter != null) {
            replyAdapter.addRating((int) rating, list, des);
        }
    }
}
