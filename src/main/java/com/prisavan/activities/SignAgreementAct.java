package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import util.DateUtils;
import util.LogUtil;
import util.LoginChecker;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.UserInfo;
import com.prisavan.view.OptionPickerDialog;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignAgreementAct extends BaseActivity implements View.OnClickListener {

    private String courseId;
    private UserInfo personal;
    private EditText lblName, lblPhone, lblEmail, lblPostal, lblAddress, lblIdCard;
    private TextView lblType, textSign;
    private Button btnNext;
    private String linkman="", idcard="", mobile="", address="", zip="", email="";
    private String examDayId;
    private String cardType = "身份证";   //证件类型
    private int cardTypeIndex = -1;
    private List<String> cardTypes = new ArrayList<String>();     //证件类型列表
    private View lytAddress;
    private TextView txtKaoqi;
    private ArrayList<String> startTimes;
    private ArrayList<String> examDayIds;


    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 4097:
                setPersonalInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_agreement);
        courseId = getIntent().getStringExtra("courseId");
        requestInfo();
    }

    private void requestInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("sessionid", App.getUser(this).getSessionid());
        map.put("uid", App.getUser(this).getUid());
        map.put("courseId", courseId);
        sendRequest(App.baseUrl + "/setting/getExamDay", "【我的协议】获取签协议个人信息", map,
                65542);
    }

    private void setPersonalInfo() {
        btnNext = (Button) findViewById(R.id.btn_sign_agreement_next);
        textSign = (TextView) findViewById(R.id.text_sign_agreement);
        lblName = (EditText) findViewById(R.id.txt_name);
        lblPhone = (EditText) findViewById(R.id.txt_mobile);
        lblEmail = (EditText) findViewById(R.id.txt_emails);
        lblPostal = (EditText) findViewById(R.id.txt_zip);
        lblAddress = (EditText) findViewById(R.id.lbl_address);
        lblAddress.setText(personal.getAddress() == null ? "" : personal.getAddress());
        lytAddress = findViewById(R.id.lyt_address);
        lblIdCard = (EditText) findViewById(R.id.txt_idcard);
        lblType = (TextView) findViewById(R.id.lbl_idcard);
        txtKaoqi = (TextView) findViewById(R.id.txt_exam_time);
        lblName.setText(personal.getLinkman() == null ? "" : personal.getLinkman());
        lblPhone.setText(personal.getMobile() == null ? "" : personal.getMobile());
        lblPostal.setText(personal.getZip() == null ? "" : personal.getZip());
        lblEmail.setText(personal.getEmail() == null ? "" : personal.getEmail());
        lytAddress.setOnClickListener(this);
        lblIdCard.setText(personal.getIdcard() == null ? "" : personal.getIdcard());
        btnNext.setOnClickListener(this);
        findViewById(R.id.lbl_idcard).setOnClickListener(this);
        findViewById(R.id.txt_exam_time).setOnClickListener(this);
        textSign.setText("注：为了保障您的学习权益，请详细阅读电子协议并在线签署后开始学习");
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_sign_agreement_next:
                submit();
                break;
            case R.id.lbl_idcard:
                choseCardType();
                break;
            case R.id.txt_exam_time:
                choseExamTime();
                break;
            default:
                break;
        }
    }

    public void choseCardType() {
        OptionPickerDialog<String> typePicker = new OptionPickerDialog<String>(this, cardTypes);
        typePicker.setCycleEnabled(false);
        int selectedIndex = -1;
        if (!TextUtils.isEmpty(cardType)) {
            for (int i = 0; i < cardTypes.size(); i++) {
                if (cardType.equals(cardTypes.get(i))) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        // 未匹配到当前证件类型时默认选中第 4 项
        if (selectedIndex == -1) {
            selectedIndex = 3;
        }
        typePicker.setSelectedIndex(selectedIndex);
        typePicker.setLineVisible(false);
        typePicker.setOnItemPickedListener(new OptionPickerDialog.OnItemPickedListener<String>() {
            @Override
            public void onItemPicked(int position) {
                lblType.setText(cardTypes.get(position).toString());
                cardType = cardTypes.get(position).toString();
            }
        });
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Window window = typePicker.getWindow();
        // 获取对话框当前的参数值
        WindowManager.LayoutParams p = window.getAttributes();
        wm.getDefaultDisplay().getSize(point);
        p.width = point.x;
        typePicker.setWidth(p.width);
        window.setAttributes(p);
        typePicker.show();
    }

    public void choseExamTime() {
        if (startTimes == null || startTimes.size() < 1){
            return;
        }

        final List<String> examTimes = new ArrayList<String>(startTimes);
        OptionPickerDialog<String> typePicker = new OptionPickerDialog<String>(this, examTimes);
        typePicker.setCycleEnabled(false);
        int selectExamTimeIndex = 0;
        if (!TextUtils.isEmpty(txtKaoqi.getText())) {
            for (int i = 0; i < examTimes.size(); i++) {
                if (txtKaoqi.getText().equals(examTimes.get(i))) {
                    selectExamTimeIndex = i;
                    break;
                }
            }
        }

        typePicker.setSelectedIndex(selectExamTimeIndex);
        typePicker.setLineVisible(true);
        typePicker.setOnItemPickedListener(new OptionPickerDialog.OnItemPickedListener<String>() {
            @Override
            public void onItemPicked(int position) {
                txtKaoqi.setText(examTimes.get(position).toString());
                examDayId = examDayIds.get(position);
            }
        });
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Window window = typePicker.getWindow();
        // 获取对话框当前的参数值
        WindowManager.LayoutParams p = window.getAttributes();
        wm.getDefaultDisplay().getSize(point);
        p.width = point.x;
        typePicker.setWidth(p.width);
        window.setAttributes(p);
        typePicker.show();

    }

    private void submit() {
        linkman = lblName.getText().toString();
        idcard = lblIdCard.getText().toString();
        mobile = lblPhone.getText().toString();
        address = lblAddress.getText().toString();
        zip = lblPostal.getText().toString();
        email = lblEmail.getText().toString();
        if (TextUtils.isEmpty(linkman)) {
            showToast("请输入姓名");
            return;
        }
        if (TextUtils.isEmpty(mobile)) {
            showToast("请输入手机号");
            return;
        } else if (!DateUtils.isMobile(mobile)) {
            showToast("手机号不符合规则");
            return;
        }
        if (TextUtils.isEmpty(zip)) {
            showToast("请输入邮编");
            return;
        }
        if (TextUtils.isEmpty(address)) {
            showToast("请输入地址");
            return;
        }
        if (TextUtils.isEmpty(email)) {
            showToast("请输入邮箱");
            return;
        } else {
            if (!DateUtils.isEmail(email)) {
                showToast("邮箱格式不正确");
                return;
            }
        }
        if (lblIdCard.isEnabled()) {
            if (TextUtils.isEmpty(idcard) || ("身份证".equals(cardType) && !DateUtils.isIdCard(idcard))) {
                showToast("请输入正确的证件号码");
                return;
            }
        }
        if (TextUtils.isEmpty(examDayId)) {
            showToast("请选择您参加考试的时间");
            return;
        }
        openAgreementDetails();
    }

    /**
     * 到协议详情页面
     */
    private void openAgreementDetails() {
        Intent intent = new Intent(context, AgreementDetailsActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("linkman", linkman);
        intent.putExtra("address", address);
        intent.putExtra("idcard", idcard);
        intent.putExtra("idcardtype", cardType);
        intent.putExtra("zip", zip);
        intent.putExtra("email", email);
        intent.putExtra("kaoqi", examDayId);
        intent.putExtra("mobile", mobile);
        intent.putExtra("from", "");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onJsonResult(JSONObject result, int tag) {
        super.onJsonResult(result, tag);
        switch (tag) {
            case 65540:
                requestInfo();
                break;
            case 65542:
                try {
                    personal = new Gson().fromJson(result.getJSONObject("userInfo").toString(), UserInfo.class);
                    JSONArray jsonArray = result.getJSONArray("list");
                    startTimes = new ArrayList<>();
                    examDayIds = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.optJSONObject(i);
                        examDayIds.add(item.optString("id"));
                        startTimes.add(item.optString("startTime"));
                    }
                    JSONArray cardarray = result.getJSONArray("cardTypeList");
                    for (int j = 0; j < cardarray.length(); j++) {
                        String cardTypeName = (String) cardarray.get(j);
                        cardTypes.add(cardTypeName);
                    }
                    handler.sendEmptyMessage(4097);
                } catch (Exception e) {
                    LogUtil.e("JsonException", e.toString());
                }
                break;
        }

    }

    @Override
    public void ensureLoggedIn() {
        super.ensureLoggedIn();
        if (!LoginChecker.check(this, true)) {
            LoginChecker.prompt(this, 1426063360);
        }
    }
}
