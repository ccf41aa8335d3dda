/*
 * Wraps the shared Universal Image Loader singleton. init configures it once with defaults,
 * displayImage makes sure it is configured before every request, and getRoundedBitmapDisplayer
 * builds reusable options for rounded, cached images.
 */
package com.belnetia.dseelabsuperapp.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 网络图片显示（Universal Image Loader）
 */
public class ImageLoaderUtils {

    /**
     * 初始化图片加载器（InitManager 调用；已初始化时不做任何事）
     */
    public static void init(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            // Uses the application context, so the loader's configuration does not hold on to an
            // Activity.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    public static void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
        // 未经 HomeActivity 打开的界面也能显示图片
        init(imageView.getContext());
        // Loads asynchronously; options decide the placeholders, caching and rounding, for example
        // those built by getRoundedBitmapDisplayer.
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * 圆角显示：加载中、地址为空、加载失败时显示 placeholderRes，radius 为圆角半径（像素）
     */
    public static DisplayImageOptions getRoundedBitmapDisplayer(int placeholderRes, int radius) {
        // Caching in memory and on disk lets the same URL show again without another download.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(radius))
                .build();
    }
}
