/*
 * Background service that fetches the user's friend list and the details of every chat group. It
 * saves each one as a contact through UserDao and into the application-wide CustomApplication
 * state. Friend and group loads run in parallel as independent HTTP requests, and each is retried
 * on error a bounded number of times. Only the friend-list path sets loadDone, so the service
 * stops itself once that list is saved or its retries run out, whatever group loads are still
 * pending.
 */
package com.altavio.services;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.IBinder;

import com.renrelin.frame.utils.LogUtil;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.zalnovia.db.UserDao;
import com.zalnovia.domain.User;
import com.altavio.components.CustomApplication;
import com.altavio.models.FriendModel;
import com.altavio.models.GroupModel;
import com.altavio.utils.httphelper.GetListHelper;
import com.altavio.utils.httphelper.GetModelHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainLoadService extends Service
{
	public MainLoadService()
	{

	}

	private String userKey;

	/**
	 * Set once the friend list is saved or abandoned; stopServiceIfDone checks it.
	 */
	boolean loadDone=false;
	/**
	 * Counts friend-list requests; loadFriendList checks and bumps it, and nothing here resets it.
	 */
	private int retryCount=0;
	/**
	 * Retry counts are kept per group ID, so one failing group does not use up another group's
	 * attempts.
	 */
	private Map<String, Integer> groupRetryCounts=new HashMap<String, Integer>();

	private GetListHelper<FriendModel> friendListHelper=new GetListHelper<FriendModel>(this,FriendModel.class) {
		@Override
		public void onListLoaded(ArrayList<FriendModel> friendList, JSONObject resultJSON) {
			UserDao userDao = new UserDao(MainLoadService.this.getApplicationContext());

			// Keyed by login name, so a repeated login name keeps the last friend in the map.
			Map<String, FriendModel> datas = new HashMap<String, FriendModel>();
			for(FriendModel fm:friendList){
				User user=new User();
				user.setUsername(fm.getUser().getLoginName());
				user.setNick(fm.getUser().getFullName());
				user.setAvatar(fm.getUser().getUserAvatar("200_200"));
				user.setUserId(fm.getUser().getId());
				user.setInfoTime("" + CustomApplication.getInstance().getUserModel().getMyInfoTime());

				userDao.saveContact(user);

				datas.put(fm.getUser().getLoginName(),fm);
			}
			CustomApplication.getInstance().setFriends(datas);

			loadDone=true;
			stopServiceIfDone();
		}

		@Override
		public void onError(String message) {
			// Each error re-enters loadFriendList, which enforces the retry limit.
			loadFriendList();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The key must be read before loadFriendList runs, because it goes into the request query.
		userKey= CustomApplication.getInstance().getUserModel().getKey();

		loadFriendList();
		loadAllGroups();

		return super.onStartCommand(intent, flags, startId);
	}

	private void loadGroup(final String groupId){
		GetModelHelper<GroupModel> getGroupDetailHelper = new GetModelHelper<GroupModel>(MainLoadService.this,GroupModel.class) {
			@Override
			public void onModelLoaded(GroupModel obj, JSONObject resultJSON) {
				UserDao userDao = new UserDao(context);
				ContentResolver contentResolver = context.getContentResolver();

				User user = new User();
				user.setUsername(groupId);
				user.setNick(obj.name);
				user.setAvatar(obj.images.get("0_300"));
				user.setUserId(obj.activityId);
				user.setInfoTime("" + CustomApplication.getInstance().getUserModel().getMyInfoTime());
				userDao.saveContactByResolver(contentResolver, user);
				CustomApplication.getInstance().addHxContact(user);

				CustomApplication.getInstance().addGroup(obj);
			}

			@Override
			public void onError(String message) {
				Integer count = groupRetryCounts.get(groupId);
				// The first error stores 1; once next reaches 6 the group is logged and dropped,
				// which allows one request plus five retries.
				int next = count == null ? 1 : count + 1;
				if(next > 5) {
					LogUtil.error("HCService", "MainLoadService.loadGroup failed: " + groupId + " " + message);
				}else{
					groupRetryCounts.put(groupId, next);
					loadGroup(groupId);
				}
			}
		};

		String url = "http://app.service.example:8082/easemob/chatGroupsService.jws?chatGroups";
		String params = "groupId="+groupId;
		getGroupDetailHelper.postRequest(url,params);
	}

	private void loadAllGroups()
	{
		List<EMGroup> grouplist=new ArrayList<EMGroup>();
		// Copies the SDK's current group list, then requests details for each group ID in turn.
		grouplist.addAll(EMGroupManager.getInstance().getAllGroups());
		for(EMGroup emGroupModel:grouplist){
			String groupId = emGroupModel.getGroupId();
			loadGroup(groupId);
		}
	}

	final void loadFriendList(){
		// retryCount climbs from 1 to 6 over six requests; a seventh call finds it above 5 and
		// finishes without data.
		if(retryCount>5) {
			loadDone = true;
			stopServiceIfDone();
		}else{
			retryCount++;
			String url = "http://app.service.example:8082/user/favoriteService.jws?myFriendList2";
			String query="l_key=" + userKey;
			friendListHelper.postRequest(url, query);
		}
	}

	final void stopServiceIfDone(){
		if(loadDone){
			stopSelf();

			LogUtil.error("HCService", "-----MainLoadService.stopSelf()==========>");
		}
	}
}
