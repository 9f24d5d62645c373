package com.norririx.norririx.entity.material;

import java.io.Serializable;

/**
 * A tag id and its name.
 */
public class TagsPoJo implements Serializable {
    /**
     * This is the id that the tag lists of materials and sub-materials refer to.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
