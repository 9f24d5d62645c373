package com.norririx.norririx.entity.material;

import java.io.Serializable;
import java.util.List;

/**
 * The MATERIAL_LIST_URL result: materials, tags and hot material ids. Cached to a file with Java
 * serialization.
 */
public class MaterialResultPojo implements Serializable {
    /**
     * No serialVersionUID is declared here or in the nested classes, so changing their fields
     * makes an older cached file fail to deserialize.
     */
    private List<MaterialsPoJo> materials;
    private List<TagsPoJo> tags;
    private List<String> hot_materials;//material ids

    public List<MaterialsPoJo> getMaterials() {
        return materials;
    }

    public List<TagsPoJo> getTags() {
        return tags;
    }

    public List<String> getHot_materials() {
        return hot_materials;
    }
}
