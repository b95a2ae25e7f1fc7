/*
 * Feeds a numbered list of LookModel entries to an AdapterView, with a large header row for item 0
 * and compact rows for the rest. getView picks the row type from the position, reuses or inflates
 * the matching layout with its holder, then passes the model to bindFirstItem or bindLookItem.
 * Each praise button gets an onPraiseListener that changes the shown count and icon at once and
 * calls sendPraise, which posts an add or delete request. On success the model in items is
 * updated; on failure the list is redrawn from the unchanged models.
 */
package com.altavio.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrelin.frame.adapters.CommonAdapter;
import com.renrelin.frame.utils.BitmapUtil;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.activitys.user.PersonNewActivity;
import com.altavio.components.CustomApplication;
import com.altavio.components.RoundImageView;
import com.altavio.models.LookModel;
import com.altavio.models.UserModel;
import com.altavio.utils.httphelper.SimpleHelper;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.io.IOException;

public class LookListAdapter extends CommonAdapter{

	Context context;
	LayoutInflater inflater;
	
	/**
	 * These are the row types returned by getItemViewType, and they must stay within 0 to
	 * getViewTypeCount()-1.
	 */
	final int firstItemType = 0;
	final int lookItemType = 1;
	
	/**
	 * Sent as the type parameter of every praise request; it stays 0 unless setType is called.
	 */
	private int type = 0;
	/**
	 * Read once when the adapter is built and appended as l_key to each praise request, so the
	 * field is never re-read afterwards.
	 */
	private String apiKey;
	/**
	 * A new helper is made on each sendPraise call, so this field holds only the latest request.
	 */
	private SimpleHelper praiseHelper;
	private ScaleAnimation scaleAnimation;
	
