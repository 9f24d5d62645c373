package com.norririx.norririx.entity.plaza;

import java.io.Serializable;
import java.util.List;

/**
 * An item of the selections feed (SELECTION_URL result.selections[]). type: 1 show, 2 experience,
 * 3 seller show. Counts are numeric strings, time a string of Unix seconds.
 */
public class Selection implements Serializable {
    private String id;
    private int type;
    private String title;
    private String favourite_count;
    private String comment_count;
    private String time;
    private String introduction;
    private CoverImagePoJo cover_image;
    private String share_url;
    private AuthorPoJo author;
    private String seek_count;
    private int is_favourite;
    private List<CoverImagePoJo> images;
    private boolean has_order;

    public Selection() {
    }

    public Selection(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getFavourite_count() {
        return favourite_count;
    }

    public void setFavourite_count(String favourite_count) {
        this.favourite_count = favourite_count;
    }

    public String getComment_count() {
        return comment_count;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public String getTime() {
        return time;
    }

    public String getIntroduction() {
        return introduction;
    }

    public CoverImagePoJo getCover_image() {
        return cover_image;
    }

    public String getShare_url() {
        return share_url;
    }

    public AuthorPoJo getAuthor() {
        return author;
    }

    public String getSeek_count() {
        return seek_count;
    }

    public void setSeek_count(String seek_count) {
        this.seek_count = seek_count;
    }

    public int getIs_favourite() {
        return is_favourite;
    }

    public void setIs_favourite(int is_favourite) {
        this.is_favourite = is_favourite;
    }

    public List<CoverImagePoJo> getImages() {
        return images;
    }

    public boolean isHas_order() {
        return has_order;
    }
}
