package com.norririx.norririx.entity.plaza;

import com.norririx.norririx.entity.product.SellerPojo;

import java.io.Serializable;
import java.util.List;

/**
 * A seller show (卖家秀), filled by Gson from SELLER_SHOW_LIST_URL show_list[] and the
 * SELLER_SHOW_URL result. price and zsb_price are cents; counts are numeric strings.
 */
public class SellerShowListPojo implements Serializable {
    private String id;
    private AuthorPoJo author;
    private String title;
    private String price;//分
    private String time;
    private String comment_count;
    private int is_favourite;//1 = 已种草
    private String favourite_count;
    private List<Comment> comments;
    private String material_id;
    private String tags;
    private SellerPojo seller;
    private List<CoverImagePoJo> images;
    private String share_url;
    private CoverImagePoJo cover_image;
    private int support_zsb;
    private String return_deadline;
    private String zsb_price;
    private String zsb_description;
    private String introduction;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public AuthorPoJo getAuthor() {
        return author;
    }

    public void setAuthor(AuthorPoJo author) {
        this.author = author;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getComment_count() {
        return comment_count;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public int getIs_favourite() {
        return is_favourite;
    }

    public void setIs_favourite(int is_favourite) {
        this.is_favourite = is_favourite;
    }

    public String getFavourite_count() {
        return favourite_count;
    }

    public void setFavourite_count(String favourite_count) {
        this.favourite_count = favourite_count;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public String getMaterial_id() {
        return material_id;
    }

    public String getTags() {
        return tags;
    }

    public SellerPojo getSeller() {
        return seller;
    }

    public List<CoverImagePoJo> getImages() {
        return images;
    }

    public void setImages(List<CoverImagePoJo> images) {
        this.images = images;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public CoverImagePoJo getCover_image() {
        return cover_image;
    }

    public void setCover_image(CoverImagePoJo cover_image) {
        this.cover_image = cover_image;
    }

    public int getSupport_zsb() {
        return support_zsb;
    }

    public String getReturn_deadline() {
        return return_deadline;
    }

    public String getZsb_price() {
        return zsb_price;
    }

    public String getZsb_description() {
        return zsb_description;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }
}
