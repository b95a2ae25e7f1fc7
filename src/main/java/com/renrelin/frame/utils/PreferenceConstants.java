/*
 * Holds the key names that callers pass to PreferenceUtils. Several are reset by
 * PreferenceUtils.clearUserData: KEY_HOME, KEY_COMPANY and KEY_ACTIVITY_ALL2 are overwritten with
 * empty strings and KEY_MY_SCORE with 0, so those keys stay present after a reset.
 */
package com.renrelin.frame.utils;

/**
 * @ClassName: PreferenceConstants
 * @Description:首选项常量类
 * 
 */
public class PreferenceConstants {

	public static final String KEY_ID = "id";

	public static final String KEY_LOGIN_NAME = "loginname";

	public static final String KEY_KEY = "key";

	/**
	 * 密码
	 */
	public static final String KEY_LOGIN_PASSWORD = "loginPassword";

	public static final String KEY_IS_LOGIN_OUT = "isLoginOut";

	/**
	 * 家直密钥
	 */
	public static final String KEY_HOME = "home";
	
	/**
	 * 同事直播密钥
	 */
	public static final String KEY_COMPANY = "company";

	public static final String KEY_USER = "USER";

	public static final String KEY_FIND_ALL_ACTIVITY = "find_all_activity";

	/**
	 * 附近直播列表 密钥
	 */
	public static final String KEY_NEAR_LIST_MAIN = "nearList_main";
	
	/** 已经报名和收藏的列表 */
	public static final String KEY_ACTIVITY_ALL2 = "activity_all2";

	public static final String KEY_LKEY = "LKEY";

	public static final String KEY_TOKEN = "TOKEN";

	/**
	 * 分享照片密钥
	 */
	public static final String KEY_SHARE_PHOTOES_ME = "share_photoes_me";

	/**
	 * 我的积分密钥
	 */
	public static final String KEY_MY_SCORE = "myscore";

	/**
	 * 商品列表密钥
	 */
	public static final String KEY_GOODS_LIST = "goodslist";

	/**
	 * 轨迹密钥
	 */
	public static final String KEY_ROUTE = "route";
	
	/**
	 * 回看列表密钥
	 */
	public static final String KEY_LOOK_LIST = "look_list";

	public static final String KEY_NEAR_LIST = "near_list";

	/** 搜索记录key */
	public static final String KEY_SEARCH_RECORD = "search_record";
	
	/** 来源信息key */
	public static final String KEY_SOURCE_INFO = "source_info";

}
