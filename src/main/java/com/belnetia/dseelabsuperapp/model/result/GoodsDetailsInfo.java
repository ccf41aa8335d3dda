/*
 * Detail reply for one store resource, nested as detail, then author and preview images. Every
 * field is read-only. Objects and lists stay null and numbers stay 0 when the reply omits them, so
 * check author and previewImages before use.
 */
package com.belnetia.dseelabsuperapp.model.result;

import java.util.List;

/**
 * 商城资源详情：detail 的字段名与 GoodsInfo 一致，价格单位为分，size 为字节
 */
public class GoodsDetailsInfo {
    private DetailEntity detail;

    public DetailEntity getDetail() {
        return detail;
    }

    /**
     * type 2 为模型；modelWiringType 1 三角面 2 四边面；licenseType 1-3 为授权类型
     */
    public static class DetailEntity {
        private String title;
        private String description;
        private AuthorEntity author;
        private String format;
        private int type;
        /**
         * resolution is a plain string; nothing here parses it into width and height.
         */
        private String resolution;
        private String previewVideoUrl;
        private String previewUrl;
        /**
         * size is a long byte count: 1048576 reads as 1 MiB, and files past 2 GiB still fit.
         */
        private long size;
        private int facesNumber;
        private int pointNumber;
        private int modelWiringType;
        /**
         * Each preview image is a wrapper holding only a url, so getting a list of urls takes a
         * mapping step.
         */
        private List<PreviewImagesEntity> previewImages;
        private int views;
        private int likes;
        private int licenseType;
        /**
         * innerPrice is in the smallest unit, as in the store list: 2500 reads as 25.00.
         */
        private int innerPrice;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public AuthorEntity getAuthor() {
            return author;
        }

        public String getFormat() {
            return format;
        }

        public int getType() {
            return type;
        }

        public String getResolution() {
            return resolution;
        }

        public String getPreviewVideoUrl() {
            return previewVideoUrl;
        }

        public String getPreviewUrl() {
            return previewUrl;
        }

        public long getSize() {
            return size;
        }

        public int getFacesNumber() {
            return facesNumber;
        }

        public int getPointNumber() {
            return pointNumber;
        }

        public int getModelWiringType() {
            return modelWiringType;
        }

        public List<PreviewImagesEntity> getPreviewImages() {
            return previewImages;
        }

        public int getViews() {
            return views;
        }

        public int getLikes() {
            return likes;
        }

        public int getLicenseType() {
            return licenseType;
        }

        public int getInnerPrice() {
            return innerPrice;
        }

        /**
         * Author shown with the resource: avatar address and name, both plain strings.
         */
        public static class AuthorEntity {
            private String avatar;
            private String name;

            public String getAvatar() {
                return avatar;
            }

            public String getName() {
                return name;
            }
        }

        /**
         * Static nested, so entries can be created without a DetailEntity instance.
         */
        public static class PreviewImagesEntity {
            private String url;

            public String getUrl() {
                return url;
            }
        }
    }
}
