package com.v2.phone;

/** 自动生成的编译属性.  */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
