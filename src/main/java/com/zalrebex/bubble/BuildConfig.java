package com.zalrebex.bubble;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
