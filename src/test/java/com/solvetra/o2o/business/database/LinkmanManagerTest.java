/*
 * Checks LinkmanManager, the local store of conversation-list rows, with Config.userId reset to
 * shop1 before each test. customer() and notice() build input beans, and row() finds a stored row
 * in query() by its _userId._id. The cases cover a contact-list event that replaces customers but
 * keeps reminder rows, unread counts for chats, order and announcement rows, settings and review
 * reminders, the online-first ordering, and rows scoped to the signed-in user.
 */
package com.solvetra.o2o.business.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solvetra.o2o.business.bean.NewOrderPointeBean;
import com.solvetra.o2o.business.bean.TcpDataBean;
import com.solvetra.o2o.business.bean.TcpNotifyBean;
import com.solvetra.o2o.business.bean.TcpNotifyStatusBean;
import com.solvetra.o2o.business.bean.TcpOffLineMsgBean;
import com.solvetra.o2o.business.bean.TcpOffMsgBean;
import com.solvetra.o2o.business.bean.TcpOffMsgsBean;
import com.solvetra.o2o.business.bean.TcpOffOnLineBean;
import com.solvetra.o2o.business.bean.TcpSystemBean;
import com.solvetra.o2o.business.bean.TcpUserIdBean;
import com.solvetra.o2o.business.bean.TcpUsersBean;
import com.solvetra.o2o.business.core.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LinkmanManagerTest {

	private LinkmanManager manager;

	@Before
	public void setUp() {
		// Config.userId is static and rows are read per user, so it is reset here;
		// rowsBelongToTheSignedInUser changes it mid-test.
		Config.userId = "shop1";
		manager = new LinkmanManager(RuntimeEnvironment.getApplication());
	}

	/**
	 * The row is addressed to shop1, the signed-in user set in setUp.
	 */
	static TcpUsersBean customer(String id, long chatDate, String onOffLine) {
		TcpUsersBean user = new TcpUsersBean();
		user._userId = new TcpUserIdBean();
		user._userId._id = id;
		user._userId.to = "shop1";
		user._userId.onOffLine = onOffLine;
		user.chatDate = chatDate;
		user.page = 1;
		return user;
	}

	/**
	 * state becomes data.status._id, which decides the row's text; state 7 gives 用户催单.
	 */
	static TcpNotifyBean notice(int state, long createTime) {
		TcpNotifyBean bean = new TcpNotifyBean();
		bean.data = new TcpDataBean();
		bean.data.status = new TcpNotifyStatusBean();
		bean.data.status._id = state;
		bean.data.createTime = createTime;
		return bean;
	}

	private TcpUsersBean row(String id) {
		for (TcpUsersBean user : manager.query()) {
			if (id.equals(user._userId._id)) return user;
		}
		return null;
	}

	@Test
	public void linkmanEventReplacesCustomersAndKeepsReminderRows() {
		manager.write(Arrays.asList(customer("c1", 100, "on"), customer("c2", 200, "off")));
		manager.addNotice(notice(1, 300), 0);
		List<TcpUsersBean> users = Collections.singletonList(customer("c3", 50, "on"));
		// The contact-list event is handled as delete then write. Afterwards only c3 and the
		// notice row remain, and the notice, dated 300, sorts above c3 at 50.
		manager.delete(users);
		manager.write(users);

		List<TcpUsersBean> list = manager.query();
		assertEquals(2, list.size());
		assertEquals(Config.TcpNotice, list.get(0)._userId._id);
		assertEquals("c3", list.get(1)._userId._id);
	}

	@Test
	public void orderReminderRowCountsNoticesUntilRead() {
		manager.addNotice(notice(1, 100));
		manager.addNotice(notice(7, 200));
		TcpUsersBean row = row(Config.TcpNotice);
		// Two notices give page 2 and number 2. The signature follows the newest status, 7, and
		// chatDate follows its time, 200.
		assertEquals(2, row.page);
		assertEquals(2, row._userId.number);
		assertEquals("通知：用户催单", row._userId.signature);
		assertEquals(200, row.chatDate);

		// The second argument sets the unread number outright: 5, not 3.
		manager.addNotice(notice(1, 300), 5);
		assertEquals(5, row(Config.TcpNotice)._userId.number);
		// updateNotice clears the count but keeps the row; removeOrder then removes it.
		manager.updateNotice(Config.TcpNotice);
		assertEquals(0, row(Config.TcpNotice)._userId.number);
		manager.removeOrder();
		assertNull(row(Config.TcpNotice));
	}

	@Test
	public void announcementRowShowsNewestAndItsCount() {
		TcpSystemBean system = new TcpSystemBean();
		system.msg = "维护";
		system.createTime = 10;
		// A count of 2 and then one more without a count give 3 for both page and number.
		manager.addSystem(system, 2);
		manager.addSystem(system);
		TcpUsersBean row = row("平台公告");
		assertEquals(3, row.page);
		assertEquals(3, row._userId.number);
		assertEquals("维护", row._userId.signature);
		manager.removeNotice();
		assertNull(row("平台公告"));
	}

	@Test
	public void chatUnreadCountsRiseWithMessagesAndClearWhenRead() {
		manager.write(Collections.singletonList(customer("c1", 100, "on")));
		// Two live lines with "add" and two offline ones leave number 2 and offnumber 2. The
		// signature and chatDate come from the newest offline line, b at 800.
		manager.update("c1", 500, "shop1", "add", "在吗");
		manager.update("c1", 600, "shop1", "add", "老板");
		TcpOffLineMsgBean off = new TcpOffLineMsgBean();
		TcpOffMsgBean group = new TcpOffMsgBean();
		group.from = "c1";
		group.to = "shop1";
		TcpOffMsgsBean m1 = new TcpOffMsgsBean();
		m1.msg = "a";
		m1.date = 700;
		TcpOffMsgsBean m2 = new TcpOffMsgsBean();
		m2.msg = "b";
		m2.date = 800;
		group.msgs = Arrays.asList(m1, m2);
		off.msgs = Collections.singletonList(group);
		manager.writeOff(off);

		TcpUsersBean row = manager.queryOne("c1", "shop1");
		assertEquals(2, row._userId.number);
		assertEquals(2, row._userId.offnumber);
		assertEquals("b", row._userId.signature);
		assertEquals(800, row.chatDate);

		// "0" clears both counts, while the last line and its time stay.
		manager.update("c1", 0, "shop1", "0", "");
		row = manager.queryOne("c1", "shop1");
		assertEquals(0, row._userId.number + row._userId.offnumber);
		assertEquals("b", row._userId.signature);
		assertEquals(800, row.chatDate);
	}

	@Test
	public void onlineTabListsCustomersOnlineFirst() {
		manager.write(Arrays.asList(customer("c1", 300, "off"), customer("c2", 100, "off"), customer("c3", 200, "on")));
		manager.addNotice(notice(1, 900));
		TcpOffOnLineBean online = new TcpOffOnLineBean();
		online.from = "c2";
		online.status = "on";
		// Online customers come first, each group by chatDate: c3 at 200, then c2 at 100 once it
		// comes online, then c1, which is offline. The notice row is not part of this list.
		manager.updateOnLine(online);

		List<TcpUsersBean> list = manager.queryOnLine();
		assertEquals(3, list.size());
		assertEquals("c3", list.get(0)._userId._id);
		assertEquals("c2", list.get(1)._userId._id);
		assertEquals("c1", list.get(2)._userId._id);
	}

	@Test
	public void settingsFlagsKeepOneReminderRow() {
		NewOrderPointeBean flags = new NewOrderPointeBean();
		flags.noProduct = 1;
		flags.traffic = 1;
		flags.vetStatus = 1;
		manager.addSet(flags);
		// Adding the same flags twice still leaves one setup row and one review row.
		manager.addSet(flags);
		assertEquals(2, manager.query().size());
		assertEquals("您的营业时间段未设置，顾客看不到店铺！快去设置吧！", row("设置提醒")._userId.signature);
		assertEquals(5, row("审核提醒").page);

		// All-zero flags remove the setup row but keep the review row, which remove(5) then clears
		// by its page value.
		manager.addSet(new NewOrderPointeBean());
		assertNull(row("设置提醒"));
		manager.remove(5);
		assertEquals(0, manager.query().size());
	}

	@Test
	public void rowsBelongToTheSignedInUser() {
		manager.write(Collections.singletonList(customer("c1", 100, "on")));
		Config.userId = "shop2";
		// As shop2 the shop1 row is hidden, yet deleteMsg run as shop2 removes it, since queryOne
		// finds nothing after switching back.
		assertEquals(0, manager.query().size());
		manager.deleteMsg("c1", "shop1");
		Config.userId = "shop1";
		assertNull(manager.queryOne("c1", "shop1"));
	}
}
