/*
 * Shows a finished complaint's reasons from intent extras and titles the page for a driver or a
 * passenger. Each reason section appears only when its text is non-empty.
 */
package com.altavio.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrelin.frame.components.BaseActivity;
import com.altavio.R;

/**
 * 完结投诉详情页面
 */
public class FinishComplainActivity extends BaseActivity {

    @Bind(R.id.tv_result)
    TextView tvResult;
    @Bind(R.id.tv_other_result)
    TextView tvOtherResult;
    @Bind(R.id.line_title)
    TextView tvLineTitle;
    @Bind(R.id.ll_other_reason)
    LinearLayout llOtherReason;
    @Bind(R.id.ll_reason)
    LinearLayout llReason;

    boolean isDriver = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_complain);
        // Runs after setContentView so the bound ids exist in the inflated layout.
        ButterKnife.bind(this);

        // A missing isDriver extra means false, giving the passenger title.
        isDriver = getIntent().getBooleanExtra("isDriver", false);

        initViews();
    }

    private void initViews() {
        if (isDriver) {
            setTitleText(R.string.driver_complain);
        } else {
            setTitleText(R.string.passenger_complain);
        }
        tvLineTitle.setText(getString(R.string.why_complain));

        String result = getIntent().getStringExtra("result");
        String otherResult = getIntent().getStringExtra("other_result");

        // An empty or absent reason leaves its section in the layout's own visibility state.
        if (!TextUtils.isEmpty(result)) {
            llReason.setVisibility(View.VISIBLE);
            tvResult.setText(result);
        }

        if (!TextUtils.isEmpty(otherResult)) {
            llOtherReason.setVisibility(View.VISIBLE);
            // The other-reason text view is shown as well as its container.
            tvOtherResult.setVisibility(View.VISIBLE);
            tvOtherResult.setText(otherResult);
        }

    }
}
