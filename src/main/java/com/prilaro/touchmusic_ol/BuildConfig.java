package com.prilaro.touchmusic_ol;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
