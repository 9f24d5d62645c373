/*
 * Callback with a single argument-free message notification.
 */
package com.norririx.norririx.instance;

public interface ReMindManagerInterface {
    public void message();
}
