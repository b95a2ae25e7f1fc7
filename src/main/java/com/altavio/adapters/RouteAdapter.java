/*
 * Binds ride postings (RouteModel items) into recycled rows of item_list_appoint_new, caching each
 * row's views in a ViewHolder stored as the row's tag. getItemView inflates or reuses a row, and
 * bindHolder then fills in the owner, car, distance, fee, crowdfunding and voice parts. A click on
 * the row's left area calls loadRouteDetail, which posts a detail request and then either opens
 * RouteDetailActivity through the fragment or shows one shared CommonDialog. Two fragment fields
 * act as shared state: alertDialog holds the loading dialog, and tag is compared with each row's
 * audio URL to pick the voice button background.
 */
package com.altavio.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.StringUtil;
import com.altavio.R;
import com.altavio.activitys.fragmentactivity.RouteDetailActivity;
import com.altavio.components.CustomApplication;
import com.altavio.components.RoundAngleImageView;
import com.altavio.components.dialog.CommonDialog;
import com.altavio.components.listeners.ListVoicePlayListener;
import com.altavio.fragment.BaseFragment;
import com.altavio.httpimageres.SourceSetUtil;
import com.altavio.models.CarModel;
import com.altavio.models.RouteModel;
import com.altavio.models.SourceModel;
import com.altavio.models.UserModel;
import com.altavio.utils.Constants;
import com.altavio.utils.httphelper.GetModelHelper;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * 用于绘制结伴信息
 */
public class RouteAdapter extends CommonListAdapter implements ListVoicePlayListener.onVoiceStopListener {

    private LayoutInflater inflater = null;
    BaseFragment fragment;
    /**
     * When true, the OK button of the shared dialog removes the shown posting from the list;
     * otherwise the dialog's OK listener is null.
     */
    private boolean removable = false;
    AdapterListener listener;
    /**
     * Request code passed to fragment.startActivityForResult when opening the detail screen, so
     * the fragment can match the result to this adapter's launch.
     */
    private final int requestCode = 10001;
    Context context;
    /**
     * Created lazily on the first showRemoveDialog call and then reused, with a new message and OK
     * listener set each time it is shown.
     */
    CommonDialog dialog;


