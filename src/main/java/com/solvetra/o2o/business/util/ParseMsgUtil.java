package com.solvetra.o2o.business.util;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;

/**
 * Chat text: from the input box to the message sent, and from HTML to the spans shown.
 */
public class ParseMsgUtil {

	/**
	 * The text of the input (an Editable or a stored message); null gives "".
	 */
	public static String convertToMsg(CharSequence cs, Context context) {
		return cs == null ? "" : cs.toString();
	}

	public static SpannableStringBuilder convetToHtml(String html, Context context) {
		return new SpannableStringBuilder(Html.fromHtml(html == null ? "" : html));
	}
}
