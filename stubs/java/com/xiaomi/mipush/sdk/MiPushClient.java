/*
 * Stand-in for the Mi push SDK's client (com.xiaomi.mipush.sdk.MiPushClient), written from its
 * callers StartMiActivity, LoginActivity and DemoMessageReceiver. It plays the push service on the
 * phone: setAlias answers the app's PushMessageReceiver with the "set-alias" result (code 0,
 * arguments [alias]), and deliverMessage hands it a pushed message. Both go as an explicit
 * broadcast (ACTION_PUSH, the message under EXTRA_MESSAGE) to each receiver in the app's manifest
 * that extends PushMessageReceiver.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.Serializable;
import java.util.Collections;

public class MiPushClient {

	public static final String COMMAND_REGISTER = "register";
	public static final String COMMAND_SET_ALIAS = "set-alias";
	public static final String COMMAND_UNSET_ALIAS = "unset-alias";
	public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
	public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";
	public static final String COMMAND_SET_ACCEPT_TIME = "accept-time";

	/** Action of the broadcasts this stand-in sends to the app's PushMessageReceiver. */
	public static final String ACTION_PUSH = "com.xiaomi.mipush.sdk.stub.PUSH";
	/** Extra holding the MiPushMessage or MiPushCommandMessage. */
	public static final String EXTRA_MESSAGE = "message";

	private static final String TAG = "MiPushClient";

	/** Sets the alias the server pushes to; category is unused. */
	public static void setAlias(Context context, String alias, String category) {
		send(context, new MiPushCommandMessage(COMMAND_SET_ALIAS, Collections.singletonList(alias), 0L));
	}

	/** Hands a pushed message to the app, as the push service does when one arrives. */
	public static void deliverMessage(Context context, MiPushMessage message) {
		send(context, message);
	}

	private static void send(Context context, Serializable message) {
		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "no package info: " + e);
			return;
		}
		if (info.receivers == null) {
			return;
		}
		for (ActivityInfo receiver : info.receivers) {
			try {
				Class<?> type = Class.forName(receiver.name, false, MiPushClient.class.getClassLoader());
				if (PushMessageReceiver.class.isAssignableFrom(type)) {
					Intent intent = new Intent(ACTION_PUSH);
					intent.setClassName(context, receiver.name);
					intent.putExtra(EXTRA_MESSAGE, message);
					context.sendBroadcast(intent);
				}
			} catch (ClassNotFoundException e) {
				Log.w(TAG, "receiver not found: " + receiver.name);
			}
		}
	}
}
