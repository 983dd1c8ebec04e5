/*
 * Shows one choice question from the "question" argument, with its options labelled A, B, C and so
 * on, and lets the user pick exactly one. A pick clears the other options, stores the chosen
 * option id as the user answer and reports it to QuestionAct.saveAnswer with the whole seconds
 * since the view was created. In practice mode the parent QuestionFragment also shows the
 * explanation and refreshes the answer text. The fragment casts its activity to QuestionAct and
 * its parent to QuestionFragment, so it must be hosted by both.
 */
package cn.talnono.question;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.domain.Question;
import cn.talnono.pic.MyImageGetter;
import cn.talnono.util.DensityUtil;
import cn.talnono.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class JudgementFragment extends Fragment implements View.OnClickListener {
	private List<ViewGroup> options = null; // 选项列表
	private ViewGroup optionRoot;
	private Question question;
	/**
	 * Holds the creation time in milliseconds; saveAnswer subtracts it, so a view made at 1000000
	 * and clicked at 1012500 reports 12 seconds after integer division.
	 */
	private long wasttime = 0;
	
	/**
	 * The index is the question's position in the test paper and is passed on to saveAnswer.
	 */
	public static JudgementFragment newInstance(Question q, int index) {
		JudgementFragment f = new JudgementFragment();
		Bundle data = new Bundle();
		data.putSerializable("question", q);
		data.putInt("index", index);
		f.setArguments(data);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_judgement_question, null);
		initView(view);
		wasttime = System.currentTimeMillis();
		return view;
	}

	private void initView(View view) {
		question = (Question) getArguments().getSerializable("question");
		try {
			new MyImageGetter(getActivity(), (TextView) view.findViewById(R.id.question_title), question.getTitle());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		((TextView) view.findViewById(R.id.question_type)).setText(question.getQuetypename());
		String empyyStr = "";
		int length = question.getQuetypename().length();
		while (length-- > 0) {
			empyyStr = "&nbsp;&nbsp;&nbsp;" + empyyStr;
		}
		try {
			new MyImageGetter(getActivity(), (TextView) view.findViewById(R.id.question_title), question.getTitle());
		} catch (Exception e) {
			e.printStackTrace();
		}
		optionRoot = (ViewGroup) view.findViewById(R.id.question_option_root);
		// The option count comes from getOptionIDs, so getOption must have at least as many
		// entries.
		final int optSize = question.getOptionIDs().length;
		options = new ArrayList<ViewGroup>();
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		String userAnswer = question.getUseranswer();
		for (int i = 0; i < optSize; i++) {
			View v = layoutInflater.inflate(R.layout.sub_question_option, null);
			TextView tab = (TextView) v.findViewById(R.id.question_option_tab);
			TextView txt = (TextView) v.findViewById(R.id.question_option_txt);
			// 65 + i yields the letters A, B, C and so on, starting from i = 0.
			tab.setText(Html.fromHtml(String.valueOf(Character.toChars(65 + i))));
			try {
				new MyImageGetter(getActivity(), txt, question.getOption()[i]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			ViewGroup eventView = (ViewGroup) v.findViewById(R.id.question_option);
			String optionId = question.getOptionIDs()[i];
			// The tag holds the option id that setUserAnswer reads back.
			eventView.setTag(optionId);
			// A saved answer marks only the tab as selected; in practice mode an already answered
			// question shows its explanations at once.
			if (TextUtils.equals(userAnswer, optionId)) {
				tab.setSelected(true);
				if (((QuestionFragment) getParentFragment()).isPracticeMode()) {
					((QuestionFragment) getParentFragment()).showExplainFragments();
				}
			}
			eventView.setOnClickListener(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = DensityUtil.dip2px(getActivity(), 15);
			lp.rightMargin = DensityUtil.dip2px(getActivity(), 15);
			lp.topMargin = DensityUtil.dip2px(getActivity(), 20);
			optionRoot.addView(v, lp);
			options.add(eventView);

		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while App forbids answering or while the activity is paused.
		if (!App.getInstance().isUserAnswer) {
			LogUtil.i(null, "user cannot answer");
			return;
		}
		if (((QuestionAct) getActivity()).isPause) {
			return;
		}

		// Clearing every option before selecting the clicked group and its first child keeps at
		// most one option selected.
		resetOthers();
		ViewGroup viewGroup = ((ViewGroup) v);
		viewGroup.setSelected(true);
		viewGroup.getChildAt(0).setSelected(true);
		setUserAnswer();
		saveAnswer(question.getUseranswer());
	}

	private void resetOthers() {

		for (ViewGroup optionViewGroup : options) {
			optionViewGroup.setSelected(false);
			optionViewGroup.getChildAt(0).setSelected(false);
		}
	}

	private void saveAnswer(String uAnswer) {
		QuestionFragment qf = (QuestionFragment) getParentFragment();
		if (qf.isPracticeMode()) {
			String isRight = question.isRight();
			// The last argument to saveAnswer is true only in practice mode when isRight is "1";
			// outside practice mode it is always false.
			if (!TextUtils.equals("1", isRight)) {
				((QuestionAct) getActivity()).saveAnswer(uAnswer, getArguments().getInt("index"), (int) ((System.currentTimeMillis() - wasttime) / 1000), false);
				qf.showExplainFragment();
			} else {
				((QuestionAct) getActivity()).saveAnswer(uAnswer, getArguments().getInt("index"), (int) ((System.currentTimeMillis() - wasttime) / 1000), true);
				qf.showExplainFragment();
			}
			qf.refreshUserAnswer();
		} else {
			((QuestionAct) getActivity()).saveAnswer(uAnswer, getArguments().getInt("index"), (int) ((System.currentTimeMillis() - wasttime) / 1000), false);
		}
	}

	private void setUserAnswer() {
		String answer = "";
		// Takes the first selected option in list order; with none selected the answer becomes the
		// empty string.
		for (int i = 0; i < options.size(); i++) {
			if (options.get(i).isSelected()) {
				answer = (String) options.get(i).getTag();
				break;
			}
		}
		question.setUseranswer(answer);
	}

}
