package com.garnelix.ue.ueminiboom;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
