package com.belvivia.dm5u;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
