/*
 * Shows a filter popup with two radio groups and reports the choice through a Handler: one group
 * is all/male/female, the other a time range of all, thirty minutes, one hour or three hours. The
 * constructor inflates the layout, looks up the views and checks the buttons for the starting
 * indices. Only after that does it attach listeners, so those start-up checks run before any group
 * listener exists. The group listeners keep sexIndex and timeIndex in step with the checked
 * buttons. The confirm and cancel buttons post messages to the handler, and neither of them calls
 * dismiss.
 */
package com.altavio.components;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.altavio.R;

public class SelectNearWindow extends PopupWindow implements
        android.view.View.OnClickListener {

    /**
     * Message codes for handler.obtainMessage. SURE_MESSAGE carries sexIndex in arg1 and timeIndex
     * in arg2; CANCEL_MESSAGE carries no arguments.
     */
    public static final int SURE_MESSAGE = 1001;
    public static final int CANCEL_MESSAGE = 1002;

    private View contentView;
    private LayoutInflater inflater;

    private RadioButton allButton;
    private RadioButton maleButton;
    private RadioButton femaleButton;
    private RadioGroup sexGroup;
    private RadioGroup timeGroup;
    private RadioButton allTimeButton;
    private RadioButton thirtyMinButton;
    private RadioButton oneHourButton;
    private RadioButton threeHourButton;

    private Button sureButton;
    private Button cancelButton;
    private Context context;
    private Handler handler;
    /**
     * Current sex choice: 0 all, 1 male, 2 female, as mapped in selectSex and the sex group
     * listener. The time choice below runs from 0 to 3 in the same way.
     */
    int sexIndex;
    int timeIndex;

    public SelectNearWindow(Context context, Handler handler, int sexIndex,
                            int timeIndex) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.handler = handler;
        // Inflated without a parent, then wrapped in mainLayout below, which centers it.
        this.contentView = inflater.inflate(R.layout.pop_select_near, null);
        this.sexIndex = sexIndex;
        this.timeIndex = timeIndex;
        // findViews must run before bindListeners, which dereferences every view field that
        // findViews fills.
        findViews();
        bindListeners();

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.addView(contentView);

        setContentView(mainLayout);
        // 设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        // Focusable makes the popup take input focus. Outside touchable, together with the
        // background set below, lets a tap outside the window close it.
        this.setOutsideTouchable(true);
        // 实例化一个白色的ColorDrawable
        ColorDrawable dw = new ColorDrawable(resolveColor(R.color.white));
        // 设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // 设置SelectPicPopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.PopupAnimation);

    }

    /**
     * Every button routes clicks to onClick, but onClick only acts on the confirm and cancel IDs.
     * The radio buttons fall to its default branch, and their index changes arrive through the
     * group listeners below.
     */
    private void bindListeners() {
        allButton.setOnClickListener(this);
        maleButton.setOnClickListener(this);
        femaleButton.setOnClickListener(this);
        allTimeButton.setOnClickListener(this);
        thirtyMinButton.setOnClickListener(this);
        oneHourButton.setOnClickListener(this);
        threeHourButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An ID outside the three buttons, such as the -1 a cleared RadioGroup reports,
                // leaves sexIndex unchanged.
                switch (checkedId) {
                    case R.id.tv_all:
                        sexIndex = 0;
                        break;
                    case R.id.tv_male:
                        sexIndex = 1;
                        break;
                    case R.id.tv_female:
                        sexIndex = 2;
                        break;

                    default:
                        break;
                }
            }
        });
        timeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Same mapping for time: checking the one-hour button sets timeIndex to 2, and any
                // other ID leaves timeIndex as it was.
                switch (checkedId) {
                    case R.id.tv_all_time:
                        timeIndex = 0;
                        break;
                    case R.id.tv_time_30:
                        timeIndex = 1;
                        break;
                    case R.id.tv_time_one:
                        timeIndex = 2;
                        break;
                    case R.id.tv_time_three:
                        timeIndex = 3;
                        break;
                    default:
                        break;
                }

            }
        });

    }

    private void findViews() {
        allButton = (RadioButton) contentView.findViewById(R.id.tv_all);
        maleButton = (RadioButton) contentView.findViewById(R.id.tv_male);
        femaleButton = (RadioButton) contentView.findViewById(R.id.tv_female);
        sexGroup = (RadioGroup) contentView.findViewById(R.id.rg_sex);
        timeGroup = (RadioGroup) contentView.findViewById(R.id.rg_time);
        allTimeButton = (RadioButton) contentView
                .findViewById(R.id.tv_all_time);
        thirtyMinButton = (RadioButton) contentView.findViewById(R.id.tv_time_30);
        oneHourButton = (RadioButton) contentView.findViewById(R.id.tv_time_one);
        threeHourButton = (RadioButton) contentView
                .findViewById(R.id.tv_time_three);

        sureButton = (Button) contentView.findViewById(R.id.btn_near_sure);
        cancelButton = (Button) contentView.findViewById(R.id.btn_near_cancel);
        // These checks happen before the group listeners exist, so selectSex and selectTime store
        // the index themselves.
        selectSex(sexIndex);
        selectTime(timeIndex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_near_cancel:
                handler.obtainMessage(CANCEL_MESSAGE).sendToTarget();
                break;
            case R.id.btn_near_sure:
                // Example: confirming male and one hour posts what 1001 with arg1 1 and arg2 2.
                handler.obtainMessage(SURE_MESSAGE, sexIndex, timeIndex)
                        .sendToTarget();
                break;
            default:
                break;
        }
    }

    /**
     * Checks the button for index 0 to 3. Any other index checks nothing but is still stored, and
     * is sent as it stands on confirm.
     */
    private void selectTime(int index) {

        switch (index) {
            case 0:
                allTimeButton.setChecked(true);
                break;
            case 1:
                thirtyMinButton.setChecked(true);
                break;
            case 2:
                oneHourButton.setChecked(true);
                break;
            case 3:
                threeHourButton.setChecked(true);
                break;
            default:
                break;
        }
        timeIndex = index;
    }

    /**
     * Reads a color value from the context's resources; here it supplies the white popup
     * background.
     */
    private int resolveColor(int resId) {
        return context.getResources().getColor(resId);
    }

    /**
     * Same pattern as selectTime, for indices 0 to 2.
     */
    private void selectSex(int index) {
        switch (index) {
            case 0:
                allButton.setChecked(true);
                break;
            case 1:
                maleButton.setChecked(true);
                break;
            case 2:
                femaleButton.setChecked(true);
                break;
            default:
                break;
        }
        sexIndex = index;
    }
}
