/*
 * Shows one Order from the Serializable extra order: its number, state name, creation time,
 * formatted price and the names of its courses, one per line.
 */
package cn.talnono.pc;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.domain.Course;
import cn.talnono.domain.Order;
import cn.talnono.main.BaseAct;
import cn.talnono.util.StringUtil;

/** One order (extra "order"): its number, state, time, amounts and courses. */
public class OrderDetailAct extends BaseAct {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        setContentView(R.layout.act_order_detail);
        // The extra is cast without a check, so the caller must put an Order under the key order.
        Order order = (Order) getIntent().getSerializableExtra("order");
        TextView id = (TextView) findViewById(R.id.lbl_order_id);
        TextView state = (TextView) findViewById(R.id.lbl_order_state);
        TextView time = (TextView) findViewById(R.id.lbl_order_time);
        TextView price = (TextView) findViewById(R.id.lbl_order_price);
        TextView courses = (TextView) findViewById(R.id.lbl_order_courses);
        id.setText(order.getOrderid());
        state.setText(order.getStatename());
        time.setText(order.getCreatetime());
        price.setText(String.format(getString(R.string.yuan), StringUtil.formatAmount(order.getPrice())));
        StringBuilder sb = new StringBuilder();
        for (Course c : order.getCourselist()) {
            sb.append(c.getCourseName()).append('\n');
        }
        // Each name is followed by a newline, and trim drops the last one along with outer blanks.
        // Courses A and B give "A\nB\n", shown as "A\nB"; an order with no courses gives an empty
        // label.
        courses.setText(sb.toString().trim());
        findViewById(R.id.bkw_login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
