/*
 * Endpoint addresses used by the request helpers, kept as string constants in nested classes by
 * feature area. Each address has the same scheme, host and port. A service path plus a query word
 * after `"?"` selects the server operation.
 */
package com.altavio.utils.httphelper;

/**
 * Holds only static constants. Callers pass them as the `requestUrl` argument of the helpers' post
 * methods.
 */
public final class HttpRequestUrlUtils {

	/**
	 * Endpoints for nearby users, wallet, bills, cash withdrawal, micro-blog actions, reporting
	 * and favorites. They are spread over the user, wallet, sns and ms service paths.
	 */
	public static final class User {

		/** 获取附近用户列表 */
		public final static String nearUsers = "http://api.example:8082/user/userService.jws?near";

		/** 获取钱包信息 */
		public final static String walletInfo = "http://api.example:8082/wallet/walletService.jws?getWalletInfo";

		/** 实名认证 */
		public final static String realNameAuthentication = "http://api.example:8082/wallet/walletService.jws?realNameAuthentication";

		/** 账单列表 */
		public final static String billList = "http://api.example:8082/wallet/walletService.jws?billList";

		/** 提现 */
		public final static String withdrawCash = "http://api.example:8082/wallet/walletService.jws?withdrawCash1";

		/** 获取我的微博列表 */
		public final static String myMiniBlogList = "http://api.example:8082/sns/miniBlogService.jws?mylist3";

		/** 点赞 */
		public final static String commendMiniBlog = "http://api.example:8082/sns/miniBlogService.jws?commend";

		/** 评论 */
		public final static String commentMiniBlog = "http://api.example:8082/sns/miniBlogService.jws?comment";

		/** 删除 */
		public final static String deleteMiniBlog = "http://api.example:8082/sns/miniBlogService.jws?delete";

		/** 举报用户 v2 */
		public final static String reportFriend = "http://api.example:8082/ms/friendService.jws?report2";

		/** 收藏接口 add */
		public final static String addFavorite = "http://api.example:8082/user/favoriteService.jws?add";
	}

	/**
	 * Each constant in this group is marked deprecated.
	 */
	public static final class Find {

		@Deprecated
		public final static String foundListV2 = "http://api.example:8082/user/userService.jws?foundListV2";

		/**
		 * Deprecated like the constant above it, so uses still compile but raise a warning.
		 */
		@Deprecated
		public final static String activityListV2 = "http://api.example:8082/activity2/activityService.jws?activityListV2";

	}

	/**
	 * Three list endpoints served by the same dating service, differing only in the query word.
	 */
	public static final class Home {

		/** 相亲——附近 */
		public final static String nearList = "http://api.example:8082/dating/datingService.jws?nearList";

		/** 相亲——活跃 */
		public final static String hotList = "http://api.example:8082/dating/datingService.jws?hotList";

		/** 相亲—— 精选 */
		public final static String favoriteList = "http://api.example:8082/dating/datingService.jws?favoriteList";
	}

	/**
	 * Endpoints of the ride service, plus one crowdfunding endpoint and one resource endpoint.
	 * `rideOnProgress` is deprecated next to `rideOnProgress2`, which takes the same operation
	 * name with a `"2"` suffix.
	 */
	public static final class FreeRide {

		/** 发布路线与约单 **/
		public final static String createRide = "http://api.example:8082/ride/rideService.jws?create";

		/** 查看我的顺风车 **/
		public final static String checkMyRide = "http://api.example:8082/ride/rideService.jws?checkMyRide";

		/** 取消约车 **/
		public static final String cancelRide = "http://api.example:8082/ride/rideService.jws?cancel";

		/** 获取正在进行的行程 **/
		@Deprecated
		public static final String rideOnProgress = "http://api.example:8082/ride/rideService.jws?getRideONProgress";

		/** 获取正在进行的行程 V2 **/
		public static final String rideOnProgress2 = "http://api.example:8082/ride/rideService.jws?getRideONProgress2";

		/** 计算乘客总车费 **/
		public static final String calculatePrice = "http://api.example:8082/ride/rideService.jws?calculatePrice";

		/** 感谢众筹 */
		public static final String thankCrowdfunding = "http://api.example:8082/rideCrowdfunding/rideCrowdfundingService.jws?thank";

		/** 获取文件的资源路径**/
		public static final String getSource = "http://api.example:8082/resource/resourceService.jws?getSource";
	}

}
