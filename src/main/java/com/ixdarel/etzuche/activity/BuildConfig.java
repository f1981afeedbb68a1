package com.ixdarel.etzuche.activity;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
