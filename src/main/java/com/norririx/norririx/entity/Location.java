package com.norririx.norririx.entity;

import java.io.Serializable;

/**
 * Province (state), city and district of an address; JSON location{state, city, district}.
 */
public class Location implements Serializable {
    /**
     * The JSON key for the province is "state".
     */
    private String state;//省
    private String city;//市
    private String district;//区

    public String getState() {
        return state;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
