/*
 * Creates the imarket.db database with a product table, a message table and indexes on four
 * product columns. A single static instance, dBopenHelper, is built from the application context
 * when the class loads, and MessageInfoService opens its connection from it. On a version change
 * both tables are dropped and rebuilt, so stored rows are lost.
 */
package com.weldelio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weldelio.DHotelApplication;
import com.weldelio.util.Utils;

/**
 * 商品数据库助手
 */
public class MarketDBHelper extends SQLiteOpenHelper {

	private static String name = "imarket.db";// 数据库名称
	private static final int version = 2;// 数据库版本
	/**
	 * Built at class load, so DHotelApplication.getContext() must already return a context by the
	 * time this class is first used.
	 */
	public static MarketDBHelper dBopenHelper = new MarketDBHelper(DHotelApplication.getContext());

	public MarketDBHelper(Context context) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sqlfood = "create table if not exists product(_id integer primary key autoincrement,productid varchar,productname varchar,showpic varchar,showpicfile varchar,price varchar,specialprice varchar,productspec varchar,productinfo varchar,productdetail varchar,begintime varchar,endtime varchar,favoritestype INTEGER DEFAULT 0, myfavorite INTEGER DEFAULT 0)";
		String msgsql = "create table if not exists message(_id integer primary key autoincrement,msgid varchar,infoid varchar,tenantid varchar,infotype varchar,name varchar,intro varchar,createtime varchar,showlocation varchar,showpic varchar,urladdress varchar,phone varchar,address varchar)";
		// One try covers all statements: if one fails, the rest are skipped and the error is only
		// logged.
		try {
            db.execSQL(msgsql);// 执行创建店面消息表的SQL语句
			db.execSQL(sqlfood);// 执行建立商品表的SQL语句
			db.execSQL("CREATE INDEX IF NOT EXISTS productid ON product (productid)");
			db.execSQL("CREATE INDEX IF NOT EXISTS productname ON product (productname)");
			db.execSQL("CREATE INDEX IF NOT EXISTS favoritestype ON product (favoritestype)");
			db.execSQL("CREATE INDEX IF NOT EXISTS myfavorite ON product (myfavorite)");

		} catch (Exception e) {
			Utils.Log("dataBase", "数据库创建失败，错误信息：" + e);
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping first lets the CREATE IF NOT EXISTS statements in onCreate rebuild both tables
		// with the current columns.
		db.execSQL("DROP TABLE IF EXISTS product");
        db.execSQL("DROP TABLE IF EXISTS message");
		Utils.Log("MarketDBHelper", "数据库onUpgrade2");
		onCreate(db);
	}

}
