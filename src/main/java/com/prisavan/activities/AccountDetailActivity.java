/*
 * Shows two tabs that swap fragments in one container: a tab click calls showTab, which records
 * the open tab, marks that label selected and replaces the fragment. Both fragments are created
 * once in onCreate and the same instances are reused on every switch. Refresh and load-more calls
 * coming back from a fragment are routed by showingWithdrawal to the fragment now on screen.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.fragments.AccountAllFragment;
import com.prisavan.fragments.AccountWithdrawalFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的-账户平台币明细：“平台币获得”和“平台币提现”两页，由我的账户页打开。两页的列表共用这里的
 * dataList，下拉刷新和上拉加载交给这里的 onRefresh / loadMore。
 */
public class AccountDetailActivity extends BaseActivity {

    /** Records shown by whichever tab is open; both tab fragments give it to their adapter. */
    public List<Map<String, String>> dataList = new ArrayList<>();

    private AccountAllFragment allFragment;
    private AccountWithdrawalFragment withdrawalFragment;
    /**
     * Read by loadMore and finishLoading to pick the fragment; it must match the fragment showTab
     * put in the container.
     */
    private boolean showingWithdrawal;
    private TextView incomeTab;
    private TextView withdrawalTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_detail);
        TextView title = findViewById(R.id.title);
        title.setText("平台币明细");
        incomeTab = findViewById(R.id.tv_tab_income);
        withdrawalTab = findViewById(R.id.tv_tab_withdrawal);
        incomeTab.setText("平台币获得");
        withdrawalTab.setText("平台币提现");
        incomeTab.setOnClickListener(v -> showTab(false));
        withdrawalTab.setOnClickListener(v -> showTab(true));
        allFragment = new AccountAllFragment();
        withdrawalFragment = new AccountWithdrawalFragment();
        showTab(false);
    }

    private void showTab(boolean withdrawal) {
        showingWithdrawal = withdrawal;
        incomeTab.setSelected(!withdrawal);
        withdrawalTab.setSelected(withdrawal);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_account_content, withdrawal ? withdrawalFragment : allFragment)
                .commit();
    }

    /**
     * Pull-to-refresh from the open tab. No request lists these records, so there is nothing new
     * to load and the list's indicator is stopped.
     */
    public void onRefresh() {
        finishLoading(true);
    }

    /** Load-more from the open tab: there is no further page, so load-more is switched off. */
    public void loadMore() {
        finishLoading(false);
        if (showingWithdrawal) {
            // Load-more stays off for this fragment's list until something turns it back on; the
            // other tab's list is not touched.
            withdrawalFragment.listView.setPullLoadEnable(false);
        } else {
            allFragment.listView.setPullLoadEnable(false);
        }
    }

    /**
     * updateTime is true for a refresh and false for load-more, and is passed unchanged to the
     * open fragment's onLoadFinished.
     */
    private void finishLoading(boolean updateTime) {
        if (showingWithdrawal) {
            withdrawalFragment.onLoadFinished(updateTime);
        } else {
            allFragment.onLoadFinished(updateTime);
        }
    }
}
