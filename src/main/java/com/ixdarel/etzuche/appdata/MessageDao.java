/*
 * Reads and writes rows of the app_message table through the shared AppDBHelper, mapping them to
 * and from MessageObject. The helper is fetched once in the constructor, so
 * AppDBHelper.initDBHelper must have run before a MessageDao is made. Every method asks the helper
 * for a handle. All but deleteMessageByMsgId store it in the db field, which closeDB later closes
 * together with the helper.
 */
package com.ixdarel.etzuche.appdata;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixdarel.etzuche.message.MessageObject;

import java.util.List;

/**
 * @Description: 消息数据写入数据库。
 */

public class MessageDao {
    private SQLiteDatabase db = null;
	private AppDBHelper db_helper = null;

    public MessageDao()
    {
        db_helper = AppDBHelper.getDBHelper();
    }
	
	//保存消息到数据库
    public void saveMessage(MessageObject message)
    {
    	ContentValues values = new ContentValues();
    	// Keys must match the app_message columns created in AppDBHelper; id is left out so SQLite
    	// assigns it.
    	values.put("msg_notifyid",message.getNotifyId());
    	values.put("msg_context", message.getMessageText());
    	values.put("msg_tag", message.getMessageTag());
    	values.put("msg_id",message.getMessageId());
    	values.put("msg_receiver", message.getMessageReceiver());
    	values.put("msg_time",message.getMessageTime());
    	db = db_helper.getWritableDatabase();
    	db.beginTransaction();
    	db.insert("app_message", null, values);
    	db.setTransactionSuccessful();
    	db.endTransaction();
    }
    
    //根据消息类型查找数据库
    public void findMessageByTag(String tag,String receiver,List<MessageObject> tag_message)
    {
    	if(tag_message!= null)
    	{
    		// The caller's list is emptied and refilled, so results come back through it rather
    		// than as a return value; a null list means nothing is queried.
    		if(tag_message.size()>0)
    		{
    			tag_message.clear();
    		}

    		String[] columns = {"id","msg_notifyid","msg_context","msg_tag","msg_id","msg_receiver","msg_time"};
        	db = db_helper.getReadableDatabase();
        	Cursor cursor = db.query("app_message", columns, "msg_tag=? and msg_receiver=?",
        			new String[]{tag,receiver}, null, null, null);
        	while(cursor.moveToNext())
        	{
        		MessageObject tag_msg = new MessageObject();
        		tag_msg.setId(cursor.getInt(cursor.getColumnIndex("id")));
        		tag_msg.setMessageId(cursor.getString(cursor.getColumnIndex("msg_id")));
        		tag_msg.setMessageTag(cursor.getString(cursor.getColumnIndex("msg_tag")));
        		tag_msg.setMessageText(cursor.getString(cursor.getColumnIndex("msg_context")));
        		tag_msg.setNotifyId(cursor.getInt(cursor.getColumnIndex("msg_notifyid")));
        		tag_msg.setMessageReceiver(cursor.getInt(cursor.getColumnIndex("msg_receiver")));
        		tag_msg.setMessageTime(cursor.getInt(cursor.getColumnIndex("msg_time")));
        		tag_message.add(tag_msg);
        	}
        	cursor.close();
    	}
    }
    
    //获取数据库中某个用户的消息总数
    public int getUserMessageCount(String receiver)
    {
    	int count=0;
    	db = db_helper.getReadableDatabase();
    	Cursor cursor = db.query("app_message", new String[]{"id"}, "msg_receiver=?", new String[]{receiver}, null, null, null);
    	// The count is the number of matching rows the cursor holds, e.g. three messages for the
    	// receiver give 3, and none give 0.
    	count = cursor.getCount();
    	cursor.close();
    	return count;
    }
    
    //获取数据库中某个用户某种类型的消息总数
    public int getUserMessageCountByTag(String tag,String receiver)
    {
    	int count=0;
    	db = db_helper.getReadableDatabase();
    	Cursor cursor = db.query("app_message", new String[]{"id"}, "msg_tag=? and msg_receiver=?", new String[]{tag,receiver}, null, null, null);
    	count = cursor.getCount();
    	cursor.close();
    	return count;
    }
    
    //根据msg_id从数据库中删除一条消息记录
    public void deleteMessageByMsgId(String msg_id)
    {
    	// Uses a local handle, so the db field, and therefore what closeDB closes, is left as it
    	// was.
    	SQLiteDatabase db = db_helper.getWritableDatabase();
    	db.beginTransaction();
    	db.delete("app_message", "msg_id=?", new String[]{msg_id});
    	db.setTransactionSuccessful();
    	db.endTransaction();
    }
    
    public void closeDB()
    {
    	// db stays null until a method has fetched a handle, so closing before that does nothing.
    	// Closing the helper affects every DAO sharing the single AppDBHelper; its next
    	// getReadableDatabase or getWritableDatabase call opens the file again.
    	if(db!=null)
    	{
    		db.close();
    		db_helper.close();
    	}
    }
}
