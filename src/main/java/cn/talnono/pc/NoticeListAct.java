/*
 * Lists the user's notices. On creation it requests the list once, fills the shared list from the
 * reply, and shows either the list or a "no message" view. Tapping a notice marks it read locally
 * and opens NoticeAct. When the user comes back, the adapter is redrawn so the title is no longer
 * bold.
 */
package cn.talnono.pc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.domain.Notice;
import cn.talnono.main.BaseAct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeListAct extends BaseAct {
    private ListView listNotice;
    private ListNoticeAdapter listNoticeAdapter;
    /**
     * The adapter draws from this same list, so it is redrawn after items are appended or changed.
     */
    private List<Notice> noticeList = new ArrayList<Notice>();
    private TextView textView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        getData(getIntent());
        initView();
    }

    private void getData(Intent intent) {

    }

    private void initView() {
        setContentView(R.layout.activity_notice_list);
        textView = (TextView) findViewById(R.id.no_message);
        listNotice = (ListView) findViewById(R.id.list_notice);
        listNoticeAdapter = new ListNoticeAdapter(context, R.layout.item_notice, noticeList);
        listNotice.setAdapter(listNoticeAdapter);
        listNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marking the notice read changes only the local object; no request is sent here.
                // The object is still in noticeList, so it loses its bold when redrawn.
                Notice notice = (Notice) parent.getAdapter().getItem(position);
                notice.setIfread("1");
                // Request code 0 is not checked; the result only serves as a hook to redraw in
                // onActivityResult.
                startActivityForResult(new Intent(context, NoticeAct.class).putExtra("notice", notice), 0);
            }
        });
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.getAccount(context).getUid());
        post("http://203.0.113.10:8080/app/message/userMsgList", params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redraws so the notice marked read before launch is no longer bold, whatever result came
        // back.
        listNoticeAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResponseOk(JSONObject jsonObject, int actionId) {
        super.onResponseOk(jsonObject, actionId);
        JSONArray data = jsonObject.optJSONArray("data");
        int size = data.length();
        // An empty array hides the list and shows the no-message text instead.
        if(data.length()==0){
            listNotice.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
        }else {
            textView.setVisibility(View.GONE);
            listNotice.setVisibility(View.VISIBLE);
            // Copies mid into id, plus title and ifread, from each entry; missing keys become
            // empty strings through optString.
            for (int i = 0; i < size; i++) {
                Notice notice = new Notice();
                notice.setId(data.optJSONObject(i).optString("mid"));
                notice.setTitle(data.optJSONObject(i).optString("title"));
                notice.setIfread(data.optJSONObject(i).optString("ifread"));
                noticeList.add(notice);
            }
            listNoticeAdapter.notifyDataSetChanged();
        }
    }

    public class ListNoticeAdapter extends ArrayAdapter<Notice> {
        /**
         * Row layout resource, also passed to the superclass, inflated in getView.
         */
        int resId;

        public ListNoticeAdapter(Context context, int textViewResourceId,
                                 List<Notice> objects) {
            super(context, textViewResourceId, objects);
            resId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The title view is found once per inflated row and cached in the tag for recycled
            // rows.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(
                        resId, null);
                holder.title = (TextView) convertView.findViewById(R.id.itemTitle);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Notice notice = getItem(position);
            holder.title.setText(notice.getTitle());
            // unread notices are shown in bold
            if ("0".equals(notice.getIfread())) {
                // Both branches set the bold flag, because a recycled row keeps the paint state
                // left by its previous notice.
                holder.title.getPaint().setFakeBoldText(true);
            } else {
                holder.title.getPaint().setFakeBoldText(false);
            }
            return convertView;
        }

        class ViewHolder {
            TextView title;
        }
    }
}
