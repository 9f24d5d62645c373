package com.norririx.norririx.entity.order;

import java.io.Serializable;

/**
 * One logistics tracking entry of ORDER_EXPRESS_URL result[]: its text and time.
 */
public class ExpressInfoPojo implements Serializable {
    /**
     * The JSON key for the entry text; this is not an Android Context.
     */
    private String context;
    private String time;

    public String getContext() {
        return context;
    }

    public String getTime() {
        return time;
    }
}
