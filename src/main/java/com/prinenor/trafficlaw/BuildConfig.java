package com.prinenor.trafficlaw;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