    public RouteAdapter(Context context, BaseFragment fragment) {
        super();
        this.fragment = fragment;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Same as the two-argument constructor, but it also sets whether confirming the dialog may
     * remove items.
     */
    public RouteAdapter(Context context, BaseFragment fragment, boolean removable) {
        this(context, fragment);
        this.removable = removable;
    }

    /**
     * Called when voice playback stops; redrawing every visible row lets bindHolder compare
     * fragment.tag with each audio URL again, so a stale animated button goes back to the static
     * icon.
     */
    @Override
    public void onStop() {
        notifyDataSetChanged();
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        // The view lookups and the distance icon setup run only when a new row is inflated; a
        // recycled row reuses the holder from its tag and is only rebound.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_list_appoint_new, parent, false);
            holder.avatar = (RoundAngleImageView) convertView.findViewById(R.id.iv_header);
            holder.split = (TextView) convertView.findViewById(R.id.spilt);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.boyAge = (TextView) convertView.findViewById(R.id.tv_boy_age);
            holder.girlAge = (TextView) convertView.findViewById(R.id.tv_girl_age);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.startDistance = (TextView) convertView.findViewById(R.id.tv_start_distance);
            holder.address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.startAddress = (TextView) convertView.findViewById(R.id.tv_address_start);
            holder.carLogo = (ImageView) convertView.findViewById(R.id.iv_car_logo);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.car = (TextView) convertView.findViewById(R.id.tv_car);
            holder.star = (TextView) convertView.findViewById(R.id.tv_star);
            holder.free = (TextView) convertView.findViewById(R.id.tv_free);
            holder.distanceTypeText = (TextView) convertView.findViewById(R.id.tv_distanceType);
            holder.distanceTypeIcon = (ImageView) convertView.findViewById(R.id.iv_distanceType);
            holder.personType = (TextView) convertView.findViewById(R.id.tv_person_type);
            holder.haveMoney = (TextView) convertView.findViewById(R.id.tv_have_money);
            holder.needMoney = (TextView) convertView.findViewById(R.id.tv_need_money);
            holder.voiceButton = (Button) convertView.findViewById(R.id.iv_voice);
            holder.voiceText = (TextView) convertView.findViewById(R.id.tv_voice);
            holder.voiceLayout = (LinearLayout) convertView.findViewById(R.id.ll_voice);
            holder.notFreeLayout = (LinearLayout) convertView.findViewById(R.id.ll_not_free);
            holder.declareLayout = (LinearLayout) convertView.findViewById(R.id.ll_declare);
            holder.carLayout = (LinearLayout) convertView.findViewById(R.id.ll_car);
            holder.leftLayout = (LinearLayout) convertView.findViewById(R.id.ll_left);
            // The long-distance icon comes from the app-wide source model and does not depend on
            // the posting, so it is applied once per inflated row rather than on every bind.
            loadDistanceIcon(holder.distanceTypeIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final RouteModel model = (RouteModel) items.get(position);

        // Only the first row shows the split view; every other row hides it, including a recycled
        // view that used to be first.
        if (position == 0) {
            holder.split.setVisibility(View.VISIBLE);
        } else {
            holder.split.setVisibility(View.GONE);
        }

        // An exception thrown while binding is printed and stops the rest of the binding for this
        // row, so some views can keep values from the row they were recycled from; the click
        // listener below is still set.
        try {
            bindHolder(model, holder);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener captures this bind's model and position, and it is replaced on each bind,
        // so a recycled row always opens its current posting.
        holder.leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRouteDetail(model.id, position);
            }
        });

        return convertView;
    }

    /**
     * Leaves the icon unchanged when the application has no source model loaded.
     */
    private void loadDistanceIcon(ImageView icon) {
        SourceModel sourceModel = CustomApplication.getInstance().getSource();
        if (sourceModel != null) {
            new SourceSetUtil(context).applyBackground(icon, sourceModel.longDistanceIcon);
        }
    }

