/*
 * Handles JPush broadcasts for order events. When a notification is opened, its extras are only
 * forwarded to MainActivity. For any other action the JSON extras are parsed, notifyId is mapped
 * to the owner or renter tag, the message is stored for the logged-in user, and it is broadcast
 * again under MSG_OWNER or MSG_RENTER. Missing extras, no logged-in user or an unknown notify id
 * end the handling before anything is saved.
 */
package com.ixdarel.etzuche.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixdarel.app.ETApplication;
import com.ixdarel.etzuche.activity.MainActivity;
import com.ixdarel.etzuche.appdata.MessageDao;

/**
 * 极光推送消息接收:订单消息保存到数据库,再以MSG_OWNER/MSG_RENTER广播给打开的界面;
 * 点击通知打开主界面,由MainActivity.onNewIntent打开对应的订单列表
 */
public class MessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle data = intent.getExtras();
		String action = intent.getAction();
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
			Intent main = new Intent(context, MainActivity.class);
			main.putExtras(data);
			// A receiver's context is not an activity, so starting one from here needs a new task.
			main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(main);
			return;
		}
		JSONObject extra = JSON.parseObject(data.getString(JPushInterface.EXTRA_EXTRA));
		// Without a logged-in user there is no receiver id for the record, so the message is
		// dropped.
		if (extra == null || ETApplication.getLoginUserId() == null) {
			return;
		}
		MessageObject message = new MessageObject();
		message.setNotifyId(extra.getIntValue("notifyId"));
		// Only these six ids are kept, and each selects which side of the order the message is
		// for; any other id returns before anything is saved.
		switch (message.getNotifyId()) {
		case MessageType.NOTIFY_PAY_DEPOSIT:
		case MessageType.NOTIFY_PAY_ILLEGAL_DEPOSIT:
		case MessageType.NOTIFY_RENTER_BACKREADY:
			message.setMessageTag(MessageType.MSG_OWNER_TAG);
			break;
		case MessageType.NOTIFY_OWNER_PICKREADY:
		case MessageType.NOTIFY_OWNER_ACCEPT_ORDER:
		case MessageType.NOTIFY_OWNER_REFUSE_ORDER:
			message.setMessageTag(MessageType.MSG_RENTER_TAG);
			break;
		default:
			return;
		}
		// 自定义消息的内容在EXTRA_MESSAGE,通知的内容在EXTRA_ALERT
		message.setMessageText(JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)
				? data.getString(JPushInterface.EXTRA_MESSAGE) : data.getString(JPushInterface.EXTRA_ALERT));
		message.setMessageId(extra.getString("orderId"));
		// The login id is held as a string and must parse as an int here.
		message.setMessageReceiver(Integer.parseInt(ETApplication.getLoginUserId()));
		message.setMessageTime((int) (System.currentTimeMillis() / 1000));
		MessageDao message_dao = new MessageDao();
		message_dao.saveMessage(message);
		// The DAO is opened for each message and closed right after the save.
		message_dao.closeDB();
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
			// Only when a visible notification was posted are its id and tag recorded in these
			// static fields.
			MessageType.MSG_NOTIFY_ID = data.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			MessageType.MSG_NOTIFY_TYPE = message.getMessageTag();
		}
		// The tag is always set at this point, because the switch returned for every other id.
		boolean owner = message.getMessageTag().equals(MessageType.MSG_OWNER_TAG);
		Intent broadcast = new Intent(owner ? MessageType.MSG_OWNER : MessageType.MSG_RENTER);
		broadcast.putExtra("message", message);
		context.sendBroadcast(broadcast);
	}
}
