/*
 * Launches the system content picker for pictures, or for pictures and videos, and writes a PNG
 * copy of a picture file. selectorSource only starts the picker, and the activity gets the result
 * back under the same request code. convertTPng works on a path it is given and decodes the whole
 * picture into memory before it writes anything.
 */
package com.belnetia.dseelabsuperapp.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belnetia.dseelabsuperapp.utils.LogUtils;
import com.luck.picture.lib.config.PictureConfig;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片/视频选择: opens the picker for PictureConfig.CHOOSE_REQUEST (188); the activity reads the
 * picked items back with PictureSelector.obtainMultipleResult in onActivityResult.
 */
public class PictureSelectorUtils2 {
    private static final String TAG = "PictureSelectorUtils2";

    /** What may be picked: pictures and videos, or pictures only. */
    public enum SelectorType {
        All, Picture
    }

    /**
     * What is done to a picked picture. The picker crops and compresses nothing itself: a picked
     * file stands as its own cut or compressed copy.
     */
    public enum DoType {
        None, Cut, Compress
    }

    /** max above 1 lets the user pick several items. */
    public static void selectorSource(Activity activity, SelectorType selectorType, DoType doType, int max) {
        // ACTION_GET_CONTENT with CATEGORY_OPENABLE asks only for items that can be opened as a
        // stream.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (selectorType == SelectorType.Picture) {
            intent.setType("image/*");
        } else {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max > 1);
        activity.startActivityForResult(intent, PictureConfig.CHOOSE_REQUEST);
    }

    /** Writes the picture at src as a PNG at dst; nothing is written when src is no picture. */
    public static void convertTPng(String src, String dst) {
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        if (bitmap == null) {
            LogUtils.e(TAG, "not a picture: " + src);
            return;
        }
        // Try-with-resources closes the stream on every path. The finally block frees the bitmap's
        // pixels whether or not compress succeeds.
        try (FileOutputStream out = new FileOutputStream(dst)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtils.e(TAG, "png not written: " + e.getMessage());
        } finally {
            bitmap.recycle();
        }
    }
}
