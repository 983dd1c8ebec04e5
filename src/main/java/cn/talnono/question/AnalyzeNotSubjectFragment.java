/*
 * Shows the analysis view for one objective question of enginemode 1, 2 or 3, built from a
 * Question stored in the fragment arguments. onCreateView inflates the panel and passes it to
 * initView. initView fills the type labels and, when the stem has text, shows the second stem
 * area. It then inflates one row per option, labels the rows A, B, C and so on, and marks each row
 * whose letter appears in the answer text. Stem and option HTML are handed to MyImageGetter
 * together with their target TextView. ThreadMethod1 is a standalone helper that parses HTML with
 * remote images on a worker thread and posts the result back through a Handler.
 */
package cn.talnono.question;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.R;
import cn.talnono.domain.Question;
import cn.talnono.main.MainAct;
import cn.talnono.pic.MyImageGetter;
import cn.talnono.util.DensityUtil;

import java.net.URL;

/**
 * 试题解析-单选题，多选题，判断题
 */
public class AnalyzeNotSubjectFragment extends Fragment {
	private TextView lblQuestionTitle, lblQuestionType, lblQuestionTitle2, lblQuestionType2;
	/**
	 * Read back from the "question" argument in onCreateView, so the fragment must be created
	 * through newInstance before its view is built.
	 */
	private Question question;
	/**
	 * Set only for enginemode 2 and read later in the option loop, so the switch must run before
	 * the options are built.
	 */
	private boolean isMultiple = false;
	private LinearLayout questionRoot2;
	/**
	 * Packs the question as a Serializable plus its position under "index", so the fragment can be
	 * rebuilt from its arguments alone.
	 */
	public static AnalyzeNotSubjectFragment newInstance(Question question, int position) {
		AnalyzeNotSubjectFragment subjectFragment = new AnalyzeNotSubjectFragment();
		Bundle args = new Bundle();
		args.putSerializable("question", question);
		args.putInt("index", position);
		subjectFragment.setArguments(args);
		return subjectFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View lytLayoutView = inflater.inflate(R.layout.lyt_question_analysis_panel, null);
		// initView dereferences this Question without a null check, so the "question" argument
		// must be present.
		question = (Question) getArguments().getSerializable("question");
		initView(lytLayoutView);
		return lytLayoutView;
	}

