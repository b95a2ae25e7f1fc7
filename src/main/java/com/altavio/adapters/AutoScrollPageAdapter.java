/*
 * Feeds a ViewPager one page per item map. setItems inflates every page up front and keeps the
 * pages in pageViews for reuse, and buildViews also collects each item's "imageSrc" value into
 * imageUrls. instantiateItem loads the page image, preferring the item's "0_300" path. Tapping the
 * image opens ShowImageViewActivity with that page's position and the whole imageUrls list. The
 * one-argument constructor leaves the item list empty, so nothing shows until setItems is called.
 */
package com.altavio.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renrelin.frame.utils.BitmapManage;
import com.renrelin.frame.utils.FileUtils;
import com.altavio.R;
import com.altavio.activitys.ShowImageViewActivity;
import com.altavio.indicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AutoScrollPageAdapter extends PagerAdapter implements IconPagerAdapter {
    private BitmapManage bitmapManager;
    private ArrayList<String> imageUrls;
    private List<View> pageViews = new ArrayList<View>();
    private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
    private Context context;

    public AutoScrollPageAdapter(Context context) {
        this.context = context;
        bitmapManager = BitmapManage.getInstance(context);
    }

    public AutoScrollPageAdapter(Context context, List<Map<String, String>> items) {
        this.context = context;
        // buildViews inflates with context, so context must be assigned before this call.
        setItems(items);
        bitmapManager = BitmapManage.getInstance(context);
    }

    public void setItems(List<Map<String, String>> items) {
        this.items = items;
        buildViews();
        notifyDataSetChanged();
    }

    private void buildViews() {
        // imageUrls is replaced by a new list while pageViews is cleared in place; afterwards both
        // have one entry per item.
        imageUrls = new ArrayList<String>();
        pageViews.clear();
        for (int index = 0; index < items.size(); index++) {
            String itemImage = items.get(index).get("imageSrc");
            imageUrls.add(itemImage);
            View view = View.inflate(context, R.layout.view_activities_detail, null);
            pageViews.add(view);
        }
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // instantiateItem returns the page view itself, so an identity comparison matches a page
        // to its view.
        return view == obj;
    }

    @Override
    public int getIconResId(int index) {
        return 0;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View arg0) {
    }

    /**
     * Removes the prebuilt view but keeps it in pageViews, so the same view is added back when the
     * page returns.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView(pageViews.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pageViews.get(position);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        // Prefer the scaled image path, fall back to the original one
        String url = items.get(position).get("0_300");
        // A missing or empty "0_300" value falls back to the item's "imageSrc". Either path is
        // appended to a fixed host prefix, while imageUrls keeps the unprefixed values that go to
        // the image viewer.
        url = "http://images.example" + (TextUtils.isEmpty(url) ? imageUrls.get(position) : url);
        imageView.setTag(url);
        FileUtils.showImage(imageView, url, FileUtils.createDisplayOptions(R.drawable.default_image));
        ((ViewPager) container).addView(view, 0);
        // A new listener for each instantiation captures the page position.
        imageView.setOnClickListener(new ImageClickListener(position));
        return view;

    }

    /**
     * Holds the position of the page it was created for, which selects the starting image in the
     * viewer.
     */
    private class ImageClickListener implements View.OnClickListener {

        private int position;

        public ImageClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            ShowImageViewActivity.launch(context, position, imageUrls);
        }

    }

}
