/*
 * Wraps one GET call to the user password path.
 */
package com.solvetra.o2o.business.http;

public class UserChangePassword {
	public static String UserChangePassword = "/user/password/";
	
	/**
	 * 修改密码
	 */
	public static InvokeResult ChangePassword(String mobile) {
		// The mobile is appended as a raw path segment.
		return ApiHandle.DoGet(UserChangePassword + mobile, null, InvokeResult.class);
	}
}
