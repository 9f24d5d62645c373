package com.norririx.norririx.entity.plaza;

import java.io.Serializable;

/**
 * A carousel item of SELECTION_URL result.hot_selections[]. type: 1 show, 2 experience, 3 flash
 * session, 99 web page.
 */
public class HotSelectionsPoJo implements Serializable {
    private String id;
    private int type;
    private String image;
    private String title;
    private String share_url;
    private String share_image;
    private long begin_time;
    private String description;
    private String url;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getShare_image() {
        return share_image;
    }

    public long getBegin_time() {
        return begin_time;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
