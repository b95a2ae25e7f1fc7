// Stand-in for the EaseMob IM SDK's EMChatOptions (chat settings; the app only holds the object).
package com.easemob.chat;

public class EMChatOptions {
}
