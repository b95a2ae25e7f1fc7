// Stand-in for the EaseMob IM SDK's MessageBody (content of an EMMessage).
package com.easemob.chat;

public abstract class MessageBody {
}
