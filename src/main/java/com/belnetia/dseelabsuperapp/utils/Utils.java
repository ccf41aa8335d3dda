/*
 * Checks user input against simple patterns and character rules, and computes the angle between
 * two lines that share one point.
 */
package com.belnetia.dseelabsuperapp.utils;

import android.graphics.Point;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 输入校验与几何计算
 */
public class Utils {

    /**
     * Digits only, with no '+' or separators allowed; "12345" fails for being five digits, and
     * "123456" passes.
     */
    private static final Pattern MOBILE = Pattern.compile("^[0-9]{6,15}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * find() needs only one character from this CJK range anywhere in the text.
     */
    private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

    /**
     * 手机号（不含区号）：6 到 15 位数字
     */
    public static boolean isMobile(String text) {
        return !TextUtils.isEmpty(text) && MOBILE.matcher(text).matches();
    }

    public static boolean isEmail(String text) {
        return !TextUtils.isEmpty(text) && EMAIL.matcher(text).matches();
    }

    /**
     * 用户名、密码可用的字符：不含空白、控制字符与 % # ￥
     */
    public static boolean isValid(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c) || Character.isISOControl(c) || c == '%' || c == '#' || c == '￥') {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否含有中文字符
     */
    public static boolean isChina(String text) {
        return !TextUtils.isEmpty(text) && CHINESE.matcher(text).find();
    }

    /**
     * 以 center 为顶点，center→start 与 center→end 两条线的夹角，单位度，范围 0 到 180
     */
    public static double angle(Point center, Point start, Point end) {
        double ax = start.x - center.x, ay = start.y - center.y;
        double bx = end.x - center.x, by = end.y - center.y;
        double lengths = Math.sqrt(ax * ax + ay * ay) * Math.sqrt(bx * bx + by * by);
        // Returns 0 when either point equals center, since no direction exists then.
        if (lengths == 0) {
            return 0;
        }
        // Rounding can push the ratio just past ±1, where acos returns NaN, so it is clamped. For
        // center (0,0), start (1,0) and end (0,1) the ratio is 0, giving 90 degrees.
        double cos = Math.max(-1, Math.min(1, (ax * bx + ay * by) / lengths));
        return Math.toDegrees(Math.acos(cos));
    }
}
