package com.altavio.components.myview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.altavio.R;
import com.altavio.activitys.AppointMoneyComputeActivity;
import com.altavio.activitys.LeaveMsgActivity;
import com.altavio.components.RecordButton;
import com.altavio.components.listeners.VoicePlayListener;
import com.altavio.models.RouteModel;
import com.renrelin.frame.utils.FileUtil;

import java.util.Locale;

/**
 * Step 3 of publishing a ride: shows the draft's addresses, time, distance and fee, and edits the
 * gender limit, free ride, message and voice note. Edits of address and time, reset and confirm go
 * to the listener.
 */
public class PublishParamsView extends LinearLayout implements View.OnClickListener {

    public interface OnPublishParamsViewListener {
        void onParamsReset(RouteModel model);

        void onParamsConfirm(RouteModel model);

        void onTimeEdit(RouteModel model);

        void onAddressEdit(RouteModel model, boolean pickStart);
    }

    private static final int GENDER_ALL = 3, GENDER_MALE = 1, GENDER_FEMALE = 2;

    private RouteModel model;
    private OnPublishParamsViewListener listener;
    private final TextView startText, endText, timeText, feeText, remarkText, voiceTimeText;
    private final RadioGroup genderGroup;
    private final CheckBox freeCheck;
    private final RecordButton recordButton;
    private final LinearLayout voiceLayout;
    private final ImageView voiceIcon;
    private final Button resetButton, confirmButton;
    private final View deleteVoiceView;
    private VoicePlayListener voicePlayListener;

    public PublishParamsView(Context context) {
        this(context, null);
    }

