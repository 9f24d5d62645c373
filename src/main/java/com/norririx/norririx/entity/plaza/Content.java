package com.norririx.norririx.entity.plaza;

import java.io.Serializable;

/**
 * One block of an experience's content[] (read by ExpDetailAdapter): a text or an image URL.
 */
public class Content implements Serializable {
    private String text;
    private String image;

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }
}
