/*
 * Caches offline chat messages in the SQLite table "offmsg", tagged with Config.userId and opened
 * and closed through the DBHelper singleton around each call. write() flattens the nested bean:
 * each TcpOffMsgBean carries a from/to pair, and each of its TcpOffMsgsBean entries becomes one
 * row with its own _id, date and text. query(from, to) reads one conversation back in date order
 * as TcpSayBean objects, and the delete methods clear one conversation or all of the user's
 * messages.
 */
package com.solvetra.o2o.business.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.solvetra.o2o.business.bean.TcpOffLineMsgBean;
import com.solvetra.o2o.business.bean.TcpOffMsgBean;
import com.solvetra.o2o.business.bean.TcpOffMsgsBean;
import com.solvetra.o2o.business.bean.TcpSayBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

public class OffmsgManager {
	final String TAG = "AdAreaManager";
	

	Context mContext;
	public OffmsgManager(Context context){
		mContext = context;
	}
	public SQLiteDatabase open() {
		return DBHelper.getInstance(mContext).openDatabase();
	}

	public void close() {
		DBHelper.getInstance(mContext).closeDatabase();
	}


	// 将数据放信息表里面去。
	public void write(TcpOffLineMsgBean bean) {
		try {
			SQLiteDatabase db = open();
			for (TcpOffMsgBean cb : bean.msgs) {
				for(TcpOffMsgsBean b:cb.msgs){
					// INSERT OR REPLACE replaces, instead of failing on, a row that conflicts with
					// a unique key of the table, so messages received again do not raise an error.
					db.execSQL("INSERT OR REPLACE INTO offmsg(_id,_from,_to,date,msg,userid) VALUES(?, ?,?,?,?,?)",
							new Object[] {b._id,cb.from,cb.to,b.date,b.msg,Config.userId});
				}
			}
			close();
		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
	}
	
	
	//根据时间排序
	public List<TcpSayBean> query(String from, String to) {
		List<TcpSayBean> data = new ArrayList<TcpSayBean>();
		try {
			SQLiteDatabase db = open();
			TcpSayBean cb = null;
			// Returns the messages of one direction only (from to to), oldest first; an empty list
			// means no rows or a failed query.
			Cursor c = db.rawQuery("SELECT * from offmsg where _from=? and _to=? and userid = ? order by date",new String[] { from, to, Config.userId });
			while (c.moveToNext()) {
				cb = new TcpSayBean();
				cb.from = c.getString(c.getColumnIndex("_from"));
				cb.to = c.getString(c.getColumnIndex("_to"));
				cb.respDate = c.getLong(c.getColumnIndex("date"));
				cb.msg = c.getString(c.getColumnIndex("msg"));
				// The stored _id is not read back; each bean's msgId is instead built by
				// DateTimeUtil.getStringCurrent().
				cb.msgId = DateTimeUtil.getStringCurrent();
				// Every cached message is marked with isComMeg false.
				cb.isComMeg = false;
				data.add(cb);
			}
			c.close();
			close();
		} catch (SQLiteException e) {
			close();
		}
		return data;
	}
		
		public void delete() {
			try {
				SQLiteDatabase db = open();
				// Clears only the current user's cached messages.
				db.execSQL("delete from offmsg where userid=?",new Object[] {Config.userId});
				close();
			} catch (SQLiteException e) {
				close();
			}
		}
		
		public void delete(String from, String to) {
			try {
				SQLiteDatabase db = open();
				// Removes one direction of one conversation; messages sent the other way, from to
				// and to swapped, stay.
				db.execSQL("delete from offmsg where _from=? and _to=? and userid = ?",new Object[] { from, to ,Config.userId});
				close();
			} catch (SQLiteException e) {
				e.printStackTrace();
				close();
			}
		}

	
	public void query() {
		List<TcpSayBean> data = new ArrayList<TcpSayBean>();
		try {
			SQLiteDatabase db = open();
			TcpSayBean cb = null;
			Cursor c = db.rawQuery("SELECT * from offmsg where userid= ?",new String[] { Config.userId });
			while (c.moveToNext()) {
				cb = new TcpSayBean();
				cb.from = c.getString(c.getColumnIndex("_from"));
				cb.to = c.getString(c.getColumnIndex("_to"));
				cb.respDate = c.getLong(c.getColumnIndex("date"));
				cb.msg = c.getString(c.getColumnIndex("msg"));
				cb.msgId = DateTimeUtil.getStringCurrent();
				cb.isComMeg = false;
			}
			c.close();
			close();
		} catch (SQLiteException e) {
			close();
		}
	}
		
}
