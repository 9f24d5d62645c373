package com.norririx.norririx.entity.session;

import java.io.Serializable;

/**
 * A flash-sale session (专场), filled by Gson from SESSIONS_URL result.sessions[] or built from a
 * carousel item; sent as the "currentSession" extra.
 */
public class CurrentSessionPoJo implements Serializable {
    private String id;
    private String title;
    private String description;
    private String image;
    private long begin_time;
    private String share_url;
    private String share_image;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public long getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(long begin_time) {
        this.begin_time = begin_time;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getShare_image() {
        return share_image;
    }

    public void setShare_image(String share_image) {
        this.share_image = share_image;
    }
}
