/*
 * Compound row that shows one party of a route. Each constructor inflates view_info into this
 * layout and binds its child views. setViewDatas then picks which user to show and fills the
 * avatar, name, gender icon, role label, ride count and call button. It also switches between the
 * car row (bindCarInfo) and the impression labels (bindLabels). The chosen user is kept in a field
 * that the three click handlers read, so setViewDatas must run before the avatar or either button
 * is tapped.
 */
package com.altavio.components.myview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrelin.frame.utils.DeviceUtil;
import com.zalnovia.activitys.ChatActivity;
import com.altavio.R;
import com.altavio.components.AutoNextLineLinearLayout;
import com.altavio.components.CustomApplication;
import com.altavio.components.UserInfoPop;
import com.altavio.components.rounded.RoundedImageView;
import com.altavio.models.CarModel;
import com.altavio.models.RouteModel;
import com.altavio.models.UserModel;
import com.squareup.picasso.Picasso;

public class InfoView extends LinearLayout {

    private UserModel user;

    /**
     * Package-private so that InfoView$$ViewBinder can assign these fields in bind and null them
     * in unbind.
     */
    @Bind(R.id.iv_avatar)
    RoundedImageView ivAvatar;
    @Bind(R.id.tv_name)
    TextView tvName;
    @Bind(R.id.tv_type)
    TextView tvType;
    @Bind(R.id.tv_count)
    TextView tvCount;
    @Bind(R.id.ll_labels)
    AutoNextLineLinearLayout llLabels;
    @Bind(R.id.bt_msg)
    Button btnMsg;
    @Bind(R.id.bt_tel)
    Button btnTel;
    @Bind(R.id.tv_carNum)
    TextView tvCarNum;
    @Bind(R.id.iv_car)
    ImageView ivCar;
    @Bind(R.id.tv_car_name)
    TextView tvCarName;
    @Bind(R.id.ll_car)
    LinearLayout llCar;

    public InfoView(Context context) {
        super(context);
        initView(context);
    }

    public InfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflating with this as root attaches the layout's children directly to this LinearLayout.
     * Binding has to come after, because the binder looks the children up by id.
     */
    private void initView(Context context) {
        inflate(context, R.layout.view_info, this);
        ButterKnife.bind(this);
    }

