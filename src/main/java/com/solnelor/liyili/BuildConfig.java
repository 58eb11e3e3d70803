package com.solnelor.liyili;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