    /**
     * 将结伴信息绑定到列表项
     *
     * @param model  结伴对象
     * @param holder 列表项的控件
     */
    private void bindHolder(final RouteModel model, ViewHolder holder) {
        // All owner-based views, including the distance text, are filled only when owner is
        // non-null; with no owner they keep whatever the recycled row showed.
        UserModel user = model.owner;

        if (user != null) {
            // Uses the "200_200" entry from the compressed photo map and falls back to the full
            // photo path when that entry is empty.
            String imgUrl = user.getUserPhotoCompression().get("200_200");
            if (TextUtils.isEmpty(imgUrl)) {
                imgUrl = user.getUserPhoto();
            }

            // The avatar's tag is set to the same full image URL that Picasso loads below.
            holder.avatar.setTag("http://images.rides.example" + imgUrl);
            holder.name.setText(user.getFullName());
            // Gender "1" gets the boy placeholder and the boy age label, and any other value, null
            // included, gets the girl versions; exactly one age label is visible afterwards.
            if ("1".equals(user.getGender())) {
                Picasso.with(context).load("http://images.rides.example" + imgUrl).placeholder(R.drawable.default_avatar_boy).into(holder.avatar);
                holder.boyAge.setVisibility(View.VISIBLE);
                holder.girlAge.setVisibility(View.GONE);
                holder.boyAge.setText(user.getAge());
            } else {
                Picasso.with(context).load("http://images.rides.example" + imgUrl).placeholder(R.drawable.default_avatar_girl).into(holder.avatar);
                holder.boyAge.setVisibility(View.GONE);
                holder.girlAge.setVisibility(View.VISIBLE);
                holder.girlAge.setText(user.getAge());
            }

            // The star sign label is hidden when the constellation name is empty and otherwise
            // shows the name with a fixed suffix.
            if (TextUtils.isEmpty(user.getConstellationName())) {
                holder.star.setVisibility(View.GONE);
            } else {
                holder.star.setText(String.format("%s座", user.getConstellationName()));
                holder.star.setVisibility(View.VISIBLE);
            }
            /*
             * 车信息
			 */
            final CarModel carModel = user.getMyCar();

            // Without a car, or with an empty series name or logo, the text is cleared and the
            // logo hidden, so recycled rows do not keep another owner's car.
            if (carModel != null) {
                final String carName = carModel.getCarSeriesName();
                if (!TextUtils.isEmpty(carName)) {
                    holder.car.setText(carName);
                } else {
                    holder.car.setText("");
                }

                final String carLogo = carModel.getCarBrandLogo();
                if (!TextUtils.isEmpty(carLogo)) {
                    holder.carLogo.setVisibility(View.VISIBLE);
                    FileUtils.showCachedImage(holder.carLogo, "http://images.rides.example" + carLogo);
                } else {
                    holder.carLogo.setVisibility(View.GONE);
                }

            } else {
                holder.car.setText("");
                holder.carLogo.setVisibility(View.GONE);
            }

            // The distance is read as kilometres: below 1 it is shown in whole metres, so 0.35
            // rounds to 350 and shows 350m. From 1 upward it goes through the format_distance
            // string resource.
            float distance = StringUtil.parseFloatSafe("" + model.distance);

            if (distance < 1) {
                holder.startDistance.setText(String.format("距我%dm", Math.round(distance * 1000)));
            } else {
                String d = context.getString(R.string.format_distance, distance);
                holder.startDistance.setText(String.format("距我%s", d));
            }
        }

        // Type 1 gets the owner badge and type 2 the need-driver badge; the same type value picks
        // the fee and message layout further down.
        int type = model.type;
        if (1 == type) {
            holder.personType.setBackgroundResource(R.drawable.round_color_c3_round_15_has_padding);
            holder.personType.setText(context.getString(R.string.owner));
        } else if (2 == type) {
            holder.personType.setBackgroundResource(R.drawable.round_color_c2_round_15);
            holder.personType.setText(context.getString(R.string.need_driver));
        }


        // The subject's index in SLOGANS picks the icon at the same index in THEME_ICONS, so the
        // two arrays must stay aligned; a subject not in the list gets theme_icon_11.
        List list = Arrays.asList(Constants.SLOGANS);
        int index = list.indexOf(model.subject);
        holder.content.setCompoundDrawablesWithIntrinsicBounds(index >= 0 ? Constants.THEME_ICONS[index] : R.drawable.theme_icon_11, 0, 0, 0);
        holder.content.setText(model.subject);
        holder.address.setText(model.endAddress);
        holder.startAddress.setText(model.startAddress);

        // The numbers are turned into strings by concatenation, so the value is never null, and
        // the empty checks act only as defaults.
        String totalAmount = "" + model.crowdfundingTotalAmount;
        String crowdfundingCount = "" + model.crowdfundingCount;
        String fee = "" + model.fee;
        String remark = model.remark;

        totalAmount = TextUtils.isEmpty(totalAmount) ? "0" : totalAmount;
        crowdfundingCount = TextUtils.isEmpty(crowdfundingCount) ? "0" : crowdfundingCount;
        // The fractional part is cut off rather than rounded, so a fee of 25.9 shows as 25.
        if (!TextUtils.isEmpty(fee) && fee.contains(".")) {
            String s = fee.substring(0, fee.indexOf("."));
            fee = s;
        }

        // For type 1 the second line shows the driver's remark, or a no-remark text, except when
        // distanceType is 1, where it is hidden, and the car area is shown. For other types the
        // car area is hidden; distanceType 1 shows the helper count and amount raised, and other
        // distance types show the passenger's remark.
        if (1 == model.type) {

            if (model.distanceType == 1) {
                holder.haveMoney.setVisibility(View.GONE);
            } else {
                holder.haveMoney.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(remark)) {
                    holder.haveMoney.setText(context.getString(R.string.driver_leave_say_none));
                } else {
                    holder.haveMoney.setText(context.getString(R.string.driver_leave_say, remark));
                }
            }

            holder.carLayout.setVisibility(View.VISIBLE);
            holder.needMoney.setText(String.format("%s", fee));
        } else {
            holder.haveMoney.setVisibility(View.VISIBLE);
            holder.carLayout.setVisibility(View.GONE);
            if (model.distanceType == 1) {
                holder.haveMoney.setText(String.format("已有%s人帮TA助力%s元", crowdfundingCount, totalAmount));
            } else {
                if (TextUtils.isEmpty(remark)) {
                    holder.haveMoney.setText(context.getString(R.string.passenger_leave_say_none));
                } else {
                    holder.haveMoney.setText(context.getString(R.string.passenger_leave_say, remark));
                }
            }
            holder.needMoney.setText(String.format("%s", fee));
        }


