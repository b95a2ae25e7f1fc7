/*
 * Hosts a three-tab screen whose tabs 1 to 3 map to child fragments tagged "1", "2" and "3" inside
 * fl_container. A tap on a tab label goes to selectTab, which records currentTab, shows the
 * publish button only on tab 3, switches the visible child through showFragment and restyles the
 * labels through highlightTab. Children are created lazily: initViews clears any children the
 * child manager still holds and adds only tab 1, and the others are added on first selection.
 * currentTab is shared state that onClick uses to route the invite action and onHiddenChanged uses
 * to pick the child to notify.
 */
package com.altavio.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renrelin.frame.utils.IntentUtil;
import com.altavio.R;
import com.altavio.activitys.ImageGirdActivity;
import com.altavio.activitys.LoginNewActivity;
import com.altavio.activitys.NearPeopleActivity;
import com.altavio.activitys.fragmentactivity.MainFragmentActivity;
import com.altavio.components.CustomApplication;
import com.altavio.components.MyViewPager;
import com.altavio.models.RouteModel;
import com.altavio.utils.Bimp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DycFragment extends BaseFragment implements View.OnClickListener {

    TextView tvNear;
    TextView tvHot;
    TextView tvPeople;
    ImageButton publishButton;
    public MyViewPager viewPager;

    public View titleRoot;

    public View viewShadow;
    /**
     * [1,3]
     */
    private int currentTab = 1;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.page_dyc, parent, false);
        initViews(view);
        return view;
    }

    public SparseArray<BaseFragment> childFragments = new SparseArray<>();

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the child tagged with the current tab number hears the change; the other children
        // are already hidden by showFragment.
        Fragment child = getChildFragmentManager().findFragmentByTag(String.valueOf(currentTab));
        if (child != null) {
            child.onHiddenChanged(hidden);
        }
    }

    private void bindListeners(){
        tvNear.setOnClickListener(this);
        tvHot.setOnClickListener(this);
        tvPeople.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        // The shadow consumes all touches so they don't reach the views beneath it
        viewShadow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void initViews(View view){
        titleRoot = findView(view, R.id.fl_title_root);

        viewShadow =  findView(view,R.id.view_shadow);

        viewPager = (MyViewPager) view.findViewById(R.id.viewPager);
        tvNear = (TextView) view.findViewById(R.id.tv_near);
        tvHot = (TextView) view.findViewById(R.id.tv_hot);
        tvPeople = (TextView) view.findViewById(R.id.tv_people);
        publishButton = (ImageButton) findView(view, R.id.btn_publish_xxs);
        // Hidden at start because the first tab is 1, and selectTab shows the button only for tab
        // 3.
        publishButton.setVisibility(View.GONE);

        highlightTab(tvNear);

        resetChildFragments();
        bindListeners();
    }

    /**
     * Resets all three labels to C11 at 16sp, then marks the given one with C14 at 18sp, so
     * exactly one label stands out after each call.
     */
    private void highlightTab(TextView textView){
        tvNear.setTextColor(activity.getResources().getColor(R.color.C11));
        tvHot.setTextColor(activity.getResources().getColor(R.color.C11));
        tvPeople.setTextColor(activity.getResources().getColor(R.color.C11));
        tvNear.setTextSize(16f);
        tvHot.setTextSize(16f);
        tvPeople.setTextSize(16f);
        textView.setTextSize(18f);
        textView.setTextColor(activity.getResources().getColor(R.color.C14));
    }

    private void parseRoutes(ArrayList<RouteModel> routeList, JSONArray routes) throws JSONException {

        for (int i = 0; i < routes.length(); i++) {
            RouteModel route = new RouteModel();
            route.setDatas(routes.getJSONObject(i));
            routeList.add(route);
        }
    }

    /**
     * Removes every child the child manager still lists before adding a fresh PublishFragment
     * tagged "1", so tab 1 is not added on top of a leftover copy.
     */
    private void resetChildFragments(){
        List<Fragment> fragmentList=getChildFragmentManager().getFragments();
        FragmentTransaction transaction=getChildFragmentManager().beginTransaction();
        if (fragmentList!=null) {
            for (Fragment fragment:fragmentList) {
                transaction.remove(fragment);
            }
        }
        transaction.add(R.id.fl_container,new PublishFragment(),"1");
        transaction.commit();
    }

    private void showFragment(int position){
        FragmentManager fragmentManager=getChildFragmentManager();
        Fragment fragment=fragmentManager.findFragmentByTag(String.valueOf(position));
        // A child that exists but has a null rootView is treated as missing, and a new instance is
        // added under the same tag.
        if (fragment == null || ((BaseFragment)fragment).rootView == null) {
            switch (position){
                case 1:
                    fragment=new PublishFragment();
                    break;
                case 2:
                    fragment=MainListFragment.newInstance(2);
                    break;
                case 3:
                    fragment=MainListFragment.newInstance(3);
                    break;
            }
            fragmentManager.beginTransaction().add(R.id.fl_container,fragment,String.valueOf(position)).commit();
            fragmentManager=getChildFragmentManager();
        }
        FragmentTransaction transaction=fragmentManager.beginTransaction();
        // Walks tags 1 to 3 in one transaction, hiding each existing child except the selected one
        // and showing that one. Example: position 2 with children "1" and "2" present hides "1",
        // shows "2", and skips "3" because it is null.
        for (int i = 1; i <4; i++) {
            Fragment fragment1=fragmentManager.findFragmentByTag(String.valueOf(i));
            if (fragment1!=null) {
                if (i!=position) {
                    transaction.hide(fragment1);
                }else{
                    transaction.show(fragment1);
                }
            }
        }
        transaction.commit();
        // Showing a hidden fragment does not run its lifecycle resume, so tab 1's PublishFragment
        // has onResume called directly; tabs 2 and 3 instead make the bar visible.
        if (position==1) {
            Fragment fragment1 = getChildFragmentManager().findFragmentByTag(String.valueOf(position));
            if (fragment1 instanceof PublishFragment) {
                fragment1.onResume();
            }
        } else {
            setDycBarVisibility(View.VISIBLE);
        }

        // Switching to tab 1 or 2 asks the tab 3 list to refresh; selecting tab 3 itself does not.
        if (position != 3) {
            refreshMainList();
        }
    }

    /**
     * Does nothing until the tag "3" child exists and is a MainListFragment.
     */
    public void refreshMainList() {
        Fragment nearListFragment = getChildFragmentManager().findFragmentByTag(String.valueOf(3));
        if (nearListFragment != null && nearListFragment instanceof MainListFragment) {
            ((MainListFragment) nearListFragment).refreshNearList();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.bt_invite:
                // An empty user key sends the user to login; otherwise the action depends on
                // currentTab.
                if (TextUtils.isEmpty(CustomApplication.getInstance().getUserModel().getKey())) {
                    IntentUtil.startActivityOf(activity, LoginNewActivity.class);
                } else {
                    if (currentTab == 1 || currentTab == 2) {
                        // The cast requires the host activity to be a MainFragmentActivity.
                        MainFragmentActivity mainFragmentActivity = (MainFragmentActivity) activity;
                        mainFragmentActivity.fetchRideProgress(true);
                    } else if (currentTab == 3) {
                        intent = new Intent(activity, NearPeopleActivity.class);
                        activity.startActivity(intent);
                    }
                }
                break;
            case R.id.tv_near:
                selectTab(1);
                break;
            case R.id.tv_hot:
                selectTab(2);
                break;
            case R.id.tv_people:
                selectTab(3);
                break;
            case R.id.btn_publish_xxs:
                // Clears the shared Bimp selection state before opening the picker, so the picker
                // starts with no images and a zero count.
                Bimp.imagePaths.clear();
                Bimp.bitmaps.clear();
                Bimp.sampleCount = 0;

                intent = new Intent(activity, ImageGirdActivity.class);
                intent.putExtra("isFirst", true);
                intent.putExtra("type", "publish");
                startActivity(intent);
                break;
        }
    }

    private void selectTab(int tab) {
        // currentTab is set before showFragment, so onClick and onHiddenChanged see the new tab
        // from then on.
        this.currentTab = tab;
        publishButton.setVisibility(tab == 3 ? View.VISIBLE : View.GONE);
        showFragment(tab);
        if (tab == 1) {
            highlightTab(tvNear);
        } else if (tab == 2) {
            highlightTab(tvHot);
        } else if (tab == 3) {
            highlightTab(tvPeople);
        }
    }
}
