/*
 * Single-field text editor screen. It reads title, content and an optional hint from the launching
 * Intent and shows them. When the title bar's right button is pressed, it returns the trimmed text
 * as the "content" extra with RESULT_OK. Subclasses can override validate, which checks the
 * trimmed text in the protected content field; a false result keeps the screen open.
 */
package cn.talnono.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.util.InputMethodUtils;

/**
 * 可编辑的文本显示View
 * 可以通过继承此类方式以实现不同用途的自定义编辑器
 */
public class TextEditAct extends BaseAct {
    /**
     * Holds the incoming text, then the trimmed edit text from each right-button press, even when
     * validation fails.
     */
    protected String content;
    private EditText txtContent;
    private ImageView imgClear;
    private String title;
    private String hint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        // getData must run before initView, which reads title, hint and content.
        getData(getIntent());
        initView();
    }

    private void getData(Intent intent) {
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        // A missing hint becomes "", so setHint never receives null.
        if (intent.getStringExtra("hint") != null) {
            hint = intent.getStringExtra("hint");
        } else {
            hint = "";
        }

    }

    private void initView() {
        setContentView(R.layout.activity_txt_edit);
        // Must follow setContentView, because the title fragment is declared in this layout.
        TitleHomeFragment titleFragment = (TitleHomeFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_title);
        titleFragment.setTitle(title);
        // Setting this listener also makes the title bar's right text visible.
        titleFragment.setTxtRightListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodUtils.hide(context);
                // Trimming happens before validate: "  " becomes "", fails the default check, and
                // the screen stays open.
                content = txtContent.getText().toString().trim();
                if (validate()) {
                    setResult(RESULT_OK,
                            new Intent().putExtra("content", content));
                    finish();
                }
            }
        });

        txtContent = (EditText) findViewById(R.id.txt_content);
        txtContent.setHint(hint);
        imgClear = (ImageView) findViewById(R.id.image_clear);
        // Puts the cursor after any initial text; the clear icon is shown only when that text is
        // non-empty.
        if (!TextUtils.isEmpty(content)) {
            txtContent.setText(content);
            txtContent.setSelection(content.length());
            imgClear.setVisibility(View.VISIBLE);
        }

        txtContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // The clear icon is visible exactly while the field has text.
                imgClear.setVisibility(s.length() > 0 ? View.VISIBLE
                        : View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {}

            @Override
            public void afterTextChanged(Editable arg0) {}
        });

        imgClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Emptying the field fires onTextChanged, which hides the icon.
                txtContent.setText("");
            }
        });
    }

    /**
     * Default rule requires non-empty content and shows a toast when it is empty.
     */
    protected boolean validate() {
        boolean valid = true;
        if (TextUtils.isEmpty(content)) {
            valid = false;
            showToast("请输入内容");
        }
        return valid;
    }

}
