/*
 * Generic response envelope: the fields inherited from OK, plus msg, result and typed data.
 */
package com.solvetra.o2o.business.http;

import com.solvetra.o2o.business.bean.OK;

public class InvokeResult<T> extends OK {
    public String msg;
    public String result;
    public T data;
}
