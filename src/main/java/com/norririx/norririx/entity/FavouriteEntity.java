package com.norririx.norririx.entity;

import com.norririx.norririx.entity.plaza.SellerShowListPojo;
import com.norririx.norririx.entity.plaza.ShowListPoJo;
import com.norririx.norririx.entity.product.ProductPojo;

import java.io.Serializable;

/**
 * One row of MY_FAVOURITE_LIST_URL result.favourite_list[]. A row holds one favourited item: a
 * product, a flash product, a discovery feed, a show or a seller show; the other members are null.
 */
public class FavouriteEntity implements Serializable {
    /**
     * Exactly one member is non-null per row, so readers check each in turn. product and
     * flash_product share a type and differ only by JSON key.
     */
    private ProductPojo product;
    private ProductPojo flash_product;
    private OtherLikePojo feed;
    private ShowListPoJo show;
    private SellerShowListPojo seller_show;

    public ProductPojo getProduct() {
        return product;
    }

    public ProductPojo getFlash_product() {
        return flash_product;
    }

    public OtherLikePojo getFeed() {
        return feed;
    }

    public ShowListPoJo getShow() {
        return show;
    }

    public SellerShowListPojo getSeller_show() {
        return seller_show;
    }
}
