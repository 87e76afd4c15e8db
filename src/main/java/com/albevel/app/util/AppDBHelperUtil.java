/*
 * Creates the local SQLite schema: when the database is first created, onCreate builds
 * upload_Table, which holds a save id, an integer type, a file path and a URL for each upload.
 */
package com.albevel.app.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类
 *
 */
public class AppDBHelperUtil extends SQLiteOpenHelper {

	/**
	 * 数据库帮助类的版本
	 */
	public static final int HELPER_VERSION = 1;

	public AppDBHelperUtil(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// 图片上传的表
		String uploadTable = "create table upload_Table(id integer primary key autoincrement,save_Id varchar(100) not null,type integer not null,path varchar(500) not null,url varchar(500) not null)";
		db.execSQL(uploadTable);

	}

	/**
	 * Does nothing, so a higher version number leaves existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
