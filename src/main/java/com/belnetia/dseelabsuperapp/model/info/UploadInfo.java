/*
 * Public fields let a caller change result in place as an upload moves on.
 */
package com.belnetia.dseelabsuperapp.model.info;

/**
 * 上传文件状态：result 1 上传中，0 成功，-1 失败
 */
public class UploadInfo {
    public String name;
    public int result;

    public UploadInfo(String name, int result) {
        this.name = name;
        this.result = result;
    }
}
