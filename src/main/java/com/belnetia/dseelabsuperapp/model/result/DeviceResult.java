/*
 * One page of devices plus page data. total comes from the reply and is not derived from the
 * devices list, so the two can differ.
 */
package com.belnetia.dseelabsuperapp.model.result;

import com.belnetia.dseelabsuperapp.model.info.Device;

import java.util.List;

/**
 * 设备列表（分页）：page.total 为设备总数
 */
public class DeviceResult {
    private List<Device> devices;
    private PageEntity page;

    public List<Device> getDevices() {
        return devices;
    }

    public PageEntity getPage() {
        return page;
    }

    public static class PageEntity {
        private int total;

        public int getTotal() {
            return total;
        }
    }
}
