/*
 * Turns byte counts into readable size text, and walks directory trees recursively to total or
 * delete their files.
 */
package com.belnetia.dseelabsuperapp.utils;

import java.io.File;
import java.util.Locale;

/**
 * 文件大小与删除
 */
public class FileUtils {

    /**
     * 字节数 → "12.00KB" 等
     */
    public static String getFileSize(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit is TB, so 1536 gives 1.5 with
        // KB and prints "1.50KB", while sizes beyond TB stay in TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.ENGLISH, "%.2f", value) + units[unit];
    }

    /**
     * 目录（含子目录）中所有文件的大小
     */
    public static String getFolderSize(String path) {
        return getFileSize(sizeOf(new File(path)));
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles is null for a missing path or an unreadable directory, so such a path counts
        // as 0 bytes and shows "0.00B".
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * 删除目录及其中的所有文件
     */
    public static void deleteDirWihtFile(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirWihtFile(child);
                } else {
                    child.delete();
                }
            }
        }
        // Runs after the loop because File.delete removes a directory only when it is already
        // empty.
        dir.delete();
    }
}
