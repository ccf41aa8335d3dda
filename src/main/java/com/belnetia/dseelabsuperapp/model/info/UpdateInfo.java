/*
 * Wraps the update check reply. getVersion() must be checked for null before its fields are read.
 * VersionEntity's language is an int code and url is a plain string.
 */
package com.belnetia.dseelabsuperapp.model.info;

/**
 * 版本检测结果：有新版本时 version 不为空
 */
public class UpdateInfo {
    private VersionEntity version;

    public VersionEntity getVersion() {
        return version;
    }

    /**
     * comment 为更新说明，language 为固件语言，url 为安装包下载地址
     */
    public static class VersionEntity {
        private String comment;
        private int language;
        private String url;

        public String getComment() {
            return comment;
        }

        public int getLanguage() {
            return language;
        }

        public String getUrl() {
            return url;
        }
    }
}