    public void setViewDatas(@NonNull RouteModel routeModel) {
        // If the logged-in user equals the route owner (by UserModel.equals), show the applicant,
        // falling back to the owner when there is none. Otherwise show the owner.
        if (CustomApplication.getInstance().getUserModel().equals(routeModel.owner)) {
            user = routeModel.applyOwner;
            if (user == null) {
                user = routeModel.owner;
            }
        } else {
            user = routeModel.owner;
        }
        // The returned avatar path is appended to the fixed image host. The placeholder shows
        // until Picasso finishes the load.
        String avatarUrl = user.getUserAvatar("200_200");
        Picasso.with(getContext()).load("http://images.example" + avatarUrl)
                .placeholder(R.drawable.mini_avatar_shadow).into(ivAvatar);

        // Caps the name at the screen width minus 278 dp. For example, on a 1080 px screen where
        // 278 dp converts to 834 px, the name gets 246 px.
        int maxW = DeviceUtil.getScreenWidth(getContext()) - DeviceUtil.dpToPx(getContext(), 278);
        tvName.setMaxWidth(maxW);
        tvName.setText(user.getFullName());
        // Only gender "1" gets icon_man. Any other value, including null, gets icon_woman.
        if ("1".equals(user.getGender())) {
            tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_man, 0);
        } else {
            tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_woman, 0);
        }
        // Role 2 shows the owner label and the car row. Every other role shows need_driver and the
        // labels.
        if (2 == routeModel.currentRole) {
            tvType.setText(R.string.owner);
            tvType.setBackgroundResource(R.drawable.label_infoview_passenger);
            bindCarInfo();
        } else {
            tvType.setText(R.string.need_driver);
            tvType.setBackgroundResource(R.drawable.label_infoview_owner);
            bindLabels();
        }
        // The ride count must be non-null, because buildCountText reads its length.
        tvCount.setText(buildCountText(user.getRideCount()));
        // TextUtils.isEmpty treats null like "", so the call button appears only when a number is
        // present.
        if (!TextUtils.isEmpty(user.getMobile())) {
            btnTel.setVisibility(VISIBLE);
        } else {
            btnTel.setVisibility(GONE);
        }

    }

    /**
     * Swaps the label row for the car row; with no car, the car views are cleared.
     */
    private void bindCarInfo() {
        llLabels.setVisibility(GONE);
        llCar.setVisibility(VISIBLE);
        CarModel carModel = user.getMyCar();
        String carNum;
        if (carModel != null) {
            carNum = carModel.getCarNumber();
            // Mask the first three characters of the plate number
            if (!TextUtils.isEmpty(carNum) && carNum.length() > 3) {
                // For example, "AB12345" becomes "***12345". Plates of three characters or fewer
                // are shown unchanged.
                carNum = "***" + carNum.substring(3, carNum.length());
            }
            tvCarNum.setText(carModel.getCarLocation() + carNum);
            Picasso.with(getContext()).load("http://images.example" + carModel.getCarBrandLogo()).into(ivCar);
            tvCarName.setText("" + carModel.getCarSeriesName());
        } else {
            tvCarNum.setText("");
            // Cancels any Picasso load still pending from an earlier bind with a car, so it cannot
            // overwrite the cleared image.
            Picasso.with(getContext()).cancelRequest(ivCar);
            ivCar.setImageDrawable(null);
            tvCarName.setText("");
        }
    }

    private void bindLabels() {
        llCar.setVisibility(GONE);
        llLabels.setVisibility(VISIBLE);
        // The view may be bound more than once, so labels from a previous call are removed first.
        llLabels.removeAllViews();
        if (user.getImpressionLabel() != null && user.getImpressionLabel().size() > 0) {
            int length = user.getImpressionLabel().size();
            StringBuilder sb = new StringBuilder();
            // At most two labels, stopping once their combined text exceeds 8 characters
            for (int i = 0; i < length; i++) {
                String s = user.getImpressionLabel().get(i);
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                sb.append(s);
                // For example, with labels "friendly" and "quiet": at i=0 the text length is 8,
                // which is not over 8, so "friendly" is added. At i=1 the length is 13, so the
                // method returns and only one label shows.
                if (1 < i || sb.length() > 8) {
                    return;
                }
                TextView textView = new TextView(getContext());
                textView.setBackgroundResource(R.drawable.round_color_c81);
                int hPdd = DeviceUtil.dpToPx(getContext(), 8);
                int vPdd = DeviceUtil.dpToPx(getContext(), 4);
                textView.setPadding(hPdd, vPdd, hPdd, vPdd);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Only the second label gets a right margin.
                if (1 == i) {
                    params.rightMargin = DeviceUtil.dpToPx(getContext(), 8);
                }
                textView.setLayoutParams(params);
                textView.setTextColor(getResources().getColor(R.color.C11));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                textView.setText(s);
                textView.setGravity(Gravity.CENTER);
                llLabels.addView(textView);
            }
        }
    }

    private SpannableString buildCountText(String time) {
        // The default text is built even for "0", then replaced below.
        SpannableString spanText = new SpannableString(getContext().getString(R.string.have_routed, time));
        int s = time.length();
        if ("0".equals(time)) {
            spanText = new SpannableString(getContext().getString(R.string.new_routed_people));
        } else {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.C1));
            // Colors the characters from offset 5 for the length of the count, which assumes
            // have_routed places the number at index 5. For example, time "12" colors the span [5,
            // 7). The "0" text gets no color.
            s += 5;
            spanText.setSpan(colorSpan, 5, s, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanText;
    }

    @OnClick(R.id.bt_msg)
    public void toSendMsg() {
        // Opens a chat with the shown user, passing their login name and full name.
        ChatActivity.start(getContext(), user.getLoginName(), user.getFullName());
    }

    @OnClick(R.id.bt_tel)
    public void toTel() {
        // ACTION_DIAL only opens the dialer with the number filled in; it places no call.
        final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + user.getMobile()));
        getContext().startActivity(intent);
    }

    @OnClick(R.id.iv_avatar)
    public void toUserInfo() {
        // pop is a local that is always null at this check, so each tap builds a new popup. It is
        // then shown centered in the window that holds tvName.
        UserInfoPop pop = null;
        if (null == pop) {
            pop = new UserInfoPop(getContext());
        }
        pop.bindUser(user);
        pop.showAtLocation(tvName, Gravity.CENTER, 0, 0);
    }
}
