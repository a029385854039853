package com.pelneren.girlsprotection;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
