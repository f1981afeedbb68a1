/*
 * Constants for order notifications: integer event codes 2001 to 2006 cover deposits, pick-up and
 * return readiness, and an owner accepting or refusing an order, alongside owner and renter
 * message names and tags.
 */
package com.ixdarel.etzuche.message;

public class MessageType {
	
	public static final int NOTIFY_PAY_DEPOSIT = 2001; // 承租人支付租车押金
	public static final int NOTIFY_PAY_ILLEGAL_DEPOSIT = 2002; // 承租人支付违章保证金
	public static final int NOTIFY_OWNER_PICKREADY = 2003; // 通知车主取车准备
	public static final int NOTIFY_RENTER_BACKREADY = 2004; // 通知承租人还车准备
	public static final int NOTIFY_OWNER_ACCEPT_ORDER = 2005; // 车主接受租车订单
	public static final int NOTIFY_OWNER_REFUSE_ORDER = 2006; // 车主拒绝租车订单
	
	
	
	/**
	 * 消息通知类型的名称
	 */
	public static String MSG_OWNER = "order.owner";
	public static String MSG_RENTER = "order.renter";
	
	public static String MSG_RENTER_TAG ="RENT_TAG";
	public static String MSG_OWNER_TAG = "OWNER_TAG";
	
	/**
	 * Unlike the constants above, these are plain static fields that start at 0 and null, and any
	 * assignment is seen by every user of the class.
	 */
	public static int MSG_NOTIFY_ID = 0;
	public static String MSG_NOTIFY_TYPE = null;
	
}
