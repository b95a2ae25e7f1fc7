/*
 * Shows a full-screen popup over a translucent white backdrop. The popup centers a message built
 * from a CrowdfundingModel and a confirm button that dismisses it. The constructor inflates and
 * binds the content, fills in the message, then wraps the content and configures the popup.
 */
package com.altavio.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.altavio.R;
import com.altavio.models.CrowdfundingModel;

public class CrowdWindow extends PopupWindow {

    @Bind(R.id.tv_msg)
    TextView messageView;
    @Bind(R.id.bt_sure)
    Button sureButton;

    private Context context;

    public CrowdWindow(Context context, CrowdfundingModel crowded) {
        super(context);
        // The order matters here. context must be set before showMessage, which reads a string
        // resource through it. showMessage must also come after bind, because it writes to
        // messageView.
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_crowd_success, null);
        ButterKnife.bind(this, contentView);
        showMessage(crowded);
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(Color.parseColor("#ddffffff"));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        layout.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Fill the popup window
        setContentView(layout);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        setFocusable(true);
        setAnimationStyle(R.style.PopupFadeAnimation);
    }

    private void showMessage(CrowdfundingModel crowded) {
        float amount = crowded.amount;
        String message = context.getString(R.string.crowded_msg, amount, crowded.text);
        // The styled range covers the first N characters, where N is the length of the amount
        // printed with two decimals. For example, 12.5 gives "12.50", so characters 0 to 5 are
        // styled. The amount is highlighted only if the crowded_msg text begins with it in that
        // form.
        int start = 0;
        int lenght = String.format("%.2f", amount).length();
        SpannableString spSt = new SpannableString(message);

        spSt.setSpan(new ForegroundColorSpan(Color.parseColor("#FCE61E")), start, lenght, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The size of 20 is in dip because the second argument is true.
        spSt.setSpan(new AbsoluteSizeSpan(20, true), start, lenght, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageView.setText(spSt);
    }

    @OnClick(R.id.bt_sure)
    public void onSureClick() {
        dismiss();
    }
}
