package com.solvetra.o2o.business.ui;

import android.app.Activity;

/**
 * Base of the screens that extend it; they add their own behaviour.
 */
public class MyInitActivity extends Activity {
}
