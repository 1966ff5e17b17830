/*
 * Stores and reads chat messages in the say table, and every row written or read is tagged and
 * filtered with the current Config.userId. Each method gets the database from the DBHelper
 * singleton, runs its SQL, and calls close() on both the normal and the error path. Reads rebuild
 * TcpSayBean objects column by column. The conversation queries match rows between a session id
 * and an app id in either direction and hand them back in ascending id order.
 */
package com.solvetra.o2o.business.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.solvetra.o2o.business.bean.TcpSayBean;
import com.solvetra.o2o.business.bean.TcpStatsBean;
import com.solvetra.o2o.business.core.Config;

import java.util.ArrayList;
import java.util.List;

public class SayManager {
    /**
     * Passed to DBHelper.getInstance on every open and close; this class keeps no database
     * reference between calls.
     */
    Context mContext;
    final String TAG = "SayManager";

    public SayManager(Context context) {
        super();
        mContext = context;
    }

    public SQLiteDatabase open() {
        return DBHelper.getInstance(mContext).openDatabase();
    }

    public void close() {
        DBHelper.getInstance(mContext).closeDatabase();
    }

    /**
     * Inserts each bean as its own row with no surrounding transaction. If one row fails, earlier
     * rows in the list stay stored and later ones are skipped, and the exception is printed, not
     * thrown.
     */
    public void write(List<TcpSayBean> says) {
        try {
            SQLiteDatabase db = open();
            for (TcpSayBean say : says) {
                db.execSQL("INSERT INTO say(`from`,`to`,msg,usertypeid,onoffline,iscommeg,msgid,respdate,userid) VALUES(?, ?,?,?,?,?,?,?,?)",
                        new Object[]{say.from, say.to, say.msg, say.userTypeId, say.onOffLine, say.isComMeg, say.msgId, say.respDate, Config.userId});
            }
            close();

        } catch (Exception e) {
            e.printStackTrace();
            close();
        }
    }

    /**
     * Stores one message with from and to as given, turning them into text by concatenation with
     * "", so a null reference is stored as the text "null".
     */
    public void addTo(TcpSayBean say) {
        System.out.println("出去tototot");
        try {
            SQLiteDatabase db = open();

            db.execSQL("INSERT INTO say (`from`,`to`,msg,usertypeid,onoffline,iscommeg,msgId,respdate,userid) VALUES(?, ?,?,?,?,?,?,?,?)",
                    new Object[]{say.from + "", say.to + "", say.msg, say.userTypeId, say.onOffLine, say.isComMeg, say.msgId, say.respDate, Config.userId});
            close();
        } catch (Exception e) {
            e.printStackTrace();
            close();
        }
        System.out.println("tototot出去");
    }

    /**
     * Runs the same insert as addTo but writes the bean's to into the from column and its from
     * into the to column, so the message is stored with its direction reversed.
     */
    public void addFrom(TcpSayBean say) {
        try {
            SQLiteDatabase db = open();
            db.execSQL("INSERT INTO say (`from`,`to`,msg,usertypeid,onoffline,iscommeg,msgId,respdate,userid) VALUES(?, ?,?,?,?,?,?,?,?)",
                    new Object[]{say.to + "", say.from + "", say.msg, say.userTypeId, say.onOffLine, say.isComMeg, say.msgId, say.respDate, Config.userId});
            close();
        } catch (Exception e) {
            e.printStackTrace();
            close();
        }

    }

    /**
     * Returns one page of up to 20 messages between sessionId and appId in either direction. The
     * inner query skips the newest number rows and takes the next 20 by descending id; the outer
     * query puts them back in ascending order. For example, number 0 gives the newest 20, oldest
     * first, and number 20 gives the 20 before those.
     */
    public List<TcpSayBean> query(int number, String sessionId, String appId) {
        List<TcpSayBean> says = new ArrayList<TcpSayBean>();
        try {
            SQLiteDatabase db = open();
            Cursor c = db.rawQuery(
                    "SELECT * from (SELECT * from say where (`from` = ? and `to`=? or `from` =? and `to`=?) and userid=?  order by id desc limit ?,20) order by id",
                    new String[]{sessionId, appId, appId, sessionId, Config.userId, number + ""});
            while (c.moveToNext()) {
                TcpSayBean say = new TcpSayBean();
                say._id = c.getString(c.getColumnIndex("id"));
                say.msg = c.getString(c.getColumnIndex("msg"));
                say.from = c.getString(c.getColumnIndex("from"));
                say.to = c.getString(c.getColumnIndex("to"));
                say.userTypeId = c.getString(c.getColumnIndex("usertypeid"));
                say.onOffLine = c.getString(c.getColumnIndex("onoffline"));

                // Yields true only when the column's text is exactly "1"; any other value, or
                // null, gives false.
                say.isComMeg = Boolean.parseBoolean("1".equals(c.getString(c.getColumnIndex("iscommeg"))) ? "true" : "false");
                say.msgId = c.getLong(c.getColumnIndex("msgid"));
                say.respDate = c.getLong(c.getColumnIndex("respdate"));
                says.add(say);
            }
            c.close();
            close();
        } catch (SQLiteException e) {
            close();
        }
        return says;
    }

    /**
     * Sets respdate on every row of the current user that has the given msgid; when no row
     * matches, nothing changes and no error is raised.
     */
    public void updateTime(TcpStatsBean say) {
        try {
            SQLiteDatabase db = open();
            db.execSQL("update say set respdate=? where msgid=? and userid=  ?",
                    new Object[]{say.respDate, say.msgId, Config.userId});
            close();
        } catch (Exception e) {
            e.printStackTrace();
            close();
        }
    }

