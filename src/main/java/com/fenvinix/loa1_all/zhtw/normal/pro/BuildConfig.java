package com.fenvinix.loa1_all.zhtw.normal.pro;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
