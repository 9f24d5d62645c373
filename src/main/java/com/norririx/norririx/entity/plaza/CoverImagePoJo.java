package com.norririx.norririx.entity.plaza;

import java.io.Serializable;

/**
 * An image of a plaza item or product: image and thumb_image URLs; a show's images also carry the
 * id, shape, material and price (cents) used by the demand screen.
 */
public class CoverImagePoJo implements Serializable {
    private String id;
    private String image;
    private String thumb_image;
    private String shape_id;
    private String material_id;
    private String price;//分

    public CoverImagePoJo() {
    }

    public CoverImagePoJo(String image, String thumb_image) {
        this.image = image;
        this.thumb_image = thumb_image;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getThumb_image() {
        return thumb_image;
    }

    public String getShape_id() {
        return shape_id;
    }

    public String getMaterial_id() {
        return material_id;
    }

    public String getPrice() {
        return price;
    }
}
