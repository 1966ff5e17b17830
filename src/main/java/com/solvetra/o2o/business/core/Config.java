package com.solvetra.o2o.business.core;

/**
 * 全局配置: server addresses, preference names, broadcast actions and the app-wide counters.
 * Every broadcast action is also the key of its extra.
 */
public class Config {

	// HTTP methods, passed to HttpURLConnection.setRequestMethod
	public static final String GET = "GET";
	public static final String POST = "POST";
	public static final String PUT = "PUT";
	public static final String DELETE = "DELETE";

	/** API, socket.io and web base, no trailing slash: the stand-in server on this machine, or the
	 * address in the system property o2o.server. */
	public static String ApiServer = System.getProperty("o2o.server", "http://127.0.0.1:8088");
	/** HMAC-SHA1 key of the Authorization header. */
	public static String Authorization = "o2o-business-hmac-key";
	/** Image URL = ImgServer + path + ImgLast (thumbnail) or ImgLast1000 (large): size parameters. */
	public static String ImgServer = ApiServer + "/upload/";
	public static String ImgLast = "?s=200";
	public static String ImgLast1000 = "?s=1000";

	public static final String BUSINESS_SP = "business_sp";
	public static String userId = "";
	public static String userTypeId = "";
	/** MiPush alias prefix, followed by the user id. */
	public static String Alias = "business_";
	/** Avatar URL from the userInfo socket event. */
	public static String avatarUrl = "";
	/** _id of the order-reminder row of the chat list. */
	public static final String TcpNotice = "订单提醒";

	// Broadcast actions
	public static final String ONLINE = "com.solvetra.o2o.business.ONLINE";
	public static final String OFFLINE = "com.solvetra.o2o.business.OFFLINE";
	public static final String LINKMAN = "com.solvetra.o2o.business.LINKMAN";
	public static final String LINKMAN_ADD = "com.solvetra.o2o.business.LINKMAN_ADD";
	public static final String SAY = "com.solvetra.o2o.business.SAY";
	public static final String SAY_STATS = "com.solvetra.o2o.business.SAY_STATS";
	public static final String OFFLINEMSG = "com.solvetra.o2o.business.OFFLINEMSG";
	public static final String ORDER = "com.solvetra.o2o.business.ORDER";
	public static final String NOTICE_OFFORDERMSG = "com.solvetra.o2o.business.NOTICE_OFFORDERMSG";
	public static final String ANNOUNCE_NOTIFY = "com.solvetra.o2o.business.ANNOUNCE_NOTIFY";
	public static final String NOTICE_OFFANNOUNCEMSG = "com.solvetra.o2o.business.NOTICE_OFFANNOUNCEMSG";
	public static final String SHOPVETNOTIFY = "com.solvetra.o2o.business.SHOPVETNOTIFY";
	/** Also the preference key holding the pending-settings JSON. */
	public static final String OFFSETTINGSMSG = "com.solvetra.o2o.business.OFFSETTINGSMSG";
	public static final String OFFSETTINGSMSG_DELETE = "com.solvetra.o2o.business.OFFSETTINGSMSG_DELETE";
	public static final String OFFSETTINGSMSG_DELETE_IMG = "com.solvetra.o2o.business.OFFSETTINGSMSG_DELETE_IMG";
	public static final String ADVICE_ORDER_ZERO = "com.solvetra.o2o.business.ADVICE_ORDER_ZERO";
	public static final String SMS_NUMBER = "com.solvetra.o2o.business.SMS_NUMBER";
	public static final String ADVICE = "com.solvetra.o2o.business.ADVICE";
	public static final String SET = "com.solvetra.o2o.business.SET";
	public static final String ORDER_ONE = "com.solvetra.o2o.business.ORDER_ONE";
	public static final String ORDER_TWO = "com.solvetra.o2o.business.ORDER_TWO";
	public static final String ORDER_THREE = "com.solvetra.o2o.business.ORDER_THREE";
	public static final String SET_ACCOUNT = "com.solvetra.o2o.business.SET_ACCOUNT";
	public static final String SOCKET_EXIT = "com.solvetra.o2o.business.SOCKET_EXIT";

	/** Unread total of the chat list. */
	public static int ADVICE_NUM = 0;
	// Bottom-bar badges
	public static int adviceNum = 0;
	public static int setNum = 0;
	public static int OrderNum = 0;
	/** Current bottom tab, 0..3. */
	public static int currentTab = 0;
	public static int MainTabPage = 0;
	public static int OrderPage = 0;
	/** 1 while the shop-type request is pending, 2 once it succeeded. */
	public static int TYPE = 0;
	// One-shot flags
	public static boolean Bottom = true;
	public static boolean VERSION = true;
}
