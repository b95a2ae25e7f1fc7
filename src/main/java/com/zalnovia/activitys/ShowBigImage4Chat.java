/*
 * Shows chat images one per page in a swipeable pager, with a page counter and a save button. The
 * images come from two static fields that callers fill before calling start: images holds one map
 * per key, and positions holds the keys. On creation the keys are sorted and an adapter is
 * installed that turns page index i into the i-th smallest key and then into that key's map. The
 * save button downloads the remote path or writes a cached bitmap to disk. Page fragments report
 * zoom state back through onStatusChanged, which shows or hides the button.
 */
package com.zalnovia.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrelin.frame.utils.BitmapUtil;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.T;
import com.zalnovia.utils.ImageCache;
import com.altavio.R;
import com.altavio.activitys.fragmentactivity.BaseFragmentActivity;
import com.altavio.components.photoView.HackyViewPager;
import com.altavio.fragment.BigImageFragment4Chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天用
 */

public class ShowBigImage4Chat extends BaseFragmentActivity implements BigImageFragment4Chat.OnSaveBtnStatusListener
{

    @Bind(R.id.pager)
    HackyViewPager pager;
    @Bind(R.id.btn_save)
    ImageView btnSave;
    @Bind(R.id.tv_one)
    TextView tvOne;
    @Bind(R.id.tv_two)
    TextView tvTwo;
    @Bind(R.id.ll_page)
    LinearLayout llPage;
    /**
     * Target folder on external storage for bitmaps saved from local uris.
     */
    final String downloadDir = Environment.getExternalStorageDirectory() + "/dyc/download/";
    /**
     * Static and shared by every instance. Each map may carry a "remotepath" String and a "uri"
     * Uri, which the save handler reads.
     */
    public static SparseArray<Map<String, Object>> images;
    /**
     * Meant to hold the keys of images. It is sorted ascending in setupStatusBar, so page order
     * follows key order.
     */
    public static List<Integer>   positions = new ArrayList<>();
    /**
     * position is a key of images, not a page index: with positions [3,7,9], start(ctx,7) opens
     * page 1.
     */
    public static void start(Context context, int position)
    {
        Intent intent = new Intent(context, ShowBigImage4Chat.class);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    int position = 0;



    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        useStatusBarTint = false;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.photo_dialog);
        // Must follow setContentView, because the bound views are looked up in that layout.
        ButterKnife.bind(this);
        position =getIntent().getIntExtra("position",0);

        // Sorts positions and installs the adapter, which the setCurrentItem call below relies on.
        registerInHistory();

        if(images !=null) {
            // indexOfKey gives the key's rank in SparseArray's ascending key order: keys [3,7,9]
            // with position 7 show "2".
            tvOne.setText(String.valueOf(images.indexOfKey(position) + 1));
            tvTwo.setText(String.valueOf(images.size()));
            // indexOf returns -1 for an unknown key, and ViewPager clamps that to page 0.
            pager.setCurrentItem(positions.indexOf(position));
        }
    }


    private void registerInHistory()
    {
        setupStatusBar();
        pager.setVisibility(View.VISIBLE);
        // The counter is only shown when there is more than one image.
        if (images != null && images.size() >= 2)
        {
            llPage.setVisibility(View.VISIBLE);
        }
        else
        {
            llPage.setVisibility(View.GONE);
        }

        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager())
        {
            @Override
            public Fragment getItem(int position)
            {
                // Page index goes through the sorted positions to a key, then to its map. The map
                // must really be a HashMap for this cast. Setting this activity as listener routes
                // zoom reports to onStatusChanged.
                return BigImageFragment4Chat.newInstance((HashMap<String,Object>)images.get(positions.get(position)),position).setStatusListener(
                        ShowBigImage4Chat.this);
            }

            @Override
            public int getCount()
            {
                return images != null ? images.size() : 0;
            }
        });
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Reads the pager's current item rather than the argument, and shows it 1-based.
                tvOne.setText(String.format("%d", pager.getCurrentItem() + 1));
                Log.i("pager1", "" + (pager.getCurrentItem() + 1));
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (images == null || images.size() == 0)
                {
                    return;
                }
                // A remote path takes priority and is handed to FileUtils to save from its URL.
                String remotePath = (String)images.get(positions.get(pager.getCurrentItem())).get("remotepath");
                if (!TextUtils.isEmpty(remotePath)){
                    FileUtils.saveImageFromUrl(activity, remotePath);
                }else {
                    // Otherwise a local uri is used, but saving happens only if ImageCache holds a
                    // bitmap under the uri's path; if not, the click does nothing.
                    final Uri uri = (Uri) images.get(positions.get(pager.getCurrentItem())).get("uri");
                    if (uri != null) {
                        final  Bitmap bitmap = ImageCache.getInstance().get(uri.getPath());
                        if (bitmap != null) {
                            // Writes the bitmap on a background thread so the UI thread is not
                            // blocked.
                            new Thread(new Runnable() {
                                public void run() {
                                    String filePath = uri.getPath();
                                    String filename;
                                    // The check matches anywhere in the path: "/a/b/photo" becomes
                                    // "photo.jpg", while "/a/b/x.png" keeps its name.
                                    if(filePath.contains(".jpg")||filePath.contains(".jpeg")||filePath.contains(".png")){
                                        filename = filePath.substring(filePath.lastIndexOf("/")+1);
                                    }else {
                                        filename = filePath.substring(filePath.lastIndexOf("/")+1)+".jpg";
                                    }
                                    BitmapUtil.saveBitmapToAlbum(activity, bitmap, downloadDir, filename, true);
                                }
                            }).start();
                        }
                    }else {
                        // With neither a remote path nor a uri, the image cannot be saved, so the
                        // button is hidden.
                        T.showShort(activity,"图片无法保存");
                        btnSave.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void setupStatusBar()
    {
        // Sorts the shared positions list in place, ascending, for example [9,3,7] to [3,7,9].
        Collections.sort(positions, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareIntegers((Integer)o1, (Integer)o2);
            }

            // low -> max 排序
            public int compareIntegers(Integer charOne, Integer charTwo) {
                return charOne - charTwo;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this); // 释放绑定的视图引用

    }

    @Override
    public void onStatusChanged(int position, Boolean isZoomed)
    {
        // Only the fragment on the visible page controls the button, which is shown while that
        // page is zoomed.
        if (position == pager.getCurrentItem()) {
            btnSave.setVisibility(isZoomed ? View.VISIBLE : View.GONE);
        }
    }

}
