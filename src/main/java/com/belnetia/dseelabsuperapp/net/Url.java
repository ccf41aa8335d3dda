/*
 * Keeps the server address and the region-dependent visibility flags as shared static state.
 * initHostIp reads the saved region, maps it to one of three hosts and sets the flags, so it must
 * run before these fields are read. Until it runs, they hold the mainland defaults.
 */
package com.belnetia.dseelabsuperapp.net;

import android.content.Context;

import com.belnetia.dseelabsuperapp.utils.SPUtil;

/**
 * 服务器地址与各服务器区域显示的功能。区域保存在 sp_area_key（AreaActivity）：0 中国大陆，1 新加坡，2 欧洲。
 * 中国大陆：商城（全部资源类型）与创作入口都有；新加坡、欧洲：商城只售视频，没有模板/模型/特效，
 * 所以也没有创作入口（创作要用这些资源）。
 */
public class Url {

    private static final String[] HOSTS = {
            "http://cn.cloud-host.example/",
            "http://sg.cloud-host.example/",
            "http://eu.cloud-host.example/"};

    /** 服务器地址，以 "/" 结尾，接口路径直接拼在后面 */
    public static String BASE_USER_HOST_IP = HOSTS[0];
    /** 是否显示商城 */
    public static boolean mStoreVisible = true;
    /** 是否显示创作入口 */
    public static boolean mHomeVisible = true;
    /** 商城是否有全部资源类型（否则只有视频） */
    public static boolean mStoreAllType = true;

    public static void initHostIp(Context context) {
        SPUtil.init(context);
        int area = SPUtil.getInstance().getInt("sp_area_key", 0);
        // An unknown saved value, for example 5 or -1, falls back to region 0 instead of indexing
        // past HOSTS.
        if (area < 0 || area >= HOSTS.length) {
            area = 0;
        }
        BASE_USER_HOST_IP = HOSTS[area];
        mStoreVisible = true;
        // Region 1 or 2 makes mStoreAllType and mHomeVisible false, while region 0 makes both
        // true.
        mStoreAllType = area == 0;
        mHomeVisible = area == 0;
    }
}
