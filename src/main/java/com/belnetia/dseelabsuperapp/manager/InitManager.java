/*
 * Runs the one-time setup of the app's file folders and image loader when the home page opens, and
 * destroys the image loader's singleton when it closes, so init must run again before the loader
 * is reused.
 */
package com.belnetia.dseelabsuperapp.manager;

import android.content.Context;

import com.belnetia.dseelabsuperapp.Constant;
import com.belnetia.dseelabsuperapp.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 进入主页时初始化一次的内容：文件目录与图片加载器；离开主页时释放图片加载器
 */
public class InitManager {

    private static final InitManager mInstance = new InitManager();

    public static InitManager getmInstance() {
        return mInstance;
    }

    public void init(Context context) {
        Constant.init(context);
        ImageLoaderUtils.init(context);
    }

    public void unInit() {
        ImageLoader.getInstance().destroy();
    }
}
