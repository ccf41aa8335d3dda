/*
 * Focuses an EditText and asks the input method to show the soft keyboard after a delay.
 */
package com.belnetia.dseelabsuperapp.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘
 */
public class SoftwareUtils {

    /**
     * 让输入框获得焦点并弹出软键盘（等界面显示后再弹出）
     */
    public static void showSoftware(final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The delayed task runs on the UI thread 300 ms later. SHOW_IMPLICIT marks the request as
        // not explicitly made by the user, so the system may decline it.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 300);
    }
}
