/*
 * getPlaylists returns the private detail list, which nothing here assigns.
 */
package com.belnetia.dseelabsuperapp.model.info;

import java.util.List;

public class DeviceSourceList {
    private List<SourceList> detail;

    public List<SourceList> getPlaylists() {
        return detail;
    }
}
