/*
 * Holds a list of PlayList entries with no setter, so only reflection can fill it.
 */
package com.belnetia.dseelabsuperapp.model.info;

import java.util.List;

public class DevicePlayList {
    private List<PlayList> playlists;

    public List<PlayList> getPlaylists() {
        return playlists;
    }

    /**
     * Non-static inner class: creating one needs an enclosing DevicePlayList instance.
     */
    public class PlayList {

        public boolean enable;
        public String name;

    }
}
