/*
 * Shows one stored push message. It reads the title, time and content from the starting intent's
 * extras "title", "update_time" and "content".
 */
package cn.talnono.xg;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cn.talnono.R;

/** One push message: title, time and content (extras). */
public class MsgInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_msg_info);
        TextView title = (TextView) findViewById(R.id.msg_info_title);
        TextView time = (TextView) findViewById(R.id.msg_info_time);
        TextView content = (TextView) findViewById(R.id.msg_info_content);
        // A missing extra gives null, which the TextView shows as empty.
        title.setText(getIntent().getStringExtra("title"));
        time.setText(getIntent().getStringExtra("update_time"));
        content.setText(getIntent().getStringExtra("content"));
    }
}
