package com.solvetra.o2o.business.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * Turns message text into the HTML that ParseMsgUtil.convetToHtml shows. Emoji stay as
 * characters, drawn by the system font; markup characters are escaped so they show as typed.
 */
public class EmojiParser {

	private static EmojiParser instance;

	private EmojiParser() {
	}

	public static synchronized EmojiParser getInstance(Context context) {
		if (instance == null) {
			instance = new EmojiParser();
		}
		return instance;
	}

	public String parseEmoji(String text) {
		if (text == null) {
			return "";
		}
		return TextUtils.htmlEncode(text).replace("\n", "<br>");
	}
}
