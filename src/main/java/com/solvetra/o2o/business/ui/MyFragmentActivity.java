package com.solvetra.o2o.business.ui;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that hold support fragments.
 */
public class MyFragmentActivity extends FragmentActivity {
}
