/*
 * Resolves chat ids to display data. Each record is looked up in the application's in-memory
 * contact map, then in the local database, and fetched from the server when it is still missing or
 * has no avatar. Fetches run asynchronously through GetModelHelper. A successful fetch is saved
 * with UserDao and added to the contact map, so later lookups find it. Four static lists track
 * requests in flight and ids waiting for a slot, and each finished request starts the next waiting
 * id.
 */
package com.zalnovia.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.renrelin.frame.utils.LogUtil;
import com.zalnovia.db.UserDao;
import com.zalnovia.domain.User;
import com.altavio.R;
import com.altavio.components.CustomApplication;
import com.altavio.models.GroupModel;
import com.altavio.models.UserModel;
import com.altavio.utils.httphelper.GetModelHelper;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class UserUtils {

	public static final String userType = "user";
	public static final String groupType = "group";
	// 存放需要重试的请求
	static List<String> retryGroupIds = new ArrayList<>();
	/**
	 * Pending lists hold ids whose request is in flight. Retry lists hold ids that are waiting,
	 * either because too many requests were pending or because the server answered for a different
	 * id.
	 */
	static List<String> pendingGroupIds = new ArrayList<>();
	static List<String> retryUserNames = new ArrayList<>();
	static List<String> pendingUserNames = new ArrayList<>();

	/**
	 * 根据username获取相应user，本地没有时从服务器拉取
	 * 
	 * @param data data[0]为username，data[1]为类型（可选）
	 * @return
	 */
	public static User getUser(Context context, final String... data) {
		boolean isUser = true;
		// With one argument the id is treated as a user. With two, any type other than userType is
		// fetched as a group.
		if (data.length >= 2) {
			isUser = TextUtils.equals(userType, data[1]);
		}
		final String key = data[0];
		User info = CustomApplication.getInstance().getHxContacts().get(key);
		// A memory hit without an avatar path still falls back to the database. A database record
		// is cached in memory only when it has an avatar path.
		if (info == null || TextUtils.isEmpty(info.getAvatarPath())) {
			info = new UserDao(context).getUser(key);
			if(info != null && !TextUtils.isEmpty(info.getAvatarPath())){
				CustomApplication.getInstance().getHxContacts().put(key, info);
			}
		}
		
		// Missing data only starts a background fetch. This call returns the null or incomplete
		// record now, and the fetched record is found on a later call.
		if(info == null || TextUtils.isEmpty(info.getAvatarPath())){
			if(isUser){
				fetchUser(context, key);
			}else{
				fetchGroup(context, key);
			}
		}else{
			LogUtil.debug("HC_IM", "----UserUtils---获取到数据："+info.toString());
		}
		return info;
	}
	
	public static String getDisplayName(Context context, String key){
		User user = CustomApplication.getInstance().getHxContacts().get(key);
		if(user == null){
			user = new UserDao(context).getUser(key);
			if(user != null){
				CustomApplication.getInstance().getHxContacts().put(key, user);
			}
		}
		
	    // Falls back to the id itself when there is no record or no nickname.
	    String displayName = user != null ? user.getNick() : null;
	    return TextUtils.isEmpty(displayName) ? key : displayName;
	}
	
	public static String getAvatar(Context context, String key) {
        User user = CustomApplication.getInstance().getHxContacts().get(key);
        if (user == null) {
            user = new UserDao(context).getUser(key);
            if(user != null){
            	CustomApplication.getInstance().getHxContacts().put(key, user);
            }
        }
        
        return (user!=null ? user.getAvatarUrl() : null);
    }

    public static void loadAvatar(Context context, String hxid, ImageView view){
		User user = getUser(context, hxid);
		if(user != null){
			Picasso
			.with(context)
			.load("http://images.app.example"+user.getAvatarPath())
			.placeholder(R.drawable.mini_avatar_shadow)
			.into(view);
		}else{
			Picasso
			.with(context)
			.load(R.drawable.mini_avatar_shadow)
			.into(view);
		}
		
	}
	
    public static void loadGroupAvatar(Context context, String hxid, ImageView view){
    	GroupModel group = CustomApplication.getInstance().getGroup(hxid);
    	
		// A group cached in the application takes priority and uses its 0_300 image. Otherwise the
		// id goes through getUser as a group, which may start fetchGroup.
		if(group != null){
			Picasso
			.with(context)
			.load("http://images.app.example"+group.images.get("0_300"))
			.placeholder(R.drawable.group_icon)
			.into(view);
		}else{
			User user = getUser(context, hxid, UserUtils.groupType);
			if(user != null){
				Picasso
				.with(context)
				.load("http://images.app.example"+user.getAvatarPath())
				.placeholder(R.drawable.group_icon)
				.into(view);
			}else{
				Picasso
				.with(context)
				.load(R.drawable.group_icon)
				.into(view);
			}
		}
	}
    
    public static void fetchUser(final Context context, final String userName){
    	// With more than five names in flight, for example six, a new name is parked in the retry
    	// list instead of starting a seventh request. The contains checks keep both lists free of
    	// duplicates.
    	if(pendingUserNames.size() > 5){
    		if(!retryUserNames.contains(userName)){
    			retryUserNames.add(userName);
    		}
    		return;
    	}else{
    		if(!pendingUserNames.contains(userName)){
    			pendingUserNames.add(userName);
    		}
    	}
    	
    	new GetModelHelper<UserModel>(context, UserModel.class){
			@Override
			public void onModelLoaded(UserModel user, JSONObject result) {
				// A reply for a different login name counts as not found for this name. The name
				// leaves the pending list and is parked for retry, then the next waiting name is
				// tried.
				if(!TextUtils.equals(user.getLoginName(), userName)){
					pendingUserNames.remove(userName);
					if(!retryUserNames.contains(userName)){
						retryUserNames.add(userName);
					}
					retryUserFetches(context);
				}else{
					UserDao dao = new UserDao(context);
					ContentResolver resolver = context.getContentResolver();
	    			User mUser = new com.zalnovia.domain.User();
	    			mUser.setUsername(userName);
	    			mUser.setNick(user.getFullName());
	    			String avatar = user.getUserPhotoCompression().get("200_200");
	    			// Prefers the 200_200 compressed photo and falls back to the original photo
	    			// when that entry is empty or missing.
	    			mUser.setAvatar(TextUtils.isEmpty(avatar)?user.getUserPhoto():avatar);
	    			mUser.setRemoteId(user.getId());
	    			mUser.setInfoTime(""+CustomApplication.getInstance().getUserModel().getMyInfoTime());
	    			dao.saveUser(resolver, mUser);
	    			
	    			CustomApplication.getInstance().addHxContact(mUser);
	    			pendingUserNames.remove(userName);
	    			retryUserNames.remove(userName);
	    			retryUserFetches(context);
				}
				
			}

			@Override
			public void onFailure(String error) {
				// A failed user fetch frees its slot and starts the next waiting name. The failed
				// name is not queued again.
				pendingUserNames.remove(userName);
				retryUserFetches(context);
			}
		}.postRequest("http://api.app.example:8082/user/userService.jws?searchByLoginName", "loginName="+userName+"&l_key="+CustomApplication.getInstance().getUserModel().getKey());
    }
    
    public static void fetchGroup(final Context context, final String groupId){
    	// 同时进行的请求超过5个时先保存groupid，待前面的请求结束后再依次请求
    	if(pendingGroupIds.size() > 5){
    		if(!retryGroupIds.contains(groupId)){
    			retryGroupIds.add(groupId);
    		}
    		return;
    	}else{
    		if(!pendingGroupIds.contains(groupId)){
    			pendingGroupIds.add(groupId);
    		}
    	}
    	
    	new GetModelHelper<GroupModel>(context, GroupModel.class){

			@Override
			public void onModelLoaded(GroupModel group, JSONObject result) {
				if(!TextUtils.equals(group.groupId, groupId)){
					pendingGroupIds.remove(groupId);
					if(!retryGroupIds.contains(groupId)){
						retryGroupIds.add(groupId);
					}
					retryGroupFetches(context);
				}else{
	    			UserDao dao = new UserDao(context);
	    			ContentResolver resolver = context.getContentResolver();
	    			User user = new com.zalnovia.domain.User();
	    			user.setUsername(groupId);
	    			user.setNick(group.name);
	    			// The group record uses the 100_100 image as its avatar and activityId as its
	    			// remote id. The group model is also cached, which loadGroupAvatar checks
	    			// first.
	    			user.setAvatar(group.images.get("100_100"));
	    			user.setRemoteId(group.activityId);
	    			user.setInfoTime(""+CustomApplication.getInstance().getUserModel().getMyInfoTime());
	    			dao.saveUser(resolver, user);
	    			
	    			CustomApplication.getInstance().addHxContact(user);
	    			CustomApplication.getInstance().addGroup(group);
	    			pendingGroupIds.remove(groupId);
	    			retryGroupIds.remove(groupId);
	    			retryGroupFetches(context);
				}
			}

			@Override
			public void onFailure(String error) {
				pendingGroupIds.remove(groupId);
				// On failure the group id also leaves the retry list before the next waiting id
				// starts.
				retryGroupIds.remove(groupId);
				retryGroupFetches(context);
			}
		}.postRequest("http://api.app.example:8082/easemob/chatGroupsService.jws?chatGroups", "groupId="+groupId);
    }
    
    /**
     * Takes the oldest waiting id and starts it. That fetch's callback calls back here when it
     * finishes, so the waiting list drains one request per completion.
     */
    synchronized static void retryGroupFetches(final Context context){
    	if(retryGroupIds.size() > 0){
    		fetchGroup(context, retryGroupIds.remove(0));
    	}
    }
    
    synchronized static void retryUserFetches(final Context context){
    	if(retryUserNames.size() > 0){
    		fetchUser(context, retryUserNames.remove(0));
    	}
    }

	public static User getUsers(Context context, String[] data) {
		// Array form of getUser: data[0] is the id and data[1] is the optional type.
		return getUser(context, data);
	}
}
