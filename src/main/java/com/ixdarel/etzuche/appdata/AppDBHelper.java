/*
 * Opens the app's SQLite file zuche.db and makes sure its app_message table exists: the
 * constructor takes a writable handle, runs the create-if-missing statement and closes the handle
 * again, while onCreate and onUpgrade do nothing. One instance is kept in a static field, set by
 * initDBHelper and read by getDBHelper.
 */
package com.ixdarel.etzuche.appdata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @Description: 操作数据库创建数据库以及表。 (使用单一实例模式，如果想要操作数据库可以直接调用getDBHelper()来获得数据库示例)
 */

public class AppDBHelper extends SQLiteOpenHelper {

	// 数据库名字
	private static String db_name = "zuche.db";
	private static int version = 1;

	// 消息表建表语句
	private String create_message_table = "create table if not exists app_message(id integer primary key autoincrement,msg_notifyid integer not null,msg_context varchar(100) not null,msg_tag varchar(50) not null,msg_receiver integer not null,msg_time integer default 0,msg_id varchar(50) default' ')";

	private static AppDBHelper db_helper = null;

	public AppDBHelper(Context context){
		super(context, db_name, null,version);
		createTable();
	}

	public static void initDBHelper(Context context){
		db_helper = new AppDBHelper(context);
	}

	/**
	 * Returns null until initDBHelper has run.
	 */
	public static synchronized AppDBHelper getDBHelper(){
		return db_helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	// 创建表
	private void createTable(){
		SQLiteDatabase db = getWritableDatabase();
		// Because of "if not exists", running this on every construction leaves a table already in
		// the copied database file untouched.
		db.execSQL(create_message_table);
		db.close();
	}

}
