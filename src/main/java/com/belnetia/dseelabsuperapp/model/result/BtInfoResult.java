/*
 * Reply wrapper two levels deep: getConfig() can be null before getBtList() is reached, and each
 * list item is a BtInfo.
 */
package com.belnetia.dseelabsuperapp.model.result;

import com.belnetia.dseelabsuperapp.model.info.BtInfo;

import java.util.List;

/**
 * 设备上报的蓝牙列表：config.btList
 */
public class BtInfoResult {
    private ConfigEntity config;

    public ConfigEntity getConfig() {
        return config;
    }

    public static class ConfigEntity {
        private List<BtInfo> btList;

        public List<BtInfo> getBtList() {
            return btList;
        }
    }
}
