package com.solvetra.o2o.business.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvetra.o2o.business.bean.NewOrderPointeBean;
import com.solvetra.o2o.business.bean.TcpOffLineMsgBean;
import com.solvetra.o2o.business.bean.TcpOffMsgBean;
import com.solvetra.o2o.business.bean.TcpOffOnLineBean;
import com.solvetra.o2o.business.bean.TcpOnOffLineBean;
import com.solvetra.o2o.business.bean.TcpNotifyBean;
import com.solvetra.o2o.business.bean.TcpSystemBean;
import com.solvetra.o2o.business.bean.TcpUserIdBean;
import com.solvetra.o2o.business.bean.TcpUsersBean;
import com.solvetra.o2o.business.core.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat list (linkman table), scoped to Config.userId. Page 1 rows are the customers, keyed by
 * their _id (their `to` is always the shop itself); pages 2 to 5 are one row each: the order
 * reminder (_id Config.TcpNotice), the platform notice, the settings reminder and the shop review.
 * number is a row's unread count, offnumber its offline unread count.
 */
public class LinkmanManager {
	final String TAG = "LinkmanManager";

	static final String SYSTEM = "平台公告";
	static final String SET = "设置提醒";
	static final String VET = "审核提醒";
	// Order state names, indexed by TcpNotifyStatusBean._id
	static final String[] TYPES = {"", "用户下单", "已发货", "交易完成", "用户取消订单", "商家取消订单",
			"交易自动关闭", "用户催单", "交易关闭", "等待交易完成"};

	Context mContext;

	public LinkmanManager(Context context) {
		mContext = context;
	}

	public SQLiteDatabase open() {
		return DBHelper.getInstance(mContext).openDatabase();
	}

	public void close() {
		DBHelper.getInstance(mContext).closeDatabase();
	}

