/*
 * Shows the push notifications stored by NotificationService in a ListView, registers the device
 * for push, and marks which messages the user has opened. onCreate registers a broadcast receiver
 * that reloads the list, then calls XGPushManager.registerPush, whose callback sends a Message to
 * a weak-reference Handler that writes the device token into a TextView. The set of opened message
 * ids, isreadList, is loaded from SharedPreferences before the list is built. Item clicks add ids
 * to it, getView hides the unread icon for those ids, and the list is saved when the user leaves
 * by the back key or the back image.
 */
package cn.talnono.xg;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.R;
import cn.talnono.xg.common.NotificationService;
import cn.talnono.xg.po.XGNotification;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.cache.CacheManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 
 * 主界面
 * 
 */
public class MainXg_Activity extends Activity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private NotificationService notificationService;
	private pushAdapter adapter;
	private ListView pushListV;
	private ImageView btn_xgclear;
	private TextView mSearchText;
	/**
	 * Footer row below the list, shown only when there are more records than fit on one page.
	 */
	private TextView bloadInfo; 
	private LinearLayout bloadLayout; 
	private TextView tloadInfo; 
	/**
	 * Header row at list position 0; it is hidden, but it still shifts every adapter position up
	 * by one.
	 */
	private LinearLayout tloadLayout; 
	private Context context;
	private ImageView sysInfo_back;
	// 当前页
	private int currentPage = 1;
	// 每页记录数
	private static final int lineSize = 200;
	// 总记录数
	private int allRecorders = 0;
	// 总页数
	private int pageSize = 1;
	// 是否最后一条
	private boolean isLast = false;
	/**
	 * Filter passed to getScrollData; nothing in the shown code changes it from the empty string.
	 */
	private String id = "";
	private boolean isUpdate = false;
	JSONArray jsonList;
	/**
	 * Obtained once from the Handler and filled in by the registration callback before it is sent.
	 */
	Message m = null;
	/**
	 * Message ids, as strings, that the user has opened; duplicates are possible.
	 */
	private List<String> isreadList  = new ArrayList<String>();
	private SharedPreferences sharedPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xgmain);
		context = this;
		XGPushConfig.enableDebug(this, true);
  		updateListViewReceiver = new MsgReceiver();
  		IntentFilter intentFilter = new IntentFilter();
  		// Any broadcast with this action makes MsgReceiver recount and rebuild the list.
  		intentFilter.addAction("com.qq.xgdemo.activity.UPDATE_LISTVIEW");
  		registerReceiver(updateListViewReceiver, intentFilter);
  		
  		Handler handler = new HandlerExtension(this);
  		// The message must exist before registerPush runs, because either callback may fill it and
  		// send it.
  		m = handler.obtainMessage();
  		XGPushManager.registerPush(getApplicationContext(),new XGIOperateCallback() {
  			@Override
  			public void onSuccess(Object data, int flag) {
  				Log.w("TPush", "+++ register push sucess. token:" + data);
  				m.obj = "+++ register push sucess. token:" + data;
  				m.sendToTarget();
  				CacheManager.getRegisterInfo(getApplicationContext());
  			}
  			@Override
  			public void onFail(Object data, int errCode, String msg) {
  				Log.w("TPush","+++ register push fail. token:" + data+ ", errCode:" + errCode + ",msg:"+ msg);
  				m.obj = "+++ register push fail. token:" + data + ", errCode:" + errCode + ",msg:"+ msg;
  				m.sendToTarget();
  			}
  		});
  		// The read ids are loaded before initView, so the first getView calls can already hide
  		// their unread icons.
  		loadArray(context,isreadList);
		initView();   	
	   sharedPreferences = context.getSharedPreferences("notice_count", Context.MODE_PRIVATE);
	   // Each time this screen is created, the stored "notice_count" value is reset to "0".
	   sharedPreferences.edit().putString("notice_count", "0").commit() ;
	}

	private void initView() {
		btn_xgclear = (ImageView) findViewById(R.id.btn_xgclear);
		sysInfo_back = (ImageView) findViewById(R.id.sysInfo_back);
		
		MyOnClickListener myOnClickListener = new MyOnClickListener();
		sysInfo_back.setOnClickListener(myOnClickListener);
		btn_xgclear.setOnClickListener(myOnClickListener);
		
		notificationService = NotificationService.getInstance(this);
		pushListV = (ListView) findViewById(R.id.push_list);
		pushListV.setOnItemClickListener(this);
		pushListV.setOnScrollListener(this);
		
		bloadLayout = new LinearLayout(this);
		bloadLayout.setMinimumHeight(100);
		bloadLayout.setGravity(Gravity.CENTER);
		//载入信息
		bloadInfo = new TextView(this);
		bloadInfo.setTextSize(16);
		bloadInfo.setTextColor(Color.parseColor("#858585"));
		bloadInfo.setText("加载更多...");
		bloadInfo.setGravity(Gravity.CENTER);
		bloadLayout.addView(bloadInfo, new ViewGroup.LayoutParams(-1, -2));
		bloadLayout.getBottom();
		// The footer is added before any adapter is set; getNotificationswithouthint only toggles
		// its visibility and size.
		pushListV.addFooterView(bloadLayout);
		
		tloadLayout = new LinearLayout(this);
		tloadLayout.setGravity(Gravity.CENTER);
		//载入信息
		tloadInfo = new TextView(this);
		tloadInfo.setTextSize(16);
		tloadInfo.setTextColor(Color.parseColor("#858585"));
		tloadInfo.setText("更多新消息...");
		tloadInfo.setGravity(Gravity.CENTER);
		// Zero height plus GONE keeps the header invisible while it still occupies list index 0.
		tloadInfo.setHeight(0);
		tloadLayout.addView(tloadInfo, new ViewGroup.LayoutParams(-1, -2));
		pushListV.addHeaderView(tloadLayout);
		tloadLayout.setVisibility(View.GONE);
		mSearchText = new TextView(this);
		
		// Loads the first page and sets the adapter, so adapter is non-null after initView.
		getNotifications(id);//获取推送消息
	}

	
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int position = contextMenuInfo.position;
		switch (item.getItemId()) {
		// Item id 0 clears every notification; id 1 passes the clicked row's position to
		// delete_Shop_Save.
		case 0:// 删除全部
			delete_Shop_SaveAll(this);
			break;
		case 1:// 删除
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			delete_Shop_Save(this, info.position);
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	public void delete_Shop_Save(Context con, int position) {
	}

	/**
	 * 删除本地保存的所有数据
	 * 
	 * @param context
	 */
	public void delete_Shop_SaveAll(Context context) {
		// With null data getCount returns 0, so the list empties before the stored rows are
		// deleted.
		adapter.setData(null);
		adapter.notifyDataSetChanged();
		NotificationService.getInstance(this).deleteAll();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int index, long pram) {
		Intent ait = new Intent(this,MsgInfoActivity.class);
		// Index 0 is the header, so data rows sit at indices 1..n and the footer at n+1 is
		// excluded; with 3 rows, a click at index 2 reads getData().get(1).
		if (index > 0 && index <= adapter.getCount()) {//当在消息推送ListView列表中选中某一条消息时
			XGNotification xgnotification = adapter.getData().get(index-1);//取出选中的某一个消息记录的数据
			//通过Intent传递选中的消息记录的属性
			ait.putExtra("msg_id", xgnotification.getMsg_id());
			ait.putExtra("title", xgnotification.getTitle());
			ait.putExtra("content", xgnotification.getContent());
			ait.putExtra("activity", xgnotification.getActivity());
			ait.putExtra("notificationActionType", xgnotification.getNotificationActionType());
			ait.putExtra("update_time", xgnotification.getUpdate_time());
			// The id is appended again on every click of the same message, and the refresh then
			// hides its unread icon.
			isreadList.add(String.valueOf(xgnotification.getMsg_id()));
			adapter.notifyDataSetChanged();
			startActivity(ait);
		}
	}

	/**
	 * 推送数据适配器类
	 */
	private class pushAdapter extends BaseAdapter {

		//mInflate用于加载每个ListItem的xml文件
		private LayoutInflater mInflater;
		private Activity mActivity;
		List<XGNotification> adapterData;

		public pushAdapter(Activity aActivity) {
			mActivity = aActivity;
			mInflater = LayoutInflater.from(mActivity);
		}

		public List<XGNotification> getData() {
			return adapterData;
		}

		public void setData(List<XGNotification> pushInfoList) {
			adapterData = pushInfoList;
		}
		//返回数据的个数
		@Override
		public int getCount() {
			// A count of 0 for null data keeps the ListView from calling getView, which reads
			// adapterData without a null check.
			return (adapterData == null) ? 0: adapterData.size();
		}
		//返回每个position对应的数据
		@Override
		public Object getItem(int position) {
			return (adapterData == null) ? null : adapterData.get(position);
		}
		//返回数据对应的id
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			pushViewHolder aholder;
			XGNotification item = adapterData.get(position);

			if (convertView == null) {
				aholder = new pushViewHolder();
				convertView = mInflater.inflate(R.layout.item_push, null);
				aholder.contentv = (TextView) convertView.findViewById(R.id.push_content);
				aholder.timev = (TextView) convertView.findViewById(R.id.push_time);
				aholder.titlev = (TextView) convertView.findViewById(R.id.push_title);
				aholder.message_unread =  (ImageView) convertView.findViewById(R.id.icon_message_unread);
				convertView.setTag(aholder);
			} else {
				aholder = (pushViewHolder) convertView.getTag();
				// A recycled row may have had its icon hidden for another message, so the icon is
				// made visible again before the read check.
				resetViewHolder(aholder);
			}
			// update_time must be at least 10 characters in a yyyy-MM-dd layout: the year is
			// characters 0-3, the month 5-6 and the day 8-9. A shorter string throws
			// StringIndexOutOfBoundsException.
			String year = item.getUpdate_time().substring(0, 4);
			String month = item.getUpdate_time().substring(5, 7);
			String day = item.getUpdate_time().substring(8, 10);
			aholder.titlev.setText(item.getTitle());
			// The content view shows the formatted date, not the message content.
			aholder.contentv.setText(year + "年" + month + "月" + day + "日");
					// A linear scan over all read ids for every row drawn; any match hides the
					// unread icon.
					for(int i=0;i<isreadList.size();i++){
						if(TextUtils.equals(isreadList.get(i), String.valueOf(item.getMsg_id()))){
							aholder.message_unread.setVisibility(View.INVISIBLE);
						}
					}
			return convertView;
		}
	
		private void resetViewHolder(pushViewHolder vh) {vh.message_unread.setVisibility(View.VISIBLE);
		
		}

	}

	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
				// The count is refreshed first because getNotificationswithouthint uses it for the
				// page count and footer choices.
				allRecorders = notificationService.getCount();
				getNotificationswithouthint(id);
		}
	}
	
	private MsgReceiver updateListViewReceiver;
	
	private void getNotifications(String id) {
		allRecorders = notificationService.getCount();
		getNotificationswithouthint(id);
		//界面没有数据时显示提示，当设备token正在取得等时建立一个提示符
		if (adapter.getData().size() == 0) {
			findViewById(R.id.push_nolist).setVisibility(View.VISIBLE);
			findViewById(R.id.push_list).setVisibility(View.GONE);
		
		}
		
	}

		private void getNotificationswithouthint(String id) {
		// When the count is zero, the visibility of these views is left as it was.
		if (allRecorders != 0) {
			findViewById(R.id.nodata).setVisibility(View.GONE);
			findViewById(R.id.deviceToken).setVisibility(View.GONE);
			findViewById(R.id.deviceTokenHint).setVisibility(View.GONE);
			findViewById(R.id.deviceLine).setVisibility(View.GONE);
			findViewById(R.id.push_nolist).setVisibility(View.GONE);
			findViewById(R.id.push_list).setVisibility(View.VISIBLE);
		}
		
		// Ceiling division: 450 records give (450 + 199) / 200 = 3 pages, and 0 records give 0
		// pages.
		pageSize = (allRecorders + lineSize - 1) / lineSize;
		adapter = new pushAdapter(this);
		currentPage = 1;
		// Only page 1, up to lineSize rows, is loaded; currentPage goes back to 1 on every reload.
		adapter.setData(notificationService.getScrollData(1, lineSize, id));
		// 200 equals lineSize, so the footer is collapsed to zero height when all records fit on
		// the first page.
		if(allRecorders<=200){
			bloadLayout.setVisibility(View.GONE);
			bloadInfo.setHeight(0);
			bloadLayout.setMinimumHeight(0);
		}else if(pushListV.getFooterViewsCount()<1){
			bloadLayout.setVisibility(View.VISIBLE);
			bloadInfo.setHeight(50);
			bloadLayout.setMinimumHeight(100);
		}
		// A new adapter is set on every reload, which rebuilds the whole list rather than updating
		// it in place.
		pushListV.setAdapter(adapter);	
	}
	
	private static class HandlerExtension extends Handler {
		/**
		 * The weak reference lets the Activity be collected while a message is still pending;
		 * handleMessage then returns without doing anything.
		 */
		WeakReference<MainXg_Activity> mActivity;
		HandlerExtension(MainXg_Activity activity) {
			mActivity = new WeakReference<MainXg_Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			MainXg_Activity theActivity = mActivity.get();
			if(theActivity == null) 
				return;
			if (msg != null) {
				// The message text is only logged; the TextView gets the token from XGPushConfig,
				// not from the message.
				Log.w("TPush", msg.obj.toString());
				TextView text = (TextView) theActivity.findViewById(R.id.deviceToken);
				text.setText(XGPushConfig.getToken(theActivity));
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// This pairs with registerReceiver in onCreate.
		unregisterReceiver(updateListViewReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The read ids are saved on the back key so that loadArray restores them the next time the
		// screen opens.
		saveArray(context,isreadList);
		finish();
	}	
	
	/**
	 * Storage layout: "Status_size" holds the count and "Status_0" to "Status_{n-1}" hold the ids.
	 * Older keys above the new count stay in the file, but loadArray reads only up to the count.
	 */
	public void saveArray(Context context, List<String> isredList) {
		SharedPreferences sp=context.getSharedPreferences("isreadList", 0);
		SharedPreferences.Editor mEdit1 = sp.edit();
		//保存长度，根据长度遍历取出数组每个元素
	    mEdit1.putInt("Status_size", isredList.size()); 
	    for(int i=0;i<isredList.size();i++)  
	     {  //移除原来的数据对应的key值，节省空间。
	    // The remove and put go into the same editor before commit, so the new value is the one
	    // stored.
	    mEdit1.remove("Status_" + i);  
	    //存入数组中每个元素  
	    mEdit1.putString("Status_" + i, isredList.get(i));  
	     } 
	    //提交修改
	    mEdit1.commit();  
	}

	public void loadArray(Context mContext, List<String> isredList) {
		  SharedPreferences mSharedPreference1 = mContext.getSharedPreferences("isreadList", 0);
		  // The list is cleared first, so repeated loads do not duplicate entries.
		  isredList.clear();
		  //取得保存数组数据长度
		  int size = mSharedPreference1.getInt("Status_size", 0);
		  for(int i=0;i<size;i++){
			  // A missing key adds null, which never matches a message id in getView.
			  isredList.add(mSharedPreference1.getString("Status_" + i, null));
		  }
	}
	
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int mID = v.getId();

			// The back image saves the read ids before finishing, just as onBackPressed does.
			if (mID == R.id.sysInfo_back) {
				saveArray(context,isreadList);
				MainXg_Activity.this.finish();
			}
			if (mID == R.id.btn_xgclear) {
				MainXg_Activity.this.delete_Shop_SaveAll(MainXg_Activity.this);
			}
		}

	}

	/**
	 * Cached per recycled row view through setTag, so findViewById runs only when a row is first
	 * inflated.
	 */
	private class pushViewHolder {
		TextView timev;
		TextView titlev;
		TextView contentv;
		ImageView message_unread;
	}

}
