/*
 * Wraps the banner list; each BannersEntity holds a single read-only image path, which is null
 * when the reply leaves it out.
 */
package com.belnetia.dseelabsuperapp.model.result;

import java.util.List;

/**
 * 商城首页轮播图
 */
public class BannerInfoResult {
    private List<BannersEntity> banners;

    public List<BannersEntity> getBanners() {
        return banners;
    }

    public static class BannersEntity {
        private String imagePath;

        public String getImagePath() {
            return imagePath;
        }
    }
}
