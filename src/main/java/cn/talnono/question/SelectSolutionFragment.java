/*
 * Shows a question-number grid over SolutionAct, colored by each question's isRight value, and
 * jumps to the question tapped. When the activity's isWrong is set, the grid lists only the
 * question indexes in its indexs list. Otherwise it lists every question in the App singleton's
 * test paper. A tap passes the real question index to showQuesiton and then hides this fragment by
 * clicking its own back button.
 */
package cn.talnono.question;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.domain.Question;
import cn.talnono.domain.TestPaper;

public class SelectSolutionFragment extends Fragment implements View.OnClickListener {
	private GridView gridView;
	private SolutionAct questionAnalysisAct;
	private View btnBack;

	/**
	 * Any host other than SolutionAct throws IllegalArgumentException. After that,
	 * questionAnalysisAct is set for the fragment's whole life.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof SolutionAct)) {
			throw new IllegalArgumentException(
					"SelectQuestionFragment can only attach in QuestionAnalysisAct");
		}
		questionAnalysisAct = (SolutionAct) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_select_question, null);
		btnBack = view.findViewById(R.id.title_bar_menu_btn);
		btnBack.setOnClickListener(this);
		gridView = (GridView) view.findViewById(R.id.select_grid_view);
		gridView.setSelector(new ColorDrawable(0));
		gridView.setAdapter(new GridAdapter(App.getInstance().testPaper));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				questionAnalysisAct.showQuesiton((int) parent.getAdapter()
						.getItemId(position));
				// Reuses the back button's handler, so picking a question hides the grid just as
				// Back does.
				btnBack.performClick();
			}
		});
		// Hides the submit section of the shared layout, so this grid offers no hand-in or
		// continue buttons.
		view.findViewById(R.id.submit_layout).setVisibility(View.GONE);

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_menu_btn:
			// Hides rather than removes, so the same fragment and grid stay in place to be shown
			// again.
			getFragmentManager().beginTransaction().hide(this).commit();
			break;

		default:
			break;
		}
	}

	public class GridAdapter extends BaseAdapter {
		private TestPaper testPaper;

		public GridAdapter(TestPaper testPaper) {
			this.testPaper = testPaper;
		}

		@Override
		public int getCount() {
			// The count must match getItemId's mapping. It is the length of indexs in isWrong mode
			// and the full question count otherwise.
			return questionAnalysisAct.isWrong ? questionAnalysisAct.indexs
					.size() : testPaper.getQuestionList().size();
		}

		@Override
		public Question getItem(int position) {
			return testPaper.getQuestionList().get((int) getItemId(position));
		}

		@Override
		public long getItemId(int position) {
			// Maps a grid position to a question index. Example: with indexs [2, 5], position 1
			// gives index 5, the label "6" and the paper's sixth question.
			return questionAnalysisAct.isWrong ? questionAnalysisAct.indexs
					.get(position) : position;
		}

		class ViewHolder {
			TextView tv;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_question_report, null);
				holder.tv = (TextView) convertView.findViewById(R.id.ItemText);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(getItemId(position) + 1 + "");
			convertView.findViewById(R.id.report_item_record).setVisibility(
					View.GONE);
			Question item = getItem(position);
			// Only three states are shown: cant_be_answered for "0", right for "1", and wrong for
			// anything else. Question types get no separate styling here.
			if ("0".equals(item.isRight())) {
				holder.tv.setTextColor(getResources().getColor(R.color.g3399ff));
				holder.tv.setBackgroundResource(R.drawable.answer_btn_cant_be_answered);
			} else if ("1".equals(item.isRight())) {
				holder.tv.setTextColor(getResources().getColor(R.color.gffffff));
				holder.tv.setBackgroundResource(R.drawable.answer_btn_right);
			} else {
				holder.tv.setTextColor(getResources().getColor(R.color.gffffff));
				holder.tv.setBackgroundResource(R.drawable.answer_btn_wrong);
			}
			return convertView;
		}

	}
}
