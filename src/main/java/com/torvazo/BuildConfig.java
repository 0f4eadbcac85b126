package com.torvazo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
