/*
 * Lets the user write a note of up to 1000 characters for a question or course unit, then submit
 * it. The ids and any existing note arrive as intent extras and are read before the layout is
 * built. They are posted with the user's session to the save-note endpoint under request code 0. A
 * code-0 response shows a confirmation dialog, hands the saved text back to the caller and closes
 * the screen.
 */
package com.prisavan.question;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import util.KeyboardUtils;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.view.ConfirmDialog;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 考试与课程提交笔记
 */
public class NoteEditAct extends BaseActivity implements TextWatcher, View.OnClickListener  {

    private EditText editText;

    private String courseId;  //课程id
    private String unitId;  // 科目id
    private String type;
    private String qid;     // 题目id
    private String content ;
    /**
     * Trimmed text of the last submit, kept so handleResponse can return it to the caller once the
     * save succeeds.
     */
    private String noteContent;
	private TextView textCount;
    /**
     * Set while onTextChanged runs, so the setText it makes when truncating, which fires
     * onTextChanged again, returns at once instead of recursing.
     */
    private boolean textChanging = false;  // 限制输入

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, which reads content to prefill the editor.
        readIntentExtras();
        initViews();
    }

    private void initViews(){
    	setContentView(R.layout.activity_note_edit);
    	findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
    	findViewById(R.id.id_commit).setOnClickListener(this);
    	findViewById(R.id.gobcak_iv).setOnClickListener(this);
        textCount = (TextView) findViewById(R.id.text_text_count);
        // The counter starts at 0 of 1000; later updates in onTextChanged use the same format
        // string.
        textCount.setText( String.format(getString(R.string.limit_input),0,1000)+"字");
        editText = (EditText) findViewById(R.id.edit_text);
        editText.setHighlightColor(getResources().getColor(R.color.g4482d5));
        if (!TextUtils.isEmpty(content)) {
            editText.setText(content);
        }
        if (!TextUtils.isEmpty(content)) {
            // Puts the cursor after the prefilled note.
            editText.setSelection(editText.getText().length());
        }
        // The listener is added after the prefill, so the prefilled text does not pass through
        // onTextChanged and the counter is not updated until the first edit.
        editText.addTextChangedListener(this);
    }
    
    private void readIntentExtras() {
		unitId = getIntent().getStringExtra("unitid");
		courseId = getIntent().getStringExtra("courseId");
		type = getIntent().getStringExtra("type");
		qid = getIntent().getStringExtra("Qid");
		content = getIntent().getStringExtra("content");
	}
    
    @Override
    @Instrumented
   	public void onClick(View v) {
        VdsAgent.onClick(this, v);
   		switch (v.getId()) {
   		case R.id.title_bar_menu_btn:
   			// The menu button hides the soft keyboard of the focused view before going back;
   			// gobcak_iv closes the screen directly without that step.
   			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
   			//隐藏软键盘
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
   			onBackPressed();
   			break;
   		case R.id.id_commit:
   			submitNote();
   			break;
   		case R.id.gobcak_iv:
   			finish();
   			break;
   		default:
   			break;
   		}

   	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // handler is inherited from BaseActivity; clearing all its callbacks and messages keeps
        // queued work from running after the activity is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (textChanging){
            return;
        }
        textChanging = true;
        // Example: pasting up to 1005 characters takes the else branch, which shows 1000 of 1000
        // and cuts the text back to its first 1000 characters.
        if (s.length() <= 1000){
            textCount.setText( String.format(getString(R.string.limit_input),s.length(),1000));
        }else{
            textCount.setText( String.format(getString(R.string.limit_input),1000,1000));
            editText.setText(s.toString().substring(0,1000));
        }
        textChanging = false;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void submitNote() {
    	// 隐藏软键盘
     	KeyboardUtils.hideSoftInput(context);
        // Leading and trailing whitespace is trimmed before the note is saved and before it is
        // handed back in the result.
        noteContent = this.editText.getText().toString().trim();
        saveNote(noteContent);
    }
    
    
    /**
     * 保存笔记内容
     */
    private void saveNote(String noteContent){
    	// When the intent carried no courseId, the course currently held by App is used.
    	if (this.courseId==null) {
			this.courseId = App.getInstance().currentCourse.getId();
		}

    	HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.getUser(context).getSessionid());
        map.put("uid", App.getUser(context).getUid());
        map.put("unitid",unitId);
        map.put("courseId",courseId);
        map.put("content", noteContent);
        map.put("type", type);
        map.put("qid", qid);

		// Request code 0 is what handleResponse checks to recognise the reply to this save.
		postRequest(App.baseUrl + "/study/savenote","【考试与课程】保存笔记",map,0);
    }
    
    @Override
	protected void handleResponse(JSONObject response, int requestCode) {
    	super.handleResponse(response, requestCode);
    	// runOnUiThread puts the dialog on the UI thread; its button returns the trimmed note
    	// under the key content with RESULT_OK and then finishes.
    	if (requestCode == 0){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showMessageDialog("保存成功", new ConfirmDialog.ButtonClickListener() {
						@Override
						public void onButtonClick(int which, View view) {
							setResult(RESULT_OK,new Intent().putExtra("content",noteContent));
							finish();
						}
					});
				}
			});
    	}
	}

	@Override
	public void onRetry() {
		super.onRetry();
	}




}
