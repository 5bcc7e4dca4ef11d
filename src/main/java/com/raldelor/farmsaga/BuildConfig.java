package com.raldelor.farmsaga;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
