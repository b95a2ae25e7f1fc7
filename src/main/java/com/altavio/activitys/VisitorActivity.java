/*
 * Visitor screen whose layout depends on the "type" extra, which defaults to 4. Type 4 shows
 * flipper child 1 with a single MainListFragment and a register button. Any other type shows child
 * 0, a pager of three LineListFragment pages for the "way2", "near" and "remote" lists, with tabs
 * above it. A tab tap and a swipe both go through highlightTab, and the page listener pauses the
 * old page fragment and resumes the new one by hand. The pager adapter adds fragments without a
 * container and moves their views into the pager itself.
 */
package com.altavio.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrelin.frame.utils.IntentUtil;
import com.altavio.R;
import com.altavio.activitys.fragmentactivity.BaseFragmentActivity;
import com.altavio.activitys.fragmentactivity.LineFragmentActivity;
import com.altavio.activitys.user.RegisterNew1Activity;
import com.altavio.components.LazyViewPager;
import com.altavio.components.MyViewPager;
import com.altavio.fragment.LineListFragment;
import com.altavio.fragment.MainListFragment;

import java.util.ArrayList;
import java.util.List;

public class VisitorActivity extends BaseFragmentActivity {
    @Bind(R.id.viewFlipper)
    ViewFlipper viewFlipper;
    @Bind(R.id.tv_title)
    TextView titleText;
    @Bind(R.id.viewPager)
    MyViewPager viewPager;
    @Bind(R.id.tv_by_way)
    TextView byWayText;
    @Bind(R.id.tv_city)
    TextView cityText;
    @Bind(R.id.tv_city_other)
    TextView cityOtherText;

    /**
     * From the "type" extra; 4 chooses the visitor layout, and onRightClick also branches on 1 and
     * 4.
     */
    private int type;
    /**
     * From the "hasCarType" extra, default 2; 1 chooses the passenger title and sets isDriver for
     * the line screen.
     */
    private int hasCarType;

    private LineListFragment wayFragment ,nearFragment ,remoteFragment;

    /**
     * Starts at 1, so the pager opens on the middle "near" page, matching the cityText tab
     * highlighted first.
     */
    int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exitOnBack = false;
        setContentView(R.layout.activity_visitor);
        // Binding must follow setContentView so the annotated views exist.
        ButterKnife.bind(this);

        type = getIntent().getIntExtra("type", 4);
        hasCarType = getIntent().getIntExtra("hasCarType", 2);

        registerInHistory();
    }

    /**
     * Picks the layout from type; only the non-4 branch sets up the pager.
     */
    private  void registerInHistory() {
        if (4 == type) {
            viewFlipper.setDisplayedChild(1);
            setupStatusBar();
        }else{
            viewFlipper.setDisplayedChild(0);
            handleDoubleBackExit();
        }
    }

    private void setupStatusBar() {
        findViewById(R.id.tv_left_back).setVisibility(View.VISIBLE);
        TextView logoText = (TextView) findViewById(R.id.tv_logo);
        logoText.setText("游客登录");
        logoText.setVisibility(View.VISIBLE);
        TextView rightOkText = (TextView) findViewById(R.id.tv_right_ok);
        rightOkText.setText("注册");
        rightOkText.setVisibility(View.VISIBLE);
        Fragment mainListFragment = MainListFragment.newInstance(type);
        getSupportFragmentManager().beginTransaction().replace(R.id.ll_content, mainListFragment).commit();
    }

    /**
     * Fragments are created only while null, so a repeated call reuses the same three instances in
     * a new list.
     */
    private void handleDoubleBackExit(){
        highlightTab(cityText);
        final List<Fragment> list = new ArrayList<Fragment>();
        titleText.setText(hasCarType==1 ? R.string.near_passenger : R.string.near_owner);
        if (wayFragment == null) {
            wayFragment = LineListFragment.newInstance(hasCarType, "way2");
        }
        if (nearFragment == null) {
            nearFragment = LineListFragment.newInstance(hasCarType, "near");
        }
        if (remoteFragment == null) {
            remoteFragment = LineListFragment.newInstance(hasCarType, "remote");
        }
        list.add(wayFragment);
        list.add(nearFragment);
        list.add(remoteFragment);
            /*设置适配器*/
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),list));
            /*设置viewpager当前显示的界面*/
        viewPager.setCurrentItem(currentPage);
        byWayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
                highlightTab(byWayText);
            }
        });
        cityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
                highlightTab(cityText);
            }
        });
        cityOtherText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
                highlightTab(cityOtherText);
            }
        });

            /*设置viewpager的滑动监听*/
        viewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                /*当前选中的tab栏*/
                if (position == 0) {
                    highlightTab(byWayText);
                } else if (position == 1) {
                    highlightTab(cityText);
                } else {
                    highlightTab(cityOtherText);
                }

                // Pauses the page being left, then resumes the new one only if it is already
                // added. currentPage must be updated last so the next change pauses the right
                // page.
                list.get(currentPage).onPause();
                if (list.get(position).isAdded()) {
                    list.get(position).onResume();
                }
                currentPage = position;
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Resets all three tabs to color C11 at 16 sp, then marks the given one with C14 at 18 sp.
     */
    private void highlightTab(TextView tv) {
        byWayText.setTextColor(activity.getResources().getColor(R.color.C11));
        cityText.setTextColor(activity.getResources().getColor(R.color.C11));
        cityOtherText.setTextColor(activity.getResources().getColor(R.color.C11));
        byWayText.setTextSize(16);
        cityText.setTextSize(16);
        cityOtherText.setTextSize(16);
        tv.setTextSize(18);
        tv.setTextColor(activity.getResources().getColor(R.color.C14));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void goBack(View v){
        finish();
    }
    /**
     * Only types 1 and 4 do anything; type 1 passes the static LineListFragment.hasLines on to the
     * line screen.
     */
    public void onRightClick(View v) {
        if (type == 1) {
            Intent intent = new Intent(this, LineFragmentActivity.class);
            intent.putExtra("haveSetLine", LineListFragment.hasLines);
            intent.putExtra("isDriver", hasCarType == 1);
            startActivity(intent);
        } else if (type == 4) {
            IntentUtil.startActivityOf(this, RegisterNew1Activity.class);
        }
    }

    /**
     * Overrides instantiateItem and destroyItem: destroyItem only detaches the page view and
     * leaves the fragment added, so returning to a page just puts its view back.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments;
        public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }
        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(fragments.get(position).getView());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = fragments.get(position);
            // Position 1 gives the tag "LineListFragment1".
            String tag = fragment.getClass().getSimpleName() + position;
            // After recreation the restored fragment for this page is reused in place of the new one.
            Fragment restored = fragmentManager.findFragmentByTag(tag);
            if (restored != null && restored != fragment) {
                fragment = restored;
                fragments.set(position, fragment);
            }
            //判断当前的 fragment是否已经被添加入 activity
            if (!fragment.isAdded()) {
                //利用 transaction把界面加入
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // No container id is given, so the view is attached to the pager by hand below.
                // All three pages are LineListFragment, so the position is part of each tag.
                ft.add(fragment, tag);
                ft.commit();
                //关键,需要立刻执行事务，否则fragment.getView().getParent() 为null
                fragmentManager.executePendingTransactions();
            }
            // A view detached by destroyItem has no parent and is re-added; a view already in the
            // pager is left alone.
            if (fragment.getView().getParent() == null) {
                container.addView(fragment.getView());
            }
            return  fragment;
        }
    }
}
