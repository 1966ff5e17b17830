/*
 * Wraps one GET call with the mobile number appended to the check path.
 */
package com.solvetra.o2o.business.http;

public class UserMobile {
	public static String UserMoblie = "/user/check/mobile/";
	
	public static InvokeResult doMobile(String mobile){
		return ApiHandle.DoGet(UserMoblie + mobile, null, InvokeResult.class);
	}
}
