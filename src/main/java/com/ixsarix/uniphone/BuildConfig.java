package com.ixsarix.uniphone;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
