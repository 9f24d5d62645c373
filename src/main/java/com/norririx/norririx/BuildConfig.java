package com.norririx.norririx;

/**
 * 每执行一次就自动生成一个，没必要修改
 */
public final class BuildConfig {

    public static final boolean DEBUG=Boolean.parseBoolean( "true" );
    public static final boolean ISONLINE=true;
    public static final String APPLICATION_ID="com.norririx.norririx";
    public static final String BUILD_TYPE="on_line";
    public static final String FLAVOR="flavor_on_line";
    public static final int VERSION_CODE=8;
    public static final String VERSION_NAME="1.3.4";


}
