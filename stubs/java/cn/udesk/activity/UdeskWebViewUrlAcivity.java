// Stand-in for the Udesk customer-service SDK (cn.udesk), which no reachable registry serves.
package cn.udesk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** The SDK's web chat screen for a "welcome_url"; here it only shows that address, loading nothing. */
public class UdeskWebViewUrlAcivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        String url = getIntent().getStringExtra("welcome_url");
        text.setText(url != null ? url : "");
        setContentView(text);
    }
}
