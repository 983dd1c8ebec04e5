/*
 * Shows one subjective question with a free-text answer box and keeps the typed answer in the test
 * paper held by App. When the question has branch questions, a row of radio buttons switches the
 * box between the main question (button id 0) and branch i-1 (button id i). The field questionId
 * records which one is active, so the text watcher writes to the right item. Each edit is stored
 * into the test paper entry at the "index" argument, and the parent QuestionFragment is told to
 * refresh. The submit button reports every answer to QuestionAct with the seconds since the view
 * was created.
 */
package cn.talnono.question;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.domain.Question;
import cn.talnono.domain.TestPaper;
import cn.talnono.pic.MyImageGetter;

import java.util.List;

public class SubjectFragment extends Fragment implements QuestionAct.onSwithQuestionListener, RadioGroup.OnCheckedChangeListener {
	private LinearLayout lytTitle,lytStem;
	private TextView titleView,questiontitleView;// 题干、标题
	private EditText txtAnswer;
	private RadioGroup radio_category;//要求
	private Button submitbut;
	/**
	 * Id of the checked radio button: 0 means the main question and any n above 0 means branch
	 * n-1. It stays 0 when there are no branch questions.
	 */
	private int   questionId;
	/**
	 * Time in milliseconds when the view was created; elapsed seconds are (now - wasttime) / 1000,
	 * so 75500 ms gives 75.
	 */
	private long wasttime;
	private Question addque,question;
	private HorizontalScrollView order_category_layout;//要求水平滚动条
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_constructor_case, null);
		initView(view);
		// Set after initView, so the count starts once the widgets are built; recreating the view
		// restarts it.
		wasttime=System.currentTimeMillis();
		return view;
	}
	/**
	 * 获取对象
	 */
	public static SubjectFragment newInstance(Question question, int index) {
		// Packs the question and its position in the test paper list into the arguments; initView
		// and the save methods read both back from there.
		SubjectFragment fragment = new SubjectFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("question", question);
		bundle.putInt("index", index);	
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * Fires on every change, including the setText calls made while loading an answer, so
	 * switching requirement also writes the loaded text straight back to the item it came from.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void afterTextChanged(Editable s) {
			if(questionId!=0)
				saveAnswers(txtAnswer);
			else
				saveAnswer(txtAnswer);
		}
	};
	/**
	 * 获取控件
	 */
	private void initView(View view) {
		// The display comes from this argument, while answers are written into the test paper list
		// entry at "index".
		question = (Question) getArguments().getSerializable("question");
		lytStem=(LinearLayout) view.findViewById(R.id.lyt_stem);
		questiontitleView = (TextView) view.findViewById(R.id.questiontitle);
		questiontitleView.setText(this.question.getQuetypename());
		txtAnswer = (EditText) view.findViewById(R.id.txt_answer);
		txtAnswer.addTextChangedListener(textWatcher);
		if (TextUtils.isEmpty(question.getStem())) {
			lytStem.setVisibility(View.GONE);
		} else {
			try {
				MyImageGetter myImageGetter = new MyImageGetter(getActivity(),
						(TextView) view.findViewById(R.id.question_stem),
						question.getStem());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		  lytTitle=(LinearLayout) view.findViewById(R.id.lyt_title); 
		  titleView = (TextView) view.findViewById(R.id.question_title);
		  // Branch mode hides the plain question label and shows a horizontally scrolling radio
		  // group instead.
		  if(question.getBranchque()!=null&&question.getBranchque().size()!=0){
          //要求
		      radio_category = (RadioGroup) view.findViewById(R.id.radio_category);
		      order_category_layout = (HorizontalScrollView) view.findViewById(R.id.category_layout);
		      // Attached before the buttons are added, so checking the first button below already
		      // loads the main question's answer.
		      radio_category.setOnCheckedChangeListener(this);
		      //普通题干隐藏
		      ((TextView) view.findViewById(R.id.question_text)).setVisibility(View.GONE);
		      radio_category.setVisibility(View.VISIBLE);
		      order_category_layout.setVisibility(View.VISIBLE);
		      addque=new Question();
		     // Builds size+1 buttons. With two branch questions it makes ids 0, 1 and 2, labelled
		     // 要求1 to 要求3, where 0 is the main question and 1 and 2 are branches 0 and 1.
		     for(int i=0;i<question.getBranchque().size()+1;i++) {
		  	    
		  	   RadioButton categoryItemView = (RadioButton)LayoutInflater.from(getActivity()).inflate(R.layout.radio_category_item, null);  
		  	    radio_category.addView(categoryItemView);
		  	    // The id doubles as the index that onCheckedChanged maps back to a question, so it
		  	    // must match the loop counter.
		  	    categoryItemView.setId(i);
		  	    categoryItemView.setText("要求"+(i+1));
		  	    if(i==0){
		  	    	categoryItemView.setChecked(true);
		  	    }
		   }
        }else{
      	  ((TextView) view.findViewById(R.id.question_text)).setVisibility(View.VISIBLE);
      	  // Without branches the answer is loaded here, and the watcher then saves edits to the
      	  // main question with questionId 0.
      	  txtAnswer.setText(question.getUseranswer());
      	  // When App reports isUserAnswer as false, the box is made read-only.
      	  if(!App.getInstance().isUserAnswer){
      		  txtAnswer.setEnabled(false);
      		  txtAnswer.setFocusable(false);
      	  }
        }
     // 题目，可能包含图片
        if (TextUtils.isEmpty(question.getTitle())) {
            lytTitle.setVisibility(View.GONE);
        } else {
        	try {
        		MyImageGetter myImageGetter = new MyImageGetter(getActivity(),
        				titleView, question.getTitle());
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
        
       // 提交按钮
        submitbut=(Button) view.findViewById(R.id.submitbut);
        // Hides or shows the explanation, then reports the main answer and each branch answer to
        // QuestionAct under the same index and elapsed time. A null answer is sent as an empty
        // string.
        submitbut.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		((QuestionAct) getActivity()).showOrHideExplainView();
     	        TestPaper testPaper = App.getInstance().testPaper;
     	        final int index = getArguments().getInt("index");
     			// Answers are read back from the test paper list, where the watcher stored them,
     			// not from this fragment's fields.
     			Question que = testPaper.getQuestionList().get(index);
     	        ((QuestionAct) getActivity()).saveAnswers(que.getUseranswer() == null ? "" : que
    				.getUseranswer().toString(), que
    				.getqId(), index,
    				(int) ((System.currentTimeMillis() - wasttime) / 1000),
    				false,false);//主观题不更新用户答案
     	        List<Question> questionlist = que.getBranchque();
     	        if (questionlist != null) for (Question q : questionlist) {//子题答案
     		      ((QuestionAct) getActivity()).saveAnswers(q.getUseranswer() == null ? "" : q
     					.getUseranswer().toString(), q
     					.getqId(), index,
     					(int) ((System.currentTimeMillis() - wasttime) / 1000),
     					false,false);//子题不更新所有用户答案信息
     	      }
     	        
     	        // Hidden after one submit, so answers are reported once per view.
     	        submitbut.setVisibility(View.GONE);
        	}
        });
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		 group.getChildAt(checkedId);
		 // Must be set before the setText calls below: setText fires the watcher, which uses
		 // questionId to pick the item to save into. If it were set later, the loaded text would
		 // overwrite the previously selected item.
		 questionId=checkedId;
		 if(checkedId==0){//主观题
			 try {
					MyImageGetter myImageGetter = new MyImageGetter(getActivity(),
					titleView, question.getTitle());
				} catch (Exception e) {
					e.printStackTrace();
				}
           //刷新公共解析
			  if(question.getImgTitle()!=null && question.getImgTitle().size()>0){
				 ((QuestionFragment) getParentFragment()).refreshExplainView(question);
			  }
		      txtAnswer.setText(question.getUseranswer());
		      // Puts the cursor at the end of the loaded text; an empty or null answer gives
		      // position 0.
		      txtAnswer.setSelection(txtAnswer.getText().length());
		      if(!App.getInstance().isUserAnswer){
		    	   txtAnswer.setEnabled(false);
		    	   txtAnswer.setFocusable(false);
		      }
		 }else{//切换子题
			   // Button id 2, for example, selects branch index 1.
			   addque=question.getBranchque().get(checkedId-1);
			   try {
					MyImageGetter myImageGetter = new MyImageGetter(getActivity(),
					titleView, addque.getTitle());
				} catch (Exception e) {
					e.printStackTrace();
				}
			   ((QuestionFragment) getParentFragment()).refreshExplainView(addque);
			    try {
			    	txtAnswer.setText(addque.getUseranswer());
			    	// Moves the cursor only for a non-empty answer.
			    	if(addque.getUseranswer()!=null && !"".equals(addque.getUseranswer())){
			    		txtAnswer.setSelection(addque.getUseranswer().length());
			    	}
			    	//查看答案无法选择
					if(!App.getInstance().isUserAnswer){
						    txtAnswer.setEnabled(false);
						    txtAnswer.setFocusable(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		 }
	}
	/**
	 * 保存答案
	 */
	private void saveAnswer(EditText answer) {
		// Reads the question at this fragment's index, sets its answer to the box text and stores
		// it back in the same slot.
		TestPaper testPaper = App.getInstance().testPaper;
		int index = getArguments().getInt("index");
		Question question = testPaper.getQuestionList().get(index);
		question.setUseranswer(answer.getText().toString());
		testPaper.getQuestionList().set(index, question);
		((QuestionFragment) getParentFragment()).refreshUserAnswer();
	}
	/**
	 * 保存子题答案
	 */
	private void saveAnswers(EditText answer) {
		TestPaper testPaper = App.getInstance().testPaper;
		int index = getArguments().getInt("index");
		Question question = testPaper.getQuestionList().get(index);
		// questionId-1 turns the button id into a branch index, so this path relies on questionId
		// being 1 or more.
		question.getBranchque().get(questionId-1).setUseranswer(answer.getText().toString());
		testPaper.getQuestionList().set(index, question);
		((QuestionFragment) getParentFragment()).refreshUserAnswer(question.getBranchque().get(questionId-1));
	}
	/**
	 * Called through the switch listener; forwards the current box text with the index and elapsed
	 * seconds. In branch mode that text is the selected branch's answer.
	 */
	@Override
	public void saveAnswer(boolean isNext) {
		      ((QuestionAct) getActivity()).saveAnswer(txtAnswer.getText().toString(), getArguments().getInt("index"),
		      (int) ((System.currentTimeMillis() - wasttime) / 1000), isNext);
	}
}
