/*
 * Stand-in for the Mi push SDK's message (com.xiaomi.mipush.sdk.MiPushMessage), written from its
 * caller DemoMessageReceiver: a pushed message, handed to the app's PushMessageReceiver by
 * MiPushClient.deliverMessage.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String messageId;
	private String title;
	private String description;
	private String content;
	/** True when the message was shown as a notification before it reached the app. */
	private boolean notified;

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setNotified(boolean notified) {
		this.notified = notified;
	}

	public boolean isNotified() {
		return notified;
	}

	@Override
	public String toString() {
		return "messageId={" + messageId + "},title={" + title + "},description={" + description
				+ "},content={" + content + "},notified={" + notified + "}";
	}
}
