package com.melravan.jewelmatch2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
