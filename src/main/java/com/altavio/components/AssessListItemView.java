/*
 * List row that shows one assessment: whose assessment it is, the owner's name and avatar, a
 * shortened timestamp, the text and a level label. initView inflates the layout and keeps
 * references to the child views. setData then fills those views from an AssessModel.
 */
package com.altavio.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.frame.utils.StringUtil;
import com.altavio.R;
import com.altavio.components.rounded.RoundedImageView;
import com.altavio.models.AssessModel;
import com.altavio.models.UserModel;
import com.squareup.picasso.Picasso;

public class AssessListItemView extends LinearLayout {

    private TextView assesserView;
    private RoundedImageView avatar;
    private TextView assessedName;
    private TextView assessedTime;
    private TextView assessedLevel;
    private TextView assessedContent;
    private Context context;

    public AssessListItemView(Context context) {
        super(context);
        initView(context);
    }

    public AssessListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.view_appoint_assess_item, this);
        avatar = (RoundedImageView) findViewById(R.id.img_appoint_assessed_icon);
        assesserView = (TextView) findViewById(R.id.tv_appoint_assesser);
        assessedName = (TextView) findViewById(R.id.tv_appoint_assessed_name);
        assessedTime = (TextView) findViewById(R.id.tv_appoint_assessed_time);
        assessedLevel = (TextView) findViewById(R.id.tv_appoint_assessed_lv);
        assessedContent = (TextView) findViewById(R.id.tv_appoint_assessed_context);
    }

    /**
     * Does nothing when the model or its owner is null, so the row keeps whatever it showed
     * before.
     */
    public void setData(AssessModel binder, boolean isMine) {
        if (binder != null && binder.getOwner() != null) {
            UserModel owner = binder.getOwner();
            assesserView.setText(isMine ? "我的评价" : "对方的评价");
            assessedName.setText(owner.getFullName());
            String assessedTimeStr = binder.getCreatedDate();
            // Keeps only the first 16 characters of a longer date. An empty date, or one of 16
            // characters or fewer, hides the time view, and nothing here shows it again.
            if (!TextUtils.isEmpty(assessedTimeStr) && assessedTimeStr.length() > 16) {
                assessedTimeStr = assessedTimeStr.substring(0,16);
                assessedTime.setText(assessedTimeStr);
            }else {
                assessedTime.setVisibility(GONE);
            }
            assessedContent.setText(binder.getContent());
            // Prefers the 100_100 compressed photo and falls back to the full photo. Either path
            // is appended to a fixed host prefix, and the default avatar is used as the
            // placeholder.
            String imagUrl = (String) owner.getUserPhotoCompression().get("100_100");
            if (imagUrl == null)
                imagUrl = owner.getUserPhoto();
            Picasso.with(context).load("http://images.example" + imagUrl).placeholder(R.drawable.default_avatar_boy).into(avatar);
            // The parsed level picks the label: 1 is poor, 2 is middling and 3 is good. Any other
            // value leaves the label's previous text.
            switch (StringUtil.parseIntSafe(binder.getLevel())) {
                case 1:
                    assessedLevel.setText("差评");
                    break;
                case 2:
                    assessedLevel.setText("中评");
                    break;
                case 3:
                    assessedLevel.setText("好评");
                    break;
            }
        }
    }
}
