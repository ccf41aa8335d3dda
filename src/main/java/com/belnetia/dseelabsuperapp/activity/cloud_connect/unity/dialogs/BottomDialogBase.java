/*
 * Base for dialogs that slide up from the bottom at full width. The constructor lets the subclass
 * build its content in onCreate, then sets the window's gravity, size and animation.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.belnetia.dseelabsuperapp.R;

/**
 * 从底部滑出、占满屏宽的弹窗。子类在 onCreate() 里 setContentView 并绑定视图，构造时就会调用。
 */
public class BottomDialogBase extends Dialog {

    public BottomDialogBase(Context context) {
        super(context, R.style.DialogsSlideTheme);
        // onCreate runs before the subclass's own field initializers, so any subclass field with
        // an initializer is overwritten after onCreate has set it.
        onCreate();
        Window window = getWindow();
        window.getDecorView();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.DialogsBottomAnim);
    }

    protected void onCreate() {
    }
}
