/*
 * Lists the user's saved routes, lets them open a route's details, add a new route, or switch a
 * route on or off through HTTP calls. createView binds the views, reads the driver flag and builds
 * the adapter. onResume fetches the list only while the shared static flag is set, and an empty
 * result triggers goBack. Moving to other screens is done by posting LineEvents on eventBus, and
 * toggling a route flips its status locally once the server call succeeds.
 */
package com.altavio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrelin.frame.adapters.CommonAdapter;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.components.ListViewForScrollView;
import com.altavio.event.LineEvent;
import com.altavio.models.LineModel;
import com.altavio.utils.httphelper.GetListHelper;
import com.altavio.utils.httphelper.SimpleHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LineSetFragment extends BaseFragment {
    @Bind(R.id.tv_logo)
    TextView titleView;
    @Bind(R.id.tv_right_ok)
    TextView addButton;
    @Bind(R.id.tv_left_back)
    TextView backButton;
    @Bind(R.id.tv_line_set)
    TextView hintView;
    @Bind(R.id.lv_route_line)
    ListViewForScrollView routeListView;
    /**
     * This is created in initViews, so the load callback depends on createView having run before
     * the response arrives.
     */
    LineSetAdapter adapter = null;
    /**
     * Read from the arguments in createView; it only chooses which hint text is shown.
     */
    private boolean isDriver = false;
    /**
     * 是否需要重新加载LineModel,当且仅当此值为true且onResume时加载
     */
    public static boolean shouldLoadLines = true;

    /**
     * Kept across view recreation so initViews can refill a new adapter without reloading. It
     * starts as an empty list.
     */
    List<LineModel> lines = new ArrayList<>();
    private GetListHelper<LineModel> listHelper;

    /**
     * Keeping the flag in the arguments lets it survive fragment recreation. Creating the fragment
     * any other way leaves getArguments() null, and createView would then fail.
     */
    public static LineSetFragment newInstance(boolean isDriver) {
        LineSetFragment frag = new LineSetFragment();
        Bundle args = new Bundle();
        args.putBoolean("isDriver", isDriver);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_line_set, container, false);
        ButterKnife.bind(this, view);
        isDriver = getArguments().getBoolean("isDriver", false);
        // This must run after ButterKnife.bind because every field it touches is a bound view.
        initViews();
        return view;
    }

    @Override
    public void onResume() {
        // The flag is cleared before the request so later resumes do not send it again; onFailure
        // sets it back so the next resume retries. Because the flag is static, it is shared by
        // every instance.
        if (shouldLoadLines) {
            shouldLoadLines = false;
            loadLines();
        }
        super.onResume();
    }

    private void loadLines() {
        // The helper is built once and reused for each later reload.
        if (listHelper == null) {
            listHelper = new GetListHelper<LineModel>(activity, LineModel.class) {
                @Override
                public void onListLoaded(ArrayList list, JSONObject jsonObject) {
                    // A non-empty result replaces both the cached list and the adapter contents. A
                    // null or empty result leaves through goBack(1) instead.
                    if (list != null && list.size() > 0) {
                        lines = list;
                        adapter.setItems(list);
                    } else {
                        goBack(1);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    shouldLoadLines = true;
                    T.showToast(activity, "获取常用路线失败", 2000);
                }
            };
        }
        String url = "http://api.example:8082/route/commonRouteService.jws?list";
        // loginKey comes from the base fragment and is sent as a form-style body.
        String param = "l_key=" + loginKey;
        listHelper.postRequest(url, param);
    }

    private void initViews() {
        titleView.setText(getString(R.string.route_line_set));
        addButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        addButton.setTextColor(activity.getResources().getColor(R.color.C1));
        backButton.setVisibility(View.VISIBLE);
        addButton.setText(getString(R.string.addcontactactivity_add));
        if (isDriver) {
            hintView.setText(getString(R.string.choose_route_line1));
        } else {
            hintView.setText(getString(R.string.choose_route_line2));
        }
        adapter = new LineSetAdapter();
        routeListView.setAdapter(adapter);
        // This is only true when the view is recreated after an earlier successful load, since
        // onResume will not fetch again while the flag is false.
        if (lines != null && lines.size() > 0) {
            adapter.setItems(lines);
        }
    }

    @OnClick(R.id.tv_right_ok)
    public void onAddLineClick() {
        // A new AddLineFragment is created on each tap. Whoever receives the LineEvent performs
        // the actual screen change.
        eventBus.post(new LineEvent("change_line_fragment", new AddLineFragment()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Calls the ViewBinder's unbind, which nulls the bound fields after the base class has
        // torn the view down.
        ButterKnife.unbind(this);
    }

    public class LineSetAdapter extends CommonAdapter {
        private SimpleHelper switchHelper;

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // A row is inflated only when there is no view to recycle. Its holder rides in the
            // view tag so recycled rows skip the lookups.
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.item_choose_line, null);

                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final LineModel model = (LineModel) items.get(position);
            if (model != null) {
                bindView(model, holder, position);
            }
            // The listener is replaced on every call, so a recycled row always opens the model for
            // its current position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventBus.post(new LineEvent("change_line_fragment", new LineDetailFragment(), model));
                }
            });
            return view;
        }

        public void bindView(final LineModel model, final ViewHolder holder, final int position) {
            holder.startAddressView.setText(model.startAddress);
            holder.endAddressView.setText(model.endAddress);


            // Status 1 shows the switch as on, and any other value shows it off. The value
            // captured here decides which request a tap sends.
            final int status = model.status;
            if (status == 1) {
                holder.switchImage.setImageResource(R.drawable.btn_switch_on);
            } else {
                holder.switchImage.setImageResource(R.drawable.btn_switch_off);
            }
            holder.switchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The switch stays disabled until either callback re-enables it, which blocks
                    // a second toggle while one is in flight.
                    holder.switchLayout.setEnabled(false);
                    toggleLine(model.id, status, position, holder);
                }
            });
        }

        /**
         * A fresh helper is made per tap. The field only remembers the most recent one.
         */
        final void toggleLine(String id, final int status, final int position, final ViewHolder holder) {
            switchHelper = new SimpleHelper(activity) {
                @Override
                public void onSuccess(JSONObject json) throws Exception {
                    // Flips based on the status captured at bind time. For example, status 1 sends
                    // "close" and success stores 0.
                    if (status == 0) {  // 操作成功则状态翻转
                        ((LineModel) items.get(position)).status = 1;
                    } else {
                        ((LineModel) items.get(position)).status = 0;
                    }
                    holder.switchLayout.setEnabled(true);   // 操作完成才可再操作
                    // Hands the adapter its now-modified list again so the rows are redrawn with
                    // the flipped status.
                    adapter.setItems(items);

                    // Tells other listeners that a route was opened or closed.
                    eventBus.post(new LineEvent("open_close_line"));
                }

                @Override
                public void onFailure(String msg) {
                    holder.switchLayout.setEnabled(true);
                    T.showToast(activity, msg, 2000);
                }
            };
            // Status 0 selects "open" and every other value selects "close". So a status of 2
            // would also close, and success would then store 0.
            String url = "http://api.example:8082/route/commonRouteService.jws?" + ((status == 0) ? "open" : "close");
            String param = "id=" + id + "&l_key=" + loginKey;
            switchHelper.postRequest(url, param);
        }

        /**
         * The constructor binds this holder's six row views through its ViewBinder.
         */
        class ViewHolder {
            @Bind(R.id.tv_where_start)
            TextView startAddressView;

            @Bind(R.id.ll_add_start)
            LinearLayout startLayout;

            @Bind(R.id.tv_where_end)
            TextView endAddressView;

            @Bind(R.id.ll_add_end)
            LinearLayout endLayout;

            @Bind(R.id.iv_switch)
            ImageView switchImage;

            @Bind(R.id.ll_switch)
            LinearLayout switchLayout;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

        }
    }
}
