/*
 * Collects and checks the personal details needed to sign an agreement, then passes them to
 * AgreementDetailsActivity. On creation it reads the agreement or course id from the intent and
 * requests the user's saved info, the exam dates and the card types. When the reply arrives it
 * fills the form and locks the fields that already hold values. Submitting runs validateForm, then
 * asks the server whether the email is verified; an unverified email opens SetEmailActivity once,
 * and its result triggers a second check. The region, email and details screens report back
 * through onActivityResult, and the details screen's result is passed on before this screen
 * closes.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import util.HttpRequestHelper;
import util.DensityUtil2;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.MyAgreement;
import com.prisavan.bean.UserInfo;
import com.prisavan.view.CustomToast;
import com.prisavan.view.OptionPickerDialog;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【我的协议】签协议
 */
public class SignAnAgreementActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 地址，姓名，身份证号，邮箱，邮编，手机号
     */
    private EditText etName, etIdentifierNumber, etMobileNumber, etEmail, etAddress, etAddressCoding;
    /**
     * 时间（考期）等
     */
    private TextView tvTime, tvSubmit, tvCity, idSelectTv;
    /**
     * 选择时间
     */
    private View rlTime;
    /**
     * Card type labels from the server's cardTypeList, in server order; the card type picker shows
     * them and reports a picked position back into this list.
     */
    private List<String> cardTypes = new ArrayList<>();

    /**
     * Shown beside the exam-date row until a date is picked, then hidden.
     */
    private ImageView ivArrows;

    /**
     * 考期ID
     */
    private String examDay = "0";
    /**
     * 考期时间、ID集合
     */
    private ArrayList<String> startTimes, examIds;

    /**
     * 手机号码
     */
    private String mobileNumber;
    /**
     * 是否修改过邮箱
     */
    private boolean emailRechecked = false;
    /**
     * 从列表点击进入
     */
    private boolean fromList;
    /**
     * 证件类型
     */
    private String cardType = "身份证";
    /**
     * Filled from the server's userInfo object, or created empty when a region comes back before
     * that reply; handleMessage case 3 and the region picker read it.
     */
    private UserInfo userInfo;
    /**
     * Parsed from the "myAgreement" JSON extra; when present, its ids take priority over the plain
     * courseId extra.
     */
    private MyAgreement myAgreement;
    private String courseId;

    /**
     * The extras are read before loadAgreementInfo because its courseId parameter comes from
     * myAgreement or courseId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_an_agreement_activity_layout);
        bindViews();
        myAgreement = new Gson().fromJson(getIntent().getStringExtra("myAgreement"), MyAgreement.class);
        courseId = getIntent().getStringExtra("courseId");
        // Defaults to true when the extra is absent; openAgreementDetails sends it on as "list" or
        // "".
        fromList = getIntent().getBooleanExtra("from", true);
        // 请求数据
        loadAgreementInfo();


    }

    @Override
    public void resetState() {
        super.resetState();
    }

    /**
     * 【我的协议】获取签协议个人信息
     */
    private void loadAgreementInfo() {
        // The request tag 65542 is the type that handleResponse matches to parse this reply.
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getUser(this).getSessionid());
        params.put("uid", App.getUser(this).getUid());
        params.put("courseId", myAgreement != null ? myAgreement.getCourseid() : courseId);
        requestData(App.baseUrl + "/setting/getExamDay", "【我的协议】获取签协议个人信息", params,
                65542);
    }

    /**
     * Asks the server whether the typed email is verified. If isvalid is "1" the details screen
     * opens. On the first failure it opens SetEmailActivity with request code 1. On a failure
     * after that screen returns, indicated by emailRechecked, it only shows a toast and clears the
     * flag, so the user is not sent round the loop again. If the reply has no isvalid field,
     * nothing follows.
     */
    private void verifyEmail() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getUser(this).getSessionid());
        params.put("uid", App.getUser(this).getUid());
        params.put("email", etEmail.getText().toString().trim());
        showLoading(true);
        HttpRequestHelper.sendRequest(this,
                requestTag, App.baseUrl + "/setting/checkemail", "【设置】是否验证邮箱", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A non-zero errcode shows the server's errmsg instead.
                            if (jsonObject.optInt("errcode") == 0) {
                                if (jsonObject.has("isvalid")) {
                                    String isvalid = jsonObject.optString("isvalid");
                                    if (!isvalid.isEmpty() && isvalid.equals("1")) {
                                        openAgreementDetails();
                                    } else {
                                        if (emailRechecked) {
                                            emailRechecked = false;
                                            showToast("邮箱未认证，请重新认证邮箱");
                                        } else {
                                            CustomToast toast = CustomToast.makeText(context, "邮箱未认证，请重新认证邮箱", Toast.LENGTH_LONG);
                                            toast.show();
                                            VdsAgent.showToast(toast);
                                            Intent intent = new Intent(SignAnAgreementActivity.this, SetEmailActivity.class);
                                            intent.putExtra("email", etEmail.getText().toString().trim());
                                            // The result comes back to onActivityResult case 1,
                                            // which stores the new email and calls verifyEmail
                                            // again.
                                            startActivityForResult(intent, 1);
                                        }
                                    }
                                }
                            } else {
                                String errmsg = jsonObject.optString("errmsg");
                                showToast(errmsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not valid JSON is reported the same way as a network
                            // failure.
                            hideLoading();
                            showToast(R.string.network_error);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                showToast(R.string.network_error);
            }
        });
    }

    /**
     * 底部弹框方式选择
     */
    public void showCardTypePicker() {
        OptionPickerDialog cardTypePickerDialog = new OptionPickerDialog(this, cardTypes);
        cardTypePickerDialog.setCyclic(false);
        // Falls back to index 3 when cardType is empty or matches no entry; otherwise it is the
        // first position whose label equals cardType.
        int selected = 3;
        if (!TextUtils.isEmpty(cardType)) {
            for (int i = 0; i < cardTypes.size(); i++) {
                if (cardType.equals(cardTypes.get(i))) {
                    selected = i;
                    break;
                }
            }
        }
        cardTypePickerDialog.setSelectedIndex(selected);
        cardTypePickerDialog.setDividerVisible(false);
        cardTypePickerDialog.setOnItemPickedListener(index -> selectCardType(index));
        // The dialog is widened to the full screen width: the display size is read into point, and
        // its x is applied to both the dialog and its window attributes.
        Point point = new Point();
        WindowManager WM = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        Window window = cardTypePickerDialog.getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        WM.getDefaultDisplay().getSize(point);
        p.width = point.x;
        cardTypePickerDialog.setWidth(p.width);
        window.setAttributes(p);
        cardTypePickerDialog.show();
    }

    private void selectCardType(int index) {
        // The label is stored trimmed in cardType, which validateForm compares against the two
        // ID-card labels.
        idSelectTv.setText(cardTypes.get(index));
        cardType = cardTypes.get(index).trim();
    }

    /**
     * 底部弹框选择考试时间
     */
    public void showTimePicker() {
        // Does nothing until handleResponse has filled startTimes with at least one entry.
        if (startTimes == null || startTimes.size() < 1)
            return;
        OptionPickerDialog timePickerDialog = new OptionPickerDialog(this, startTimes);
        timePickerDialog.setCyclic(false);
        int position = 0;
        // When a date is already shown, the picker opens on the matching entry. Otherwise it keeps
        // the last index whose string sorts after the first entry: for "B","A","C", j=1 gives no
        // change and j=2 gives position 2. If nothing sorts after entry 0, it stays at 0.
        if (!TextUtils.isEmpty(tvTime.getText())) {
            for (int i = 0; i < startTimes.size(); i++) {
                if (tvTime.getText().equals(startTimes.get(i))) {
                    position = i;
                    break;
                }
            }
        } else {
            for (int j = 0; j < startTimes.size(); j++) {
                if (startTimes.get(0).compareTo(startTimes.get(j)) < 0) {
                    position = j;
                }
            }
        }
        timePickerDialog.setSelectedIndex(position);
        timePickerDialog.setDividerVisible(false);
        timePickerDialog.setOnItemPickedListener(new OptionPickerDialog.OnItemPickedListener<String>() {
            @Override
            public void onItemPicked(int position) {
                tvTime.setText(startTimes.get(position));
                tvTime.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tvTime, View.VISIBLE);
                // startTimes and examIds are parallel, so the same position gives the exam id that
                // validateForm requires to be non-zero.
                examDay = examIds.get(position);
                ivArrows.setVisibility(View.GONE);
            }
        })
        ;
        Point point = new Point();
        WindowManager WM = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        Window window = timePickerDialog.getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        WM.getDefaultDisplay().getSize(point);
        p.width = point.x;
        timePickerDialog.setWidth(p.width);
        window.setAttributes(p);
        timePickerDialog.show();
    }

    @Override
    protected void handleResponse(String json, int type) throws Exception {
        super.handleResponse(json, type);
        if (type == 65542) {
            // Only replies with errcode 0 are used; any other reply leaves the form untouched.
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.optInt("errcode") == 0) {
                userInfo = new Gson().fromJson(jsonObject.getJSONObject("userInfo").toString(), UserInfo.class);
                JSONArray examDayArray = jsonObject.getJSONArray("list");
                startTimes = new ArrayList<>();
                examIds = new ArrayList<>();
                // Each entry adds its id and startTime at the same index of the two lists, so they
                // stay aligned.
                for (int i = 0; i < examDayArray.length(); i++) {
                    JSONObject examDay = examDayArray.optJSONObject(i);
                    examIds.add(examDay.optString("id"));
                    startTimes.add(examDay.optString("startTime"));
                }
                JSONArray cardTypeList = jsonObject.getJSONArray("cardTypeList");
                // New labels are appended to cardTypes as they arrive.
                for (int position = 0; position < cardTypeList.length(); position++) {
                    String cardType = (String) cardTypeList.get(position);
                    cardTypes.add(cardType);
                }

                // Message 3 is the case in handleMessage that copies userInfo into the form on the
                // handler's thread.
                handler.sendEmptyMessage(3);
            }
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                CustomToast toast = CustomToast.makeText(context, "签署成功", Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
                finish();
                break;
            case 3:
                etName.setText(userInfo.getLinkman());
                etIdentifierNumber.setText(userInfo.getIdcard());
                etMobileNumber.setText(userInfo.getMobile());
                etEmail.setText(userInfo.getEmail());
                tvCity.setText(userInfo.getProvince() + " " + userInfo.getCity() + " " + userInfo.getCounty());
                etAddress.setText(userInfo.getDetailAddress());
                etAddressCoding.setText(userInfo.getZip());
                // Fields that arrive non-empty are made unfocusable, so saved values cannot be
                // edited here.
                if (!TextUtils.equals(etName.getText().toString().trim(), "")) {
                    etName.setFocusable(false);
                }
                // A saved ID number also disables the card type chooser, removes its drawables,
                // and shows the saved type followed by a colon.
                if (!TextUtils.equals(etIdentifierNumber.getText().toString().trim(), "")) {
                    etIdentifierNumber.setFocusable(false);
                    idSelectTv.setClickable(false);
                    idSelectTv.setCompoundDrawables(null, null, null, null);
                    idSelectTv.setTextColor(getResources().getColor(R.color.g333333));
                    idSelectTv.setText("  " + userInfo.getCardType() + ": ");
                    etIdentifierNumber.setTextColor(getResources().getColor(R.color.g333333));
                }
                if (!TextUtils.equals(etMobileNumber.getText().toString().trim(), "")) {
                    etMobileNumber.setFocusable(false);
                }
                // The saved type replaces any choice, so validateForm checks the number against
                // the type the server holds.
                cardType = userInfo.getCardType();
                break;
        }
    }


    private void bindViews() {
        etName = (EditText) findViewById(R.id.et_name);
        // The name and address fields get their input filters from DensityUtil2; the other fields
        // have none.
        etName.setFilters(DensityUtil2.nameFilters(context));
        etIdentifierNumber = (EditText) findViewById(R.id.et_identifier_number);
        etMobileNumber = (EditText) findViewById(R.id.et_mobile_number);
        etEmail = (EditText) findViewById(R.id.et_email);
        tvCity = (TextView) findViewById(R.id.text_usercity);
        etAddress = (EditText) findViewById(R.id.et_address);
        etAddress.setFilters(DensityUtil2.addressFilters(context));
        etAddressCoding = (EditText) findViewById(R.id.et_address_coding);
        rlTime = findViewById(R.id.rl_time);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        tvTime = (TextView) findViewById(R.id.tv_time);
        ivArrows = (ImageView) findViewById(R.id.iv_arrows);
        rlTime.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        // The watcher formats the phone number as it is typed and keeps mobileNumber current.
        etMobileNumber.addTextChangedListener(mobileWatcher);
        findViewById(R.id.layout_choose_city).setOnClickListener(this);
        idSelectTv = (TextView) findViewById(R.id.id_select_tv);//选择证件类型
        idSelectTv.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // VdsAgent is given every click before the view id is dispatched.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_time:
                showTimePicker();
                break;
            case R.id.tv_submit:
                // The email check runs only after every local field check has passed.
                if (validateForm()) {
                    verifyEmail();
                }
                break;
            case R.id.layout_choose_city:// 地区选择
                Intent intent = new Intent(this, ProvinceCityActivity.class);
                // The current region is passed in only when all three of its parts are known; the
                // picker returns through request code 2.
                if (userInfo != null && userInfo.getProvince() != null && userInfo.getCity() != null && userInfo.getCounty() != null) {
                    intent.putExtra("cityOne", userInfo.getProvince());
                    intent.putExtra("cityTwo", userInfo.getCity());
                    intent.putExtra("cityThree", userInfo.getCounty());
                }
                startActivityForResult(intent, 2);
                break;
            case R.id.id_select_tv:
                showCardTypePicker();
                break;
            default:
                break;
        }
    }



    /**
     * 打开协议详情
     */
    private void openAgreementDetails() {
        Intent intent = new Intent(context, AgreementDetailsActivity.class);
        // Uses the agreement's suplementid here, while loadAgreementInfo sends its courseid;
        // without an agreement, both use the courseId extra.
        intent.putExtra("courseId", myAgreement != null ? myAgreement.getSuplementid() : courseId);
        intent.putExtra("linkman", etName.getText().toString());
        intent.putExtra("address", etAddress.getText().toString());
        intent.putExtra("idcard", etIdentifierNumber.getText().toString());
        intent.putExtra("zip", etAddressCoding.getText().toString());
        intent.putExtra("email", etEmail.getText().toString());
        intent.putExtra("kaoqi", examDay);
        // mobileNumber is the text as the watcher left it, spaces included, not the raw digits.
        intent.putExtra("mobile", mobileNumber);
        intent.putExtra("from", fromList ? "list" : "");
        intent.putExtra("idcardtype", cardType);
        // Request code 3 makes onActivityResult pass this screen's result on and finish.
        startActivityForResult(intent, 3);
    }

    /**
     * 判断表格是否合法
     */
    private boolean validateForm() {
        // Checks run in a fixed order; the first failure shows its message and returns false, so
        // only one message appears per tap.
        if (TextUtils.isEmpty(etName.getText().toString())) {
            CustomToast toast = CustomToast.makeText(context, "请输入姓名", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            return false;
        }
        if (TextUtils.isEmpty(etIdentifierNumber.getText().toString())) {
            CustomToast toast = CustomToast.makeText(context, "请输入证件号", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            return false;
        }
        if (TextUtils.isEmpty(etMobileNumber.getText().toString())) {
            CustomToast toast = CustomToast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            return false;
        }
        if (TextUtils.isEmpty(etEmail.getText().toString())) {
            CustomToast toast = CustomToast.makeText(context, "请输入邮箱", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            return false;
        }
        if (TextUtils.isEmpty(etAddressCoding.getText().toString())) {
            CustomToast toast = CustomToast.makeText(context, "请输入邮政编码", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            return false;
        }
        // The ID-number pattern is checked only when the selected card type is "身份证" or "身份证号".
        // The phone, email, exam date, region, address and zip checks run for any other type, and
        // for an ID number that passes.
        if (!(TextUtils.equals(cardType, "身份证") || TextUtils.equals(cardType, "身份证号"))
                || isValidIdNumber(etIdentifierNumber.getText().toString())) {
            // Only a minimum length of 11 is checked here, counting the spaces the watcher
            // inserts.
            if (etMobileNumber.getText().toString().length() < 11) {
                CustomToast toast = CustomToast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
                return false;
            }
            if (!isValidEmail(etEmail.getText().toString())) {
                CustomToast toast = CustomToast.makeText(context, "请输入正确的Email地址", Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
                return false;
            }
            // examDay stays "0" until a date is picked, so this check blocks submission until
            // then.
            if (Integer.parseInt(examDay) == 0) {
                CustomToast toast = CustomToast.makeText(context, "请选择参考时间", Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
                return false;
            }
            if (TextUtils.isEmpty(tvCity.getText().toString().trim())) {
                CustomToast toast = CustomToast.makeText(context, "请输入正确的地区", Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
                return false;
            }
            if (etAddress.getText().toString().trim().isEmpty()) {
                showToast("请输入正确的详细地址");
                return false;
            }
            // Exactly six characters are required; content is not checked.
            if (etAddressCoding.getText().toString().length() != 6) {
                showToast("请输入正确的邮政编码");
                return false;
            }
        } else {
            // This branch is reached only for an ID-card type whose number failed the pattern.
            if (isValidIdNumber(etIdentifierNumber.getText().toString()) == false) {
                //证件号输入错误
                CustomToast toast = CustomToast.makeText(context, "请输入正确的证件号", Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
                return false;
            }
        }
        return true;
    }

    /**
     * 全国通用校验身份证号
     */
    public boolean isValidIdNumber(String idCard) {
        // Accepts two forms. The first has 15 digits: a non-zero first digit and 7 more digits, a
        // two-digit month (0x or 10–12), a two-digit day up to 31, and 3 digits. The second has 18
        // characters: a non-zero digit and 5 more digits, a four-digit year starting non-zero,
        // month, day, then 4 digits or 3 digits and X or x.
        Pattern COMPILE = Pattern.compile("^(^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$)|(^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])((\\d{4})|\\d{3}[Xx])$)$");
        return COMPILE.matcher(idCard).matches();
    }

    /**
     * 邮箱验证
     *
     * @return 验证通过返回true
     */
    public static boolean isValidEmail(String email) {
        String check = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
        if (TextUtils.isEmpty(check)) {
            return false;
        }
        boolean isMatched = email.matches(check);
        return isMatched;
    }

    /**
     * 监听手机号输入
     */
    TextWatcher mobileWatcher = new TextWatcher() {
        // Holds the latest text passed to onTextChanged; nothing else here reads it.
        private CharSequence charSequence;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Rebuilds the text as groups of 3, 4 and 4 digits separated by spaces, keeping a
            // space only at index 3 or 8. For example, typing the fourth digit of "1381" gives
            // "138 1".
            charSequence = s;
            if (s == null || s.length() == 0) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                    continue;
                } else {
                    sb.append(s.charAt(i));
                }
                // When the built text reaches length 4 or 9 without a trailing space, a space is
                // inserted before its last character.
                if (sb.length() == 4 || sb.length() == 9) {
                    if (sb.charAt(sb.length() - 1) != ' ') {
                        sb.insert(sb.length() - 1, ' ');
                    }
                }
            }
            // setText calls this method again, but the formatted text then equals its own rebuild,
            // so that call stops here.
            if (!sb.toString().equals(s.toString())) {
                // Places the cursor after the edit and steps it over an inserted space. For
                // "1381", start=3 and before=0; sb has a space at 3, so the index becomes 5. A
                // deletion with before==1 moves it back one, and the result is capped at sb's
                // length.
                int index = start + 1;
                if (start < sb.length() && sb.charAt(start) == ' ') {
                    if (before == 0) {
                        index++;
                    } else {
                        index--;
                    }
                } else {
                    if (before == 1) {
                        index--;
                    }
                }
                etMobileNumber.setText(sb.toString());
                etMobileNumber.setSelection(Math.min(index, sb.length()));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every change, including the watcher's own setText, so mobileNumber always
            // holds the formatted text.
            mobileNumber = etMobileNumber.getText().toString();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1:
                    // A returned email replaces the field, sets emailRechecked, and runs the check
                    // again; a missing data intent leaves everything as it was.
                    if (data != null) {
                        String email = data.getStringExtra("email");
                        etEmail.setText(email);
                        emailRechecked = true;
                        verifyEmail();
                    }
                    break;
                case 2:
                    // 回显城市
                    if (data != null) {
                        // A region can come back before the server reply has created userInfo, so
                        // an empty one is made to hold it.
                        if (userInfo == null) {
                            userInfo = new UserInfo();
                        }
                        userInfo.setProvince(data.getStringExtra("cityOne"));
                        userInfo.setCity(data.getStringExtra("cityTwo"));
                        userInfo.setCounty(data.getStringExtra("cityThree"));
                        tvCity.setText(userInfo.getProvince() + " " + userInfo.getCity() + " " + userInfo.getCounty());
                    }
                    break;
            }
        }
        // The details screen's result is passed up for any result code, including a cancel, and
        // this screen closes.
        if (requestCode == 3) {
            setResult(resultCode);
            finish();
        }

    }

}
