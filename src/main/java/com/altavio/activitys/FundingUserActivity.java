/*
 * Shows who contributed to a crowdfunding and lets the owner thank each contributor. start passes
 * the contributor list and a fee text through the Intent; onCreate binds views and initViews fills
 * the title, total and UserAdapter from those extras. When isMe is set, each row's thanks button
 * calls sendThanks, whose shared ThanksFundingHelper posts the request and, on success, marks that
 * item as thanked and restyles the button. finish hands the possibly changed list back to the
 * caller as the result.
 */
package com.altavio.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrelin.frame.adapters.CommonAdapter;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.activitys.user.LetoAgreementWebView;
import com.altavio.activitys.user.PersonNewActivity;
import com.altavio.components.ListViewForScrollView;
import com.altavio.components.rounded.RoundedImageView;
import com.altavio.models.CrowdfundingModel;
import com.altavio.models.UserModel;
import com.altavio.utils.NumUtils;
import com.altavio.utils.httphelper.GetListHelper;
import com.altavio.utils.httphelper.SimpleHelper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class FundingUserActivity extends BaseActivity {
	@Bind(R.id.tv_money)
	TextView			  moneyText;
	@Bind(R.id.funding_rule)
	TextView			  fundingRuleText;

	@Bind(R.id.lv_funding_user)
	ListViewForScrollView userListView;
	UserAdapter			  userAdapter;
	/**
	 * Read from the "is_me" extra, false when absent; decides whether rows show a thanks button.
	 */
	private boolean		  isMe;

	private ThanksFundingHelper thanksHelper;

	/**
	 * The list travels as a Serializable extra under "list", which initViews casts back; fee is
	 * shown unchanged in moneyText.
	 */
	public static void start(Context context, ArrayList<CrowdfundingModel> myFunding, String fee) {
		Intent intent = new Intent(context, FundingUserActivity.class);
		intent.putExtra("list", myFunding);
		intent.putExtra("fee", fee);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_funding_user);
		ButterKnife.bind(this);

		initViews();
		initListeners();
	}

	private void initListeners() {

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Also attached by the view binder; opens the agreement web view with pointNum 12 and
	 * isUserPoint set.
	 */
	@OnClick(R.id.funding_rule)
	public void openFundingRule() {
		Intent intent = new Intent(this, LetoAgreementWebView.class);
		intent.putExtra("pointNum", 12);
		intent.putExtra("isUserPoint", true);
		startActivity(intent);
	}

	/**
	 * Replaces the adapter's rows only when the reply holds at least one item, so a null or empty
	 * reply keeps the list that came through the Intent.
	 */
	private GetListHelper<CrowdfundingModel> userListHelper = new GetListHelper<CrowdfundingModel>(context, CrowdfundingModel.class) {

		@Override
		public void onListLoaded(ArrayList<CrowdfundingModel> data, JSONObject baseResponse) {
			if (data != null && data.size() > 0) {
				userAdapter.setItems(data);
			}
		}

		@Override
		public void onError(String error) {

		}
	};

	/**
	 * Sends the login key to the list endpoint; any result arrives in userListHelper.onListLoaded.
	 */
	private void loadFundingUsers() {
		StringBuffer buffer = new StringBuffer();

		buffer.append("l_key =" + loginKey);
		String msg = buffer.toString();
		userListHelper.postRequest("http://api.rideapp.example:8082/rideCrowdfunding/rideCrowdfundingService.jws?list", msg);
	}

	private void initViews() {
		setHeaderTitle(R.string.join_funding_users);
		userAdapter = new UserAdapter();
		userListView.setAdapter(userAdapter);
		// getSerializableExtra returns null when no "list" extra was put, and that value is passed
		// to setItems.
		ArrayList<CrowdfundingModel> crowdfundingModels = (ArrayList<CrowdfundingModel>) getIntent().getSerializableExtra("list");
		fee = getIntent().getStringExtra("fee");
		isMe = getIntent().getBooleanExtra("is_me", false);
		userAdapter.setItems(crowdfundingModels);
		moneyText.setText(fee);
	}

	/**
	 * Holds the fee extra shown in moneyText.
	 */
	private String fee;

	private void sendThanks(String ownerId, String fundingId, int position, View tv_tks) {
		// Created on the first thanks and reused afterwards, so its target is whatever the latest
		// call set.
		if (thanksHelper == null) {
			thanksHelper = new ThanksFundingHelper(context);
		}
		// The loading indicator opened here is closed in both onSuccess and onError of the helper.
		BaseActivity.showLoading(context);
		// The target must be set before posting so the reply handler knows which item and button
		// to update.
		thanksHelper.setTarget(position, tv_tks);
		StringBuffer sb = new StringBuffer();
		sb.append("&l_key=" + loginKey + "&userId=" + ownerId + "&rideCrowdfundingId=" + fundingId);
		String msg = sb.toString();
		thanksHelper.postRequest("http://api.rideapp.example:8082/rideCrowdfunding/rideCrowdfundingService.jws?thank", msg);
	}

	class ThanksFundingHelper extends SimpleHelper {
		/**
		 * Stays -1 until setTarget is first called.
		 */
		private int	 targetPosition = -1;
		private View targetView;

		public ThanksFundingHelper(Context context) {
			super(context);
		}

		// Row and button to update once the thanks request succeeds
		public void setTarget(int position, View view) {
			targetPosition = position;
			targetView = view;
		}

		@Override
		public void onSuccess(JSONObject json) throws Exception {
			BaseActivity.dismissLoading();
			T.showShort(FundingUserActivity.this.context, "发送消息成功");
			// Marks the item thanked so getView draws it as thanked after recycling, and finish
			// returns the flag to the caller.
			if (userAdapter != null && userAdapter.getItem(targetPosition) != null) {
				((CrowdfundingModel) userAdapter.getItem(targetPosition)).hasSend = 1;
			}
			// Updates the tapped button directly and removes its listener so the same button
			// cannot send again.
			if (targetView != null && targetView instanceof TextView) {
				((TextView) targetView).setText("已感谢");
				targetView.setBackgroundResource(R.drawable.round_color_c12_round_20);
				targetView.setOnClickListener(null);
			}
		}

		@Override
		public void onError(String error) {
			BaseActivity.dismissLoading();
			// Falls back to a fixed failure message when no error text is given.
			if (TextUtils.isEmpty(error)) {
				error = "发送消息失败";
			}
			T.showShort(FundingUserActivity.this.context, error);
		}

	}

	@Override
	public void finish() {
		Intent data = new Intent();
		// Returns the adapter's items, including any hasSend changes, under "changed_list" with
		// RESULT_OK; setResult has to run before super.finish for the caller to receive it.
		data.putExtra("changed_list", (Serializable) userAdapter.items);
		setResult(BaseActivity.RESULT_OK, data);
		super.finish();
	}

	class UserAdapter extends CommonAdapter {

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflates and binds a holder only for a new row; a recycled row brings its holder
			// back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(FundingUserActivity.this.context).inflate(R.layout.item_funding_user, parent, false);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final CrowdfundingModel item = (CrowdfundingModel) getItem(position);
			final UserModel owner = item.owner;
			if (owner != null) {
				viewHolder.nameText.setText(owner.getFullName());
				// Prefers the "100_100" compressed photo path and falls back to the full photo
				// when it is empty; gender "1" picks the boy default avatar, any other value the
				// girl one.
				String imgUrl = (String) owner.getUserPhotoCompression().get("100_100");
				if (TextUtils.isEmpty(imgUrl)) {
					imgUrl = owner.getUserPhoto();
				}
				FileUtils.showImage(viewHolder.headerImage, "http://images.photohost.example" + imgUrl, FileUtils.createDisplayOptions("1".equals(owner.getGender()) ? R.drawable.default_avatar_boy : R.drawable.default_avatar_girl));
			}
			String dateStr = item.timeDistance;
			// Cleared when empty so a recycled row does not keep the previous item's date.
			if (!TextUtils.isEmpty(dateStr)) {
				viewHolder.dateText.setText(dateStr);
			} else {
				viewHolder.dateText.setText("");
			}
			// amount goes through Float.valueOf and NumUtils.formatFloat, then gets the 元 suffix.
			viewHolder.moneyText.setText(String.format("%s元", NumUtils.formatFloat(Float.valueOf(item.amount))));
			viewHolder.thanksText.setVisibility(isMe ? View.VISIBLE : View.GONE);
			if (isMe) {
				// Clears the listener left from the row's previous item; only unthanked items with
				// an owner get a new one below.
				viewHolder.thanksText.setOnClickListener(null);
				if (item.hasSend == 1) {
					viewHolder.thanksText.setText("已感谢");
					viewHolder.thanksText.setBackgroundResource(R.drawable.round_color_c12_round_20);
				} else {
					viewHolder.thanksText.setText("感谢TA");
					viewHolder.thanksText.setBackgroundResource(R.drawable.round_color_79c843_round_20);
					if (owner != null) {
						viewHolder.thanksText.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								// position and the tapped view are passed so a successful reply
								// updates this exact item and button.
								sendThanks(owner.getId(), item.id, position, v);
							}
						});
					}
				}
			}
			// A tap elsewhere on the row opens the profile page with item.owner, even when that is
			// null.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FundingUserActivity.this.context, PersonNewActivity.class);
					intent.putExtra("owner", item.owner);
					FundingUserActivity.this.context.startActivity(intent);
				}
			});

			return convertView;
		}

		class ViewHolder {
			@Bind(R.id.iv_header)
			RoundedImageView headerImage;
			@Bind(R.id.tv_name)
			TextView		 nameText;
			@Bind(R.id.tv_date)
			TextView		 dateText;
			@Bind(R.id.tv_money)
			TextView		 moneyText;
			@Bind(R.id.tv_funding_tks)
			TextView		 thanksText;

			public ViewHolder(View view) {
				ButterKnife.bind(this, view);
			}
		}
	}

}
