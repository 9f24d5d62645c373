/*
 * Gson fills the private fields by their snake_case names, so each field's name is its JSON key
 * and renaming one stops that key from being read. A key absent from the reply leaves its field
 * null. Because the item is Serializable, SellerPojo and CoverImagePoJo must be Serializable too,
 * or Java serialization fails.
 */
package com.norririx.norririx.entity;

import com.norririx.norririx.entity.plaza.CoverImagePoJo;
import com.norririx.norririx.entity.product.SellerPojo;

import java.io.Serializable;
import java.util.List;

/**
 * A discovery feed item (猜你喜欢), filled by Gson from DISCOVERY_LIST_URL result.feeds[] and
 * OTHER_FEED_URL result. is_like and the counts are strings ("0"/"1", numeric text).
 */
public class OtherLikePojo implements Serializable {
    private String id;
    private String title;
    private SellerPojo seller;
    private String introduction;
    private String cover_image;
    private List<CoverImagePoJo> images;
    private String demand_price;//分
    private String material_id;
    private String tags;
    private String like_count;
    private String is_like;//"1" = 已种草
    private String is_dealed;//"1" = 已成交
    private String seek_count;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public SellerPojo getSeller() {
        return seller;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getCover_image() {
        return cover_image;
    }

    public List<CoverImagePoJo> getImages() {
        return images;
    }

    public String getDemand_price() {
        return demand_price;
    }

    public String getMaterial_id() {
        return material_id;
    }

    public String getTags() {
        return tags;
    }

    public String getLike_count() {
        return like_count;
    }

    /**
     * like_count, is_like and seek_count are the only values with setters, so they alone can
     * change on an item already held. They stay strings, so a new count must be written back as
     * text.
     */
    public void setLike_count(String like_count) {
        this.like_count = like_count;
    }

    public String getIs_like() {
        return is_like;
    }

    public void setIs_like(String is_like) {
        this.is_like = is_like;
    }

    public String getIs_dealed() {
        return is_dealed;
    }

    public String getSeek_count() {
        return seek_count;
    }

    public void setSeek_count(String seek_count) {
        this.seek_count = seek_count;
    }
}
