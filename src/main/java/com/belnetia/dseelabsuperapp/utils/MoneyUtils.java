/*
 * Formats an amount to two decimals, and Locale.ENGLISH keeps a dot as the separator, so 3.5 gives
 * "3.50".
 */
package com.belnetia.dseelabsuperapp.utils;

import java.util.Locale;

/**
 * 金额显示：保留两位小数（调用方已把分换算为元）
 */
public class MoneyUtils {

    public static String getMoney(double money) {
        return String.format(Locale.ENGLISH, "%.2f", money);
    }
}
