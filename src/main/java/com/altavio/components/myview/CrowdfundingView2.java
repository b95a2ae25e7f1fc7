/*
 * Shows a short crowdfunding summary: the number of models next to a round avatar of the first
 * model's owner. Each constructor inflates the layout and binds the two views, and setData then
 * fills them from the list it is given.
 */
package com.altavio.components.myview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrelin.frame.utils.FileUtils;
import com.altavio.R;
import com.altavio.components.rounded.RoundedImageView;
import com.altavio.models.CrowdfundingModel;

import java.util.ArrayList;

public class CrowdfundingView2 extends LinearLayout{
    @Bind(R.id.img_user_icon)
    RoundedImageView imgUserIcon;
    @Bind(R.id.tv_info_count)
    TextView tvInfoCount;

    public CrowdfundingView2(Context context) {
        super(context);
        init(context);
    }

    public CrowdfundingView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_crowdfunding_2, this);
        ButterKnife.bind(this);
    }

    /**
     * The list must not be empty, because get(0) on an empty list throws
     * IndexOutOfBoundsException. The count is printed as a plain integer, so three models show
     * "3".
     */
    public void setData(ArrayList<CrowdfundingModel> models){
        tvInfoCount.setText(String.format("%d", models.size()));

        CrowdfundingModel model = models.get(0);
        if(model != null && model.owner != null){
            String photoSize = "100_100";
            // The 100_100 entry from the owner's compressed photos is used when present and
            // non-empty; otherwise the full photo is used.
            String tmpStr = (String) model.owner.getUserPhotoCompression().get(photoSize);
            String photo = TextUtils.isEmpty(tmpStr) ? model.owner.getUserPhoto() : tmpStr;

            // The image is loaded from the image host, with the default avatar used as the display
            // option's drawable.
            FileUtils.showImage(imgUserIcon, "http://images.app.example" + photo,
                    FileUtils.createDisplayOptions(R.drawable.default_avatar_boy));

        }
    }
}
