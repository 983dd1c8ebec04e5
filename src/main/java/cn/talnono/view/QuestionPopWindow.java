/*
 * Drop-down action menu for one question of the current test paper, opened from either the
 * question screen or the solution screen. It lists explanation, ask-and-answer and knowledge-base
 * entries, plus a remove entry for a wrong question. A tap either calls back into the host
 * activity or starts another activity, and the popup always dismisses itself afterwards.
 */
package cn.talnono.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.domain.Question;
import cn.talnono.question.AskAnswerAct;
import cn.talnono.question.KnowledgePointAct;
import cn.talnono.question.QuestionAct;
import cn.talnono.question.SolutionAct;
import cn.talnono.question.UnitKnowledgePointAct;

public class QuestionPopWindow extends PopupWindow {
	
	private static final String[] ARRS1 = {"专家解析","有问必答","知识库"};
	private static final String[] ARRS2 = {"专家解析","有问必答","知识库","移除错题"};
	private static final String[] ARRS3 = {"专家解析","有问必答"};
	/**
	 * The caller sets this to FROMQUES or FROMSOLU before any tap; it decides which activity class
	 * the host Context is cast to for the first entry. Left unset, it is 0, the same as FROMSOLU.
	 */
	public int fromType;
	public final int FROMSOLU = 0;
	public final int FROMQUES = 1;

	public QuestionPopWindow(final Context context,boolean wrong ,int index ) {
		super(context);
		final View view = LayoutInflater.from(context).inflate(R.layout.pop_home, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		ListView listView = (ListView)view.findViewById(R.id.home_list_view);
		
		String[] arrs ;
		if (wrong)
		{
			arrs = ARRS2;
		}else {
			arrs = ARRS1;
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.pop_home_item, R.id.home_item_text, arrs);
		listView.setAdapter(adapter);

		Drawable drawable = context.getResources().getDrawable(R.color.transparent);
		setBackgroundDrawable(drawable);
		setFocusable(true);
		setOutsideTouchable(true);
		
		// Looked up once, at construction, by index in App's current test paper; an index outside
		// the question list throws here.
		final Question question = App.getInstance().testPaper.getQuestionList().get(index);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Intent intent = null;
				switch (position) {
				case 0://专家解析
					if (fromType == FROMQUES)
					{
						((QuestionAct)context).showOrHideExplainView();
					}else if (fromType == FROMSOLU)
					{
						((SolutionAct)context).showOrHideExplainView();
					}
					break;
				case 1://有问必答
					intent = new Intent(context, AskAnswerAct.class);
					App.getInstance().curQuestion =question;
					break;
				case 2://知识库
				{
					// With no zhishidian value, the unit's knowledge list opens by the paper's
					// ebookunitid; otherwise KnowledgePointAct receives the question's
					// knowcontent.
					if (question.getZhishidian() ==null
							||"".equals(question.getZhishidian()))
					{
						intent = new Intent(context, UnitKnowledgePointAct.class);
						intent.putExtra("ebookunitid", App.getInstance().testPaper.getEbookunitid());
					}else
					{
						intent = new Intent(context, KnowledgePointAct.class);
						System.out.println(question.getKnowcontent());
						intent.putExtra("zhishidian", question.getKnowcontent());
					}
					break;
				}
				// Position 3 exists only in the four-item list chosen when wrong is true, and it
				// expects the host to be a QuestionAct.
				case 3://移除错题
					((QuestionAct)context).removeIncorrect();
					break;
				default:
					break;
				}
				
				if (intent != null)
					context.startActivity(intent);
				QuestionPopWindow.this.dismiss();
			}
		});
	}

}
