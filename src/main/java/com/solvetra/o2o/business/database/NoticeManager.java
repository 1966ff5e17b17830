/*
 * Stores order notifications in the SQLite table "notice", with every row tagged with
 * Config.userId so that each user sees only their own rows. Each method gets the shared database
 * from the DBHelper singleton, runs its statements and calls close() on both the normal and the
 * catch path, so opens and closes stay paired. The write methods turn a TcpNotifyBean or
 * TcpDataBean into columns, storing the image URL list as JSON. The read methods rebuild the
 * nested TcpNotifyBean, TcpDataBean and TcpNotifyStatusBean objects from a row.
 */
package com.solvetra.o2o.business.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.google.gson.reflect.TypeToken;
import com.solvetra.o2o.business.bean.TcpDataBean;
import com.solvetra.o2o.business.bean.TcpNotifyBean;
import com.solvetra.o2o.business.bean.TcpNotifyStatusBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class NoticeManager {
	final String TAG = "NoticeManager";
	
	/**
	 * Used only to reach the DBHelper singleton on each open() and close().
	 */
	Context mContext;
	public NoticeManager(Context context){
		mContext = context;
	}
	/**
	 * Each public method calls this once and then close() exactly once, whether the work succeeds
	 * or throws.
	 */
	public SQLiteDatabase open() {
		return DBHelper.getInstance(mContext).openDatabase();
	}

	public void close() {
		DBHelper.getInstance(mContext).closeDatabase();
	}


	// 将数据放信息表里面去。
	public void write(List<TcpNotifyBean> notices) {
		// Inserts without checking for an existing orderid, so writing the same order twice leaves
		// two rows for it.
		try {
			SQLiteDatabase db = open();
			for (TcpNotifyBean cb : notices) {
					db.execSQL("INSERT INTO notice(type,orderid,notifyid,createtime,statusid,remindcount,num,price,distance,prodimgurls,userid) VALUES(?,?,?,?,?,?,?,?,?,?,?)",
							new Object[]{cb.type,cb.data.orderId,cb.data.notifyId,cb.data.createTime,cb.data.status._id,cb.data.status.remindCount,cb.data.num,cb.data.price,cb.data.distance,JsonUtil.toJSON(cb.data.prodImgUrls),Config.userId});
			}
			// No transaction wraps the loop, so if an insert throws partway, the rows before it
			// stay in the table.
			close();
		}  catch (Exception e) {
			e.printStackTrace();
			close();
		}
	}
	
	// 将数据放信息表里面去。
		public void writeData(List<TcpDataBean> notices) {
			try {
				SQLiteDatabase db = open();
				for (TcpDataBean cb : notices) {
					// Checks whether this order already has a row for the current user; the
					// orderId plus "" turns the number into the string argument that rawQuery
					// needs.
					Cursor c = db.rawQuery("SELECT count(*) FROM notice where orderid=? and userid=?",
							new String[] { cb.orderId + "" ,Config.userId});
					int cnt = 0;
					// count(*) gives one row, so the loop reads it once and cnt ends as 0 or the
					// match count.
					while (c.moveToNext()) {
						cnt = c.getInt(0);
					}
					c.close();
					if (cnt == 0) {
						// This insert does not set the type column, unlike write() and add().
						db.execSQL("INSERT INTO notice(orderid,notifyid,createtime,statusid,remindcount,num,price,distance,prodimgurls,userid) VALUES(?,?,?,?,?,?,?,?,?,?)",
								new Object[] {cb.orderId,cb.notifyId,cb.createTime,cb.status._id,cb.status.remindCount,cb.num,cb.price,cb.distance,JsonUtil.toJSON(cb.prodImgUrls),Config.userId});
					}else{
						// The update keeps the row's type and orderid and overwrites every other
						// stored field.
						ContentValues value = new ContentValues();
						value.put("notifyid", cb.notifyId);
						value.put("createtime", cb.createTime);
						value.put("statusid", cb.status._id);
						value.put("remindcount", cb.status.remindCount);
						value.put("num", cb.num);
						value.put("price", cb.price);
						value.put("distance", cb.distance);
						value.put("prodimgurls", JsonUtil.toJSON(cb.prodImgUrls));
						db.update("notice", value , "orderid=? and userid=?", new String[] { cb.orderId + "",Config.userId });
					}
				}
				close();
			} catch (Exception e) {
				e.printStackTrace();
				close();
			}
		}

		
	//根据时间排序 取最新的一条
	public TcpNotifyBean queryNew() {
		TcpNotifyBean cb = null;
		try {
			SQLiteDatabase db =open();
			// "limit 0,1" means offset 0 and count 1, so only the row with the largest createtime
			// comes back; cb stays null if the user has no rows.
			Cursor c = db.rawQuery("SELECT * from notice where userid=?  order by createtime desc limit 0,1 ", new String[] {Config.userId});
			while (c.moveToNext()) {
				cb = new TcpNotifyBean();
				TcpDataBean data = new TcpDataBean();
				TcpNotifyStatusBean status = new TcpNotifyStatusBean();
				status._id = c.getInt(c.getColumnIndex("statusid"));
				status.remindCount = c.getInt(c.getColumnIndex("remindcount"));
				data.status = status;
				data.orderId = c.getLong(c.getColumnIndex("orderid"));
				data.notifyId = c.getLong(c.getColumnIndex("notifyid"));
				data.createTime = c.getLong(c.getColumnIndex("createtime"));
				data.num = c.getLong(c.getColumnIndex("num"));
				data.distance = c.getDouble(c.getColumnIndex("distance"));
				data.price = c.getDouble(c.getColumnIndex("price"));
				// Turns the JSON text written by JsonUtil.toJSON back into a List<String>.
				data.prodImgUrls = JsonUtil.paraseObject(c.getString(c.getColumnIndex("prodimgurls")), new TypeToken<List<String>>(){}.getType());
				cb.data=data;
				cb.type = c.getInt(c.getColumnIndex("type"));
			}
			c.close();
			close();
		} catch (SQLiteException e) {
			e.printStackTrace();
			close();
		}
		return cb;
	}
		
	
	// 将数据放信息表里面去。
	public void add(TcpNotifyBean cb) {
		try {
			SQLiteDatabase db = open();
			//查询数据
			Cursor c = db.rawQuery("SELECT count(*) FROM notice where orderid=? and userid=?", new String[] {cb.data.orderId + ""	,Config.userId});
			int cnt = 0;
			while (c.moveToNext()) {
				cnt = c.getInt(0);
			}
			c.close();
			if (cnt == 0) {
				db.execSQL("INSERT INTO notice(type,orderid,notifyid,createtime,statusid,remindcount,num,price,distance,prodimgurls,userid) VALUES(?,?,?,?,?,?,?,?,?,?,?)",
						new Object[]{cb.type,cb.data.orderId,cb.data.notifyId,cb.data.createTime,cb.data.status._id,cb.data.status.remindCount,cb.data.num,cb.data.price,cb.data.distance,JsonUtil.toJSON(cb.data.prodImgUrls),Config.userId});
			}else{
				ContentValues value = new ContentValues();
				// Unlike writeData, this update also rewrites type.
				value.put("type", cb.type);
				value.put("orderid", cb.data.orderId);
				value.put("notifyid", cb.data.notifyId);
				value.put("createtime", cb.data.createTime);
				value.put("statusid", cb.data.status._id);
				value.put("remindcount", cb.data.status.remindCount);
				value.put("num", cb.data.num);
				value.put("price", cb.data.price);
				value.put("distance", cb.data.distance);
				value.put("prodimgurls", JsonUtil.toJSON(cb.data.prodImgUrls));
				db.update("notice", value , "orderid=? and userid=?", new String[] { cb.data.orderId + "",Config.userId });
			}
			close();
		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
	}
	
	@SuppressWarnings("unused")
	public List<TcpNotifyBean> query() {
		List<TcpNotifyBean> data = new ArrayList<TcpNotifyBean>();
		try {
			SQLiteDatabase db = open();
			TcpNotifyBean cb = null;
			// Returns every notice of the current user, newest first, or an empty list if there
			// are none or the query fails.
			Cursor c = db.rawQuery("SELECT * from notice where userid=?  order by createtime desc ", new String[] {Config.userId});
			while (c.moveToNext()) {
				cb = new TcpNotifyBean();
				TcpDataBean d = new TcpDataBean();
				TcpNotifyStatusBean s = new TcpNotifyStatusBean();
				s._id = c.getInt(c.getColumnIndex("statusid"));
				s.remindCount=c.getInt(c.getColumnIndex("remindcount"));
				d.status = s;
				d.createTime= c.getLong(c.getColumnIndex("createtime"));
				d.distance= c.getDouble(c.getColumnIndex("distance"));
				d.notifyId= c.getLong(c.getColumnIndex("notifyid"));
				d.num= c.getInt(c.getColumnIndex("num"));
				d.orderId= c.getLong(c.getColumnIndex("orderid"));
				d.price=c.getDouble(c.getColumnIndex("price"));
				d.prodImgUrls=JsonUtil.paraseObject(c.getString(c.getColumnIndex("prodimgurls")), new TypeToken<List<String>>(){}.getType());;
				cb.data=d;
				cb.type=c.getInt(c.getColumnIndex("type"));
				data.add(cb);
			}
			c.close();
			close();
		} catch (SQLiteException e) {
			e.printStackTrace();
			close();
		}
		return data;
	}
	
	public TcpNotifyBean queryOne(String orderid) {
		TcpNotifyBean cb = null;
		try {
			SQLiteDatabase db = open();
			Cursor c = db.rawQuery("SELECT * from notice where orderid=? and userid=?  order by createtime desc ", new String[] {orderid,Config.userId});
			// Each row overwrites cb, so when write() has stored duplicates, the rows sorted by
			// descending createtime leave the oldest one in cb. With createtime 200 and 100, for
			// example, the 100 row wins; cb stays null if nothing matches.
			while (c.moveToNext()) {
				cb = new TcpNotifyBean();
				TcpDataBean d = new TcpDataBean();
				TcpNotifyStatusBean s = new TcpNotifyStatusBean();
				s._id = c.getInt(c.getColumnIndex("statusid"));
				s.remindCount=c.getInt(c.getColumnIndex("remindcount"));
				d.status = s;
				d.createTime= c.getLong(c.getColumnIndex("createtime"));
				d.distance= c.getDouble(c.getColumnIndex("distance"));
				d.notifyId= c.getLong(c.getColumnIndex("notifyid"));
				d.num= c.getInt(c.getColumnIndex("num"));
				d.orderId= c.getLong(c.getColumnIndex("orderid"));
				d.price=c.getDouble(c.getColumnIndex("price"));
				d.prodImgUrls=JsonUtil.paraseObject(c.getString(c.getColumnIndex("prodimgurls")), new TypeToken<List<String>>(){}.getType());;
				cb.data=d;
				cb.type=c.getInt(c.getColumnIndex("type"));
			}
			c.close();
			close();
		} catch (SQLiteException e) {
			e.printStackTrace();
			close();
		}
		return cb;
	}
	
	public void deleteOne(String orderid) {
		try {
			SQLiteDatabase db =open();
			// Removes every row for this order of the current user, including duplicates.
			db.execSQL("delete from notice where orderid = ? and userid=?",  new Object[]{orderid,Config.userId});
			close();
		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
	}
	
	public void deleteAll() {
		try {
			SQLiteDatabase db =open();
			// Clears only the current user's notices; rows tagged with other user ids stay.
			db.execSQL("delete from notice where  userid=?",  new Object[]{Config.userId});
			close();
		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
	}
	
}
