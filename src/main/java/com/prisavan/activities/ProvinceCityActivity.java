/*
 * Lets the user enter province, city and county as free text, prefilled from the cityOne, cityTwo
 * and cityThree extras. Confirm checks that all three are filled and returns them with RESULT_OK
 * under the same keys, so the caller can pass them straight back in the next time it opens this
 * screen.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.R;

/**
 * 地区选择：省、市、区县。签署协议页以 startActivityForResult 打开，已有的地区作为 cityOne、cityTwo、
 * cityThree 传入；确定后以 RESULT_OK 把同名的三项返回。
 */
public class ProvinceCityActivity extends BaseActivity {

    private EditText provinceEdit;
    private EditText cityEdit;
    private EditText countyEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_province_city);
        TextView title = findViewById(R.id.title);
        title.setText("地区选择");
        provinceEdit = findViewById(R.id.et_province);
        cityEdit = findViewById(R.id.et_city);
        countyEdit = findViewById(R.id.et_county);
        Intent intent = getIntent();
        // A missing extra leaves that field empty.
        provinceEdit.setText(intent.getStringExtra("cityOne"));
        cityEdit.setText(intent.getStringExtra("cityTwo"));
        countyEdit.setText(intent.getStringExtra("cityThree"));
        TextView confirm = findViewById(R.id.tv_confirm);
        confirm.setOnClickListener(v -> confirm());
    }

    private void confirm() {
        // Values are trimmed, so input made of spaces only counts as empty.
        String province = provinceEdit.getText().toString().trim();
        String city = cityEdit.getText().toString().trim();
        String county = countyEdit.getText().toString().trim();
        // All three parts are required; if any is empty only a toast appears and the screen stays
        // open.
        if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || TextUtils.isEmpty(county)) {
            Toast.makeText(context, "请填写完整的省、市、区县", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("cityOne", province);
        data.putExtra("cityTwo", city);
        data.putExtra("cityThree", county);
        // RESULT_OK is set only here; leaving with Back gives the caller a cancelled result with
        // no data.
        setResult(RESULT_OK, data);
        finish();
    }
}
