/*
 * Each manager here is built on the Robolectric application, with Config.userId reset to shop1
 * before each test. The cases cover SayManager paging, lookups by msgId and times set from
 * acknowledgements, NoticeManager keeping one entry per order, OffmsgManager serving lines by
 * sender until deleted, and SystemManager scoping announcements to the user.
 */
package com.solvetra.o2o.business.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solvetra.o2o.business.bean.TcpDataBean;
import com.solvetra.o2o.business.bean.TcpNotifyBean;
import com.solvetra.o2o.business.bean.TcpOffLineMsgBean;
import com.solvetra.o2o.business.bean.TcpOffMsgBean;
import com.solvetra.o2o.business.bean.TcpOffMsgsBean;
import com.solvetra.o2o.business.bean.TcpSayBean;
import com.solvetra.o2o.business.bean.TcpStatsBean;
import com.solvetra.o2o.business.bean.TcpSystemBean;
import com.solvetra.o2o.business.core.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The say, notice, offmsg and system tables behind the chat and the reminder screens. */
@RunWith(RobolectricTestRunner.class)
public class MessageManagersTest {

	private Context context;

	@Before
	public void setUp() {
		Config.userId = "shop1";
		context = RuntimeEnvironment.getApplication();
	}

	private static TcpSayBean say(String from, String to, String msg, long msgId) {
		TcpSayBean bean = new TcpSayBean();
		bean.from = from;
		bean.to = to;
		bean.msg = msg;
		bean.msgId = msgId;
		return bean;
	}

	@Test
	public void chatPagesComeNewestPageFirstEachOldestFirst() {
		SayManager manager = new SayManager(context);
		for (int i = 1; i <= 25; i++) {
			// Odd i come from c1 and even i go to it, giving m1 to m25 with msgId i. The single c2
			// line shows that other conversations stay out.
			manager.addTo(say(i % 2 == 0 ? "shop1" : "c1", i % 2 == 0 ? "c1" : "shop1", "m" + i, i));
		}
		manager.addTo(say("c2", "shop1", "other", 99));

		// queryNumber(3) gives the newest three in ascending order. The two ids are passed in
		// either order, as the query call below passes them swapped.
		List<TcpSayBean> last = manager.queryNumber(3, "shop1", "c1");
		assertEquals(Arrays.asList("m23", "m24", "m25"), Arrays.asList(last.get(0).msg, last.get(1).msg, last.get(2).msg));
		// query(20) passes over the newest 20 and returns the remaining 25 − 20 = 5, oldest first.
		List<TcpSayBean> older = manager.query(20, "c1", "shop1");
		assertEquals(5, older.size());
		assertEquals("m1", older.get(0).msg);
	}

	@Test
	public void messagesAfterAnUnknownIdAreAllAndNothingNewerGivesTheLastThree() {
		SayManager manager = new SayManager(context);
		Config.userId = "shop6";
		manager.addTo(say("shop6", "c1", "other", 6001));
		Config.userId = "shop5";
		for (int i = 1; i <= 4; i++) {
			manager.addTo(say("shop5", "c1", "m" + i, 5000 + i));
		}
		// No stored id is 5999, so all four shop5 lines come back, without shop6's line.
		assertEquals(4, manager.queryMsgId("5999").size());
		// 5004 is the newest id, so nothing follows it and the last three, m2 to m4, come back.
		List<TcpSayBean> last = manager.queryMsgId("5004");
		assertEquals(Arrays.asList("m2", "m3", "m4"), Arrays.asList(last.get(0).msg, last.get(1).msg, last.get(2).msg));
	}

	@Test
	public void sentMessageGetsItsTimeFromTheAck() {
		SayManager manager = new SayManager(context);
		TcpSayBean out = say("shop1", "c1", "hi", 42);
		out.isComMeg = true;
		manager.addTo(out);
		TcpStatsBean stats = new TcpStatsBean();
		stats.msgId = 42;
		stats.respDate = 1234;
		// updateTime finds the row by msgId 42 and stores respDate 1234; from, to and isComMeg
		// must come back unchanged.
		manager.updateTime(stats);

		TcpSayBean stored = manager.queryNumber(1, "c1", "shop1").get(0);
		assertEquals("shop1", stored.from);
		assertEquals("c1", stored.to);
		assertTrue(stored.isComMeg);
		assertEquals(1234, stored.respDate);
	}