	@SuppressLint("NewApi") 
	private void initView(View lytMainView) {
		lblQuestionType = (TextView) lytMainView.findViewById(R.id.question_type);  //标题文字上的选项类型
		lblQuestionTitle = (TextView) lytMainView.findViewById(R.id.question_title);
		questionRoot2 = (LinearLayout) lytMainView.findViewById(R.id.solution_question_root2);
		lblQuestionType2 = (TextView) lytMainView.findViewById(R.id.question_type2);   //表单上的选项类型
		// The second type label always shows getQuetypename as it is, while the first label below
		// falls back to a default name.
		lblQuestionType2.setText(question.getQuetypename());
		lblQuestionTitle2 = (TextView) lytMainView.findViewById(R.id.question_title2);
		// 题目
		switch (question.getEnginemode()) {
		// Mode 1 is shown as a choice question and falls back to "选择题" when the type name is null
		// or empty.
		case 1:
			if(question.getQuetypename() != null && !"".equals(question.getQuetypename())){
				lblQuestionType.setText(question.getQuetypename());
			}else{
				lblQuestionType.setText("选择题");
			}
			// 单、多选题在此处显示标题
			if("".equals(question.getNoImgStem())){
				// An empty text-only stem hides the whole second stem area, and MyImageGetter is
				// skipped in this branch.
				questionRoot2.setVisibility(View.GONE);
			}else{
				questionRoot2.setVisibility(View.VISIBLE);
				try {
					new MyImageGetter(getActivity(), lblQuestionTitle2,
							question.getStem());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		// Mode 2 differs from mode 1 only in its fallback name and in setting isMultiple, which
		// switches the option tabs to the multiple-choice background.
		case 2:
			if(question.getQuetypename() != null && !"".equals(question.getQuetypename())){
				lblQuestionType.setText(question.getQuetypename());
			}else{
				lblQuestionType.setText("多选题");
			}
			isMultiple = true;
			// 单、多选题在此处显示标题
			if("".equals(question.getNoImgStem())){
				questionRoot2.setVisibility(View.GONE);
			}else{
				questionRoot2.setVisibility(View.VISIBLE);
				try {
					new MyImageGetter(getActivity(), lblQuestionTitle2,
							question.getStem());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		// Mode 3 uses "判断题" as its fallback, and its options keep the default tab style because
		// isMultiple stays false.
		case 3:
			if(question.getQuetypename() != null && !"".equals(question.getQuetypename())){
				lblQuestionType.setText(question.getQuetypename());
			}else{
				lblQuestionType.setText("判断题");
			}
			if("".equals(question.getNoImgStem())){
				questionRoot2.setVisibility(View.GONE);
			}else{
				questionRoot2.setVisibility(View.VISIBLE);
				try {
					new MyImageGetter(getActivity(), lblQuestionTitle2,
							question.getStem());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		// Any other mode leaves the first type label untouched and the second stem area at its
		// layout default.
		default:
			break;
		}
		// Runs after the switch for every mode, whatever the branch did with lblQuestionTitle2.
		try {
			new MyImageGetter(getActivity(), lblQuestionTitle2,
					question.getStem());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 选项
		ViewGroup lytAnswerGroup = (ViewGroup) lytMainView
				.findViewById(R.id.solution_question_root);
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		// The row count comes from getOptionIDs, but each row's content is read from
		// getOption()[i], so both arrays must be at least this long.
		int nOptionCount = question.getOptionIDs().length;
		for (int i = 0; i < nOptionCount; i++) {
			View subQuestionView = layoutInflater.inflate(
					R.layout.sub_question_option, null);
			TextView lblOptionTitle = (TextView) subQuestionView
					.findViewById(R.id.question_option_tab);
			TextView lblOptionContent = (TextView) subQuestionView
					.findViewById(R.id.question_option_txt);
			// 选项按钮样式
			if (isMultiple)
				lblOptionTitle
						.setBackgroundDrawable(getActivity().getResources().getDrawable(
								R.drawable.multiple_question_option_selector));
			// 选项字母
			String tmp = String.valueOf(Character.toChars(i+65)); // ASCII码A为65
			// The letter comes from code point i+65: i=0 gives "A", and i=3 gives "D".
			lblOptionTitle.setText(Html.fromHtml(tmp));
			
			//设置正确答案颜色
			String answer = question.getAnswerTxt();
			// This is a substring test, so an answer text of "AC" selects rows A and C.
			// getAnswerTxt must be non-null.
			if(answer.contains(tmp)){
				lblOptionTitle.setSelected(true);
			}
			
			// 添加图片
			try {
				new MyImageGetter(getActivity(),
						lblOptionContent, question.getOption()[i]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			LinearLayout.LayoutParams lytLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The left and right margins are 15 dip and the top margin is 20 dip, converted to
			// pixels for the current screen.
			lytLayoutParams.leftMargin = DensityUtil.dip2px(getActivity(), 15);
			lytLayoutParams.rightMargin = DensityUtil.dip2px(getActivity(), 15);
			lytLayoutParams.topMargin = DensityUtil.dip2px(getActivity(), 20);
			lytAnswerGroup.addView(subQuestionView, lytLayoutParams);

		}
	}
	
	
	@SuppressLint("HandlerLeak") 
	public void ThreadMethod1(final String Sources, final TextView textView) {  //用于解析图片   Sources:试题数据
        // The no-argument Handler binds to the Looper of the calling thread, so this method must
        // be called from a thread that has one, normally the UI thread. handleMessage then sets
        // the text on that thread.
        @SuppressLint("HandlerLeak") Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0x101:
                    	textView.setText((CharSequence) msg.obj);  //加载图片
                        break;
                }
            }
        };
        Thread t = new Thread(new Runnable() {
            // A single Message is obtained when the Runnable is built and is sent once at the end
            // of run.
            Message msg = Message.obtain();

            @Override
            public void run() {
                // Each img source is opened as a URL and decoded into a Drawable on the worker
                // thread. Any failure is caught and the drawable, which may still be null, is
                // returned.
                Html.ImageGetter imgGetter = new Html.ImageGetter() {

                    @Override
                    public Drawable getDrawable(String source) {
                        Drawable drawable = null;
                        URL url = null;
                        try {
                            url = new URL(source);
                            drawable = Drawable.createFromStream(
                                    url.openStream(), null);
                            // 根据图片宽高等比例缩小放大
                            if (drawable.getIntrinsicWidth() > MainAct.ScreenWidth
                                    || drawable.getIntrinsicWidth() == MainAct.ScreenWidth) {
                                // For an image at least as wide as the screen, the width becomes
                                // ScreenWidth-50 and the height is scaled by the same ratio. With
                                // a 1080 screen and a 1200x600 image: ratio 1030/1200≈0.858,
                                // bounds 1030x515.
                                double proportion = (double) (MainAct.ScreenWidth - 50)
                                        / (double) drawable.getIntrinsicWidth();
                                int width = MainAct.ScreenWidth - 50;
                                int height = (int) (drawable.getIntrinsicHeight() * proportion);
                                drawable.setBounds(0, 0, width, height);
                            } else {
                            	// An image narrower than half the screen keeps its intrinsic size.
                            	// With a 1080 screen, that means any image under 540 px wide.
                            	if(drawable.getIntrinsicWidth()<MainAct.ScreenWidth/2){
                            		drawable.setBounds(0, 0,
                            				drawable.getIntrinsicWidth(),
                                            drawable.getIntrinsicHeight());
                            	}else{
                            		// For a width between half and the full screen, the bounds
                            		// width is px2dip of the intrinsic width plus 160, and the
                            		// height stays intrinsic.
                            		drawable.setBounds(0, 0,
                            				DensityUtil.px2dip(getActivity(), drawable.getIntrinsicWidth() + 160),
                                            drawable.getIntrinsicHeight());
                            	}
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return drawable;
                    }
                };

                // Parsing calls imgGetter for each image, so the network reads happen here, off
                // the UI thread. The null tag handler leaves unknown tags to the default handling.
                CharSequence charSequence = Html.fromHtml(Sources, imgGetter,
                        null);

                // 0x101 is the only what value the Handler acts on. It casts obj to CharSequence
                // and sets it on textView.
                msg.what = 0x101;
                msg.obj = charSequence;
                myHandler.sendMessage(msg);

            }
        });
        t.start();
    }


}
