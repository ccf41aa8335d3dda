/*
 * Wraps the files list; SourceList needs no import, so it is declared in this package.
 */
package com.belnetia.dseelabsuperapp.model.info;

import java.util.List;

/**
 * 设备上的视频文件列表
 */
public class VideoInfo {
    private List<SourceList> files;

    public List<SourceList> getFiles() {
        return files;
    }
}
