/*
 * Holds one order push message as a plain serializable bean, so it can travel in an Intent extra
 * and be handed to MessageDao.
 */
package com.ixdarel.etzuche.message;

import java.io.Serializable;

/**
 * 订单推送消息,保存在本地数据库 app_message 表中
 */
public class MessageObject implements Serializable {

	/**
	 * Kept fixed so that a serialized message still reads back into this class.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Has a setter but no getter here.
	 */
	private int id;
	// 通知类型 MessageType.NOTIFY_*
	private int notifyId;
	// 消息内容
	private String messageText;
	// 消息标签 MessageType.MSG_RENTER_TAG / MSG_OWNER_TAG
	private String messageTag;
	// 订单编号
	private String messageId;
	// 接收消息的用户编号
	private int messageReceiver;
	// 接收时间(秒)
	private int messageTime;

	public void setId(int id) {
		this.id = id;
	}

	public int getNotifyId() {
		return notifyId;
	}

	public void setNotifyId(int notifyId) {
		this.notifyId = notifyId;
	}

	public String getMessageText() {
		return messageText;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public String getMessageTag() {
		return messageTag;
	}

	public void setMessageTag(String messageTag) {
		this.messageTag = messageTag;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public int getMessageReceiver() {
		return messageReceiver;
	}

	public void setMessageReceiver(int messageReceiver) {
		this.messageReceiver = messageReceiver;
	}

	public int getMessageTime() {
		return messageTime;
	}

	/**
	 * MessageReceiver fills this with the current time in milliseconds divided by 1000, so the
	 * value is whole seconds since the epoch.
	 */
	public void setMessageTime(int messageTime) {
		this.messageTime = messageTime;
	}

}
