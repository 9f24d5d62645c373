package com.norririx.norririx.entity.plaza;

import java.io.Serializable;
import java.util.List;

/**
 * A buyer show (晒宝), filled by Gson from SHOW_LIST_URL / MY_SHOW_LIST_URL show_list[] and the
 * SHOW_URL result. Counts are numeric strings, time a string of Unix seconds.
 */
public class ShowListPoJo implements Serializable {
    private String id;
    private AuthorPoJo author;
    private String time;
    private String comment_count;
    private int is_favourite;//1 = 已种草
    private String favourite_count;
    private String seek_count;
    private List<CoverImagePoJo> images;
    private boolean has_order;
    private List<Comment> comments;
    private String share_url;
    private String introduction;
    private CoverImagePoJo cover_image;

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

    public String getSeek_count() {
        return seek_count;
    }

    public void setSeek_count(String seek_count) {
        this.seek_count = seek_count;
    }

    public List<CoverImagePoJo> getImages() {
        return images;
    }

    public void setImages(List<CoverImagePoJo> images) {
        this.images = images;
    }

    public boolean isHas_order() {
        return has_order;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public CoverImagePoJo getCover_image() {
        return cover_image;
    }

    public void setCover_image(CoverImagePoJo cover_image) {
        this.cover_image = cover_image;
    }
}
