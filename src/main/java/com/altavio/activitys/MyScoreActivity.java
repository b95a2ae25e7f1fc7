/*
 * Shows the user's points balance above three swipeable pages that are kept in step with a row of
 * radio tabs. The balance cached in preferences is shown at once. loadScore then posts the user
 * key to the points service. A reply with err_code 0 or 1 becomes a TaskScoreModel, which is given
 * to the first two pages, written to the balance view and cached again. Checking a tab moves the
 * pager, and selecting a page checks the matching tab and sets the pager's height to that page's
 * measured height. The refreshing flag and the swipe spinner change together through
 * setRefreshing.
 */
package com.altavio.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.L;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.PreferenceUtils;
import com.altavio.R;
import com.altavio.activitys.user.LetoAgreementWebView;
import com.altavio.components.LazyViewPager;
import com.altavio.components.MyViewPagerInScrollView;
import com.altavio.components.SecretTextView;
import com.altavio.components.page.BasePage;
import com.altavio.components.page.CommonTaskPage;
import com.altavio.components.page.NewTaskPage;
import com.altavio.components.page.RechargePage;
import com.altavio.models.TaskScoreModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的积分
 */
public class MyScoreActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	private TextView backView, rulesView, detailsView;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Set only inside setRefreshing, and only when the spinner's state actually changes; onRefresh
	 * reads it to skip starting a load.
	 */
	private boolean refreshing;

	MyViewPagerInScrollView pager;
	private RadioGroup tabGroup;

	private SecretTextView balanceView;

	/**
	 * The initial 100 is never shown, because initViews overwrites it with the cached value
	 * (default 0) first.
	 */
	private int score = 100;
	String userKey;
	List<BasePage> pages;

	/**
	 * Page to open, taken from the "index" extra; the layout listener uses it once and then resets
	 * it to 0.
	 */
	int startIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_my);
		userKey = app.getUserModel().getKey();

		startIndex = getIntent().getIntExtra("index", 0);

		initViews();
		initListeners();

		loadScore();
	}

	private void initViews() {
		backView = (TextView) findViewById(R.id.tv_left_back);
		backView.setVisibility(View.VISIBLE);

		TextView logoView = (TextView) findViewById(R.id.tv_logo);
		logoView.setText(R.string.my_score);
		logoView.setVisibility(View.VISIBLE);

		rulesView = (TextView) findViewById(R.id.tv_right_ok);
		rulesView.setText(R.string.score_rules);
		rulesView.setVisibility(View.VISIBLE);

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		balanceView = (SecretTextView) findViewById(R.id.tv_balance);
		score = PreferenceUtils.getInt2(this, "myscore", 0);
		balanceView.setText(score + "");

		detailsView = (TextView) findViewById(R.id.tv_details);

		tabGroup = (RadioGroup) findViewById(R.id.rg);

		pager = (MyViewPagerInScrollView)findViewById(R.id.viewPager);

		initPages();

		// This fires on every layout pass, but startIndex is reset after the first jump, so later
		// passes do nothing.
		pager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if(startIndex != 0) {
					// Posting defers the jump until after this layout pass, so the target page's
					// root view is measured when onPageSelected reads its height.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							pager.setCurrentItem(0);
							pager.setCurrentItem(startIndex);
							startIndex = 0;
						}
					});
				}

			}
		});
	}

	private void initPages() {
		pages = new ArrayList<>();

		pages.add(new CommonTaskPage(this));
		pages.add(new NewTaskPage(this));
		pages.add(new RechargePage(this));

		pager.setAdapter(new MyPagerAdapter());
		// A limit of 3 with three pages keeps every page view instantiated, whichever page is
		// current.
		pager.setOffscreenPageLimit(3);
	}

	private void initListeners() {
		backView.setOnClickListener(this);
		rulesView.setOnClickListener(this);
		detailsView.setOnClickListener(this);

		refreshLayout.setOnRefreshListener(this);

		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switchPage(checkedId);
			}
		});

		pager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						selectTab(position);
						// A page that has not been measured yet reports 0 here, which would
						// collapse the pager's height.
						View v = pages.get(position).getRootView();
						int h = v.getMeasuredHeight();
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)pager.getLayoutParams();
						params.height = h;
						pager.setLayoutParams(params);
						L.debug("HCDebug", "--MyScoreAct---onPageSelected:" + position);
					}

					@Override
					public void onPageScrolled(int position, float l, int i1) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				}
		);
	}

	protected void selectTab(int position) {
		// Maps 0 to rb_child1, 1 to rb_child2 and any other position to rb_child3. The check fires
		// onCheckedChanged, which calls switchPage with the index that is already current.
		if (position == 0) {
			tabGroup.check(R.id.rb_child1);

		} else if (position == 1) {
			tabGroup.check(R.id.rb_child2);

		} else {
			tabGroup.check(R.id.rb_child3);
		}
	}

	protected void switchPage(int resId) {
		// An unknown id leaves this at 0, so the pager falls back to the first page.
		int to = 0;
		switch (resId) {
			case R.id.rb_child1:
				to = 0;
				break;
			case R.id.rb_child2:
				to = 1;
				break;
			case R.id.rb_child3:
				to = 2;
				break;
		}

		pager.setCurrentItem(to);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_left_back:
				finish();
				break;
			case R.id.tv_right_ok:
				Intent intentW = new Intent(this, LetoAgreementWebView.class);
				intentW.putExtra("isUserPoint", true);
				intentW.putExtra("pointNum", 8);
				startActivity(intentW);
				break;
			case R.id.tv_details:
				openActivity(ScoreDetailActivity.class);
				break;
		}
	}

	private void setRefreshing(boolean isRefreshing) {
		// After a user pull the spinner is already on, so loadScore's setRefreshing(true) changes
		// nothing here and refreshing stays false.
		if (refreshLayout != null && refreshLayout.isRefreshing() != isRefreshing) {
			this.refreshing = isRefreshing;
			refreshLayout.setRefreshing(isRefreshing);
		}
	}

	@Override
	public void onRefresh() {
		try {
			if (!refreshing) {
				loadScore();
			}
		} catch (Exception e) {
			e.printStackTrace();
			setRefreshing(false);
		}
	}

	private void loadScore() {
		setRefreshing(true);

		String url = "http://app.server.example:8082/point/pointService.jws?taskPoint";
		// The form body carries only the user key.
		String p = "l_key=" + userKey;

		Response.Listener listener = new Response.Listener() {
			@Override
			public void onResponse(Object result) {
				parseResponse((String) result);
			}

			public void parseResponse(String response) {
				if (response != null) {
					try {
						JSONObject jobjRes = new JSONObject(response);
						JSONObject jsonError = jobjRes.getJSONObject("error");
						int errCode = jsonError.getInt("err_code");
						// Codes 0 and 1 both count as success; any other code shows err_msg in a
						// toast.
						if (errCode == 0 || errCode == 1) {
							JSONObject data = jobjRes.getJSONObject("obj");
							applyScore(data);
						} else {
							String errMsg = jsonError.getString("err_msg");
							Toast.makeText(context, errMsg, Toast.LENGTH_SHORT)
									.show();
						}
					} catch (Exception e) {
						// Parse failures, such as a missing "error" or "obj" object, are only
						// logged; the spinner is still stopped below.
						LogUtil.e("HCDebug", e.getMessage());
					}
				}

				// Reached for a null reply, success, an error code and a parse failure alike.
				setRefreshing(false);
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				setRefreshing(false);
			}

		};
		int requestStatus = HttpManage.request(context,
				url, p, listener, errorListener);
		// When request returns 1, the spinner is cleared at once instead of waiting for either
		// listener.
		if (requestStatus == 1) {
			setRefreshing(false);
		}
	}

	private void applyScore(JSONObject data) {
		TaskScoreModel model = new TaskScoreModel();
		model.setDatas(data);

		// Only the first two pages receive the model; the third page is not updated here.
		pages.get(0).setModel(model);
		pages.get(1).setModel(model);

		balanceView.setText(model.pointCount + "");
		balanceView.reveal();

		// 存储最新的积分
		PreferenceUtils.putInt2(context, "myscore", model.pointCount);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning child activity reloads the balance, and the result is then passed only to
		// the page now shown.
		loadScore();
		pages.get(pager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
	}

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// Each page's root view is both the added view and the key returned by
			// instantiateItem.
			return view == o;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			pager.removeView(pages.get(position).getRootView());
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			pager.addView(pages.get(position).getRootView());
			return pages.get(position).getRootView();
		}
	}
}
