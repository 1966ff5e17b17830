package com.solvetra.o2o.business.library.timessquare;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
