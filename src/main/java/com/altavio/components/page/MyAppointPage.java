/*
 * Shows a paged, pull-to-refresh list of the user's appointments (mode 1) or applications (mode 2)
 * fetched from the dating service, and lets each row be opened, rated, deleted or cancelled.
 * loadList sends the page number held in state, and its Volley callbacks call showResult, which
 * completes the refresh and either hands the JSON to parseList or switches the ViewFlipper to the
 * empty, error or loading child. MyAdapter binds each row and slides its content left to reveal an
 * action panel, keeping at most one row open through expandedHolder. A delete tap stores datingId
 * and position in page fields that deleteAppoint or cancelApply later read, and onActivityResult
 * updates row status after the assess or detail screens return.
 */
package com.altavio.components.page;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.components.AlertDialogUtil;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.PreferenceUtils;
import com.renrelin.frame.utils.StringUtil;
import com.renrelin.frame.utils.T;
import com.renrelin.frame.utils.TimeUtil;
import com.altavio.R;
import com.altavio.activitys.AppointAssessActivity;
import com.altavio.activitys.AppointDetailActivity;
import com.altavio.activitys.LoginNewActivity;
import com.altavio.activitys.user.PersonNewActivity;
import com.altavio.activitys.user.RegisterNew1Activity;
import com.altavio.components.RoundAngleImageView;
import com.altavio.components.listeners.ListVoicePlayListener;
import com.altavio.models.ActivitiesModel;
import com.altavio.models.CarModel;
import com.altavio.models.UserModel;
import com.altavio.utils.Constants;
import com.altavio.utils.UIUtil;
import com.altavio.view.pullRefreshView.PullToRefreshBase;
import com.altavio.view.pullRefreshView.PullToRefreshListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class MyAppointPage extends BasePage implements OnClickListener {
    /**
     * Id of the row whose delete control was last tapped; deleteAppoint and cancelApply send it as
     * datingId, so the delete click listener must set it before either runs.
     */
    String datingId;
    private Dialog loadingDialog;
    /**
     * Result kinds for showResult's switch; they choose the handling, while the flipper child
     * indexes are fixed separately in showContent (0), showEmpty (1), showNetworkError (2) and
     * showLoading (3).
     */
    private static final int STATE_LIST = 0;
    private static final int STATE_NETWORK_ERROR = 1;
    private static final int STATE_LOAD_ERROR = 2;
    private static final int STATE_EMPTY = 3;
    /**
     * Request codes the detail screen is started with: 256 when mode is 1, 257 otherwise;
     * onActivityResult reacts to REQUEST_DELETE_APPOINT.
     */
    public static final int REQUEST_DELETE_APPOINT = 256;
    public static final int REQUEST_DELETE_APPLY = 257;
    private ViewFlipper flipper;
    private View networkErrorRoot;
    private TextView networkErrorStatus;
    private TextView networkErrorMsg;
    private ImageView networkErrorIcon;
    private Button regButton;
    private Button loginButton;
    /**
     * Keeps the built dialog in loadingDialog so dismissDialog can close it later; the text of res
     * is passed before msg, and both listeners and the button labels go through to AlertDialogUtil
     * unchanged.
     */
    protected void showConfirmDialog(int res, String msg, View.OnClickListener cancelClick, View.OnClickListener listener, boolean cancelable, String strCancel, String strOk) {
        loadingDialog = AlertDialogUtil.createConfirmDialog(activity, activity.getString(res), msg, strCancel, strOk, cancelClick, listener, cancelable);
    }
    public void showDialogRes(int res, int msg, View.OnClickListener listener, boolean cancelable) {
        showDialog(res, activity.getString(msg), listener, cancelable);
    }
    protected void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
    /**
     * Uses the fixed labels 取消 (cancel) and 确定 (OK) and passes no cancel listener, so only the OK
     * button has an action of its own.
     */
    public void showDialog(int res, String msg, View.OnClickListener listener, boolean cancelable) {
        showConfirmDialog(res, msg, null, listener, cancelable, "取消", "确定");
    }
    /**
     * Same as showDialogRes but with a cancel listener, so the caller can react when the user
     * declines.
     */
    public void showDialogResWithCancel(int res, int msg, View.OnClickListener listener, boolean cancelable, View.OnClickListener cancelClick) {
        showConfirmDialog(res, activity.getString(msg), cancelClick, listener, cancelable, "取消", "确定");
    }
    /**
     * Adapter index of the row being deleted, set together with datingId; a successful delete or
     * cancel response removes adapter.items at this index, so it must still point at the same row
     * when the response arrives.
     */
    int position;
    /**
     * Index of the row last opened in the detail screen; onActivityResult marks that item as
     * cancelled when the detail screen reports a delete.
     */
    int detailPosition;
    private ArrayList<ActivitiesModel> appointList;
    public PullToRefreshListView listView;
    public MyAdapter adapter;
    /**
     * Holder of the row whose action panel is slid open, or null; opening another row slides this
     * one back first, and closing or deleting resets it to null.
     */
    MyAdapter.ViewHolder expandedHolder;
    private LinearLayout noContentLayout;
    private TextView noContentText;

    /**
     * Request code for the assess screen; its result sets the rated item to status 3.
     */
    private final int REQUEST_ASSESS = 101;
    /**
     * Mode 2 requests myApplyList, any other value myList; mode 1 hides the owner header and
     * deletes, any other value shows the header and cancels the application.
     */
    int mode = 1;
    /**
     * Rows asked for per page; a page shorter than this makes updateLoadMore report that no more
     * data exists.
     */
    int pageSize = 10;
    private android.app.AlertDialog progressDialog;
    private ArrayList<String> selectedIds = new ArrayList<String>();

    private Handler handler;
    /**
     * Sent with every list request; they are set only in the constructor, so they stay 0.0 when no
     * location was available then.
     */
    private double latitude;
    private double longitude;

    /**
     * Reads the app's last known location once; a page built before a fix sends longitude=0.0 and
     * latitude=0.0.
     */
    public MyAppointPage(Activity activity, int mode, Handler handler) {
        super(activity);
        this.mode = mode;
        this.handler = handler;
        BDLocation location = app.getLocation();
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    @Override
    public View createView() {
        // The flipper and error views are bound first because showContent reads flipper; the list
        // and its adapter are set up last in initList, and onResume relies on adapter existing by
        // then.
        View rootView = View.inflate(activity, R.layout.appoint_list_view, null);
        flipper = (ViewFlipper)rootView.findViewById(R.id.vf_root);
        networkErrorRoot = rootView.findViewById(R.id.ll_network_error_root);
        networkErrorStatus = (TextView)rootView.findViewById(R.id.tv_network_error_status);
        networkErrorMsg = (TextView)rootView.findViewById(R.id.tv_network_error_msg);
        networkErrorIcon = (ImageView)rootView.findViewById(R.id.img_network_error);
        showContent();
        listView = (PullToRefreshListView) rootView.findViewById(R.id.listView);
        noContentLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_content);
        // The invite button in the shared layout is not used on this page.
        rootView.findViewById(R.id.bt_invite).setVisibility(View.GONE);
        regButton = (Button)rootView.findViewById(R.id.btn_reg);
        loginButton = (Button)rootView.findViewById(R.id.btn_login);
        noContentText = (TextView) rootView.findViewById(R.id.tv_no_content);
        // Register, login and the whole error panel route to this page's onClick, where a tap on
        // the panel retries loading.
        regButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        networkErrorRoot.setOnClickListener(this);
        initList();
        return rootView;
    }

    @Override
    public void loadData(boolean flag) {}

    @Override
    public void onResume() {
        super.onResume();
        // Only an empty list triggers an automatic refresh after 200 ms, so returning to a page
        // that already has rows keeps them.
        if (adapter.getCount() == 0) {
            listView.setRefreshing(true, 200L);
        }
    }

    private void initList() {
        adapter = new MyAdapter();
        // Pull-up paging is enabled; state is the page number that loadList sends as page_no.
        listView.setPullLoadEnabled(true);
        listView.getRefreshableView().setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPulltoRefreshBase) {
                // Pull-down restarts at page 0, which parseList treats as a replacement of all
                // rows.
                state = 0;
                loadList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPulltoRefreshBase) {
                // Pull-up asks for the next page: after pages 0 and 1 it sends page_no=2, and
                // parseList appends those rows.
                state++;
                loadList();
            }
        });
    }

    /**
     * Binds appointment rows and receives the voice-stop callback; each row has a left content
     * part that slides left to reveal an action panel holding either an evaluate or a delete
     * button.
     */
    public class MyAdapter extends CommonListAdapter implements ListVoicePlayListener.onVoiceStopListener {

        private LayoutInflater inflater = null;
        /**
         * Layout params of a row's action panel, taken whenever a new row is inflated; their width
         * is the slide distance used by every slide method below.
         */
        FrameLayout.LayoutParams itemParams;

        public MyAdapter() {
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new row looks up its views once and stores them in the holder tag; a recycled row
            // reuses that holder, so bindItem must set again every view it changes.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_list_appointment, null);
                holder.header = (LinearLayout)convertView.findViewById(R.id.ll_header);
                holder.headerImage = (RoundAngleImageView) convertView.findViewById(R.id.iv_header);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.boyAge = (TextView) convertView.findViewById(R.id.tv_boy_age);
                holder.girlAge = (TextView) convertView.findViewById(R.id.tv_girl_age);
                holder.content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
                holder.score = (TextView) convertView.findViewById(R.id.tv_score);
                holder.address = (TextView) convertView.findViewById(R.id.tv_address);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.car = (TextView) convertView.findViewById(R.id.tv_car);
                holder.star = (TextView) convertView.findViewById(R.id.tv_star);
                holder.startAddress = (TextView) convertView.findViewById(R.id.tv_address_start);
                holder.seeNum = (TextView) convertView.findViewById(R.id.tv_see_num);
                holder.finishedStatus = (TextView) convertView.findViewById(R.id.tv_have_finish);
                holder.commentNum = (TextView) convertView.findViewById(R.id.tv_comment_num);
                holder.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
                holder.haveCar = (TextView) convertView.findViewById(R.id.tv_have_car);
                holder.noCar = (TextView) convertView.findViewById(R.id.tv_no_car);
                holder.upDelete = (ImageButton) convertView.findViewById(R.id.tv_up_del);
                holder.bottomDelete = (ImageButton) convertView.findViewById(R.id.img_bottom_del);
                holder.photoFrame = (FrameLayout) convertView.findViewById(R.id.fl_photo);
                holder.audioLayout = (RelativeLayout) convertView.findViewById(R.id.rl_audio);
                holder.audioButton = (Button) convertView.findViewById(R.id.iv_audio);

                holder.evaluateFrame = (FrameLayout) convertView.findViewById(R.id.fl_evaluate);
                holder.evaluateText = (TextView) convertView.findViewById(R.id.tv_evaluate);

                holder.deleteFrame = (FrameLayout) convertView.findViewById(R.id.fl_del);
                holder.deleteText = (TextView) convertView.findViewById(R.id.tv_del);

                holder.leftLayout = (LinearLayout) convertView.findViewById(R.id.ll_left);
                holder.moreLayout = (LinearLayout) convertView.findViewById(R.id.ll_more);
                itemParams = (FrameLayout.LayoutParams) holder.moreLayout.getLayoutParams();

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ActivitiesModel model = (ActivitiesModel) items.get(position);

            // A failure while binding is only printed; the listeners set at the end of bindItem
            // are then not attached, but the detail click below still is.
            try {
                bindItem(model, holder, position);
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.leftLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    model.getId();
                    // Records which row was opened so onActivityResult can update that item when
                    // the detail screen reports a delete.
                    detailPosition = position;
                    Intent intent = new Intent(activity, AppointDetailActivity.class);
                    Bundle data = new Bundle();
                    data.putSerializable("appoint", model);
                    // Tells the detail screen where it was opened from: 1 when mode is 1, 2 for
                    // any other mode.
                    data.putInt("key_come_form_which_activity", mode == 1 ? 1 : 2);
                    intent.putExtras(data);
                    // 跳转到详情
                    activity.startActivityForResult(intent, mode == 1 ? REQUEST_DELETE_APPOINT : REQUEST_DELETE_APPLY);
                }
            });
            return convertView;
        }

        private void bindItem(final ActivitiesModel model, final ViewHolder holder, final int position) {
            final UserModel owner = model.getOwner();
            // Mode 1 hides the owner header and gives the action panel a weight sum of 2; other
            // modes show the header with a weight sum of 3.
            if (mode == 1) {
                holder.moreLayout.setWeightSum(2);
                holder.header.setVisibility(View.GONE);
            } else {
                holder.moreLayout.setWeightSum(3);
                holder.header.setVisibility(View.VISIBLE);
            }
            // The parsed status chooses the action button: 2 shows an unselected appraise button,
            // 3 a selected already-appraised one, and any other value, such as -1 or 1, hides
            // evaluate and shows delete.
            final int status = StringUtil.parseIntSafe(model.getStatus());
            holder.evaluateFrame.setVisibility(View.VISIBLE);
            holder.deleteFrame.setVisibility(View.GONE);
            if (status == 2) {
                holder.evaluateText.setSelected(false);
                holder.evaluateText.setText(R.string.appraise);
            } else if (status == 3) {
                holder.evaluateText.setSelected(true);
                holder.evaluateText.setText(R.string.hasAppraise);
            } else {
                holder.evaluateFrame.setVisibility(View.GONE);
                holder.deleteFrame.setVisibility(View.VISIBLE);
            }
            if (owner != null) {
                // Prefers the 100_100 compressed photo and falls back to the full photo path when
                // that entry is empty; the path is appended to the image host prefix for both the
                // tag and the load.
                String icon100 = (String) owner.getUserPhotoCompression().get("100_100");
                if (TextUtils.isEmpty(icon100)) {
                    icon100 = owner.getUserPhoto();
                }
                holder.headerImage.setTag("http://images.example" + icon100);
                holder.name.setText(owner.getFullName());
                // Gender "1" uses the boy placeholder avatar and the boy age badge; every other
                // value, including null, uses the girl ones.
                if ("1".equals(owner.getGender())) {
                    FileUtils.showImage(holder.headerImage, "http://images.example" + icon100, FileUtils.createDisplayOptions(R.drawable.default_avatar_boy));
                    holder.boyAge.setVisibility(View.VISIBLE);
                    holder.girlAge.setVisibility(View.GONE);
                    holder.boyAge.setText(owner.getAge());
                } else {
                    FileUtils.showImage(holder.headerImage, "http://images.example" + icon100, FileUtils.createDisplayOptions(R.drawable.default_avatar_girl));
                    holder.boyAge.setVisibility(View.GONE);
                    holder.girlAge.setVisibility(View.VISIBLE);
                    holder.girlAge.setText(owner.getAge());
                }
                // The constellation label is hidden when the name is empty; otherwise the name is
                // shown with 座 appended.
                if (TextUtils.isEmpty(owner.getConstellationName())) {
                    holder.star.setVisibility(View.GONE);
                } else {
                    StringUtil.parseIntSafe(owner.getConstellation());
                    holder.star.setText(owner.getConstellationName() + "座");
                    holder.star.setVisibility(View.VISIBLE);
                }
                // The car text is cleared when there is no car or no series name, so a recycled
                // row never keeps another owner's car.
                CarModel carInfo = owner.getMyCar();
                if (carInfo != null) {
                    final String car = carInfo.getCarSeriesName();
                    if (!TextUtils.isEmpty(car)) {
                        holder.car.setText(car);
                    } else {
                        holder.car.setText("");
                    }
                } else {
                    holder.car.setText("");
                }
                // Distances under 1 are shown in metres, rounded: 0.4567 becomes Math.round(456.7)
                // = 457, shown as 457m; 1 and above go through the format_distance string.
                final float distance = StringUtil.parseFloatSafe(owner.getDistance());
                if (distance < 1) {
                    holder.distance.setText(Math.round(distance * 1000) + "m");
                } else {
                    holder.distance.setText(activity.getString(R.string.format_distance, distance));
                }
            }
            // An empty start time clears the text instead of formatting, so a recycled row shows
            // no stale time.
            if (!TextUtils.isEmpty(model.getStartTime())) {
                holder.time.setText(TimeUtil.formatDateTime(model.getStartTime(), true, true));
            } else {
                holder.time.setText("");
            }
            holder.content.setText(model.getSubject());
            // The subtitle is looked up in SLOGANS and the same index picks the theme icon: a
            // subtitle equal to SLOGANS[2] gets THEME_ICONS[2], and one not in the list gets
            // yh_content_failed.
            final int index = Arrays.asList(Constants.SLOGANS).indexOf(model.getSubtitle());
            holder.content.setCompoundDrawablesWithIntrinsicBounds(index >= 0 ? Constants.THEME_ICONS[index] : R.drawable.yh_content_failed, 0, 0, 0);
            holder.score.setText(model.getDatingPoint());
            holder.seeNum.setText(model.getLookCount() + "人看过");
            holder.commentNum.setText(model.getCommentCount() + "条评论");
            holder.address.setText(model.getEndAddress());
            holder.startAddress.setText(model.getStartAddress());
            final String driver = model.getWhoDrive();
            // whoDrive "1" shows the has-car label and "2" the no-car label.
            if ("1".equals(driver)) {
                holder.haveCar.setVisibility(View.VISIBLE);
                holder.noCar.setVisibility(View.GONE);
            } else if ("2".equals(driver)) {
                holder.haveCar.setVisibility(View.GONE);
                holder.noCar.setVisibility(View.VISIBLE);
            }

            // Status text by code: -2 已结束 (ended), -1 已取消 (cancelled), 1 已确认 (confirmed), 2 待评价
            // (to rate), 3 已评价 (rated); any other code hides the label.
            holder.finishedStatus.setVisibility(View.VISIBLE);
            if ("-2".equals(model.getStatus())) {
                holder.finishedStatus.setText("已结束");
            } else if ("-1".equals(model.getStatus())) {
                holder.finishedStatus.setText("已取消");
            } else if ("1".equals(model.getStatus())) {
                holder.finishedStatus.setText("已确认");
            } else if ("2".equals(model.getStatus())) {
                holder.finishedStatus.setText("待评价");
            } else if ("3".equals(model.getStatus())) {
                holder.finishedStatus.setText("已评价");
            } else {
                holder.finishedStatus.setVisibility(View.GONE);
            }

            final boolean haveAudio = !TextUtils.isEmpty(model.getAudio());

            if (haveAudio) {
                holder.audioLayout.setVisibility(View.VISIBLE);
                // title holds the audio URL compared against each row: a matching row gets the
                // playing animation background, others the normal button, and the button tag
                // carries this row's URL.
                final String audioUrl = "http://images.example" + model.getAudio();
                // 如果不是这个声音
                if (!TextUtils.equals(title, audioUrl)) {
                    holder.audioButton.setBackgroundResource(R.drawable.selector_btn_audio);
                }
                // 如果是这个声音
                else {
                    holder.audioButton.setBackgroundResource(R.anim.ani_playing_audio);
                }
                holder.audioButton.setTag(audioUrl);
            } else {
                holder.audioLayout.setVisibility(View.GONE);
            }
            // The score is hidden in both modes; mode 1 shows the bottom more button and other
            // modes the top one, and both get moreListener below.
            if (mode == 1) {
                holder.score.setVisibility(View.GONE);
                holder.bottomDelete.setVisibility(View.VISIBLE);
                holder.upDelete.setVisibility(View.GONE);
            } else {
                holder.score.setVisibility(View.GONE);
                holder.bottomDelete.setVisibility(View.GONE);
                holder.upDelete.setVisibility(View.VISIBLE);
            }
            holder.audioLayout.setVisibility(haveAudio ? View.VISIBLE : View.GONE);
            // 恢复该项的展开状态（标签为 位置+true 表示已展开）
            String tag = (String) holder.leftLayout.getTag();
            // The expanded state lives in the left layout's tag as position plus "true", for
            // example "3true" for row 3; a recycled row from position 5 has tag "5true", which
            // does not match 3, so it is shown collapsed.
            if ((position + String.valueOf(true)).equals(tag)) {
                showMoreInstant(holder);
            } else {
                hideMore(holder);
            }
            // Toggles this row's panel; if another row is open it is slid back and its tag cleared
            // first, so a tap leaves at most one panel open.
            OnClickListener moreListener = new OnClickListener() {
                @Override
                @TargetApi(19)
                public void onClick(View v) {
                    final String tag = (String) holder.leftLayout.getTag();
                    // 如果已经显示了，就隐藏
                    if ((position + String.valueOf(true)).equals(tag)) {
                        holder.leftLayout.setTag(position + String.valueOf(false));
                        expandedHolder = null;
                        slideBackIn(holder);
                    } else {
                        // 如果有已经展开的
                        if (expandedHolder != null) {
                            // Clearing the tag to null also stops it matching position plus
                            // "true", so the other row binds collapsed later.
                            expandedHolder.leftLayout.setTag(null);
                            slideBackIn(expandedHolder);
                        }
                        holder.leftLayout.setTag(position + String.valueOf(true));
                        slideOutMore(holder);
                        expandedHolder = holder;
                    }
                }
            };
            holder.bottomDelete.setOnClickListener(moreListener);
            holder.upDelete.setOnClickListener(moreListener);


            // Opens the owner's profile screen with the owner model as the "owner" extra.
            holder.headerImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(activity, PersonNewActivity.class);
                    intent.putExtra("owner", owner);
                    activity.startActivity(intent);
                }
            });

            // position is sent to the assess screen and read back in onActivityResult to mark that
            // item as status 3.
            holder.evaluateFrame.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, AppointAssessActivity.class);
                    intent.putExtra("activities_model", model);
                    intent.putExtra("position", position);
                    activity.startActivityForResult(intent, REQUEST_ASSESS);
                }
            });

            // Stores the row's id and index for the request methods, collapses the panel and stops
            // any playing voice before deleting or asking for confirmation.
            holder.deleteFrame.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    datingId = model.getId();
                    MyAppointPage.this.position = position;
                    holder.leftLayout.setTag(position + String.valueOf(false));
                    expandedHolder = null;
                    slideBackIn(holder);
                    if (ListVoicePlayListener.currentListener != null) {
                        ListVoicePlayListener.currentListener.stop();
                    }
                    // Rows already ended (-2) or cancelled (-1) skip the confirmation dialog and
                    // are removed at once.
                    if ("-2".equals(model.getStatus()) || "-1".equals(model.getStatus())) {
                        if (mode == 1) {
                            deleteAppoint();
                        } else {
                            cancelApply();
                        }
                        return;
                    }
                    // Other statuses ask first, with a finish-appointment message in mode 1 and a
                    // cancel-application message otherwise; the dialog cannot be cancelled by
                    // tapping outside.
                    showDialogRes(R.string.sure_apply, mode == 1 ? R.string.sure_finish_appoint : R.string.sure_cancel_apply, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mode == 1) {
                                deleteAppoint();
                            } else {
                                cancelApply();
                            }
                        }
                    }, false);
                }
            });
        }

        @Override
        public void onStop() {
            MyAdapter.this.notifyDataSetChanged();
        }

        /**
         * Marks the first child view the list currently has as 已取消 (cancelled) without touching
         * the data; returns false when the list has no child views.
         */
        boolean markFirstCancelled() {
            final View view = listView.getRefreshableView().getChildAt(0);
            boolean result = false;
            if (view != null) {
                final TextView finished = (TextView) view.findViewById(R.id.tv_have_finish);
                finished.setText("已取消");
                finished.setVisibility(View.VISIBLE);
                result = true;
            }
            return result;
        }

        /**
         * Shows the panel, then slides the content left by the panel width over 500 ms; with a
         * width of 300 it moves from 0 to -300.
         */
        private void slideOutMore(ViewHolder holder) {
            holder.moreLayout.setVisibility(View.VISIBLE);
            final ObjectAnimator o = ObjectAnimator.ofFloat(holder.leftLayout, "translationX", 0, -itemParams.width);
            o.setInterpolator(new DecelerateInterpolator());
            o.setDuration(500);
            o.start();
        }


        /**
         * Slides the content back from minus the panel width to 0 over 500 ms and hides the panel
         * only when the animation ends, so it stays visible while the content covers it.
         */
        private void slideBackIn(final ViewHolder holder) {

            final ObjectAnimator o = ObjectAnimator.ofFloat(holder.leftLayout, "translationX", -itemParams.width, 0);
            o.setInterpolator(new AccelerateDecelerateInterpolator());
            o.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Both more buttons are disabled while sliding, so a tap cannot start another
                    // slide on this row until the animation ends.
                    holder.bottomDelete.setEnabled(false);
                    holder.upDelete.setEnabled(false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    holder.moreLayout.setVisibility(View.INVISIBLE);
                    holder.bottomDelete.setEnabled(true);
                    holder.upDelete.setEnabled(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            o.setDuration(500);
            o.start();
        }

        /**
         * A 10 ms animation from 0 to 0 puts a recycled row's content back at rest and hides its
         * panel without a visible slide.
         */
        private void hideMore(ViewHolder holder) {
            holder.moreLayout.setVisibility(View.INVISIBLE);
            final ObjectAnimator o = ObjectAnimator.ofFloat(holder.leftLayout, "translationX", 0, 0);
            o.setDuration(10);
            o.start();
        }

        /**
         * A 10 ms animation that starts and ends at minus the panel width places the content
         * already slid open, used when a row bound as expanded is redrawn.
         */
        private void showMoreInstant(final ViewHolder holder) {
            holder.moreLayout.setVisibility(View.VISIBLE);
            final ObjectAnimator o = ObjectAnimator.ofFloat(holder.leftLayout, "translationX", -itemParams.width, -itemParams.width);
            o.setDuration(10);
            o.start();
        }

        /**
         * Views of one row, found once when the row is inflated and kept in its tag.
         */
        public class ViewHolder {
            RoundAngleImageView headerImage;
            TextView name;
            TextView boyAge;
            TextView girlAge;
            TextView content;
            TextView distance;
            TextView score;
            TextView address;
            TextView time;
            TextView car;
            TextView star;
            TextView startAddress;
            TextView seeNum;
            TextView finishedStatus;
            TextView commentNum;
            TextView extraText;
            TextView haveCar;
            TextView noCar;
            ImageButton upDelete;
            ImageButton bottomDelete;
            LinearLayout header;
            ImageView photo;
            FrameLayout photoFrame;
            RelativeLayout audioLayout;
            Button audioButton;
            TextView evaluateText;
            FrameLayout evaluateFrame;
            FrameLayout deleteFrame;
            TextView deleteText;
            LinearLayout leftLayout;
            LinearLayout moreLayout;
        }

    }

    @Override
    public void onClick(View view) {
        // Register and login open their screens; a tap on the error panel shows the loading state
        // in it and reloads.
        switch (view.getId()) {
            case R.id.btn_reg:
                Intent reg = new Intent(activity, RegisterNew1Activity.class);
                activity.startActivity(reg);
                break;
            case R.id.btn_login:
                Intent loginIntent = new Intent(activity, LoginNewActivity.class);
                activity.startActivity(loginIntent);
                break;
            case R.id.ll_network_error_root:
                // A retry starts again from page 0, since the error view cleared the rows.
                state = 0;
                networkErrorStatus.setVisibility(View.GONE);
                DialogUtil.showLoadingState((LinearLayout) networkErrorRoot, networkErrorMsg, networkErrorIcon);
                loadList();
                break;
            default:
                break;
        }
    }

    /**
     * Compares the logged-in user's id with userId; the user model and its id must be set.
     */
    protected boolean isCurrentUser(String userId) {
        return app.getUserModel().getId().equals(userId);
    }

    /**
     * Picks the list request by mode, sends the current page, and routes every outcome through
     * showResult.
     */
    public void loadList() {
        final String userKey = app.getUserModel().getKey();
        String url = "http://api.example:8082/dating/datingService.jws?myList";
        if (mode == 2) {
            url = "http://api.example:8082/dating/datingService.jws?myApplyList";
        }
        // Without a user key no request is sent; the page only switches to the loading child.
        if (TextUtils.isEmpty(userKey)) {
            showLoading();
        } else {
            // Example parameters for page 2:
            // longitude=..&latitude=..&l_key=KEY&page_size=10&page_no=2.
            final String param = "longitude=" + longitude + "&latitude=" + latitude + "&l_key=" + userKey + "&page_size=" + pageSize + "&page_no=" + state;
            Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    handleResponse(response);
                }

                public void handleResponse(String response) {
                    showContent();
                    if (response != null) {
                        showResult(response, STATE_LIST);
                    } else {
                        showResult(null, STATE_LOAD_ERROR);
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    showResult(null, STATE_LOAD_ERROR);
                }
            };
            // A return value of 1 from sendRequest is handled as a network error at once, and the
            // callbacks above are not relied on.
            if (HttpManage.sendRequest(activity, url, param, listener, errorListener) == 1) {
                showResult(null, STATE_NETWORK_ERROR);
            }
        }
    }

    /**
     * The state argument here is the result kind, not the page number field of the same name;
     * every result first ends the refresh animation and returns to the list child before the
     * chosen view is shown.
     */
    private void showResult(String response, int state) {
        if (listView != null) {
            listView.onRefreshComplete();
        }
        showContent();
        switch (state) {
            case STATE_LIST:
                parseList(response);
                break;
            case STATE_NETWORK_ERROR:
                showNetworkError("检查网络后再次刷新吧", null);
                break;
            case STATE_LOAD_ERROR:
                showNetworkError("数据获取失败，请检查网络后刷新", null);
                break;
            case STATE_EMPTY:
                showEmpty();
                break;
            default:
                break;
        }
    }

    /**
     * Child 0 is the list; the index check avoids resetting the flipper when it is already shown.
     */
    final void showContent() {
        if (flipper.getDisplayedChild() != 0) {
            flipper.setDisplayedChild(0);
        }
    }

    /**
     * Child 1 is the empty view; the adapter is cleared so no old rows remain behind it.
     */
    private void showEmpty() {
        if (flipper.getDisplayedChild() != 1) {
            flipper.setDisplayedChild(1);
        }
        noContentText.setText(activity.getString(R.string.no_appoint));
        adapter.setItems((List) null);
    }

    /**
     * Child 2 is the error panel: any frame animation on the icon is stopped, the wifi icon
     * restored, rows cleared, and the message shown both in the panel and as a toast.
     */
    private void showNetworkError(String error, String status) {
        if (flipper.getDisplayedChild() != 2) {
            flipper.setDisplayedChild(2);
        }
        networkErrorRoot.setEnabled(true);
        Drawable background = networkErrorIcon.getBackground();
        if (background != null && background instanceof AnimationDrawable) {
            ((AnimationDrawable) background).stop();
        }
        networkErrorIcon.setBackgroundResource(R.drawable.icon_wifi);
        adapter.setItems((List) null);
        if (!TextUtils.isEmpty(error)) {
            networkErrorMsg.setText(error);
        }
        if (!TextUtils.isEmpty(status)) {
            networkErrorStatus.setText(status);
            networkErrorStatus.setVisibility(View.VISIBLE);
        } else {
            networkErrorStatus.setVisibility(View.GONE);
        }
        T.showShort(activity, error);
    }

    /**
     * Child 3 is the loading view, shown while no user key is available.
     */
    private void showLoading() {
        if (flipper.getDisplayedChild() != 3) {
            flipper.setDisplayedChild(3);
        }
    }

    /**
     * Error codes 0 and 1 count as success and any other code shows the empty view; a JSON error
     * is only logged, leaving the view loadList set.
     */
    protected void parseList(String response) {
        try {
            JSONObject o = new JSONObject(response);
            final JSONObject error = o.getJSONObject("error");
            final int errCode = error.getInt("err_code");
            if (errCode == 0 || errCode == 1) {// success
                final JSONArray list = o.getJSONArray("list");
                appointList = new ArrayList<ActivitiesModel>();
                // Only an empty first page shows the empty view; an empty later page appends
                // nothing and updateLoadMore(0) turns off further loading.
                if (state == 0 && list.length() == 0) {
                    showEmpty();
                } else {
                    for (int i = 0; i < list.length(); i++) {
                        ActivitiesModel model = new ActivitiesModel();
                        model.setDatas(list.getJSONObject(i));
                        appointList.add(model);
                    }
                    if (state == 0) {
                        adapter.setItems(appointList);
                        if (mode == 1) {
                            // In mode 1 the raw first page is also saved in preferences under
                            // my_appointment.
                            PreferenceUtils.putString2(activity, "my_appointment", list.toString());
                        }
                    } else {
                        adapter.addItems(appointList);
                    }
                    updateLoadMore(list.length());
                    UIUtil.handleListResult(activity, o, null);
                }
            } else {
                showEmpty();
            }
        } catch (JSONException e) {
            LogUtil.e(getClass().getSimpleName(), e.getMessage());
        }
    }

    /**
     * Compares the page size with the count received: with pageSize 10, 7 rows means no more pages
     * and 10 rows means another may exist.
     */
    public void updateLoadMore(int count) {
        if (count < pageSize) {
            listView.setHasMoreData(false);
        } else {
            listView.setHasMoreData(true);
        }
    }
    // 删除数据
    final void cancelApply() {
        // Posts deleteApply for datingId; on success removes the row at position and redraws,
        // otherwise shows the server's err_msg or just closes the progress dialog.
        progressDialog = DialogUtil.showLoadingDialog(activity, "提交中…");
        progressDialog.setCanceledOnTouchOutside(false);
        String url = "http://api.example:8082/dating/datingService.jws?deleteApply";
        String param = "datingId=" + datingId + "&l_key=" + userKey;
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            public void handleResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject o = new JSONObject(response);
                        final JSONObject error = o.getJSONObject("error");
                        final int errCode = error.getInt("err_code");
                        String errMsg = error.getString("err_msg");
                        // Codes 0 and 1 count as success, as in parseList.
                        if (errCode == 0 || errCode == 1) {// success
                            DialogUtil.dismissDialogWithMessage(activity, progressDialog, "取消顺风车报名成功");
                            adapter.items.remove(position);
                            adapter.notifyDataSetChanged();
                        } else {
                            DialogUtil.dismissDialogWithMessage(activity, progressDialog, errMsg);
                        }
                    } catch (JSONException e) {
                        DialogUtil.dismissDialog(activity, progressDialog);
                    }
                } else {
                    DialogUtil.dismissDialog(activity, progressDialog);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DialogUtil.dismissDialog(activity, progressDialog);
            }
        };
        // As in loadList, a return value of 1 is treated as a failed send and closes the progress
        // dialog with an error.
        if (HttpManage.sendRequest(activity, url, param, listener, errorListener) == 1) {
            DialogUtil.dismissDialogWithError(activity, progressDialog);
        }
    }
    // 删除数据
    protected void deleteAppoint() {
        // Posts delete in mode 1 or deleteApply otherwise for datingId, and on success removes the
        // row at position, the index the delete click stored.
        progressDialog = DialogUtil.showLoadingDialog(activity, "提交中…");
        progressDialog.setCanceledOnTouchOutside(false);
        String url = "http://api.example:8082/dating/datingService.jws?" + (mode == 1 ? "delete" : "deleteApply");
        String param = "datingId=" + datingId + "&l_key=" + userKey;
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            public void handleResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject o = new JSONObject(response);
                        final JSONObject error = o.getJSONObject("error");
                        final int errCode = error.getInt("err_code");
                        String errMsg = error.getString("err_msg");
                        if (errCode == 0 || errCode == 1) {// success
                            DialogUtil.dismissDialogWithMessage(activity, progressDialog, "删除顺风车成功");
                            adapter.items.remove(position);
                            adapter.notifyDataSetChanged();
                        } else {
                            DialogUtil.dismissDialogWithMessage(activity, progressDialog, errMsg);
                        }
                    } catch (JSONException e) {
                        DialogUtil.dismissDialog(activity, progressDialog);
                    }
                } else {
                    DialogUtil.dismissDialog(activity, progressDialog);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DialogUtil.dismissDialog(activity, progressDialog);
            }
        };
        if (HttpManage.sendRequest(activity, url, param, listener, errorListener) == 1) {
            DialogUtil.dismissDialogWithError(activity, progressDialog);
        }
    }

    /**
     * Stops the voice player that ListVoicePlayListener holds as current, if there is one.
     */
    public void stopVoice() {
        if (ListVoicePlayListener.currentListener != null) {
            ListVoicePlayListener.currentListener.stop();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results that carry data are handled; other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_ASSESS: {
                    // A missing position extra defaults to 0, so that case updates the first item.
                    int position = data.getIntExtra("position", 0);
                    ((ActivitiesModel) adapter.items.get(position)).setStatus("3");
                    adapter.notifyDataSetChanged();
                    break;
                }
                case REQUEST_DELETE_APPOINT:
                    // A delete reported by the detail screen sets the item that was opened to
                    // status -1, and the list is redrawn.
                    if (data.getBooleanExtra("isDelete", false)) {
                        ((ActivitiesModel) adapter.items.get(detailPosition)).setStatus("-1");
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }
}
