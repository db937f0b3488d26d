package com.eltaria.battery;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
