package com.norririx.norririx.entity.plaza;

import java.io.Serializable;

/**
 * A text tag placed on a show photo; x and y are relative positions. Gson writes it inside
 * SendShowEntity.tags.
 */
public class Tag implements Serializable {
    private String x;
    private String y;
    private String text;

    public void setX(String x) {
        this.x = x;
    }

    public void setY(String y) {
        this.y = y;
    }

    public void setText(String text) {
        this.text = text;
    }
}
