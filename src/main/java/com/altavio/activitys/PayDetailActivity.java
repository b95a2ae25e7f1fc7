/*
 * Shows a read-only breakdown of a trip payment built entirely from Intent extras. onCreate binds
 * the views with ButterKnife, copies the extras into fields and calls updateViews, which picks the
 * texts by whether the viewer is the driver and by the free flag. After that choice, chooseType
 * and free_before decide which sections stay visible.
 */
package com.altavio.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrelin.frame.components.BaseActivity;
import com.altavio.R;

public class PayDetailActivity extends BaseActivity {


    @Bind(R.id.ll_driver_free)
    LinearLayout driverFreeLayout;
    @Bind(R.id.tv_money)
    TextView moneyText;
    @Bind(R.id.tv_all_fee)
    TextView allFeeText;
    @Bind(R.id.tv_driver_free)
    TextView driverFreeText;
    @Bind(R.id.tv_play_money)
    TextView playMoneyText;
    @Bind(R.id.tv_funding)
    TextView fundingText;

    @Bind(R.id.tv_funding_title)
    TextView fundingTitleText;
    @Bind(R.id.ll_funding)
    LinearLayout fundingLayout;

    @Bind(R.id.ll_free)
    LinearLayout freeLayout;
    @Bind(R.id.line_title)
    TextView lineTitleText;

    @Bind(R.id.tv_pay_type)
    TextView payTypeText;


    private String money;
    private String funding;
    private String allMoney;
    private String allMoneyAlt;
    private String driverFree;
    private String driverFreeAlt;
    private String payType;
    /**
     * Set from the free extra; 1 selects the discounted texts in updateViews, any other value the
     * plain ones.
     */
    private int freeFlag = 0;
    private boolean isDriver = false;
    /**
     * These initial values are replaced in onCreate, where missing extras give chooseType 2 and
     * freeBefore 1 rather than the values written here.
     */
    private int chooseType = 1;
    private int freeBefore = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_detail);

        ButterKnife.bind(this);

        freeFlag = getIntent().getIntExtra("free", 0);
        money = getIntent().getStringExtra("money");
        funding = getIntent().getStringExtra("funding");
        allMoney = getIntent().getStringExtra("allMoney");
        allMoneyAlt = getIntent().getStringExtra("allMoney1");
        driverFree = getIntent().getStringExtra("driverFree");
        driverFreeAlt = getIntent().getStringExtra("driverFree1");
        isDriver = getIntent().getBooleanExtra("isDriver", false);
        chooseType = getIntent().getIntExtra("chooseType", 2);
        freeBefore = getIntent().getIntExtra("free_before", 1);
        payType = getIntent().getStringExtra("payType");
        Log.i("isDriver", isDriver + "");

        updateViews();
    }

    private void updateViews() {
        initTitle(R.string.pay_detail);
        lineTitleText.setText(getString(R.string.pay_detail));
        // Driver with freeFlag 1: totals come from allMoney, the funding row is shown and
        // driverFree is shown as a deduction. Otherwise money serves as both the total and the
        // paid amount.
        if (isDriver) {
            fundingTitleText.setText(getString(R.string.funding_fee));
            if (freeFlag == 1) {
                fundingLayout.setVisibility(View.VISIBLE);
                driverFreeLayout.setVisibility(View.VISIBLE);
                moneyText.setText(allMoney);
                playMoneyText.setText(money + "元");
                allFeeText.setText(allMoney + "元");
                fundingText.setText(funding + "元");
                driverFreeText.setText("-" + driverFree + "元");
            } else {
                fundingLayout.setVisibility(View.GONE);
                playMoneyText.setText(money + "元");
                moneyText.setText(money);
                allFeeText.setText(money + "元");
            }

        } else {
            // Passenger: payType replaces the layout's text only when non-empty. With freeFlag 1
            // the total is the fixed 0.01 and driverFreeAlt and funding are shown as deductions;
            // otherwise allMoneyAlt is the total.
            if (!TextUtils.isEmpty(payType)) {
                payTypeText.setText(payType);
            }

            fundingTitleText.setText(getString(R.string.funding));
            if (freeFlag == 1) {
                driverFreeLayout.setVisibility(View.VISIBLE);
                allFeeText.setText("0.01元");
                moneyText.setText("0.01");
                playMoneyText.setText(money + "元");
                driverFreeText.setText("-" + driverFreeAlt + "元");
                fundingText.setText("-" + funding + "元");
            } else {
                allFeeText.setText(allMoneyAlt + "元");
                moneyText.setText(allMoneyAlt);
                fundingText.setText("-" + funding + "元");
                playMoneyText.setText(money + "元");
            }
        }

        // Runs after both branches and overrides the funding row visibility they set: chooseType 1
        // hides it and any other value shows it, so a driver with freeFlag 0 and chooseType 2
        // still sees the row.
        if (chooseType == 1) {
            fundingLayout.setVisibility(View.GONE);
        } else {
            fundingLayout.setVisibility(View.VISIBLE);
        }

        // free_before 1, also the value used when the extra is missing, hides the free section;
        // any other value leaves its visibility as the layout defines it.
        if (freeBefore == 1) {
            freeLayout.setVisibility(View.GONE);
        }
    }


}
