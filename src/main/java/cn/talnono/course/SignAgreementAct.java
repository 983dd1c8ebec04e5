/*
 * Shows an order's per-course agreements and collects the contact details needed to sign them. The
 * order arrives as JSON in the "jsonObject" intent extra: getData parses it, and initView prefills
 * the form and calls setUpViews. setUpViews builds one checkbox row per course, then a select-all
 * row and the submit button, so btnSubmit exists only after that call. Tapping a course label
 * fills that course's agreement text with the current form values and opens it in
 * ViewAgreementAct. Submitting requires select-all to be checked; signxieyi then validates the
 * fields and posts them, and success closes every screen except MainAct.
 */
package cn.talnono.course;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.account.ViewAgreementAct;
import cn.talnono.main.BaseAct;
import cn.talnono.main.MainAct;
import cn.talnono.main.TextEditAct;
import cn.talnono.util.StringUtil;
import cn.talnono.util.VolleyHttpUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignAgreementAct extends BaseAct implements OnClickListener {

    /**
     * Request code for the address editor; onActivityResult matches on it.
     */
    private static final int REQUEST_EDIT_ADDRESS = 0;
    private EditText txtName;
    private EditText txtIdcard;
    private EditText txtTel;
    private TextView lblAddress;
    private EditText txtZip;
    private EditText txtemail;
    private View lytAddress;
    private Button btnSubmit;
    private ViewGroup mLayout;


    /**
     * Whole order payload parsed from the intent. It is the source of the prefilled contact fields
     * and of the "orderguid" posted on submit.
     */
    private JSONObject jsonObject;
    /**
     * Courses parsed from the payload's "courselist" string. Its length fixes the size of
     * checkAgreement and lblAgreement.
     */
    private JSONArray json;
    /**
     * Reassigned on each pass of the setUpViews loop, so each row copies it into a final local to
     * keep its own course.
     */
    private JSONObject jsonObj;
    /**
     * Contact values copied from the form right before submitting and before filling an agreement,
     * so they hold the last text read, not live input.
     */
    private String linkman = "";
    private String idcard = "";
    private String mobile = "";
    private String address = "";
    private String zip = "";
    private String email = "";

    /**
     * Set by tapping a course label and read by redAgreement, so they always describe the course
     * tapped last.
     */
    private String coursetype = "";
    private String coursename = "";
    private String price = "";
    private String studytime = "";
    private String project = "";
    /**
     * One checkbox per course, index-aligned with json; each starts checked.
     */
    private CheckBox[] checkAgreement;
    /**
     * Select-all box; the submit listener checks only this box.
     */
    private CheckBox checkboxall;
    private TextView[] lblAgreement;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with App so that App.closeAllExcept in onResponseOk can finish it.
        App.addActivity(this);
        // Must run before initView, which reads jsonObject and json and fills the arrays sized
        // here.
        getData(getIntent());
        initView();


    }


    private void getData(Intent data) {
        try {
            // A missing extra or malformed JSON is caught here and only printed.
            jsonObject = new JSONObject(data.getStringExtra("jsonObject"));
            String courselist = jsonObject.optString("courselist");
            json = new JSONArray(courselist);
            // For example, three courses give three slots in each array, filled in order by
            // setUpViews.
            checkAgreement = new CheckBox[json.length()];
            lblAgreement = new TextView[json.length()];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        setContentView(R.layout.activity_sign_agreement);
        txtName = (EditText) findViewById(R.id.txt_name);
        txtTel = (EditText) findViewById(R.id.txt_mobile);
        // The mobile number is shown but cannot take focus, so the prefilled value cannot be
        // edited.
        txtTel.setFocusable(false);
        txtTel.setFocusableInTouchMode(false);
        txtemail = (EditText) findViewById(R.id.txt_emails);
        txtZip = (EditText) findViewById(R.id.txt_zip);
        lblAddress = (TextView) findViewById(R.id.lbl_address);
        lblAddress.setText(jsonObject.optString("address"));
        lytAddress = findViewById(R.id.lyt_address);
        txtIdcard = (EditText) findViewById(R.id.txt_idcard);
        //课程列表布局
        setUpViews(json);
        // optString returns "" for absent keys, so missing values leave their fields empty.
        txtName.setText(jsonObject.optString("linkman"));
        txtTel.setText(jsonObject.optString("mobile"));
        txtZip.setText(jsonObject.optString("zip"));
        txtemail.setText(jsonObject.optString("email"));
        lytAddress.setOnClickListener(this);
        // The ID card field is locked only when the payload already carries one; otherwise the
        // user types it.
        if (!TextUtils.isEmpty(jsonObject.optString("idcard"))) {
            txtIdcard.setText(jsonObject.optString("idcard"));
            txtIdcard.setFocusable(false);
            txtIdcard.setFocusableInTouchMode(false);
        }
        // btnSubmit is created inside setUpViews, so this listener can only be attached after that
        // call.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecking any course box clears select-all through that box's listener, so one
                // check covers every course.
                if (checkboxall.isChecked()) {
                    signxieyi();
                } else {
                    showToast("为了保障您的权益，请完成协议签署");
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Only the address row is handled here; any other view falls through.
        switch (v.getId()) {
            case R.id.lyt_address:
                intent = new Intent(context, TextEditAct.class);
                intent.putExtra("title", "编辑地址");
                // The current address is sent as the editor's starting text.
                intent.putExtra("content", lblAddress.getText().toString());
                startActivityForResult(intent, REQUEST_EDIT_ADDRESS);
                break;
            default:
                break;
        }
    }


    /**
     * 协议签署
     */
    private void signxieyi() {
        // Fields are read, then checked in a fixed order. The first failing check shows its toast
        // and stops, so nothing is posted until all pass.
        linkman = txtName.getText().toString();
        idcard = txtIdcard.getText().toString();
        mobile = txtTel.getText().toString();
        address = lblAddress.getText().toString();
        zip = txtZip.getText().toString();
        email = txtemail.getText().toString();
        if (TextUtils.isEmpty(linkman)) {
            showToast("请输入姓名");
        } else if (TextUtils.isEmpty(mobile)) {
            showToast("请输入手机号");
        } else if (!StringUtil.isMobileNumber(mobile)) {
            showToast("手机号不符合规则");
        } else if (TextUtils.isEmpty(zip)) {
            showToast("请输入邮编");
        } else if (TextUtils.isEmpty(address)) {
            showToast("请输入地址");
        } else if (TextUtils.isEmpty(email)) {
            showToast("请输入邮箱");
        } else if (!StringUtil.isEmail(email)) {
            showToast("邮箱格式不正确");
        } else if (TextUtils.isEmpty(idcard)) {
            showToast("请输入身份证号");
        } else {
            // Session id and uid come from App's stored account; the order guid comes from the
            // payload.
            HashMap<String, String> params = new HashMap<>();
            params.put("sessionid", App.getAccount(context).getSessionid());
            params.put("uid", App.getAccount(context).getUid());
            params.put("orderguid", jsonObject.optString("orderguid"));
            params.put("linkman", linkman);
            params.put("idcard", idcard);
            params.put("mobile", mobile);
            params.put("address", address);
            params.put("email", email);
            params.put("zip", zip);
            // Sent through BaseAct's post; a successful reply arrives in onResponseOk.
            post("https://api.example/Api/signxieyi.ashx", params);
        }
    }

    @Override
    protected void onResponseOk(JSONObject jo, int actionId) {
        super.onResponseOk(jo, actionId);
        showToast("协议签署成功");
        // Returns the user to MainAct by finishing every other registered activity, this one
        // included.
        App.closeAllExcept(MainAct.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_EDIT_ADDRESS:
                // The address changes only on RESULT_OK with non-empty content; a cancel or blank
                // result keeps the old text.
                if (Activity.RESULT_OK == resultCode && data != null) {
                    String content = data.getStringExtra("content");
                    if (!TextUtils.isEmpty(content)) {
                        lblAddress.setText(content);
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * 选择多门课程
     *
     * @param jsons json数组
     */
    private void setUpViews(JSONArray jsons) {
        // Everything is appended to the list_Lin container in this order: course rows, the
        // select-all row, then the submit button.
        mLayout = (ViewGroup) findViewById(R.id.list_Lin);
        for (int i = 0; i < jsons.length(); i++) {
            String courseName = "";
            try {
                jsonObj = jsons.getJSONObject(i);
                // If the course cannot be read, courseName stays empty and the row is still added.
                courseName = jsonObj.getString("coursename");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LinearLayout item = new LinearLayout(this);
            // Row height is 100 pixels. Only the first row gets a 10-pixel top margin, which
            // separates the list from the content above it.
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100);
            item.setOrientation(LinearLayout.HORIZONTAL);
            linearParams.gravity = Gravity.CENTER_HORIZONTAL;
            if (i == 0) {
                linearParams.setMargins(13, 10, 10, 0);
            } else {
                linearParams.setMargins(13, 0, 10, 0);
            }
            View.inflate(this, R.layout.activity_sign_agreement_child, item);
            CheckBox checkbox = (CheckBox) item.findViewById(R.id.checkBox_agreement);
            // Each course starts checked, matching the select-all box, which also starts checked.
            checkbox.setChecked(true);
            checkAgreement[i] = checkbox;
            // Scans every course box and clears select-all if any is unchecked. For example,
            // unchecking the second of three boxes clears it. Re-checking a box never sets
            // select-all again.
            checkAgreement[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < checkAgreement.length; i++) {
                        if (!checkAgreement[i].isChecked()) {
                            checkboxall.setChecked(false);
                        }
                    }
                }
            });


            TextView textview = (TextView) item.findViewById(R.id.lbl_agreement);
            textview.setText(courseName + "保过协议");
            // 每一行保留自己的课程数据
            final JSONObject course = jsonObj;
            // Loads this row's course into the shared fields, with "banxing" feeding coursetype,
            // then fetches the agreement.
            textview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    coursetype = course.optString("banxing");
                    coursename = course.optString("coursename");
                    price = course.optString("price");
                    studytime = course.optString("studytime");
                    project = course.optString("project");
                    redAgreement();
                }
            });
            lblAgreement[i] = textview;
            mLayout.addView(item, linearParams);
        }

        // The select-all row reuses the course row layout. Its checkbox text is cleared and its
        // label is set to the select-all caption.
        LinearLayout allbox = new LinearLayout(this);
        LinearLayout.LayoutParams linearParamsall = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        allbox.setOrientation(LinearLayout.HORIZONTAL);
        linearParamsall.gravity = Gravity.CENTER_HORIZONTAL;
        linearParamsall.setMargins(13, 0, 10, 5);

        View.inflate(this, R.layout.activity_sign_agreement_child, allbox);
        checkboxall = (CheckBox) allbox.findViewById(R.id.checkBox_agreement);
        checkboxall.setText("");
        checkboxall.setChecked(true);
        checkboxall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies select-all's new state onto every course box.
                for (int i = 0; i < checkAgreement.length; i++) {
                    if (checkboxall.isChecked()) {
                        checkAgreement[i].setChecked(true);
                    } else {
                        checkAgreement[i].setChecked(false);
                    }
                }
            }
        });
        TextView textviewall = (TextView) allbox.findViewById(R.id.lbl_agreement);
        textviewall.setText("   全选");

        // The submit button is built in code and added last, so it sits below the select-all row.
        btnSubmit = new Button(this);
        LinearLayout.LayoutParams buttonparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        buttonparams.gravity = Gravity.CENTER;
        buttonparams.setMargins(20, 10, 20, 50);
        btnSubmit.setLayoutParams(buttonparams);
        btnSubmit.setText("提交");
        btnSubmit.setBackgroundColor(Color.parseColor("#0081ee"));
        btnSubmit.setTextColor(Color.WHITE);
        btnSubmit.setTextSize(16);

        mLayout.addView(allbox, linearParamsall);
        mLayout.addView(btnSubmit);

    }


    //查看协议
    private void redAgreement(){
        // Asks the server for the agreement of the last tapped course's type, in HTML form.
        HashMap<String, String> params = new HashMap<>();
        params.put("coursetype",coursetype);
        params.put("datatype","html");
        VolleyHttpUtil.post("https://api.example/Api/getagreement.ashx", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String ret) {
                try {
                    JSONObject jsonObject = new JSONObject(ret);
                    int errcode = jsonObject.optInt("errcode");
                    String errmsg = jsonObject.optString("errmsg");
                    // An errcode of 0 means success; any other code shows the server's errmsg.
                    if (errcode == 0) {
                        String agreement = jsonObject.optString("agreement");
                        if (!TextUtils.isEmpty(agreement)) {
                            // The form is re-read so that the agreement shows the current input,
                            // even if it has not been submitted.
                            linkman = txtName.getText().toString();
                            idcard = txtIdcard.getText().toString();
                            mobile = txtTel.getText().toString();
                            address = lblAddress.getText().toString();
                            zip = txtZip.getText().toString();
                            email = txtemail.getText().toString();
                            // Each placeholder token is passed to StringUtil.replaceAll with its
                            // value. Course values come from the last tapped label, and {AddTime}
                            // gets the current time in the pattern shown.
                            agreement = StringUtil.replaceAll(agreement, "{IDCard}", idcard);
                            agreement = StringUtil.replaceAll(agreement, "{Tel}", mobile);
                            agreement = StringUtil.replaceAll(agreement, "{Address}", address);
                            agreement = StringUtil.replaceAll(agreement, "{Zip}", zip);
                            agreement = StringUtil.replaceAll(agreement, "{Email}", email);
                            agreement = StringUtil.replaceAll(agreement, "{CourseTime}", studytime);
                            agreement = StringUtil.replaceAll(agreement, "{Organizers}", project);
                            agreement = StringUtil.replaceAll(agreement, "{CourseTitle}", coursename);
                            agreement = StringUtil.replaceAll(agreement, "{Model}", coursetype);
                            agreement = StringUtil.replaceAll(agreement, "{AddTime}", StringUtil.getCurrentTime("yyyy-MM-dd:HH:mm:ss"));
                            agreement = StringUtil.replaceAll(agreement, "{Price}", price);
                            agreement = StringUtil.replaceAll(agreement, "{LinkMan}", linkman);

                            // The filled text goes to ViewAgreementAct; an empty agreement opens
                            // nothing.
                            Intent intent = new Intent(context, ViewAgreementAct.class);
                            intent.putExtra("agreement", agreement);
                            startActivity(intent);
                        }
                    } else {
                        showToast(errmsg);
                    }
                    // Reached after both errcode branches.
                    dismissDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // A network error dismisses the dialog and shows no toast.
                dismissDialog();
                e.printStackTrace();

            }
        });
    }


}
