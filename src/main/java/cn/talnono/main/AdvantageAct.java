/*
 * Activity that shows the advantage layout, registers itself with App, and starts a phone call
 * when its button is tapped.
 */
package cn.talnono.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cn.talnono.App;
import cn.talnono.R;

//关于课件
public class AdvantageAct extends BaseAct {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advantage);
        App.addActivity(this);
        findViewById(R.id.btn_advantage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call without opening the dialer, so it needs the
                // CALL_PHONE permission.
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000")));
            }
        });
    }
}
