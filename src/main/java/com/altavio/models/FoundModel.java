/*
 * Carries the discovery screen's latest content: a list of blog posts, a list of recommended users
 * and one activity, each parsed from a raw string. The two list setters follow one pattern. Before
 * their setters run, both list getters return a new empty list instead of null.
 */
package com.altavio.models;

import com.renrelin.frame.models.AbsModel;
import com.renrelin.frame.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 发现界面最新上线模块。</br>
 * 活动信息、推荐用户、微博信息(动态)。</br>
 *
 */
@Deprecated
public class FoundModel extends AbsModel implements Serializable {
    private static final long serialVersionUID = -3845541243417586054L;
    private List<BlogModel> miniBlog; // 微博信息
	private List<UserModel> memberUser; // 推荐用户
	private ActivitiesModel activity; // 活动信息

	/**
	 * The cast holds because setMiniBlog only ever assigns an ArrayList; once set, the stored list
	 * itself is returned.
	 */
	public List<BlogModel> getMiniBlog() {
		return miniBlog==null?new ArrayList<BlogModel>():(ArrayList<BlogModel>)miniBlog;
	}
	/**
	 * Resets to an empty list, then turns each JSON object into a BlogModel. An unparsable string
	 * gives an empty list, and elements that are not objects are skipped.
	 */
	public void setMiniBlog(String str) {
	    this.miniBlog = new ArrayList<BlogModel>();
	    if(!StringUtil.isEmpty(str)){
	        JSONArray array = null;
	        try {
	            array = new JSONArray(str);
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	        if (array != null) {
	            for (int i = 0; i < array.length(); i++) {
	                BlogModel model = new BlogModel();
	                try {
	                    model.setDatas(array.getJSONObject(i));
	                    this.miniBlog.add(model);
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
	    }
	}
	public List<UserModel> getMemberUser() {
		return memberUser==null?new ArrayList<UserModel>():(ArrayList<UserModel>)memberUser;
	}
	/**
	 * Same pattern as setMiniBlog, building UserModel entries and skipping elements that are not
	 * JSON objects.
	 */
	public void setMemberUser(String str) {
	    this.memberUser = new ArrayList<UserModel>();
        if(!StringUtil.isEmpty(str)){
            JSONArray array = null;
            try {
                array = new JSONArray(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    UserModel model = new UserModel();
                    try {
                        model.setDatas(array.getJSONObject(i));
                        this.memberUser.add(model);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
	}
	public ActivitiesModel getActivity() {
		return activity;
	}
	/**
	 * Each call replaces activity with a new ActivitiesModel filled from the raw string;
	 * getActivity returns null until then.
	 */
	public void setActivity(String act) {
	    this.activity = new ActivitiesModel();
		this.activity.setDatas(act);
	}

}
