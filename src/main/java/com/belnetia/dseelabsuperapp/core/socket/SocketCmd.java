/*
 * Collects the fixed numbers used when talking to the device: a timeout, three port numbers, and
 * integer codes for the device commands. The class holds only constants and no logic.
 */
package com.belnetia.dseelabsuperapp.core.socket;

/*Socket协议指令*/
public class SocketCmd {

	public static final int SOCKET_OUT_TIME = 3000;

	/**
	 * The three ports are 8000, 8002 and 8003; no constant here uses 8001.
	 */
	public static final int COMMAND_PORT = 8000;
	public static final int FILE_PORT = 8002;
	public static final int FILE_PORT_2 = 8003;

	/*设置相关*/
	public static final int OPEN_DEVICE = 1;
	/**
	 * Every code here is at most 0x99, so each fits in one unsigned byte. Cast to a Java byte,
	 * 0x99 (153) becomes -103, while the others, all below 128, keep their value.
	 */
	public static final int CLOSE_DEVICE = 2;
	public static final int SET_LIGHT = 3;
	public static final int DELETE_MATERIAL = 4;
	public static final int CLEAR_LIST = 5;
	public static final int RESUME_PLAY = 6;
	public static final int PAUSE_PLAY = 7;
	public static final int PLAY_VIDEO = 8;
	/**
	 * The codes are not contiguous: 9, 15, 16, 19, 25 to 31 and 50 have no constant, so no number
	 * in a range can be assumed to be a command.
	 */
	public static final int READ_DEVICE_STATUS = 10;//读取设备状态
	public static final int READ_PLAY_LIST = 11;//读取设备播放列表
	public static final int READ_CURRENT_INDEX = 12;//读取当前播放下标
	public static final int SET_TIMING = 13;//设备定时
	public static final int CLOSE_TIMING = 14;//设备取消定时
	public static final int SET_ANGLE = 17;//角度调整
	public static final int SET_NET_MODE = 18;//设置网络模式
	public static final int SET_VOLUME = 20;//设置音量
	public static final int SET_BREATH_SWITCH = 21;//设置呼吸灯开关
	public static final int SET_BLUETOOTH_SWITCH = 22;//设置蓝牙开关
	public static final int SET_STARTSELF_SWITCH = 23;//设置自启动开关（断电重启是否自启动）
	public static final int SET_AP_MODE = 24;//设置AP模式
	public static final int SET_HORIZONTAL_OFFSET = 32;//设置横向片间微调开关
	public static final int SET_VERTICAL_OFFSET = 33;//设置纵向片间微调开关
	public static final int SET_SHADER_MODE = 34;//设置矫正模式
	public static final int SET_WHITE_BACKGROUND = 35;//显示/关闭白底
	public static final int SET_INNER_LENGTH = 36;//设置内遮帘距离
	public static final int SET_FUZZY_LENGTH = 37;//设置外遮帘距离
	/**
	 * From 38 to 45, each edge gets an even code for angle and the next odd code for distance. For
	 * example, right is 38 and 39, and bottom is 44 and 45.
	 */
	public static final int SET_RIGHT_ANGLE = 38;//设置右遮帘角度
	public static final int SET_RIGHT_DISTANCE = 39;//设置右遮帘距离
	public static final int SET_TOP_ANGLE = 40;//设置上遮帘角度
	public static final int SET_TOP_DISTANCE = 41;//设置上遮帘距离
	public static final int SET_LEFT_ANGLE = 42;//设置左遮帘角度
	public static final int SET_LEFT_DISTANCE = 43;//设置左遮帘距离
	public static final int SET_BOTTOM_ANGLE = 44;//设置下遮帘角度
	public static final int SET_BOTTOM_DISTANCE = 45;//设置下遮帘距离
	public static final int READ_DEVICE_SHADER = 46;//读取设备遮帘
	public static final int READ_BLUETOOTH_LIST = 47;//读取蓝牙名称列表
	public static final int CONNECT_TO_BLUETOOTH = 48;//连接指定蓝牙
	public static final int SET_SERVER_TYPE = 49;//设置服务器类型
	public static final int DEVICE_RESTART = 51;//重启服务
	public static final int DELETE_PLAY_LIST = 52;//删除当前播放列表
	public static final int USE_PLAY_LIST = 53;//使用播放列表
	public static final int SET_MATERIAL_INTERVAL = 54;//设置素材间切换时间
	public static final int SET_MOTOR_SPEED = 55;//设置电机速度
	public static final int SET_REMOTE_CONTROL_SWITCH = 56;//设置红外遥控器开关
	public static final int SET_MOTOR_EMERGENCY = 57;//设置电机紧急停止
	public static final int WIFI_DEBUG_SWITCH = 58;//WiFi Debug开关

	//测试指令码
	public static final int TEST_SPI = 0x99;

}
