/*
 * Builds a full-screen popup card over a half-transparent backdrop that shows a user's avatar,
 * name with gender icon, a badge, a ride-count line and up to three impression labels. The
 * constructor inflates the layout, sizes the avatar and wires dismissal. bindUser must then be
 * called with a UserModel to fill the views and to make the root layout open PersonNewActivity for
 * that user. addLabel builds each label chip into the wrapping label layout.
 */
package com.altavio.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.FileUtils;
import com.altavio.R;
import com.altavio.activitys.user.PersonNewActivity;
import com.altavio.components.rounded.RoundedImageView;
import com.altavio.models.UserModel;

import java.util.List;

public class UserInfoPop extends PopupWindow implements View.OnClickListener {

    /**
     * Upper bound on shown labels; the 14-character check in bindUser can lower it by one more.
     */
    private final static int MAX_LABEL_COUNT = 3;

    Context context;
    private RoundedImageView userIcon;
    private RelativeLayout rootLayout;
    private TextView nameText;
    private TextView carerFlagText;
    private TextView freeRideCountText;
    private AutoNextLineLinearLayout labelLayout;

    public UserInfoPop(Context context) {
        super(context);
        this.context = context;

        // The avatar is square and 60dp narrower than the screen, e.g. a 1080px screen at density
        // 3 gives 1080 - 180 = 900px per side.
        int maxWidthAvatar = DeviceUtil.getScreenWidth(context) - DeviceUtil.dpToPx(context, 60);
        View view = LayoutInflater.from(context).inflate(R.layout.pop_user_info_view, null, false);
        userIcon = (RoundedImageView) view.findViewById(R.id.img_user_icon);
        RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(maxWidthAvatar, maxWidthAvatar);
        avatarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        userIcon.setLayoutParams(avatarParams);
        rootLayout = (RelativeLayout) view.findViewById(R.id.rl_user_root);
        nameText = (TextView) view.findViewById(R.id.tv_user_name);
        carerFlagText = (TextView) view.findViewById(R.id.tv_carer_flag);
        freeRideCountText = (TextView) view.findViewById(R.id.tv_user_free_ride_count);
        labelLayout = (AutoNextLineLinearLayout) view.findViewById(R.id.ll_user_label);

        // The close button and taps on the bare card background reach onClick and dismiss; the
        // avatar listener exists so onClick can ignore taps on it.
        view.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        view.findViewById(R.id.btn_user_close).setOnClickListener(this);

        setContentView(view);
        // Focusable plus outside-touchable lets the back key and outside taps close the popup, and
        // the half-transparent color background dims the screen behind it.
        setFocusable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(
                        context.getResources().getColor(R.color.transparent_50))
        );
        setOutsideTouchable(true);

        update();
    }

    /**
     * A null model returns early and leaves whatever a previous call bound; a later call
     * overwrites each view and clears the labels, so the popup can be rebound.
     */
    public void bindUser(final UserModel model) {
        if (model == null) {
            return;
        }
        // The photo path is appended to a fixed media host, and FileUtils gets two fallback
        // drawables for the image load.
        FileUtils.showImage(userIcon, "http://media.example" + model.getUserPhoto(),
                FileUtils.createDisplayOptions(R.drawable.index_bg, R.drawable.icon_default_image));
        // Only "1" selects the man icon; any other gender value, null included, selects the woman
        // icon.
        boolean isMale = "1".equals(model.getGender());
        int genderDrawable = isMale ? R.drawable.icon_man : R.drawable.icon_woman;
        nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, genderDrawable, 0);

        nameText.setText(model.getFullName());

        // The badge shows only when the car audit status is exactly "3".
        carerFlagText.setVisibility("3".equals(model.getCarAuditStatus()) ? View.VISIBLE : View.GONE);

        String rideCount = model.getRideCount();
        // A null ride count formats as the text "null" and takes the colored branch.
        SpannableString content = new SpannableString(String.format("顺风车出行%s次", model.getRideCount()));
        // A count of "0" replaces the whole line with the new-traveler string, with no color
        // spans.
        if ("0".equals(rideCount)) {
            content = new SpannableString(context.getString(R.string.new_routed_people));
        } else {
            // The whole line gets C11, then C1 from index 5 to the last char colors just the
            // count, e.g. "12" gives length 8 and span 5..7 covering "12".
            content.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.C11)), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.C1)), 5, content.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        freeRideCountText.setText(content);
        // Cleared first so rebinding does not stack old chips under new ones.
        labelLayout.removeAllViews();
        List<String> lables = model.getImpressionLabel();
        if (lables != null && lables.size() > 0) {
            // Example: labels of length 6, 5 and 5 join to 16 chars, which is over 14, so count
            // drops from 3 to 2; a single label longer than 14 leaves count 0 and shows no labels.
            int count = Math.min(lables.size(), MAX_LABEL_COUNT);
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < count; i++) {
                String lable = lables.get(i);
                stringBuilder.append(lable);
            }
            // 标签超过14个字的截断最后一单标签
            if(stringBuilder.length() > 14) {
                count = count - 1;
            }
            for (int i = 0; i < count; i++) {
                String lable = lables.get(i);
                // The first empty label stops the loop, so labels after it are skipped too.
                if (TextUtils.isEmpty(lable)) {
                    break;
                }
                addLabel(lable);
            }
        }
        // The model is captured for the click; the popup is dismissed before the person screen
        // starts, and the model goes in the "owner" extra.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isShowing()) {
                    dismiss();
                }
                Intent intent = new Intent(context, PersonNewActivity.class);
                intent.putExtra("owner", model);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Chip is 22dp high with 10dp side padding, 5dp vertical padding, a 10dp right gap and 12sp
     * centered text.
     */
    private void addLabel(String name) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DeviceUtil.dpToPx(context, 22));
        int h_padding = DeviceUtil.dpToPx(context, 10);
        int v_padding = DeviceUtil.dpToPx(context, 5);
        params.rightMargin = h_padding;
        TextView textView = new TextView(context);
        textView.setLayoutParams(params);
        textView.setText(name);
        textView.setTextColor(context.getResources().getColor(R.color.C12));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setPadding(h_padding, v_padding, h_padding, v_padding);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.round_color_c81);
        labelLayout.addView(textView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_user_icon:
                break;
            default:
                if (isShowing()) dismiss();
                break;
        }
    }
}
