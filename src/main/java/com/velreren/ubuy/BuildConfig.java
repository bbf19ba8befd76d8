package com.velreren.ubuy;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
