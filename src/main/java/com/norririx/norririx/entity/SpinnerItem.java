package com.norririx.norririx.entity;

import java.io.Serializable;

/**
 * One row of the province/city/district pickers: the name shown and its code from the local
 * database.
 */
public class SpinnerItem implements Serializable {
    private String name;
    /**
     * Both fields stay null until set.
     */
    private String pcode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPcode() {
        return pcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }
}
