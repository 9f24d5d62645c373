package com.norririx.norririx.entity.material;

import java.io.Serializable;
import java.util.List;

/**
 * One material with its sub-materials (null when it has none) and its tag ids.
 */
public class MaterialsPoJo implements Serializable {
    private String id;
    private String name;
    /**
     * Null when the material has no sub-materials; check before iterating.
     */
    private List<SubPoJo> sub;
    /**
     * These ids refer to TagsPoJo ids.
     */
    private List<String> tags;//tag ids

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<SubPoJo> getSub() {
        return sub;
    }

    public List<String> getTags() {
        return tags;
    }
}
