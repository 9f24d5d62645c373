/*
 * Holds the app's custom push-message permission name as a string constant under
 * Manifest.permission.
 */
package com.norririx.norririx;

public final class Manifest
{

    public final static class permission
    {
        public final static String JPUSH_MESSAGE = "com.norririx.norririx.permission.JPUSH_MESSAGE";
    }
}