        // Cleared when empty so a recycled row does not keep an earlier time text.
        if (!TextUtils.isEmpty(model.timeDistance)) {
            holder.time.setText(model.timeDistance);
        } else {
            holder.time.setText("");
        }


        // This uses the numeric fee, so any fee below 1 (0.5, for example) counts as free, even
        // though the truncated text would read 0.
        if (model.fee < 1) {
            holder.free.setVisibility(View.VISIBLE);
            holder.notFreeLayout.setVisibility(View.GONE);
        } else {
            holder.notFreeLayout.setVisibility(View.VISIBLE);
            holder.free.setVisibility(View.GONE);
        }

        // distanceType 2 shows the seat count from model.number next to the distance icon. Other
        // values make both INVISIBLE rather than GONE, so they keep their space in the layout
        // while the declare area is shown.
        if (2 == model.distanceType) {
            holder.declareLayout.setVisibility(View.GONE);
            holder.distanceTypeText.setText(String.format("%d位", model.number));
            holder.distanceTypeText.setVisibility(View.VISIBLE);
            holder.distanceTypeIcon.setVisibility(View.VISIBLE);
        } else {
            holder.distanceTypeText.setVisibility(View.INVISIBLE);
            holder.distanceTypeIcon.setVisibility(View.INVISIBLE);
            holder.declareLayout.setVisibility(View.VISIBLE);
        }

        // With no audio the voice area is hidden. Otherwise the length gets a seconds mark, and
        // the full audio URL is stored as the button's tag for the play listener.
        if (TextUtils.isEmpty(model.audio)) {
            holder.voiceLayout.setVisibility(View.GONE);
        } else {

            holder.voiceText.setText(String.format("%s\"", model.audioLength));
            holder.voiceLayout.setVisibility(View.VISIBLE);
            String audioUrl = "http://images.rides.example" + model.audio;
            holder.voiceButton.setTag(audioUrl);
            // The row whose audio URL equals the fragment's tag gets the animation resource, and
            // every other row gets the static icon, so rebinding after onStop resets finished
            // rows.
            if (!TextUtils.equals(fragment.tag, audioUrl)) {
                holder.voiceButton.setBackgroundResource(R.drawable.news_icon_voice_left2);
            } else {
                holder.voiceButton.setBackgroundResource(R.anim.ani_voice_left_2);
            }
            // A new play listener is made on each bind with this adapter as its stop callback,
            // which leads back to onStop and a full list refresh.
            ListVoicePlayListener listVoicePlayListener = new ListVoicePlayListener(context, fragment, holder.voiceButton, audioUrl);
            listVoicePlayListener.setStopListener(this);
            holder.voiceLayout.setOnClickListener(listVoicePlayListener);
        }

