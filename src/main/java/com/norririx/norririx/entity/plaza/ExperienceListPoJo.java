package com.norririx.norririx.entity.plaza;

import java.io.Serializable;
import java.util.List;

/**
 * An experience (经验), filled by Gson from EXPERIENCE_LIST_URL experience_list[] and the
 * EXPERIENCE_DETAIL_URL result. Counts are numeric strings, time a string of Unix seconds.
 */
public class ExperienceListPoJo implements Serializable {
    private String id;
    private AuthorPoJo author;
    private String title;
    private String time;
    private List<Content> content;
    private String comment_count;
    private int is_favourite;//1 = 已收藏
    private String favourite_count;
    private List<Comment> comments;
    private CoverImagePoJo cover_image;
    private String share_url;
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

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<Content> getContent() {
        return content;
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

    public CoverImagePoJo getCover_image() {
        return cover_image;
    }

    public void setCover_image(CoverImagePoJo cover_image) {
        this.cover_image = cover_image;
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
}
