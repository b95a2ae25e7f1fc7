/*
 * Shows a pull-to-refresh, paged list of short posts, either nearby posts (type 1, sent with the
 * device location) or posts from followed users (type 2), and switches a ViewFlipper between
 * content, empty, network-error and loading screens. loadBlogs sends a form POST through
 * HttpManage, and every outcome goes through showLoadResult, which ends the refresh and then
 * either parses the JSON in parseBlogList or shows an error screen. The inherited field state also
 * serves as the page number: pull-down resets it to 0 and pull-up increments it. MyAdapter binds
 * each post row and handles praise toggles, sharing, chat and opening details, while MyGridAdapter
 * shows up to eight avatars of users who praised the post. createView must run before any load,
 * because it creates the flipper, the list and the adapter, and onActivityResult writes changes
 * from the detail screen back into the row at currentPosition.
 */
package com.altavio.components.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.BitmapManage;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.IntentUtil;
import com.renrelin.frame.utils.L;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.PreferenceUtils;
import com.renrelin.frame.utils.StringUtil;
import com.renrelin.frame.utils.T;
import com.zalnovia.activitys.ChatActivity;
import com.altavio.R;
import com.altavio.activitys.AppointPeopleActivity;
import com.altavio.activitys.LoginNewActivity;
import com.altavio.activitys.NearPeopleActivity;
import com.altavio.activitys.XxsDetailActivity;
import com.altavio.activitys.user.PersonNewActivity;
import com.altavio.activitys.user.RegisterNew1Activity;
import com.altavio.components.RoundAngleImageView;
import com.altavio.models.BlogModel;
import com.altavio.models.UserModel;
import com.altavio.share.SocialShareContent;
import com.altavio.share.SocialShareUMeng;
import com.altavio.view.pullRefreshView.PullToRefreshBase;
import com.altavio.view.pullRefreshView.PullToRefreshBase.OnRefreshListener;
import com.altavio.view.pullRefreshView.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XxsListPage extends BasePage implements OnClickListener{

    /**
     * Outcome codes passed to showLoadResult; STATE_DATA (0) is also the page number of the first
     * page, which parseBlogList compares against state.
     */
    private static final int STATE_DATA = 0;
    private static final int STATE_RETRY_LATER = 1;  // 试图连接，无结果
    private static final int STATE_LOAD_FAILED = 2;  // 连接异常
    private static final int STATE_EMPTY = 3;  // 加载但无数据

	/**
	 * Child indices used below: 0 list content, 1 empty message, 2 network error, 3 loading.
	 */
	private ViewFlipper stateFlipper;
    private View networkErrorLayout;  // 连接异常、重试
    private TextView networkErrorStatus;  // error code
    private TextView networkErrorMsg;  // error message
    private ImageView networkErrorImage;  // 网络icon
	
	public PullToRefreshListView listView;
	public MyAdapter adapter;
	int type = 1 ;//1:附近列表 ,2:关注鲜事列表
	/**
	 * Index of the row whose detail screen was last opened, set by row or comment clicks and read
	 * back in onActivityResult.
	 */
	int currentPosition;
	ArrayList<String> imageUrls = new ArrayList<String>();
	/**
	 * The most recently parsed page only, replaced on every successful parse; null until the first
	 * one.
	 */
	private ArrayList<BlogModel> blogs = null;

	Handler handler;
	UserModel currentUser;
	private Button inviteButton;
    private Button registerButton;
    private Button loginButton;
	private TextView emptyText;
	private String loginKey;
	private double latitude;
	private double longitude;
    SocialShareUMeng shareHelper = null;
	/**
	 * One animation instance shared by every row's praise icon, scaling it from 1x to 2x around
	 * its centre.
	 */
	ScaleAnimation likeAnimation;

    /**
     * REQUEST_BLOG_DETAIL tags detail launches; onActivityResult acts only when the detail screen
     * returns RESULT_BLOG_UPDATED.
     */
    public static final int REQUEST_BLOG_DETAIL = 0x100;
    public static final int RESULT_BLOG_UPDATED = 0x200;
    /**
     * Intent extra keys read in onActivityResult; the praise key carries a boolean flag, not a
     * count.
     */
    public static final String EXTRA_COMMENT_NUM = "comment_num";
    public static final String EXTRA_PRAISE_NUM = "praise_num";

    public XxsListPage(Activity activity) {
        super(activity);
    }

	/**
	 * Reads the current user and location once; with no location, latitude and longitude stay 0.0,
	 * and those zeros are what nearby requests send.
	 */
	public XxsListPage(Activity activity, int type, Handler handler) {
		super(activity);
		this.type = type;
        this.handler = handler;
        currentUser = app.getCurrentUser();
        loginKey = app.getCurrentUser().getKey();
        BDLocation locationAddress = app.getLocation();
        if (null != locationAddress) {
        	latitude = locationAddress.getLatitude();
    		longitude = locationAddress.getLongitude();	
        }
        // Pivots are RELATIVE_TO_SELF 0.5, so the icon grows from its centre rather than its
        // top-left corner.
        likeAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f,
        		2.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        likeAnimation.setDuration(200);
	}

	@Override
	public View createView() {
		// showContent only needs stateFlipper, so it can run before the list is looked up;
		// initListView must come after listView is assigned.
		View root = View.inflate(activity, R.layout.appoint_list_view, null);
        stateFlipper = (ViewFlipper) root.findViewById(R.id.vf_root);
        networkErrorLayout = root.findViewById(R.id.ll_network_error_root);
        networkErrorStatus = (TextView) root.findViewById(R.id.tv_network_error_status);
        networkErrorMsg = (TextView) root.findViewById(R.id.tv_network_error_msg);
        networkErrorImage = (ImageView) root.findViewById(R.id.img_network_error);
        showContent();
		listView = (PullToRefreshListView) root.findViewById(R.id.listView);
		inviteButton = ((Button) root.findViewById(R.id.bt_invite));
        registerButton = (Button) root.findViewById(R.id.btn_reg);
        loginButton = (Button) root.findViewById(R.id.btn_login);;
		emptyText = ((TextView) root.findViewById(R.id.tv_no_content));
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        networkErrorLayout.setOnClickListener(this);
		// In the empty state this button sends message 777 to the owner's handler for the nearby
		// list, and opens the nearby-people screen for the followed list.
		inviteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type == 1){
                    handler.obtainMessage(777).sendToTarget();
				}else if(type == 2){
					Intent toIntent = new Intent(activity, NearPeopleActivity.class);
					activity.startActivity(toIntent);
				}
			}
		});
		initListView();
		return root;
	}

    /**
     * Left empty: loads are started by the refresh callbacks and by tapping the error screen,
     * which call loadBlogs directly.
     */
    @Override
	public void loadData(boolean isFromOnCreat) {
	}

    /**
     * Page size is paddingSmall and page_no is the current state, so the first pull-down asks for
     * page 0 and two pull-ups later it asks for page 2.
     */
    public void loadBlogs(){
        String l_key = app.getCurrentUser().getKey();
        String url = "http://api.example:8082/sns/miniBlogService.jws?list3";
        String postContent = "l_key=" + l_key
                + "&longitude=" + longitude
                + "&latitude=" + latitude
                + "&page_size=" + paddingSmall
                + "&page_no=" + state;

        // The followed list needs a login key; without one it shows the loading child and sends
        // nothing, and no later step leaves that screen.
        if(type == 2)   {
            if (TextUtils.isEmpty(l_key)) {
                showLoading();
                return ;
            }
            url = "http://api.example:8082/sns/miniBlogService.jws?favoriteList";
            postContent = "l_key=" + l_key
                    + "&page_size=" + paddingSmall
                    + "&page_no=" + state;
        } 

        // Volley delivers these callbacks on the main thread, so they can touch views directly.
        Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
				// Switches back to the list before parsing; parseBlogList may still switch to the
				// empty screen if page 0 has no items.
				showContent();
				
				if (null != result) {
					showLoadResult(result, STATE_DATA);
				} else {
					showLoadResult(null, STATE_LOAD_FAILED);
				}
            }
        };

        // Any Volley error, such as a timeout or an HTTP failure, is shown as a failed load.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLoadResult(null, STATE_LOAD_FAILED);
            }
        };

        int code = HttpManage.post(activity, url, postContent, listener, errorListener);

        // A return code of 1 from HttpManage.post is treated as the request not being sent, so
        // neither listener will fire and the retry message is shown at once.
        if (code == 1) {
            showLoadResult((String)null, STATE_RETRY_LATER);
        }
    }

	/**
	 * Ends the pull-to-refresh spinner first, whatever the outcome, so the list accepts another
	 * pull after errors too.
	 */
	private void showLoadResult(String result, int state) {
		if(listView != null){
			listView.onRefreshComplete();
		}

        // The parameter named state here is the outcome code and hides the page-number field
        // inside this method.
        switch (state) {
            case STATE_DATA:
				parseBlogList(result);
                break;

            case STATE_RETRY_LATER:
                showNetworkError("检查网络后再次刷新吧", null);
                break;

            case STATE_LOAD_FAILED:
                showNetworkError("数据获取失败，请检查网络后刷新", null);
                break;

            case STATE_EMPTY:
                showEmpty();
                break;

            default:
                break;
        }
	}
	
	final void showContent() {
        // Changes the displayed child only when it differs, so repeated calls leave the current
        // screen as it is.
        if (stateFlipper.getDisplayedChild() != 0) {
            stateFlipper.setDisplayedChild(0);
        }
    }
	
	private void showEmpty() {
		if (stateFlipper.getDisplayedChild() != 1) {
            stateFlipper.setDisplayedChild(1);
        }
		// Text and button label depend on the list type; any other type keeps the layout defaults.
		if(type == 1){
			emptyText.setText(activity.getString(R.string.no_near_xxs));
			inviteButton.setText(activity.getString(R.string.addWay));;
		}else if (type == 2){
			emptyText.setText(activity.getString(R.string.no_care_xxs));
			inviteButton.setText(activity.getString(R.string.tv_care));
		}
		// When called from parseBlogList, blogs is the just-parsed empty page, so this clears the
		// rows.
		adapter.setData(blogs);
	}
	
	/**
	 * Every caller passes a null status, so the status line is hidden and only the message and
	 * toast appear.
	 */
	private void showNetworkError(String msg, String status) {
        if (stateFlipper.getDisplayedChild() != 2) {
            stateFlipper.setDisplayedChild(2);
        }

        // Re-enables the tap-to-retry target that onClick uses to reload.
        networkErrorLayout.setEnabled(true);

        // stop the loading animation
        Drawable drawable = networkErrorImage.getBackground();
        if (null != drawable && drawable instanceof AnimationDrawable) {
            AnimationDrawable aniDrawable = (AnimationDrawable) drawable;
            aniDrawable.stop();
        }
        // network error icon
        networkErrorImage.setBackgroundResource(R.drawable.icon_wifi);

        // Clears the rows so stale posts are not left under the error screen after a later switch
        // back.
        adapter.setData(null);
        
        if (!TextUtils.isEmpty(msg)) {
            networkErrorMsg.setText(msg);
        }

        // A non-empty status is shown above the message; an empty or null one hides it.
        if (!TextUtils.isEmpty(status)) {
            networkErrorStatus.setText(status);
            networkErrorStatus.setVisibility(View.VISIBLE);
        } else {
            networkErrorStatus.setVisibility(View.GONE);
        }
        
        // Shows the same message as a short toast as well as on the error screen.
        T.showShort(activity, msg);
    }
	
	private void showLoading() {
		// Used only when the followed list has no login key.
		if (stateFlipper.getDisplayedChild() != 3) {
            stateFlipper.setDisplayedChild(3);
        }
	}
	
	@SuppressWarnings("unchecked")
	private void initListView(){
		adapter = new MyAdapter();
		listView.setPullLoadEnabled(true);
		((ListView)listView.getRefreshableView()).setAdapter(adapter);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resets the page number to the first page, so parseBlogList replaces the rows
				// instead of appending.
				state = STATE_DATA;
                loadBlogs();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Advances one page; if the request fails the counter is not rolled back, so the
				// next pull-up asks for the page after it.
				state = state + 1;
                loadBlogs();
			}
		});
	}
	
	/**
	 * Expects an object with error.err_code and error.err_msg and, on success, a list array;
	 * err_code 0 or 1 counts as success.
	 */
	protected void parseBlogList(String result) {

		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONObject error = jsonObject.getJSONObject("error");
			int err_code = error.getInt("err_code");
			// The list array is read only on success, so an error reply without it still reaches
			// the err_code branches.
			if (err_code == 0 || err_code == 1) {
				
				JSONArray jsonBlogs = jsonObject.getJSONArray("list");
				blogs = new ArrayList<BlogModel>();
			
				// An empty page 0 shows the empty screen; an empty later page keeps the list and
				// calls updateHasMore(0), which turns off further loading.
				if (state == STATE_DATA && jsonBlogs.length() == 0 ) {
					showEmpty();
				} else {
					showContent();
					for (int i = 0; i < jsonBlogs.length(); i++) {
						BlogModel item = new BlogModel();
						item.setDatas(jsonBlogs.getJSONObject(i));
						blogs.add(item);
					}
					// Page 0 replaces the adapter data and, for the nearby list, caches the raw
					// JSON array in preferences under near_appointment; later pages are appended.
					if(state == STATE_DATA){
						adapter.setData(blogs);
						if (this.type == 1) {
							// save near appointment 
							PreferenceUtils.putString2(activity, "near_appointment", jsonBlogs.toString());
						}
					}else{
						adapter.addData(blogs);
					}
					// Runs after the rows are replaced or appended: a full page keeps pull-up
					// enabled and a short one disables it.
					updateHasMore(jsonBlogs.length());
				}
			} else if(err_code == 4){
				// Code 4 only toasts the server's message and leaves the current rows and screen
				// as they are.
				String msg = error.getString("err_msg");
				T.showShortToast(activity, msg);
			}else {
				// Any other code shows the failed-load screen.
				showLoadResult((String) null, STATE_LOAD_FAILED);
			}
			
		} catch (JSONException e) {
			// Malformed JSON is only logged; the spinner was already stopped in showLoadResult.
			LogUtil.e(this.getClass().getSimpleName(), e.getMessage());
		}
	}
	
    /**
     * Rows come from the inherited dataList, which setData replaces and addData extends, and rows
     * are drawn through getItemView.
     */
    public class MyAdapter extends CommonListAdapter {
    	
	    private LayoutInflater inflater = null;
	    private BitmapManage bitmapManage;
	    /**
	     * Replaced each time a row is bound, so it refers only to the adapter of the last bound
	     * row.
	     */
	    MyGridAdapter gridAdapter;
	    
	    public MyAdapter() {
	    	inflater = LayoutInflater.from(activity);
	    	bitmapManage = BitmapManage.getInstance(activity);
	    }

	    /**
	     * Caches the row's child views in the row's tag so recycled rows skip findViewById.
	     */
	    class ViewHolder {
			RoundAngleImageView avatar;
	        TextView nameText;
	        TextView boyAgeText;
	        TextView girlAgeText;
	        TextView distanceText;
	        TextView timeText;
	        TextView messageText;
	        TextView contentText;
	        TextView praiseText;
	        TextView widthText;
	        TextView commentText;
	        TextView moreText;

	        LinearLayout praiseLayout;
	        LinearLayout commentLayout;
	        LinearLayout messageLayout;
	        LinearLayout picLayout;
			ImageView praiseIcon;
	        GridView photoGrid;
	    }
	    
		/**
		 * Looks up every child view of one row once, when the row is first inflated.
		 */
		private void bindViews(ViewHolder holder, View view) {
	    	holder.avatar = (RoundAngleImageView) view.findViewById(R.id.iv_header);
	        holder.nameText = (TextView) view.findViewById(R.id.tv_name);
	        holder.boyAgeText = (TextView) view.findViewById(R.id.tv_boy_age);
	        holder.girlAgeText = (TextView) view.findViewById(R.id.tv_girl_age);
	        holder.contentText = (TextView) view.findViewById(R.id.tv_content);
	        holder.commentText = (TextView) view.findViewById(R.id.tv_comment);
	        holder.widthText = (TextView) view.findViewById(R.id.tv_width);
	        holder.distanceText = (TextView) view.findViewById(R.id.tv_distance);
	        holder.timeText = (TextView) view.findViewById(R.id.tv_time);
	        holder.praiseText = (TextView) view.findViewById(R.id.tv_praise);
	        holder.praiseLayout = (LinearLayout) view.findViewById(R.id.ll_praise);
	        holder.commentLayout = (LinearLayout) view.findViewById(R.id.ll_comment);
	        holder.messageLayout = (LinearLayout) view.findViewById(R.id.ll_message);
	        holder.messageText = (TextView) view.findViewById(R.id.tv_message);
	        holder.picLayout = (LinearLayout) view.findViewById(R.id.ll_pic_xxs);
	        holder.moreText = (TextView) view.findViewById(R.id.tv_more);
	        holder.praiseIcon = (ImageView) view.findViewById(R.id.iv_praise);
	        holder.photoGrid = (GridView) view.findViewById(R.id.gv_photos);
		}
	    
		@Override
		public View getItemView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
	        // A new row is inflated and bound once; a recycled row reuses its holder but has its
	        // images removed, because addImage appends views and old images would otherwise pile
	        // up.
	        if (convertView == null) {
	            holder = new ViewHolder();

	            convertView = inflater.inflate(R.layout.item_list_xxs, parent, false);
	            bindViews(holder, convertView);

	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	            holder.picLayout.removeAllViews();
	        }

	        final BlogModel model = (BlogModel) dataList.get(position);
	        // A failure while binding is printed and the row is still returned, possibly showing
	        // values from its previous post.
	        try {
	            bindItem(model, holder, position);
	        } catch (Exception e) {
				e.printStackTrace();
			}
	        convertView.setBackgroundResource(R.drawable.selector_layout_white_transparent10_round5dp);
	        // Opens the detail screen for a result with comment=false, after recording the
	        // position so onActivityResult can update this row.
	        convertView.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	Intent intent = new Intent(activity , XxsDetailActivity.class);
	            	Bundle bundle = new Bundle();
	            	bundle.putSerializable("blog", model);
	            	intent.putExtras(bundle);
	            	intent.putExtra("comment", false);
	            	currentPosition = position;
	            	L.info("===========>当前位置为："+ currentPosition);
	            	activity.startActivityForResult(intent, REQUEST_BLOG_DETAIL);
	            }
	        });
	        return convertView;
		}
		
		/**
		 * When owner is null, the avatar, name, age and distance views keep whatever a recycled
		 * row showed before.
		 */
		private void bindItem(final BlogModel model, final ViewHolder holder, final int position) {
			final UserModel owner = model.getOwner();
			
			if(owner != null){
				// Prefers the 200_200 compressed photo path and falls back to the full photo path
				// when that is empty; the tag records the full URL for the image.
				String photoUrl = owner.getUserPhotoCompression().get("200_200");
				if(TextUtils.isEmpty(photoUrl)){
					photoUrl = owner.getUserPhoto();
				}
				holder.avatar.setTag("http://img.example" + photoUrl);
				
				holder.nameText.setText(owner.getFullName());
				// Gender "1" shows the age in the boy label; any other value, including null, uses
				// the girl label.
				if("1".equals(owner.getGender())){
					FileUtils.showCachedImage(holder.avatar, "http://img.example" + photoUrl);
					holder.boyAgeText.setVisibility(View.VISIBLE);
					holder.girlAgeText.setVisibility(View.GONE);
					holder.boyAgeText.setText(owner.getAge());
				}else{
					FileUtils.showCachedImage(holder.avatar, "http://img.example" + photoUrl);
					holder.boyAgeText.setVisibility(View.GONE);
					holder.girlAgeText.setVisibility(View.VISIBLE);
					holder.girlAgeText.setText(owner.getAge());
				}
				
				// Distances below 1.0 are shown in whole metres, e.g. 0.352 gives
				// Math.round(352.0) = 352, shown as "352m"; 1.0 and above use the format_distance
				// string.
				float distance = StringUtil.parseFloatSafe(owner.getDistance());
				if(distance < 1.0){
					holder.distanceText.setText(Math.round(distance * 1000) + "m");
				}else {
					holder.distanceText.setText(activity.getString(R.string.format_distance, distance));
				}
			}
			
			if(!TextUtils.isEmpty(model.getTimeDistance())){
				holder.timeText.setText(model.getTimeDistance());
			}else{
				holder.timeText.setText("");
			}
			
			// Hides the content text when empty but still sets it, so a recycled row never keeps
			// old text.
			if(TextUtils.isEmpty(model.content)){
				holder.contentText.setVisibility(View.GONE);
			}else{
				holder.contentText.setVisibility(View.VISIBLE);
			}
			holder.contentText.setText(model.content);

			// The list holds thumbnail paths without the host and is shared by all images in the
			// row; by the time one is tapped it holds every path, and the tap sends it with that
			// image's index.
			final List<String> imageUrls = new ArrayList<String>();
			if(model.images != null && model.images.size() > 0){
				holder.picLayout.setVisibility(View.VISIBLE);
				final int size = model.images.size();
				for(int i = 0 ; i < size ; i++){
					String thum = model.images.get(i).getImgUrl();
					String url = "http://img.example" + thum;
					imageUrls.add(thum);
					addImage(url, holder.picLayout,size, imageUrls, i);
				}
			}else{
				holder.picLayout.setVisibility(View.GONE);
			}
			
			// Shows the count with a leading space when above zero, otherwise the word for
			// comment.
			if(model.commentNum > 0)
				holder.commentText.setText(" " + model.commentNum);
			else
				holder.commentText.setText("评论");
			
			if(model.getCommendUserList() != null && model.getCommendUserList().size()>0){
				holder.photoGrid.setVisibility(View.VISIBLE);
				
				 // Nine or more praising users show a count badge instead of the spacer, e.g. 45
				 // shows " 45" and 150 shows "99+"; 1 to 8 users show the spacer, and the grid
				 // itself never shows more than eight.
				 if(model.getCommendUserList().size() > 8){
					if(model.getCommendUserList().size() > 99){
						holder.moreText.setText("99+");
					}else{
						holder.moreText.setText(" " + model.getCommendUserList().size());
					}
					holder.moreText.setVisibility(View.VISIBLE);
					holder.widthText.setVisibility(View.GONE);
				}else{
					holder.moreText.setVisibility(View.GONE);
					holder.widthText.setVisibility(View.VISIBLE);
				}
			}else{
				 holder.moreText.setVisibility(View.GONE);
				 holder.widthText.setVisibility(View.GONE);
				 holder.photoGrid.setVisibility(View.GONE);
			}
			
			// Captured at bind time and passed to commend, where it chooses between adding and
			// cancelling the praise.
			final boolean hasCommend = model.hasCommend;
			if (!hasCommend) {
				holder.praiseText.setText("赞");
				holder.praiseText.setTextColor(activity.getResources().getColor(R.color.C11));
				holder.praiseIcon.setImageResource(R.drawable.yh_bt_icon_praise_nor);
			} else {
				holder.praiseText.setText("已赞");
				holder.praiseText.setTextColor(activity.getResources().getColor(R.color.C5_1));
				holder.praiseIcon.setImageResource(R.drawable.yh_bt_icon_praise_hl);
			}

			// The grid adapter keeps the model's own list, so in-place changes from commend or
			// onActivityResult appear on the next bind.
			gridAdapter = new MyGridAdapter(activity, model.getCommendUserList());
			holder.photoGrid.setAdapter(gridAdapter);
			
			// On the current user's own post the message button becomes share; on anyone else's it
			// opens a private chat.
			if(owner != null && app.getCurrentUser().getId().equals(owner.getId())){
				holder.messageText.setText("分享");
				Drawable drawable= activity.getResources().getDrawable(R.drawable.yh_bt_icon_share_nor);
		        // setCompoundDrawables draws only within the drawable's bounds, so they are set to
		        // its intrinsic minimum size first.
		        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.messageText.setCompoundDrawables(drawable, null, null, null);
			}else{
				holder.messageText.setText("私信");
				Drawable drawable= activity.getResources().getDrawable(R.drawable.yh_bt_icon_envelope_nor);
		        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.messageText.setCompoundDrawables(drawable, null, null, null);
			}

			// Opens the profile screen with the owner; owner may be null if the post had none.
			holder.avatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, PersonNewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("owner", owner);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			});
			
			// The count badge opens the list of users who praised this post, passing type 3, the
			// post id and isLook=true.
			holder.moreText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent photoIntent = new Intent(activity, AppointPeopleActivity.class);
					photoIntent.putExtra("type", 3);
					photoIntent.putExtra("blogId", model.id);
					photoIntent.putExtra("isLook", true);
					activity.startActivity(photoIntent);
				}
			});

			holder.commentLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty login key sends the user to login instead of the detail screen;
					// otherwise the detail opens with comment=true and the position is recorded.
					if(TextUtils.isEmpty(getUserModel().getKey())){
						IntentUtil.startActivityOf(activity, LoginNewActivity.class);
					}else{
						Intent intent = new Intent(activity, XxsDetailActivity.class);
		            	Bundle bundle = new Bundle();
		            	bundle.putSerializable("blog", model);
		            	intent.putExtras(bundle);
		            	intent.putExtra("comment", true);
		            	currentPosition = position;
		            	L.info("===========>当前位置为2："+ currentPosition);
		            	activity.startActivityForResult(intent, REQUEST_BLOG_DETAIL);
					}
				}
			});
			
			holder.praiseLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(TextUtils.isEmpty(getUserModel().getKey())){
						IntentUtil.startActivityOf(activity, LoginNewActivity.class);
					}else{
						// Disabled until the request finishes so repeated taps cannot send
						// overlapping toggles; every path in commend enables it again.
						holder.praiseLayout.setEnabled(false);
						commend(model.id, holder, hasCommend, position);
					}
				}
			});
			
			holder.messageLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a login key this goes to login; with no owner, a logged-in tap does
					// nothing.
					if(TextUtils.isEmpty(getUserModel().getKey())){
						IntentUtil.startActivityOf(activity, LoginNewActivity.class);
					}else if(owner != null){
						if(app.getCurrentUser().getId().equals(owner.getId())){
							shareBlog(model);
						}else{
							openChat(owner);
						}
					}
				}
			});
		}
		
		/**
		 * Uses the first image's 640_0 compressed path when there are images; the share helper is
		 * kept in a field of the page and shareAll is called on it.
		 */
		private void shareBlog(BlogModel model){
			{
				SocialShareContent content = new SocialShareContent();
				if(model.images != null && model.images.size() > 0){
					// With no image, content has no image URL set.
					content.setImageUrl("http://img.example" + model.images.get(0).getCompressionImgUrl().get("640_0"));
					Log.i("url", "http://img.example" + model.images.get(0).getCompressionImgUrl().get("640_0"));
				}
		        content.setTargetUrl("搭一程新鲜事分享");
		        content.setTitle("关注新鲜事("+ model.content +")");
		        content.setContent("http://share.example/services/pai/?id=" + model.id);
		        shareHelper = new SocialShareUMeng((BaseActivity)activity, content);
			}
			shareHelper.shareAll();
		}
		
		private void openChat(UserModel owner){
			String chatNo = owner.getLoginName();
			String otherName = owner.getFullName();
			ChatActivity.start(activity, chatNo, otherName);
		}

		/**
		 * Adds one square thumbnail to the row's picture strip, sized to fit three per line.
		 */
		private void addImage(String imgUrl,
				LinearLayout linearLayout, int total, final List<String> imageUrls, final int index) {
			// Side = (screen width - 44dp) / 3, rounded; e.g. a 1080 px screen at density 3 gives
			// (1080 - 132) / 3 = 316 px.
			int width = (int) (((DeviceUtil.getScreenWidth(activity) - DeviceUtil.dpToPx(activity, 44)) / 3) + 0.5f);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, width);
			int childCount = linearLayout.getChildCount();
			// Counts children before this view is added, so the third image (childCount 2) has no
			// right margin and the others get 10 px.
			param.setMargins(0, 0, childCount == 2 ? 0 : 10, 0);
			// With exactly three images each gets equal weight so the row fills the width.
			if (total == 3) {
				param.weight = 1.0f;
			}
			ImageView img = new ImageView(activity);
			img.setScaleType(ScaleType.CENTER_CROP);
			FileUtils.showImage(img, imgUrl, FileUtils.createDisplayOptions(R.drawable.moren_pic_300_300));
			linearLayout.addView(img, param);
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends message 111 to the owner's handler with this index in both arguments
					// and the row's path list as the object.
					handler.obtainMessage(111, index ,index,imageUrls).sendToTarget();
				}
			});
		}
		
		
		 /**
		    * 点赞
		    * @param blogId 赞对象Id
		    */
		   protected void commend(String blogId ,final ViewHolder holder, final boolean hasComend, final int position) {
			   // The reply is applied to the live item at position in dataList rather than the
			   // captured model; a failure enables the button again and shows a toast.
			   Response.Listener<String> listener = new Response.Listener<String>() {

		           @Override
		           public void onResponse(String result) {
				        if (null != result) {
		                try {
		                	JSONObject jsonObject = new JSONObject(result);
		                    JSONObject error = jsonObject.getJSONObject("error");
		                    int err_code = error.getInt("err_code");
		                    String msg = error.getString("err_msg");
		                    // 调用成功还是失败
		                    if (err_code == 0 || err_code == 1) {
		                    	// A removal relies on UserModel equality to find the current user;
		                    	// on add, the user goes to the front so the grid shows them first.
		                    	if(hasComend){
		                    		((BlogModel) dataList.get(position)).hasCommend = false;
		                    		removeCommend(currentUser, ((BlogModel) dataList.get(position)).getCommendUserList());
		                    	}else{
			                    	((BlogModel) dataList.get(position)).hasCommend = true;
			                    	((BlogModel) dataList.get(position)).getCommendUserList().add(0, currentUser);
			                    	addCommend(currentUser, ((BlogModel) dataList.get(position)).getCommendUserList());
		                    	}
		                    	// Plays the shared scale animation on this row's icon, enables the
		                    	// button again, then rebinds the rows so the text, icon and grid
		                    	// reflect the new state.
		                    	holder.praiseIcon.startAnimation(likeAnimation);
		                    	holder.praiseLayout.setEnabled(true);
		                    	adapter.setData(dataList);
		                    } else {
		                    	// Server-side failure: the button is enabled again and err_msg is
		                    	// shown unchanged.
		                    	holder.praiseLayout.setEnabled(true);
		                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
		                    }
		                } catch (JSONException e) {
		                	holder.praiseLayout.setEnabled(true);
		                	Toast.makeText(activity, "数据获取失败，请检查网络后刷新", Toast.LENGTH_SHORT).show();
		                }
			        } else {
			        	holder.praiseLayout.setEnabled(true);
			        	Toast.makeText(activity, "数据获取失败，请检查网络后刷新", Toast.LENGTH_SHORT).show();
			        }
		           }
		       };

		       Response.ErrorListener errorListener = new Response.ErrorListener() {

		            @Override
		            public void onErrorResponse(VolleyError error) {
		            	Toast.makeText(activity, "数据获取失败，请检查网络后刷新", Toast.LENGTH_SHORT).show();
		            	holder.praiseLayout.setEnabled(true);
		            }
		        };

		        // action=0 cancels an existing praise and action=1 adds one, chosen from the
		        // bind-time hasComend flag.
		        String url = "http://api.example:8082/sns/miniBlogService.jws?commend";
		        String postContent = "blogId=" + blogId +
		        		"&l_key=" + app.getCurrentUser().getKey() + 
		        		"&action=" + (hasComend ? 0 : 1);
		        
		        int code = HttpManage.post(activity, url, postContent, listener, errorListener);

		        // A return code of 1 from HttpManage.post means neither listener will run, so the
		        // button must be enabled here or it would stay disabled.
		        if (code == 1) {
		        	Toast.makeText(activity, "数据获取失败，请检查网络后刷新", Toast.LENGTH_SHORT).show();
		        	holder.praiseLayout.setEnabled(true);
		        }
		   }
		   
		   /**
		    * Removes one matching entry found through equals; nothing changes if the user is
		    * absent.
		    */
		   public void removeCommend(UserModel userModel,List<UserModel> list){
			   if(list.contains(userModel))
				   list.remove(userModel);
		   }
		   
		   /**
		    * Adds the user at the front only if no equal entry is present, so repeated calls do
		    * not duplicate it.
		    */
		   public void addCommend(UserModel userModel,List<UserModel> list){
			   if(!list.contains(userModel))
				   list.add(0,userModel);
		   }
	}
    
    
    /**
     * Grid of praising users' avatars; the context must be an Activity because the constructor
     * casts it to get the screen width.
     */
    class MyGridAdapter extends BaseAdapter{
    	
    	Context context;
    	private LayoutInflater inflater;
    	private List<UserModel> users = new ArrayList<UserModel>();
    	private int itemSize;
    	
		public MyGridAdapter(Context context, List<UserModel> users){
			this.context = context;
			int width = DeviceUtil.getScreenWidth((Activity)context );
			// Cell size = (screen width - 100dp) / 8 in integer division, e.g. 1080 px at density
			// 3 gives (1080 - 300) / 8 = 97 px.
			itemSize = (int) (width - DeviceUtil.dpToPx(context, 100))/8;
			inflater = LayoutInflater.from(context);
			setUsers(users);
		}
		
		/**
		 * Keeps the caller's list by reference; null becomes an empty list so getCount can return
		 * 0.
		 */
		public void setUsers(List<UserModel> users) {
			if(users != null){
				this.users = users;
			}else {
				this.users = new ArrayList<UserModel>();
			}
		}

		@Override
		public int getCount() {
			// Caps the grid at eight cells: 5 users show 5, and 9 or more show 8.
			return users.size() < 9 ? users.size() : 8;
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			ViewHolder holder;
			// Height is forced to itemSize once, when the cell is first inflated; recycled cells
			// keep it.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_appoint_grid, null);
				holder.avatar = (RoundAngleImageView) convertView.findViewById(R.id.iv_header);
				// Assumes the avatar's parent in the cell layout is a LinearLayout, since the
				// params are cast to that type.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.avatar.getLayoutParams();
				params.height = itemSize;
				holder.avatar.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final UserModel item = (UserModel) getItem(position);
			
			// Null entries get no image, but the click listener is still set and passes null as
			// the owner.
			if(item != null){
				try {
					String imageUrl = item.getUserPhotoCompression().get("100_100");
					if(TextUtils.isEmpty(imageUrl)){
						imageUrl = item.getUserPhoto();
					}
					holder.avatar.setTag("http://img.example" + imageUrl);				
					if("1".equals(item.getGender())){
						FileUtils.showImage(holder.avatar, "http://img.example" + imageUrl, FileUtils.createDisplayOptions(R.drawable.default_avatar_boy));
					}else{
						FileUtils.showImage(holder.avatar, "http://img.example" + imageUrl, FileUtils.createDisplayOptions(R.drawable.default_avatar_girl));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Tapping a cell opens that user's profile with the entry passed as owner.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, PersonNewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("owner", item);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			return convertView;
		}
		
		class ViewHolder{
			RoundAngleImageView avatar;
		}
    	
    }
    
    @Override
	public void onClick(View v) {
		// Dispatches clicks for the register, login and network-error views, which createView
		// routes to this page.
		switch (v.getId()) {
        case R.id.btn_reg:
        	Intent registerIntent = new Intent(activity, RegisterNew1Activity.class);
 			activity.startActivity(registerIntent);
            break;
        case R.id.btn_login:
        	Intent loginIntent = new Intent(activity, LoginNewActivity.class);
 			activity.startActivity(loginIntent);
            break;
        // Tapping the error screen hides the status, switches the screen to its loading look, then
        // reloads the current page number.
        case R.id.ll_network_error_root:
        	networkErrorStatus.setVisibility(View.GONE);
	    	DialogUtil.showLoadingState((LinearLayout)networkErrorLayout, networkErrorMsg, networkErrorImage);
	    	loadBlogs();
	    	break;

        default:
            break;
		}
        
    }

	/**
	 * A page with fewer than paddingSmall items is treated as the last, e.g. with a page size of
	 * 10, a page of 7 disables pull-up and a page of 10 keeps it.
	 */
	public void updateHasMore(int number){
		if(number < paddingSmall){
			listView.setHasMoreData(false);
		}else{
			listView.setHasMoreData(true);
		}
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Ignores results without data, such as the detail screen closing without setting a
        // result.
        if (data == null)
            return;

        // Relies on currentPosition still pointing at the same item; a refresh in between could
        // make it refer to a different post.
        if (requestCode == REQUEST_BLOG_DETAIL
                && resultCode == RESULT_BLOG_UPDATED) {
            BlogModel model = (BlogModel)adapter.getItem(currentPosition);
            // Missing extras default to 0 comments and not praised.
            int commentNum = data.getIntExtra(EXTRA_COMMENT_NUM, 0);
            model.setCommentNum("" + commentNum);
            model.hasCommend = data.getBooleanExtra(EXTRA_PRAISE_NUM, false);
            List<UserModel> commendUserList = model.getCommendUserList();
            // Not praised removes the current user from the praise list; praised adds them at the
            // front only when absent and the list exists.
            if (!model.hasCommend) {
                adapter.removeCommend(currentUser, commendUserList);
            } else if (commendUserList != null) {
                if (!commendUserList.contains(currentUser))
                    commendUserList.add(0, currentUser);
            }

            // Rebinds the visible rows so the new comment count, praise state and avatar grid
            // appear.
            adapter.notifyDataSetChanged();

        }
    }
}
