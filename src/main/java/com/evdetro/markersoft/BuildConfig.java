package com.evdetro.markersoft;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
