package com.BradeVia.ZeeCal;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
