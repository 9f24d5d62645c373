/*
 * The element type of MaterialsPoJo.sub, with getters only. Gson sets its fields, and tags stays
 * null when the reply has no tags key.
 */
package com.norririx.norririx.entity.material;

import java.io.Serializable;
import java.util.List;

/**
 * A sub-material with its tag ids.
 */
public class SubPoJo implements Serializable {
    private String id;
    private String name;
    private List<String> tags;//tag ids

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getTags() {
        return tags;
    }
}
