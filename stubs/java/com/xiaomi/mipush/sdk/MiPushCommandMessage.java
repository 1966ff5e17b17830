/*
 * Stand-in for the Mi push SDK's command result (com.xiaomi.mipush.sdk.MiPushCommandMessage), written
 * from its caller DemoMessageReceiver: which command ran, its arguments and its result code (0 for
 * success).
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String command;
	private final ArrayList<String> commandArguments;
	private final long resultCode;

	MiPushCommandMessage(String command, List<String> commandArguments, long resultCode) {
		this.command = command;
		this.commandArguments = new ArrayList<String>(commandArguments);
		this.resultCode = resultCode;
	}

	public String getCommand() {
		return command;
	}

	public List<String> getCommandArguments() {
		return commandArguments;
	}

	public long getResultCode() {
		return resultCode;
	}

	@Override
	public String toString() {
		return "command={" + command + "},resultCode={" + resultCode + "},commandArguments={"
				+ commandArguments + "}";
	}
}
