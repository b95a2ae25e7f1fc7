/*
 * Abstract base for the app's fragments. It caches the host activity, application, screen size and
 * login key in onAttach, gets the default EventBus in onCreate, and in onCreateView delegates
 * layout creation to createView and keeps the result as rootView. Subclasses use these fields
 * together with helpers for dialogs, toasts, the soft keyboard, parent bars and back navigation.
 * The lifecycle overrides mostly log, and onStart also asks the location utility for a throttled
 * location request.
 */
package com.altavio.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.renrelin.frame.components.AlertDialogUtil;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.T;
import com.altavio.activitys.fragmentactivity.BaseFragmentActivity;
import com.altavio.activitys.fragmentactivity.MainFragmentActivity;
import com.altavio.components.CustomApplication;
import com.altavio.components.DycBar;
import com.ypy.eventbus.EventBus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment基类
 *
 */
public abstract class BaseFragment extends Fragment {

    /**
     * 当前界面Tag
     */
    public String tag;

    /**
     * 当前界面宽高
     */
    protected int screenWidth;
    protected int screenHeight;

    /**
     * 布局（每个界面Fragment都有唯一一个此布局）
     */
    protected View rootView;

    /**
     * Set in onAttach by casting the host, so the host must be a BaseFragmentActivity or attach
     * fails with a ClassCastException.
     */
    protected BaseFragmentActivity activity;

    protected CustomApplication app;

    /**
     * 弹框
     */
    public AlertDialog alertDialog;
    /**
     * Holds the last dialog made by showDialog or showListDialog; dismissDialog acts only on this
     * one, while subclasses manage alertDialog themselves.
     */
    private Dialog dialog;

    protected boolean initialized = false;

    // 分页标志，默认从0开始
    public int pageIndex = 0;
    // 分页size
    public int pageSize = 10;
    public int retryLimit = 6;

    /**
     * Captured once in onAttach, so a key change after attach is not reflected here.
     */
    public String loginKey;

    protected BaseFragment() {}

    /**
     * 创建主view
     */
    public abstract View createView(LayoutInflater inflater, ViewGroup container);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.info("HCDebug", "========" + getClass().getName() + "---onAttach");
        this.activity = (BaseFragmentActivity) activity;
        app = (CustomApplication) activity.getApplicationContext();
        screenWidth = DeviceUtil.getScreenWidth(getContext());
        screenHeight = DeviceUtil.getScreenHeight(getContext());
        // Requires a user model to exist when the fragment attaches, since getKey is called on it
        // directly.
        loginKey = app.getUserModel().getKey();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.info("HCDebug", "========" + getClass().getName() + "---onCreateView");

