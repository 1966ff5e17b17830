/*
 * Raw InvokeResult subtype whose own String data field hides the inherited one.
 */
package com.solvetra.o2o.business.http;

public class NullResult extends InvokeResult {
    String data;
}
