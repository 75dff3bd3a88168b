package com.tordevia.lol;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
