/*
 * Creates and rebuilds the local SQLite store for contacts, chat messages, offline messages,
 * notices and system messages. Callers get a shared helper from getInstance. The framework calls
 * onCreate when the file is first opened and onUpgrade when the stored version is below 21. Both
 * run createTable, which drops and recreates all five tables, so an upgrade discards every stored
 * row. openDatabase and closeDatabase share one writable connection through a counter.
 */
package com.solvetra.o2o.business.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solvetra.o2o.business.core.MyApplication;

public class DBHelper extends SQLiteOpenHelper {
	final String TAG = "DBHelper";

	private static DBHelper instance;

	/**
	 * Raising this number makes the framework call onUpgrade on existing installs, which empties
	 * all five tables.
	 */
	private static final int DATABASE_VERSION = 21;
	private static final String DATABASE_NAME = "businessdata.db";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so that concurrent first calls build only one helper. Later calls return that
	 * first instance and ignore their context argument.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DBHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		createTable(db);
	}

	void createTable(SQLiteDatabase db) {
		Log.e(TAG, "初始化数据库!");

		// Dropping before each CREATE lets the same sequence serve a fresh file and an upgrade;
		// without it, CREATE TABLE would fail because the table already exists.
		String sql = "DROP TABLE IF EXISTS " + "linkman";
		db.execSQL(sql);
		// The to and from column names are quoted with backticks because they are SQL keywords.
		// linkman's _id is not a primary key, so rows with duplicate ids are accepted.
		sql = "CREATE TABLE " + "linkman" + "("
				+ "_id" + " VARCHAR(50) , "
				+ "imgurl" + " VARCHAR(100)" + ", "
				+ "onoffline" + " VARCHAR(10)" + ", "
				+ "nick" + " VARCHAR(100)" + ", "
				+ "signature" + " VARCHAR(100)" + ", "
				+ "`to`" + " VARCHAR(50)" + ", "
				+ "number" + " Int" + ", "
				+ "offnumber" + " Int" + ","
				+ "distance" + " DOUBLE" + "(100), "
				+ "chatdate" + " LONG" + ", "
				+ "isfollow" + " VARCHAR(5)" +","
				+ "page"+ " Integer" + ","
				+ "userid" + " VARCHAR(30)" + ")";
		db.execSQL(sql);

		sql = "DROP TABLE IF EXISTS " + "say";
		db.execSQL(sql);
		sql = "CREATE TABLE " + "say" + "("
				+ "`id`"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "`from`" + "  VARCHAR(50), "
				+ "`to`" + " VARCHAR(50), "
				+ "msg" + " VARCHAR(500), "
				+ "usertypeid" + " VARCHAR(50),"
				+ "onoffline" + " VARCHAR(50), "
				+ "iscommeg" + " VARCHAR(5), "
				+ "msgid" + " LONG,"
				+ "respdate" + " LONG,"
				+ "userid" + " VARCHAR(30)" + ")";
		db.execSQL(sql);

		sql = "DROP TABLE IF EXISTS " + "offmsg";
		db.execSQL(sql);
		sql = "CREATE TABLE " + "offmsg" + "("
				+ "_id" + " VARCHAR(20) PRIMARY KEY, "
				+ "_from" + " VARCHAR(50), "
				+ "_to" + " VARCHAR(50), "
				+ "date" + " LONG, "
				+ "msg" + " VARCHAR(500), "
				+ "userid" + " VARCHAR(30)" + ")";
		db.execSQL(sql);

		sql = "DROP TABLE IF EXISTS " + "notice";
		db.execSQL(sql);
		sql = "CREATE TABLE " + "notice" + "("
				+ "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "type" + " INTEGER, "
				+ "orderid" + " LONG,"
				+ "notifyid" + " LONG, "
				+ "createtime" + " LONG,"
				+ "statusid" + " INTEGER,"
				+ "remindcount" + " INTEGER,"
				+ "num" + " LONG,"
				+ "price" + " DOUBLE,"
				+ "distance" + " DOUBLE, "
				+ "prodimgurls" + " VARCHAR(1000)," 
				+ "userid" + " VARCHAR(30)" + ")";
		db.execSQL(sql);

		sql = "DROP TABLE IF EXISTS " + "system";
		db.execSQL(sql);
		sql = "CREATE TABLE " + "system" + "("
				+ "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "createtime" + " LONG, "
				+ "msg" + " VARCHAR(4000),"
				+ "userid" + " VARCHAR(30)" + ")";
		db.execSQL(sql);

	}

	/**
	 * Returns a writable connection without changing openCount.
	 */
	public SQLiteDatabase getDb() {
		return this.getWritableDatabase();
	}

	private static SQLiteDatabase db;
	private int openCount = 0;

	// Reference-counted: the first caller opens the shared database
	public synchronized SQLiteDatabase openDatabase() {
		// Every openDatabase call must be paired with exactly one closeDatabase call. The
		// connection stays open while openCount is above zero and is closed when it returns to zero.
		openCount++;
		if (openCount == 1) {
			db = DBHelper.getInstance(MyApplication.getInstance())
					.getWritableDatabase();
		}
		return db;
	}

	// Closes the shared database once the last caller releases it
	public synchronized void closeDatabase() {
		// For example, two opens raise the count to 2. The first close lowers it to 1 and leaves
		// db open; the second lowers it to 0 and closes it.
		openCount--;
		if (openCount == 0) {
			db.close();
		}
	}

}
