/*
 * Serializable set of device settings kept in public fields with no methods; callers read and
 * write the fields directly.
 */
package com.belnetia.dseelabsuperapp.model.info;

import java.io.Serializable;

public class DCDeviceConfig implements Serializable {
    public String coreVersion,fpgaVersion,dbVersion,startTime,endTime;
    /**
     * volume, materialDuring, speed, safeStop and blueToolSwitch start at -1; every other int here
     * starts at 0.
     */
    public int type,hotPointSwitch,playerStatus,volume=-1,light,angle,adsPosition,severArea,fourGSwitch,
            currentPlaylistPosition, currentPlayPosition,materialDuring=-1,speed=-1,autoStart,safeStop=-1,romoteControlEnable,
            healthSwitch,timingStatus,deviceType,deviceResolution,blueToolSwitch=-1;

    public long space;

}
