// Stand-in for the EaseMob IM SDK's EMChatRoom: the chat room that a join yields.
package com.easemob.chat;

public class EMChatRoom {
}
