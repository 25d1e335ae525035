package com.zenvodor.xym.tw;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
