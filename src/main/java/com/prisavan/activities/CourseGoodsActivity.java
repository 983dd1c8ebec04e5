/*
 * Hosts one SelectCourse2OtherSplitFragment under a title bar that shows the course name. When the
 * fragment is first created, the intent extras categoryId, courseName and bigClass are copied into
 * its arguments. After the activity is recreated, the same fragment is taken back from the
 * fragment manager under the key "mSplitFragment", which onSaveInstanceState stores. In both cases
 * a replace transaction places it into the course_goods_layout container.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.prisavan.R;
import com.prisavan.fragments.SelectCourse2OtherSplitFragment;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class CourseGoodsActivity extends BaseActivity {

    private SelectCourse2OtherSplitFragment splitFragment;

    private TextView titleView;

    private String categoryId = "";

    private String courseName = "";

    private String bigClass = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_course_goods_activity_layout);
        // The three extras are read only when bigClass is non-empty; otherwise all three stay
        // empty strings and the title is blank.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("bigClass"))) {
            categoryId = getIntent().getStringExtra("categoryId");
            courseName = getIntent().getStringExtra("courseName");
            bigClass = getIntent().getStringExtra("bigClass");
        }
        titleView = findViewById(R.id.id_title);
        titleView.setText(courseName);
        if (savedInstanceState != null) {
            // Must use the same key as onSaveInstanceState, or the restored fragment is not found.
            splitFragment = (SelectCourse2OtherSplitFragment) getSupportFragmentManager().getFragment(savedInstanceState, "mSplitFragment");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("categoryId", categoryId);
            bundle.putString("courseName", courseName);
            bundle.putString("bigClass", bigClass);

            splitFragment = SelectCourse2OtherSplitFragment.newInstance(true);
            splitFragment.setArguments(bundle);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        FragmentTransaction replaceTransaction =
                transaction.replace(R.id.course_goods_layout, splitFragment);
        // Reports the replace to VdsAgent before the commit; replaceTransaction, the value
        // returned by replace, is the transaction that gets committed.
        VdsAgent.onFragmentTransactionReplace(transaction, R.id.course_goods_layout,splitFragment,replaceTransaction);
        replaceTransaction.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the fragment reference so that onCreate can retrieve it after the activity is
        // recreated.
        getSupportFragmentManager().putFragment(outState, "mSplitFragment", splitFragment);
    }

    @Override
    public void onBaseCallback() {
        super.onBaseCallback();
    }
}
