/*
 * Wraps the materials of one package; each entry carries an id, a name and a counts value.
 */
package com.belnetia.dseelabsuperapp.model.info;

import java.util.List;

/**
 * 素材包中的素材：counts 为播放次数
 */
public class MaterialPackageDetails {
    private List<MaterialsDetails> materials;

    public List<MaterialsDetails> getMaterials() {
        return materials;
    }

    /**
     * Static nested, so an entry holds no link to its wrapper; counts is the only field a caller
     * can change once the entry exists.
     */
    public static class MaterialsDetails {
        private int id;
        private String name;
        private int counts;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getCounts() {
            return counts;
        }

        public void setCounts(int counts) {
            this.counts = counts;
        }
    }
}
