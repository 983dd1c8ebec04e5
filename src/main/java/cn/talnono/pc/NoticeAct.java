/*
 * Shows the full text of one notice passed in by the list screen. It reads the Notice extra,
 * requests the notice's content by user id and notice id, and puts the returned "content" string
 * into the label.
 */
package cn.talnono.pc;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.domain.Notice;
import cn.talnono.main.BaseAct;

import java.util.HashMap;

import org.json.JSONObject;

public class NoticeAct extends BaseAct {
    private Notice notice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        getData(getIntent());
        initView();
    }

    private void getData(Intent intent) {
        // The extra must be present under "notice", because initView reads its id right away.
        notice = (Notice) intent.getSerializableExtra("notice");

    }

    private void initView() {
        setContentView(R.layout.activity_notice);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("mid", notice.getId());
        post("http://203.0.113.10:8080/app/message/getEditR", params);
    }

    @Override
    protected void onResponseOk(JSONObject jsonObject, int actionId) {
        super.onResponseOk(jsonObject, actionId);
        ((TextView) findViewById(R.id.lbl_notice)).setText(jsonObject.optString("content"));
    }
}
