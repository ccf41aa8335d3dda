/*
 * Supplies the pages of an MZBanner carousel: createView inflates one image page and keeps its
 * ImageView, then onBind loads that page's URL into the kept view with a rounded displayer and a
 * placeholder.
 */
package com.belnetia.dseelabsuperapp.widget.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.utils.ImageLoaderUtils;
import com.zhouwei.mzbanner.holder.MZViewHolder;

/**
 * 轮播图的一页：按图片地址显示一张图。
 */
public class BannerViewHolder implements MZViewHolder<String> {
    /**
     * Set by createView and read by onBind, so each holder must create its view before it is
     * bound.
     */
    private ImageView mImageView;

    @Override
    public View createView(Context context) {
        // Inflated with no parent, so the banner attaches and sizes the page itself.
        View view = LayoutInflater.from(context).inflate(R.layout.widget_banner_item, null);
        mImageView = view.findViewById(R.id.widget_banner_image);
        return view;
    }

    @Override
    public void onBind(Context context, int position, String url) {
        ImageLoaderUtils.displayImage(url, mImageView,
                ImageLoaderUtils.getRoundedBitmapDisplayer(R.drawable.widget_banner_placeholder, 10));
    }
}
