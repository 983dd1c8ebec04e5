/*
 * Lets the user write a question with up to nine picked images and submit it for a course, or,
 * when the intent carries a question id, send a follow-up or reply to that question instead.
 * onCreate reads the intent and App state, then builds the views; in new-question mode it also
 * fetches the course list, whose response fills courseList and courseAdapter. Submitting checks
 * the text, then asks the server whether the course was bought; on "1" it uploads the images one
 * by one on a background thread and then posts the question, or posts at once when there are no
 * images. Server replies arrive in handleResponse under request codes 257, 258 and MESSAGE_IS_BUY,
 * which hand off to handleMessage through handler messages with the same codes. imagePaths is kept
 * with a trailing "paizhao" entry that the grid shows as its add cell, so the real image count is
 * its size minus one.
 */
package com.prisavan.activities;

import adapter.PicGridAdapter;
import adapter.CourseListAdapter3;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import util.ViewClickListener;
import util.DateUtils;
import util.DensityUtil2;
import util.KeyboardUtils;
import util.LogUtil;

import cn.udesk.AndroidBug5497Workaround;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.PoseExam;
import com.prisavan.emojiUtil.EmojiInputFilter;
import com.prisavan.photopicker.SelectMode;
import com.prisavan.photopicker.intent.PhotoPickerIntent;
import com.prisavan.photopicker.intent.PhotoPreviewIntent;
import com.prisavan.view.CustomToast;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class SubmitQuestionsActivity extends BaseActivity {
    private TextView courseNameTv;
    private EditText describeEt;
    private GridView picGrid;
    private TextView submitBtn;
    /**
     * Filled only by the 257 response, so it stays null until the course list arrives;
     * handleMessage and showCourseSelectDialog both read it.
     */
    private ArrayList<PoseExam.ListBean> courseList;
    private CourseListAdapter3 courseAdapter;
    // 最大照片数
    private final int MAX_PIC_NUMBER = 9;
    /**
     * 进入选择照片所要设置的请求码
     */
    private final int MESSAGE_PIC_REQUEST = 10;
    /**
     * 进入预览照片所要设置的请求码
     */
    private final int MESSAGE_PREVIEW_REQUEST = 20;
    /**
     * 最大字数
     */
    private final int MESSAGE_DESCRIBE_LENGTH = 500;
    /**
     * 是否已购买该课程
     */
    private final int MESSAGE_IS_BUY = 263;
    /**
     * Built over the same imagePaths list object, which updateImagePaths refills in place.
     */
    private PicGridAdapter picAdapter;
    // 图片数据
    private ArrayList<String> imagePaths;
    /**
     * Server URLs appended by uploadImage on the upload thread, in the order the sequential
     * uploads succeed; buildAttachments joins them.
     */
    private ArrayList<String> uploadedUrls = new ArrayList<>();
    /**
     * Built from the intent or App state, then replaced when a course is picked in the dialog; its
     * courseid goes into the purchase check and the new-question request.
     */
    private PoseExam.ListBean course;
    /**
     * Raw isBuy value from the MESSAGE_IS_BUY response; only the string "1" counts as bought.
     */
    private String isBuy;
    /**
     * 提问信息id,如果有问题id,则该界面为 追问界面
     */
    private String questionId;
    private String categoryId;
    /**
     * In follow-up mode a value of 2 sends the text to addConversation, and any other value,
     * including the default 0, sends it to addQuestionDetails.
     */
    private int replyState;
    /**
     * Stamped with DateUtils.getCurrentTime() when a submission succeeds, and returned to the
     * caller with content and the attachment string in follow-up mode.
     */
    private String addTime;
    private String content;
    /**
     * Cached result of buildAttachments; once set it is returned as is.
     */
    private String attachmentStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_submit_questions);
        AndroidBug5497Workaround.assistActivity(this);
        // Must run before initViews, because initViews reads questionId to choose the mode and
        // requestQuestionCourses sends categoryId.
        initFromIntent(getIntent());
        initViews();
    }

    private void initFromIntent(Intent data) {
        // On missing data this shows an error and returns with course still null, so the later
        // dialog, purchase check and submit calls stop at their own null checks.
        if (data == null || App.getInstance().currentCourse == null || App.getInstance().homeSelectCourse == null) {
            showToast(R.string.unknown_error);
            return;
        }
        course = new PoseExam.ListBean();
        questionId = data.getStringExtra("questionId");
        replyState = data.getIntExtra("replyState", 0);
        String courseId = data.getStringExtra("courseId");
        // Without a courseId extra the App's current course supplies both id and title; with one,
        // the name stays unset until the 257 handler finds the matching course in the fetched
        // list.
        if (TextUtils.isEmpty(courseId)) {
            courseId = App.getInstance().currentCourse.getId();
            course.setCourseName(App.getInstance().currentCourse.getTitle());
        }
        course.setCourseid(courseId);
        categoryId = data.getStringExtra("categoryid");
        // Falls back to the home-selected course's numeric category id, turned into a string.
        if (TextUtils.isEmpty(categoryId)) {
            categoryId = String.valueOf(App.getInstance().homeSelectCourse.getCategoryId());
        }
    }

    private void initViews() {
        courseNameTv = (TextView) findViewById(R.id.course_name_tv);
        TextView titleTv = (TextView) findViewById(R.id.act_submit_title);
        // A question id means follow-up mode: the title is cleared, the course row and its divider
        // are hidden, and no course list is requested, so the course built from the intent is
        // kept.
        if (!TextUtils.isEmpty(questionId)) {
            titleTv.setText("");
            View linear = findViewById(R.id.linear);
            linear.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(linear, View.GONE);
            View line = findViewById(R.id.line);
            line.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(line, View.GONE);
        } else {
            courseNameTv.setOnClickListener(clickListener);
            //请求提问列表
            requestQuestionCourses();
        }
        describeEt = (EditText) findViewById(R.id.describe_et);
        picGrid = (GridView) findViewById(R.id.pic_view_mgv);
        submitBtn = (TextView) findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(clickListener);
        describeEt.setOnClickListener(view -> {
            VdsAgent.lambdaOnClick(view);
            describeEt.setCursorVisible(true);//再次点击显示光标
        });
        // setFilters replaces the whole filter array, so the 500-character limit is enforced by
        // textWatcher rather than by a length filter.
        describeEt.setFilters(new InputFilter[]{new EmojiInputFilter()});
        describeEt.addTextChangedListener(textWatcher);

        picGrid.setOnItemClickListener((parent, view, position, id) -> {
            VdsAgent.lambdaOnItemClick(parent, view, position, id);
            String path = (String) parent.getItemAtPosition(position);
            // The "paizhao" cell opens the picker; any other cell opens the preview at the tapped
            // position with the full list.
            if ("paizhao".equals(path)) {
                // Unless all three permissions are granted, the permissions are requested under
                // code 1 and this tap is dropped; the picker opens only on a later tap.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(SubmitQuestionsActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(SubmitQuestionsActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // We don't have permission so prompt the user
                    ActivityCompat.requestPermissions(SubmitQuestionsActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
                    return;
                }
                // The list includes the "paizhao" entry, so with 3 images the size is 4 and the
                // picker opens, while with 9 images the size is 10 and the limit message shows
                // instead.
                if (imagePaths.size() < MAX_PIC_NUMBER + 1) {
                    PhotoPickerIntent intent = new PhotoPickerIntent(context);
                    intent.setSelectMode(SelectMode.MULTI);
                    intent.setShowCamera(true);
                    intent.setMaxTotal(MAX_PIC_NUMBER);
                    intent.setSelectedPaths(imagePaths);
                    startActivityForResult(intent, MESSAGE_PIC_REQUEST);
                } else {
                    showMessage("最多上传" + MAX_PIC_NUMBER + "张图片~");
                }
            } else {
                PhotoPreviewIntent intent = new PhotoPreviewIntent(context);
                intent.setCurrentItem(position);
                intent.setPhotoPaths(imagePaths);
                startActivityForResult(intent, MESSAGE_PREVIEW_REQUEST);
            }
        });
        // Seeded with only the "paizhao" entry so that the grid starts with just the add cell; the
        // listener above reads this field only when tapped, after this assignment.
        imagePaths = new ArrayList<>();
        imagePaths.add("paizhao");
        picAdapter = new PicGridAdapter(context, imagePaths, MAX_PIC_NUMBER);
        picGrid.setAdapter(picAdapter);
    }

    public void showMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            CustomToast toast = CustomToast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
        }
    }


    private void setCourseName(String courseName) {
        courseNameTv.setText(courseName);
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            // After the course list loads, the entry whose courseid equals the current course's
            // gives its name to course and the label, stopping at the first match; with no match
            // the label keeps its text.
            case 257:
                for (int i = 0; i < courseList.size(); i++) {
                    if (course == null)
                        continue;
                    if (courseList.get(i).getCourseid().equals(course.getCourseid())) {
                        course.setCourseName(courseList.get(i).getCourseName());
                        setCourseName(course.getCourseName());
                        return;
                    }
                }
                break;
            case MESSAGE_IS_BUY:
                // With at least one real image, the loader shows, URLs from any earlier attempt
                // are cleared, and uploads run on a new thread because uploadImage makes blocking
                // network calls. With no images, the trimmed text is posted directly.
                if ("1".equals(isBuy)) {
                    if (imagePaths.size() > 1) {
                        //上传图片
                        showLoading(true);
                        uploadedUrls.clear();
                        new Thread(() -> startUpload()).start();
                    } else {
                        submitQuestion(describeEt.getText().toString().trim());
                    }
                } else {
                    //弹出去购买提示
                    showPurchaseRequired();
                }
                break;
            case 258:
                showSuccessDialog();
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    private void startUpload() {
        uploadImages(imagePaths);
    }

    /**
     * Centered, wrap-content dialog shown only while this activity is alive; the finish is
     * scheduled 1300 ms later whether or not it was shown.
     */
    private void showSuccessDialog() {
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            // requestWindowFeature is called here before setContentView, the order Android
            // requires for window features.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        View v = LayoutInflater.from(context).inflate(R.layout.layout_toast_question, null);
        dialog.setContentView(v);
        if (context != null && App.isActivityAlive(SubmitQuestionsActivity.class)) {
            dialog.show();
            VdsAgent.showDialog(dialog);
        }
        handler.postDelayed(() -> finishWithResult(dialog), 1300);
    }

    /**
     * In follow-up mode the text, time and attachment string are put on the launching intent and
     * returned with RESULT_OK; in new-question mode the activity finishes without setting a
     * result.
     */
    private void finishWithResult(Dialog dialog) {
        dialog.dismiss();
        if (!TextUtils.isEmpty(questionId)) {
            setResult(RESULT_OK, getIntent()
                    .putExtra("content", content)
                    .putExtra("addTime", addTime)
                    .putExtra("attachment", buildAttachments()));
        }
        finish();
    }

    /**
     * Needs the course list to have loaded, since courseAdapter is created only by a non-empty 257
     * response; the current course is marked as selected before the bottom-aligned, full-width
     * dialog opens.
     */
    private void showCourseSelectDialog() {
        if (courseAdapter == null || course == null) {
            showToast(R.string.unknown_error);
            return;
        }
        courseAdapter.setSelectedCourseId(course.getCourseid());
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        View view = LayoutInflater.from(context).inflate(R.layout.layout_select_choice, null);
        view.findViewById(R.id.close_iv).setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            dialog.dismiss();
        });
        ListView listView = (ListView) view.findViewById(R.id.listview);
        // Only lists with more than 8 courses get a fixed height from DensityUtil2.dip2px(1400);
        // shorter lists keep the layout's height.
        if (courseList.size() > 8) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
            layoutParams.height = DensityUtil2.dip2px(context, 1400.0F);
            listView.setLayoutParams(layoutParams);
        }
        listView.setAdapter(courseAdapter);
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            VdsAgent.lambdaOnItemClick(parent, view1, position, id);
            // The picked entry replaces course, so the purchase check and submission then use its
            // courseid.
            course = courseAdapter.getCourse(position);
            setCourseName(course.getCourseName());
            dialog.dismiss();
        });

        dialog.setContentView(view);
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    /**
     * Called only in new-question mode; the response comes back to handleResponse under code 257.
     */
    private void requestQuestionCourses() {
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.getUser(context).getSessionid());
        map.put("uid", App.getUser(context).getUid());
        map.put("categoryid", categoryId);
        postRequest(App.baseUrl
                        + "/study/getQuestionListGroupbyCourse",
                "【新官网学习中心】获取提问列表科目分组", map, 257);
    }

    /**
     * The reply lands in handleResponse under MESSAGE_IS_BUY, and the upload or submit step
     * continues in handleMessage.
     */
    private void checkCoursePurchased() {
        if (course == null) {
            showToast(R.string.unknown_error);
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.getUser(context).getSessionid());
        map.put("uid", App.getUser(context).getUid());
        map.put("categoryid", categoryId);
        map.put("courseid", course.getCourseid());
        postRequest(App.baseUrl
                        + "/study/isBuyCourse",
                "【新官网学习中心】判断是否购买课程",
                map, MESSAGE_IS_BUY, false, true);
    }

    /**
     * Stores the text for the result intent, then posts to one of three endpoints. Follow-ups send
     * orderid with the question id, while new questions send categoryid and courseid. Each path
     * calls buildAttachments first so that attachmentStr is filled, and the attachment key differs
     * per endpoint.
     */
    private void submitQuestion(String content) {
        if (course == null) {
            showToast(R.string.unknown_error);
            return;
        }
        this.content = content;
        HashMap<String, String> map = new HashMap<>(8);
        map.put("sessionid", App.getUser(context).getSessionid());
        map.put("uid", App.getUser(context).getUid());
        if (!TextUtils.isEmpty(questionId)) {//回复
            map.put("orderid", questionId);
            if (replyState == 2) {//我回复
                map.put("content", content);
                if (!TextUtils.isEmpty(buildAttachments())) {
                    map.put("reply_attachment", attachmentStr);
                }
                postRequest(App.baseUrl
                                + "/study/addConversation",
                        "【新官网学习中心】提问回复老师", map, 258);
            } else {//我追问
                map.put("addDetails", content);
                if (!TextUtils.isEmpty(buildAttachments())) {
                    map.put("replyAttachment", attachmentStr);
                }
                postRequest(App.baseUrl
                                + "/study/addQuestionDetails",
                        "【新官网学习中心】提问补充问题详情", map, 258);
            }
        } else {
            map.put("content", content);
            map.put("categoryid", categoryId);
            map.put("courseid", course.getCourseid());
            if (!TextUtils.isEmpty(buildAttachments())) {
                map.put("problem_attachment", attachmentStr);
            }
            postRequest(App.baseUrl
                            + "/study/addQuestion",
                    "【新官网学习中心】新增提问", map, 258);
        }
    }

    /**
     * Joins the uploaded URLs with "|", so [a, b, c] becomes "a|b|c". The join happens only while
     * attachmentStr is empty, and later calls return the cached string. With no URLs and nothing
     * cached it returns attachmentStr unchanged, and callers then skip the attachment field
     * through TextUtils.isEmpty.
     */
    private String buildAttachments() {
        if (uploadedUrls == null) {
            return "";
        }
        if (TextUtils.isEmpty(attachmentStr) && uploadedUrls.size() > 0) {
            StringBuilder urls = new StringBuilder();
            for (int i = 0; i < uploadedUrls.size(); i++) {
                String url = uploadedUrls.get(i);
                urls.append(url);
                if (i != uploadedUrls.size() - 1) {
                    urls.append("|");
                }
            }
            attachmentStr = urls.toString();
        }
        return attachmentStr;
    }

    /**
     * 按钮点击事件
     */
    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.course_name_tv:
                    //选择课程
                    showCourseSelectDialog();
                    break;
                case R.id.submit_btn:
                    //提交提问
                    if (TextUtils.isEmpty(describeEt.getText().toString())) {
                        CustomToast toast = CustomToast.makeText(context, "", Toast.LENGTH_SHORT);
                        toast.show();
                        VdsAgent.showToast(toast);
                        return;
                    }
                    checkCoursePurchased();
                    break;
                default:
                    break;
            }
        }
    };
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The submit button's selected state follows whether the text is non-empty. The
            // 500-character cap applies only while KeyboardUtils reports the soft keyboard as
            // visible: reaching 500 shows a toast, and pasting to 520 cuts the text back to its
            // first 500 characters.
            if (s.length() > 0) {
                submitBtn.setSelected(true);
                if (!KeyboardUtils.isSoftInputVisible(context, describeEt)) {
                    return;
                }
                if (s.length() >= MESSAGE_DESCRIBE_LENGTH) {
                    CustomToast toast = CustomToast.makeText(context, "", Toast.LENGTH_SHORT);
                    toast.show();
                    VdsAgent.showToast(toast);
                    s.replace(MESSAGE_DESCRIBE_LENGTH, s.length(), "");
                }
            } else {
                submitBtn.setSelected(false);
            }
        }
    };

    @Override
    protected void handleResponse(String response, int requestCode) throws Exception {
        // Invalid JSON throws here and goes to the caller of handleResponse before any branch
        // runs.
        JSONObject json = new JSONObject(response);
        switch (requestCode) {
            case 257:
                // Gson maps the reply into PoseExam. A fresh list and adapter are created, and the
                // 257 message is sent only when the list is non-empty.
                PoseExam exam = new Gson().fromJson(json.toString(), PoseExam.class);
                if (exam == null) {
                    return;
                }
                courseList = new ArrayList<>();
                courseList.addAll(exam.getList());
                if (courseList != null && courseList.size() > 0) {
                    courseAdapter = new CourseListAdapter3(courseList);
                    handler.obtainMessage(257).sendToTarget();
                }
                break;
            case 258:
                // A non-zero errcode shows the server's errmsg and skips the success dialog; a
                // missing errcode reads as 0 through optInt and counts as success.
                if (json.optInt("errcode") != 0) {
                    showMessage(json.optString("errmsg"));
                    break;
                }
                addTime = DateUtils.getCurrentTime();
                handler.sendEmptyMessage(258);
                break;
            case MESSAGE_IS_BUY:
                isBuy = json.optString("isBuy");
                handler.sendEmptyMessage(MESSAGE_IS_BUY);
                break;
            default:
                super.handleResponse(response, requestCode);
                break;
        }
    }

    /**
     * The confirm action opens VIPCoursesActivity with categoryId under the "CateID" extra.
     */
    private void showPurchaseRequired() {
        showConfirmDialog(null, "您尚未购买，无法提问本课程内容", "",
                (which, btn) -> openVipCourses(which, btn), "", null, true);
    }

    private void openVipCourses(int which, View view) {
        context.startActivity(new Intent(context, VIPCoursesActivity.class).putExtra("CateID", categoryId));
    }

    /**
     * Reached from uploadImage on the upload thread once the URL count equals the image count. It
     * submits the text with every "+" removed rather than trimmed; otherwise it shows a
     * still-uploading toast.
     */
    private void onAllImagesUploaded() {
        if (imagePaths.size() == 1) {
            uploadedUrls.clear();
        }
        if (imagePaths.size() - 1 == uploadedUrls.size()) {
            String content = describeEt.getText().toString().replace("+", "");
            submitQuestion(content);
        } else if (imagePaths.size() == 9 && uploadedUrls.size() == 9) {
            String content = describeEt.getText().toString().replace("+", "");
            submitQuestion(content);
        } else {
            CustomToast toast = CustomToast.makeText(context, "正在上传图片，\n请稍后......", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
        }
    }

    /**
     * 选中图片后回调此方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled picker or preview leaves the images unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 请求图库返回的照片
                case MESSAGE_PIC_REQUEST:
                    // The picker helper gets the current list and the cap of 9, and its result
                    // replaces the list.
                    ArrayList<String> select_result = PhotoPickerIntent.getSelectResult(context, data, imagePaths, MAX_PIC_NUMBER);
                    updateImagePaths(select_result);
                    break;
                case MESSAGE_PREVIEW_REQUEST:
                    // The preview hands back the remaining paths under "preview_result", for
                    // example after the user removed some.
                    ArrayList<String> preview_result = data.getStringArrayListExtra("preview_result");
                    updateImagePaths(preview_result);
                    break;
            }
        }
    }

    /**
     * Refills the existing list in place so the adapter's reference stays valid, appends the
     * "paizhao" entry again at the end, and pushes the list to the adapter with updateData.
     */
    private void updateImagePaths(ArrayList<String> preview_result) {
        if (imagePaths == null) {
            imagePaths = new ArrayList<>(preview_result);
        } else {
            imagePaths.clear();
            imagePaths.addAll(preview_result);
        }
        imagePaths.add("paizhao");
        if (picAdapter == null) {
            picAdapter = new PicGridAdapter(context, imagePaths, MAX_PIC_NUMBER);
        } else {
            picAdapter.updateData(imagePaths);
        }

    }

    /**
     * 上传图片
     */
    private void uploadImages(ArrayList<String> paths) {
        // Uploads run one after another on the calling thread and stop at the first "paizhao"
        // entry. A file that fails to decode is passed on as null, and uploadImage then reports
        // its index.
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            if (TextUtils.equals("paizhao", path)) {
                break;
            }
            Bitmap bmp = BitmapFactory.decodeFile(path);
            byte[] image = bmp == null ? null : compressBitmap(bmp, path, i);
            //上传图片
            uploadImage(image, i);
        }
    }

    /**
     * Blocking call that must run off the main thread; its UI feedback is posted through handler.
     * It sends a multipart form with sessionid, uid and a JPEG part named "file".
     */
    public void uploadImage(final byte[] imageByte, int index) {
        // A null image shows only its zero-based index through showErrorCode and does not hide the
        // loading indicator.
        if (imageByte == null) {
            LogUtil.e(tag, "数据错误：imageByte 为空---------");
            handler.post(() -> showErrorCode(index));
            return;
        }
        try {
            String url = App.baseUrl + "/study/uploadImg";
            OkHttpClient client = new OkHttpClient();
            MediaType MEDIA_TYPE_PNG = MediaType.parse("image/jpeg");

            RequestBody body = RequestBody.create(MEDIA_TYPE_PNG, imageByte);
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("sessionid", App.getUser(context).getSessionid())
                    .addFormDataPart("uid", App.getUser(context).getUid())
                    .addFormDataPart("file", "image", body)
                    .build();
            // The log masks sessionid but includes uid.
            LogUtil.i("VolleyHttpUtil", "Request URL:" + url + "  params:{sessionid:***,uid:" + App.getUser(context).getUid() + "}");
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Response response = client.newCall(request).execute();
            // A non-2xx status hides the loader and shows the upload-failure toast; nothing is
            // submitted.
            if (!response.isSuccessful()) {
                LogUtil.e(tag, "post返回码 code<200 || code>=300 --------------");
                handler.post(() -> showUploadError());
                return;
            }
            String result = response.body().string();
            LogUtil.i("VolleyHttpUtil", "Response：" + result);
            if (result.length() > 0) {
                JSONObject obj = new JSONObject(result);
                String message = obj.optString("errmsg");
                int error = obj.optInt("error");
                // Success is an "error" field of 0, which a missing field also gives through
                // optInt; only a non-empty "url" is recorded.
                if (error == 0) {
                    String data = obj.optString("url");
                    if (!TextUtils.isEmpty(data)) {
                        uploadedUrls.add(data);
                    }
                    // With 3 images the list size is 4, so the submit step runs after the third
                    // URL. If any upload fails, the count never reaches that number and no submit
                    // happens.
                    if (imagePaths.size() - 1 == uploadedUrls.size()) {
                        onAllImagesUploaded();
                    }
                } else {
                    LogUtil.e(tag, "图片上传失败：" + message);
                    handler.post(() -> showUploadError());
                }
            }
        } catch (Exception e) {
            handler.post(() -> showUploadError());
            e.printStackTrace();
        }
    }


    private void showErrorCode(int index) {
        CustomToast toast = CustomToast.makeText(context, index + "", Toast.LENGTH_SHORT);
        toast.show();
        VdsAgent.showToast(toast);
    }


    /**
     * Hides the loader shown before uploading, then shows the failure toast.
     */
    private void showUploadError() {
        hideLoading();
        CustomToast toast = CustomToast.makeText(context, "图片上传失败~", Toast.LENGTH_SHORT);
        toast.show();
        VdsAgent.showToast(toast);
    }


    /**
     * Picks the JPEG quality from the file's size on disk. Up to 1040000 bytes gives 100, up to
     * 2080000 gives 50, up to 5240000 gives 40 and up to 10480000 gives 20; anything larger
     * returns null after a toast. For example, a 3000000-byte file is compressed at quality 40.
     */
    public byte[] compressBitmap(Bitmap imageBitmap, String imagePath, int index) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        File in = new File(imagePath);
        long size1 = in.length();
        if (size1 < 1040001) {
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        } else if (size1 < 2080001 && size1 > 1040000) {
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        } else if (size1 > 2080000 && size1 < 5240001) {
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        } else if (size1 > 5240000 && size1 < 10480001) {
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
        } else if (size1 > 10480000) {
            // The toast numbers the image from 1, so the image at index 0 shows as 1.
            handler.post(() -> showToast("" + (index + 1) + "张图片过大，无法上传，请重新选择！"));
            return null;
        }
        // Closing a ByteArrayOutputStream does not discard its contents, so toByteArray still
        // returns the compressed bytes.
        try {
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }
}
