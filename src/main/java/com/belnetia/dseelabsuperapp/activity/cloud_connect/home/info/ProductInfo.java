/*
 * Holds one product entry from a JSON feed: a title, two image fields, an optional video with its
 * cover, a list of parameter name/detail pairs and a list of feature strings. There are no setters
 * or constructors, so the values come only from filling the fields directly, as deserialization
 * does.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.home.info;

import java.util.List;

/**
 * 产品信息（官网 products_zh/en.json 中每个分类下的一项）
 */
public class ProductInfo {
    private String title;
    private String imgPng;
    private String propertyImg;
    /**
     * Nothing here makes sure this is set, so check it for null before reading url or cover.
     */
    private VideoBean video;
    /**
     * Both lists are returned by reference, not copied, so a caller's changes show up in this
     * object.
     */
    private List<DetailsBean> details;
    private List<PropertiesBean> properties;

    public String getTitle() {
        return title;
    }

    public String getImgPng() {
        return imgPng;
    }

    public String getPropertyImg() {
        return propertyImg;
    }

    public VideoBean getVideo() {
        return video;
    }

    public List<DetailsBean> getDetails() {
        return details;
    }

    public List<PropertiesBean> getProperties() {
        return properties;
    }

    /**
     * 产品视频地址与封面
     */
    public static class VideoBean {
        private String url;
        private String cover;

        public String getUrl() {
            return url;
        }

        public String getCover() {
            return cover;
        }
    }

    /**
     * 参数：名称与内容
     */
    public static class DetailsBean {
        private String title;
        private String detail;

        public String getTitle() {
            return title;
        }

        public String getDetail() {
            return detail;
        }
    }

    /**
     * 特性
     */
    public static class PropertiesBean {
        private String property;

        public String getProperty() {
            return property;
        }
    }
}
