package com.syvelix.client;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
