/*
 * Shows one route's details: the subject or remark, an optional voice clip, seats, a gender limit,
 * the time, the start and end addresses, the distance and the fee. setViewData reads a RouteModel
 * and sets the text and visibility of each view. The feeHidden and haveDistance flags, which
 * should be set before setViewData, hold back the fee and distance views. hideSubject and
 * hideGenderLimit hide whole rows, and setFeeHidden(true) also hides tvFee at once.
 */
package com.altavio.components.myview;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrelin.frame.utils.DeviceUtil;
import com.altavio.R;
import com.altavio.components.listeners.ListVoicePlayListener;
import com.altavio.models.RouteModel;
import com.altavio.utils.Constants;

import java.util.Arrays;

public class DetailView extends LinearLayout{
    @Bind(R.id.tv_subject)
    TextView tvSubject;
    @Bind(R.id.iv_audio)
    Button ivAudio;
    @Bind(R.id.tv_audio_length)
    TextView tvAudioLength;
    @Bind(R.id.ll_audio)
    LinearLayout llAudio;
    @Bind(R.id.tv_fee)
    TextView tvFee;
    @Bind(R.id.tv_fee_free)
    TextView tvFeeFree;
    @Bind(R.id.tv_time)
    TextView tvTime;
    @Bind(R.id.tv_start)
    TextView tvStart;
    @Bind(R.id.tv_distance)
    TextView tvDistance;
    @Bind(R.id.tv_end)
    TextView tvEnd;
    @Bind(R.id.ll_subject)
    LinearLayout llSubject;
    @Bind(R.id.tv_seat)
    TextView tvSeat;
    @Bind(R.id.tv_genderLimit)
    TextView tvGenderLimit;

    /**
     * While this is true, setViewData never makes either fee view visible, though it still hides
     * the one that does not match the fee.
     */
    private boolean feeHidden = false;
    private boolean haveDistance = true;

    public DetailView(Context context) {
        super(context);
        init(context);
    }

    public DetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public boolean isHaveDistance() {
        return haveDistance;
    }

    public void setHaveDistance(boolean haveDistance) {
        this.haveDistance = haveDistance;
    }

    private void init(Context context) {
        inflate(context, R.layout.view_detail, this);
        ButterKnife.bind(this);
        setFocusable(true);
    }

    public void setViewData(RouteModel model) {
        String subject = model.subject;
        // This is the subject's position in Constants.SLOGANS, or -1 if it is absent, and it picks
        // the theme icon below.
        int index = Arrays.asList(Constants.SLOGANS).indexOf(subject);
        // The audio row is shown only when there is an audio path. The length gets a trailing
        // double quote, so 15 shows as 15", and clicks play the clip from the image host.
        if (!TextUtils.isEmpty(model.audio)) {
            tvAudioLength.setText(model.audioLength + "\"");
            llAudio.setVisibility(VISIBLE);
            String audioUrl = "http://images.app.example" + model.audio;
            llAudio.setOnClickListener(new ListVoicePlayListener(getContext(), null, ivAudio, audioUrl));
        }

        // Type 2 routes show the empty-seat count and a remark prefixed by a role: driver for type
        // 1 and passenger otherwise. An empty remark is replaced by the placeholder text.
        if (2 == model.distanceType) {
            tvSeat.setText(getContext().getString(R.string.emptySeat, model.number));
            tvSeat.setVisibility(View.VISIBLE);
            String roleContent;
            if(1 == model.type){
                roleContent = "车主";
            } else {
                roleContent = "乘客";
            }
            if(!TextUtils.isEmpty(model.remark)){
                tvSubject.setText(getContext().getString(R.string.remark_route, roleContent, model.remark));
            } else {
                tvSubject.setText(getContext().getString(R.string.remark_route, roleContent, "暂无留言"));
            }

            // The 16dp left margin is written straight into the existing params object.
            LayoutParams params = (LayoutParams) tvSubject.getLayoutParams();
            params.setMargins(DeviceUtil.dpToPx(getContext(), 16), 0, 0, 0);
        } else {
            // Other routes hide the seats and show the subject with a theme icon; a subject at
            // SLOGANS[2] gets THEME_ICONS[2], so THEME_ICONS must be at least as long as SLOGANS.
            tvSeat.setVisibility(View.GONE);
            int iconResId = index >= 0 ? Constants.THEME_ICONS[index] : R.drawable.theme_icon_11; // 未匹配时使用默认主题图标
            tvSubject.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
            tvSubject.setText(model.subject);
        }

        String genderLimitContent;
        // Gender 1 means male only, 2 means female only, and any other value means no limit; each
        // is wrapped in R.string.exp.
        if(1 == model.gender){
            genderLimitContent = getContext().getString(R.string.exp, "限男生");
        } else if(2 == model.gender){
            genderLimitContent = getContext().getString(R.string.exp, "限女生");
        } else {
            genderLimitContent = getContext().getString(R.string.exp, "男女不限");
        }
        tvGenderLimit.setText(genderLimitContent);
        tvTime.setText(model.timeDistance);
        tvStart.setText(model.startAddress);
        String exp;
        float distance = model.distance;
        // A fee below 1 counts as free, so 0.5 shows the free label and hides the amount.
        if(model.fee < 1){
            if(!feeHidden){
                tvFeeFree.setVisibility(View.VISIBLE);
            }
            tvFee.setVisibility(GONE);
        } else {
            tvFeeFree.setVisibility(GONE);
            if(!feeHidden){
                tvFee.setVisibility(VISIBLE);
            }
        }

        if(haveDistance){
            tvDistance.setVisibility(VISIBLE);
        }else{
            tvDistance.setVisibility(GONE);
        }

        // Distances below 1 are shown in meters and truncated by the int cast, so 0.3456 becomes
        // 345; from 1 upward the km string is used.
        if(distance < 1){
            exp = getContext().getString(R.string.distance_m, (int) (distance * 1000));
            tvDistance.setText(exp);
        } else {
            tvDistance.setText(getContext().getString(R.string.distance_km, distance));
        }

        tvEnd.setText(model.endAddress);
        // The fee text is set even when the fee view is hidden, so it is already correct if that
        // view becomes visible.
        tvFee.setText(formatFee(getContext().getString(R.string.fee_yuan, model.fee)));
    }

    public void hideSubject() {
        llSubject.setVisibility(View.GONE);
    }

    public void setFeeHidden(boolean feeHidden) {
        this.feeHidden = feeHidden;
        if (feeHidden) {
            tvFee.setVisibility(GONE);
        }
    }

    public void hideGenderLimit() {
        tvGenderLimit.setVisibility(View.GONE);
    }

    /**
     * Colors all but the last character with C1 and sets them to 16dp. For a five-character string
     * the spans cover indices 0 to 3, leaving the final character plain. The source must not be
     * empty, because an end of -1 makes setSpan throw.
     */
    private SpannableString formatFee(String src) {
        SpannableString fee = new SpannableString(src);
        int length = fee.length();
        fee.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.C1)),
                0,
                length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        fee.setSpan(new AbsoluteSizeSpan(16, true), 0, length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return fee;
    }
}
