/*
 * Keeps one process-wide Socket.IO connection for the business app and turns each server event
 * into local database writes, sounds, toasts and broadcasts. getInstance builds the single
 * BasicSocket, whose constructor prepares a Handler on the calling thread and a SayManager.
 * connect then works on a fresh thread: it either reconnects the existing static socket or creates
 * it, registers every event listener and connects. Most listeners parse the first event argument
 * with Gson into a bean, store it through the LinkmanManager, NoticeManager, SystemManager,
 * SayManager or OffmsgManager helpers, and broadcast the bean under a Config action both to the
 * app package and through LocalBroadcastManager. sendEmit sends outgoing events, and quitSocket or
 * a forced logout disconnects while keeping the socket object for reuse.
 */
package com.solvetra.o2o.business.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;
import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.AdviceHttpBean;
import com.solvetra.o2o.business.bean.NewOrderPointeBean;
import com.solvetra.o2o.business.bean.TcpLinkmanBean;
import com.solvetra.o2o.business.bean.TcpNoticesBean;
import com.solvetra.o2o.business.bean.TcpNotifyBean;
import com.solvetra.o2o.business.bean.TcpOffLineMsgBean;
import com.solvetra.o2o.business.bean.TcpOffOnLineBean;
import com.solvetra.o2o.business.bean.TcpOnOffLineBean;
import com.solvetra.o2o.business.bean.TcpOnlineBean;
import com.solvetra.o2o.business.bean.TcpSayBean;
import com.solvetra.o2o.business.bean.TcpStatEmitBean;
import com.solvetra.o2o.business.bean.TcpStatsBean;
import com.solvetra.o2o.business.bean.TcpSystemBean;
import com.solvetra.o2o.business.bean.TcpSystemsBean;
import com.solvetra.o2o.business.bean.TcpUserBean;
import com.solvetra.o2o.business.bean.TcpUserIdBean;
import com.solvetra.o2o.business.bean.TcpUsersBean;
import com.solvetra.o2o.business.core.Config;
import com.solvetra.o2o.business.core.MyApplication;
import com.solvetra.o2o.business.database.LinkmanManager;
import com.solvetra.o2o.business.database.NoticeManager;
import com.solvetra.o2o.business.database.OffmsgManager;
import com.solvetra.o2o.business.database.SayManager;
import com.solvetra.o2o.business.database.SystemManager;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.ui.LoginActivity;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.solvetra.o2o.business.util.JsonUtil;
import com.solvetra.o2o.business.util.SoundUtil;

/**
 * Singleton holder for the connection and its listeners; instances come only from getInstance
 * because the constructor is private.
 */
public class BasicSocket {
    /**
     * Static and shared by every caller. After the first successful IO.socket call it stays
     * non-null even after a disconnect, which lets connect and sendEmit reuse it with its
     * listeners still attached.
     */
    public static Socket socket;
    /**
     * Set lazily by getInstance. The connect listener also uses it directly to emit the online
     * announcement.
     */
    static BasicSocket basicExample;
    /**
     * The context passed to the first getInstance call. Every listener uses it for preferences,
     * database helpers and broadcasts, and contexts given to later getInstance calls are ignored.
     */
    private Context context;
    /**
     * Built once in the constructor and reused by the say_stats listener, while the other
     * listeners create a fresh manager for each event.
     */
    private SayManager sayManager;

    /**
     * Synchronized so that two threads racing on the first call cannot build two instances; once
     * the instance exists, the argument has no effect.
     */
    public static synchronized BasicSocket getInstance(Context context) {
        System.out.println("BasicExample");
        // Lazy creation: the first caller's context becomes the one all listeners use for the rest
        // of the process.
        if (basicExample == null) {
            basicExample = new BasicSocket(context);
        }
        return basicExample;
    }