	public LookListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		apiKey = CustomApplication.getInstance().getUserModel().getKey();
		scaleAnimation = new ScaleAnimation(1, 2, 1, 2, 1, 0.5f, 1, 0.5f);
		scaleAnimation.setDuration(200);
	}
	
	public void setType(int type){
		this.type = type;
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 is the header; for example, positions 0, 1 and 2 give types 0, 1 and 1.
		return (position == 0) ? firstItemType : lookItemType;
	}

	@Override
	public int getViewTypeCount() {
		// Two types make the framework recycle views per type, so a convertView always carries the
		// holder class for its position's type, which the casts below rely on.
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder_First viewHolder_First = null;
		ViewHolder viewHolder = null;
		
		if (convertView == null) {
			switch (type) {
			case firstItemType:
				// The holder is stored as the view's tag so a recycled view finds its bound fields
				// without another lookup.
				convertView = inflater.inflate(R.layout.item_first_look, null);
				viewHolder_First = new ViewHolder_First(convertView);
				convertView.setTag(viewHolder_First);
				break;
			case lookItemType:
				convertView = inflater.inflate(R.layout.item_look_list, null);
				viewHolder = new ViewHolder(convertView);
				// Progress is only set from code, so touch input on both bars is turned off once,
				// when the row is created.
				viewHolder.seekBar1.setEnabled(false);
				viewHolder.seekBar2.setEnabled(false);
				convertView.setTag(viewHolder);
				break;
			}
		} else {
			switch (type) {
			case firstItemType:
				viewHolder_First = (ViewHolder_First) convertView.getTag();
				break;
			case lookItemType:
				viewHolder = (ViewHolder) convertView.getTag();
				break;
			}
		}
		
		LookModel model = (LookModel) items.get(position);
		// Item 0 is read for every row because its face value total is the maximum of each row's
		// seek bars; a null first item skips binding for all look rows.
		LookModel frist = (LookModel) items.get(0);
		
		switch (type) {
		case firstItemType:
			if (model != null) {
				bindFirstItem(viewHolder_First, model);
			}
			break;
		case lookItemType:
			if (model != null && frist != null) {
				bindLookItem(viewHolder, model, position, frist);
			}
			break;
		}
		return convertView;
	}
	
	Bitmap fullBitmap = null;
	Bitmap cropBitmap = null;
	private void bindFirstItem(final ViewHolder_First firstHolder, LookModel model) {
		final UserModel owner = model.getOwner();
		if (owner != null) {
			String firstText = owner.getFullName();
			if (!TextUtils.isEmpty(firstText)) {
				firstHolder.firstNameText.setText(firstText);
			}
			
			final String userPhoto = owner.getUserPhoto();
			// Picasso's get() loads synchronously and may not run on the main thread, so the
			// download and crop happen on a new thread. An IOException only prints a stack trace
			// and leaves the image unchanged.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						Bitmap fullBitmap = Picasso.with(context).load("http://img.example" + userPhoto).get();
						int width = fullBitmap.getWidth();
						int height = fullBitmap.getHeight();
						// The header height is 214 dp converted to pixels for this device.
						int clipHeight = DeviceUtil.dpToPx(context, 214);
						
						int screenWidth = DeviceUtil.getScreenWidth(context);
						DeviceUtil.getScreenHeight(context);
						// scale to screen width, then keep the top part as the header image
						fullBitmap = BitmapUtil.scaleBitmap(fullBitmap, screenWidth, screenWidth*height/width);
						// Example: a 540x720 photo on a 1080-pixel-wide screen is scaled to
						// 1080x1440, then the top min(clipHeight, 1440) rows are kept, so a short
						// photo is never cropped past its own height.
						final Bitmap cropBitmap = Bitmap.createBitmap(fullBitmap, 0, 0, screenWidth, Math.min(clipHeight, fullBitmap.getHeight()));
						// Views may only be changed on the UI thread, so the cropped bitmap is
						// posted to the main looper.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run(){
								firstHolder.firstImage.setImageBitmap(cropBitmap);
							}
						});
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}
			}).start();
			
		}
		int praiseCount = model.getPraiseFaceCount();
		int faceCount = model.getFaceValueTotal();
		if (!TextUtils.isEmpty(String.valueOf(faceCount))) {
			firstHolder.lookText.setText("颜值:" + String.valueOf(faceCount));
		}
		if (!TextUtils.isEmpty(String.valueOf(praiseCount))) {
			firstHolder.firstNumText.setText(String.valueOf(praiseCount));
		}
		// ifFaceValue says whether the current user already praised this entry, and it selects the
		// pressed or the normal thumbs-up background.
		boolean praised = model.ifFaceValue;
		
		if(praised){
			firstHolder.firstPraiseLayout.setBackgroundResource(R.drawable.rmb_btn_thumbsup_pre);
		} else {
			firstHolder.firstPraiseLayout.setBackgroundResource(R.drawable.rmb_btn_thumbsup_nor);
		}
		// The header passes a null row holder and position 0, which tells onPraiseListener to
		// update firstHolder.
		firstHolder.firstPraiseLayout.setOnClickListener(new onPraiseListener(praised, null,
				firstHolder, praiseCount, 0, owner));
		
		// Opens the owner's profile, passing the UserModel as a Serializable extra under the key
		// owner.
		firstHolder.firstImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(context, PersonNewActivity.class);
				Bundle bundle =new Bundle();
				bundle.putSerializable("owner", owner);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		
	}


	private void bindLookItem(ViewHolder holder, LookModel model, int position, LookModel fModel) {
		
		// Position 1 is the first look row, directly under the header, and the only one whose
		// split view is shown.
		if (position == 1) {
			holder.splitText.setVisibility(View.VISIBLE);
		} else {
			holder.splitText.setVisibility(View.GONE);
		}
		final UserModel owner = model.getOwner();
		
		if (owner != null) {
			String userName = owner.getFullName();
			if (!TextUtils.isEmpty(userName)) {
				holder.nameText.setText(userName);
			}
			
			// Prefers the 200_200 entry of the compressed photo map and falls back to the full
			// photo when that entry is null or empty; the path is appended to the image host.
			String imgUrl = (String)owner.getUserPhotoCompression().get("200_200");
			if (TextUtils.isEmpty(imgUrl)) {
				imgUrl = owner.getUserPhoto();
			}
			// Gender "1" gets the boy placeholder; any other value, including null, gets the girl
			// placeholder.
			if ("1".equals(owner.getGender())) {
				Picasso.with(context).load("http://img.example" + imgUrl).placeholder(R.drawable.default_avatar_boy).into(holder.headerImage);
			} else {
				Picasso.with(context).load("http://img.example" + imgUrl).placeholder(R.drawable.default_avatar_girl).into(holder.headerImage);
			}
			
		}
		
		// Both bars take the header item's total as their maximum, so a row's fill is its share of
		// that score: 250 against 500 fills half the bar.
		if (fModel != null) {
			int maxCount = fModel.getFaceValueTotal();
			holder.seekBar1.setMax(maxCount);
			holder.seekBar2.setMax(maxCount);
		}
		
		int faceCount = model.getFaceValueTotal();
		// Positions 1 and 2 use seekBar1 and later positions use seekBar2. The other bar is hidden
		// so that a recycled row never shows both.
		if (position < 3) {
			holder.seekBar1.setVisibility(View.VISIBLE);
			holder.seekBar2.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(String.valueOf(faceCount))) {
				holder.faceValueText.setText(String.valueOf(faceCount));
				holder.seekBar1.setProgress(Math.round(faceCount));
			}
		} else {
			holder.seekBar1.setVisibility(View.GONE);
			holder.seekBar2.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(String.valueOf(faceCount))) {
				holder.faceValueText.setText(String.valueOf(faceCount));
				holder.seekBar2.setProgress(Math.round(faceCount));
			}
		}
		
		
		holder.numberText.setVisibility(View.VISIBLE);
        holder.numberIcon.setVisibility(View.GONE);
        // The rank is the position plus one, so the row at position 1 reads 2, with the header
        // counted as 1.
        holder.numberText.setText(""+(position+1));
		
		int praiseCount = model.getPraiseFaceCount();
		if (!TextUtils.isEmpty(String.valueOf(praiseCount))) {
			holder.praiseCountText.setText(String.valueOf(praiseCount));
		}
		boolean praised = model.ifFaceValue;
		
		if(praised){
			holder.praiseIcon.setImageResource(R.drawable.yzb_btn_favour_pre);
		} else {
			holder.praiseIcon.setImageResource(R.drawable.yzb_btn_favour_nor);
		}
		
		// Look rows pass a null firstHolder and their own position, which is never 0 here.
		holder.praiseLayout.setOnClickListener(new onPraiseListener(praised, holder, null,
				praiseCount, position, owner));
		
		// The same profile launch as the header photo, started here from the avatar.
		holder.headerImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(context, PersonNewActivity.class);
				Bundle bundle =new Bundle();
				bundle.putSerializable("owner", owner);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		
	}

	class ViewHolder_First {
	
		@Bind(R.id.tv_first) TextView firstNameText;
		@Bind(R.id.tv_look) TextView lookText;
		@Bind(R.id.tv_first_num) TextView firstNumText;
		@Bind(R.id.iv_first) ImageView firstImage;
		@Bind(R.id.ll_first_praise) LinearLayout firstPraiseLayout;
		
		public ViewHolder_First(View view) {
			ButterKnife.bind(this, view);
		}
	}
	
	class ViewHolder {
		
		@Bind(R.id.tv_name) TextView nameText;
		@Bind(R.id.iv_header) RoundImageView headerImage;
		@Bind(R.id.tv_faceValue) TextView faceValueText;
		@Bind(R.id.seek_bar1) SeekBar seekBar1;
		@Bind(R.id.seek_bar2) SeekBar seekBar2;
		@Bind(R.id.iv_praise) ImageView praiseIcon;
		@Bind(R.id.tv_praise) TextView praiseCountText;
		@Bind(R.id.iv_number) ImageView numberIcon;
		@Bind(R.id.tv_number) TextView numberText;
		@Bind(R.id.spilt) TextView splitText;
		@Bind(R.id.ll_praise) LinearLayout praiseLayout;
		
		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
	
	/**
	 * Holds one row's praise state. A fresh listener is made on each bind, so its flag and count
	 * restart from the model whenever the row is redrawn.
	 */
	private class onPraiseListener implements View.OnClickListener{
	
		boolean praised = false;
		ViewHolder holder = null;
		ViewHolder_First firstHolder = null;
		int praiseCount;
		int position;
		UserModel owner;
		
		
		public onPraiseListener(boolean praised, ViewHolder holder,
				ViewHolder_First firstHolder, int praiseCount,
				int position, UserModel owner) {
			this.praised = praised;
			this.holder = holder;
			this.firstHolder = firstHolder;
			this.praiseCount = praiseCount;
			this.position = position;
			this.owner = owner;
		}
	
		@Override
		public void onClick(View v) {
			// An entry without an owner has no user id to send, so the click does nothing.
			if (owner == null) {
				return;
			}
			resetPraiseButtons(holder, firstHolder);
			// The flag and count change before the request to give instant feedback. Position 0
			// uses the header holder and other positions use the row holder, matching which one
			// the binder passed as non-null.
			if (praised) {
				praised = false;
				if (position == 0) {
					firstHolder.firstNumText.setText(String.valueOf(--praiseCount));
					firstHolder.firstPraiseLayout.setBackgroundResource(R.drawable.rmb_btn_thumbsup_nor);
				} else {
					holder.praiseCountText.setText(String.valueOf(--praiseCount));
					holder.praiseIcon.setImageResource(R.drawable.yzb_btn_favour_nor);
				}
			} else {
				praised = true;
				if (position == 0) {
					firstHolder.firstNumText.setText(String.valueOf(++praiseCount));
					firstHolder.firstPraiseLayout.setBackgroundResource(R.drawable.rmb_btn_thumbsup_pre);
				} else {
					holder.praiseCountText.setText(String.valueOf(++praiseCount));
					holder.praiseIcon.setImageResource(R.drawable.yzb_btn_favour_pre);
				}
			}
			// After the flip, !praised is the state before the click, so sendPraise deletes a
			// praise that existed and adds one that did not; type is the adapter field set by
			// setType.
			sendPraise(owner.getId(), holder, firstHolder, (praised) ? false : true, position, type);
		}
	}
	
	/**
	 * praised here means the entry was praised before the click, and it selects the delete or add
	 * URL and the direction of the model update on success.
	 */
	private void sendPraise(String userId, final ViewHolder holder, final ViewHolder_First frist, final boolean praised, final int position, int pType) {      
		
		praiseHelper = new SimpleHelper(context) {
			 
			 @Override
			 public void onSuccess(JSONObject json) throws Exception {
				// Only on success is the model in items changed: ifFaceValue flips and the stored
				// count moves by one, so later rebinds show the accepted state.
				if (praised) {
					((LookModel) items.get(position)).ifFaceValue = false;
					updatePraiseCount((LookModel) items.get(position), false);
				} else {
					((LookModel) items.get(position)).ifFaceValue = true;
					updatePraiseCount((LookModel) items.get(position), true);
				}
				resetPraiseButtons(holder, frist);
			 };
			 
			 @Override
			 public void onFailure(String str) {
				 resetPraiseButtons(holder, frist);
				 // The model was left untouched, so redrawing the list undoes the change that
				 // onClick already showed.
				 notifyDataSetChanged();
				 T.showToast(context, str, 1500);
			 }
		 };
		 // The query string picks the action, delete when the entry was praised and add otherwise;
		 // the body carries the owner id, the user key and the adapter type.
		 String url = "http://api.example:8082/user/praiseService.jws?" + ((praised) ? "delete" : "add");
		 String params = "userId=" + userId + "&l_key=" + apiKey + "&type=" + pType;
		 praiseHelper.postRequest(url ,params);
	 }
	
	/**
	 * Re-enables whichever praise button exists; either holder may be null, since header clicks
	 * pass only frist and row clicks pass only holder.
	 */
	private void resetPraiseButtons(ViewHolder holder, ViewHolder_First frist) {
		if(holder != null) {
			holder.praiseLayout.setEnabled(true);
		}
		if (frist != null) {
			frist.firstPraiseLayout.setEnabled(true);
		}
	}
	
	/**
	 * Example: a stored count of 7 becomes "8" when add is true and "6" otherwise; the setter
	 * takes a string, hence the concatenation.
	 */
	private void updatePraiseCount(LookModel model, boolean add){
			int praiseCount = model.getPraiseFaceCount();
			if (add) {
				praiseCount++;
			} else {
				praiseCount--;
			}
			model.setPraiseFaceCount("" + praiseCount);
		}
}