    /**
     * With a null or "0" msgid, or one with no stored row, the start id stays 0, so every row of
     * this user is returned.
     * Otherwise only rows with an id above the matching message's id are returned.
     */
    public List<TcpSayBean> queryMsgId(String msgid) {
        List<TcpSayBean> says = new ArrayList<TcpSayBean>();
        try {
            SQLiteDatabase db = open();
            int number = 0;
            if (msgid != null && !"0".equals(msgid)) {
                Cursor b = db.rawQuery("SELECT id from say where msgid = ? and userid=?", new String[]{msgid, Config.userId});
                // If several rows share the msgid, only the first row the query returns sets the
                // start id.
                if (b.moveToNext())
                    number = b.getInt(0);
                b.close();
            }

            Cursor c = db.rawQuery("SELECT * from say where id > ? and userid=?", new String[]{number + "", Config.userId});
            if (c.getCount() <= 0) {
                // Nothing newer: fall back to the last rows by id range
                c = db.rawQuery("SELECT count(*) from say where userid=?", new String[]{Config.userId});
                c.moveToNext();
                int count = c.getInt(0);
                // Skips all but the last three of this user's rows by id. For example, a count of
                // 10 skips 7 rows; a count below 3 skips none.
                c = db.rawQuery("select * from say where userid=? order by id limit ?,3", new String[]{Config.userId, (count - 3) + ""});
            }

            while (c.moveToNext()) {
                TcpSayBean say = new TcpSayBean();
                say._id = c.getString(c.getColumnIndex("id"));
                say.msg = c.getString(c.getColumnIndex("msg"));
                say.from = c.getString(c.getColumnIndex("from"));
                say.to = c.getString(c.getColumnIndex("to"));
                say.userTypeId = c.getString(c.getColumnIndex("usertypeid"));
                say.onOffLine = c.getString(c.getColumnIndex("onoffline"));
                say.isComMeg = Boolean.parseBoolean("1".equals(c.getString(c.getColumnIndex("iscommeg"))) ? "true" : "false");
                say.msgId = c.getLong(c.getColumnIndex("msgid"));
                say.respDate = c.getLong(c.getColumnIndex("respdate"));
                says.add(say);
            }
            c.close();
            close();
        } catch (SQLiteException e) {
            e.printStackTrace();
            close();
        }
        return says;
    }

    /**
     * Returns the newest number messages of the conversation in ascending id order, with number
     * written straight into the LIMIT clause. For example, number 5 with 12 matching rows returns
     * the last 5 of them, oldest first.
     */
    public List<TcpSayBean> queryNumber(int number, String sessionId, String appId) {
        List<TcpSayBean> says = new ArrayList<TcpSayBean>();

        try {
            SQLiteDatabase db = open();
            Cursor c = db.rawQuery("SELECT * from (SELECT  * from say where (`from` = ? and `to`= ? or `from` =? and `to`=?) and userid = ? order by id desc limit " + number + ")  order by id", new String[]{sessionId, appId, appId, sessionId, Config.userId});
            while (c.moveToNext()) {
                TcpSayBean say = new TcpSayBean();
                say._id = c.getString(c.getColumnIndex("id"));
                say.msg = c.getString(c.getColumnIndex("msg"));
                say.from = c.getString(c.getColumnIndex("from"));
                say.to = c.getString(c.getColumnIndex("to"));
                say.userTypeId = c.getString(c.getColumnIndex("usertypeid"));
                say.onOffLine = c.getString(c.getColumnIndex("onoffline"));
                say.isComMeg = Boolean.parseBoolean("1".equals(c.getString(c.getColumnIndex("iscommeg"))) ? "true" : "false");
                say.msgId = c.getLong(c.getColumnIndex("msgid"));
                say.respDate = c.getLong(c.getColumnIndex("respdate"));
                says.add(say);
            }
            c.close();
            close();
        } catch (SQLiteException e) {
            e.printStackTrace();
            close();
        }
        return says;
    }

    /**
     * Returns every message of the current user across all conversations. There is no ORDER BY, so
     * rows come in whatever order SQLite yields.
     */
    public List<TcpSayBean> query() {
        List<TcpSayBean> says = new ArrayList<TcpSayBean>();
        try {
            SQLiteDatabase db = open();
            Cursor c = db.rawQuery("SELECT * from say where userid=?", new String[]{Config.userId});
            while (c.moveToNext()) {
                TcpSayBean say = new TcpSayBean();
                say._id = c.getString(c.getColumnIndex("id"));
                say.msg = c.getString(c.getColumnIndex("msg"));
                say.from = c.getString(c.getColumnIndex("from"));
                say.to = c.getString(c.getColumnIndex("to"));
                say.userTypeId = c.getString(c.getColumnIndex("usertypeid"));
                say.onOffLine = c.getString(c.getColumnIndex("onoffline"));
                say.isComMeg = Boolean.parseBoolean("1".equals(c.getString(c.getColumnIndex("iscommeg"))) ? "true" : "false");
                say.msgId = c.getLong(c.getColumnIndex("msgid"));
                say.respDate = c.getLong(c.getColumnIndex("respdate"));
                says.add(say);
            }
            c.close();
            close();
        } catch (SQLiteException e) {
            e.printStackTrace();
            close();
        }
        return says;
    }

}