    private BasicSocket(Context context) {
        // Clears the linkman entries keyed 4 and 5 on every construction. Key 5 is the page value
        // shopVetNotify gives its synthetic review entry, so that entry comes back only when the
        // server reports a failed review again.
        LinkmanManager manager = new LinkmanManager(context);
        manager.remove(4);
        manager.remove(5);
        // A Handler built with no arguments binds to the Looper of the thread running the
        // constructor, so the first getInstance call must happen on a thread with a Looper,
        // normally the main thread. The notify listener posts here so that its toasts and sounds
        // run on that thread and not on the socket's event thread.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                // msg.what mirrors the notify bean's type, and msg.arg1 carries the order number
                // parsed by the notify listener (0 when parsing failed). Types 3 and 4 also play
                // distinct sounds, types 1 and 5 only show a toast, and any other value is
                // ignored.
                switch (msg.what) {
                    case 1:
                        MyToast.makeText(MyApplication.getInstance(),
                                "订单通知：用户取消订单！订单编号为" + msg.arg1, Toast.LENGTH_LONG).show();
                        break;

                    case 3:
                        MyToast.makeText(MyApplication.getInstance(),
                                "订单通知：用户催店主！订单编号为" + msg.arg1, Toast.LENGTH_LONG).show();
                        // Sound 3 plays for type 3 and sound 2 for type 4, unlike the default
                        // sound that the say, notify and announceNotify listeners play.
                        SoundUtil.getInstance().setSoundPlay(3);
                        break;
                    case 4:
                        MyToast.makeText(MyApplication.getInstance(),
                                "订单通知：用户下单！订单编号为" + msg.arg1, Toast.LENGTH_LONG).show();
                        SoundUtil.getInstance().setSoundPlay(2);
                        break;
                    case 5:
                        MyToast.makeText(MyApplication.getInstance(),
                                "订单通知：交易自动关闭！订单编号为" + msg.arg1, Toast.LENGTH_LONG).show();
                        break;
                }
                super.handleMessage(msg);
            }
        };
        this.context = context;
        sayManager = new SayManager(context);
    }

    /**
     * Package-private and assigned in the constructor before any listener exists. The notify
     * listener sends Messages to it from the socket thread.
     */
    Handler handler;

    /**
     * Returns at once; the setup or reconnect happens on a new thread so that network work never
     * blocks the caller, which may be the main thread.
     */
    public void connect() {
        System.out.println("BasicExample开始连接");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An existing socket already received every listener below, so reconnecting it
                // avoids registering the same handlers twice.
                if (socket != null) {
                    System.out.println("msg:connect套接字复活");
                    socket.connect();
                } else {
                    System.out.println("msg:connect套接字发送");
                    try {
                        // IO.socket throws for a malformed server URI. The catch below then only
                        // prints the trace and leaves socket null, so the next connect call or
                        // sendEmit tries the whole setup again.
                        socket = IO.socket(Config.ApiServer);
                        // Runs on every successful connection, including automatic reconnects. It
                        // reloads the logged-in identity from preferences and announces it to the
                        // server, so a dropped link rejoins as the same user.
                        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                            @Override
                            public void call(Object... args) {
                                System.out.println("connect=<<"
                                        + (args != null && args.length > 0 ? args[0].toString() : ""));
                                System.out.println("Connection establimshed");
                                System.out.println("ahahah");
                                Context mCtx = BasicSocket.this.context;
                                // The same preferences file that offSettingsMsg writes to, opened
                                // privately to the app.
                                SharedPreferences sp = mCtx.getSharedPreferences(
                                        Config.BUSINESS_SP,
                                        Context.MODE_PRIVATE);
                                // An empty string stands for "not logged in". The values are
                                // copied into Config statics, so other code reads the identity
                                // used by this connection.
                                Config.userId = sp.getString("userId", "");
                                Config.userTypeId = sp.getString("userTypeId", "");
                                SharedPreferences.Editor editor = sp.edit();
                                // Clears any settings notice saved by an earlier offSettingsMsg
                                // event, so only a message from the current session is kept;
                                // commit writes synchronously on this socket thread.
                                editor.putString(Config.OFFSETTINGSMSG, "");
                                editor.commit();
                                // The online announcement is sent only when both ids are present;
                                // otherwise the socket stays connected but anonymous, and only a
                                // log line records it.
                                if (!"".equals(Config.userId) && !"".equals(Config.userTypeId)) {
                                    TcpOnlineBean bean = new TcpOnlineBean();
                                    bean.userTypeId = Config.userTypeId;
                                    bean.userId = Config.userId;
                                    // This goes through sendEmit's generic branch because
                                    // "online4mc" matches none of its named types. The bean's
                                    // string fields are therefore sent as positional arguments in
                                    // JSON field order.
                                    basicExample.sendEmit("online4mc", bean);
                                    System.out.println("LONGIN" + JsonUtil.toJSON(bean));
                                } else {
                                    System.out.println("登录有问题");
                                }
                            }
                        });

                        // Only logs the payload; no state changes.
                        socket.on("event", new Emitter.Listener() {
                            @Override
                            public void call(Object... args) {
                                System.out.println("event=<<"
                                        + (args != null && args.length > 0 ? args[0].toString() : ""));
                            }
                        });
                        // Replaces the stored contact list with the server's snapshot, then
                        // re-adds the order-notice and system summary rows from local storage and
                        // tells the screens.
                        socket.on("linkman", new Emitter.Listener() {
                            @Override
                            public void call(Object... args) {
                                System.out
                                        .println("linkman=<<"
                                                + (args != null && args.length > 0 ? args[0].toString()
                                                : ""));
                                if (args != null && args.length > 0) {
                                    Gson gson = new Gson();
                                    // The first argument is parsed through its toString form, so
                                    // the JSON text must match the TcpLinkmanBean field names.
                                    TcpLinkmanBean bean = gson.fromJson(args[0].toString(),
                                            TcpLinkmanBean.class);
                                    LinkmanManager manager = new LinkmanManager(BasicSocket.this.context);
                                    // Deleting before writing keeps a contact from appearing twice
                                    // when the snapshot repeats users that are already stored.
                                    manager.delete(bean.users);
                                    manager.write(bean.users);
                                    //加聊天和系统消息
                                    NoticeManager noticeManager = new NoticeManager(BasicSocket.this.context);
                                    // The newest stored order notice is re-attached with an unread
                                    // count of 0; with no stored notice, removeOrder is called
                                    // instead.
                                    TcpNotifyBean noticeBean = noticeManager.queryNew();
                                    if (noticeBean != null) {
                                        manager.addNotice(noticeBean, 0);
                                    } else manager.removeOrder();
                                    SystemManager systemManager = new SystemManager(BasicSocket.this.context);
                                    TcpSystemBean systemBean = systemManager.queryNew();
                                    // The newest stored system announcement is re-attached with
                                    // count 0; when there is none, removeNotice is called.
                                    if (systemBean != null)
                                        manager.addSystem(systemBean, 0);
                                    else manager.removeNotice();
                                    //通知界面
                                    Intent intent = new Intent();
                                    // The intent is sent twice: restricted to this package through
                                    // the context, and through LocalBroadcastManager. Receivers
                                    // registered either way get it, and most listeners below
                                    // repeat this pattern.
                                    intent.setAction(Config.LINKMAN);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable(Config.LINKMAN, bean);
                                    intent.putExtras(bundle);
                                    // setPackage limits the context broadcast to receivers inside
                                    // this app.
                                    intent.setPackage(BasicSocket.this.context.getPackageName());
                                    BasicSocket.this.context.sendBroadcast(intent);
                                    LocalBroadcastManager.getInstance(BasicSocket.this.context).sendBroadcast(intent);
                                }
                            }
                        });


                        // Handles an incoming chat message: it plays the default sound, stores the
                        // message, refreshes the sender's row in the contact list and notifies the
                        // screens.
                        socket.on("say", new Emitter.Listener() {
                            @Override
                            public void call(Object... args) {
                                System.out.println("say=<<"
                                        + (args != null && args.length > 0 ? args[0].toString() : ""));
                                if (args != null && args.length > 0) {
                                    // The sound plays before parsing, so a payload that fails to
                                    // parse has still made a sound.
                                    SoundUtil.getInstance().setSoundPlay();
                                    Gson gson = new Gson();
                                    TcpSayBean bean = gson.fromJson(args[0].toString(),
                                            TcpSayBean.class);
                                    // A new SayManager is used here rather than the shared field;
                                    // both are built from the same stored context.
                                    SayManager manager = new SayManager(BasicSocket.this.context);
                                    manager.addTo(bean);
                                    //聊天列表消息显示
                                    LinkmanManager linManager = new LinkmanManager(BasicSocket.this.context);
                                    // Passes the sender, time, recipient, the mode "add" and the
                                    // text, so the sender's row shows the latest message.
                                    linManager.update(bean.from, bean.respDate, bean.to, "add", bean.msg);
                                    //广播发送给主界面，底部tab提醒
                                    Intent intent2 = new Intent();
                                    intent2.setAction(Config.SAY);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable(Config.SAY, bean);
                                    intent2.putExtras(bundle);
                                    // The SAY broadcast goes out only through the context, not
                                    // through LocalBroadcastManager.
                                    intent2.setPackage(BasicSocket.this.context.getPackageName());
                                    BasicSocket.this.context.sendBroadcast(intent2);
                                    System.out.println("xxxx" + bean.from);
                                    // The separate ADVICE broadcast carries no extras and is sent
                                    // both ways, so receivers learn only that a message arrived.
                                    Intent intentAdvice = new Intent();
                                    intentAdvice.setAction(Config.ADVICE);
                                    intentAdvice.setPackage(BasicSocket.this.context.getPackageName());
                                    BasicSocket.this.context.sendBroadcast(intentAdvice);
                                    LocalBroadcastManager.getInstance(BasicSocket.this.context).sendBroadcast(intentAdvice);
                                }
                            }
                        });
                        //对话消息的状态回调
                        socket.on("say_stats", new Emitter.Listener() {
                            @Override
                            public void call(Object... args) {
                                System.out.println("say_stats=<<"
                                        + (args != null && args.length > 0 ? args[0].toString() : ""));
                                if (args != null && args.length > 0) {
                                    Gson gson = new Gson();
                                    TcpStatsBean bean = gson.fromJson(args[0].toString(),
                                            TcpStatsBean.class);
                                    // A delivery-status callback for a sent message. The shared
                                    // sayManager updates the stored message time first, so screens
                                    // that reload on the broadcast see the new value.
                                    sayManager.updateTime(bean);
                                    //广播
                                    Intent intent = new Intent();
                                    intent.setAction(Config.SAY_STATS);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable(Config.SAY_STATS, bean);
                                    intent.putExtras(bundle);
                                    intent.setPackage(BasicSocket.this.context.getPackageName());
                                    BasicSocket.this.context.sendBroadcast(intent);
                                    LocalBroadcastManager.getInstance(BasicSocket.this.context).sendBroadcast(intent);
                                    System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
                                }

                            }
                        });
                        // A contact came online: the row is updated through updateOnLine, then the
                        // bean is broadcast under ONLINE.
                        socket.on("online", new Emitter.Listener() {
                            @Override
                            public void call(Object... args) {
                                System.out.println("online=<<"
                                        + (args != null && args.length > 0 ? args[0].toString() : ""));
                                if (args != null && args.length > 0) {
                                    Gson gson = new Gson();
                                    TcpOffOnLineBean bean = gson.fromJson(args[0].toString(),
                                            TcpOffOnLineBean.class);
                                    //添加
                                    LinkmanManager linManager = new LinkmanManager(BasicSocket.this.context);
                                    linManager.updateOnLine(bean);
                                    //广播
                                    Intent intent = new Intent();
                                    intent.setAction(Config.ONLINE);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable(Config.ONLINE, bean);
                                    intent.putExtras(bundle);
                                    intent.setPackage(BasicSocket.this.context.getPackageName());
                                    BasicSocket.this.context.sendBroadcast(intent);
                                    LocalBroadcastManager.getInstance(BasicSocket.this.context).sendBroadcast(intent);
                                }
                            }
                        });
                        // A contact went offline: same flow as online, but with TcpOnOffLineBean,
                        // updateOffLine and the OFFLINE action.
                        socket.on("offline", new Emitter.Listener() {
                            @Override
                            public void call(Object... args) {
                                System.out.println("offline=<<"
                                        + (args != null && args.length > 0 ? args[0].toString() : ""));
                                if (args != null && args.length > 0) {
                                    Gson gson = new Gson();
                                    TcpOnOffLineBean bean = gson.fromJson(args[0].toString(),
                                            TcpOnOffLineBean.class);
                                    //添加
                                    LinkmanManager linManager = new LinkmanManager(BasicSocket.this.context);
                                    linManager.updateOffLine(bean);
                                    //广播
                                    Intent intent = new Intent();
                                    intent.setAction(Config.OFFLINE);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable(Config.OFFLINE, bean);
                                    intent.putExtras(bundle);
                                    intent.setPackage(BasicSocket.this.context.getPackageName());
                                    BasicSocket.this.context.sendBroadcast(intent);
                                    LocalBroadcastManager.getInstance(BasicSocket.this.context).sendBroadcast(intent);
                                }
                            }
                        });
                        // Offline chat messages delivered after login.
                        socket.on("offlineMsg", new Emitter.Listener() {
                            @Override
                            public void call(Object... args) {
                                System.out.println("offlineMsg=<<"
                                        + (args != null && args.length > 0 ? args[0].toString() : ""));
                                if (args != null && args.length > 0) {
                                    Gson gson = new Gson();
                                    TcpOffLineMsgBean bean = gson.fromJson(args[0].toString(),
                                            TcpOffLineMsgBean.class);
                                    // Handled only when status equals "on"; any other status drops
                                    // the event with no storage and no broadcast.
                                    if (bean != null && bean.status.equals("on")) {
                                        //添加
                                        OffmsgManager offmsgManager = new OffmsgManager(BasicSocket.this.context);
                                        offmsgManager.write(bean);
                                        LinkmanManager linManager = new LinkmanManager(BasicSocket.this.context);
                                        // Written both to the offline message table and to the
                                        // contact list, so the unread row appears next to the
                                        // stored messages.
                                        linManager.writeOff(bean);
                                        //广播
                                        Intent intent = new Intent();
                                        intent.setAction(Config.OFFLINEMSG);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable(Config.OFFLINEMSG, bean);
                                        intent.putExtras(bundle);
                                        intent.setPackage(BasicSocket.this.context.getPackageName());
                                        BasicSocket.this.context.sendBroadcast(intent);
                                        LocalBroadcastManager.getInstance(BasicSocket.this.context).sendBroadcast(intent);
                                    }
                                }
                            }
                        });
                        // The server forced this account offline: a logout request starts, the
                        // socket is disconnected and the login screen opens.
                        socket.on("offlineSelf", new Emitter.Listener() {
                            @Override
                            public void call(Object... args) {
                                System.out.println("offlineSelf=<<"
                                        + (args != null && args.length > 0 ? args[0].toString() : ""));
                                // LogoutTask performs the HTTP logout on a background thread and
                                // shows a result toast when it finishes.
                                new LogoutTask().execute();
                                Intent intent = new Intent(BasicSocket.this.context,
                                        LoginActivity.class);
                                // FLAG_ACTIVITY_NEW_TASK is required because the activity is
                                // started from the application context, not from an activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // quitSocket keeps the socket object, so a later login that calls
                                // connect takes the reconnect branch with these listeners still in
                                // place.
                                quitSocket();
                                MyApplication.getInstance().startActivity(intent);
                            }
                        });
                        // Keeps only the avatar URL from the user info.
                        socket.on("userInfo", new Emitter.Listener() {
                            @Override
                            public void call(Object... args) {
                                System.out.println("userInfo=<<"
                                        + (args != null && args.length > 0 ? args[0].toString() : ""));
                                if (args != null && args.length > 0) {
                                    Gson gson = new Gson();
                                    TcpUserBean bean = gson.fromJson(args[0].toString(),
                                            TcpUserBean.class);

                                    // Stored in a Config static, so it lasts only for the life of
                                    // the process.
                                    Config.avatarUrl = bean.imgUrl;
                                }
                            }
                        });
                        // Only logs; its log tag reads "notify" even though the event is
                        // userfollow.
                        socket.on("userfollow", new Emitter.Listener() {
                            @Override
                            public void call(Object... args) {
                                System.out.println("notify=<<"
                                        + (args != null && args.length > 0 ? args[0].toString() : ""));
                            }
                        });

                        // Order notification: plays a sound, broadcasts the order, stores it,
                        // refreshes the order row in the contact list, then hands a Message to the
                        // handler for a toast.
                        socket.on("notify", new Emitter.Listener() {
                            @Override
                            public void call(Object... args) {
                                System.out.println("notify=<<"
                                        + (args != null && args.length > 0 ? args[0].toString() : ""));
                                if (args != null && args.length > 0) {
                                    // The default sound plays for every notify event; the handler
                                    // may add a type-specific sound on top of it.
                                    SoundUtil.getInstance().setSoundPlay();
                                    Gson gson = new Gson();
                                    TcpNotifyBean bean = gson.fromJson(args[0].toString(),
                                            TcpNotifyBean.class);
                                    // 广播更新订单消息
                                    Intent intent = new Intent();
                                    // The broadcast happens before the database write, so
                                    // receivers that query NoticeManager right away may not yet
                                    // see this notice.
                                    intent.setAction(Config.ORDER);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable(Config.ORDER, bean);
                                    intent.putExtras(bundle);
                                    intent.setPackage(BasicSocket.this.context.getPackageName());
                                    BasicSocket.this.context.sendBroadcast(intent);
                                    LocalBroadcastManager.getInstance(BasicSocket.this.context).sendBroadcast(intent);
                                    //数据库更新
                                    NoticeManager noticemanager = new NoticeManager(BasicSocket.this.context);
                                    // The row is rebuilt from queryNew after the add, not from the
                                    // incoming bean directly.
                                    noticemanager.add(bean);
                                    TcpNotifyBean noticeBean = noticemanager.queryNew();

                                    LinkmanManager manager = new LinkmanManager(BasicSocket.this.context);
                                    //聊天列表显示,tab4
                                    manager.addNotice(noticeBean);
                                    // A new Message is built for each event. arg1 takes the order
                                    // number when bean.data.orderId parses as an int: 20481 gives
                                    // 20481. A non-numeric id, a null data object or a number
                                    // beyond int range falls into the catch and gives 0.
                                    Message message = new Message();
                                    try {
                                        message.arg1 = Integer.parseInt("" + bean.data.orderId);

                                    } catch (Exception e) {
                                        message.arg1 = 0;
                                    }
                                    // Only types 1, 3, 4 and 5 reach the handler, with what equal
                                    // to the type. A notify of type 2, for example, is still
                                    // stored and broadcast but shows no toast.
                                    if (bean != null)
                                        switch (bean.type) {
                                            //取消订单
                                            case 1:
                                                message.what = 1;
                                                handler.sendMessage(message);
                                                break;
                                            //催店主
                                            case 3:
                                                message.what = 3;
                                                handler.sendMessage(message);
                                                break;
                                            case 4:
                                                message.what = 4;
                                                handler.sendMessage(message);
                                                break;
                                            case 5:
                                                message.what = 5;
                                                handler.sendMessage(message);
                                                break;
                                        }
                                }
                            }
                        });

                        // The server added a contact; it is stored in the contact list and then
                        // broadcast under LINKMAN_ADD.
                        socket.on("linkman_add", new Emitter.Listener() {
                            @Override
                            public void call(Object... args) {
                                System.out.println("linkman_add=<<"
                                        + (args != null && args.length > 0 ? args[0].toString() : ""));
                                if (args != null && args.length > 0) {
                                    Gson gson = new Gson();
                                    TcpUsersBean bean = gson.fromJson(args[0].toString(),
                                            TcpUsersBean.class);
                                    //添加
                                    LinkmanManager manager = new LinkmanManager(BasicSocket.this.context);
                                    // Adds one contact without the delete-then-write step that the
                                    // full linkman snapshot uses.
                                    manager.add(bean);
                                    //广播
                                    Intent intent2 = new Intent();
                                    intent2.setAction(Config.LINKMAN_ADD);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable(Config.LINKMAN_ADD, bean);
                                    intent2.putExtras(bundle);
                                    intent2.setPackage(BasicSocket.this.context.getPackageName());
                                    BasicSocket.this.context.sendBroadcast(intent2);
                                    LocalBroadcastManager.getInstance(BasicSocket.this.context).sendBroadcast(intent2);
                                }
                            }
                        });
                        //系统公告提醒
                        socket.on("announceNotify", new Emitter.Listener() {
                            // System announcement: plays a sound, broadcasts it, stores it, then
                            // refreshes the system row from the newest stored announcement.
                            @Override
                            public void call(Object... args) {
                                System.out.println("announceNotify=<<"
                                        + (args != null && args.length > 0 ? args[0].toString() : ""));
                                if (args != null && args.length > 0) {
                                    //声音提醒
                                    SoundUtil.getInstance().setSoundPlay();
                                    Gson gson = new Gson();
                                    TcpSystemBean bean = gson.fromJson(args[0].toString(),
                                            TcpSystemBean.class);
                                    // 广播
                                    Intent intent = new Intent();
                                    intent.setAction(Config.ANNOUNCE_NOTIFY);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable(Config.ANNOUNCE_NOTIFY, bean);
                                    intent.putExtras(bundle);
                                    intent.setPackage(BasicSocket.this.context.getPackageName());
                                    BasicSocket.this.context.sendBroadcast(intent);
                                    LocalBroadcastManager.getInstance(BasicSocket.this.context).sendBroadcast(intent);
                                    //数据库更新
                                    SystemManager systemManager = new SystemManager(BasicSocket.this.context);
                                    // Storing comes after the broadcast here, as in notify, and
                                    // the row is built from queryNew rather than from the incoming
                                    // bean.
                                    systemManager.add(bean);
                                    TcpSystemBean systemBean = systemManager.queryNew();
                                    LinkmanManager manager = new LinkmanManager(BasicSocket.this.context);
                                    //聊天列表显示
                                    manager.addSystem(systemBean);
                                }
                            }
                        });
                        //领取离线订单
                        socket.on("offOrderMsg", new Emitter.Listener() {
                            // Offline order notices delivered in one batch; they are handled only
                            // when status is "on".
                            @Override
                            public void call(Object... args) {
                                System.out.println("offOrderMsg=<<"
                                        + (args != null && args.length > 0 ? args[0].toString() : ""));
                                if (args != null && args.length > 0) {
                                    Gson gson = new Gson();
                                    TcpNoticesBean bean = gson.fromJson(args[0].toString(),
                                            TcpNoticesBean.class);
                                    if ("on".equals(bean.status)) {
                                        //数据库加载
                                        NoticeManager noticeManager = new NoticeManager(BasicSocket.this.context);
                                        // The whole batch is written before the newest notice is
                                        // queried, so the row reflects the latest stored entry.
                                        noticeManager.writeData(bean.msgs);
                                        //添加聊天列表
                                        TcpNotifyBean noticeBean = noticeManager.queryNew();
                                        LinkmanManager manager = new LinkmanManager(BasicSocket.this.context);
                                        // The unread count on the row is the batch size, so a
                                        // batch of 3 messages gives a count of 3 rather than 0 as
                                        // in the linkman snapshot.
                                        manager.addNotice(noticeBean, bean.msgs.size());
                                        //广播
                                        Intent intent = new Intent();
                                        intent.setAction(Config.NOTICE_OFFORDERMSG);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable(Config.NOTICE_OFFORDERMSG, bean);
                                        intent.putExtras(bundle);
                                        intent.setPackage(BasicSocket.this.context.getPackageName());
                                        BasicSocket.this.context.sendBroadcast(intent);
                                        LocalBroadcastManager.getInstance(BasicSocket.this.context).sendBroadcast(intent);
                                    }
                                }
                            }
                        });
                        //领取系统消息
                        socket.on("offAnnounceMsg", new Emitter.Listener() {
                            // Offline system announcements in one batch; same flow as offOrderMsg,
                            // but through SystemManager and addSystem.
                            @Override
                            public void call(Object... args) {
                                System.out.println("offAnnounceMsg=<<"
                                        + (args != null && args.length > 0 ? args[0].toString() : ""));
                                if (args != null && args.length > 0) {
                                    Gson gson = new Gson();
                                    TcpSystemsBean bean = gson.fromJson(args[0].toString(),
                                            TcpSystemsBean.class);
                                    // Any status other than "on" drops the batch without storage
                                    // or a broadcast.
                                    if ("on".equals(bean.status)) {
                                        //数据库添加
                                        SystemManager systemManager = new SystemManager(BasicSocket.this.context);
                                        systemManager.write(bean.msgs);
                                        TcpSystemBean systemBean = systemManager.queryNew();
                                        //聊天列表显示
                                        LinkmanManager manager = new LinkmanManager(BasicSocket.this.context);
                                        // As with orders, the unread count is the number of
                                        // announcements in this batch.
                                        manager.addSystem(systemBean, bean.msgs.size());
                                        //广播
                                        Intent intent = new Intent();
                                        intent.setAction(Config.NOTICE_OFFANNOUNCEMSG);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable(Config.NOTICE_OFFANNOUNCEMSG, bean);
                                        intent.putExtras(bundle);
                                        intent.setPackage(BasicSocket.this.context.getPackageName());
                                        BasicSocket.this.context.sendBroadcast(intent);
                                        LocalBroadcastManager.getInstance(BasicSocket.this.context).sendBroadcast(intent);
                                    }
                                }
                            }
                        });
                        //店铺审核
                        socket.on("shopVetNotify", new Emitter.Listener() {
                            // Shop review result. vetStatus 3 removes the review row keyed 5,
                            // vetStatus 2 builds a synthetic contact row for a failed review, and
                            // any other value changes nothing stored. The bean is broadcast in
                            // every case.
                            @Override
                            public void call(Object... args) {
                                System.out.println("notify=<<"
                                        + (args != null && args.length > 0 ? args[0].toString() : ""));
                                if (args != null && args.length > 0) {
                                    Gson gson = new Gson();
                                    NewOrderPointeBean bean = gson.fromJson(args[0].toString(),
                                            NewOrderPointeBean.class);
                                    LinkmanManager manager = new LinkmanManager(BasicSocket.this.context);
                                    //去除审核未通过项
                                    if (bean.vetStatus == 3) {
                                        // Removes the same key 5 that the constructor also clears.
                                        manager.remove(5);
                                    }
                                    //添加审核未通过项
                                    else if (bean.vetStatus == 2) {
                                        // The synthetic entry is built locally, not read from the
                                        // server: page 5 lets remove(5) find it, and the nick and
                                        // _id are fixed text.
                                        TcpUsersBean usersBean = new TcpUsersBean();
                                        TcpUserIdBean useridBean = new TcpUserIdBean();
                                        usersBean.chatDate = bean.createTime;
                                        useridBean.signature = "您的店铺审核失败！去看看详情吧！";
                                        useridBean.number = 0;
                                        usersBean.isFollow = "off";
                                        // This page value ties the row to the removals keyed 5.
                                        usersBean.page = 5;
                                        useridBean.nick = "审核提醒";
                                        useridBean.onOffLine = "on";
                                        useridBean._id = "审核提醒";
                                        usersBean._userId = useridBean;
                                        manager.addSystem(usersBean);
                                    }
                                    //广播
                                    Intent intent = new Intent();
                                    intent.setAction(Config.SHOPVETNOTIFY);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable(Config.SHOPVETNOTIFY, bean);
                                    intent.putExtras(bundle);
                                    intent.setPackage(BasicSocket.this.context.getPackageName());
                                    BasicSocket.this.context.sendBroadcast(intent);
                                    LocalBroadcastManager.getInstance(BasicSocket.this.context).sendBroadcast(intent);
                                }
                            }
                        });
                        //审核必设项
                        socket.on("offSettingsMsg", new Emitter.Listener() {
                            // Required-settings check: the bean is saved as JSON in preferences,
                            // added to the contact list through addSet and broadcast.
                            @Override
                            public void call(Object... args) {
                                System.out.println("offSettingsMsg=<<"
                                        + (args != null && args.length > 0 ? args[0].toString() : ""));
                                System.out.println("Socket设项检查");
                                Gson gson = new Gson();
                                NewOrderPointeBean bean = gson.fromJson(args[0].toString(),
                                        NewOrderPointeBean.class);
                                //更新存储数据
                                Context mContext = BasicSocket.this.context;
                                SharedPreferences sp = mContext.getSharedPreferences(
                                        Config.BUSINESS_SP,
                                        Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                // Kept in preferences so screens can read it later; the connect
                                // listener resets it to an empty string on each new connection.
                                editor.putString(Config.OFFSETTINGSMSG, JsonUtil.toJSON(bean));
                                editor.commit();
                                //加库
                                LinkmanManager manager = new LinkmanManager(BasicSocket.this.context);
                                // Stored in the contact list as well, so the reminder appears as a
                                // row there.
                                manager.addSet(bean);
                                //广播
                                Intent intent = new Intent();
                                intent.setAction(Config.OFFSETTINGSMSG);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable(Config.OFFSETTINGSMSG, bean);
                                intent.putExtras(bundle);
                                intent.setPackage(BasicSocket.this.context.getPackageName());
                                BasicSocket.this.context.sendBroadcast(intent);
                                LocalBroadcastManager.getInstance(BasicSocket.this.context).sendBroadcast(intent);
                                System.out.println("必设项检查完毕");
                            }
                        });
                        // Generic message, error and disconnect events below are only logged; the
                        // socket library's own reconnection is left untouched.
                        socket.on("message", new Emitter.Listener() {
                            @Override
                            public void call(Object... args) {
                                System.out.println("message=<<"
                                        + (args != null && args.length > 0 ? args[0].toString() : ""));
                            }
                        });
                        socket.on("error", new Emitter.Listener() {
                            @Override
                            public void call(Object... args) {
                                System.out.println("error=<<"
                                        + (args != null && args.length > 0 ? args[0].toString() : ""));
                            }
                        });
                        socket.on("disconnect", new Emitter.Listener() {
                            @Override
                            public void call(Object... args) {
                                System.out.println("disconnect=<<"
                                        + (args != null && args.length > 0 ? args[0].toString() : ""));
                            }
                        });
                        //断线重连
                        socket.on("reconnect", new Emitter.Listener() {
                            // Only logs; announcing the user again after a reconnect happens in
                            // the connect listener.
                            @Override
                            public void call(Object... args) {
                                System.out.println("reconnect=<<"
                                        + (args != null && args.length > 0 ? args[0].toString() : ""));
                            }
                        });
                        // Connects only after every listener is attached, so early events, such as
                        // the connect event itself, are not missed.
                        socket.connect();
                    } catch (Exception e) {
                        // Setup failures are only printed; the caller of connect is not told.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Disconnects but keeps the socket object, so a later connect reconnects it and reuses the
     * registered listeners. With no socket yet, it does nothing.
     */
    public void quitSocket() {
        if (socket != null) {
            // Runs on the caller's thread, unlike connect.
            socket.disconnect();
            System.out.println("msg:disconnect");
        }
    }

    /**
     * Sends one outgoing event. A null obj sends nothing. With no socket yet, it starts connect
     * and this message is not sent or queued. Otherwise the event type chooses how the bean is
     * turned into positional arguments.
     */
    public <T> void sendEmit(String type, T obj) {
        if (obj != null)
            if (socket == null) {
                // Goes through getInstance with the application context; if the instance already
                // exists, the context passed here is ignored.
                System.out.println("SOCKET==null" + (socket == null ? true : false));
                //重连
                BasicSocket.getInstance(MyApplication.getInstance().getApplicationContext()).connect();
            } else {
                System.out.println("socket=" + (socket == null));
                System.out.println("basicExample=" + (basicExample == null));
                // Each named type casts obj to a fixed bean class, so the caller must pass the
                // matching bean for that type.
                if ("say".equals(type)) {
                    // 对话链接
                    AdviceHttpBean bean = (AdviceHttpBean) obj;
                    // Sends from, userTypeId, to, text and msgId in that order. An empty msg
                    // becomes a single space, so the server never gets an empty text argument.
                    socket.emit(type, bean.from, bean.userTypeId, bean.to,
                            bean.msg.length() > 0 ? bean.msg : " ", bean.msgId);
                    System.out.println(type + "=>>" + JsonUtil.toJSON(bean));
                } else if ("online".equals(type)) {
                    // 在线
                    System.out.println("SocketSend" + JsonUtil.toJSON(obj));
                    // For online: userId, then userTypeId.
                    TcpOnlineBean bean = (TcpOnlineBean) obj;
                    socket.emit(type, bean.userId, bean.userTypeId);
                } else if ("offlineMsg_stat".equals(type)) {
                    System.out.println("SocketSend" + JsonUtil.toJSON(obj));
                    // For offlineMsg_stat: from, then to.
                    TcpStatEmitBean bean = (TcpStatEmitBean) obj;
                    socket.emit(type, bean.from, bean.to);
                } else {
                    // 取出每个 JSON 字段的值作为参数发送
                    String[] fields = JsonUtil.toJSON(obj).split(",");
                    // Every other type: the bean's JSON is split on commas, and each piece on
                    // double quotes, taking index 3 as the value. For {"a":"x","b":"y"} the pieces
                    // {"a":"x" and "b":"y"} both give x and y at index 3, so the server gets x, y
                    // in field order. This needs every field to be a quoted string with no comma
                    // or quote inside.
                    String[] values = new String[fields.length];
                    for (int i = 0; i < fields.length; i++) {
                        values[i] = fields[i].split("\"")[3];
                    }
                    System.out.println(JsonUtil.toJSON(fields));
                    // A String[] is assignable to Object[], so it fills the varargs directly and
                    // each value arrives as its own argument.
                    socket.emit(type, values);
                }
            }
    }

    /**
     * Calls the logout endpoint off the main thread, then reports the outcome with a toast on the
     * main thread.
     */
    class LogoutTask extends AsyncTask<Void, Void, InvokeResult<String>> {
        @Override
        protected void onPostExecute(InvokeResult<String> invokeResult) {
            super.onPostExecute(invokeResult);
            // A null result means the request gave back nothing; msg0 is shown.
            if (invokeResult == null) {
                MyToast.makeText(MyApplication.getInstance(),
                        R.string.msg0,
                        Toast.LENGTH_LONG).show();
            } else if (invokeResult.b) {
                // b true is reported with msg1 and leaves the socket as it is.
                MyToast.makeText(MyApplication.getInstance(),
                        R.string.msg1,
                        Toast.LENGTH_LONG).show();
            } else {
                // b false is reported as a forced logout because the account signed in elsewhere,
                // and the socket is disconnected.
                MyToast.makeText(MyApplication.getInstance(),
                        "被迫下线，帐号已在别处登录！",
                        Toast.LENGTH_LONG).show();
                // The static socket may be null if it was never created, hence the check before
                // disconnecting.
                if (socket != null) {
                    socket.disconnect();
                }
            }
        }

        @Override
        protected InvokeResult<String> doInBackground(
                Void... params) {
            // Runs on the AsyncTask worker thread; the result goes to onPostExecute as is,
            // including null.
            InvokeResult<String> result = HttpPara.HttpSetLogout();

            return result;
        }
    }

}