        // rootView is replaced on every onCreateView, so it refers to the most recently created
        // layout.
        rootView = createView(inflater, container);
        return rootView;
    }

    /**
     * 这里oncreatView肯定是执行之前了.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.info("HCDebug", "========" + getClass().getName() + "---onResume");
    }

    protected EventBus eventBus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after onAttach, so eventBus is still null during onAttach; subclasses can
        // use it from onCreate onward.
        eventBus = EventBus.getDefault();
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        LogUtil.verbose("HCDebug", "========" + getClass().getName() + "---isHidden=" + isHidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.info("HCDebug", "========" + getClass().getName() + "---onPause");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment is started, not just once.
        reportPageStart();
    }

    /**
     * activity通用类型的所以用主页的dycBar
     */
    public void setDycBarVisibility(final int visibility) {
        // Only a MainFragmentActivity host has this bar; with any other host the call does
        // nothing.
        if (getActivity() instanceof MainFragmentActivity) {
            final DycBar bar = ((MainFragmentActivity) getActivity()).dycBar;
            if (bar != null) {
                // Only a real change is posted, 300 ms later on the main thread; the check uses
                // the visibility at call time, before any pending change has run.
                if (bar.getVisibility() != visibility) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bar.setVisibility(visibility);
                        }
                    }, 300);
                }
            }
        }
    }

    /**
     * 立即改变父界面标题栏的可见性
     */
    public void setParentTopBarVisibility(int visibility) {
        // Does nothing unless the direct parent fragment is a DycFragment with a non-null title
        // view.
        if (getParentFragment() instanceof DycFragment) {
            View topBar = ((DycFragment) getParentFragment()).titleRoot;
            if (topBar != null && topBar.getVisibility() != visibility) {
                topBar.setVisibility(visibility);
            }
        }
    }

    /**
     * 立即改变父界面下方阴影的可见性
     */
    public void setParentBottomBarVisibility(int visibility) {
        if (getParentFragment() instanceof DycFragment) {
            View bottomBar = ((DycFragment) getParentFragment()).viewShadow;
            if (bottomBar != null && bottomBar.getVisibility() != visibility) {
                bottomBar.setVisibility(visibility);

            }

        }
    }

    /**
     * 页面开始时通知定位工具
     */
    protected void reportPageStart() {
        CustomApplication app = CustomApplication.getInstance();
        // If either the application instance or its location utility is null, no request is made.
        if (app != null && app.getLocationUtil() != null) {
            app.getLocationUtil().requestLocationThrottled();
        }

    }

    /**
     * 根据资源ID查找view
     */
    @SuppressWarnings("unchecked")
    protected final <E> E findView(View parent, int id) {
        // The cast is unchecked, so a wrong type argument fails only where the result is used; a
        // missing id returns null.
        View v = parent.findViewById(id);

        return (E) v;
    }

    /**
     * 自动弹出输入法
     */
    public void showKeyboard(final View view) {
        view.requestFocus();
        // Runs 200 ms later on a new Timer's background thread, after the focus request above.
        new Timer().schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputMgr = (InputMethodManager) view.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (inputMgr != null)
                    inputMgr.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }
        }, 200);

    }

    /**
     * 隐藏输入法
     */
    public void hideKeyboard(final View view) {
        view.clearFocus();
        // Same 200 ms Timer delay as showKeyboard, and it uses the view's window token at the
        // moment the task runs.
        new Timer().schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputMgr = (InputMethodManager) view.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (inputMgr != null)
                    inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }, 200);

    }

    /**
     * @param titleId 当前需要提示语,不为空
     * @param message 消息
     * @param btn1OnClickListener 取消按钮监听
     * @param btn2OnClickListener 确定按钮监听
     * @param backCancel 按返回键取消
     * @param btn1Name 按钮1名称
     * @param btn2Name 按钮2名称
     */
    protected void showDialog(int titleId, String message, View.OnClickListener btn1OnClickListener,
                              View.OnClickListener btn2OnClickListener, boolean backCancel, String btn1Name, String btn2Name) {
        // Replaces the stored dialog reference, so an earlier dialog that is still showing can no
        // longer be closed through dismissDialog.
        dialog = AlertDialogUtil.showDialog(getContext(), getString(titleId), message, btn1Name, btn2Name,
                btn1OnClickListener, btn2OnClickListener, backCancel);
    }


    /**
     * 只有右侧按钮的对话框
     *
     * @param btn2OnClickListener 确定按钮响应
     */
    public void showConfirmDialog(int titleId, String message, View.OnClickListener btn2OnClickListener,
                                  boolean backCancel) {
        // btn1OnClickListener为null
        showDialog(titleId, message, null, btn2OnClickListener, backCancel, "取消", "确定");

    }

    /**
     * 只有右侧按钮的对话框 直接资源
     *
     * @param btn2OnClickListener 确定按钮响应
     */
    public void showConfirmDialogRes(int titleId, int message, View.OnClickListener btn2OnClickListener, boolean backCancel) {

        String messageStr = this.getString(message);

        showConfirmDialog(titleId, messageStr, btn2OnClickListener, backCancel);
    }

    /**
     * 有左右2侧按钮对话框
     *
     * @param btn2OnClickListener 确定按钮响应监听
     * @param btn1OnClickListener 取消按钮响应监听
     */
    public void showDialogRes(int titleId, int message, View.OnClickListener btn2OnClickListener, boolean backCancel,
                              View.OnClickListener btn1OnClickListener) {
        String messageStr = this.getString(message);

        showDialog(titleId, messageStr, btn1OnClickListener, btn2OnClickListener, backCancel, "取消", "确定");
    }

    /**
     * 显示列表对话框
     *
     * @param Resource 列表标题
     * @param items 显示的文本数据项
     * @param onItemClickListener 列表项点击监听
     */
    public void showListDialog(int Resource, String[] items, AdapterView.OnItemClickListener onItemClickListener,
                               int size) {
        // Passes screenWidth, which stays zero until onAttach has run.
        dialog = AlertDialogUtil.showListDialog(getContext(), Resource, items, onItemClickListener, screenWidth, size);
    }

    /**
     * 关闭对话框
     */
    public void dismissDialog() {
        // Does nothing if no dialog was created or the stored one is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 显示一个短时间的提示
     */
    protected void showToast(String resource) {
        T.showShortToast(getContext(), resource);
    }

    /**
     * 显示一个长时间的提示
     */
    protected void showLongToast(String resource) {
        T.showLongToast(getContext(), resource);
    }

    /**
     * 返回上一级页面（activity或fragment）;type为1或backStack栈中不多于一个fragment时关闭本activity
     */
    public void goBack(int type) {

        // Every goBack call sets this static flag, whatever the type.
        LineSetFragment.shouldLoadLines = true;

        // Example: type 0 with two back-stack entries pops one; type 0 with one entry, or type 1,
        // finishes the host activity.
        if (type == 1) {
            if (this.getActivity() != null) {
                this.getActivity().finish();
            }
        } else {
            // Uses the activity field cached in onAttach, while the type 1 branch checks
            // getActivity for null instead.
            FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
            if (supportFragmentManager.getBackStackEntryCount() > 1) {
                activity.getSupportFragmentManager().popBackStack();
            } else {
                if (this.getActivity() != null) {
                    this.getActivity().finish();
                }

            }

        }


    }


    /**
     * 设置View状态
     */
    public void setViewEnabled(View view, boolean enable) {
        // Same effect as view.setEnabled(enable); only the enabled state changes, not the
        // background.
        if (enable) {
            view.setEnabled(true);
        } else {
            view.setEnabled(false);
        }
    }

}
