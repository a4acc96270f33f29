package com.solririo.measure;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
