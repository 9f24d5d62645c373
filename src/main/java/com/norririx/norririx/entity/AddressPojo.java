package com.norririx.norririx.entity;

import java.io.Serializable;

/**
 * A delivery address, filled by Gson from ADDRESSES_URL result[], ADD_ADDRESS_URL result and the
 * order's customer_address; passed between screens as a Serializable extra.
 */
public class AddressPojo implements Serializable {
    /**
     * There are no setters; Gson fills the fields by name, so each field name must stay equal to
     * its JSON key.
     */
    private String id;
    private String receiver_name;//收件人
    private String mobile;
    private String postcode;
    private String address;//详细地址
    private Location location;//省市区

    public String getId() {
        return id;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getAddress() {
        return address;
    }

    public Location getLocation() {
        return location;
    }
}
