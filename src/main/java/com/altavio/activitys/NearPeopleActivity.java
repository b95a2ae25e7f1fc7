/*
 * Shows a paged list of nearby users and lets the user filter it by gender through a panel that
 * slides down under the title bar. onCreate binds the views, sets up the list and filter listeners
 * and reads the stored location; onResume then either reloads page 0 or starts a refresh.
 * Pull-down resets pageNo to 0, pull-up advances it, and loadData sends location, gender, page
 * size and page number. The reply callbacks replace or append adapter rows depending on pageNo
 * when the reply arrives. The panel's state lives in status, which the animation listeners update,
 * so taps that arrive mid-animation are ignored.
 */
package com.altavio.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.altavio.R;
import com.altavio.activitys.user.PersonNewActivity;
import com.altavio.models.UserModel;
import com.altavio.utils.httphelper.GetListHelper;
import com.altavio.view.pullRefreshView.PullToRefreshBase;
import com.altavio.view.pullRefreshView.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NearPeopleActivity  extends BaseActivity implements View.OnClickListener{
    @Bind(R.id.tv_left_back)
    TextView tvLeftBack;
    @Bind(R.id.tv_logo)
    TextView tvLogo;
    @Bind(R.id.listView)
    PullToRefreshListView listView;

    @Bind(R.id.ll_loading)
    LinearLayout llLoading;
    @Bind(R.id.iv_loading)
    ImageView ivLoading;
    @Bind(R.id.tv_desc)
    TextView tvDesc;
    @Bind(R.id.ib_right)
    ImageButton ibRight;
    @Bind(R.id.title)
    FrameLayout title;
    @Bind(R.id.view_shadow)
    View viewShadow;
    @Bind(R.id.tv_all)
    TextView tvAll;
    @Bind(R.id.tv_girl)
    TextView tvGirl;
    @Bind(R.id.fl_girl)
    FrameLayout flGirl;
    @Bind(R.id.tv_boy)
    TextView tvBoy;
    @Bind(R.id.fl_boy)
    FrameLayout flBoy;
    @Bind(R.id.view_select)
    View viewSelect;
    /**
     * Created in initViews; onResume and refreshData read its count to choose between a quiet
     * reload and a visible loading state.
     */
    MyAdapter adapter;

    private GetListHelper<UserModel> userListHelper;


    //位置
    private double latitude,longitude;

    /**
     * Gender filter sent with every request: empty for all users, "1" for the boy option and "2"
     * for the girl option, as set by applyGenderFilter.
     */
    private String gender = "";



    /**
     * Both animations are built on first use and then reused, so each gets its listener only once.
     */
    private TranslateAnimation showAnimation;
    private TranslateAnimation hideAnimation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_my);
        // Views must be bound before initViews and setListeners, which use them straight away.
        ButterKnife.bind(this);
        initViews();
        setListeners();
        // With no stored location the coordinates stay at 0.0 and are sent that way in each
        // request.
        BDLocation location = appSession.getLocation();
        if(location!=null){
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    private void setListeners(){
        // A disabled option marks the current choice, so starting with tvAll disabled shows "all"
        // as selected, matching the empty gender.
        tvAll.setEnabled(false);
        tvAll.setOnClickListener(this);
        flBoy.setOnClickListener(this);
        flGirl.setOnClickListener(this);
        title.setOnClickListener(this);
        // Returning true consumes every touch on the shade, so the list beneath gets nothing while
        // the panel is open, and any touch closes the panel.
        viewShadow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSelectPanel();
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate, so adapter exists here. With rows already shown, page 0 is
        // fetched again quietly; with none, the pull-refresh indicator is started instead.
        if(adapter.getCount()>0){
            pageNo = 0;
            loadData();
        }else{
            listView.setRefreshing(true, 200);
        }
    }

    private void initViews(){
        // Pages count from 0. A reply with fewer than ten users ends paging through
        // updateHasMoreData.
        pageSize = 10;
        pageNo = 0;
        tvLeftBack.setVisibility(View.VISIBLE);
        tvLogo.setText("附近的人");
        tvLogo.setVisibility(View.VISIBLE);
        ibRight.setVisibility(View.VISIBLE);
        ((ListView)listView.getRefreshableView()).setDivider(getResources().getDrawable(R.drawable.C9));
        ((ListView)listView.getRefreshableView()).setDividerHeight(1);
        adapter = new MyAdapter();
        listView.setPullLoadEnabled(true);
        ((ListView)listView.getRefreshableView()).setAdapter(adapter);
        // Pull-down always restarts at page 0, which the load callback treats as replacing the
        // list. Pull-up moves to the next page, and onError steps back if that page fails.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 0;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo++;
                loadData();
            }
        });

    }

    @Override
    public void refreshData() {
        // With rows on screen the pull indicator is used. With an empty list, the list is hidden
        // and the loading area shows a loading state while the first load runs.
        if (adapter.getCount() > 0) {
            listView.setRefreshing(true, 200);
        } else {
            listView.setVisibility(View.GONE);
            llLoading.setVisibility(View.VISIBLE);
            DialogUtil.showLoadingState(llLoading, tvDesc, ivLoading);
            loadData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title:
                hideSelectPanel();
                break;
            case R.id.tv_all:
                // tv_all has no separate frame, so the same view is passed as both the layout and
                // the label to disable.
                applyGenderFilter(tvAll, tvAll, "");
                break;
            case R.id.fl_girl:
                applyGenderFilter(flGirl, tvGirl, "2");
                break;
            case R.id.fl_boy:
                applyGenderFilter(flBoy, tvBoy, "1");
                break;
        }
    }

    /**
     * Re-enables every option and then disables the chosen frame and label, so one option appears
     * selected and can't be tapped again. It then closes the panel, scrolls to the top and starts
     * a refresh so the list reloads with the new gender.
     */
    private void applyGenderFilter(View layout, View textView, String genderValue) {
        gender = genderValue;
        tvAll.setEnabled(true);
        flGirl.setEnabled(true);
        tvGirl.setEnabled(true);
        flBoy.setEnabled(true);
        tvBoy.setEnabled(true);
        layout.setEnabled(false);
        textView.setEnabled(false);
        hideSelectPanel();
        ((ListView)listView.getRefreshableView()).setSelection(0);
        listView.setRefreshing(true, 200);
    }

    final void loadData() {
        // The helper is created once and reused. Its callbacks read pageNo when the reply arrives,
        // so pageNo must not change between sending a request and handling its result.
        if (userListHelper == null) {
            userListHelper = new GetListHelper<UserModel>(this, UserModel.class) {
                @Override
                public void onListLoaded(ArrayList<UserModel> list, JSONObject jsonObject) {
                    listView.onRefreshComplete();
                    // A non-empty page 0 replaces the rows and later pages append. An empty later
                    // page leaves the rows as they are, while an empty page 0 hides the list and
                    // shows the no-users message in the loading area.
                    if (list.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        llLoading.setVisibility(View.GONE);
                        if (pageNo == 0) {
                            adapter.setItems(list);
                        } else {
                            adapter.addItems(list);
                        }
                    } else {
                        if (pageNo == 0) {
                            listView.setVisibility(View.GONE);
                            llLoading.setVisibility(View.VISIBLE);
                            DialogUtil.showStateMessage(llLoading, tvDesc, ivLoading, "附近暂无拼友");
                        }
                    }
                    // Runs for empty replies too, so an empty page always switches loading-more
                    // off.
                    updateHasMoreData(list.size());
                }

                @Override
                public void onError(String msg) {
                    listView.onRefreshComplete();
                    if (pageNo == 0) {
                        DialogUtil.showStateMessage(llLoading, tvDesc, ivLoading, msg);
                    } else {
                        // Undoes the increment made by the pull-up, so the next pull-up asks for
                        // the same page again.
                        pageNo--;
                    }
                }
            };
        }
        // Parameters are joined by hand into a form-style body; the all option is sent as an empty
        // gender value.
        String l_key= appSession.getUserModel().getKey();
        String param = "longitude=" + longitude
                + "&latitude=" + latitude
                + "&gender=" + gender
                + "&page_size=" + pageSize
                + "&page_no=" + pageNo+"&l_key="+l_key;
        userListHelper.postRequest("http://api.example:8082/user/userService.jws?near", param);
    }

    public void updateHasMoreData(int size){
        // Fewer rows than pageSize means the last page was reached. With pageSize 10, a reply of 7
        // turns loading-more off; a reply of exactly 10 keeps it on, and the next, empty, reply
        // turns it off.
        if (size < pageSize) {
            listView.setHasMoreData(false);
        } else {
            listView.setHasMoreData(true);
        }
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Reached by tapping the loading area, including after an error or the empty message is shown
     * there.
     */
    @OnClick(R.id.ll_loading)
    public void retry(){
        refreshData();
    }

    @OnClick(R.id.ib_right)
    public void selectGender(){
        // Only the settled states act. While status is INING or OUTING a tap does nothing, so a
        // running animation is never restarted halfway.
        switch (status) {
            case NONE:
                showSelectPanel();
                break;
            case SHOWING:
                hideSelectPanel();
                break;
        }
    }


    /**
     * NONE means hidden and SHOWING fully open; INING and OUTING hold only while the show or hide
     * animation runs.
     */
    enum SelectStatus {
        NONE, INING, OUTING, SHOWING
    }

    SelectStatus status = SelectStatus.NONE;

    private void showSelectPanel() {
        if (showAnimation == null) {
            // Starts one full panel height above the panel's place and ends at it, so the panel
            // slides down over 200 ms.
            showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                    0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
                    Animation.RELATIVE_TO_SELF, 0);
            showAnimation.setDuration(200);
            showAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    status = SelectStatus.INING;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    status = SelectStatus.SHOWING;
                }
            });
        }
        // Both views become visible before the animation starts: the shade appears at once while
        // the panel slides in.
        viewSelect.setVisibility(View.VISIBLE);
        viewShadow.setVisibility(View.VISIBLE);
        viewSelect.startAnimation(showAnimation);
    }

    final void hideSelectPanel() {
        // Does nothing unless the panel is fully open, so the title tap, the shade touch and a
        // filter choice can all call it without checking the state first.
        if (status == SelectStatus.SHOWING) {
            if (hideAnimation == null) {
                // Reverse of the show animation: moves from the panel's place up by one full
                // height.
                hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                        0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                        0, Animation.RELATIVE_TO_SELF, -1);
                hideAnimation.setDuration(200);
                hideAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        status = SelectStatus.OUTING;
                        // The shade goes at the start so the list can be used during the slide-up;
                        // the panel itself is set GONE only when the animation ends.
                        viewShadow.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        viewSelect.setVisibility(View.GONE);
                        status = SelectStatus.NONE;
                    }
                });
            }
            viewSelect.startAnimation(hideAnimation);
        }
    }


    public class MyAdapter extends CommonListAdapter {

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Row recycling: a new row is inflated and its holder stored as the tag, while a
            // recycled row reuses the stored holder. Because of this, bindItem must set every
            // field on each call.
            if(convertView==null){
                convertView = LayoutInflater.from(NearPeopleActivity.this.context).inflate(R.layout.item_near_people, null);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            }else{
                vh = (ViewHolder)convertView.getTag();
            }
            // spilt shows only above the first row; it has to be hidden explicitly elsewhere
            // because a recycled first row may be reused further down.
            if (position==0){
                vh.spilt.setVisibility(View.VISIBLE);
            }else {
                vh.spilt.setVisibility(View.GONE);
            }
            bindItem((UserModel) items.get(position), vh);
            return convertView;
        }
        class ViewHolder{
            @Bind(R.id.iv_header)
            ImageView ivHeader;
            @Bind(R.id.tv_name)
            TextView tvName;
            @Bind(R.id.tv_boy_age)
            TextView tvBoyAge;
            @Bind(R.id.tv_girl_age)
            TextView tvGirlAge;
            @Bind(R.id.tv_distance)
            TextView tvDistance;
            @Bind(R.id.tv_time)
            TextView tvTime;
            @Bind(R.id.tv_sign)
            TextView tvSign;
            @Bind(R.id.tv_star)
            TextView tvStar;
            @Bind(R.id.spilt)
            TextView spilt;
            @Bind(R.id.send_to_people)
            LinearLayout sendToPeople;
            @Bind(R.id.ll_labels)
            LinearLayout llLabels;
            ViewHolder(View convertView){
                ButterKnife.bind(this, convertView);
            }
        }
        private void bindItem(final UserModel model, ViewHolder vh){
            // Prefers the 100_100 compressed photo path and falls back to the full photo when that
            // entry is empty or null.
            String url = model.getUserPhotoCompression().get("100_100");
            if(TextUtils.isEmpty(url))
                url = model.getUserPhoto();
            vh.ivHeader.setTag("http://media.example" + url);
            vh.tvName.setText(model.getFullName());
            vh.tvSign.setText(model.getSign());
            // The time is cleared when absent; otherwise a recycled row would keep the previous
            // user's time.
            if(!TextUtils.isEmpty(model.getTimeDistance())) {
                vh.tvTime.setText(" | " + model.getTimeDistance());
            }else{
                vh.tvTime.setText("");
            }
            if(TextUtils.isEmpty(model.getConstellationName())){
                vh.tvStar.setVisibility(View.GONE);
            }else{
                vh.tvStar.setText(model.getConstellationName()+"座");
                vh.tvStar.setVisibility(View.VISIBLE);
            }
            // Only "1" selects the boy placeholder and age badge; any other value, including an
            // empty or null gender, gets the girl styling.
            if("1".equals(model.getGender())) {
                Picasso.with(context).load("http://media.example" + url).placeholder(R.drawable.default_avatar_boy).into(vh.ivHeader);
                vh.tvBoyAge.setVisibility(View.VISIBLE);
                vh.tvGirlAge.setVisibility(View.GONE);
                vh.tvBoyAge.setText(model.getAge());
            }else{
                Picasso.with(context).load("http://media.example" + url).placeholder(R.drawable.default_avatar_girl).into(vh.ivHeader);
                vh.tvBoyAge.setVisibility(View.GONE);
                vh.tvGirlAge.setVisibility(View.VISIBLE);
                vh.tvGirlAge.setText(model.getAge());
            }
            // The listener is replaced on each bind so a recycled row opens the user it now shows.
            // The model goes to PersonNewActivity as the serializable extra "owner".
            vh.sendToPeople.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PersonNewActivity.class);
                    Bundle extra = new Bundle();
                    extra.putSerializable("owner", model);
                    intent.putExtras(extra);
                    startActivity(intent);

                }
            });
            // Distance is treated as kilometres. Below 1 it is shown in metres: 0.4567 gives
            // round(456.7) = 457 and the text 457m. Values of 1 and above go through the
            // format_distance string.
            float distance = StringUtil.parseFloatSafe(model.getDistance());
            if(distance<1){
                vh.tvDistance.setText(Math.round(distance*1000) + "m");
            }else {
                vh.tvDistance.setText(context.getString(R.string.format_distance, distance));
            }

            List<String> labels = model.getImpressionLabel();
            // Cleared first because the row may still hold labels from the previous user.
            vh.llLabels.removeAllViews();
            if(labels != null && labels.size()>0){
                vh.llLabels.setVisibility(View.VISIBLE);
                int size = labels.size();
                StringBuilder sb = new StringBuilder();
                // With more than three labels, the first three are joined to measure their length:
                // over 14 characters shows two labels, otherwise three. For example, lengths 6, 5
                // and 5 total 16 and show two. With three or fewer labels, all are shown.
                if(size>3){
                    for(int i=0;i<3;i++){
                        sb.append(labels.get(i));
                    }
                    if(sb.length()>14){
                        size = 2;
                    }else{
                        size = 3;
                    }
                }
                // One LayoutParams object is shared by every label in this row, giving each a
                // 12-pixel right margin.
                LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lps.rightMargin = 12;
                for(int i=0;i<size;i++){
                    // Empty labels are skipped but still count toward size, so fewer labels than
                    // size may appear.
                    if(!TextUtils.isEmpty(labels.get(i))) {
                        TextView textView = new TextView(context);
                        textView.setTextColor(context.getResources().getColor(R.color.white));
                        textView.setTextSize(11);
                        textView.setLayoutParams(lps);
                        textView.setText(labels.get(i));
                        textView.setBackgroundResource(R.drawable.label_white_c11);
                        textView.setTextColor(context.getResources().getColor(R.color.C11));
                        vh.llLabels.addView(textView);
                    }
                }
            }else{
                vh.llLabels.setVisibility(View.GONE);
            }
        }
    }
}
