/*
 * Stand-in for the vendored adapter base (library.jar.CustomAdapter), written from its subclass
 * PreviewItemAdapter, which implements the four adapter methods and calls notifyDataSetChanged().
 */
package com.solvetra.o2o.business.library.jar;

import android.widget.BaseAdapter;

public abstract class CustomAdapter extends BaseAdapter {
}
