package com.norririx.norririx.entity;

import java.io.Serializable;

/**
 * A buyer's demand (求购), filled by Gson from the GET_DEMAND_URL result and carried as the
 * "demand"/"demandItem" extras and inside ProductPojo.demand.
 */
public class DemandPojo implements Serializable {
    private String id;
    private String title;
    /**
     * In cents as a string, e.g. "12345" is 123.45 yuan.
     */
    private String price;//分
    private String comment;
    /**
     * e.g. "3,7".
     */
    private String tags;//comma-separated tag ids
    private String material_id;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getComment() {
        return comment;
    }

    public String getTags() {
        return tags;
    }

    public String getMaterial_id() {
        return material_id;
    }
}
