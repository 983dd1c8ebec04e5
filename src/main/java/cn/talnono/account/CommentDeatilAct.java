/*
 * Shows one answer (a Comment) to a Question, with the answer's replies in a list; both objects
 * arrive as the serializable extras "comment" and "question". Tapping a reply row stores the
 * comment, and the question unless AskAnswerAct.AskFlag is set, in App's shared
 * curComment/curQuestion fields, then opens CommentReplyAct with request code 1. When text comes
 * back, a local Reply is appended to comment.reply and the list is rebuilt.
 */
package cn.talnono.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.domain.Comment;
import cn.talnono.domain.Question;
import cn.talnono.domain.Reply;
import cn.talnono.main.BaseAct;
import cn.talnono.question.AskAnswerAct;
import cn.talnono.question.CommentReplyAct;
import cn.talnono.view.CircularImage;

import java.util.List;

/**
 * 描述：回答详情
 */
public class CommentDeatilAct extends BaseAct {
	private Comment comment;
	private Question question;
	private ListView reply;// 回复
	private View  lytReplay;
	private String cmtName;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		// getData must run before initView, because initView reads fields of both comment and
		// question.
		getData(getIntent());
		initView();
	}

	private void getData(Intent intent) {
		// If either extra is missing, the field stays null and initView fails when it dereferences
		// it.
		comment = (Comment) intent.getSerializableExtra("comment");
		question = (Question) intent.getSerializableExtra("question");
	}
	private void initView() {
		setContentView(R.layout.activity_comment_detail);
		CircularImage userphoto = (CircularImage) findViewById(R.id.userphoto);
		TextView petname = (TextView) findViewById(R.id.petname);
		TextView title = (TextView) findViewById(R.id.title);
		TextView content = (TextView) findViewById(R.id.content);
		TextView addtime = (TextView) findViewById(R.id.addtime);
		ImageView question_reply = (ImageView) findViewById(R.id.question_reply);
		lytReplay = findViewById(R.id.lyt_reply);//回复总部局
		reply = (ListView) findViewById(R.id.reply);// 评论回复
		reply.setFocusable(false);// 滚动时，Listview不抢焦点
		userphoto.setUrl(comment.userphoto);
		petname.setText(comment.petname);
		title.setText(question.getTitle());
		// The content is decoded twice. The first pass turns escaped entities into markup text,
		// and the second renders that markup. For example, "&lt;b&gt;hi&lt;/b&gt;" becomes
		// "<b>hi</b>" and then a bold "hi".
		content.setText(Html.fromHtml(Html.fromHtml(comment.content).toString()));
		addtime.setText(comment.addtime);
		question_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		// A null or empty reply list hides the whole reply section instead of showing an empty
		// list.
		if (comment.reply != null && comment.reply.size() > 0) {
			reply.setAdapter(new ReplyAdapter(context, R.layout.item_ask_answer_reply, comment.reply));
			lytReplay.setVisibility(View.VISIBLE);
		}else {
			lytReplay.setVisibility(View.GONE);
		}
	}

	/**
	 * 描述：回答和评论的adapter 
	 */
	public class ReplyAdapter extends ArrayAdapter<Reply> {
		/**
		 * The row layout inflated for every reply.
		 */
		int resId;

		public ReplyAdapter(Context context, int textViewResourceId,
				List<Reply> objects) {
			super(context, textViewResourceId, objects);
			resId = textViewResourceId;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses the ViewHolder stored in its tag, so the child views are
			// looked up only once per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				// 给ConvertView相应的布局
				convertView = LayoutInflater.from(getContext()).inflate(resId,null);
				holder.userphoto = (CircularImage)convertView.findViewById(R.id.reply_userphoto);
				holder.petname = (TextView) convertView.findViewById(R.id.reply_petname);
				holder.content = (TextView) convertView.findViewById(R.id.reply_content);
				holder.addtime = (TextView) convertView.findViewById(R.id.reply_addtime);
				holder.position = (TextView) convertView.findViewById(R.id.reply_postion);
				holder.replyText = (TextView) convertView.findViewById(R.id.reply_replyText);
				holder.reply = (ImageView) convertView.findViewById(R.id.reply_reply);
				holder.replyLL = (LinearLayout) convertView.findViewById(R.id.reply_replyLL);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Reply reply = getItem(position);
			cmtName=reply.reply_petname;
			holder.userphoto.setUrl(reply.reply_userphoto);
			holder.petname.setText(reply.reply_petname);
			holder.replyText.setText(reply.reply_petname);
			holder.content.setText(Html.fromHtml(Html.fromHtml(reply.reply_content).toString()));
			holder.addtime.setText(reply.reply_addtime);
			// Integer addition happens before string concatenation, so position 3 shows "5楼", not
			// "32楼"; the first row shows "2楼".
			holder.position.setText(position + 2 + "楼");
			
			// The listener is set again on every bind, so a recycled row never keeps the previous
			// row's handler. The name is read from the clicked row's reply_replyText, which was
			// set to that reply's petname.
			holder.replyLL.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The two branches differ only in that the else branch also publishes the
					// question through App.
					if (AskAnswerAct.AskFlag) {
						TextView name = (TextView) v.findViewById(R.id.reply_replyText);
						App.getInstance().curComment = comment;// 评论
						Intent reply = new Intent(CommentDeatilAct.this,CommentReplyAct.class);
						reply.putExtra("nickname", name.getText());
						// Request code 1; the text that comes back is handled in onActivityResult
						// below.
						startActivityForResult(reply, 1);
					} else {
						TextView name = (TextView) v.findViewById(R.id.reply_replyText);
						App.getInstance().curQuestion = question;
						App.getInstance().curComment = comment;// 评论
						Intent reply = new Intent(CommentDeatilAct.this,CommentReplyAct.class);
						reply.putExtra("nickname", name.getText());
						startActivityForResult(reply, 1);
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			CircularImage userphoto;
			TextView petname;
			TextView content;
			TextView addtime;
			TextView position;
			TextView replyText;
			ImageView reply;
			LinearLayout replyLL;
		}
	}
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		// The result is handled only when an intent comes back, and super is called only in that
		// case.
		if (arg2 != null) {
			super.onActivityResult(arg0, arg1, arg2);
			String replys = arg2.getExtras().getString("content");
			Reply re = new Reply();
			// The new entry takes its name from the header petname view and its photo from
			// comment.userphoto, with a fixed just-posted label as its time.
			re.reply_petname = ((TextView) findViewById(R.id.petname)).getText().toString();
			re.reply_addtime = "刚刚发布";
			re.reply_content = replys;
			re.reply_userphoto = comment.userphoto;
			comment.reply.add(re);
			if (comment.reply != null && comment.reply.size() > 0) {
				// A new adapter is built over the updated list instead of notifying the existing
				// one.
				reply.setAdapter(new ReplyAdapter(context, R.layout.item_ask_answer_reply, comment.reply));
				lytReplay.setVisibility(View.VISIBLE);
			}else {
				lytReplay.setVisibility(View.GONE);
			}
			
		}
	}
}
