package com.norririx.norririx.entity;

import com.norririx.norririx.entity.plaza.Tag;

import java.io.Serializable;
import java.util.List;

/**
 * One photo of a show being posted. Gson writes a list of these as the "images" parameter of
 * POST_SHOW_URL, so the field names are its JSON keys.
 */
public class SendShowEntity implements Serializable {
    /**
     * There are no getters; Gson writes these fields directly, so renaming a field renames the
     * posted JSON key.
     */
    private String id;//uploaded image id
    /**
     * In cents as a string.
     */
    private String price;//分
    private String material;
    private String shape;
    private List<Tag> tags;

    public void setId(String id) {
        this.id = id;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }
}
