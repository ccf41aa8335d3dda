/*
 * The constructor sets all three fields; only materialId has a getter, and the other two are
 * package-private.
 */
package com.belnetia.dseelabsuperapp.model.info;

public class MaterialDownload {
    String playPeriod;
    int materialId;
    int times;

    public MaterialDownload(int materialId, String playPeriod, int times){
        this.materialId = materialId;
        this.playPeriod = playPeriod;
        this.times = times;
    }

   public int getMaterialId() {
        return materialId;
    }
}