	private static TcpNotifyBean notify(long orderId, long createTime, int state) {
		TcpNotifyBean bean = LinkmanManagerTest.notice(state, createTime);
		bean.data.orderId = orderId;
		bean.data.prodImgUrls = Collections.singletonList("p.png");
		return bean;
	}

	@Test
	public void oneNoticePerOrderAndNewestFirst() {
		NoticeManager manager = new NoticeManager(context);
		manager.add(notify(1, 100, 1));
		manager.add(notify(2, 200, 1));
		// A later notice for order 1, status 7 at 300, replaces its first notice, and an offline
		// notice for order 2 at 50 goes in through writeData.
		manager.add(notify(1, 300, 7));
		TcpDataBean offline = notify(2, 50, 4).data;
		manager.writeData(Collections.singletonList(offline));

		List<TcpNotifyBean> list = manager.query();
		// Two rows remain, one per order, with order 1 first because its time 300 is newest. Its
		// image list survives storage.
		assertEquals(2, list.size());
		assertEquals(1, list.get(0).data.orderId);
		assertEquals(7, list.get(0).data.status._id);
		assertEquals(Collections.singletonList("p.png"), list.get(0).data.prodImgUrls);
		assertEquals(300, manager.queryNew().data.createTime);
		TcpNotifyBean urged = notify(3, 400, 1);
		urged.type = 3;
		manager.add(urged);
		// Order 3, at 400, now comes first, and type 3 is kept in both query() and queryOne().
		assertEquals(3, manager.query().get(0).type);
		assertEquals(3, manager.queryOne("3").type);

		manager.deleteOne("1");
		assertNull(manager.queryOne("1"));
		manager.deleteAll();
		assertNull(manager.queryNew());
	}

	@Test
	public void offlineMessagesAreServedPerSenderOldestFirstUntilRead() {
		OffmsgManager manager = new OffmsgManager(context);
		TcpOffMsgBean group = new TcpOffMsgBean();
		group.from = "c1";
		group.to = "shop1";
		TcpOffMsgsBean late = new TcpOffMsgsBean();
		late._id = "o2";
		late.date = 20;
		late.msg = "late";
		TcpOffMsgsBean early = new TcpOffMsgsBean();
		early._id = "o1";
		early.date = 10;
		early.msg = "early";
		// late is listed before early, and the query still returns early first, by date.
		group.msgs = Arrays.asList(late, early);
		TcpOffLineMsgBean bean = new TcpOffLineMsgBean();
		bean.msgs = Collections.singletonList(group);
		manager.write(bean);
		// Writing the same two entries twice still gives two rows, each with its own msgId.
		manager.write(bean);

		List<TcpSayBean> list = manager.query("c1", "shop1");
		assertEquals(2, list.size());
		assertEquals("early", list.get(0).msg);
		assertFalse(list.get(0).msgId == list.get(1).msgId);
		// Lookup follows direction, so shop1 to c1 finds nothing.
		assertEquals(0, manager.query("shop1", "c1").size());
		manager.delete("c1", "shop1");
		assertEquals(0, manager.query("c1", "shop1").size());
	}

	@Test
	public void announcementsNewestFirstPerUser() {
		SystemManager manager = new SystemManager(context);
		TcpSystemBean a = new TcpSystemBean();
		a.msg = "a";
		a.createTime = 1;
		TcpSystemBean b = new TcpSystemBean();
		b.msg = "b";
		b.createTime = 2;
		manager.write(Arrays.asList(a, b));
		assertEquals("b", manager.queryNew().msg);
		Config.userId = "shop2";
		assertNull(manager.queryNew());
		// deleteAll run as shop2 leaves shop1's two announcements.
		manager.deleteAll();
		Config.userId = "shop1";
		assertEquals(2, manager.query().size());
	}
}
