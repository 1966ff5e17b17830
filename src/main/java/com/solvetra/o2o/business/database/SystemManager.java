/*
 * Keeps system notices in the system table, each tagged with the current Config.userId and read
 * back newest first by createtime. Every method gets the database from the DBHelper singleton,
 * runs its statements, and calls close() on success and on failure alike. Failed inserts and
 * deletes are printed, not thrown.
 */
package com.solvetra.o2o.business.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.solvetra.o2o.business.bean.TcpSystemBean;
import com.solvetra.o2o.business.core.Config;

import java.util.ArrayList;
import java.util.List;

public class SystemManager {

    Context mContext;
    final String TAG = "SystemManager";
    
    public SystemManager(Context context) {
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
     * Inserts one row per bean with no transaction, so a failure leaves earlier rows stored and
     * skips the rest.
     */
    public void write(List<TcpSystemBean> systems) {
        try {
            SQLiteDatabase dbs = open();
            for (TcpSystemBean system : systems) {
                dbs.execSQL("INSERT INTO system(msg, createtime,userid) VALUES(?,?,?)", new Object[] {
                        system.msg, system.createTime, Config.userId});
            }
            close();
            
        } catch (Exception e) {
            e.printStackTrace();
            close();
        }
    }

    /**
     * Sorts by createtime only, so notices with equal times come back in no fixed order among
     * themselves.
     */
    public List<TcpSystemBean> query() {
        List<TcpSystemBean> systems = new ArrayList<TcpSystemBean>();
        try {
            SQLiteDatabase dbs = open();
            Cursor c = dbs.rawQuery("SELECT * from system where userid=? order by createtime desc", new String[]{Config.userId});
            while (c.moveToNext()) {
                TcpSystemBean system = new TcpSystemBean();
                system.createTime = c.getLong(c.getColumnIndex("createtime"));
                system.msg = c.getString(c.getColumnIndex("msg"));
                systems.add(system);
            }
            c.close();
            close();
        } catch (SQLiteException e) {
            e.printStackTrace();
            close();
        }
        return systems;
    }

    /**
     * Returns the notice with the latest createtime, or null when the user has none or a
     * SQLiteException occurs. Because of limit 0,1, the loop runs at most once.
     */
    public TcpSystemBean queryNew() {
        TcpSystemBean system = null;
        try {
            SQLiteDatabase dbs = open();
            Cursor c = dbs.rawQuery(
                    "SELECT * from system where userid=? order by createtime desc limit 0,1 ",
                    new String[] {Config.userId});
            while (c.moveToNext()) {
                system = new TcpSystemBean();
                system.createTime = c.getLong(c.getColumnIndex("createtime"));
                system.msg = c.getString(c.getColumnIndex("msg"));
            }
            c.close();
            close();
        } catch (SQLiteException e) {
            e.printStackTrace();
            close();
        }
        return system;
    }
    
    /**
     * Removes only the current user's notices; rows of other users stay.
     */
    public void deleteAll() {
        try {
            SQLiteDatabase dbs = open();
            dbs.execSQL("delete from system where userid=?", new Object[] {Config.userId});
            close();
        } catch (Exception e) {
            e.printStackTrace();
            close();
        }
    }

    /**
     * Lists the columns in a different order from write, and the values follow that order, so both
     * methods store createtime and msg in the same columns.
     */
    public void add(TcpSystemBean system) {
        try {
            SQLiteDatabase dbs = open();
            dbs.execSQL("INSERT INTO system(createtime, msg , userid) VALUES(?,?,?)", new Object[] {
                    system.createTime,system.msg, Config.userId});
            close();
        } catch (Exception e) {
            e.printStackTrace();
            close();
        }
        
    }
}
