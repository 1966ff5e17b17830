/*
 * Stand-in for the Mi push SDK's receiver base (com.xiaomi.mipush.sdk.PushMessageReceiver), written
 * from its subclass DemoMessageReceiver. MiPushClient sends it an explicit broadcast with action
 * MiPushClient.ACTION_PUSH carrying a MiPushMessage or a MiPushCommandMessage under
 * MiPushClient.EXTRA_MESSAGE; onReceive hands each to its method.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Serializable message = intent.getSerializableExtra(MiPushClient.EXTRA_MESSAGE);
		if (message instanceof MiPushMessage) {
			onReceiveMessage(context, (MiPushMessage) message);
		} else if (message instanceof MiPushCommandMessage) {
			onCommandResult(context, (MiPushCommandMessage) message);
		}
	}

	public void onReceiveMessage(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}
}
