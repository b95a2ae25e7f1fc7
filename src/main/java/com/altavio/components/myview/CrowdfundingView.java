/*
 * Shows a row of contributor avatars and a total amount, or a message when there are no
 * contributors. Each constructor inflates the layout, binds the views and then creates
 * GridAdapter, which works out one square column width from the screen width and columnsDivisor.
 * setData stores the list and total, switches visibility, sets up to eight columns, hands the
 * items to the adapter and shrinks the grid to fit them; addModel prepends a model and runs
 * setData again. Tapping an avatar goes to the optional OnImgIconClickListener, and tapping the
 * fee row opens FundingUserActivity.
 */
package com.altavio.components.myview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.utils.DeviceUtil;
import com.altavio.R;
import com.altavio.activitys.FundingUserActivity;
import com.altavio.components.MyGridView;
import com.altavio.models.CrowdfundingModel;
import com.altavio.models.UserModel;
import com.altavio.utils.NumUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CrowdfundingView extends LinearLayout{
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.gridView)
    MyGridView gridView;
    @Bind(R.id.tv_no_crowd)
    TextView tvNoCrowd;
    @Bind(R.id.tv_fee)
    TextView tvFee;
    @Bind(R.id.ll_crowdFee)
    LinearLayout llCrowdFee;

    /**
     * Kept by reference from setData; addModel adds to this same list, so setData must run before
     * addModel.
     */
    private ArrayList<CrowdfundingModel> models;
    private float totalAmount;

    /**
     * This is read only in the GridAdapter constructor, which runs inside each constructor, so a
     * later setColumnsDivisor call does not change the column width.
     */
    private int columnsDivisor = 8;
    OnImgIconClickListener listener;
    private GridAdapter adapter;
    public CrowdfundingView(Context context) {
        super(context);
        init(context);

        // This must follow init, because the adapter's constructor calls gridView.setColumnWidth
        // and needs the bound grid.
        adapter = new GridAdapter();
        gridView.setAdapter(adapter);
        adapter.adjustGridWidth();
    }

    public CrowdfundingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

        adapter = new GridAdapter();
        gridView.setAdapter(adapter);
        adapter.adjustGridWidth();
    }

    private void init(Context context) {
        inflate(context, R.layout.view_route_crowdfunding, this);
        ButterKnife.bind(this);
    }

    public void setData(ArrayList<CrowdfundingModel> models, float totalAmount) {
        this.models = models;
        this.totalAmount = totalAmount;
        int count = models.size();
        if (count > 0) {
            tvNoCrowd.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            llCrowdFee.setVisibility(View.VISIBLE);

            tvFee.setText(String.format("%s元", NumUtils.formatFloat(totalAmount)));

            // The number of columns is capped at eight: 3 models give 3 columns, and 12 models
            // give 8 columns that wrap into two rows.
            int columns = count <= 8 ? count : 8;
            setGridColumns(columns);
            adapter.setItems(models);
        }
        else {
            gridView.setVisibility(View.GONE);
            llCrowdFee.setVisibility(View.GONE);
            tvNoCrowd.setVisibility(View.VISIBLE);
        }

        // This runs in both branches, after setItems, so the grid width follows the adapter's
        // current item count.
        adapter.adjustGridWidth();
    }

    /**
     * The new model goes first, and its amount is added to the running total before the views are
     * rebuilt.
     */
    public void addModel(CrowdfundingModel model) {
        models.add(0, model);
        totalAmount += model.amount;
        setData(models, totalAmount);
    }

    /**
     * Any type other than CROWDFUNDING gets the notifying title.
     */
    public void setType(Type type) {
        if (type == Type.CROWDFUNDING) {
            tvTitle.setText(R.string.users_crowdfunding);
        }
        else {
            tvTitle.setText(R.string.users_notifying);
        }
    }

    public void setColumnsDivisor(int columnsDivisor) {
        this.columnsDivisor = columnsDivisor;
    }

    public void setGridColumns(int columns) {
        gridView.setNumColumns(columns);
    }

    /**
     * The margin is given in dp. The cast needs the grid's params to be LinearLayout.LayoutParams,
     * or it throws ClassCastException.
     */
    public void setGridMargin(float margin) {
        LayoutParams params = (LayoutParams) gridView.getLayoutParams();
        params.leftMargin = params.rightMargin = DeviceUtil.dpToPx(getContext(), margin);
        gridView.setLayoutParams(params);
    }

    /**
     * The spacing argument is in dp and is converted to pixels here, as in setGridVertSpacing.
     */
    public void setGridHoriSpacing(int space) {
        int dpSpace = DeviceUtil.dpToPx(getContext(), space);
        gridView.setHorizontalSpacing(dpSpace);
    }

    public void setGridVertSpacing(int space) {
        int dpSpace = DeviceUtil.dpToPx(getContext(), space);
        gridView.setVerticalSpacing(dpSpace);
    }

    @OnClick(R.id.ll_crowdFee)
    public void openFundingUsers() {
        // The total goes out with two decimals, so 12.5 becomes "12.50".
        FundingUserActivity.start(getContext(), models, String.format("%.2f", totalAmount));
    }

    /**
     * Makes one square ImageView per model and sizes the grid to exactly fit its items.
     */
    class GridAdapter extends CommonListAdapter {
        private int spacing;
        private int columnWidth;

        GridAdapter() {
            int horizPadding = DeviceUtil.dpToPx(CrowdfundingView.this.getContext(), 18);
            spacing = DeviceUtil.dpToPx(CrowdfundingView.this.getContext(), 4);
            // The screen width, less 18dp of padding on each side and the gaps between columns, is
            // split across columnsDivisor columns. For example, with a width of 1080 px, padding
            // of 54 px, spacing of 12 px and a divisor of 8, this gives (1080 - 108 - 84) / 8 =
            // 111 px.
            columnWidth = (int) ((DeviceUtil.getScreenWidth(CrowdfundingView.this.getContext()) -  horizPadding * 2
                    - spacing * (columnsDivisor - 1)) / columnsDivisor + 0.5f);
            gridView.setColumnWidth(columnWidth);
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            final ImageView imageView;

            // A recycled view is reused as it is, since it already has the square params. Only new
            // views get columnWidth × columnWidth params and center-crop scaling.
            if (convertView != null) {
                imageView = (ImageView) convertView;
            } else {
                imageView = new ImageView(CrowdfundingView.this.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(columnWidth,
                        columnWidth);
                imageView.setLayoutParams(params);
            }

            final CrowdfundingModel model = (CrowdfundingModel) items.get(position);
            UserModel user = model.owner;
            String suffix = "100_100";
            // The 100_100 avatar variant is loaded from the image host, with a placeholder shown
            // until it arrives.
            String iconUrl = user.getUserAvatar(suffix);
            Picasso.with(CrowdfundingView.this.getContext())
                    .load("http://images.app.example" + iconUrl)
                    .placeholder(R.drawable.mini_avatar_shadow)
                    .into(imageView);

            // The listener field is read when the avatar is clicked, so a listener set after the
            // avatars are bound still gets the clicks.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImgIconClick(model.owner, imageView);
                    }
                }
            });

            return imageView;
        }

        /**
         * Three items with a column width of 111 and spacing of 12 give 3×111 + 2×12 = 357 px, so
         * the grid is only as wide as its avatars.
         */
        public void adjustGridWidth() {
            LayoutParams params = (LayoutParams) gridView.getLayoutParams();
            params.width = columnWidth * getCount() + spacing * (getCount() - 1);
            gridView.setLayoutParams(params);
        }
    }

    public enum Type {
        CROWDFUNDING,
        NOTIFY,
    }

    /**
     * Gets the tapped avatar's owner and the ImageView that was tapped.
     */
    public interface OnImgIconClickListener{
        void onImgIconClick(UserModel user, View view);
    }

    public void setOnImgIconClickListener(OnImgIconClickListener listener){
        this.listener = listener;
    }
}
