/*
 * Integer codes naming kinds of events, gathered as public constants. Nothing here enforces
 * uniqueness, though every value is currently distinct. Declaration order does not follow numeric
 * order, and values 11–15, 26–31 and 42–47 are unused, so a new code should take a free number
 * checked against the whole list.
 */
package com.belnetia.dseelabsuperapp.model.event;

/**
 * All members are static final ints, so they are compile-time constants copied into each class
 * that uses them; changing a value means rebuilding those users.
 */
public class EventCode {
    /**
     * 选择国家（区号）
     */
    public static final int AREA_SELECTOR = 1;
    /**
     * 连接设备
     */
    public static final int DEVICE_CONNECT_CODE = 2;
    /**
     * 素材库选择
     */
    public static final int MATERIAL_SELECTOR_COUNT_CODE = 3;
    /**
     * 素材库全选
     */
    public static final int MATERIAL_SELECT_ALL_CODE = 4;

    /**
     * 个人信息
     */
    public static final int MATERIAL_EDIT_NAME_CODE = 5;

    /**
     * 关注的服务器文件
     */
    public static final int MATERIAL_ADD_TO_PACKAGES = 6;

    /**
     * 删除视频
     */
    public static final int MATERIAL_DELETE_CODE = 7;


    /**
     * 删除视频名称
     */
    public static final int PLAY_LIST_DELETE = 9;


    /**
     * 置顶刷新列表
     */
    public static final int PACKAGES_PM_REFRESH_CODE = 8;

    /**
     * 资料编辑
     */
    public static final int DATA_NAME_KEY = 16;
    /**
     * The seven data keys from DATA_NAME_KEY to DATA_EDUCATION_KEY take the consecutive values 16
     * through 22, one per field, with no gaps.
     */
    public static final int DATA_OCCUPATION_KEY = 17;
    public static final int DATA_SIGNATURE_KEY = 18;
    public static final int DATA_GENDER_KEY = 19;
    public static final int DATA_AREA_KEY = 20;
    public static final int DATA_INDUSTRY_KEY = 21;
    public static final int DATA_EDUCATION_KEY = 22;
    /**
     * 刷新列表
     */
    public static final int MATERIAL_REFRASH_CODE = 10;
    /**
     * 播放列表排序
     */
    public static final int PLAY_LIST_VIDEO_SORT = 36;
    /**
     * 商店列表Height
     */
    public static final int STORE_RECYCLE_HEIGHT = 37;
    /**
     * 刷新设备列表
     */
    public static final int REFRASH_DEVICE_LIST = 23;
    /**
     * 不添加此素材
     */
    public static final int ADD_MATERIAL_IN_PLAYLIST = 24;
    /**
     * 请求失败
     */
    public static final int REQUEST_FAIL_RESULT = 25;
    /**我的素材*/
    public static final int MINE_MATERIAL_URL = 38;
    /**
     * 订单创建成功
     */
    public static final int ORDER_CREATE_SUCCESSFUL = 39;
    /**
     * Values 40 and 41 continue the run after ORDER_CREATE_SUCCESSFUL at 39; the next value, 42,
     * is free.
     */
    public static final int ADD_VIDEO_IN_PLAYLIST = 40;
    public static final int REFRESH_VIDEO_LIST= 41;
    /**
     * 时区改变通知
     */
    public static final int TIME_ZONE_NOTIFY = 33;
    /**
     * 设备配置
     */
    public static final int UPDATE_DEVICE_CONFIGURE_NOTIFY = 34;

    /**更新时间通知*/
    public static final int UPDATE_TIME_NOTIFY = 35;

    /**
     * 是否将后台素材搜索模式更改
     */
    public static final int SEARCH_MODE_TYPE=48;
    /**
     * 上传成功
     */
    public static final int UPLOAD_SUCCESS_NOTIFY = 49;
    /**
     * 上传失败
     */
    public static final int UPLOAD_FAILED_NOTIFY = 50;
    /**
     * 上传通知
     */
    public static final int UPLOAD_NOTIFY = 32;
}
