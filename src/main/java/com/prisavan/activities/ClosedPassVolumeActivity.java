/*
 * Shows a fixed list of five paper entries built in memory, with no request made. Tapping any row
 * opens a dialog that says the paper must be bought first. The dialog's buy button and the page's
 * own buy button both open ConfirmationOrdersActivity. The status bar check can start a login
 * task.
 */
package com.prisavan.activities;

import adapter.QuestionBankAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import dialog.CustomDialog;

import util.LoginChecker;

import com.prisavan.R;
import com.prisavan.bean.HighFrequencyListContentData;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class ClosedPassVolumeActivity extends BaseActivity implements View.OnClickListener {
    private ListView questionBankList;
    private TextView buyTV;
    /**
     * Filled by loadData, which must run before the adapter is built from it.
     */
    private List<HighFrequencyListContentData> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_closed_pass_volume);

        initViews();
    }

    private void initViews() {
        buyTV = (TextView) findViewById(R.id.id_buy);
        buyTV.setOnClickListener(this);

        // Runs before the adapter is created, because the adapter is constructed with mList.
        loadData();
        questionBankList = (ListView) findViewById(R.id.id_list_question_bank);
        QuestionBankAdapter adapter = new QuestionBankAdapter(3, mList, this);
        questionBankList.setAdapter(adapter);
        questionBankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Instrumented
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Every row opens the same dialog, whichever position is tapped.
                showBuyDialog();
            }
        });
    }

    private void showBuyDialog() {
        final TextView dialogConfirmBtn, dialogCancelBtn, dialogTextView;

        // The dialog content is inflated with no parent, and the message and confirm button are
        // looked up in it.
        View view = View.inflate(context, R.layout.dialog_need_buy, null);
        dialogTextView = (TextView) view.findViewById(R.id.id_message);
        dialogTextView.setText("该试卷需要购买才能够做题，请先购买！");

        CustomDialog confirmDialog = new CustomDialog(context, 0, 0, view,
                R.style.MyDialogStyle);
        confirmDialog.show();
        VdsAgent.showDialog(confirmDialog);
        // This alias is the dialog the cancel listener dismisses.
        CustomDialog dialog = confirmDialog;
        dialogCancelBtn = (TextView) confirmDialog.findViewById(R.id.id_cancel);
        dialogCancelBtn.setText("取消");
        dialogCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Instrumented
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                dialog.dismiss();
            }
        });

        dialogConfirmBtn = (TextView) view.findViewById(R.id.id_commit);
        dialogConfirmBtn.setText("购买");
        dialogConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Instrumented
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Opens the order page without dismissing the dialog, so the dialog is still shown
                // on return.
                startActivity(new Intent(ClosedPassVolumeActivity.this, ConfirmationOrdersActivity.class));
            }
        });

    }

    /**
     * 加载试卷
     */
    private void loadData() {
        mList = new ArrayList<>();
        // Builds five identical entries with the same title, 0, stats text and false.
        for (int i = 0; i < 5; i++) {
            HighFrequencyListContentData model = new HighFrequencyListContentData("秘密通关卷轴", 0, "难度 4.7          1728人已做", false);
            mList.add(model);
        }

    }

    @Instrumented
    @Override
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        int vId = view.getId();

        // Opens the order page the same way as the dialog's buy button.
        if (vId == R.id.id_buy) {
            Intent gaIntent = new Intent(ClosedPassVolumeActivity.this,
                    ConfirmationOrdersActivity.class);
            startActivity(gaIntent);
        }
    }
    @Override
    public void applyStatusBarStyle() {
        super.applyStatusBarStyle();
        // When the status bar style check returns false, a login task is started.
        if (!LoginChecker.isStatusBarStyled(this, true)) {
            LoginChecker.startLoginTask(this, 1426063360);
        }
    }


}
