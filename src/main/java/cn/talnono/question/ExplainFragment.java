/*
 * Shows the explanation panel for one question passed as the serialized "question" argument:
 * whether the user answered, the correct answer, difficulty, explanation, note and knowledge
 * point. refreshUserAnswer and setData let the host update these views later, so they need
 * onCreateView to have run first. Editing the note opens NoteEditAct through the parent fragment.
 * The saved text returns in onActivityResult, which writes it to the label and, inside
 * QuestionAct, to the App test paper's question at the "index" argument.
 */
package cn.talnono.question;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.domain.Question;
import cn.talnono.pic.MyImageGetter;

public class ExplainFragment extends Fragment implements View.OnClickListener {
	private final static int REQUEST_SAVE_NOTES = 0;
	private TextView lblKnowledgePoint; // 知识点。
	private ViewGroup explain_layout;
	private TextView lblUserAnser;
	private TextView lblRightAnser;
	private TextView lblDifficultySolution;
	private TextView lbl_solution; // 试题解析后面的解析内容
	private TextView lblNoteContent;
	private Question question;

	public static ExplainFragment newInstance(Bundle data) {
		ExplainFragment f = new ExplainFragment();
		f.setArguments(data);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_explain, null);
		lblUserAnser = (TextView) view.findViewById(R.id.lbl_user_answer);
		lblRightAnser = (TextView) view.findViewById(R.id.lbl_right_answer);
		lblDifficultySolution = (TextView) view.findViewById(R.id.lbl_difficulty_solution);
		explain_layout = (ViewGroup) view.findViewById(R.id.explain_layout);
		lbl_solution = (TextView) view.findViewById(R.id.lbl_solution);
		lblNoteContent = (TextView) view.findViewById(R.id.lbl_note);
		view.findViewById(R.id.btn_edit_note).setOnClickListener(this);
		question = (Question) getArguments().getSerializable("question");
		lblRightAnser.setText(question.getAnswerTxt());
		// Engine mode 4 hides both the user-answer and right-answer rows along with their
		// containers.
		if (question.getEnginemode() == 4) {
			lblUserAnser.setVisibility(View.GONE);
			lblRightAnser.setVisibility(View.GONE);
			view.findViewById(R.id.view_user_answer).setVisibility(View.GONE);
			view.findViewById(R.id.lyt_right_answer).setVisibility(View.GONE);
		}
		// 为0则隐藏
		if ("0".equals(question.getExtent())) {
			lblDifficultySolution.setVisibility(View.GONE);
		} else {
			// Any extent other than "0" is appended to the difficulty prefix string.
			lblDifficultySolution.setText(getString(R.string.difficulty_solution1) + question.getExtent());
		}

		// 解析
		try {
			// Only the constructor call is made; any exception it throws is printed and the rest
			// of the view still builds.
			new MyImageGetter(getActivity(), lbl_solution, question.getExplanation());
		} catch (Exception e) {
			e.printStackTrace();
		}
		question.getExplanations();
		// The note is set only when non-empty, so an empty note leaves the layout's own text.
		if (!TextUtils.isEmpty(question.getNoteContent()))
			lblNoteContent.setText(question.getNoteContent());
		// 知识点
		if (!TextUtils.isEmpty(question.getZhishidian())) {
			// lblKnowledgePoint is assigned only here; when the knowledge point is empty its whole
			// section is hidden and the field stays null.
			lblKnowledgePoint = (TextView) view.findViewById(R.id.lbl_knowledge_point);
			lblKnowledgePoint.setText(question.getZhishidian());
		} else {
			view.findViewById(R.id.explain_knowledge).setVisibility(View.GONE);
		}
		refreshUserAnswer();
		return view;

	}

	public void refreshUserAnswer() {
		// "0" reads as unanswered and "2" as wrong; any other value, null included, shows the
		// right-answer text.
		if ("0".equals(question.isRight())) {
			lblUserAnser.setText("你没有回答这道题");
		} else if ("2".equals(question.isRight())) {
			// Separators are swapped for commas, so a user answer of "A|C" shows as "A,C".
			lblUserAnser.setText(String.format(getString(R.string.user_answer_wrong), question.getUserAnswerTxt().replaceAll("\\|", ",")));
		} else {
			lblUserAnser.setText(R.string.user_answer_right);
		}
	}

	/**
	 * The status comes from this fragment's own question, but the wrong-answer text is q's raw
	 * user answer; in the "0" case the label ends up empty because the second setText overwrites
	 * the first.
	 */
	public void refreshUserAnswer(Question q) {
		if ("0".equals(question.isRight())) {
			lblUserAnser.setText("你没有回答这道题");
			lblUserAnser.setText("");
		} else if ("2".equals(question.isRight())) {
			lblUserAnser.setText(String.format(getString(R.string.user_answer_wrong), q.getUseranswer()));
		} else {
			lblUserAnser.setText(R.string.user_answer_right);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_edit_note:
			Intent intent = new Intent(getActivity(), NoteEditAct.class);
			intent.putExtras(getArguments());
			// Started from the parent fragment, with this fragment's arguments, the question and
			// its index, as extras.
			getParentFragment().startActivityForResult(intent, REQUEST_SAVE_NOTES);
			break;
		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_SAVE_NOTES:
			if (Activity.RESULT_OK == resultCode) {
				String newNote = data.getStringExtra("content");
				if (getActivity() instanceof QuestionAct) {
					// The "index" argument picks the matching entry in App's question list, and
					// only when hosted by QuestionAct.
					App.getInstance().testPaper.getQuestionList().get(getArguments().getInt("index")).setNoteContent(data.getStringExtra("content"));
				}
				lblNoteContent.setText(newNote);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the views from the given question without replacing the question field, so a later
	 * refreshUserAnswer() still reads the original; a null note clears the label here, unlike in
	 * onCreateView.
	 */
	public void setData(Question question) {
		lblNoteContent.setText(question.getNoteContent());

		if ("0".equals(question.isRight())) {
			lblUserAnser.setText("你没有回答这道题");

		} else if ("2".equals(question.isRight())) {
			lblUserAnser.setText(String.format(getString(R.string.user_answer_wrong), question.getUseranswer().replaceAll("\\|", ",")));
		} else {
			lblUserAnser.setText(R.string.user_answer_right);
		}
		// The right answer here comes from getAnswers, while onCreateView uses getAnswerTxt.
		lblRightAnser.setText(question.getAnswers());
		// 为0则隐藏
		if ("0".equals(question.getExtent())) {
			lblDifficultySolution.setVisibility(View.GONE);
		} else {
			lblDifficultySolution.setText(getString(R.string.difficulty_solution1) + question.getExtent());
		}

		// 解析
		try {
			new MyImageGetter(getActivity(), lbl_solution, question.getExplanation());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