    public PublishParamsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xffffffff);
        inflate(context, R.layout.view_publish_params, this);
        startText = (TextView) findViewById(R.id.tv_params_start);
        endText = (TextView) findViewById(R.id.tv_params_end);
        timeText = (TextView) findViewById(R.id.tv_params_time);
        feeText = (TextView) findViewById(R.id.tv_params_fee);
        genderGroup = (RadioGroup) findViewById(R.id.rg_params_gender);
        freeCheck = (CheckBox) findViewById(R.id.cb_params_free);
        remarkText = (TextView) findViewById(R.id.tv_publish_leave_msg);
        recordButton = (RecordButton) findViewById(R.id.btn_params_record);
        voiceLayout = (LinearLayout) findViewById(R.id.ll_params_voice);
        voiceIcon = (ImageView) findViewById(R.id.iv_params_voice);
        voiceTimeText = (TextView) findViewById(R.id.tv_params_voice_time);
        deleteVoiceView = findViewById(R.id.tv_params_voice_delete);
        resetButton = (Button) findViewById(R.id.btn_params_reset);
        confirmButton = (Button) findViewById(R.id.btn_appoint_publish_next);

        for (View v : new View[]{startText, endText, timeText, feeText, remarkText, voiceLayout, deleteVoiceView,
                resetButton, confirmButton}) {
            v.setOnClickListener(this);
        }
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (model != null) {
                    model.gender = checkedId == R.id.rb_params_male ? GENDER_MALE
                            : checkedId == R.id.rb_params_female ? GENDER_FEMALE : GENDER_ALL;
                }
            }
        });
        freeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (model != null) {
                    model.free = isChecked ? 1 : 0;
                }
            }
        });
        recordButton.setSavePath(FileUtil.getFilesDirPath(context));
        recordButton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            @Override
            public void onRecordFinished(String filePath, int seconds) {
                if (model != null) {
                    model.voicePath = filePath;
                    model.voiceLength = seconds;
                    showVoice();
                }
            }
        });
        voicePlayListener = new VoicePlayListener(context, voiceIcon, null);
    }

    public void setOnPublishParamsViewListener(OnPublishParamsViewListener listener) {
        this.listener = listener;
    }

    /** Shows the draft and edits it from now on. */
    public void setData(RouteModel model) {
        this.model = model;
        if (model.gender != GENDER_MALE && model.gender != GENDER_FEMALE) {
            model.gender = GENDER_ALL;
        }
        genderGroup.check(model.gender == GENDER_MALE ? R.id.rb_params_male
                : model.gender == GENDER_FEMALE ? R.id.rb_params_female : R.id.rb_params_all);
        freeCheck.setChecked(model.free == 1);
        refreshData(model);
    }

    /** Shows the draft's current time, distance, fee and addresses again. */
    public void refreshData(RouteModel model) {
        this.model = model;
        startText.setText("起点：" + nullToEmpty(model.startAddress));
        endText.setText("终点：" + nullToEmpty(model.endAddress));
        timeText.setText("出发时间：" + nullToEmpty(model.showTimeStr)
                + (model.distanceType == 2 ? "    座位：" + model.number + "人" : ""));
        feeText.setText(String.format(Locale.CHINA, "全程约%.1f公里    费用%.1f元  (计费规则)", model.distance, model.fee));
        freeCheck.setVisibility(model.currentRole == 1 ? VISIBLE : GONE);
        remarkText.setText(TextUtils.isEmpty(model.remark) ? "留言：点击选择给对方的留言" : "留言：" + model.remark);
        showVoice();
    }

    /** Clears the shown values after a publish; the next setData brings the new draft. */
    public void resetData() {
        stop();
        model = null;
        genderGroup.check(R.id.rb_params_all);
        freeCheck.setChecked(false);
        remarkText.setText("留言：点击选择给对方的留言");
        showVoice();
    }

    private void showVoice() {
        boolean hasVoice = model != null && !TextUtils.isEmpty(model.voicePath) && model.voiceLength > 0;
        recordButton.setVisibility(hasVoice ? GONE : VISIBLE);
        voiceLayout.setVisibility(hasVoice ? VISIBLE : GONE);
        deleteVoiceView.setVisibility(hasVoice ? VISIBLE : GONE);
        if (hasVoice) {
            voiceTimeText.setText(" " + model.voiceLength + "\"");
            voicePlayListener.setVoicePath(model.voicePath);
        }
    }

    /** Stops a playing voice note. */
    public void stop() {
        if (VoicePlayListener.isPlaying && VoicePlayListener.currentListener == voicePlayListener) {
            voicePlayListener.stop();
        }
    }

    /** Stops playing and drops the message picker's callback. */
    public void release() {
        stop();
        LeaveMsgActivity.clearCache();
        listener = null;
    }

    @Override
    public void onClick(View v) {
        if (model == null) {
            return;
        }
        if (v == startText || v == endText) {
            if (listener != null) {
                listener.onAddressEdit(model, v == startText);
            }
        } else if (v == timeText) {
            if (listener != null) {
                listener.onTimeEdit(model);
            }
        } else if (v == feeText) {
            Intent intent = new Intent(getContext(), AppointMoneyComputeActivity.class);
            intent.putExtra("total_km", model.distance);
            intent.putExtra("city", model.startAddressCity);
            intent.putExtra("distance_type", model.distanceType);
            getContext().startActivity(intent);
        } else if (v == remarkText) {
            LeaveMsgActivity.setSelectListener(new LeaveMsgActivity.OnSelectMsgListener() {
                @Override
                public void onMessageSelected(String selectedMsg) {
                    if (model != null) {
                        model.remark = selectedMsg;
                        refreshData(model);
                    }
                }
            });
            LeaveMsgActivity.start(getContext(), model.remark, model.currentRole == 1);
        } else if (v == voiceLayout) {
            voicePlayListener.onClick(v);
        } else if (v == deleteVoiceView) {
            stop();
            model.voicePath = "";
            model.voiceLength = 0;
            showVoice();
        } else if (v == resetButton) {
            stop();
            if (listener != null) {
                listener.onParamsReset(model);
            }
        } else if (v == confirmButton) {
            stop();
            if (listener != null) {
                listener.onParamsConfirm(model);
            }
        }
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
