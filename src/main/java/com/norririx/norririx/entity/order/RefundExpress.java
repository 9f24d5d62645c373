package com.norririx.norririx.entity.order;

import java.io.Serializable;

/**
 * An express company and tracking number. In an order's JSON express{company_name, number,
 * display_name}. The express-company list (DataStorageManager.setExpressInfo) fills displayName
 * with the company key and companyName with its readable name.
 */
public class RefundExpress implements Serializable {
    /**
     * Getters and setters use camelCase, but the fields keep the JSON key names; renaming a field
     * breaks parsing.
     */
    private String company_name;
    private String number;
    private String display_name;

    public RefundExpress() {
    }

    /**
     * Arguments go in JSON order: company_name, number, display_name.
     */
    public RefundExpress(String company_name, String number, String display_name) {
        this.company_name = company_name;
        this.number = number;
        this.display_name = display_name;
    }

    public String getCompanyName() {
        return company_name;
    }

    public void setCompanyName(String company_name) {
        this.company_name = company_name;
    }

    public String getNumber() {
        return number;
    }

    public String getDisplayName() {
        return display_name;
    }

    public void setDisplayName(String display_name) {
        this.display_name = display_name;
    }
}
