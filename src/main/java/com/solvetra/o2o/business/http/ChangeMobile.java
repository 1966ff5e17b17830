package com.solvetra.o2o.business.http;

public class ChangeMobile {

	public static String ChangeMobile = "/user/mobile/";

	// 修改手机号码
	public static InvokeResult ChangeMobile(String newMobile) {
		// The number is the last path segment, so "123" gives "/user/mobile/123".
		return ApiHandle.DoGet(ChangeMobile+newMobile, null,
				InvokeResult.class);
	}
	

}
