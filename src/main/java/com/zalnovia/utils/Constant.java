/*
 * Shared string constants for the chat layer: contact-list item identifiers, the message type key,
 * nested groups of content-type values, message attribute keys, command attribute and action
 * names, call flags and an account-removed marker. Interface fields are implicitly public static
 * final, so each is a compile-time constant copied into the classes that use it. Changing a value
 * means recompiling those classes.
 */
package com.zalnovia.utils;

public interface Constant {
    // 新的朋友
    String itemNewFriends = "item_new_friends";
    // 群聊
    String itemGroups = "item_groups";
    // 聊天室
    String itemChatroom = "item_chatroom";
    String itemRobots = "item_robots";
    String itemFriend = "item_freind";
    
    String msgType = "msgtype";
    
    interface ContentType{
    	// 约会
        String contentDating = "dating";
        // 活动
        String contentActivity = "activity";
        // 微博
        String contentMiniBlog = "miniBlog";
        // 积分
        String contentPoint = "point";
        String contentPointLogin = "point_login";
        // 点赞
        String contentEstimate = "estimate";
        // 顺风车
        String contentRide = "ride";
        // 众筹
        String contentCrowdfunding = "crowdfunding";
        // 钱包
        String contentWallet = "wallet";
    }
    
    interface Attribute_Msg{
    	// 消息类型区分
        String keyContentType = "contentType";
        // 消息唯一值
        String keyContentId = "contentId";
        // 首次登录值设置
        String keyLoginValue = "loginValue";
        // 消息（微博、赞）统计
        String keyCount = "count";
        // 活动新状态
        String keyNewStatus = "newStatus";
        // 积分、活动权限
        String keyCurrentRole = "currentRole";
        // 申请人的用户id
        String keyApplyUserId = "applyUserId";
        // 发起众筹的用户id
        String keyCrowdfundingUserId= "crowdfundingUserId";
    }
    
    interface Attribute_CMD{
    	String cmdUserId = "userid";
    	String cmdNick = "nick";
    	String cmdAvatar = "avatar";
    }
    
    interface Action_CMD{
    	String cmdUpdate = "update";
    }

    /**
     * Read by CommonUtils.getMessageDigest as a boolean message attribute with false as the
     * default. When it is true, the text preview gets the voice-call label in front.
     */
    String isVoiceCall = "is_voice_call";
    String isVideoCall = "is_video_call";

    
    /**
     * 清空账号
     */
    String accountRemoved = "account_removed";
}