	/** Inserts the customer rows. */
	public void write(List<TcpUsersBean> users) {
		try {
			SQLiteDatabase db = open();
			for (TcpUsersBean user : users) {
				insert(db, user);
			}
			close();
		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
	}

	/** Removes all stored customer rows, so that write(users) replaces the contacts. */
	public void delete(List<TcpUsersBean> users) {
		exec("delete from linkman where page=1 and userid=?", Config.userId);
	}

	/** Adds a customer, replacing a stored row with the same _id. */
	public void add(TcpUsersBean user) {
		put(user, user._userId.number, false);
	}

	/** One more unread order notice; the row shows the newest notice. */
	public void addNotice(TcpNotifyBean bean) {
		put(noticeRow(bean), 1, true);
	}

	/** The order reminder row, showing the newest notice, with count unread. */
	public void addNotice(TcpNotifyBean bean, int count) {
		put(noticeRow(bean), count, false);
	}

	/** One more unread announcement; the row shows the newest one. */
	public void addSystem(TcpSystemBean bean) {
		put(systemRow(bean), 1, true);
	}

	/** The platform notice row, showing the newest announcement, with count unread. */
	public void addSystem(TcpSystemBean bean, int count) {
		put(systemRow(bean), count, false);
	}

	/** Stores a ready reminder row (page 4 or 5) in place of the one with its _id. */
	public void addSystem(TcpUsersBean bean) {
		put(bean, bean._userId.number, false);
	}

	/**
	 * The settings reminder from the pending-settings flags: the row shows the last pending item,
	 * or is removed when none is pending. A review in progress or failed also gets the review row.
	 */
	public void addSet(NewOrderPointeBean bean) {
		String sign = null;
		if (bean.noProduct == 1) sign = "您货柜上还没有产品, 赶紧去添加产品吧！";
		if (bean.imgUrl == 1) sign = "您的店铺图片未设置, 顾客搜索不到你的店铺！快去设置吧！";
		if (bean.shopCate == 1) sign = "您的店铺类别未设置，顾客搜索不到你的店铺！快去设置吧！";
		if (bean.delivery == 1) sign = "您的外送时间段未设置，顾客不能下订单！快去设置吧！";
		if (bean.traffic == 1) sign = "您的营业时间段未设置，顾客看不到店铺！快去设置吧！";
		if (bean.address == 1) sign = "您的店铺地址未设置，顾客看不到店铺！快去设置吧！";
		if (sign != null) {
			put(row(SET, 4, sign, bean.createTime), 0, false);
		} else {
			remove(4);
		}
		if (bean.vetStatus == 1) {
			put(row(VET, 5, "您的店铺正在审核中！", bean.createTime), 0, false);
		} else if (bean.vetStatus == 2) {
			put(row(VET, 5, "您的店铺审核失败！去看看详情吧！", bean.createTime), 0, false);
		}
	}

	public void remove(int page) {
		exec("delete from linkman where page=? and userid=?", page, Config.userId);
	}

	/** Removes the order reminder row. */
	public void removeOrder() {
		remove(2);
	}

	/** Removes the platform notice row. */
	public void removeNotice() {
		remove(3);
	}

	/** The whole chat list, newest first. */
	public List<TcpUsersBean> query() {
		return select("SELECT * from linkman where userid=? order by chatdate desc", Config.userId);
	}

	/** The customers, those online first, then newest first. */
	public List<TcpUsersBean> queryOnLine() {
		return select("SELECT * from linkman where page=1 and userid=? order by onoffline='on' desc, chatdate desc",
				Config.userId);
	}

	/** The row of customer from, or null. */
	public TcpUsersBean queryOne(String from, String to) {
		List<TcpUsersBean> list = select("SELECT * from linkman where _id=? and userid=?", from, Config.userId);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * action "add": a message came in, so the row counts one more unread and shows lastMsg at date.
	 * Any other action: the chat was read, so both counts go to 0; a later date and a non-empty
	 * lastMsg replace the shown ones.
	 */
	public void update(String id, long date, String to, String action, String lastMsg) {
		if ("add".equals(action)) {
			exec("update linkman set number=number+1, signature=?, chatdate=? where _id=? and userid=?",
					lastMsg, date, id, Config.userId);
			return;
		}
		exec("update linkman set number=0, offnumber=0, chatdate=max(chatdate, ?), signature=coalesce(nullif(?, ''), signature) where _id=? and userid=?",
				date, lastMsg, id, Config.userId);
	}

	/** The row was read: its unread count goes to 0. */
	public void updateNotice(String rowId) {
		exec("update linkman set number=0 where _id=? and userid=?", rowId, Config.userId);
	}

	public void deleteMsg(String rowId, String userId) {
		exec("delete from linkman where _id=? and userid=?", rowId, userId);
	}

	public void updateOnLine(TcpOffOnLineBean bean) {
		exec("update linkman set onoffline=? where _id=? and userid=?", bean.status, bean.from, Config.userId);
	}

	public void updateOffLine(TcpOnOffLineBean bean) {
		exec("update linkman set onoffline=? where _id=? and userid=?", bean.status, bean.from, Config.userId);
	}

	/** Each sender's offline messages raise its offline count and show its last message. */
	public void writeOff(TcpOffLineMsgBean bean) {
		for (TcpOffMsgBean off : bean.msgs) {
			if (off.msgs == null || off.msgs.isEmpty()) {
				continue;
			}
			int last = off.msgs.size() - 1;
			exec("update linkman set offnumber=offnumber+?, signature=?, chatdate=? where _id=? and userid=?",
					off.msgs.size(), off.msgs.get(last).msg, off.msgs.get(last).date, off.from, Config.userId);
		}
	}

	private TcpUsersBean noticeRow(TcpNotifyBean bean) {
		int state = bean.data.status._id;
		return row(Config.TcpNotice, 2, "通知：" + (state >= 0 && state < TYPES.length ? TYPES[state] : ""),
				bean.data.createTime);
	}

	private TcpUsersBean systemRow(TcpSystemBean bean) {
		return row(SYSTEM, 3, bean.msg, bean.createTime);
	}

	private TcpUsersBean row(String id, int page, String signature, long date) {
		TcpUsersBean user = new TcpUsersBean();
		TcpUserIdBean userId = new TcpUserIdBean();
		userId._id = id;
		userId.nick = id;
		userId.signature = signature;
		userId.onOffLine = "on";
		user._userId = userId;
		user.chatDate = date;
		user.isFollow = "off";
		user.page = page;
		return user;
	}

	/** Replaces the row with user's _id; count is its unread count, or is added to the stored one. */
	private void put(TcpUsersBean user, int count, boolean add) {
		try {
			SQLiteDatabase db = open();
			String[] args = new String[]{user._userId._id, Config.userId};
			if (add) {
				Cursor c = db.rawQuery("SELECT number from linkman where _id=? and userid=?", args);
				if (c.moveToFirst()) {
					count += c.getInt(0);
				}
				c.close();
			}
			db.execSQL("delete from linkman where _id=? and userid=?", args);
			user._userId.number = count;
			insert(db, user);
			close();
		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
	}

	private void insert(SQLiteDatabase db, TcpUsersBean user) {
		TcpUserIdBean u = user._userId;
		db.execSQL("INSERT INTO linkman(_id,imgurl,onoffline,nick,signature,`to`,number,offnumber,distance,chatdate,isfollow,page,userid) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[]{u._id, u.imgUrl, u.onOffLine, u.nick, u.signature, u.to, u.number, u.offnumber,
						user.distance, user.chatDate, user.isFollow, user.page, Config.userId});
	}

	private void exec(String sql, Object... args) {
		try {
			open().execSQL(sql, args);
			close();
		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
	}

	private List<TcpUsersBean> select(String sql, String... args) {
		List<TcpUsersBean> list = new ArrayList<TcpUsersBean>();
		try {
			Cursor c = open().rawQuery(sql, args);
			while (c.moveToNext()) {
				TcpUsersBean user = new TcpUsersBean();
				TcpUserIdBean u = new TcpUserIdBean();
				u._id = c.getString(c.getColumnIndex("_id"));
				u.imgUrl = c.getString(c.getColumnIndex("imgurl"));
				u.onOffLine = c.getString(c.getColumnIndex("onoffline"));
				u.nick = c.getString(c.getColumnIndex("nick"));
				u.signature = c.getString(c.getColumnIndex("signature"));
				u.to = c.getString(c.getColumnIndex("to"));
				u.number = c.getInt(c.getColumnIndex("number"));
				u.offnumber = c.getInt(c.getColumnIndex("offnumber"));
				user._userId = u;
				user.distance = c.getDouble(c.getColumnIndex("distance"));
				user.chatDate = c.getLong(c.getColumnIndex("chatdate"));
				user.isFollow = c.getString(c.getColumnIndex("isfollow"));
				user.page = c.getInt(c.getColumnIndex("page"));
				list.add(user);
			}
			c.close();
			close();
		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
		return list;
	}
}