        // The avatar click passes the owner to the listener, which can be null when the posting
        // had no owner, and it does nothing if no listener is set.
        final UserModel owner = user;
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOwnerClick(owner);
                }
            }
        });

    }

    /**
     * The loading dialog is stored on the fragment so both callbacks can dismiss it. The request
     * sends the current user's key with the route id, so the user model must be loaded before any
     * row is tapped.
     */
    private synchronized void loadRouteDetail(final String routeId, final int position) {
        fragment.alertDialog = DialogUtil.showLoadingDialog(context, "加载中…");
        new GetModelHelper<RouteModel>(context, RouteModel.class) {
            @Override
            public void onModelLoaded(RouteModel model, JSONObject jsonObject) {
                // Status 0 opens the detail screen for a result. A positive status shows the
                // see-other-order message and a negative one the time-out message, both through
                // the shared dialog. The loading dialog is dismissed in all three cases.
                if (model.status == 0) {
                    Intent intent = new Intent(context, RouteDetailActivity.class);
                    intent.putExtra("model", model);
                    fragment.startActivityForResult(intent, requestCode);
                } else if (model.status > 0) {
                    showRemoveDialog(context.getString(R.string.see_other_order), model);
                } else {
                    showRemoveDialog(context.getString(R.string.order_time_out), model);
                }
                DialogUtil.dismissDialog(context, fragment.alertDialog);
            }

            @Override
            public void onError(String message) {
                // Only this exact network-failure text is shown through the loading dialog as it
                // closes. Any other error is treated as a posting that can no longer be viewed: a
                // model carrying only the id is passed to the dialog.
                if (TextUtils.equals(message, "数据获取失败，请检查网络后刷新")) {
                    DialogUtil.dismissDialogWithMessage(context, fragment.alertDialog, message);
                } else {
                    DialogUtil.dismissDialog(context, fragment.alertDialog);
                    RouteModel model = new RouteModel();
                    model.setId(routeId);
                    showRemoveDialog(message, model);
                }

            }
        }.postRequest("http://api.rides.example:8082/ride/rideService.jws?detail", "l_key=" + CustomApplication.getInstance().getUserModel().getKey() + "&rideId=" + routeId);
    }

    /**
     * 显示弹出框
     *
     * @param model 结伴对象
     */
    private void showRemoveDialog(String message, final RouteModel model) {
        if (dialog == null) {
            dialog = new CommonDialog(context, message, null, context.getString(R.string.i_know));
        }
        dialog.setMessage(message);
        // A null OK listener is passed when the adapter is not removable. When removable, OK drops
        // the model from items, refreshes the list, calls onEmpty once the count reaches zero, and
        // closes the dialog.
        dialog.setOkClickListener(!removable ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                items.remove(model);
                notifyDataSetChanged();
                if (getCount() == 0 && listener != null) {
                    listener.onEmpty();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    /**
     * onOwnerClick handles avatar taps and onEmpty handles the list being emptied through the
     * dialog.
     */
    public interface AdapterListener {
        void onOwnerClick(UserModel owner);

        void onEmpty();
    }

    /**
     * Holds the row's child views, looked up once at inflation and then read back from the row's
     * tag so binding skips findViewById.
     */
    private class ViewHolder {
        RoundAngleImageView avatar;
        TextView split;
        TextView name;
        TextView content;
        TextView startDistance;
        TextView address;
        TextView car;
        TextView time;
        TextView free;
        TextView star;
        TextView haveMoney;
        TextView needMoney;
        TextView startAddress;

        LinearLayout voiceLayout;
        LinearLayout notFreeLayout;
        LinearLayout carLayout;
        LinearLayout declareLayout;
        LinearLayout leftLayout;

        Button voiceButton;

        TextView personType;
        TextView voiceText;
        TextView boyAge;
        TextView girlAge;

        ImageView carLogo;
        TextView distanceTypeText;
        ImageView distanceTypeIcon;
    }
}
