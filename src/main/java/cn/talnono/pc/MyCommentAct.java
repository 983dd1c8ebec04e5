/*
 * Shows the signed-in user's comments for the app's current course as a pull-to-refresh,
 * page-by-page list. onRefresh and onLoadMore both call getMyComment, which posts the page
 * request; BaseAct hands the reply to onResponseOk. That method fills the shared comments list,
 * moves pagecurrent on to the next page and turns pull-to-load on or off. ListCommentAdapter draws
 * each comment and up to three of its replies, building each reply row with addReply. Tapping a
 * row opens CommentDeatilAct for that comment.
 */
package cn.talnono.pc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.account.CommentDeatilAct;
import cn.talnono.domain.Comment;
import cn.talnono.domain.Course;
import cn.talnono.domain.Question;
import cn.talnono.domain.Reply;
import cn.talnono.main.BaseAct;
import cn.talnono.question.AskAnswerAct;
import cn.talnono.util.StringUtil;
import cn.talnono.view.CircularImage;
import cn.talnono.view.xlist.XListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的评论
 */
public class MyCommentAct extends BaseAct implements View.OnClickListener,
		XListView.IXListViewListener {
	private Course course;
	/**
	 * This is the adapter's own backing list: onResponseOk clears and appends to it in place and
	 * then calls notifyDataSetChanged, so it must never be swapped for a new list.
	 */
	private List<Comment> comments = new ArrayList<Comment>();
	private ListCommentAdapter listCommentAdapter;
	private XListView listComment;
	private Comment itemClickComment;
	private static final int PAGE_SIZE = 10;
	/**
	 * One-based index of the next page to request. onRefresh sets it back to 1, and onResponseOk
	 * raises it only when the server reports more comments than are loaded.
	 */
	private int pagecurrent = 1;
	private int state = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		course = App.getInstance().curCourse;
		initView();
		// With no current course no request is sent and the list stays empty; getMyComment reads
		// course.getCourseId() and would fail on null.
		if (course != null) {
			onRefresh();
		}
	}

	private void initView() {
		setContentView(R.layout.activity_my_comment);
		listComment = (XListView) findViewById(R.id.list_order);
		listCommentAdapter = new ListCommentAdapter(context, comments);
		listComment.setAdapter(listCommentAdapter);
		listComment
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The tapped comment is sent to the detail screen together with a Question
						// holding only the comment's title and question id, so both types must be
						// passable as intent extras. AskAnswerAct.AskFlag is cleared before the
						// screen starts.
						itemClickComment = (Comment) parent.getAdapter()
								.getItem(position);
						Intent intent = new Intent(context,
								CommentDeatilAct.class);
						Question question = new Question();
						question.setTitle(itemClickComment.title);
						question.setqId(itemClickComment.qustionid);
						intent.putExtra("question", question);
						intent.putExtra("comment", itemClickComment);
						AskAnswerAct.AskFlag = false;
						startActivity(intent);
					}
				});
		// Pull-to-load starts off and is turned on only once a response shows that more comments
		// exist than have been loaded.
		listComment.setPullLoadEnable(false);
		listComment.setPullRefreshEnable(true);
		listComment.setXListViewListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_menu_btn:
			onBackPressed();
			break;
		default:
			break;
		}

	}

	private void getMyComment() {
		// Session id and uid come from the stored account; pageindex and pagesize select a window
		// of PAGE_SIZE (10) comments, for example items 11 to 20 when pagecurrent is 2.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("courseid", course.getCourseId() + "");
		params.put("uid", App.getAccount(context).getUid());
		params.put("pageindex", pagecurrent + "");
		params.put("pagesize", PAGE_SIZE + "");

		// The reply arrives asynchronously through onResponseOk.
		post("http://api.app.example/App/mycomment.ashx", params);

		dismissDialog();
	}

	@Override
	protected void onResponseOk(JSONObject result, int actionId) {
		super.onResponseOk(result, actionId);
		// count is used as the server's total number of comments, not the size of this page. Zero
		// or a missing field on page 1 empties the list, so the screen does not keep comments from
		// an earlier load.
		int count = result.optInt("count");
		if (count <= 0 && 1 == pagecurrent) {
			comments.clear();
		}
		if (count > 0) {
			JSONArray JSONcomments = result.optJSONArray("list");
			if (JSONcomments != null) {
				int len = JSONcomments.length();
				// Only a first-page response replaces what is shown; later pages are appended
				// after it.
				if (1 == pagecurrent) {
					comments.clear();
				}
				// Walking the array from its last index to its first adds each page's comments in
				// reverse of the server's order.
				for (int i = len - 1; i >= 0; i--) {
					comments.add(new Gson().fromJson(JSONcomments
							.optJSONObject(i).toString(), Comment.class));
				}
			}
		}
		// This stops the refresh and load-more spinners whichever gesture started the request, and
		// it also runs when the response brings no items.
		onLoad();
		listCommentAdapter.notifyDataSetChanged();
		// 还有更多时，pagecurrent 指向下一页
		if (count > comments.size()) {
			// Example with count 25: page 1 loads 10 items, 25 > 10, so pagecurrent becomes 2.
			// Page 2 brings the total to 20 and pagecurrent becomes 3. Page 3 brings it to 25, 25
			// > 25 is false, and pull-to-load is switched off.
			listComment.setPullLoadEnable(true);
			pagecurrent++;
		} else {
			listComment.setPullLoadEnable(false);
		}
	}

	// 显示回复
	private void addReply(LinearLayout reply, final String head, String content) {
		// Builds one reply row in code and appends it to reply: a 35dp round avatar, then a
		// single-line grey text 10dp to its right, with the row 10dp below the previous one.
		LinearLayout replyLL = new LinearLayout(context);
		LinearLayout.LayoutParams replyLLParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		replyLL.setLayoutParams(replyLLParams);
		replyLLParams = (LinearLayout.LayoutParams) replyLL.getLayoutParams();
		replyLLParams.topMargin = dip2px(this, 10);
		replyLL.setLayoutParams(replyLLParams);
		replyLL.setOrientation(LinearLayout.HORIZONTAL);

		// 头像
		RelativeLayout rL = new RelativeLayout(context);
		LinearLayout.LayoutParams rLPs = new LinearLayout.LayoutParams(
				dip2px(this, 35), dip2px(this, 35));
		rL.setLayoutParams(rLPs);
		CircularImage image = new CircularImage(context);
		LinearLayout.LayoutParams iVs = new LinearLayout.LayoutParams(
				dip2px(this, 35), dip2px(this, 35));
		image.setLayoutParams(iVs);
		iVs = (LinearLayout.LayoutParams) image.getLayoutParams();
		image.setLayoutParams(iVs);
		if (image.getDrawable() == null) {
			if (head != null) {
				// A null head falls back to the default avatar drawable.
				image.setUrl(head);
			} else {
				image.setImageResource(R.drawable.ask_answer_noavatar_middle);
			}
		}
		TextView content1 = new TextView(context);
		LinearLayout.LayoutParams tVs = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		content1.setLayoutParams(tVs);
		tVs = (LinearLayout.LayoutParams) content1.getLayoutParams();
		tVs.gravity = Gravity.CENTER;
		tVs.leftMargin = dip2px(this, 10);
		content1.setGravity(Gravity.CENTER_VERTICAL);
		content1.setSingleLine(true);
		// This placeholder text stays only when content is null.
		content1.setText("那么问题就来了");
		content1.setTextColor(Color.parseColor("#9d9d9d"));
		content1.setLayoutParams(tVs);
		if (content != null) {
			content1.setText(content);
		}

		rL.addView(image);
		replyLL.addView(rL);
		replyLL.addView(content1);
		reply.addView(replyLL);
	}

	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Converts dp to pixels and rounds to nearest by adding 0.5 before truncating. At density
		// 1.5, 35dp gives 35 × 1.5 + 0.5 = 53.0, which is 53 px, and 10dp gives 15.5, which
		// truncates to 15 px.
		return (int) (dpValue * scale + 0.5f);
	}

	private void onLoad() {
		listComment.stopRefresh();
		listComment.stopLoadMore();
		listComment.setRefreshTime(StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
	}

	public void onRefresh() {
		// Refreshing always starts again from page 1, and that response replaces the whole list.
		pagecurrent = 1;
		getMyComment();
		state = 0;
	}

	public void onLoadMore() {
		// No page change here: onResponseOk has already moved pagecurrent on to the next page when
		// it enabled pull-to-load.
		getMyComment();
	};

	public class ListCommentAdapter extends ArrayAdapter<Comment> {

		public ListCommentAdapter(Context context, List<Comment> objects) {
			super(context, 0, objects);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.item_my_comment, null);
				holder.userphoto = (CircularImage) convertView
						.findViewById(R.id.userphoto);
				holder.addReply = (LinearLayout) convertView
						.findViewById(R.id.add_reply);
				holder.add_reply_line = convertView
						.findViewById(R.id.add_reply_line);
				holder.petname = (TextView) convertView
						.findViewById(R.id.petname);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.addtime = (TextView) convertView
						.findViewById(R.id.addtime);
				holder.replyCount = (TextView) convertView
						.findViewById(R.id.reply_replyCount);
				holder.replyAll = (TextView) convertView
						.findViewById(R.id.reply_replyAll);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Comment comment = getItem(position);
			holder.userphoto.setUrl(comment.userphoto);
			holder.addReply.setVisibility(View.VISIBLE);
			// Rows are recycled, so reply views added for an earlier comment must be removed
			// before this comment's replies are added.
			holder.addReply.removeAllViews();
			if (comment.reply != null && comment.reply.size() > 0) {
				holder.replyCount.setText(comment.reply.size() + "");
				holder.replyAll.setText("查看全部" + comment.reply.size() + "条回复");
				holder.add_reply_line.setVisibility(View.VISIBLE);
				int i = 0;
				// At most three replies are drawn. With 5 replies, i reaches 3 after the third and
				// the loop stops. With 2 replies, it stops when i equals the size.
				for (Reply reply : comment.reply) {
					addReply(
							holder.addReply,
							reply.reply_userphoto, reply.reply_petname + ":"
									+ Html.fromHtml(Html.fromHtml(reply.reply_content).toString()));
					if (++i > 2) {
						break;
					} else if (i == comment.reply.size()) {
						break;
					}
				}
				state++;
			} else {
				holder.replyCount.setText("0");
				holder.replyAll.setText("查看全部回复");
				holder.add_reply_line.setVisibility(View.GONE);
			}
			holder.petname.setText(comment.petname);
			holder.title.setText(comment.title);
			// Two full-width spaces are put before the comment body as a first-line indent, and
			// the body is decoded twice like the reply text.
			holder.content.setText("　　" + Html.fromHtml(Html.fromHtml(comment.content).toString()));
			holder.addtime.setText(comment.addtime);
			return convertView;
		}

		class ViewHolder {
			LinearLayout addReply;
			View add_reply_line;
			CircularImage userphoto;
			TextView replyCount;
			TextView replyAll;
			TextView petname;
			TextView title;
			TextView content;
			TextView addtime;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs after onCreate and on every return to this screen, for example after
		// the detail screen closes, so page 1 is reloaded each time.
		if (course != null) {
			onRefresh();
		}
	}

}
